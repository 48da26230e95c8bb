/*
 * Application object that stores itself and its context in static fields so code without a Context
 * can reach them. At start-up it sets up storage paths, image loading, reading themes and two
 * background services. It also lazily starts one embedded OSGi framework that hosts the PDF reader
 * plug-in. The static getters assume onCreate or attachContext has run: screen size falls back to
 * 0 before that, while getPluginHost needs a context.
 */
package com.pelverix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.task.TaskService;
import com.pelverix.BuildConfig;
import com.pelverix.model.User;
import com.pelverix.pdfplugin.PdfReaderPlugin;
import com.pelverix.service.SettingService;
import com.pelverix.task.FontThemeLoadTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;

public class SupperApplication extends BaseApplication {

    /** Guards the database file (backup and restore). */
    public static final Object LOCK = new Object();

    private static SupperApplication instance;

    private static Context appContext;

    private static PluginHost pluginHost;

    @Override
    public void onCreate() {
        // Statics are set before super.onCreate() so anything it runs already finds the instance
        // and context.
        instance = this;
        appContext = this;
        RoboGuice.setUseAnnotationDatabases(false);
        super.onCreate();
        PathUtil.initBasePath(this);
        // The base path is set before directories are created, and both happen before the image
        // loader and themes are initialised; the services start last.
        PathUtil.createDirs();
        ImageLoaderUtil.init(this);
        FontThemeLoadTask.initThemes();
        startService(new Intent(this, SettingService.class));
        startService(new Intent(this, TaskService.class));
    }

    public static SupperApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** Keeps the application context of a screen started before the application was set up. */
    public static void attachContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getChannelId() {
        return BuildConfig.CHANNEL;
    }

    public static String getChannelName() {
        return getChannelId();
    }

    /**
     * The logged-in user's id, "" when logged out. (Not getUserId(): Context has an instance
     * getUserId().)
     */
    public static String getLoginUserId() {
        User user = ShareRefrenceUtil.getUser();
        return user == null || user.getUserID() == null ? "" : user.getUserID();
    }

    public static int getScreenWidth() {
        // Returns 0 until a context has been stored.
        return appContext == null ? 0 : appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return appContext == null ? 0 : appContext.getResources().getDisplayMetrics().heightPixels;
    }

    /** Settings shared by every screen of the app: portrait only. */
    public static void applyActivitySettings(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The OSGi framework that runs the plug-ins (the PDF reader), started on first use. */
    public static synchronized PluginHost getPluginHost() throws BundleException {
        // Synchronized lazy creation gives one framework per process. If the constructor throws,
        // the field stays null and the next call tries again.
        if (pluginHost == null) {
            // Bundle storage lives under the app's private files directory.
            pluginHost = new PluginHost(new File(appContext.getFilesDir(), "plugins"));
        }
        return pluginHost;
    }

    /** An embedded Felix framework; plug-ins see the app's model and util packages. */
    public static class PluginHost {

        private final Felix felix;

        PluginHost(File storage) throws BundleException {
            Map<String, Object> config = new HashMap<String, Object>();
            config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
            // The bundle cache is flushed the first time this framework is initialised, so bundles
            // stored by an earlier run are not reloaded.
            config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            // The system bundle exports these two app packages, which plug-in bundles can then
            // import.
            config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.pelverix.model,com.pelverix.util");
            // This PdfReaderPlugin instance is started as an activator of the system bundle when
            // the framework starts.
            config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, Collections.singletonList(new PdfReaderPlugin()));
            felix = new Felix(config);
            // Initialises and starts the framework; a failure surfaces as BundleException from
            // this constructor.
            felix.start();
        }

        public BundleContext getSystemBundleContext() {
            // The system bundle's context is what installs bundles and looks up their services.
            return felix.getBundleContext();
        }
    }
}
