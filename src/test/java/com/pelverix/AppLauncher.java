package com.pelverix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import server.Server;

/**
 * The start (README): runs the server replacement, launches MainActivity as the launcher would,
 * lets its start-up work finish; then, as a new user would, downloads a free book from 热门 to the shelf and
 * returns to 书架; prints the texts on screen and saves target/screenshot.png.
 * Not part of the test suite; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Server server = Server.start(0);
        TestSupport.pointAppAt(server);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Activity activity = controller.get();
            TestSupport.settle();
            View root = activity.getWindow().getDecorView();
            TestSupport.tap(activity, "热门");
            ((ListView) activity.findViewById(R.id.home_fg_hot_list)).setSelection(3);
            TestSupport.settle();
            TestSupport.tap(root, "4. 雨巷书店");
            controller.pause().stop();
            ActivityController<BookDetailsActivity> details = Robolectric.buildActivity(BookDetailsActivity.class,
                    Shadows.shadowOf(activity).getNextStartedActivity()).setup();
            TestSupport.settle();
            TestSupport.tap(details.get(), "免费下载");
            details.get().onBackPressed();
            details.pause().stop().destroy();
            controller.restart().resume();
            TestSupport.tap(activity, "书架");
            System.out.println("Texts on screen: " + TestSupport.texts(root));
            int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
