/*
 * Enumerates the five states a download can be in.
 */
package com.ixrario.app.common.models;

public enum DownloadStatus {
    NOT_STARTED,
    IN_PROGRESS,
    WAITING,
    PAUSE,
    COMPLETED
}
