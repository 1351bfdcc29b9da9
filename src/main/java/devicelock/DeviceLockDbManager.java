/*
 * Opens the SCDeviceLock.db SQLite database through xUtils when constructed, then looks up or
 * stores DeviceLock rows by card id. The constructor sets schema version 4, enables write-ahead
 * logging each time the database opens, and drops the DeviceLock table on a version change, so
 * stored rows are discarded rather than migrated. Every database exception is printed and
 * swallowed: a lookup then yields null and a save does nothing.
 */
package devicelock;

import android.util.Log;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

public class DeviceLockDbManager {

    private DbManager database;

    public DeviceLockDbManager() {
        final DbManager.DaoConfig builder = new DbManager.DaoConfig().setDbName("SCDeviceLock.db").setDbVersion(4).setDbOpenListener(new DbManager.DbOpenListener() {
            @Override
            public void onDbOpened(DbManager db) {
                // Write-ahead logging lets reads proceed while a write is in progress.
                db.getDatabase().enableWriteAheadLogging();
            }
        }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                Log.d("DeviceLockDbManager", "onUpgrade:: oldVersion: " + oldVersion + ", newVersion: " + newVersion);
                try {
                    // No rows are carried over; the table is dropped whatever the old and new
                    // versions are.
                    db.dropTable(DeviceLock.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            database = x.getDb(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeviceLock queryByCardId(String cardId) {
        DeviceLock scDeviceLock = null;
        try {
            WhereBuilder condition = WhereBuilder.b("cardId", "=", cardId);
            // findFirst yields null when no row has this card id.
            scDeviceLock = database.selector(DeviceLock.class).where(condition).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scDeviceLock;
    }

    public void saveDeviceLock(DeviceLock scDeviceLock) {
        if (scDeviceLock == null) {
            // A null lock is ignored instead of being handed to the database.
            return;
        }
        try {
            // Inserts a new row or replaces the one with the same cardId.
            database.saveOrUpdate(scDeviceLock);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
