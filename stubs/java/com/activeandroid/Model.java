// Stand-in for ActiveAndroid's Model (not served by a registry): a row of the model's table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it once it has an id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        for (Field field : ActiveAndroid.columns(getClass())) {
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String name = field.getAnnotation(Column.class).name();
            if (value == null) values.putNull(name);
            else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
            else if (value instanceof Number) values.put(name, ((Number) value).doubleValue());
            else values.put(name, value.toString());
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.open(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.open(getClass()).update(table, values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : ActiveAndroid.columns(getClass())) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) field.set(this, null);
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(this, cursor.getFloat(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(this, cursor.getInt(index) != 0);
            } else {
                // Other field types, such as enums or Model references, are set from a string,
                // which field.set rejects; ActiveAndroid maps those types itself.
                field.set(this, cursor.getString(index));
            }
        }
    }
}
