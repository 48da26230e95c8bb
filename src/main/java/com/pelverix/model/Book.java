/*
 * Serves both as the book record the server sends and as a row of the _book table that ORMLite
 * maps through the annotated fields. Plain getters and setters carry the stored values, and a few
 * methods derive answers from them: the cover's full URL through HttpService, the format enum from
 * the bookFormat string, and the origin checks from bookFrom. lastReadTime has no annotation, so
 * it lives only in memory and is not written to the table.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelverix.http.HttpService;

import java.io.Serializable;

/**
 * 书籍: 书城返回的书籍信息, 也是书架表 _book 的一行
 */
@DatabaseTable(tableName = "_book")
public class Book implements AdapterEntity, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /** 书籍格式, 保存在 bookFormat 中 */
    public enum BookType { ONLINE, TXT, EPUB, PDF, PDFV2, EBK2, UMD, UNKNOW }

    /** bookFrom: 1 下载, 2 本地导入 */
    public static final int FROM_DOWNLOAD = 1, FROM_IMPORT = 2;

    /**
     * Primary key of the _book table, so two Book objects with the same bookID refer to one row.
     */
    @DatabaseField(id = true)
    private String bookID;
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private String bookAuthor;
    @DatabaseField
    private String bookCoverURL;
    @DatabaseField
    private String bookURL;
    @DatabaseField
    private String bookDesc;
    @DatabaseField
    private long bookSize;
    /** 价格(金币), 大于 0 为收费书 */
    @DatabaseField
    private float bookScore;
    /**
     * hasDiscount is true only when this is above 0, so 0 (the default) or a negative value counts
     * as no discount.
     */
    @DatabaseField
    private int discountGoldNum;
    @DatabaseField
    private boolean vip;
    /** 0 完结 */
    @DatabaseField
    private int writestatus;
    @DatabaseField
    private String bookFormat;
    /**
     * Compared with FROM_DOWNLOAD and FROM_IMPORT; any other value, including the default 0, makes
     * both isDownloadBook and isImportedBook false.
     */
    @DatabaseField
    private int bookFrom;
    @DatabaseField
    private String md5BookId;
    @DatabaseField
    private String tmpImportFilePath;
    @DatabaseField
    private String bookKey2;
    @DatabaseField
    private String bk3;
    @DatabaseField
    private String primaryCategory;
    @DatabaseField
    private int groupId;
    @DatabaseField
    private long downloadTime;
    @DatabaseField
    private int downloadStatus;

    /** 最近阅读时间, 只用于排序 */
    private long lastReadTime;

    /**
     * ORMLite needs a no-argument constructor to build Book objects from table rows; every field
     * then starts at its default.
     */
    public Book()
    {
    }

    /**
     * Sets the identifying and display fields plus the origin; price, format, group and download
     * state keep their defaults.
     */
    public Book(String bookID, String bookTitle, String bookAuthor, String bookCoverURL, String bookURL, String bookDesc, int bookFrom)
    {
        this.bookID = bookID;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.bookCoverURL = bookCoverURL;
        this.bookURL = bookURL;
        this.bookDesc = bookDesc;
        this.bookFrom = bookFrom;
    }

    public String getBookID() { return bookID; }

    public void setBookID(String bookID) { this.bookID = bookID; }

    public String getBookTitle() { return bookTitle; }

    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }

    public String getBookAuthor() { return bookAuthor; }

    public void setBookAuthor(String bookAuthor) { this.bookAuthor = bookAuthor; }

    public String getBookCoverURL() { return bookCoverURL; }

    /** 封面的完整地址 */
    public String getGenericBookCoverURL() { return HttpService.getFullImageUrl(bookCoverURL); }

    public String getBookURL() { return bookURL; }

    public String getBookDesc() { return bookDesc; }

    public void setBookDesc(String bookDesc) { this.bookDesc = bookDesc; }

    public long getBookSize() { return bookSize; }

    public void setBookSize(long bookSize) { this.bookSize = bookSize; }

    public float getBookScore() { return bookScore; }

    public boolean hasDiscount() { return discountGoldNum > 0; }

    public int getDiscountGoldNum() { return discountGoldNum; }

    public boolean isVip() { return vip; }

    public int getWritestatus() { return writestatus; }

    public String getBookFormat() { return bookFormat; }

    public void setBookFormat(String bookFormat) { this.bookFormat = bookFormat; }

    /**
     * valueOf needs an exact, case-sensitive constant name: "EPUB" gives EPUB, while "epub" throws
     * IllegalArgumentException and a null bookFormat throws NullPointerException; both are caught
     * and yield UNKNOW.
     */
    public BookType getBookType()
    {
        try
        {
            return BookType.valueOf(bookFormat);
        } catch (Exception e)
        {
            return BookType.UNKNOW;
        }
    }

    public int getBookFrom() { return bookFrom; }

    public void setBookFrom(int bookFrom) { this.bookFrom = bookFrom; }

    public boolean isDownloadBook() { return bookFrom == FROM_DOWNLOAD; }

    public boolean isImportedBook() { return bookFrom == FROM_IMPORT; }

    public String getMd5BookId() { return md5BookId; }

    public void setMd5BookId(String md5BookId) { this.md5BookId = md5BookId; }

    public String getTmpImportFilePath() { return tmpImportFilePath; }

    public void setTmpImportFilePath(String tmpImportFilePath) { this.tmpImportFilePath = tmpImportFilePath; }

    public String getBookKey2() { return bookKey2; }

    public void setBookKey2(String bookKey2) { this.bookKey2 = bookKey2; }

    public void setBk3(String bk3) { this.bk3 = bk3; }

    public void setPrimaryCategory(String primaryCategory) { this.primaryCategory = primaryCategory; }

    public int getGroupId() { return groupId; }

    public void setGroupId(int groupId) { this.groupId = groupId; }

    public void setDownloadTime(long downloadTime) { this.downloadTime = downloadTime; }

    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }

    public long getLastReadTime() { return lastReadTime; }

    public void setLastReadTime(long lastReadTime) { this.lastReadTime = lastReadTime; }

    /**
     * super.clone copies each field; every field is a primitive or an immutable String, so the
     * copy shares no changeable state with the original.
     */
    @Override
    public Book clone()
    {
        try
        {
            return (Book) super.clone();
        } catch (CloneNotSupportedException e)
        {
            // Book implements Cloneable, so Object.clone cannot throw here; the catch only
            // satisfies the checked exception.
            throw new AssertionError(e);
        }
    }
}
