package com.melverio.andplugin;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses the plist atlas descriptions (frames dict of name -> frame rect and offset, metadata size)
 * once per file and keeps them for every texture built on that sheet.
 */
public class PlistCache {
	public static final PlistCache INSTANCE = new PlistCache();

	private final Map<String, ImageInfo> _sheets = new HashMap<String, ImageInfo>();

	/** One sheet: the PNG's asset path, the texture size and its frames by name. */
	public static class ImageInfo {
		public String fileFullPath;
		public int totalWidth;
		public int totalHeight;
		public final Map<String, PlistItemInfo> itemCache = new LinkedHashMap<String, PlistItemInfo>();
	}

	/** One frame: its rectangle in the sheet (top-left origin) and its offset. */
	public static class PlistItemInfo {
		public String itemName;
		public int x;
		public int y;
		public int width;
		public int height;
		float offsetX;
		float offsetY;

		public float xOffset() {
			return offsetX;
		}

		public float yOffset() {
			return offsetY;
		}
	}

	/**
	 * The files are folder + pngName and folder + plistName (the argument order every caller of
	 * PlistTexture.getPlistTexture uses); a description already read is not parsed again.
	 */
	public synchronized ImageInfo initPlistInfos(AssetManager assetMgr, String folder, String pngName, String plistName) {
		String plistPath = folder + plistName;
		ImageInfo info = _sheets.get(plistPath);
		if (info != null) {
			return info;
		}
		info = new ImageInfo();
		info.fileFullPath = folder + pngName;
		try {
			InputStream is = assetMgr.open(plistPath);
			Element root;
			try {
				root = parseXml(is);
			} finally {
				is.close();
			}
			Map<String, Element> top = dict(firstElement(root, "dict"));
			float[] size = numbers(dict(top.get("metadata")).get("size"));
			info.totalWidth = (int) size[0];
			info.totalHeight = (int) size[1];
			for (Map.Entry<String, Element> frame : dict(top.get("frames")).entrySet()) {
				Map<String, Element> props = dict(frame.getValue());
				float[] rect = numbers(props.get("frame"));
				PlistItemInfo item = new PlistItemInfo();
				item.itemName = frame.getKey();
				item.x = (int) rect[0];
				item.y = (int) rect[1];
				item.width = (int) rect[2];
				item.height = (int) rect[3];
				if (props.get("offset") != null) {
					float[] offset = numbers(props.get("offset"));
					item.offsetX = offset[0];
					item.offsetY = offset[1];
				}
				info.itemCache.put(item.itemName, item);
			}
		} catch (Exception e) {
			throw new Error("Plist read failed " + plistPath, e);
		}
		_sheets.put(plistPath, info);
		return info;
	}

	/** Parses an XML stream without fetching any DTD it names. */
	static Element parseXml(InputStream is) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		return builder.parse(is).getDocumentElement();
	}

	private static Element firstElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** A plist dict's key -> value element pairs, in file order. */
	private static Map<String, Element> dict(Element dict) {
		Map<String, Element> result = new LinkedHashMap<String, Element>();
		String key = null;
		for (Node n = dict.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			if (e.getTagName().equals("key")) {
				key = e.getTextContent().trim();
			} else if (key != null) {
				result.put(key, e);
				key = null;
			}
		}
		return result;
	}

	/** The numbers of a "{{x,y},{w,h}}" or "{w,h}" string. */
	private static float[] numbers(Element string) {
		String[] parts = string.getTextContent().replaceAll("[{}\\s]", "").split(",");
		float[] result = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Float.parseFloat(parts[i]);
		}
		return result;
	}
}
