/*
 * Shows a sample popup centered over the activity's root_layout, with a tappable label and a close
 * button. It uses the same version checks and slide transitions as the purchase popup, and shows a
 * toast whenever the window is dismissed.
 */
package com.brisatix.cca.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.brisatix.cca.R

class TestPopup(val activity: Activity) {

    fun showPopup() {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val popupView = inflater.inflate(R.layout.popup_standard, null)
        val popupWindow = PopupWindow(popupView,
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)


        val elevation = 10.0f
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            popupWindow.elevation =  elevation
        }

        //Enter animation
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow.enterTransition = slideIn

            // Slide animation for popup window exit transition
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.RIGHT
            popupWindow.exitTransition = slideOut

        }

        // Get popup views
        val label = popupView.findViewById<TextView>(R.id.text_view)
        val closePopupBtn = popupView.findViewById<Button>(R.id.button_popup_ok)

        // Action
        label.setOnClickListener(View.OnClickListener {  label.setTextColor(Color.RED) })
        closePopupBtn.setOnClickListener(View.OnClickListener { popupWindow.dismiss() })
        // The activity's layout must contain a ConstraintLayout with id root_layout, because it
        // serves as both the transition scene root and the popup anchor.
        val rootLayout = activity.findViewById<ConstraintLayout>(R.id.root_layout)

        // Animates layout changes made inside rootLayout during the next frame.
        TransitionManager.beginDelayedTransition(rootLayout)

        // Fires on every dismissal, including the close button, so the toast appears each time the
        // popup closes.
        popupWindow.setOnDismissListener({
            Toast.makeText(activity,
                    "Popup closed",
                    Toast.LENGTH_SHORT).show()
        })

        // Center popup
        popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0 ,0)

    }
}
