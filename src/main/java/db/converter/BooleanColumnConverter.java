/*
 * Stores Boolean as INTEGER 1 or 0 and keeps null as SQL NULL.
 */
package db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    @Override
    public ColumnDbType getColumnType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object toDbValue(Boolean value) {
        if (null == value) {
            return null;
        }
        return value ? 1 : 0;
    }

    @Override
    public Boolean readValue(Cursor cursor, int i) {
        // Only 1 reads as true; any other non-null integer, such as 2, reads as false.
        return cursor.isNull(i) ? null : cursor.getInt(i) == 1;
    }

}
