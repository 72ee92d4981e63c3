/*
 * Builds a new troop card whose sprite combines parts of three source cards. The card overload
 * unwraps each card's sprite, passes them to the sprite overload, and wraps the result in a new
 * card.
 */
package com.xy.kom.unit;

public class CardMerger {
	
	public CardMerger() {
		super();
	}
	
	public static TroopCard merge(TroopCard first, TroopCard second, TroopCard third, boolean fullBonus) {
		return new TroopCard(CardMerger.merge(first.getData(), second.getData(), third.getData(), fullBonus));
	}
	
	public static UnitSprite merge(UnitSprite first, UnitSprite second, UnitSprite third, boolean fullBonus) {
		// torso from the first, arms from the second, legs from the third
		UnitSprite merged = new UnitSprite(first.torso.unitType, second.arms.unitType, third.legs.unitType, first.facingRight);
		merged.combineParts(first, second, third, true, fullBonus);
		return merged;
	}
}
