/*
 * Stores a Character as its integer char code and null as SQL NULL.
 */
package db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

public class CharacterColumnConverter implements ColumnConverter<Character> {

    @Override
    public ColumnDbType getColumnType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object toDbValue(Character character) {
        if (character == null) {
            return null;
        }
        int intVal = (int) character.charValue();
        return intVal;
    }

    @Override
    public Character readValue(Cursor cursor, int i) {
        // The int is cast to char, keeping its low 16 bits: 65601 reads back as 'A'.
        return cursor.isNull(i) ? null : Character.valueOf((char) cursor.getInt(i));
    }
}
