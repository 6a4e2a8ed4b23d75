/*
 * Wraps Firebase Remote Config as a lazy singleton. When no FirebaseApp is initialized, the config
 * object stays null and every getter returns a fixed fallback: an empty string, the amount 30, or
 * a passing check. It provides the referral menu and program titles and a minimum app version
 * check. It also keeps a flashcards version baseline in the "apiVersion" SharedPreferences,
 * compares it with the remote value, and advances it through updateFlashcardsVersion.
 */
package com.ixrario.app.common.helpers;

import android.content.SharedPreferences;

import com.ixrario.app.BuildConfig;
import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static RemoteConfigHelper instance;

    private RemoteConfigHelper(){
        // Remote Config is set up only when a FirebaseApp exists, which leaves
        // mFirebaseRemoteConfig null otherwise.
        if (!FirebaseApp.getApps(Application.getInstance()).isEmpty()) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A 3600-second minimum fetch interval throttles fetches that use the default
            // settings.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
    }

    public static RemoteConfigHelper getInstance(){
        if (instance==null) instance = new RemoteConfigHelper();
        return instance;
    }
    /**method fetches remote config and activate it with callback when its done**/
    public void fetchRemoteConfig(boolean isSplash){
        if (mFirebaseRemoteConfig==null) return;
        if (isSplash){
            // On the splash path, fetch(60) allows data up to 60 seconds old and activates only
            // after a successful fetch. The other path uses fetchAndActivate, which is bound by
            // the 3600-second interval.
            mFirebaseRemoteConfig.fetch(60).addOnCompleteListener(task -> {
                if (task.isSuccessful()){
                    FLog.i("RemoteConfigHelper","fetch success");
                    mFirebaseRemoteConfig.activate();
                }
            });
        } else mFirebaseRemoteConfig.fetchAndActivate().addOnSuccessListener(
                aBoolean -> FLog.i("RemoteConfigHelper","fetchAndActivate success"));
    }

    public String getString(String key){
        if (mFirebaseRemoteConfig==null) return "";
        else return mFirebaseRemoteConfig.getString(key);
    }

    public String getReferralProgramTitle(){
        String referralProgramAmount;
        // With no Remote Config, the amount falls back to "30".
        if (mFirebaseRemoteConfig==null) referralProgramAmount = String.valueOf(30);
        else referralProgramAmount = String.valueOf(mFirebaseRemoteConfig.getString("refer_program_amount"));
        // The same amount fills both format arguments of the refer_program string.
        return Application.getInstance().getString(R.string.refer_program, referralProgramAmount, referralProgramAmount);
    }


    /**
     * Only called after a null check. On the first read the stored value is -1, so the current
     * remote value becomes the baseline. After that the stored value is returned until
     * updateFlashcardsVersion changes it.
     */
    private long getFlashcardsVersion(){
        SharedPreferences preferences = Application.getInstance().getSharedPreferences("apiVersion",0);
        long currentVersion = preferences.getLong("apiVersion",-1);
        if (currentVersion == -1) {
            SharedPreferences.Editor editor = preferences.edit();
            currentVersion = mFirebaseRemoteConfig.getLong("flashcards_version");
            editor.putLong("apiVersion", currentVersion);
            editor.apply();
        }
        return currentVersion;
    }

    public String getReferMenuTitle() {
        String value = Application.getInstance().getString(R.string.refer_title);
        // Both branches format the refer_title resource with the amount, using "30" as the
        // fallback.
        if (mFirebaseRemoteConfig==null) return String.format(value, String.valueOf(30));
        else return String.format(value, mFirebaseRemoteConfig.getString("refer_program_amount"));
    }

    public boolean checkFlashcardsVersion(){
        if (mFirebaseRemoteConfig==null) return true;
        else {
            // Example: the baseline is stored as 5; if the remote value later becomes 6, then 5 >=
            // 6 fails and the check stays false until updateFlashcardsVersion stores 6.
            boolean valid = (getFlashcardsVersion() >= mFirebaseRemoteConfig.getLong("flashcards_version"));
            return valid;
        }
    }

    public boolean checkAppVersion(){
        if (mFirebaseRemoteConfig==null) return true;
        else {
            // The fixed build code is compared with the remote minimum. Debug builds pass whatever
            // the result.
            long buildVersionCode = 25069L;
            boolean valid = (buildVersionCode >= mFirebaseRemoteConfig.getLong("min_android_app_version"));
            String versionName = mFirebaseRemoteConfig.getString("min_android_app_version_name");
            return BuildConfig.DEBUG_MODE || valid;
        }
    }

    public void updateFlashcardsVersion(){
        if (mFirebaseRemoteConfig==null) return;
        SharedPreferences.Editor editor = Application.getInstance().getSharedPreferences("apiVersion",0).edit();
        // Replaces the baseline with the current remote value, so checkFlashcardsVersion passes
        // again until the remote value increases.
        editor.putLong("apiVersion", mFirebaseRemoteConfig.getLong("flashcards_version"));
        editor.apply();
    }
}
