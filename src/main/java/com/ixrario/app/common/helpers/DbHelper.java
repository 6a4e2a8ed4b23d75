/*
 * Opens the app's greenDAO database through an encrypted helper, exposes one DAO per entity as
 * public fields of a lazily built singleton, and on construction copies each table of the
 * unencrypted database into it. Both open helpers share the same upgrade rules: below version 47
 * every table is dropped and recreated; otherwise each DbMigration whose version is above the
 * stored one runs in ascending order. The copy is done by one MigrateTask per entity. It inserts
 * the rows loaded from the old DAO into the new DAO and, once the load completes, empties the old
 * table.
 */
package com.ixrario.app.common.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrario.app.R;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.daos.AnswerDao;
import com.ixrario.app.common.daos.AssignmentDao;
import com.ixrario.app.common.daos.BarExamDateDao;
import com.ixrario.app.common.daos.CountryDao;
import com.ixrario.app.common.daos.DaoMaster;
import com.ixrario.app.common.daos.DaoSession;
import com.ixrario.app.common.daos.DeletedExamDao;
import com.ixrario.app.common.daos.ExamDao;
import com.ixrario.app.common.daos.FlashcardAnswerDao;
import com.ixrario.app.common.daos.FlashcardAnswersNoteDao;
import com.ixrario.app.common.daos.FlashcardDao;
import com.ixrario.app.common.daos.FlashcardSubjectDao;
import com.ixrario.app.common.daos.LawSchoolDao;
import com.ixrario.app.common.daos.NCBEExamDao;
import com.ixrario.app.common.daos.QuestionDao;
import com.ixrario.app.common.daos.ReferralDao;
import com.ixrario.app.common.daos.ReferralPaymentDao;
import com.ixrario.app.common.daos.RegionDao;
import com.ixrario.app.common.daos.RetakerExamDao;
import com.ixrario.app.common.daos.SproutVideoDao;
import com.ixrario.app.common.daos.SproutVideoSubtitleDao;
import com.ixrario.app.common.daos.SubjectDao;
import com.ixrario.app.common.daos.TopicDao;
import com.ixrario.app.common.daos.UserActivityDao;
import com.ixrario.app.common.daos.UserDao;
import com.ixrario.app.common.daos.UserSessionDao;
import com.ixrario.app.common.daos.VideoLectureDao;
import com.ixrario.app.common.daos.VideoSubjectDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import rx.Subscriber;

/**
 * Singleton holding the DAOs of the encrypted database.
 * On creation, data left in the old unencrypted database is moved into the encrypted one.
 */
public class DbHelper {
    /**
     * Created on the first getInstance call and reused afterwards; it is read and written only
     * inside the synchronized getInstance, so under the class lock.
     */
    private static DbHelper instance;


    /**
     * Every DAO field below comes from the encrypted database's session and is assigned once in
     * the constructor; the fields are public and not final, so callers share these instances.
     */
    public QuestionDao questionDao;
    public FlashcardDao flashcardDao;
    public FlashcardSubjectDao flashcardSubjectDao;
    public FlashcardAnswerDao flashcardAnswerDao;
    public FlashcardAnswersNoteDao flashcardAnswersNoteDao;
    /**
     * Filled from the session's SubjectDao; the next field likewise holds the session's TopicDao.
     */
    public SubjectDao legalSubjectDao;
    public TopicDao legalTopicDao;
    public AnswerDao answerDao;
    public ExamDao examDao;
    public DeletedExamDao deletedExamDao;
    public ReferralDao referralDao;
    public ReferralPaymentDao referralPaymentDao;
    public VideoSubjectDao videoSubjectDao;
    public VideoLectureDao videoLectureDao;
    public SproutVideoDao sproutVideoDao;
    public SproutVideoSubtitleDao sproutVideoSubtitleDao;
    public AssignmentDao assignmentDao;
    public CountryDao countryDao;
    public LawSchoolDao lawSchoolDao;
    public RegionDao regionDao;
    public BarExamDateDao barExamDateDao;
    public UserDao userDao;
    public UserSessionDao userSessionDao;
    public UserActivityDao userActivityDao;
    public NCBEExamDao ncbeExamDao;
    public RetakerExamDao retakerExamDao;


