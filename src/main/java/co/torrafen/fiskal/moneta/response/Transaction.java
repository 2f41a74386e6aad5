/*
 * Builds a Transaction from a Moneta XML response by walking pull-parser events and copying each
 * known element's text into the matching field. The static parse method starts at the parser's
 * current event and keeps the last trimmed text it saw. On each end tag it stores that text by tag
 * name, converting LastAccess to a Calendar and ErrorCode and Status to int. It returns at the end
 * tag of Transactions or List, leaving the parser on that event, or at the end of the document.
 */
package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Transaction konfiguracija iz Moneta
 */
public class Transaction {

//	<TransactionId>00000000-0000-0000-0000-000000000000</TransactionId>
//			<TokenId>00000000-0000-0000-0000-000000000000</TokenId>
//			<ReferenceId>00000000-0000-0000-0000-000000000000</ReferenceId>
//			<ExtReferenceId>00000000-0000-0000-0000-000000000000</ExtReferenceId>
//			<Amount>1.00</Amount>
//			<LastAccess>2015-01-30T08:11:35.000784Z</LastAccess>
//			<ErrorCode>-1</ErrorCode>
//			<ErrorDescription>Success</ErrorDescription>
//			<Status>3</Status>
	
	private String transactionId;
	private String tokenId;
	private String referenceId;
	private String extReferenceId;
	/**
	 * Kept as the raw trimmed text, for example "1.00", with no numeric conversion.
	 */
	private String amount;
	/**
	 * Stays null unless a LastAccess element is read; parse builds it with Calendar.getInstance,
	 * so it carries the device's default time zone.
	 */
	private Calendar lastAccess;
	private int errorCode;
	private String errorDescription;
	private int status;

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setExtReferenceId(String extReferenceId) {
		this.extReferenceId = extReferenceId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public Calendar getLastAccess() {
		return lastAccess;
	}

	public void setLastAccess(Calendar lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Only end tags act; start tags are ignored. The text variable is never cleared between
	 * elements, so an element with no text receives whatever text came before it. XML and I/O
	 * errors are printed, and the partly filled item is returned. A LastAccess value that cannot
	 * be parsed becomes a FiskalException. A non-numeric ErrorCode or Status throws
	 * NumberFormatException out of the method.
	 */
	public static Transaction parse(XmlPullParser parser) throws FiskalException {
		
		Transaction item = new Transaction();
		
		try {
			int eventType = parser.getEventType();
			String vrijednost = "";
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = parser.getName();
	            switch (eventType){
	            case XmlPullParser.START_TAG:
	            	break;
	            case XmlPullParser.TEXT:
	            	// Whitespace-only text between elements sets the value to an empty string.
	            	vrijednost = parser.getText().trim();
	                break;
	            case XmlPullParser.END_TAG:
	            	if ( "Transactions".equals(name) ) {
	            		return item;
	            	}
	                else if ("TransactionId".equals(name))
	                {
	                    item.setTransactionId(vrijednost);
	                }else if ("TokenId".equals(name)) {
	                	item.setTokenId(vrijednost);
	                } else if ("ReferenceId".equals(name)) {
	                	item.setReferenceId(vrijednost);
	                } else if ("ExtReferenceId".equals(name)) {
	                	item.setExtReferenceId(vrijednost);
	                } else if ("Amount".equals(name)) {
	                	item.setAmount(vrijednost);
	                } else if ("LastAccess".equals(name)) {
	                	// Removes the last colon, so an offset such as +01:00 becomes +0100, the
	                	// form the Z pattern letter reads. For example,
	                	// 2015-01-30T08:11:35.123456+01:00 becomes
	                	// 2015-01-30T08:11:35.123456+0100.
	                	vrijednost = vrijednost.substring(0, vrijednost.lastIndexOf(':')) + vrijednost.substring(vrijednost.lastIndexOf(':') + 1, vrijednost.length());
	                	
	                	// Only the first three fraction digits are kept, as milliseconds.
	                	vrijednost = vrijednost.replaceFirst("(\\.\\d{3})\\d+", "$1");
	                	// Continuing the example, the text is now 2015-01-30T08:11:35.123+0100,
	                	// which matches this pattern; text that does not match makes parse throw
	                	// ParseException.
	                	SimpleDateFormat fmtDatum = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");	                	
	                	
	                	Calendar calendar = Calendar.getInstance();
	                	calendar.setTime(fmtDatum.parse(vrijednost));
	                	
	                	item.setLastAccess(calendar);
	                } else if ("ErrorCode".equals(name)) {
	                	int errorCode = Integer.parseInt(vrijednost);
	                	item.setErrorCode(errorCode);
	                } else if ("ErrorDescription".equals(name)) {
	                	item.setErrorDescription(vrijednost);
	                } else if ("Status".equals(name)) {
	                	int status = Integer.parseInt(vrijednost);
	                	item.setStatus(status);
	                } else if ( "List".equals(name)) {
	                	return item;
	                }
	                
	            	break;
	            }
	            eventType = parser.next();
	        }
		} catch (XmlPullParserException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (ParseException e) {
			throw new FiskalException(e);
		}
		
		return item;
	}
}
