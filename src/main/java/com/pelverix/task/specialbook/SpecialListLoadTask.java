/*
 * Loads one page of book lists of the chosen kind from the series service, passing the saved
 * user's id when one is logged in. The page is kept for getPage so the caller can match results to
 * their page.
 */
package com.pelverix.task.specialbook;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.enums.Special_Book_Load_Type;
import com.pelverix.http.BookSeriesService;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.List;

/**
 * 一页书单 (20条): 全部, 热门, 或登录用户收藏的 / 创建的
 */
public class SpecialListLoadTask extends BaseRoboAsyncTask<List<Special>> {

    @Inject
    BookSeriesService bookSeriesService;

    private final Special_Book_Load_Type loadType;
    private final int page;

    public SpecialListLoadTask(Context context, Special_Book_Load_Type loadType, int page) {
        super(context);
        this.loadType = loadType;
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    @Override
    public List<Special> call() throws Exception {
        User user = ShareRefrenceUtil.getUser();
        // The enum constant's name is sent as the type string; with no saved user, the id sent is
        // null.
        return bookSeriesService.getSpecials(loadType.name(), user == null ? null : user.getUserID(), page);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
