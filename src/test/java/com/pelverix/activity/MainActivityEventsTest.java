package com.pelverix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.MessageHandListener;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Events sent through the application's default sender reach the handlers at their Location. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityEventsTest extends ServerTest {

    /** A handler of its own class: it hears only events sent to Location.any. */
    static class Recorder implements MessageHandListener {
        /**
         * Each event's what code, in arrival order; executeMessage ignores raw Messages.
         */
        final List<Integer> whats = new ArrayList<Integer>();

        @Override
        public void executeEvent(BaseEvent event) {
            whats.add(event.getWhat());
        }

        @Override
        public void executeMessage(Message msg) {
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test registers a fresh Recorder in
     * setUp, with an empty list.
     */
    private final Recorder other = new Recorder();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServices();
        SupperApplication.getInstance().registerTtListener(other);
    }

    @Test
    public void loginEventReachesMainActivityOnly() throws Exception {
        server.store.register("reader9", "secret", "书友");
        Robolectric.buildActivity(MainActivity.class).setup();
        // as for a user, the start-up's temporary login ends before the user logs in
        TestSupport.settleUntil(() -> !SupperApplication.getLoginUserId().isEmpty());
        // The event is addressed to the Location found for BindTelDialogThemeActivity; after
        // settling, the app's login user and the server's first logged-in record are both reader9.
        MainActivity.sendLoginEvent(BaseApplication.getDefaultMessageSender(),
                BindTelDialogThemeActivity.findLocation(BindTelDialogThemeActivity.class), "reader9", "secret");
        TestSupport.settle();
        assertEquals("reader9", SupperApplication.getLoginUserId());
        assertEquals("reader9", server.store.loginedUsers().get(0).get("userID").getAsString());
        // The event was addressed to one Location, so the Recorder must not have seen EVENT_LOGIN.
        assertFalse(other.whats.contains(SettingService.EVENT_LOGIN));
    }

    @Test
    public void theOpenMainEventAndAViewLinkShowTheTabTheyName() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // Cleared so that the started activity read below is the one the event causes.
        Shadows.shadowOf(main.get()).clearNextStartedActivities();
        BaseEvent event = new BaseEvent(BaseActivity.findLocation(MainActivity.class), SettingService.EVENT_OPEN_MAIN);
        // The event's data is the tab index; MainActivity answers by starting an activity with
        // tab_index 3.
        event.setData(3);
        SupperApplication.getInstance().sendEvent(event);
        TestSupport.settle();
        assertEquals(3, Shadows.shadowOf(main.get()).getNextStartedActivity().getIntExtra("tab_index", -1));

        // A view link carries the tab as a query parameter; newIntent switches the running
        // activity to tab 2.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("reader://main?tab=2")));
        assertEquals(2, main.get().getCurrentTabIndex());
    }

    @Test
    public void savedBookReachesSettingServiceWhoseRefreshReachesEveryone() throws Exception {
        // A downloaded book, saved by sending an event rather than by calling BookDao directly.
        Book book = new Book("1001", "雨巷书店", "林默", null, "books/1001.txt", null, Book.FROM_DOWNLOAD);
        SettingService.sendSaveBook(book, BaseApplication.getDefaultMessageSender());
        TestSupport.settle();
        // The BookDao that RoboGuice's injector gives for the application shows the saved title.
        BookDao bookDao = RoboGuice.getInjector(SupperApplication.getInstance()).getInstance(BookDao.class);
        assertEquals("雨巷书店", bookDao.getBookById("1001").getBookTitle());
        // REFRESH_EVENT reached the Recorder, which sits outside any Location the book event
        // named.
        assertTrue(other.whats.toString(), other.whats.contains(SettingService.REFRESH_EVENT));
    }
}
