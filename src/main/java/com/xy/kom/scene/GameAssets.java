/*
 * Loads the textures, regions and HUD font that the battle scene draws with, keeps them in static
 * fields, and hands unit regions out through getRegion. The calls have an order. activity must be
 * set first. initTextures builds the background, fort, UI and holy-fire textures.
 * loadEnemyTextures loads the HUD font, the unit sheets (through loadUnitTextures), and the attack
 * and enemy sheets. loadAllRegions and loadRegionGrids then cut regions from those textures,
 * filling one grid per unit group indexed by unit row, motion and side (0 player, 1 enemy), which
 * getRegion reads along with the shared effect and HUD regions.
 */
package com.xy.kom.scene;

import android.graphics.Color;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.unit.BattleConfig;
import com.xy.kom.unit.MotionLoader;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

import java.util.ArrayList;

public class GameAssets {

	/**
	 * Each path is paired with each suffix, so background entry i uses path i / bgSuffixes.length
	 * and suffix i % bgSuffixes.length; loadTextureAtlases and loadRegions both index this way.
	 */
	protected final static String[] bgPaths = { "gfx/bg/bg1", "gfx/bg/bg2",
			"gfx/bg/bg3", "gfx/bg/bg4" };
	protected final static String[] bgSuffixes = { ".jpg", "_r.jpg" };

	/**
	 * Options for every unit, attack and enemy sheet; the background, fort and UI textures pass
	 * their own options.
	 */
	private static final TextureOptions textureOptions = TextureOptions.NEAREST_PREMULTIPLYALPHA;

	/**
	 * Must be set before any load method runs, since assets are read through it and textures reach
	 * the engine's texture manager through it.
	 */
	public static GameActivity activity;

	/**
	 * Created by whichever of initTextures, loadUnitTextures or loadEnemyTextures runs first;
	 * loadTextureAtlases adds to it and needs it to exist already.
	 */
	public static ArrayList<BitmapTextureAtlas> textureList = null;

	protected static Font hudText;

	/**
	 * One atlas per background image, in the same index order as bgRegions.
	 */
	protected static BitmapTextureAtlas bgAtlases[];
	protected static TextureRegion bgRegions[];

	public static PlistTexture fortsTexture;
	public static PlistTexture forts2Texture;
	/**
	 * Four three-frame castle animations built in loadRegions.
	 */
	protected static PlistComposedTextureRegion castleRegions[];

	public static PlistTexture gameSceneUiTexture;
	protected static BitmapTextureAtlas uiTexture;
	protected static TextureRegion healthLeftRegion;
	protected static TextureRegion healthRightRegion;

	protected static TextureRegion bottomBaseRegion;
	protected static TextureRegion stageBigRegion;
	protected static TextureRegion fortIconLeftRegion;
	protected static TextureRegion fortIconRightRegion;
	protected static TextureRegion healthBoxLeftRegion;
	protected static TextureRegion healthBoxRightRegion;
	public static TextureRegion healthSlashRegion;
	protected static TextureRegion pauseButtonRegion;
	protected static TextureRegion laneHlRegion;

	protected static TextureRegion monitorLaneHlRegion;
	protected static PlistComposedTextureRegion torchRegions[];

	protected static TextureRegion fireballRegion;
	protected static TextureRegion circleRegion;
	protected static PlistComposedTextureRegion fireRegion;
	protected static PlistComposedTextureRegion fireLv3Region;
	/**
	 * Both arrays hold eight separate region objects over the same cd.png, one per slot.
	 */
	protected static TextureRegion cdRegions[];
	protected static TextureRegion cdRegionsAlt[];

	protected static TextureRegion battleMonitorRegion;
	protected static TextureRegion monitorScreenBoxRegion;
	protected static TextureRegion monitorUnitLeftRegion;
	protected static TextureRegion monitorUnitRightRegion;
	
	protected static TextureRegion unitHealthRegion;
	protected static TextureRegion bloodBgRegion;
	protected static PlistComposedTextureRegion ghostRegion;
	protected static PlistComposedTextureRegion deathEffectRegion;
	protected static PlistComposedTextureRegion bloodRegion;
	
