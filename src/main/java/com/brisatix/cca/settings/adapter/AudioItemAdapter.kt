/*
 * Feeds an AdapterView with one row per audio Media, showing its readable title and a marker on
 * the row at the index given at construction. The list and the marked index are fixed once built,
 * so moving the marker takes a new adapter.
 */
package com.brisatix.cca.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.brisatix.cca.R
import com.brisatix.cca.model.Media
import com.brisatix.cca.service.MediaService

class AudioItemAdapter (
    private val context: Context,
    private val mediaService: MediaService,
    private val audioItemList: Array<Media>,
    private val userPreferenceIndex: Int): BaseAdapter()
{
    // Layout inflater
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /** --------------------------------------------------------------------
     * getCount
     ** --------------------------------------------------------------------*/
    override fun getCount(): Int {
        return audioItemList.size
    }

    /** --------------------------------------------------------------------
     * getItem
     ** --------------------------------------------------------------------*/
    override fun getItem(position: Int): Any {
        return audioItemList[position]
    }

    /** --------------------------------------------------------------------
     * getItemId
     ** --------------------------------------------------------------------*/
    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /** --------------------------------------------------------------------
     * getView
     ** --------------------------------------------------------------------*/
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    {
        val view: View
        val audioItem: Media
        val title: TextView
        val accessory: ImageView

        // A new row is inflated on each call and convertView is not reused.
        view = layoutInflater.inflate(R.layout.adapter_audio, null)
        audioItem = getItem(position) as Media
        title = view.findViewById<TextView>(R.id.cell_audio_title)
        accessory = view.findViewById<ImageView>(R.id.cell_audio_accessory)

        title.text = mediaService.humanReadable(audioItem)
        // INVISIBLE keeps the marker's space, so titles line up whether or not a row is marked. An
        // index outside 0 to count minus 1 marks no row.
        accessory.visibility = View.INVISIBLE
        if (position == userPreferenceIndex) {
            accessory.visibility = View.VISIBLE
        }
        return view
    }
}
