/*
 * Gson model of the OAuth userinfo JSON reply, of which GoogleApiService.retreiveEmail returns the
 * email field.
 */
package co.torrafen.fiskal.print.google_cloud.api;

import com.google.gson.annotations.SerializedName;

public class EmailResponse
{
	@SerializedName("id")
	public String id;

	@SerializedName("email")
	public String email;

	@SerializedName("verified_email")
	public boolean verified_email;
}
