/*
 * Starts the service through MrgsTestRig and checks that it is initialised with the rig's app id
 * and tracks the current activity. It also checks that ModuleLocator builds modules by class name,
 * and that upload answers reach only the listener registered under their action.
 */
package games.my.mrgs

import android.app.Activity
import config.AppConfig
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.ModuleLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MRGServiceTest {

    @Test
    fun gameStartsTheSdkWhichFollowsItsActivities() {
        val service = MrgsTestRig.start()
        assertTrue(service.isInitialized)
        assertEquals(MrgsTestRig.APP_ID, AppConfig.getInstance().appId)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertSame(activity, service.currentActivity)
    }

    @Test
    fun moduleLocatorCreatesModulesByNameAndSkipsMissingOnes() {
        // HiddenModule has only a private constructor, yet find still creates it; an unknown name
        // gives an empty result.
        assertTrue(ModuleLocator.find(HiddenModule::class.java.name).get() is HiddenModule)
        assertFalse(ModuleLocator.find("games.my.mrgs.NoSuchModule").isPresent)
    }

    @Test
    fun queueAnswersReachOnlyTheListenersOfTheirAction() {
        val service = MrgsTestRig.start() as MRGServiceImpl
        val heard = mutableListOf<String>()
        service.registerUploadListener("a", recorder("a", heard))
        service.registerUploadListener("b", recorder("b", heard))
        // The finished answer carries its action inside the JSON body, while the failed one
        // carries it in the params map; each must reach only its own listener.
        service.uploadFinished("{\"action\":\"a\",\"response\":{}}", MRGSMap())
        service.uploadFailed(null, "boom", MRGSMap().addObject("action", "b"))
        assertEquals(listOf("a finished", "b failed: boom"), heard)
    }

    private fun recorder(name: String, heard: MutableList<String>) = object : MRGSTransferManager.UploadListener {
        override fun uploadFinished(data: String, params: MRGSMap?) {
            heard.add("$name finished")
        }

        override fun uploadFailed(request: MRGSMap?, error: String, params: MRGSMap?) {
            heard.add("$name failed: $error")
        }
    }
}

/**
 * Its only constructor is private, and the locator test expects find to get past this.
 */
private class HiddenModule private constructor()
