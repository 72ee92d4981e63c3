/*
 * Keeps the player's saved progress and the state of the current battle. Static fields hold
 * account-wide values, such as level, experience, stamina, currencies, arena record, fort and
 * mineral levels, owned cards and shop slots; loadState and loadPlayer read them from GamePrefs,
 * and most setters write changes straight back. Instance fields hold per-battle energy, the timer,
 * the scene and the chosen cards. The constructor replaces the static owned list, slots and
 * counters, so initialize must follow to refill them, and reset prepares each new battle.
 */
package com.xy.kom.unit;

import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GameMath;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.game.GameTimer;
import com.xy.kom.match.XorCounter;
import com.xy.kom.scene.BattleScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.util.MathUtils;

public class PlayerState {

    protected static CastleUnit castle;
    private static int level;
    private static int exp;
    private static int arenaWon;
    private static int arenaLost;
    public static int lastBonus;
    private static int bonus;
    protected static int fortLevel;
    protected static int mineralLevel;
    protected static int mineralTotal;
    /**
     * Filled by loadOwnedCards or createStarterCards; saveOwned writes it to prefs one card per
     * index.
     */
    protected static ArrayList<TroopCard> ownedCards;
    /**
     * Usually equals ownedCards.size(). loadOwnedCards sets it to the saved count instead, which
     * is larger when a saved card does not parse.
     */
    protected static int ownedCount;
    public static int[] counters;
    private static int battleCount;
    private static final XorCounter coins = new XorCounter();
    private static final XorCounter crystals = new XorCounter();
    private static final XorCounter tokens = new XorCounter();
    private static final XorCounter points = new XorCounter();
    /**
     * Twenty shop slots after construction. A null entry is an empty slot, which saveSlots removes
     * from prefs and loadSlots reads back as null.
     */
    public static TroopCard[] slots = null;
    private static final XorCounter stamina = new XorCounter();
    private static String playerName = "Player";
    private static int lossStreak;
    protected float energy;
    protected GameTimer timer;
    protected BattleScene battleScene;
    protected ArrayList<TroopCard> chosenCards;

    public PlayerState(BattleScene scene, GameTimer gameTimer) {
        super();
        this.timer = gameTimer;
        this.battleScene = scene;
        PlayerState.ownedCards = new ArrayList();
        this.chosenCards = new ArrayList();
        PlayerState.slots = new TroopCard[20];
        PlayerState.counters = new int[7];
        // Starting energy grows by one for every 30 points of difficulty: difficulty 90 gives 90 /
        // 30 + 8 = 11.
        this.setEnergy(gameTimer.difficulty / 30 + 8);
        // Rebuilds the mineral total from the static mineralLevel, so loadState should run first.
        // With level 4 and the fixed increment of 10 the total is 60 + 3 * 10 = 90; an unloaded
        // level of 0 leaves it at 60.
        PlayerState.mineralTotal = 60;
        int mineral;
        for(mineral = 1; mineral < PlayerState.mineralLevel; ++mineral) {
            PlayerState.mineralTotal += this.getMineralIncrement(mineral);
        }
    }

    public static int getCoins() {
        return PlayerState.coins.get();
    }

    public static int getCrystals() {
        return PlayerState.crystals.get();
    }

    public static int getTokens() {
        return PlayerState.tokens.get();
    }

    public static int getPoints() {
        return PlayerState.points.get();
    }

    public static synchronized void incrementBattles() {
        ++PlayerState.battleCount;
    }

    public static int getBattleCount() {
        return PlayerState.battleCount;
    }

    public static synchronized int getLevel() {
        return PlayerState.level;
    }

    /**
     * Called from addExp. The level is capped at 500 and saved under player_level.
     */
    private static synchronized void levelUp() {
        ++PlayerState.level;
        if(PlayerState.level > 500) {
            PlayerState.level = 500;
        }

        GamePrefs.setSignedInt(GameContext.getActivity(), "player_level", PlayerState.level);
    }

    public static synchronized int getMaxStamina() {
        // Adds one point for each stage after the first, starting from 30, with a cap of 1000:
        // stage 11 gives 40. The result is then raised to twice the base stamina, so at level 20
        // (base 48) it becomes 96. Base stamina tops out at 200, so this floor never passes the
        // 1000 cap.
        int result = GameActivity.currentStage - 1 + 30;
        if(result > 1000) {
            result = 1000;
        }

        if(result < PlayerState.getBaseStamina() * 2) {
            result = PlayerState.getBaseStamina() * 2;
        }

        return result;
    }

