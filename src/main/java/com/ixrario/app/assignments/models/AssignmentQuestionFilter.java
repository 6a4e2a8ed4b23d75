/*
 * Supplies the base question filter preset with six fixed flags, in order true, true, false,
 * false, true, true.
 */
package com.ixrario.app.assignments.models;

import com.ixrario.app.base.models.QuestionFilter;

public class AssignmentQuestionFilter extends QuestionFilter {

    public AssignmentQuestionFilter() {
        super(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
    }

}
