/*
 * Opens another installed package's assets and renders one of its compiled XML resources back into
 * indented, XML-like text. getAssetManager supplies the AssetManager that retrieveXml reads with a
 * pull parser. The parser is walked until a counter of open document and element events returns to
 * zero, and indent gives two spaces per nesting level.
 */
package com.obvelin.assetbrowser.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import com.ixlatro.utils.L;

public class AssetManagerTools {

	/**
	 * Returns null when the package is not found; the exception is only logged, so callers must
	 * check the result.
	 */
	public static AssetManager getAssetManager(Context con, String packageName) {
		AssetManager manager = null;
		try {
			final Context ctx = con.createPackageContext(packageName, 0);
			manager = ctx.getAssets();
		} catch (PackageManager.NameNotFoundException e) {
			L.e("Exception creating package context", e);

		}
		return manager;
	}

	public static String retrieveXml(AssetManager manager, String inPath) {
		StringBuilder sb = new StringBuilder();

		XmlResourceParser pp = null;
		try {
			pp = manager.openXmlResourceParser(inPath);
			String currentTag = null;
			int tagCount = 0;
			// tagCount rises on START_DOCUMENT and START_TAG and falls on END_TAG and
			// END_DOCUMENT. For <a><b/></a> it goes 1, 2, 3, 2, 1, 0, so the loop stops on
			// END_DOCUMENT without asking for another token. Text, comments and other tokens from
			// nextToken produce no output.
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
						// Removes the ">\n" written when the start tag was handled, keeping its
						// attributes, so the element closes as " />".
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

				// Under the XmlPullParser contract getAttributeCount is -1 for events other than
				// START_TAG, so attributes are written only for start tags.
				for (int i = 0; i < pp.getAttributeCount(); i++) {
					String nameSpace = pp.getAttributeNamespace(i);
					String ns = "";
					if (nameSpace != null && !nameSpace.isEmpty()) {
						// The prefix is the part of the namespace URI after its last '/', so a URI
						// ending in /android gives names like android:id.
						int startIndex = nameSpace.lastIndexOf('/') + 1;
						ns = nameSpace.substring(startIndex, nameSpace.length()) + ":";
					}
					String attributeName = ns + pp.getAttributeName(i);
					String attributeVal = pp.getAttributeValue(i);

					// With several attributes each goes on its own line, indented depth + 3
					// levels; a single attribute stays on the tag's line after one space.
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
			// Any failure is logged and the text built so far is returned; the finally block still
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
	 * Two spaces per level; depth 0 or less yields an empty string, and root elements (depth 1)
	 * start two spaces in.
	 */
	private static String indent(int depth) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		return sb.toString();
	}

}
