/*
 * Lists the beat audio tracks from the same list layout as the ambient screen, marks the one saved
 * on the first user, and lets a tap play a track and save it as that user's beat choice.
 * onCreateView sets up the services before the first build. Each tap saves the user and rebuilds
 * the adapter. onDestroy stops the media service.
 */
package com.brisatix.cca.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.brisatix.cca.R
import com.brisatix.cca.databinding.AudioListFragmentBinding
import com.brisatix.cca.model.Media
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.MediaService
import com.brisatix.cca.service.UserService
import com.brisatix.cca.settings.adapter.AudioItemAdapter

class AudioBeatFragment : Fragment() {

    private lateinit var binding: AudioListFragmentBinding

    private lateinit var allService: AllService
    private lateinit var mediaService: MediaService
    private lateinit var userService: UserService

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.audio_list_fragment, container, false)

        allService = AllService()
        mediaService = allService.mediaService(requireContext())
        userService = allService.userService(requireContext())

        // This must follow the service assignments, because rebuildAdapter reads the lateinit
        // services.
        rebuildAdapter()

        return binding.root
    }

    override fun onDestroy() {
        mediaService.stop()
        super.onDestroy()
    }

    private fun rebuildAdapter() {
        val user = userService.firstUser()

        val mediaList: Array<Media> = mediaService.selectMediaAudioBeatList()
        // The shared layout has one list view, listViewAudioAmbient, so the beat tracks are shown
        // in it.
        val listViewAudioBeat: ListView = binding.listViewAudioAmbient
        val indexMediaFromUser = mediaService.indexOfAudioBeatMedia(userService.getAudioBeatId(user))
        // A null index falls back to 0, so the first beat track is marked.
        listViewAudioBeat.adapter = AudioItemAdapter(requireContext(), mediaService, mediaList, indexMediaFromUser ?: 0)

        listViewAudioBeat.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val media = mediaList[position]
                mediaService.play(media)
                userService.setAudioBeatId(user, media.name)
                userService.updateUser(user)
                // Rebuilding reloads the user's saved beat id, so the newly tapped track becomes
                // the marked one.
                rebuildAdapter()
            }
        })
    }
}
