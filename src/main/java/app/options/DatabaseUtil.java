package app.options;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.fenvinor.hdscapp.entity.model.WifiPwdModel;

/**
 * Reads and writes the stored Wi-Fi passwords through a DatabaseHelper. Rows come back in the
 * order they were written.
 */
public class DatabaseUtil {

    /** The rows of the table as password and date, the two columns named (pwd first, then date). */
    public static List<WifiPwdModel> query(DatabaseHelper helper, String table, String[] columns) {
        List<WifiPwdModel> models = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.query(table, columns, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                models.add(new WifiPwdModel(cursor.getString(0), cursor.getString(1)));
            }
        }
        return models;
    }

    public static long insert(DatabaseHelper helper, ContentValues values, String table) {
        return helper.getWritableDatabase().insert(table, null, values);
    }

    public static int delete(DatabaseHelper helper, String table, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
