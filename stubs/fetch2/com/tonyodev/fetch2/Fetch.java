// Stand-in for Fetch2's com.tonyodev.fetch2.Fetch (3.1.x API; the library is not served here),
// written from the app's callers. Downloads run over a default OkHttpClient (the app's
// configuration hands none in) on a small thread pool; the list of downloads is kept in memory
// only, so it is empty again after the process restarts.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Downloads requests into files and reports what happens to the listeners on the main thread.
 * Callbacks passed to a call also run on the main thread, later.
 */
public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    /**
     * Queues the request; {@code func} gets it once added, {@code func2} gets why it was refused.
     */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    /**
     * Hands {@code func2} the download with this id, or null when there is none.
     */
    Fetch getDownload(int id, Func2<Download> func2);

    Fetch pause(int id);

    Fetch resume(int id);

    /**
     * Stops the download if unfinished, forgets it and deletes its files.
     */
    Fetch delete(int id);

    Fetch deleteAll();

    /**
     * Stops every unfinished download and forgets all of them; files are kept.
     */
    Fetch removeAll();

    /**
     * The one implementation: a thread pool and a map of downloads by id.
     */
    final class Impl implements Fetch {

        private final FetchConfiguration configuration;
        private final OkHttpClient client = new OkHttpClient();
        private final ExecutorService executor;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Map<Integer, Item> downloads = new ConcurrentHashMap<>();
        private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();

        private Impl(FetchConfiguration configuration) {
            this.configuration = configuration;
            this.executor = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit, runnable -> {
                Thread thread = new Thread(runnable, "Fetch");
                thread.setDaemon(true);
                return thread;
            });
        }

        /**
         * Returns a new Fetch working by the given configuration.
         */
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public Fetch removeListener(FetchListener listener) {
            listeners.remove(listener);
            return this;
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            Item old = downloads.get(request.getId());
            if (old != null && old.isUnfinished()) {
                mainHandler.post(() -> func2.call(Error.REQUEST_ALREADY_EXIST));
                return this;
            }
            Item item = new Item(request);
            downloads.put(item.id, item);
            log("Queued " + item.id + " " + item.url);
            mainHandler.post(() -> func.call(request));
            notifyListeners(listener -> listener.onAdded(item));
            notifyListeners(listener -> listener.onQueued(item, false));
            executor.execute(() -> run(item));
            return this;
        }

        @Override
        public Fetch getDownload(int id, Func2<Download> func2) {
            mainHandler.post(() -> func2.call(downloads.get(id)));
            return this;
        }

        @Override
        public Fetch pause(int id) {
            Item item = downloads.get(id);
            if (item != null && item.move(Status.PAUSED, Status.QUEUED, Status.DOWNLOADING)) {
                notifyListeners(listener -> listener.onPaused(item));
            }
            return this;
        }

        @Override
        public Fetch resume(int id) {
            Item item = downloads.get(id);
            if (item != null && item.move(Status.QUEUED, Status.PAUSED)) {
                notifyListeners(listener -> listener.onResumed(item));
                executor.execute(() -> run(item));
            }
            return this;
        }

        @Override
        public Fetch delete(int id) {
            forget(id, true);
            return this;
        }

        @Override
        public Fetch deleteAll() {
            for (int id : new ArrayList<>(downloads.keySet())) {
                forget(id, true);
            }
            return this;
        }

        @Override
        public Fetch removeAll() {
            for (int id : new ArrayList<>(downloads.keySet())) {
                forget(id, false);
            }
            return this;
        }

        /**
         * Drops the download from the map; an unfinished one is stopped first (onCancelled).
         */
        private void forget(int id, boolean deleteFiles) {
            Item item = downloads.remove(id);
            if (item == null) return;
            boolean unfinished;
            synchronized (item) {
                unfinished = item.isUnfinished();
                item.status = deleteFiles ? Status.DELETED : Status.REMOVED;
            }
            if (unfinished) {
                notifyListeners(listener -> listener.onCancelled(item));
            }
            if (deleteFiles) {
                tempFile(item).delete();
                new File(URI.create(item.file)).delete();
                notifyListeners(listener -> listener.onDeleted(item));
            } else {
                notifyListeners(listener -> listener.onRemoved(item));
            }
        }

        /**
         * Fetches the URL into the temp file (going on from where a pause left it) and moves the
         * file to the request's path when complete, making its folder if need be. Stops quietly
         * once the download was paused, removed or deleted: each write checks, under the item's
         * lock, that this run is current. Its events are posted under that lock too, so they keep
         * their order with a pause or delete.
         */
        private void run(Item item) {
            final int attempt;
            final long offset;
            synchronized (item) {
                if (item.status != Status.QUEUED) return;
                item.status = Status.DOWNLOADING;
                attempt = ++item.attempts;
                offset = item.downloaded;
                notifyListeners(listener -> listener.onStarted(item, Collections.emptyList(), 1));
            }
            File temp = tempFile(item);
            try {
                okhttp3.Request.Builder http = new okhttp3.Request.Builder().url(item.url);
                if (offset > 0) http.header("Range", "bytes=" + offset + "-");
                try (Response response = client.newCall(http.build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + item.url);
                    }
                    boolean append = response.code() == 206;
                    long length = response.body().contentLength();
                    synchronized (item) {
                        if (!item.isRun(attempt)) return;
                        if (!append) item.downloaded = 0;
                        item.total = length < 0 ? -1 : item.downloaded + length;
                    }
                    temp.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(temp, append)) {
                        byte[] buffer = new byte[8192];
                        long reportedAt = System.currentTimeMillis();
                        long reportedBytes = item.downloaded;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            synchronized (item) {
                                if (!item.isRun(attempt)) return;
                                out.write(buffer, 0, read);
                                item.downloaded += read;
                            }
                            long now = System.currentTimeMillis();
                            if (now - reportedAt >= configuration.progressReportingInterval) {
                                long bytesPerSecond = (item.downloaded - reportedBytes) * 1000 / Math.max(1, now - reportedAt);
                                long eta = item.total < 0 || bytesPerSecond == 0 ? -1 : (item.total - item.downloaded) * 1000 / bytesPerSecond;
                                notifyListeners(listener -> listener.onProgress(item, eta, bytesPerSecond));
                                reportedAt = now;
                                reportedBytes = item.downloaded;
                            }
                        }
                    }
                }
                synchronized (item) {
                    if (!item.isRun(attempt)) return;
                    File target = new File(URI.create(item.file));
                    target.getParentFile().mkdirs();
                    Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    item.total = item.downloaded;
                    item.status = Status.COMPLETED;
                    notifyListeners(listener -> listener.onCompleted(item));
                }
                log("Completed " + item.id);
            } catch (IOException | RuntimeException e) {
                synchronized (item) {
                    if (!item.isRun(attempt)) return;
                    item.status = Status.FAILED;
                    notifyListeners(listener -> listener.onError(item, Error.DOWNLOAD_FAILED, e));
                }
                if (configuration.logger != null) configuration.logger.e("Failed " + item.id, e);
            }
        }

        private File tempFile(Item item) {
            return new File(configuration.storageResolver.getTempDirectory(), item.id + ".tmp");
        }

        private void notifyListeners(Consumer<FetchListener> event) {
            mainHandler.post(() -> {
                for (FetchListener listener : listeners) {
                    event.accept(listener);
                }
            });
        }

        private void log(String message) {
            if (configuration.logger != null) configuration.logger.d(message);
        }

        /**
         * One download's state, handed to the listeners as it is (not copied).
         */
        private static final class Item implements Download {
            final int id;
            final String url;
            final String file;
            final String tag;
            volatile Status status = Status.QUEUED;
            volatile long downloaded;
            volatile long total = -1;
            /** Counts runs, so a run stopped by a pause cannot write after a resume started anew. */
            int attempts;

            Item(Request request) {
                this.id = request.getId();
                this.url = request.getUrl();
                this.file = request.getFile();
                this.tag = request.getTag();
            }

            /**
             * Sets status {@code to} if the status is one of {@code from}.
             */
            synchronized boolean move(Status to, Status... from) {
                for (Status status : from) {
                    if (this.status == status) {
                        this.status = to;
                        return true;
                    }
                }
                return false;
            }

            synchronized boolean isUnfinished() {
                return status == Status.QUEUED || status == Status.DOWNLOADING || status == Status.PAUSED;
            }

            synchronized boolean isRun(int attempt) {
                return status == Status.DOWNLOADING && attempts == attempt;
            }

            @Override
            public int getId() {
                return id;
            }

            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public String getFile() {
                return file;
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public long getDownloaded() {
                return downloaded;
            }

            @Override
            public long getTotal() {
                return total;
            }
        }
    }
}
