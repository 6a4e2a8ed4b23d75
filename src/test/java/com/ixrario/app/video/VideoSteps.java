package com.ixrario.app.video;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.video.activities.FullScreenVideoActivity;
import com.ixrario.app.video.activities.VideoLecturesActivity;

import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Steps the video tests share: the way to the list, and rows found by their text. */
final class VideoSteps {

    private VideoSteps() {
    }

    /** Gives the user the lectures with these ids (CSV as the backend sends it). */
    static void grantVideos(String email, String videoIds) {
        synchronized (StandIns.backend()) {
            JsonObject user = StandIns.backend().user(email);
            user.getAsJsonObject("userOption").addProperty("hasVideos", true);
            user.addProperty("videos", videoIds);
        }
    }

    /** Grants the lectures, signs in and opens the list with the dashboard's video button. */
    static VideoLecturesActivity open(String videoIds) throws Exception {
        grantVideos(TestSupport.EMAIL, videoIds);
        return open(TestSupport.signIn(TestSupport.EMAIL));
    }

    static VideoLecturesActivity open(MainActivity dashboard) {
        TestSupport.waitFor("the video button", () -> dashboard.findViewById(R.id.video_button).getVisibility() == View.VISIBLE);
        TestSupport.click(dashboard, R.id.video_button);
        return TestSupport.next(VideoLecturesActivity.class);
    }

    /** Opens the subject's card once shown; returns the list view. */
    static View expand(Activity activity, String subject) {
        View list = activity.findViewById(R.id.videoList);
        TestSupport.waitFor("the card " + subject, () -> TestSupport.text(list, subject) != null);
        ((View) TestSupport.text(list, subject).getParent()).performClick();
        TestSupport.settle();
        return list;
    }

    /** The lecture row (video_li_lecture) with this title. */
    static View lectureRow(View root, String title) {
        View row = TestSupport.text(root, title);
        if (row == null) throw new AssertionError("no row " + title);
        while (row.findViewById(R.id.statusButton) == null) row = (View) row.getParent();
        return row;
    }

    static View button(View root, String title) {
        return lectureRow(root, title).findViewById(R.id.statusButton);
    }

    /** The label of the lecture's download button, or null while the row is not shown. */
    static String status(View root, String title) {
        return TestSupport.text(root, title) == null ? null
                : ((TextView) lectureRow(root, title).findViewById(R.id.statusButtonLabel)).getText().toString();
    }

    /** Starts the download: the button, then the first (lowest) quality. */
    static void download(View root, String title) {
        button(root, title).performClick();
        TestSupport.settle();
        pick(0);
    }

    /** Long-press menu of the download button: Cancel. */
    static void cancel(View root, String title) {
        View button = button(root, title);
        ContextMenuBuilder menu = new ContextMenuBuilder(button.getContext());
        button.createContextMenu(menu);
        menu.performIdentifierAction(button.getId(), 0);
        TestSupport.settle();
    }

    /** Picks an entry of the latest list dialog. */
    static void pick(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        TestSupport.settle();
    }

    /** The player once the screen has set it up. */
    static ExoPlayer player(FullScreenVideoActivity activity) {
        StyledPlayerView view = activity.findViewById(R.id.video_fullscreen_player);
        TestSupport.waitFor("the player", () -> view.getPlayer() != null);
        return (ExoPlayer) view.getPlayer();
    }
}
