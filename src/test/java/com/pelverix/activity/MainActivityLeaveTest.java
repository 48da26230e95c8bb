/*
 * Tests how MainActivity finishes. A Back press shows a toast, and a second press soon after
 * finishes it; a second press after more than 3.5 s only shows the toast again. An installed
 * version code that differs from BuildConfig's makes the activity finish at start. start builds
 * and settles the activity, and back sends only a key-down event and settles.
 */
package com.pelverix.activity;

import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.pelverix.BuildConfig;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How the home screen leaves: Back twice, or a failed self-validity check. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityLeaveTest extends ServerTest {

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity activity = start();
        assertFalse(activity.isFinishing());
        back(activity);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLateSecondBackOnlyToastsAgain() throws Exception {
        MainActivity activity = start();
        back(activity);
        Thread.sleep(3600); // the app measures the 3.5 s between presses by the wall clock
        // Reset so the assertion reads the toast from the second press, not the first.
        ShadowToast.reset();
        back(activity);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aBuildOtherThanTheInstalledOneLeaves() throws Exception {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID);
        // Raises the installed package's versionCode by one, so it no longer matches the running
        // build's VERSION_CODE before the activity starts.
        installed.versionCode = BuildConfig.VERSION_CODE + 1;
        assertTrue(start().isFinishing());
    }

    private static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static void back(MainActivity activity) throws Exception {
        // Only ACTION_DOWN is sent; both Back tests expect the activity to react to it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.settle();
    }
}
