package com.melverio.andplugin;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Flash motion XML files (source pose, bounds, transformation point and keyframes at 24 fps),
 * parsed once and kept by bare file name; the whole cache can be saved and restored by Java
 * serialisation.
 */
public class FlashMotionCache {
	public static final FlashMotionCache INSTANCE = new FlashMotionCache();

	private HashMap<String, MotionInfo> _motions = new HashMap<String, MotionInfo>();

	/** One motion: the source's pose and bounds and its keyframes sorted by index. */
	public static class MotionInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public float pX;
		public float pY;
		public float pRotation;
		public float pScaleX = 1;
		public float pScaleY = 1;
		public float left;
		public float top;
		public float width;
		public float height;
		/** Transformation point as a fraction of width and height. */
		public float geomPointX;
		public float geomPointY;
		public List<KeyFrameInfo> keyFrameCache = new ArrayList<KeyFrameInfo>();
	}

	/** One keyframe; an attribute the file leaves out reads as 0. */
	public static class KeyFrameInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int index;
		public float pX;
		public float pY;
		public float rotation;
		public float pScaleX;
		public float pScaleY;
		public boolean bBlank;
	}

	public synchronized MotionInfo getMotionInfos(String fileName) {
		return _motions.get(fileName);
	}

	/** Parses folder + fileName and caches it under fileName. */
	public synchronized void initMotionInfos(AssetManager assetMgr, String folder, String fileName) {
		try {
			InputStream is = assetMgr.open(folder + fileName);
			try {
				_motions.put(fileName, parse(PlistCache.parseXml(is)));
			} finally {
				is.close();
			}
		} catch (Exception e) {
			throw new Error("Motion read failed " + folder + fileName, e);
		}
	}

	private static MotionInfo parse(Element motion) {
		MotionInfo info = new MotionInfo();
		NodeList all = motion.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			String name = localName(e);
			if (name.equals("Source")) {
				info.pX = number(e, "x", 0);
				info.pY = number(e, "y", 0);
				info.pRotation = number(e, "rotation", 0);
				info.pScaleX = number(e, "scaleX", 1);
				info.pScaleY = number(e, "scaleY", 1);
			} else if (name.equals("Rectangle") && localName(e.getParentNode()).equals("dimensions")) {
				info.left = number(e, "left", 0);
				info.top = number(e, "top", 0);
				info.width = number(e, "width", 0);
				info.height = number(e, "height", 0);
			} else if (name.equals("Point") && localName(e.getParentNode()).equals("transformationPoint")) {
				info.geomPointX = number(e, "x", 0);
				info.geomPointY = number(e, "y", 0);
			} else if (name.equals("Keyframe")) {
				KeyFrameInfo frame = new KeyFrameInfo();
				frame.index = (int) number(e, "index", 0);
				frame.pX = number(e, "x", 0);
				frame.pY = number(e, "y", 0);
				frame.rotation = number(e, "rotation", 0);
				frame.pScaleX = number(e, "scaleX", 0);
				frame.pScaleY = number(e, "scaleY", 0);
				frame.bBlank = "true".equals(e.getAttribute("blank"));
				info.keyFrameCache.add(frame);
			}
		}
		Collections.sort(info.keyFrameCache, (a, b) -> a.index - b.index);
		return info;
	}

	/** The element name without its namespace prefix (geom:Point is Point). */
	private static String localName(Node n) {
		return n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
	}

	private static float number(Element e, String attribute, float absent) {
		String value = e.getAttribute(attribute);
		return value.length() == 0 ? absent : Float.parseFloat(value);
	}

	/** Writes every cached motion; the stream is left open for the caller. */
	public synchronized void saveMotionData(OutputStream os) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(_motions);
		oos.flush();
	}

	/** Reads motions written by saveMotionData into the cache; an unreadable stream is an IOException. */
	@SuppressWarnings("unchecked")
	public synchronized void restoreMotionData(InputStream is) throws IOException {
		try {
			_motions.putAll((HashMap<String, MotionInfo>) new ObjectInputStream(is).readObject());
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException(e);
		}
	}
}
