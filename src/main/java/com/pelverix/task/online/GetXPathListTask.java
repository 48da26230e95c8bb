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

    public GetXPathListTask(Context paramContext) {
        super(paramContext);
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

    public static XPathModel findXPath(BookService paramBookService, String p) throws Exception
    {
        p = StringUtil.toLowerCase(p);
        List<XPathModel> list = loadXPathList(paramBookService, false);
        XPathModel xPathModel = matchPartner(p, list);
        if (xPathModel == null)
        {
            list = loadXPathList(paramBookService, true);
            xPathModel = matchPartner(p, list);
        }
        return xPathModel;
    }

    private static XPathModel matchPartner(String p, List<XPathModel> list)
    {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        Iterator localIterator = list.iterator();
        while (localIterator.hasNext())
        {
            XPathModel localXPathModel = (XPathModel)localIterator.next();
            String str = StringUtil.toLowerCase(localXPathModel.getPartner());
            if ((str != null) && (str.equalsIgnoreCase(p))) {
                return localXPathModel;
            }
        }
        return null;
    }

    public static List<XPathModel> loadXPathList(BookService bookService, boolean forceUpdate) throws Exception
    {
        String xPathFile = PathUtil.getXpathPath();
        List<XPathModel> localList = null;
        if(!forceUpdate){
            File xPathFile2 = new File(xPathFile);
            Type type = new TypeToken<List<XPathModel>>()
            {
            }.getType();
            if ((xPathFile2.exists()) && (xPathFile2.length() > 0L)) {
                try
                {
                    String jsonStr = IOUtil.getFileForText(xPathFile);
                    localList = (List)GsonUtil.getGson().fromJson(jsonStr, type);
                }
                catch (Exception ex)
                {
                    IOUtil.deleteFile(xPathFile2);
                }
            }
            if ((localList != null) && (localList.size() > 0))
            {
                long timeSub = System.currentTimeMillis() - xPathFile2.lastModified();
                if (timeSub < 14400000L) {
                    return localList;
                }
            }
        }

        boolean isUpdate = true;

        List<XPathModel> remoteList = null;
        Exception e = null;
        try {
            remoteList = bookService.getXPathList();
        } catch (Exception ee) {
            e = ee;
        }

        // keep the stale cached list when the server returned nothing
        if ((remoteList == null || remoteList.size() == 0) && localList != null && localList.size() > 0 ){
            isUpdate = false;
        } else {
            localList = remoteList;
        }

        if(localList != null && localList.size() > 0){
            if(isUpdate){
                try {
                    IOUtil.saveFileForText(xPathFile,GsonUtil.getGson().toJson(localList));
                } catch (Exception ee) {
                }
            }
        }else{
            if(e != null){
                throw e;
            }
        }
        return localList;
    }

}
