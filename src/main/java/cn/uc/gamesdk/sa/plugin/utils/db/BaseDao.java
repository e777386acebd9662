/*
 * Each DAO opens its own SQLite file, named after its class, e.g. a class XDao opens
 * XDao_ucgamesdk.db. The tables in that file come from the list the subclass fills in createTable.
 * The constructor calls createTable before the helper exists and before the subclass's own field
 * initializers run, so an override must only add to tables. onCreate runs the collected SQL once,
 * when the file is first created, so tables added later are never created in an existing file.
 */
package cn.uc.gamesdk.sa.plugin.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.common.UCLog;

import java.util.ArrayList;

/**
 * A DAO on the SDK's database. Each subclass names its tables in createTable(); they are created
 * with the database.
 */
public abstract class BaseDao {
    private static final String TAG = "BaseDao";
    private static final String DB_NAME = "ucgamesdk.db";
    private static final int DB_VERSION = 1;

    protected ArrayList<TableDef> tables = new ArrayList<TableDef>();

    private final SQLiteOpenHelper helper;

    protected BaseDao() {
        createTable();
        // getSimpleName gives each subclass its own file, so two DAO classes never share a
        // database.
        helper = new SQLiteOpenHelper(AccountInfo.context, getClass().getSimpleName() + "_" + DB_NAME, null,
                DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (TableDef table : tables) {
                    db.execSQL(table.createSql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Adds this DAO's tables to {@link #tables}.
     */
    protected abstract void createTable();

    public SQLiteDatabase getReadableDb() {
        // Opens or creates the database on first use, which may block on disk.
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    /**
     * Rows changed; a failed write is tried again up to retries times, and gives 0 at the end.
     */
    public int update(ContentValues values, String where, String table, int retries) {
        try {
            // where takes no bound arguments, so values must be written into the string; a null
            // where updates every row.
            return getWritableDb().update(table, values, where, null);
        } catch (SQLiteException e) {
            UCLog.error(TAG, "update", table, e);
            // Retries by recursion, so retries = 2 means up to three attempts; zero or a negative
            // count means a single attempt.
            return retries > 0 ? update(values, where, table, retries - 1) : 0;
        }
    }

    /**
     * Rows deleted; a failed delete is tried again up to retries times, and gives 0 at the end.
     */
    public int delete(String where, String table, int retries) {
        try {
            // A null where deletes every row of the table.
            return getWritableDb().delete(table, where, null);
        } catch (SQLiteException e) {
            UCLog.error(TAG, "delete", table, e);
            // Retries follow the same rule as update, e.g. retries = 1 allows two attempts before
            // giving 0.
            return retries > 0 ? delete(where, table, retries - 1) : 0;
        }
    }
}
