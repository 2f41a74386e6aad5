/*
 * Builds the CancelTransaction request body as an ns-prefixed XML fragment from the PIN and
 * transaction id set beforehand. toXml reads the current fields each time it is called.
 */
package co.torrafen.fiskal.moneta.request;

public class CancelTransactionRequest {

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
		sb.append("<ns:CancelTransaction>");
		// A null or whitespace-only value is left out entirely rather than sent as an empty
		// element.
		if (pin != null && !"".equals(pin.trim())) {
			sb.append("<ns:pin>" + pin + "</ns:pin>");
		}
		if (transactionId != null && !"".equals(transactionId.trim())) {
			sb.append("<ns:transactionId>" + transactionId + "</ns:transactionId>");
		}
		sb.append("</ns:CancelTransaction>");
		return sb.toString();
	}
}
