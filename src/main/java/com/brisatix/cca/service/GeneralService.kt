/*
 * Looks up resources of the app package by name and turns them into ids, URIs, a cached file copy
 * or a translated string. Every path starts with getIdentifier, which returns 0 for an unknown
 * name. That 0 then flows into the URI, or into openRawResource and getString, which throw
 * Resources.NotFoundException for it.
 */
package com.brisatix.cca.service

import android.content.Context
import android.net.Uri

import java.io.File

// TAG
val DEBUG_TAG = "DEBUG"

class GeneralService(val context: Context){

    //=================================
    // RESSOURCES
    //=================================

    fun getResourceRawId(name : String) : Int {
        return context.resources.getIdentifier(name, "raw", context.packageName)
    }

    fun getResourceRawUri(name : String) : Uri {
        val resourceRawId = getResourceRawId(name)
        return Uri.parse("android.resource://${context.packageName}/$resourceRawId")
    }

    /**
     * A raw resource is no file on disk, so its bytes are copied to a file of that name in the
     * cache folder.
     */
    fun getResourceRawFile(name : String) : File {
        // Each call overwrites any cached copy of the same name.
        val resourceRawFile = File(context.cacheDir, name)
        context.resources.openRawResource(getResourceRawId(name)).use { input ->
            resourceRawFile.outputStream().use { input.copyTo(it) }
        }
        return resourceRawFile
    }

    fun getResourceDrawableId(name : String) : Int {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getResourceStringId(name : String) : Int {
        return context.resources.getIdentifier(name, "string", context.packageName)
    }

    //=================================
    // TRANSLATIONS
    //=================================

    fun getTranslation(key : String) : String {
        return context.getString(getResourceStringId(key))
    }

}
