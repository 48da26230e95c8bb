package com.pelverix;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelverix.http.HttpService;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import server.Server;

/** Helpers the tests share: the host's part (started services), the server address, waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Points the app at the server, and gives it empty storage as on a new install: PathUtil's static
     * folders outlive a test in the JVM, and so would the files of earlier tests.
     */
    public static void pointAppAt(Server server) {
        System.setProperty(HttpService.KEY_BASE_URL, "http://127.0.0.1:" + server.getPort() + "/");
        Environment.getExternalStorageDirectory().mkdirs();
        PathUtil.initBasePath(RuntimeEnvironment.getApplication());
        FileUtils.deleteQuietly(new File(PathUtil.getAppRootDir()));
        PathUtil.createDirs();
    }

    /** Creates the services the app started, as Android would (Robolectric only records startService). */
    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until the background tasks posted their results (about three seconds). */
    public static void settle() throws Exception {
        for (int i = 0; i < 60; i++) {
            startServices();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
