/*
 * Stores Float in a REAL column, passing the value and null straight through.
 */
package db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

public class FloatColumnConverter implements ColumnConverter<Float> {

    @Override
    public Object toDbValue(Float value) {
        return value;
    }

    @Override
    public ColumnDbType getColumnType() {
        return ColumnDbType.REAL;
    }

    @Override
    public Float readValue(Cursor cursor, int i) {
        // getFloat narrows whatever the cell holds to float precision.
        return cursor.isNull(i) ? null : cursor.getFloat(i);
    }
}
