/*
 * Singleton data helper for questions stored through greenDAO. It downloads questions from the
 * server into the local table and answers local queries for practice and past-question views.
 * Server work is posted on the dispatch queue, and each response is handled by posting back onto
 * it, so database writes, isLoading changes and loadingData emissions happen there. Query methods
 * read the QUESTION and ANSWER tables through the query builder or raw SQL. getPastQuestions sorts
 * each joined answer row into correct, incorrect or unanswered groups.
 */
package com.ixrario.app.questions.helpers;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrario.app.common.Constants;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.daos.QuestionDao;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.DigestBaseDataHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.requests.GetQuestionsRequest;
import com.ixrario.app.performance.models.PastQuestion;
import com.ixrario.app.performance.models.PastQuestions;
import com.ixrario.app.performance.models.PastQuestionsFilter;
import com.ixrario.app.questions.helpers.PQGeneration.QuestionGenerator;
import com.ixrario.app.questions.models.PracticeQuestionsFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

public class QuestionHelper extends DigestBaseDataHelper<Question, Long>
{
	public static final String TAG = "QuestionHelper";

	private static QuestionHelper instance;

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static QuestionHelper getInstance()
	{
		if (instance == null)
		{
			instance = new QuestionHelper();
		}
		return instance;
	}

	private QuestionHelper()
	{
		super(DbHelper.getInstance(Application.getInstance()).questionDao);
	}

	@Override
	public String getTag()
	{
		return TAG;
	}

	/**
	 * Requests the full question set. On success the rows are upserted in one transaction,
	 * isLoading is cleared, the questions are emitted, and the server's last-changed date is saved
	 * for later digest requests. On error an empty array is emitted, so listeners learn that
	 * loading ended either way.
	 */
	@Override
	public void getDataFromServer()
	{
		getDispatchQueue().postRunnable(() -> {
			isLoading = true;
			Utils.addRequest(new GetQuestionsRequest(response -> getDispatchQueue().postRunnable(() -> {
				FLog.d(TAG, "response questions success ");
				dao.insertOrReplaceInTx(response.data);
				isLoading = false;
				loadingData.onNext(response.data.toArray(new Question[response.data.size()]));
				SharedPrefsHelper.getInstance().saveQuestionLastUpdatedDate(response.lastChangedDate);
			}), error -> {
				FLog.e(TAG, "occurred error : " + error.getMessage());
				isLoading = false;
				loadingData.onNext(new Question[0]);
			}));
		});
	}

	/**
	 * Same flow as getDataFromServer, except that the request also carries the last-updated date
	 * saved by an earlier successful response.
	 */
	@Override
	protected void getDigestFromServer()
	{
		getDispatchQueue().postRunnable(() -> {
			isLoading = true;
			Utils.addRequest(new GetQuestionsRequest(response -> getDispatchQueue().postRunnable(() -> {
				FLog.d(TAG, "response questions success ");
				dao.insertOrReplaceInTx(response.data);
				isLoading = false;
				loadingData.onNext(response.data.toArray(new Question[response.data.size()]));
				SharedPrefsHelper.getInstance().saveQuestionLastUpdatedDate(response.lastChangedDate);
			}), error -> {
				FLog.e(TAG, "occurred error : " + error.getMessage());
				isLoading = false;
				loadingData.onNext(new Question[0]);
			}, SharedPrefsHelper.getInstance().getQuestionLastUpdatedDate()));
		});
	}

	/**
	 * The generator shares this helper's DAO and builds its queues at once, so creating it runs
	 * one query per practised subject.
	 */
	public QuestionGenerator makeQuestionGenerator(PracticeQuestionsFilter filter)
	{
		return new QuestionGenerator(dao, filter);
	}

	public Question getDataByLocalId(Long localId)
	{
		FLog.d(TAG, "Question local Id: " + localId);
		// greenDAO's unique() returns null when no question matches.
		return dao.queryBuilder().where(QuestionDao.Properties.QuestionNumber.eq(localId)).build().unique();
	}

	public List<Question> fetchQuestionsWithIds(List<Long> ids)
	{
		// Null or empty ids return an empty list without querying.
		if (ids == null || ids.isEmpty())
		{
			return new ArrayList<>();
		}
		QueryBuilder<Question> qb = dao.queryBuilder();
		qb.where(QuestionDao.Properties.QuestionNumber.in(ids));
		return qb.list();
	}


