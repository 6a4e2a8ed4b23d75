/*
 * Builds an email Intent for reporting a question, with the question id in the subject and the
 * question text, four answers and explanation in the body.
 */
package com.ixrario.app.common.helpers;

import android.content.Intent;
import android.text.Html;

import java.util.List;
import java.util.Locale;

public class QuestionReportHelper {
    /**
     * answers needs at least four entries, or get throws IndexOutOfBoundsException; only the first
     * four are used. Html.fromHtml turns the markup into plain text with line breaks and drops the
     * bold tags, and getEmailIntent then turns those newlines back into "<br>" in the URI. A null
     * questionId shows as "null" in the subject.
     */
    public static Intent reportQuestion(Long questionId, String text, String rationale, List<String> answers) {

        return IntentHelper.getEmailIntent(
                "questions@feedback.example",
                String.format(Locale.US,"Feedback for Question #%1$s", questionId),
                Html.fromHtml(
                        String.format(Locale.US,"<br><br> " +
                                "<b>Question</b>: <br> %s <br><br> " +
                                "<b>Answers</b>: <br> A. %s <br><br>" +
                                " B. %s <br><br>" +
                                " C. %s <br><br> " +
                                "D. %s <br><br> " +
                                "<b>Explanation:</b><br>%s",
                                text ,
                                answers.get(0),
                                answers.get(1),
                                answers.get(2),
                                answers.get(3),
                                rationale
                                )
                ).toString());
    }
}
