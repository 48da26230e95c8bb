/*
 * Opens the reading screen for an imported book marked PDF and checks that the file is handed to
 * an outside viewer: an ACTION_VIEW intent of type application/pdf whose data path is the book's
 * import file path.
 */
package com.pelverix.activity;

import android.content.Intent;

import com.pelverix.ServerTest;
import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PdfReadingTest extends ServerTest {

    @Test
    public void aPdfBookGoesToThePluginHostsReader() throws Exception {
        // An empty temporary file; the viewer intent carries only its path.
        File pdf = File.createTempFile("manual", ".pdf");
        Book book = new Book("pdf1", "说明书", "", "", "", "", Book.FROM_IMPORT);
        book.setBookFormat("PDF");
        book.setTmpImportFilePath(pdf.getAbsolutePath());
        Robolectric.buildActivity(BookReadingActivityNew.class, BookReadingActivityNew.newIntent(RuntimeEnvironment.getApplication(), book)).setup();
        Intent viewer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(pdf.getAbsolutePath(), viewer.getData().getPath());
    }
}
