/*
 * Maps UserActivity entities to the USER_ACTIVITY table for greenDAO. It stores the date as epoch
 * milliseconds, the type as a required integer and the user id as a nullable integer. Writes go
 * through the two matching bindValues overloads and reads through readEntity. updateKeyAfterInsert
 * copies a new row's id back into the entity. UserActivity.getDeleteArgs compares the DATE column
 * against this same millisecond form.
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
 * DAO for table "USER_ACTIVITY".
 */
public class UserActivityDao extends AbstractDao<UserActivity, Long> {

    public static final String TABLENAME = "USER_ACTIVITY";

    /**
     * Properties of entity UserActivity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        /**
         * A primitive int, so its column is NOT NULL and is read without a null check.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
    }

    public UserActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DATE is an INTEGER column because dates are stored as Date.getTime(); a Date 1000 ms
        // after the epoch is stored as 1000.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ACTIVITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"TYPE\" INTEGER NOT NULL," + // 2: type
                "\"USER_ID\" INTEGER);"); // 3: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACTIVITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserActivity entity) {
        // Clearing first makes a null id, date or user id bind as SQL NULL instead of keeping an
        // earlier entity's value on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Milliseconds since the epoch; readEntity rebuilds the Date from the same number.
            stmt.bindLong(2, date.getTime());
        }

        // Always bound, since type is a primitive and the column rejects NULL.
        stmt.bindLong(3, entity.getType());

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the Android statement type; the two must
     * stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserActivity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }

        stmt.bindLong(3, entity.getType());

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserActivity readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal in Properties order; the type column is never NULL,
        // so it is read directly.
        UserActivity entity = new UserActivity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
                cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserActivity entity, int offset) {
        // Overwrites every field of the given entity, clearing the date or user id when its column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setType(cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserActivity entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id SQLite returns is the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserActivity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserActivity entity) {
        // A null id means the activity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
