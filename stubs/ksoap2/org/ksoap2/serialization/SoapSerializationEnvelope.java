// Small replacement of the ksoap2 SOAP client library, written for this project.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Map;

/**
 * Writes the request SoapObject as a SOAP 1.2 envelope and reads the answer's Body into bodyIn.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** The answer: the first element of the Body as a SoapObject, or a SoapFault. */
	public Object bodyIn;

	/** Kept for the callers; no type attributes are ever written. */
	public boolean implicitTypes;

	private SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The request envelope as XML text. */
	public String writeRequest() throws IOException, XmlPullParserException {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
		serializer.setOutput(writer);
		serializer.setPrefix("soap", ENV2003);
		serializer.startTag(ENV2003, "Envelope");
		serializer.startTag(ENV2003, "Body");
		serializer.setPrefix("n0", bodyOut.namespace);
		serializer.startTag(bodyOut.namespace, bodyOut.name);
		writeContent(serializer, bodyOut);
		serializer.endTag(bodyOut.namespace, bodyOut.name);
		serializer.endTag(ENV2003, "Body");
		serializer.endTag(ENV2003, "Envelope");
		serializer.endDocument();
		return writer.toString();
	}

	private static void writeContent(XmlSerializer serializer, SoapObject soapObject) throws IOException {
		for (Map.Entry<String, Object> attribute : soapObject.attributes.entrySet()) {
			serializer.attribute("", attribute.getKey(), String.valueOf(attribute.getValue()));
		}
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			String name = soapObject.propertyNames.get(i);
			Object value = soapObject.propertyValues.get(i);
			serializer.startTag("", name);
			if (value instanceof SoapObject) {
				writeContent(serializer, (SoapObject) value);
			} else if (value != null) {
				serializer.text(String.valueOf(value));
			}
			serializer.endTag("", name);
		}
	}

	/** Reads an answer envelope and sets bodyIn (null when the Body is empty). */
	public void parseResponse(Reader reader) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(reader);
		bodyIn = null;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV2003, "Envelope");
		// skip a Header, stop at the Body
		while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
			skipElement(parser);
		}
		parser.require(XmlPullParser.START_TAG, ENV2003, "Body");
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if (ENV2003.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
				bodyIn = readFault(parser);
			} else {
				bodyIn = readElement(parser, true);
			}
		}
	}

	/**
	 * Reads the element the parser is on: a SoapPrimitive when it holds only text (unless
	 * asObject), a SoapObject otherwise.
	 */
	private static Object readElement(XmlPullParser parser, boolean asObject) throws XmlPullParserException, IOException {
		String namespace = parser.getNamespace();
		SoapObject soapObject = new SoapObject("".equals(namespace) ? null : namespace, parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			soapObject.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				soapObject.addProperty(parser.getName(), readElement(parser, false));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (!asObject && !hasChildren && soapObject.attributes.isEmpty() && text.toString().trim().length() > 0) {
			return new SoapPrimitive(text.toString());
		}
		return soapObject;
	}

	/** Reads a SOAP 1.2 Fault; its message is the text of Reason/Text. */
	private static SoapFault readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
		int faultDepth = parser.getDepth();
		String child = null;
		String reason = null;
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == faultDepth)) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getDepth() == faultDepth + 1) {
				child = parser.getName();
			} else if (parser.getDepth() == faultDepth + 2 && "Reason".equals(child) && "Text".equals(parser.getName())
					&& reason == null) {
				reason = parser.nextText();
			}
		}
		return new SoapFault(reason != null ? reason : "SOAP fault");
	}

	private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
