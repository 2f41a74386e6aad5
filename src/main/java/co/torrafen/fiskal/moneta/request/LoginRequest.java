/*
 * Builds the LogIn request body, which holds one optional pin element that is left out when the
 * PIN is null or blank.
 */
package co.torrafen.fiskal.moneta.request;

public class LoginRequest {

	String pin;
	
	public void setPin(String pin) {
		this.pin = pin;
	}
	
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ns:LogIn>");
		if (pin != null && !"".equals(pin.trim())) {
			sb.append("<ns:pin>" + pin + "</ns:pin>");
		}
		sb.append("</ns:LogIn>");
		return sb.toString();
	}
}
