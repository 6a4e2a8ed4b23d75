/*
 * Maps flashcard answer rows between the SQLite table FLASHCARD_ANSWER and FlashcardAnswer objects
 * through greenDAO's AbstractDao. The Properties ordinals fix one column order. createTable, both
 * bindValues overloads and both readEntity methods share it: a statement parameter index is the
 * ordinal plus one, and a cursor column is offset plus the ordinal. The primary key is the text
 * LOCAL_ID column, not ID, so readKey, getKey, hasKey and updateKeyAfterInsert all work from
 * localId. The DaoSession passed to the constructor is kept and handed to each entity given to
 * attachEntity.
 */
package com.ixrario.app.common.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FLASHCARD_ANSWER".
*/
public class FlashcardAnswerDao extends AbstractDao<FlashcardAnswer, String> {

    public static final String TABLENAME = "FLASHCARD_ANSWER";

    /**
     * Properties of entity FlashcardAnswer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 but not the key: its pk flag is false, and only LocalId has it true, although
         * ID gets its own index in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        /**
         * The only property marked as primary key; its string value is the identity readKey,
         * getKey and hasKey work with.
         */
        public final static Property LocalId = new Property(1, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserID = new Property(2, Long.class, "userID", false, "USER_ID");
        public final static Property FlashCardNum = new Property(3, Long.class, "flashCardNum", false, "FLASH_CARD_NUM");
        public final static Property Answers = new Property(4, Long.class, "answers", false, "ANSWERS");
        /**
         * Stored as INTEGER milliseconds: bindValues writes getTime() and readEntity rebuilds it
         * with new Date(long).
         */
        public final static Property AnswerDate = new Property(5, java.util.Date.class, "answerDate", false, "ANSWER_DATE");
        public final static Property BarSessionID = new Property(6, Long.class, "barSessionID", false, "BAR_SESSION_ID");
        public final static Property StudySessionId = new Property(7, Long.class, "studySessionId", false, "STUDY_SESSION_ID");
        public final static Property FlashcardSessionId = new Property(8, Long.class, "flashcardSessionId", false, "FLASHCARD_SESSION_ID");
        /**
         * Stored as INTEGER 1 or 0, and read back as true for any nonzero value.
         */
        public final static Property SyncNeeded = new Property(9, Boolean.class, "syncNeeded", false, "SYNC_NEEDED");
    }

    /**
     * Kept so attachEntity can give every entity passed to it this same session.
     */
    private DaoSession daoSession;


    public FlashcardAnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement, so with ifNotExists true both
        // statements do nothing on an existing schema instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOCAL_ID is TEXT PRIMARY KEY NOT NULL, so every insert needs a non-null localId; ID is a
        // plain nullable INTEGER and does not alias the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"FLASHCARD_ANSWER\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: localId
                "\"USER_ID\" INTEGER," + // 2: userID
                "\"FLASH_CARD_NUM\" INTEGER," + // 3: flashCardNum
                "\"ANSWERS\" INTEGER," + // 4: answers
                "\"ANSWER_DATE\" INTEGER," + // 5: answerDate
                "\"BAR_SESSION_ID\" INTEGER," + // 6: barSessionID
                "\"STUDY_SESSION_ID\" INTEGER," + // 7: studySessionId
                "\"FLASHCARD_SESSION_ID\" INTEGER," + // 8: flashcardSessionId
                "\"SYNC_NEEDED\" INTEGER);"); // 9: syncNeeded
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_FLASHCARD_ANSWER_ID ON \"FLASHCARD_ANSWER\"" +
                " (\"ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails in execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLASHCARD_ANSWER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FlashcardAnswer entity) {
        // Clearing first matters because a reused statement keeps its earlier bindings; a field
        // that is null below is skipped and so goes in as SQL NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localId = entity.getLocalId();
        if (localId != null) {
            // A null localId stays unbound, which puts NULL into the NOT NULL key column and makes
            // the insert fail, so callers must set it first.
            stmt.bindString(2, localId);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(3, userID);
        }
 
        Long flashCardNum = entity.getFlashCardNum();
        if (flashCardNum != null) {
            stmt.bindLong(4, flashCardNum);
        }
 
        Long answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindLong(5, answers);
        }
 
        java.util.Date answerDate = entity.getAnswerDate();
        if (answerDate != null) {
            // Dates go in as epoch milliseconds; for example, a Date 1500 ms past the epoch binds
            // 1500.
            stmt.bindLong(6, answerDate.getTime());
        }
 
        Long barSessionID = entity.getBarSessionID();
        if (barSessionID != null) {
            stmt.bindLong(7, barSessionID);
        }
 
        Long studySessionId = entity.getStudySessionId();
        if (studySessionId != null) {
            stmt.bindLong(8, studySessionId);
        }
 
        Long flashcardSessionId = entity.getFlashcardSessionId();
        if (flashcardSessionId != null) {
            stmt.bindLong(9, flashcardSessionId);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            // true binds 1 and false binds 0, matching the getShort(...) != 0 test in readEntity.
            stmt.bindLong(10, syncNeeded ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FlashcardAnswer entity) {
        // Same bindings as the DatabaseStatement overload above, but for Android's
        // SQLiteStatement; the two must change together, or rows written through one path would
        // differ from the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(2, localId);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(3, userID);
        }
 
        Long flashCardNum = entity.getFlashCardNum();
        if (flashCardNum != null) {
            stmt.bindLong(4, flashCardNum);
        }
 
        Long answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindLong(5, answers);
        }
 
        java.util.Date answerDate = entity.getAnswerDate();
        if (answerDate != null) {
            stmt.bindLong(6, answerDate.getTime());
        }
 
        Long barSessionID = entity.getBarSessionID();
        if (barSessionID != null) {
            stmt.bindLong(7, barSessionID);
        }
 
        Long studySessionId = entity.getStudySessionId();
        if (studySessionId != null) {
            stmt.bindLong(8, studySessionId);
        }
 
        Long flashcardSessionId = entity.getFlashcardSessionId();
        if (flashcardSessionId != null) {
            stmt.bindLong(9, flashcardSessionId);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(10, syncNeeded ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(FlashcardAnswer entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity receives the session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the second column (offset + 1) because LOCAL_ID has ordinal 1; a NULL
        // there yields a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public FlashcardAnswer readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a Java null instead of 0
        // or false; the argument order must match the FlashcardAnswer constructor.
        FlashcardAnswer entity = new FlashcardAnswer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userID
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // flashCardNum
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // answers
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // answerDate
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // barSessionID
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // studySessionId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // flashcardSessionId
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // syncNeeded
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FlashcardAnswer entity, int offset) {
        // Refills an existing entity in place, using the same column-to-field mapping as the
        // readEntity above that builds a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFlashCardNum(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAnswers(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAnswerDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setBarSessionID(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStudySessionId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFlashcardSessionId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSyncNeeded(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FlashcardAnswer entity, long rowId) {
        // The rowId from SQLite is ignored: the key is the caller-supplied localId, which the
        // insert left unchanged, so it is returned as is.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FlashcardAnswer entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FlashcardAnswer entity) {
        // True as soon as a localId is set, whether or not the row has been inserted yet.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update methods write changes back to existing rows of
        // this table.
        return true;
    }
    

}
