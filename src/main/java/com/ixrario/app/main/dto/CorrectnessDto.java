/*
 * Gson fills a nested list of integer rows plus the groupby and users strings from JSON.
 */
package com.ixrario.app.main.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CorrectnessDto {

	@SerializedName("result")
	public List<List<Integer>> result;

	@SerializedName("groupby")
	public String groupby;

	@SerializedName("users")
	public String users;

}
