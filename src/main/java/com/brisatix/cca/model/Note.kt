package com.brisatix.cca.model

/**
 * @constructor Constructeur
 *
 * @param uuid L'UUID de la note
 * @param userId L'UUID de l'utilisateur
 * @param creationDate La date de création
 * @param text Le texte de la note
 */
class Note(var uuid: String = "", var userId: String = "", var creationDate: Long = 0, var text: String = "", var category: String = "")