    /**
     * Synchronized so two threads cannot both see a null instance and open the databases twice.
     * Only the context from the first call is used; later arguments are ignored once the instance
     * exists.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (DbHelper.instance == null) {
            DbHelper.instance = new DbHelper(context);
        }
        return DbHelper.instance;
    }

    /**
     * Opens the encrypted database first, then the old one, wires the DAO fields from the
     * encrypted session and only then copies old data, so the fields are already set when the copy
     * starts.
     */
    private DbHelper(Context context) {
        // Opening for writing runs onCreate, or UpgradeOpenHelper.onUpgrade when the stored schema
        // version is older; the string resource g_account_type is passed as the encryption
        // password.
        Database db = new UpgradeOpenHelper(context, "ixrario-db-encrypted.db").getEncryptedWritableDb(context.getString(R.string.g_account_type));
        DaoSession daoSession = new DaoMaster(db).newSession();

        // The old file is opened with the same generated schema version and the same migration
        // list, so its tables match the current entity classes before loadAll reads them; if the
        // file does not exist, SQLiteOpenHelper creates it with empty tables and the copy finds
        // nothing to move.
        SQLiteDatabase oldDb = new OldUpgradeOpenHelper(context, "ixrario-db", null).getWritableDatabase();
        DaoSession oldDaoSession = new DaoMaster(oldDb).newSession();

        this.questionDao = daoSession.getQuestionDao();
        this.flashcardDao = daoSession.getFlashcardDao();
        this.flashcardSubjectDao = daoSession.getFlashcardSubjectDao();
        this.flashcardAnswerDao = daoSession.getFlashcardAnswerDao();
        this.flashcardAnswersNoteDao = daoSession.getFlashcardAnswersNoteDao();
        this.legalSubjectDao = daoSession.getSubjectDao();
        this.legalTopicDao = daoSession.getTopicDao();
        this.answerDao = daoSession.getAnswerDao();
        this.examDao = daoSession.getExamDao();
        this.deletedExamDao = daoSession.getDeletedExamDao();
        this.referralDao = daoSession.getReferralDao();
        this.referralPaymentDao = daoSession.getReferralPaymentDao();
        this.videoSubjectDao = daoSession.getVideoSubjectDao();
        this.videoLectureDao = daoSession.getVideoLectureDao();
        this.sproutVideoDao = daoSession.getSproutVideoDao();
        this.sproutVideoSubtitleDao = daoSession.getSproutVideoSubtitleDao();
        this.assignmentDao = daoSession.getAssignmentDao();
        this.countryDao = daoSession.getCountryDao();
        this.lawSchoolDao = daoSession.getLawSchoolDao();
        this.regionDao = daoSession.getRegionDao();
        this.barExamDateDao = daoSession.getBarExamDateDao();
        this.userDao = daoSession.getUserDao();
        this.userSessionDao = daoSession.getUserSessionDao();
        this.userActivityDao = daoSession.getUserActivityDao();
        this.ncbeExamDao = daoSession.getNCBEExamDao();
        this.retakerExamDao = daoSession.getRetakerExamDao();

        // Runs last, after both open helpers have finished any upgrade, so rows are read and
        // written against the current schema on both sides.
        migrateOldDatabaseToEncryptDatabase(oldDaoSession, daoSession);
    }

