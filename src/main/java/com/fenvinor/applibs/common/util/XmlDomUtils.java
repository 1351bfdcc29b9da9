/*
 * Parses XML into a DOM Document, either from a file in the app's assets or from an in-memory
 * string. Both methods print any error and return null instead of throwing.
 */
package com.fenvinor.applibs.common.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 通过Dom解析xml 工具类 .
 */

public final class XmlDomUtils {

    private XmlDomUtils() {

    }

    public static Document loadFromAsset(Context context, String path) {

        Document document = null;
        InputStream inputStream = null;

        try {

            // The path is relative to the assets root.
            inputStream = context.getAssets().open(path);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            document = documentBuilder.parse(inputStream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when parsing fails.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return document;
    }

    public static Document loadFromString(String src) {
        Document doc = null;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // The string is encoded with the platform default charset before parsing; a null src
            // throws here, is caught, and gives null.
            doc = docBuilder.parse(new ByteArrayInputStream(src.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }
}
