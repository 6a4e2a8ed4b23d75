/*
 * Reads the lecture id from the intent, loads that lecture and starts an asynchronous subtitle
 * load; only when that load finishes, on the main thread, is the player built. The VideoPlayer
 * then drives the screen back through the PlayerController methods: it shows and hides the
 * controls and toolbar, the progress bar and the subtitles, restyles the subtitles and reports the
 * end of the video. videoPlayer stays null until startPlayer runs, so each lifecycle method checks
 * it first. currentSpeed outlives each opening of the speed list, so the list always reopens
 * marked with the last pick.
 */
package com.ixrario.app.video.activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseActivity;
import com.ixrario.app.common.daos.SproutVideo;
import com.ixrario.app.common.daos.SproutVideoSubtitle;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.daos.VideoSubject;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.SproutVideoSubtitleHelper;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.video.adapter.SpeedAdapter;
import com.ixrario.app.video.common.PlayerController;
import com.ixrario.app.video.common.VideoPlayer;
import com.ixrario.app.video.helpers.VideoLectureHelper;
import com.ixrario.app.video.helpers.VideoSubjectHelper;
import com.ixrario.app.video.models.Subtitle;
import com.ixrario.app.video.models.VideoSource;
import com.ixrario.app.video.requests.PostVideoAchievements;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Plays the lecture given by the "videoLectureId" extra full screen: the downloaded file when
 * there is one, else the Sprout stream. The toolbar (lecture title, subject name as subtitle) shows
 * and hides with the player controls and offers the speed list and the subtitle choice; a
 * watched-to-the-end video is posted as an achievement.
 */
public class FullScreenVideoActivity extends BaseActivity implements PlayerController {

    private StyledPlayerView playerView;
    private View progressBar;
    private RecyclerView speedList;
    private VideoPlayer videoPlayer;
    private long lectureId;
    /**
     * Starts at normal speed (1x) and changes only when a speed is picked from the list.
     */
    private float currentSpeed = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerView = findViewById(R.id.video_fullscreen_player);
        progressBar = findViewById(R.id.video_fullscreen_progress);
        speedList = findViewById(R.id.video_fullscreen_speed_list);
        speedList.setLayoutManager(new LinearLayoutManager(this));

        // The fallback of -1 is used when the extra is absent; the lecture and its SproutVideo are
        // used below without null checks.
        lectureId = getIntent().getLongExtra("videoLectureId", -1);
        VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(lectureId);
        setTitle(lecture.getTitle());
        SproutVideo sproutVideo = lecture.getSproutVideo();
        // Subtitles are asked from the server only when none are stored; without them the video
        // still plays.
        SproutVideoSubtitleHelper.getInstance().loadSproutVideoSubtitles(sproutVideo)
                .onErrorReturn(error -> sproutVideo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(video -> startPlayer(lecture));
    }

    private void startPlayer(VideoLecture lecture) {
        // The subtitle load can finish after the user has left; returning here stops a player from
        // being built for a destroyed screen.
        if (isDestroyed()) return;
        SproutVideo sproutVideo = lecture.getSproutVideo();
        Uri file = DownloadHelper.getInstance().findFile(lecture);
        List<String> resolutions = sproutVideo.getVideoResolutions();
        // A downloaded file takes priority; otherwise the stream uses the last entry of the
        // resolution list (with three entries, index 2), so that list must not be empty when there
        // is no file.
        String url = file != null ? file.toString()
                : sproutVideo.getVideoUrlForVideo(resolutions.get(resolutions.size() - 1));
        List<Subtitle> subtitles = getSubtitles(sproutVideo);
        // The subject is looked up only when the lecture has a subject id; a null name leaves the
        // toolbar without a subtitle and is passed to the player unchanged.
        VideoSubject subject = lecture.getVideoSubject() == null ? null
                : VideoSubjectHelper.getInstance().getDataById(lecture.getVideoSubject());
        String subjectName = subject != null ? subject.getName() : null;
        toolbar.setSubtitle(subjectName);
        // This activity is passed to the player as its PlayerController, so the player's callbacks
        // reach the override methods below.
        videoPlayer = new VideoPlayer(playerView, this, new VideoSource.SingleVideo(url, subtitles),
                this, lecture.getTitle(), subjectName);

        findViewById(R.id.video_fullscreen_speed_button).setOnClickListener(v -> toggleSpeedList());
        View subtitlesButton = findViewById(R.id.video_fullscreen_subtitles_button);
        // The button is hidden when no subtitles are stored; the click listener captures the same
        // list the player received, so dialog entries and player tracks match.
        subtitlesButton.setVisibility(subtitles.isEmpty() ? View.GONE : View.VISIBLE);
        subtitlesButton.setOnClickListener(v -> chooseSubtitle(subtitles));
    }

