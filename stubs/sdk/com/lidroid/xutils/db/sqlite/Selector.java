// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector: one entity class and one "column op value" test.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private String where;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * A null value is bound as the text "null", where xUtils writes IS NULL.
     */
    public Selector where(String columnName, String op, Object value) {
        this.where = columnName + " " + op + " ?";
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return where == null ? null : new String[]{String.valueOf(value)};
    }
}
