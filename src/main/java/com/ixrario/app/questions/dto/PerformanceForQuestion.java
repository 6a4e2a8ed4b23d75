/*
 * Gson-mapped accuracy figures for one question, turned into three labeled display strings in a
 * fixed order.
 */
package com.ixrario.app.questions.dto;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public class PerformanceForQuestion {

    @SerializedName("questionId")
    public Integer questionId;

    @SerializedName("studentAccuracy")
    public Float studentAccuracy;

    @SerializedName("regionalAccuracy")
    public Float regionalAccuracy;

    @SerializedName("nationalAccuracy")
    public Float nationalAccuracy;

    /**
     * LinkedHashMap keeps the rows in insertion order: student, state, then national. The keys are
     * plain Strings typed as CharSequence so the map has the same shape as the timing map.
     */
    public Map<CharSequence, String> getAccuracyMap() {
        Map<CharSequence, String> map = new LinkedHashMap<>();
        map.put("Your Average", getAccuracyString(this.studentAccuracy));
        map.put("State Average", getAccuracyString(this.regionalAccuracy));
        map.put("National Average", getAccuracyString(this.nationalAccuracy));
        return map;
    }

    /**
     * null gives N/A; any other value gets one decimal place and a percent sign in the default
     * locale, so 87.5 gives 87.5%.
     */
    private String getAccuracyString(Float value) {
        if (value== null) {
            return "N/A";
        } else {
            return String.format("%3.1f%%", value);
        }
    }
}
