/*
 * Maps DeletedExam objects to and from the DELETED_EXAM SQLite table for greenDAO, whose
 * AbstractDao base class calls these overrides. createTable and dropTable manage the schema.
 * bindValues copies entity fields into statement parameters for insert and update, and readEntity
 * and readKey turn a cursor row back into an entity or its key. Both directions depend on the
 * ordinals in Properties: bind index is ordinal plus one, and cursor column is offset plus
 * ordinal. LOCAL_ID is the key; SQLite generates it on insert and updateKeyAfterInsert copies it
 * back.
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
 * DAO for table "DELETED_EXAM".
 */
public class DeletedExamDao extends AbstractDao<DeletedExam, Long> {

    public static final String TABLENAME = "DELETED_EXAM";

    /**
     * Properties of entity DeletedExam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the CREATE TABLE column order, the bind indexes and the cursor
         * offsets below; the fourth argument marks the primary key, which is only LocalId.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        /**
         * LocalId has ordinal 1, so its bind index is 2 and readKey reads cursor column offset +
         * 1.
         */
        public final static Property LocalId = new Property(1, Long.class, "localId", true, "LOCAL_ID");
        public final static Property TimeTakenInMs = new Property(2, Long.class, "timeTakenInMs", false, "TIME_TAKEN_IN_MS");
        public final static Property Student = new Property(3, Long.class, "student", false, "STUDENT");
        public final static Property TimeTaken = new Property(4, String.class, "timeTaken", false, "TIME_TAKEN");
        public final static Property QuestionTotal = new Property(5, Integer.class, "questionTotal", false, "QUESTION_TOTAL");
        public final static Property DateTaken = new Property(6, java.util.Date.class, "dateTaken", false, "DATE_TAKEN");
        public final static Property Questions = new Property(7, String.class, "questions", false, "QUESTIONS");
        public final static Property LastQ = new Property(8, Integer.class, "lastQ", false, "LAST_Q");
        public final static Property Answers = new Property(9, String.class, "answers", false, "ANSWERS");
        public final static Property Completed = new Property(10, Boolean.class, "completed", false, "COMPLETED");
        public final static Property Showtimer = new Property(11, Boolean.class, "showtimer", false, "SHOWTIMER");
        public final static Property CorrectTotal = new Property(12, Integer.class, "correctTotal", false, "CORRECT_TOTAL");
        public final static Property ExamYear = new Property(13, Integer.class, "examYear", false, "EXAM_YEAR");
        public final static Property SyncNeeded = new Property(14, Boolean.class, "syncNeeded", false, "SYNC_NEEDED");
    }


    /**
     * The session passed here is the one greenDAO hands to the base class for this DAO.
     */
    public DeletedExamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so a repeated call with ifNotExists
        // false fails at the first statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here sets the ordinals used throughout; Date values go in INTEGER as
        // milliseconds, and booleans go in INTEGER as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"DELETED_EXAM\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"LOCAL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: localId
                "\"TIME_TAKEN_IN_MS\" INTEGER," + // 2: timeTakenInMs
                "\"STUDENT\" INTEGER," + // 3: student
                "\"TIME_TAKEN\" TEXT," + // 4: timeTaken
                "\"QUESTION_TOTAL\" INTEGER," + // 5: questionTotal
                "\"DATE_TAKEN\" INTEGER," + // 6: dateTaken
                "\"QUESTIONS\" TEXT," + // 7: questions
                "\"LAST_Q\" INTEGER," + // 8: lastQ
                "\"ANSWERS\" TEXT," + // 9: answers
                "\"COMPLETED\" INTEGER," + // 10: completed
                "\"SHOWTIMER\" INTEGER," + // 11: showtimer
                "\"CORRECT_TOTAL\" INTEGER," + // 12: correctTotal
                "\"EXAM_YEAR\" INTEGER," + // 13: examYear
                "\"SYNC_NEEDED\" INTEGER);"); // 14: syncNeeded
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DELETED_EXAM_ID ON \"DELETED_EXAM\"" +
                " (\"ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named, and SQLite removes its index with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DELETED_EXAM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeletedExam entity) {
        // Statements are reused across rows, and a field skipped because it is null must read as
        // NULL rather than keep the previous row's value; clearing all bindings first ensures
        // this.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so ordinal 0 (id) binds at 1.
            stmt.bindLong(1, id);
        }
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // When localId is null nothing is bound, so the primary key column receives NULL and
            // SQLite assigns the next row id.
            stmt.bindLong(2, localId);
        }
 
        Long timeTakenInMs = entity.getTimeTakenInMs();
        if (timeTakenInMs != null) {
            stmt.bindLong(3, timeTakenInMs);
        }
 
        Long student = entity.getStudent();
        if (student != null) {
            stmt.bindLong(4, student);
        }
 
        String timeTaken = entity.getTimeTaken();
        if (timeTaken != null) {
            stmt.bindString(5, timeTaken);
        }
 
        Integer questionTotal = entity.getQuestionTotal();
        if (questionTotal != null) {
            stmt.bindLong(6, questionTotal);
        }
 
        java.util.Date dateTaken = entity.getDateTaken();
        if (dateTaken != null) {
            // Stored as epoch milliseconds; readEntity rebuilds the Date from the same long.
            stmt.bindLong(7, dateTaken.getTime());
        }
 
        String questions = entity.getQuestions();
        if (questions != null) {
            stmt.bindString(8, questions);
        }
 
        Integer lastQ = entity.getLastQ();
        if (lastQ != null) {
            stmt.bindLong(9, lastQ);
        }
 
        String answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(10, answers);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            // true binds as 1 and false as 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(11, completed ? 1L: 0L);
        }
 
        Boolean showtimer = entity.getShowtimer();
        if (showtimer != null) {
            stmt.bindLong(12, showtimer ? 1L: 0L);
        }
 
        Integer correctTotal = entity.getCorrectTotal();
        if (correctTotal != null) {
            stmt.bindLong(13, correctTotal);
        }
 
        Integer examYear = entity.getExamYear();
        if (examYear != null) {
            stmt.bindLong(14, examYear);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            // Ordinal 14, the last column, binds at index 15.
            stmt.bindLong(15, syncNeeded ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeletedExam entity) {
        // Same mapping as the DatabaseStatement variant above, for the Android SQLiteStatement
        // path; a column change must be made in both methods.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(2, localId);
        }
 
        Long timeTakenInMs = entity.getTimeTakenInMs();
        if (timeTakenInMs != null) {
            stmt.bindLong(3, timeTakenInMs);
        }
 
        Long student = entity.getStudent();
        if (student != null) {
            stmt.bindLong(4, student);
        }
 
        String timeTaken = entity.getTimeTaken();
        if (timeTaken != null) {
            stmt.bindString(5, timeTaken);
        }
 
        Integer questionTotal = entity.getQuestionTotal();
        if (questionTotal != null) {
            stmt.bindLong(6, questionTotal);
        }
 
        java.util.Date dateTaken = entity.getDateTaken();
        if (dateTaken != null) {
            stmt.bindLong(7, dateTaken.getTime());
        }
 
        String questions = entity.getQuestions();
        if (questions != null) {
            stmt.bindString(8, questions);
        }
 
        Integer lastQ = entity.getLastQ();
        if (lastQ != null) {
            stmt.bindLong(9, lastQ);
        }
 
        String answers = entity.getAnswers();
        if (answers != null) {
            stmt.bindString(10, answers);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(11, completed ? 1L: 0L);
        }
 
        Boolean showtimer = entity.getShowtimer();
        if (showtimer != null) {
            stmt.bindLong(12, showtimer ? 1L: 0L);
        }
 
        Integer correctTotal = entity.getCorrectTotal();
        if (correctTotal != null) {
            stmt.bindLong(13, correctTotal);
        }
 
        Integer examYear = entity.getExamYear();
        if (examYear != null) {
            stmt.bindLong(14, examYear);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(15, syncNeeded ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is LOCAL_ID at ordinal 1, not column 0, which holds the non-key id.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    @Override
    public DeletedExam readEntity(Cursor cursor, int offset) {
        // Arguments follow constructor order, which equals the column ordinals; each column is
        // checked with isNull first so NULL becomes a null field instead of 0 or false.
        DeletedExam entity = new DeletedExam( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timeTakenInMs
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // student
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // timeTaken
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // questionTotal
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // dateTaken
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // questions
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // lastQ
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // answers
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // completed
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // showtimer
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // correctTotal
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // examYear
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // syncNeeded
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedExam entity, int offset) {
        // Overwrites every field of an existing entity in place, so a column read as NULL also
        // clears any earlier value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimeTakenInMs(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStudent(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTimeTaken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQuestionTotal(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // Example: a stored value of 0 is not NULL and becomes the Date at the epoch, not null.
        entity.setDateTaken(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setQuestions(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastQ(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAnswers(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Reading with getShort and comparing to zero means a stored 2 would also read as true.
        entity.setCompleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setShowtimer(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setCorrectTotal(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setExamYear(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSyncNeeded(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DeletedExam entity, long rowId) {
        // rowId comes from the insert; storing it in localId lets later updates and deletes find
        // the same row.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedExam entity) {
        // A null entity gives a null key here, unlike hasKey below, which dereferences its
        // argument.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeletedExam entity) {
        // False for an entity that has not been inserted yet, because localId is only set after
        // insert or by the caller.
        return entity.getLocalId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows by key.
        return true;
    }
    
}