	protected static BitmapTextureAtlas hudAtlas;
	
	protected static PlistComposedTextureRegion mineRegion;

	public static PlistTexture bipedTexture, bipedAttack2Texture,
			bipedAttack3Texture;
	public static PlistTexture quadTexture, quadAttack2Texture,
			quadAttack3Texture;
	public static PlistTexture flyDragonTexture, dragonAttackTexture,
			dragonWingTexture;

	public static PlistTexture holyFireTexture;

	public static PlistTexture enemyBipedTexture, enemyQuadTexture,
			enemyDragonTexture, enemyDragonWingTexture;
	/**
	 * Indexed by unit group (0 biped, 1 quad, 2 dragon) like unitTextures; loadUnitRegions reads
	 * the enemy side from here, so loadEnemyTextures must run before loadRegionGrids.
	 */
	public static PlistTexture enemyTextures[];
	public static PlistTexture unitTextures[];

	/**
	 * Grids indexed [unit row][motion][side]; loadUnitRegions sets each cell in the Sprites grid,
	 * the Composites grid or neither, never both.
	 */
	protected static TextureRegion group0Sprites[][][], group1Sprites[][][],
			group2Sprites[][][];
	protected static TiledTextureRegion group0Composites[][][], group1Composites[][][],
			group2Composites[][][];

	/**
	 * Reused for every single-frame name in loadUnitRegions and cleared with setLength(0) before
	 * each build.
	 */
	protected static final StringBuffer nameBuffer = new StringBuffer();

