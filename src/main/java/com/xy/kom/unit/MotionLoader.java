/*
 * Loads skeletal motion data into the shared FlashMotionCache and turns each motion's keyframes
 * into AndEngine entity modifiers, each in a normal and a horizontally mirrored form. init must
 * run first: it stores the AssetManager, restores the cache from a serialized asset or, if that
 * fails, parses each motion XML and saves the cache to an app-private file, then precomputes
 * per-subtype pivot and geometric-center points. buildKeyFrames later reads one motion from the
 * cache and splits its frames by frame index into intro, frame 24, phase, reset, loop and end
 * segments. isValidMotion and getMotionInfo hold the rules for which type, subtype and motion
 * combinations exist, and every path-building method reuses the static pathBuilder.
 */
package com.xy.kom.unit;

import android.content.res.AssetManager;

import com.melverio.andplugin.FlashMotionCache;
import com.melverio.andplugin.FlashMotionCache.KeyFrameInfo;
import com.melverio.andplugin.FlashMotionCache.MotionInfo;
import com.xy.infinitewar.GameActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.util.modifier.IModifier;

public abstract class MotionLoader {
	
	/**
	 * Set by init; loadMotionData and loadMotionFiles read it, so both need init to have run
	 * first.
	 */
	protected static AssetManager assets;
	
	/**
	 * Per-subtype point tables filled by initAll through loadPoints, indexed by subtype; a pivot
	 * is the bone's pX/pY and a center is its computed geometric point.
	 */
	protected static final Point2D[] humanoidHeadPivots = new Point2D[8];
	protected static final Point2D[] humanoidHeadCenters = new Point2D[8];
	
	protected static final Point2D[] humanoidBodyPivots = new Point2D[8];
	protected static final Point2D[] humanoidBodyCenters = new Point2D[8];
	
	protected static final Point2D[] humanoidHandPivots = new Point2D[8];
	protected static final Point2D[] humanoidHandCenters = new Point2D[8];
	
	protected static final Point2D[] quadrupedHeadPivots = new Point2D[8];
	protected static final Point2D[] quadrupedHeadCenters = new Point2D[8];
	
	protected static final Point2D[] quadrupedBodyPivots = new Point2D[8];
	protected static final Point2D[] quadrupedBodyCenters = new Point2D[8];
	
	protected static final Point2D[] dragonHeadPivots = new Point2D[4];
	protected static final Point2D[] dragonHeadCenters = new Point2D[4];
	
	protected static final Point2D[] dragonBodyPivots = new Point2D[4];
	protected static final Point2D[] dragonBodyCenters = new Point2D[4];
	
	/**
	 * Indexed by type: the phase segment covers frame indices 25 up to 24 + phaseFrames[type], for
	 * example 25..53 for type 0.
	 */
	public static final float[] phaseFrames = new float[] { 29, 21, 36 };
	public static final float[] phaseFramesAlt = new float[] { 41, 21, 36 };
	
	/**
	 * Indexed by type: loop frames lie below this index, and the first frame at or past it becomes
	 * the reset step.
	 */
	public static final int[] loopLengths = new int[] { 96, 68, 61 };
	
	/**
	 * Type 2 has only four subtypes, hence the four-slot dragon arrays. The motion cache must be
	 * filled before this runs.
	 */
	protected static void initAll() {
		// The third argument is a bone index into allBones: 0 for heads, 2 for bodies and 7 for
		// hands, and only type 0 gets hand points.
		loadPoints(0, 8, 0, humanoidHeadPivots, humanoidHeadCenters);		
		loadPoints(1, 8, 0, quadrupedHeadPivots, quadrupedHeadCenters);
		loadPoints(2, 4, 0, dragonHeadPivots, dragonHeadCenters);		
		loadPoints(0, 8, 2, humanoidBodyPivots, humanoidBodyCenters);
		loadPoints(1, 8, 2, quadrupedBodyPivots, quadrupedBodyCenters);
		loadPoints(2, 4, 2, dragonBodyPivots, dragonBodyCenters);		
		loadPoints(0, 8, 7, humanoidHandPivots, humanoidHandCenters);
	}
	
	/**
	 * Cleared with setLength(0) before each path is built, so text from an earlier path never
	 * leaks into the next key.
	 */
	protected final static StringBuffer pathBuilder = new StringBuffer();

