/*
 * Builds the xUtils database settings for WifiConfig.db at schema version 1, turning on
 * write-ahead logging each time the database opens.
 */
package com.fenvinor.applibs.constant;

import org.xutils.DbManager;
import org.xutils.DbManager.DaoConfig;
import org.xutils.DbManager.DbOpenListener;
import org.xutils.DbManager.DbUpgradeListener;

public class GlobalDaoConfig {
	private static final int DB_VERSION = 1;
	private static DaoConfig sDaoConfig;

	/**
	 * Each call returns a new DaoConfig rather than a stored one.
	 */
	public static DaoConfig getWifiConfig() {
		return new DaoConfig().setDbName("WifiConfig.db").setDbVersion(DB_VERSION)
				.setDbOpenListener(new DbOpenListener() {
					@Override
					public void onDbOpened(DbManager db) {
						// Write-ahead logging lets reads proceed while a write is in progress
						// instead of waiting for it.
						db.getDatabase().enableWriteAheadLogging();
					}
				}).setDbUpgradeListener(new DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
					}
				});
	}

}