    public static synchronized int getStamina() {
        return PlayerState.stamina.get();
    }

    public static synchronized int getExp() {
        return PlayerState.exp;
    }

    public static synchronized int getExpThreshold() {
        return level * 100;
    }

    public static synchronized int getBaseStamina() {
        // Ten at level 1, plus two for each level after that; level 96 reaches the cap of 200.
        int result = (PlayerState.level - 1) * 2 + 10;
        if(result > 200) {
            result = 200;
        }

        return result;
    }

    public static synchronized String getPlayerName() {
        return PlayerState.playerName;
    }

    public static int getArenaWon() {
        return PlayerState.arenaWon;
    }

    public static synchronized void addArenaWin() {
        ++PlayerState.arenaWon;
        GamePrefs.setSignedInt(GameContext.getActivity(), "arena_won", PlayerState.arenaWon);
    }

    public static int getArenaLost() {
        return PlayerState.arenaLost;
    }

    public static synchronized void addArenaLoss() {
        ++PlayerState.arenaLost;
        GamePrefs.setSignedInt(GameContext.getActivity(), "arena_lost", PlayerState.arenaLost);
    }

    /**
     * Charges one crystal for each started ten points of stamina below base: base 30 and stamina 7
     * leave a gap of 23, and (23 - 1) / 10 + 1 = 3. When stamina is not below base, it returns 0
     * and leaves lastBonus as it was.
     */
    public static synchronized int computeBonus() {
        int result = 0;
        if(PlayerState.getBaseStamina() > PlayerState.getStamina()) {
            PlayerState.lastBonus = (PlayerState.getBaseStamina() - PlayerState.getStamina() - 1) / 10 + 1;
            result = PlayerState.lastBonus;
        }

        return result;
    }

    /**
     * Uses lastBonus from the most recent computeBonus that found a gap. Each crystal buys ten
     * stamina, and addStamina clamps the result to getMaxStamina.
     */
    public static synchronized void collectBonus() {
        PlayerState.addCrystals(-PlayerState.lastBonus);
        PlayerState.addStamina(PlayerState.lastBonus * 10);
    }

    public static synchronized void spendBaseStamina() {
        PlayerState.addStamina(-PlayerState.getBaseStamina());
    }

    public static int getSlotLimit() {
        // Two slots, plus two for each full ten levels, capped at 20: level 25 gives 25 / 10 * 2 +
        // 2 = 6, and level 90 reaches 20.
        int limit = PlayerState.getLevel() / 10 * 2 + 1 + 1;
        if(limit > 20) {
            limit = 20;
        }

        return limit;
    }

    public static int getBonus() {
        return PlayerState.bonus;
    }

    /**
     * Crystals paid when a level is reached. The code calls this without a formula; 5 plus half
     * the level is a value chosen here. Level 10 gives 10.
     */
    public static int getLevelUpCrystals() {
        return 5 + PlayerState.getLevel() / 2;
    }

    /**
     * Coins for an arena loss. The code calls this without a formula; (level * 10 + 90) / 2 is a
     * value chosen here.
     */
    public static int getLossReward() {
        return (PlayerState.getLevel() * 10 + 90) / 2;
    }

    /**
     * Arena losses in a row in this session; a win sets it back to 0. It is not saved.
     */
    public static int getLossStreak() {
        return PlayerState.lossStreak;
    }

    public static void setLossStreak(int streak) {
        PlayerState.lossStreak = streak;
    }

