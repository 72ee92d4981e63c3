/*
 * Turns touch input into horizontal drag-and-fling motion for a scene node. onAreaTouched records
 * positions and times, decides when movement counts as a drag, and builds up velocity from finger
 * speed. onManagedUpdate then integrates that velocity each frame, with a constant pull against
 * the motion, an edge force from pullOffset, and a press cooldown that stops motion when the
 * finger holds still. The arithmetic methods of Vector2 change the receiver and return it, so
 * chains reuse the preallocated fields. Subclasses react through the onPress, onRelease, onTap and
 * onStop hooks.
 */
package com.xy.kom.dialog;

import com.xy.kom.scene.SceneNode;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * An x-directional draggable sprite that has reactions
 * to different status and support tap event
 */
public class DraggableSprite extends SceneNode {
	public static class Vector2 {
		public Vector2(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float x, y;

		public Vector2 scale(float factor) {
			x *= factor;
			y *= factor;
			return this;
		}

		/**
		 * Zero components stay zero, so a zero vector gives (0,0) rather than NaN; for example,
		 * (3,4) becomes (0.6,0.8).
		 */
		public Vector2 normalize() {
			float len = getLength();
			x = (x == 0) ? 0 : (x / len);
			y = (y == 0) ? 0 : (y / len);
			return this;
		}

		public float getLength() {
			return (float) Math.sqrt(x * x + y * y);
		}

		public Vector2 subtract(Vector2 v) {
			x -= v.x;
			y -= v.y;
			return this;
		}

		public Vector2 add(Vector2 v) {
			x += v.x;
			y += v.y;
			return this;
		}

		public Vector2 multiply(Vector2 v) {
			x *= v.x;
			y *= v.y;
			return this;
		}

		public Vector2 set(Vector2 v) {
			x = v.x;
			y = v.y;
			return this;
		}

		public Vector2 setXY(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}

		public boolean isShorterOrEqual(Vector2 v) {
			return Math.pow(x, 2) + Math.pow(y, 2) <= Math.pow(v.x, 2)
					+ Math.pow(v.y, 2);
		}

		/**
		 * Compares x/y ratios, then y/x ratios, using the sign of the lone component when the
		 * divisor is zero, and both pairs must match. For example, (2,0) against (5,0) gives
		 * ratios 1 and 1, then 0 and 0, so the result is true; (2,0) against (-5,0) gives 1
		 * against -1, so it is false.
		 */
		public boolean sameDirection(Vector2 v) {
			float ratio = 0, otherRatio = 0;
			if (y != 0)
				ratio = x / y;
			else
				ratio = (x == 0) ? 0 : x / Math.abs(x);
			if (v.y != 0)
				otherRatio = v.x / v.y;
			else
				otherRatio = (v.x == 0) ? 0 : v.x / Math.abs(v.x);
			if (ratio == otherRatio) {
				ratio = 0;
				otherRatio = 0;
				if (x != 0)
					ratio = y / x;
				else
					ratio = (y == 0) ? 0 : y / Math.abs(y);
				if (v.x != 0)
					otherRatio = v.y / v.x;
				else
					otherRatio = (v.y == 0) ? 0 : v.y / Math.abs(v.y);
				if (ratio == otherRatio)
					return true;
			}
			return false;
		}

		/**
		 * True when either magnitude exceeds v's; tested against zero, this means the vector is
		 * non-zero.
		 */
		public boolean isBeyond(Vector2 v) {
            return Math.abs(x) > Math.abs(v.x) || Math.abs(y) > Math.abs(v.y);
		}

		public Vector2 divide(float divisor) {
			x /= divisor;
			y /= divisor;
			return this;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(x);
			result = prime * result + Float.floatToIntBits(y);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Vector2 other = (Vector2) obj;
			// Comparing raw bits treats 0.0f and -0.0f as different and NaN as equal to itself,
			// matching hashCode.
			if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
				return false;
			if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
				return false;
			return true;
		}

		public boolean isWithin(Vector2 v) {
            return Math.abs(x) <= Math.abs(v.x) && Math.abs(y) <= Math.abs(v.y);
		}

		public boolean isWithinStrict(Vector2 v) {
            return Math.abs(x) < Math.abs(v.x) && Math.abs(y) < Math.abs(v.y);
		}

		@Override
		public String toString() {
			return "Vector [x=" + x + ", y=" + y + "]";
		}
	}

