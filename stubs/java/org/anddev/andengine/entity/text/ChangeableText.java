// Stand-in for AndEngine's ChangeableText (GLES1): a text whose string changes, up to the number of characters it was made for.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class ChangeableText extends Text {
	private final int mCharactersMaximum;

	public ChangeableText(float pX, float pY, Font pFont, String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public ChangeableText(float pX, float pY, Font pFont, String pText, int pCharactersMaximum) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT, pCharactersMaximum);
	}

	public ChangeableText(float pX, float pY, Font pFont, String pText, HorizontalAlign pHorizontalAlign, int pCharactersMaximum) {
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
