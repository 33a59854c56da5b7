/*
 * Writes one element holding only text: start tag, escaped text and end tag, all in the given
 * namespace.
 */
package prirelor.gmmp.util;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XmlUtil {

    public static void writeTextTag(XmlSerializer xml, String namespace, String tagName, String text) throws IOException {
        xml.startTag(namespace, tagName);
        xml.text(text);
        xml.endTag(namespace, tagName);
    }

}
