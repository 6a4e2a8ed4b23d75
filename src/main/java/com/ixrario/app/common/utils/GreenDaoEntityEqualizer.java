/*
 * Compares two FlashcardAnswersNote objects on card number, notes, flag and session ID, treating
 * two nulls as equal.
 */
package com.ixrario.app.common.utils;

import com.ixrario.app.common.daos.FlashcardAnswersNote;

public class GreenDaoEntityEqualizer {
	public static boolean equal(FlashcardAnswersNote note1, FlashcardAnswersNote note2) {
		if (note2 == note1) {
			return true;
		}

		// A null first note counts as equal to a note with no true flag and blank notes. The
		// reverse order, an empty first note against a null second note, returns false.
		if (note1 == null && !Boolean.TRUE.equals(note2.getFlag()) && (note2.getNotes() == null || note2.getNotes().trim().equals(""))) return true;

		if (note1 == null || note2 == null) return false;

		if (note1.getFlashCardNum() != null ? !note1.getFlashCardNum().equals(note2.getFlashCardNum()) : note2.getFlashCardNum() != null) return false;
		if (note1.getNotes() != null ? !note1.getNotes().equals(note2.getNotes()) : note2.getNotes() != null)
			return false;
		if (note1.getFlag() != null ? !note1.getFlag().equals(note2.getFlag()) : note2.getFlag() != null) return false;
		return note1.getBarSessionID() != null ? note1.getBarSessionID().equals(note2.getBarSessionID()) : note2.getBarSessionID() == null;
	}
}