    protected static synchronized void loadPlayer() {
        GameActivity activity = GameContext.getActivity();
        // The arena record flag marks that the player prefs below have been seeded; without it
        // they are written once from the current stage.
        if(!GamePrefs.isArenaRecord(activity)) {
            // First run: derive starting experience from the stage reached so far
            int startExp = (GameActivity.currentStage - 1) * 5;
            GamePrefs.setSignedInt(activity, "player_exp", startExp);
            // The level follows from that experience at 100 per level: stage 41 gives 200 exp and
            // level 3.
            GamePrefs.setSignedInt(activity, "player_level", startExp / 100 + 1);
            // getMaxStamina here reads the level field as it stands before the reads below.
            GamePrefs.setSignedInt(activity, "player_stamina", PlayerState.getMaxStamina());
            GamePrefs.setArenaRecord(activity, true);
            // The name is picked by font mode, so getFontMode must return 0, 1 or 2.
            GamePrefs.setString(activity, "player_name", new String[]{"Player", "Player", "\u73A9\u5BB6"}[GameContext.getFontMode()]);
            GamePrefs.setSignedInt(activity, "arena_won", 0);
            GamePrefs.setSignedInt(activity, "arena_lost", 0);
            GamePrefs.setLong(activity, "time_stamp", System.currentTimeMillis());
        }

        PlayerState.level = GamePrefs.getIntOrDefault(activity, "player_level");
        PlayerState.stamina.set(GamePrefs.getIntOrDefault(activity, "player_stamina"));
        PlayerState.exp = GamePrefs.getIntOrDefault(activity, "player_exp");
        PlayerState.playerName = GamePrefs.getStringPref(activity, "player_name");
        PlayerState.arenaWon = GamePrefs.getIntOrDefault(activity, "arena_won");
        PlayerState.arenaLost = GamePrefs.getIntOrDefault(activity, "arena_lost");
        PlayerState.bonus = 0;
    }

    private void loadSlots() {
        int i;
        for(i = 0; i < PlayerState.slots.length; ++i) {
            String saved = GamePrefs.getGood(this.battleScene.activity, i);
            if(saved != null) {
                PlayerState.slots[i] = TroopCard.fromString(saved);
            }
            else {
                PlayerState.slots[i] = null;
            }
        }
    }

    /**
     * The sort mode is set on TroopCard itself before sorting, and the list is then reordered in
     * place through each card's compareTo.
     */
    public static void sortCards(List<TroopCard> cards, int mode) {
        TroopCard.setSortMode(mode);
        Collections.sort(cards);
    }

    /**
     * Returns an elite card of the given kind with probability chance, otherwise null, which
     * leaves the slot empty: a chance of 0.25 succeeds about one time in four.
     */
    private TroopCard rollCard(float chance, int kind) {
        TroopCard card = null;
        if(MathUtils.RANDOM.nextFloat() < chance) {
            card = TroopCard.createElite(kind);
        }

        return card;
    }

    public static synchronized void setPlayerName(String name) {
        GamePrefs.setString(GameContext.getActivity(), "player_name", name);
        PlayerState.playerName = name;
    }

    public static synchronized boolean addCoins(int amount) {
        boolean added = false;
        // A change that would take the total below 0 is refused: nothing is added or saved, and
        // false is returned. Otherwise the total is capped at 9,999,999, saved, and shown on the
        // resource bar.
        if(PlayerState.coins.get() + amount >= 0) {
            PlayerState.coins.add(amount);
            if(PlayerState.coins.get() > 9999999) {
                PlayerState.coins.set(9999999);
            }

            GamePrefs.setSignedInt(GameContext.getActivity(), "total_coin", PlayerState.coins.get());
            ResourceBar.refreshTargets();
            added = true;
        }

        return added;
    }

    public static synchronized boolean addCrystals(int amount) {
        boolean added = false;
        if(PlayerState.crystals.get() + amount >= 0) {
            PlayerState.crystals.add(amount);
            if(PlayerState.crystals.get() > 99999) {
                PlayerState.crystals.set(99999);
            }

            GamePrefs.setSignedInt(GameContext.getActivity(), "TOTAL_CRYSTAL", PlayerState.crystals.get());
            ResourceBar.refreshTargets();
            added = true;
        }

        return added;
    }

    public static synchronized void addTokens(int amount) {
        PlayerState.tokens.add(amount);
        if(PlayerState.tokens.get() < 0) {
            PlayerState.tokens.set(0);
        }
    }

    public static synchronized void setPoints(int value) {
        PlayerState.points.set(value);
    }

    /**
     * The value is clamped to the range 0 through getMaxStamina and then saved, so any change
     * leaves stamina in range.
     */
    public static synchronized void addStamina(int amount) {
        PlayerState.stamina.add(amount);
        if(PlayerState.stamina.get() < 0) {
            PlayerState.stamina.set(0);
        }
        else if(PlayerState.stamina.get() > PlayerState.getMaxStamina()) {
            PlayerState.stamina.set(PlayerState.getMaxStamina());
        }

        GamePrefs.setSignedInt(GameContext.getActivity(), "player_stamina", PlayerState.stamina.get());
    }

