/*
 * Runs runtime self-checks of RandomService; startTest calls the int, float, double and string
 * checks in turn. Each check draws 20 values from a fresh RandomService, tests ranges with
 * Kotlin's assert and logs every value through Timber.
 */
package com.brisatix.cca.service.common

import timber.log.Timber

class RandomServiceTest() {

    fun startTest() {
        testRandomInt()
        testRandomFloat()
        testRandomDouble()
        testRandomString()
    }

    private fun testRandomInt() {
        Timber.d("Test random Int between 0 and 10")
        val randomService = RandomService()
        // 0..19 is inclusive, so 20 draws; randomInt(10) must fall in 0..9, and the assert calls
        // only throw when JVM assertions are enabled.
        for(i in 0..19) {
            val int = randomService.randomInt(10)
            assert(int >= 0)
            assert(int < 10)
            Timber.d("value : " + int )
        }
        Timber.d("Test random Int between 0 and 10 : Ok" )
    }

    private fun testRandomFloat() {
        Timber.d("Test random Float between 0.0 and 1.0")
        val randomService = RandomService()
        for(i in 0..19) {
            val float = randomService.randomFloat()
            assert(float >= 0.0f)
            assert(float <= 1.0f)
            Timber.d("value : " + float )
        }
        Timber.d("Test random Float between 0.0 and 1.0 : Ok" )
    }

    private fun testRandomDouble() {
        Timber.d("Test random Double between 0.0 and 1.0")
        val randomService = RandomService()
        for(i in 0..19) {
            val double = randomService.randomDouble()
            assert(double >= 0.0)
            assert(double <= 1.0)
            Timber.d("value : " + double )
        }
        Timber.d("Test random Double between 0 and 1.0 : Ok" )
    }

    private fun testRandomString() {
        Timber.d("Test random String with a length of 10 characters")
        val randomService = RandomService()
        for(i in 0..19) {
            // Strings are only logged, with neither length nor characters checked, so the Ok line
            // follows unless generation throws.
            val str = randomService.randomAlphaNumericString(10)
            Timber.d("value : " + str)
        }
        Timber.d("Test random String: Ok")
    }


}
