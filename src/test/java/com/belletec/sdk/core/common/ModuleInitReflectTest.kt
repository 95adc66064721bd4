/*
 * Checks that module start-up reads the app's manifest metadata entries under the Google Play
 * Games prefix and creates each named IFunnyModule by reflection. An entry whose class cannot be
 * loaded must not stop the entries after it. The test's own module counts its init calls so the
 * result can be asserted.
 */
package com.belletec.sdk.core.common

import android.app.Activity
import com.belletec.sdk.core.enums.ModuleCategory
import com.belletec.sdk.core.interfaces.IFunnyModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModuleInitReflectTest {
    class StartedModule : IFunnyModule {
        override fun init(activity: Activity, configJson: HashMap<String, Any>) {
            // The counter lives in the companion because the module is created by class name, so
            // the test never holds the instance.
            started++
        }

        override fun moduleKey() = ModuleCategory.DEFAULT

        companion object {
            var started = 0
        }
    }

    @Test
    fun aDeclaredModuleThatCannotBeLoadedDoesNotStopTheOnesAfterIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This is the metadata bundle of the installed package. The entries must be written into
        // it before moduleInitReflection is called.
        val metaData = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo.metaData
        // The manifest's entries come out in key order: ".a" is read before ".b".
        metaData.putString("com.belletec.sdk.googleplaygames.module.init.a", "com.belletec.sdk.googleplaygames.NotShipped")
        metaData.putString("com.belletec.sdk.googleplaygames.module.init.b", StartedModule::class.java.name)
        // The GooglePlayGames info is passed because both keys above carry the prefix the test
        // expects it to select.
        moduleInitReflection(activity, ModuleReflectInfo.GooglePlayGames)
        // A count of exactly 1 shows that ".b" was reached after ".a" failed, and that it was
        // started only once.
        assertEquals(1, StartedModule.started)
    }
}
