/*
 * Loads one page of grant records for a book list from the series service. The page number given
 * at construction is both sent to the service and exposed through getPage.
 */
package com.pelverix.task.specialbook;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookSeriesService;
import com.pelverix.model.Grant;

import java.util.List;

/**
 * 书单的一页打赏记录 (20条), 最近的在前
 */
public class LoadGrantedListTask extends BaseRoboAsyncTask<List<Grant>> {

    @Inject
    BookSeriesService bookSeriesService;

    private final String seriesId;
    private final int page;

    public LoadGrantedListTask(Context context, String seriesId, int page) {
        super(context);
        this.seriesId = seriesId;
        this.page = page;
    }

    /**
     * Lets whoever handles the result tell which page the returned list belongs to.
     */
    public int getPage() {
        return page;
    }

    @Override
    public List<Grant> call() throws Exception {
        return bookSeriesService.getGrants(seriesId, page);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
