/*
 * Groups fixed numeric codes as enums: subject ids with their icon drawables, question type codes,
 * user activity begin and end codes, and hand orientation codes. The lookup methods turn a stored
 * number back into a constant. An unknown subject or activity id returns null, but an unknown
 * orientation returns UNDEFINED.
 */
package com.ixrario.app.common;

import com.ixrario.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * It contains common used enums
 */
@SuppressWarnings("unused")
public class Constants {

	/**
	 * Enum for subject names
	 */
	public enum Subjects {
		/**
		 * Ids run 1 to 7 and must match the values that fromLong checks, so adding a constant also
		 * needs a new branch there.
		 */
		CONSTITUTIONAL_LAW(1, R.drawable.ic_subject_constitutional_law),
		CONTRACTS(2, R.drawable.ic_subject_contracts),
		CRIMINAL_LAW(3, R.drawable.ic_subject_criminal_law),
		EVIDENCE(4, R.drawable.ic_subject_evidence),
		REAL_PROPERTY(5, R.drawable.ic_subject_real_property),
		TORTS(6, R.drawable.ic_subject_torts),
		CIVIL_PROCEDURE(7, R.drawable.ic_subject_civil_procedure);

		public final long id;
		public final int iconRes;

		Subjects(long id, int res) {
			this.id = id;
			this.iconRes = res;
		}

		/**
		 * Any unlisted id, such as 0 or 8, returns null, so callers must null-check the result.
		 */
		public static Subjects fromLong(long id) {
			if (id == 1)
				return CONSTITUTIONAL_LAW;
			if (id == 2)
				return CONTRACTS;
			if (id == 3)
				return CRIMINAL_LAW;
			if (id == 4)
				return EVIDENCE;
			if (id == 5)
				return REAL_PROPERTY;
			if (id == 6)
				return TORTS;
			if (id == 7)
				return CIVIL_PROCEDURE;
			return null;
		}
	}

	/**
	 * Question types
	 */
	public enum QuestionTypes {
		OPE1(1),
		OPE2(2),
		OPE3(3),
		OPE4(4),
		CivilProcedure(5),
		SimulatedRealProperty(6),
		MBEStudyAid(7),
		MBEStudyAidExam1(8),
		MBEStudyAidExam2(9);

		public final long type;

		QuestionTypes(long type) {
			this.type = type;
		}

		/**
		 * Builds a new mutable list on each call, so a caller can change it without affecting
		 * other callers.
		 */
		public static List<QuestionTypes> getOpeTypes() {
			List<QuestionTypes> types = new ArrayList<>();
			types.add(OPE1);
			types.add(OPE2);
			types.add(OPE3);
			types.add(OPE4);
			return types;
		}

		public static List<QuestionTypes> getAidTypes() {
			List<QuestionTypes> types = new ArrayList<>();
			types.add(MBEStudyAid);
			types.add(MBEStudyAidExam1);
			types.add(MBEStudyAidExam2);
			return types;
		}
	}

	/**
	 * Wraps the code in parentheses, so 5 becomes "(5)". A null type gives null rather than
	 * "(null)".
	 */
	public static String questionTypeToString(Long type) {
		if (type == null)
			return null;

		return "(" + type + ")";
	}

	/**
	 * User activity type (begin/end)
	 */
	public enum UserActivityType {
		BEGIN(1),
		END(2);

		public final int id;

		UserActivityType(int id) {
			this.id = id;
		}

		/**
		 * Only 1 and 2 map to a constant; any other value returns null.
		 */
		public static UserActivityType fromInt(int id) {
			if (id == 1)
				return BEGIN;
			if (id == 2)
				return END;
			return null;
		}
	}

	/**
	 * Left or right hand orientation
	 */
	public enum HandOrientation {
		UNDEFINED(0),
		RIGHT_HAND(1),
		LEFT_HAND(2);

		public final long orientation;

		HandOrientation(long orientation) {
			this.orientation = orientation;
		}

		/**
		 * Falls back to UNDEFINED for 0 and for any other unlisted value such as 7, unlike the
		 * other lookups, which return null.
		 */
		public static HandOrientation fromLong(long orientation) {
			if (orientation == 1)
				return RIGHT_HAND;
			if (orientation == 2)
				return LEFT_HAND;
			return UNDEFINED;
		}
	}
}
