/*
 * Pairs a table's name with the SQL statement that creates it; both are fixed at construction.
 */
package cn.uc.gamesdk.sa.plugin.utils.db;

/**
 * A table of the SDK's database and the SQL that creates it.
 */
public class TableDef {
    public final String name;
    public final String createSql;

    public TableDef(String name, String createSql) {
        this.name = name;
        this.createSql = createSql;
    }
}
