/*
 * Builds a tower as a composite GameUnit whose children are chosen from its type and category. It
 * always adds an action 0 child, then adds optional action 1, action 26 and action 27 to 31
 * children, and EffectUnit children for actions 15, 16 and 17 when their conditions hold. Each
 * child is added to the children list with a matching increment of childCount, so list order
 * follows the order of the checks.
 */
package com.xy.kom.unit;

import java.util.ArrayList;
import java.util.Arrays;

public class TowerUnit extends GameUnit{
	
	GameUnit firstChild = null;
	GameUnit secondChild = null;
	GameUnit thirdChild = null;
	GameUnit fourthChild = null;
	GameUnit[] multiChildren;
	EffectUnit attackChild;
	EffectUnit rangeChild;
	EffectUnit sideChild;
	
	/**
	 * The no-argument constructor only sets action 0 and creates no children.
	 */
	public TowerUnit(){	
		this.unitAction = 0;
	}
	
	public TowerUnit(int type,boolean faceRight){
		unitType = type;
		facingRight = faceRight;
		super.initStats();
		firstChild = new GameUnit(type,0, faceRight, this);
		childCount++;
		children = new ArrayList<GameUnit>();
		children.add(firstChild);
		
		// binarySearch needs nameStarts sorted ascending. A type that starts a group gets no
		// action 1 child.
		if(Arrays.binarySearch(BattleConfig.nameStarts, unitType) < 0  ){
			secondChild = new GameUnit(type,1, faceRight, this);
			childCount++;
			children.add(secondChild);
		}
		
		if(unitType == 15 ){
			thirdChild = new GameUnit(type,26, faceRight, this);
			childCount++;
			children.add(thirdChild);
		}
		
		// Category 2 towers get five extra children for actions 27 to 31, kept in multiChildren
		// and also added to children.
		if(getCategory() == 2){
			multiChildren = new GameUnit[]{
				new GameUnit(type,27,faceRight, this),
				new GameUnit(type,28,faceRight,this),
				new GameUnit(type,29,faceRight,this),
				new GameUnit(type,30,faceRight,this),
				new GameUnit(type,31,faceRight,this)
			};
			childCount += 5;
			for(int i =0; i < 5; i++){
				children.add(multiChildren[i]);
			}
		}
		// Category 2 and type 3 get an action 15 attack effect.
		if(getCategory()==2 || unitType == 3){
			attackChild = new EffectUnit(type,15,faceRight,this);
			childCount++; 
			children.add(attackChild);
		}
		
		/**
		 * Range attack
		 * */
		if(getCategory() != 2 && MotionLoader.isValidMotion(getCategory(), unitType, 16)){
			rangeChild = new EffectUnit(type,16,faceRight, this);
			childCount ++;
			children.add(rangeChild);
		}
		/**
		 * Side attack
		 * */
		if(getCategory() != 2 && MotionLoader.isValidMotion(getCategory(), unitType, 17)){
			sideChild = new EffectUnit(type,17, faceRight, this);
			childCount ++;
			children.add(sideChild);
		}
		
	}
}
