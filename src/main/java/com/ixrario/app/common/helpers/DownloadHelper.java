/*
 * Manages video lecture downloads through one Fetch instance and keeps each VideoLecture's stored
 * download status in step with Fetch's events. getInstance builds the single instance lazily. Its
 * constructor creates the lectures directory, builds the Fetch configuration and registers a
 * listener that reads each download's tag as a lecture id, loads that lecture through
 * VideoLectureHelper, sets its status and saves it with update. Local file names come from
 * prepareVideoDestination and are looked up under basePath. The class also serves as Fetch's
 * Logger and forwards its messages to FLog.
 */
package com.ixrario.app.common.helpers;

import android.content.Context;
import android.net.Uri;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.models.DownloadStatus;
import com.ixrario.app.video.helpers.VideoLectureHelper;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.DefaultStorageResolver;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

public class DownloadHelper implements Logger {

    /**
     * Built once in the constructor; getFetch needs it to be set before its first call.
     */
    private final FetchConfiguration configuration;


    private static DownloadHelper instance = null;


    /**
     * App-specific external directory named "lectures", under which isFileAvailable and findFile
     * look for video files.
     */
    public final String basePath;
    private Fetch fetch;

    public void setLogOut(boolean logOut) {
        isLogOut = logOut;
    }

    /**
     * When true, the cancelled, removed and deleted listener callbacks skip their status reset;
     * onLogout sets it.
     */
    private boolean isLogOut = false;
    private static final String LOG_TAG = DownloadHelper.class.getSimpleName();

    /**
     * Private, so instances are created only through getInstance.
     */
    private DownloadHelper() {
        final Context appContext = Application.getInstance().getApplicationContext();
        basePath = appContext.getExternalFilesDir("lectures").getPath();
        File dir = new File(basePath);
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            FLog.d(LOG_TAG, basePath + " created: " + created);
        }


        // Fetch's storage resolver is given the separate lecturesCache directory. Progress is
        // reported every 500 ms, up to 10 downloads run at once, and Fetch's log lines are routed
        // to this object.
        String cacheBasePath = appContext.getExternalFilesDir("lecturesCache").getPath();
        DefaultStorageResolver defaultStorageResolver = new DefaultStorageResolver(Application.getInstance().getApplicationContext(),
                cacheBasePath);
        configuration = new FetchConfiguration.Builder(appContext)
                .setStorageResolver(defaultStorageResolver)
                .setProgressReportingInterval(500)
                .setDownloadConcurrentLimit(10)
                .setLogger(this)
                .build();

