/*
 * Tests the app's services directly, with no activity: the typed key-value configuration store,
 * premium and checking flags, user setting ranges, media lists and playback, resource lookups by
 * name, easing curves, bitmap sampling, local files and random values. Services come from
 * AllService or are built on the Robolectric application context. applicationUpdater().update()
 * runs first where a test needs the stored media and configuration. stopApp in tearDown closes the
 * database singleton, so the next test opens it again.
 */
package com.brisatix.cca

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory

import com.brisatix.cca.model.Media
import com.brisatix.cca.service.AllService
import com.brisatix.cca.service.GeneralService
import com.brisatix.cca.service.common.BitmapService
import com.brisatix.cca.service.common.FileSystemService
import com.brisatix.cca.service.common.RandomService
import com.brisatix.cca.service.common.RandomServiceTest
import com.brisatix.cca.service.common.Tweener

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val allService = AllService()

    @After
    fun tearDown() = stopApp()

    @Test
    fun typedStoreParsesPersistsDefaultsAndOverwritesWhatDoesNotParse() {
        val store = allService.configurationService(context)
        // A missing string key returns the given default, or null without one, and the default is
        // not stored.
        assertEquals("fallback", store.getValueOfKey("name", "fallback"))
        assertNull(store.getValueOfKey("name"))

        // Unlike the string read, the int default is stored: the second call returns 3 even though
        // it offers 9.
        assertEquals(3, store.getIntValueOfKey("count", 3))
        assertEquals(3, store.getIntValueOfKey("count", 9))
        // A value that does not parse as an Int reads as null without a default. With 7 as the
        // default, the bad value is overwritten, so the next plain read gives 7.
        store.updateKeyValue("count", "12.5")
        assertNull(store.getIntValueOfKey("count"))
        assertEquals(7, store.getIntValueOfKey("count", 7))
        assertEquals(7, store.getIntValueOfKey("count"))

        assertTrue(store.getBoolValueOfKey("flag", true))
        // The value yes is not a boolean literal, so the false default replaces it and is read
        // back afterwards.
        store.updateKeyValue("flag", "yes")
        assertFalse(store.getBoolValueOfKey("flag", false))
        assertEquals(false, store.getBoolValueOfKey("flag"))

        store.updateKeyDoubleValue("ratio", 0.25)
        assertEquals(0.25, store.getDoubleValueOfKey("ratio", 1.0), 0.0)
        // Dates follow the int rule: a default given once is stored and then returned without one.
        assertEquals(Date(1234567L), store.getDateValueOfKey("day", Date(1234567L)))
        assertEquals(Date(1234567L), store.getDateValueOfKey("day"))

        // An absent array key reads as a one-element array, and a stored array reads back
        // unchanged.
        assertArrayEquals(arrayOf(""), store.getArrayValueOfKey("list"))
        store.updateKeyArrayValue("list", arrayOf("a", "b"))
        assertArrayEquals(arrayOf("a", "b"), store.getArrayValueOfKey("list"))
        assertEquals("1.7", store.configVersion())
    }

    @Test
    fun premiumAccessAndChecksFollowTheFreemiumFlagKeyAndDebugFlags() {
        // After update, production checking is on and the freemium app denies premium access until
        // the premium flag is set.
        val store = allService.configurationService(context)
        allService.applicationUpdater(context).update()
        assertTrue(store.productionChecking())
        assertFalse(store.isPremiumAccessGranted())
        store.updatePremiumUser(true)
        assertTrue(store.isPremiumAccessGranted())

        // The premium flag is kept under the premium key
        store.updateKeyValue("premiumKey", "com.brisatix.test.premium")
        // With a new premium key the stored flag is no longer found, and IAP and production
        // checking both turn off.
        assertFalse(store.isPremiumUser())
        assertFalse(store.iapChecking())
        assertFalse(store.productionChecking())

        // With the freemium flag off, premium access is granted and IAP checking comes back.
        // Screenshot mode on its own turns production checking off again.
        store.updateKeyBoolValue("isFreemiumApp", false)
        assertTrue(store.isPremiumAccessGranted())
        assertTrue(store.iapChecking())
        store.updateKeyBoolValue("screenshotMode", true)
        assertFalse(store.productionChecking())
    }

    @Test
    fun userSettingsOutOfRangeFallBackToTheirDefaultsAndListsMatchTheRanges() {
        val userService = allService.userService(context)
        val user = userService.defaultUser()
        // 121 minutes lies above the 1 to 120 duration range, so getSessionDuration falls back to
        // 5 minutes, 300 s, and writes 5 back into p1. Breath rate 3 and ratio 0.8 fall back to 6
        // and 0.5.
        user.p1 = "121"
        user.p2 = "3"
        user.p3 = "0.8"
        assertEquals(300, userService.getSessionDuration(user))
        assertEquals("5", user.p1)
        assertEquals(6, userService.getBreathePerMinute(user))
        assertEquals(0.5f, userService.getInspiRatio(user))
        // The upper bound itself is accepted: 120 minutes gives 7200 seconds.
        user.p1 = "120"
        assertEquals(7200, userService.getSessionDuration(user))

        // The pick lists mirror those ranges: durations 1 to 120, breaths 4 to 10, ratios 0.3 to
        // 0.7 in steps of 0.05, and delays 10 to 120 in steps of 10.
        assertEquals(listOf("1", "120"), userService.durationList().let { listOf(it.first(), it.last()) })
        assertEquals((4..10).map { it.toString() }, userService.bpmList().toList())
        assertEquals(listOf("0.3", "0.35", "0.4", "0.45", "0.5", "0.55", "0.6", "0.65", "0.7"), userService.inspiRatioList().toList())
        assertEquals("70 % dynamic", userService.inspiRatioListHumanReadable().last())
        assertEquals((10..120 step 10).map { it.toString() }, userService.delayList().toList())
    }

    @Test
    fun mediaListsIndexesAndPlayerFollowTheCategories() {
        // Sounds are registered so the shadow player can open the audio media played below.
        registerSounds()
        allService.applicationUpdater(context).update()
        val mediaService = allService.mediaService(context)
        assertEquals(7, mediaService.selectMediaWallpaperList().size)
        assertEquals(5, mediaService.selectMediaAudioAmbientList().size)
        assertEquals(4, mediaService.selectMediaAudioBeatList().size)
        // Indexes count within one category list: River is fourth among the ambient sounds, and a
        // name from another category gives -1.
        assertEquals(3, mediaService.indexOfAudioAmbientMedia("River"))
        assertEquals(1, mediaService.indexOfAudioBeatMedia(mediaService.selectMediaWithName("Bell")))
        assertEquals(6, mediaService.indexOfWallpaperMedia("Beach"))
        assertEquals(-1, mediaService.indexOfAudioBeatMedia("River"))
        assertEquals("Cat purring", mediaService.humanReadable(mediaService.selectMediaWithName("CatPurr")))
        assertEquals("Drum", allService.userMediaService(context).firstUserBeatAudio().name)

        // An audio media starts the player. Canyon, which has a drawable and no raw sound, leaves
        // mediaPlayer null, and stop releases a playing player.
        mediaService.play(mediaService.selectMediaWithName("Bird"))
        assertTrue(mediaService.mediaPlayer!!.isPlaying)
        mediaService.play(mediaService.selectMediaWithName("Canyon"))
        assertNull(mediaService.mediaPlayer)
        mediaService.play(mediaService.selectMediaWithName("River"))
        mediaService.stop()
        assertNull(mediaService.mediaPlayer)
        assertEquals(Media.WALLPAPER, mediaService.defaultWallpaper().category)
    }

    @Test
    fun resourceLookupsFindTheAppsResourcesByName() {
        val generalService = GeneralService(context)
        // Each lookup maps a resource name to its generated id. The raw URI uses the
        // android.resource scheme with the package and the numeric id.
        assertEquals(R.raw.drum, generalService.getResourceRawId("drum"))
        assertEquals(R.drawable.canyon, generalService.getResourceDrawableId("canyon"))
        assertEquals("android.resource://com.brisatix.cca/${R.raw.bell}", generalService.getResourceRawUri("bell").toString())
        assertArrayEquals(context.resources.openRawResource(R.raw.bell).use { it.readBytes() },
            generalService.getResourceRawFile("bell").readBytes())
        // A string resource name maps to its text. An unknown name has id 0, and getTranslation
        // throws Resources.NotFoundException for it.
        assertEquals("Beach waves", generalService.getTranslation("Beach_sound"))
        assertEquals(0, generalService.getResourceStringId("Unknown"))
        // The AssertionError is reached only when no exception is thrown, so the test fails if an
        // unknown key yields a translation.
        try {
            generalService.getTranslation("Unknown")
            throw AssertionError("an unknown key has no translation")
        } catch (expected: Resources.NotFoundException) {
        }
    }

    @Test
    fun tweenerCurvesMeetAtTheirEnds() {
        val tweener = Tweener()
        // The expected values match the usual forms: easeOut of quad at 0.25 is 1-(0.75)^2 =
        // 0.4375, and easeInOut is 2·0.25^2 = 0.125.
        assertEquals(0.0, tweener.easeInOut(0.0, tweener::easingSine), 1e-9)
        assertEquals(0.5, tweener.easeInOut(0.5, tweener::easingSine), 1e-9)
        assertEquals(1.0, tweener.easeInOut(1.0, tweener::easingSine), 1e-9)
        assertEquals(0.4375, tweener.easeOut(0.25, tweener::easingQuad), 1e-9)
        assertEquals(0.125, tweener.easeInOut(0.25, tweener::easingQuad), 1e-9)
        assertEquals(0.0, tweener.easingExpo(0.0), 0.0)
        assertEquals(1.0, tweener.easingElastic(1.0), 1e-9)
        // easingBack dips below zero partway through, to about -0.0877 at 0.5.
        assertEquals(-0.0877, tweener.easingBack(0.5), 1e-4)
        assertEquals(0.0, tweener.easingBounce(0.0), 1e-9)
        assertEquals(1.0, tweener.easingBounce(1.0), 1e-9)
        // The bounce curve must be continuous at its inner breakpoints: values just either side
        // agree within 1e-6.
        for (edge in listOf(2.0 / 2.75, 2.5 / 2.75))
            assertEquals(tweener.easingBounce(1 - edge - 1e-9), tweener.easingBounce(1 - edge + 1e-9), 1e-6)
        // At 2.0, past the end of the range, the circular curve gives NaN.
        assertTrue(tweener.easingCirc(2.0).isNaN())
    }

    @Test
    fun bitmapSampleSizeKeepsBothSidesAtLeastTheRequestedSize() {
        val bitmapService = BitmapService()
        // The sample size doubles while the reduced image still covers the request: 4000x3000
        // divided by 4 is exactly 1000x750, so 4; at 1001 wide only 2 fits. An image smaller than
        // the request keeps 1.
        val large = BitmapFactory.Options().apply { outWidth = 4000; outHeight = 3000 }
        assertEquals(4, bitmapService.calculateInSampleSize(large, 1000, 750))
        assertEquals(2, bitmapService.calculateInSampleSize(large, 1001, 750))
        val small = BitmapFactory.Options().apply { outWidth = 64; outHeight = 48 }
        assertEquals(1, bitmapService.calculateInSampleSize(small, 50, 50))
        // The beach drawable is decoded at 64 pixels wide when 50x50 is requested.
        assertEquals(64, bitmapService.decodeSampledBitmapFromResource(context.resources, R.drawable.beach, 50, 50).width)
    }

    @Test
    fun localFilesAreCreatedWithTheirFoldersAndKeepTheirContent() {
        val files = FileSystemService(context)
        assertFalse(files.localFileExists("notes/today.txt"))
        // createLocalFile also creates the missing notes folder, and calling it again on an
        // existing file keeps the written content.
        files.createLocalFile("notes/today.txt")
        assertTrue(files.localFileExists("notes/today.txt"))
        files.localOutputStream("notes/today.txt").use { it.write("breathe".toByteArray()) }
        files.createLocalFile("notes/today.txt")
        assertEquals("breathe", files.localInputStream("notes/today.txt").use { String(it.readBytes()) })
        assertEquals(context.filesDir.absolutePath, files.appDirectoryPath())
    }

    @Test
    fun randomValuesStayInTheirRanges() {
        // RandomServiceTest's own checks run first. The 50 draws then confirm that randomInt(3)
        // stays within 0 to 2 and that each string is 12 alphanumeric characters.
        RandomServiceTest().startTest()
        val randomService = RandomService()
        repeat(50) {
            assertTrue(randomService.randomInt(3) in 0..2)
            assertTrue(randomService.randomAlphaNumericString(12).matches(Regex("[a-zA-Z0-9]{12}")))
        }
        // The full name splits on a single space into a first name and a surname, each taken from
        // its own list.
        val (firstname, name) = randomService.randomFirstnameAndName().split(" ")
        assertTrue(firstname in randomService.buildFirstnameList() && name in randomService.buildNameList())
    }
}
