// Stand-in for ActiveAndroid (not served by a registry): a small ORM on Android's SQLite. Tables are
// made from @Table/@Column the first time a model class is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    public static synchronized void initialize(Context context) {
        if (database != null) {
            database.close();
        }
        database = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    /** The database, with the table of the given model made if it is not there yet. */
    public static synchronized SQLiteDatabase open(Class<? extends Model> type) {
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                // typed as ActiveAndroid types them: a number bound as text then matches its column
                Class<?> t = field.getType();
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(t == String.class ? " TEXT"
                        : t == double.class || t == float.class || t == Double.class || t == Float.class ? " REAL" : " INTEGER");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
