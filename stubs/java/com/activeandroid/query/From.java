// Stand-in for ActiveAndroid's query builder (not served by a registry): the table and its
// conditions, chained with AND; values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ActiveAndroid, reads are always ordered by Id and give new instances instead of cached
 * ones, and a delete returns an empty list, not null.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(clause).append(')');
        for (Object value : values) {
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> rows = new ArrayList<>();
        String clause = where.length() > 0 ? where.toString() : null;
        String[] values = args.toArray(new String[0]);
        if (delete) {
            ActiveAndroid.open(type).delete(ActiveAndroid.tableName(type), clause, values);
            return rows;
        }
        Cursor cursor = ActiveAndroid.open(type).query(ActiveAndroid.tableName(type), null, clause, values, null, null, "Id");
        try {
            while (cursor.moveToNext()) {
                T row = (T) type.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
