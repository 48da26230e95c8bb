/*
 * Starts MainActivity as the launcher would and checks, after settling, that the five tab labels
 * appear in order, that tab 0 is selected and that the shelf shows its 导入本机书籍 entry.
 */
package com.pelverix.activity;

import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityStartTest extends ServerTest {

    @Test
    public void launcherStartShowsTheFiveTabsAndTheShelf() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(activity);
        // The labels are located by where 书架 appears, so texts before the tab bar don't matter,
        // but the other four must follow it directly.
        int shelf = texts.indexOf("书架");
        assertTrue(texts.toString(), shelf >= 0);
        assertEquals(java.util.Arrays.asList("书架", "热门", "书库", "发现", "我的"), texts.subList(shelf, shelf + 5));
        assertEquals(0, activity.getCurrentTabIndex());
        assertTrue(texts.toString(), texts.contains("导入本机书籍"));
    }
}
