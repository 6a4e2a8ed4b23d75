/*
 * Checks what happens to requests when the access token is refused. expire marks every issued
 * token expired and sets the stored expiry a second in the past. A user sync then either gets a
 * new token and its result, or, once refreshes are refused, returns the app to AuthActivity and
 * drops the account. The second test sends a request with a fixed token string and expects an
 * AuthFailureError while the account remains.
 */
package com.ixrario.app.base.network.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.AuthFailureError;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.requests.GetUserInfoRequest;
import com.ixrario.app.main.helpers.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Tokens;

/** An expired access token: refreshed and the request sent again, or a refused refresh logs out. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // refuseRefresh is a static field, so it is reset after every test, even one that failed
        // midway.
        Tokens.refuseRefresh = false;
    }

    @Test
    public void expiredTokenIsRefreshedOrLogsOutWhenRefused() throws Exception {
        TestSupport.signIn(TestSupport.EMAIL);
        String oldToken = IxrarioAccount.getAccessToken();

        expire();
        Object[] user = new Object[1];
        // The one-slot array takes either the user or the error, so the wait ends on both
        // outcomes; the cast below fails if an error came back.
        UserHelper.getInstance().syncCurrentUserWithRemote().subscribe(u -> user[0] = u, e -> user[0] = e);
        TestSupport.waitFor("the request sent again", () -> user[0] != null);
        assertEquals(TestSupport.EMAIL, ((com.ixrario.app.common.models.UserInfo) user[0]).getEmail());
        // The refreshed token differs from the old one and still maps back to the same account.
        assertNotEquals(oldToken, IxrarioAccount.getAccessToken());
        assertEquals(TestSupport.EMAIL, Tokens.emailFor(IxrarioAccount.getAccessToken()));

        Tokens.refuseRefresh = true;
        expire();
        UserHelper.getInstance().syncCurrentUserWithRemote().subscribe(u -> { }, e -> { });
        // With refreshes refused, the app goes back to sign-in, and the account and its token are
        // removed.
        TestSupport.next(AuthActivity.class);
        TestSupport.waitFor("the account's removal", () -> IxrarioAccount.getInstance(Application.getInstance()) == null);
        assertNull(IxrarioAccount.getAccessToken());
    }

    /** A token the server refuses while it is not yet due for refresh: one retry, then the error. */
    @Test
    public void requestRefusedWithValidTokenGetsItsErrorAndStaysSignedIn() throws Exception {
        TestSupport.signIn(TestSupport.EMAIL);
        Object[] result = new Object[1];
        // The request carries the literal token "revoked" rather than the account's own token.
        Utils.addRequest(new GetUserInfoRequest("Bearer", "revoked", r -> result[0] = r, e -> result[0] = e));
        TestSupport.waitFor("the refusal", () -> result[0] != null);
        // The failure message is the result itself, so a wrong outcome shows what came back.
        assertTrue(String.valueOf(result[0]), result[0] instanceof AuthFailureError);
        assertNotNull(IxrarioAccount.getInstance(Application.getInstance()));
    }

    private static void expire() {
        Tokens.expireAll();
        // Both sides are expired: the backend's tokens, and the app's stored expiry, set one
        // second before now.
        IxrarioAccount.setTokenExpirationTime(System.currentTimeMillis() - 1000);
    }
}
