/*
 * Maps FlashcardSubject objects to the two-column FLASHCARD_SUBJECT table through greenDAO's
 * AbstractDao. The schema methods create or drop the table, bindValues writes an object into a
 * statement, and readKey and readEntity read cursor rows back. Columns are addressed by position,
 * so the Property ordinals, the createTable column order, the cursor offsets and the bind indexes
 * minus one must all agree. It also keeps the session and hands it to each entity it attaches.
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
 * DAO for table "FLASHCARD_SUBJECT".
 */
public class FlashcardSubjectDao extends AbstractDao<FlashcardSubject, Long> {

    public static final String TABLENAME = "FLASHCARD_SUBJECT";

    /**
     * Properties of entity FlashcardSubject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The "_id" column is INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and a NULL id
         * on insert gets a fresh value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Subject = new Property(1, String.class, "subject", false, "SUBJECT");
    }

    /**
     * Kept so attachEntity can give each entity the session; without it, getSortedTopics on a
     * loaded subject throws "Entity is detached from DAO context".
     */
    private DaoSession daoSession;

    public FlashcardSubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FLASHCARD_SUBJECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUBJECT\" TEXT);"); // 1: subject
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLASHCARD_SUBJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FlashcardSubject entity) {
        // Clearing matters because the statement is reused. A null field below is then left
        // unbound, which SQLite treats as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            // The bind index is the ordinal plus one: subject has ordinal 1, so it binds at index
            // 2.
            stmt.bindString(2, subject);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FlashcardSubject entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(2, subject);
        }
    }

    @Override
    protected final void attachEntity(FlashcardSubject entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 3 the id is read
        // from column 3 and the subject from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FlashcardSubject readEntity(Cursor cursor, int offset) {
        FlashcardSubject entity = new FlashcardSubject( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // subject
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FlashcardSubject entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubject(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(FlashcardSubject entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates and deletes can
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FlashcardSubject entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FlashcardSubject entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
