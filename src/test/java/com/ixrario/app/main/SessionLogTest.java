package com.ixrario.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.gson.JsonObject;
import com.ixrario.app.TestSupport;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.StandIns;

/** The session log: the app in the foreground and back stores BEGIN / END rows and posts the pairs. */
@RunWith(RobolectricTestRunner.class)
public class SessionLogTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void foregroundAndBackgroundPostSessionPairs() throws Exception {
        TestSupport.signIn(TestSupport.EMAIL);
        // the system creates the library's provider that starts ProcessLifecycleOwner (Robolectric
        // does not); from here on it counts the screens below
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        List<JsonObject> logs = StandIns.backend().list(TestSupport.EMAIL, "sessionLogs");
        DbHelper db = DbHelper.getInstance(Application.getInstance());
        int before = logs.size();

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.pause().stop();
        // the process goes to the background after the library's delay: an END row follows the BEGIN
        TestSupport.waitFor("the BEGIN and END rows", () -> db.userActivityDao.count() == 2);
        assertEquals(before, logs.size());
        screen.start().resume();
        TestSupport.waitFor("the posted pair", () -> logs.size() > before);
        JsonObject pair = logs.get(logs.size() - 1);
        assertTrue(pair.has("startDate") && pair.has("endDate"));
        // the pair is sent and removed; the new BEGIN waits for its END
        TestSupport.waitFor("the sent rows' removal", () -> db.userActivityDao.count() == 1);

        // the process tracker outlives the test: leave it in the background for the next one
        screen.pause().stop().destroy();
        TestSupport.waitFor("the END row", () -> db.userActivityDao.count() == 2);
    }
}
