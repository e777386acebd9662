/*
 * Opens a SQLite file at dir/fileName under external storage, creating the folder if needed. open
 * keeps a single handle and reopens it once it is closed. On each reopen it runs every table's
 * create statement and stores the version as user_version; it never migrates existing data.
 */
package cn.uc.paysdk.lib.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 存放在外部存储目录下的SQLite数据库。每次打开时执行各表的建表语句。
 */
public class DatabaseBase {
    private final List<TableInfo> tables;
    private final int version;
    private final File file;
    private SQLiteDatabase db = null;

    /**
     * @param name
     *            数据库名（只作标识）
     * @param tables
     *            表
     * @param version
     *            版本，写入数据库的 user_version
     * @param fileName
     *            文件名
     * @param dir
     *            相对外部存储根目录的目录
     * @param key
     *            密钥；数据库不加密，不使用
     */
    public DatabaseBase(String name, List<TableInfo> tables, int version, String fileName, String dir,
            byte[] key) {
        this(name, tables, version, fileName, dir, key, true);
    }

    /**
     * @param enabled
     *            各库的 ENABLED 设置；没有读取它的地方，不使用
     */
    public DatabaseBase(String name, List<TableInfo> tables, int version, String fileName, String dir,
            byte[] key, boolean enabled) {
        this.tables = tables;
        this.version = version;
        // The path is fixed at construction, from the external storage root at that time.
        this.file = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
    }

    /**
     * 打开（必要时创建）数据库并建表
     */
    public synchronized SQLiteDatabase open() {
        // Reopening after a close reruns the create statements, so they must accept an existing
        // table, for example by using IF NOT EXISTS.
        if (db == null || !db.isOpen()) {
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (TableInfo table : tables) {
                db.execSQL(table.createSql);
            }
            // The version is written without being compared to the stored one.
            db.setVersion(version);
        }
        return db;
    }
}
