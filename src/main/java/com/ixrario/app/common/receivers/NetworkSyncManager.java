/*
 * Runs one round that uploads local changes and syncs the current user, and tracks when that round
 * ends. The network receiver calls onSyncRequested to mark a sync as queued and later calls
 * syncChanges, which starts nine independent Rx streams and gives each one a flag in a fresh
 * SyncState. Each success or failure callback sets its stream's flag and pushes the current ended
 * state into a subject. The constructor's subscription clears the queued mark on the first true
 * value.
 */
package com.ixrario.app.common.receivers;

import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.SyncState;
import com.ixrario.app.exams.helpers.DeletedExamsHelper;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswerHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswersNoteHelper;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.helpers.AnswerHelper;

import rx.subjects.PublishSubject;

public class NetworkSyncManager {

	private static NetworkSyncManager instance;

	/**
	 * Creates the single instance lazily; the method is synchronized so two threads cannot each
	 * build one.
	 */
	public static synchronized NetworkSyncManager getInstance() {

		if (instance == null) {
			instance = new NetworkSyncManager();
		}

		return instance;
	}

	private NetworkSyncManager() {

		// Field initializers run before this body, so the subject already exists here. Only true
		// values, meaning the round has ended, clear the queued mark.
		syncStateObservable.filter(item -> item)
				.subscribe(item -> isQueued = false);

	}

	private SyncState syncState;

	/**
	 * Set by onSyncRequested and cleared only by the subscription in the constructor, so it stays
	 * true from a network change until a round reports ended.
	 */
	private boolean isQueued;

	private final PublishSubject<Boolean> syncStateObservable = PublishSubject.create();

	public synchronized void onSyncRequested() {
		isQueued = true;
	}

	public synchronized void syncChanges() {

		android.accounts.Account account = IxrarioAccount.getInstance(Application.getInstance());
		if (account == null) {
			FLog.i("NetworkSyncManager", "no account to sync with");
			return;
		}

		if (IxrarioAccount.getIdToken() == null) {
			FLog.i("NetworkSyncManager", "no account to sync with id token");
			return;
		}

		// A null state means no round has run yet. Otherwise, a round that SyncState does not yet
		// report as ended makes this call return without starting any streams.
		if (syncState != null && !syncState.isSyncEnded()) {
			FLog.d("sync already in progress");
			return;
		}

		// The callbacks read this field when they fire rather than a captured copy, so replacing
		// it during a live round would misdirect their flags; the check above refuses a new round
		// in that case.
		syncState = new SyncState();

		//API CALLS
		AnswerHelper.getInstance().postLocalAnswers().subscribe(item -> {
			syncState.localAnswersSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("answers ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.localAnswersSynced = true;
			onStreamFailed(e);
		});

		UserExamsHelper.getInstance().postLocalExams().subscribe(item -> {
			syncState.newLocalExamsSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("exams ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.newLocalExamsSynced = true;
			onStreamFailed(e);
		});

		UserExamsHelper.getInstance().updateLocalChangedExams().subscribe(item -> {
			syncState.localExamChangesSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("change exam ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.localExamChangesSynced = true;
			onStreamFailed(e);
		});

		DeletedExamsHelper.getInstance().syncDeletedExams().subscribe((item) -> {
			syncState.deletedExamsSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("deleted exams ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.deletedExamsSynced = true;
			onStreamFailed(e);
		});

		AssignmentHelper.getInstance().updateLocalChangedAssignments().subscribe(item -> {
			syncState.assignmentsSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("assignments ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.assignmentsSynced = true;
			onStreamFailed(e);
		});

		FlashcardAnswerHelper.getInstance().postLocalAnswers().subscribe(item -> {
			syncState.newFlashcardAnswersSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("card answers ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.newFlashcardAnswersSynced = true;
			onStreamFailed(e);
		});

		FlashcardAnswerHelper.getInstance().updateLocalChange().subscribe(item -> {
			syncState.flashcardAnswersUpdatesSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("card updates answers ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.flashcardAnswersUpdatesSynced = true;
			onStreamFailed(e);
		});

		FlashcardAnswersNoteHelper.getInstance().updateLocalChange().subscribe(item -> {
			syncState.flashcardNotesSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("card notes ended, sync state " + isSyncEnded());
		}, e -> {
			syncState.flashcardNotesSynced = true;
			onStreamFailed(e);
		});

		// A stream that fails still sets its flag, so the run can report ended.
		UserHelper.getInstance().syncCurrentUserWithRemote().subscribe(userInfo -> {
			syncState.userInfoSynced = true;
			notifySyncStateChanged(isSyncEnded());
			FLog.d("user info ended, sync state " + isSyncEnded());
		} , e -> {
			syncState.userInfoSynced = true;
			FLog.e(getClass().getSimpleName(), e.toString());
			notifySyncStateChanged(isSyncEnded());
		});

	}

	/**
	 * Also true before any round has started, so a fresh manager counts as idle.
	 */
	public boolean isSyncEnded() {
		return syncState == null || syncState.isSyncEnded();
	}

	private void notifySyncStateChanged(Boolean result) {
		syncStateObservable.onNext(result);
	}

	/**
	 * A failure still sends a notification, so a failed stream can be the one that ends the round
	 * and clears the queued mark.
	 */
	private void onStreamFailed(Throwable e) {
		FLog.e(getClass().getSimpleName(), e.toString());
		notifySyncStateChanged(isSyncEnded());
	}

	/**
	 * True from onSyncRequested until a callback reports that the round has ended.
	 */
	public boolean syncQueued() {
		return isQueued;
	}

}
