/*
 * Ties the 26 DAO classes of this package to one SQLite schema version. Static helpers create or
 * drop every table in one pass. The constructor registers each DAO class so the base master holds
 * one config per class, and newSession hands those configs to a DaoSession. The nested open
 * helpers link this to Android's database lifecycle: they create all tables when the database is
 * first made, and the dev variant rebuilds them when the stored version is older. The usual order
 * is an open helper, then a DaoMaster over its database, then one or more sessions.
 */
package com.ixrario.app.common.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 60): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base master and to every open helper. Raising it sends an installed
     * database with a lower stored version through onUpgrade, which with DevOpenHelper erases all
     * rows.
     */
    public static final int SCHEMA_VERSION = 60;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AnswerDao.createTable(db, ifNotExists);
        AssignmentDao.createTable(db, ifNotExists);
        BarExamDateDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        DeletedExamDao.createTable(db, ifNotExists);
        ExamDao.createTable(db, ifNotExists);
        FlashcardDao.createTable(db, ifNotExists);
        FlashcardAnswerDao.createTable(db, ifNotExists);
        FlashcardAnswersNoteDao.createTable(db, ifNotExists);
        FlashcardSubjectDao.createTable(db, ifNotExists);
        LawSchoolDao.createTable(db, ifNotExists);
        NCBEExamDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        ReferralDao.createTable(db, ifNotExists);
        ReferralPaymentDao.createTable(db, ifNotExists);
        RegionDao.createTable(db, ifNotExists);
        RetakerExamDao.createTable(db, ifNotExists);
        SproutVideoDao.createTable(db, ifNotExists);
        SproutVideoSubtitleDao.createTable(db, ifNotExists);
        SubjectDao.createTable(db, ifNotExists);
        TopicDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UserActivityDao.createTable(db, ifNotExists);
        UserSessionDao.createTable(db, ifNotExists);
        VideoLectureDao.createTable(db, ifNotExists);
        VideoSubjectDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AnswerDao.dropTable(db, ifExists);
        AssignmentDao.dropTable(db, ifExists);
        BarExamDateDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        DeletedExamDao.dropTable(db, ifExists);
        ExamDao.dropTable(db, ifExists);
        FlashcardDao.dropTable(db, ifExists);
        FlashcardAnswerDao.dropTable(db, ifExists);
        FlashcardAnswersNoteDao.dropTable(db, ifExists);
        FlashcardSubjectDao.dropTable(db, ifExists);
        LawSchoolDao.dropTable(db, ifExists);
        NCBEExamDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        ReferralDao.dropTable(db, ifExists);
        ReferralPaymentDao.dropTable(db, ifExists);
        RegionDao.dropTable(db, ifExists);
        RetakerExamDao.dropTable(db, ifExists);
        SproutVideoDao.dropTable(db, ifExists);
        SproutVideoSubtitleDao.dropTable(db, ifExists);
        SubjectDao.dropTable(db, ifExists);
        TopicDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UserActivityDao.dropTable(db, ifExists);
        UserSessionDao.dropTable(db, ifExists);
        VideoLectureDao.dropTable(db, ifExists);
        VideoSubjectDao.dropTable(db, ifExists);
    }
    
    /**
     * Wraps a plain Android SQLiteDatabase in greenDAO's StandardDatabase, so the rest of the
     * class only works against the Database interface.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * registerDaoClass builds one DaoConfig per DAO class into daoConfigMap. DaoSession later
     * looks each class up there and clones the entry, so a DAO left out of this list makes that
     * lookup return null and the session constructor throw.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AnswerDao.class);
        registerDaoClass(AssignmentDao.class);
        registerDaoClass(BarExamDateDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(DeletedExamDao.class);
        registerDaoClass(ExamDao.class);
        registerDaoClass(FlashcardDao.class);
        registerDaoClass(FlashcardAnswerDao.class);
        registerDaoClass(FlashcardAnswersNoteDao.class);
        registerDaoClass(FlashcardSubjectDao.class);
        registerDaoClass(LawSchoolDao.class);
        registerDaoClass(NCBEExamDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(ReferralDao.class);
        registerDaoClass(ReferralPaymentDao.class);
        registerDaoClass(RegionDao.class);
        registerDaoClass(RetakerExamDao.class);
        registerDaoClass(SproutVideoDao.class);
        registerDaoClass(SproutVideoSubtitleDao.class);
        registerDaoClass(SubjectDao.class);
        registerDaoClass(TopicDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserActivityDao.class);
        registerDaoClass(UserSessionDao.class);
        registerDaoClass(VideoLectureDao.class);
        registerDaoClass(VideoSubjectDao.class);
    }
    
    /**
     * Uses the Session identity scope, so within one session loading the same key twice yields the
     * same cached entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the scope, for example IdentityScopeType.None for a session that
     * caches no entities.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }
    
    /**
     * Adds a two-argument constructor, takes onCreate from OpenHelper unchanged, and on upgrade
     * drops every table and creates them anew, so all stored rows are lost.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * Dropping must come before onCreate, which passes ifNotExists as false and would
         * otherwise run into tables that still exist. The two version numbers are only logged and
         * play no part in what happens.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
