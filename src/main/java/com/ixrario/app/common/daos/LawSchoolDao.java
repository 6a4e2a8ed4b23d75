/*
 * Converts LawSchool objects to and from rows of the LAW_SCHOOL table through greenDAO's
 * AbstractDao, with the id in column 0 and the name text in column 1. The schema calls create or
 * drop the table, bindValues feeds insert and update statements, and readEntity and readKey read
 * cursor rows starting at a given offset. It does not override attachEntity, so its entities get
 * no session reference.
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
 * DAO for table "LAW_SCHOOL".
 */
public class LawSchoolDao extends AbstractDao<LawSchool, Long> {

    public static final String TABLENAME = "LAW_SCHOOL";

    /**
     * Properties of entity LawSchool.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LawSchools = new Property(1, String.class, "lawSchools", false, "LAW_SCHOOLS");
    }

    public LawSchoolDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails if the table already exists; true makes the
        // call do nothing in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LAW_SCHOOL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LAW_SCHOOLS\" TEXT);"); // 1: lawSchools
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Likewise, without IF EXISTS the DROP fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAW_SCHOOL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LawSchool entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null name is left unbound and is therefore stored as NULL; the column has no NOT NULL
        // constraint.
        String lawSchools = entity.getLawSchools();
        if (lawSchools != null) {
            stmt.bindString(2, lawSchools);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LawSchool entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String lawSchools = entity.getLawSchools();
        if (lawSchools != null) {
            stmt.bindString(2, lawSchools);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LawSchool readEntity(Cursor cursor, int offset) {
        LawSchool entity = new LawSchool( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // lawSchools
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object from the row, setting a field to null where its
     * column is NULL, rather than building a new instance.
     */
    @Override
    public void readEntity(Cursor cursor, LawSchool entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLawSchools(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(LawSchool entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LawSchool entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LawSchool entity) {
        // Unlike getKey, this dereferences entity directly, so the caller must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this entity type.
        return true;
    }

}