    /**
     * The threshold is taken before adding, and exp is not lowered on level-up, so one call raises
     * the level at most once. For example, level 3 with 250 exp plus 80 reaches 330, passes 300
     * and becomes level 4; the next threshold is then 400.
     */
    public static synchronized void addExp(int amount) {
        int threshold = PlayerState.getExpThreshold();
        PlayerState.exp += amount;
        GamePrefs.setSignedInt(GameContext.getActivity(), "player_exp", PlayerState.exp);
        if(PlayerState.exp >= threshold) {
            PlayerState.levelUp();
        }
    }

    public static synchronized void setBonus(int value) {
        PlayerState.bonus = value;
    }

    /**
     * Must run before a PlayerState is built, because the constructor derives mineralTotal from
     * mineralLevel. Fort and mineral levels below 1 are set to 1 and saved, and loadPlayer then
     * reads the player prefs.
     */
    public static synchronized void loadState() {
        GameActivity activity = GameContext.getActivity();
        PlayerState.coins.set(GamePrefs.getIntOrDefault(activity, "total_coin"));
        PlayerState.crystals.set(GamePrefs.getIntOrDefault(activity, "TOTAL_CRYSTAL"));
        PlayerState.fortLevel = GamePrefs.getIntOrDefault(activity, "Fort_LEVEL");
        if(PlayerState.fortLevel <= 0) {
            PlayerState.fortLevel = 1;
            GamePrefs.setSignedInt(activity, "Fort_LEVEL", 1);
        }

        PlayerState.mineralLevel = GamePrefs.getIntOrDefault(activity, "MINERAL_LEVEL");
        if(PlayerState.mineralLevel <= 0) {
            PlayerState.mineralLevel = 1;
            GamePrefs.setSignedInt(activity, "MINERAL_LEVEL", PlayerState.mineralLevel);
        }

        PlayerState.loadPlayer();
    }

    public CastleUnit getCastle() {
        return PlayerState.castle;
    }

    public boolean isCastleDead() {
        return PlayerState.castle.getHealth() <= 0f;
    }

    public ArrayList<TroopCard> getChosenCards() {
        return this.chosenCards;
    }

    public ArrayList<TroopCard> getOwnedCards() {
        return PlayerState.ownedCards;
    }

    /**
     * The dragon won with the first boss stage: a new elite dragon card that joins the owned
     * cards, which are saved.
     */
    public TroopCard getDragonCard() {
        TroopCard card = TroopCard.createElite(2);
        PlayerState.ownedCards.add(card);
        this.saveOwned();
        return card;
    }

    public float getEnergy() {
        return this.energy;
    }

    public int getMineralLevel() {
        return PlayerState.mineralLevel;
    }

    public synchronized void upgradeMineral() {
        // The increment for the current level is taken before the level rises. At the cap of 60
        // the level stays 60, and neither the pref nor the total changes.
        int increment = this.getMineralIncrement(PlayerState.mineralLevel);
        ++PlayerState.mineralLevel;
        if(PlayerState.mineralLevel > 60) {
            PlayerState.mineralLevel = 60;
        }
        else {
            GamePrefs.setSignedInt(this.battleScene.activity, "MINERAL_LEVEL", PlayerState.mineralLevel);
            PlayerState.mineralTotal += increment;
        }
    }

    public int getMineralTotal() {
        return PlayerState.mineralTotal;
    }

    public int getMineralCap() {
        return GameMath.getCapForLevel(PlayerState.mineralLevel);
    }

    public int getFortLevel() {
        return PlayerState.fortLevel;
    }

    public int getFortCost() {
        return (this.getFortLevel() - 1) * 500 + 3000;
    }

    public int getFortUpgradeCost() {
        return GameMath.getCostForLevel(PlayerState.fortLevel);
    }

    public void upgradeFort() {
        ++PlayerState.fortLevel;
        if(PlayerState.fortLevel > 999) {
            PlayerState.fortLevel = 999;
        }

        GamePrefs.setSignedInt(this.battleScene.activity, "Fort_LEVEL", PlayerState.fortLevel);
    }

