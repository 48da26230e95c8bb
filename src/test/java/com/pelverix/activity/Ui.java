package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelverix.TestSupport;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** The user's steps for the community screens: start the app, tap what a text shows, open what was started. */
final class Ui {

    private Ui() {
    }

    /** The launcher start; it logs a new (temporary) user in. */
    static MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return main;
    }

    static User user() {
        return ShareRefrenceUtil.getLoginUser();
    }

    /** The store book downloaded to the shelf from its details screen. */
    static void download(Activity from, String bookId, String title) throws Exception {
        tap(start(BookDetailsActivity.class, BookDetailsActivity.newIntentById(from, bookId, title)), "免费下载");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        return a;
    }

    /** The screen the activity started last, created as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity to, Activity finished) throws Exception {
        ShadowActivity s = Shadows.shadowOf(finished);
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
        TestSupport.settle();
    }

    /** Taps the view showing text: a list row is tapped as a row. */
    static void tap(Activity a, String text) throws Exception {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + texts(a), v);
        View row = v;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.isClickable() || !(row.getParent() instanceof AdapterView)) {
            row.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        TestSupport.settle();
    }

    /** The texts of every row of the list, also those scrolled out of sight. */
    static List<String> rows(Activity a, int listId) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, (ViewGroup) list), out);
        }
        return out;
    }

    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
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
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
