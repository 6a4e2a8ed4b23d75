/*
 * Builds one unit of work over the shared database. For each entity type it takes the DaoConfig
 * that DaoMaster registered, clones it, and gives the clone its own identity scope of the
 * requested type. It then builds the DAO on that clone, with this session as owner, and registers
 * the DAO under its entity class. DaoMaster.newSession supplies the database and config map, so
 * each DAO class looked up here must have been registered there. Entities loaded through a
 * session's DAOs stay cached in that session's scopes until clear() empties them, and the getters
 * hand out the DAOs created once in the constructor.
 */
package com.ixrario.app.common.daos;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends AbstractDaoSession, whose registerDao map lets callers insert, update, load or delete an
 * entity through the session by its class alone, routed to the DAO registered for that class.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs. Each holds this session's own identity scope,
     * which is why clear() works on these and not on the DAOs.
     */
    private final DaoConfig answerDaoConfig;
    private final DaoConfig assignmentDaoConfig;
    private final DaoConfig barExamDateDaoConfig;
    private final DaoConfig countryDaoConfig;
    private final DaoConfig deletedExamDaoConfig;
    private final DaoConfig examDaoConfig;
    private final DaoConfig flashcardDaoConfig;
    private final DaoConfig flashcardAnswerDaoConfig;
    private final DaoConfig flashcardAnswersNoteDaoConfig;
    private final DaoConfig flashcardSubjectDaoConfig;
    private final DaoConfig lawSchoolDaoConfig;
    private final DaoConfig nCBEExamDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig referralDaoConfig;
    private final DaoConfig referralPaymentDaoConfig;
    private final DaoConfig regionDaoConfig;
    private final DaoConfig retakerExamDaoConfig;
    private final DaoConfig sproutVideoDaoConfig;
    private final DaoConfig sproutVideoSubtitleDaoConfig;
    private final DaoConfig subjectDaoConfig;
    private final DaoConfig topicDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userActivityDaoConfig;
    private final DaoConfig userSessionDaoConfig;
    private final DaoConfig videoLectureDaoConfig;
    private final DaoConfig videoSubjectDaoConfig;

    /**
     * One DAO per entity. Each is created once in the constructor and never replaced, so every
     * getter returns the same instance for the session's whole life.
     */
    private final AnswerDao answerDao;
    private final AssignmentDao assignmentDao;
    private final BarExamDateDao barExamDateDao;
    private final CountryDao countryDao;
    private final DeletedExamDao deletedExamDao;
    private final ExamDao examDao;
    private final FlashcardDao flashcardDao;
    private final FlashcardAnswerDao flashcardAnswerDao;
    private final FlashcardAnswersNoteDao flashcardAnswersNoteDao;
    private final FlashcardSubjectDao flashcardSubjectDao;
    private final LawSchoolDao lawSchoolDao;
    private final NCBEExamDao nCBEExamDao;
    private final QuestionDao questionDao;
    private final ReferralDao referralDao;
    private final ReferralPaymentDao referralPaymentDao;
    private final RegionDao regionDao;
    private final RetakerExamDao retakerExamDao;
    private final SproutVideoDao sproutVideoDao;
    private final SproutVideoSubtitleDao sproutVideoSubtitleDao;
    private final SubjectDao subjectDao;
    private final TopicDao topicDao;
    private final UserDao userDao;
    private final UserActivityDao userActivityDao;
    private final UserSessionDao userSessionDao;
    private final VideoLectureDao videoLectureDao;
    private final VideoSubjectDao videoSubjectDao;

    /**
     * Runs three passes in a fixed order. Configs come first, because each DAO constructor takes
     * its config; DAOs come second; entity-class registration comes last, because registerDao
     * needs the finished DAO. type decides the kind of cache every DAO of this session gets, and
     * daoConfigMap must hold an entry for each DAO class read below.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // Stores the database in the base session, which uses it for its transaction helpers such
        // as runInTx.
        super(db);

        // Cloning leaves the master's config untouched, so several sessions made from one
        // DaoMaster do not share cached entities. If the map has no entry, get returns null and
        // clone throws NullPointerException.
        answerDaoConfig = daoConfigMap.get(AnswerDao.class).clone();
        // Must follow the clone, so the scope lands on this session's copy only. With
        // IdentityScopeType.None no cache is set up at all.
        answerDaoConfig.initIdentityScope(type);

        assignmentDaoConfig = daoConfigMap.get(AssignmentDao.class).clone();
        assignmentDaoConfig.initIdentityScope(type);

        barExamDateDaoConfig = daoConfigMap.get(BarExamDateDao.class).clone();
        barExamDateDaoConfig.initIdentityScope(type);

        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        countryDaoConfig.initIdentityScope(type);

        deletedExamDaoConfig = daoConfigMap.get(DeletedExamDao.class).clone();
        deletedExamDaoConfig.initIdentityScope(type);

        examDaoConfig = daoConfigMap.get(ExamDao.class).clone();
        examDaoConfig.initIdentityScope(type);

        flashcardDaoConfig = daoConfigMap.get(FlashcardDao.class).clone();
        flashcardDaoConfig.initIdentityScope(type);

        flashcardAnswerDaoConfig = daoConfigMap.get(FlashcardAnswerDao.class).clone();
        flashcardAnswerDaoConfig.initIdentityScope(type);

        flashcardAnswersNoteDaoConfig = daoConfigMap.get(FlashcardAnswersNoteDao.class).clone();
        flashcardAnswersNoteDaoConfig.initIdentityScope(type);

        flashcardSubjectDaoConfig = daoConfigMap.get(FlashcardSubjectDao.class).clone();
        flashcardSubjectDaoConfig.initIdentityScope(type);

        lawSchoolDaoConfig = daoConfigMap.get(LawSchoolDao.class).clone();
        lawSchoolDaoConfig.initIdentityScope(type);

        nCBEExamDaoConfig = daoConfigMap.get(NCBEExamDao.class).clone();
        nCBEExamDaoConfig.initIdentityScope(type);

        questionDaoConfig = daoConfigMap.get(QuestionDao.class).clone();
        questionDaoConfig.initIdentityScope(type);

        referralDaoConfig = daoConfigMap.get(ReferralDao.class).clone();
        referralDaoConfig.initIdentityScope(type);

        referralPaymentDaoConfig = daoConfigMap.get(ReferralPaymentDao.class).clone();
        referralPaymentDaoConfig.initIdentityScope(type);

        regionDaoConfig = daoConfigMap.get(RegionDao.class).clone();
        regionDaoConfig.initIdentityScope(type);

        retakerExamDaoConfig = daoConfigMap.get(RetakerExamDao.class).clone();
        retakerExamDaoConfig.initIdentityScope(type);

        sproutVideoDaoConfig = daoConfigMap.get(SproutVideoDao.class).clone();
        sproutVideoDaoConfig.initIdentityScope(type);

        sproutVideoSubtitleDaoConfig = daoConfigMap.get(SproutVideoSubtitleDao.class).clone();
        sproutVideoSubtitleDaoConfig.initIdentityScope(type);

        subjectDaoConfig = daoConfigMap.get(SubjectDao.class).clone();
        subjectDaoConfig.initIdentityScope(type);

        topicDaoConfig = daoConfigMap.get(TopicDao.class).clone();
        topicDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userActivityDaoConfig = daoConfigMap.get(UserActivityDao.class).clone();
        userActivityDaoConfig.initIdentityScope(type);

        userSessionDaoConfig = daoConfigMap.get(UserSessionDao.class).clone();
        userSessionDaoConfig.initIdentityScope(type);

        videoLectureDaoConfig = daoConfigMap.get(VideoLectureDao.class).clone();
        videoLectureDaoConfig.initIdentityScope(type);

        // The order of these lookups need not match the registration order in DaoMaster, since
        // each one goes by class key.
        videoSubjectDaoConfig = daoConfigMap.get(VideoSubjectDao.class).clone();
        videoSubjectDaoConfig.initIdentityScope(type);

        // Each DAO is built on the config cloned above, so its identity cache belongs to this
        // session; the session itself is passed as owner.
        answerDao = new AnswerDao(answerDaoConfig, this);
        assignmentDao = new AssignmentDao(assignmentDaoConfig, this);
        barExamDateDao = new BarExamDateDao(barExamDateDaoConfig, this);
        countryDao = new CountryDao(countryDaoConfig, this);
        deletedExamDao = new DeletedExamDao(deletedExamDaoConfig, this);
        examDao = new ExamDao(examDaoConfig, this);
        flashcardDao = new FlashcardDao(flashcardDaoConfig, this);
        flashcardAnswerDao = new FlashcardAnswerDao(flashcardAnswerDaoConfig, this);
        flashcardAnswersNoteDao = new FlashcardAnswersNoteDao(flashcardAnswersNoteDaoConfig, this);
        flashcardSubjectDao = new FlashcardSubjectDao(flashcardSubjectDaoConfig, this);
        lawSchoolDao = new LawSchoolDao(lawSchoolDaoConfig, this);
        nCBEExamDao = new NCBEExamDao(nCBEExamDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        referralDao = new ReferralDao(referralDaoConfig, this);
        referralPaymentDao = new ReferralPaymentDao(referralPaymentDaoConfig, this);
        regionDao = new RegionDao(regionDaoConfig, this);
        retakerExamDao = new RetakerExamDao(retakerExamDaoConfig, this);
        sproutVideoDao = new SproutVideoDao(sproutVideoDaoConfig, this);
        sproutVideoSubtitleDao = new SproutVideoSubtitleDao(sproutVideoSubtitleDaoConfig, this);
        subjectDao = new SubjectDao(subjectDaoConfig, this);
        topicDao = new TopicDao(topicDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userActivityDao = new UserActivityDao(userActivityDaoConfig, this);
        userSessionDao = new UserSessionDao(userSessionDaoConfig, this);
        videoLectureDao = new VideoLectureDao(videoLectureDaoConfig, this);
        videoSubjectDao = new VideoSubjectDao(videoSubjectDaoConfig, this);

        // Keys are entity classes, not DAO classes. The base session finds the DAO by the runtime
        // class of an entity passed to insert, update or delete, so an entity type left out here
        // cannot go through those session methods.
        registerDao(Answer.class, answerDao);
        registerDao(Assignment.class, assignmentDao);
        registerDao(BarExamDate.class, barExamDateDao);
        registerDao(Country.class, countryDao);
        registerDao(DeletedExam.class, deletedExamDao);
        registerDao(Exam.class, examDao);
        registerDao(Flashcard.class, flashcardDao);
        registerDao(FlashcardAnswer.class, flashcardAnswerDao);
        registerDao(FlashcardAnswersNote.class, flashcardAnswersNoteDao);
        registerDao(FlashcardSubject.class, flashcardSubjectDao);
        registerDao(LawSchool.class, lawSchoolDao);
        registerDao(NCBEExam.class, nCBEExamDao);
        registerDao(Question.class, questionDao);
        registerDao(Referral.class, referralDao);
        registerDao(ReferralPayment.class, referralPaymentDao);
        registerDao(Region.class, regionDao);
        registerDao(RetakerExam.class, retakerExamDao);
        registerDao(SproutVideo.class, sproutVideoDao);
        registerDao(SproutVideoSubtitle.class, sproutVideoSubtitleDao);
        registerDao(Subject.class, subjectDao);
        registerDao(Topic.class, topicDao);
        registerDao(User.class, userDao);
        registerDao(UserActivity.class, userActivityDao);
        registerDao(UserSession.class, userSessionDao);
        registerDao(VideoLecture.class, videoLectureDao);
        registerDao(VideoSubject.class, videoSubjectDao);
    }
    
    /**
     * Empties every per-session identity cache, so later loads read rows from the database instead
     * of returning objects cached earlier, while DAOs and configs stay usable. A session created
     * with IdentityScopeType.None has nothing to clear. Entities already handed out keep their
     * field values; only the session's memory of them is dropped.
     */
    public void clear() {
        answerDaoConfig.clearIdentityScope();
        assignmentDaoConfig.clearIdentityScope();
        barExamDateDaoConfig.clearIdentityScope();
        countryDaoConfig.clearIdentityScope();
        deletedExamDaoConfig.clearIdentityScope();
        examDaoConfig.clearIdentityScope();
        flashcardDaoConfig.clearIdentityScope();
        flashcardAnswerDaoConfig.clearIdentityScope();
        flashcardAnswersNoteDaoConfig.clearIdentityScope();
        flashcardSubjectDaoConfig.clearIdentityScope();
        lawSchoolDaoConfig.clearIdentityScope();
        nCBEExamDaoConfig.clearIdentityScope();
        questionDaoConfig.clearIdentityScope();
        referralDaoConfig.clearIdentityScope();
        referralPaymentDaoConfig.clearIdentityScope();
        regionDaoConfig.clearIdentityScope();
        retakerExamDaoConfig.clearIdentityScope();
        sproutVideoDaoConfig.clearIdentityScope();
        sproutVideoSubtitleDaoConfig.clearIdentityScope();
        subjectDaoConfig.clearIdentityScope();
        topicDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        userActivityDaoConfig.clearIdentityScope();
        userSessionDaoConfig.clearIdentityScope();
        videoLectureDaoConfig.clearIdentityScope();
        videoSubjectDaoConfig.clearIdentityScope();
    }

    /**
     * A DAO obtained here belongs to this session, so its cache is emptied by this session's
     * clear() and not by another session's.
     */
    public AnswerDao getAnswerDao() {
        return answerDao;
    }

    public AssignmentDao getAssignmentDao() {
        return assignmentDao;
    }

    public BarExamDateDao getBarExamDateDao() {
        return barExamDateDao;
    }

    public CountryDao getCountryDao() {
        return countryDao;
    }

    public DeletedExamDao getDeletedExamDao() {
        return deletedExamDao;
    }

    public ExamDao getExamDao() {
        return examDao;
    }

    public FlashcardDao getFlashcardDao() {
        return flashcardDao;
    }

    public FlashcardAnswerDao getFlashcardAnswerDao() {
        return flashcardAnswerDao;
    }

    public FlashcardAnswersNoteDao getFlashcardAnswersNoteDao() {
        return flashcardAnswersNoteDao;
    }

    public FlashcardSubjectDao getFlashcardSubjectDao() {
        return flashcardSubjectDao;
    }

    public LawSchoolDao getLawSchoolDao() {
        return lawSchoolDao;
    }

    public NCBEExamDao getNCBEExamDao() {
        return nCBEExamDao;
    }

    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    public ReferralDao getReferralDao() {
        return referralDao;
    }

    public ReferralPaymentDao getReferralPaymentDao() {
        return referralPaymentDao;
    }

    public RegionDao getRegionDao() {
        return regionDao;
    }

    public RetakerExamDao getRetakerExamDao() {
        return retakerExamDao;
    }

    public SproutVideoDao getSproutVideoDao() {
        return sproutVideoDao;
    }

    public SproutVideoSubtitleDao getSproutVideoSubtitleDao() {
        return sproutVideoSubtitleDao;
    }

    public SubjectDao getSubjectDao() {
        return subjectDao;
    }

    public TopicDao getTopicDao() {
        return topicDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserActivityDao getUserActivityDao() {
        return userActivityDao;
    }

    public UserSessionDao getUserSessionDao() {
        return userSessionDao;
    }

    public VideoLectureDao getVideoLectureDao() {
        return videoLectureDao;
    }

    /**
     * Like the other getters, this never returns null, since every DAO field is assigned
     * unconditionally in the constructor.
     */
    public VideoSubjectDao getVideoSubjectDao() {
        return videoSubjectDao;
    }

}
