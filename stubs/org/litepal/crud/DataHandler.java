// Stands for the machinery behind LitePal (guolindev/LitePal, org.litepal): reads assets/litepal.xml, opens
// databases/<dbname>.db, creates the tables and columns of the mapped classes that are missing (never drops data),
// and maps models to rows by LitePal's rules: table = lower-case simple class name, column = lower-case field name
// (private fields too; static and @Column(ignore = true) fields are left out), an SQLite keyword gets the suffix
// _lpcolumn, `id` is the integer primary key, and a List<Model> field of class A gives Model's table the column a_id.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DataHandler {

    private static final String TAG = "LitePal";

    /** SQLite's keywords: a field named like one of them is stored in the column name + "_lpcolumn". */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList((
            "abort action add after all alter always analyze and as asc attach autoincrement before begin between by "
                    + "cascade case cast check collate column commit conflict constraint create cross current "
                    + "current_date current_time current_timestamp database default deferrable deferred delete desc "
                    + "detach distinct do drop each else end escape except exclude exclusive exists explain fail filter "
                    + "first following for foreign from full generated glob group groups having if ignore immediate in "
                    + "index indexed initially inner insert instead intersect into is isnull join key last left like "
                    + "limit match materialized natural no not nothing notnull null nulls of offset on or order others "
                    + "outer over partition plan pragma preceding primary query raise range recursive references regexp "
                    + "reindex release rename replace restrict returning right rollback row rows savepoint select set "
                    + "table temp temporary then ties to transaction trigger unbounded union unique update using vacuum "
                    + "values view virtual when where window with without").split(" ")));

    private static final Map<Class<?>, Map<String, Field>> COLUMNS = new HashMap<>();

    private static Context context;
    private static SQLiteDatabase database;

    private DataHandler() {
    }

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (database != null) {
            database.close();
        }
        database = null;
    }

    /** Opens the database named in assets/litepal.xml on first use and brings its tables up to the mapped classes. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        String dbName = "litepal";
        int version = 1;
        List<Class<?>> models = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "dbname":
                        dbName = value.endsWith(".db") ? value.substring(0, value.length() - 3) : value;
                        break;
                    case "version":
                        version = Integer.parseInt(value.trim());
                        break;
                    case "mapping":
                        models.add(Class.forName(parser.getAttributeValue(null, "class")));
                        break;
                    // LitePal also reads the storage tag (internal or external) and the cases tag
                    // (upper, lower or keep) of litepal.xml; this stub ignores both, so the
                    // database always lives in the app's databases folder and every name is
                    // lower-case.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        File file = context.getDatabasePath(dbName + ".db");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This runs on every open, whatever the version; LitePal changes the schema only when the
        // version in litepal.xml rises, and then also drops the columns of removed fields and the
        // tables of removed mappings, which this stub never does.
        createTables(db, models);
        db.setVersion(version);
        database = db;
        return db;
    }

    /** Creates each missing table and adds each missing column; existing tables and rows stay as they are. */
    private static void createTables(SQLiteDatabase db, List<Class<?>> models) {
        db.execSQL("create table if not exists table_schema (id integer primary key autoincrement, name text, type integer)");
        Map<Class<?>, List<String>> foreignKeys = new HashMap<>();
        for (Class<?> owner : models) {
            for (Field field : associations(owner)) {
                Class<?> other = elementType(field);
                if (models.contains(other)) {
                    List<String> keys = foreignKeys.get(other);
                    if (keys == null) {
                        foreignKeys.put(other, keys = new ArrayList<>());
                    }
                    if (!keys.contains(tableName(owner) + "_id")) {
                        keys.add(tableName(owner) + "_id");
                    }
                }
            }
        }
        for (Class<?> model : models) {
            String table = tableName(model);
            Map<String, String> wanted = new LinkedHashMap<>();
            for (Map.Entry<String, Field> column : columns(model).entrySet()) {
                if (!column.getKey().equals("id")) {
                    wanted.put(column.getKey(), sqlType(column.getValue().getType()));
                }
            }
            List<String> keys = foreignKeys.get(model);
            if (keys != null) {
                for (String key : keys) {
                    wanted.put(key, "integer");
                }
            }
            Set<String> existing = new HashSet<>();
            try (Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null)) {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
                }
            }
            if (existing.isEmpty()) {
                StringBuilder sql = new StringBuilder("create table ").append(table)
                        .append(" (id integer primary key autoincrement");
                for (Map.Entry<String, String> column : wanted.entrySet()) {
                    sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
                }
                db.execSQL(sql.append(')').toString());
                db.execSQL("insert into table_schema (name, type) values (?, 0)", new Object[]{table});
            } else {
                for (Map.Entry<String, String> column : wanted.entrySet()) {
                    if (!existing.contains(column.getKey())) {
                        db.execSQL("alter table " + table + " add column " + column.getKey() + ' ' + column.getValue());
                    }
                }
            }
        }
    }

    private static String tableName(Class<?> model) {
        return model.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String columnName(String name) {
        String column = name.toLowerCase(Locale.ROOT);
        return KEYWORDS.contains(column) ? column + "_lpcolumn" : column;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        return null;
    }

    /** Column name -> field, for every stored field of the class and its superclasses below LitePalSupport. */
    private static Map<String, Field> columns(Class<?> model) {
        synchronized (COLUMNS) {
            Map<String, Field> columns = COLUMNS.get(model);
            if (columns == null) {
                columns = new LinkedHashMap<>();
                for (Class<?> c = model; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        Column annotation = field.getAnnotation(Column.class);
                        if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                                || (annotation != null && annotation.ignore()) || sqlType(field.getType()) == null) {
                            continue;
                        }
                        field.setAccessible(true);
                        String column = columnName(field.getName());
                        if (!columns.containsKey(column)) {
                            columns.put(column, field);
                        }
                    }
                }
                COLUMNS.put(model, columns);
            }
            return columns;
        }
    }

    /** The List fields whose elements are models: each makes the element's table hold this class's id. */
    private static List<Field> associations(Class<?> model) {
        // Only List fields are handled, each as one-to-many; LitePal makes a List on both sides a
        // many-to-many join table and a single model field a many-to-one key, and this stub
        // creates neither.
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && Collection.class.isAssignableFrom(field.getType())
                        && elementType(field) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Class<?> elementType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (element instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) element)) {
                return (Class<?>) element;
            }
        }
        return null;
    }

    private static <T> T newInstance(Class<T> model) {
        try {
            java.lang.reflect.Constructor<T> constructor = model.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(model.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        String text = cursor.getString(index);
        if (type == char.class || type == Character.class) {
            return text.isEmpty() ? null : text.charAt(0);
        }
        return text;
    }

    /** The model's stored fields; with changedOnly, only those that differ from a new instance's (LitePal's update()). */
    private static ContentValues values(LitePalSupport model, boolean changedOnly) {
        Object fresh = changedOnly ? newInstance(model.getClass()) : null;
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : columns(model.getClass()).entrySet()) {
            if (column.getKey().equals("id")) {
                continue;
            }
            Object value = get(column.getValue(), model);
            if (changedOnly && Objects.equals(value, get(column.getValue(), fresh))) {
                continue;
            }
            put(values, column.getKey(), value);
        }
        return values;
    }

    /** The caller's ContentValues with each key turned into its column name (like -> like_lpcolumn). */
    private static ContentValues columnValues(ContentValues values) {
        ContentValues converted = new ContentValues();
        for (String key : values.keySet()) {
            put(converted, columnName(key), values.get(key));
        }
        return converted;
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String[] id(long id) {
        return new String[]{String.valueOf(id)};
    }

    private static void assignId(LitePalSupport model, long id) {
        model.baseObjId = id;
        Field field = columns(model.getClass()).get("id");
        if (field != null) {
            Class<?> type = field.getType();
            set(field, model, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    public static <T> ArrayList<T> query(Class<T> model, String[] conditions, String order, String limit) {
        ArrayList<T> list = new ArrayList<>();
        Map<String, Field> columns = columns(model);
        try (Cursor cursor = getDatabase().query(tableName(model), null, where(conditions), args(conditions),
                null, null, order, limit)) {
            while (cursor.moveToNext()) {
                T row = newInstance(model);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = columns.get(cursor.getColumnName(i).toLowerCase(Locale.ROOT));
                    if (field != null) {
                        set(field, row, read(cursor, i, field.getType()));
                    }
                }
                if (row instanceof LitePalSupport) {
                    ((LitePalSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                }
                list.add(row);
            }
        }
        return list;
    }

    public static int count(Class<?> model, String[] conditions) {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), tableName(model), where(conditions), args(conditions));
    }

    public static int update(Class<?> model, ContentValues values, long id) {
        return getDatabase().update(tableName(model), columnValues(values), "id = ?", id(id));
    }

    public static int updateAll(Class<?> model, ContentValues values, String[] conditions) {
        return getDatabase().update(tableName(model), columnValues(values), where(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> model, String[] conditions) {
        return getDatabase().delete(tableName(model), where(conditions), args(conditions));
    }

    /** Inserts a new model (its id field is ignored and then set to the new row id) or rewrites a saved one. */
    static boolean save(LitePalSupport model) {
        // Unlike LitePal's save, which runs in a transaction and returns false on any exception,
        // this writes without a transaction and catches only SQLException, so a reflection failure
        // propagates as IllegalStateException.
        try {
            SQLiteDatabase db = getDatabase();
            String table = tableName(model.getClass());
            ContentValues values = values(model, false);
            if (model.isSaved()) {
                db.update(table, values, "id = ?", id(model.baseObjId));
            } else {
                assignId(model, db.insertOrThrow(table, null, values));
            }
            // The saved models held in this model's lists now belong to it.
            ContentValues owner = new ContentValues();
            owner.put(table + "_id", model.baseObjId);
            for (Field field : associations(model.getClass())) {
                Object list = get(field, model);
                if (list != null) {
                    for (Object item : (Collection<?>) list) {
                        if (item != null && ((LitePalSupport) item).isSaved()) {
                            db.update(tableName(elementType(field)), owner, "id = ?", id(((LitePalSupport) item).baseObjId));
                        }
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /** Updates every row the conditions find with all the model's fields, or saves the model if none is found. */
    static boolean saveOrUpdate(LitePalSupport model, String[] conditions) {
        if (where(conditions) == null) {
            return save(model);
        }
        List<?> found = query(model.getClass(), conditions, null, null);
        if (found.isEmpty()) {
            return save(model);
        }
        // LitePal rewrites all found rows inside one transaction; here each save stands alone, so
        // a failure leaves the rows before it already rewritten.
        for (Object row : found) {
            assignId(model, ((LitePalSupport) row).baseObjId);
            if (!save(model)) {
                return false;
            }
        }
        return true;
    }

    /** Writes the fields that differ from a new instance's into row id (LitePal's update(id)). */
    static int update(LitePalSupport model, long id) {
        ContentValues values = values(model, true);
        return values.size() == 0 ? 0 : getDatabase().update(tableName(model.getClass()), values, "id = ?", id(id));
    }
}
