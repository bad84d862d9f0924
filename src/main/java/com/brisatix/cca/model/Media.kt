package com.brisatix.cca.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.brisatix.cca.service.GeneralService

/**
 * @constructor Constructor
 *
 * @param name
 * @param filename
 * @param fileExtension
 * @param category
 * @param inBundle
 */
@Entity(tableName = "media_file")
data class Media(@PrimaryKey var name: String = "", var filename: String = "", var fileExtension: String = "", var inBundle:Boolean = false, var category:String = "") {

    /**
     * Category values are compared as plain strings. A Media built with defaults has category ""
     * and matches none of them.
     */
    companion object {
        val WALLPAPER = "wallpaper"
        val BEAT_CATEGORY = "beat"
        val AMBIENT_CATEGORY = "ambient"
    }

    /**
     * Obtenir le nom dans la langue de l'utilisateur
     *
     * @param generalService
     *
     * @return String La localisation du nom courant
     */
    fun localname(generalService:GeneralService) : String {
        // The name itself is passed as the translation key.
        return generalService.getTranslation(this.name)
    }
}
