// Stand-in for the PDF reader plug-in (a separate program that the OSGi plug-in host loads; not available):
// it registers the plug-in's Reader service and hands the PDF file to the device's PDF viewer instead of
// rendering it.
package com.pelverix.pdfplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelverix.model.Book;
import com.pelverix.util.PDFReaderUtilNew;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import java.io.File;

public class PdfReaderPlugin implements BundleActivator, PDFReaderUtilNew.Reader {

    @Override
    public void start(BundleContext context) {
        context.registerService(PDFReaderUtilNew.Reader.class, this, null);
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    public void openBook(Context context, String filePath, Book book) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
