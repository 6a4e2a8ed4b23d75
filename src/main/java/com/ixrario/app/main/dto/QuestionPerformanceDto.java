/*
 * Adds a daily average and a daily count to the overall figures. The setters take primitives, and
 * the getter turns a null count into 0.
 */
package com.ixrario.app.main.dto;

import com.google.gson.annotations.SerializedName;

public class QuestionPerformanceDto extends BasePerformanceDto {

	@SerializedName("dailyAverage")
	public Float dailyAverage;

	@SerializedName("dailyTotalQuestions")
	public Integer dailyTotalQuestions;

	public String getFormattedDailyAverage() {
		// Same rule as getFormattedAverage: a null or NaN daily average prints as 0.0%.
		return String.format("%3.1f%%", dailyAverage == null || Float.isNaN(dailyAverage) ? 0 : dailyAverage);
	}

	/**
	 * Each setter boxes its primitive, so a field set here is no longer null.
	 */
	public void setTotalQuestions(int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

	public void setAverage(float average) {
		this.average = average;
	}

	public void setDailyTotalQuestions(int dailyTotalQuestions) {
		this.dailyTotalQuestions = dailyTotalQuestions;
	}

	public void setDailyAverage(float dailyAverage) {
		this.dailyAverage = dailyAverage;
	}

	public int getDailyTotalQuestions() {
		if (dailyTotalQuestions == null) {
			return 0;
		}
		return dailyTotalQuestions;
	}
}
