/*
 * Converts one Java type to a database column value and reads it back by Cursor column index.
 */
package db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {

    Object toDbValue(T value);

    ColumnDbType getColumnType();

    T readValue(Cursor cursor, int i);

}
