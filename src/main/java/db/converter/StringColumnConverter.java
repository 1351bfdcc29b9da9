/*
 * Stores String unchanged in a TEXT column; null stays null in both directions.
 */
package db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

public class StringColumnConverter implements ColumnConverter<String> {
    @Override
    public ColumnDbType getColumnType() {
        return ColumnDbType.TEXT;
    }

    @Override
    public String readValue(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : cursor.getString(i);
    }

    @Override
    public Object toDbValue(String value) {
        return value;
    }
}