    public int getPackCost() {
        // Pack numbers start at 3 by default, so the first pack reads threshold 0 and each
        // advancePack moves one entry on. The number must stay below 3 plus the table length.
        return GameMath.Thresholds.thresholds[this.getPackNumber() - 3];
    }

    public int getPackNumber() {
        return GamePrefs.getVerifiedInt(GameContext.getActivity(), "pack_number", 3);
    }

    public synchronized void advancePack() {
        GamePrefs.setSignedInt(this.battleScene.activity, "pack_number", this.getPackNumber() + 1);
    }

    public boolean initialize() {
        boolean record = false;
        // Owned cards are loaded first because loadChosen keeps only chosen cards that match an
        // owned card.
        if(GamePrefs.isRecord(this.battleScene.activity)) {
            this.loadOwnedCards();
        }
        else {
            this.createStarterCards();
        }

        this.loadChosen();
        // "good_recoed" marks that the slot contents have been saved before
        if(GamePrefs.getVerifiedInt(this.battleScene.activity, "good_recoed", 0) == 0) {
            // Default slots are saved at once through saveSlots, which also sets the flag, so
            // later calls load them instead.
            this.createDefaultSlots();
        }
        else {
            this.loadSlots();
        }

        if(GamePrefs.isRecord(this.battleScene.activity)) {
            record = true;
        }

        return record;
    }

    public void loadOwnedCards() {
        TroopCard card;
        // Cards whose saved text does not parse are skipped, so the list can end up shorter than
        // the saved count.
        PlayerState.ownedCount = GamePrefs.getCardNum(this.battleScene.activity);
        int i = 0;
        while(true) {
            if(i >= PlayerState.ownedCount) {
                return;
            }

            card = TroopCard.fromString(GamePrefs.getCard(this.battleScene.activity, i));
            if(card != null) {
                PlayerState.ownedCards.add(card);
            }

            ++i;
        }
    }

    public void createDefaultSlots() {
        int i = 0;
        // Up to stage 10, slot 0 gets a TroopsCard, slots 1 to 3 stay empty, slots 4 to 6 get
        // three basic cards, and the rest get random cards.
        if(GameActivity.currentStage <= 10) {
            PlayerState.slots[0] = new TroopsCard();
            PlayerState.slots[3] = null;
            PlayerState.slots[2] = null;
            PlayerState.slots[1] = null;
            PlayerState.slots[4] = TroopCard.createBasic(1);
            PlayerState.slots[5] = TroopCard.createBasic(2);
            PlayerState.slots[6] = TroopCard.createBasic(9);
            for(i = 7; i < PlayerState.slots.length; ++i) {
                PlayerState.slots[i] = TroopCard.createRandom();
            }
        }
        else {
            // At later stages the loop places a TroopsCard only in slot 0. Slot 1 then holds an
            // elite of kind 2 one time in four, slot 2 an elite of kind 1 half the time, slot 3
            // always an elite of kind 0, and slots 4 to 19 random cards.
            while(true) {
                if(i >= 1) {
                    break;
                }

                PlayerState.slots[i] = new TroopsCard();
                ++i;
            }

            PlayerState.slots[i] = this.rollCard(0.25f, 2);
            PlayerState.slots[i + 1] = this.rollCard(0.5f, 1);
            PlayerState.slots[i + 2] = TroopCard.createElite(0);
            i += 3;
            while(i < PlayerState.slots.length) {
                PlayerState.slots[i] = TroopCard.createRandom();
                ++i;
            }
        }

        this.saveSlots();
    }

    public void saveSlots() {
        // The flag is written first so that initialize loads these slots next time instead of
        // creating defaults.
        GamePrefs.setSignedInt(this.battleScene.activity, "good_recoed", 1);
        int i = 0;
        while(true) {
            if(i >= PlayerState.slots.length) {
                break;
            }

            if(PlayerState.slots[i] == null) {
                GamePrefs.removePref(this.battleScene.activity, "good_" + i);
            }
            else {
                GamePrefs.setGood(this.battleScene.activity, i, PlayerState.slots[i].toString());
            }

            ++i;
        }
    }

    public void saveChosen() {
        // Always writes six entries; positions past the end of the list, or holding null, are
        // written as null.
        int i = 0;
        while(true) {
            if(i >= 6) {
                break;
            }

            if(this.chosenCards != null && (i < this.chosenCards.size()) && this.chosenCards.get(i) != null) {
                GamePrefs.setString(this.battleScene.activity, "CHOSEN_PREFIX" + i, this.chosenCards.get(i).toString());
            }
            else {
                GamePrefs.setString(this.battleScene.activity, "CHOSEN_PREFIX" + i, null);
            }

            ++i;
        }
    }

