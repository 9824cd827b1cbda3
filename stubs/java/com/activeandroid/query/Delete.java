// Stand-in for ActiveAndroid's Delete (not served by a registry): removes rows of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
