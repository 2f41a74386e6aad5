/*
 * Turns a CancelTransaction reply into an object by streaming it once through an XmlPull parser.
 * Each field is set when its closing tag passes, so only element names matter, not their nesting,
 * and a name that appears again overwrites the earlier value. Because the constructor is private,
 * parse is the only way to obtain an instance, and toString is the only code that reads the fields
 * back.
 */
package co.torrafen.fiskal.moneta.response;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CancelTransactionResponse {

	private String transactionId;
	private int status;
	private int errorCode;
	private String errorDescription;
	
	private CancelTransactionResponse() {
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public static CancelTransactionResponse parse(String xml) {
		
		// A null result means there was nothing to parse, whereas a parse error still returns an
		// object.
		if (xml == null || "".equals(xml.trim())) {
			return null;
		}
		
		CancelTransactionResponse cancelTransactionResponse = new CancelTransactionResponse();
		String tagName = null;
		// Holds the trimmed text of the most recent TEXT event, cleared at each start tag. Each field is taken from it when
		// its closing tag is reached.
		String tagValue = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for TEXT events and at the document start; the literal-first
				// equals calls below keep that from throwing.
				tagName = parser.getName();
			    switch(eventType){
			        case XmlPullParser.START_TAG:
			            tagValue = "";
			            break;
			        case XmlPullParser.END_TAG:
			        	if ("TransactionId".equals(tagName)) {
			        		cancelTransactionResponse.setTransactionId(tagValue);
			        	} else if ("Status".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		cancelTransactionResponse.setStatus(Integer.parseInt(tagValue));
			        	} else if ("ErrorDescription".equals(tagName)) {
			        		cancelTransactionResponse.setErrorDescription(tagValue);
			        	} else if ("ErrorCode".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		cancelTransactionResponse.setErrorCode(Integer.parseInt(tagValue));
			        	}
						break;
			        case XmlPullParser.TEXT:
			            tagValue = parser.getText().trim();
			            break;
			    }
			    eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are printed, and the partly filled object is still returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cancelTransactionResponse;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CancelTransactionResponse [transactionId=");
		sb.append(transactionId);
		sb.append(", status=");
		sb.append(status);
		sb.append(", errorCode=");
		sb.append(errorCode);
		sb.append(", errorDescription=");
		sb.append(errorDescription);
		sb.append("]");
		return sb.toString();
	}
}
