/*
 * Stores java.util.Date as epoch milliseconds in an INTEGER column, with null kept as NULL both
 * ways.
 */
package db.converter;

import android.database.Cursor;

import java.util.Date;

import org.xutils.db.sqlite.ColumnDbType;

public class DateColumnConverter implements ColumnConverter<Date> {
    @Override
    public Object toDbValue(Date value) {
        if (null == value) {
            return null;
        }
        return value.getTime();
    }

    @Override
    public ColumnDbType getColumnType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Date readValue(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : new Date(cursor.getLong(i));
    }
}
