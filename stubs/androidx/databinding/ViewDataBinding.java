// Stand-in for the data binding runtime (androidx.databinding), which no registry here serves:
// the base of the app's binding classes, holding the root view of the inflated layout.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
