/*
 * Exposes the ListView of the audio list layout, found by id when the binding is built.
 */
package com.brisatix.cca.databinding

import android.view.View
import android.widget.ListView

import androidx.databinding.ViewDataBinding

import com.brisatix.cca.R

/**
 * Binding of audio_list_fragment.
 */
class AudioListFragmentBinding(root: View) : ViewDataBinding(root) {

    /**
     * MediaSettingsTest looks up this one id for both the ambient and the beat sound lists.
     */
    val listViewAudioAmbient: ListView = root.findViewById(R.id.list_view_audio_ambient)
}
