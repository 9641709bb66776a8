/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry): writes the request as SOAP
 * 1.1 XML; with dotNet the parameters take the operation's namespace, as an ASMX service reads them.
 */
package org.ksoap2.serialization;

import java.util.Map;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Answers the result text as a String, whereas ksoap2 answers a parsed SoapPrimitive or
	 * SoapObject from the response body.
	 */
	public Object getResponse() {
		return bodyIn;
	}

	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append('"');
		if (encodingStyle != null) {
			xml.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		xml.append("><soap:Body><").append(request.name).append(" xmlns=\"")
				.append(escape(request.namespace)).append("\">");
		String childNamespace = dotNet ? "" : " xmlns=\"\"";
		for (Map.Entry<String, Object> property : request.properties.entrySet()) {
			xml.append('<').append(property.getKey()).append(childNamespace).append('>')
					.append(escape(String.valueOf(property.getValue())))
					.append("</").append(property.getKey()).append('>');
		}
		return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
