/*
 * Runs OpenID Connect flows against Okta through AppAuth and exposes each one as an rx Single.
 * Login, logout and an actual refresh each start by fetching the issuer's discovery configuration,
 * then build their request with the client id from EnvHelper and the app's callback scheme. Login
 * and logout yield an Intent for the caller to launch, while the refresh path performs the token
 * request itself, passes the response to UserHelper and stores the new tokens in IxrarioAccount. A
 * shared flag keeps a second refresh from starting while one is running.
 */
package com.ixrario.app.main.helpers;

import android.content.Intent;
import android.net.Uri;

import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.models.UserInfo;

import java.util.Calendar;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

public class OktaHelper {
    private static OktaHelper instance;

    public static synchronized OktaHelper getInstance() {
        if (instance == null) {
            instance = new OktaHelper();
        }
        return instance;
    }

    private final AuthorizationService authorizationService;
    /**
     * True from the moment refreshTokenIfRequired builds a refresh chain until that chain succeeds
     * or fails; while it is true, later calls return the current user instead of starting another
     * refresh.
     */
    private boolean refreshTokenInProgress;

    public OktaHelper() {
        authorizationService = new AuthorizationService(Application.getInstance().getBaseContext());
    }

    private Single<AuthorizationServiceConfiguration> getConfiguration() {
        // Wraps AppAuth's callback-based discovery fetch in a Single; the issuer URL is read from
        // EnvHelper at subscription time, so it follows the stored environment.
        return Single.create(subscriber -> AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(EnvHelper.getInstance().getOktaIssuerUrl()),
                (serviceConfiguration, ex) -> {
                    if (serviceConfiguration != null) {
                        subscriber.onSuccess(serviceConfiguration);
                    } else if (ex != null) {
                        subscriber.onError(ex);
                    }
                }));
    }

    /**
     * Builds an authorization-code request with the same scopes the refresh uses, including
     * offline_access, turns it into an Intent and delivers it on the main thread.
     */
    public Single<Intent> oktaLogin() {
        return getConfiguration()
                .map(config -> new AuthorizationRequest.Builder(
                        config,
                        EnvHelper.getInstance().getOktaClientId(),
                        ResponseTypeValues.CODE,
                        Uri.parse("com.ixrario.mobile:/callback")
                ).setScope("openid profile email offline_access groups read write").build())

                .map(authorizationService::getAuthorizationRequestIntent)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<TokenResponse> retrieveToken(TokenRequest tokenRequest) {
        return Single.create(subscriber -> authorizationService.performTokenRequest(
                tokenRequest,
                (response, ex) -> {
                    if (response != null) {
                        subscriber.onSuccess(response);
                    } else if (ex != null) {
                        subscriber.onError(ex);
                    }
                }));
    }

    public Single<? extends UserInfo> refreshTokenIfRequired() {
        if (!IxrarioAccount.isLogged(Application.getInstance().getBaseContext(), false)) {
            return Single.just(null);
        }
        String tokenExpirationTimeString = IxrarioAccount.getTokenExpirationTime();
        String refreshToken = IxrarioAccount.getRefreshToken();
        // A logged-in account with no stored expiry is logged out with the SSU_MIGRATED reason, so
        // callers get null from both early exits.
        if (tokenExpirationTimeString == null) {
            IxrarioAccount.performLogout(Application.getInstance(), "SSU_MIGRATED");
            return Single.just(null);
        }
        Calendar tokenExpirationTime = Calendar.getInstance();
        // The expiry is stored as a string of epoch milliseconds; the two Calendars only compare
        // it with the current time.
        tokenExpirationTime.setTimeInMillis(Long.parseLong(tokenExpirationTimeString));
        Calendar now = Calendar.getInstance();
        // Tokens that are still valid, including exactly at expiry, skip the refresh: with expiry
        // 5000 and now 4999 or 5000, the current user is returned.
        if (tokenExpirationTime.getTimeInMillis() >= now.getTimeInMillis()) {
            return UserHelper.getInstance().getCurrentUserRx(false);
        }

        if (refreshTokenInProgress) return UserHelper.getInstance().getCurrentUserRx(false);

        // Set when the chain is built, not when it is subscribed, and cleared only by the success
        // or error callbacks below.
        refreshTokenInProgress = true;
        return getConfiguration()
                .map(config -> new TokenRequest.Builder(
                        config,
                        EnvHelper.getInstance().getOktaClientId())
                        .setRedirectUri(Uri.parse("com.ixrario.mobile:/callback"))
                        .setRefreshToken(refreshToken)
                        .setScope("openid profile email offline_access groups read write")
                        .build())
                .flatMap(this::retrieveToken)
                .flatMap(response -> UserHelper.getInstance().afterSuccessOktaAuthSync(response, true))
                .map(loginResponse -> {
                    // Stores the tokens from the UserHelper result rather than from the raw
                    // TokenResponse, then emits the user info that result carries.
                    IxrarioAccount.setTokenType(loginResponse.tokenType);
                    IxrarioAccount.setAccessToken(loginResponse.accessToken);
                    IxrarioAccount.setIdToken(loginResponse.idToken);
                    IxrarioAccount.setTokenExpirationTime(loginResponse.accessTokenExpirationTime);
                    IxrarioAccount.setRefreshToken(loginResponse.refreshToken);
                    return loginResponse.userInfo;
                })
                .doOnSuccess(user -> refreshTokenInProgress = false)
                .doOnError(error -> refreshTokenInProgress = false)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Intent> oktaLogout() {
        // Read when oktaLogout is called, not when the Single is subscribed, and sent as the
        // end-session id token hint.
        String idToken = IxrarioAccount.getIdToken();
        return getConfiguration()
                .map(config -> new EndSessionRequest.Builder(config)
                        .setPostLogoutRedirectUri(Uri.parse("com.ixrario.mobile:/"))
                        .setIdTokenHint(idToken)
                        .build())
                .map(authorizationService::getEndSessionRequestIntent)
                .observeOn(AndroidSchedulers.mainThread());

    }
}
