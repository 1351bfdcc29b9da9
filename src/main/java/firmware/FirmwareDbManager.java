/*
 * Opens SCFirmware.db through xUtils and keeps two tables in it: Firmware rows, one per model and
 * version id, and FirmwareVersion rows keyed by versionId. The constructor sets schema version 5,
 * enables write-ahead logging on each open and drops both tables on any version change, so cached
 * rows are discarded rather than migrated. Single lookups return the first matching row or null.
 * List methods return a new ArrayList that may be empty. Writes go through saveOrUpdate. Every
 * database exception is printed and swallowed, so callers get null, an empty list or a silent
 * no-op in place of an error.
 */
package firmware;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

public class FirmwareDbManager {

    /**
     * Stays null if getDb throws; each method then fails inside its own try and falls back to
     * null, an empty list or no write.
     */
    private DbManager database;

    public FirmwareDbManager() {
        final DbManager.DaoConfig builder = new DbManager.DaoConfig()
                .setDbName("SCFirmware.db")
                .setDbVersion(5)
                .setDbOpenListener(db -> configureDatabase(db))
                .setDbUpgradeListener((db, oldVersion, newVersion) -> onDatabaseUpgrade(db, oldVersion, newVersion));
        try {
            database = x.getDb(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void configureDatabase(DbManager db) {
        // Write-ahead logging lets reads proceed while a write is in progress.
        db.getDatabase().enableWriteAheadLogging();
    }

    private static void onDatabaseUpgrade(DbManager db, int oldVersion, int newVersion) {
        Log.d("SCFirmwareManager", "onUpgrade:: from " + oldVersion + " to " + newVersion);
        try {
            // Both tables are dropped in one try, so if the first drop throws, the second is not
            // attempted.
            db.dropTable(Firmware.class);
            db.dropTable(FirmwareVersion.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Firmware findFirmware(int modelId, String versionId) {
        Firmware scFirmware = null;
        try {
            // Both conditions must hold, the same model and version pair that Firmware.equals
            // compares.
            WhereBuilder condition = WhereBuilder.b("modelId", "=", modelId).and("versionId", "=", versionId);
            scFirmware = database.selector(Firmware.class).where(condition).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scFirmware;
    }

    public FirmwareVersion findVersion(String versionId) {
        FirmwareVersion scFirmwareVersion = null;
        try {
            // versionId is this table's primary key, so at most one row can match.
            scFirmwareVersion = database.selector(FirmwareVersion.class).where("versionId", "=", versionId).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scFirmwareVersion;
    }

    public List<Firmware> listFirmwareByModel(int modelId) {
        List<Firmware> scFirmwares = new ArrayList<>();
        try {
            List<Firmware> firmwares = database.selector(Firmware.class).where("modelId", "=", modelId).findAll();
            // findAll can give null instead of an empty list; copying into the new list means
            // callers never receive null.
            if (firmwares != null) {
                scFirmwares.addAll(firmwares);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scFirmwares;
    }

    public List<Firmware> listFirmwareByVersionName(String versionName) {
        List<Firmware> scFirmwares = new ArrayList<>();
        try {
            // No model filter is applied, so rows of every model that share this version name are
            // returned.
            List<Firmware> firmwares = database.selector(Firmware.class).where("versionName", "=", versionName).findAll();
            if (firmwares != null) {
                scFirmwares.addAll(firmwares);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scFirmwares;
    }

    public List<FirmwareVersion> listVersions() {
        List<FirmwareVersion> scFirmwareVersions = new ArrayList<>();
        try {
            List<FirmwareVersion> versions = database.selector(FirmwareVersion.class).findAll();
            if (versions != null) {
                scFirmwareVersions.addAll(versions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scFirmwareVersions;
    }

    /**
     * A null argument throws inside the try and is swallowed, so nothing is saved.
     */
    public void upsertFirmware(Firmware scFirmware) {
        try {
            // reuse the stored row's id so the existing entry is updated instead of duplicated
            Firmware select = findFirmware(scFirmware.getModelId(), scFirmware.getVersionId());
            if (select != null) {
                // Example: the stored row for model 3 and version id "a1" has id 7; an incoming
                // object with the same pair takes id 7, so saveOrUpdate rewrites row 7 and does
                // not add another.
                scFirmware.setId(select.getId());
            }
            database.saveOrUpdate(scFirmware);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveVersion(FirmwareVersion scFirmwareVersion) {
        try {
            // Replaces any stored version with the same versionId, because that column is the
            // primary key.
            database.saveOrUpdate(scFirmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
