package com.fenvinor.applibs.entity.enumeration;

/**
 * Where a setting read is taken from, most current first: the last sync, the card, the saved
 * file, the defaults.
 */
public enum GetResultType {
    FromSyncType,
    FromCardType,
    FromFileType,
    FromDefaultData
}
