/*
 * Parses a GetToken reply in one forward pass of an XmlPull parser, storing text into the field
 * named by each closing tag. Besides plain strings and integers, it turns the ValidUntil timestamp
 * into a Calendar, rewriting the text first so SimpleDateFormat can read it. Only the token,
 * transaction id and error fields have getters; validUntil and validMinutes can be seen only
 * through toString.
 */
package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTokenResponse {
	private String token;
	private Calendar validUntil;
	private String transactionId;
	private int validMinutes;
	private String errorDescription;
	private int errorCode;
	
	private GetTokenResponse() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	
	public void setValidUntil(Calendar validUntil) {
		this.validUntil = validUntil;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setValidMinutes(int validMinutes) {
		this.validMinutes = validMinutes;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public static GetTokenResponse parse(String xml) throws FiskalException {
		
		// Null or blank input returns null. Any other input returns an object, even when parsing
		// stops early on an XmlPullParserException or IOException.
		if (xml == null || "".equals(xml.trim())) {
			return null;
		}
		
		GetTokenResponse getTokenResponse = new GetTokenResponse();
		String tagName = null;
		// tagValue keeps the last trimmed text seen. Fields are assigned from it when their end
		// tag arrives, and each start tag resets it to "".
		String tagValue = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, and the literal-first equals checks tolerate
				// that.
				tagName = parser.getName();
			    switch(eventType){
			        case XmlPullParser.START_TAG:
			            tagValue = "";
			            break;
			        case XmlPullParser.END_TAG:
			        	if ("Token".equals(tagName)) {
			        		// An empty Token element stores "" because its start tag cleared
			        		// tagValue; a missing one leaves token null.
			        		getTokenResponse.setToken(tagValue);
			        	} else if ("ValidUntil".equals(tagName)) {
			        		// drop the colon in the zone offset so that Z can parse it
			        		tagValue = tagValue.substring(0, tagValue.lastIndexOf(':')) + tagValue.substring(tagValue.lastIndexOf(':')+1,tagValue.length());
			        		// fraction digits beyond milliseconds are dropped
			        		tagValue = tagValue.replaceFirst("(\\.\\d{3})\\d+", "$1");
			        		// The pattern expects milliseconds and an offset without a
			        		// colon, e.g. +01:00 becomes +0100. A value with no colon at all makes
			        		// substring throw StringIndexOutOfBoundsException, which is not caught
			        		// here.
			        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							// Trace: a tail of 30.1234567+01:00 becomes 30.1234567+0100, then
							// 30.123+0100, which is read as a +1 hour offset. A value ending in Z
							// loses its seconds colon instead, so sdf.parse fails and
							// FiskalException is thrown. The Calendar keeps the JVM default zone,
							// since setTime only sets the instant.
							Calendar tmpCal = Calendar.getInstance();
							try {
								tmpCal.setTime(sdf.parse(tagValue));
							} catch (ParseException e) {
								throw new FiskalException(e);
							}
			        		getTokenResponse.setValidUntil(tmpCal);
			        	} else if ("TransactionId".equals(tagName)) {
			        		getTokenResponse.setTransactionId(tagValue);
			        	} else if ("ValidMinutes".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		// Empty ValidMinutes and ErrorCode values are skipped, so those ints
			        		// stay 0; non-numeric text throws NumberFormatException out of parse.
			        		getTokenResponse.setValidMinutes(Integer.parseInt(tagValue));
			        	} else if ("ErrorDescription".equals(tagName)) {
			        		getTokenResponse.setErrorDescription(tagValue);
			        	} else if ("ErrorCode".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		getTokenResponse.setErrorCode(Integer.parseInt(tagValue));
			        	}
						break;
			        case XmlPullParser.TEXT:
			            tagValue = parser.getText().trim();
			            break;
			    }
			    eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The object built so far is returned after the trace is printed.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getTokenResponse;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GetTokenResponse [token=");
		sb.append(token);
		sb.append(", validUntil=");
		sb.append(validUntil);
		sb.append(", transactionId=");
		sb.append(transactionId);
		sb.append(", validMinutes=");
		sb.append(validMinutes);
		sb.append(", errorDescription=");
		sb.append(errorDescription);
		sb.append(", errorCode=");
		sb.append(errorCode);
		sb.append("]");
		return sb.toString();
	}
}
