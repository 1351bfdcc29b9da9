package app.util;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * xml dom helper
 */
public final class XmlDomHelper {

    /**
     * get int attribute
     *
     * @param element   element
     * @param attribute attribute
     * @return int value
     */
    public static int getIntAttribute(Element element, String attribute) {
        // A missing element or attribute returns 0, the same as an unparsable value, so 0 cannot
        // tell absent apart from bad input.
        if (element != null && element.hasAttribute(attribute)) {
            try {
                // parseInt accepts an optional sign but no spaces or hex prefix, so "12 " or
                // "0x10" fall into the catch and give 0.
                return Integer.parseInt(element.getAttribute(attribute));
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * get boolean attribute
     *
     * @param element   element
     * @param attribute attribute
     * @return boolean value
     */
    public static boolean getBooleanAttribute(Element element, String attribute) {
        if (element != null && element.hasAttribute(attribute)) {
            try {
                // parseBoolean never throws: only "true", in any letter case, gives true, and
                // every other value gives false.
                return Boolean.parseBoolean(element.getAttribute(attribute));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * get long attribute
     *
     * @param element   element
     * @param attribute attribute
     * @return long value
     */
    public static long getLongAttribute(Element element, String attribute) {
        if (element != null && element.hasAttribute(attribute)) {
            try {
                // Values outside the long range throw and come back as 0L.
                return Long.parseLong(element.getAttribute(attribute));
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * get string attribute
     *
     * @param element   element
     * @param attribute attribute
     * @return value
     */
    public static String getStringAttribute(Element element, String attribute) {
        if (element == null)
            return null;
        // DOM getAttribute returns an empty string for an absent attribute, so null comes back
        // only when the element is null.
        return element.getAttribute(attribute);
    }

    /**
     * get int attribute
     *
     * @param element   element
     * @param tag       element tag
     * @param attribute attribute
     * @return int value
     */
    public static int getIntAttributeOfChild(Element element, String tag,
                                             String attribute) {

        // getElementsByTagName searches all descendants, not only direct children, so the first
        // match in document order is used.
        Element childElement = getFirstElementByTag(element, tag);
        return getIntAttribute(childElement, attribute);

    }

    /**
     * get string attribute
     *
     * @param element   element
     * @param tag       element tag
     * @param attribute attribute
     * @return value
     */
    public static String getStringAttributeOfChild(Element element, String tag,
                                                   String attribute) {

        Element childElement = getFirstElementByTag(element, tag);
        return getStringAttribute(childElement, attribute);

    }

    /**
     * get boolean attribute
     *
     * @param element   element
     * @param tag       element tag
     * @param attribute attribute
     * @return boolean value
     */
    public static boolean getBooleanAttributeOfChild(Element element, String tag,
                                                     String attribute) {

        Element childElement = getFirstElementByTag(element, tag);
        return getBooleanAttribute(childElement, attribute);

    }

    /**
     * parse xml document
     *
     * @param xmlString xml string
     * @return xml Document
     */
    public static Document parseDocument(String xmlString) {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // These are the SAX external-entity features. If the parser rejects them, parsing
                // goes on with its default entity handling.
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes() encodes with the platform default charset, while the parser picks the
            // charset from the XML declaration, or UTF-8 without one.
            doc = db.parse(new ByteArrayInputStream(xmlString.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null xmlString, lands here, and the method returns null
            // instead of throwing.
            doc = null;
        }
        return doc;
    }

    /**
     * get element by tag name
     *
     * @param element element
     * @param tag     element tag
     * @return element
     */
    public static Element getFirstElementByTag(Element element, String tag) {

        if ((element == null) || (tag == null))
            return null;
        NodeList nodeList = element.getElementsByTagName(tag);
        // An empty match list gives null, not an exception.
        if ((nodeList == null) || (nodeList.getLength() == 0))
            return null;
        // get first element only
        return (Element) nodeList.item(0);
    }

    /**
     * get elements by tag name
     *
     * @param element element
     * @param tag     element tag
     * @return all matching elements, or null if none
     */
    public static Element[] getElementsByTag(Element element, String tag) {
        if (element == null || tag == null) {
            Log.w("XmlDomHelper", "getElementByTag::params is null!");
            return null;
        }
        NodeList nodeList = element.getElementsByTagName(tag);
        if (nodeList == null || nodeList.getLength() == 0) {
            Log.d("XmlDomHelper", "getElementByTag::tag not found!");
            // No match gives null rather than an empty array, so callers must null-check before
            // iterating.
            return null;
        }
        Element[] elements = new Element[nodeList.getLength()];
        for (int i = 0; i < nodeList.getLength(); i++) {
            // getElementsByTagName yields only Element nodes, so this cast holds.
            elements[i] = (Element) nodeList.item(i);

        }
        return elements;

    }

}
