/*
 * Robolectric tests of the flashcard flow, driven through the real screens: sign in with
 * TestSupport, open FlashcardsActivity from a fresh dashboard, pick cards on the All or Past tab,
 * then study them in FlashcardViewActivity. Each test checks three places: the on-screen text,
 * what StandIns.backend() holds for the user (read through held), and the local database helpers.
 * The request listener added in setUp records every queued request into sent, so tests can count
 * posts by class. Backend lists are read and written under the backend's own monitor, which one
 * test also holds on purpose to delay a reply.
 */
package com.ixrario.app.flashcards;

import static com.ixrario.app.TestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.flashcards.activities.FlashcardViewActivity;
import com.ixrario.app.flashcards.activities.FlashcardsActivity;
import com.ixrario.app.flashcards.fragments.AllFlashcardsFragment;
import com.ixrario.app.flashcards.fragments.PastFlashcardsFragment;
import com.ixrario.app.flashcards.helpers.FlashcardAnswerHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswersNoteHelper;
import com.ixrario.app.flashcards.requests.PostFlashcardAchievements;
import com.ixrario.app.flashcards.requests.PostFlashcardAnswerRequest;
import com.ixrario.app.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.StandIns;
import standin.backend.Backend;

/** Flashcards: choosing cards on the All and Past tabs and studying them. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest {
    private static final String EMAIL = TestSupport.EMAIL;
    /**
     * A CopyOnWriteArrayList lets the listener add requests from whichever thread queues them
     * while the test thread streams over the list in sent(Class).
     */
    private final List<Object> sent = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // The listener is registered after TestSupport.setUp(), on the queue Application returns
        // at that point.
        TestSupport.setUp();
        Application.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only REQUEST_QUEUED is recorded, so each request counts once however many later
            // events it goes through.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request);
        });
    }

    @Test
    public void choosesAndStudiesCardsFromTheDashboard() throws Exception {
        MainActivity main = TestSupport.signIn(EMAIL);
        TestSupport.waitFor("the dashboard", () -> text(main, R.id.hello_label).length() > 0);
        // With isFlashCards unset the button is hidden, and starting FlashcardsActivity directly
        // with the intent main fired makes the activity finish itself at once.
        assertEquals(View.GONE, main.findViewById(R.id.fc_button).getVisibility());
        IntentHelper.showFlashcards(main);
        assertTrue(Robolectric.buildActivity(FlashcardsActivity.class, shadowOf(main).getNextStartedActivity())
                .create().get().isFinishing());

        // The option is switched on only on the backend, so openFlashcards must go through a new
        // dashboard that loads the user again before the button appears.
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        FlashcardsActivity choose = openFlashcards(main);
        View all = tab(choose, AllFlashcardsFragment.class);
        all.findViewById(R.id.selectAllRow).performClick();
        // Selecting all topics counts the five cards the backend offers.
        assertEquals("5", text(all, R.id.totalFlashcardsSelected));
        all.findViewById(R.id.continueButton).performClick();

        FlashcardViewActivity study = TestSupport.next(FlashcardViewActivity.class);
        assertEquals("Flashcard #1", text(study, R.id.flashcardNumber));
        assertEquals("Judicial review", text(study, R.id.flascardText));
        TestSupport.click(study, R.id.flipButton);
        assertEquals("Courts may strike down laws that conflict with the constitution.", text(study, R.id.flascardText));
        // Flipping a card is what posts its answer, so the test waits for the backend to hold one
        // before marking it.
        TestSupport.waitFor("the posted answer", () -> held("flashcardAnswers").size() == 1);
        TestSupport.click(study, R.id.buttonCorrect);
        // A correct mark is stored as answers == 1; the incorrect test below expects 2 and the
        // Past tab treats 0 as not marked.
        TestSupport.waitFor("the correct mark", () -> held("flashcardAnswers").get(0).get("answers").getAsInt() == 1);
        TestSupport.waitFor("the statistics", () -> text(study, R.id.correctPercent).equals("100%"));
        assertEquals("1 time", text(study, R.id.flippedNumberValue));
        FlashcardAnswer stored = FlashcardAnswerHelper.getInstance().getAnswerByCardId(1L).get(0);
        assertEquals(1L, (long) stored.getAnswers());
        // The local row carries the id the backend assigned, so the post's reply was written back
        // into the database.
        assertEquals(held("flashcardAnswers").get(0).get("id").getAsLong(), (long) stored.getId());
        assertEquals(1, sent(PostFlashcardAchievements.class));

        TestSupport.click(study, R.id.flagButton);
        ((EditText) study.findViewById(R.id.notes)).setText("Marbury v. Madison");
        // The flag and note of card 1 are posted only when moving on, which is why the note is
        // checked after next.
        TestSupport.click(study, R.id.next);
        assertEquals("Flashcard #2", text(study, R.id.flashcardNumber));
        TestSupport.waitFor("the posted note", () -> held("notes").size() == 1);
        assertEquals("Marbury v. Madison", held("notes").get(0).get("notes").getAsString());
        assertTrue(held("notes").get(0).get("flag").getAsBoolean());
        assertTrue(FlashcardAnswersNoteHelper.getInstance().getDataById(1L).getFlag());
    }

    @Test
    public void eachOpeningOfACardStoresOneAnswerAndKeepsItsOwnFlag() throws Exception {
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        FlashcardsActivity choose = openFlashcards(TestSupport.signIn(EMAIL));
        View all = tab(choose, AllFlashcardsFragment.class);
        all.findViewById(R.id.selectAllRow).performClick();
        all.findViewById(R.id.continueButton).performClick();
        FlashcardViewActivity study = TestSupport.next(FlashcardViewActivity.class);

        // flipping over and back again neither stores a second answer nor posts a second achievement
        TestSupport.click(study, R.id.flipButton);
        TestSupport.click(study, R.id.flipButton);
        TestSupport.click(study, R.id.flipButton);
        TestSupport.waitFor("the posted answer", () -> held("flashcardAnswers").size() == 1);
        // After settling, the count is checked again so that a late second post would still fail
        // the test.
        TestSupport.settle();
        assertEquals(1, held("flashcardAnswers").size());
        assertEquals(1, sent(PostFlashcardAnswerRequest.class));
        assertEquals(1, sent(PostFlashcardAchievements.class));

        // the flag of card 1 does not pass on to card 2
        TestSupport.click(study, R.id.flagButton);
        TestSupport.click(study, R.id.next);
        TestSupport.click(study, R.id.flipButton);
        TestSupport.waitFor("the second answer", () -> held("flashcardAnswers").size() == 2);
        TestSupport.click(study, R.id.buttonIncorrect);
        // The second answer is index 1 in the backend list, and the incorrect mark shows up there
        // as 2.
        TestSupport.waitFor("the incorrect mark", () -> held("flashcardAnswers").get(1).get("answers").getAsInt() == 2);
        TestSupport.waitFor("the statistics", () -> text(study, R.id.incorrectNumberValue).equals("1 time"));
        // One incorrect answer and no correct one gives 0% on the statistics.
        assertEquals("0%", text(study, R.id.correctPercent));
        ((EditText) study.findViewById(R.id.notes)).setText("Sent = done");
        TestSupport.click(study, R.id.next);
        TestSupport.waitFor("both notes", () -> held("notes").size() == 2);
        assertTrue(held("notes").get(0).get("flag").getAsBoolean());
        assertFalse(held("notes").get(1).get("flag").getAsBoolean());
        // The local note for card 2 is read back as well, so the flag must be clear both on the
        // backend and in the database.
        assertFalse(FlashcardAnswersNoteHelper.getInstance().getDataById(2L).getFlag());
    }

    @Test
    public void noteTypedAfterFlippingBackIsSentWhenMovingOn() throws Exception {
        // The note is typed on the front side after flipping back, and it must still be sent with
        // the next click.
        FlashcardViewActivity study = studyAllCards();
        TestSupport.click(study, R.id.flipButton);
        TestSupport.waitFor("the posted answer", () -> held("flashcardAnswers").size() == 1);
        TestSupport.click(study, R.id.flipButton);
        ((EditText) study.findViewById(R.id.notes)).setText("Marbury v. Madison");
        TestSupport.click(study, R.id.next);
        TestSupport.waitFor("the posted note", () -> held("notes").size() == 1);
        assertEquals("Marbury v. Madison", held("notes").get(0).get("notes").getAsString());
    }

    @Test
    public void cardMarkedKnownBeforeItsPostIsAnsweredStaysKnown() throws Exception {
        FlashcardViewActivity study = studyAllCards();
        // a slow network: the answer's post gets its reply only after the user has marked the card
        synchronized (StandIns.backend()) {
            TestSupport.click(study, R.id.flipButton);
            TestSupport.click(study, R.id.buttonCorrect);
        }
        TestSupport.waitFor("the posted answer", () -> held("flashcardAnswers").size() == 1);
        TestSupport.settle();
        // Once the reply lands it must not overwrite the mark: the stored answer stays 1, not the
        // value the post went out with.
        assertEquals(1L, (long) FlashcardAnswerHelper.getInstance().getAnswerByCardId(1L).get(0).getAnswers());
    }

    /**
     * Shared setup: enables flashcards, selects every topic on the All tab and returns the study
     * screen on the first card.
     */
    private static FlashcardViewActivity studyAllCards() throws Exception {
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        FlashcardsActivity choose = openFlashcards(TestSupport.signIn(EMAIL));
        View all = tab(choose, AllFlashcardsFragment.class);
        all.findViewById(R.id.selectAllRow).performClick();
        all.findViewById(R.id.continueButton).performClick();
        return TestSupport.next(FlashcardViewActivity.class);
    }

    @Test
    public void allTabCountsTheChosenTopicsKeywordAndNeverFlippedCards() throws Exception {
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        // Card 2 gets a day-old answer, so the never-flipped filter later leaves it out.
        seedAnswer(2, 1, System.currentTimeMillis() - DAY);
        FlashcardsActivity choose = openFlashcards(TestSupport.signIn(EMAIL));
        // The filter reads the local database, so the seeded answer has to be synced down before
        // the tab is used.
        TestSupport.waitFor("the stored answer", () -> DbHelper.getInstance(Application.getInstance()).flashcardAnswerDao.count() == 1);
        View all = tab(choose, AllFlashcardsFragment.class);
        EditText keyword = all.findViewById(R.id.searchKeywordText);

        // nothing chosen: Continue is off, and a keyword alone counts nothing
        assertFalse(all.findViewById(R.id.continueButton).isEnabled());
        assertEquals("Select at least one subtopic", text(all, R.id.continueButton));
        keyword.setText("rule");
        // A keyword with no topic chosen sets an error on the field and leaves the total at 0.
        assertEquals("Select a topic first", keyword.getError().toString());
        assertEquals("0", text(all, R.id.totalFlashcardsSelected));

        keyword.setText("");
        subjectCard(all, "Contracts").findViewById(R.id.selectAll).performClick();
        // Contracts holds two cards, 2 and 3; the keyword mailbox narrows them to one, and
        // never-flipped drops the answered card 2, leaving 1.
        assertEquals("2", text(all, R.id.totalFlashcardsSelected));
        keyword.setText("mailbox");
        assertEquals("1", text(all, R.id.totalFlashcardsSelected));
        keyword.setText("");
        all.findViewById(R.id.showUnflippedRow).performClick();
        assertEquals("1", text(all, R.id.totalFlashcardsSelected));

        // no match: Continue shows the error and opens nothing
        keyword.setText("tort");
        assertEquals("0", text(all, R.id.totalFlashcardsSelected));
        all.findViewById(R.id.continueButton).performClick();
        assertEquals(View.VISIBLE, all.findViewById(R.id.topicUnselectedError).getVisibility());
        assertEquals("No cards match your search.", text(all, R.id.topicUnselectedError));
        // started drains every intent started so far, so this also clears the queue for the next
        // check.
        assertFalse(started(FlashcardViewActivity.class));

        keyword.setText("");
        all.findViewById(R.id.continueButton).performClick();
        FlashcardViewActivity study = TestSupport.next(FlashcardViewActivity.class);
        // Only card 3 is left, so the study screen opens on it with both previous and next
        // disabled.
        assertEquals("Flashcard #3", text(study, R.id.flashcardNumber));
        assertFalse(study.findViewById(R.id.previous).isEnabled());
        assertFalse(study.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void pastTabCountsAnswersOfTheChosenDatesKindsAndFlags() throws Exception {
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        TestSupport.grantSession(EMAIL);
        long now = System.currentTimeMillis();
        // Seeds: card 1 correct (1) and card 2 incorrect (2), both a second ago, and card 3 not
        // marked (0), forty days ago.
        seedAnswer(1, 1, now - 1000);
        seedAnswer(2, 2, now - 1000);
        seedAnswer(3, 0, now - 40 * DAY);
        JsonObject note = new JsonObject();
        note.addProperty("flashCardNum", 2);
        note.addProperty("flag", true);
        note.addProperty("answerDate", TestSupport.iso(new Date(now - 1000)));
        // The note flags card 2 with the same recent date, and the test waits until both answers
        // and the note are stored locally.
        StandIns.backend().list(EMAIL, "notes").add(note);
        MainActivity main = TestSupport.signIn(EMAIL);
        DbHelper db = DbHelper.getInstance(Application.getInstance());
        TestSupport.waitFor("the stored answers", () -> db.flashcardAnswerDao.count() == 3 && db.flashcardAnswersNoteDao.count() == 1);
        View past = tab(openFlashcards(main), PastFlashcardsFragment.class);
        TestSupport.waitFor("the topics", () -> ((ViewGroup) past.findViewById(R.id.topicContainer)).getChildCount() > 0);
        past.findViewById(R.id.selectAllRow).performClick();

        // this session (the default) leaves out the answer from before the session
        assertTrue(((RadioButton) past.findViewById(R.id.this_session)).isChecked());
        // This session and today both give 2 (cards 1 and 2); all dates adds card 3 for 3.
        assertEquals("2", text(past, R.id.totalFlashcardsSelected));
        past.findViewById(R.id.allDates).performClick();
        assertEquals("3", text(past, R.id.totalFlashcardsSelected));
        past.findViewById(R.id.today).performClick();
        assertEquals("2", text(past, R.id.totalFlashcardsSelected));

        past.findViewById(R.id.allDates).performClick();
        past.findViewById(R.id.correct).performClick();
        // The kind buttons toggle: turning correct off leaves cards 2 and 3, then incorrect off
        // leaves only the unmarked card 3.
        assertEquals("2", text(past, R.id.totalFlashcardsSelected));
        past.findViewById(R.id.incorrect).performClick();
        assertEquals("1", text(past, R.id.totalFlashcardsSelected));
        past.findViewById(R.id.correct).performClick();
        past.findViewById(R.id.incorrect).performClick();
        past.findViewById(R.id.flaggedOnly).performClick();
        // With all kinds on again, flagged only keeps card 2, the one with the flagged note.
        assertEquals("1", text(past, R.id.totalFlashcardsSelected));

        // no kind of answer: Continue shows the error and opens nothing
        past.findViewById(R.id.correct).performClick();
        past.findViewById(R.id.incorrect).performClick();
        past.findViewById(R.id.notMarked).performClick();
        past.findViewById(R.id.continueButton).performClick();
        assertEquals(View.VISIBLE, past.findViewById(R.id.selectionUncompletedError).getVisibility());
        assertFalse(started(FlashcardViewActivity.class));
    }

    /** Opens the flashcards screen from a fresh dashboard, as its button does. */
    private static FlashcardsActivity openFlashcards(MainActivity from) {
        // Going through the main menu gives a new MainActivity that loads the user again, so an
        // option just changed on the backend takes effect.
        IntentHelper.showMainMenu(from);
        MainActivity dashboard = TestSupport.next(MainActivity.class);
        // The button only appears once the dashboard has loaded the options, so the test waits for
        // it before clicking.
        TestSupport.waitFor("the flashcards button", () -> dashboard.findViewById(R.id.fc_button).getVisibility() == View.VISIBLE);
        TestSupport.click(dashboard, R.id.fc_button);
        return TestSupport.next(FlashcardsActivity.class);
    }

    /** The loaded view of one tab of the flashcards screen. */
    private static View tab(FlashcardsActivity activity, Class<? extends Fragment> type) {
        // The tabs are child fragments of the fragment in fragmentContainer, not of the activity.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // A one-element array lets the lambda pass the found view out.
        View[] view = new View[1];
        TestSupport.waitFor(type.getSimpleName(), () -> {
            for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) view[0] = fragment.getView();
            }
            // A view counts as loaded only once its layout has selectAllRow; until then the wait
            // goes on.
            return view[0] != null && view[0].findViewById(R.id.selectAllRow) != null;
        });
        return view[0];
    }

    private static View subjectCard(View tab, String subject) {
        ViewGroup cards = tab.findViewById(R.id.topicContainer);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Labels are compared after trimming, and the first card with an exact match wins.
            if (text(cards.getChildAt(i), R.id.label1).equals(subject)) return cards.getChildAt(i);
        }
        // A missing subject fails the test with its name instead of returning null.
        throw new AssertionError("no card " + subject);
    }

    private static String text(View root, int id) {
        // Text is trimmed, so padding in the layout does not break equality checks.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window of the activity.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Takes every activity started so far; true when one of them is of the type. */
    private static boolean started(Class<?> type) {
        boolean found = false;
        Intent intent;
        // Reading from the application's shadow sees starts from every activity, and each read
        // removes the intent from the queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component never match.
            found |= intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    /** Adds an answer to a card on the backend stand-in, as if given earlier on another device. */
    private static void seedAnswer(long card, int answers, long date) {
        JsonObject answer = new JsonObject();
        // Ids are 900 plus the card number, e.g. card 2 gets 902, so each seeded answer has its
        // own id.
        answer.addProperty("id", 900 + card);
        answer.addProperty("userID", 1);
        answer.addProperty("flashCardNum", card);
        answer.addProperty("answers", answers);
        answer.addProperty("answerDate", TestSupport.iso(new Date(date)));
        StandIns.backend().list(EMAIL, "flashcardAnswers").add(answer);
    }

    /** A copy of what the backend stand-in holds for the user. */
    private static List<JsonObject> held(String kind) {
        Backend backend = StandIns.backend();
        // The lock and deepCopy give the test a snapshot that later backend changes cannot alter
        // while it is being read.
        synchronized (backend) {
            return backend.list(EMAIL, kind).stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        }
    }

    private int sent(Class<?> type) {
        // Counts recorded requests by type, so subclasses of the type are included.
        return (int) sent.stream().filter(type::isInstance).count();
    }
}
