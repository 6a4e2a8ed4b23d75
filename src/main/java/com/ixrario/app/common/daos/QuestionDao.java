/*
 * Maps Question entities to the QUESTION SQLite table for greenDAO. It creates and drops the table
 * with its three indexes, writes an entity's fields into insert and update statements, and builds
 * or refills entities from cursor rows. Column order is fixed by the Properties ordinals 0 to 14:
 * statement bind positions are ordinal plus one and cursor reads are offset plus ordinal, so the
 * schema string, both bindValues methods and both readEntity methods must change together. Each
 * entity the DAO attaches receives the DAO's session, which Question's lazy getters need.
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
 * DAO for table "QUESTION".
 */
public class QuestionDao extends AbstractDao<Question, Long> {

    /**
     * Same name as the quoted table name used in the SQL below.
     */
    public static final String TABLENAME = "QUESTION";

    /**
     * Properties of entity Question.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only QuestionNumber is marked as the key. QueryBuilder conditions refer to these
         * constants.
         */
        public final static Property QuestionNumber = new Property(0, Long.class, "questionNumber", true, "QUESTION_NUMBER");
        public final static Property ExamYear = new Property(1, Integer.class, "examYear", false, "EXAM_YEAR");
        public final static Property LegalTopic = new Property(2, Long.class, "legalTopic", false, "LEGAL_TOPIC");
        public final static Property LegalSubject = new Property(3, Long.class, "legalSubject", false, "LEGAL_SUBJECT");
        public final static Property Question1 = new Property(4, String.class, "question1", false, "QUESTION1");
        public final static Property AnswerA = new Property(5, String.class, "answerA", false, "ANSWER_A");
        public final static Property AnswerB = new Property(6, String.class, "answerB", false, "ANSWER_B");
        public final static Property AnswerC = new Property(7, String.class, "answerC", false, "ANSWER_C");
        public final static Property AnswerD = new Property(8, String.class, "answerD", false, "ANSWER_D");
        public final static Property CorrectAnswer = new Property(9, String.class, "correctAnswer", false, "CORRECT_ANSWER");
        public final static Property ExplanatoryAnswer = new Property(10, String.class, "explanatoryAnswer", false, "EXPLANATORY_ANSWER");
        public final static Property ExtendedExplanation = new Property(11, String.class, "extendedExplanation", false, "EXTENDED_EXPLANATION");
        public final static Property QuestionTypes = new Property(12, String.class, "questionTypes", false, "QUESTION_TYPES");
        /**
         * Declared as primitive boolean, which matches the NOT NULL columns and the getShort
         * reads.
         */
        public final static Property IsArchived = new Property(13, boolean.class, "isArchived", false, "IS_ARCHIVED");
        public final static Property IsSimulated = new Property(14, boolean.class, "isSimulated", false, "IS_SIMULATED");
    }

    /**
     * Kept so attachEntity can hand it to every entity this DAO loads or inserts.
     */
    private DaoSession daoSession;


    public QuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix is applied to the table and to each index, so with ifNotExists true, calling
        // this on an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // QUESTION_NUMBER INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, which
        // lets updateKeyAfterInsert copy the row id into questionNumber.
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION\" (" + //
                "\"QUESTION_NUMBER\" INTEGER PRIMARY KEY ," + // 0: questionNumber
                "\"EXAM_YEAR\" INTEGER," + // 1: examYear
                "\"LEGAL_TOPIC\" INTEGER," + // 2: legalTopic
                "\"LEGAL_SUBJECT\" INTEGER," + // 3: legalSubject
                "\"QUESTION1\" TEXT," + // 4: question1
                "\"ANSWER_A\" TEXT," + // 5: answerA
                "\"ANSWER_B\" TEXT," + // 6: answerB
                "\"ANSWER_C\" TEXT," + // 7: answerC
                "\"ANSWER_D\" TEXT," + // 8: answerD
                "\"CORRECT_ANSWER\" TEXT," + // 9: correctAnswer
                "\"EXPLANATORY_ANSWER\" TEXT," + // 10: explanatoryAnswer
                "\"EXTENDED_EXPLANATION\" TEXT," + // 11: extendedExplanation
                "\"QUESTION_TYPES\" TEXT," + // 12: questionTypes
                "\"IS_ARCHIVED\" INTEGER NOT NULL ," + // 13: isArchived
                "\"IS_SIMULATED\" INTEGER NOT NULL );"); // 14: isSimulated
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_QUESTION_LEGAL_TOPIC ON \"QUESTION\"" +
                " (\"LEGAL_TOPIC\" ASC);");
        // The topic, subject and question-type columns each get an ascending index for filtering
        // on those columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_QUESTION_LEGAL_SUBJECT ON \"QUESTION\"" +
                " (\"LEGAL_SUBJECT\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_QUESTION_QUESTION_TYPES ON \"QUESTION\"" +
                " (\"QUESTION_TYPES\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Question entity) {
        // Statements are reused across entities; without clearing, a null field would keep the
        // previous entity's value bound instead of NULL.
        stmt.clearBindings();
 
        // Null fields are left unbound and stored as NULL; a null questionNumber lets SQLite
        // assign the key on insert.
        Long questionNumber = entity.getQuestionNumber();
        if (questionNumber != null) {
            stmt.bindLong(1, questionNumber);
        }
 
        Integer examYear = entity.getExamYear();
        if (examYear != null) {
            stmt.bindLong(2, examYear);
        }
 
        Long legalTopic = entity.getLegalTopic();
        if (legalTopic != null) {
            stmt.bindLong(3, legalTopic);
        }
 
        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(4, legalSubject);
        }
 
        String question1 = entity.getQuestion1();
        if (question1 != null) {
            stmt.bindString(5, question1);
        }
 
        String answerA = entity.getAnswerA();
        if (answerA != null) {
            stmt.bindString(6, answerA);
        }
 
        String answerB = entity.getAnswerB();
        if (answerB != null) {
            stmt.bindString(7, answerB);
        }
 
        String answerC = entity.getAnswerC();
        if (answerC != null) {
            stmt.bindString(8, answerC);
        }
 
        String answerD = entity.getAnswerD();
        if (answerD != null) {
            stmt.bindString(9, answerD);
        }
 
        String correctAnswer = entity.getCorrectAnswer();
        if (correctAnswer != null) {
            stmt.bindString(10, correctAnswer);
        }
 
        String explanatoryAnswer = entity.getExplanatoryAnswer();
        if (explanatoryAnswer != null) {
            stmt.bindString(11, explanatoryAnswer);
        }
 
        String extendedExplanation = entity.getExtendedExplanation();
        if (extendedExplanation != null) {
            stmt.bindString(12, extendedExplanation);
        }
 
        String questionTypes = entity.getQuestionTypes();
        if (questionTypes != null) {
            stmt.bindString(13, questionTypes);
        }
 
        // Booleans are always bound as 1 or 0, since their columns are NOT NULL.
        stmt.bindLong(14, entity.getIsArchived() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsSimulated() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Question entity) {
        // Same binding for a raw SQLiteStatement; positions and null handling must stay identical
        // to the Database overload above.
        stmt.clearBindings();
 
        Long questionNumber = entity.getQuestionNumber();
        if (questionNumber != null) {
            stmt.bindLong(1, questionNumber);
        }
 
        Integer examYear = entity.getExamYear();
        if (examYear != null) {
            stmt.bindLong(2, examYear);
        }
 
        Long legalTopic = entity.getLegalTopic();
        if (legalTopic != null) {
            stmt.bindLong(3, legalTopic);
        }
 
        Long legalSubject = entity.getLegalSubject();
        if (legalSubject != null) {
            stmt.bindLong(4, legalSubject);
        }
 
        String question1 = entity.getQuestion1();
        if (question1 != null) {
            stmt.bindString(5, question1);
        }
 
        String answerA = entity.getAnswerA();
        if (answerA != null) {
            stmt.bindString(6, answerA);
        }
 
        String answerB = entity.getAnswerB();
        if (answerB != null) {
            stmt.bindString(7, answerB);
        }
 
        String answerC = entity.getAnswerC();
        if (answerC != null) {
            stmt.bindString(8, answerC);
        }
 
        String answerD = entity.getAnswerD();
        if (answerD != null) {
            stmt.bindString(9, answerD);
        }
 
        String correctAnswer = entity.getCorrectAnswer();
        if (correctAnswer != null) {
            stmt.bindString(10, correctAnswer);
        }
 
        String explanatoryAnswer = entity.getExplanatoryAnswer();
        if (explanatoryAnswer != null) {
            stmt.bindString(11, explanatoryAnswer);
        }
 
        String extendedExplanation = entity.getExtendedExplanation();
        if (extendedExplanation != null) {
            stmt.bindString(12, extendedExplanation);
        }
 
        String questionTypes = entity.getQuestionTypes();
        if (questionTypes != null) {
            stmt.bindString(13, questionTypes);
        }
 
        stmt.bindLong(14, entity.getIsArchived() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsSimulated() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(Question entity) {
        // The base class registers the entity first, then the session is bound so the lazy
        // relationship getters work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block; it returns null instead of 0 when the column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Question readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, so the same code reads rows
        // whose Question columns do not start at 0. The isNull checks keep NULL distinct from 0 or
        // an empty value.
        Question entity = new Question( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // questionNumber
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // examYear
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // legalTopic
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // legalSubject
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // question1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // answerA
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // answerB
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // answerC
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // answerD
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // correctAnswer
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // explanatoryAnswer
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // extendedExplanation
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // questionTypes
            cursor.getShort(offset + 13) != 0, // isArchived
            cursor.getShort(offset + 14) != 0 // isSimulated
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Question entity, int offset) {
        // Overwrites every field of an existing instance. The cached topic and subject stay, but
        // if legalTopic or legalSubject changed, the next getter call reloads them.
        entity.setQuestionNumber(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExamYear(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLegalTopic(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLegalSubject(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setQuestion1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnswerA(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAnswerB(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAnswerC(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAnswerD(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCorrectAnswer(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExplanatoryAnswer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExtendedExplanation(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setQuestionTypes(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsArchived(cursor.getShort(offset + 13) != 0);
        entity.setIsSimulated(cursor.getShort(offset + 14) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Question entity, long rowId) {
        // Example: inserting with questionNumber null, SQLite assigns row id 42; the entity then
        // holds 42 and later updates target that row.
        entity.setQuestionNumber(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Question entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getQuestionNumber();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Question entity) {
        // False when questionNumber is null, meaning the row has not been given a key yet; entity
        // must be non-null here.
        return entity.getQuestionNumber() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows greenDAO to update and refresh Question entities in place, which relies on
        // the three-argument readEntity.
        return true;
    }
    
}
