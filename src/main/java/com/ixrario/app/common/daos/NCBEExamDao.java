/*
 * Stores NCBEExam objects in the three-column NCBEEXAM table through greenDAO's AbstractDao: the
 * id, the name text and the year integer. bindValues writes an object into a statement and skips
 * null fields. readEntity rebuilds or refills an object from a cursor row and uses null wherever a
 * column is NULL. Property ordinals 0 to 2 match both the column order in createTable and the
 * cursor offsets.
 */
package com.ixrario.app.common.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NCBEEXAM".
 */
public class NCBEExamDao extends AbstractDao<NCBEExam, Long> {

    public static final String TABLENAME = "NCBEEXAM";

    /**
     * Properties of entity NCBEExam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The year is an Integer, so it may be null. Ordinal 2 means it is read from cursor column
         * offset + 2 and bound at index 3.
         */
        public final static Property Year = new Property(2, Integer.class, "year", false, "YEAR");
    }

    public NCBEExamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id is constrained, as the primary key; NAME and YEAR may each hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"NCBEEXAM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"YEAR\" INTEGER);"); // 2: year
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NCBEEXAM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NCBEExam entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer year = entity.getYear();
        if (year != null) {
            // The Integer widens to long for bindLong and is stored as an SQLite INTEGER; for
            // example, 7 is bound as 7L.
            stmt.bindLong(3, year);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NCBEExam entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer year = entity.getYear();
        if (year != null) {
            stmt.bindLong(3, year);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NCBEExam readEntity(Cursor cursor, int offset) {
        // Each isNull check runs before its getter because Cursor getters do not report NULL.
        // Without the check, a missing year could read back as a number such as 0 instead of null.
        NCBEExam entity = new NCBEExam( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // year
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NCBEExam entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setYear(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(NCBEExam entity, long rowId) {
        // rowId is the value SQLite chose for the INTEGER PRIMARY KEY column; returning it lets
        // the base class use it as this entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NCBEExam entity) {
        if (entity != null) {
            // Returns null both for a null entity and for one that has not been inserted yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NCBEExam entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
