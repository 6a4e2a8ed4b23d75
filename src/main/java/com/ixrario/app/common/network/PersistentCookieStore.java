/*
 * Keeps cookies in an in-memory java.net store that answers every lookup, and mirrors each add and
 * removal to SharedPreferences as a JSON string keyed by name, domain and path. The constructor
 * rebuilds the memory store from those entries, turning each saved absolute expiry back into a
 * max-age. All public methods are synchronized on the store.
 */
package com.ixrario.app.common.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrario.app.common.helpers.FLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Cookie store that keeps its cookies in the SharedPreferences file "cookieStore" as well as in
 * memory, so they outlive the process. Expired cookies are not restored.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "cookieStore";

    /**
     * Matching cookies to URIs is left to CookieManager's default store.
     */
    private final CookieStore memoryStore = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Object stored : prefs.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) stored);
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.getBoolean("secure"));
                cookie.setVersion(json.getInt("version"));
                long expiresAt = json.getLong("expiresAt");
                // -1 marks a cookie saved without expiry; it keeps HttpCookie's default max-age
                // and is restored with no expiry.
                if (expiresAt >= 0) {
                    // For example, an expiry 90 000 ms ahead gives a max-age of 90 s. An expiry
                    // already past gives 0, which hasExpired reports as expired, so that cookie is
                    // skipped.
                    cookie.setMaxAge(Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000));
                }
                if (!cookie.hasExpired()) {
                    memoryStore.add(URI.create(json.getString("uri")), cookie);
                }
            } catch (JSONException | IllegalArgumentException e) {
                // A malformed entry is logged and skipped, so one bad entry does not stop the
                // others from loading.
                FLog.e("PersistentCookieStore", "skipped stored cookie: " + e);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        memoryStore.add(uri, cookie);
        if (cookie.hasExpired()) {
            // A cookie that arrives already expired only deletes its saved entry.
            prefs.edit().remove(getKey(cookie)).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("uri", uri.toString())
                    .put("name", cookie.getName())
                    .put("value", cookie.getValue())
                    .put("domain", cookie.getDomain())
                    .put("path", cookie.getPath())
                    .put("secure", cookie.getSecure())
                    .put("version", cookie.getVersion())
                    // Max-age counts from now; -1 marks a cookie without expiry.
                    .put("expiresAt", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            // A cookie with the same name, domain and path has the same key, so it overwrites the
            // earlier entry.
            prefs.edit().putString(getKey(cookie), json.toString()).apply();
        } catch (JSONException e) {
            FLog.e("PersistentCookieStore", "cookie not stored: " + e);
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return memoryStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return memoryStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return memoryStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The saved entry is removed even when the memory store did not hold the cookie.
        prefs.edit().remove(getKey(cookie)).apply();
        return memoryStore.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // Clears the whole "cookieStore" file, including entries that failed to restore.
        prefs.edit().clear().apply();
        return memoryStore.removeAll();
    }

    private static String getKey(HttpCookie cookie) {
        // Name, domain and path joined by "|"; these three identify a cookie, so a cookie that
        // differs in any of them gets its own entry.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }
}