	/**
	 * For each subtype, looks up "<name>_<bone>.xml" in the cache, which must already hold that
	 * key. The center is width * geomPointX + left, e.g. width 40, geomPointX 0.5, left -10 gives
	 * x = 10. A null saveGeomCenters stores pivots only.
	 */
	protected static void loadPoints(int type, int numSubtype, int viewIndex,
			Point2D[] savePivots, Point2D[] saveGeomCenters) {
		String[] names = BattleConfig.allNames[type];
		String[] bones = BattleConfig.allBones[type];
				
		for (int i = 0; i < numSubtype; i ++) {			
			pathBuilder.setLength(0);
			pathBuilder.append(names[i]).append("_").append(bones[viewIndex]).append(".xml");

			MotionInfo info = FlashMotionCache.INSTANCE.getMotionInfos(pathBuilder.toString());
			
			float geomPointX = info.width * info.geomPointX + info.left;
			float geomPointY = info.height * info.geomPointY + info.top;
			
			float pointOffsetX = info.pX;
			float pointOffsetY = info.pY;
			
			savePivots[i] = new Point2D();
			savePivots[i].x = pointOffsetX;
			savePivots[i].y = pointOffsetY;
			if (saveGeomCenters != null) {
				saveGeomCenters[i] = new Point2D();
				saveGeomCenters[i].x = geomPointX;
				saveGeomCenters[i].y = geomPointY;
			}
		}
	}
	
