/*
 * Holds one exam question for Gson: the question text, four answer options, the correct answer,
 * explanations, type ids, subject and topic ids, and exam year. Gson builds it through the no-arg
 * constructor.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionDto {
    public QuestionDto() {
    }

    @SerializedName("questionNumber")
    public Long questionNumber;

    @SerializedName("question1")
    public String question1;

    @SerializedName("correctAnswer")
    public String correctAnswer;

    @SerializedName("answerA")
    public String answerA;

    @SerializedName("answerB")
    public String answerB;

    @SerializedName("answerC")
    public String answerC;

    @SerializedName("answerD")
    public String answerD;

    /**
     * The two flags are primitives, so they read as false when the JSON omits them, while the
     * boxed fields stay null.
     */
    @SerializedName("isSimulated")
    public boolean isSimulated;

    @SerializedName("isArchived")
    public boolean isArchived;

    @SerializedName("extendedExplanation")
    public String extendedExplanation;

    @SerializedName("explanatoryAnswer")
    public String explanatoryAnswer;

    /**
     * The Java name differs from the JSON key, which is "types".
     */
    @SerializedName("types")
    public List<Long> questionTypes;

    @SerializedName("legalSubject")
    public Long legalSubject;

    @SerializedName("legalTopic")
    public Long legalTopic;

    @SerializedName("examYear")
    public Integer examYear;

}
