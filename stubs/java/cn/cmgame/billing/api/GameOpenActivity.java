// Stand-in for China Mobile billing's opening activity: it opens the game's GameActivity and closes.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The splash starts this activity with a bare intent, so the game's activity is named here.
 */
public class GameOpenActivity extends Activity {
    private static final String GAME_ACTIVITY = "com.xy.infinitewar.GameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        startActivity(new Intent().setClassName(this, GAME_ACTIVITY));
        overridePendingTransition(0, 0);
    }
}
