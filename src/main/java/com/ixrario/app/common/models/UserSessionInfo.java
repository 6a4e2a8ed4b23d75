/*
 * Read-only view of one session: its dates, exam state, bar id and student flags.
 */
package com.ixrario.app.common.models;

import java.util.Date;

public interface UserSessionInfo {
    Date getStartDate();
    Date getEndDate();
    boolean isBabyBar();
    boolean hasRetaker();
    long getExamState();
    long getBarId();
    boolean isEarlyAssignmentStudent();
}
