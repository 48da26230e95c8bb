/*
 * Runs server-backed load tasks against the test server, often stopping or replacing the server
 * mid-test to show which results come from a local cache and which need the network. run is the
 * shared driver, also imported by DatabaseLoadTasksTest: it installs a result handler, executes
 * the task, settles, and returns whatever arrived. Account tests first register in the server
 * store and log in with UserLoginTask, so the later tasks act for that account.
 */
package com.pelverix.task;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.TaskResultTempHandler;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.exception.UserRepeatGetBindTelGoldException;
import com.pelverix.model.Book;
import com.pelverix.model.CategoryNew;
import com.pelverix.model.Rank;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PickUpGoldInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first commit's tasks that load from the server: caches, the sex-type rule, the logged-in account. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@SuppressWarnings({"unchecked", "rawtypes"})
public class ServerLoadTasksTest extends ServerTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
    }

    /** Executes the task and returns what reached its result or exception handler. */
    static Object run(BaseRoboAsyncTask task) throws Exception {
        // A one-element array, because the anonymous handler can only write into an effectively
        // final local.
        final Object[] out = new Object[1];
        task.setTaskResultHandler(new TaskResultTempHandler() {
            public void onStart() {
            }

            // onResult and onException write the same slot, so callers tell failure from success
            // with instanceof Exception; null means neither handler fired.
            public void onResult(Object result) {
                out[0] = result;
            }

            public void onException(Exception e) {
                out[0] = e;
            }

            public void onFinish() {
            }
        });
        task.execute();
        TestSupport.settle();
        return out[0];
    }

    @Test
    public void rankListIsCachedAndStillServedWhenStaleAndTheServerIsDown() throws Exception {
        List<Rank> ranks = (List<Rank>) run(new GetRankListTask(activity));
        assertEquals("点击榜", ranks.get(0).getRankName());
        // Backdates the rank cache file by five hours, 5 × 3600000 ms, so the next load sees it as
        // stale.
        File cache = new File(PathUtil.getConfDir() + "cfg_rank.data");
        cache.setLastModified(System.currentTimeMillis() - 5 * 3600000L);
        // With the server down, the stale cache must still yield the same number of ranks.
        server.stop();
        assertEquals(ranks.size(), ((List<Rank>) run(new GetRankListTask(activity))).size());
    }

    @Test
    public void pickUpGoldConfigFromTheServerIsKeptForADay() throws Exception {
        PickUpGoldInfo fromServer = (PickUpGoldInfo) run(new LoadPickUpGoldConfigTask(activity));
        server.stop();
        // The second run, with the server stopped, must return the same update time, so it was
        // served from what the first run kept.
        assertEquals(fromServer.getUpdateTime(), ((PickUpGoldInfo) run(new LoadPickUpGoldConfigTask(activity))).getUpdateTime());
    }

    @Test
    public void hotKeysFailWithNeitherServerNorCache() throws Exception {
        server.stop();
        // With no cache yet and no server, the task reports an exception.
        assertTrue(run(new BookHotKeysLoadTask(activity)) instanceof Exception);
        // Port 0 picks any free port, so the app is pointed at the new server before the retry.
        server = Server.start(0);
        TestSupport.pointAppAt(server);
        List<String> keys = (List<String>) run(new BookHotKeysLoadTask(activity));
        assertEquals(server.store.list("hotKeys").getAsJsonArray().size(), keys.size());
    }

    @Test
    public void libraryCategoriesOfAnUnsetSexAreThoseOfSexTypeTwo() throws Exception {
        // Expected names come in order from the store's sex-type 2 list, so the equality also
        // checks order.
        List<String> expected = new ArrayList<String>(), got = new ArrayList<String>();
        for (JsonObject c : server.store.categories(2))
            expected.add(c.get("categoryName").getAsString());
        for (CategoryNew c : (List<CategoryNew>) run(new BookLibraryCategoryTask(activity)))
            got.add(c.getCategoryName());
        assertEquals(expected, got);
    }

    @Test
    public void goldGoesToTheLoggedInAccountAndSigningInTwiceADayIsRefused() throws Exception {
        server.store.register("reader9", "secret", "书友");
        run(new UserLoginTask(activity, "reader9", "secret"));
        // A sign reward of 10 returns true and raises the account's androidGoldNum from 0 to 10.
        assertEquals(Boolean.TRUE, run(new UserAddGoldTask(activity, 10, UserAddGoldTask.ProductId.sign)));
        assertEquals(10f, server.store.userInfo("reader9", "secret").get("androidGoldNum").getAsFloat(), 0f);
        // Signing a second time is refused with this exception, and the balance stays at 10.
        assertTrue(run(new UserAddGoldTask(activity, 10, UserAddGoldTask.ProductId.sign)) instanceof UserRepeatGetBindTelGoldException);
        assertEquals(10f, server.store.userInfo("reader9", "secret").get("androidGoldNum").getAsFloat(), 0f);
    }

    @Test
    public void progressSyncUploadsLocalProgressAndMergesTheServers() throws Exception {
        server.store.register("reader9", "secret", "书友");
        // Puts progress for book 1002 at 60 percent on the server before login, so the sync meets
        // one remote-only book and one local-only book.
        server.store.syncProgress("reader9", "secret",
                "[{\"bookid\":\"1002\",\"chapter\":3,\"perInChapter\":0.5,\"totalPercent\":60,\"lastReadDate\":\"2024-05-02 09:00:00\",\"bookSize\":900}]", "");
        run(new UserLoginTask(activity, "reader9", "secret"));
        RoboGuice.getInjector(activity).getInstance(BookDao.class)
                .saveBook(new Book("1001", "雨巷书店", "林默", null, "books/1001.txt", null, Book.FROM_DOWNLOAD));
        ReadRecordDao records = RoboGuice.getInjector(activity).getInstance(ReadRecordDao.class);
        ReadRecord mine = ReadRecord.create("1001");
        mine.setChapter(2);
        mine.setTotalPercent(30);
        records.saveReadRecord(mine);

        List<UpdateProgressParam> all = (List<UpdateProgressParam>) run(new UpdateProgressTask(activity));
        // Two entries come back: the local 1001 and the remote 1002.
        assertEquals(2, all.size());
        List<String> onServer = new ArrayList<String>();
        // Syncing an empty list reads back what the server now holds for the account.
        for (JsonObject p : server.store.syncProgress("reader9", "secret", "[]", ""))
            onServer.add(p.get("bookid").getAsString());
        assertTrue(onServer.toString(), onServer.contains("1001"));
        // The server's 60 percent for 1002 was merged into the local read record.
        assertEquals(60f, records.getReadRecord("1002").getTotalPercent(), 0f);
    }
}
