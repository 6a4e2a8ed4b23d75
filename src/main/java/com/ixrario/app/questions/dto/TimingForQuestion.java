/*
 * Gson-mapped answer times for one question, shown as four rows. getTimingMap pairs each time, cut
 * off at its first dot, with a two-line label whose second line is drawn smaller, and returns the
 * rows in a fixed order.
 */
package com.ixrario.app.questions.dto;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public class TimingForQuestion {

    @SerializedName("myTime")
    public String myTime;

    @SerializedName("averageTime")
    public String averageTime;

    @SerializedName("studentOptimalTime")
    public String studentOptimalTime;

    @SerializedName("averageOptimalTime")
    public String averageOptimalTime;

    public Map<CharSequence, String> getTimingMap() {
        Map<CharSequence, String> map = new LinkedHashMap<>();

        // Each span starts just past the newline: "Your Time" plus the newline is 10 characters,
        // so the 0.75 scale covers only the description line. 13, 18 and 21 are the matching
        // lengths for the other titles, so changing a title means changing its offset.
        final SpannableString ssMyTime = new SpannableString("Your Time\nThe time you took to answer this question");
        ssMyTime.setSpan(new RelativeSizeSpan(0.75f), 10, ssMyTime.length(), 0);

        final SpannableString ssAverageTime = new SpannableString("Average Time\nThe average time it takes all students to answer this question");
        ssAverageTime.setSpan(new RelativeSizeSpan(0.75f), 13, ssAverageTime.length(), 0);

        final SpannableString ssStudentOptimalTime = new SpannableString("Your Optimal Time\nYour average time when answering this question correctly");
        ssStudentOptimalTime.setSpan(new RelativeSizeSpan(0.75f), 18, ssStudentOptimalTime.length(), 0);

        final SpannableString ssAverageOptimalTime = new SpannableString("Average Optimal Time\nThe average time of all students when answering this question correctly");
        ssAverageOptimalTime.setSpan(new RelativeSizeSpan(0.75f), 21, ssAverageOptimalTime.length(), 0);

        // Insertion order is the display order: your time, average time, your optimal time, then
        // average optimal time.
        map.put(ssMyTime,
                formatAnswerTime(this.myTime));
        map.put(ssAverageTime,
                formatAnswerTime(this.averageTime));
        map.put(ssStudentOptimalTime,
                formatAnswerTime(this.studentOptimalTime));
        map.put(ssAverageOptimalTime,
                formatAnswerTime(this.averageOptimalTime));
        return map;
    }

    /**
     * Keeps only the text before the first dot, so 01:23.456 becomes 01:23. A value with no dot
     * comes back unchanged, and null becomes N/A.
     */
    private String formatAnswerTime(String value) {
        if (value == null) {
            return "N/A";
        } else if(value.contains(".")) {
            return value.substring(0, value.indexOf("."));
        }
        return value;
    }
}
