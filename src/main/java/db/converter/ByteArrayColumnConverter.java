/*
 * Stores byte arrays unchanged in a BLOB column; a NULL cell reads back as null.
 */
package db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

public class ByteArrayColumnConverter implements ColumnConverter<byte[]> {
    @Override
    public Object toDbValue(byte[] value) {
        return value;
    }

    @Override
    public ColumnDbType getColumnType() {
        return ColumnDbType.BLOB;
    }

    @Override
    public byte[] readValue(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : cursor.getBlob(i);
    }
}
