/*
 * Keeps firmware file records and version notes in a local SQLite database through xUtils and
 * reads them back as lists or single rows. The single DbManager is built when the instance is
 * created: on open it turns on write-ahead logging, and on upgrade it drops both tables instead of
 * migrating them. Every query or save catches the database exception and only prints it. Callers
 * therefore get an empty list or null rather than an error, and a failed save is silent.
 */
package com.fenvinor.applibs.sc.firmware;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FirmwareDbManager {

    private final static String TAG = "SCFirmwareManager";

    /**
     * Version 4 is the schema version; raising it makes xUtils call onUpgrade below, which wipes
     * the stored data.
     */
    private final DbManager mDbManager = x.getDb(new DbManager.DaoConfig()
            .setDbName("SCFirmware.db")
            .setDbVersion(4)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    Log.d(TAG, "onUpgrade:: oldVersion: " + oldVersion + ", newVersion: " + newVersion);
                    try {
                        // Dropping both tables discards every saved row, including file paths and
                        // download states, rather than altering the columns.
                        db.dropTable(FirmwareInfo.class);
                        db.dropTable(FirmwareVersion.class);
                    } catch (DbException e) {
                        // If dropping the first table fails, the second drop is skipped and the
                        // failure is only printed.
                        e.printStackTrace();
                    }
                }
            }));

    /**
     * Returns all firmware rows for one model, copied into a fresh list that is never null and is
     * empty when nothing matches or the query fails.
     */
    public List<FirmwareInfo> getFirmwareList(int modelId) {
        List<FirmwareInfo> list = new ArrayList<>();
        try {

            List<FirmwareInfo> result = mDbManager.selector(FirmwareInfo.class)
                    .where("modelId", "=", modelId)
                    .findAll();
            // findAll can hand back null, so the copy is guarded to keep the empty-list contract.
            if (result != null) {
                list.addAll(result);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same as the filtered variant, but returns every firmware row regardless of model.
     */
    public List<FirmwareInfo> getFirmwareList() {
        List<FirmwareInfo> list = new ArrayList<>();
        try {

            List<FirmwareInfo> result = mDbManager.selector(FirmwareInfo.class).findAll();
            if (result != null) {
                list.addAll(result);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<FirmwareVersion> getVersionList() {
        List<FirmwareVersion> list = new ArrayList<>();
        try {
            List<FirmwareVersion> result = mDbManager.selector(FirmwareVersion.class).findAll();
            if (result != null) {
                list.addAll(result);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * fileName is the primary key of FirmwareInfo, so at most one row matches; returns null when
     * none does or when any exception is thrown.
     */
    public FirmwareInfo findFirmwareInfo(String fileName) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("fileName", "=", fileName);
            return mDbManager.selector(FirmwareInfo.class).where(whereBuilder).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * versionId is the primary key of FirmwareVersion; returns null when it is absent or the query
     * fails.
     */
    public FirmwareVersion findVersionInfo(String id) {
        try {
            return mDbManager.selector(FirmwareVersion.class)
                    .where("versionId", "=", id)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * saveOrUpdate keys on fileName, inserting a new row or overwriting the row with the same file
     * name.
     */
    public void saveFirmware(FirmwareInfo firmware) {
        try {
            mDbManager.saveOrUpdate(firmware);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed on versionId, so saving a version with an existing id replaces its stored notes.
     */
    public void saveVersion(FirmwareVersion version) {
        try {
            mDbManager.saveOrUpdate(version);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
