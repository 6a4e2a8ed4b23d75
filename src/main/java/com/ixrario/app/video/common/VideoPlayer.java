/*
 * Wraps one ExoPlayer that plays a single video URL inside a StyledPlayerView and forwards player
 * state to a PlayerController. All setup runs in the constructor: the accessibility listener, the
 * player, the media item with title metadata, and preparation, with playback starting once the
 * player is ready. Callers then pause, resume, change speed or swap subtitles. releasePlayer nulls
 * the player, so pause, resume, speed and subtitle calls must come before it.
 */
package com.ixrario.app.video.common;

import android.content.Context;
import android.net.Uri;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.video.models.Subtitle;
import com.ixrario.app.video.models.VideoSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.common.collect.ImmutableList;

public class VideoPlayer {

    private final StyledPlayerView playerView;
    private final Context context;
    private final VideoSource.SingleVideo videoSource;
    private final PlayerController playerController;
    private final String title;
    private final String subtitle;

    /**
     * Forwards ExoPlayer state changes to the controller; kept as a field so the same instance can
     * be removed on release.
     */
    private ComponentListener componentListener;
    private AccessibilityManager accessibilityManager;
    /**
     * Kept so the exact listener instance can be unregistered in releasePlayer.
     */
    private AccessibilityManager.AccessibilityStateChangeListener accessibilityListener;
    private ExoPlayer exoPlayer;
    /**
     * Built once from the title and subtitle and reused when subtitles change, so the rebuilt item
     * keeps the same metadata.
     */
    private MediaMetadata mediaMetadata;


    public VideoPlayer(StyledPlayerView playerView, Context context, VideoSource.SingleVideo videoSource, PlayerController playerController, String title , String subtitle) {
        this.playerView = playerView;
        this.context = context;
        this.playerController = playerController;
        this.videoSource = videoSource;
        this.title = title;
        this.subtitle = subtitle;
        // Setup runs immediately, so the player exists and is preparing by the time the
        // constructor returns.
        initializePlayer();
    }

    private void initializePlayer() {
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityListener = this::accessibilityChanged;
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityListener);
        // The listener only fires on later changes, so the current state is applied once by hand.
        accessibilityChanged(accessibilityManager.isEnabled());
        playerView.requestFocus();
        componentListener = new ComponentListener();

        // The default media source factory picks the source type from the URI, and
        // DefaultDataSource reads http(s), file and content URIs alike.
        exoPlayer = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(
                        new DefaultMediaSourceFactory(context)
                                .setDataSourceFactory(new DefaultDataSource.Factory(context))
                )
                .build();

        playerView.setPlayer(exoPlayer);
        playerView.setKeepScreenOn(true);
        // Set before prepare so playback begins as soon as enough is buffered, without a separate
        // play call.
        exoPlayer.setPlayWhenReady(true);

        mediaMetadata = new MediaMetadata.Builder()
                .setTitle(title)
                .setAlbumArtist(subtitle != null ? subtitle : "").build();

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(videoSource.url))
                .setMediaMetadata(mediaMetadata).build();

        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.addListener(componentListener);

        // Visibility is an Android View constant where 0 is View.VISIBLE, so the controller gets
        // true only while the controls are fully shown.
        playerView.setControllerVisibilityListener((StyledPlayerView.ControllerVisibilityListener) visibility -> playerController.changeControllerVisibility(visibility == 0));
    }

    private void accessibilityChanged(boolean value) {
        // Controls hide after 60 seconds of inactivity when accessibility is on, and after 5
        // seconds otherwise.
        playerView.setControllerShowTimeoutMs(value ? 60_000 : 5_000);
    }

    public void pausePlayer() {
        // Only clears the play-when-ready flag. The loaded media and position are kept, so
        // resumePlayer continues from the same spot.
        exoPlayer.setPlayWhenReady(false);
    }

    public void resumePlayer() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void releasePlayer() {
        // Makes a second call a no-op, since the field is nulled at the end.
        if (exoPlayer == null) return;
        accessibilityManager.removeAccessibilityStateChangeListener(accessibilityListener);
        // Detaching the view first stops it from rendering a player that is about to be released.
        playerView.setPlayer(null);
        exoPlayer.release();
        exoPlayer.removeListener(componentListener);
        exoPlayer = null;
    }

    public ExoPlayer getPlayer() {
        return exoPlayer;
    }

    public void setSelectedSubtitle(Subtitle subtitle , boolean automaticallyStart) {
        // The position is read before the item is replaced because setMediaItem starts the new
        // item from the beginning; the seek below restores it.
        long playbackPosition = exoPlayer.getCurrentPosition();
        MediaItem mediaItem;
        // A null subtitle rebuilds the item with no text track, which removes subtitles.
        if (subtitle != null) {
            // The subtitle URL is treated as WebVTT, flagged as the default track so the player
            // selects it without user action, and marked with the caption role.
            MediaItem.SubtitleConfiguration subtitleConfiguration =
                    new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.subtitleUrl))
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .setRoleFlags(C.ROLE_FLAG_CAPTION)
                            .build();

            mediaItem = new MediaItem.Builder()
                    .setUri(Uri.parse(videoSource.url))
                    .setSubtitleConfigurations(ImmutableList.of(subtitleConfiguration))
                    .setMediaMetadata(mediaMetadata)
                    .build();
        } else {
            mediaItem = new MediaItem.Builder()
                    .setUri(Uri.parse(videoSource.url))
                    .setMediaMetadata(mediaMetadata).build();
        }

        // Replaces the whole item with the same URL and metadata. prepare and the seek then reload
        // it at the saved position, so for example 95 000 ms stays 95 000 ms.
        exoPlayer.setMediaItem(mediaItem);
        playerController.changeSubtitleBackground();
        exoPlayer.prepare();
        exoPlayer.seekTo(playbackPosition);
        playerController.showSubtitle(true);
        // Play-when-ready is otherwise left unchanged, so a paused player stays paused after a
        // subtitle swap.
        if (automaticallyStart) {
            resumePlayer();
        }
    }

    public void setSelectedSpeed(float value) {
        // The single-argument PlaybackParameters sets speed and keeps pitch at 1; for example,
        // 1.5f plays 50% faster.
        PlaybackParameters playbackParameters = new PlaybackParameters(value);
        exoPlayer.setPlaybackParameters(playbackParameters);
    }

    public VideoSource.SingleVideo getCurrentVideo() {
        return videoSource;
    }

    /**
     * Maps ExoPlayer's four playback states onto the controller. The spinner shows only while
     * buffering, and reaching ENDED also reports the end of the video.
     */
    private class ComponentListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    playerController.showProgressBar(true);
                    break;
                case Player.STATE_READY:
                    playerController.showProgressBar(false);
                    break;
                case Player.STATE_ENDED:
                    playerController.showProgressBar(false);
                    playerController.videoEnded();
                    break;
                case Player.STATE_IDLE:
                    playerController.showProgressBar(false);
                    break;
            }
            Player.Listener.super.onPlaybackStateChanged(playbackState);
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            // On a playback error the message is logged and the spinner hidden; no other
            // controller callback is made.
            FLog.e("VideoPlayer", "occurred error while getting sprout subtitles : " + error.getMessage());
            playerController.showProgressBar(false);
            Player.Listener.super.onPlayerError(error);
        }
    }
}
