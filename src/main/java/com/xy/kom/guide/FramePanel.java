/*
 * Dims everything on screen except a rectangular opening, and draws a nine-patch frame around that
 * opening. Four rectangles cover the panel above, left of, right of and below the opening, and the
 * opening itself is left uncovered. The constructor, setOffset, setBorder and setSize only store
 * new values and then call layoutCells, which recomputes every cell and the frame from them. Hit
 * testing only reports points inside the dimmed cells, so touches inside the opening fall through
 * to whatever lies beneath.
 */
package com.xy.kom.guide;

import com.xy.kom.scene.GameTextures;
import com.xy.kom.scene.SceneNode;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;

public class FramePanel extends SceneNode {

	/**
	 * Dimmed cells around the framed opening:
	 * 	  0
	 * 1     2
	 *    3
	 */
	private Rectangle[] cells = new Rectangle[4];
	
	private float mWidth;
	private float mHeight;
	/**
	 * Top-left corner of the opening in panel coordinates; borderWidth and borderHeight are the
	 * opening's size. The opening should stay inside the panel, or the right and bottom cell sizes
	 * go negative.
	 */
	private float offsetX;
	private float offsetY;
	private float borderWidth;
	private float borderHeight;
	
	public NinePatchSprite frame = null;
	
	public FramePanel(float posX, float posY, float width, float height, float offsetX, float offsetY, float borderWidth, float borderHeight) {
		super(posX, posY);
		
		mWidth = width;
		mHeight = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.borderWidth = borderWidth;
		this.borderHeight = borderHeight;
		
		cells[0] = new Rectangle(0, 0, width, offsetY);
		cells[1] = new Rectangle(0, offsetY, offsetX, borderHeight);
		// With width 800, offsetX 100 and borderWidth 200, the right cell starts at x 300 and is
		// 500 wide.
		cells[2] = new Rectangle(offsetX + borderWidth, offsetY, width - offsetX - borderWidth, borderHeight);
		cells[3] = new Rectangle(0, offsetY + borderHeight, width, height - offsetY - borderHeight);
		
		frame = new NinePatchSprite(GameTextures.loadGuideTextures(), "frame.png", 17);
		
		for(int i = 0; i < cells.length; i++) {
			attachChild(cells[i]);
		}
		attachChild(frame);
		
		// Tints only the four cells, through the override below.
		setColor(0, 0, 0, 0.5f);
		
		// The frame is created without a size or position, so this call is what places it.
		layoutCells();
	}
	
	private void layoutCells() {
		cells[0].setSize(mWidth, offsetY);
		cells[1].setPosition(0, offsetY);
		cells[1].setSize(offsetX, borderHeight);
		cells[2].setPosition(offsetX + borderWidth, offsetY);
		cells[2].setSize(mWidth - offsetX - borderWidth, borderHeight);
		cells[3].setPosition(0, offsetY + borderHeight);
		cells[3].setSize(mWidth, mHeight - offsetY - borderHeight);
		
		// The frame reaches 11 px past the opening on every side, hence 22 added to each size and
		// 11 taken off each coordinate.
		frame.setSize(getBorderWidth() + 22.0f, getBorderHeight() + 22.0f);
		frame.setPosition(getOffsetX() - 11.0f, getOffsetY() - 11.0f);
	}
	
	public void setBorder(float width, float height) {
		borderWidth = width;
		borderHeight = height;
		layoutCells();
	}
	
	public void setFrameVisible(boolean visible) {
		frame.setVisible(visible);
		// At alpha 0 the cells are invisible but still take part in contains, so touches outside
		// the opening are still caught.
		setColor(0, 0, 0, visible ? 0.5f : 0);
	}
	
	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		layoutCells();
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent touchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return true;
	}

	@Override
	public boolean contains(float pX, float pY) {
		for(int i = 0; i < cells.length; i++) {
			if(cells[i].contains(pX, pY)) {
				// A hit counts only while the panel is visible and attached.
				return isVisible() && hasParent();
			}
		}
		return false;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		// Does not call super, so the frame keeps its own colour.
		for(int i = 0; i < cells.length; i++) {
			cells[i].setColor(r, g, b, a);
		}
	}

	public void setSize(float width, float height) {
		mWidth = width;
		mHeight = height;
		
		layoutCells();
	}
	
	public float getBorderWidth() {
		return borderWidth;
	}
	
	public float getBorderHeight() {
		return borderHeight;
	}
	
	public float getOffsetX() {
		return offsetX;
	}
	
	public float getOffsetY() {
		return offsetY;
	}
}
