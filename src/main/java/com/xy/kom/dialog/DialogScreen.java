/*
 * Supplies a common base for dialogs. A static loader picks a sprite sheet and its plist by the
 * current font mode. Each dialog then builds itself through init, which lays down a dimmed
 * background and a sprite cut from that sheet before the subclass adds its content and controls.
 * loadTextures must run before init, because initBackground reads the static gameTexture.
 */
package com.xy.kom.dialog;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.xy.infinitewar.GameContext;
import com.xy.kom.scene.GameTextures;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;

/**
 * panel base class
 */
public abstract class DialogScreen extends BaseDialog {

    /**
     * Shared by every dialog and stays null until loadTextures runs.
     */
    public static PlistTexture gameTexture;
    private PlistTextureRegion backgroundRegion;

    /** panel background */
    protected Rectangle background;
    
    public static void loadTextures(){
        String[] texName = {"game_dlg.png","game_dlg_kr.png","game_dlg_cn.png"};
        String[] plistJSon = {"game_dlg.plist","game_dlg_kr.plist","game_dlg_cn.plist"};
        // The font mode indexes both arrays, so it must be 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        gameTexture = PlistTexture.getPlistTexture(GameContext.getActivity().getAssets(), "gfx/game_common/",texName[GameContext.getFontMode()],plistJSon[GameContext.getFontMode()], TextureOptions.NEAREST_PREMULTIPLYALPHA);
    }

   /** init the view */
    public final void init() {
        initBackground();
        initContent();
        initControls();
    }

    protected abstract void initContent();
    protected abstract void initControls();

    @Override
    public void onAttached() {
    }

    @Override
    public void onDetached() {
    }

    /** init the background */
    protected void initBackground() {
        // The dimmer comes from a shared pool and reaches 20 px past its origin: placed at
        // (-20,-20) with size 840x520, it spans x from -20 to 820 and y from -20 to 500.
        background = GameTextures.dimmerPool.get();
        background.setPosition(-20, -20);
        background.setSize(840, 520);
        background.setAlpha(0.5F);
        backgroundRegion = PlistTextureRegionFactory.createFromAsset(gameTexture, "xp_s.png");
        sprite = new Sprite(0 ,0,backgroundRegion);
    }

    protected Sprite sprite;
}
