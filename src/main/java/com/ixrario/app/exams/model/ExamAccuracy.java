/*
 * Collects a finished exam's scoring counts and timing, and turns them into display text. The
 * caller fills the public counters and the per-subject and per-topic IncrementalMaps, keyed by id,
 * before any getter is used. formatAccuracy turns a total and correct pair into an orange
 * "(correct of total) - pct%" span, or grey when the total is zero. getExamNotes compares the
 * average time per answered question with the user's allowed seconds.
 */
package com.ixrario.app.exams.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.utils.IncrementalInteger;
import com.ixrario.app.common.utils.IncrementalMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExamAccuracy {

    public int totalQuestions;

    public int answeredQuestions;

    public int correctAnswered;

    public long timeTakenInMs;

    public String examId;

    public IncrementalMap subjectTotal;

    public IncrementalMap subjectCorrect;

    public IncrementalMap topicTotal;

    public IncrementalMap topicCorrect;

    public List<Integer> questionsCorrectAnswered;

    public List<Integer> questionsIncorrectAnswered;

    public List<Integer> questionsUnanswered;

    public ExamAccuracy() {
        subjectTotal = new IncrementalMap();
        subjectCorrect = new IncrementalMap();
        topicTotal = new IncrementalMap();
        topicCorrect = new IncrementalMap();

        questionsCorrectAnswered = new ArrayList<>();
        questionsIncorrectAnswered = new ArrayList<>();
        questionsUnanswered = new ArrayList<>();
    }

    public int getOverallAccuracy() {
        // Float division then truncation, e.g. 3 correct of 4 gives 75. A zero totalQuestions is
        // not guarded here.
        return (int) ((correctAnswered / (float) totalQuestions) * 100);
    }

    public String getTotalTime() {
        long totalTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(timeTakenInMs);
        // Subtracting the whole minutes leaves the remaining seconds, e.g. 125000 ms gives "2
        // minutes 5 seconds". Under a minute, only seconds are shown.
        long totalTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(timeTakenInMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTakenInMs));
        String totalTimeText = "";
        if (totalTimeMinutes > 0) {
            totalTimeText = String.format("%d minutes %d seconds", totalTimeMinutes, totalTimeSeconds);
        } else {
            totalTimeText = String.format("%d seconds", totalTimeSeconds);
        }
        return totalTimeText;
    }

    public String getAverageTime() {
        // Integer division over answered questions only, e.g. 300000 ms over 4 gives 75000 ms,
        // shown as "1 minutes 15 seconds". With none answered it shows "0 seconds".
        long averageTimeMs = answeredQuestions > 0 ? (long) (timeTakenInMs / answeredQuestions) : 0;
        long totalTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(averageTimeMs);
        long totalTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(averageTimeMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(averageTimeMs));
        String totalTimeText = "";
        if (totalTimeMinutes > 0) {
            totalTimeText = String.format("%d minutes %d seconds", totalTimeMinutes, totalTimeSeconds);
        } else {
            totalTimeText = String.format("%d seconds", totalTimeSeconds);
        }
        return totalTimeText;
    }

    public Spannable getSubjectAccuracy(Long id) {
        return formatAccuracy(subjectTotal.get(id), subjectCorrect.get(id));
    }

    public Spannable getTopicAccuracy(Long id) {
        return formatAccuracy(topicTotal.get(id), topicCorrect.get(id));
    }

    private Spannable formatAccuracy(IncrementalInteger sizeInteger, IncrementalInteger accuracyInteger) {
        // An id absent from either map counts as zero.
        int accuracy = accuracyInteger != null ? accuracyInteger.getValue() : 0;
        int size = sizeInteger != null ? sizeInteger.getValue() : 0;

        // The percent is integer-truncated and padded to width 2, e.g. 2 of 3 gives "(2 of 3) -
        // 66%". A zero total gives 0% rather than dividing.
        String text = String.format("(%d of %d) - %2d%%", accuracy, size, size == 0 ? 0 : (accuracy * 100) / size);

        Spannable spannable = new SpannableString(
                text);

        // The colour span covers the whole text: grey when there were no questions, orange
        // otherwise.
        spannable.setSpan(new ForegroundColorSpan(
                        Application.getInstance().getResources().getColor(size == 0 ? R.color.text_grey_inactive : R.color.text_orange)),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public String getExamNotes(UserInfo info) {
        String notes = "";
        // The average is taken in milliseconds, then compared in whole seconds against the allowed
        // seconds. An equal value falls into the "greater than" message.
        long averageTimeMs = answeredQuestions > 0 ? (long) (timeTakenInMs / answeredQuestions) : 0;
        if (answeredQuestions > 0) {
            if (TimeUnit.MILLISECONDS.toSeconds(averageTimeMs) < info.getOptionExamLengthSeconds()) {
                notes = "You are spending less than the "
                        + TimeFormatHelper.formatTimeDecimal(info.getOptionExamLengthSeconds())
                        + " minutes allocated for each question. At this rate, you should have no problem completing the MBE on time.";
            } else {
                notes = "You are spending greater than the "
                        + TimeFormatHelper.formatTimeDecimal(info.getOptionExamLengthSeconds())
                        + " minutes allocated for each question. At this rate, you will not complete the MBE in the time allocated.";
            }
        }
        // Returns an empty string when no question was answered.
        return notes;
    }
}
