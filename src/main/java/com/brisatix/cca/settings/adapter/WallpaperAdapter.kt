/*
 * Binds wallpaper Media to RecyclerView tiles that show a sampled image, a readable title and a
 * marker on the selected tile, and passes taps on to a listener. Assigning index or wallpaperList
 * triggers a full rebind through their setters. Each ViewHolder reports its layout position to
 * RecyclerViewClickListener. The host implements that listener to decide what a tap does,
 * including setting index.
 */
package com.brisatix.cca.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisatix.cca.R
import com.brisatix.cca.model.Media
import com.brisatix.cca.service.GeneralService
import com.brisatix.cca.service.MediaService
import com.brisatix.cca.service.common.BitmapService

class WallpaperAdapter(

    private val context: Context,
    private val listener: RecyclerViewClickListener,
    private val mediaService: MediaService,
    wallpaperList: Array<Media>)
    : RecyclerView.Adapter<WallpaperAdapter.ViewHolder>()
{
    /** --------------------------------------------------------------------
     * Properties
     ** --------------------------------------------------------------------*/

    // Bitmap service
    private val bitmapService = BitmapService()

    // Selected wallpaper index
    var index = 0
        /** --------------------------------------------------------------------
         * set
         ** --------------------------------------------------------------------*/
        set(value) {
            field = value
            // A full rebind is needed because a selection changes two tiles: the old one loses the
            // marker and the new one gains it.
            this.notifyDataSetChanged()
        }

    // Wallpapers list
    var wallpaperList: Array<Media> = arrayOf<Media>()
        /** --------------------------------------------------------------------
         * set
         ** --------------------------------------------------------------------*/
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    // Constructor
    init{
        // Assigning through the property rather than the field runs the setter. Until this runs,
        // the property holds the empty array from its initializer.
        this.wallpaperList = wallpaperList
    }

    /** ---------------------------------------------------------------------
     * ViewHolder
     ** ---------------------------------------------------------------------*/
    class ViewHolder(itemView: View, private val listener: RecyclerViewClickListener)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener
    {
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.cell_wallpaper_image)
        val title: TextView = itemView.findViewById<TextView>(R.id.cell_wallpaper_title)
        val accessory: ImageView = itemView.findViewById<ImageView>(R.id.cell_wallpaper_accessory)

        init {
            // The whole tile takes clicks, not only the image.
            itemView.setOnClickListener(this)
        }

        /** --------------------------------------------------------------------
         * onClick
         ** --------------------------------------------------------------------*/
        override fun onClick(view: View) {
            // layoutPosition is the position as currently laid out, and the listener uses it to
            // index its own list of wallpapers.
            this.listener.recyclerViewListClicked(view, this.layoutPosition)
        }
    }

    /** --------------------------------------------------------------------
     *  onCreateViewHolder
     ** --------------------------------------------------------------------- */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val vh = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_wallpaper, parent, false),
            this.listener
        )
        return vh
    }

    /** --------------------------------------------------------------------
     *  onBindViewHolder
     ** --------------------------------------------------------------------- */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.icon.context
        val wallpaper = wallpaperList[position]
        // The wallpaper's filename is turned into a drawable resource id by a GeneralService built
        // for each bind from the holder's context.
        val wallpaperResId = GeneralService(context).getResourceDrawableId(wallpaper.filename)
        // The decode is asked for a 150 by 150 target instead of the resource's full size.
        holder.icon.setImageBitmap(bitmapService.decodeSampledBitmapFromResource(context.resources, wallpaperResId, 150, 150))
        holder.title.setText(mediaService.humanReadable(wallpaper))
        // Reset first because holders are recycled: a holder last bound to the selected tile would
        // otherwise keep showing the marker.
        holder.accessory.visibility = View.INVISIBLE
        if (position == index) {
            holder.accessory.visibility = View.VISIBLE
        }
    }

    /** --------------------------------------------------------------------
     *  getItemCount
     ** --------------------------------------------------------------------- */
    override fun getItemCount(): Int {
        return wallpaperList.size
    }

    /** --------------------------------------------------------------------
     *  RecyclerViewClickListener interface
     ** --------------------------------------------------------------------- */
    public interface RecyclerViewClickListener {
        /**
         * Implemented by the host to handle a tap on the tile at position.
         */
        fun recyclerViewListClicked(v: View, position: Int)
    }
}
