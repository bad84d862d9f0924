package com.brisatix.cca.service.common

import java.util.Random

class RandomService() {

    //randomize between 0 (included) and value (excluded)
    fun randomInt(possibility: Int) : Int {
        // A new java.util.Random is built on each call; possibility must be positive or nextInt
        // throws IllegalArgumentException.
        return Random().nextInt(possibility)
    }

    //50% chance of returning true
    fun randomBool() : Boolean {
        return randomInt(2) == 0
    }

    //return true if this random give "0"
    fun randomBool(possibility: Int) : Boolean {
        // True with probability 1/possibility, e.g. 4 gives 25%.
        return randomInt(possibility) == 0
    }

    //randomize between 0.0 (included) and 1.0 (excluded)
    fun randomFloat() : Float {
        return Random().nextFloat()
    }

    //randomize between 0.0 (included) and 1.0 (excluded)
    fun randomDouble() : Double {
        return Random().nextDouble()
    }

    //randomize the character of a string with a static string which contains every permitted characters.
    fun randomAlphaNumericString(length: Int) : String {
        var str = ""
        for(i in 0..length-1) {
            val allowedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            val rnd = randomInt(allowedCharacters.length)
            str += allowedCharacters.get(rnd)
        }
        return str
    }

    //return a static list of included firstname
    fun buildFirstnameList() : Array<String> {
        return arrayOf("Joselyn", "Shawna", "Mamie", "Adria", "Ute", "Remedios", "Noreen", "Dylan", "Krystal", "Shanice", "Marilee", "Linette", "Arlena", "Ada", "Troy", "Coral", "Sonny", "Nicholas", "Tracie", "Sammie")
    }

    //return a static list of included name
    fun buildNameList() : Array<String> {
        return arrayOf("Chacon", "Alligood", "Perfecto", "Gerstein", "Quiros", "Hibbitts", "Roth", "Revell", "Baird", "Mckillip", "Gaspard", "Durfee", "Stiver", "Schweinsberg", "Doyon", "Bostrom", "Toothman", "Buenrostro", "Barras", "Canedy")
    }

    //randomize a static list firstname
    fun randomFirstname() : String {
        val firstnames = buildFirstnameList()
        val randomId = randomInt(firstnames.size)
        return firstnames[randomId]
    }

    //randomize a static list name
    fun randomName() : String {
        val names = buildNameList()
        val randomId = randomInt(names.size)
        return names[randomId]
    }

    //randomize a static list name and firstname
    fun randomFirstnameAndName() : String {
        // 20 first names by 20 names give 400 possible pairs.
        return  randomFirstname() + " " + randomName()
    }

}
