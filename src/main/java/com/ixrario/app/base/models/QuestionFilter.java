/*
 * Gson-mapped question display options (timer, subjects, instructions, highlighting and two
 * exclusion flags), with getters for all six and setters for five. Each is a boxed Boolean, so
 * null stands for a value that was never set or was absent from the JSON.
 */
package com.ixrario.app.base.models;

import com.google.gson.annotations.SerializedName;

public class QuestionFilter {
    /**
     * The only public field; the rest are package-private and are read through their getters.
     */
    @SerializedName("displayTimer")
    public Boolean displayTimer;

    @SerializedName("displaySubjects")
    Boolean displaySubjects;

    @SerializedName("excludeOPE")
    Boolean excludeOPE;

    @SerializedName("excludeAID")
    Boolean excludeAID;

    @SerializedName("showInstructions")
    Boolean showInstructions;

    @SerializedName("enableHighlight")
    Boolean enableHighlight;

    /**
     * Stores every argument as given, nulls included, with no defaults applied.
     */
    public QuestionFilter(Boolean displayTimer, Boolean displaySubjects, Boolean excludeOPE, Boolean excludeAID,
                          Boolean showInstructions, Boolean enableHighlight) {
        this.displayTimer = displayTimer;
        this.displaySubjects = displaySubjects;
        this.excludeOPE = excludeOPE;
        this.excludeAID = excludeAID;
        this.showInstructions = showInstructions;
        this.enableHighlight = enableHighlight;
    }

    public Boolean getDisplayTimer() {
        return displayTimer;
    }

    public void setDisplayTimer(Boolean displayTimer) {

        this.displayTimer = displayTimer;
    }

    public void setDisplaySubjects(Boolean displaySubjects) {
        this.displaySubjects = displaySubjects;
    }

    public Boolean getDisplaySubjects() {
        return displaySubjects;
    }

    public void setExcludeOPE(Boolean excludeOPE) {
        this.excludeOPE = excludeOPE;
    }

    public Boolean getExcludeOPE() {
        return excludeOPE;
    }

    public Boolean getExcludeAID() {
        return excludeAID;
    }

    public void setExcludeAID(Boolean excludeAID) {
        this.excludeAID = excludeAID;
    }

    public Boolean getShowInstructions() {
        return showInstructions;
    }

    public void setShowInstructions(Boolean showInstructions) {
        this.showInstructions = showInstructions;
    }

    /**
     * No setter is declared, so after construction this value changes only through direct field
     * access.
     */
    public Boolean getEnableHighlight() {
        return enableHighlight;
    }
}
