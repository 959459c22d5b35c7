package app.storage.schema;

import android.database.Cursor;

import b.t.i;

import com.lannetec.turkeyringtones.repository.storge.RingtonesDatabase_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This callback creates the Ringtones table and checks that an opened database still matches the
 * schema this code expects.
 */
public class RingtoneDatabaseCallback extends i.a_2 {
    public final RingtonesDatabase_Impl database;
    public RingtoneDatabaseCallback(RingtonesDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }
    @Override
    public void a(b.v.a.b_2 db) {
        b.v.a.f.a_2 frameworkDb = (b.v.a.f.a_2) db;
        // The table uses IF NOT EXISTS, so running this on a database that already has the table
        // keeps its rows and leaves its schema unchanged.
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `Ringtones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `music` TEXT, `picture` TEXT, `isFavorite` INTEGER, `isNew` INTEGER, `isAd` INTEGER)");
        frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema hash. INSERT OR REPLACE keeps it a single row that always
        // reflects the current schema.
        frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c1b61f001bd62f9b81516d85ec7f1118')");
    }
    @Override
    public i.b_2 b(b.v.a.b_2 db) {
        final HashMap<String, b.t.p.c_2.a_2> _columnsRingtones = new HashMap<String, b.t.p.c_2.a_2>(7);
        // The id column alone has primary key position 1. The other columns use 0, meaning they
        // are not part of the key.
        _columnsRingtones.put("id", new b.t.p.c_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsRingtones.put("name", new b.t.p.c_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsRingtones.put("music", new b.t.p.c_2.a_2("music", "TEXT", false, 0, null, 1));
        _columnsRingtones.put("picture", new b.t.p.c_2.a_2("picture", "TEXT", false, 0, null, 1));
        _columnsRingtones.put("isFavorite", new b.t.p.c_2.a_2("isFavorite", "INTEGER", false, 0, null, 1));
        _columnsRingtones.put("isNew", new b.t.p.c_2.a_2("isNew", "INTEGER", false, 0, null, 1));
        _columnsRingtones.put("isAd", new b.t.p.c_2.a_2("isAd", "INTEGER", false, 0, null, 1));
        final HashSet<b.t.p.c_2.b_2> _foreignKeysRingtones = new HashSet<b.t.p.c_2.b_2>(0);
        final HashSet<b.t.p.c_2.d_2> _indicesRingtones = new HashSet<b.t.p.c_2.d_2>(0);
        final b.t.p.c_2 _infoRingtones = new b.t.p.c_2("Ringtones", _columnsRingtones, _foreignKeysRingtones, _indicesRingtones);
        final b.v.a.f.a_2 frameworkDb = (b.v.a.f.a_2) db;

        // Columns the table actually has
        final HashMap<String, b.t.p.c_2.a_2> existingColumns = new HashMap<String, b.t.p.c_2.a_2>();
        Cursor columnsCursor = frameworkDb.b(new b.v.a.a_2("PRAGMA table_info(`Ringtones`)"));
        try {
            if (columnsCursor.getColumnCount() > 0) {
                int nameIndex = columnsCursor.getColumnIndex("name");
                int typeIndex = columnsCursor.getColumnIndex("type");
                int notNullIndex = columnsCursor.getColumnIndex("notnull");
                int pkIndex = columnsCursor.getColumnIndex("pk");
                int defaultValueIndex = columnsCursor.getColumnIndex("dflt_value");
                while (columnsCursor.moveToNext()) {
                    String name = columnsCursor.getString(nameIndex);
                    String type = columnsCursor.getString(typeIndex);
                    boolean notNull = columnsCursor.getInt(notNullIndex) != 0;
                    int primaryKeyPosition = columnsCursor.getInt(pkIndex);
                    String defaultValue = columnsCursor.getString(defaultValueIndex);
                    // Columns read from the database use source 2, while the expected ones above
                    // use 1. The comparison in c_2 has to account for that difference.
                    existingColumns.put(name, new b.t.p.c_2.a_2(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                }
            }
        } finally {
            columnsCursor.close();
        }

        // Foreign keys the table actually has
        final HashSet<b.t.p.c_2.b_2> existingForeignKeys = new HashSet<b.t.p.c_2.b_2>();
        Cursor foreignKeyCursor = frameworkDb.b(new b.v.a.a_2("PRAGMA foreign_key_list(`Ringtones`)"));
        try {
            int idIndex = foreignKeyCursor.getColumnIndex("id");
            int seqIndex = foreignKeyCursor.getColumnIndex("seq");
            int tableIndex = foreignKeyCursor.getColumnIndex("table");
            int onDeleteIndex = foreignKeyCursor.getColumnIndex("on_delete");
            int onUpdateIndex = foreignKeyCursor.getColumnIndex("on_update");
            List<b.t.p.c_2.c_3> orderedColumns = b.t.p.c_2.a(foreignKeyCursor);
            int count = foreignKeyCursor.getCount();
            for (int position = 0; position < count; position++) {
                foreignKeyCursor.moveToPosition(position);
                // only the first row of each foreign key describes it
                if (foreignKeyCursor.getInt(seqIndex) != 0) {
                    continue;
                }
                int id = foreignKeyCursor.getInt(idIndex);
                ArrayList<String> columnNames = new ArrayList<String>();
                ArrayList<String> referenceColumnNames = new ArrayList<String>();
                for (b.t.p.c_2.c_3 column : orderedColumns) {
                    if (column.b == id) {
                        columnNames.add(column.d);
                        referenceColumnNames.add(column.e);
                    }
                }
                existingForeignKeys.add(new b.t.p.c_2.b_2(foreignKeyCursor.getString(tableIndex),
                        foreignKeyCursor.getString(onDeleteIndex), foreignKeyCursor.getString(onUpdateIndex),
                        columnNames, referenceColumnNames));
            }
        } finally {
            foreignKeyCursor.close();
        }

        // Indices the table actually has; null when they cannot be read
        HashSet<b.t.p.c_2.d_2> existingIndices;
        Cursor indexCursor = frameworkDb.b(new b.v.a.a_2("PRAGMA index_list(`Ringtones`)"));
        try {
            int indexNameIndex = indexCursor.getColumnIndex("name");
            int originIndex = indexCursor.getColumnIndex("origin");
            int uniqueIndex = indexCursor.getColumnIndex("unique");
            // An older SQLite may not report these columns. In that case the indices are recorded
            // as unknown (null) rather than as empty.
            if (indexNameIndex == -1 || originIndex == -1 || uniqueIndex == -1) {
                existingIndices = null;
            } else {
                existingIndices = new HashSet<b.t.p.c_2.d_2>();
                while (indexCursor.moveToNext()) {
                    // only indices created with CREATE INDEX
                    if (!"c".equals(indexCursor.getString(originIndex))) {
                        continue;
                    }
                    b.t.p.c_2.d_2 index = b.t.p.c_2.b(frameworkDb, indexCursor.getString(indexNameIndex),
                            indexCursor.getInt(uniqueIndex) == 1);
                    if (index == null) {
                        // If any single index cannot be read, the whole index set becomes unknown,
                        // so a partial set is never compared.
                        existingIndices = null;
                        break;
                    }
                    existingIndices.add(index);
                }
            }
        } finally {
            indexCursor.close();
        }

        final b.t.p.c_2 _existingRingtones = new b.t.p.c_2("Ringtones", existingColumns, existingForeignKeys, existingIndices);
        // Any difference in columns, keys or indices marks the database invalid. The message lists
        // expected and found side by side for diagnosis.
        if (!_infoRingtones.equals(_existingRingtones)) {
            return new i.b_2(false, "Ringtones(com.lannetec.turkeyringtones.repository.storge.model.Ringtone).\n"
                    + " Expected:\n" + _infoRingtones + "\n"
                    + " Found:\n" + _existingRingtones);
        }
        return new i.b_2(true, null);
    }
}
