/*
 * ORMLite row for one gold-coin purchase in table BuyRecord: who bought which book chapter, for
 * how many coins and when.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条金币消费记录 (表 BuyRecord)
 */
@DatabaseTable(tableName = "BuyRecord")
public class BuyRecord implements AdapterEntity
{
    /**
     * The database assigns this on insert. It has no getter and the other fields have no setters,
     * so values come only from rows ORMLite loads.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private String chapterName;
    @DatabaseField
    private int goldNum;
    @DatabaseField
    private long buyTime;

    public String getUserId() { return userId; }

    public String getBookId() { return bookId; }

    public String getBookTitle() { return bookTitle; }

    public String getChapterName() { return chapterName; }

    public int getGoldNum() { return goldNum; }

    public long getBuyTime() { return buyTime; }
}
