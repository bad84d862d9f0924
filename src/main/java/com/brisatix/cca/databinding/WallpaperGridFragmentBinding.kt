/*
 * Binding for the wallpaper grid layout, exposing the RecyclerView that shows the wallpaper tiles.
 */
package com.brisatix.cca.databinding

import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.brisatix.cca.R

/**
 * Binding of wallpaper_grid_fragment.
 */
class WallpaperGridFragmentBinding(root: View) : ViewDataBinding(root) {

    /**
     * MediaSettingsTest expects a two-column GridLayoutManager on this view.
     */
    val gridViewWallpaper: RecyclerView = root.findViewById(R.id.grid_view_wallpaper)
}
