package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.TestSupport;
import com.pelverix.model.Book;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The user's moves for the book-finding tests: open a tab, tap a text, follow the screen it starts. */
final class FindingSupport {

    private FindingSupport() {
    }

    /** The app as the launcher starts it, on the given tab, after its start-up (a new user gets a temporary login). */
    static MainActivity openTab(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntentForTab(RuntimeEnvironment.getApplication(), tab)).setup().get();
        TestSupport.settle();
        return main;
    }

    /** Launches the screen that `from` started last, and lets it load. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        return next;
    }

    /** Taps the shown text inside root: the nearest clickable view, or the row of the list holding it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " not shown in " + texts(root), v);
        for (; v != root; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        if (v == root)
            throw new AssertionError(text + " is not tappable");
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // the screen redraws
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        MainActivityStartTest.collect(root, texts);
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Titles of the book rows of a list screen, in order. */
    static List<String> titles(BookListActivity list) {
        List<String> titles = new ArrayList<String>();
        for (AdapterItem<?, ?> item : list.adapter.getItems()) {
            titles.add(((Book) item.getData()).getBookTitle());
        }
        return titles;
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
}
