/*
 * Pairs a table's name with the SQL statement that creates it.
 */
package cn.uc.paysdk.lib.database;

/**
 * 数据库表：表名与建表语句
 */
public class TableInfo {
    public final String name;
    public final String createSql;

    public TableInfo(String name, String createSql) {
        this.name = name;
        this.createSql = createSql;
    }
}
