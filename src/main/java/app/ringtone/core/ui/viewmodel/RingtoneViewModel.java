/*
 * Opens the Room database, copied from the app's bundled asset, and exposes two lists built by
 * query: every row, and the rows whose isFavorite is 1. query ties each list to Room's
 * invalidation tracker on the Ringtones table, so a write to that table, such as setFavorite's
 * update, reruns the SQL and maps the cursor to fresh Ringtone objects. setFavorite writes on
 * Room's query executor inside a transaction. onCleared closes the database when the ViewModel is
 * discarded.
 */
package app.ringtone.core.ui.viewmodel;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.room.Room;
import androidx.sqlite.db.SimpleSQLiteQuery;

import app.storage.model.Ringtone;

import com.lannetec.turkeyringtones.repository.storge.RingtonesDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ringtones of the app's database, which ships prefilled as the asset ringtones.db: all
 * of them and the favorites, each followed as the table changes.
 */
public class RingtoneViewModel extends AndroidViewModel {
    public final RingtonesDatabase database;
    public final LiveData<List<Ringtone>> ringtones;
    public final LiveData<List<Ringtone>> favorites;

    public RingtoneViewModel(Application application) {
        super(application);
        // Room copies the asset only when no database file exists yet, so changes made later, such
        // as favorites, survive restarts.
        database = Room.databaseBuilder(application, RingtonesDatabase.class, "ringtones.db")
                .createFromAsset("ringtones.db").build();
        ringtones = query("SELECT * FROM Ringtones");
        favorites = query("SELECT * FROM Ringtones WHERE isFavorite = ?", 1);
    }

    public LiveData<List<Ringtone>> query(String sql, Object... args) {
        // The callable runs on Room's executor while the LiveData has an active observer, and runs
        // again each time the Ringtones table is invalidated; false means the read is not wrapped
        // in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"Ringtones"}, false, () -> {
            List<Ringtone> list = new ArrayList<>();
            try (Cursor cursor = database.query(new SimpleSQLiteQuery(sql, args))) {
                // Indexes are looked up by name once per query, so column order in SELECT * does
                // not matter, but a query that leaves out any of these seven columns throws
                // IllegalArgumentException here.
                int id = cursor.getColumnIndexOrThrow("id");
                int name = cursor.getColumnIndexOrThrow("name");
                int music = cursor.getColumnIndexOrThrow("music");
                int picture = cursor.getColumnIndexOrThrow("picture");
                int isFavorite = cursor.getColumnIndexOrThrow("isFavorite");
                int isNew = cursor.getColumnIndexOrThrow("isNew");
                int isAd = cursor.getColumnIndexOrThrow("isAd");
                while (cursor.moveToNext()) {
                    Ringtone ringtone = new Ringtone();
                    ringtone.id = cursor.getInt(id);
                    ringtone.name = cursor.getString(name);
                    ringtone.music = cursor.getString(music);
                    ringtone.picture = cursor.getString(picture);
                    // The flags are stored as integers; any nonzero value reads as true.
                    ringtone.isFavorite = cursor.getInt(isFavorite) != 0;
                    ringtone.isNew = cursor.getInt(isNew) != 0;
                    ringtone.isAd = cursor.getInt(isAd) != 0;
                    list.add(ringtone);
                }
            }
            return list;
        });
    }

    /**
     * Stores the ringtone's favorite flag off the main thread; the LiveData above follow.
     */
    public void setFavorite(Ringtone ringtone) {
        // The boxed boolean is bound as 1 or 0, the value the favorites query matches. The flag
        // and id are captured now, before the hand-off to the executor.
        Object[] args = {ringtone.isFavorite, ringtone.id};
        // Writing through Room inside runInTransaction lets the invalidation tracker see the
        // change when the transaction ends, which refreshes both lists.
        database.getQueryExecutor().execute(() -> database.runInTransaction(() -> database.getOpenHelper()
                .getWritableDatabase().execSQL("UPDATE Ringtones SET isFavorite = ? WHERE id = ?", args)));
    }

    @Override
    protected void onCleared() {
        database.close();
    }
}
