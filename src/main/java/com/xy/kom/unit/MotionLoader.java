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
	
	protected static AssetManager assets;
	
	protected static final Point2D[] frontPivots = new Point2D[8];
	protected static final Point2D[] frontCenters = new Point2D[8];
	
	protected static final Point2D[] midPivots = new Point2D[8];
	protected static final Point2D[] midCenters = new Point2D[8];
	
	protected static final Point2D[] lowPivots = new Point2D[8];
	protected static final Point2D[] lowCenters = new Point2D[8];
	
	protected static final Point2D[] backPivots = new Point2D[8];
	protected static final Point2D[] backCenters = new Point2D[8];
	
	protected static final Point2D[] rightPivots = new Point2D[8];
	protected static final Point2D[] rightCenters = new Point2D[8];
	
	protected static final Point2D[] tailPivots = new Point2D[4];
	protected static final Point2D[] tailCenters = new Point2D[4];
	
	protected static final Point2D[] sideTailPivots = new Point2D[4];
	protected static final Point2D[] sideTailCenters = new Point2D[4];
	
	public static final float[] phaseFrames = new float[] { 29, 21, 36 };
	public static final float[] phaseFramesAlt = new float[] { 41, 21, 36 };
	
	/**
	 * Frame index at which the loop segment ends, per type.
	 */
	public static final int[] loopLengths = new int[] { 96, 68, 61 };
	
	/**
	 * Type 2 has only four subtypes, hence the four-slot tail arrays. The motion cache must be
	 * filled before this runs.
	 */
	protected static void initAll() {
		loadPoints(0, 8, 0, frontPivots, frontCenters);		
		loadPoints(1, 8, 0, backPivots, backCenters);
		loadPoints(2, 4, 0, tailPivots, tailCenters);		
		loadPoints(0, 8, 2, midPivots, midCenters);
		loadPoints(1, 8, 2, rightPivots, rightCenters);
		loadPoints(2, 4, 2, sideTailPivots, sideTailCenters);		
		loadPoints(0, 8, 7, lowPivots, lowCenters);
	}
	
	protected final static StringBuffer pathBuilder = new StringBuffer();

	/**
	 * Reads the cached motion named unit_bone.xml for each subtype; saveGeomCenters may be null,
	 * and then only pivots are filled.
	 */
	protected static void loadPoints(int type, int numSubtype, int viewIndex,
			Point2D[] savePivots, Point2D[] saveGeomCenters) {
		String[] names = BattleConfig.allNames[type];
		String[] bones = BattleConfig.allBones[type];
				
		for (int i = 0; i < numSubtype; i ++) {			
			// pathBuilder is shared by every loader method, so it is reset before each use.
			pathBuilder.setLength(0);
			pathBuilder.append(names[i]).append("_").append(bones[viewIndex]).append(".xml");

			MotionInfo info = FlashMotionCache.INSTANCE.getMotionInfos(pathBuilder.toString());
			
			// geomPoint is a fraction of the bounds: width 100, geomPointX 0.5 and left -20 give x
			// 30.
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
	 * Builds rotation, move, scale and visibility steps for one motion, split into intro, phase,
	 * loop and end segments, plus single-frame slots for frame 24 and for the reset to the base
	 * pose. Returns null when the motion is not valid or not cached.
	 */
	protected static IEntityModifier[][] buildKeyFrames(int type, int subType, int viewIndex, float speed, boolean buildBulletLoop) {
		IEntityModifier[][] state = new IEntityModifier[12][];
		
		// A speed of zero or below is treated as 1.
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
		
		float tempAngle = info.pRotation;
		float histRotate = info.pRotation;
		float histScaleX = info.pScaleX;
		float histScaleY = info.pScaleY;
		
		
		int hitTest1 = 0;
		int hitTest2 = 0;
		int hitTest3 = 0;
		int hitTestEnd = 0;
		
		int len1 = 0;
		int len2 = 0;
		int len3 = 0;
		int lenEnd = 0;
		
		int lastKeyframe = 0;
		boolean resetCounted = false;
		
		// Count the keyframes of each segment (intro, phase, loop, end) and remember where each one starts
		for (int j = 0; j < length; j ++) {
			KeyFrameInfo frame = info.keyFrameCache.get(j);
			if (frame.index == 0) continue;
			if (frame.index < 24) {
				len1 ++;
				if (hitTest1 == 0) {
					hitTest1 = j;
				}
			} else if (frame.index != 24) {
				// Segments by frame index, for type 0 (phase 29, loop 96): 1..23 intro, 24 a
				// single frame, 25..53 phase, 54 skipped, 55..95 loop, 96 skipped, 97..200 end.
				// The first frame from 96 on is the reset step, skipped even when it is not 96.
				// Index 0 is the base pose and is never counted.
				if (frame.index <= phaseFrames[type] + 24) {
					len2 ++;
					if (hitTest2 == 0) {
						hitTest2 = j;
					}
				} else if (!resetCounted && frame.index >= loopLengths[type]) {
					resetCounted = true;
				} else if (frame.index != phaseFrames[type] + 24 + 1) {
					if (frame.index < loopLengths[type]) {
						len3 ++;
						if (hitTest3 == 0) {
							hitTest3 = j;
						}
					} else if (frame.index != loopLengths[type] && frame.index <= 200) {
						lenEnd ++;
						if (hitTestEnd == 0) {
							hitTestEnd = j;
						}
					}
				}
			}
		}
		
		IEntityModifier[] jl1 = null;
		IEntityModifier[] jl1m = null;
		IEntityModifier[] jl2 = null;
		IEntityModifier[] jl2m = null;
		IEntityModifier[] jl3 = null;
		IEntityModifier[] jl3m = null;
		IEntityModifier[] jlEnd = null;
		IEntityModifier[] jlEndm = null;
		
		IEntityModifier[] jlMid2 = null;
		IEntityModifier[] jlMid2m = null;
		IEntityModifier[] jlEnd2 = null;
		IEntityModifier[] jlEnd2m = null;
		
		if (len1 > 0) {
			jl1 = new IEntityModifier[len1];
			jl1m = new IEntityModifier[len1];
		}
		
		if (len2 > 0) {
			jl2 = new IEntityModifier[len2];
			jl2m = new IEntityModifier[len2];
		}
		
		if (len3 > 0) {
			jl3 = new IEntityModifier[len3];
			jl3m = new IEntityModifier[len3];
		}
		
		if (lenEnd > 0) {
			jlEnd = new IEntityModifier[lenEnd];
			jlEndm = new IEntityModifier[lenEnd];
		}
		
		boolean firstFlag = false;
		
		for (int j = 1; j < length; j ++) {
			KeyFrameInfo hist = info.keyFrameCache.get(j-1);
			KeyFrameInfo frame = info.keyFrameCache.get(j);
			
			
			if (frame.index == 0) continue;
			
			int idx = frame.index;
			// The first frame past the loop returns to the initial pose
			if (!firstFlag && idx >= loopLengths[type]) {
				frame = info.keyFrameCache.get(0);
			}
			
			// Zero scale is treated as 1; this writes into the cached KeyFrameInfo objects, so the
			// change stays for later calls.
			if (frame.pScaleX == 0) {
				frame.pScaleX = 1;
			}
			if (frame.pScaleY == 0) {
				frame.pScaleY = 1;
			}
			
			if (hist.pScaleX == 0) {
				hist.pScaleX = 1;
			}
			if (hist.pScaleY == 0) {
				hist.pScaleY = 1;
			}
			
			// Keyframe indices run at 24 per second, so from index 24 to 30 the gap is 0.25 s;
			// speed 2 makes it 0.5 s, so a larger speed plays slower.
			float duration = (float)(idx - lastKeyframe) / 24.0f;
			
			float ms = duration * speed;
			
			// The reset step lasts exactly one frame, whatever the gap to the previous keyframe.
			if (!firstFlag && idx >= loopLengths[type]) {
				ms = (1.0f/24.0f) * speed;
			} else if (idx > loopLengths[type]) {
				// frames after the loop are not scaled by the speed
				ms = duration;
			}
			
			RotationModifier m1 = null;
			RotationModifier m2 = null;
			
			// View 1 always gets a rotation step; otherwise it is skipped for bullet loops, for a
			// rotation of exactly 360, or when the angle would change by less than one degree.
			if (viewIndex == 1 || (!buildBulletLoop && frame.rotation != 360
					&& Math.abs(info.pRotation + frame.rotation - tempAngle) >= 1)) {
				float finalAngle = info.pRotation + frame.rotation;
				
				m1 = new RotationModifier(ms, tempAngle, finalAngle);
				// The mirrored sequence negates the angles and, below, only the x offset.
				m2 = new RotationModifier(ms, -(tempAngle), -(finalAngle));
				
				// The reset step does not advance tempAngle, so later end frames animate on from
				// the pose reached before the reset.
				if (!firstFlag && idx >= loopLengths[type]) {
				} else {
					tempAngle = finalAngle;	
				}
			}
			
			MoveByModifier m3 = null;
			MoveByModifier m4 = null;
			
			// Moves are relative to the previous keyframe; changes under 0.1 on both axes are
			// dropped.
			if (Math.abs(frame.pX - hist.pX) >= 0.1F || Math.abs(frame.pY - hist.pY) >= 0.1F) {
				m3 = new MoveByModifier(ms
						, frame.pX - hist.pX
						, frame.pY - hist.pY
						);
				
				m4 = new MoveByModifier(ms
						, -(frame.pX - hist.pX)
						, frame.pY - hist.pY
						);
			}
			
			ScaleModifier m5 = null;
			ScaleModifier m5_1 = null;
			
			// The threshold compares raw frame scales, while the animated values are multiplied by
			// the base scale of the motion.
			if (Math.abs(frame.pScaleX - hist.pScaleX) >= 0.02F 
					|| Math.abs(frame.pScaleY - hist.pScaleY) >= 0.02F) {
				float nowScaleX = frame.pScaleX * info.pScaleX;
				float nowScaleY = frame.pScaleY * info.pScaleY;
				
				m5 = new ScaleModifier(ms,
						histScaleX,
						nowScaleX,
						histScaleY,
						nowScaleY);
				
				// Scale is not mirrored, so both sequences share the same object.
				m5_1 = m5;

				// As with the angle, the reset step leaves the running scale unchanged.
				if (!firstFlag && idx >= loopLengths[type]) {
				} else {	
					histScaleX = nowScaleX;
					histScaleY = nowScaleY;
				}
			}
			
			IEntityModifier m6 = null;
			IEntityModifier m6_1 = null;
			
			// Visibility changes only on a transition into or out of a blank frame, and such a
			// step replaces any rotation, move or scale for that frame.
			if (frame.bBlank) {
				if (!hist.bBlank) {
					m6 = new FadeOutModifier(ms,  new IEntityModifier.IEntityModifierListener() {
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
					
					m6_1 = m6;
				}
			} else if (hist.bBlank) {
				m6 = new FadeInModifier(ms,  new IEntityModifier.IEntityModifierListener() {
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
				
				m6_1 = m6;
			}
			
			IEntityModifier tempm = null;
			IEntityModifier tempm_1 = null;
			
			if (m6 != null) {
				tempm = m6;
				tempm_1 = m6_1;
			} else {				
				if (m1 != null && m3 != null && m5 != null) {
					tempm = new ParallelEntityModifier(m1
							,m3
							,m5);
					
					tempm_1 = new ParallelEntityModifier(m2
							, m4
							, m5_1);
				} else if (m1 != null && m3 != null){
					tempm = new ParallelEntityModifier(m3
							,m1);
					
					tempm_1 = new ParallelEntityModifier(m2
							, m4);
				} else if (m1 != null && m5 != null) {
					tempm = new ParallelEntityModifier(m1, m5);
					tempm_1 = new ParallelEntityModifier(m2, m5_1);
				} else if (m3 != null && m5 != null) {
					tempm = new ParallelEntityModifier(m3, m5);
					tempm_1 = new ParallelEntityModifier(m4, m5_1);
				} else if (m1 != null) {
					tempm = m1;
					tempm_1 = m2;
				} else if (m3 != null) {
					tempm = m3;
					tempm_1 = m4;
				} else if (m5 != null) {
					tempm = m5;
					tempm_1 = m5_1;
				} else {
					// A step with no change still gets an element built from ms, so the timing of
					// later frames holds.
					tempm = new DelayModifier(ms);
					tempm_1 = tempm;
				}
			}
			
			if (idx < 24) {
				// j - hitTest indexes each segment array from 0; this relies on the counting pass
				// finding the same frames in the same order.
				jl1[j - hitTest1] = tempm;
				jl1m[j - hitTest1] = tempm_1;
			} else if (idx == 24) {
				jlMid2 = new IEntityModifier[] { tempm };
				jlMid2m = new IEntityModifier[] { tempm_1 };
			} else if (idx <= phaseFrames[type] + 24) {
				jl2[j - hitTest2] = tempm;
				jl2m[j - hitTest2] = tempm_1;
			} else if (!firstFlag && idx >= loopLengths[type]) {
				jlEnd2 = new IEntityModifier[] { tempm };
				jlEnd2m = new IEntityModifier[] { tempm_1 };
				
				firstFlag = true;
			} else if (idx != phaseFrames[type] + 24 + 1) {
				if (idx < loopLengths[type]) {
					jl3[j - hitTest3] = tempm;
					jl3m[j - hitTest3] = tempm_1;
				} else if (idx > loopLengths[type] && idx <= 200) {					
					jlEnd[j - hitTestEnd] = tempm;
					jlEndm[j - hitTestEnd] = tempm_1;
				} else {
					// a frame exactly at the loop end, or past 200, keeps the previous keyframe as
					// reference
					continue;
				}
			}
			lastKeyframe = idx;
		}

		// Even slots hold the normal sequence and odd slots the mirrored one; the slots of an
		// empty segment stay null.
		state[0] = jl1;
		state[1] = jl1m;
		state[2] = jl2;
		state[3] = jl2m;
		state[4] = jl3;
		state[5] = jl3m;
		state[6] = jlEnd;
		state[7] = jlEndm;
		state[8] = jlMid2;
		state[9] = jlMid2m;
		state[10] = jlEnd2;
		state[11] = jlEnd2m;
		
		return state;
	}

	/**
	 * assets must be set before loading, and motion data must be in the cache before initAll reads
	 * pivots from it.
	 */
	public static void init(GameActivity parent) {
		assets = parent.getAssets();
		
		loadMotionData(parent);
		
		initAll();
	}

	protected static void loadMotionData(GameActivity parent) {
		try {
			// On an IOException the XML files are parsed instead, and the cache is written to
			// app-private storage (mode 0).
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

	protected static void loadMotionFiles(int type, int numSubtype, int numMotion) {		
		String[] names = BattleConfig.allNames[type];
		String[] bones = BattleConfig.allBones[type];
				
		for (int i = 0; i < numSubtype; i ++) {			
			for (int to = 0; to < numMotion; to ++) {
				if (!isValidMotion(type, i, to)) {
					continue;
				}

				pathBuilder.setLength(0);
				pathBuilder.append("gfx/xml/").append(names[i]).append("/");
				String parent1 = pathBuilder.toString();
				
				pathBuilder.setLength(0);
				pathBuilder.append(names[i]).append("_").append(bones[to]).append(".xml");
				
				String file = pathBuilder.toString();
				
				// Motion 14 is never loaded. Motion 15 exists only for type 2 and, in type 0, for
				// subtype 3 with a shared file. Motions 18 to 21 are shared effect files not tied
				// to a unit.
				if (to == 15) {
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
				} else if (to == 14) {
					continue;
				} else if (to == 16) {
					if (type == 2 || !isValidMotion(type, i, to)) {
						continue;
					}
				} else if (to == 17) {
					if (type == 2 || !isValidMotion(type, i, to)) {
						continue;
					}
				} else if (to == 18) {
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "Blood.xml");
                    continue;
				} else if (to == 19) {
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "ghost.xml");
                    continue;
				} else if (to == 20) {
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "die_effect.xml");
                    continue;
				} else if (to == 21) {
					FlashMotionCache.INSTANCE.initMotionInfos(assets, "gfx/xml/", "die_blood.xml");
                    continue;
				}
				
				FlashMotionCache.INSTANCE.initMotionInfos(assets, parent1, file);
			}
		}
	}

	public static boolean isValidMotion(int type, int subType, int to) {
		if (type == 1 && (to == 24 || to == 25)) {
			// nameOffsets[type] + subType gives a unit id across all types; motions 24 and 25
			// exist only for id 12, and 26 only for id 15.
			if (BattleConfig.nameOffsets[type] + subType != 12) {
				return false;
			}
		} else if (type == 1 && to == 26) {
			if (BattleConfig.nameOffsets[type] + subType != 15) {
				return false;
			}
		}
		
		if (to == 1) {
			// binarySearch needs nameStarts sorted in ascending order.
			if (Arrays.binarySearch(BattleConfig.nameStarts, BattleConfig.nameOffsets[type] + subType) >= 0) {
				return false;
			}
		}
		
		if (type == 0 && to == 3) {
			if (BattleConfig.kinds[subType] == 0) {
				return false;
			}
		}
		
		if (type == 1 && to == 3) {
			if (BattleConfig.nameOffsets[type] + subType == 15) {
				return false;
			}
		}
		
		if (type == 0 && to == 22) {
			if (subType != 3) {
				return false;
			}
		}
		
		if (type == 2 && to == 26) {
			return false;
		}
		
		return true;
	}

	protected static synchronized MotionInfo getMotionInfo(int type, int subType,
			int to) {
		String[] names = BattleConfig.allNames[type];
		String[] bones = BattleConfig.allBones[type];
		
		MotionInfo result = null;
		
		pathBuilder.setLength(0);
		pathBuilder.append(names[subType]);
		pathBuilder.append("_");
		pathBuilder.append(bones[to]);
		pathBuilder.append(".xml");
		
		String file = pathBuilder.toString();
		
		// These cases must match loadMotionFiles, since the cache is keyed by the file name
		// without its folder.
		if (to == 15) {
			if (type == 2) {
				result = FlashMotionCache.INSTANCE.getMotionInfos(file);
			} else if (type == 0) {
				if (subType == 3) {
				    result = FlashMotionCache.INSTANCE.getMotionInfos("Gorilla_attack_1.xml");
				} else {
					return result;
				}
			} else {
				return result;
			}		
		} else if (to == 14) {
			return result;
		} else if (to == 16) {
			if (type == 2 || !isValidMotion(type, subType, to)) {
				return result;
			}
			result = FlashMotionCache.INSTANCE.getMotionInfos(file);
		} else if (to == 17) {
			if (type == 2 || !isValidMotion(type, subType, to)) {
				return result;
			}
			result = FlashMotionCache.INSTANCE.getMotionInfos(file);
		} else if (to == 18) {
			result = FlashMotionCache.INSTANCE.getMotionInfos("Blood.xml");
		} else if (to == 19) {
			result = FlashMotionCache.INSTANCE.getMotionInfos("ghost.xml");
		} else if (to == 20) {
			result = FlashMotionCache.INSTANCE.getMotionInfos("die_effect.xml");
		} else if (to == 21) {
			result = FlashMotionCache.INSTANCE.getMotionInfos("die_blood.xml");
		} else {
			result = FlashMotionCache.INSTANCE.getMotionInfos(file);
		}
	
		return result;
	}
}
