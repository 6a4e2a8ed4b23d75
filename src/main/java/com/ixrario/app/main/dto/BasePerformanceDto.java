/*
 * Holds an average and a question count from JSON and formats them for display, with null or NaN
 * treated as zero.
 */
package com.ixrario.app.main.dto;

import com.google.gson.annotations.SerializedName;

public class BasePerformanceDto {
	@SerializedName("average")
	public Float average;
	@SerializedName("totalQuestions")
	public Integer totalQuestions;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		BasePerformanceDto that = (BasePerformanceDto) o;

		// Float.equals compares bit patterns, so two NaN averages count as equal while 0.0f and
		// -0.0f do not.
		if (average != null ? !average.equals(that.average) : that.average != null) {
			return false;
		}
		if (average != null && Float.isNaN(average) && that.average.equals(0f)) {
			return true;
		}
		return totalQuestions != null ? totalQuestions.equals(that.totalQuestions) : that.totalQuestions == null;
	}

	@Override
	public int hashCode() {
		int result = average != null ? average.hashCode() : 0;
		result = 31 * result + (totalQuestions != null ? totalQuestions.hashCode() : 0);
		return result;
	}

	public String getFormattedAverage() {
		// The ternary promotes 0 to float. 72.46f prints as 72.5%, and null or NaN prints as 0.0%,
		// using the default locale.
		return String.format("%3.1f%%", average == null || Float.isNaN(average) ? 0 : average);
	}

	public int getTotalQuestions() {
		if (totalQuestions == null) {
			return 0;
		}
		return totalQuestions;
	}
}
