/*
 * Gson model of a Cloud Print submit reply: a success flag, the XSRF token, a message, the created
 * job and the request info. SubmitJob.getResponse() returns it after parsing the HTTP body.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubmitResponse
{
	@SerializedName("success")
	public boolean success;

	@SerializedName("xsrf_token")
	public String xsrf_token;

	@SerializedName("message")
	public String message;

	/**
	 * Package-private with no annotation; Gson still fills it from the JSON key "job" by
	 * reflection on the field name.
	 */
	Job job;

	/**
	 * Reuses the request shape declared in SearchResponse.
	 */
	SearchResponse.Request request;

	/**
	 * One print job record; JobsResponse also uses it for each entry of its jobs list.
	 */
	public static class Job
	{
		@SerializedName("id")
		public String id;

		@SerializedName("ownerId")
		public String ownerId;

		@SerializedName("createTime")
		public long createTime;

		@SerializedName("updateTime")
		public long updateTime;

		@SerializedName("fileUrl")
		public String fileUrl;

		@SerializedName("ticketUrl")
		public String ticketUrl;

		@SerializedName("printerid")
		public String printerid;

		@SerializedName("title")
		public String title;

		@SerializedName("numberOfPages")
		public long numberOfPages;

		@SerializedName("contentType")
		public String contentType;

		@SerializedName("message")
		public String message;

		@SerializedName("errorCode")
		public String errorCode;

		@SerializedName("status")
		public String status;

		@SerializedName("printerName")
		public String printerName;

		/**
		 * Filled from the "tags" key by field name.
		 */
		public List<String> tags;
	}
}
