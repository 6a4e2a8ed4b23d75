// Stand-in: replaces the hosted OpenID Connect sign-in service (issuers
// https://localhost:9443/{dev|master|prod}/oauth2, client ids app-{env}). Not an identity provider:
// no password, no signature.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Discovery, authorize, token and end-session endpoints for every env. The authorize endpoint
 * signs in the email given as {@code login_hint} and redirects at once with a code; an email the
 * backend does not know gets {@code error=access_denied}.
 */
final class Oidc implements HttpHandler {
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    private final Predicate<String> knownEmail;
    /** "clientId code" → {email, code_challenge, nonce, redirect_uri}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();

    Oidc(Predicate<String> knownEmail) {
        this.knownEmail = knownEmail;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String env = path.split("/")[1];
        String issuer = StandIns.ROOT + "/" + env + "/oauth2";
        String clientId = "app-" + env;
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        switch (path.substring(env.length() + 8)) {
            case "/.well-known/openid-configuration":
                Map<String, Object> doc = new LinkedHashMap<>();
                doc.put("issuer", issuer);
                doc.put("authorization_endpoint", issuer + "/authorize");
                doc.put("token_endpoint", issuer + "/token");
                doc.put("end_session_endpoint", issuer + "/logout");
                // The discovery document names a key set at /keys, but this handler has no case
                // for it, so a request there gets the 404 below. A real OpenID Connect provider
                // serves its signing keys at jwks_uri.
                doc.put("jwks_uri", issuer + "/keys");
                doc.put("response_types_supported", List.of("code"));
                doc.put("subject_types_supported", List.of("public"));
                doc.put("id_token_signing_alg_values_supported", List.of("none"));
                doc.put("grant_types_supported", List.of("authorization_code", "refresh_token"));
                doc.put("code_challenge_methods_supported", List.of("S256"));
                StandIns.json(ex, 200, doc);
                break;
            case "/authorize":
                String to = q.get("redirect_uri");
                if (!clientId.equals(q.get("client_id")) || to == null) {
                    StandIns.send(ex, 400, "text/plain; charset=utf-8", "unknown client or no redirect_uri");
                    break;
                }
                String email = q.get("login_hint");
                if (knownEmail.test(email)) {
                    String code = Tokens.random();
                    codes.put(clientId + " " + code, new String[]{email, q.get("code_challenge"), q.get("nonce"), to});
                    to += "?code=" + code;
                } else {
                    to += "?error=access_denied&error_description=Unknown+user";
                }
                StandIns.redirect(ex, to + (q.containsKey("state") ? "&state=" + StandIns.encode(q.get("state")) : ""));
                break;
            case "/token":
                token(ex, issuer, clientId, StandIns.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                break;
            case "/logout":
                // Redirects to whatever post_logout_redirect_uri the query names. It does not
                // check an id_token_hint or whether that URI is registered, as an OpenID Connect
                // provider does. It also ends no session, since none is kept here.
                StandIns.redirect(ex, q.get("post_logout_redirect_uri") + (q.containsKey("state") ? "?state=" + StandIns.encode(q.get("state")) : ""));
                break;
            default:
                StandIns.send(ex, 404, "text/plain; charset=utf-8", "not found");
        }
    }

    /** Token endpoint: authorization_code (PKCE S256 checked) and refresh_token grants. */
    private void token(HttpExchange ex, String issuer, String clientId, Map<String, String> f) throws IOException {
        if (!clientId.equals(f.get("client_id"))) {
            StandIns.json(ex, 401, Map.of("error", "invalid_client"));
            return;
        }
        String email = null;
        String nonce = null;
        String refresh = f.get("refresh_token");
        if ("authorization_code".equals(f.get("grant_type"))) {
            String[] c = codes.remove(clientId + " " + f.get("code"));
            String verifier = f.get("code_verifier");
            if (c != null && c[3].equals(f.get("redirect_uri")) && verifier != null && s256(verifier).equals(c[1])) {
                email = c[0];
                nonce = c[2];
                refresh = Tokens.issueRefresh(email);
            }
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            email = Tokens.emailForRefresh(refresh);
        } else {
            StandIns.json(ex, 400, Map.of("error", "unsupported_grant_type"));
            return;
        }
        if (email == null) {
            StandIns.json(ex, 400, Map.of("error", "invalid_grant"));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", issuer);
        claims.put("sub", email);
        claims.put("aud", clientId);
        claims.put("exp", now + Tokens.LIFETIME_SECONDS);
        claims.put("iat", now);
        claims.put("email", email);
        if (nonce != null) claims.put("nonce", nonce);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("token_type", "Bearer");
        reply.put("access_token", Tokens.issue(email));
        reply.put("expires_in", Tokens.LIFETIME_SECONDS);
        reply.put("refresh_token", refresh);
        reply.put("id_token", b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(StandIns.GSON.toJson(claims)) + ".");
        StandIns.json(ex, 200, reply);
    }

    private static String b64(String s) {
        return B64.encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String s256(String verifier) {
        try {
            return B64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
