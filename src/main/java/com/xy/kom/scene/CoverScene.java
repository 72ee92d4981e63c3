/*
 * Title screen built on GameScene's lifecycle. createTextures picks the button sheet for the
 * current font mode, and createRegions cuts the background and five up/down buttons from it.
 * createButtons lays the buttons out, and bindButtons makes three of them touchable. showCover is
 * the entry point: it restarts sound, syncs the music and sound buttons with the stored
 * preferences, enters the scene and moves the main buttons down when boughtMoney is positive. The
 * back key asks for exit confirmation before finishing the activity, and the start button hands
 * over to the HUD scene.
 */
package com.xy.kom.scene;

import android.view.KeyEvent;

import com.df.recharge.ExitCallback;
import com.df.recharge.Recharge;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GamePrefs;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class CoverScene extends GameScene implements Scene.IOnSceneTouchListener {

    protected BitmapTextureAtlas buttonTexture;
    protected PlistTexture buttonAtlas;

    protected TextureRegion coverBackground;

    protected SpriteBackground backgroundLayer;
    protected ComposedAnimatedButton startButton;
    protected ComposedAnimatedButton moreButton;
    protected ComposedAnimatedButton helpButton;
    protected ComposedAnimatedButton musicButton;
    protected ComposedAnimatedButton soundButton;

    protected PlistComposedTextureRegion startButtonRegion;
    protected PlistComposedTextureRegion moreButtonRegion;
    protected PlistComposedTextureRegion musicButtonRegion;
    protected PlistComposedTextureRegion soundButtonRegion;
    protected PlistComposedTextureRegion helpButtonRegion;

    public CoverScene(GameActivity activity) {
        super(activity);

        // With binding enabled, a touch that starts on an area keeps being delivered to that area
        // for the rest of the gesture.
        this.setTouchAreaBindingEnabled(true);
        this.setOnSceneTouchListenerBindingEnabled(true);
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Returning true marks every scene touch as handled, even one that hits no button.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is handled here; every other key returns false so
        // the caller can deal with it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Recharge.get().exitConfirm(GameActivity.instance, new ExitCallback() {
                @Override
                public void onExitConfirmed() {
                    // Static fields outlive the activity, so these two are cleared before it
                    // finishes.
                    UnitSelectScene.introShown = false;
                    GiftBagPopup.dailyItem = null;
                    activity.finish();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void attachSprites() {
        // sprites are attached in createButtons()
    }

    @Override
    protected void registerListeners() {
        // The scene registers itself as its own listener; its onSceneTouchEvent accepts every event.
        this.setOnSceneTouchListener(this);
    }

    /**
     * Creates the textures needed by the scene.
     */
    @Override
    public void createTextures() {
        // A single 1024x512 atlas; createRegions later places the cover background at its origin.
        buttonTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.NEAREST_PREMULTIPLYALPHA);

        // Both asset arrays are indexed by GameContext.getFontMode(), so the mode must be 0, 1 or
        // 2; any other value throws ArrayIndexOutOfBoundsException. The png and plist at the same
        // index belong together.
        String[] coverButtonPics = new String[]{
                "cover_btns.png",
                "cover_btns_kr.png",
                "cover_btns_cn.png"
        };
        String[] coverButtonPlist = new String[]{
                "cover_btns.plist",
                "cover_btns_kr.plist",
                "cover_btns_cn.plist"
        };
        this.buttonAtlas = PlistTexture.getPlistTexture(
                activity.getAssets(),
                "gfx/cover/", coverButtonPics[GameContext.getFontMode()],
                coverButtonPlist[GameContext.getFontMode()],
                TextureOptions.NEAREST_PREMULTIPLYALPHA);

        // GameScene.switchTextures loads this list on enterScene and unloads previously loaded
        // textures that are absent from it. Listing commonTexture therefore keeps it loaded when
        // the previous scene also used it.
        this.textures = new ArrayList<BitmapTextureAtlas>();
        this.textures.add(buttonTexture);
        this.textures.add(buttonAtlas);
        this.textures.add(GameTextures.commonTexture);
    }

    @Override
    public void createRegions() {
        String[] coverPics = new String[]{
                "gfx/cover/cover_bg.jpg",
                "gfx/cover/cover_bg_kr.jpg",
                "gfx/cover/cover_bg_cn.jpg"
        };
        // Uses the same font-mode index as createTextures and needs buttonTexture to exist
        // already, so createTextures must run first; init keeps that order.
        this.coverBackground = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(buttonTexture, activity,
                        coverPics[GameContext.getFontMode()], 0, 0);
        // Each composed region pairs the up and down images taken from the plist atlas.
        this.startButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(buttonAtlas, "cover_btn_start_up.png", "cover_btn_start_down.png");
        this.moreButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(buttonAtlas, "cover_btn_more_up.png", "cover_btn_more_down.png");
        this.helpButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(buttonAtlas, "cover_btn_help_up.png", "cover_btn_help_down.png");
        this.musicButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(buttonAtlas, "cover_btn_music_up.png", "cover_btn_music_down.png");
        this.soundButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(buttonAtlas, "cover_btn_sound_up.png", "cover_btn_sound_down.png");
    }

    @Override
    protected void createButtons() {
        this.backgroundLayer = new SpriteBackground(
                new Sprite(0, 0,
                        this.coverBackground));
        this.setBackground(backgroundLayer);

        // Subtracting half the tile width centres the button on x = 400; a 200-pixel tile, for
        // example, lands at x = 300.
        this.startButton = new ComposedAnimatedButton(400 - this.startButtonRegion.getTileWidth() / 2, 319.0f, this.startButtonRegion, new Runnable() {

            @Override
            public void run() {
                // The player's state is created only on the first press; later presses reuse it.
                if (activity.playerState == null) {
                    activity.initPlayerState();
                }
                // Showing the HUD scene and preloading ads are posted to the engine's update
                // thread instead of running inside this callback.
                activity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.hudScene.showScene();
                        GameActivity.instance.preloadAds();
                    }
                });
            }
        });

        // Subtracting the tile width puts the button's right edge at x = 255. The button starts
        // hidden, and bindButtons does not register it, so it takes no touches.
        this.moreButton = new ComposedAnimatedButton(255 - this.moreButtonRegion.getTileWidth(), 338.0f, this.moreButtonRegion, new Runnable() {
            @Override
            public void run() {
                activity.pauseAdSession();
            }
        });
        this.moreButton.setVisible(false);
        // Shares the more button's y of 338. Like that button, it is hidden and not registered as
        // a touch area.
        this.helpButton = new ComposedAnimatedButton(545f, this.moreButton.getY(), this.helpButtonRegion, new Runnable() {
            @Override
            public void run() {
                activity.resumeAdSession();
            }
        });
        this.helpButton.setVisible(false);

        this.musicButton = new ComposedAnimatedButton(680.0f, 16.0f, this.musicButtonRegion, new Runnable() {

            @Override
            public void run() {
                // The preference is flipped and then read back, so the sound manager and the
                // button tile both follow the stored value.
                GamePrefs.setMusicEnabled(CoverScene.this.activity, !GamePrefs.isMusicEnabled(CoverScene.this.activity));
                GameActivity.soundManager.setMusicEnabled(GamePrefs.isMusicEnabled(CoverScene.this.activity));
                refreshToggleStates();

                // After the toggle, enabled music restarts from the start and disabled music
                // pauses.
                if (GameActivity.soundManager.isMusicEnabled()) {
                    GameActivity.soundManager.restartMusic();
                } else {
                    GameActivity.soundManager.pauseMusic();
                }
            }
        });


        // Sits 60 pixels right of the music button at the same height, which puts it at x = 740, y
        // = 16.
        this.soundButton = new ComposedAnimatedButton(musicButton.getX() + 60.0f, musicButton.getY(), this.soundButtonRegion, new Runnable() {

            @Override
            public void run() {
                // Same flip-then-read pattern as the music button, but no playback is started or
                // stopped here.
                GamePrefs.setSoundEnabled(CoverScene.this.activity, !GamePrefs.isSoundEnabled(CoverScene.this.activity));
                GameActivity.soundManager.setSoundEnabled(GamePrefs.isSoundEnabled(CoverScene.this.activity));
                refreshToggleStates();
            }
        });


        // Every button is attached whether visible or not; only the ones registered in bindButtons
        // react to touch.
        this.attachChild(this.startButton);
        this.attachChild(this.moreButton);
        this.attachChild(this.helpButton);
        this.attachChild(this.musicButton);
        this.attachChild(this.soundButton);
    }

    protected void bindButtons() {
        // Only the start, music and sound buttons become touch areas.
        this.registerTouchArea(this.startButton);
        this.registerTouchArea(this.musicButton);
        this.registerTouchArea(this.soundButton);
    }

    @Override
    public boolean areAssetsLoaded() {
        // Polled by GameScene's auto-advance trigger. Only the two atlases created here are
        // checked; commonTexture is not.
        return buttonTexture != null && buttonTexture.isLoadedToHardware()
                && buttonAtlas != null && buttonAtlas.isLoadedToHardware();
    }

    @Override
    public void showScene() {
        // Routes the generic entry point through showCover, so any return here, including
        // GameScene.back, replays the cover's sound and toggle setup.
        showCover();
    }

    protected void refreshToggleStates() {
        // Tile 0 shows the enabled state and tile 1 the disabled one; the same index is then
        // stored as each button's off tile.
        this.musicButton.setCurrentTileIndex(GamePrefs
                .isMusicEnabled(CoverScene.this.activity) ? 0 : 1);
        this.soundButton.setCurrentTileIndex(GamePrefs
                .isSoundEnabled(CoverScene.this.activity) ? 0 : 1);
        this.musicButton.setOffTileIndex(this.musicButton.getCurrentTileIndex());
        this.soundButton.setOffTileIndex(this.soundButton.getCurrentTileIndex());
    }

    public void showCover() {
        // refreshToggleStates reads the music and sound buttons before enterScene runs init, so an
        // earlier init call must already have created them.
        GameActivity.soundManager.playSound(0);
        GameActivity.soundManager.restartMusic();
        this.refreshToggleStates();
        enterScene();
        activity.onSceneReady();
        // Positions are computed from the initial coordinates rather than the current ones.
        // Repeated calls therefore shift the buttons by 18 only once; the start button, for
        // example, goes from y = 319 to 337.
        if (GameActivity.boughtMoney > 0) {
            this.startButton.setPosition(this.startButton.getInitialX(), this.startButton.getInitialY() + 18);
            this.moreButton.setPosition(this.moreButton.getInitialX(), this.moreButton.getInitialY() + 18);
            this.helpButton.setPosition(this.helpButton.getInitialX(), this.helpButton.getInitialY() + 18);
        }
    }
}
