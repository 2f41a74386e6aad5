/*
 * Gson models for a Cloud Print search reply: a success flag, an XSRF token and the printer list,
 * together with nested request, capability and option shapes. GetPrinters parses its reply into
 * this class and passes it on through the Handler.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse
{
	@SerializedName("success")
	public boolean success;

	@SerializedName("xsrf_token")
	public String xsrf_token;

	/**
	 * Has no annotation, so Gson reads it from the JSON key "printers" by field name.
	 */
	public List<Printer> printers;

	/**
	 * One printer entry. Gson fills each field from the JSON key named in its annotation, and a
	 * missing key leaves the Java default: null, 0 or false.
	 */
	public static class Printer
	{
		@SerializedName("id")
		public String id;

		@SerializedName("ownerId")
		public String ownerId;

		@SerializedName("createTime")
		public long createTime;

		@SerializedName("updateTime")
		public long updateTime;

		@SerializedName("accessTime")
		public long accessTime;

		@SerializedName("isTosAccepted")
		public boolean isTosAccepted;

		@SerializedName("gcpVersion")
		public String gcpVersion;

		@SerializedName("defaultDisplayName")
		public String defaultDisplayName;

		@SerializedName("displayName")
		public String displayName;

		@SerializedName("name")
		public String name;

		@SerializedName("proxy")
		public String proxy;

		@SerializedName("status")
		public String status;

		@SerializedName("capsHash")
		public String capsHash;

		@SerializedName("description")
		public String description;

		@SerializedName("connectionStatus")
		public String connectionStatus;

		@SerializedName("capsFormat")
		public String capsFormat;

		@SerializedName("type")
		public String type;

		/**
		 * Filled from the "tags" key by field name.
		 */
		public List<String> tags;
	}

	/**
	 * Also used as the type of SubmitResponse.request.
	 */
	public static class Request
	{
		@SerializedName("user")
		public String user;

		@SerializedName("time")
		public long time;

		public List<String> users;
	}

	/**
	 * Holds a capability's name, value, type and display names, with its selectable options in
	 * options.
	 */
	public static class Capability
	{
		@SerializedName("name")
		public String name;

		@SerializedName("value")
		public String value;

		@SerializedName("UIType")
		public String UIType;

		@SerializedName("type")
		public String type;

		@SerializedName("displayName")
		public String displayName;

		public List<Option> options;
	}

	public static class Option
	{
		@SerializedName("name")
		public String name;

		@SerializedName("displayName")
		public String displayName;

		/**
		 * Named default2 because default is a Java keyword; the annotation still maps it to the
		 * JSON key "default".
		 */
		@SerializedName("default")
		public boolean default2;
	}
}
