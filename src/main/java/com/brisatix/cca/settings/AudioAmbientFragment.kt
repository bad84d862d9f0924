/*
 * Lists the ambient audio tracks, marks the one saved on the first user, and lets a tap play a
 * track and save it as that user's choice. onCreateView inflates the layout and gets the media and
 * user services from a new AllService before building the adapter. Each tap saves the user and
 * rebuilds the whole adapter. onDestroy stops the media service.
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

class AudioAmbientFragment : Fragment() {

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

        // This must follow the service assignments above, because rebuildAdapter reads the
        // lateinit services.
        rebuildAdapter()

        return binding.root
    }

    override fun onDestroy() {
        mediaService.stop()
        super.onDestroy()
    }

    private fun rebuildAdapter() {
        val user = userService.firstUser()

        val mediaList: Array<Media> = mediaService.selectMediaAudioAmbientList()
        val listViewAudioAmbient: ListView = binding.listViewAudioAmbient
        val indexMediaFromUser = mediaService.indexOfAudioAmbientMedia(userService.getAmbientAudioId(user))
        // When no index is found (null), 0 is passed, so the first entry of mediaList is marked.
        listViewAudioAmbient.adapter = AudioItemAdapter(requireContext(), mediaService, mediaList, indexMediaFromUser ?: 0)

        listViewAudioAmbient.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val media = mediaList[position]
                mediaService.play(media)
                userService.setAmbientAudioId(user, media.name)
                userService.updateUser(user)
                // Rebuilding reloads the user and the list, so the adapter gets the newly saved
                // index, and a fresh click listener is set.
                rebuildAdapter()
            }
        })
    }
}
