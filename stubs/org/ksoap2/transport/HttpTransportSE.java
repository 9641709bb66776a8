/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry): posts the envelope with its
 * SOAPAction header and reads the first result element of the answer. An HTTP error or a SOAP
 * fault throws.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		// Only a SoapSerializationEnvelope gets through this cast; any other envelope throws here,
		// whereas ksoap2 writes whatever envelope it is given.
		byte[] request = ((SoapSerializationEnvelope) envelope).toXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request);
		}
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		byte[] response = in == null ? new byte[0] : readAll(in);
		connection.disconnect();

		Element body = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response));
			body = (Element) document.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		} catch (Exception notSoap) {
			// an answer that is no envelope is told by its HTTP status below
		}
		Element answer = body == null ? null : firstChild(body);
		if (answer != null && "Fault".equals(answer.getLocalName())) {
			NodeList reason = answer.getElementsByTagName("faultstring");
			throw new IOException("SoapFault - faultstring: '"
					+ (reason.getLength() > 0 ? reason.item(0).getTextContent() : "") + "'");
		}
		if (status != HttpURLConnection.HTTP_OK || answer == null) {
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		Element result = firstChild(answer);
		envelope.bodyIn = result == null ? null : result.getTextContent();
	}

	private static Element firstChild(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toByteArray();
	}
}
