/*
 * Declares the "OrderDB" database with a single order-history table, built once in a static block,
 * and passes its name, version, file name and package-based directory to DatabaseBase, together
 * with a flag set to false.
 */
package cn.uc.paysdk.lib.database.store;

import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.database.DatabaseBase;
import cn.uc.paysdk.lib.database.TableInfo;

import java.io.File;
import java.util.ArrayList;

public class OrderDatabase extends DatabaseBase {

    public static final String DB_NAME = "OrderDB";

    /* 版本 */
    private static final int DB_VERSION = 1;

    private static final String DB_FILE_NAME = "SDKORDERDB.db";

    private static final boolean ENABLED = false;

    private static final String DATA_DIR_PREFIX = "/android/data/";

    public static byte[] EMPTY_BYTES = new byte[0];

    private final static ArrayList<TableInfo> TABLES = new ArrayList<TableInfo>();

    static {

        // Each status column (isQuery, isCPNotify, isServerSync, isThirtyMinsOrder) defaults to 0,
        // so a row inserted with only a tradeId starts with all four at 0.
        TABLES.add(new TableInfo(
                "t_HistoryOrder",
                                "CREATE TABLE IF NOT EXISTS t_HistoryOrder (historyOrderId integer primary key autoincrement, tradeId varchar(100) "
                                        + ", isQuery integer default 0"
                                        + ",queryResult varchar(500)" +
                                        ",order_time varchar(100)" +
                                        ",ext_info varchar(500)" +
                                        ",isCPNotify integer default 0" +
                                        ",CPResp varchar(10)" +
                                        ",isServerSync integer default 0" +
                                        ",isThirtyMinsOrder integer default 0" +
                                        ");"));

    }

    /**
     * Unlike LogDatabase, this call passes ENABLED as an extra argument; AppConfig.context must be
     * set first because its package name forms the directory path.
     */
    public OrderDatabase () {
        super(DB_NAME, TABLES, DB_VERSION,
                DB_FILE_NAME, DATA_DIR_PREFIX + AppConfig.context.getPackageName()
                + File.separator + "DB/", EMPTY_BYTES, ENABLED);
    }
}
