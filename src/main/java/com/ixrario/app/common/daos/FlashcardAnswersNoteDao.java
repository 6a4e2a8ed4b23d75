/*
 * Maps FlashcardAnswersNote objects to rows of the FLASHCARD_ANSWERS_NOTE table through greenDAO's
 * AbstractDao, keyed by card number. The Properties ordinals fix one column order. createTable,
 * both bindValues overloads and both readEntity methods share it: a parameter index is the ordinal
 * plus one, and a cursor column is offset plus the ordinal. FLASH_CARD_NUM is declared INTEGER
 * PRIMARY KEY, so it aliases the SQLite rowid. An insert with no card number therefore gets one
 * from SQLite, which updateKeyAfterInsert copies back into the entity.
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
 * DAO for table "FLASHCARD_ANSWERS_NOTE".
*/
public class FlashcardAnswersNoteDao extends AbstractDao<FlashcardAnswersNote, Long> {

    public static final String TABLENAME = "FLASHCARD_ANSWERS_NOTE";

    /**
     * Properties of entity FlashcardAnswersNote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property marked as primary key; its Long value is the identity readKey, getKey
         * and hasKey use.
         */
        public final static Property FlashCardNum = new Property(0, Long.class, "flashCardNum", true, "FLASH_CARD_NUM");
        public final static Property Notes = new Property(1, String.class, "notes", false, "NOTES");
        public final static Property AnswerDate = new Property(2, java.util.Date.class, "answerDate", false, "ANSWER_DATE");
        /**
         * Stored as INTEGER 1 or 0 and read back as true for any nonzero value, the same encoding
         * as SyncNeeded.
         */
        public final static Property Flag = new Property(3, Boolean.class, "flag", false, "FLAG");
        public final static Property BarSessionID = new Property(4, Long.class, "barSessionID", false, "BAR_SESSION_ID");
        public final static Property StudySessionId = new Property(5, Long.class, "studySessionId", false, "STUDY_SESSION_ID");
        public final static Property FlashcardSessionId = new Property(6, Long.class, "flashcardSessionId", false, "FLASHCARD_SESSION_ID");
        public final static Property SyncNeeded = new Property(7, Boolean.class, "syncNeeded", false, "SYNC_NEEDED");
    }


    /**
     * No session is kept and attachEntity is not overridden; FlashcardAnswersNote has no session
     * field to fill.
     */
    public FlashcardAnswersNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The optional IF NOT EXISTS prefix makes creating the table again on an existing schema
        // do nothing; no separate index is made because the key column is the rowid.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without NOT NULL means a null flashCardNum on insert lets SQLite
        // choose the rowid, while a duplicate card number makes the insert fail.
        db.execSQL("CREATE TABLE " + constraint + "\"FLASHCARD_ANSWERS_NOTE\" (" + //
                "\"FLASH_CARD_NUM\" INTEGER PRIMARY KEY ," + // 0: flashCardNum
                "\"NOTES\" TEXT," + // 1: notes
                "\"ANSWER_DATE\" INTEGER," + // 2: answerDate
                "\"FLAG\" INTEGER," + // 3: flag
                "\"BAR_SESSION_ID\" INTEGER," + // 4: barSessionID
                "\"STUDY_SESSION_ID\" INTEGER," + // 5: studySessionId
                "\"FLASHCARD_SESSION_ID\" INTEGER," + // 6: flashcardSessionId
                "\"SYNC_NEEDED\" INTEGER);"); // 7: syncNeeded
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there fails in execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLASHCARD_ANSWERS_NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FlashcardAnswersNote entity) {
        // Clearing first keeps values from a previously bound entity out of this row; each null
        // field below is left unbound and stored as SQL NULL.
        stmt.clearBindings();
 
        Long flashCardNum = entity.getFlashCardNum();
        if (flashCardNum != null) {
            // Left unbound when null so that SQLite assigns the key; for example, if the highest
            // existing key is 41, the new row typically gets 42.
            stmt.bindLong(1, flashCardNum);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(2, notes);
        }
 
        java.util.Date answerDate = entity.getAnswerDate();
        if (answerDate != null) {
            // Epoch milliseconds, so a Date at 2000 ms binds 2000; readEntity reverses this with
            // new Date(long).
            stmt.bindLong(3, answerDate.getTime());
        }
 
        Boolean flag = entity.getFlag();
        if (flag != null) {
            // true binds 1 and false binds 0.
            stmt.bindLong(4, flag ? 1L: 0L);
        }
 
        Long barSessionID = entity.getBarSessionID();
        if (barSessionID != null) {
            stmt.bindLong(5, barSessionID);
        }
 
        Long studySessionId = entity.getStudySessionId();
        if (studySessionId != null) {
            stmt.bindLong(6, studySessionId);
        }
 
        Long flashcardSessionId = entity.getFlashcardSessionId();
        if (flashcardSessionId != null) {
            stmt.bindLong(7, flashcardSessionId);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(8, syncNeeded ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FlashcardAnswersNote entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; keep both
        // identical so either path writes the same row.
        stmt.clearBindings();
 
        Long flashCardNum = entity.getFlashCardNum();
        if (flashCardNum != null) {
            stmt.bindLong(1, flashCardNum);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(2, notes);
        }
 
        java.util.Date answerDate = entity.getAnswerDate();
        if (answerDate != null) {
            stmt.bindLong(3, answerDate.getTime());
        }
 
        Boolean flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(4, flag ? 1L: 0L);
        }
 
        Long barSessionID = entity.getBarSessionID();
        if (barSessionID != null) {
            stmt.bindLong(5, barSessionID);
        }
 
        Long studySessionId = entity.getStudySessionId();
        if (studySessionId != null) {
            stmt.bindLong(6, studySessionId);
        }
 
        Long flashcardSessionId = entity.getFlashcardSessionId();
        if (flashcardSessionId != null) {
            stmt.bindLong(7, flashcardSessionId);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(8, syncNeeded ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column (offset + 0); a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FlashcardAnswersNote readEntity(Cursor cursor, int offset) {
        // isNull is checked before each read, so NULL columns come back as null fields rather than
        // 0 or false; the arguments follow the constructor's order.
        FlashcardAnswersNote entity = new FlashcardAnswersNote( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // flashCardNum
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // notes
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // answerDate
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // flag
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // barSessionID
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // studySessionId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // flashcardSessionId
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // syncNeeded
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FlashcardAnswersNote entity, int offset) {
        // Overwrites every field of an existing entity, using the same mapping as the readEntity
        // above that builds a new one.
        entity.setFlashCardNum(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotes(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnswerDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setFlag(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setBarSessionID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStudySessionId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFlashcardSessionId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSyncNeeded(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FlashcardAnswersNote entity, long rowId) {
        // Writes the SQLite rowid back as the card number, so an entity inserted without one now
        // carries its key; if one was already set, rowId equals it because the column aliases the
        // rowid.
        entity.setFlashCardNum(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FlashcardAnswersNote entity) {
        if(entity != null) {
            // A null entity gives a null key rather than an exception.
            return entity.getFlashCardNum();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FlashcardAnswersNote entity) {
        // False until flashCardNum is set, either by the caller or by updateKeyAfterInsert.
        return entity.getFlashCardNum() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update methods write changes back to existing rows of
        // this table.
        return true;
    }
    

}
