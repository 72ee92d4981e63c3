/*
 * Static game formulas: a sprite offset from a card's arm and leg type, upgrade cost and cap per
 * level, and fixed threshold and offset tables.
 */
package com.xy.infinitewar;

import com.xy.kom.unit.TroopCard;

public final class GameMath {

    public static float[] getOffsetPosition(float xPos, float yPos, TroopCard card) {
        float position[] = new float[2];
        float zoom = card.getData().getScale();
        // The tables are indexed by type, so arm and leg types must be 0 to 19; offsets are scaled
        // like the sprite, e.g. arm type 8 at scale 0.5 moves x by -20.
        position[0] = xPos + Offsets.OffsetTables.xOffsets[card.getData().getArmType()] * zoom;
        position[1] = yPos + Offsets.OffsetTables.yOffsets[card.getData().getLegType()] * zoom;

        return position;
    }

    public static int getCostForLevel(int level) {
        // Linear in level: level 1 costs 1000 and level 3 costs 1400.
        return 1000 + (level - 1) * 200;
    }

    public static int getCapForLevel(int level) {
        // Grows by 4 per level and stops at 160: level 38 gives 158, and level 39 would give 162,
        // so it is capped.
        int capSize = 10 + (level - 1) * 4;

        if (capSize > 160) {
            capSize = 160;
        }

        return capSize;
    }

    public static int compareUnits(TroopCard baseCard1,
                                   TroopCard baseCard2, TroopCard baseCard3) {
        return 0;
    }

    public interface Thresholds {
        int[] thresholds = new int[] {
                2000,
                20000,
                60000
        };
    }

    public interface Offsets {
        static interface OffsetTables {
            int[] xOffsets = {0, 0, 0, -5, 0, 0, 0, 0, -40, -36, -37, -34, -36, -40, -40, -48, -40, -40, -40, -40};
            int[] yOffsets = {12, 20, 18, 20, 15, 20, 16, 20, 8, 0, 0, 4, -12, 0, -3, 0, 40, 40, 40, 40};
        }
    }
}
