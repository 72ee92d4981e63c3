// Stand-in for AndEngine's MusicManager, which the engine holds; each Music owns its MediaPlayer, so it holds nothing.
package org.anddev.andengine.audio.music;

public class MusicManager {
}