    public void loadChosen() {
        this.chosenCards.clear();
        int i = 0;
        while(true) {
            if(i >= 6) {
                break;
            }

            String text = GamePrefs.getStringPref(this.battleScene.activity, "CHOSEN_PREFIX" + i);
            if(text != null) {
                TroopCard card = TroopCard.fromString(text);
                // Only a card equal to an owned card is kept, and it takes that owned card's id.
                // An unowned card is dropped, so the list may hold fewer than six.
                if(PlayerState.ownedCards.contains(card)) {
                    card.id = PlayerState.ownedCards.get(PlayerState.ownedCards.indexOf(card)).id;
                    this.chosenCards.add(card);
                }
            }

            ++i;
        }
    }

    public synchronized void saveOwned() {
        // Writes the count and then every card by index; the record flag marks that owned cards
        // exist in prefs.
        PlayerState.ownedCount = PlayerState.ownedCards.size();
        GamePrefs.setRecord(this.battleScene.activity, true);
        GamePrefs.setCardNum(this.battleScene.activity, PlayerState.ownedCount);
        int i = 0;
        while(i < PlayerState.ownedCount) {
            GamePrefs.setCard(this.battleScene.activity, i, PlayerState.ownedCards.get(i).toString());
            ++i;
        }
    }

    public void createStarterCards() {
        PlayerState.ownedCards.add(TroopCard.createBasic(0));
        PlayerState.ownedCards.add(TroopCard.createBasic(2));
        PlayerState.ownedCards.add(TroopCard.createBasic(8));
        PlayerState.ownedCards.add(TroopCard.createBasic(9));
        PlayerState.ownedCards.add(TroopCard.createBasic(10));
        PlayerState.ownedCount = PlayerState.ownedCards.size();
        this.saveOwned();
    }

    public TroopCard addRandomCard() {
        TroopCard card = TroopCard.createRandomSimple();
        PlayerState.ownedCards.add(card);
        PlayerState.ownedCount = PlayerState.ownedCards.size();
        this.saveOwned();
        return card;
    }

    public int getMineralIncrement(int level) {
        return 10;
    }

    public void setEnergy(float value) {
        // The value is clamped to the range 0 to 99999 before the lock is taken; only the
        // assignment is synchronized.
        if(value < 0f) {
            value = 0f;
        }

        if(value > 99999f) {
            value = 99999f;
        }

        synchronized(this) {
            this.energy = value;
            return;
        }
    }

    public synchronized void addEnergy(float amount) {
        this.energy += amount;
        if(this.energy < 0f) {
            this.energy = 0f;
        }

        if(this.energy > 99999f) {
            this.energy = 99999f;
        }
    }

    public void reset() {
        // The castle is rebuilt at the current fort level, and every owned card's link is cleared
        // before the battle starts.
        PlayerState.castle = new CastleUnit(this.battleScene, PlayerState.fortLevel, true);
        PlayerState.ownedCount = PlayerState.ownedCards.size();
        int i = 0;
        while(i < PlayerState.ownedCount) {
            PlayerState.ownedCards.get(i).setLinkedCard(null);
            ++i;
        }

        // Same starting formula as the constructor, but capped at 24: difficulty 600 gives 20 + 8
        // = 28, which is stored as 24.
        this.energy = this.timer.difficulty / 30 + 8;
        if(this.energy > 24f) {
            this.energy = 24f;
        }

        PlayerState.battleCount = 0;
        PlayerState.tokens.set(0);
        PlayerState.points.set(0);
        int index;
        for(index = 0; index < 7; ++index) {
            PlayerState.counters[index] = 0;
        }

        int size = this.chosenCards.size();
        int chosen;
        for(chosen = 0; chosen < size; ++chosen) {
            UnitSprite sprite = this.chosenCards.get(chosen).getData();
            sprite.killClones();
            // Each chosen card's sprite drops its clones. Animation is set up only while
            // walkModifiers is still null, so it runs once per sprite.
            if(sprite.walkModifiers == null) {
                sprite.initAnimation();
            }
        }
    }
}
