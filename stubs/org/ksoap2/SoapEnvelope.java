/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry): a SOAP 1.1 envelope that
 * writes its request body and keeps the first result of the response body.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public String encodingStyle;
	/** Written as the request body. */
	public Object bodyOut;
	/** The text of the response's first result element, null when it has none. */
	public Object bodyIn;

	/** Only SOAP 1.1 is written, whatever the version. */
	public SoapEnvelope(int version) {
	}
}
