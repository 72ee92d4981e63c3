/*
 * Keeps process-wide static state for the game: the running GameActivity, plus zoom, font mode and
 * layout mode values set by callers. Font, texture, asset, string and player-state calls all go
 * through the stored activity, so setActivity must run before any of them or they fail on a null
 * activity. createTypeface combines the font mode with a type code to choose a Typeface.
 */
package com.xy.infinitewar;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.xy.kom.unit.PlayerState;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;

public class GameContext {
    private static GameActivity activity;
    private static float zoom;
    private static int fontMode;
    private static int layoutMode;
    /**
     * Layout mode values to compare with getLayoutMode; they are plain public statics, not
     * constants.
     */
    public static int layoutModeStage = 0;
    public static int layoutModeArena = 1;

    protected static void setActivity(GameActivity activity){
        GameContext.activity=activity;
    }
    public static void loadFonts(Font...fonts){
        activity.getEngine().getFontManager().loadFonts(fonts);
    }
    public static void unloadTextures(Texture... textures){
        activity.getEngine().getTextureManager().unloadTextures(textures);
    }
    public static void loadTextures(Texture... textures){
        activity.getEngine().getTextureManager().loadTextures(textures);
    }
    public static void setZoom(float zoom){
        GameContext.zoom=zoom;
    }

    public static void setFontMode(int fontMode) {
        GameContext.fontMode = fontMode;
    }


    public static void setLayoutMode(int layoutMode) {
        GameContext.layoutMode = layoutMode;
    }
    public static AssetManager getAssets(){
        return activity.getAssets();
    }
    public static String getString(int strId,Object ...args){
        return activity.getString(strId,args);
    }
    /**
     * Font mode 2 always yields sans serif, and any other non-zero mode does so for alternate
     * fonts. Otherwise type 1 and type 2 load bundled font files, type 0 is sans serif, and any
     * other type gives null. Example: mode 1, type 2, not alternate loads the bold asset font.
     */
    public static Typeface createTypeface(int type,boolean isAltFont){
        if(getFontMode()==2){
            return Typeface.SANS_SERIF;
        }
        if(getFontMode()!=0&&isAltFont){
            return Typeface.SANS_SERIF;
        }
        switch(type){
            case 1:
                return Typeface.createFromAsset(getAssets(), "font/CONSTAN.TTF");
            case 2:
                return Typeface.createFromAsset(getAssets(), "font/ArnoPro-Bold.otf");
            case 0:
                return Typeface.SANS_SERIF;
        }
        return null;
    }

    public static int getFontMode(){
        return fontMode;
    }
    public static GameActivity getActivity(){
        return activity;
    }

    public static PlayerState getPlayerState() {
        return activity.playerState;
    }
    public static float getZoom(){
        return zoom;
    }

    public static int getLayoutMode() {
        return layoutMode;
    }
}
