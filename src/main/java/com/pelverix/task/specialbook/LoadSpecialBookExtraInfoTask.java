/*
 * Loads a book list's detail and counters from the series service by list id and returns the
 * result unchanged, with the base task's progress flag turned off.
 */
package com.pelverix.task.specialbook;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookSeriesService;
import com.pelverix.model.SpecialBookExtraInfo;

/**
 * 书单详情: 书单信息与打赏金币数、打赏人数、收藏数
 */
public class LoadSpecialBookExtraInfoTask extends BaseRoboAsyncTask<SpecialBookExtraInfo> {

    @Inject
    BookSeriesService bookSeriesService;

    private final String seriesId;

    public LoadSpecialBookExtraInfoTask(Context context, String seriesId) {
        super(context);
        this.seriesId = seriesId;
    }

    @Override
    public SpecialBookExtraInfo call() throws Exception {
        // Only the series id is sent, with no account or token, unlike the collect and grant
        // tasks.
        return bookSeriesService.getSpecialInfo(seriesId);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
