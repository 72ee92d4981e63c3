// Stand-in for AndEngine's Scene (GLES1): the root entity that gets the touches, hit-tests its touch areas and keeps its background.
package org.anddev.andengine.entity.scene;

import java.util.concurrent.CopyOnWriteArrayList;

import android.view.MotionEvent;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	/** Told of a touched area that did not handle the touch itself. */
	public interface IOnAreaTouchListener {
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	/** Told of a touch that no area handled. */
	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	/** Hit-tested in scene coordinates. */
	public interface ITouchArea {
		boolean contains(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final CopyOnWriteArrayList<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private SpriteBackground mBackground;
	private boolean mFrontToBack, mTouchAreaBinding, mSceneListenerBinding;
	private ITouchArea mBoundTouchArea;
	private IOnSceneTouchListener mBoundSceneListener;

	public Scene() {
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener pListener) { mOnSceneTouchListener = pListener; }
	public void setOnAreaTouchListener(IOnAreaTouchListener pListener) { mOnAreaTouchListener = pListener; }
	public void setBackground(SpriteBackground pBackground) { mBackground = pBackground; }
	public void registerTouchArea(ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }
	public boolean unregisterTouchArea(ITouchArea pTouchArea) { return mTouchAreas.remove(pTouchArea); }

	public void clearTouchAreas() {
		mTouchAreas.clear();
		mBoundTouchArea = null;
	}

	/** The area registered last is asked first. */
	public void setOnAreaTouchTraversalFrontToBack() { mFrontToBack = true; }

	/** This stand-in's scenes never get a child scene, so there is none to clear. */
	public void clearChildScene() {
	}

	/** The area that took a DOWN gets the rest of that gesture. */
	public void setTouchAreaBindingEnabled(boolean pEnabled) { mTouchAreaBinding = pEnabled; }
	/** Likewise for the scene-touch listener. */
	public void setOnSceneTouchListenerBindingEnabled(boolean pEnabled) { mSceneListenerBinding = pEnabled; }

	/** Navigation hook of the game's scenes; the engine never calls it. */
	public void back() {
	}

	/** The engine hands every touch here, in this scene's coordinates. */
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
		final boolean down = pSceneTouchEvent.isActionDown();
		final boolean last = pSceneTouchEvent.isActionUp() || pSceneTouchEvent.getAction() == MotionEvent.ACTION_CANCEL;
		if (!down && mBoundTouchArea != null) {
			final ITouchArea area = mBoundTouchArea;
			if (last) {
				mBoundTouchArea = null;
			}
			if (onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				return true;
			}
		}
		if (!down && mBoundSceneListener != null) {
			final IOnSceneTouchListener listener = mBoundSceneListener;
			if (last) {
				mBoundSceneListener = null;
			}
			if (listener.onSceneTouchEvent(this, pSceneTouchEvent)) {
				return true;
			}
		}
		final Object[] areas = mTouchAreas.toArray();
		for (int i = 0; i < areas.length; i++) {
			final ITouchArea area = (ITouchArea) areas[mFrontToBack ? areas.length - 1 - i : i];
			if (area.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				if (mTouchAreaBinding && down) {
					mBoundTouchArea = area;
				}
				return true;
			}
		}
		if (mOnSceneTouchListener != null) {
			final boolean handled = mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
			if (handled && mSceneListenerBinding && down) {
				mBoundSceneListener = mOnSceneTouchListener;
			}
			return handled;
		}
		return false;
	}

	private boolean onAreaTouchEvent(TouchEvent pSceneTouchEvent, float pX, float pY, ITouchArea pArea) {
		float[] local = { pX, pY };
		if (pArea instanceof Entity) {
			local = ((Entity) pArea).convertSceneToLocalCoordinates(pX, pY);
		}
		if (pArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		return mOnAreaTouchListener != null && mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pArea, local[0], local[1]);
	}
}
