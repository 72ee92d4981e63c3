/*
 * Static lookup tables for battle units, all set once in the static initializer: twelve int
 * triples, unit names in three groups with per-group offsets, an eight-entry kind list, skeleton
 * bone names for three body shapes, and three building names.
 */
package com.xy.kom.unit;

public abstract class BattleConfig {

    public static final int[][] unitTriples;
    public static final String[] animalNames;
    public static final String[] beastNames;
    public static final String[] dragonNames;
    public static final String[][] allNames;
    public static final int[] nameStarts;
    public static final int[] nameOffsets;
    public static final int[] kinds;
    public static final String[] humanoidBones;
    public static final String[] quadrupedBones;
    public static final String[] dragonBones;
    public static final String[][] allBones;
    public static final String[] buildingNames;

    static {
        // Twelve rows of three ints each, every value between 0 and 15.
        unitTriples = new int[][]{new int[]{2, 1, 0}, new int[]{8, 10, 9}, new int[]{3, 2, 1}, new int[]{11, 10, 9}, new int[]{0, 4, 3}, new int[]{9, 12, 10}, new int[]{5, 2, 1}, new int[]{12, 13, 11}, new int[]{6, 5, 2}, new int[]{14, 11, 12}, new int[]{1, 7, 2}, new int[]{13, 15, 14}};
        animalNames = new String[]{"Brown bear", "Chicken", "Werewolf", "Gorilla", "panda", "Crocodile", "lizards", "fox"};
        beastNames = new String[]{"pig", "tiger", "Hippo", "Lion", "horse", "rhinoceros", "Cattle", "Elephant"};
        dragonNames = new String[]{"Desert Dragon", "Fire Dragon", "Ice Dragon", "Swamp dragon"};
        allNames = new String[][]{BattleConfig.animalNames, BattleConfig.beastNames, BattleConfig.dragonNames};
        nameStarts = new int[]{3, 8, 14};
        // Running start of each name group when the groups are laid end to end: animals hold 8
        // names, so beasts start at 8, and beasts hold 8, so dragons start at 16.
        nameOffsets = new int[]{0, 8, 16};
        // Every value is 0, 1 or 2, which is the index range of allNames and allBones.
        kinds = new int[]{0, 1, 2, 0, 0, 2, 2, 2};
        humanoidBones = new String[]{"head", "head_1", "body", "tail", "hand_L_1", "hand_R_1", "hand_L_2", "hand_R_2", "leg_L_1", "leg_R_1", "leg_L_2", "leg_R_2"
                , "foot_L", "foot_R", "shadow", "attack_1", "attack_2_2", "attack_2_3", "Blood", "ghost", "die_effect", "die_blood", "Weapon"};
        quadrupedBones = new String[]{"head", "head_1", "body", "tail", "Front_leg_L_1", "Front_leg_R_1", "Front_leg_L_2", "Front_leg_R_2", "Hind_leg_L_1"
                , "Hind_leg_R_1", "Hind_leg_L_2", "Hind_leg_R_2", "Hind_foot_L", "Hind_foot_R", "shadow", "attack_1", "attack_2_2", "attack_2_3", "Blood", "ghost", "die_effect", "die_blood", "Front_foot_L", "Front_foot_R", "wing_L", "wing_R", "Nose"};
        // The first 26 names match quadrupedBones entry for entry, with head_2 and five neck names
        // in place of its final Nose. In all three bone arrays, head to tail sit at 0 to 3 and
        // shadow to die_blood at 14 to 21.
        dragonBones = new String[]{"head", "head_1", "body", "tail", "Front_leg_L_1", "Front_leg_R_1", "Front_leg_L_2", "Front_leg_R_2", "Hind_leg_L_1"
                , "Hind_leg_R_1", "Hind_leg_L_2", "Hind_leg_R_2", "Hind_foot_L", "Hind_foot_R", "shadow", "attack_1", "attack_2_2", "attack_2_3", "Blood", "ghost", "die_effect", "die_blood", "Front_foot_L", "Front_foot_R", "wing_L", "wing_R", "head_2", "neck_1", "neck_2", "neck_3", "neck_4", "neck_5"};
        allBones = new String[][]{BattleConfig.humanoidBones, BattleConfig.quadrupedBones, BattleConfig.dragonBones};
        buildingNames = new String[]{"Fort", "Smelter", "Tower"};
    }
}
