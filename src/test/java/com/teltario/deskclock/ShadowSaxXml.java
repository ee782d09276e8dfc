/*
 * Replaces android.util.Xml's stream SAX parse under Robolectric: a namespace-aware pull parser
 * reads the stream, and its start-tag, end-tag and text events are replayed as SAX callbacks
 * between startDocument and endDocument.
 */
package com.teltario.deskclock;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric has no native Expat, which android.util.Xml's SAX parsing needs: the platform's pull
 * parser reads the stream here and hands its events to the SAX handler (registered in
 * robolectric.properties).
 */
@Implements(Xml.class)
public class ShadowSaxXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
            throws IOException, SAXException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // Encoding names use underscores, so UTF_8 becomes UTF-8, the charset name setInput
            // expects.
            parser.setInput(in, encoding.name().replace('_', '-'));
            handler.startDocument();
            // The loop starts at the parser's first event and ends at END_DOCUMENT; only start
            // tags, end tags and text produce callbacks.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    AttributesImpl attributes = new AttributesImpl();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Each attribute's qualified name is its plain name and its type is always
                        // CDATA.
                        attributes.addAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i),
                                parser.getAttributeName(i), "CDATA", parser.getAttributeValue(i));
                    }
                    // Local and qualified names are both the parser's plain name.
                    handler.startElement(parser.getNamespace(), parser.getName(), parser.getName(), attributes);
                } else if (event == XmlPullParser.END_TAG) {
                    handler.endElement(parser.getNamespace(), parser.getName(), parser.getName());
                } else if (event == XmlPullParser.TEXT) {
                    // Each text event is passed whole, from offset 0 over its full length.
                    char[] text = parser.getText().toCharArray();
                    handler.characters(text, 0, text.length);
                }
            }
            handler.endDocument();
        } catch (XmlPullParserException e) {
            // Pull-parser errors are wrapped so callers see the SAXException this method declares.
            throw new SAXException(e);
        }
    }
}
