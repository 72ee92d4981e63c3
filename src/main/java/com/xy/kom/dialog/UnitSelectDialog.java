/*
 * Shows one shared modal confirmation dialog over a GameScene for seven kinds of choice, selected
 * by a type index from 0 to 6. loadTextures must run before create(), because loadRegions reads
 * the static texture, and create() must run before show(). show() attaches the dialog, stores the
 * callback and an optional item sprite, and calls setType to fill in the title, text, cost and
 * icon. A press on a button is tracked in onAreaTouched, and the release fires that button. The
 * callback then gets 0 for okay, 1 for cancel or 2 for close, and a true result detaches the
 * dialog.
 */
package com.xy.kom.dialog;

import android.graphics.Color;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.tencent.tmgp.sytkom.R;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.scene.GameScene;
import com.xy.kom.scene.GameTextures;
import com.xy.kom.scene.SelfDetachingLayer;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;
import com.xy.kom.unit.TroopsCard;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class UnitSelectDialog extends BaseDialog {
	/**
	 * Shared atlas set by loadTextures; loadRegions reads it, so it must be loaded before
	 * create().
	 */
	public static PlistTexture texture;
	/**
	 * Set by create(); show, cancel and onClose use it without a null check, while close() checks.
	 */
	public static UnitSelectDialog instance;

	/**
	 * onChoice gets 0 for okay, 1 for cancel and 2 for close; returning true lets the dialog
	 * detach, and false keeps it open.
	 */
	public static interface Callback {
		public boolean onChoice(int index);
	}

	public static void show(GameScene owner, int type, Entity sprite, Callback callback) {
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);
		// Detaching before owner is replaced makes onDetached unregister the touch area from the
		// previous owner scene.
		if (instance.hasParent())
			instance.detachSelf();
		// owner must be set before attachChild, because onAttached registers the touch area with
		// owner.
		instance.owner = owner;
		owner.attachChild(instance);
		instance.callback = callback;
		if (sprite != null) {
			// Stored in the slot for this type, where setType attaches it; types 4 and 5 cast this
			// slot to TroopCard, and type 6 overwrites its slot.
			instance.itemSprites[type] = sprite;
			if (sprite instanceof TroopCard) {
				// TroopCards are scaled to 60% from their top-left corner, so (200, 160) stays
				// their top-left.
				sprite.setPosition(200, 160);
				sprite.setScaleCenter(0, 0);
				sprite.setScale(0.6f);
			}
		}

		instance.setType(type);
	}

	/**
	 * Reports choice 1 and closes only if the callback accepts.
	 */
	public static void cancel() {
		if (instance.callback.onChoice(1))
			instance.detachSelf();
	}

	/**
	 * Detaches without asking the callback.
	 */
	public static void close() {
		if (instance != null)
			instance.detachSelf();
	}

	/**
	 * Reached from the close button; reports choice 2.
	 */
	private static void onClose() {
		if (instance.callback.onChoice(2))
			instance.detachSelf();
	}

	/**
	 * getFontMode picks both the image and its plist from these parallel arrays, so it must give
	 * 0, 1 or 2.
	 */
	public static void loadTextures() {
		String[] names = { "dlg.png", "dlg_kr.png", "dlg_cn.png" };
		String[] plists = { "dlg.plist", "dlg_kr.plist", "dlg_cn.plist" };

		UnitSelectDialog.texture = PlistTexture
				.getPlistTexture(GameContext.getActivity().getAssets(), "gfx/unit_select/", names[GameContext
						.getFontMode()], plists[GameContext.getFontMode()], TextureOptions.NEAREST_PREMULTIPLYALPHA);

	}

	/**
	 * slotRegion tiles follow types 0 to 2, and titleRegion tiles follow types 0 to 5, with types
	 * 1 and 2 sharing the upgrade title; setType picks tiles by type.
	 */
	private void loadRegions() {

		frameRegion = PlistTextureRegionFactory.createFromAsset(texture, "dlg_frame.png");

		closeRegion = PlistTextureRegionFactory.createComposedFromAsset(texture, "btn_closed_up.png",
				"btn_closed_down.png");
		okayRegion = PlistTextureRegionFactory.createComposedFromAsset(texture, "btn_okay_up.png",
				"btn_okay_down.png");
		cancelRegion = PlistTextureRegionFactory.createComposedFromAsset(texture, "btn_cancel_up.png",
				"btn_cancel_down.png");

		iconRegions[0] = PlistTextureRegionFactory.createFromAsset(texture, "icon_unlock.png");
		iconRegions[1] = PlistTextureRegionFactory.createFromAsset(GameTextures.commonTexture, "icon_stope.png");
		iconRegions[2] = PlistTextureRegionFactory.createFromAsset(GameTextures.commonTexture, "icon_wall.png");

		slotRegion = PlistTextureRegionFactory.createComposedFromAsset(texture, "z_troops_slot.png", "z_stope.png",
				"z_city_wall.png");

		titleRegion = PlistTextureRegionFactory.createComposedFromAsset(texture, "title_unlock.png", "title_upgrade.png",
				"title_upgrade.png", "title_arena.png", "title_sell.png", "title_buy.png");
	}

	private PlistTextureRegion frameRegion;
	private PlistTextureRegion[] iconRegions = new PlistTextureRegion[4];
	private PlistComposedTextureRegion slotRegion;
	private PlistComposedTextureRegion closeRegion;
	private PlistComposedTextureRegion okayRegion;
	private PlistComposedTextureRegion cancelRegion;
	private PlistComposedTextureRegion titleRegion;

	private SelfDetachingLayer baseLayer;
	private SelfDetachingLayer contentLayer;

	private Sprite frameSprite;
	/**
	 * Indexed by dialog type; createSprites fills 0 to 2, show fills others, and setType fills 6.
	 */
	private Entity[] itemSprites = new Entity[7];
	private ComposedAnimatedSprite slotSprite;
	private ComposedAnimatedSprite titleSprite;
	private ComposedAnimatedSprite coinIcon;
	private Sprite bonusSprite;

	private ChangeableText descriptionText;
	private ChangeableText costLabelText;
	private ChangeableText costValueText;

	private Rectangle overlay;
	private Rectangle closeArea;
	private ComposedAnimatedSprite cancelButton;
	private ComposedAnimatedSprite closeButton;
	private ComposedAnimatedSprite okayButton;

	/**
	 * Button pressed on the last down event, and the tile it showed before the press, which is
	 * restored on release.
	 */
	private BaseSprite touchedSprite;
	private int touchedTile;
	/**
	 * Hit-tested in this order on a press; the loop doesn't break, so with overlapping hits the
	 * last match wins.
	 */
	private List<BaseSprite> buttons = new ArrayList<BaseSprite>();

	private Callback callback;
	private GameScene owner;

	private float touchX;
	private float touchY;
	private Font font;
	private BitmapTextureAtlas fontTexture;

	private void createSprites() {
		baseLayer = new SelfDetachingLayer();
		contentLayer = new SelfDetachingLayer();

		frameSprite = new Sprite(150, 78, frameRegion);

		itemSprites[0] = new Sprite(190, 150, iconRegions[0]);
		itemSprites[1] = new Sprite(190, 160, iconRegions[1]);
		itemSprites[1].setScaleY(GameContext.getZoom());

		itemSprites[2] = new Sprite(190, 160, iconRegions[2]);
		itemSprites[2].setScaleY(GameContext.getZoom());

		// Deep copies give these sprites their own region state instead of sharing it with the
		// GameTextures frames.
		rewardSpriteNormal = new ComposedAnimatedSprite(200, 173, GameTextures.freeCoinFrames.deepCopy());
		rewardSpriteBonus = new ComposedAnimatedSprite(200, 173, GameTextures.freeDiamond.deepCopy());

		slotSprite = new ComposedAnimatedSprite(321, 158, slotRegion);

		// Centred on x = 400, half of the 800-wide layout; e.g. a 200-wide tile starts at x = 300.
		titleSprite = new ComposedAnimatedSprite(400 - titleRegion.getTileWidth() / 2, 94, titleRegion);
		bonusSprite = new Sprite(400 - GameTextures.rewardTitle.getWidth() / 2, 86,
				GameTextures.rewardTitle);

		// ChangeableText is built with a fixed character capacity: 50 here, 12 for the cost label
		// and 9 for the value.
		descriptionText = new ChangeableText(slotSprite.getX() + 4, 210, font, "", 50);

		costLabelText = new ChangeableText(descriptionText.getX(), 270, font,
				GameContext.getString(R.string.common_cost_s, ": "), 12);
		coinIcon = new ComposedAnimatedSprite(330, costLabelText.getY() - 5, GameTextures.coinCrystalIcons);
		costValueText = new ChangeableText(330, costLabelText.getY(), font, "", 9);

		// The hit box starts 5 units left of and above the button at (592, 102) and is 10 units
		// larger each way, so it reaches 5 units past each edge.
		closeArea = new Rectangle(587, 97, closeRegion.getTileWidth() + 10,
				closeRegion.getTileHeight() + 10);
		closeButton = new ComposedAnimatedSprite(592, 102, closeRegion) {
			@Override
			public boolean contains(float x, float y) {

				return closeArea.contains(x, y);
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Unlike the cancel button, it plays no sound.
				onClose();
				return true;
			}
		};
		cancelButton = new ComposedAnimatedSprite(385 - cancelRegion.getTileWidth(), 310, cancelRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Sound plays before the callback, so it is heard even when the callback keeps the
				// dialog open.
				GameActivity.soundManager.stopSounds();
				GameActivity.soundManager.playSound(24);

				cancel();
				return true;
			}
		};

		okayButton = new ComposedAnimatedSprite(415, cancelButton.getY(), okayRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Sound and detach happen only when the callback accepts choice 0.
				if (instance.callback.onChoice(0)) {
					GameActivity.soundManager.stopSounds();
					GameActivity.soundManager.playSound(23);
					instance.detachSelf();
				}
				return true;
			}
		};

		overlay = new Rectangle(0, 0, 800, 480) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				return true;
			}
		};
		// Half-transparent black over the full 800 by 480 area dims everything beneath.
		overlay.setColor(0, 0, 0, 0.5f);

		this.buttons.add(closeButton);
		this.buttons.add(cancelButton);
		this.buttons.add(okayButton);
	}

	private ComposedAnimatedSprite rewardSpriteNormal;
	private ComposedAnimatedSprite rewardSpriteBonus;

	/**
	 * Attach order is draw order: overlay at the bottom, then the frame and controls, then
	 * contentLayer with the slot and item on top.
	 */
	private void attachSprites() {
		this.attachChild(overlay);
		this.attachChild(baseLayer);
		this.attachChild(contentLayer);

		baseLayer.attachChild(frameSprite);
		baseLayer.attachChild(closeButton);
		baseLayer.attachChild(okayButton);
		baseLayer.attachChild(cancelButton);

		baseLayer.attachChild(titleSprite);
		baseLayer.attachChild(bonusSprite);

		baseLayer.attachChild(descriptionText);

		baseLayer.attachChild(costLabelText);
		baseLayer.attachChild(costValueText);
		baseLayer.attachChild(coinIcon);

	}

	/**
	 * The single instance is reused, so every change setType makes for one type is undone here
	 * before the next type is applied.
	 */
	private void resetSprites() {
		coinIcon.setCurrentTileIndex(0);
		descriptionText.setPosition(descriptionText.getInitialX(), descriptionText.getInitialY());
		// These are 69/255, 227/255 and 238/255, the same colour the font is built with.
		descriptionText.setColor(0.27058825f, 0.8901961f, 0.93333334f);
		descriptionText.setScale(1);
		costLabelText.setPosition(costLabelText.getInitialX(), costLabelText.getInitialY());
		costLabelText.setText(GameContext.getString(R.string.common_cost_s, ": "));

		costLabelText.setVisible(true);
		costValueText.setVisible(true);
		coinIcon.setVisible(true);

		okayButton.setCurrentTileIndex(0);
		okayButton.setPosition(okayButton.getInitialX(), okayButton.getInitialY());
		cancelButton.setVisible(true);
	}

	public static void create() {

		instance = new UnitSelectDialog();
	}

	/**
	 * The font must be loaded before createSprites builds texts with it, and regions before the
	 * sprites that use them.
	 */
	private UnitSelectDialog() {
		fontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		GameContext.loadTextures(fontTexture);
		font = new Font(fontTexture,
				GameContext.createTypeface(2, true), 24, true, Color.rgb(69, 227, 238));
		GameContext.loadFonts(font);
		loadRegions();
		createSprites();

		attachSprites();
	}

	/**
	 * Every point counts as inside, so the dialog receives touches anywhere and hit-tests its own
	 * buttons.
	 */
	@Override
	public boolean contains(float pX, float pY) {

		return true;
	}

	// a button fires only when released inside the button that was pressed
	@Override
	public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Scene coordinates are stored because the buttons' contains checks, including closeArea,
		// take scene positions.
		touchY = event.getY();
		touchX = event.getX();
		if (event.isActionDown()) {
			touchedSprite = null;
			for (int i = 0; i < buttons.size(); i++) {
				BaseSprite button = buttons.get(i);
				if (button.isVisible() && button.contains(touchX, touchY)) {
					touchedSprite = button;
					// Tile 1 is the pressed frame of the button regions.
					if (touchedSprite instanceof AnimatedSprite) {
						touchedTile = ((AnimatedSprite) button).getCurrentTileIndex();
						((AnimatedSprite) button).setCurrentTileIndex(1);
					}
				}
			}
		} else if (event.isActionUp()) {
			if (touchedSprite != null) {
				if (touchedSprite instanceof AnimatedSprite) {
					((AnimatedSprite) touchedSprite).setCurrentTileIndex(touchedTile);
				}
				// A release outside the pressed button only restores the tile it had before.
				if (touchedSprite.contains(touchX, touchY)) {
					// The button's own handler runs here, on release, rather than on the down
					// event.
					touchedSprite.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
			touchedSprite = null;
		}
		return true;
	}

	@Override
	public void onAttached() {
		if (owner != null) {
			owner.registerTouchArea(this);
		}
	}

	@Override
	public void onDetached() {
		if (owner != null) {
			owner.unregisterTouchArea(this);
		}
	}

	/**
	 * Order: clear content, add the slot, reset, apply per-type changes, attach the item, and then
	 * place the coin and value after the label's final position and width.
	 */
	public void setType(int type) {
		contentLayer.detachChildren();
		// Only types 0 to 2 have a slot tile.
		if (type <= 2) {
			contentLayer.attachChild(slotSprite);
			slotSprite.setCurrentTileIndex(type);
		}

		resetSprites();

		switch (type) {
		case 0:
			// Shows the current pack number, the next one, and the pack cost.
			descriptionText.setText(GameContext.getString(R.string.comfirm_remark_unlock,
					GameContext.getPlayerState().getPackNumber(), GameContext.getPlayerState().getPackNumber() + 1));
			costValueText.setText(String.valueOf(GameContext.getPlayerState().getPackCost()));

			break;
		case 1:
			coinIcon.setCurrentTileIndex(1);
			// At mineral level 60 or more, the max text and a cost of "0" are shown.
			if (GameContext.getPlayerState().getMineralLevel() < 60) {
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_stope,
						GameContext.getPlayerState().getMineralTotal(), GameContext.getPlayerState().getMineralTotal()
								+ GameContext.getPlayerState().getMineralIncrement(GameContext.getPlayerState().getMineralLevel())));
				costValueText.setText(String.valueOf(GameContext.getPlayerState().getMineralCap()));
			} else {
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_stope_max));
				costValueText.setText("0");
			}
			break;
		case 2:
			// At fort level 999 or more, the max text and a cost of "0" are shown.
			if (GameContext.getPlayerState().getFortLevel() < 999) {
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_fort,
						GameContext.getPlayerState().getFortCost(), GameContext.getPlayerState().getFortCost()
								+ 500));
				costValueText.setText(String.valueOf(GameContext.getPlayerState().getFortUpgradeCost()));
			} else {
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_fort_max));
				costValueText.setText("0");
			}
			break;
		case 3:
			descriptionText.setText(GameContext.getString(R.string.comfirm_remark_energy));
			// Moved 40 units above its starting y.
			descriptionText.setPosition(descriptionText.getX(), descriptionText.getInitialY() - 40);
			coinIcon.setCurrentTileIndex(1);
			costValueText.setText(String.valueOf(PlayerState.computeBonus()));
			break;
		case 4:
			// With one card or none left, okay shows tile 1 and every cost element is hidden; the
			// label text still changes below.
			if (GameContext.getPlayerState().getOwnedCards().size() <= 1) {
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_sell_last));
				okayButton.setCurrentTileIndex(1);
				costLabelText.setVisible(false);
				costValueText.setVisible(false);
				coinIcon.setVisible(false);
			} else {
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_sell));
			}
			costLabelText.setText(GameContext.getString(R.string.common_for_s, ": "));

			// Requires show to have been given a TroopCard for type 4.
			TroopCard card = (TroopCard) itemSprites[type];
			costValueText.setText(String.valueOf(card.getSellPrice()));
			descriptionText.setPosition(descriptionText.getX(), descriptionText.getInitialY() - 30);
			costLabelText.setPosition(costLabelText.getX(), costLabelText.getInitialY() - 30);
			break;
		case 5:
			descriptionText.setText(GameContext.getString(R.string.comfirm_remark_buy));
			TroopCard boughtCard = (TroopCard) itemSprites[type];
			// isPaidWithCrystals selects tile 1 of the coin icons; otherwise the reset tile 0
			// stays.
			if (boughtCard.isPaidWithCrystals())
				coinIcon.setCurrentTileIndex(1);
			costValueText.setText(String.valueOf(boughtCard.getValue()));

			if (boughtCard instanceof TroopsCard)
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_buy_pack));
			// Blocked at 40 or more owned cards, or above 32 when buying a TroopsCard; both
			// branches shift the text up by 30.
			if (GameContext.getPlayerState().getOwnedCards().size() >= 40
					|| (itemSprites[type] instanceof TroopsCard && GameContext.getPlayerState().getOwnedCards().size() > 32)) {
				descriptionText.setText(GameContext.getString(R.string.comfirm_remark_buy_max));
				okayButton.setCurrentTileIndex(1);
				costLabelText.setVisible(false);
				costValueText.setVisible(false);
				coinIcon.setVisible(false);
				descriptionText.setPosition(descriptionText.getX(), descriptionText.getInitialY() - 30);
				costLabelText.setPosition(costLabelText.getX(), costLabelText.getInitialY() - 30);
			} else {
				descriptionText.setPosition(descriptionText.getX(), descriptionText.getInitialY() - 30);
				costLabelText.setPosition(costLabelText.getX(), costLabelText.getInitialY() - 30);
			}
			break;
		case 6:
			descriptionText.setText(GameContext.getString(R.string.comfirm_remark_reward));
			descriptionText.setPosition(descriptionText.getX() + 20, descriptionText.getInitialY() - 15);
			descriptionText.setScale(1.2f);
			itemSprites[6] = rewardSpriteNormal;
			// A reward amount of 1 swaps in the diamond sprite and tile 1 of the coin icons; any
			// other amount keeps the coin frames.
			if (GameActivity.rewardAmount == 1) {
				itemSprites[6] = rewardSpriteBonus;
				coinIcon.setCurrentTileIndex(1);
			}

			costLabelText.setText(GameContext.getString(R.string.complete_bonus_lost));
			costLabelText.setPosition(costLabelText.getX() + 20, costLabelText.getInitialY() - 30);
			costValueText.setText("x" + GameActivity.rewardAmount);
			cancelButton.setVisible(false);
			// Cancel is hidden, so okay is centred on x = 400.
			okayButton.setPosition(400 - okayButton.getWidth() / 2, okayButton.getY());
			break;
		}
		// Type 3 attaches something only if show was given a sprite for it.
		if (itemSprites[type] != null) {
			contentLayer.attachChild(itemSprites[type]);
		}

		// The coin sits 5 units right of the label; e.g. a label at x = 300, 80 wide, puts the
		// coin at 385, and the value starts at the coin's right edge.
		coinIcon.setPosition(costLabelText.getX() + costLabelText.getWidth() + 5, costLabelText.getY() - 5);
		costValueText.setPosition(coinIcon.getX() + coinIcon.getWidth(), costLabelText.getY());
		// Type 6 has no title tile and shows the reward title instead.
		if (type == 6) {
			bonusSprite.setVisible(true);
			titleSprite.setVisible(false);
		} else {
			bonusSprite.setVisible(false);
			titleSprite.setVisible(true);
			titleSprite.setCurrentTileIndex(type);
		}
	}

}
