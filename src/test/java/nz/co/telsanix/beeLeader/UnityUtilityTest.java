/*
 * Initializes UnityUtility with an activity built by Robolectric, then expects getAppVersion to
 * report "1.0" for the test build.
 */
package nz.co.telsanix.beeLeader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityUtilityTest
{
    @Test
    public void getAppVersionReturnsTheManifestVersionName()
    {
        UnityUtility.initialize(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals("1.0", UnityUtility.getAppVersion());
    }
}
