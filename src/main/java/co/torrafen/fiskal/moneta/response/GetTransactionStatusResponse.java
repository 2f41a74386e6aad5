/*
 * Parses a GetTransactionStatus reply into a flat object that holds the status code, ids, amount,
 * card details and an optional last-access time. One pass of an XmlPull parser copies the last
 * text seen into the field named by each closing tag. Strings are stored as they are, integers go
 * through parseInt, and LastAccess goes through SimpleDateFormat into a Calendar. STATUSES maps
 * each status constant to a text label, so the value from getStatus can be turned into text by
 * lookup.
 */
package co.torrafen.fiskal.moneta.response;

import co.torrafen.fiskal.FiskalException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTransactionStatusResponse {
	/**
	 * The numbers skip 4, 5, 10 and 12, so a status outside this set has no STATUSES entry and a
	 * lookup returns null.
	 */
	public static final int STATUS_INPROGESS = 1;
	public static final int STATUS_WAITINGFORAPPROVAL = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_PROBLEMATIC = 6;
	public static final int STATUS_CANCELLED = 7;
	public static final int STATUS_EXPIRED = 8;
	public static final int STATUS_EXPIREDFAILED = 9;
	public static final int STATUS_CREATED = 11;
	public static final int STATUS_FAILED = 13;
	public static final int STATUS_REVERSED = 14;
	public static final int STATUS_CONFIRMED = 15;
	
	/**
	 * Keyed by the status constants above and filled once when the class is initialized; any other
	 * int gives null.
	 */
	public static HashMap<Integer,String> STATUSES = new HashMap<Integer,String>(); 
	
	static {
		STATUSES.put(STATUS_INPROGESS, "In progress");
		STATUSES.put(STATUS_WAITINGFORAPPROVAL, "Waiting for approval");
		STATUSES.put(STATUS_COMPLETED, "Completed");
		STATUSES.put(STATUS_PROBLEMATIC, "Problematic");
		STATUSES.put(STATUS_CANCELLED, "Cancelled");
		STATUSES.put(STATUS_EXPIRED, "Expired");
		STATUSES.put(STATUS_EXPIREDFAILED, "Expired/failed");
		STATUSES.put(STATUS_CREATED, "Created");
		STATUSES.put(STATUS_FAILED, "Failed");
		STATUSES.put(STATUS_REVERSED, "Reversed");
		STATUSES.put(STATUS_CONFIRMED, "Confirme");
	}
	
	/**
	 * String fields stay null when their element is absent and become "" when it is present but
	 * empty.
	 */
	private String transactionId;
	/**
	 * The int fields status, errorCode, serialNumber and tid stay 0 when their element is missing
	 * or empty, so 0 cannot be told apart from absent.
	 */
	private int status;
	private String referenceId;
	private String extReferenceId;
	private String amount;
	private String errorDescription;
	private int errorCode;
	/**
	 * Null unless a LastAccess element was parsed; its zone is the JVM default, not the offset
	 * given in the text.
	 */
	private Calendar lastAccess;
	private String vcn;
	private String mpCode;
	private String cardType;
	private int serialNumber;
	private String issuerName;
	private String acquirerName;
	private int tid;
	private String taxNumber;
	private String loyaltyMemberId;
	
	private GetTransactionStatusResponse() {
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public void setTid(int tid) {
		this.tid = tid;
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

	public Calendar getLastAccess() {
		return lastAccess;
	}

	public void setLastAccess(Calendar lastAccess) {
		this.lastAccess = lastAccess;
	}

	public String getVcn() {
		return vcn;
	}

	public void setVcn(String vcn) {
		this.vcn = vcn;
	}

	public String getMpCode() {
		return mpCode;
	}

	public void setMpCode(String mpCode) {
		this.mpCode = mpCode;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getAcquirerName() {
		return acquirerName;
	}

	public void setAcquirerName(String acquirerName) {
		this.acquirerName = acquirerName;
	}

	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}

	public void setLoyaltyMemberId(String loyaltyMemberId) {
		this.loyaltyMemberId = loyaltyMemberId;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getTid() {
		return tid;
	}
	
	public static GetTransactionStatusResponse parse(String xml) throws FiskalException {
		
		// Null or blank input returns null. Otherwise parse returns an object, possibly only
		// partly filled, unless an exception escapes it.
		if (xml == null || "".equals(xml.trim())) {
			return null;
		}
		
		GetTransactionStatusResponse getTransactionStatusResponse = new GetTransactionStatusResponse();
		String tagName = null;
		String tagValue = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, and the literal-first equals checks below
				// tolerate that.
				tagName = parser.getName();
			    switch(eventType){
			        case XmlPullParser.START_TAG:
			            // Clearing here makes an empty element such as <VCN/> yield "" instead of
			            // the previous element's text.
			            tagValue = "";
			            break;
			        case XmlPullParser.END_TAG:
			        	// The if-chain checks the tag name one case at a time on each end tag; a
			        	// tag that matches none of them, such as a wrapper element, is ignored.
			        	if ("TransactionId".equals(tagName)) {
			        		getTransactionStatusResponse.setTransactionId(tagValue);
			        	} else if ("Status".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		getTransactionStatusResponse.setStatus(Integer.parseInt(tagValue));
			        	} else if ("ReferenceId".equals(tagName)) {
			        		getTransactionStatusResponse.setReferenceId(tagValue);
			        	} else if ("ExtReferenceId".equals(tagName)) {
			        		getTransactionStatusResponse.setExtReferenceId(tagValue);
			        	} else if ("ErrorDescription".equals(tagName)) {
			        		getTransactionStatusResponse.setErrorDescription(tagValue);
			        	} else if ("ErrorCode".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		getTransactionStatusResponse.setErrorCode(Integer.parseInt(tagValue));
			        	} else if ("Amount".equals(tagName)) {
			        		getTransactionStatusResponse.setAmount(tagValue);
			        	} else if ("LastAccess".equals(tagName)) {
			        		// drop the colon in the zone offset so that Z can parse it
			        		tagValue = tagValue.substring(0, tagValue.lastIndexOf(':')) + tagValue.substring(tagValue.lastIndexOf(':')+1,tagValue.length());
			        		// After the colon in the offset is removed, +01:00 reads +0100. Seven
			        		// fraction digits must follow the seconds, and a value with no colon
			        		// makes substring throw StringIndexOutOfBoundsException.
			        		// Only the first three fraction digits are kept, as milliseconds.
			        		tagValue = tagValue.replaceFirst("(\\.\\d{3})\\d+", "$1");
			        		// Trace: a tail of 30.1234567+01:00 becomes 30.1234567+0100, then
			        		// 30.123+0100, and is parsed as a +1 hour offset. A fraction of three
			        		// or fewer digits is left unchanged by replaceFirst. A value ending in
			        		// Z has its seconds colon removed instead, so parsing fails and
			        		// FiskalException is thrown.
			        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							// Calendar.getInstance uses the JVM default zone and locale; setTime
							// only moves the instant, so the offset from the text is not kept.
							Calendar tmpCal = Calendar.getInstance();
							try {
								tmpCal.setTime(sdf.parse(tagValue));
							} catch (ParseException e) {
								throw new FiskalException(e);
							}
			        		getTransactionStatusResponse.setLastAccess(tmpCal);
			        	} else if ("VCN".equals(tagName)) {
			        		getTransactionStatusResponse.setVcn(tagValue);
			        	} else if ("MPCode".equals(tagName)) {
			        		getTransactionStatusResponse.setMpCode(tagValue);
			        	} else if ("CardType".equals(tagName)) {
			        		getTransactionStatusResponse.setCardType(tagValue);
			        	} else if ("SerialNumber".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		getTransactionStatusResponse.setSerialNumber(Integer.parseInt(tagValue));
			        	} else if ("IssuerName".equals(tagName)) {
			        		getTransactionStatusResponse.setIssuerName(tagValue);
			        	} else if ("AcquirerName".equals(tagName)) {
			        		getTransactionStatusResponse.setAcquirerName(tagValue);
			        	} else if ("TID".equals(tagName) && tagValue != null && !"".equals(tagValue)) {
			        		getTransactionStatusResponse.setTid(Integer.parseInt(tagValue));
			        	} else if ("TaxNumber".equals(tagName)) {
			        		getTransactionStatusResponse.setTaxNumber(tagValue);
			        	} else if ("LoyaltyMemberId".equals(tagName)) {
			        		getTransactionStatusResponse.setLoyaltyMemberId(tagValue);
			        	} 
						break;
			        case XmlPullParser.TEXT:
			            tagValue = parser.getText().trim();
			            break;
			    }
			    eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Errors from the XML stream are only printed; the fields set before the error remain,
			// and the object is returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getTransactionStatusResponse;
	}

	@Override
	public String toString() {
		// Reports every field, including those with no getter such as extReferenceId, taxNumber,
		// loyaltyMemberId and serialNumber; lastAccess appears in Calendar's own toString form.
		StringBuilder sb = new StringBuilder();
		sb.append("GetTransactionStatusResponse [transactionId=");
		sb.append(transactionId);
		sb.append(", status=");
		sb.append(status);
		sb.append(", referenceId=");
		sb.append(referenceId);
		sb.append(", extReferenceId=");
		sb.append(extReferenceId);
		sb.append(", amount=");
		sb.append(amount);
		sb.append(", errorDescription=");
		sb.append(errorDescription);
		sb.append(", errorCode=");
		sb.append(errorCode);
		sb.append(", lastAccess=");
		sb.append(lastAccess);
		sb.append(", VCN=");
		sb.append(vcn);
		sb.append(", MPCode=");
		sb.append(mpCode);
		sb.append(", cardType=");
		sb.append(cardType);
		sb.append(", serialNumber=");
		sb.append(serialNumber);
		sb.append(", issuerName=");
		sb.append(issuerName);
		sb.append(", acquirerName=");
		sb.append(acquirerName);
		sb.append(", TID=");
		sb.append(tid);
		sb.append(", taxNumber=");
		sb.append(taxNumber);
		sb.append(", loyaltyMemberId=");
		sb.append(loyaltyMemberId);
		sb.append("]");
		return sb.toString();
	}
}
