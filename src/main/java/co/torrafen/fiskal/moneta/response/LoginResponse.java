/*
 * Parses a LogIn reply into a record of mid and pid, the name fields, a unique id, the active
 * cashier and error details. One XmlPull pass stores the latest trimmed text into the field named
 * by each end tag, so the elements may sit at any depth. Only the error code, error description
 * and custom name have getters.
 */
package co.torrafen.fiskal.moneta.response;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginResponse {

	private String mid;
	/**
	 * Mid stays text while Pid is parsed to an int; an empty Pid leaves 0.
	 */
	private int pid;
	private int errorCode;
	private String errorDescription;
	private String customName;
	private String name;
	private String uniqueId;
	private String activeCashier;
	
	private LoginResponse() {
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setActiveCashier(String activeCashier) {
		this.activeCashier = activeCashier;
	}

	public static LoginResponse parse(String xml) {
		
		// Blank or null input gives null, whereas an XML or IO error gives a partly filled object,
		// so a caller sees the two cases differently.
		if (xml == null || "".equals(xml.trim())) {
			return null;
		}
		
		LoginResponse loginResponse = new LoginResponse();
		String tagName = null;
		// Holds the trimmed text of the most recent TEXT event since the last start tag. Each field takes it when its
		// element closes.
		String tagValue = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null on TEXT events; the literal-first equals calls keep that from
				// throwing.
				tagName = parser.getName();
			    switch(eventType){
			        case XmlPullParser.START_TAG:
			            tagValue = "";
			            break;
			        case XmlPullParser.END_TAG:
			        	// Name and CustomName are separate exact, case-sensitive matches, so each
			        	// fills only its own field.
			        	if ("Mid".equals(tagName)) {
			        		loginResponse.setMid(tagValue);
			        	} else if ("Pid".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		loginResponse.setPid(Integer.parseInt(tagValue));
			        	} else if ("ErrorCode".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		loginResponse.setErrorCode(Integer.parseInt(tagValue));
			        	} else if ("ErrorDescription".equals(tagName)) {
			        		loginResponse.setErrorDescription(tagValue);
			        	} else if ("CustomName".equals(tagName)) {
			        		loginResponse.setCustomName(tagValue);
			        	} else if ("Name".equals(tagName)) {
			        		loginResponse.setName(tagValue);
			        	} else if ("UniqueId".equals(tagName)) {
			        		loginResponse.setUniqueId(tagValue);
			        	} else if ("ActiveCashier".equals(tagName)) {
			        		loginResponse.setActiveCashier(tagValue);
			        	}
						break;
			        case XmlPullParser.TEXT:
			            tagValue = parser.getText().trim();
			            break;
			    }
			    eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The message goes to standard output and the stack trace to standard error before the
			// partial object is returned.
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return loginResponse;
	}
}