        // The callbacks that act on a download share one lookup: the tag holds the lecture id as a
        // decimal string, e.g. "17" loads lecture 17. Downloads without a tag are ignored, and a
        // non-numeric tag makes Long.parseLong throw NumberFormatException.
        getFetch().addListener(new FetchListener() {
            @Override
            public void onAdded(@NotNull Download download) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.IN_PROGRESS.name());
                    lecture.update();
                }
            }

            // Waiting for the network is stored as PAUSE, the same status that onPaused stores.
            @Override
            public void onWaitingNetwork(@NotNull Download download) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.PAUSE.name());
                    lecture.update();
                }
            }

            @Override
            public void onQueued(@NotNull Download download, boolean b) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.WAITING.name());
                    lecture.update();
                }
            }

            @Override
            public void onCompleted(@NotNull Download download) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.COMPLETED.name());
                    lecture.update();
                }
            }

            // On error the lecture goes back to NOT_STARTED and its task id is cleared.
            @Override
            public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.NOT_STARTED.name());
                    lecture.setDownloadTaskId(null);
                    lecture.update();
                }
            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {

            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.IN_PROGRESS.name());
                    lecture.update();
                }
            }

            // Progress is not stored; it is pushed to the lecture's progress callback if one is
            // set. The multiplication is done first, in long arithmetic: 512 of 2048 bytes gives
            // 100*512/2048 = 25, whereas dividing first would give 0. A total of 0 or less is
            // skipped, which avoids dividing by zero.
            @Override
            public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    if(download.getTotal() > 0 && lecture.progress != null){
                        int pr = (int)(100 * download.getDownloaded() / download.getTotal());
                        lecture.progress.call(pr);
                    }
                }
            }

            @Override
            public void onPaused(@NotNull Download download) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.PAUSE.name());
                    lecture.update();
                }

            }

            @Override
            public void onResumed(@NotNull Download download) {
                final String tag = download.getTag();
                if(tag != null){
                    final long videoLectureId = Long.parseLong(tag);
                    VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                    lecture.setDownloadStatus(DownloadStatus.IN_PROGRESS.name());
                    lecture.update();
                }

            }

            @Override
            public void onCancelled(@NotNull Download download) {
//                While logging out the lecture state is left as it is
                if(isLogOut){

                }else{
                    // Outside log-out, a cancelled download returns the lecture to NOT_STARTED and
                    // clears its task id, the same reset used on error, removal and deletion.
                    final String tag = download.getTag();
                    if(tag != null){
                        final long videoLectureId = Long.parseLong(tag);
                        VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                        lecture.setDownloadStatus(DownloadStatus.NOT_STARTED.name());
                        lecture.setDownloadTaskId(null);
                        lecture.update();
                    }
                }
            }

            @Override
            public void onRemoved(@NotNull Download download) {
//                While logging out the lecture state is left as it is
                if(isLogOut){

                }else{
                    final String tag = download.getTag();
                    if(tag != null){
                        final long videoLectureId = Long.parseLong(tag);
                        VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                        lecture.setDownloadStatus(DownloadStatus.NOT_STARTED.name());
                        lecture.setDownloadTaskId(null);
                        lecture.update();
                    }
                }
            }

            @Override
            public void onDeleted(@NotNull Download download) {
//                While logging out the lecture state is left as it is
                if(isLogOut){

                }else{
                    final String tag = download.getTag();
                    if(tag != null){
                        final long videoLectureId = Long.parseLong(tag);
                        VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(videoLectureId);
                        lecture.setDownloadStatus(DownloadStatus.NOT_STARTED.name());
                        lecture.setDownloadTaskId(null);
                        lecture.update();
                    }
                }
            }
        });
    }


    /**
     * Synchronized so that two threads calling it first cannot build two instances.
     */
    public static synchronized DownloadHelper getInstance() {
            if (instance == null) {
                instance = new DownloadHelper();
            }
        return instance;
    }

    /**
     * Lazily obtains Fetch's instance for this configuration and is synchronized for the same
     * reason as getInstance. The constructor calls it, so configuration is assigned before that
     * call.
     */
    public synchronized Fetch getFetch() {
            if (fetch == null) {
                fetch = Fetch.Impl.getInstance(configuration);
            }
        return fetch;
    }

    /**
     * The name is the lecture id, an underscore, the getSproutId value and the extension from the
     * last '.' of the 240p link. For example, id 12, a Sprout id of "ab" and a link ending
     * "clip.mp4" give "12_ab.mp4". A link without a '.' makes substring(-1) throw.
     */
    public String prepareVideoDestination(VideoLecture videoLecture) {
        String videoUrl = videoLecture.getSproutVideo().getLink240p();
        String videoExtension = videoUrl.substring(videoUrl.lastIndexOf("."));
        return videoLecture.getId() + "_" + videoLecture.getSproutId() + videoExtension;
    }

    /**
     * The flag is set first because deleteAll and removeAll can fire the cancel, remove and delete
     * callbacks, which check it. java.io.File.delete removes a directory only when it is empty,
     * and its result is only logged.
     */
    public void onLogout() {
        setLogOut(true);
        getFetch().deleteAll().removeAll();
        File dir = new File(basePath);
        boolean deleted = dir.delete();
        FLog.d(LOG_TAG, basePath + " deleted: " + deleted);
    }

    public Boolean isFolderAvailable(){
        File dir = new File(basePath);
        return dir.exists();
    }

    /**
     * Checks basePath/<destination name> on disk; findFile builds the same path and returns null
     * when the file is absent.
     */
    public Boolean isFileAvailable(VideoLecture lecture){
        File file = new File(this.basePath + "/" + this.prepareVideoDestination(lecture));
        return file.exists();
    }

    public Uri findFile(VideoLecture lecture){
        File file = new File(this.basePath + "/" + this.prepareVideoDestination(lecture));
            if (file.exists()){
                return Uri.fromFile(file);
            }else {
                return null;
            }
    }

    /**
     * Logger methods forward Fetch's internal messages to FLog under this class's tag with a
     * "Logger-> " prefix. The throwable variants append only the exception message.
     */
    @Override
    public void setEnabled(boolean b) {
        FLog.i(LOG_TAG, "Logger-> setEnabled: " + b);
    }

    @Override
    public void d(@NotNull String s) {
        FLog.d(LOG_TAG, "Logger-> " + s);
    }

    @Override
    public void d(@NotNull String s, @NotNull Throwable throwable) {
        FLog.d(LOG_TAG, "Logger-> " + s + " " + throwable.getMessage());
    }

    @Override
    public void e(@NotNull String s){
        FLog.e(LOG_TAG, "Logger-> " + s);
    }

    @Override
    public void e(@NotNull String s, @NotNull Throwable throwable) {
        FLog.e(LOG_TAG, "Logger-> " + s + " " + throwable.getMessage());
    }
}
