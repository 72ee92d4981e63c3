/*
 * Draws the battle pause dialog as a child of the shared BattleScene root rather than as its own
 * scene. showPauseMenu attaches it, silences sound, freezes the portal and takes the scene touch
 * listener. clear undoes those steps and hands input back to the battle. Touches go through
 * onSceneTouchEvent, which hit-tests the Resume and Quit buttons by hand and acts on release
 * inside the pressed button.
 */
package com.xy.kom.scene;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.infinitewar.GameActivity;
import com.xy.kom.dialog.DialogScreen;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class PauseMenuScene extends DialogScreen implements Scene.IOnSceneTouchListener {

    protected BattleScene gameScene;
    protected PlistComposedTextureRegion menuButtonRegion;
    protected PlistTextureRegion pauseTitleRegion;
    private PlistTextureRegion quitRegion;
    private PlistTextureRegion resumeRegion;
    private ComposedAnimatedSprite resumeButton;
    private ComposedAnimatedSprite quitButton;
    private Sprite quitLabel;
    private Sprite resumeLabel;
    private Sprite pauseTitleSprite;
    /**
     * Button under the last ACTION_DOWN, or null if the down missed both buttons.
     */
    private ComposedAnimatedSprite pressedButton = null;

    public PauseMenuScene(BattleScene gameScene) {
        this.gameScene = gameScene;
        init();
    }

    /**
     * Resume restores the running state, the music and the portal's updates. Quit leaves the
     * battle through back() and then marks the game as failed. Both detach the menu first through
     * clear.
     */
    private void onButtonTapped(ComposedAnimatedSprite touchedSprite) {
        if (touchedSprite == resumeButton) {
            clear();
            BattleScene.gameState = BattleScene.GameState.GAME_RUNNING;
            GameActivity.soundManager.restartMusic();
            gameScene.portalSprite.setIgnoreUpdate(false);
            gameScene.cancelDrag();
        } else if (touchedSprite == quitButton) {
            clear();
            this.gameScene.back();
            BattleScene.gameState = BattleScene.GameState.GAME_FAIL;
        }
    }

    private ComposedAnimatedSprite buttonAt(float x, float y) {
        // Quit is tested before Resume, so a point inside both returns quitButton.
        if (quitButton.contains(x, y)) {
            return quitButton;
        }
        if (resumeButton.contains(x, y)) {
            return resumeButton;
        }
        return null;
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        final float x = pSceneTouchEvent.getX();
        final float y = pSceneTouchEvent.getY();

        if (pSceneTouchEvent.isActionDown()) {
            pressedButton = buttonAt(x, y);
            if (pressedButton != null) {
                pressedButton.setCurrentTileIndex(1);
            }
        } else {
            if (pressedButton != null) {
                if (pressedButton.contains(x, y)) {
                    if (pSceneTouchEvent.isActionUp()) {
                        onButtonTapped(pressedButton);
                    } else {
                        pressedButton.setCurrentTileIndex(1);
                    }
                } else {
                    pressedButton.setCurrentTileIndex(0);
                }
                if (pSceneTouchEvent.isActionUp()) {
                    pressedButton.setCurrentTileIndex(0);
                    pressedButton = null;
                }
            }
        }

        return true;
    }

    /**
     * Reverses showPauseMenu: detaches the menu, gives the scene touch listener back to the battle
     * and registers the bottom bar and pause button as touch areas again.
     */
    public void clear() {
        detachSelf();
        BattleScene.sceneRoot.setOnSceneTouchListener(gameScene);
        BattleScene.sceneRoot.registerTouchArea(gameScene.bottomBar);
        BattleScene.sceneRoot.registerTouchArea(gameScene.pauseButton);

        gameScene.activity.onSceneReady();
    }

    @Override
    protected void initBackground() {
        super.initBackground();
        menuButtonRegion = PlistTextureRegionFactory
                .createComposedFromAsset(gameTexture,
                        "pause_btn_up.png", "pause_btn_down.png");
        pauseTitleRegion = PlistTextureRegionFactory.createFromAsset(gameTexture, "z_pause.png");
        resumeRegion = PlistTextureRegionFactory
                .createFromAsset(gameTexture, "z_resume.png");
        quitRegion = PlistTextureRegionFactory
                .createFromAsset(gameTexture, "z_quit.png");
    }

    @Override
    protected void initContent() {

        pauseTitleSprite = new Sprite(
                400 - pauseTitleRegion.getWidth() / 2, 120, pauseTitleRegion);

        resumeButton = new ComposedAnimatedSprite(430, 240,
                menuButtonRegion);

        // Places Quit so its right edge is at x 370, while Resume starts at x 430. This leaves a
        // 60-pixel gap centred on x 400.
        quitButton = new ComposedAnimatedSprite(370
                - menuButtonRegion.getTileWidth(), resumeButton.getY(),
                menuButtonRegion.deepCopy());

        // Centres each label image inside its button on both axes.
        quitLabel = new Sprite(quitButton.getX()
                + (quitButton.getWidth() - quitRegion.getWidth()) / 2.0f,
                quitButton.getY()
                        + (quitButton.getHeight() - quitRegion.getHeight())
                        / 2.0f, quitRegion);

        resumeLabel = new Sprite(resumeButton.getX()
                + (resumeButton.getWidth() - resumeRegion.getWidth()) / 2.0f,
                resumeButton.getY()
                        + (resumeButton.getHeight() - resumeRegion.getHeight())
                        / 2.0f, resumeRegion);
    }

    @Override
    protected void initControls() {
        // Children draw in attach order, so the labels are attached after the buttons to appear on
        // top of them.
        attachChild(background);
        attachChild(pauseTitleSprite);
        attachChild(quitButton);
        attachChild(resumeButton);
        attachChild(quitLabel);
        attachChild(resumeLabel);

    }

    public synchronized void showPauseMenu() {
        GameActivity.soundManager.pauseMusic();
        GameActivity.soundManager.stopSounds();
        gameScene.highlightSprite.setVisible(false);
        gameScene.lineHighlight.setVisible(false);
        gameScene.cancelDrag();
        // Detaching first stops a repeated call from adding the menu to sceneRoot twice.
        detachSelf();
        setPosition(0, 0);
        BattleScene.sceneRoot.attachChild(this);
        // Removes the bottom bar as a touch area and routes scene touches to this menu while it is
        // open.
        BattleScene.sceneRoot.unregisterTouchArea(gameScene.bottomBar);
        BattleScene.sceneRoot.setOnSceneTouchListener(this);
        // Freezes the portal's updates while paused; the Resume path turns them back on.
        gameScene.portalSprite.setIgnoreUpdate(true);
    }
}
