/*
 * Maps Answer objects to the fifteen-column ANSWER SQLite table for greenDAO. Properties fixes
 * each field's column position and name, createTable and dropTable manage the schema, bindValues
 * writes an entity into statement parameters, and readEntity reads a cursor row back, all in the
 * same column order. The key is the text localId rather than SQLite's row id, so lookups, updates
 * and deletes go by localId. Two lazily built, cached queries return the answers for one
 * assignment ID or one question number, and attachEntity hands the session to each loaded or
 * stored entity so its own delete and update calls work.
 */
package com.ixrario.app.common.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The key type is String because the primary key column is LOCAL_ID, not the numeric ID.
 */
public class AnswerDao extends AbstractDao<Answer, String> {

    public static final String TABLENAME = "ANSWER";

    /**
     * Properties of entity Answer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal must equal the column's position in createTable and its cursor
         * offset in readEntity, and its bind index is ordinal plus one because SQLite parameters
         * start at 1; for example LocalId has ordinal 1, is read at offset + 1 and bound at index
         * 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property LocalId = new Property(1, String.class, "localId", true, "LOCAL_ID");
        public final static Property Student = new Property(2, Long.class, "student", false, "STUDENT");
        public final static Property QuestionNumber = new Property(3, Long.class, "questionNumber", false, "QUESTION_NUMBER");
        public final static Property Answer1 = new Property(4, String.class, "answer1", false, "ANSWER1");
        public final static Property AnswerTime = new Property(5, Long.class, "answerTime", false, "ANSWER_TIME");
        public final static Property LegalTopic = new Property(6, Long.class, "legalTopic", false, "LEGAL_TOPIC");
        public final static Property Correct = new Property(7, Long.class, "correct", false, "CORRECT");
        public final static Property LegalSubject = new Property(8, Long.class, "legalSubject", false, "LEGAL_SUBJECT");
        public final static Property AnswerDate = new Property(9, java.util.Date.class, "answerDate", false, "ANSWER_DATE");
        public final static Property TestID = new Property(10, Long.class, "testID", false, "TEST_ID");
        public final static Property LocalTestId = new Property(11, String.class, "localTestId", false, "LOCAL_TEST_ID");
        public final static Property Flagged = new Property(12, Boolean.class, "flagged", false, "FLAGGED");
        public final static Property IsBabyBar = new Property(13, Boolean.class, "isBabyBar", false, "IS_BABY_BAR");
        public final static Property AssignmentID = new Property(14, Long.class, "assignmentID", false, "ASSIGNMENT_ID");
    }

    private DaoSession daoSession;

    /**
     * Each cached query is built once, on first use, under the DAO's lock and then reused.
     */
    private Query<Answer> assignment_AnswersListQuery;
    private Query<Answer> question_AnswersQuery;

