/*
 * Keeps the signed-in user's profile in step across memory, the local greenDAO database and the
 * server, and records the user's session activity for upload. Reads run cache first (memory, then
 * the database row found by account email, then a download), while writes go to the database row
 * and are then synced: a newer local option date triggers an upload. Performance figures are
 * computed locally, and a server comparison sets a shared flag and pushes its result through a
 * subject so that concurrent readers wait for it. BEGIN and END activity rows are paired into
 * sessions, uploaded, and then deleted up to a cutoff. Most results are RxJava 1 Singles or
 * Observables observed on the Android main thread.
 */
package com.ixrario.app.main.helpers;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.base.network.responses.EmptyResponse;
import com.ixrario.app.common.Constants;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.DaoSession;
import com.ixrario.app.common.daos.User;
import com.ixrario.app.common.daos.UserActivity;
import com.ixrario.app.common.daos.UserActivityDao;
import com.ixrario.app.common.daos.UserDao;
import com.ixrario.app.common.error.UnexpectedNullUser;
import com.ixrario.app.common.helpers.AnalyticsHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.models.AuthModel;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.network.IxraRioApiHelper;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.dto.BasePerformanceDto;
import com.ixrario.app.main.dto.CorrectnessDto;
import com.ixrario.app.main.dto.NationalBenchmarksDto;
import com.ixrario.app.main.dto.QuestionPerformanceDto;
import com.ixrario.app.main.dto.StateBenchmarksDto;
import com.ixrario.app.main.dto.UserActivityRequestDto;
import com.ixrario.app.main.dto.UserDto;
import com.ixrario.app.main.requests.GetOverallAverage;
import com.ixrario.app.main.requests.GetQuestionPerformanceRequest;
import com.ixrario.app.performance.requests.GetNationalBenchmarks;
import com.ixrario.app.performance.requests.GetStateBenchmarks;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.models.PracticeQuestionsFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.TokenResponse;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Lazily created process-wide instance; all callers share the cached user, the loading flag and
 * the subject below.
 */
public class UserHelper {

    private static UserHelper instance;
    /**
     * In-memory copy of the user, set by the load, sync, upload and login paths. It is null before
     * the first load, after a failed login and after logout.
     */
    private UserInfo currentUser;
    /**
     * A PublishSubject does not replay, so a waiter only sees a value emitted after it subscribes.
     */
    PublishSubject<QuestionPerformanceDto> performanceLoadingObservable = PublishSubject.create();
    /**
     * Set to true by checkServerPerformance and cleared when the server result, a request error or
     * a user-sync error arrives; getPerformanceSafeObservable reads it to decide whether to wait.
     */
    boolean performanceLoading = false;

    private UserHelper() {
    }

    /**
     * Synchronized so two threads calling it at once cannot each create an instance.
     */
    public synchronized static UserHelper getInstance() {
        if (instance == null) {
            instance = new UserHelper();
        }
        return instance;
    }

    /**
     * Returns the cached value as it stands, with no loading; callers that need a value should use
     * getCurrentUserRx.
     */
    public UserInfo getCurrentUser() {
        return this.currentUser;
    }

