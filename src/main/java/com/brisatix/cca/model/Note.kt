package com.brisatix.cca.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * @constructor Constructeur
 *
 * @param uuid L'UUID de la note
 * @param userId L'UUID de l'utilisateur
 * @param creationDate La date de création
 * @param text Le texte de la note
 */
@Entity(tableName = "notest")
class Note(@PrimaryKey var uuid: String = "", var userId: String = "", var creationDate: Long = 0, var text: String = "", var category: String = "")
