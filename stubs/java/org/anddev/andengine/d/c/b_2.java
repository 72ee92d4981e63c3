// Stand-in for AndEngine's Scene (GLES1): the root entity that gets the touches, hit-tests its touch areas and keeps its background.
package org.anddev.andengine.d.c;

import java.util.concurrent.CopyOnWriteArrayList;

import android.view.MotionEvent;

public class b_2 extends org.anddev.andengine.d.a_2 {
	/** IOnAreaTouchListener: told of a touched area that did not handle the touch itself */
	public interface a_2 {
		boolean a(org.anddev.andengine.e.a.a_2 pSceneTouchEvent, c_2 pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	/** IOnSceneTouchListener: told of a touch that no area handled */
	public interface b_3 {
		boolean a(b_2 pScene, org.anddev.andengine.e.a.a_2 pSceneTouchEvent);
	}

	/** ITouchArea: hit-tested in scene coordinates */
	public interface c_2 {
		boolean contains(float pX, float pY);

		boolean onAreaTouched(org.anddev.andengine.e.a.a_2 pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final CopyOnWriteArrayList<c_2> mTouchAreas = new CopyOnWriteArrayList<c_2>();
	private b_3 mOnSceneTouchListener;
	private a_2 mOnAreaTouchListener;
	private org.anddev.andengine.d.c.a.e mBackground;
	private boolean mFrontToBack, mTouchAreaBinding, mSceneListenerBinding;
	private c_2 mBoundTouchArea;
	private b_3 mBoundSceneListener;

	public b_2() {
	}

	/** setOnSceneTouchListener */
	public void a(b_3 pListener) { mOnSceneTouchListener = pListener; }
	/** setOnAreaTouchListener */
	public void a(a_2 pListener) { mOnAreaTouchListener = pListener; }
	/** setBackground */
	public void a(org.anddev.andengine.d.c.a.e pBackground) { mBackground = pBackground; }
	/** registerTouchArea */
	public void d(c_2 pTouchArea) { mTouchAreas.add(pTouchArea); }
	/** unregisterTouchArea */
	public boolean e(c_2 pTouchArea) { return mTouchAreas.remove(pTouchArea); }

	/** clearTouchAreas */
	public void EW() {
		mTouchAreas.clear();
		mBoundTouchArea = null;
	}

	/** setOnAreaTouchTraversalFrontToBack: the area registered last is asked first */
	public void EV() { mFrontToBack = true; }

	/** clearChildScene: this stand-in's scenes never get a child scene, so there is none to clear */
	public void EU() {
	}

	/** setTouchAreaBindingEnabled: the area that took a DOWN gets the rest of that gesture */
	public void bH(boolean pEnabled) { mTouchAreaBinding = pEnabled; }
	/** setOnSceneTouchListenerBindingEnabled: likewise for the scene-touch listener */
	public void bI(boolean pEnabled) { mSceneListenerBinding = pEnabled; }

	/** Navigation hook of the game's scenes; the engine never calls it. */
	public void back() {
	}

	/** onSceneTouchEvent: the engine hands every touch here, in this scene's coordinates. */
	public boolean b(org.anddev.andengine.e.a.a_2 pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
		final boolean down = pSceneTouchEvent.Fe();
		final boolean last = pSceneTouchEvent.Ff() || pSceneTouchEvent.getAction() == MotionEvent.ACTION_CANCEL;
		if (!down && mBoundTouchArea != null) {
			final c_2 area = mBoundTouchArea;
			if (last) {
				mBoundTouchArea = null;
			}
			if (onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				return true;
			}
		}
		if (!down && mBoundSceneListener != null) {
			final b_3 listener = mBoundSceneListener;
			if (last) {
				mBoundSceneListener = null;
			}
			if (listener.a(this, pSceneTouchEvent)) {
				return true;
			}
		}
		final Object[] areas = mTouchAreas.toArray();
		for (int i = 0; i < areas.length; i++) {
			final c_2 area = (c_2) areas[mFrontToBack ? areas.length - 1 - i : i];
			if (area.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				if (mTouchAreaBinding && down) {
					mBoundTouchArea = area;
				}
				return true;
			}
		}
		if (mOnSceneTouchListener != null) {
			final boolean handled = mOnSceneTouchListener.a(this, pSceneTouchEvent);
			if (handled && mSceneListenerBinding && down) {
				mBoundSceneListener = mOnSceneTouchListener;
			}
			return handled;
		}
		return false;
	}

	private boolean onAreaTouchEvent(org.anddev.andengine.e.a.a_2 pSceneTouchEvent, float pX, float pY, c_2 pArea) {
		float[] local = { pX, pY };
		if (pArea instanceof org.anddev.andengine.d.a_2) {
			local = ((org.anddev.andengine.d.a_2) pArea).convertSceneToLocalCoordinates(pX, pY);
		}
		if (pArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		return mOnAreaTouchListener != null && mOnAreaTouchListener.a(pSceneTouchEvent, pArea, local[0], local[1]);
	}
}