    /**
     * With cacheFirst the lookup order is memory, then the database row matching the account
     * email, then a download; without it the server is tried first and the database is the
     * fallback when the download fails.
     */
    public Single<? extends UserInfo> getCurrentUserRx(boolean cacheFirst) {
        FLog.i("UserHelper", "getCurrentUserRx: cacheFirst " + cacheFirst);
        if (cacheFirst) {
            return Single.fromCallable(() -> this.currentUser)
                    .flatMap((cachedUser) -> {
                        if (cachedUser != null) {
                            return Single.just(cachedUser);
                        } else {
                            // An empty account email gives a null user here, which falls through
                            // to the download.
                            return getCurrentUserEmail().flatMap(this::fetchUserFromDB)
                                    .flatMap((user) -> {
                                        if (user != null) {
                                            return Single.just(user);
                                        } else {
                                            return downloadAndPersistUser(null, null).map(userData -> userData.second);
                                        }
                                    })
                                    .doOnSuccess(currentUser -> this.currentUser = currentUser);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }

        // On the fallback path, a missing local row yields null, and that null is also stored as
        // the cached user.
        return downloadAndPersistUser(null, null)
                .map(userData -> userData.second)
                .doOnSuccess(currentUser -> this.currentUser = currentUser)
                .onErrorResumeNext((throwable) -> getCurrentUserEmail()
                        .flatMap(this::fetchUserFromDB)
                        .doOnSuccess(currentUser -> this.currentUser = currentUser))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Waits until the answer store is initialised and a user is known, so both the answers and the
     * default date range are available. It emits values but never calls onCompleted, so callers
     * that need exactly one value apply take(1).
     */
    private Observable<QuestionPerformanceDto> getLocalPerformance(Date startDate, Date endDate) {
        return Observable.create(subscriber -> {
            AnswerHelper.getInstance().initIfEmptyObservable().flatMap(inited -> getInstance().getCurrentUserRx(true).toObservable())
                    .subscribe((userInfo) -> {
                        Date rangeStart = startDate;
                        Date rangeEnd = endDate;

                        // A missing start or end discards both and uses the user's saved
                        // performance range instead.
                        if (rangeStart == null || rangeEnd == null) {
                            rangeStart = userInfo.getPerformanceStartDate();
                            rangeEnd = userInfo.getPerformanceEndDate();
                        }

                        QuestionPerformanceDto result = AnswerHelper.getInstance().getUserAccuracy(rangeStart, rangeEnd);
                        subscriber.onNext(result);
                    }, (e) -> subscriber.onNext(new QuestionPerformanceDto()));
        });
    }

    /**
     * If a server check is running, it waits for that check's first value on the subject, plus 100
     * ms, and then recomputes locally so that the figures reflect data stored by the check.
     */
    public Observable<QuestionPerformanceDto> getPerformanceSafeObservable(Date startDate, Date endDate) {
        return Observable.create(subscriber -> {
            if (performanceLoading) {
                performanceLoadingObservable.take(1).delay(100, TimeUnit.MILLISECONDS).subscribe(syncedRemote ->
                        getLocalPerformance(startDate, endDate)
                                .subscribe(val -> subscriber.onNext(val))
                );
            } else {
                getLocalPerformance(startDate, endDate)
                        .subscribe((val) -> subscriber.onNext(val));
            }
        });
    }

    /**
     * Emits true when the local figures equal the server's or when any step fails, and false only
     * when both values are known and differ. Each outcome also feeds the subject so that waiting
     * readers resume.
     */
    public Observable<Boolean> checkServerPerformance() {
        return Observable.create(subscriber -> {
            performanceLoading = true;
            // The user is synced first so the local computation uses the saved date range just
            // downloaded from the server.
            syncCurrentUserWithRemote().subscribe((user) -> getLocalPerformance(null, null).take(1)
                    .subscribe(localDto -> {
                        Utils.addRequest(new GetQuestionPerformanceRequest(serverDto -> {
                            FLog.d("UserHelper", "is performance synced " + serverDto.equals(localDto));
                            // The subject is fed before the flag is cleared, so a reader that
                            // subscribed while the flag was true is released.
                            performanceLoadingObservable.onNext(serverDto);
                            performanceLoading = false;
                            subscriber.onNext(serverDto.equals(localDto));
                            subscriber.onCompleted();
                        }, error -> {
                            FLog.e("UserHelper", "Performance check, going wrong " + error.getMessage());
                            // A failed request counts as synced, so callers do not act on a
                            // mismatch they cannot confirm; the local value is pushed so waiters
                            // still resume.
                            subscriber.onNext(true);
                            performanceLoading = false;
                            getLocalPerformance(null, null).subscribe(val -> {
                                performanceLoadingObservable.onNext(val);
                            }, FLog::logException);

                        }));
                    }), error -> {
                FLog.e("UserHelper", "Performance check, User from API, going wrong " + error.getMessage());
                subscriber.onNext(true);
                performanceLoading = false;
                getLocalPerformance(null, null).subscribe(val -> {
                    performanceLoadingObservable.onNext(val);
                });
            });
        });
    }

    /**
     * On failure it logs and emits an empty QuestionPerformanceDto, which is a BasePerformanceDto,
     * so subscribers always receive a value and completion.
     */
    public Observable<BasePerformanceDto> getOverallAverage(Date startDate, Date endDate) {
        return Observable.create(subscriber -> {
            Utils.addRequest(new GetOverallAverage(dto -> {
                        subscriber.onNext(dto);
                        subscriber.onCompleted();
                    },
                    error -> {
                        FLog.logException(error);
                        subscriber.onNext(new QuestionPerformanceDto());
                        subscriber.onCompleted();
                    }, startDate, endDate));
        });
    }

    public Observable<CorrectnessDto> getCorrectness(Date startDate, Date endDate) {
        return Observable.just(null);
    }

    /**
     * Reads the cached user without loading it, so the user must already be loaded; exam state and
     * bar id come from its current session, cast to int.
     */
    public Observable<StateBenchmarksDto[]> getStateBenchmarks() {
        return Observable.create(subscriber -> {
            UserInfo user = UserHelper.getInstance().getCurrentUser();
            Utils.addRequest(new GetStateBenchmarks(dto -> {
                        subscriber.onNext(dto);
                        subscriber.onCompleted();
                    },
                    error -> {
                        FLog.logException(error);
                        // Errors complete without emitting, so subscribers see an empty stream
                        // instead of an error.
                        subscriber.onCompleted();
                    }, (int) user.getCurrentSession().getExamState(), (int) user.getCurrentSession().getBarId()));
        });
    }

    /**
     * Like getStateBenchmarks, it needs the cached user and sends only the bar id; a failed
     * request completes empty.
     */
    public Observable<NationalBenchmarksDto[]> getNationalBenchmarks() {
        return Observable.create(subscriber -> {
            UserInfo user = UserHelper.getInstance().getCurrentUser();
            Utils.addRequest(new GetNationalBenchmarks(dto -> {
                        subscriber.onNext(dto);
                        subscriber.onCompleted();
                    },
                    error -> {
                        FLog.logException(error);
                        subscriber.onCompleted();
                    }, (int) user.getCurrentSession().getBarId()));
        });
    }

    /**
     * Legal-subject data is loaded first so that getDataById can resolve each subject for the
     * filter check. The lambda returns true only when at least one field actually changed, and
     * that true is what stamps the option date and lets the following sync upload the change.
     */
    public Single<? extends UserInfo> updateFilterQuestion(PracticeQuestionsFilter filter) {
        LegalSubjectHelper helper = LegalSubjectHelper.getInstance();
        return helper.getDataSafeObservable().toSingle().flatMap((data) -> performChangesOnCurrentUserAndSync((user) -> {
            boolean isConstitutionalLaw = filter.containsSubject(helper.getDataById(Constants.Subjects.CONSTITUTIONAL_LAW.id));
            boolean isContracts = filter.containsSubject(helper.getDataById(Constants.Subjects.CONTRACTS.id));
            boolean isCriminalLaw = filter.containsSubject(helper.getDataById(Constants.Subjects.CRIMINAL_LAW.id));
            boolean isEvidence = filter.containsSubject(helper.getDataById(Constants.Subjects.EVIDENCE.id));
            boolean isRealProperty = filter.containsSubject(helper.getDataById(Constants.Subjects.REAL_PROPERTY.id));
            boolean isTorts = filter.containsSubject(helper.getDataById(Constants.Subjects.TORTS.id));
            boolean isCivilProcedure = filter.containsSubject(helper.getDataById(Constants.Subjects.CIVIL_PROCEDURE.id));
            boolean isChanged = false;

            if (user.getSubjectConstitutionalLaw() != isConstitutionalLaw) {
                user.setSubjectConstitutionalLaw(isConstitutionalLaw);
                isChanged = true;
            }
            if (user.getSubjectContracts() != isContracts) {
                user.setSubjectContracts(isContracts);
                isChanged = true;
            }
            if (user.getSubjectCriminalLaw() != isCriminalLaw) {
                user.setSubjectCriminalLaw(isCriminalLaw);
                isChanged = true;
            }

            if (user.getSubjectEvidence() != isEvidence) {
                user.setSubjectEvidence(isEvidence);
                isChanged = true;
            }

            if (user.getSubjectRealProperty() != isRealProperty) {
                user.setSubjectRealProperty(isRealProperty);
                isChanged = true;
            }

            if (user.getSubjectTorts() != isTorts) {
                user.setSubjectTorts(isTorts);
                isChanged = true;
            }

            if (user.getSubjectCivilProcedure() != isCivilProcedure) {
                user.setSubjectCivilProcedure(isCivilProcedure);
                isChanged = true;
            }

            // The timer, subject display, exclusion, instruction and highlight flags are compared
            // and copied in the same way as the subjects.
            if (user.getQuizShowTimer() != filter.getDisplayTimer()) {
                user.setQuizShowTimer(filter.getDisplayTimer());
                isChanged = true;
            }

            if (user.getQuizShowInfo() != filter.getDisplaySubjects()) {
                user.setQuizShowInfo(filter.getDisplaySubjects());
                isChanged = true;
            }

            if (user.getQuizExcludeOPE() != filter.getExcludeOPE()) {
                user.setQuizExcludeOPE(filter.getExcludeOPE());
                isChanged = true;
            }

            if(user.getQuizExcludeAID() != filter.getExcludeAID()) {
                user.setQuizExcludeAID(filter.getExcludeAID());
                isChanged = true;
            }

            if (user.getQuizShowInstructions() != filter.getShowInstructions()) {
                user.setQuizShowInstructions(filter.getShowInstructions());
                isChanged = true;
            }

            if (user.getQuizEnableHighlight() != filter.getEnableHighlight()) {
                user.setQuizEnableHighlight(filter.getEnableHighlight());
                isChanged = true;
            }

            return isChanged;
        })).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * These keys are what callers read back; values come from the user loaded cache first, so they
     * may reflect the in-memory copy rather than the latest database row.
     */
    public Single<Map<String, Boolean>> getFilterQuestion() {
        return getCurrentUserRx(true).map(user -> {
            Map<String, Boolean> result = new HashMap<>();

            result.put("constitutionallaw", user.getSubjectConstitutionalLaw());
            result.put("contracts", user.getSubjectContracts());
            result.put("criminallaw", user.getSubjectCriminalLaw());
            result.put("evidence", user.getSubjectEvidence());
            result.put("realproperty", user.getSubjectRealProperty());
            result.put("torts", user.getSubjectTorts());
            result.put("civilprocedure", user.getSubjectCivilProcedure());
            result.put("timer",user.getQuizShowTimer());
            result.put("question", user.getQuizShowInfo());
            result.put("excludeOPE", user.getQuizExcludeOPE());
            result.put("excludeAID", user.getQuizExcludeAID());
            result.put("showInstructions", user.getQuizShowInstructions());
            result.put("enableHighlight", user.getQuizEnableHighlight());

            return result;
        });
    }

    /**
     * Steps: load the row by account email, apply the action, stamp the option date if the action
     * returned true, write the row, then run a full remote sync. Its result is the synced user,
     * not the locally edited row. A missing row fails the chain with UnexpectedNullUser.
     */
    public Single<? extends UserInfo> performChangesOnCurrentUserAndSync(Func1<User, Boolean> action) {
        return getCurrentUserEmail().flatMap(this::fetchUserFromDB)
                .map((user) -> {
                    if (user != null) {
                        FLog.i("performChangesOnCurrentUserAndSync before", AnalyticsHelper.userLogData(user));
                        Boolean shouldUpdateDate = action.call(user);
                        // A null or false return leaves the date alone, so an unchanged edit does
                        // not force an upload.
                        if (shouldUpdateDate != null && shouldUpdateDate.booleanValue()) {
                            user.setOptionDateModified(new Date());
                        }
                        FLog.i("performChangesOnCurrentUserAndSync after", AnalyticsHelper.userLogData(user));
                        return user;
                    } else {
                        throw new UnexpectedNullUser("no local user to apply changes to");
                    }
                }).flatMap(user -> {
                    DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
                    return dbHelper.userDao.rx().update(user).toSingle();
                }).flatMap((user) -> syncCurrentUserWithRemote());
    }

    /**
     * Writes only to the database: there is no date stamp, no sync and no update of the cached
     * user. A change made here reaches the server only when a later sync finds the option date
     * newer than the server's.
     */
    public Single<? extends UserInfo> performLocalChangesOnCurrentUser(Action1<User> action) {
        return getCurrentUserEmail().flatMap(this::fetchUserFromDB)
                .map((user -> {
                    if (user != null) {
                        action.call(user);
                        return user;
                    } else {
                        throw new UnexpectedNullUser("no local user to apply changes to");
                    }
                }))
                .flatMap(user -> {
                    DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
                    return dbHelper.userDao.rx().update(user).toSingle();
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Downloads and stores the server copy, then compares option dates. Example: a local date of
     * 10:05 against a server date of 10:00, or a null server date, uploads the local row; a null
     * local date never uploads.
     */
    public Single<? extends UserInfo> syncCurrentUserWithRemote() {
        return downloadAndPersistUser(null, null).flatMap((dto) -> {
            FLog.i("UserHelper", "local user options date " + dto.second.getOptionDateModified());

            if (dto.second.getOptionDateModified() != null
                    && (dto.first.getOptionDateModified() == null
                    || dto.first.getOptionDateModified().before(dto.second.getOptionDateModified()))) {
                FLog.i("UserHelper", "uploading local changes in user");
                return uploadUser(dto.second);
            } else {
                FLog.i("UserHelper", "no local changes in user, nothing to upload");
                return Single.just(dto.second);
            }
        }).doOnSuccess(currentUser -> {
            this.currentUser = currentUser;
            FLog.i("UserHelper", "finished user sync");
        }).doOnError(error -> {
            FLog.e("UserHelper", "failed user sync");
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the token from the response to download the user, then runs the login bookkeeping on
     * the row found by that user's email. It builds the auth model from the token fields plus that
     * row.
     */
    public Single<AuthModel> afterSuccessOktaAuthSync(TokenResponse oktaTokenResponse, boolean countLaunch) {
        return Single.fromCallable(() -> oktaTokenResponse)
                .flatMap((response) ->
                        downloadAndPersistUser(response.tokenType, response.accessToken)
                                .flatMap(dto -> afterLoginAction(dto.second.getEmail(), countLaunch))
                                .map((currentUserFromDB -> {
                                    AuthModel model = new AuthModel(response.tokenType, response.accessToken,
                                            response.accessTokenExpirationTime, response.idToken,
                                            response.refreshToken, response.scope);

                                    model.email = currentUserFromDB.getEmail();
                                    model.userInfo = currentUserFromDB;

                                    return model;
                                })))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> FLog.i("UserHelper", "downloadAndPersistUser using JWT "));
    }

    /**
     * Stamps last usage and, when asked, counts a launch; canRequestAppReview later reads that
     * count. A missing row fails with UnexpectedNullUser and clears the cached user.
     */
    private Single<User> afterLoginAction(String email, boolean countLaunch) {
        return fetchUserFromDB(email)
                .map((user) -> {
                    if (user != null) {
                        user.setLastUsage(new Date());
                        if (countLaunch) {
                            user.setAppLaunches(user.getAppLaunches() + 1);
                            FLog.i("UserHelper", "bumped app launch to " + user.getAppLaunches());
                        }
                        return user;
                    } else {
                        throw new UnexpectedNullUser();
                    }
                }).flatMap(user -> {
                    DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
                    return dbHelper.userDao.rx().update(user).toSingle();
                }).doOnSuccess(currentUser -> {
                    this.currentUser = currentUser;
                    AnalyticsHelper.logUserInfo(currentUser);
                    FLog.i("afterLoginAction", AnalyticsHelper.userLogData(currentUser));
                    AnalyticsHelper.logLogin("EMAIL", true);
                }).doOnError(error -> {
                    this.currentUser = null;
                    FLog.e("UserHelper", error.getMessage());
                    AnalyticsHelper.logLogin("EMAIL", false);
                });
    }

    /**
     * Emits the server DTO paired with the stored entity, so callers can compare the two. The
     * local row is matched by the server id; a new row is created with that id when none exists,
     * the DTO is applied, and insertOrReplace writes it either way.
     */
    private Single<Pair<UserDto, User>> downloadAndPersistUser(String tokenType, String accessToken) {
        return IxraRioApiHelper.getUserRequest(tokenType, accessToken)
                .flatMap((dto -> {
                    if (dto != null && dto.id != null) {
                        FLog.i("UserHelper", "downloadAndPersistUser: downloaded user");
                        return fetchUserFromDBById(dto.id)
                                .flatMap((user) -> {
                                    if (user != null) {
                                        return Single.just(user);
                                    } else {
                                        FLog.i("UserHelper", "downloadAndPersistUser: creating user record in DB");
                                        User newUser = new User();
                                        newUser.setId(dto.id);
                                        return Single.just(newUser);
                                    }
                                }).map((user) -> {
                                    dto.applyToEntity(user);
                                    return user;
                                }).flatMap((user) -> {
                                    DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
                                    return dbHelper.userDao.rx().insertOrReplace(user).toSingle();
                                })
                                .map(user -> Pair.create(dto, user));
                    } else {
                        // A null DTO or id fails the chain, so no row is ever created without an
                        // id.
                        throw new UnexpectedNullUser("no remote user found");
                    }
                }))
                .doOnSubscribe(() -> FLog.i("UserHelper", "downloadAndPersistUser: begin"))
                .doOnSuccess(dto -> FLog.i("UserHelper", "downloadAndPersistUser: saved " + dto.first.id))
                .doOnError(error -> FLog.e("UserHelper", "downloadAndPersistUser: failed"));
    }

    /**
     * Sends the local options and applies the server's reply to the same entity before saving, so
     * the row holds what the server accepted. A null reply fails the chain.
     */
    private Single<User> uploadUser(User user) {
        if (user != null) {
            return IxraRioApiHelper.putUserOptionsRequest(user).flatMap(dto -> {
                        if (dto != null) {
                            dto.applyToEntity(user);
                            DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
                            return dbHelper.userDao.rx().update(user).toSingle();
                        } else {
                            throw new NullPointerException("no user options returned from server");
                        }
                    })
                    .doOnSuccess(savedUser -> {
                        FLog.i("UserHelper", "uploadUser: saved " + savedUser.getId());
                        this.currentUser = savedUser;
                    })
                    .doOnError(error -> FLog.e("UserHelper", "uploadUser: failed"));
        } else {
            return Single.error(new UnexpectedNullUser());
        }
    }

    /**
     * Matching uses SQL LIKE, which in SQLite ignores ASCII case and treats an underscore or
     * percent sign in the email as a wildcard; limit 1 keeps unique() from failing on several
     * matches. A null or empty email skips the query and emits null.
     */
    private Single<User> fetchUserFromDB(String email) {
        if (!TextUtils.isEmpty(email)) {
            DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
            return dbHelper.userDao.queryBuilder()
                    .where(UserDao.Properties.Email.like(email))
                    .limit(1).rx().unique().toSingle()
                    .doOnSuccess(user -> {
                        if (user == null) {
                            FLog.i("UserHelper", "fetchUserFromDB: not found " + email);
                        } else {
                            FLog.i("UserHelper", "fetchUserFromDB: found " + user.getId());
                        }
                    })
                    .doOnError(error -> {
                        FLog.e("UserHelper", "fetchUserFromDB: failed with " + email);
                        FLog.logException(error);
                    });
        } else {
            FLog.i("UserHelper", "fetchUserFromDB: not found " + email);
            return Single.just(null);
        }
    }

    /**
     * Emits null when no row has this id; downloadAndPersistUser relies on that to decide whether
     * to create one.
     */
    private Single<User> fetchUserFromDBById(long id) {
        DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
        return dbHelper.userDao.queryBuilder()
                .where(UserDao.Properties.Id.eq(id))
                .limit(1).rx().unique().toSingle()
                .doOnSuccess(user -> {
                    if (user == null) {
                        FLog.i("UserHelper", "fetchUserFromDBById: not found " + id);
                    } else {
                        FLog.i("UserHelper", "fetchUserFromDBById: found " + user.getId());
                    }
                })
                .doOnError(error -> {
                    FLog.e("UserHelper", "fetchUserFromDBById: failed with " + id);
                    FLog.logException(error);
                });
    }

    /**
     * Emits null when no account exists; that null passes through to fetchUserFromDB, which turns
     * it into a null user.
     */
    private Single<String> getCurrentUserEmail() {
        return Single.fromCallable(() -> {
            android.accounts.Account account = IxrarioAccount.getInstance(Application.getInstance());
            if (account != null) {
                return IxrarioAccount.getUserEmail();
            } else return null;
        });
    }

    /**
     * Same account check as getCurrentUserEmail, but returns the ID token; beginActivityAndSync
     * uses it to tell whether a session exists.
     */
    private Single<String> getCurrentIdToken() {
        return Single.fromCallable(() -> {
            android.accounts.Account account = IxrarioAccount.getInstance(Application.getInstance());
            if (account != null) {
                return IxrarioAccount.getIdToken();
            } else return null;
        });
    }

    /**
     * The END row is written asynchronously, but the cached user is cleared at once, without
     * waiting for it.
     */
    public void onLogout() {
        endActivity().subscribe((endActivity) -> {
            FLog.i("UserHelper", "endActivity.done: onLogout");
        }, FLog::logException);
        currentUser = null;
    }

    /**
     * Without an ID token, no email is looked up, no BEGIN is stored and the result is false.
     * Otherwise a BEGIN is stored, then the activities before it are uploaded and deleted; the BEGIN
     * itself is kept for the next sync.
     */
    public Single<Boolean> beginActivityAndSync() {
        return getCurrentIdToken()
                .flatMap((token) -> {
                    if (!TextUtils.isEmpty(token)) {
                        return getCurrentUserEmail();
                    }

                    return Single.just(null);
                })
                .flatMap(this::fetchUserFromDB)
                .flatMap((user) -> insertUserActivity(user, Constants.UserActivityType.BEGIN))
                .flatMap(activity -> {
                    if (activity != null) {
                        // The new BEGIN stays for the next sync, when its END has been written.
                        return syncCurrentUserActivities(new Date(activity.getDate().getTime() - 1));
                    } else {
                        return Single.just(false);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The account email is read when this method is called, not at subscription time; without an
     * account or a matching row it emits null and writes nothing.
     */
    public Single<UserActivity> endActivity() {
        return fetchUserFromDB(IxrarioAccount.getInstance(Application.getInstance()) != null ? IxrarioAccount.getUserEmail() : null)
                .flatMap((user) -> insertUserActivity(user, Constants.UserActivityType.END))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The cutoff (just before the BEGIN that starts this sync) is used for both the fetch and the
     * delete, so they cover the same rows. Activities written after it are kept for the next sync.
     * A failed upload fails the chain before the delete, so the rows stay. An empty result skips
     * the request but still deletes. Unpaired BEGIN or END rows up to the cutoff are deleted
     * without being sent.
     */
    private Single<Boolean> syncCurrentUserActivities(final Date date) {
        // The email is resolved again here, so the fetch and delete filter on the same user.
        return getCurrentUserEmail().flatMap(email -> {
            if (!TextUtils.isEmpty(email)) {
                return fetchUserActivities(email, date)
                        .map(this::mapActivitiesToDto)
                        .flatMap((dtoList) -> {
                            if (dtoList != null && !dtoList.isEmpty()) {
                                return IxraRioApiHelper.postUserSessionLogRequest(dtoList);
                            } else {
                                return Single.just(new EmptyResponse());
                            }
                        }).flatMap((EmptyResponse response) -> {
                            return deleteUserActivities(email, date);
                        });
            } else {
                // Throwing inside flatMap turns a missing account email into an error result, not
                // a crash on the calling thread.
                throw new UnexpectedNullUser("Missing current user");
            }
        });
    }

    /**
     * Stamps the current time and links the activity to the user. resetActivities drops the user's
     * cached activity list so the next read includes the new row. A null user writes nothing and
     * emits null.
     */
    private Single<UserActivity> insertUserActivity(User user, Constants.UserActivityType activityType) {
        if (user != null) {
            UserActivity activity = new UserActivity();
            activity.setDate(new Date());
            activity.setType(activityType.id);
            activity.setUser(user);
            user.resetActivities();

            DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
            return dbHelper.userActivityDao.rx().insert(activity).toSingle()
                    .doOnSuccess(activityFromDB -> {
                        FLog.i("UserHelper", "insertUserActivity: " + activityFromDB);
                    });
        } else {
            FLog.i("UserHelper", "insertUserActivity: no user, skipping");
            return Single.just(null);
        }
    }

    /**
     * Joins on the owning user so only that email's rows are returned. The bound is inclusive and
     * a null date returns every row. Ascending date order is what the BEGIN/END pairing depends
     * on.
     */
    private Single<List<UserActivity>> fetchUserActivities(String email, Date date) {
        DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
        QueryBuilder<UserActivity> queryBuilder = dbHelper.userActivityDao.queryBuilder();

        queryBuilder.join(UserActivityDao.Properties.UserId, User.class).where(UserDao.Properties.Email.like(email));

        if (date != null) {
            queryBuilder.where(UserActivityDao.Properties.Date.le(date));
        }

        return queryBuilder.orderAsc(UserActivityDao.Properties.Date).rx().list().toSingle()
                .doOnSuccess((activitiesFromDB) -> {
                    FLog.i("UserHelper", "fetchUserActivities: " + String.valueOf(activitiesFromDB));
                });
    }

    /**
     * Runs raw SQL on the io scheduler, which bypasses the DAO. The session is then cleared so
     * greenDAO's identity cache cannot return the deleted rows as live entities.
     */
    private Single<Boolean> deleteUserActivities(String email, Date date) {
        return Single.fromCallable(() -> {
            DbHelper dbHelper = DbHelper.getInstance(Application.getInstance());
            AbstractDao abs = dbHelper.userActivityDao;
            String sql = UserActivity.getDeleteQuery(email, date);

            Database database = abs.getDatabase();
            database.execSQL(sql, UserActivity.getDeleteArgs(email, date));

            AbstractDaoSession session = abs.getSession();

            if (session instanceof DaoSession) {
                ((DaoSession) session).clear();
            }

            return true;
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .doOnSuccess((done) -> {
                    FLog.i("UserHelper", "deleteUserActivities: done");
                });
    }

    // Pairs each BEGIN with the following END into one session entry
    private List<UserActivityRequestDto> mapActivitiesToDto(List<UserActivity> activities) {
        // Example: BEGIN t1, BEGIN t2, END t3, END t4 gives one entry from t2 to t3. The second
        // BEGIN replaces t1, and END t4 has no open BEGIN, so t1 and t4 are dropped.
        if (activities != null && !activities.isEmpty()) {
            List<UserActivityRequestDto> result = new ArrayList<>();
            Date begin = null;
            Date end = null;

            for (UserActivity activity : activities) {
                Constants.UserActivityType activityType = activity.getCastedType();

                // Rows whose stored type maps to no known activity type are skipped without
                // affecting an open pair.
                if (activityType == null) {
                    continue;
                }

                switch (activityType) {
                    case BEGIN:
                        begin = activity.getDate();
                        end = null;
                        break;
                    case END:
                        end = activity.getDate();
                        break;
                }

                if (begin != null && end != null) {
                    UserActivityRequestDto dto = new UserActivityRequestDto();

                    dto.startDate = begin;
                    dto.endDate = end;

                    result.add(dto);
                    begin = null;
                    end = null;
                }
            }

            return result;
        }

        // A null or empty input returns null, which the sync treats the same as an empty list.
        return null;
    }

    /**
     * Local only, with no date stamp: the next sync uploads it only if another change has made the
     * local option date newer.
     */
    public void appReviewMarkAsDeclined() {
        performLocalChangesOnCurrentUser(user -> {
            user.setAppReviewDeclineCount(user.getAppReviewDeclineCount() + 1);
            user.setAppReviewLastDeclineDate(new Date());
        }).subscribe(user -> {}, FLog::logException);
    }

    /**
     * Any non-null requested-review value makes canRequestAppReview return false from then on. The
     * date stamp lets the next sync upload it, and resetting the decline count and date clears any
     * cooldown.
     */
    public void appReviewMarkAsRequested() {
        performLocalChangesOnCurrentUser(user -> {
            user.setAndroidAppVersionRequestedReview(25069);
            user.setAppReviewDeclineCount(0);
            user.setAppReviewLastDeclineDate(null);
            user.setOptionDateModified(new Date());
        }).subscribe(user -> {}, FLog::logException);
    }

    /**
     * Checks in order: a user exists, no review was requested, fewer than 3 declines, and no
     * decline within the last day. Then it checks the launch and answer thresholds, which rise
     * with the decline count, and finally that the latest answer was correct.
     */
    public Single<Boolean> canRequestAppReview() {
        return getCurrentUserEmail().flatMap(this::fetchUserFromDB).flatMap(user -> {
            if (user == null) {
                FLog.i("UserHelper", "can't review: no user");
                return Single.just(false);
            }

            if (user.getAndroidAppVersionRequestedReview() != null) {
                FLog.i("UserHelper", "already reviewed");
                return Single.just(false);
            }

            if (user.getAppReviewDeclineCount() >= 3) {
                FLog.i("UserHelper", "already declined review");
                return Single.just(false);
            }

            if (user.getAppReviewLastDeclineDate() != null && new Date().getTime() - user.getAppReviewLastDeclineDate().getTime() < DateUtils.DAY_IN_MILLIS) {
                FLog.i("UserHelper", "decline cooldown");
                return Single.just(false);
            }


            // With 3 or more declines already rejected above, the counts map as 0 → 50 answers and
            // 5 launches, 1 → 150 and 15, and 2 → 400 and 35; for example, one decline and 12
            // launches fails the 15-launch check.
            int answersCountRequired = user.getAppReviewDeclineCount() == 0 ? 50 : user.getAppReviewDeclineCount() == 1 ?
                    150 : 400;

            int appLaunchesRequired = user.getAppReviewDeclineCount() == 0 ? 5 : user.getAppReviewDeclineCount() == 1 ?
                    15 : 35;

            if (appLaunchesRequired > user.getAppLaunches()) {
                FLog.i("UserHelper", "not enough launches for review " + user.getAppLaunches() + "/" + appLaunchesRequired);
                return Single.just(false);
            }

            // The answer count is queried only after the cheaper in-memory checks pass.
            return AnswerHelper.getInstance().getAnsweredQuestionsCount(true, null, null).flatMap((answered) -> {
                if (answersCountRequired > answered) {
                    FLog.i("UserHelper", "not enough answers for review " + String.valueOf(answered) + "/" + answersCountRequired);
                    return Single.just(false);
                }


                return AnswerHelper.getInstance().getLatestAnswer().flatMap((answer) -> {
                    // A null latest answer counts the same as an incorrect one, so a review is
                    // requested only right after a correct answer.
                    if (answer == null || answer.getCorrect() == 0) {
                        FLog.i("UserHelper", "last answer was incorrect for review");
                        return Single.just(false);
                    } else {
                        return Single.just(true);
                    }
                });
            });
        });
    }
}
