/*
 * Loads the user's book groups from the database and fills in each group's book count. The counts
 * come from a second query that returns counts keyed by group id as a string.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

import java.util.List;
import java.util.Map;

/**
 * 加载用户书籍分组
 */
public class GroupLoadTask extends BaseRoboAsyncTask<List<BookGroup>>
{
    @Inject
    BookGroupDao bookGroupDao;

    @Inject
    BookDao bookDao;

    public GroupLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public List<BookGroup> call() throws Exception
    {
        return loadGroups();
    }

    public List<BookGroup> loadGroups() throws Exception
    {
        List<BookGroup> bookGroups = bookGroupDao.getAllGroups();
        // A null or empty group list is returned unchanged, and the count query is skipped.
        if (bookGroups == null || bookGroups.size() == 0)
            return bookGroups;
        Map<String, Integer> bookCounts = bookDao.getGroupBookCounts();
        // Without counts, every group keeps whatever count the group DAO set.
        if(bookCounts==null||bookCounts.size()==0)return bookGroups;
        for (BookGroup bookGroup : bookGroups)
        {
            // The count map is keyed by strings, so the id is converted first: group id 3 looks up
            // "3". Groups missing from the map keep their existing count.
            String groupKey = "" + bookGroup.getGroupId();
            if (bookCounts.containsKey(groupKey))
            {
                int count = bookCounts.get(groupKey);
                bookGroup.setBookCount(count);
            }
        }
        return bookGroups;
    }
}
