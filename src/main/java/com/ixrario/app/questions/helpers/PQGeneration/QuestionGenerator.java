/*
 * Picks practice questions for a set of subjects, favouring subjects where the current user
 * answers less accurately. The constructor builds one ordered queue of question numbers per
 * subject through QueueGenerator. Each generateNextQuestion call then draws a subject by weight
 * and rotates that subject's queue. Weights are recomputed on every draw from ANSWER rows, limited
 * to the user's performance date range when both dates are set.
 */
package com.ixrario.app.questions.helpers.PQGeneration;

import android.database.Cursor;

import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.models.PracticeQuestionsFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;

public class QuestionGenerator
{

	private final AbstractDao<Question, Long> dao;
	/**
	 * Keyed by subject. Each list is filled once in the constructor and only rotated afterwards,
	 * so questions added to the database later are not picked up by this instance.
	 */
	private final HashMap<Long, List<Long>> generatedQueues = new HashMap<>();
	private final PracticeQuestionsFilter filter;
	private final QueueGenerator queueGenerator;

	public QuestionGenerator(AbstractDao<Question, Long> questionDao, PracticeQuestionsFilter filter)
	{
		this.filter = filter;
		queueGenerator = new QueueGenerator(questionDao);
		dao = questionDao;
		for (Long subject : filter.subjectsToPractice)
		{
			generatedQueues.put(subject,
					queueGenerator.generateQueue(subject,
							filter.getExcludeOPE(),
							filter.getExcludeAID()));
		}
	}

	/**
	 * Returns the head of the chosen subject's queue and moves it to the tail, so a queue A, B, C
	 * yields A, B, C, A on repeated draws of that subject. Returns null when no subject can be
	 * chosen or its queue is empty.
	 */
	public Long generateNextQuestion()
	{
		Long subject = selectSubject(filter.subjectsToPractice);
		if (subject == null)
		{
			return null;
		}
		List<Long> questionsQueue = generatedQueues.get(subject);
		if (questionsQueue.isEmpty())
		{
			return null;
		}
		Long firstQuestion = questionsQueue.get(0);
		questionsQueue.remove(0);
		questionsQueue.add(firstQuestion);
		generatedQueues.put(subject, questionsQueue);
		return firstQuestion;
	}

	// picks a subject at random, weighted by weightForSubject
	private Long selectSubject(Set<Long> subjects)
	{
		if (subjects == null || subjects.size() == 0)
		{
			FLog.e("QuestionGenerator", "selectSubject: empty map");
			return null;
		}
		// Weights become running totals. For example, 100, 30, 55 give [100, 130, 185];
		// nextInt(185) yields 0..184, and the first subject whose total is > that number wins.
		List<Long> keys = new ArrayList<>(subjects);
		List<Long> cumulativeWeights = new ArrayList<>();

		for (Long subject : keys)
		{
			Long weight = weightForSubject(subject);
			cumulativeWeights.add(
					cumulativeWeights.size() > 0 ? cumulativeWeights.get(cumulativeWeights.size() - 1) + weight : weight);
		}
		// Every weight lies between 30 and 100, so for a non-empty set the total is positive, as
		// nextInt requires.
		int weightMax = (int) cumulativeWeights.get(cumulativeWeights.size() - 1).longValue();
		int number = new Random().nextInt(weightMax);

		for (int i = 0; i < keys.size(); i++)
		{
			Long key = keys.get(i);
			Long nextKeyWeight = cumulativeWeights.get(i);
			if (nextKeyWeight > number)
			{
				return key;
			}
		}
		return null;
	}

	/**
	 * Subjects with fewer than 10 answers get the full weight of 100. Otherwise the weight is 85
	 * minus 80 times the accuracy, clamped to 30..100. For example, 2 correct of 10 gives 85 - 16
	 * = 69, while 7 of 10 gives 29 and is raised to 30.
	 */
	private Long weightForSubject(Long subject)
	{
		int correct = getAnswersCorrect(subject);
		int total = getAnswersTotal(subject);
		if (total < 10)
		{
			return 100L;
		}
		double result = 80 - 80.0 * ((float) correct) / total + 5;
		result = Math.min(100, result);
		result = Math.max(30, result);
		return (long) result;
	}


	/**
	 * Counts the subject's correct ANSWER rows as the size of the result cursor. The count is
	 * limited to the user's performance window when both dates exist; otherwise it covers all
	 * dates and the missing dates are logged.
	 */
	private int getAnswersCorrect(Long subject)
	{
		String query;
		Cursor cursor;
		UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
		Date startDate = userInfo != null ? userInfo.getPerformanceStartDate() : null;
		Date endDate = userInfo != null ? userInfo.getPerformanceEndDate() : null;
		if (startDate != null && endDate != null)
		{
			query = "SELECT q.ID" + " FROM ANSWER AS q" + " WHERE q.LEGAL_SUBJECT=" + subject +
					" AND q.CORRECT = 1  AND (q.ANSWER_DATE BETWEEN " + startDate.getTime() + " AND " +
					endDate.getTime() + ")";
		}
		else
		{
			query = "SELECT q.ID" + " FROM ANSWER AS q" + " WHERE q.LEGAL_SUBJECT=" + subject + " " +
					"AND q.CORRECT = 1 ";
			FLog.logException(new NullPointerException("dates are null on question generation"));
		}
		cursor = dao.getDatabase().rawQuery(query, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Same as getAnswersCorrect, but it counts every answer for the subject, correct or not.
	 */
	private int getAnswersTotal(Long subject)
	{
		String query;
		Cursor cursor;
		UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
		Date startDate = userInfo != null ? userInfo.getPerformanceStartDate() : null;
		Date endDate = userInfo != null ? userInfo.getPerformanceEndDate() : null;
		if (startDate != null && endDate != null)
		{
			query = "SELECT q.ID" + " FROM ANSWER AS q" + " WHERE q.LEGAL_SUBJECT=" + subject +
					" AND (q.ANSWER_DATE BETWEEN " + startDate.getTime() + " AND " +
					endDate.getTime() + ")";
		}
		else
		{
			query = "SELECT q.ID" + " FROM ANSWER AS q" + " WHERE q.LEGAL_SUBJECT=" + subject;
			FLog.logException(new NullPointerException("dates are null on question generation"));
		}
		cursor = dao.getDatabase().rawQuery(query, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}
}
