/*
 * Checks RingtonesDatabase_Impl's schema handling through Room without an asset. A fresh database
 * gets its seven-column table and identity hash from the callback, and an existing Ringtones table
 * with other columns is refused when first opened.
 */
package com.lannetec.turkeyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lannetec.turkeyringtones.repository.storge.RingtonesDatabase;
import com.lannetec.turkeyringtones.repository.storge.RingtonesDatabase_Impl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneDatabaseCallbackTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseGetsItsTableFromTheCallback() {
        // No createFromAsset here, so the table can come only from the callback's create step; the
        // builder returns the _Impl class.
        RingtonesDatabase database = Room.databaseBuilder(context, RingtonesDatabase.class, "fresh.db").build();
        assertTrue(database instanceof RingtonesDatabase_Impl);
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        try (Cursor columns = db.query("PRAGMA table_info(`Ringtones`)")) {
            // Seven columns, the same seven that the view model's query reads.
            assertEquals(7, columns.getCount());
        }
        // Room keeps the schema hash in room_master_table's row with id 42; it must equal the
        // implementation's IDENTITY_HASH.
        try (Cursor hash = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42")) {
            assertTrue(hash.moveToFirst());
            assertEquals("c1b61f001bd62f9b81516d85ec7f1118", hash.getString(0));
        }
    }

    @Test
    public void tableWithOtherColumnsIsRefused() {
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("other.db"), null);
        other.execSQL("CREATE TABLE `Ringtones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT)");
        // Version 1 equals the version given to the callback, so Room validates the table instead
        // of creating or migrating it.
        other.setVersion(1);
        other.close();
        RingtonesDatabase database = Room.databaseBuilder(context, RingtonesDatabase.class, "other.db").build();
        try {
            // Validation happens on first open, not in build().
            database.getOpenHelper().getWritableDatabase();
            throw new AssertionError("the schema was accepted");
        } catch (IllegalStateException e) {
            // The failure message includes a "Found:" section that describes the table it found.
            assertTrue(e.getMessage(), e.getMessage().contains("Found:"));
        }
    }
}
