/*
 * Declares the "LogDB" database for DatabaseBase: two table definitions built once in a static
 * block, plus a version, a file name and a directory derived from the app's package name, all
 * passed to the base constructor.
 */
package cn.uc.paysdk.lib.database.store;

import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.database.DatabaseBase;
import cn.uc.paysdk.lib.database.TableInfo;

import java.io.File;
import java.util.ArrayList;

public class LogDatabase extends DatabaseBase {

    public static final String DB_NAME = "LogDB";

    /* 版本 */
    private static final int DB_VERSION = 1;

    private static final String DB_FILE_NAME = "SDKLOGDB.db";

    private static final boolean ENABLED = true;

    private static final String DATA_DIR_PREFIX = "/android/data/";

    public static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Filled once at class load by the static block below and shared by every instance; both
     * statements use IF NOT EXISTS, so running them on an existing table leaves it unchanged.
     */
    private final static ArrayList<TableInfo> TABLES = new ArrayList<TableInfo>();

    static {

        TABLES.add(new TableInfo(
                "t_BizAndSysLog",
                                "CREATE TABLE IF NOT EXISTS t_BizAndSysLog (bsLogId integer primary key autoincrement, logDetail TEXT "
                                        + ",isUpload integer default 0"
                                        + ",logType varchar(5)" +
                                        ",externInfo varchar(100)" +
                                        ");"));

        TABLES.add(new TableInfo("t_CrashLog",
                                "CREATE TABLE IF NOT EXISTS t_CrashLog (crashLogId integer primary key autoincrement, logDetail TEXT "
                                        + ",isUpload integer default 0"
                                        +",externInfo varchar(100)" +

                                        ");"));

    }

    /**
     * AppConfig.context must already be set, since its package name is read here; for a package
     * com.example.app the directory is /android/data/com.example.app/DB/ when the separator is a
     * slash.
     */
    public LogDatabase () {
        super(DB_NAME, TABLES, DB_VERSION,
                DB_FILE_NAME, DATA_DIR_PREFIX + AppConfig.context.getPackageName()
                + File.separator + "DB/", EMPTY_BYTES);
    }
}