	// index 0 of the last dimension holds the player's region, 1 the enemy's
	protected static void loadUnitRegions(PlistTexture texture,
			TextureRegion sprites[][][], TiledTextureRegion composites[][][], int unit, int rows,
			int columns) {

		// Row r picks the unit name and column c the motion's bone name, so a single-frame region
		// for names A and B is A_B.png.
		String unitName[] = BattleConfig.allNames[unit];
		String colName[] = BattleConfig.allBones[unit];

		// Multi-frame motions become composites under the per-column rules below; any other valid
		// motion falls through to one sprite read from texture for the player and
		// enemyTextures[unit] for the enemy.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {

				// Motions MotionLoader rejects leave null in both grids.
				if (!MotionLoader.isValidMotion(unit, r, c)) {
					continue;
				}

				// Built before the column checks but used only by the single-frame fallthrough at
				// the end of the loop.
				nameBuffer.setLength(0);
				nameBuffer.append(unitName[r]).append('_').append(colName[c])
						.append(".png");
				// Column 3 is a six-frame composite (_1 to _6) for biped rows of kind 2, quad rows
				// where nameOffsets[unit] + r isn't 15, and every dragon row; other rows fall
				// through to a single sprite.
				if (c == 3) {
					if ((unit == 0 && BattleConfig.kinds[r] == 2)
							|| (unit == 1 && BattleConfig.nameOffsets[unit] + r != 15)
							|| unit == 2) {
						String boxName[] = new String[6];
						for (int i = 0; i < boxName.length; i++) {
							boxName[i] = unitName[r] + '_' + colName[c] + '_'
									+ (i + 1) + ".png";
						}
						composites[r][c][1] = PlistTextureRegionFactory
								.createComposedFromAsset(enemyTextures[unit],
										boxName);
						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(texture, boxName);
						continue;
					}
				} else if (c == 24 || c == 25 || (c == 26 && unit == 1)) {
					// Columns 24 and 25 (and 26 for quads) build an eight-name list and a six-name
					// list holding its first six names.
					String fullName[] = new String[8];
					String boxName[] = new String[6];
					for (int i = 0; i < fullName.length; i++) {
						fullName[i] = unitName[r] + '_' + colName[c] + '_'
								+ (i + 1) + ".png";
						if (i < boxName.length) {
							boxName[i] = fullName[i];
						}
					}
					// Column 26 uses six frames, player from texture and enemy from
					// enemyTextures[unit].
					if (c == 26) {
						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(texture, boxName);
						composites[r][c][1] = PlistTextureRegionFactory
								.createComposedFromAsset(enemyTextures[unit],
										boxName);

					} else {
						// The row where r equals 12 minus the group's name offset gets all eight
						// frames; other dragon rows get six wing frames from the wing sheets, and
						// other quad rows get no region.
						if (r == 12 - BattleConfig.nameOffsets[unit]) {
							composites[r][c][0] = PlistTextureRegionFactory
									.createComposedFromAsset(texture, fullName);
							composites[r][c][1] = PlistTextureRegionFactory
									.createComposedFromAsset(
											enemyTextures[unit], fullName);
						} else {
							if (unit == 2) {
								composites[r][c][0] = PlistTextureRegionFactory
										.createComposedFromAsset(dragonWingTexture,
												boxName);
								composites[r][c][1] = PlistTextureRegionFactory
										.createComposedFromAsset(
												enemyDragonWingTexture, boxName);
							}
						}
					}
					continue;
				} else if (c == 15) {
					// Column 15: for bipeds only row 3 gets a region, two fixed frames with both
					// sides from bipedAttack2Texture; quads get none and dragons build names from
					// their own rows.
					if (unit == 0) {
						if (r == 3) {
							String boxName[] = { "Gorilla_attack_1_1.png",
									"Gorilla_attack_1_2.png" };
							composites[r][c][0] = PlistTextureRegionFactory
									.createComposedFromAsset(bipedAttack2Texture,
											boxName);
							composites[r][c][1] = PlistTextureRegionFactory
									.createComposedFromAsset(bipedAttack2Texture,
											boxName);
						}
					} else if (unit == 1) {
						// quad units have no regions for this motion
					} else {
						// The ternary binds looser than == and + binds tighter, so this reads
						// (nameOffsets[unit] + r == 17) ? 4 : 6. With an offset of 16, for
						// instance, only row 1 gets 4 frames and every other row gets 6.
						String boxName[] = new String[BattleConfig.nameOffsets[unit]
								+ r == 17 ? 4 : 6];
						for (int i = 0; i < boxName.length; i++) {
							boxName[i] = unitName[r] + '_' + colName[c] + '_'
									+ (i + 1) + ".png";
						}

						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(dragonAttackTexture,
										boxName);
						// The enemy side is a deep copy of the player's dragon attack region, not
						// a lookup in an enemy sheet.
						composites[r][c][1] = composites[r][c][0].deepCopy();
					}
					continue;
				} else if (c == 14) {
					// Dragons take shadow.png from the biped sheet and copy it for the enemy; the
					// other groups read it from their own player and enemy sheets.
					if (unit == 2) {
						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(bipedTexture,
										"shadow.png");
						composites[r][c][1] = composites[r][c][0].deepCopy();
					} else {
						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(texture, "shadow.png");
						composites[r][c][1] = PlistTextureRegionFactory
								.createComposedFromAsset(enemyTextures[unit],
										"shadow.png");
					}
					continue;
				} else if (c == 16) {
					if (unit == 0) {
						// Frame count per biped row; count[r] needs r below 8, which holds since
						// loadRegionGrids passes 8 rows. Row 1, for example, gets
						// _attack_2_2_1.png to _attack_2_2_6.png.
						int count[] = { 2, 6, 3, 5, 2, 4, 4, 6 };
						String boxName[] = new String[count[r]];
						for (int i = 0; i < boxName.length; i++) {
							boxName[i] = unitName[r] + "_attack_2_2_"
									+ ((i + 1)) + ".png";
						}
						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(bipedAttack2Texture,
										boxName);
						// Both sides read the same bipedAttack2Texture.
						composites[r][c][1] = PlistTextureRegionFactory
								.createComposedFromAsset(bipedAttack2Texture,
										boxName);

					} else if (unit == 1) {
						// Frame count per quad row, again needing r below 8; row 4, for example,
						// gets six frames.
						int count[] = { 4, 2, 2, 2, 6, 4, 2, 2 };
						String boxName[] = new String[count[r]];
						for (int i = 0; i < boxName.length; i++) {
							boxName[i] = unitName[r] + "_attack_2_2_"
									+ ((i + 1)) + ".png";
						}
						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(quadAttack2Texture,
										boxName);
						composites[r][c][1] = PlistTextureRegionFactory
								.createComposedFromAsset(quadAttack2Texture,
										boxName);

					}
					continue;
				} else if (c == 17) {
					if (unit == 0) {
						String boxName[];
						// Row 0 gets eight frames and other rows six; row 3 fills all six entries
						// with the same unnumbered name _attack_2_3.png.
						if (r == 0) {
							boxName = new String[8];
							for (int i = 0; i < boxName.length; i++) {
								boxName[i] = unitName[r] + "_attack_2_3_"
										+ ((i + 1)) + ".png";
							}
						} else {
							boxName = new String[6];
							for (int i = 0; i < boxName.length; i++) {
								if (r == 3) {
									boxName[i] = unitName[r] + "_attack_2_3.png";
								} else {
									boxName[i] = unitName[r] + "_attack_2_3_"
											+ ((i + 1)) + ".png";
								}
							}
						}
						// Row 1 reads bipedAttack2Texture and every other row bipedAttack3Texture,
						// for both sides.
						composites[r][c][0] = PlistTextureRegionFactory
								.createComposedFromAsset(r == 1 ? bipedAttack2Texture
										: bipedAttack3Texture, boxName);
						composites[r][c][1] = PlistTextureRegionFactory
								.createComposedFromAsset(r == 1 ? bipedAttack2Texture
										: bipedAttack3Texture, boxName);

					} else if (unit == 1) {
						// Quad rows where nameOffsets[unit] + r is 9 or 11 take nine frames from
						// quadAttack2Texture; the rest take six from quadAttack3Texture.
						if (BattleConfig.nameOffsets[unit] + r == 11
								|| BattleConfig.nameOffsets[unit] + r == 9) {
							String boxName[] = new String[9];
							for (int i = 0; i < boxName.length; i++) {
								boxName[i] = unitName[r] + "_attack_2_3_"
										+ ((i + 1)) + ".png";
							}
							composites[r][c][0] = PlistTextureRegionFactory
									.createComposedFromAsset(quadAttack2Texture,
											boxName);
							composites[r][c][1] = PlistTextureRegionFactory
									.createComposedFromAsset(quadAttack2Texture,
											boxName);
						} else {
							String boxName[] = new String[6];
							for (int i = 0; i < boxName.length; i++) {
								boxName[i] = unitName[r] + "_attack_2_3_"
										+ ((i + 1)) + ".png";
							}
							composites[r][c][0] = PlistTextureRegionFactory
									.createComposedFromAsset(quadAttack3Texture,
											boxName);
							composites[r][c][1] = PlistTextureRegionFactory
									.createComposedFromAsset(quadAttack3Texture,
											boxName);
						}
					}
					continue;
				} else if (c == 18) {
					// The same seven-frame animation, Blood_1.png to Blood_7.png from the biped
					// sheet, for every group and row.
					String boxName[] = new String[7];
					for (int i = 0; i < boxName.length; i++) {
						boxName[i] = "Blood_" + (i + 1) + ".png";
					}
					composites[r][c][0] = PlistTextureRegionFactory
							.createComposedFromAsset(bipedTexture, boxName);
					composites[r][c][1] = PlistTextureRegionFactory
							.createComposedFromAsset(bipedTexture, boxName);
					continue;
				} else if (c == 19 || c == 20 || c == 21) {
					// Columns 19 to 21 get no per-unit region; getRegion answers motions 19, 20
					// and 21 from shared regions before it reaches the grids.
					continue;
				}

				// Fallthrough: one frame named by nameBuffer, with the enemy side read from
				// enemyTextures[unit].
				sprites[r][c][0] = PlistTextureRegionFactory.createFromAsset(
						texture, nameBuffer.toString());
				sprites[r][c][1] = PlistTextureRegionFactory
						.createFromAsset(enemyTextures[unit],
								nameBuffer.toString());

			}
		}

	}

	/**
	 * Shared motion codes are checked first regardless of unit; otherwise the unit picks a group
	 * grid and the motion picks its composite or sprite grid. Health bars, fire, the death effect
	 * and group composites come back as deep copies; every other region is the stored object
	 * itself. For example, unit 10, motion 24, isMine false returns a copy of
	 * group1Composites[2][24][1].
	 */
	public static BaseTextureRegion getRegion(int unit,
			int motionType, boolean isMine) {

		// regions shared by all units
		if (motionType == 34) {
			return unitHealthRegion;
		} else if (motionType == 35) {
			return bloodBgRegion;
		} else if (motionType == 100) {
			// Motion 100 gives the left health bar to the player and the right one to the enemy.
			return (isMine ? healthLeftRegion : healthRightRegion).deepCopy();
		}else if(motionType == 40){
			return fireRegion.deepCopy();
		}else if(motionType == 41){
			return fireLv3Region.deepCopy();
		}else if(motionType == 43){
			return circleRegion;
		}else if(motionType == 36){
			return isMine ? monitorUnitLeftRegion : monitorUnitRightRegion;
		}else if(motionType == 19){
			return ghostRegion;
		}else if(motionType == 20){
			return deathEffectRegion.deepCopy();
		}else if(motionType == 21){
			return bloodRegion;
		}

		// units 0-7 come from the biped atlas, 8-15 from the quad atlas,
		// 16-19 from the dragon atlas
		if (unit < 8) {
			// As in loadUnitRegions, group 0 keeps motion 3 as a composite only when the unit's
			// kind is 2; motions 14 to 18 are always composites.
			if ((motionType == 3 && BattleConfig.kinds[unit] == 2)
					|| motionType == 18
					|| motionType == 16
					|| motionType == 17
					|| motionType == 15
					|| motionType == 14) {
				return group0Composites[unit][motionType][isMine ? 0 : 1]
						.deepCopy();
			} else {
				return group0Sprites[unit][motionType][isMine ? 0 : 1];
			}
		} else if (unit >= 8
				&& unit <= 15) {
			// Quad row is unit - 8, so unit 8 is row 0 and unit 15 row 7.
			if (motionType == 3
					|| motionType == 24
					|| motionType == 25
					|| motionType == 26
					|| motionType == 14
					|| motionType == 16
					|| motionType == 17
					|| motionType == 18) {
				return group1Composites[unit - 8][motionType][isMine ? 0
						: 1].deepCopy();
			} else {
				return group1Sprites[unit - 8][motionType][isMine ? 0
						: 1];
			}
		} else if (unit >= 16
				&& unit <= 19) {
			// Dragon row is unit - 16, covering rows 0 to 3 of the four-row grid.
			if (motionType == 3
					|| motionType == 24
					|| motionType == 25
					|| motionType == 15
					|| motionType == 14
					|| motionType == 18) {
				return group2Composites[unit - 16][motionType][isMine ? 0
						: 1].deepCopy();
			} else {
				return group2Sprites[unit - 16][motionType][isMine ? 0
						: 1];
			}
		}
		// Reached only for units above 19.
		return null;
	}

	/**
	 * Needs textureList to exist already, which initTextures ensures before calling this.
	 */
	private static void loadTextureAtlases() {
		bgAtlases = new BitmapTextureAtlas[(bgPaths.length * bgSuffixes.length)];
		for (int i = 0; i < bgPaths.length * bgSuffixes.length; i++) {
			// Even indices are the .jpg backgrounds and get 1024x512 atlases; odd indices are the
			// _r.jpg images and get 512x512, for eight atlases in all.
			if (i % bgSuffixes.length == 0) {
				bgAtlases[i] = new BitmapTextureAtlas(1024, 512,
						TextureOptions.NEAREST);
			} else {
				bgAtlases[i] = new BitmapTextureAtlas(512, 512,
						TextureOptions.NEAREST);
			}
		}

		fortsTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/bg/", "forts.png", "forts.plist",
				TextureOptions.NEAREST);
		forts2Texture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/bg/", "forts2.png", "forts2.plist",
				TextureOptions.NEAREST);

		// Indexed by GameContext.getFontMode(): modes 0 and 1 share the default sheet, mode 2
		// picks the _cn sheet, so the mode must be 0 to 2.
		String uiImages[] = { "gamescene_ui.png", "gamescene_ui.png",
				"gamescene_ui_cn.png" };
		String uiPlists[] = { "gamescene_ui.plist", "gamescene_ui.plist",
				"gamescene_ui_cn.plist" };
		gameSceneUiTexture = PlistTexture.getPlistTexture(
				activity.getAssets(), "gfx/game_common/",
				uiImages[GameContext.getFontMode()],
				uiPlists[GameContext.getFontMode()],
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		uiTexture = new BitmapTextureAtlas(512, 512, TextureOptions.NEAREST);
		holyFireTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/", "holy_fire.png", "holy_fire.plist",
				TextureOptions.NEAREST_PREMULTIPLYALPHA);

		// textureList is typed as BitmapTextureAtlas, so the PlistTextures go in as atlases.
		textureList.add(gameSceneUiTexture);
		textureList.add(fortsTexture);
		textureList.add(forts2Texture);
		textureList.add(uiTexture);
		textureList.add(holyFireTexture);
	}

	/**
	 * Loads the three player unit sheets and the dragon wing sheet into the texture manager and
	 * fills unitTextures by group index; loadEnemyTextures calls it before loading its own sheets.
	 */
	public static void loadUnitTextures() {
		if (textureList == null) {
			textureList = new ArrayList<BitmapTextureAtlas>();
		}

		bipedTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/biped/", "biped.png", "biped.plist", textureOptions);
		quadTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/quad/", "quad.png", "quad.plist", textureOptions);
		flyDragonTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/dragon/", "fly_dragon.png", "fly_dragon.plist",
				textureOptions);
		dragonWingTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/dragon/", "dragon_wing.png", "dragon_wing.plist",
				textureOptions);
		TextureManager textureManager = activity.getEngine().getTextureManager();
		textureManager.loadTexture(bipedTexture);
		textureManager.loadTexture(quadTexture);
		textureManager.loadTexture(flyDragonTexture);
		textureManager.loadTexture(dragonWingTexture);

		unitTextures = new PlistTexture[3];
		unitTextures[0] = bipedTexture;
		unitTextures[1] = quadTexture;
		unitTextures[2] = flyDragonTexture;
	}

	/**
	 * Loads the HUD font, then the player sheets through loadUnitTextures, then the attack and
	 * enemy sheets, passing each to the texture manager; loadRegionGrids relies on all of them.
	 */
	public static void loadEnemyTextures() {

		// A 512x128 atlas backs the size-24 HUD font; the atlas goes to the texture manager and
		// the font to the font manager.
		hudAtlas = new BitmapTextureAtlas(512, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		hudText = new Font(hudAtlas, GameContext.createTypeface(2, false), 24f,
				true, Color.rgb(0x0B, 0xF9, 0xFF));
		activity.getEngine().getTextureManager().loadTexture(hudAtlas);
		activity.getEngine().getFontManager().loadFonts(hudText);
		
		if (textureList == null) {
			textureList = new ArrayList<BitmapTextureAtlas>();
		}

		loadUnitTextures();

		bipedAttack2Texture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/biped/", "biped_attack_2_2.png",
				"biped_attack_2_2.plist", textureOptions);
		bipedAttack3Texture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/biped/", "biped_attack_2_3.png",
				"biped_attack_2_3.plist", textureOptions);
		quadAttack2Texture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/quad/", "quad_attack_2_2.png", "quad_attack_2_2.plist",
				textureOptions);
		quadAttack3Texture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/quad/", "quad_attack_2_3.png", "quad_attack_2_3.plist",
				textureOptions);
		dragonAttackTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/dragon/", "dragon_attack.png", "dragon_attack.plist",
				textureOptions);

		enemyBipedTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/biped/", "enemy_biped.png", "enemy_biped.plist",
				textureOptions);
		enemyQuadTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/quad/", "enemy_quad.png", "enemy_quad.plist",
				textureOptions);
		enemyDragonTexture = PlistTexture.getPlistTexture(activity.getAssets(),
				"gfx/unit/dragon/", "enemy_dragon.png", "enemy_dragon.plist",
				textureOptions);
		enemyDragonWingTexture = PlistTexture.getPlistTexture(
				activity.getAssets(), "gfx/unit/dragon/", "enemy_dragon_wing.png",
				"enemy_dragon_wing.plist", textureOptions);

		// Parallel to unitTextures; the enemy wing sheet stays outside this array and
		// loadUnitRegions reads it directly.
		enemyTextures = new PlistTexture[3];
		enemyTextures[0] = enemyBipedTexture;
		enemyTextures[1] = enemyQuadTexture;
		enemyTextures[2] = enemyDragonTexture;

		TextureManager textureManager = activity.getEngine().getTextureManager();
		textureManager.loadTexture(bipedAttack2Texture);
		textureManager.loadTexture(bipedAttack3Texture);
		textureManager.loadTexture(quadAttack2Texture);
		textureManager.loadTexture(quadAttack3Texture);
		textureManager.loadTexture(dragonAttackTexture);
		textureManager.loadTexture(enemyBipedTexture);
		textureManager.loadTexture(enemyQuadTexture);
		textureManager.loadTexture(enemyDragonTexture);
		textureManager.loadTexture(enemyDragonWingTexture);
	}

	/**
	 * Needs loadTextureAtlases to have run so bgAtlases, the fort sheets, gameSceneUiTexture and
	 * holyFireTexture exist.
	 */
	protected static void loadRegions() {

		bgRegions = new TextureRegion[bgPaths.length * bgSuffixes.length];
		for (int i = 0; i < bgPaths.length * bgSuffixes.length; i++) {
			// Region i loads its path and suffix into atlas i at the origin; with i = 5, for
			// example, it reads gfx/bg/bg3_r.jpg into a 512x512 atlas.
			bgRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlases[i],
					activity, bgPaths[i / bgSuffixes.length]
							+ bgSuffixes[i % bgSuffixes.length], 0, 0);
		}

		castleRegions = new PlistComposedTextureRegion[4];
		for (int i = 0; i < castleRegions.length; i++) {
			// Castles 1 and 2 (i of 0 and 1) read fortsTexture and castles 3 and 4 read
			// forts2Texture, each with frames _1 to _3.
			castleRegions[i] = PlistTextureRegionFactory
					.createComposedFromAsset(i > 1 ? forts2Texture
							: fortsTexture, "castle_" + (i + 1) + "_1.png",
							"castle_" + (i + 1) + "_2.png", "castle_" + (i + 1)
									+ "_3.png");
		}

		// health

		healthLeftRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "health_left.png");
		healthRightRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "health_right.png");

		fireballRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "fireball.png");
		circleRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture,"circle.png");
		
		{
			String nameArray[] = new String[4];
			for (int x=0;x < nameArray.length; x++) {
				// The literal 0 prefix gives fire_01.png to fire_04.png; it yields two digits only
				// for frame numbers up to 9.
				nameArray[x] = "fire_0"+(x+1)+".png";
			}
			fireRegion = PlistTextureRegionFactory
					.createComposedFromAsset(holyFireTexture,	nameArray);
		}
		{
			String nameArray[] = new String[9];
			for (int x=0;x < nameArray.length; x++) {
				// Nine frames, fire_lv3_01.png to fire_lv3_09.png, the most the 0 prefix can name
				// with two digits.
				nameArray[x] = "fire_lv3_0"+(x+1)+".png";
			}
			fireLv3Region = PlistTextureRegionFactory
					.createComposedFromAsset(holyFireTexture,	nameArray);
		}
		{
			torchRegions = new PlistComposedTextureRegion[8];
			String nameArray[] = new String[20];
			for (int x=0;x < nameArray.length; x++) {
				nameArray[x] = "y_"+(x+1)+".png";
			}
			// Each of the eight torches gets its own 20-frame region built from the same names
			// y_1.png to y_20.png, rather than all sharing one object.
			for(int t=0;t<torchRegions.length;t++){
				torchRegions[t] = PlistTextureRegionFactory
						.createComposedFromAsset(holyFireTexture,	nameArray);
			}
		}
	}

	/**
	 * Call before loadAllRegions, which cuts regions from the textures built here.
	 */
	public static void initTextures() {
		if (textureList == null) {
			textureList = new ArrayList<BitmapTextureAtlas>();
		}
		loadTextureAtlases();
	}

	/**
	 * loadRegions runs before loadHudRegions, so the health regions both assign end up holding the
	 * objects loadHudRegions creates.
	 */
	public static void loadAllRegions() {
		loadRegions();
		loadHudRegions();
	}

	/**
	 * Cuts HUD regions from gameSceneUiTexture, so loadTextureAtlases must have run; each name
	 * must match an entry in that sheet's plist exactly.
	 */
	private static void loadHudRegions() {
		bottomBaseRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "bottom_base.png");
		stageBigRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "z_stage_big.png");

		battleMonitorRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "battle_moniter.png");
		monitorScreenBoxRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "minitor_screen_box.png");
		monitorUnitLeftRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "monitor_unit_left.png");
		monitorUnitRightRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "monitor_unit_right.png");

		fortIconLeftRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "fort_icon_left.png");
		fortIconRightRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "fort_icon_right.png");
		healthBoxLeftRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "health_box_left.png");
		healthBoxRightRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "health_box_right.png");
		healthLeftRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "health_left.png");
		healthRightRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "health_right.png");
		healthSlashRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "health_slash.png");
		pauseButtonRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "btn_pause.png");
		laneHlRegion = PlistTextureRegionFactory.createFromAsset(gameSceneUiTexture,
				"lane_hl.png");
		monitorLaneHlRegion = PlistTextureRegionFactory.createFromAsset(
				gameSceneUiTexture, "monitor_lane_hl.png");

		// Eight slots per array, each its own region over the same cd.png.
		cdRegions = new TextureRegion[8];
		cdRegionsAlt = new TextureRegion[cdRegions.length];
		for (int i = 0; i < cdRegions.length; i++) {
			cdRegions[i] = PlistTextureRegionFactory.createFromAsset(gameSceneUiTexture,
					"cd.png");
			cdRegionsAlt[i] = PlistTextureRegionFactory.createFromAsset(gameSceneUiTexture,
					"cd.png");
		}

		// Five-frame animation, mine_01.png to mine_05.png.
		mineRegion = PlistTextureRegionFactory.createComposedFromAsset(gameSceneUiTexture,
				"mine_01.png", "mine_02.png", "mine_03.png", "mine_04.png",
				"mine_05.png");

	}

	/**
	 * Allocates each group's [rows][motions][2] grids and fills them: bipeds 8 x 23, quads 8 x 27,
	 * dragons 4 x 32, so the motion count bounds which motions getRegion can ask for in each
	 * group. Needs loadEnemyTextures first.
	 */
	public static void loadRegionGrids() {

		group0Sprites = new TextureRegion[8][23][2];
		group0Composites = new TiledTextureRegion[8][23][2];
		loadUnitRegions(bipedTexture, group0Sprites, group0Composites,
				0, 8,
				23);

		group1Sprites = new TextureRegion[8][27][2];
		group1Composites = new TiledTextureRegion[8][27][2];
		loadUnitRegions(quadTexture, group1Sprites, group1Composites,
				1, 8,
				27);

		group2Sprites = new TextureRegion[4][32][2];
		group2Composites = new TiledTextureRegion[4][32][2];
		loadUnitRegions(flyDragonTexture, group2Sprites, group2Composites,
				2, 4,
				32);

		// shared regions

		unitHealthRegion = PlistTextureRegionFactory.createFromAsset(
				bipedTexture, "unit_health.png");
		// Along with unitHealthRegion, these are the shared regions getRegion returns for motions
		// 34, 35, 19, 21 and 20 regardless of unit.
		bloodBgRegion = PlistTextureRegionFactory.createFromAsset(
				bipedTexture, "blood_bg.png");
		{
			ghostRegion = PlistTextureRegionFactory.createComposedFromAsset(
					dragonAttackTexture, "ghost.png");
			
		}
		bloodRegion = PlistTextureRegionFactory.createComposedFromAsset(
				dragonAttackTexture, "blood.png");
		{
			
			String nameArray[] = new String[5];
			for (int x=0;x < nameArray.length; x++) {
				// Frame names contain a space: death effect_1.png to death effect_5.png.
				nameArray[x] = "death effect_"+(x+1)+".png";
			}
			deathEffectRegion = PlistTextureRegionFactory
					.createComposedFromAsset(dragonAttackTexture,	nameArray);
		}

	}

}
