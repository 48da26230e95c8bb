/*
 * Opens the app's SQLite database through ORMLite, creating the entity tables on first run and
 * migrating older schemas on upgrade. Construction goes through Guice as a singleton and also
 * publishes the object as a static instance. Before the database name reaches the open helper, a
 * backup file is copied when the database file is absent. onCreate builds every table and then
 * imports any groups, bookmarks and read records left in JSON files, while onUpgrade applies
 * version-gated column additions and table changes.
 */
package com.pelverix.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Bookmark;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.CloundInfo;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OtherConfig;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.RechargeRecord;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

@Singleton
public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name used both by the open helper and to locate the database file when deciding whether
     * to restore the backup.
     */
    public static final String DB_NAME = "ireader.db";

    /**
     * Set by the constructor; getInstance returns null until one has been built.
     */
    private static DBHelper instance = null;

    /**
     * Compared with the stored version to trigger onUpgrade. It equals the highest threshold in
     * onUpgrade, so any older database reaches the last block.
     */
    private static final int DB_VERSION = 50101;

    private static final String TAG = "DBHelper";

    /**
     * resolveDbName runs as an argument to super, so the backup restore happens before the open
     * helper is set up.
     */
    @Inject
    public DBHelper(Application context) {
        super(context, resolveDbName(context), null, DB_VERSION);
        instance = this;
    }

    public static DBHelper getInstance() {
        return instance;
    }

    /**
     * Holds SupperApplication.LOCK, so this check and copy cannot interleave with other code
     * synchronized on the same lock. It acts only when the database file does not exist and the
     * backup file exists with nonzero length. Errors are printed and swallowed, so opening the
     * database proceeds either way.
     */
    public static final void copyBackupIfMissing(Context context) {
        synchronized (SupperApplication.LOCK) {
            try {
                String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
                File dbFile = new File(dbPath);
                File backupFile = new File(PathUtil.dbPath);
                if (!dbFile.exists() && backupFile.exists() && backupFile.length() > 0) {
                    IOUtil.copyFile(dbFile.getAbsolutePath(), backupFile.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String resolveDbName(Context context) {

        copyBackupIfMissing(context);

        return DB_NAME;
    }

    /**
     * Thin wrapper over getDao with Integer ids; the checked SQLException passes through to the
     * caller.
     */
    public <T> Dao<T, Integer> getDaoFor(Class<T> c) throws SQLException {
        return super.getDao(c);
    }

    /**
     * Uses the if-not-exists form, so calling it on an existing table leaves the table and its
     * rows in place.
     */
    public <T> void createTable(Class<T> c) throws SQLException {
        TableUtils.createTableIfNotExists(this.getConnectionSource(), c);
    }

    /**
     * The true flag tells ORMLite to ignore errors, so dropping a table that does not exist does
     * not throw.
     */
    public <T> void dropTable(Class<T> c) throws SQLException {
        TableUtils.dropTable(this.getConnectionSource(), c, true);
    }

    /**
     * Deletes all rows but keeps the table and its schema.
     */
    public <T> void clearTable(Class<T> c) throws SQLException {
        TableUtils.clearTable(this.getConnectionSource(), c);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        Class<?>[] entityClasses = new Class<?>[]{
                User.class,
                ReadRecord.class,
                Book.class,
                ReaderStyle.class,
                BookGroup.class,
                CloundInfo.class,
                FontTheme.class,
                Bookmark.class,
                OtherConfig.class,
                UpdateProgressParam.class,
                ProgressSyncDate.class,
                PageInfoPositionRecord.class,
                RechargeRecord.class,
                BuyRecord.class
        };

        // A failure creating one of the fourteen tables is logged, and the loop moves on to the
        // next class, so one failing class does not block the rest.
        for (Class<?> c : entityClasses) {
            try {
                createTable(c);
            } catch (Exception e) {
                LogUtil.e(TAG, "create table[" + c.getSimpleName() + "] Exception:", e);
            }
        }

        // Imports legacy JSON data into the fresh tables. Each of the three files is handled on
        // its own and skipped when absent. An exception partway through stops only the remaining
        // rows of that file and keeps rows already created.
        String groupPath = PathUtil.getBookGroupPath();
        String json;
        if (IOUtil.fileExist(groupPath)) {
            try {
                json = readFileText(groupPath);
                Type type = new TypeToken<List<BookGroup>>() {
                }.getType();
                // readFileText yields null on a read error, and Gson returns null for null input.
                // The size check below then skips the import instead of failing.
                List<BookGroup> groupList = GsonUtil.getGson().fromJson(json, type);

                if (groupList != null && groupList.size() > 0) {
                    Dao<BookGroup, Integer> dao = super.getDao(BookGroup.class);
                    for (BookGroup g : groupList) {
                        dao.create(g);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 迁移书签
        String bookmarkPath = PathUtil.getBookMarkPath();
        // Same pattern for bookmarks: parse the whole file as one list and create one row per
        // entry.
        if (IOUtil.fileExist(bookmarkPath)) {
            try {
                json = readFileText(bookmarkPath);
                Type type = new TypeToken<List<Bookmark>>() {
                }.getType();
                List<Bookmark> bookmarkList = GsonUtil.getGson().fromJson(json, type);
                if (bookmarkList != null && bookmarkList.size() > 0) {
                    Dao<Bookmark, Integer> dao = super.getDao(Bookmark.class);
                    for (Bookmark bookmark : bookmarkList) {
                        dao.create(bookmark);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read records follow the same pattern. Their table was already created by the loop above,
        // so the import does not depend on the order of the three files.
        String readRecordPath = PathUtil.getReadRecordPath();
        if (IOUtil.fileExist(readRecordPath)) {
            try {
                json = readFileText(readRecordPath);
                Type type = new TypeToken<List<ReadRecord>>() {
                }.getType();
                List<ReadRecord> recordList = GsonUtil.getGson().fromJson(json, type);
                if (recordList != null && recordList.size() > 0) {
                    Dao<ReadRecord, Integer> dao = super.getDao(ReadRecord.class);
                    for (ReadRecord record : recordList) {
                        dao.create(record);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the file's text, or null when reading throws; callers must handle null.
     */
    private String readFileText(String fullPath) {
        String json = null;
        try {
            json = IOUtil.getFileForText(fullPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The blocks are cumulative. Upgrading from 46301 runs only the 46501, 46601 and 50101 blocks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Runs on every upgrade regardless of oldVersion. All rows of these two tables are
        // deleted, while the tables themselves remain.
        try {
            sqLiteDatabase.delete("_font_theme", null, null);
            sqLiteDatabase.delete("_book_chapter", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops and recreates OtherConfig, discarding its stored rows. Only databases older than
        // 423 take this path.
        if (oldVersion < 423) {
            try {
                TableUtils.dropTable(connectionSource, OtherConfig.class, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                createTable(OtherConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each alter sits in its own try, because SQLite rejects adding a column that already
        // exists. A duplicate or other failure in one statement is printed, and the next statement
        // still runs.
        if (oldVersion < 430) {
            try {
                sqLiteDatabase.execSQL("alter table _bookmark add column showableIndex integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _bookmark add column indexOfShowable integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _book_read_record add column showableIndex integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _book_read_record add column indexOfShowable integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _book add column tmpImportFilePath string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _user add column AndroidGoldNum float");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _user add column extra1 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _user add column extra2 string");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // New tables at this version use the if-not-exists form, so an existing table is left
            // untouched.
            try {
                TableUtils.createTableIfNotExists(connectionSource, PageInfoPositionRecord.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.createTableIfNotExists(connectionSource, RechargeRecord.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Thresholds increase from top to bottom. For example, oldVersion 43701 skips this block,
        // the 43501 block and the 43701 block, and starts at 43702.
        if (oldVersion < 43001) {
            try {
                sqLiteDatabase.execSQL("alter table _book add column writestatus integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _book add column purchaseFlag integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _book add column bookWords integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _book add column last_update_chapter_order integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 43501) {
            try {
                sqLiteDatabase.execSQL("alter table _book add column bookKey2 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _book add column oldBookFileName string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 43701) {
            try {
                sqLiteDatabase.execSQL("alter table _recharge_record add column payChannel integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 43702) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, BuyRecord.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 43801) {
            try {
                sqLiteDatabase.execSQL("alter table _user add column tel string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 44201) {
            try {
                sqLiteDatabase.execSQL("alter table _user add column lastLoginDeviceID string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 44601) {
            try {
                sqLiteDatabase.execSQL("alter table _bookmark add column descStr string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike the other blocks, these four alters share one try. If one fails, the statements
        // after it in this block are not run.
        if (oldVersion < 44602) {
            try {
                sqLiteDatabase.execSQL("alter table _book add column bookTag integer");
                sqLiteDatabase.execSQL("alter table _book add column bookPartner string");
                sqLiteDatabase.execSQL("alter table _book add column endDate string");
                sqLiteDatabase.execSQL("alter table _book add column BookOriginalScore integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 45101) {
            try {
                sqLiteDatabase.execSQL("alter table _user add column IsLogin string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 46101) {
            try {
                sqLiteDatabase.execSQL("alter table _book add column bk3 string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 46301) {
            try {
                sqLiteDatabase.execSQL("alter table _book add column last_update_time_online string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 46501) {
            try {
                sqLiteDatabase.execSQL("alter table _user add column gender string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _user add column userIntro string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 46601) {
            try {
                sqLiteDatabase.execSQL("alter table _PageInfoPositionRecord add column bookTitle string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _PageInfoPositionRecord add column bookAuthor string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _PageInfoPositionRecord add column bookCoverUrl string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _PageInfoPositionRecord add column bookFrom string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _PageInfoPositionRecord add column extraInfo string");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _PageInfoPositionRecord add column opState integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _PageInfoPositionRecord add column lastModifyTime integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _bookmark add column opState integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sqLiteDatabase.execSQL("alter table _bookmark add column lastModifyTime integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Final block; its threshold matches DB_VERSION, so every upgrade from an earlier version
        // adds bookIdBak.
        if (oldVersion < 50101) {
            try {
                sqLiteDatabase.execSQL("alter table _book add column bookIdBak string");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