	// user control vars
	protected final Vector2 touchPos = new Vector2(0, 0);
	protected final Vector2 lastTouchPos = new Vector2(0, 0);
	protected final Vector2 dragStart = new Vector2(0, 0);
	protected final Vector2 origin = new Vector2(0, 0);
	protected final Vector2 pullOffset = new Vector2(0, 0);
	// 0:pulldown, 1:released and now sliding
	protected int phase = 1;
	protected boolean pulled = false;
	protected boolean enabled = true;
	/**
	 * Size of the opposing pull on motion above threshold, and the size up to which a lone force
	 * is ignored.
	 */
	protected final Vector2 springLimit = new Vector2(50, 0);
	// math vars
	protected final long holdTime = 20;
	protected final Vector2 zero = new Vector2(0, 0);
	protected final Vector2 threshold = new Vector2(20, 20);
	protected final Vector2 springOffset = new Vector2(30, 0);
	protected final float maxSpeed = 1300f;
	protected final Vector2 axis = new Vector2(1, 0);
	protected final float dragThreshold=30;
	protected final float stopThreshold=8;
	protected final Vector2 friction = new Vector2(75, 75);
	protected final Vector2 springPull = new Vector2(0, 0);
	protected final Vector2 force = new Vector2(0, 0);
	protected final Vector2 totalAccel = new Vector2(0, 0);
	protected final Vector2 velocity = new Vector2(0, 0);
	protected final Vector2 dampedAccel = new Vector2(0, 0);
	protected final Vector2 displacement = new Vector2(0, 0);
	// tmp var
	protected final Vector2 tempVector = new Vector2(0, 0);
	// vars that can be tuned
	protected final float damping = 0.1f;
	/**
	 * Cooldown time in seconds after drag on view
	 */
	protected float cooldown = 0;
	protected final float restitution = 0.3f;
	protected final float edgeFactor = 0.4f;
	protected final float edgeLimit = 50f;
	protected long lastTouchTime = 0;
	protected long currentTime = 0;
	protected float speedFactor = 2.5f;

