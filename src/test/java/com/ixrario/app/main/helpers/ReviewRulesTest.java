/*
 * Unit checks of UserHelper.canRequestAppReview against one User row and Answer rows inserted
 * straight into the local database. setUp registers an account and sets the current email to match
 * the inserted user. canAsk writes the launch, decline and last-decline fields, then blocks on the
 * helper's single result. The cases trace the thresholds: no decline needs 5 launches and 50
 * answers, one decline needs 15 and 150, two need 35 and 400, and three never qualify.
 */
package com.ixrario.app.main.helpers;

import static com.ixrario.app.TestSupport.DAY;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.User;
import com.ixrario.app.common.helpers.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** When the dashboard may ask for a review (UserHelper.canRequestAppReview), on local data alone. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRulesTest {
    private User user;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // The account and the stored email both carry the inserted user's email.
        AccountManager.get(Application.getInstance()).addAccountExplicitly(new Account(TestSupport.EMAIL, IxrarioAccount.TYPE), null, null);
        IxrarioAccount.setUserEmail(TestSupport.EMAIL);
        user = new User();
        user.setId(1L);
        user.setEmail(TestSupport.EMAIL);
        db().userDao.insert(user);
    }

    @Test
    public void eachDeclineRaisesTheLaunchesAndAnswersNeeded() {
        // 149 answers are enough for no declines but one short of the one-decline 150.
        answers(149, 0);
        assertFalse("4 launches", canAsk(4, 0, null));
        assertTrue("5 launches, 50 answers", canAsk(5, 0, null));
        assertFalse("a decline: 5 launches", canAsk(5, 1, 2 * DAY));
        assertFalse("a decline: 149 answers", canAsk(15, 1, 2 * DAY));
        // Question 150 brings the total to the one-decline threshold.
        answers(1, 149);
        assertTrue("a decline: 15 launches, 150 answers", canAsk(15, 1, 2 * DAY));
        assertFalse("two declines: 150 answers", canAsk(35, 2, 2 * DAY));
        // Questions 151 to 400 reach the two-decline threshold.
        answers(250, 150);
        assertTrue("two declines: 35 launches, 400 answers", canAsk(35, 2, 2 * DAY));
        assertFalse("two declines: 34 launches", canAsk(34, 2, 2 * DAY));
        // Three declines block asking even with 1000 launches and a month since the last decline.
        assertFalse("three declines", canAsk(1000, 3, 30 * DAY));
    }

    @Test
    public void neverWithinADayOfADeclineOrAfterAReview() {
        answers(150, 0);
        // The one-decline thresholds are met, so only the time since the decline decides: 23 hours
        // blocks, 25 hours allows.
        assertFalse("declined 23 h ago", canAsk(15, 1, DAY - 3600 * 1000));
        assertTrue("declined 25 h ago", canAsk(15, 1, DAY + 3600 * 1000));
        // A stored review version blocks asking; canAsk writes it along with the counters.
        user.setAndroidAppVersionRequestedReview(25069);
        assertFalse("review given", canAsk(100, 0, null));
    }

    @Test
    public void answersCountPerQuestionAndTheLatestMustBeCorrect() {
        answers(49, 0);
        // A second answer to question 49, dated now and so newer than the rest, needs its own
        // local id, since answer() derives the id from the question number.
        Answer again = answer(49, 1L, 0);
        again.setLocalId("again");
        db().answerDao.insert(again);
        // Fifty rows but only 49 distinct questions fall short of 50.
        assertFalse("50 answers to 49 questions", canAsk(5, 0, null));
        db().answerDao.insert(answer(50, 0L, 1));
        // Question 50 makes 50 distinct questions, but its answer is the newest and is wrong.
        assertFalse("latest answer wrong", canAsk(5, 0, null));
        db().answerDao.insert(answer(51, 1L, 2));
        // A newer correct answer, to question 51, makes the latest answer correct.
        assertTrue("latest answer right", canAsk(5, 0, null));
    }

    /** Stores the user's counters and asks the rule; declinedAgo is in ms, null for never. */
    private boolean canAsk(int launches, int declines, Long declinedAgo) {
        user.setAppLaunches(launches);
        user.setAppReviewDeclineCount(declines);
        user.setAppReviewLastDeclineDate(declinedAgo == null ? null : new Date(System.currentTimeMillis() - declinedAgo));
        db().userDao.update(user);
        // toBlocking().value() waits on this thread for the RxJava Single's result.
        return UserHelper.getInstance().canRequestAppReview().toBlocking().value();
    }

    /** Correct answers to questions first+1 … first+count, older than any answer added later. */
    private static void answers(int count, int first) {
        for (int i = first + 1; i <= first + count; i++) {
            // -DAY / 60000 is a day back in minutes, and answer i sits i minutes after that. These
            // answers therefore stay older than the minute-0 and later answers added in the third
            // test.
            db().answerDao.insert(answer(i, 1L, -DAY / 60000 + i));
        }
    }

    private static Answer answer(long question, Long correct, long minute) {
        Answer answer = new Answer();
        answer.setLocalId("q" + question);
        answer.setQuestionNumber(question);
        answer.setCorrect(correct);
        answer.setAnswerDate(new Date(System.currentTimeMillis() + minute * 60000));
        return answer;
    }

    private static DbHelper db() {
        return DbHelper.getInstance(Application.getInstance());
    }
}
