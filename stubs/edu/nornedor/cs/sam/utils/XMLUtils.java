// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.utils;

import java.io.PrintWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes XML documents.
 */
public class XMLUtils {
	/**
	 * Writes the document, indented, then flushes and closes the writer.
	 *
	 * @param doc (Document) Document to write
	 * @param out (PrintWriter) Where to write it
	 */
	public static void writeXML(Document doc, PrintWriter out) {
		writeXML(doc, out, null, null);
	}

	/**
	 * Writes the document, indented, with a DOCTYPE naming systemId when doctypeName is not null,
	 * then flushes and closes the writer.
	 *
	 * @param doc (Document) Document to write
	 * @param out (PrintWriter) Where to write it
	 * @param doctypeName (String) Root name of the DOCTYPE, or null for none
	 * @param systemId (String) System identifier of the DOCTYPE
	 */
	public static void writeXML(Document doc, PrintWriter out, String doctypeName, String systemId) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			if (doctypeName != null) {
				t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
			}
			t.transform(new DOMSource(doc), new StreamResult(out));
		}
		catch (TransformerException e) {
			throw new IllegalStateException("Could not write XML", e);
		}
		finally {
			out.flush();
			out.close();
		}
	}
}
