package com.ixrario.app.video.models;

/**
 * Response type for PostVideoAchievements; it has no fields, so parsing fills nothing.
 */
public class VideoAchievementsResponse {
}
