/*
 * Builds the GetTransactionStatus request body from a PIN and a transaction id as an ns-prefixed
 * XML fragment.
 */
package co.torrafen.fiskal.moneta.request;

public class GetTransactionStatusRequest {

	String pin;
	String transactionId;

	public void setPin(String pin) {
		this.pin = pin;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ns:GetTransactionStatus>");
		// Null or whitespace-only values are omitted, so calling toXml before any setter yields
		// just the empty wrapper element.
		if (pin != null && !"".equals(pin.trim())) {
			sb.append("<ns:pin>" + pin + "</ns:pin>");
		}
		if (transactionId != null && !"".equals(transactionId.trim())) {
			sb.append("<ns:transactionId>" + transactionId + "</ns:transactionId>");
		}
		sb.append("</ns:GetTransactionStatus>");
		return sb.toString();
	}
}
