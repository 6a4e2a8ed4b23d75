/*
 * Maps Flashcard objects to the six-column FLASHCARD table and back. The id in _id is the key;
 * front, back and pneumonic are TEXT columns, and legalTopic and legalSubject are INTEGER columns
 * holding Long values. bindValues fills slots 1 to 6 in Properties order, readEntity reads cursor
 * columns offset + 0 to offset + 5 in that same order, and attachEntity gives each entity this
 * DAO's session. The Properties ordinals, the CREATE column order, the bind slots and the cursor
 * offsets must all stay in step.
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
 * DAO for table "FLASHCARD".
 */
public class FlashcardDao extends AbstractDao<Flashcard, Long> {

    public static final String TABLENAME = "FLASHCARD";

    /**
     * Properties of entity Flashcard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Front = new Property(1, String.class, "front", false, "FRONT");
        public final static Property Back = new Property(2, String.class, "back", false, "BACK");
        public final static Property Pneumonic = new Property(3, String.class, "pneumonic", false, "PNEUMONIC");
        /**
         * LegalTopic and LegalSubject hold Long values in INTEGER columns, and this DAO stores
         * them as plain numbers.
         */
        public final static Property LegalTopic = new Property(4, Long.class, "legalTopic", false, "LEGAL_TOPIC");
        public final static Property LegalSubject = new Property(5, Long.class, "legalSubject", false, "LEGAL_SUBJECT");
    }

    /**
     * Kept so attachEntity can pass it to each Flashcard.
     */
    private DaoSession daoSession;

    public FlashcardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY is SQLite's row id, so a Flashcard inserted with a null id is
        // given a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"FLASHCARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FRONT\" TEXT," + // 1: front
                "\"BACK\" TEXT," + // 2: back
                "\"PNEUMONIC\" TEXT," + // 3: pneumonic
                "\"LEGAL_TOPIC\" INTEGER," + // 4: legalTopic
                "\"LEGAL_SUBJECT\" INTEGER);"); // 5: legalSubject
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // If ifExists is false and the table is absent, the statement fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLASHCARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Flashcard entity) {
        // Each null field below is skipped, so clearing first is what makes it NULL rather than a
        // value left over from the previous binding.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String front = entity.getFront();
        if (front != null) {
            // Text columns are bound with bindString, and a null string leaves its slot NULL.
            stmt.bindString(2, front);
        }

        String back = entity.getBack();
        if (back != null) {
            stmt.bindString(3, back);
        }

        String pneumonic = entity.getPneumonic();
        if (pneumonic != null) {
            stmt.bindString(4, pneumonic);
        }

        Long legalTopic = entity.getLegalTopic();
        if (legalTopic != null) {
            // Slot 5 is LEGAL_TOPIC, ordinal 4; in every case the bind slot is the ordinal + 1.
            stmt.bindLong(5, legalTopic);
        }

        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(6, legalSubject);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Flashcard entity) {
        // Platform-statement twin of the method above; both must bind the same slots.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String front = entity.getFront();
        if (front != null) {
            stmt.bindString(2, front);
        }

        String back = entity.getBack();
        if (back != null) {
            stmt.bindString(3, back);
        }

        String pneumonic = entity.getPneumonic();
        if (pneumonic != null) {
            stmt.bindString(4, pneumonic);
        }

        Long legalTopic = entity.getLegalTopic();
        if (legalTopic != null) {
            stmt.bindLong(5, legalTopic);
        }

        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(6, legalSubject);
        }
    }

    @Override
    protected final void attachEntity(Flashcard entity) {
        super.attachEntity(entity);
        // Runs after the superclass's attach step and gives the entity the session this DAO was
        // built with.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Flashcard readEntity(Cursor cursor, int offset) {
        // Column i of the table is read at cursor index offset + i; with offset 2, for example,
        // front comes from index 3 and legalSubject from index 7. Each isNull check turns SQL NULL
        // into a Java null.
        Flashcard entity = new Flashcard( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // front
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // back
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pneumonic
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // legalTopic
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // legalSubject
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Flashcard entity, int offset) {
        // Refills an existing Flashcard in place, overwriting all six fields, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFront(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBack(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPneumonic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLegalTopic(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLegalSubject(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Flashcard entity, long rowId) {
        // The new row id becomes both the Flashcard's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Flashcard entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Flashcard entity) {
        // The entity must be non-null here; a null id means it has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
