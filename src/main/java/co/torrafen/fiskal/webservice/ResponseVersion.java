/*
 * Gson target for the version-check answer with one-letter JSON keys; success is set by
 * WebService.checkVersion rather than read from JSON. Severity 2 asks for an immediate install, 1
 * for a popup, 0 for neither.
 */
package co.torrafen.fiskal.webservice;

import com.google.gson.annotations.SerializedName;

public class ResponseVersion {

	static public int SEVERITY_OPTIONAL = 0;
	static public int SEVERITY_RECOMMENDED = 1;
	static public int SEVERITY_CRITICAL = 2;
	
	public boolean success;

	/**
	 * versionCode novog .apk na serveru
	 */
	@SerializedName("v")
	public int version;

	@SerializedName("d")
	public String urlDownload;

	@SerializedName("c")
	public String urlChangelog;
	
	@SerializedName("s")
	public int severity;
	


	public boolean isImmediateUpdateRequired() {
		return severity == SEVERITY_CRITICAL;
	}
	
	public boolean isPopupUpdateRequired() {
		return severity == SEVERITY_RECOMMENDED;
	}
}
