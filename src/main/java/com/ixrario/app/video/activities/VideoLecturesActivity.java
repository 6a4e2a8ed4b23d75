package com.ixrario.app.video.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.video.fragments.VideoLectureListFragment;

/**
 * Nav-drawer host of the video lecture list; a chosen lecture opens in FullScreenVideoActivity.
 */
public class VideoLecturesActivity extends BaseNavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.video_lectures);
    }

    @Override
    protected Fragment createFragment() {
        return VideoLectureListFragment.getInstance();
    }

    @Override
    protected String getLogTag() {
        return "VideoLecturesActivity";
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    /** Opens the player for the lecture with this id (-1 is "Mastering the MBE"). */
    public void showVideoLecture(Long lectureId) {
        IntentHelper.showVideoLecture(this, lectureId);
    }
}