    /**
     * Starts one load-and-copy subscription per entity, each independent of the others; nothing
     * here orders the tables or waits for them. Each old DAO is read through rx().loadAll(), which
     * emits the whole table as one list, and the matching DAO of the new session receives it. An
     * entity added to DaoMaster needs its own block here, or its old rows are never copied.
     */
    private void migrateOldDatabaseToEncryptDatabase(DaoSession oldSession, DaoSession newSession) {
        // Migrate questions
        oldSession.getQuestionDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getQuestionDao(), newSession.getQuestionDao()));

        // Migrate cards
        oldSession.getFlashcardDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getFlashcardDao(), newSession.getFlashcardDao()));

        // Migrate Flashcard subjects
        oldSession.getFlashcardSubjectDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getFlashcardSubjectDao(), newSession.getFlashcardSubjectDao()));

        // Migrate Flashcard Answer
        oldSession.getFlashcardAnswerDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getFlashcardAnswerDao(), newSession.getFlashcardAnswerDao()));

        // Migrate Flashcard answer note
        oldSession.getFlashcardAnswersNoteDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getFlashcardAnswersNoteDao(), newSession.getFlashcardAnswersNoteDao()));

        // Migrate legal subject
        oldSession.getSubjectDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getSubjectDao(), newSession.getSubjectDao()));

        // Migrate legal topic
        oldSession.getTopicDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getTopicDao(), newSession.getTopicDao()));

        // Migrate answer
        oldSession.getAnswerDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getAnswerDao(), newSession.getAnswerDao()));

        // Migrate exam
        oldSession.getExamDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getExamDao(), newSession.getExamDao()));

        // Migrate deleted exam
        oldSession.getDeletedExamDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getDeletedExamDao(), newSession.getDeletedExamDao()));

        // Migrate Referral
        oldSession.getReferralDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getReferralDao(), newSession.getReferralDao()));

        // Migrate Referral Payment
        oldSession.getReferralPaymentDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getReferralPaymentDao(), newSession.getReferralPaymentDao()));

        // Migrate Video Subject
        oldSession.getVideoSubjectDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getVideoSubjectDao(), newSession.getVideoSubjectDao()));

        // Migrate Video Lecture
        oldSession.getVideoLectureDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getVideoLectureDao(), newSession.getVideoLectureDao()));

        // Migrate sprout video
        oldSession.getSproutVideoDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getSproutVideoDao(), newSession.getSproutVideoDao()));

        // Migrate sprout video subtitle
        oldSession.getSproutVideoSubtitleDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getSproutVideoSubtitleDao(), newSession.getSproutVideoSubtitleDao()));

        // Migrate assignment
        oldSession.getAssignmentDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getAssignmentDao(), newSession.getAssignmentDao()));

        // Migrate country
        oldSession.getCountryDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getCountryDao(), newSession.getCountryDao()));

        // Migrate law school
        oldSession.getLawSchoolDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getLawSchoolDao(), newSession.getLawSchoolDao()));

        // Migrate region
        oldSession.getRegionDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getRegionDao(), newSession.getRegionDao()));

        // Migrate bar exam date
        oldSession.getBarExamDateDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getBarExamDateDao(), newSession.getBarExamDateDao()));

        // Migrate user
        oldSession.getUserDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getUserDao(), newSession.getUserDao()));

        // Migrate user session
        oldSession.getUserSessionDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getUserSessionDao(), newSession.getUserSessionDao()));

        // Migrate user activity
        oldSession.getUserActivityDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getUserActivityDao(), newSession.getUserActivityDao()));

        // Migrate ncbe exam
        oldSession.getNCBEExamDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getNCBEExamDao(), newSession.getNCBEExamDao()));

        // Migrate retaker exam
        oldSession.getRetakerExamDao().rx().loadAll()
                .subscribe(new MigrateTask<>(oldSession.getRetakerExamDao(), newSession.getRetakerExamDao()));
    }

    /**
     * Runs the migrations for updates to the local database and is invoked when the schema version has been incremented.
     */
    private static class UpgradeOpenHelper extends DaoMaster.DevOpenHelper {

        /**
         * The overridden onUpgrade below replaces the drop-everything upgrade that DevOpenHelper
         * would otherwise perform.
         */
        public UpgradeOpenHelper(Context context, String s) {
            super(context, s);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            FLog.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            // for versions less than 47, all tables are dropped and recreated
            if (oldVersion < 47) {
                // Below version 47 there is no stepwise path: all tables and their rows are
                // discarded and the current schema is created, so a database at version 40 goes
                // straight to the full current schema with no data.
                FLog.i("greenDAO", "running drop all");
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, false);
            } else {
                // Runs each migration whose version is greater than oldVersion, in ascending
                // order; for example, upgrading from 52 runs V53 through V60, while a database
                // already at 60 runs none.
                for (DbMigration migration : getMigrations()) {
                    if (oldVersion < migration.getVersion()) {
                        migration.runMigration(db);
                    }
                }
            }
        }

        /**
         * Every migration must be registered here and in OldUpgradeOpenHelper.getMigrations, or
         * the two databases end up with different schemas. A new list is built on each call.
         */
        private List<DbMigration> getMigrations(){
            List<DbMigration> migrations = new ArrayList<>();
            migrations.add(new MigrationV48());
            migrations.add(new MigrationV49());
            migrations.add(new MigrationV50());
            migrations.add(new MigrationV51());
            migrations.add(new MigrationV52());
            migrations.add(new MigrationV53());
            migrations.add(new MigrationV54());
            migrations.add(new MigrationV55());
            migrations.add(new MigrationV56());
            migrations.add(new MigrationV57());
            migrations.add(new MigrationV58());
            migrations.add(new MigrationV59());
            migrations.add(new MigrationV60());
            // Sorting by version makes the run order independent of the add order above. The final
            // schema depends on that order, since later steps rebuild tables that earlier ones
            // altered: V58 recreates the video lecture table after V56 and V57 added columns to
            // it.
            Collections.sort(migrations, (migrationA, migrationB) -> migrationA.getVersion().compareTo(migrationB.getVersion()));
            return migrations;
        }

    }

    /**
     * Runs the migrations for updates to the local database and is invoked when the schema version has been incremented.
     */
    private static class OldUpgradeOpenHelper extends DaoMaster.OpenHelper {

        /**
         * Opens the unencrypted file as a plain SQLiteDatabase; the factory argument goes straight
         * to greenDAO's OpenHelper, and DbHelper passes null.
         */
        public OldUpgradeOpenHelper(Context context, String s, SQLiteDatabase.CursorFactory factory) {
            super(context, s, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            FLog.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            // for versions less than 47, all tables are dropped and recreated
            if (oldVersion < 47) {
                FLog.i("greenDAO", "running drop all");
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, false);
            } else {
                // From oldVersion 47 every listed migration runs; from 60 none do.
                for (DbMigration migration : getMigrations()) {
                    if (oldVersion < migration.getVersion()) {
                        migration.runMigration(db);
                    }
                }
            }
        }

        /**
         * A copy of UpgradeOpenHelper.getMigrations; the two lists must stay identical.
         */
        private List<DbMigration> getMigrations(){
            List<DbMigration> migrations = new ArrayList<>();
            migrations.add(new MigrationV48());
            migrations.add(new MigrationV49());
            migrations.add(new MigrationV50());
            migrations.add(new MigrationV51());
            migrations.add(new MigrationV52());
            migrations.add(new MigrationV53());
            migrations.add(new MigrationV54());
            migrations.add(new MigrationV55());
            migrations.add(new MigrationV56());
            migrations.add(new MigrationV57());
            migrations.add(new MigrationV58());
            migrations.add(new MigrationV59());
            migrations.add(new MigrationV60());
            Collections.sort(migrations, (migrationA, migrationB) -> migrationA.getVersion().compareTo(migrationB.getVersion()));
            return migrations;
        }
    }

    /**
     * Adds one flag column to USER; it is the first step for any database at version 47.
     */
    private static class MigrationV48 implements DbMigration {
        @Override
        public Integer getVersion() {
            return 48;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV48: runMigration");
            // SQLite refuses to add a NOT NULL column without a non-null default, and the default
            // 1 is what every existing USER row receives.
            db.execSQL("ALTER TABLE USER ADD COLUMN "
                    + UserDao.Properties.QuizShowInstructions.columnName + " INTEGER NOT NULL DEFAULT 1");
        }
    }


    /**
     * Rebuilds QuestionDao's table from the current schema, losing its rows.
     */
    private static class MigrationV49 implements DbMigration {
        @Override
        public Integer getVersion() {
            return 49;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV49: runMigration");
            QuestionDao.dropTable(db, true);
            QuestionDao.createTable(db, false);
            // Stores null as the question last-updated date at the same time the table is emptied.
            SharedPrefsHelper.getInstance().saveQuestionLastUpdatedDate(null);
        }

    }


    /**
     * Adds five columns to USER: the two version columns and the last decline date are nullable,
     * so existing rows get NULL, while the launch and decline counters are NOT NULL with default
     * 0.
     */
    private static class MigrationV50 implements DbMigration {

        @Override
        public Integer getVersion() {
            return 50;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV50: runMigration");
            // Column names come from the generated Properties so they match what UserDao reads and
            // writes; only the table name is written out by hand.
            db.execSQL("ALTER TABLE USER ADD COLUMN "
                    + UserDao.Properties.AndroidAppVersionRequestedReview.columnName + " INTEGER");
            db.execSQL("ALTER TABLE USER ADD COLUMN "
                    + UserDao.Properties.IosAppVersionRequestedReview.columnName + " INTEGER");
            db.execSQL("ALTER TABLE USER ADD COLUMN "
                    + UserDao.Properties.AppLaunches.columnName + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE USER ADD COLUMN "
                    + UserDao.Properties.AppReviewDeclineCount.columnName + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE USER ADD COLUMN "
                    + UserDao.Properties.AppReviewLastDeclineDate.columnName + " INTEGER");
        }

    }

    /**
     * Rebuilds the tables of AnswerDao and ExamDao empty; an upgrade from below 52 then rebuilds
     * ExamDao's table once more in V52.
     */
    private static class MigrationV51 implements DbMigration {
        @Override
        public Integer getVersion() {
            return 51;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV51: runMigration");
            // dropTable with ifExists true tolerates a missing table, and createTable with
            // ifNotExists false cannot clash because the table was just dropped.
            AnswerDao.dropTable(db, true);
            AnswerDao.createTable(db, false);
            ExamDao.dropTable(db, true);
            ExamDao.createTable(db, false);
        }

    }

    /**
     * Rebuilds ExamDao's table alone, discarding its rows.
     */
    private static class MigrationV52 implements DbMigration {
        @Override
        public Integer getVersion() {
            return 52;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV52: runMigration");
            ExamDao.dropTable(db, true);
            ExamDao.createTable(db, false);
        }

    }

    /**
     * Adds one NOT NULL flag column to USER; existing rows receive the default 1.
     */
    private static class MigrationV53 implements DbMigration {
        @Override
        public Integer getVersion() {
            return 53;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV53: runMigration");
            db.execSQL("ALTER TABLE USER ADD COLUMN "
                    + UserDao.Properties.QuizEnableHighlight.columnName + " INTEGER NOT NULL DEFAULT 1");
        }

    }

    /**
     * Same steps as V49: QuestionDao's table is rebuilt empty and the question last-updated date
     * is set to null.
     */
    private static class MigrationV54 implements DbMigration {
        @Override
        public Integer getVersion() {
            return 54;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV54: runMigration");
            QuestionDao.dropTable(db, true);
            QuestionDao.createTable(db, false);
            SharedPrefsHelper.getInstance().saveQuestionLastUpdatedDate(null);
        }

    }

    /**
     * Adds a NOT NULL column to USER_SESSION; existing sessions receive 0.
     */
    private static class MigrationV55 implements DbMigration {
        @Override
        public Integer getVersion() {
            return 55;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV55: runMigration");
            db.execSQL("ALTER TABLE USER_SESSION ADD COLUMN "
                    + UserSessionDao.Properties.IsEarlyAssignmentStudent.columnName + " INTEGER NOT NULL DEFAULT 0");
        }
    }

    /**
     * Adds two nullable columns to VIDEO_LECTURE and rebuilds the subtitle table empty. When the
     * upgrade also reaches V58, the video lecture table is rebuilt there from the current schema,
     * replacing whatever this step added.
     */
    private static class MigrationV56 implements DbMigration {

        @Override
        public Integer getVersion() {
            return 56;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV56: runMigration");
            db.execSQL("ALTER TABLE VIDEO_LECTURE ADD COLUMN "
                    + VideoLectureDao.Properties.DownloadTaskId.columnName + " INTEGER");
            db.execSQL("ALTER TABLE VIDEO_LECTURE ADD COLUMN "
                    + VideoLectureDao.Properties.DownloadStatus.columnName + " TEXT");
            SproutVideoSubtitleDao.dropTable(db, true);
            SproutVideoSubtitleDao.createTable(db, false);
        }

    }

    /**
     * Rebuilds the tables of SubjectDao and VideoSubjectDao empty, then adds a nullable column to
     * VIDEO_LECTURE and a NOT NULL column with default 0 to USER_SESSION.
     */
    private static class MigrationV57 implements DbMigration {

        @Override
        public Integer getVersion() {
            return 57;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV57: runMigration");
            SubjectDao.dropTable(db, true);
            SubjectDao.createTable(db, false);
            VideoSubjectDao.dropTable(db, true);
            VideoSubjectDao.createTable(db, false);
            db.execSQL("ALTER TABLE VIDEO_LECTURE ADD COLUMN "
                    + VideoLectureDao.Properties.VideoSubject.columnName + " INTEGER");
            db.execSQL("ALTER TABLE USER_SESSION ADD COLUMN "
                    + UserSessionDao.Properties.Retaker.columnName + " INTEGER NOT NULL DEFAULT 0");
        }
    }

    /**
     * Rebuilds the tables of RetakerExamDao and VideoLectureDao empty; coming from below 56, this
     * runs after the VIDEO_LECTURE ALTERs of V56 and V57, and the rebuild replaces their columns
     * and rows.
     */
    private static class MigrationV58 implements DbMigration {

        @Override
        public Integer getVersion() {
            return 58;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV58: runMigration");
            RetakerExamDao.dropTable(db, true);
            RetakerExamDao.createTable(db, false);
            VideoLectureDao.dropTable(db, true);
            VideoLectureDao.createTable(db, false);
        }
    }

    /**
     * Adds two nullable columns each to FLASHCARD_ANSWER and FLASHCARD_ANSWERS_NOTE; existing
     * answers and notes get NULL in them.
     */
    private static class MigrationV59 implements DbMigration {

        @Override
        public Integer getVersion() {
            return 59;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV59: runMigration");
            db.execSQL("ALTER TABLE FLASHCARD_ANSWER ADD COLUMN "
                    + FlashcardAnswerDao.Properties.StudySessionId.columnName + " INTEGER");
            db.execSQL("ALTER TABLE FLASHCARD_ANSWER ADD COLUMN "
                    + FlashcardAnswerDao.Properties.FlashcardSessionId.columnName + " INTEGER");
            db.execSQL("ALTER TABLE FLASHCARD_ANSWERS_NOTE ADD COLUMN "
                    + FlashcardAnswersNoteDao.Properties.StudySessionId.columnName + " INTEGER");
            db.execSQL("ALTER TABLE FLASHCARD_ANSWERS_NOTE ADD COLUMN "
                    + FlashcardAnswersNoteDao.Properties.FlashcardSessionId.columnName + " INTEGER");
        }
    }

    /**
     * Rebuilds FlashcardSubjectDao's table empty; 60 is the highest version in both migration
     * lists.
     */
    private static class MigrationV60 implements DbMigration {

        @Override
        public Integer getVersion() {
            return 60;
        }

        @Override
        public void runMigration(Database db) {
            FLog.i("greenDAO", "MigrationV60: runMigration");
            FlashcardSubjectDao.dropTable(db, true);
            FlashcardSubjectDao.createTable(db, false);
        }
    }

    /**
     * Subscriber that moves old data from the local DB to the new (encrypted) one
     * and then clears the old table.
     */
    private static class MigrateTask<T, K> extends Subscriber<List<T>> {

        /**
         * Both fields hold DAOs of the same entity and key types: oldSession points at the
         * unencrypted database and newSession at the encrypted one.
         */
        private final AbstractDao<T, K> oldSession;
        private final AbstractDao<T, K> newSession;

        public MigrateTask(AbstractDao<T, K> oldSession, AbstractDao<T, K> newSession) {
            this.oldSession = oldSession;
            this.newSession = newSession;
        }

        @Override
        public void onCompleted() {
            // The count check skips the delete when the old table is already empty, which is the
            // case on every launch after a successful copy.
            if (oldSession.count() > 0) {
                oldSession.deleteAll();
            }
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(List<T> items) {
            if (!items.isEmpty()) {
                newSession.insertOrReplaceInTx(items);
            }
        }
    }
}
