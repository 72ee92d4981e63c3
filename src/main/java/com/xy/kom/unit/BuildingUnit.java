/*
 * Builds a composite building unit by creating a fixed set of GameUnit children, each drawn with
 * its own action number and sharing the building's type and facing. The three-argument constructor
 * initialises stats first, then appends children to the children list in a fixed order while
 * keeping childCount equal to the number added. Body, wing, gate, wall and core pairs are created
 * for every type, towers only for types 8 and up, and the single guard only for type 3.
 */
package com.xy.kom.unit;

import java.util.ArrayList;

public class BuildingUnit extends GameUnit {
	
	GameUnit bodyChildA;
	GameUnit bodyChildB;
	GameUnit wingChildA;
	GameUnit wingChildB;
	GameUnit towerChildA;
	GameUnit towerChildB;
	GameUnit guardChild;
	GameUnit gateChildA;
	GameUnit gateChildB;
	GameUnit wallChildA;
	GameUnit wallChildB;
	GameUnit coreChildA;
	GameUnit coreChildB;
	
	public BuildingUnit(){
		
	}
	
	public BuildingUnit(int type,boolean faceRight){
		this(type,faceRight,null);
	}
	
	/**
	 * initStats runs after unitType, facingRight and owner are set and before any child is built,
	 * so the stats can depend on those fields.
	 */
	public BuildingUnit(int type,boolean faceRight,UnitSprite owner){
		unitType = type;
		facingRight = faceRight;
		this.owner = owner;
		super.initStats();
	
		bodyChildA = new GameUnit(type,4, faceRight, this);
		bodyChildB = new GameUnit(type,5, faceRight, this);
		// childCount is bumped before the list exists; it tracks how many children are added, so
		// every add below is paired with an increment.
		childCount = childCount+2;
		children = new ArrayList<GameUnit>();
		children.add(bodyChildA);
		children.add(bodyChildB);

		wingChildA = new GameUnit(type,6, faceRight, this);
		wingChildB = new GameUnit(type,7,faceRight, this);
		childCount += 2;
		children.add(wingChildA);
		children.add(wingChildB);
		
		
		// Tower children use actions 22 and 23, so a type 8 building ends with 12 children and a
		// type 0 building with 10.
		if(unitType >= 8){
			towerChildA = new GameUnit(type,22,faceRight, this);
			towerChildB = new GameUnit(type,23,faceRight, this);
			childCount += 2;
			children.add(towerChildA);
			children.add(towerChildB);
			
		}
		// Type 3 reuses action 22 for a single guard child, giving it 11 children.
		if( unitType == 3){
			guardChild = new GameUnit(type,22, faceRight, this);
			childCount++;
			children.add(guardChild);
		}
		
		gateChildA = new GameUnit(type,8, faceRight, this);
		gateChildB = new GameUnit(type,9, faceRight, this);
		wallChildA = new GameUnit(type,12, faceRight, this);
		wallChildB = new GameUnit(type,13, faceRight, this);
		childCount += 4;
		children.add(gateChildA);
		children.add(gateChildB);
		children.add(wallChildA);
		children.add(wallChildB);
		
		coreChildA = new GameUnit(type,10, faceRight, this);
		coreChildB = new GameUnit(type,11,faceRight, this);
		childCount += 2;
		children.add(coreChildA);
		children.add(coreChildB);
	}
}
