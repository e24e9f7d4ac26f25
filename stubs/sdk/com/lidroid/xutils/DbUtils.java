// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: stores entities in SQLite, one table a class (named as
// xUtils names it, the class name with '_' for '.'), one column a plain field; a field "id" or "_id" is the
// auto-increment key. Values always go in as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every method here passes the entity class through table(). The first time this instance sees a
 * class, table() builds its CREATE TABLE from columns() and records the class in tables. columns()
 * also decides which fields are written and read back. Fields of any other type, such as Date, are
 * never stored or loaded, whereas xUtils converts them.
 */
public class DbUtils {
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            String table = table(type);
            ContentValues values = new ContentValues();
            Field id = null;
            for (Field f : columns(type)) {
                Object v = f.get(entity);
                if (isId(f)) {
                    id = f;
                    if (v == null || (v instanceof Number && ((Number) v).longValue() == 0)) continue;
                }
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Double || v instanceof Float) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
            long row = db.replaceOrThrow(table, null, values);
            if (id != null && !values.containsKey(id.getName())) {
                if (id.getType() == int.class || id.getType() == Integer.class) id.set(entity, (int) row);
                else id.set(entity, row);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            for (Field f : columns(entity.getClass())) {
                if (isId(f) && f.get(entity) != null) {
                    db.delete(table(entity.getClass()), f.getName() + " = ?", new String[]{String.valueOf(f.get(entity))});
                    return;
                }
            }
            throw new DbException("no id value in " + entity);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * If the class has no table yet, table() creates one, so the answer is an empty list. xUtils
     * answers null for a class whose table does not exist. The list holds Object rather than the
     * entity type.
     */
    public List<Object> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<Object> list = new ArrayList<Object>();
        try {
            Cursor c = db.query(table(type), null, selector.getWhere(), selector.getWhereArgs(), null, null, null);
            try {
                Constructor<?> make = type.getDeclaredConstructor();
                make.setAccessible(true);
                while (c.moveToNext()) {
                    Object entity = make.newInstance();
                    for (Field f : columns(type)) {
                        int i = c.getColumnIndex(f.getName());
                        if (i < 0 || c.isNull(i)) continue;
                        Class<?> t = f.getType();
                        if (t == String.class) f.set(entity, c.getString(i));
                        else if (t == int.class || t == Integer.class) f.set(entity, c.getInt(i));
                        else if (t == long.class || t == Long.class) f.set(entity, c.getLong(i));
                        else if (t == boolean.class || t == Boolean.class) f.set(entity, c.getInt(i) != 0);
                        else if (t == double.class || t == Double.class) f.set(entity, c.getDouble(i));
                        else if (t == float.class || t == Float.class) f.set(entity, c.getFloat(i));
                    }
                    list.add(entity);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private static boolean isId(Field f) {
        return f.getName().equals("id") || f.getName().equals("_id");
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            Class<?> t = f.getType();
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()
                    || !(t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class)) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private String table(Class<?> type) {
        String table = type.getName().replace('.', '_');
        if (tables.contains(type)) return table;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
        String sep = "";
        for (Field f : columns(type)) {
            Class<?> t = f.getType();
            String kind = t == String.class ? "TEXT" : t == double.class || t == Double.class
                    || t == float.class || t == Float.class ? "REAL" : "INTEGER";
            sql.append(sep).append('"').append(f.getName()).append("\" ").append(kind);
            if (isId(f)) sql.append(t == String.class ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT");
            sep = ", ";
        }
        db.execSQL(sql.append(')').toString());
        tables.add(type);
        return table;
    }
}
