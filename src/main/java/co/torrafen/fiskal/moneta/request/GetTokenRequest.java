/*
 * Builds the GetToken request body as an XML fragment whose ns prefix is not declared here, so it
 * must sit inside an element that binds it. The string fields appear only when set, while the sale
 * flag and timeout are always written.
 */
package co.torrafen.fiskal.moneta.request;

public class GetTokenRequest {
	String pin;
	String amount;
	String externalReferenceId;
	boolean delayedSale;
	int delayTimeOut;

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setExternalReferenceId(String externalReferenceId) {
		this.externalReferenceId = externalReferenceId;
	}

	public void setDelayedSale(boolean delayedSale) {
		this.delayedSale = delayedSale;
	}

	public void setDelayTimeOut(int delayTimeOut) {
		this.delayTimeOut = delayTimeOut;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ns:GetToken>");
		// Unlike the other request classes, only null is skipped here, so an empty or blank string
		// still produces an empty element.
		if (pin != null) {
			sb.append("<ns:pin>" + pin + "</ns:pin>");
		}
		if (amount != null) {
			sb.append("<ns:amount>" + amount + "</ns:amount>");
		}
		if (externalReferenceId != null) {
			sb.append("<ns:externalReferenceId>" + externalReferenceId + "</ns:externalReferenceId>");
		}

		// Written even when false, as the literal true or false; delayTimeOut likewise defaults to
		// 0 and is always sent.
		sb.append("<ns:delayedSale>" + (delayedSale != false) + "</ns:delayedSale>");

		sb.append("<ns:delayTimeOut>" + delayTimeOut + "</ns:delayTimeOut>");
		sb.append("</ns:GetToken>");

		return sb.toString();
	}
}
