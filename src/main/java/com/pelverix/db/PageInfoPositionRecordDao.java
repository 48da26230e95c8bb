/*
 * Stores per-book page position records with ORMLite and builds per-book summaries from them.
 * Every method reaches the table through getDao, which fetches the Dao from the injected DBHelper
 * on first use and keeps it in the dao field. getRecordsByBookId and getSampleBooks skip rows
 * whose opState is 2, while the delete methods remove rows outright. Saving sets a random UUID as
 * rid when none is set, then inserts or updates by that key. getSampleBooks groups the rows by
 * book into TempSampleBook summaries keyed by bookId.
 */
package com.pelverix.db;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.http.HttpService;
import com.pelverix.model.PageInfoPositionRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Singleton
public class PageInfoPositionRecordDao
{
    @Inject
    DBHelper dbHelper;

    /**
     * Null until the first getDao call, then reused; the Guice singleton scope lets every injected
     * user share this one cached Dao.
     */
    Dao<PageInfoPositionRecord, String> dao = null;

    /**
     * Fetches every row with this bookId, then copies the rows whose opState is not 2 into a new
     * list. Database errors propagate to the caller.
     */
    public List<PageInfoPositionRecord> getRecordsByBookId(String bookId) throws Exception
    {
        Map<String, Object> fieldValues = new HashMap<String,Object>();
        fieldValues.put("bookId", bookId);
        List<PageInfoPositionRecord> result = getDao().queryForFieldValues(fieldValues);
        // A null or empty result is returned as is. For example, three rows where one has opState
        // 2 give a list of two.
        if(result!=null&&result.size()!=0)
        {
            List<PageInfoPositionRecord> list = new ArrayList<PageInfoPositionRecord>();
            for(PageInfoPositionRecord oneRecord:result)
            {
                // opState 2 marks a deleted record
                if(oneRecord.getOpState()!=2)
                {
                    list.add(oneRecord);
                }
            }
            result = list;
        }
        return result;
    }

    /**
     * Returns true only when at least one row was removed. A missing id and a thrown error both
     * end as false, because the exception is printed and swallowed.
     */
    public boolean deleteRecordById(String recordId)
    {
        int status = 0;
        try
        {
            status = getDao().deleteById(recordId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return status>0;
    }


    /**
     * Removes every row for the book whatever its opState. Unlike deleteRecordById, errors
     * propagate, and false means no row matched.
     */
    public boolean deleteRecordsByBookId(String bookId) throws Exception
    {
        DeleteBuilder<PageInfoPositionRecord,String> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.setWhere(deleteBuilder.where().eq("bookId",bookId));
        int status = deleteBuilder.delete();
        return status>0;
    }

    /**
     * True only for a non-null record with a non-empty rid whose row exists. A query error counts
     * as not saved, and opState is not checked, so a row with opState 2 still counts.
     */
    public boolean isRecordSaved(PageInfoPositionRecord record)
    {
        boolean status = false;
        if(record!=null&&!StringUtil.isEmpty(record.getRid()))
        {
            PageInfoPositionRecord savedRecord = null;
            try
            {
                savedRecord = getDao().queryForId(record.getRid());
            }catch (Exception e){
                e.printStackTrace();
            }
            status = savedRecord!=null;
        }
        return status;
    }


    public boolean saveOrUpdateRecord(PageInfoPositionRecord record)
    {
        boolean status = false;
        if(record!=null)
        {
            try
            {
                // Only a null rid gets a new UUID; an empty string is kept and used as the key.
                // The caller's record object is changed in place.
                if(record.getRid()==null)
                {
                    record.setRid(UUID.randomUUID().toString());
                }
                // ORMLite inserts when no row has this id and updates otherwise; either outcome
                // makes the method return true.
                Dao.CreateOrUpdateStatus saveStatus = getDao().createOrUpdate(record);
                if(saveStatus!=null&&(saveStatus.isCreated()||saveStatus.isUpdated()))
                {
                    status = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return status;
    }

    private Dao<PageInfoPositionRecord, String> getDao() throws Exception
    {
        if (this.dao == null)
        {
            this.dao = this.dbHelper.getDao(PageInfoPositionRecord.class);
        }
        return this.dao;
    }

    /**
     * Returns null, not an empty map, when the query yields no rows. count is the number of rows
     * with opState other than 2 for each book. The other columns come from whichever row of the
     * group the database picks.
     */
    public Map<String, TempSampleBook> getSampleBooks() throws Exception {
        Map<String, TempSampleBook> map = new HashMap<String,TempSampleBook>();
        // The item indexes below depend on this column order: 0 is bookId and 8 is lastModifyTime.
        List<String[]> results = getDao().queryRaw("select bookId ,bookTitle,bookAuthor,bookCoverUrl,bookFrom,count(bookId),actionType,opState,lastModifyTime from _PageInfoPositionRecord where opState != 2 group by bookId").getResults();

        if(results!=null&&results.size()!=0)
        {
            for(String[] item:results)
            {
                TempSampleBook sampleBook = new TempSampleBook();
                sampleBook.setBookId(item[0]);
                sampleBook.setBookTitle(item[1]);
                sampleBook.setBookAuthor(item[2]);
                sampleBook.setBookCoverUrl(item[3]);
                sampleBook.setBookFrom(item[4]);
                // A failed parse skips the remaining assignments. If item[6] is null, count is set
                // but actionType, opState and lastModifyTime stay 0.
                try
                {
                    sampleBook.setCount(Integer.parseInt(item[5]));
                    sampleBook.setActionType(Integer.valueOf(item[6]));
                    sampleBook.setOpState(Integer.valueOf(item[7]));
                    sampleBook.setLastModifyTime(Long.valueOf(item[8]));
                }catch (Exception e){
                }
                // Books with an empty title are dropped, so rows that all lack titles give an
                // empty map rather than null.
                if(!StringUtil.isEmpty( sampleBook.getBookTitle()))
                {
                    map.put(item[0],sampleBook);
                }
            }
        }
        else
        {
            map = null;
        }
        return  map;
    }

    /**
     * Summary row for one book, built by getSampleBooks; it is Serializable so it can be passed
     * between components.
     */
    public static class TempSampleBook implements AdapterEntity,Serializable
    {
        private String bookId;
        private String bookTitle;
        private String bookAuthor;
        private String bookCoverUrl;
        private String bookFrom;
        private int count;
        private int actionType;
        private int opState;
        private long lastModifyTime;

        private static final long serialVersionUID = 1L;

        public static long getSerialversionuid() {
            return serialVersionUID;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookTitle() {
            return bookTitle;
        }

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public void setBookAuthor(String bookAuthor) {
            this.bookAuthor = bookAuthor;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }

        public void setBookCoverUrl(String bookCoverUrl) {
            this.bookCoverUrl = bookCoverUrl;
        }

        public String getBookFrom() {
            return bookFrom;
        }

        public void setBookFrom(String bookFrom) {
            this.bookFrom = bookFrom;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public int getOpState() {
            return opState;
        }

        public void setOpState(int opState) {
            this.opState = opState;
        }

        public long getLastModifyTime() {
            return lastModifyTime;
        }

        public void setLastModifyTime(long lastModifyTime) {
            this.lastModifyTime = lastModifyTime;
        }

        /**
         * Resolves the stored cover path through HttpService into a full URL on each call.
         */
        public String getFullCoverUrl()
        {
            return HttpService.getFullUrl(bookCoverUrl);
        }
    }
}
