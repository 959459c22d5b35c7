package com.lannetec.turkeyringtones.repository.storge;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.storage.schema.RingtoneDatabaseCallback;

/**
 * The Room implementation of RingtonesDatabase, written by hand: its open helper creates and
 * validates the schema through RingtoneDatabaseCallback.
 */
public final class RingtonesDatabase_Impl extends RingtonesDatabase {
    /** The schema's hash, as RingtoneDatabaseCallback writes it into room_master_table. */
    private static final String IDENTITY_HASH = "c1b61f001bd62f9b81516d85ec7f1118";

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The hash is passed as both the identity and the legacy hash. An existing file whose
        // room_master_table holds another hash is refused on open.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration,
                new RingtoneDatabaseCallback(this, 1), IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(openCallback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only Ringtones is tracked, so writes to any other table refresh no LiveData.
        return new InvalidationTracker(this, "Ringtones");
    }

    @Override
    public void clearAllTables() {
        // Only Ringtones is emptied, inside one transaction.
        runInTransaction(() -> getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Ringtones`"));
    }

    /**
     * Called by RingtoneDatabaseCallback when the database opens: keeps it and starts the
     * invalidation tracker, so LiveData on Ringtones follows later writes.
     */
    public void onOpen(SupportSQLiteDatabase db) {
        // The database is kept before the tracker starts, since the tracker reads it through this
        // instance.
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }
}
