package com.pelverix;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.activity.LoginActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.http.HttpService;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Helpers the tests share: the host's part (started services), the server address, waiting for background work, the user's moves. */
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

    /** Lets background work run until the condition holds, for at most about half a minute (a busy machine is slow). */
    public static void settleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 10 && !done.call(); i++)
            settle();
    }

    /** Launches the screen for the intent (null: the launcher's) and lets it load. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /** The app as the launcher starts it, on the given tab, after its start-up (a new user gets a temporary login). */
    public static MainActivity openTab(int tab) throws Exception {
        return start(MainActivity.class, MainActivity.createIntentForTab(RuntimeEnvironment.getApplication(), tab));
    }

    /** Launches the screen that `from` started last, and lets it load. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** As a user does it: tap "reader", type name and password, OK; returns the screen once the login settled. */
    public static LoginActivity logIn(String name, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        login.findViewById(R.id.act_login_platform_reader).performClick();
        ((EditText) login.findViewById(R.id.popup_act_login_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.popup_act_login_password)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.popup_act_login_btn_ok).performClick();
        settleUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Taps the shown text inside root: the nearest clickable view, or the row of the list holding it; the screen redraws. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " not shown in " + texts(root), v);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            if (v == root)
                throw new AssertionError(text + " is not tappable");
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners() || !(v.getParent() instanceof AdapterView)) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text on the screen, then lets the work it started finish. */
    public static void tap(Activity a, String text) throws Exception {
        tap(a.getWindow().getDecorView(), text);
        settle();
    }

    /** The texts shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of every row of the list, also those scrolled out of sight. */
    public static List<String> rows(Activity a, int listId) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            collect(list.getAdapter().getView(i, null, (ViewGroup) list), out);
        return out;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), out);
    }
}
