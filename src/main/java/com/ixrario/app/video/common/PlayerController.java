/*
 * Callbacks through which the video player drives its surrounding screen controls.
 */
package com.ixrario.app.video.common;

public interface PlayerController {
    void changeControllerVisibility(boolean value);
    void changeSubtitleBackground();
    void showProgressBar(boolean show);
    void showSubtitle(boolean show);
    void videoEnded();
}
