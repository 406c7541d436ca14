/*
 * Fetches a URL's body as text, parses that text into a DOM Document and reads element text out of
 * it. The string from getXmlFromUrl is the input getDomElement takes, and getValue reads from
 * elements of the resulting Document.
 */
package com.zk.metrics.parser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/** Fetches the licence web service's XML and reads values out of it. */
public class XMLParser {

	/** HTTP GET of the whole URL; the body as text. */
	public String getXmlFromUrl(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both limits are 15 s, so a silent server ends in an exception instead of blocking.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			// getInputStream throws for an HTTP error status, so only success bodies are returned;
			// the finally block still disconnects.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decodes as UTF-8 whatever charset the response names.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public Document getDomElement(String xml) throws Exception {
		// Uses a default factory, so the parse is not namespace-aware and throws on malformed XML.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** Text of the first child element of that name, "" when there is none. */
	public String getValue(Element item, String tagName) {
		// getElementsByTagName searches all descendants in document order, not only direct
		// children.
		NodeList nodes = item.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return "";
		}
		Node node = nodes.item(0);
		return node.getTextContent() == null ? "" : node.getTextContent();
	}
}
