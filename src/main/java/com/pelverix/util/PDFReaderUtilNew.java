package com.pelverix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.model.Book;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import java.io.File;

/**
 * Opens PDF books in the PDF reader plug-in, which runs in the OSGi plug-in host
 * (SupperApplication.getPluginHost) and registers a Reader service there. The plug-in bundle at
 * PathUtil.getPdfPluginPath() is installed and started on first use.
 */
public class PDFReaderUtilNew {

    /** The service of the PDF reader plug-in. */
    public interface Reader {
        void openBook(Context context, String filePath, Book book) throws Exception;
    }

    public static void openBook(final Context context, BundleContext bundleContext, String filePath, Book book) throws Exception {
        ServiceReference<Reader> reference = bundleContext.getServiceReference(Reader.class);
        File plugin = new File(PathUtil.getPdfPluginPath());
        if (reference == null && plugin.exists()) {
            bundleContext.installBundle(plugin.toURI().toString()).start();
            reference = bundleContext.getServiceReference(Reader.class);
        }
        if (reference == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(context, "请先安装PDF阅读插件");
                }
            });
            return;
        }
        bundleContext.getService(reference).openBook(context, filePath, book);
    }
}
