/*
 * Maps Assignment objects to rows of the ASSIGNMENT table for greenDAO and back. createTable and
 * dropTable manage the schema. bindValues writes an entity's 18 fields into statement slots 1 to
 * 18, and the readEntity methods build or refill an entity from a cursor row, starting at a given
 * column offset. Column order is shared by the Properties ordinals, the CREATE statement, the bind
 * slots (ordinal + 1) and the cursor reads (offset + ordinal), so a change to one must be made to
 * all. Booleans are stored as 0/1 integers, dates as epoch milliseconds, and a null field as SQL
 * NULL.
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
 * DAO for table "ASSIGNMENT".
 */
public class AssignmentDao extends AbstractDao<Assignment, Long> {

    public static final String TABLENAME = "ASSIGNMENT";

    /**
     * Properties of entity Assignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, whether the property is the primary
         * key, and column name; AssignmentId is the only key, and each ordinal equals the column's
         * position in createTable.
         */
        public final static Property AssignmentId = new Property(0, Long.class, "assignmentId", true, "ASSIGNMENT_ID");
        public final static Property AssignmentAnswers = new Property(1, String.class, "assignmentAnswers", false, "ASSIGNMENT_ANSWERS");
        public final static Property StudentId = new Property(2, Long.class, "studentId", false, "STUDENT_ID");
        public final static Property LastQuestion = new Property(3, Long.class, "lastQuestion", false, "LAST_QUESTION");
        public final static Property TimeTaken = new Property(4, Long.class, "timeTaken", false, "TIME_TAKEN");
        /**
         * Boolean properties such as Completed, SyncNeeded and IsLocked live in INTEGER columns
         * holding 1 or 0.
         */
        public final static Property Completed = new Property(5, Boolean.class, "completed", false, "COMPLETED");
        public final static Property CorrectTotal = new Property(6, Integer.class, "correctTotal", false, "CORRECT_TOTAL");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property DeanId = new Property(8, Long.class, "deanId", false, "DEAN_ID");
        /**
         * Date properties are INTEGER columns of milliseconds since 1970 UTC, so they sort and
         * compare as numbers.
         */
        public final static Property DateCreated = new Property(9, java.util.Date.class, "dateCreated", false, "DATE_CREATED");
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property Mode = new Property(11, Integer.class, "mode", false, "MODE");
        public final static Property StartDate = new Property(12, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(13, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property TimeLimit = new Property(14, Long.class, "timeLimit", false, "TIME_LIMIT");
        /**
         * Questions and AssignmentAnswers are stored as TEXT exactly as the entity holds them;
         * this DAO does not parse their content.
         */
        public final static Property Questions = new Property(15, String.class, "questions", false, "QUESTIONS");
        public final static Property SyncNeeded = new Property(16, Boolean.class, "syncNeeded", false, "SYNC_NEEDED");
        public final static Property IsLocked = new Property(17, Boolean.class, "isLocked", false, "IS_LOCKED");
    }

    /**
     * This is the session also passed to the superclass, and it is kept here so attachEntity can
     * hand it to each entity.
     */
    private DaoSession daoSession;

    public AssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, creating an existing table does nothing; without it, SQLite raises an
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ASSIGNMENT_ID is declared INTEGER PRIMARY KEY, which makes it SQLite's row id: an insert
        // with it NULL gives the row a fresh id, and updateKeyAfterInsert copies that id back onto
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"ASSIGNMENT\" (" + //
                "\"ASSIGNMENT_ID\" INTEGER PRIMARY KEY ," + // 0: assignmentId
                "\"ASSIGNMENT_ANSWERS\" TEXT," + // 1: assignmentAnswers
                "\"STUDENT_ID\" INTEGER," + // 2: studentId
                "\"LAST_QUESTION\" INTEGER," + // 3: lastQuestion
                "\"TIME_TAKEN\" INTEGER," + // 4: timeTaken
                "\"COMPLETED\" INTEGER," + // 5: completed
                "\"CORRECT_TOTAL\" INTEGER," + // 6: correctTotal
                "\"NAME\" TEXT," + // 7: name
                "\"DEAN_ID\" INTEGER," + // 8: deanId
                "\"DATE_CREATED\" INTEGER," + // 9: dateCreated
                "\"TYPE\" INTEGER," + // 10: type
                "\"MODE\" INTEGER," + // 11: mode
                "\"START_DATE\" INTEGER," + // 12: startDate
                "\"END_DATE\" INTEGER," + // 13: endDate
                "\"TIME_LIMIT\" INTEGER," + // 14: timeLimit
                "\"QUESTIONS\" TEXT," + // 15: questions
                "\"SYNC_NEEDED\" INTEGER," + // 16: syncNeeded
                "\"IS_LOCKED\" INTEGER);"); // 17: isLocked
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSIGNMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Assignment entity) {
        // Null fields below are skipped rather than bound, so clearing first makes them SQL NULL
        // instead of leaving the value a previous entity bound to that slot of a reused statement.
        stmt.clearBindings();

        Long assignmentId = entity.getAssignmentId();
        // A null id leaves slot 1 NULL, so an insert lets SQLite choose the id.
        if (assignmentId != null) {
            stmt.bindLong(1, assignmentId);
        }

        String assignmentAnswers = entity.getAssignmentAnswers();
        if (assignmentAnswers != null) {
            stmt.bindString(2, assignmentAnswers);
        }

        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(3, studentId);
        }

        Long lastQuestion = entity.getLastQuestion();
        if (lastQuestion != null) {
            stmt.bindLong(4, lastQuestion);
        }

        Long timeTaken = entity.getTimeTaken();
        if (timeTaken != null) {
            stmt.bindLong(5, timeTaken);
        }

        Boolean completed = entity.getCompleted();
        if (completed != null) {
            // true is stored as 1 and false as 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(6, completed ? 1L : 0L);
        }

        Integer correctTotal = entity.getCorrectTotal();
        if (correctTotal != null) {
            // correctTotal widens from Integer to long for binding and is read back with getInt.
            stmt.bindLong(7, correctTotal);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        Long deanId = entity.getDeanId();
        if (deanId != null) {
            stmt.bindLong(9, deanId);
        }

        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // getTime gives milliseconds since 1970 UTC; for example, one second past that instant
            // binds 1000.
            stmt.bindLong(10, dateCreated.getTime());
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }

        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(12, mode);
        }

        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(13, startDate.getTime());
        }

        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(14, endDate.getTime());
        }

        Long timeLimit = entity.getTimeLimit();
        if (timeLimit != null) {
            stmt.bindLong(15, timeLimit);
        }

        String questions = entity.getQuestions();
        if (questions != null) {
            stmt.bindString(16, questions);
        }

        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(17, syncNeeded ? 1L : 0L);
        }

        Boolean isLocked = entity.getIsLocked();
        if (isLocked != null) {
            // Slot 18 is IS_LOCKED, ordinal 17, the last column.
            stmt.bindLong(18, isLocked ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Assignment entity) {
        // Cleared for the same reason as in the other overload.
        stmt.clearBindings();

        Long assignmentId = entity.getAssignmentId();
        if (assignmentId != null) {
            stmt.bindLong(1, assignmentId);
        }

        String assignmentAnswers = entity.getAssignmentAnswers();
        if (assignmentAnswers != null) {
            stmt.bindString(2, assignmentAnswers);
        }

        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(3, studentId);
        }

        Long lastQuestion = entity.getLastQuestion();
        if (lastQuestion != null) {
            stmt.bindLong(4, lastQuestion);
        }

        Long timeTaken = entity.getTimeTaken();
        if (timeTaken != null) {
            stmt.bindLong(5, timeTaken);
        }

        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(6, completed ? 1L : 0L);
        }

        Integer correctTotal = entity.getCorrectTotal();
        if (correctTotal != null) {
            stmt.bindLong(7, correctTotal);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        Long deanId = entity.getDeanId();
        if (deanId != null) {
            stmt.bindLong(9, deanId);
        }

        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            stmt.bindLong(10, dateCreated.getTime());
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }

        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(12, mode);
        }

        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(13, startDate.getTime());
        }

        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(14, endDate.getTime());
        }

        Long timeLimit = entity.getTimeLimit();
        if (timeLimit != null) {
            stmt.bindLong(15, timeLimit);
        }

        String questions = entity.getQuestions();
        if (questions != null) {
            stmt.bindString(16, questions);
        }

        Boolean syncNeeded = entity.getSyncNeeded();
        if (syncNeeded != null) {
            stmt.bindLong(17, syncNeeded ? 1L : 0L);
        }

        Boolean isLocked = entity.getIsLocked();
        if (isLocked != null) {
            stmt.bindLong(18, isLocked ? 1L : 0L);
        }
    }

    @Override
    protected final void attachEntity(Assignment entity) {
        // After the superclass's attach step, the entity receives this DAO's session through
        // __setDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, and a NULL there gives a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Assignment readEntity(Cursor cursor, int offset) {
        // Column i of this table is read at cursor index offset + i, so with offset 3 the id comes
        // from index 3 and isLocked from index 20; each isNull check turns SQL NULL into a Java
        // null. Booleans come back through getShort, where 0 gives false and any other value gives
        // true. Date columns are rebuilt from their milliseconds, so 1000 gives one second past
        // 1970 UTC. The argument order follows the column order and must match the Assignment
        // constructor's parameters.
        Assignment entity = new Assignment( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // assignmentId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assignmentAnswers
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // studentId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastQuestion
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // timeTaken
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // completed
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // correctTotal
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // deanId
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // dateCreated
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // mode
                cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // startDate
                cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // endDate
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // timeLimit
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // questions
                cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // syncNeeded
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // isLocked
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Assignment entity, int offset) {
        // Fills an existing entity in place with the same column mapping, overwriting every field,
        // nulls included.
        entity.setAssignmentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssignmentAnswers(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStudentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLastQuestion(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTimeTaken(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCompleted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCorrectTotal(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeanId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setDateCreated(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMode(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setStartDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setEndDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setTimeLimit(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setQuestions(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSyncNeeded(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setIsLocked(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Assignment entity, long rowId) {
        // rowId is the id SQLite gave the new row; writing it onto the entity means the entity
        // carries its stored key.
        entity.setAssignmentId(rowId);
        // The same value is returned as the key.
        return rowId;
    }

    @Override
    public Long getKey(Assignment entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getAssignmentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Assignment entity) {
        // Unlike getKey, this method has no null check, so the entity must not be null; a null id
        // means the entity has no key yet.
        return entity.getAssignmentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this table may be updated in place.
        return true;
    }

}
