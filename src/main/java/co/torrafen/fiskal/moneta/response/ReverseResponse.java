/*
 * Parses a Reverse reply into the transaction id, a numeric status and error details. It uses one
 * XmlPull pass in which each end tag copies the latest trimmed text into its matching field. Only
 * the error code and description have getters; the id and status have no accessor in this class.
 */
package co.torrafen.fiskal.moneta.response;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReverseResponse {

	private String transactionId;
	private int status;
	private int errorCode;
	private String errorDescription;
	
	private ReverseResponse() {
		
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public static ReverseResponse parse(String xml) {
		
		// Null or blank input returns null, while a stream error returns the object filled up to
		// that point.
		if (xml == null || "".equals(xml.trim())) {
			return null;
		}
		
		ReverseResponse reverseResponse = new ReverseResponse();
		String tagName = null;
		String tagValue = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				tagName = parser.getName();
			    switch(eventType){
			        case XmlPullParser.START_TAG:
			            // Reset so an empty element stores "" rather than a neighbour's text.
			            tagValue = "";
			            break;
			        case XmlPullParser.END_TAG:
			        	if ("TransactionId".equals(tagName)) {
			        		reverseResponse.setTransactionId(tagValue);
			        	} else if ("Status".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		reverseResponse.setStatus(Integer.parseInt(tagValue));
			        	} else if ("ErrorCode".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		reverseResponse.setErrorCode(Integer.parseInt(tagValue));
			        	} else if ("ErrorDescription".equals(tagName)) {
			        		reverseResponse.setErrorDescription(tagValue);
			        	} 
						break;
			        case XmlPullParser.TEXT:
			            tagValue = parser.getText().trim();
			            break;
			    }
			    eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The message goes to standard output and the stack trace to standard error.
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return reverseResponse;
	}
}
