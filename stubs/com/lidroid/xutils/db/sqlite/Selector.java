package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in replacement for xUtils 2: a query on one entity class with one condition. The value is
 * kept apart from the SQL text and bound as a parameter.
 */
public class Selector {
    private final Class<?> entityType;
    private String where;
    private String[] whereArgs;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Sets the condition "column op value"; a null value matches with IS NULL ("=") or IS NOT NULL.
     */
    public Selector where(String columnName, String op, Object value) {
        if (value == null) {
            where = "\"" + columnName + "\"" + ("=".equals(op) ? " IS NULL" : " IS NOT NULL");
            whereArgs = null;
        } else {
            where = "\"" + columnName + "\" " + op + " ?";
            whereArgs = new String[]{String.valueOf(value)};
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition with "?" in place of its value, or null when none was set. */
    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