    /** The stored WebVTT subtitles of the video, each handed to the player as a data: URI. */
    private List<Subtitle> getSubtitles(SproutVideo sproutVideo) {
        List<Subtitle> subtitles = new ArrayList<>();
        for (SproutVideoSubtitle row : DbHelper.getInstance(this).sproutVideoSubtitleDao
                ._querySproutVideo_Subtitles(sproutVideo.getId())) {
            // The text is encoded as UTF-8 before Base64; NO_WRAP keeps the encoded text on one
            // line, so the data: URI contains no line breaks.
            String content = Base64.encodeToString(row.getContent().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            subtitles.add(new Subtitle(row.getLanguageDescription(), "data:text/vtt;base64," + content));
        }
        return subtitles;
    }

    private void toggleSpeedList() {
        if (speedList.getVisibility() == View.VISIBLE) {
            speedList.setVisibility(View.GONE);
            return;
        }
        // A new adapter is built on each opening so it starts from the current speed; the callback
        // stores the choice and closes the list.
        speedList.setAdapter(new SpeedAdapter(videoPlayer, currentSpeed, speed -> {
            currentSpeed = speed;
            speedList.setVisibility(View.GONE);
        }));
        speedList.setVisibility(View.VISIBLE);
    }

    private void chooseSubtitle(List<Subtitle> subtitles) {
        // The array has one extra slot because entry 0 is "off". So which - 1 indexes the
        // subtitles: with two subtitles, which = 2 picks the second, and which = 0 passes null to
        // turn subtitles off.
        String[] titles = new String[subtitles.size() + 1];
        titles[0] = getString(R.string.video_fullscreen_subtitles_off);
        for (int i = 0; i < subtitles.size(); i++) {
            titles[i + 1] = subtitles.get(i).title;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.video_fullscreen_subtitles)
                .setItems(titles, (dialog, which) ->
                        videoPlayer.setSelectedSubtitle(which == 0 ? null : subtitles.get(which - 1), true))
                .show();
    }

    @Override
    public void changeControllerVisibility(boolean value) {
        toolbar.setVisibility(value ? View.VISIBLE : View.GONE);
        // Hiding the controls also closes the speed list, so it is never left open over the bare
        // video.
        if (!value) speedList.setVisibility(View.GONE);
    }

    @Override
    public void changeSubtitleBackground() {
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null)
            subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, 0x99000000, Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null));
    }

    @Override
    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSubtitle(boolean show) {
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null)
            subtitleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void videoEnded() {
        // The request is sent each time the player reports an end. The response and any failure
        // are only logged, and a failure is not retried.
        Utils.addRequest(new PostVideoAchievements(
                response -> FLog.i(getLogTag(), "video achievement posted: " + lectureId),
                error -> FLog.e(getLogTag(), "video achievement failed: " + error.getMessage()),
                lectureId));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that comes before the subtitle load has built the player.
        if (videoPlayer != null) videoPlayer.pausePlayer();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass tears the activity down; the null check
        // covers a screen closed before startPlayer ran.
        if (videoPlayer != null) videoPlayer.releasePlayer();
        super.onDestroy();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.video_a_fullscreen;
    }

    @Override
    protected String getLogTag() {
        return "FullScreenVideoActivity";
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
