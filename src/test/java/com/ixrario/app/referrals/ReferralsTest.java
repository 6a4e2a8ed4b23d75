/*
 * Exercises the referral feature under Robolectric: the drawer entry that appears once the user's
 * isFlashCards option is set on the test backend, the refer-a-friend form and its checks, and the
 * claimed and pending tabs of the referral history. Two records are compared against the screens.
 * The listener added in setUp copies every request the app's Volley queue accepts into `sent`, so
 * tests can check request types and bodies. The backend's referral list for the user is the other
 * record, read through held(). The text helpers walk the view tree rather than adapters; clickRow
 * is the exception, because it needs a bound view holder.
 */
package com.ixrario.app.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.referrals.activities.ReferralsActivity;
import com.ixrario.app.referrals.fragments.ClaimedReferralsFragment;
import com.ixrario.app.referrals.fragments.PendingReferralsFragment;
import com.ixrario.app.referrals.helpers.ReferralHelper;
import com.ixrario.app.referrals.requests.AddReferralRequest;
import com.ixrario.app.referrals.requests.ResendReferralRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.StandIns;
import standin.backend.Backend;

/** Referrals: the drawer entry, referring friends and the referral history. */
@RunWith(RobolectricTestRunner.class)
public class ReferralsTest {
    private static final String EMAIL = TestSupport.EMAIL;
    private static final String ENTRY = "Refer a friend and earn $30";
    /**
     * A copy-on-write list iterates over a snapshot, so the listener can append while a test is
     * streaming over the list without a ConcurrentModificationException.
     */
    private final List<Request<?>> sent = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Only REQUEST_QUEUED is kept, so each request is recorded once, however many later events
        // it passes through.
        Application.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request);
        });
    }

    @Test
    public void refersFriendsAndShowsTheHistoryFromTheDrawer() throws Exception {
        MainActivity main = TestSupport.signIn(EMAIL);
        // Waiting for "Dashboard" first proves the drawer has loaded, so the missing referral
        // entry on the next line is a real absence rather than an empty adapter.
        TestSupport.waitFor("the drawer", () -> drawerEntries(main).contains("Dashboard"));
        assertFalse(drawerEntries(main).contains(ENTRY));

        // The option is changed on the backend only. The test then opens the main menu again so
        // that a new MainActivity builds its drawer from the changed user.
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        IntentHelper.showMainMenu(main);
        MainActivity dashboard = TestSupport.next(MainActivity.class);
        TestSupport.waitFor("the referral entry", () -> drawerEntries(dashboard).contains(ENTRY));
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        // drawerEntries skips adapter item 0, so an entry's adapter position is its label index
        // plus one; a label at index 3 is clicked at position 4.
        drawer.performItemClick(null, 1 + drawerEntries(dashboard).indexOf(ENTRY), 0);
        ReferralsActivity referrals = TestSupport.next(ReferralsActivity.class);
        assertEquals("Referral program: give $30, get $30", referrals.getTitle().toString());
        assertEquals(List.of(ENTRY, "View referral history"), texts(referrals.findViewById(R.id.optionsList)));

        // openRefer returns only after the message field is filled, so the template read next is
        // the loaded one.
        EditText emails = openRefer(referrals);
        String message = ((TextView) referrals.findViewById(R.id.emailMessageEdit)).getText().toString();
        assertEquals(referrals.getString(R.string.email_template), message);
        // Two addresses joined by a bare comma give two held referrals, in the order typed, as the
        // assertion below checks.
        emails.setText("friend@example.com,pat@example.com");
        TestSupport.click(referrals, R.id.sendEmailButton);
        TestSupport.waitFor("the reply", () -> "Referral sent".equals(ShadowToast.getTextOfLatestToast()));
        // held() returns deep copies, so later changes to the backend list cannot alter what this
        // test compares.
        List<JsonObject> held = held();
        assertEquals(List.of("friend@example.com", "pat@example.com"),
                held.stream().map(r -> r.get("referredEmail").getAsString()).collect(Collectors.toList()));
        assertEquals(message, held.get(0).get("messageBody").getAsString());

        referrals.onBackPressed();
        TestSupport.settle();
        clickRow(referrals.findViewById(R.id.optionsList), 2);
        assertEquals("Referral History", referrals.getTitle().toString());
        // The history tabs are child fragments that load after the title changes; tab() waits
        // until the chosen tab has a view.
        View claimed = tab(referrals, ClaimedReferralsFragment.class);
        TestSupport.waitFor("the claimed referral", () -> texts(claimed).contains("Pat Peer"));
        assertTrue(texts(claimed).containsAll(List.of("pat@example.com", "Paid", "Commission history", "30.00")));
        View pending = tab(referrals, PendingReferralsFragment.class);
        // The pending row is matched on the code the backend assigned, taken from the held copy
        // rather than from the screen.
        String code = held.get(0).get("referralCode").getAsString();
        TestSupport.waitFor("the pending referral", () -> texts(pending).contains(code));
        assertTrue(texts(pending).contains("friend@example.com"));
        assertFalse(texts(pending).contains("pat@example.com"));

        // findViewById returns the first resend button in the tab, which here belongs to the
        // single pending row.
        pending.findViewById(R.id.resend).performClick();
        TestSupport.waitFor("the resend reply", () -> "Referral sent again".equals(ShadowToast.getTextOfLatestToast()));
        // findFirst().get() throws if no ResendReferralRequest was queued, which fails the test at
        // this point.
        Request<?> resend = sent.stream().filter(r -> r instanceof ResendReferralRequest).findFirst().get();
        String body = new String(resend.getBody(), StandardCharsets.UTF_8);
        // The body is matched as compact JSON text, with no space after each colon. Passing the
        // body as the assertion message prints it when the match fails.
        assertTrue(body, body.contains("\"email\":\"friend@example.com\"") && body.contains("\"referralCode\":\"" + code + "\""));
    }

    @Test
    public void referRefusesBlankInvalidAndAlreadyReferredEmails() throws Exception {
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        // Both referrals are seeded before sign-in, so they are already on the backend when the
        // app first loads referrals.
        seedReferral("friend@example.com");
        seedReferral("pal@example.com");
        MainActivity main = TestSupport.signIn(EMAIL);
        IntentHelper.showReferrals(main);
        ReferralsActivity referrals = TestSupport.next(ReferralsActivity.class);
        EditText emails = openRefer(referrals);

        emails.setText(" ");
        TestSupport.click(referrals, R.id.sendEmailButton);
        assertEquals("Enter at least one email address", emails.getError().toString());
        for (String invalid : new String[]{"friend@example", "new@example.com,,other@example.com"}) {
            // The error is cleared before each try, so the assertion sees the error from this
            // click and not one left over from the previous input.
            emails.setError(null);
            emails.setText(invalid);
            TestSupport.click(referrals, R.id.sendEmailButton);
            assertEquals(invalid, "Enter valid email addresses separated by commas", emails.getError().toString());
        }
        emails.setText("friend@example.com");
        TestSupport.click(referrals, R.id.sendEmailButton);
        // A single known address gets the singular message.
        assertEquals("This address was already referred: friend@example.com", alertMessage());
        emails.setText("new@example.com,friend@example.com,pal@example.com");
        TestSupport.click(referrals, R.id.sendEmailButton);
        // In a mix of new and known addresses, only the known ones are listed, comma-separated,
        // and nothing is sent.
        assertEquals("These addresses were already referred: friend@example.com, pal@example.com", alertMessage());
        assertEquals(0, sent.stream().filter(r -> r instanceof AddReferralRequest).count());

        // a sent address counts as referred from then on
        emails.setText("new@example.com");
        TestSupport.click(referrals, R.id.sendEmailButton);
        TestSupport.waitFor("the reply", () -> "Referral sent".equals(ShadowToast.getTextOfLatestToast()));
        // The test waits for the refreshed local referrals before it sends the same address again,
        // so the second attempt is checked against the list that already holds it.
        TestSupport.waitFor("the refreshed referrals", () -> ReferralHelper.getInstance().getDataFromDataBase().stream()
                .anyMatch(r -> r.getReferredEmail().equals("new@example.com")));
        emails.setText("new@example.com");
        TestSupport.click(referrals, R.id.sendEmailButton);
        assertEquals("This address was already referred: new@example.com", alertMessage());
        // Two seeded referrals plus one sent make three. Over the whole test only one
        // AddReferralRequest was queued.
        assertEquals(3, held().size());
        assertEquals(1, sent.stream().filter(r -> r instanceof AddReferralRequest).count());
    }

    /** Opens "refer a friend" from the referrals menu; returns the emails field once the form is ready. */
    private static EditText openRefer(ReferralsActivity referrals) {
        clickRow(referrals.findViewById(R.id.optionsList), 0);
        // A non-empty message field means the form has loaded its template.
        TestSupport.waitFor("the form", () -> ((TextView) referrals.findViewById(R.id.emailMessageEdit)).getText().length() > 0);
        return referrals.findViewById(R.id.emailEdit);
    }

    private static void clickRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the test
        // then fails with a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.settle();
    }

    private static List<String> drawerEntries(Activity activity) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<String> labels = new ArrayList<>();
        // The loop starts at 1 because callers work with entry labels only and add 1 back when
        // they click.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            labels.add(((NavDrawerMenuItem) drawer.getAdapter().getItem(i)).labelString);
        }
        return labels;
    }

    /** The loaded view of one tab of the referral history. */
    private static View tab(ReferralsActivity activity, Class<? extends Fragment> type) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // A one-element array lets the wait lambda hand the found view back out.
        View[] view = new View[1];
        TestSupport.waitFor(type.getSimpleName(), () -> {
            for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
                // A matching fragment whose view is not yet created yields null, so the wait goes
                // on. If several fragments match, the last one wins.
                if (type.isInstance(fragment)) view[0] = fragment.getView();
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** The texts of the visible text views under the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone subtree adds no texts.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // EditText is a TextView; it is left out so typed input is not mixed in with labels.
        if (view instanceof TextView && !(view instanceof EditText)) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String alertMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The alert is dismissed once read, so it does not stay open under the next click's alert.
        dialog.dismiss();
        return message;
    }

    private static void seedReferral(String referred) {
        JsonObject referral = new JsonObject();
        // The id is 900 plus the list's current size, so consecutive seeds get 900, then 901.
        referral.addProperty("id", 900 + StandIns.backend().list(EMAIL, "referrals").size());
        referral.addProperty("referredEmail", referred);
        // The code comes from the address length: an 18-character address gets CODE18, a
        // 15-character one CODE15, and addresses of equal length get the same code.
        referral.addProperty("referralCode", "CODE" + referred.length());
        referral.addProperty("dateCreated", TestSupport.iso(new Date()));
        StandIns.backend().list(EMAIL, "referrals").add(referral);
    }

    /** A copy of the referrals the backend stand-in holds for the user. */
    private static List<JsonObject> held() {
        Backend backend = StandIns.backend();
        // The copy is made while holding the backend's monitor, so no other code that locks the
        // same object can change the list midway through the copy.
        synchronized (backend) {
            return backend.list(EMAIL, "referrals").stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        }
    }
}
