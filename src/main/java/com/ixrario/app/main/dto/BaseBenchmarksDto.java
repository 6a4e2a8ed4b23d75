/*
 * Gson fills the correct count, topic id and total from keys of the same names; keys that are
 * missing stay null.
 */
package com.ixrario.app.main.dto;

import com.google.gson.annotations.SerializedName;

public class BaseBenchmarksDto {

	@SerializedName("correct")
	public Integer correct;

	@SerializedName("topicId")
	public Integer topicId;

	@SerializedName("total")
	public Integer total;

}
