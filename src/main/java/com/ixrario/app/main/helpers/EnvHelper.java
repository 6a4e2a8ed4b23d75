/*
 * Maps the environment name stored in SharedPrefsHelper to the matching base URL, password-change
 * URL, Okta client id and issuer URL from Env, while the API version and sprout URL ignore the
 * environment. Each environment-aware getter reads the preference on every call, so a newly stored
 * value takes effect on the next call without rebuilding this lazily created singleton.
 */
package com.ixrario.app.main.helpers;

import com.ixrario.app.Env;
import com.ixrario.app.common.SharedPrefsHelper;

public class EnvHelper {

    private static EnvHelper instance;

    public static synchronized EnvHelper getInstance() {
        if (instance == null) {
            instance = new EnvHelper();
        }
        return instance;
    }

    public String getBaseUrl() {
        String env = SharedPrefsHelper.getInstance().getEnv();
        // Only the exact strings DEV and MASTER pick their own value; PROD and any other string,
        // for example STAGING, fall through to the production value. The other three getters below
        // follow the same rule.
        switch (env) {
            case "DEV":
                return Env.devBaseUrl;
            case "MASTER":
                return Env.masterBaseUrl;
            case "PROD":
            default:
                return Env.prodBaseUrl;
        }
    }

    public String getChangePasswordUrl() {
        String env = SharedPrefsHelper.getInstance().getEnv();
        switch (env) {
            case "DEV":
                return Env.devChangePasswordUrl;
            case "MASTER":
                return Env.masterChangePasswordUrl;
            case "PROD":
            default:
                return Env.prodChangePasswordUrl;
        }
    }

    public String getOktaClientId() {
        String env = SharedPrefsHelper.getInstance().getEnv();
        switch (env) {
            case "DEV":
                return Env.devOktaClientId;
            case "MASTER":
                return Env.masterOktaClientId;
            case "PROD":
            default:
                return Env.prodOktaClientId;
        }
    }

    public String getOktaIssuerUrl() {
        String env = SharedPrefsHelper.getInstance().getEnv();
        switch (env) {
            case "DEV":
                return Env.devOktaIssuerUrl;
            case "MASTER":
                return Env.masterOktaIssuerUrl;
            case "PROD":
            default:
                return Env.prodOktaIssuerUrl;
        }
    }

    public String getApiVersion() {
        return Env.apiVersion;
    }

    public String getSproutUrl() {
        return Env.sproutUrl;
    }
}
