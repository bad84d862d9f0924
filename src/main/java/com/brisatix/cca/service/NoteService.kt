/*
 * Builds an unsaved starter note for a user, and lists or inserts notes through the database DAO.
 */
package com.brisatix.cca.service

import android.content.Context
import com.brisatix.cca.database.CcaDatabase
import com.brisatix.cca.model.Note
import com.brisatix.cca.model.User
import java.util.Calendar
import java.util.UUID

class NoteService (private val context: Context, databaseFilename: String) {
    private val dbService = CcaDatabase.getInstance(context, databaseFilename).ccaDatabaseDao
    
    
    /*
     * Return the default first Note
     */
    fun defaultNote(user: User): Note {
        // The note is only built in memory here; pass it to createNote to store it.
        val note = Note()
        // Each call gets a fresh random UUID, so two default notes never share an id.
        note.uuid = UUID.randomUUID().toString()
        note.userId = user.uuid
        val dateJour = Calendar.getInstance()
        // Creation date is the current time in epoch milliseconds.
        note.creationDate = dateJour.timeInMillis
        note.category = ""
        note.text = "_T FirstNote"
        return note
    }
    
    /*
     * Select all existing note from database
     */
    fun selectNoteList(): Array<Note> {
        return this.dbService.selectNoteList()
    }
    
    /*
     * Create a new note into database
     */
    fun createNote(note: Note) {
        this.dbService.insertNote(note)
    }
}
