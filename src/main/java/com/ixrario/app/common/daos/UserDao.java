/*
 * Maps User objects to rows of the SQLite table USER for the greenDAO framework, turning each
 * field into a column and back. createTable and dropTable manage the schema and its two indexes.
 * The two bindValues overloads write an entity's fields into a prepared statement, and the two
 * readEntity methods build or refresh a User from a cursor row. All of them share column
 * positions: the field with property ordinal n is read at cursor offset + n and bound at statement
 * index n + 1. Adding, removing or moving a column therefore means changing Properties, the CREATE
 * TABLE text, both bindValues methods and both readEntity methods together.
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
 * Extends AbstractDao keyed by the Long id; the base class runs inserts, loads and updates and
 * calls back into the overrides below for binding values, reading rows and handling keys.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Holds the same name that createTable and dropTable write out as a quoted literal, so a
     * rename has to touch all three places.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property records its ordinal, Java type, field name, whether it is the primary key,
         * and its column name. The ordinal is the column's position: Id at 0 is read at offset + 0
         * and bound at index 1. Only Id is flagged as primary key, and it maps to the column _id
         * rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Email is a plain String, but its column is NOT NULL and carries a unique index, so every
         * stored user needs a distinct, non-null email.
         */
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property HomePhone = new Property(2, String.class, "homePhone", false, "HOME_PHONE");
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(4, String.class, "lastName", false, "LAST_NAME");
        /**
         * Date properties are kept in INTEGER columns holding Date.getTime() milliseconds; a null
         * Date leaves the column NULL.
         */
        public final static Property LastUsage = new Property(5, Date.class, "lastUsage", false, "LAST_USAGE");
        /**
         * Properties with a primitive type (long, boolean, int) map to NOT NULL columns and are
         * bound on every write without a null check.
         */
        public final static Property HandOrientation = new Property(6, long.class, "handOrientation", false, "HAND_ORIENTATION");
        public final static Property AssignmentsCount = new Property(7, long.class, "assignmentsCount", false, "ASSIGNMENTS_COUNT");
        public final static Property ActiveAssignmentsCount = new Property(8, long.class, "activeAssignmentsCount", false, "ACTIVE_ASSIGNMENTS_COUNT");
        /**
         * Boolean properties become INTEGER NOT NULL columns holding 1 for true and 0 for false.
         */
        public final static Property HasFlashcards = new Property(9, boolean.class, "hasFlashcards", false, "HAS_FLASHCARDS");
        public final static Property HasMBEVideo = new Property(10, boolean.class, "hasMBEVideo", false, "HAS_MBEVIDEO");
        public final static Property HasVideos = new Property(11, boolean.class, "hasVideos", false, "HAS_VIDEOS");
        /**
         * Kept as TEXT rather than a number; nothing in this class parses or validates it.
         */
        public final static Property OutstandingBalance = new Property(12, String.class, "outstandingBalance", false, "OUTSTANDING_BALANCE");
        public final static Property Videos = new Property(13, String.class, "videos", false, "VIDEOS");
        public final static Property Address = new Property(14, String.class, "address", false, "ADDRESS");
        public final static Property City = new Property(15, String.class, "city", false, "CITY");
        public final static Property ZipCode = new Property(16, String.class, "zipCode", false, "ZIP_CODE");
        /**
         * Long properties other than Id are nullable: a null is left unbound on write, and the
         * isNull check in readEntity turns the NULL column back into null.
         */
        public final static Property Country = new Property(17, Long.class, "country", false, "COUNTRY");
        public final static Property LawSchool = new Property(18, Long.class, "lawSchool", false, "LAW_SCHOOL");
        public final static Property Region = new Property(19, Long.class, "region", false, "REGION");
        public final static Property FlashcardsBarSession = new Property(20, Long.class, "flashcardsBarSession", false, "FLASHCARDS_BAR_SESSION");
        public final static Property FlashcardsStart = new Property(21, Date.class, "flashcardsStart", false, "FLASHCARDS_START");
        public final static Property FlashcardsUseAllDates = new Property(22, boolean.class, "flashcardsUseAllDates", false, "FLASHCARDS_USE_ALL_DATES");
        public final static Property OptionChartEnd = new Property(23, Date.class, "optionChartEnd", false, "OPTION_CHART_END");
        public final static Property OptionDateModified = new Property(24, Date.class, "optionDateModified", false, "OPTION_DATE_MODIFIED");
        /**
         * A plain long count stored unchanged; no unit conversion happens in this class.
         */
        public final static Property OptionExamLengthSeconds = new Property(25, long.class, "optionExamLengthSeconds", false, "OPTION_EXAM_LENGTH_SECONDS");
        public final static Property OptionPerformanceType = new Property(26, long.class, "optionPerformanceType", false, "OPTION_PERFORMANCE_TYPE");
        public final static Property OptionChartStart = new Property(27, Date.class, "optionChartStart", false, "OPTION_CHART_START");
        public final static Property QuizExcludeOPE = new Property(28, boolean.class, "quizExcludeOPE", false, "QUIZ_EXCLUDE_OPE");
        public final static Property QuizExcludeAID = new Property(29, boolean.class, "quizExcludeAID", false, "QUIZ_EXCLUDE_AID");
        public final static Property QuizShowInfo = new Property(30, boolean.class, "quizShowInfo", false, "QUIZ_SHOW_INFO");
        public final static Property QuizShowTimer = new Property(31, boolean.class, "quizShowTimer", false, "QUIZ_SHOW_TIMER");
        public final static Property QuizShowInstructions = new Property(32, boolean.class, "quizShowInstructions", false, "QUIZ_SHOW_INSTRUCTIONS");
        public final static Property QuizEnableHighlight = new Property(33, boolean.class, "quizEnableHighlight", false, "QUIZ_ENABLE_HIGHLIGHT");
        public final static Property SubjectCivilProcedure = new Property(34, boolean.class, "subjectCivilProcedure", false, "SUBJECT_CIVIL_PROCEDURE");
        public final static Property SubjectConstitutionalLaw = new Property(35, boolean.class, "subjectConstitutionalLaw", false, "SUBJECT_CONSTITUTIONAL_LAW");
        public final static Property SubjectContracts = new Property(36, boolean.class, "subjectContracts", false, "SUBJECT_CONTRACTS");
        public final static Property SubjectCriminalLaw = new Property(37, boolean.class, "subjectCriminalLaw", false, "SUBJECT_CRIMINAL_LAW");
        public final static Property SubjectEvidence = new Property(38, boolean.class, "subjectEvidence", false, "SUBJECT_EVIDENCE");
        public final static Property SubjectRealProperty = new Property(39, boolean.class, "subjectRealProperty", false, "SUBJECT_REAL_PROPERTY");
        public final static Property SubjectTorts = new Property(40, boolean.class, "subjectTorts", false, "SUBJECT_TORTS");
        public final static Property AndroidTourShowPE = new Property(41, boolean.class, "androidTourShowPE", false, "ANDROID_TOUR_SHOW_PE");
        public final static Property AndroidTourShowPQ = new Property(42, boolean.class, "androidTourShowPQ", false, "ANDROID_TOUR_SHOW_PQ");
        public final static Property IosTourShowPQ = new Property(43, boolean.class, "iosTourShowPQ", false, "IOS_TOUR_SHOW_PQ");
        public final static Property IosTourShowPE = new Property(44, boolean.class, "iosTourShowPE", false, "IOS_TOUR_SHOW_PE");
        public final static Property IosTourShowFlashcards = new Property(45, boolean.class, "iosTourShowFlashcards", false, "IOS_TOUR_SHOW_FLASHCARDS");
        /**
         * Boxed Integer, unlike the int of AppLaunches below: this column may hold NULL and reads
         * back as null, while the int columns are NOT NULL and read straight with getInt.
         */
        public final static Property AndroidAppVersionRequestedReview = new Property(46, Integer.class, "androidAppVersionRequestedReview", false, "ANDROID_APP_VERSION_REQUESTED_REVIEW");
        public final static Property IosAppVersionRequestedReview = new Property(47, Integer.class, "iosAppVersionRequestedReview", false, "IOS_APP_VERSION_REQUESTED_REVIEW");
        public final static Property AppLaunches = new Property(48, int.class, "appLaunches", false, "APP_LAUNCHES");
        public final static Property AppReviewDeclineCount = new Property(49, int.class, "appReviewDeclineCount", false, "APP_REVIEW_DECLINE_COUNT");
        public final static Property AppReviewLastDeclineDate = new Property(50, Date.class, "appReviewLastDeclineDate", false, "APP_REVIEW_LAST_DECLINE_DATE");
    }

    /**
     * The session passed to the constructor, kept so attachEntity can hand it to each User this
     * DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * The session goes both to AbstractDao and into the daoSession field.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix feeds the table statement and both index statements, so when ifNotExists
        // is true a repeated call leaves the existing table and indexes alone instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column list mirrors the Properties ordinals one for one. The NOT NULL markers cover
        // _id, EMAIL and every primitive-typed property. Because _id is INTEGER PRIMARY KEY it is
        // SQLite's rowid alias, which updateKeyAfterInsert relies on.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"EMAIL\" TEXT NOT NULL ," + // 1: email
                "\"HOME_PHONE\" TEXT," + // 2: homePhone
                "\"FIRST_NAME\" TEXT," + // 3: firstName
                "\"LAST_NAME\" TEXT," + // 4: lastName
                "\"LAST_USAGE\" INTEGER," + // 5: lastUsage
                "\"HAND_ORIENTATION\" INTEGER NOT NULL ," + // 6: handOrientation
                "\"ASSIGNMENTS_COUNT\" INTEGER NOT NULL ," + // 7: assignmentsCount
                "\"ACTIVE_ASSIGNMENTS_COUNT\" INTEGER NOT NULL ," + // 8: activeAssignmentsCount
                "\"HAS_FLASHCARDS\" INTEGER NOT NULL ," + // 9: hasFlashcards
                "\"HAS_MBEVIDEO\" INTEGER NOT NULL ," + // 10: hasMBEVideo
                "\"HAS_VIDEOS\" INTEGER NOT NULL ," + // 11: hasVideos
                "\"OUTSTANDING_BALANCE\" TEXT," + // 12: outstandingBalance
                "\"VIDEOS\" TEXT," + // 13: videos
                "\"ADDRESS\" TEXT," + // 14: address
                "\"CITY\" TEXT," + // 15: city
                "\"ZIP_CODE\" TEXT," + // 16: zipCode
                "\"COUNTRY\" INTEGER," + // 17: country
                "\"LAW_SCHOOL\" INTEGER," + // 18: lawSchool
                "\"REGION\" INTEGER," + // 19: region
                "\"FLASHCARDS_BAR_SESSION\" INTEGER," + // 20: flashcardsBarSession
                "\"FLASHCARDS_START\" INTEGER," + // 21: flashcardsStart
                "\"FLASHCARDS_USE_ALL_DATES\" INTEGER NOT NULL ," + // 22: flashcardsUseAllDates
                "\"OPTION_CHART_END\" INTEGER," + // 23: optionChartEnd
                "\"OPTION_DATE_MODIFIED\" INTEGER," + // 24: optionDateModified
                "\"OPTION_EXAM_LENGTH_SECONDS\" INTEGER NOT NULL ," + // 25: optionExamLengthSeconds
                "\"OPTION_PERFORMANCE_TYPE\" INTEGER NOT NULL ," + // 26: optionPerformanceType
                "\"OPTION_CHART_START\" INTEGER," + // 27: optionChartStart
                "\"QUIZ_EXCLUDE_OPE\" INTEGER NOT NULL ," + // 28: quizExcludeOPE
                "\"QUIZ_EXCLUDE_AID\" INTEGER NOT NULL ," + // 29: quizExcludeAID
                "\"QUIZ_SHOW_INFO\" INTEGER NOT NULL ," + // 30: quizShowInfo
                "\"QUIZ_SHOW_TIMER\" INTEGER NOT NULL ," + // 31: quizShowTimer
                "\"QUIZ_SHOW_INSTRUCTIONS\" INTEGER NOT NULL ," + // 32: quizShowInstructions
                "\"QUIZ_ENABLE_HIGHLIGHT\" INTEGER NOT NULL ," + // 33: quizEnableHighlight
                "\"SUBJECT_CIVIL_PROCEDURE\" INTEGER NOT NULL ," + // 34: subjectCivilProcedure
                "\"SUBJECT_CONSTITUTIONAL_LAW\" INTEGER NOT NULL ," + // 35: subjectConstitutionalLaw
                "\"SUBJECT_CONTRACTS\" INTEGER NOT NULL ," + // 36: subjectContracts
                "\"SUBJECT_CRIMINAL_LAW\" INTEGER NOT NULL ," + // 37: subjectCriminalLaw
                "\"SUBJECT_EVIDENCE\" INTEGER NOT NULL ," + // 38: subjectEvidence
                "\"SUBJECT_REAL_PROPERTY\" INTEGER NOT NULL ," + // 39: subjectRealProperty
                "\"SUBJECT_TORTS\" INTEGER NOT NULL ," + // 40: subjectTorts
                "\"ANDROID_TOUR_SHOW_PE\" INTEGER NOT NULL ," + // 41: androidTourShowPE
                "\"ANDROID_TOUR_SHOW_PQ\" INTEGER NOT NULL ," + // 42: androidTourShowPQ
                "\"IOS_TOUR_SHOW_PQ\" INTEGER NOT NULL ," + // 43: iosTourShowPQ
                "\"IOS_TOUR_SHOW_PE\" INTEGER NOT NULL ," + // 44: iosTourShowPE
                "\"IOS_TOUR_SHOW_FLASHCARDS\" INTEGER NOT NULL ," + // 45: iosTourShowFlashcards
                "\"ANDROID_APP_VERSION_REQUESTED_REVIEW\" INTEGER," + // 46: androidAppVersionRequestedReview
                "\"IOS_APP_VERSION_REQUESTED_REVIEW\" INTEGER," + // 47: iosAppVersionRequestedReview
                "\"APP_LAUNCHES\" INTEGER NOT NULL ," + // 48: appLaunches
                "\"APP_REVIEW_DECLINE_COUNT\" INTEGER NOT NULL ," + // 49: appReviewDeclineCount
                "\"APP_REVIEW_LAST_DECLINE_DATE\" INTEGER);"); // 50: appReviewLastDeclineDate
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USER_EMAIL ON \"USER\"" +
                " (\"EMAIL\" ASC);");
        // The unique EMAIL index above makes SQLite reject a second row with an email that is
        // already stored. This LAST_USAGE index is not unique and only speeds filtering and
        // ordering on that column; NULL values are allowed in it.
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_LAST_USAGE ON \"USER\"" +
                " (\"LAST_USAGE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Indexes need no separate drop, since SQLite removes a table's indexes along with the
        // table. With ifExists false, dropping a table that is not there makes SQLite report an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity, binding column n at index n + 1. This
     * overload works with greenDAO's DatabaseStatement wrapper and must stay identical to the
     * SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first matters because statements are reused. A nullable field that is null is
        // simply skipped, and without the clear it would keep the value bound for the previous
        // entity instead of becoming NULL.
        stmt.clearBindings();
        // Id goes to index 1 (ordinal 0) and email to index 2; neither is null-checked, matching
        // their NOT NULL columns.
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getEmail());
 
        // Nullable Strings are bound only when present; a skipped index stays NULL after the
        // clearBindings call above.
        String homePhone = entity.getHomePhone();
        if (homePhone != null) {
            stmt.bindString(3, homePhone);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }
 
        // Dates are stored as epoch milliseconds: a lastUsage of new Date(1500) is bound as 1500,
        // and readEntity turns 1500 back into an equal Date.
        java.util.Date lastUsage = entity.getLastUsage();
        if (lastUsage != null) {
            stmt.bindLong(6, lastUsage.getTime());
        }
        // Primitive long fields are bound as they are, with no null check needed.
        stmt.bindLong(7, entity.getHandOrientation());
        stmt.bindLong(8, entity.getAssignmentsCount());
        stmt.bindLong(9, entity.getActiveAssignmentsCount());
        // Booleans are written as 1L or 0L; readEntity treats any nonzero value as true.
        stmt.bindLong(10, entity.getHasFlashcards() ? 1L: 0L);
        stmt.bindLong(11, entity.getHasMBEVideo() ? 1L: 0L);
        stmt.bindLong(12, entity.getHasVideos() ? 1L: 0L);
 
        String outstandingBalance = entity.getOutstandingBalance();
        if (outstandingBalance != null) {
            stmt.bindString(13, outstandingBalance);
        }
 
        String videos = entity.getVideos();
        if (videos != null) {
            stmt.bindString(14, videos);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(15, address);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(17, zipCode);
        }
 
        // Nullable Long fields are unboxed into bindLong only after the null check, so a null
        // never reaches the unboxing.
        Long country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(18, country);
        }
 
        Long lawSchool = entity.getLawSchool();
        if (lawSchool != null) {
            stmt.bindLong(19, lawSchool);
        }
 
        Long region = entity.getRegion();
        if (region != null) {
            stmt.bindLong(20, region);
        }
 
        Long flashcardsBarSession = entity.getFlashcardsBarSession();
        if (flashcardsBarSession != null) {
            stmt.bindLong(21, flashcardsBarSession);
        }
 
        // The index still equals ordinal + 1 here: flashcardsStart has ordinal 21 and binds at 22,
        // and the always-bound flag after it takes 23.
        java.util.Date flashcardsStart = entity.getFlashcardsStart();
        if (flashcardsStart != null) {
            stmt.bindLong(22, flashcardsStart.getTime());
        }
        stmt.bindLong(23, entity.getFlashcardsUseAllDates() ? 1L: 0L);
 
        java.util.Date optionChartEnd = entity.getOptionChartEnd();
        if (optionChartEnd != null) {
            stmt.bindLong(24, optionChartEnd.getTime());
        }
 
        java.util.Date optionDateModified = entity.getOptionDateModified();
        if (optionDateModified != null) {
            stmt.bindLong(25, optionDateModified.getTime());
        }
        // Two NOT NULL longs at indices 26 and 27 (ordinals 25 and 26), bound unchanged.
        stmt.bindLong(26, entity.getOptionExamLengthSeconds());
        stmt.bindLong(27, entity.getOptionPerformanceType());
 
        java.util.Date optionChartStart = entity.getOptionChartStart();
        if (optionChartStart != null) {
            stmt.bindLong(28, optionChartStart.getTime());
        }
        // Indices 29 to 46 cover the eighteen boolean flags with ordinals 28 to 45, each written
        // as 1 or 0.
        stmt.bindLong(29, entity.getQuizExcludeOPE() ? 1L: 0L);
        stmt.bindLong(30, entity.getQuizExcludeAID() ? 1L: 0L);
        stmt.bindLong(31, entity.getQuizShowInfo() ? 1L: 0L);
        stmt.bindLong(32, entity.getQuizShowTimer() ? 1L: 0L);
        stmt.bindLong(33, entity.getQuizShowInstructions() ? 1L: 0L);
        stmt.bindLong(34, entity.getQuizEnableHighlight() ? 1L: 0L);
        stmt.bindLong(35, entity.getSubjectCivilProcedure() ? 1L: 0L);
        stmt.bindLong(36, entity.getSubjectConstitutionalLaw() ? 1L: 0L);
        stmt.bindLong(37, entity.getSubjectContracts() ? 1L: 0L);
        stmt.bindLong(38, entity.getSubjectCriminalLaw() ? 1L: 0L);
        stmt.bindLong(39, entity.getSubjectEvidence() ? 1L: 0L);
        stmt.bindLong(40, entity.getSubjectRealProperty() ? 1L: 0L);
        stmt.bindLong(41, entity.getSubjectTorts() ? 1L: 0L);
        stmt.bindLong(42, entity.getAndroidTourShowPE() ? 1L: 0L);
        stmt.bindLong(43, entity.getAndroidTourShowPQ() ? 1L: 0L);
        stmt.bindLong(44, entity.getIosTourShowPQ() ? 1L: 0L);
        stmt.bindLong(45, entity.getIosTourShowPE() ? 1L: 0L);
        stmt.bindLong(46, entity.getIosTourShowFlashcards() ? 1L: 0L);
 
        // Integer values widen to long for bindLong; a null leaves index 47 (and 48 below) NULL.
        Integer androidAppVersionRequestedReview = entity.getAndroidAppVersionRequestedReview();
        if (androidAppVersionRequestedReview != null) {
            stmt.bindLong(47, androidAppVersionRequestedReview);
        }
 
        Integer iosAppVersionRequestedReview = entity.getIosAppVersionRequestedReview();
        if (iosAppVersionRequestedReview != null) {
            stmt.bindLong(48, iosAppVersionRequestedReview);
        }
        // The int counters widen to long and are always bound, matching their NOT NULL columns.
        stmt.bindLong(49, entity.getAppLaunches());
        stmt.bindLong(50, entity.getAppReviewDeclineCount());
 
        // Index 51 is the last of the 51 columns (ordinal 50), so the statement must have at least
        // 51 parameters.
        java.util.Date appReviewLastDeclineDate = entity.getAppReviewLastDeclineDate();
        if (appReviewLastDeclineDate != null) {
            stmt.bindLong(51, appReviewLastDeclineDate.getTime());
        }
    }

    /**
     * Performs the same binding as the overload above, but for a raw Android SQLiteStatement. Any
     * change to one must be made in the other, or writes through the two paths would store
     * different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Cleared for the same reason as above: skipped nullable fields must end up NULL, not keep
        // values from an earlier entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getEmail());
 
        String homePhone = entity.getHomePhone();
        if (homePhone != null) {
            stmt.bindString(3, homePhone);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }
 
        // Same millisecond encoding as the other overload, so rows written through either path
        // read back alike.
        java.util.Date lastUsage = entity.getLastUsage();
        if (lastUsage != null) {
            stmt.bindLong(6, lastUsage.getTime());
        }
        stmt.bindLong(7, entity.getHandOrientation());
        stmt.bindLong(8, entity.getAssignmentsCount());
        stmt.bindLong(9, entity.getActiveAssignmentsCount());
        stmt.bindLong(10, entity.getHasFlashcards() ? 1L: 0L);
        stmt.bindLong(11, entity.getHasMBEVideo() ? 1L: 0L);
        stmt.bindLong(12, entity.getHasVideos() ? 1L: 0L);
 
        String outstandingBalance = entity.getOutstandingBalance();
        if (outstandingBalance != null) {
            stmt.bindString(13, outstandingBalance);
        }
 
        String videos = entity.getVideos();
        if (videos != null) {
            stmt.bindString(14, videos);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(15, address);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(17, zipCode);
        }
 
        // Same null-guarded unboxing as above; binding a null Long here would fail on unboxing.
        Long country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(18, country);
        }
 
        Long lawSchool = entity.getLawSchool();
        if (lawSchool != null) {
            stmt.bindLong(19, lawSchool);
        }
 
        Long region = entity.getRegion();
        if (region != null) {
            stmt.bindLong(20, region);
        }
 
        Long flashcardsBarSession = entity.getFlashcardsBarSession();
        if (flashcardsBarSession != null) {
            stmt.bindLong(21, flashcardsBarSession);
        }
 
        java.util.Date flashcardsStart = entity.getFlashcardsStart();
        if (flashcardsStart != null) {
            stmt.bindLong(22, flashcardsStart.getTime());
        }
        stmt.bindLong(23, entity.getFlashcardsUseAllDates() ? 1L: 0L);
 
        java.util.Date optionChartEnd = entity.getOptionChartEnd();
        if (optionChartEnd != null) {
            stmt.bindLong(24, optionChartEnd.getTime());
        }
 
        java.util.Date optionDateModified = entity.getOptionDateModified();
        if (optionDateModified != null) {
            stmt.bindLong(25, optionDateModified.getTime());
        }
        stmt.bindLong(26, entity.getOptionExamLengthSeconds());
        stmt.bindLong(27, entity.getOptionPerformanceType());
 
        java.util.Date optionChartStart = entity.getOptionChartStart();
        if (optionChartStart != null) {
            stmt.bindLong(28, optionChartStart.getTime());
        }
        stmt.bindLong(29, entity.getQuizExcludeOPE() ? 1L: 0L);
        stmt.bindLong(30, entity.getQuizExcludeAID() ? 1L: 0L);
        stmt.bindLong(31, entity.getQuizShowInfo() ? 1L: 0L);
        stmt.bindLong(32, entity.getQuizShowTimer() ? 1L: 0L);
        stmt.bindLong(33, entity.getQuizShowInstructions() ? 1L: 0L);
        stmt.bindLong(34, entity.getQuizEnableHighlight() ? 1L: 0L);
        stmt.bindLong(35, entity.getSubjectCivilProcedure() ? 1L: 0L);
        stmt.bindLong(36, entity.getSubjectConstitutionalLaw() ? 1L: 0L);
        stmt.bindLong(37, entity.getSubjectContracts() ? 1L: 0L);
        stmt.bindLong(38, entity.getSubjectCriminalLaw() ? 1L: 0L);
        stmt.bindLong(39, entity.getSubjectEvidence() ? 1L: 0L);
        stmt.bindLong(40, entity.getSubjectRealProperty() ? 1L: 0L);
        stmt.bindLong(41, entity.getSubjectTorts() ? 1L: 0L);
        stmt.bindLong(42, entity.getAndroidTourShowPE() ? 1L: 0L);
        stmt.bindLong(43, entity.getAndroidTourShowPQ() ? 1L: 0L);
        stmt.bindLong(44, entity.getIosTourShowPQ() ? 1L: 0L);
        stmt.bindLong(45, entity.getIosTourShowPE() ? 1L: 0L);
        stmt.bindLong(46, entity.getIosTourShowFlashcards() ? 1L: 0L);
 
        // Integer nullable values are widened to long exactly as in the DatabaseStatement
        // overload.
        Integer androidAppVersionRequestedReview = entity.getAndroidAppVersionRequestedReview();
        if (androidAppVersionRequestedReview != null) {
            stmt.bindLong(47, androidAppVersionRequestedReview);
        }
 
        Integer iosAppVersionRequestedReview = entity.getIosAppVersionRequestedReview();
        if (iosAppVersionRequestedReview != null) {
            stmt.bindLong(48, iosAppVersionRequestedReview);
        }
        stmt.bindLong(49, entity.getAppLaunches());
        stmt.bindLong(50, entity.getAppReviewDeclineCount());
 
        // The final optional date at index 51 closes the binding list in both overloads.
        java.util.Date appReviewLastDeclineDate = entity.getAppReviewLastDeclineDate();
        if (appReviewLastDeclineDate != null) {
            stmt.bindLong(51, appReviewLastDeclineDate.getTime());
        }
    }

    /**
     * A hook the base class calls for each User it attaches. After the base behaviour runs, the
     * entity receives the session held in daoSession.
     */
    @Override
    protected final void attachEntity(User entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is the first column of the row segment, read as a long. The offset lets the USER
     * columns start partway through a wider cursor row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is made, matching the NOT NULL _id column.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User through the constructor that takes all 51 values in ordinal order,
        // reading column n at offset + n. Nullable columns are tested with isNull first, because
        // getLong alone could not tell a NULL from a stored 0. Flags use getShort(...) != 0, so a
        // stored 1 gives true and 0 gives false. Id and email are read directly because their
        // columns are NOT NULL.
        User entity = new User( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // email
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // homePhone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastUsage
            cursor.getLong(offset + 6), // handOrientation
            cursor.getLong(offset + 7), // assignmentsCount
            cursor.getLong(offset + 8), // activeAssignmentsCount
            cursor.getShort(offset + 9) != 0, // hasFlashcards
            cursor.getShort(offset + 10) != 0, // hasMBEVideo
            cursor.getShort(offset + 11) != 0, // hasVideos
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // outstandingBalance
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // videos
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // address
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // city
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // zipCode
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // country
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // lawSchool
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // region
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // flashcardsBarSession
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // flashcardsStart
            cursor.getShort(offset + 22) != 0, // flashcardsUseAllDates
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // optionChartEnd
            cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)), // optionDateModified
            cursor.getLong(offset + 25), // optionExamLengthSeconds
            cursor.getLong(offset + 26), // optionPerformanceType
            cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)), // optionChartStart
            cursor.getShort(offset + 28) != 0, // quizExcludeOPE
            cursor.getShort(offset + 29) != 0, // quizExcludeAID
            cursor.getShort(offset + 30) != 0, // quizShowInfo
            cursor.getShort(offset + 31) != 0, // quizShowTimer
            cursor.getShort(offset + 32) != 0, // quizShowInstructions
            cursor.getShort(offset + 33) != 0, // quizEnableHighlight
            cursor.getShort(offset + 34) != 0, // subjectCivilProcedure
            cursor.getShort(offset + 35) != 0, // subjectConstitutionalLaw
            cursor.getShort(offset + 36) != 0, // subjectContracts
            cursor.getShort(offset + 37) != 0, // subjectCriminalLaw
            cursor.getShort(offset + 38) != 0, // subjectEvidence
            cursor.getShort(offset + 39) != 0, // subjectRealProperty
            cursor.getShort(offset + 40) != 0, // subjectTorts
            cursor.getShort(offset + 41) != 0, // androidTourShowPE
            cursor.getShort(offset + 42) != 0, // androidTourShowPQ
            cursor.getShort(offset + 43) != 0, // iosTourShowPQ
            cursor.getShort(offset + 44) != 0, // iosTourShowPE
            cursor.getShort(offset + 45) != 0, // iosTourShowFlashcards
            cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46), // androidAppVersionRequestedReview
            cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47), // iosAppVersionRequestedReview
            cursor.getInt(offset + 48), // appLaunches
            cursor.getInt(offset + 49), // appReviewDeclineCount
            cursor.isNull(offset + 50) ? null : new java.util.Date(cursor.getLong(offset + 50)) // appReviewLastDeclineDate
        );
        // readEntity itself does not call attachEntity, so the returned User has no session set by
        // this method.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing User in place with the same offset-based reads as the constructor
        // path, including its id. Every field is overwritten, so values changed in memory but not
        // yet saved are replaced by the row's values.
        entity.setId(cursor.getLong(offset + 0));
        entity.setEmail(cursor.getString(offset + 1));
        entity.setHomePhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // As in the other readEntity, a NULL date column becomes null, and any other value becomes
        // a Date built from its stored milliseconds.
        entity.setLastUsage(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setHandOrientation(cursor.getLong(offset + 6));
        entity.setAssignmentsCount(cursor.getLong(offset + 7));
        entity.setActiveAssignmentsCount(cursor.getLong(offset + 8));
        // Flags again use getShort(...) != 0, so a stored 2 would also read as true.
        entity.setHasFlashcards(cursor.getShort(offset + 9) != 0);
        entity.setHasMBEVideo(cursor.getShort(offset + 10) != 0);
        entity.setHasVideos(cursor.getShort(offset + 11) != 0);
        entity.setOutstandingBalance(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVideos(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAddress(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCity(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setZipCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // The isNull guard keeps a NULL country as null instead of letting getLong return a number
        // for it.
        entity.setCountry(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setLawSchool(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setRegion(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setFlashcardsBarSession(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setFlashcardsStart(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setFlashcardsUseAllDates(cursor.getShort(offset + 22) != 0);
        entity.setOptionChartEnd(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setOptionDateModified(cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)));
        entity.setOptionExamLengthSeconds(cursor.getLong(offset + 25));
        entity.setOptionPerformanceType(cursor.getLong(offset + 26));
        entity.setOptionChartStart(cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)));
        entity.setQuizExcludeOPE(cursor.getShort(offset + 28) != 0);
        entity.setQuizExcludeAID(cursor.getShort(offset + 29) != 0);
        entity.setQuizShowInfo(cursor.getShort(offset + 30) != 0);
        entity.setQuizShowTimer(cursor.getShort(offset + 31) != 0);
        entity.setQuizShowInstructions(cursor.getShort(offset + 32) != 0);
        entity.setQuizEnableHighlight(cursor.getShort(offset + 33) != 0);
        entity.setSubjectCivilProcedure(cursor.getShort(offset + 34) != 0);
        entity.setSubjectConstitutionalLaw(cursor.getShort(offset + 35) != 0);
        entity.setSubjectContracts(cursor.getShort(offset + 36) != 0);
        entity.setSubjectCriminalLaw(cursor.getShort(offset + 37) != 0);
        entity.setSubjectEvidence(cursor.getShort(offset + 38) != 0);
        entity.setSubjectRealProperty(cursor.getShort(offset + 39) != 0);
        entity.setSubjectTorts(cursor.getShort(offset + 40) != 0);
        entity.setAndroidTourShowPE(cursor.getShort(offset + 41) != 0);
        entity.setAndroidTourShowPQ(cursor.getShort(offset + 42) != 0);
        entity.setIosTourShowPQ(cursor.getShort(offset + 43) != 0);
        entity.setIosTourShowPE(cursor.getShort(offset + 44) != 0);
        entity.setIosTourShowFlashcards(cursor.getShort(offset + 45) != 0);
        // Nullable ints use the same isNull guard; getInt is only reached for a non-NULL column.
        entity.setAndroidAppVersionRequestedReview(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46));
        entity.setIosAppVersionRequestedReview(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47));
        entity.setAppLaunches(cursor.getInt(offset + 48));
        entity.setAppReviewDeclineCount(cursor.getInt(offset + 49));
        // The last setter reads ordinal 50, so the cursor must supply offset + 51 columns for a
        // full refresh.
        entity.setAppReviewLastDeclineDate(cursor.isNull(offset + 50) ? null : new java.util.Date(cursor.getLong(offset + 50)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // After an insert, SQLite reports the new rowid. Because _id is INTEGER PRIMARY KEY, that
        // rowid is the id: binding id 42 into _id yields rowId 42. The value is written back into
        // the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key here rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // An entity counts as having a key only when getId returns a non-null value.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // User entities are declared updatable to the base class; this override never returns
        // false.
        return true;
    }
    
}
