/*
 * Builds the Reverse request body from a PIN and a reference id, emitting each only when it is
 * non-null and non-blank. The ns prefix must be bound by whatever encloses the fragment.
 */
package co.torrafen.fiskal.moneta.request;

public class ReverseRequest {

	String pin;
	String referenceId;

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ns:Reverse>");
		if (pin != null && !"".equals(pin.trim())) {
			sb.append("<ns:pin>" + pin + "</ns:pin>");
		}
		if (referenceId != null && !"".equals(referenceId.trim())) {
			sb.append("<ns:referenceId>" + referenceId + "</ns:referenceId>");
		}
		sb.append("</ns:Reverse>");
		return sb.toString();
	}
}
