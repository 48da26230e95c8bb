/*
 * Tests the update check at start-up. Raising the versionCode of the server's update record above
 * the build's shows the 软件更新 dialog; its positive button downloads the package and starts the
 * installer on that file. With the server's data left as it is, no dialog appears.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelverix.BuildConfig;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up update check: a newer version on the server is offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityUpdateTest extends ServerTest {

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        // The update record is edited in place before the activity starts, so the check run during
        // start-up reads the higher code.
        server.store.data("update").getAsJsonObject().addProperty("versionCode", BuildConfig.VERSION_CODE + 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer is recognised by the APK MIME type, and its data path points at a
        // downloaded file that is not empty.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void theLatestVersionIsNotOffered() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // Without the raised code, start-up shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
