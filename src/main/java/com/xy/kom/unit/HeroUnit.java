/*
 * Builds a hero as a composite GameUnit: a base child (action 2), an optional second child (action
 * 3), a range and side pair (actions 24 and 25) for type 12 or category 2, and always an
 * EffectUnit with action 18. childCount is raised for each child added to the children list.
 */
package com.xy.kom.unit;

import java.util.ArrayList;

public class HeroUnit extends GameUnit {
	
	GameUnit baseChild = null;
	GameUnit secondChild = null;
	GameUnit rangeChild = null;
	GameUnit sideChild = null;
	EffectUnit effectChild;
	
	public HeroUnit(){
		unitAction = 2;
	}

	public HeroUnit(int type,boolean faceRight) {
		unitType = type;
		facingRight = faceRight;
		super.initStats();
		baseChild = new GameUnit(type,2, faceRight, this);
		childCount++;
		children = new ArrayList<GameUnit>();
		children.add(baseChild);

		// Types 8 and up, and types whose BattleConfig.kinds entry is not 0, get the action 3
		// child, except type 15.
		if (unitType >= 8  || BattleConfig.kinds[unitType] != 0) {
			if(unitType != 15){
				secondChild = new GameUnit(type,3, faceRight, this);
				childCount++;
				children.add(secondChild);
			}
		}

		if(unitType == 12||getCategory() == 2){
			rangeChild = new GameUnit(type,24,faceRight, this);
			sideChild = new GameUnit(type,25, faceRight, this);
			childCount += 2;
			children.add(rangeChild);
			children.add(sideChild);
		}
		
		effectChild = new EffectUnit(type,18,faceRight,this);
		childCount++;
		children.add(effectChild);
	}
}
