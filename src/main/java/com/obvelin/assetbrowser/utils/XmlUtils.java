/*
 * Renders a compiled XML resource from an AssetManager as indented, XML-like text, with the same
 * token walk as AssetManagerTools.retrieveXml. parseXml writes start tags with their attributes
 * and turns elements that close at once into "<name ... />". It drives the parser until its
 * open-event counter returns to zero, and indent supplies two spaces per depth level.
 */
package com.obvelin.assetbrowser.utils;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import com.ixlatro.utils.L;

public class XmlUtils {

	public static String parseXml(AssetManager manager, String inPath) {
		StringBuilder sb = new StringBuilder();

		XmlResourceParser pp = null;
		try {
			pp = manager.openXmlResourceParser(inPath);
			String currentTag = null;
			int tagCount = 0;
			// Stops once tagCount returns to zero: START_DOCUMENT and START_TAG add one, END_TAG
			// and END_DOCUMENT subtract one, so END_DOCUMENT is the last event handled.
			while (true) {
				int e = pp.getEventType();
				String name = pp.getName();
				int depth = pp.getDepth();

				if (e == XmlPullParser.START_DOCUMENT) {
					tagCount++;

				} else if (e == XmlPullParser.START_TAG) {
					sb.append(indent(depth));
					sb.append("<").append(name);
					currentTag = name;
					tagCount++;

					if (pp.isEmptyElementTag()) {
						L.d("isEmptyElementTag()");
					}

				} else if (e == XmlPullParser.END_TAG) {
					// An end tag right after its own start tag collapses the element to "<name ... />"
					if (currentTag != null && currentTag.equals(name)) {
						// Strips the ">\n" written after the start tag, so the element ends as "
						// />" after its attributes.
						sb.setLength(sb.length() - 2);
						sb.append(" />\n");
					} else {
						sb.append(indent(depth)).append("</").append(name).append(">\n");

					}
					currentTag = null;
					tagCount--;

				} else if (e == XmlPullParser.END_DOCUMENT) {
					tagCount--;

				}

				for (int i = 0; i < pp.getAttributeCount(); i++) {
					String nameSpace = pp.getAttributeNamespace(i);
					String ns = "";
					if (nameSpace != null && !nameSpace.isEmpty()) {
						int startIndex = nameSpace.lastIndexOf('/') + 1;
						ns = nameSpace.substring(startIndex, nameSpace.length()) + ":";
					}
					String attributeName = ns + pp.getAttributeName(i);
					String attributeVal = pp.getAttributeValue(i);

					// Several attributes go one per line at depth + 3 levels, two spaces each; a
					// lone attribute stays on the tag line.
					if (pp.getAttributeCount() > 1) {
						sb.append("\n").append(indent(depth + 3));
					} else {
						sb.append(" ");
					}
					sb.append(attributeName).append("=\"").append(attributeVal).append("\"");

				}

				if (e == XmlPullParser.START_TAG) /*
												 * We add the extra new line for only START_TAG attribute enclosure
												 */{
					sb.append(">\n");
				}

				if (tagCount == 0)
					break;

				pp.nextToken();
			}
		} catch (Exception e) {
			// Errors are logged and the partial text built so far is returned, while finally still
			// closes the parser.
			L.e("Exception", e);
		} finally {
			if (pp != null)
				pp.close();
		}
		return sb.toString();
	}

	private static String eventTypeString(int type) {

		String s = null;
		switch (type) {
		case XmlPullParser.START_DOCUMENT:
			s = "START_DOC";
			break;
		case XmlPullParser.END_DOCUMENT:
			s = "END_DOC";
			break;
		case XmlPullParser.START_TAG:
			s = "START_TAG";
			break;
		case XmlPullParser.END_TAG:
			s = "END_TAG";
			break;
		case XmlPullParser.TEXT:
			s = "TEXT";
			break;
		case XmlPullParser.CDSECT:
			s = "CDATA_SECTION";
			break;
		case XmlPullParser.ENTITY_REF:
			s = "ENTITY_REFERENCE";
			break;
		case XmlPullParser.IGNORABLE_WHITESPACE:
			s = "IGNORABLE_WHITESPACE";
			break;
		case XmlPullParser.PROCESSING_INSTRUCTION:
			s = "PROCESSING_INSTRUCTION";
			break;
		case XmlPullParser.COMMENT:
			s = "COMMENT";
			break;
		case XmlPullParser.DOCDECL:
			s = "DOCDECL";
			break;
		default:
			s = XmlResourceParser.TYPES[type];
			break;
		}
		return s;
	}

	/**
	 * Depth 0 or less gives an empty string.
	 */
	private static String indent(int depth) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		return sb.toString();
	}

}
