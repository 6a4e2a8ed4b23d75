/*
 * Empty type used as the response class of the timing achievements request.
 */
package com.ixrario.app.performance.models;

public class TimingPerformanceAchievementsResponse
{
}
