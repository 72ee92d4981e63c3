/*
 * Exercises the plug-in library against a small asset pack that setUp zips from classpath
 * resources and registers with a new AssetManager, so every test reads the same atlas through the
 * PlistTexture loaded there. The atlas test checks frame sizes and offsets, and checks that the
 * image's real pixel size matches what the texture info records. The button test drives
 * ComposedAnimatedButton through an AndEngine Scene's touch dispatch. The motion test reads one
 * XML file through FlashMotionCache. The last two tests advance TriggerModifier and
 * AcceleratedMoveModifier by calling Entity.onUpdate with fixed time steps.
 */
package com.melverio.andplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.melverio.andplugin.FlashMotionCache.MotionInfo;
import com.melverio.andplugin.modifier.AcceleratedMoveModifier;
import com.melverio.andplugin.modifier.TriggerModifier;

/** The plug-in's atlases, composed buttons, motion files and trigger modifier (without the game's own start-up). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginTest {
	/**
	 * Paths relative to the assets root. Each one is copied from the resource with the same
	 * relative name beside this class, so adding a path here requires adding that resource;
	 * otherwise getResourceAsStream returns null and the copy throws.
	 */
	private static final String[] ASSETS = { "gfx/plugin/sheet_frames.plist", "gfx/plugin/sheet_img.png",
			"gfx/xml/Test/Test_head.xml" };

	/**
	 * Both fields are rebuilt before every test, so no test sees another test's asset manager or
	 * texture.
	 */
	private AssetManager assets;
	private PlistTexture texture;

	/** The test assets (src/test/resources/com/melverio/andplugin/assets) packed as an extra asset path. */
	@Before
	public void setUp() throws Exception {
		// The zip is laid out like an app package: entries go under assets/, so once the zip is
		// added as an asset path, AssetManager.open finds them by their plain relative names.
		File apk = File.createTempFile("plugin-assets", ".zip");
		// The file must outlive setUp, because the tests keep opening assets from it afterwards.
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String name : ASSETS) {
				zip.putNextEntry(new ZipEntry("assets/" + name));
				try (InputStream in = getClass().getResourceAsStream("assets/" + name)) {
					// putNextEntry for the next name closes this entry, and closing the zip stream
					// finishes the last one.
					in.transferTo(zip);
				}
			}
		}
		assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// The directory prefix, the image name and the frame-list name are passed separately; the
		// atlas test confirms that the image comes from the PNG named here.
		texture = PlistTexture.getPlistTexture(assets, "gfx/plugin/", "sheet_img.png", "sheet_frames.plist");
	}

	@Test
	public void atlasLoadsRegionsOfTheDescribedSizes() throws IOException {
		// Frames are looked up by their key in the frame list, spaces included, as the name with a
		// space shows.
		PlistTextureRegion down = PlistTextureRegionFactory.createFromAsset(texture, "btn_down.png");
		assertEquals("btn_down.png", down.getName());
		assertEquals(16, down.getWidth());
		assertEquals(8, down.getHeight());
		PlistTextureRegion off = PlistTextureRegionFactory.createFromAsset(texture, "btn off.png");
		assertEquals(12, off.getWidth());
		assertEquals(10, off.getHeight());
		// The offsets come from the frame list; this frame's offset is (1, -2).
		assertEquals(1f, off.xOffset(), 0);
		assertEquals(-2f, off.yOffset(), 0);

		// The sheet is the PNG the call names (not the plist's base name), as large as described.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the PNG header is read into outWidth and outHeight,
		// and no bitmap is returned.
		bounds.inJustDecodeBounds = true;
		try (InputStream png = assets.open(texture._info.fileFullPath)) {
			BitmapFactory.decodeStream(png, null, bounds);
		}
		// totalWidth and totalHeight are the sizes the texture was built with; they are compared
		// with the image's real size.
		assertEquals(texture._info.totalWidth, bounds.outWidth);
		assertEquals(texture._info.totalHeight, bounds.outHeight);
	}

	@Test
	public void composedButtonFollowsTouchesAndClicksOnATap() {
		int[] clicks = { 0 };
		// The button is placed at (100, 50) with tiles in the order up (0), down (1), off (2); its
		// task increments the click counter.
		ComposedAnimatedButton button = new ComposedAnimatedButton(100, 50, PlistTextureRegionFactory
				.createComposedFromAsset(texture, "btn_up.png", "btn_down.png", "btn off.png"), () -> clicks[0]++);
		org.anddev.andengine.entity.scene.Scene scene = new org.anddev.andengine.entity.scene.Scene();
		// Touch-area binding keeps delivering the MOVE and UP of a gesture to the area that took
		// its DOWN, even after the pointer leaves it; the drag-off case depends on this.
		scene.setTouchAreaBindingEnabled(true);
		scene.registerTouchArea(button);

		// (104, 52) is 4 px right of and 2 px below the button's corner, so the point is inside
		// the button.
		touch(scene, MotionEvent.ACTION_DOWN, 104, 52);
		assertEquals(1, button.getCurrentTileIndex());
		assertEquals(0, clicks[0]);
		// The click fires on release, not on press.
		touch(scene, MotionEvent.ACTION_UP, 104, 52);
		assertEquals(0, button.getCurrentTileIndex());
		assertEquals(1, clicks[0]);

		// Dragged off before release: the face comes back and nothing is clicked.
		touch(scene, MotionEvent.ACTION_DOWN, 104, 52);
		// Moving to (300, 300) leaves the button and puts it back on tile 0 before any release, so
		// the following UP does not click.
		touch(scene, MotionEvent.ACTION_MOVE, 300, 300);
		assertEquals(0, button.getCurrentTileIndex());
		touch(scene, MotionEvent.ACTION_UP, 300, 300);
		assertEquals(1, clicks[0]);

		// A widened area takes a tap just beside the button.
		button.setAreaExtend(6);
		// (96, 46) is 4 px left of and 4 px above the corner at (100, 50). That is outside the
		// plain bounds but within a margin of 6.
		touch(scene, MotionEvent.ACTION_DOWN, 96, 46);
		touch(scene, MotionEvent.ACTION_UP, 96, 46);
		assertEquals(2, clicks[0]);

		// Disabled: the owner's disabled face stays and a tap does nothing.
		button.setEnableAnimated(false);
		// With both animation and task off, a tap neither replaces the tile set by hand nor runs
		// the task, so the count stays at 2.
		button.setEnableTask(false);
		button.setCurrentTileIndex(2);
		touch(scene, MotionEvent.ACTION_DOWN, 104, 52);
		assertEquals(2, button.getCurrentTileIndex());
		touch(scene, MotionEvent.ACTION_UP, 104, 52);
		assertEquals(2, button.getCurrentTileIndex());
		assertEquals(2, clicks[0]);
	}

	/**
	 * Feeds a touch in scene coordinates straight to the scene, with no platform motion event
	 * behind it.
	 */
	private static void touch(org.anddev.andengine.entity.scene.Scene scene, int action, float x, float y) {
		scene.onSceneTouchEvent(new org.anddev.andengine.input.touch.TouchEvent(x, y, action, null));
	}

	@Test
	public void motionFileParses() throws IOException {
		FlashMotionCache cache = new FlashMotionCache();
		// The directory and the file name are passed separately; afterwards the info is looked up
		// by the bare file name.
		cache.initMotionInfos(assets, "gfx/xml/Test/", "Test_head.xml");
		MotionInfo info = cache.getMotionInfos("Test_head.xml");
		assertEquals(12.5f, info.pX, 0);
		assertEquals(-40f, info.pY, 0);
		assertEquals(15f, info.pRotation, 0);
		assertEquals(1f, info.pScaleX, 0);
		// The registration point along each axis is size times geomPoint plus the edge. For this
		// file it works out to 0 horizontally and -9 vertically.
		assertEquals(0f, info.width * info.geomPointX + info.left, 0);
		assertEquals(-9f, info.height * info.geomPointY + info.top, 0);
		assertEquals(4, info.keyFrameCache.size());
		FlashMotionCache.KeyFrameInfo first = info.keyFrameCache.get(1);
		assertEquals(1, first.index);
		assertEquals(3f, first.pX, 0);
		assertEquals(-2f, first.pY, 0);
		assertEquals(5f, first.rotation, 0);
		assertEquals(0f, first.pScaleX, 0);
		// Entry 2 holds the keyframe whose index is 25, so positions in keyFrameCache are not
		// frame numbers.
		FlashMotionCache.KeyFrameInfo phase = info.keyFrameCache.get(2);
		assertEquals(25, phase.index);
		assertEquals(1.1f, phase.pScaleX, 0);
		assertEquals(0.9f, phase.pScaleY, 0);
		// Entry 3 is a blank keyframe.
		assertTrue(info.keyFrameCache.get(3).bBlank);
	}

	@Test
	public void triggerModifierRunsItsTaskOnceItsConditionHolds() {
		// One-element arrays let the lambdas change state that the test then reads, because
		// captured locals must be effectively final.
		boolean[] ready = { false };
		int[] runs = { 0 };
		// The 10 s duration is never reached. The task runs on the first update after the
		// condition holds (the second update here), and the third update shows that it does not
		// run again.
		TriggerModifier trigger = new TriggerModifier(10f, () -> ready[0], () -> runs[0]++);
		org.anddev.andengine.entity.Entity entity = new org.anddev.andengine.entity.Entity();
		entity.registerEntityModifier(trigger);
		entity.onUpdate(0.5f);
		assertEquals(0, runs[0]);
		ready[0] = true;
		entity.onUpdate(0.5f);
		entity.onUpdate(0.5f);
		assertEquals(1, runs[0]);
		assertTrue(trigger.isFinished());
	}

	@Test
	public void anAcceleratedMoveAndItsCopyTakeOnePathAndAMoveToWhereTheEntityIsStaysPut() {
		// Target (100, 0) in 2 s starting at 20 px/s. From 100 = 20·2 + a·2²/2 the acceleration is
		// a = 30, so after 1 s the entity is at 20 + 15 = 35.
		AcceleratedMoveModifier move = new AcceleratedMoveModifier(100, 0, 2, 20);
		org.anddev.andengine.entity.Entity first = new org.anddev.andengine.entity.Entity();
		org.anddev.andengine.entity.Entity second = new org.anddev.andengine.entity.Entity();
		first.registerEntityModifier(move);
		// The copy runs on its own entity and still reaches 35 px, so it carries the original's
		// target, duration and start speed.
		second.registerEntityModifier(move.deepCopy());
		first.onUpdate(1);
		second.onUpdate(1);
		// from 20 px/s, accelerating by 30 px/s², the first second covers 35 px
		assertEquals(35f, first.getX(), 0.01f);
		assertEquals(35f, second.getX(), 0.01f);

		org.anddev.andengine.entity.Entity there = new org.anddev.andengine.entity.Entity(50, 60);
		// Start and target are both (50, 60). With zero distance, the derived acceleration must
		// leave the entity where it is.
		there.registerEntityModifier(new AcceleratedMoveModifier(50, 60, 2, 20));
		there.onUpdate(1);
		assertEquals(50f, there.getX(), 0);
		assertEquals(60f, there.getY(), 0);
	}
}
