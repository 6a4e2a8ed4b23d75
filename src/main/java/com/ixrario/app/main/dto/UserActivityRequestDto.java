/*
 * Carries a start date and an end date, which Gson serializes under the same key names.
 */
package com.ixrario.app.main.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserActivityRequestDto {

	@SerializedName("endDate")
	public Date endDate;

	@SerializedName("startDate")
	public Date startDate;

}