	/**
	 * Returns up to limit non-archived question numbers for a topic, least answered first. It
	 * applies the same optional OPE and aid type exclusions as QueueGenerator, and the Boolean
	 * flags must not be null.
	 */
	public List<Long> getQuestionNumbersForTopic(Long topicId, int limit, Boolean excludeOPE,
			Boolean excludeAid)
	{
		List<Long> questionsNumbers = new ArrayList<>();
		List<String> excludedStrings = new ArrayList<>();

		if (excludeOPE)
		{
			for (Constants.QuestionTypes t : Constants.QuestionTypes.getOpeTypes())
			{
				excludedStrings.add(
						QuestionDao.Properties.QuestionTypes.columnName + " not like '%" + Constants.questionTypeToString(
								t.type) + "%'");
			}
		}
		if (excludeAid)
		{
			for (Constants.QuestionTypes t : Constants.QuestionTypes.getAidTypes())
			{
				excludedStrings.add(
						QuestionDao.Properties.QuestionTypes.columnName + " not like '%" + Constants.questionTypeToString(
								t.type) + "%'");
			}
		}

		String typeSelection = excludedStrings.isEmpty() ? "" :
				" AND (" + QuestionDao.Properties.QuestionTypes.columnName + " is null OR ( " + TextUtils.join(" AND ",
						excludedStrings) + " ))";

		// Within each answer count, the CASE yields 1 for the listed exam years and NULL
		// otherwise. SQLite sorts NULL first in ascending order, so questions from other years
		// come before those years, and random() shuffles whatever is still tied.
		Cursor cursor = dao.getDatabase().rawQuery(
				"SELECT q.QUESTION_NUMBER, (SELECT COUNT(a.QUESTION_NUMBER) FROM ANSWER AS a where q.QUESTION_NUMBER= a.QUESTION_NUMBER) AS cnt from QUESTION AS q " +
						"where\n" + " q.IS_ARCHIVED = 0 AND q.LEGAL_TOPIC = " + topicId + typeSelection +
						" order by cnt, CASE WHEN EXAM_YEAR in(2006,2009,2011,2013) THEN 1 END, random() LIMIT " + limit,
				null
		);

		int questionId = cursor.getColumnIndex("QUESTION_NUMBER");
		while (cursor.moveToNext())
		{
			long qId = cursor.getLong(questionId);
			questionsNumbers.add(qId);
		}
		cursor.close();
		return questionsNumbers;
	}

	/**
	 * Unlike getDataByLocalId, duplicates do not fail here: the first match is returned. A missing
	 * question is logged before null is returned.
	 */
	public Question getQuestionByNumber(Long questionNumber)
	{
		List<Question> _questionList = dao.queryBuilder()
				.where(QuestionDao.Properties.QuestionNumber.eq(questionNumber))
				.build()
				.list();
		if (_questionList.isEmpty())
		{
			FLog.logException(new NullPointerException("Can not get question by number " + questionNumber));
			return null;
		}
		return _questionList.get(0);
	}


	/**
	 * Matches non-archived questions whose types column contains the type's string anywhere.
	 */
	public List<Question> getQuestionsByType(long type)
	{
		return dao.queryBuilder()
				.where(QuestionDao.Properties.IsArchived.eq(0),
						QuestionDao.Properties.QuestionTypes.like("%" + Constants.questionTypeToString(type) + "%"))
				.build()
				.list();
	}


