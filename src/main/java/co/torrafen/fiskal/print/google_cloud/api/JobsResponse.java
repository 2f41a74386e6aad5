/*
 * Gson model of a Cloud Print jobs reply: a success flag and a list of jobs parsed as
 * SubmitResponse.Job.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JobsResponse
{
	@SerializedName("success")
	public boolean success;

	/**
	 * Has no annotation and is package-private, but Gson still fills it from the JSON key "jobs"
	 * by matching the field name.
	 */
	List<SubmitResponse.Job> jobs;
}
