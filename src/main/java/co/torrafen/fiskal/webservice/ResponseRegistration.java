package co.torrafen.fiskal.webservice;

import com.google.gson.annotations.SerializedName;

public class ResponseRegistration {
	@SerializedName("a")	// key, means we have a different key than the default one
	public boolean acknowledge;
}
