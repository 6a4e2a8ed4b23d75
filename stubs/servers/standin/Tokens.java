// Stand-in: replaces the token state of the hosted OpenID Connect sign-in service. Shared by the
// OIDC stand-in (which issues tokens) and the backend stand-in (which knows users by them).
package standin;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Random access and refresh tokens, each mapped to an email. Tests steer the refresh job through
 * {@link #expireAll()} and {@link #refuseRefresh}.
 */
public final class Tokens {
    /** Lifetime of new access tokens in seconds; also the token reply's expires_in. */
    static final int LIFETIME_SECONDS = 3600;
    /** While true the token endpoint refuses every refresh token (invalid_grant). */
    public static volatile boolean refuseRefresh;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Map.Entry<String, Long>> ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, String> REFRESH = new ConcurrentHashMap<>();

    private Tokens() {
    }

    /** Issues a new access token for the email, valid for {@link #LIFETIME_SECONDS}. */
    static String issue(String email) {
        String token = random();
        ACCESS.put(token, Map.entry(email, System.currentTimeMillis() + LIFETIME_SECONDS * 1000L));
        return token;
    }

    /** Returns the email of an access token, or null when it is unknown or expired. */
    public static String emailFor(String accessToken) {
        Map.Entry<String, Long> grant = accessToken == null ? null : ACCESS.get(accessToken);
        return grant == null || grant.getValue() < System.currentTimeMillis() ? null : grant.getKey();
    }

    /** Expires every access token issued so far; refresh tokens stay valid. */
    public static void expireAll() {
        ACCESS.clear();
    }

    static String issueRefresh(String email) {
        String token = random();
        REFRESH.put(token, email);
        return token;
    }

    /** Email of a refresh token, or null when it is unknown or refreshes are refused. */
    static String emailForRefresh(String refreshToken) {
        return refuseRefresh || refreshToken == null ? null : REFRESH.get(refreshToken);
    }

    static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
