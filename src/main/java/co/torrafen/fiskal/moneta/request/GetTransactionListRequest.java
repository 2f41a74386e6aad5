/*
 * Builds the GetTransactionList request body as an XML fragment. The date string is copied in
 * verbatim with no format check, and a null or blank value produces no element.
 */
package co.torrafen.fiskal.moneta.request;

public class GetTransactionListRequest {
	String pin;
	String date;

	public void setDate(String date) {
		this.date = date;
	}
	
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<ns:GetTransactionList>");
		if (pin != null && !"".equals(pin.trim())) {
			sb.append("<ns:pin>" + pin + "</ns:pin>");
		}
		if (date != null && !"".equals(date.trim())) {
			sb.append("<ns:date>" + date + "</ns:date>");
		}
		sb.append("</ns:GetTransactionList>");
		return sb.toString();
	}
}
