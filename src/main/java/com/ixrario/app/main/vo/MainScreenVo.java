/*
 * Groups the user info, question performance data and assignment list into one object, keeping the
 * references passed to the constructor in public, mutable fields.
 */
package com.ixrario.app.main.vo;

import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.dto.QuestionPerformanceDto;

import java.util.List;

public class MainScreenVo {
    public UserInfo userInfo;
    public QuestionPerformanceDto performanceDto;
    public List<Assignment> assignmentList;

    public MainScreenVo(UserInfo userInfo, QuestionPerformanceDto performanceDto, List<Assignment> assignmentList) {
        this.userInfo = userInfo;
        this.performanceDto = performanceDto;
        this.assignmentList = assignmentList;
    }
}
