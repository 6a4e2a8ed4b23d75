/*
 * Tests the video lecture list, downloads of lectures with their stored status, and the
 * full-screen player under Robolectric. Video holds static state the tests change. Its hold latch
 * can block media serving, and IDS is the set of video ids that are served. tearDown restores
 * both, so one test's changes do not reach the next. A download is observed in three places: the
 * row's button label from VideoSteps.status, the lecture's stored download status, and a file
 * under DownloadHelper's base path named after the lecture id and the video id.
 */
package com.ixrario.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.video.activities.FullScreenVideoActivity;
import com.ixrario.app.video.activities.VideoLecturesActivity;
import com.ixrario.app.video.helpers.VideoLectureHelper;
import com.tonyodev.fetch2.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.StandIns;
import standin.Video;

/** Video lectures: the list, downloads and their status, the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoLecturesTest {
    private static final String CONTRACTS = "Introduction to Contracts";
    private static final String NEGLIGENCE = "Negligence Basics";

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Counting down the old latch before replacing it releases any download still blocked on
        // it. A latch of zero never blocks.
        Video.hold.countDown();
        Video.hold = new CountDownLatch(0);
        Video.IDS.clear();
        // IDS is rebuilt rather than left as the test changed it, since tests remove or clear ids.
        Video.IDS.addAll(List.of("vid001", "vid002", "vid003", "489bd0ba1818e1c6c0"));
    }

    @Test
    public void downloadAndPlayLectureFromDashboard() throws Exception {
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        TestSupport.waitFor("the dashboard", () -> ((TextView) main.findViewById(R.id.hello_label)).length() > 0);
        // For this user the dashboard shows no video button; the videos are granted just below.
        assertEquals(View.GONE, main.findViewById(R.id.video_button).getVisibility());

        // The grant covers lectures 1 to 3. The app is reopened so the list reads the grant.
        VideoSteps.grantVideos(TestSupport.EMAIL, "1,2,3");
        View list = VideoSteps.expand(VideoSteps.open(TestSupport.reopen()), "Foundations");
        assertEquals("Download", VideoSteps.status(list, CONTRACTS));
        assertEquals("Download", VideoSteps.status(list, NEGLIGENCE));
        // Lecture 3 belongs to a subject shown only to retakers, so for this user its subject
        // title does not appear at all.
        assertNull("lecture 3 is in the retaker subject", TestSupport.text(list, "Retaker Review"));

        VideoSteps.download(list, CONTRACTS);
        TestSupport.waitFor("the download", () -> "Remove".equals(VideoSteps.status(list, CONTRACTS)));
        VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(1L);
        assertEquals("COMPLETED", lecture.getDownloadStatus());
        // The file is named after the lecture id, an underscore and the video id.
        File file = new File(DownloadHelper.getInstance().basePath, "1_vid001.mp4");
        assertEquals("the 240p media", 2048, file.length());
        // Finishing a download also stores the video's subtitles, one row here.
        assertEquals(1, DbHelper.getInstance(RuntimeEnvironment.getApplication()).sproutVideoSubtitleDao._querySproutVideo_Subtitles("vid001").size());

        VideoSteps.lectureRow(list, CONTRACTS).performClick();
        FullScreenVideoActivity player = TestSupport.next(FullScreenVideoActivity.class);
        ExoPlayer exo = VideoSteps.player(player);
        assertEquals(CONTRACTS, player.getTitle().toString());
        // A downloaded lecture plays from its local file and starts at once.
        assertEquals(Uri.fromFile(file), exo.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(exo.getPlayWhenReady());
    }

    @Test
    public void logoutWithTheListOpenShowsSignIn() throws Exception {
        View list = VideoSteps.expand(VideoSteps.open("1"), "Foundations");
        VideoSteps.download(list, CONTRACTS);
        TestSupport.waitFor("the download", () -> "Remove".equals(VideoSteps.status(list, CONTRACTS)));

        IxrarioAccount.performLogout(Application.getInstance(), "MANUAL_LOGOUT");
        TestSupport.next(AuthActivity.class);
        // Logging out removes downloaded files. settle() then lets the remaining work finish
        // before tearDown.
        TestSupport.waitFor("the download's removal", () -> !new File(DownloadHelper.getInstance().basePath, "1_vid001.mp4").exists());
        TestSupport.settle();
    }

    @Test
    public void downloadButtonFollowsTheStoredStatus() throws Exception {
        View list = VideoSteps.expand(VideoSteps.open("1"), "Foundations");
        // With the latch at 1, serving the media blocks, so the download stays in progress long
        // enough for pause, resume and cancel to be seen.
        Video.hold = new CountDownLatch(1);
        VideoSteps.download(list, CONTRACTS);
        TestSupport.waitFor("the download start", () -> "Pause".equals(VideoSteps.status(list, CONTRACTS)));
        VideoLecture lecture = VideoLectureHelper.getInstance().getDataById(1L);
        assertEquals("IN_PROGRESS", lecture.getDownloadStatus());
        // The id is read now because cancelling clears it from the lecture. The failure check
        // below looks up this same id in Fetch.
        int taskId = lecture.getDownloadTaskId().intValue();
        assertEquals(View.VISIBLE, VideoSteps.lectureRow(list, CONTRACTS).findViewById(R.id.download_progress).getVisibility());

        VideoSteps.button(list, CONTRACTS).performClick();
        TestSupport.waitFor("the pause", () -> "Resume".equals(VideoSteps.status(list, CONTRACTS)));
        assertEquals("PAUSE", lecture.getDownloadStatus());
        VideoSteps.button(list, CONTRACTS).performClick();
        TestSupport.waitFor("the resume", () -> "Pause".equals(VideoSteps.status(list, CONTRACTS)));

        VideoSteps.cancel(list, CONTRACTS);
        TestSupport.waitFor("the cancel", () -> "Download".equals(VideoSteps.status(list, CONTRACTS)));
        assertEquals("NOT_STARTED", lecture.getDownloadStatus());
        assertNull(lecture.getDownloadTaskId());

        // Without vid001 among the served ids, the next download fails. The lecture then goes back
        // to NOT_STARTED with no task id, and the button reads Download again.
        Video.IDS.remove("vid001");
        VideoSteps.download(list, CONTRACTS);
        Status[] failed = new Status[1];
        TestSupport.waitFor("the failed download", () -> {
            DownloadHelper.getInstance().getFetch().getDownload(taskId, d -> failed[0] = d == null ? null : d.getStatus());
            return failed[0] == Status.FAILED;
        });
        assertEquals("NOT_STARTED", lecture.getDownloadStatus());
        assertNull(lecture.getDownloadTaskId());
        assertEquals("Download", VideoSteps.status(list, CONTRACTS));

        Video.IDS.add("vid001");
        // Restoring the id and releasing the latch lets the next download finish.
        Video.hold.countDown();
        VideoSteps.download(list, CONTRACTS);
        TestSupport.waitFor("the download", () -> "Remove".equals(VideoSteps.status(list, CONTRACTS)));
        File file = new File(DownloadHelper.getInstance().basePath, "1_vid001.mp4");
        assertTrue(file.exists());
        // On a finished download the button removes the file and resets the stored status.
        VideoSteps.button(list, CONTRACTS).performClick();
        TestSupport.waitFor("the removal", () -> "Download".equals(VideoSteps.status(list, CONTRACTS)));
        assertEquals("NOT_STARTED", lecture.getDownloadStatus());
        assertFalse(file.exists());
    }

    @Test
    public void offlineOnlyDownloadedLecturesPlayOrChange() throws Exception {
        View list = VideoSteps.expand(VideoSteps.open("1,2"), "Foundations");
        VideoSteps.download(list, CONTRACTS);
        TestSupport.waitFor("the download", () -> "Remove".equals(VideoSteps.status(list, CONTRACTS)));
        TestSupport.setOnline(false);
        // Earlier started activities are cleared, so the null check below sees only activities
        // started while offline.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        VideoSteps.lectureRow(list, NEGLIGENCE).performClick();
        TestSupport.settle();
        // Offline, tapping a lecture that was not downloaded shows a dialog instead of the player.
        // Tapping its download button shows the same dialog and leaves the stored status alone.
        assertTrue(TestSupport.dialogMessage().startsWith("Only Downloaded content"));
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        VideoSteps.button(list, NEGLIGENCE).performClick();
        TestSupport.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestSupport.dialogMessage().startsWith("Only Downloaded content"));
        assertEquals("NOT_STARTED", VideoLectureHelper.getInstance().getDataById(2L).getDownloadStatus());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A downloaded lecture still plays from its file while offline, and can still be removed.
        VideoSteps.lectureRow(list, CONTRACTS).performClick();
        FullScreenVideoActivity player = TestSupport.next(FullScreenVideoActivity.class);
        File file = new File(DownloadHelper.getInstance().basePath, "1_vid001.mp4");
        assertEquals(Uri.fromFile(file), VideoSteps.player(player).getCurrentMediaItem().localConfiguration.uri);

        VideoSteps.button(list, CONTRACTS).performClick();
        TestSupport.waitFor("the removal", () -> "Download".equals(VideoSteps.status(list, CONTRACTS)));
        assertFalse(file.exists());
    }

    @Test
    public void listShowsTheUsersLecturesOfServedVideosOnly() throws Exception {
        JsonObject session = TestSupport.grantSession(TestSupport.EMAIL);
        session.addProperty("retaker", true);
        // With no ids served, the list has nothing to show and shows the no-data message.
        Video.IDS.clear();
        VideoLecturesActivity activity = VideoSteps.open("2,11,3");
        TestSupport.waitFor("the empty state", () -> activity.findViewById(R.id.error_ui).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_data_no_internet_message),
                ((TextView) activity.findViewById(R.id.error_label)).getText().toString());

        Video.IDS.addAll(List.of("vid001", "vid002", "vid003", "489bd0ba1818e1c6c0"));
        // The retry reads the ids restored above.
        TestSupport.click(activity, R.id.try_again_button);
        View list = VideoSteps.expand(activity, "Foundations");
        // Granting "11" must not grant lecture 1.
        assertNull("11 is no lecture 1", TestSupport.text(list, CONTRACTS));
        assertEquals("Download", VideoSteps.status(list, NEGLIGENCE));
        // The retaker subject appears because this session is marked as a retaker's.
        VideoSteps.expand(activity, "Retaker Review");
        assertEquals("Download", VideoSteps.status(list, "Retaker Strategy"));
    }

    @Test
    public void mbeUsersGetTheMasterVideoRowAndItDownloads() throws Exception {
        // The mbeQuestionsVideo flag adds the master video row to the list. Its file is stored
        // under lecture id -1.
        StandIns.backend().user(TestSupport.EMAIL).addProperty("mbeQuestionsVideo", true);
        View list = VideoSteps.open("2").findViewById(R.id.videoList);
        TestSupport.waitFor("the master video row", () -> "Download".equals(VideoSteps.status(list, "Mastering the MBE")));
        VideoSteps.download(list, "Mastering the MBE");
        TestSupport.waitFor("its download", () -> "Remove".equals(VideoSteps.status(list, "Mastering the MBE")));
        assertTrue(new File(DownloadHelper.getInstance().basePath, "-1_489bd0ba1818e1c6c0.mp4").exists());
    }

    @Test
    public void playerStreamsWithCaptionsAndSpeedAndPostsTheWatch() throws Exception {
        View list = VideoSteps.expand(VideoSteps.open("2"), "Foundations");
        VideoSteps.lectureRow(list, NEGLIGENCE).performClick();
        FullScreenVideoActivity player = TestSupport.next(FullScreenVideoActivity.class);
        ExoPlayer exo = VideoSteps.player(player);
        // A lecture that was not downloaded streams from the 1080p media URL under the backend
        // root; the subject is shown as the action bar subtitle.
        assertEquals(Uri.parse(StandIns.ROOT + "/sprout/v1/media/vid002/1080p.mp4"), exo.getCurrentMediaItem().localConfiguration.uri);
        assertEquals("Foundations", player.getSupportActionBar().getSubtitle().toString());

        TestSupport.click(player, R.id.video_fullscreen_subtitles_button);
        // Choice 1 turns on one caption track, loaded inline as a base64 VTT data URI. Choice 0
        // turns captions off.
        VideoSteps.pick(1);
        List<MediaItem.SubtitleConfiguration> captions = exo.getCurrentMediaItem().localConfiguration.subtitleConfigurations;
        assertEquals(1, captions.size());
        assertTrue(captions.get(0).uri.toString().startsWith("data:text/vtt;base64,"));
        TestSupport.click(player, R.id.video_fullscreen_subtitles_button);
        VideoSteps.pick(0);
        assertTrue(exo.getCurrentMediaItem().localConfiguration.subtitleConfigurations.isEmpty());

        TestSupport.click(player, R.id.video_fullscreen_speed_button);
        View speeds = player.findViewById(R.id.video_fullscreen_speed_list);
        TestSupport.text(speeds, "1.5").performClick();
        TestSupport.settle();
        assertEquals(1.5f, exo.getPlaybackParameters().speed, 0f);
        // Choosing a speed sets the playback speed and hides the speed list.
        assertEquals(View.GONE, speeds.getVisibility());

        // The end of playback, as the player reports it (decoding is the device's part).
        player.videoEnded();
        // The end of a video posts a watch achievement whose VideoId is the lecture id, 2 here.
        TestSupport.waitFor("the watch achievement", () -> !StandIns.backend().list(TestSupport.EMAIL, "achievements").isEmpty());
        assertEquals(2, StandIns.backend().list(TestSupport.EMAIL, "achievements").get(0).get("VideoId").getAsLong());
    }
}
