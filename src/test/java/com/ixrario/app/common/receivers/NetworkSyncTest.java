/*
 * Takes the app offline, records an answer and a changed user option locally, then brings the
 * network back and waits for both to reach the backend. Each test signs in with a session and
 * waits for the 20 catalogue questions. The answers list and option object are read from the
 * backend only once and then polled, so the waits see the backend's later changes. The second test
 * first runs a sync while offline and checks that the answer still goes out once the network is
 * back.
 */
package com.ixrario.app.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixrario.app.TestSupport;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.helpers.AnswerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.StandIns;

/** Sync on network change: what was done offline reaches the backend once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSyncTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void restoringNetworkSendsOfflineAnswersAndOptions() throws Exception {
        TestSupport.grantSession(TestSupport.EMAIL);
        TestSupport.signIn(TestSupport.EMAIL);
        DbHelper db = DbHelper.getInstance(Application.getInstance());
        TestSupport.waitFor("the catalogue", () -> db.questionDao.count() == 20);
        List<JsonObject> answers = StandIns.backend().list(TestSupport.EMAIL, "answers");
        JsonObject options = StandIns.backend().user(TestSupport.EMAIL).getAsJsonObject("userOption");
        // The current value is read so the change below can flip it and the wait can recognise the
        // new value.
        boolean timer = options.get("showTimer").getAsBoolean();

        TestSupport.setOnline(false);
        // Both changes are made while offline: the answer row is stored locally, and the backend's
        // answers list stays empty.
        AnswerHelper.getInstance().insertAnswer(3L, "B", null).subscribe(a -> { }, e -> { });
        UserHelper.getInstance().performChangesOnCurrentUserAndSync(user -> {
            user.setQuizShowTimer(!timer);
            return true;
        }).subscribe(u -> { }, e -> { });
        TestSupport.waitFor("the offline answer", () -> db.answerDao.count() == 1);
        TestSupport.settle();
        assertTrue(answers.isEmpty());

        TestSupport.setOnline(true);
        // Advances the main looper by six seconds of Robolectric time, so work delayed after the
        // network change gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestSupport.waitFor("the answer on the backend", () -> answers.size() == 1);
        assertEquals(3, answers.get(0).get("questionNumber").getAsInt());
        assertEquals("B", answers.get(0).get("answer1").getAsString());
        TestSupport.waitFor("the option on the backend", () -> options.get("showTimer").getAsBoolean() != timer);
        // Waiting for isSyncEnded shows the sync itself finished, not only that its effects
        // arrived.
        TestSupport.waitFor("the sync's end", () -> NetworkSyncManager.getInstance().isSyncEnded());
    }

    @Test
    public void syncThatFailedOfflineDoesNotBlockTheNextOne() throws Exception {
        TestSupport.grantSession(TestSupport.EMAIL);
        TestSupport.signIn(TestSupport.EMAIL);
        DbHelper db = DbHelper.getInstance(Application.getInstance());
        TestSupport.waitFor("the catalogue", () -> db.questionDao.count() == 20);
        List<JsonObject> answers = StandIns.backend().list(TestSupport.EMAIL, "answers");

        TestSupport.setOnline(false);
        // a sync that runs while offline: its user info request fails
        NetworkSyncManager.getInstance().syncChanges();
        // The answer is stored after the failed sync, so only the sync after reconnecting can send
        // it.
        AnswerHelper.getInstance().insertAnswer(3L, "B", null).subscribe(a -> { }, e -> { });
        TestSupport.waitFor("the offline answer", () -> db.answerDao.count() == 1);
        TestSupport.settle();

        TestSupport.setOnline(true);
        // The same six-second idle as in the first test, so the reconnect sync can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestSupport.waitFor("the answer on the backend", () -> answers.size() == 1);
        assertEquals(3, answers.get(0).get("questionNumber").getAsInt());
    }
}