	/**
	 * Builds one SQL statement that joins each answer to its question and filters by the filter's
	 * topics and options. It returns one PastQuestion per answer row, so a question answered
	 * several times appears several times.
	 */
	public PastQuestions getPastQuestions(PastQuestionsFilter pastQuestionsFilter)
	{
		final StringBuilder query = new StringBuilder(
				"SELECT q.QUESTION_NUMBER AS questionNumber, a.ANSWER1 AS answerChoice, a.LOCAL_ID AS answerId, a" + ".CORRECT AS correct  FROM QUESTION AS q JOIN " + "ANSWER AS a ON q.QUESTION_NUMBER = a.QUESTION_NUMBER");
		StringBuilder strBuilder = new StringBuilder(" WHERE ");
		List<String> queryArgs = new ArrayList<>();
		strBuilder.append(" q.LEGAL_TOPIC IN( ");
		String coma = "";
		for (Topic t : pastQuestionsFilter.topics)
		{
			strBuilder.append(coma).append(t.getId());
			coma = ",";
		}
		strBuilder.append(") ");
		if (pastQuestionsFilter.flaggedOnly)
		{
			strBuilder.append(" AND ").append(" a.FLAGGED ");
		}
		// XOR adds a condition only when exactly one box is set: correct-only appends a.CORRECT
		// and incorrect-only appends NOT a.CORRECT. Both or neither leave correctness unfiltered.
		if (pastQuestionsFilter.getAnsweredCorrectly() ^ pastQuestionsFilter.getAnsweredIncorrectly())
		{
			strBuilder.append(" AND ").append(pastQuestionsFilter.getAnsweredCorrectly() ? "" : " NOT ")
					.append(" a.CORRECT");
		}
		// A question number of zero or less means no number search.
		if (pastQuestionsFilter.getSearchQuestionNumber() > 0)
		{
			strBuilder.append(" AND q.QUESTION_NUMBER=").append(pastQuestionsFilter.getSearchQuestionNumber());
		}
		if (!TextUtils.isEmpty(pastQuestionsFilter.getSearchKeyword()))
		{
			// keyword is bound as a query argument
			String keywordPattern = "%" + pastQuestionsFilter.getSearchKeyword() + "%";
			strBuilder.append(" AND (q.question1 LIKE ?")
					.append(" OR answerChoice LIKE ?")
					.append(")");
			queryArgs.add(keywordPattern);
			queryArgs.add(keywordPattern);
		}
		// Any other date flag adds no date condition.
		Calendar cal;
		if (pastQuestionsFilter.dateFlag.equals(PastQuestionsFilter.DateFlag.TODAY))
		{   // appending time from 00:00:00 to 23:59:59
			cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// set() leaves the millisecond field as getInstance() filled it, so it is set
			// explicitly for each bound. BETWEEN is inclusive and compares epoch millis in the
			// device time zone.
			cal.set(year, month, day, 0, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			strBuilder.append(" AND ").append(" a.ANSWER_DATE BETWEEN ").append(cal.getTimeInMillis());
			cal.set(year, month, day, 23, 59, 59);
			cal.set(Calendar.MILLISECOND, 999);
			strBuilder.append(" AND ").append(cal.getTimeInMillis()).append(" ");
		}
		else if (pastQuestionsFilter.dateFlag.equals(PastQuestionsFilter.DateFlag.SPECIFIC_DATES) || pastQuestionsFilter.dateFlag.equals(
				PastQuestionsFilter.DateFlag.THIS_SESSION))
		{
			// Both filter dates must be set for these flags, since their getTime() is read
			// directly.
			strBuilder.append(" AND ").append(" a.ANSWER_DATE BETWEEN ").append(pastQuestionsFilter.startDate.getTime())
					.append(" AND ").append(pastQuestionsFilter.endDate.getTime()).append(" ");
		}
		// Rows come back ordered by question number. The keyword arguments, if any, fill the two ?
		// placeholders in order.
		query.append(strBuilder).append(" ORDER BY a.QUESTION_NUMBER");

		FLog.d(TAG, query.toString());

		Cursor cursor = dao.getDatabase().rawQuery(query.toString(), queryArgs.toArray(new String[0]));
		final int correct = cursor.getColumnIndex("correct");
		int answerId = cursor.getColumnIndex("answerId");
		int answerChoice = cursor.getColumnIndex("answerChoice");
		final int questionNumber = cursor.getColumnIndex("questionNumber");
		PastQuestions result = new PastQuestions();


		while (cursor.moveToNext())
		{
			// A correct value of 1 takes precedence. Otherwise an answer choice of "x" marks the
			// question unanswered, and any other choice counts as incorrect.
			if (cursor.getInt(correct) == 1)
			{
				result.questionsCorrectAnswered.add(
						new PastQuestion(cursor.getLong(questionNumber), cursor.getString(answerId)));
			}
			else if (cursor.getString(answerChoice).equals("x"))
			{
				result.questionsUnanswered.add(
						new PastQuestion(cursor.getLong(questionNumber), cursor.getString(answerId)));
			}
			else
			{
				result.questionsIncorrectAnswered.add(
						new PastQuestion(cursor.getLong(questionNumber), cursor.getString(answerId)));
			}
		}
		cursor.close();
		return result;
	}

	public void onLogout()
	{
		// Removes every locally stored question.
		dao.deleteAll();
	}

	/**
	 * Question numbers are the keys. Questions with a null number are skipped, and when a number
	 * repeats, the later question replaces the earlier one.
	 */
	public static Map<Long, Question> questionListToMapByQuestionId(List<Question> list)
	{
		if (list == null || list.isEmpty())
		{
			return new HashMap<>();
		}
		Map<Long, Question> result = new HashMap<>();
		for (Question q : list)
		{
			final Long id = q.getQuestionNumber();
			if (id != null)
			{
				result.put(id, q);
			}
		}
		return result;
	}
}
