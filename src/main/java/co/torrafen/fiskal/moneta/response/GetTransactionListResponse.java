/*
 * Parses a GetTransactionList reply, collecting each Transactions element into a list through
 * Transaction.parse and picking up the error code and description as their end tags pass. The same
 * parser is handed to Transaction.parse at each Transactions start tag, and the loop then carries
 * on from wherever that call leaves the parser.
 */
package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTransactionListResponse {
	private int errorCode;
	private String errorDescription;
	private List<Transaction> transactions;
	
	private GetTransactionListResponse() {
		// Creating the list here lets parse and getTransactions add to it without null checks; an
		// empty list means no Transactions element was kept.
		transactions = new ArrayList<Transaction>();
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	
	/**
	 * Returns the stored field itself, so changes made by callers affect this object.
	 */
	public List<Transaction> getTransactions() {
		return transactions;
	}

	public static GetTransactionListResponse parse(String xml) throws FiskalException {
		
		// Returns null for null or blank input. XML and IO errors are printed, and null is
		// returned.
		if (xml == null || "".equals(xml.trim())) {
			return null;
		}
		
		GetTransactionListResponse getTransactionListResponse = new GetTransactionListResponse();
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
			        	if ("Transactions".equals(tagName)) {
							Transaction transaction = Transaction.parse(parser);
							if (transaction != null) {
								getTransactionListResponse.getTransactions().add(transaction);
							}
						}
			            break;
			        case XmlPullParser.END_TAG:
			        	// tagValue is never cleared at start tags in this parser, so it holds the
			        	// latest trimmed text event seen anywhere before this end tag.
			        	if ("ErrorCode".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		getTransactionListResponse.setErrorCode(Integer.parseInt(tagValue));
			        	} else if ("ErrorDescription".equals(tagName)) {
			        		getTransactionListResponse.setErrorDescription(tagValue);
			        	} 
						break;
			        case XmlPullParser.TEXT:
			            tagValue = parser.getText().trim();
			            break;
			    }
			    eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} 
		return getTransactionListResponse;
	}
}
