package app.storage.schema;

import android.database.Cursor;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lannetec.turkeyringtones.repository.storge.RingtonesDatabase_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class RingtoneDatabaseCallback extends RoomOpenHelper.Delegate {
    public final RingtonesDatabase_Impl database;
    public RingtoneDatabaseCallback(RingtonesDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }
    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // The id column becomes SQLite's rowid alias, and AUTOINCREMENT keeps ids of deleted rows
        // from being reused. No column is declared NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Ringtones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `music` TEXT, `picture` TEXT, `isFavorite` INTEGER, `isNew` INTEGER, `isAd` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row, so running this again overwrites the hash
        // instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c1b61f001bd62f9b81516d85ec7f1118')");
    }
    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only Ringtones is dropped; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `Ringtones`");
    }
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // Room's generated onCreate only runs the database's RoomDatabase.Callbacks; none is added.
    }
    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        database.onOpen(db);
    }
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected columns: id alone is in the primary key, at place 1, no column is NOT NULL and
        // none has a default. These columns are marked as coming from the entity.
        final HashMap<String, TableInfo.Column> _columnsRingtones = new HashMap<String, TableInfo.Column>(7);
        _columnsRingtones.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsRingtones.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRingtones.put("music", new TableInfo.Column("music", "TEXT", false, 0, null, 1));
        _columnsRingtones.put("picture", new TableInfo.Column("picture", "TEXT", false, 0, null, 1));
        _columnsRingtones.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", false, 0, null, 1));
        _columnsRingtones.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0, null, 1));
        _columnsRingtones.put("isAd", new TableInfo.Column("isAd", "INTEGER", false, 0, null, 1));
        // The entity declares no foreign keys or indices, so the real table must have none as
        // well.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRingtones = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRingtones = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRingtones = new TableInfo("Ringtones", _columnsRingtones, _foreignKeysRingtones, _indicesRingtones);

        // Columns the table actually has
        final HashMap<String, TableInfo.Column> existingColumns = new HashMap<String, TableInfo.Column>();
        Cursor columnsCursor = db.query(new SimpleSQLiteQuery("PRAGMA table_info(`Ringtones`)"));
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
                    // SQLite reports notnull as 0 or 1, and pk as the column's 1-based place in
                    // the primary key, or 0 when the column is not part of it.
                    boolean notNull = columnsCursor.getInt(notNullIndex) != 0;
                    int primaryKeyPosition = columnsCursor.getInt(pkIndex);
                    String defaultValue = columnsCursor.getString(defaultValueIndex);
                    // Columns read from the database use source 2, while the expected ones above
                    // use 1. The comparison in TableInfo has to account for that difference.
                    existingColumns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                }
            }
        } finally {
            columnsCursor.close();
        }

        // Foreign keys the table actually has
        final HashSet<TableInfo.ForeignKey> existingForeignKeys = new HashSet<TableInfo.ForeignKey>();
        Cursor foreignKeyCursor = db.query(new SimpleSQLiteQuery("PRAGMA foreign_key_list(`Ringtones`)"));
        try {
            int idIndex = foreignKeyCursor.getColumnIndex("id");
            int seqIndex = foreignKeyCursor.getColumnIndex("seq");
            int tableIndex = foreignKeyCursor.getColumnIndex("table");
            int onDeleteIndex = foreignKeyCursor.getColumnIndex("on_delete");
            int onUpdateIndex = foreignKeyCursor.getColumnIndex("on_update");
            // The helper reads this cursor to its end, which is why the loop below moves by
            // absolute position instead of calling moveToNext.
            List<ForeignKeyWithSequence> orderedColumns = readForeignKeyFieldMappings(foreignKeyCursor);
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
                // Gathers this key's pairs in sequence order: rows (0, a→x) and (1, b→y) give
                // columns [a, b] referencing [x, y].
                for (ForeignKeyWithSequence column : orderedColumns) {
                    if (column.id == id) {
                        columnNames.add(column.from);
                        referenceColumnNames.add(column.to);
                    }
                }
                existingForeignKeys.add(new TableInfo.ForeignKey(foreignKeyCursor.getString(tableIndex),
                        foreignKeyCursor.getString(onDeleteIndex), foreignKeyCursor.getString(onUpdateIndex),
                        columnNames, referenceColumnNames));
            }
        } finally {
            foreignKeyCursor.close();
        }

        // Indices the table actually has; null when they cannot be read
        HashSet<TableInfo.Index> existingIndices;
        Cursor indexCursor = db.query(new SimpleSQLiteQuery("PRAGMA index_list(`Ringtones`)"));
        try {
            int indexNameIndex = indexCursor.getColumnIndex("name");
            int originIndex = indexCursor.getColumnIndex("origin");
            int uniqueIndex = indexCursor.getColumnIndex("unique");
            // A null set marks index details as unavailable, and Room's TableInfo.equals then
            // skips the index comparison instead of failing.
            if (indexNameIndex == -1 || originIndex == -1 || uniqueIndex == -1) {
                existingIndices = null;
            } else {
                existingIndices = new HashSet<TableInfo.Index>();
                while (indexCursor.moveToNext()) {
                    // only indices created with CREATE INDEX
                    if (!"c".equals(indexCursor.getString(originIndex))) {
                        continue;
                    }
                    TableInfo.Index index = readIndex(db, indexCursor.getString(indexNameIndex),
                            indexCursor.getInt(uniqueIndex) == 1);
                    // One unreadable index drops all index information, so a partial set is never
                    // compared.
                    if (index == null) {
                        existingIndices = null;
                        break;
                    }
                    existingIndices.add(index);
                }
            }
        } finally {
            indexCursor.close();
        }

        final TableInfo _existingRingtones = new TableInfo("Ringtones", existingColumns, existingForeignKeys, existingIndices);
        // On a mismatch the result carries both descriptions, so the error shows the expected
        // columns, keys and indices next to those found.
        if (!_infoRingtones.equals(_existingRingtones)) {
            return new RoomOpenHelper.ValidationResult(false, "Ringtones(com.lannetec.turkeyringtones.repository.storge.model.Ringtone).\n"
                    + " Expected:\n" + _infoRingtones + "\n"
                    + " Found:\n" + _existingRingtones);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /**
     * One column pair of a foreign key: the key's id, the pair's place in the key, the column and
     * the column it references.
     */
    private static class ForeignKeyWithSequence {
        final int id;
        final int sequence;
        final String from;
        final String to;

        ForeignKeyWithSequence(int id, int sequence, String from, String to) {
            this.id = id;
            this.sequence = sequence;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Reads the column pairs of a PRAGMA foreign_key_list cursor, ordered by key and by place.
     */
    private static List<ForeignKeyWithSequence> readForeignKeyFieldMappings(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        int seqIndex = cursor.getColumnIndex("seq");
        int fromIndex = cursor.getColumnIndex("from");
        int toIndex = cursor.getColumnIndex("to");
        List<ForeignKeyWithSequence> result = new ArrayList<ForeignKeyWithSequence>();
        while (cursor.moveToNext()) {
            result.add(new ForeignKeyWithSequence(cursor.getInt(idIndex), cursor.getInt(seqIndex),
                    cursor.getString(fromIndex), cursor.getString(toIndex)));
        }
        // Ids compare first, so (id 1, seq 0) sorts after (id 0, seq 1). Integer.compare avoids
        // the overflow that subtraction could cause.
        Collections.sort(result, (first, second) -> first.id != second.id
                ? Integer.compare(first.id, second.id) : Integer.compare(first.sequence, second.sequence));
        return result;
    }

    /**
     * Reads one index's columns in their order; null when PRAGMA index_xinfo does not report them.
     */
    private static TableInfo.Index readIndex(SupportSQLiteDatabase db, String name, boolean unique) {
        // The index name goes in backticks so it parses even when it is an SQL keyword or has
        // spaces.
        Cursor cursor = db.query(new SimpleSQLiteQuery("PRAGMA index_xinfo(`" + name + "`)"));
        try {
            int seqnoIndex = cursor.getColumnIndex("seqno");
            int cidIndex = cursor.getColumnIndex("cid");
            int nameIndex = cursor.getColumnIndex("name");
            // If any of these result columns is missing, the method returns null, and the caller
            // treats that as indices being unknown.
            if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1) {
                return null;
            }
            // TreeMap keys on seqno, so the values come out in index order: seqno 1 "b" and seqno
            // 0 "a" give [a, b].
            TreeMap<Integer, String> columns = new TreeMap<Integer, String>();
            while (cursor.moveToNext()) {
                // a negative cid is the row id that every index holds, not one of its columns
                if (cursor.getInt(cidIndex) >= 0) {
                    columns.put(cursor.getInt(seqnoIndex), cursor.getString(nameIndex));
                }
            }
            return new TableInfo.Index(name, unique, new ArrayList<String>(columns.values()));
        } finally {
            cursor.close();
        }
    }
}
