/*
 * Holds the token fields given to the constructor; email and userInfo are not set there and stay
 * null until assigned directly.
 */
package com.ixrario.app.common.models;

/**
 * Tokens of a completed sign-in, with the signed-in user's email and record.
 */
public class AuthModel {
    public String tokenType;
    public String accessToken;
    /**
     * Epoch milliseconds.
     */
    public Long accessTokenExpirationTime;
    public String idToken;
    public String refreshToken;
    public String scope;

    public String email;
    public UserInfo userInfo;

    public AuthModel(String tokenType, String accessToken, Long accessTokenExpirationTime, String idToken,
                     String refreshToken, String scope) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.scope = scope;
    }
}
