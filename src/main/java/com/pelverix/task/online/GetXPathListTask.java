/*
 * Loads the list of XPathModel entries and caches it as JSON in the file named by PathUtil. The
 * cached list is reused for up to four hours before BookService is asked again. findXPath looks a
 * partner up case-insensitively and, on a miss, forces one server refresh. The task's call returns
 * the cached or freshly fetched list.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.XPathModel;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public class GetXPathListTask extends BaseRoboAsyncTask {

    public GetXPathListTask(Context context) {
        super(context);
    }

    @Inject
    BookService bookService;

    @Override
    public Object call() throws Exception {
        return getXPathList();
    }

    @Override
    protected int getRetryCount() {
        return 2;
    }

    protected List<XPathModel> getXPathList() throws Exception
    {
        return loadXPathList(bookService,false);
    }

    /**
     * Tries the cached list first and forces a reload only when the partner is absent; the result
     * is null if it is still not found.
     */
    public static XPathModel findXPath(BookService bookService, String partner) throws Exception
    {
        partner = StringUtil.toLowerCase(partner);
        List<XPathModel> list = loadXPathList(bookService, false);
        XPathModel xPathModel = matchPartner(partner, list);
        if (xPathModel == null)
        {
            list = loadXPathList(bookService, true);
            xPathModel = matchPartner(partner, list);
        }
        return xPathModel;
    }

    private static XPathModel matchPartner(String partner, List<XPathModel> list)
    {
        // A null partner matches nothing, because equalsIgnoreCase returns false for null.
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        Iterator<XPathModel> iterator = list.iterator();
        while (iterator.hasNext())
        {
            XPathModel xPathModel = iterator.next();
            String modelPartner = StringUtil.toLowerCase(xPathModel.getPartner());
            if ((modelPartner != null) && (modelPartner.equalsIgnoreCase(partner))) {
                return xPathModel;
            }
        }
        return null;
    }

    /**
     * With forceUpdate the cache is not read at all, so no stale list is available as a fallback
     * when the server returns nothing.
     */
    public static List<XPathModel> loadXPathList(BookService bookService, boolean forceUpdate) throws Exception
    {
        String xPathFile = PathUtil.getXpathPath();
        List<XPathModel> localList = null;
        if(!forceUpdate){
            File cacheFile = new File(xPathFile);
            Type type = new TypeToken<List<XPathModel>>()
            {
            }.getType();
            if ((cacheFile.exists()) && (cacheFile.length() > 0L)) {
                try
                {
                    String jsonStr = IOUtil.getFileForText(xPathFile);
                    localList = GsonUtil.getGson().fromJson(jsonStr, type);
                }
                catch (Exception ex)
                {
                    // A cache that cannot be read or parsed is deleted, so the next call fetches
                    // from the server.
                    IOUtil.deleteFile(cacheFile);
                }
            }
            if ((localList != null) && (localList.size() > 0))
            {
                long age = System.currentTimeMillis() - cacheFile.lastModified();
                // 14400000 ms is 4 hours; an older cache falls through to the server, but
                // localList is kept as a fallback.
                if (age < 14400000L) {
                    return localList;
                }
            }
        }

        boolean isUpdate = true;

        List<XPathModel> remoteList = null;
        Exception error = null;
        try {
            // The exception is held rather than thrown so that a cached list can still be
            // returned.
            remoteList = bookService.getXPathList();
        } catch (Exception e) {
            error = e;
        }

        // keep the stale cached list when the server returned nothing
        if ((remoteList == null || remoteList.size() == 0) && localList != null && localList.size() > 0 ){
            isUpdate = false;
        } else {
            localList = remoteList;
        }

        // Only a freshly fetched non-empty list is written back, and a failed write is ignored.
        // With nothing usable, the fetch error is rethrown; without an error, the null or empty
        // server list is returned.
        if(localList != null && localList.size() > 0){
            if(isUpdate){
                try {
                    IOUtil.saveFileForText(xPathFile,GsonUtil.getGson().toJson(localList));
                } catch (Exception e) {
                }
            }
        }else{
            if(error != null){
                throw error;
            }
        }
        return localList;
    }

}
