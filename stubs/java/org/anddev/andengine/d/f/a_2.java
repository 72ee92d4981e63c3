// Stand-in for AndEngine's ChangeableText (GLES1): a text whose string changes, up to the number of characters it was made for.
package org.anddev.andengine.d.f;

public class a_2 extends b_2 {
	private final int mCharactersMaximum;

	public a_2(float pX, float pY, org.anddev.andengine.f.b.a_2 pFont, String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public a_2(float pX, float pY, org.anddev.andengine.f.b.a_2 pFont, String pText, int pCharactersMaximum) {
		this(pX, pY, pFont, pText, org.anddev.andengine.g.c_2.LEFT, pCharactersMaximum);
	}

	public a_2(float pX, float pY, org.anddev.andengine.f.b.a_2 pFont, String pText, org.anddev.andengine.g.c_2 pHorizontalAlign, int pCharactersMaximum) {
		super(pX, pY, pFont, truncate(pText, pCharactersMaximum), pHorizontalAlign);
		mCharactersMaximum = pCharactersMaximum;
	}

	/** Shows pText, cut to the maximum number of characters; the size follows. */
	public void setText(String pText) {
		updateText(truncate(pText, mCharactersMaximum));
	}

	private static String truncate(String pText, int pCharactersMaximum) {
		return pText.length() > pCharactersMaximum ? pText.substring(0, pCharactersMaximum) : pText;
	}
}
