/*
 * Runs two real task subclasses against the test server inside a Robolectric activity with a
 * paused main looper, overriding their callbacks to record what arrives and in what order. Each
 * test calls execute, then TestSupport.settle, so background work and queued main-thread messages
 * can finish before the recorded list is checked.
 */
package com.pelverix.base;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.exception.PasswordInvalidException;
import com.pelverix.model.BookTag;
import com.pelverix.model.User;
import com.pelverix.task.HotTagsTask;
import com.pelverix.task.UserLoginTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A task's call() result reaches onSuccess on the main thread; a thrown exception reaches onException, then onFinally. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseRoboAsyncTaskTest extends ServerTest {

    /**
     * A fresh activity is built in setUp for each test. It is the task's context and the host of
     * any toast or dialog the task shows.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void callResultReachesOnSuccessOnTheMainThread() throws Exception {
        final List<Object> got = new ArrayList<Object>();
        new HotTagsTask(activity) {
            @Override
            protected void onSuccess(Object tags) throws Exception {
                // The thread check is recorded before the result, so index 0 holds the Boolean and
                // index 1 holds the tags.
                got.add(Looper.myLooper() == Looper.getMainLooper());
                got.add(tags);
            }
        }.execute();
        TestSupport.settle();
        assertEquals(Boolean.TRUE, got.get(0));
        // Compares against the name of the server store's first hot tag, so the test follows
        // whatever data the store holds rather than a fixed name.
        assertEquals(server.store.hotTags().get(0).get("tagName").getAsString(), ((List<BookTag>) got.get(1)).get(0).getTagName());
    }

    @Test
    public void refusedPasswordReachesOnExceptionThenOnFinally() throws Exception {
        // Registers the account first, so the refusal comes from the wrong password and not from
        // an unknown user.
        server.store.register("reader9", "secret", "书友");
        final List<Object> got = new ArrayList<Object>();
        new UserLoginTask(activity, "reader9", "wrong") {
            @Override
            protected void onSuccess(User user) throws Exception {
                got.add(user);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // The super calls stay, so the task's own exception and finally handling still
                // runs. The toast, dialog and account assertions below check its effects.
                super.onException(e);
                got.add(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                got.add("finally");
            }
        }.execute();
        TestSupport.settle();
        // Exactly two entries means onSuccess added nothing, onException ran first and onFinally
        // second.
        assertEquals(2, got.size());
        assertTrue(got.get(0) instanceof PasswordInvalidException);
        assertEquals("finally", got.get(1));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The latest dialog must no longer be showing once the task has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused login leaves no account behind in AccountManager.
        assertEquals(0, AccountManager.get(activity).getAccounts().length);
    }
}
