package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the in-app product lists, kept as property lists (plist files).
 */
public class XmlService {

	static Activity mainActivity;

	public static void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	/**
	 * MKStoreKitConfigs.plist: "Non-Consumables" is a dict of product ids (in file order) to the
	 * array of their sub-product names, "Consumables" an array of consumable ids. Gives (first)
	 * each product with its sub-products, null when it has none, and (second) the consumables;
	 * null when the file cannot be read.
	 */
	public static Pair<Map<String, Vector<String>>, Vector<String>> getInAppItemsIDsUsingParser(String path) {
		try {
			Map<String, Vector<String>> products = new LinkedHashMap<String, Vector<String>>();
			Vector<String> consumables = new Vector<String>();
			List<Element> entries = children(rootDict(path));
			// A plist dict lists each key and its value as alternating children; a trailing key
			// without a value is skipped.
			for (int i = 0; i + 1 < entries.size(); i += 2) {
				String key = entries.get(i).getTextContent();
				Element value = entries.get(i + 1);
				if (key.equals("Non-Consumables")) {
					List<Element> productEntries = children(value);
					for (int j = 0; j + 1 < productEntries.size(); j += 2) {
						Vector<String> subProducts = strings(productEntries.get(j + 1));
						// An empty sub-product array is stored as null, not as an empty vector.
						products.put(productEntries.get(j).getTextContent(), subProducts.isEmpty() ? null : subProducts);
					}
				} else if (key.equals("Consumables")) {
					// A later Consumables key would replace the earlier list.
					consumables = strings(value);
				}
			}
			return new Pair<Map<String, Vector<String>>, Vector<String>>(products, consumables);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * RemoveAds.plist: an array of the product names that remove the ads; null when the file
	 * cannot be read.
	 */
	public static Vector<String> getRemoveAdsInAppItemsIDsUsingParser(String path) {
		try {
			// Here the root element is the array itself, so its children are the product names.
			return strings(rootDict(path));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Element rootDict(String path) throws Exception {
		Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		// The first element under plist is the top-level dict or array; with none this throws and
		// the caller returns null.
		return children(plist).get(0);
	}

	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		// Only element nodes count, so whitespace text between tags is ignored.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Vector<String> strings(Element array) {
		Vector<String> strings = new Vector<String>();
		for (Element child : children(array)) {
			strings.add(child.getTextContent());
		}
		return strings;
	}
}
