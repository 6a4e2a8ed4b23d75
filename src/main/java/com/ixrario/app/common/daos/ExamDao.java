/*
 * Maps Exam objects to rows of the EXAM SQLite table through greenDAO's AbstractDao, keyed by the
 * string LOCAL_ID column rather than the numeric ID. Writes go through bindValues, which copies
 * each entity field into a 1-based statement slot. Reads go through readEntity and readKey, which
 * pull the same fields back from cursor columns at offset plus a 0-based index. Properties, the
 * CREATE TABLE column list, the bind slots and the cursor indexes all share one column order, so
 * changing a column means editing each of them in step. Attached entities receive the DaoSession
 * so they can reach other DAOs.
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
 * String is the key type because LOCAL_ID is the primary key; the Long id is only an ordinary
 * indexed column.
 */
public class ExamDao extends AbstractDao<Exam, String> {

    public static final String TABLENAME = "EXAM";

    /**
     * Properties of entity Exam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which equals the cursor index read in
         * readEntity and is one less than the bind slot in bindValues; the boolean flag marks the
         * primary key and is true only for LocalId.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property LocalId = new Property(1, String.class, "localId", true, "LOCAL_ID");
        public final static Property TimeTakenInMs = new Property(2, Long.class, "timeTakenInMs", false, "TIME_TAKEN_IN_MS");
        public final static Property Student = new Property(3, Long.class, "student", false, "STUDENT");
        public final static Property TimeTaken = new Property(4, String.class, "timeTaken", false, "TIME_TAKEN");
        public final static Property QuestionTotal = new Property(5, Integer.class, "questionTotal", false, "QUESTION_TOTAL");
        /**
         * Date properties are stored in INTEGER columns as milliseconds since the epoch.
         */
        public final static Property DateTaken = new Property(6, Date.class, "dateTaken", false, "DATE_TAKEN");
        public final static Property ModifiedDate = new Property(7, Date.class, "modifiedDate", false, "MODIFIED_DATE");
        public final static Property Questions = new Property(8, String.class, "questions", false, "QUESTIONS");
        public final static Property LastQ = new Property(9, Integer.class, "lastQ", false, "LAST_Q");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0, with NULL for a null value.
         */
        public final static Property Completed = new Property(10, Boolean.class, "completed", false, "COMPLETED");
        public final static Property Showtimer = new Property(11, Boolean.class, "showtimer", false, "SHOWTIMER");
        public final static Property CorrectTotal = new Property(12, Integer.class, "correctTotal", false, "CORRECT_TOTAL");
        public final static Property ExamYear = new Property(13, Integer.class, "examYear", false, "EXAM_YEAR");
        public final static Property ExamName = new Property(14, String.class, "examName", false, "EXAM_NAME");
        public final static Property SyncNeeded = new Property(15, Boolean.class, "syncNeeded", false, "SYNC_NEEDED");
        public final static Property QuestionTypeId = new Property(16, Long.class, "questionTypeId", false, "QUESTION_TYPE_ID");
    }

    /**
     * Session handed to each attached Exam in attachEntity; it is set once by the constructor.
     */
    private DaoSession daoSession;


    /**
     * The session also goes to the base class; keeping a copy here lets attachEntity pass it to
     * each Exam.
     */
    public ExamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so calling with ifNotExists true on
        // a database that already has them does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOCAL_ID is the only NOT NULL column; every other column accepts NULL, which matches the
        // null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"EXAM\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: localId
                "\"TIME_TAKEN_IN_MS\" INTEGER," + // 2: timeTakenInMs
                "\"STUDENT\" INTEGER," + // 3: student
                "\"TIME_TAKEN\" TEXT," + // 4: timeTaken
                "\"QUESTION_TOTAL\" INTEGER," + // 5: questionTotal
                "\"DATE_TAKEN\" INTEGER," + // 6: dateTaken
                "\"MODIFIED_DATE\" INTEGER," + // 7: modifiedDate
                "\"QUESTIONS\" TEXT," + // 8: questions
                "\"LAST_Q\" INTEGER," + // 9: lastQ
                "\"COMPLETED\" INTEGER," + // 10: completed
                "\"SHOWTIMER\" INTEGER," + // 11: showtimer
                "\"CORRECT_TOTAL\" INTEGER," + // 12: correctTotal
                "\"EXAM_YEAR\" INTEGER," + // 13: examYear
                "\"EXAM_NAME\" TEXT," + // 14: examName
                "\"SYNC_NEEDED\" INTEGER," + // 15: syncNeeded
                "\"QUESTION_TYPE_ID\" INTEGER);"); // 16: questionTypeId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXAM_ID ON \"EXAM\"" +
                " (\"ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXAM\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement through the Database wrapper; slot n holds the column with
     * ordinal n-1, so localId goes to slot 2 and is read back from offset + 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Exam entity) {
        // A null field skips its bind, so clearing first makes that slot NULL; if the statement is
        // reused without the clear, the slot would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null localId leaves slot 2 NULL, which the NOT NULL primary key rejects when the row
        // is written.
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(2, localId);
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
 
        // A Date at 1500 ms binds 1500, and readEntity rebuilds it as new Date(1500), so the
        // millisecond value survives the round trip.
        Date dateTaken = entity.getDateTaken();
        if (dateTaken != null) {
            stmt.bindLong(7, dateTaken.getTime());
        }
 
        Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            stmt.bindLong(8, modifiedDate.getTime());
        }
 
        String questions = entity.getQuestions();
        if (questions != null) {
            stmt.bindString(9, questions);
        }
 
        Integer lastQ = entity.getLastQ();
        if (lastQ != null) {
            stmt.bindLong(10, lastQ);
        }
 
        // true binds 1 and false binds 0, while null stays NULL, so the column holds three states;
        // readEntity maps any nonzero value back to true.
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
 
        String examName = entity.getExamName();
        if (examName != null) {
            stmt.bindString(15, examName);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(16, syncNeeded ? 1L: 0L);
        }
 
        // Slot 17 is the last of the 17 columns, so the statement must have been built with that
        // same column count.
        Long questionTypeId = entity.getQuestionTypeId();
        if (questionTypeId != null) {
            stmt.bindLong(17, questionTypeId);
        }
    }

    /**
     * Twin of the Database overload for a raw Android SQLiteStatement; both overloads must bind
     * the same slots in the same way, or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Exam entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(2, localId);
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
 
        Date dateTaken = entity.getDateTaken();
        if (dateTaken != null) {
            stmt.bindLong(7, dateTaken.getTime());
        }
 
        Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            stmt.bindLong(8, modifiedDate.getTime());
        }
 
        String questions = entity.getQuestions();
        if (questions != null) {
            stmt.bindString(9, questions);
        }
 
        Integer lastQ = entity.getLastQ();
        if (lastQ != null) {
            stmt.bindLong(10, lastQ);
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
 
        String examName = entity.getExamName();
        if (examName != null) {
            stmt.bindString(15, examName);
        }
 
        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(16, syncNeeded ? 1L: 0L);
        }
 
        Long questionTypeId = entity.getQuestionTypeId();
        if (questionTypeId != null) {
            stmt.bindLong(17, questionTypeId);
        }
    }

    /**
     * Runs the base attach, then gives the entity this DAO's session so the entity's own
     * session-based calls can reach other DAOs.
     */
    @Override
    protected final void attachEntity(Exam entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key sits in column 1 of this entity's block, so it is read at offset + 1; offset is
     * where this entity's columns start in the row, which lets rows joined with other tables be
     * read as well.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);    
    }    

    /** @inheritdoc */
    @Override    
    public Exam readEntity(Cursor cursor, int offset) {
        // Builds a new Exam from columns offset through offset + 16 in constructor argument order;
        // each NULL column becomes a null field rather than a zero, and boolean columns read 0 as
        // false and any other value as true.
        Exam entity = new Exam( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timeTakenInMs
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // student
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // timeTaken
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // questionTotal
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // dateTaken
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // modifiedDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // questions
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // lastQ
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // completed
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // showtimer
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // correctTotal
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // examYear
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // examName
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // syncNeeded
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // questionTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Exam entity, int offset) {
        // Overwrites every field of an existing Exam in place with the same mapping as the
        // constructor path, so a NULL column clears the field instead of keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeTakenInMs(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStudent(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTimeTaken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQuestionTotal(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDateTaken(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setModifiedDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setQuestions(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastQ(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCompleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setShowtimer(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setCorrectTotal(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setExamYear(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setExamName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSyncNeeded(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setQuestionTypeId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Exam entity, long rowId) {
        // The key is the client-set localId, not SQLite's rowId, so rowId is ignored and the key
        // stays what it was before the insert.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Exam entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Exam entity) {
        // Unlike getKey, this dereferences entity directly and so needs a non-null argument; an
        // Exam with no localId counts as having no key.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class treat Exam objects as updatable in place, using
        // readEntity(cursor, entity, offset).
        return true;
    }
    
}
