package com.lannetec.turkeyringtones.repository.storge;

import androidx.room.RoomDatabase;

/**
 * The app's Room database, one table: Ringtones. Room.databaseBuilder makes its
 * RingtonesDatabase_Impl.
 */
public abstract class RingtonesDatabase extends RoomDatabase {
}