	public DraggableSprite(float px, float py) {
		super(px, py);
		origin.setXY(px, py);
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	@Override
	public boolean contains(float px, float py) {
		// Accepts every point, so move events are never filtered by position unless a subclass
		// overrides this.
		return true;
	}

	protected void onTap(float px, float py) {
	}

	protected void onPress(float px, float py) {
	}

	protected void onRelease(float px, float py) {
	}

	@Override
	public final boolean onAreaTouched(TouchEvent touchEvent, float x, float y) {
		// Dragging uses the motion event's own coordinates, while the hooks receive the
		// TouchEvent's coordinates.
		touchPos.setXY(touchEvent.getMotionEvent().getX(), touchEvent.getMotionEvent().getY());
		currentTime = System.currentTimeMillis();
		if (touchEvent.isActionDown()) {
			phase = 0;
			// If the finger stays down until onManagedUpdate counts 0.4 s off this cooldown, the
			// velocity is zeroed, so pressing and holding stops a fling.
			cooldown = 0.4f;
			pulled = false;
			lastTouchPos.set(touchPos);
			dragStart.set(touchPos);
			lastTouchTime = currentTime;
			this.onPress(touchEvent.getX(), touchEvent.getY());
		} else if (touchEvent.isActionMove() && enabled) {
			// Moving resets the cooldown to a long value so a drag is not stopped; a move below
			// stopThreshold lowers it to 0.3 s.
			cooldown = 50;
			if (this.contains(touchEvent.getX(), touchEvent.getY())) {
				// Horizontal travel must exceed 30 px before a drag starts; until then
				// lastTouchPos stays at the press point, so the travel adds up across samples.
				if (!pulled) {
					if (tempVector.set(touchPos).subtract(lastTouchPos)
							.multiply(axis).getLength() > dragThreshold) {
						pulled = true;
					}
				}
				if (!pulled) {
					return true;
				}
                if (tempVector.set(touchPos).subtract(lastTouchPos).multiply(axis).getLength() < stopThreshold) {
                    cooldown = 0.3f;
                }
				if (currentTime - lastTouchTime <= holdTime) {
					return true;
				}
				// Sample speed in px/s: a 40 px move over 20 ms gives 40*1000/(20*2.5)=800. This
				// is added to the old velocity, masked to x, and the sum is halved, so from rest
				// the velocity becomes 400.
				velocity.add(tempVector.set(touchPos).subtract(lastTouchPos)
						.scale(1000f).divide((currentTime - lastTouchTime) * speedFactor))
						.multiply(axis).divide(2f);
			}
			lastTouchPos.set(touchPos);
			lastTouchTime = currentTime;
		} else if (touchEvent.isActionUp()) {
			this.onRelease(touchEvent.getX(), touchEvent.getY());
			if (!pulled) {
				this.onTap(touchEvent.getX(), touchEvent.getY());
			} else {
				// Caps the fling speed, so 2000 px/s becomes 1300.
				if (tempVector.set(velocity).getLength() > maxSpeed)
					velocity.normalize().scale(maxSpeed);
			}
			pulled = false;
			phase = 1;
		}
		return true;
	}

	@Override
	protected final void onManagedUpdate(float secs) {
		// Zeroing happens only while still pressed; after release the sprite coasts freely.
		if (cooldown <= 0) {
			if (phase == 0) {
				velocity.set(zero);
				dampedAccel.set(zero);
				force.set(zero);
			}
		}
		if (cooldown >= 0) {
			if (phase == 0) {
				cooldown -= secs;
			}
		}

		// setPosition calls resetOffset, so the move at the end of this method clears pullOffset;
		// a force arises only from an offset set after that.
		if (pullOffset.isBeyond(zero)) {
			force.set(springOffset).multiply(pullOffset).multiply(axis);
		} else {
			force.set(zero);
		}
		// slide using simplified physics model
		if (velocity.isWithin(threshold))
			springPull.set(zero);
		else
			springPull.set(velocity).multiply(axis).normalize().multiply(springLimit).scale(-1);
		totalAccel.set(zero);
		totalAccel.add(force);
		totalAccel.add(springPull);
		// A force alone no larger than springLimit is dropped.
		if (springPull.equals(zero) && totalAccel.isShorterOrEqual(springLimit)) {
			totalAccel.set(zero);
		}
		if (totalAccel.equals(zero) && velocity.isWithinStrict(threshold))
			velocity.set(zero);
		// Dividing by damping 0.1 multiplies the acceleration by 10, so the pull of 50 slows
		// motion by 500 px/s each second, and a 1300 px/s fling stops in about 2.6 s.
		dampedAccel.set(totalAccel).divide(damping);
        velocity.add(dampedAccel.scale(secs));
        // When an edge force exists and the velocity points its way, the force sets the motion and
        // the velocity is set to threshold speed along it; while pressed, the displacement is
        // zero.
        if (pullOffset.isBeyond(zero) && velocity.sameDirection(force)) {
			if (phase != 0)
				displacement.set(force).normalize().multiply(friction).add(force).scale(secs);
			else
				displacement.set(zero);
			velocity.set(force).normalize().multiply(threshold);
		} else {
			if (totalAccel.equals(zero) && velocity.isWithin(threshold)) {
				velocity.set(zero);
			}
			displacement.set(velocity).scale(secs);
		}
		
		// Any movement marks the sprite as pulled, so releasing while it still slides counts as a
		// drag, not a tap.
		if (displacement.isBeyond(zero)) {
			pulled = true;
		}
		this.setPosition(getX() + displacement.x, getY() + displacement.y);
		// Once released, onStop runs on every frame in which the velocity stays zero, not just
		// once.
		if (velocity.equals(zero) && phase == 1) {
			this.onStop();
		}
		super.onManagedUpdate(secs);
	}

	protected void onStop() {

	}

	@Override
	public final void setPosition(float x, float y) {
		super.setPosition(x, y);
		resetOffset();
	}

	@Override
	public void setVisible(boolean bVisible) {
		// Hidden sprites also skip updates, so their motion pauses.
		super.setVisible(bVisible);
		this.setIgnoreUpdate(!bVisible);
	}

	protected void resetOffset() {
		pullOffset.setXY(0, 0);
	}
}
