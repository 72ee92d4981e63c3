package com.melverio.andplugin;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Self-handling touch button over a PlistComposedTextureRegion. A touch going down shows the
 * pressed face (tile 1) unless animation is disabled or the button has a single frame; the touch
 * ending inside the button returns it to the off tile and then runs the click task, unless the
 * task is disabled. A disabled button keeps whatever face its owner set (e.g. a disabled tile).
 */
public class ComposedAnimatedButton extends ComposedAnimatedSprite {
	private Runnable _clickTask;
	private boolean _enableTask = true;
	private boolean _enableAnimated = true;
	private int _offTileIndex;
	private int _areaExtend;
	private boolean _pressed;

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pRegion) {
		this(pX, pY, pRegion, null);
	}

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pRegion, Runnable clickTask) {
		super(pX, pY, pRegion);
		_clickTask = clickTask;
	}

	public void setClickTask(Runnable clickTask) {
		_clickTask = clickTask;
	}

	/** Whether a tap runs the click task. */
	public void setEnableTask(boolean enable) {
		_enableTask = enable;
	}

	/** Whether pressing swaps to the pressed face and releasing back to the off tile. */
	public void setEnableAnimated(boolean enable) {
		_enableAnimated = enable;
	}

	/** The tile shown when the button is released. */
	public void setOffTileIndex(int tileIndex) {
		_offTileIndex = tileIndex;
	}

	public void setFrameCount(int count) {
		frameCount = count;
	}

	/** Widens the touch area by this many pixels on every side. */
	public void setAreaExtend(int extend) {
		_areaExtend = extend;
	}

	public void onPressDown() {
		if (_enableAnimated && frameCount > 1) {
			setCurrentTileIndex(1);
		}
	}

	public void onPressUp() {
		if (_enableAnimated) {
			setCurrentTileIndex(_offTileIndex);
		}
	}

	@Override
	public boolean contains(float pX, float pY) {
		if (_areaExtend == 0) {
			return super.contains(pX, pY);
		}
		float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= -_areaExtend && local[1] >= -_areaExtend
				&& local[0] < getWidth() + _areaExtend && local[1] < getHeight() + _areaExtend;
	}

	/** Follows one gesture: down presses, a move shows whether it is still inside, up clicks when inside. */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()) {
			_pressed = true;
			onPressDown();
		} else if (_pressed) {
			boolean inside = contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			if (pSceneTouchEvent.isActionMove()) {
				if (inside) {
					onPressDown();
				} else {
					onPressUp();
				}
			} else {
				_pressed = false;
				onPressUp();
				if (pSceneTouchEvent.isActionUp() && inside && _enableTask && _clickTask != null) {
					_clickTask.run();
				}
			}
		}
		return true;
	}
}
