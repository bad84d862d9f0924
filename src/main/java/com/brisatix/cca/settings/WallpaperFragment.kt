/*
 * Shows the wallpaper media in a two-column grid, marks the one stored for the first user, and on
 * a tap plays that media and saves its name back to that user. onCreateView builds the services,
 * the adapter and the layout. recyclerViewListClicked later reuses the same services and finds the
 * adapter through the binding, so it only works after onCreateView has run.
 */
package com.brisatix.cca.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.brisatix.cca.R
import com.brisatix.cca.databinding.WallpaperGridFragmentBinding
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.MediaService
import com.brisatix.cca.service.UserService
import com.brisatix.cca.settings.adapter.WallpaperAdapter

class WallpaperFragment : Fragment(), WallpaperAdapter.RecyclerViewClickListener {

    // View Binding
    private lateinit var binding: WallpaperGridFragmentBinding

    // Services
    private lateinit var allService: AllService
    /**
     * Assigned inside onCreateView; because these are lateinit, reading them before that throws.
     */
    private lateinit var mediaService: MediaService
    private lateinit var userService: UserService

    /** --------------------------------------------------------------------
     *  onCreateView
     ** --------------------------------------------------------------------- */
    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = DataBindingUtil.inflate<WallpaperGridFragmentBinding>(inflater, R.layout.wallpaper_grid_fragment, container, false).apply {
            /**
             * Instanciate services
             **/
            allService = AllService()
            mediaService = allService.mediaService(requireContext())
            userService = allService.userService(requireContext())

            val user = userService.firstUser()
            val index = mediaService.indexOfWallpaperMedia(userService.getWallpaperId(user))
            val medias = mediaService.selectMediaWallpaperList()
            // Inside apply, this is the binding, so the fragment must be named as
            // this@WallpaperFragment to act as the click listener.
            val wallpaperAdapter = WallpaperAdapter(requireContext(), this@WallpaperFragment, mediaService, medias)
            // When the lookup gives null, the adapter keeps its default index of 0, so the first
            // tile shows the marker.
            if (index != null) {
                wallpaperAdapter.index = index
            }
            // With two columns, position 3 lands in the second row, right-hand column.
            gridViewWallpaper.layoutManager = GridLayoutManager(activity, NUMBER_COLUMNS)
            gridViewWallpaper.adapter =  wallpaperAdapter
            wallpaperAdapter.wallpaperList = medias
        }
        return binding.root
    }

    /** --------------------------------------------------------------------
     *  recyclerViewListClicked
     ** --------------------------------------------------------------------- */
    override fun recyclerViewListClicked(v: View, position: Int) {
        val wallpaperAdapter = binding.gridViewWallpaper.adapter as WallpaperAdapter
        val user = userService.firstUser()
        val medias = mediaService.selectMediaWallpaperList()
        wallpaperAdapter?.let {
            // Setting index rebinds the grid, so the marker moves to the tapped tile.
            wallpaperAdapter.index = position
            // The position is applied to a list fetched again here, so it only matches the tapped
            // tile while this list keeps the order the adapter was built with.
            val media = medias[position]
            mediaService.play(media)
            // The media name is what gets stored as the wallpaper id, which onCreateView later
            // passes to indexOfWallpaperMedia.
            userService.setWallpaperId(user, media.name)
            userService.updateUser(user)
        }
    }

    /** ---------------------------------------------------------------------
     * Static
     ** ---------------------------------------------------------------------*/
    companion object {
        private val NUMBER_COLUMNS: Int = 2
    }
}
