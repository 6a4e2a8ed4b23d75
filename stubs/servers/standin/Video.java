// Stand-in: replaces the hosted video service (its REST API at https://localhost:9443/sprout/v1 and
// its media files). The media are placeholder bytes, not real video.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Videos vid001..vid003 and the master video the app adds for MBE users, each with 240p..1080p
 * and source URLs served from {@code /sprout/v1/media/{id}/{quality}.mp4} and one English WebVTT
 * subtitle. The list comes two per page whatever {@code per_page} asks, so that the app follows
 * {@code next_page}. Never replies 401/403/406; any API key is accepted. A media reply sends its
 * first half, then waits for {@link #hold} before the rest.
 */
public final class Video implements HttpHandler {
    /** The videos served, in order; tests may change it (and restore it after). */
    public static final List<String> IDS = new CopyOnWriteArrayList<>(List.of("vid001", "vid002", "vid003", "489bd0ba1818e1c6c0"));
    /** Open by default; a test closes it to keep downloads in progress, and counts it down after. */
    public static volatile CountDownLatch hold = new CountDownLatch(0);
    private static final String ROOT = StandIns.ROOT + "/sprout/v1";
    private static final List<String> QUALITIES = List.of("240p", "360p", "480p", "720p", "1080p", "source");
    private static final int PER_PAGE = 2;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/sprout/v1".length()).split("/");
        if (p.length == 2 && p[1].equals("videos")) {
            int page = Math.max(1, Integer.parseInt(StandIns.form(ex.getRequestURI().getRawQuery()).getOrDefault("page", "1")));
            List<Object> videos = new ArrayList<>();
            for (String id : IDS.subList(Math.min(IDS.size(), (page - 1) * PER_PAGE), Math.min(IDS.size(), page * PER_PAGE))) {
                Map<String, String> urls = new LinkedHashMap<>();
                for (String q : QUALITIES) urls.put(q, ROOT + "/media/" + id + "/" + q + ".mp4");
                videos.add(Map.of("id", id, "security_token", "st-" + id, "assets", Map.of("videos", urls)));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("videos", videos);
            reply.put("next_page", page * PER_PAGE < IDS.size() ? ROOT + "/videos?page=" + (page + 1) + "&per_page=" + PER_PAGE : null);
            StandIns.json(ex, 200, reply);
        } else if (p.length == 4 && p[1].equals("videos") && p[3].equals("subtitles")) {
            StandIns.json(ex, 200, Map.of("subtitles", !IDS.contains(p[2]) ? List.of() : List.of(Map.of(
                    "id", "sub-" + p[2] + "-en", "language", "en", "language_description", "English",
                    "content", "WEBVTT\n\n00:00:00.000 --> 00:00:02.000\nPlaceholder subtitle for " + p[2] + "\n"))));
        } else if (p.length == 4 && p[1].equals("media") && IDS.contains(p[2]) && QUALITIES.contains(p[3].replace(".mp4", ""))) {
            byte[] body = new byte[1024 * (2 + QUALITIES.indexOf(p[3].replace(".mp4", "")))];
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                hold.await(30, TimeUnit.SECONDS);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        } else {
            StandIns.send(ex, 404, "text/plain; charset=utf-8", "not found");
        }
    }
}
