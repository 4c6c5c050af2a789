/*
 * Stand-in for the maker's com.zentafen.common.xml.SimpleXPath (not to be had):
 * reads an XML document and gives the text of the node at a path, through the
 * JDK's DOM and XPath.
 */
package com.zentafen.common.xml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SimpleXPath {
	private final Document doc;

	public SimpleXPath(byte[] xml) throws Exception {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml));
	}

	/** The text of the node at the path, or null when there is no such node. */
	public String getValue(String path) throws Exception {
		Node node = (Node) XPathFactory.newInstance().newXPath()
				.evaluate(path, doc, XPathConstants.NODE);
		return node == null ? null : node.getTextContent();
	}

	/** The document as text. */
	public String convert2String() throws Exception {
		StringWriter sw = new StringWriter();
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}
}