	/**
	 * Returns twelve slots, even for normal and odd for mirrored: 0/1 intro, 2/3 phase, 4/5 loop,
	 * 6/7 end, 8/9 frame 24, 10/11 reset. A segment with no frames stays null. Returns null for an
	 * invalid motion or a cache miss, and treats a speed of zero or less as 1.
	 */
	protected static IEntityModifier[][] buildKeyFrames(int type, int subType, int viewIndex, float speed, boolean buildBulletLoop) {
		IEntityModifier[][] segments = new IEntityModifier[12][];
		
		if (speed <= 0) {
			speed = 1;
		}
		
		if (!isValidMotion(type, subType, viewIndex)) {
			return null;
		}
		
		MotionInfo info = getMotionInfo(type, subType, viewIndex);
		if (info == null) {
			return null;
		}
		
		final int length = info.keyFrameCache.size();
		
		// The last emitted rotation and scale, so each new modifier starts where the previous one
		// ended rather than at the frame's stored value.
		float tempAngle = info.pRotation;
		float histScaleX = info.pScaleX;
		float histScaleY = info.pScaleY;
		
		
		int introStart = 0;
		int phaseStart = 0;
		int loopStart = 0;
		int endStart = 0;
		
		int introCount = 0;
		int phaseCount = 0;
		int loopCount = 0;
		int endCount = 0;
		
		// Index of the last placed frame, used to turn index gaps into durations.
		int lastKeyframe = 0;
		boolean resetCounted = false;
		
		// Count the keyframes of each segment (intro, phase, loop, end) and remember where each one starts
		for (int j = 0; j < length; j ++) {
			KeyFrameInfo frame = info.keyFrameCache.get(j);
			if (frame.index == 0) continue;
			if (frame.index < 24) {
				introCount ++;
				if (introStart == 0) {
					introStart = j;
				}
			} else if (frame.index != 24) {
				// Segments by frame index, for type 0 (phase 29, loop 96): 1..23 intro, 24 a
				// single frame, 25..53 phase, 54 skipped, 55..95 loop, 96 skipped, 97..200 end.
				// The first frame from 96 on is the reset step, skipped even when it is not 96.
				// Index 0 is the base pose and is never counted.
				if (frame.index <= phaseFrames[type] + 24) {
					phaseCount ++;
					if (phaseStart == 0) {
						phaseStart = j;
					}
				} else if (!resetCounted && frame.index >= loopLengths[type]) {
					resetCounted = true;
				} else if (frame.index != phaseFrames[type] + 24 + 1) {
					if (frame.index < loopLengths[type]) {
						loopCount ++;
						if (loopStart == 0) {
							loopStart = j;
						}
					} else if (frame.index != loopLengths[type] && frame.index <= 200) {
						endCount ++;
						if (endStart == 0) {
							endStart = j;
						}
					}
				}
			}
		}
		
		IEntityModifier[] intro = null;
		IEntityModifier[] mirroredIntro = null;
		IEntityModifier[] phase = null;
		IEntityModifier[] mirroredPhase = null;
		IEntityModifier[] loop = null;
		IEntityModifier[] mirroredLoop = null;
		IEntityModifier[] end = null;
		IEntityModifier[] mirroredEnd = null;
		
		IEntityModifier[] frame24 = null;
		IEntityModifier[] mirroredFrame24 = null;
		IEntityModifier[] reset = null;
		IEntityModifier[] mirroredReset = null;
		
		// The counting pass sizes each array exactly, so the filling pass must place one step per
		// counted frame.
		if (introCount > 0) {
			intro = new IEntityModifier[introCount];
			mirroredIntro = new IEntityModifier[introCount];
		}
		
		if (phaseCount > 0) {
			phase = new IEntityModifier[phaseCount];
			mirroredPhase = new IEntityModifier[phaseCount];
		}
		
		if (loopCount > 0) {
			loop = new IEntityModifier[loopCount];
			mirroredLoop = new IEntityModifier[loopCount];
		}
		
		if (endCount > 0) {
			end = new IEntityModifier[endCount];
			mirroredEnd = new IEntityModifier[endCount];
		}
		
		boolean resetDone = false;
		
		// Starts at 1 because every step is a delta from the frame before it, and frame 0 is the
		// base pose.
		for (int j = 1; j < length; j ++) {
			KeyFrameInfo previous = info.keyFrameCache.get(j-1);
			KeyFrameInfo frame = info.keyFrameCache.get(j);
			
			
			if (frame.index == 0) continue;
			
			int idx = frame.index;
			// The first frame past the loop returns to the initial pose
			if (!resetDone && idx >= loopLengths[type]) {
				// The reset step targets frame 0, so its deltas lead back to the base pose, while
				// previous stays the real preceding frame.
				frame = info.keyFrameCache.get(0);
			}
			
			// A scale of zero is read as 1, so neither the deltas nor the targets collapse an
			// entity to nothing.
			if (frame.pScaleX == 0) {
				frame.pScaleX = 1;
			}
			if (frame.pScaleY == 0) {
				frame.pScaleY = 1;
			}
			
			if (previous.pScaleX == 0) {
				previous.pScaleX = 1;
			}
			if (previous.pScaleY == 0) {
				previous.pScaleY = 1;
			}
			
			// Example: idx 30 after lastKeyframe 24 gives 6/24 = 0.25 s, and speed 2 makes it 0.5
			// s, so a larger speed plays slower.
			float duration = (idx - lastKeyframe) / 24.0f;
			
			float stepTime = duration * speed;
			
			// The reset always lasts one frame, 1/24 s times speed, however far its index lies
			// from the last keyframe.
			if (!resetDone && idx >= loopLengths[type]) {
				stepTime = (1.0f/24.0f) * speed;
			} else if (idx > loopLengths[type]) {
				// frames after the loop are not scaled by the speed
				stepTime = duration;
			}
			
			RotationModifier rotation = null;
			RotationModifier mirroredRotation = null;
			
			// View 1 always gets a rotation; other views get one only outside a bullet loop, when
			// the frame's rotation is not 360 and the angle moves by at least one degree. The
			// mirrored copy negates both angles.
			if (viewIndex == 1 || (!buildBulletLoop && frame.rotation != 360
					&& Math.abs(info.pRotation + frame.rotation - tempAngle) >= 1)) {
				float finalAngle = info.pRotation + frame.rotation;
				
				rotation = new RotationModifier(stepTime, tempAngle, finalAngle);
				mirroredRotation = new RotationModifier(stepTime, -(tempAngle), -(finalAngle));
				
				// The reset does not update tempAngle, so the step after it still starts from the
				// angle held before the reset.
				if (!resetDone && idx >= loopLengths[type]) {
				} else {
					tempAngle = finalAngle;	
				}
			}
			
			MoveByModifier move = null;
			MoveByModifier mirroredMove = null;
			
			// Moves below 0.1 on both axes are dropped; the mirrored move negates only x.
			if (Math.abs(frame.pX - previous.pX) >= 0.1F || Math.abs(frame.pY - previous.pY) >= 0.1F) {
				move = new MoveByModifier(stepTime
						, frame.pX - previous.pX
						, frame.pY - previous.pY
						);
				
				mirroredMove = new MoveByModifier(stepTime
						, -(frame.pX - previous.pX)
						, frame.pY - previous.pY
						);
			}
			
			ScaleModifier scale = null;
			ScaleModifier mirroredScale = null;
			
			// Scale changes below 0.02 are dropped. The target is the frame scale times the
			// motion's base scale, and the mirrored side shares the same instance because a
			// horizontal flip leaves scale unchanged.
			if (Math.abs(frame.pScaleX - previous.pScaleX) >= 0.02F 
					|| Math.abs(frame.pScaleY - previous.pScaleY) >= 0.02F) {
				float nowScaleX = frame.pScaleX * info.pScaleX;
				float nowScaleY = frame.pScaleY * info.pScaleY;
				
				scale = new ScaleModifier(stepTime,
						histScaleX,
						nowScaleX,
						histScaleY,
						nowScaleY);
				
				mirroredScale = scale;

				// As with rotation, the reset leaves histScaleX and histScaleY at their pre-reset
				// values.
				if (!resetDone && idx >= loopLengths[type]) {
				} else {	
					histScaleX = nowScaleX;
					histScaleY = nowScaleY;
				}
			}
			
			IEntityModifier fade = null;
			IEntityModifier mirroredFade = null;
			
			// A fade replaces every other change in its step. Entering a blank frame fades out and
			// hides the entity at the end, while leaving one fades in and restores visibility and
			// alpha 1. Two blank frames in a row get no fade and fall through to the other
			// modifiers.
			if (frame.bBlank) {
				if (!previous.bBlank) {
					fade = new FadeOutModifier(stepTime,  new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pEntity) {
							pEntity.setVisible(false);
						}

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pEntity) {
						}

					});
					
					mirroredFade = fade;
				}
			} else if (previous.bBlank) {
				fade = new FadeInModifier(stepTime,  new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pEntity) {
						pEntity.setVisible(true);
						pEntity.setAlpha(1);
					}

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pEntity) {
					}

				});
				
				mirroredFade = fade;
			}
			
			IEntityModifier step = null;
			IEntityModifier mirroredStep = null;
			
			if (fade != null) {
				step = fade;
				mirroredStep = mirroredFade;
			} else {				
				// Every present change runs together for the same stepTime, and the mirrored step
				// combines the mirrored counterparts in the same way.
				if (rotation != null && move != null && scale != null) {
					step = new ParallelEntityModifier(rotation
							,move
							,scale);
					
					mirroredStep = new ParallelEntityModifier(mirroredRotation
							, mirroredMove
							, mirroredScale);
				} else if (rotation != null && move != null){
					step = new ParallelEntityModifier(move
							,rotation);
					
					mirroredStep = new ParallelEntityModifier(mirroredRotation
							, mirroredMove);
				} else if (rotation != null && scale != null) {
					step = new ParallelEntityModifier(rotation, scale);
					mirroredStep = new ParallelEntityModifier(mirroredRotation, mirroredScale);
				} else if (move != null && scale != null) {
					step = new ParallelEntityModifier(move, scale);
					mirroredStep = new ParallelEntityModifier(mirroredMove, mirroredScale);
				} else if (rotation != null) {
					step = rotation;
					mirroredStep = mirroredRotation;
				} else if (move != null) {
					step = move;
					mirroredStep = mirroredMove;
				} else if (scale != null) {
					step = scale;
					mirroredStep = mirroredScale;
				} else {
					// A step with no change still gets an element built from stepTime, so the timing of
					// later frames holds.
					step = new DelayModifier(stepTime);
					mirroredStep = step;
				}
			}
			
			if (idx < 24) {
				// j minus the segment's start indexes each segment array from 0; this relies on the counting pass
				// finding the same frames in the same order.
				intro[j - introStart] = step;
				mirroredIntro[j - introStart] = mirroredStep;
			} else if (idx == 24) {
				frame24 = new IEntityModifier[] { step };
				mirroredFrame24 = new IEntityModifier[] { mirroredStep };
			} else if (idx <= phaseFrames[type] + 24) {
				phase[j - phaseStart] = step;
				mirroredPhase[j - phaseStart] = mirroredStep;
			} else if (!resetDone && idx >= loopLengths[type]) {
				reset = new IEntityModifier[] { step };
				mirroredReset = new IEntityModifier[] { mirroredStep };
				
				resetDone = true;
			} else if (idx != phaseFrames[type] + 24 + 1) {
				if (idx < loopLengths[type]) {
					loop[j - loopStart] = step;
					mirroredLoop[j - loopStart] = mirroredStep;
				} else if (idx > loopLengths[type] && idx <= 200) {					
					end[j - endStart] = step;
					mirroredEnd[j - endStart] = mirroredStep;
				} else {
					// a frame exactly at the loop end, or past 200, keeps the previous keyframe as
					// reference
					continue;
				}
			}
			// Skipped by the continue above, so a frame placed nowhere does not shift the
			// reference for the next duration.
			lastKeyframe = idx;
		}

		segments[0] = intro;
		segments[1] = mirroredIntro;
		segments[2] = phase;
		segments[3] = mirroredPhase;
		segments[4] = loop;
		segments[5] = mirroredLoop;
		segments[6] = end;
		segments[7] = mirroredEnd;
		segments[8] = frame24;
		segments[9] = mirroredFrame24;
		segments[10] = reset;
		segments[11] = mirroredReset;
		
		return segments;
	}

	/**
	 * Order matters: assets must be set before loading, and the cache must be full before initAll
	 * reads points from it.
	 */
	public static void init(GameActivity parent) {
		assets = parent.getAssets();
		
		loadMotionData(parent);
		
		initAll();
	}

	/**
	 * Reads the serialized cache from assets. On an IOException it parses the XML files for types
	 * 0, 1 and 2 with 23, 27 and 32 motions respectively, then writes the cache to an app-private
	 * file (mode 0), only printing any further write failure.
	 */
	protected static void loadMotionData(GameActivity parent) {
		try {
			InputStream is = assets.open("gfx/xml/AllMotions.oos");
			try {
				FlashMotionCache.INSTANCE.restoreMotionData(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			loadMotionFiles(0, 8, 23);
			loadMotionFiles(1, 8, 27);
			loadMotionFiles(2, 4, 32);
			
			try {
				FileOutputStream fos = parent.openFileOutput("AllMotions.oos", 0);
				try {
					FlashMotionCache.INSTANCE.saveMotionData(fos);
				} finally {
					fos.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * For each subtype and motion number below numMotion, skips invalid combinations, builds the
	 * folder gfx/xml/<name>/ and file <name>_<bone>.xml, then applies per-motion rules whose keys
	 * must match those in getMotionInfo.
	 */
	protected static void loadMotionFiles(int type, int numSubtype, int numMotion) {		
		String[] names = BattleConfig.allNames[type];
		String[] bones = BattleConfig.allBones[type];
				
		for (int i = 0; i < numSubtype; i ++) {			
			for (int motion = 0; motion < numMotion; motion ++) {
				if (!isValidMotion(type, i, motion)) {
					continue;
				}

				pathBuilder.setLength(0);
				pathBuilder.append("gfx/xml/").append(names[i]).append("/");
				String folder = pathBuilder.toString();
				
				pathBuilder.setLength(0);
				pathBuilder.append(names[i]).append("_").append(bones[motion]).append(".xml");
				
				String file = pathBuilder.toString();
				
				// Motion 15 loads from the unit's own folder only for type 2; for type 0 only
				// subtype 3 loads, from a shared file; every other case loads nothing.
				if (motion == 15) {
					if (type == 0) {
						if (i == 3) {
						    FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/Gorilla/", "Gorilla_attack_1.xml");
                            continue;
						} else {
							continue;
						}
					} else if (type != 2) {
						continue;
					}   	
				} else if (motion == 14) {
					continue;
				} else if (motion == 16) {
					if (type == 2 || !isValidMotion(type, i, motion)) {
						continue;
					}
				} else if (motion == 17) {
					if (type == 2 || !isValidMotion(type, i, motion)) {
						continue;
					}
				} else if (motion == 18) {
					// Motions 18 to 21 load shared effect files from gfx/xml/, requested again for
					// every subtype that reaches them.
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "Blood.xml");
                    continue;
				} else if (motion == 19) {
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "ghost.xml");
                    continue;
				} else if (motion == 20) {
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "die_effect.xml");
                    continue;
				} else if (motion == 21) {
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "die_blood.xml");
                    continue;
				}
				
				FlashMotionCache.INSTANCE.initMotionInfos(assets, folder, file);
			}
		}
	}

	/**
	 * Only the combinations below are rejected, so true does not promise a file: motion 14 passes
	 * here, yet getMotionInfo returns null for it.
	 */
	public static boolean isValidMotion(int type, int subType, int motion) {
		if (type == 1 && (motion == 24 || motion == 25)) {
			// nameOffsets[type] + subType gives a unit id across all types; motions 24 and 25
			// exist only for id 12, and 26 only for id 15.
			if (BattleConfig.nameOffsets[type] + subType != 12) {
				return false;
			}
		} else if (type == 1 && motion == 26) {
			if (BattleConfig.nameOffsets[type] + subType != 15) {
				return false;
			}
		}
		
		if (motion == 1) {
			// binarySearch needs nameStarts sorted in ascending order.
			if (Arrays.binarySearch(BattleConfig.nameStarts, BattleConfig.nameOffsets[type] + subType) >= 0) {
				return false;
			}
		}
		
		// Type 0 motion 3 requires a nonzero kinds entry for the subtype.
		if (type == 0 && motion == 3) {
			if (BattleConfig.kinds[subType] == 0) {
				return false;
			}
		}
		
		if (type == 1 && motion == 3) {
			if (BattleConfig.nameOffsets[type] + subType == 15) {
				return false;
			}
		}
		
		// Motion 22 exists for type 0 only at subtype 3.
		if (type == 0 && motion == 22) {
			if (subType != 3) {
				return false;
			}
		}
		
		if (type == 2 && motion == 26) {
			return false;
		}
		
		return true;
	}

	/**
	 * Synchronized on the class while it rebuilds the shared path. It applies the same motion
	 * rules as loadMotionFiles and returns null for motion 14, for motion 15 outside type 2 and
	 * type 0 subtype 3, and for motions 16 and 17 on type 2 or an invalid combination.
	 */
	protected static synchronized MotionInfo getMotionInfo(int type, int subType,
			int motion) {
		String[] names = BattleConfig.allNames[type];
		String[] bones = BattleConfig.allBones[type];
		
		MotionInfo result = null;
		
		pathBuilder.setLength(0);
		pathBuilder.append(names[subType]);
		pathBuilder.append("_");
		pathBuilder.append(bones[motion]);
		pathBuilder.append(".xml");
		
		String file = pathBuilder.toString();
		
		if (motion == 15) {
			if (type == 2) {
				result = FlashMotionCache.INSTANCE.getMotionInfos(file);
			} else if (type == 0) {
				if (subType == 3) {
				    // Looked up by its bare file name, the same name loadMotionFiles used when
				    // loading it.
				    result = FlashMotionCache.INSTANCE.getMotionInfos("Gorilla_attack_1.xml");
				} else {
					return result;
				}
			} else {
				return result;
			}		
		} else if (motion == 14) {
			return result;
		} else if (motion == 16) {
			if (type == 2 || !isValidMotion(type, subType, motion)) {
				return result;
			}
			result = FlashMotionCache.INSTANCE.getMotionInfos(file);
		} else if (motion == 17) {
			if (type == 2 || !isValidMotion(type, subType, motion)) {
				return result;
			}
			result = FlashMotionCache.INSTANCE.getMotionInfos(file);
		} else if (motion == 18) {
			// Shared effect motions use fixed file names, so every type and subtype receives the
			// same cached entry.
			result = FlashMotionCache.INSTANCE.getMotionInfos("Blood.xml");
		} else if (motion == 19) {
			result = FlashMotionCache.INSTANCE.getMotionInfos("ghost.xml");
		} else if (motion == 20) {
			result = FlashMotionCache.INSTANCE.getMotionInfos("die_effect.xml");
		} else if (motion == 21) {
			result = FlashMotionCache.INSTANCE.getMotionInfos("die_blood.xml");
		} else {
			result = FlashMotionCache.INSTANCE.getMotionInfos(file);
		}
	
		return result;
	}
}
