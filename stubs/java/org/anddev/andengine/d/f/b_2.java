// Stand-in for AndEngine's Text (GLES1): a string in a font, sized by the font's measure of its lines; no glyphs are drawn.
package org.anddev.andengine.d.f;

public class b_2 extends org.anddev.andengine.d.d.a_2 {
	private final org.anddev.andengine.f.b.a_2 mFont;
	private String mText;

	public b_2(float pX, float pY, org.anddev.andengine.f.b.a_2 pFont, String pText) {
		this(pX, pY, pFont, pText, org.anddev.andengine.g.c_2.LEFT);
	}

	/** The alignment places lines within the text's own width, which only drawing would show. */
	public b_2(float pX, float pY, org.anddev.andengine.f.b.a_2 pFont, String pText, org.anddev.andengine.g.c_2 pHorizontalAlign) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		updateText(pText);
		setRotationCenter(mWidth / 2, mHeight / 2);
		setScaleCenter(mWidth / 2, mHeight / 2);
	}

	/** The string shown (what a player reads). */
	public String getText() { return mText; }

	/** Sets the string; the width is the widest line's, the height that of all lines. */
	void updateText(String pText) {
		mText = pText;
		String[] lines = pText.split("\n", -1);
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, mFont.getStringWidth(line));
		}
		setSize(width, lines.length * mFont.getLineHeight());
	}
}
