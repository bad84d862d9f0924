/*
 * Defines the Room entity stored in the "users" table, keyed by a string uuid, with profile
 * fields, a creation time, a role, a language and twenty numbered string fields p1 to p20. The
 * companion factory builds a placeholder user: it gives it a fresh random UUID, stamps the current
 * time, takes the language from the device's default locale and fills the remaining text fields
 * with "N/A".
 */
package com.brisatix.cca.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * @constructor Constructeur
 *
 * @param uuid
 * @param login
 * @param password Le mot de passe
 * @param firstName
 * @param lastName
 * @param email
 */
@Entity(tableName = "users")
class User(@PrimaryKey var uuid : String = "", var login : String = "", var password : String= "", var firstName : String = "", var lastName : String = "",
                var email : String = "", var creationDate : Long = 0, var role : String = "", var language : String = "",
                var p1:String = "", var p2:String= "",var p3:String= "",var p4:String= "",var p5:String= "",var p6:String= "",var p7:String= "",var p8:String= "",var p9:String= "",var p10:String= "",
                var p11:String = "", var p12:String= "",var p13:String= "",var p14:String= "",var p15:String= "",var p16:String= "",var p17:String= "",var p18:String= "",var p19:String= "",var p20:String= "") {

    companion object {

        /**
         * Créer by default the @User class
         *
         * @return User User
         */
        fun defaultUser(): User {
            // Starts from the no-argument constructor, whose defaults are empty strings and zero,
            // and then sets each field below.
            val user = User()
            // Each call draws a new random UUID, so the default users it builds get different
            // primary keys.
            user.uuid = UUID.randomUUID().toString()
            user.login = "N/A"
            user.password = "N/A"
            user.firstName = "N/A"
            user.lastName = "N/A"
            user.email = "N/A"
            // The time is stored as milliseconds since the epoch, which matches the Long column.
            user.creationDate = Calendar.getInstance().timeInMillis
            user.role = "N/A"
            // displayLanguage is the language's readable name in the default locale, for example
            // "English" or "français", not an ISO code such as "en".
            user.language = Locale.getDefault().displayLanguage
            // The numbered fields p1 to p20 are all set to "N/A" rather than left empty.
            user.p1 = "N/A"
            user.p2 = "N/A"
            user.p3 = "N/A"
            user.p4 = "N/A"
            user.p5 = "N/A"
            user.p6 = "N/A"
            user.p7 = "N/A"
            user.p8 = "N/A"
            user.p9 = "N/A"
            user.p10 = "N/A"
            user.p11 = "N/A"
            user.p12 = "N/A"
            user.p13 = "N/A"
            user.p14 = "N/A"
            user.p15 = "N/A"
            user.p16 = "N/A"
            user.p17 = "N/A"
            user.p18 = "N/A"
            user.p19 = "N/A"
            user.p20 = "N/A"

            return user
        }

    }
}
