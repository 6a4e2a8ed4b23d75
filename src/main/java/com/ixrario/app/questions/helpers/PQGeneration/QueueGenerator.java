/*
 * Builds, for one subject, the list of non-archived question numbers to practise, least answered
 * first. The single query counts ANSWER rows per question and orders by that count, breaking ties
 * with random(), so equally answered questions are reshuffled on each call. Optional flags drop
 * questions whose type column mentions any OPE or aid type.
 */
package com.ixrario.app.questions.helpers.PQGeneration;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrario.app.common.Constants;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.daos.QuestionDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class QueueGenerator
{
	private class QueueGeneratorDataSource
	{
		private final AbstractDao<Question, Long> dao;
		private QueueGeneratorDataSource(AbstractDao<Question, Long> dao)
		{
			this.dao = dao;
		}

		private List<Long> getQuestions(Long questionSubject, Boolean excludeOPE, Boolean excludeAid) {

			List<Long> result;
			result = new ArrayList<Long>();

			List<String> excludedStrings = new ArrayList<>();

			// The flags are unboxed, so passing null throws and both must be set. Each excluded
			// type adds one not-like clause, and all the clauses are joined with AND.
			if (excludeOPE) {
				for (Constants.QuestionTypes t : Constants.QuestionTypes.getOpeTypes()) {
					excludedStrings.add(QuestionDao.Properties.QuestionTypes.columnName + " not like '%"
							+ Constants.questionTypeToString(t.type) + "%'");
				}
			}
			if (excludeAid) {
				for (Constants.QuestionTypes t : Constants.QuestionTypes.getAidTypes()) {
					excludedStrings.add(QuestionDao.Properties.QuestionTypes.columnName + " not like '%"
							+ Constants.questionTypeToString(t.type) + "%'");
				}
			}

			// Questions with a null type column are kept even when exclusions apply.
			String typeSelection = excludedStrings.isEmpty() ? ""
					: " AND (" + QuestionDao.Properties.QuestionTypes.columnName
							+ " is null OR ( "
							+ TextUtils.join(" AND ", excludedStrings) + " ))";
			String query = "SELECT q.QUESTION_NUMBER, (SELECT count(*) FROM ANSWER AS b WHERE" +
					" b.QUESTION_NUMBER = q.QUESTION_NUMBER) AS cnt " + "FROM QUESTION AS q " + "WHERE" +
					" q.IS_ARCHIVED=0 AND q.LEGAL_SUBJECT=" + questionSubject  + typeSelection +
					" ORDER BY cnt, random()";

			Cursor cursor = dao.getDatabase().rawQuery(query, null);
			int index = cursor.getColumnIndex(QuestionDao.Properties.QuestionNumber.columnName);
			while (cursor.moveToNext()) {
				long longNumber = cursor.getLong(index);
				result.add(longNumber);
			}
			cursor.close();


			return result;
		}
	}

	private final QueueGeneratorDataSource dataSource;

	public QueueGenerator(AbstractDao<Question, Long> dao)
	{
		dataSource = new QueueGeneratorDataSource(dao);
	}

	/**
	 * Each call runs a fresh query, so the order among tied questions differs between calls.
	 */
	public List<Long> generateQueue(Long subject, Boolean excludeOPE, Boolean excludeAid)
	{
		return dataSource.getQuestions(subject, excludeOPE, excludeAid);
	}

}
