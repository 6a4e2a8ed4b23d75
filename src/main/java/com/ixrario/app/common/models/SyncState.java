package com.ixrario.app.common.models;

/**
 * Container class for sync status information. Used to keep track of all possible sync state and
 * data changes, and to determine if we're finished with the sync process.
 */

public class SyncState {
    public boolean localAnswersSynced;
    public boolean localExamChangesSynced;
    public boolean deletedExamsSynced;
    public boolean assignmentsSynced;
    public boolean newFlashcardAnswersSynced;
    public boolean flashcardAnswersUpdatesSynced;
    public boolean flashcardNotesSynced;
    public boolean newLocalExamsSynced;

    public boolean userInfoSynced;

    /**
     * Getter for finding out if all of the sync flags are true.
     * @return True if all of the flags are true, false if at least one of the flags are not true.
     */
    public boolean isSyncEnded() {
        // All nine flags must be true. A new flag has to be added here too, or sync will count as
        // ended without it. Flags start false, so a new instance reports that sync is unfinished.
        return localAnswersSynced && newLocalExamsSynced && localExamChangesSynced && deletedExamsSynced && assignmentsSynced && newFlashcardAnswersSynced
                && flashcardAnswersUpdatesSynced && flashcardNotesSynced && userInfoSynced;
    }
}
