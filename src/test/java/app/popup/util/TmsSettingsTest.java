/*
 * Checks TmsSettings' fallbacks when the application carries no meta-data bundle: the notification
 * content is null and the background colour is white.
 */
package app.popup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmsSettingsTest {

    @Test
    public void aManifestWithoutMetaDataGivesTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing metaData on the package info that Robolectric serves makes every meta-data
        // lookup start from a null bundle.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = null;

        assertNull(TmsSettings.getNotiContent(context));
        assertEquals("#ffffff", TmsSettings.getNotiBackColor(context));
    }
}
