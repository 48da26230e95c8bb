/*
 * Deletes notes through the record DAO in the background, with no dialog. The flag chooses between
 * a whole-book delete and a single-record delete.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;

/**
 * 删除一条笔记 (targetId 为记录 id) 或一本书的全部笔记 (wholeBook, targetId 为书的 id); 结果为是否删除了
 */
public class DeletePageInfoPositionRecordTask extends BaseRoboAsyncTask<Object> {

    @Inject
    PageInfoPositionRecordDao recordDao;

    private final String targetId;
    private final boolean wholeBook;

    public DeletePageInfoPositionRecordTask(Context context, String targetId, boolean wholeBook) {
        super(context);
        this.targetId = targetId;
        this.wholeBook = wholeBook;
    }

    @Override
    public Object call() throws Exception {
        // Either DAO result is returned untyped, as Object.
        return wholeBook ? recordDao.deleteRecordsByBookId(targetId) : recordDao.deleteRecordById(targetId);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }

    public boolean isWholeBook() {
        // Lets the caller know which kind of delete this result came from.
        return wholeBook;
    }
}