    public AnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the table and to each index, so with ifNotExists set the
        // whole schema can be created again over an existing database without an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ANSWER\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: localId
                "\"STUDENT\" INTEGER," + // 2: student
                "\"QUESTION_NUMBER\" INTEGER," + // 3: questionNumber
                "\"ANSWER1\" TEXT," + // 4: answer1
                "\"ANSWER_TIME\" INTEGER," + // 5: answerTime
                "\"LEGAL_TOPIC\" INTEGER," + // 6: legalTopic
                "\"CORRECT\" INTEGER," + // 7: correct
                "\"LEGAL_SUBJECT\" INTEGER," + // 8: legalSubject
                "\"ANSWER_DATE\" INTEGER," + // 9: answerDate
                "\"TEST_ID\" INTEGER," + // 10: testID
                "\"LOCAL_TEST_ID\" TEXT," + // 11: localTestId
                "\"FLAGGED\" INTEGER," + // 12: flagged
                "\"IS_BABY_BAR\" INTEGER," + // 13: isBabyBar
                "\"ASSIGNMENT_ID\" INTEGER);"); // 14: assignmentID
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ANSWER_ID ON \"ANSWER\"" +
                " (\"ID\" ASC);");
        // Index backing _queryQuestion_Answers, which filters on QUESTION_NUMBER.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ANSWER_QUESTION_NUMBER ON \"ANSWER\"" +
                " (\"QUESTION_NUMBER\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ANSWER_LEGAL_TOPIC ON \"ANSWER\"" +
                " (\"LEGAL_TOPIC\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ANSWER_LEGAL_SUBJECT ON \"ANSWER\"" +
                " (\"LEGAL_SUBJECT\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ANSWER_TEST_ID ON \"ANSWER\"" +
                " (\"TEST_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ANSWER_LOCAL_TEST_ID ON \"ANSWER\"" +
                " (\"LOCAL_TEST_ID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table in SQLite also drops every index created on it above.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANSWER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Answer entity) {
        // Statements are reused between entities and a null field skips its bind, so clearing
        // first makes that parameter NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(2, localId);
        }

        Long student = entity.getStudent();
        if (student != null) {
            stmt.bindLong(3, student);
        }

        Long questionNumber = entity.getQuestionNumber();
        if (questionNumber != null) {
            stmt.bindLong(4, questionNumber);
        }

        String answer1 = entity.getAnswer1();
        if (answer1 != null) {
            stmt.bindString(5, answer1);
        }

        Long answerTime = entity.getAnswerTime();
        if (answerTime != null) {
            stmt.bindLong(6, answerTime);
        }

        Long legalTopic = entity.getLegalTopic();
        if (legalTopic != null) {
            stmt.bindLong(7, legalTopic);
        }

        Long correct = entity.getCorrect();
        if (correct != null) {
            stmt.bindLong(8, correct);
        }

        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(9, legalSubject);
        }

        java.util.Date answerDate = entity.getAnswerDate();
        if (answerDate != null) {
            // Only the millisecond value is stored, so time zone information is not kept.
            stmt.bindLong(10, answerDate.getTime());
        }

        Long testID = entity.getTestID();
        if (testID != null) {
            stmt.bindLong(11, testID);
        }

        String localTestId = entity.getLocalTestId();
        if (localTestId != null) {
            stmt.bindString(12, localTestId);
        }

        Boolean flagged = entity.getFlagged();
        if (flagged != null) {
            // Booleans are stored as 1 or 0 and read back with getShort(...) != 0, so a stored 1
            // gives true and a stored 0 gives false, while a null Boolean stays a NULL column.
            stmt.bindLong(13, flagged ? 1L : 0L);
        }

        Boolean isBabyBar = entity.getIsBabyBar();
        if (isBabyBar != null) {
            stmt.bindLong(14, isBabyBar ? 1L : 0L);
        }

        Long assignmentID = entity.getAssignmentID();
        if (assignmentID != null) {
            stmt.bindLong(15, assignmentID);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement type; any change to columns must be made in
     * both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Answer entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(2, localId);
        }

        Long student = entity.getStudent();
        if (student != null) {
            stmt.bindLong(3, student);
        }

        Long questionNumber = entity.getQuestionNumber();
        if (questionNumber != null) {
            stmt.bindLong(4, questionNumber);
        }

        String answer1 = entity.getAnswer1();
        if (answer1 != null) {
            stmt.bindString(5, answer1);
        }

        Long answerTime = entity.getAnswerTime();
        if (answerTime != null) {
            stmt.bindLong(6, answerTime);
        }

        Long legalTopic = entity.getLegalTopic();
        if (legalTopic != null) {
            stmt.bindLong(7, legalTopic);
        }

        Long correct = entity.getCorrect();
        if (correct != null) {
            stmt.bindLong(8, correct);
        }

        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(9, legalSubject);
        }

        java.util.Date answerDate = entity.getAnswerDate();
        if (answerDate != null) {
            stmt.bindLong(10, answerDate.getTime());
        }

        Long testID = entity.getTestID();
        if (testID != null) {
            stmt.bindLong(11, testID);
        }

        String localTestId = entity.getLocalTestId();
        if (localTestId != null) {
            stmt.bindString(12, localTestId);
        }

        Boolean flagged = entity.getFlagged();
        if (flagged != null) {
            stmt.bindLong(13, flagged ? 1L : 0L);
        }

        Boolean isBabyBar = entity.getIsBabyBar();
        if (isBabyBar != null) {
            stmt.bindLong(14, isBabyBar ? 1L : 0L);
        }

        Long assignmentID = entity.getAssignmentID();
        if (assignmentID != null) {
            stmt.bindLong(15, assignmentID);
        }
    }

    @Override
    protected final void attachEntity(Answer entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first; passing the session afterwards gives the
        // entity its DAO for delete and update.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads column 1 because localId is the key; a NULL there yields a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Answer readEntity(Cursor cursor, int offset) {
        // offset shifts every column index so the same code works when the ANSWER columns start
        // partway through a wider cursor row.
        Answer entity = new Answer( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // student
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // questionNumber
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // answer1
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // answerTime
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // legalTopic
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // correct
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // legalSubject
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // answerDate
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // testID
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // localTestId
                cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // flagged
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isBabyBar
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // assignmentID
        );
        return entity;
    }

    /**
     * Refreshes an existing object in place; question and the session fields are left as they
     * were.
     */
    @Override
    public void readEntity(Cursor cursor, Answer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStudent(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setQuestionNumber(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAnswer1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnswerTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLegalTopic(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCorrect(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLegalSubject(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setAnswerDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setTestID(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLocalTestId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFlagged(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsBabyBar(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setAssignmentID(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
    }

    @Override
    protected final String updateKeyAfterInsert(Answer entity, long rowId) {
        // The row id is ignored because the key is the caller-supplied localId, which the insert
        // does not change.
        return entity.getLocalId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(Answer entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Answer entity) {
        // Expects a non-null entity; an entity with a null localId counts as having no key.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "AnswersList" to-many relationship of Assignment.
     */
    public List<Answer> _queryAssignment_AnswersList(Long assignmentID) {
        // Locking on the DAO keeps two threads from building the query at the same time on first
        // use.
        synchronized (this) {
            if (assignment_AnswersListQuery == null) {
                QueryBuilder<Answer> queryBuilder = queryBuilder();
                // eq(null) only leaves a placeholder as parameter 0; the real value is set on each
                // call below.
                queryBuilder.where(Properties.AssignmentID.eq(null));
                assignment_AnswersListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<Answer> query = assignment_AnswersListQuery.forCurrentThread();
        // A null assignmentID matches no rows, since SQL equality with NULL is never true.
        query.setParameter(0, assignmentID);
        return query.list();
    }

    /**
     * Internal query to resolve the "Answers" to-many relationship of Question.
     */
    public List<Answer> _queryQuestion_Answers(Long questionNumber) {
        // Same lazy, locked construction as the assignment query, here filtering on
        // QUESTION_NUMBER.
        synchronized (this) {
            if (question_AnswersQuery == null) {
                QueryBuilder<Answer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.QuestionNumber.eq(null));
                question_AnswersQuery = queryBuilder.build();
            }
        }
        Query<Answer> query = question_AnswersQuery.forCurrentThread();
        // A null questionNumber likewise returns an empty list.
        query.setParameter(0, questionNumber);
        return query.list();
    }

}
