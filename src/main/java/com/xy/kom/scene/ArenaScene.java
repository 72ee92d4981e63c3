/*
 * Runs one arena match between the player's chosen troop cards and a rival's cards, from a waiting
 * screen through an animated fight to a result layer. showWaiting lays out the player's side and
 * asks MatchManager for a match, and then setRival or setErrorCode hands beginMatch or
 * showMatchError to the update thread. The attack button sets state 2 and slides every card into
 * rows. After that, startReveal, playNextAttack, resolveClash and the per-card done callbacks
 * drive each round through modifier listeners rather than a loop. These callbacks share the state
 * field and each side's front-card index (playerIndex, rivalIndex). Once checkMatchEnd moves the
 * state to 3 or 4, the guarded steps stop and endTask shows the result.
 */
package com.xy.kom.scene;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.DelayCallModifier;
import com.tencent.tmgp.sytkom.R;
import com.umeng.analytics.game.UMGameAgent;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.kom.dialog.DialogScreen;
import com.xy.kom.dialog.UnitSelectDialog;
import com.xy.kom.game.GameBalance;
import com.xy.kom.guide.DotRing;
import com.xy.kom.match.MatchManager;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;
import com.xy.kom.unit.UnitSprite;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Arena PvP scene. The player's cards sit on the left and the rival's mirror them on the right
 * across an 800-unit width. Most animation steps return early in states 3 and 4, or when
 * activity.getEngine().getScene() is not this scene.
 */
public class ArenaScene
  extends PvpScene
{
  /**
   * Static, so every instance of this scene shares these fonts, and each call to createTextures
   * replaces them for all instances.
   */
  protected static Font fontTitle;
  protected static Font fontSmall;
  protected static Font fontStatus;
  protected static BitmapTextureAtlas fontTexture;
  /**
   * Atlas loaded in createTextures for the current font mode; most regions in createRegions and
   * the waiting dots come from it.
   */
  protected static PlistTexture arenaAtlas;
  /**
   * Dimmer taken from GameTextures.dimmerPool in createButtons; it is attached behind the error
   * panel and detached once a rival is shown.
   */
  protected Rectangle background;
  protected Font fontBody;
  protected BitmapTextureAtlas fontBodyTexture;
  protected BitmapTextureAtlas fontSmallTexture;
  protected BitmapTextureAtlas fontStatusTexture;
  protected BitmapTextureAtlas arenaBackgroundTexture;
  protected TextureRegion arenaBackground;
  protected TextureRegion lightEyeRegion;
  protected PlistComposedTextureRegion attackButtonRegion;
  protected TextureRegion errorRegion;
  protected PlistComposedTextureRegion retryButtonRegion;
  protected PlistComposedTextureRegion cancelButtonRegion;
  protected TextureRegion fightRegion;
  protected TextureRegion vsRegion;
  protected SpriteBackground backgroundLayer;
  protected Sprite leftBanner;
  protected Sprite rightBanner;
  protected ChangeableText playerLabelText;
  protected ChangeableText rivalLabelText;
  protected Sprite startEye;
  protected Sprite fightSprite;
  protected Sprite vsSprite;
  protected ScaleAtModifier fightScaleModifier;
  protected ScaleAtModifier vsScaleModifier;
  protected ComposedAnimatedButton attackButton;
  protected ComposedAnimatedButton retryButton;
  protected ComposedAnimatedButton cancelButton;
  protected ChangeableText netErrorText;
  protected Sprite errorSprite;
  /**
   * Layer that beginMatch attaches; layoutCards has each card's unit attach its parts to it.
   */
  protected SelfDetachingLayer touchListener;
  /**
   * One instance per side for each effect, built by buildFlipModifiers and reset before every
   * reuse on the current front effect or card.
   */
  protected IEntityModifier playerFlip;
  protected IEntityModifier playerWobble;
  protected IEntityModifier playerSpin;
  protected IEntityModifier rivalFlip;
  protected IEntityModifier rivalWobble;
  protected IEntityModifier rivalSpin;
  /**
   * Hit flashes for the two front faces, built in createFlipModifiers and reset before each clash.
   */
  protected IEntityModifier playerHitTint;
  protected IEntityModifier rivalHitTint;
  /**
   * Built by buildMoveModifiers and indexed [count - 1][slot]; row i holds i + 1 opening
   * sequences, one per card when the side has i + 1 cards.
   */
  protected IEntityModifier[][] leftMoveModifiers;
  protected IEntityModifier[][] rightMoveModifiers;
  public PvpResultLayer resultLayer;
  protected ArrayList<TroopCard> playerCards;
  /**
   * Set from layoutCards when the cards are placed; playerHp is then recomputed by sumPlayerHp
   * after every clash and read by checkMatchEnd.
   */
  protected float playerTotalHp;
  protected float playerHp;
  protected int rivalLevel;
  public String rivalName;
  protected ArrayList<TroopCard> rivalCards;
  protected float rivalTotalHp;
  protected float rivalHp;
  protected String playerLabel;
  protected String rivalLabel;
  protected BaseSprite playerFrontEffect;
  protected BaseSprite rivalFrontEffect;
  protected BaseSprite playerBackEffect;
  protected BaseSprite rivalBackEffect;
  /**
   * Index into playerCards of the player's front card. startReveal sets it to 0, playCardAttacks
   * moves it to the next living card, and playNextAttack, resolveClash and onPlayerCardDone read
   * it.
   */
  protected int playerIndex;
  protected int rivalIndex;
  private DotRing waitingRing;
  private ChangeableText loadingLabel;
  /**
   * Read by showMatchError: codes above 4 show the network error text, and lower codes show the
   * no-rival text.
   */
  protected int mErrorCode;
  protected final int ROW_ONE = 0;
  protected final int ROW_TWO = 1;
  protected final int ROW_THREE = 2;
  protected final int ROW_FOUR = 3;
  protected final int ROW_FIVE = 4;
  /**
   * Left-side {x, y} of each card while waiting, indexed [count - 1][slot]. With six counts,
   * layoutCards and buildMoveModifiers need a side to hold 1 to 6 cards.
   */
  protected final int[][][] slotPositions = { { { 55, 122 } }, { { 75, 34 }, { 75, 296 } }, { { 162, 34 }, { 31, 158 }, { 162, 296 } }, { { 193, 9 }, { 37, 75 }, { 37, 252 }, { 193, 307 } }, { { 236, 10 }, { 11, 10 }, { 123, 156 }, { 236, 302 }, { 11, 302 } }, { { 236, 10 }, { 123, 40 }, { 10, 75 }, { 10, 252 }, { 123, 280 }, { 236, 302 } } };
  /**
   * Left-side {x, y} of each fighting row, where row 0 is the front card and later rows follow in
   * the order playCardAttacks finds living cards.
   */
  protected final int[][] layoutOffsets = { { 126, 147 }, { 90, 172 }, { 73, 185 }, { 59, 185 }, { 45, 185 }, { 31, 185 } };
  /**
   * 0 waiting for a rival, 1 rival laid out with the attack button shown, 2 fighting, 3 rival out
   * of health, 4 player out of health.
   */
  protected int state = 0;
  protected int frame = 0;
  protected float timer = 0.0F;
  /**
   * Posted by setRival so that beginMatch runs on the update thread.
   */
  Runnable startMatchTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.beginMatch();
    }
  };
  Runnable showErrorTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.showMatchError();
    }
  };
  /**
   * Run by the cancel button and by the back key. Sprites and card modifiers are stopped before
   * the children are detached and the scene returns to the HUD.
   */
  Runnable exitTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.releaseSprites();
      ArenaScene.this.detachChildren();
      ArenaScene.this.hideMatchButtons();
      GameActivity.soundManager.stopMusic();
      GameActivity.hudScene.showScene();
    }
  };
  public GameActivity activity;
  /**
   * Run by the retry button: it removes the error panel and starts over in showWaiting, which asks
   * MatchManager for a new match.
   */
  Runnable retryTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.hideMatchButtons();
      ArenaScene.this.showWaiting();
    }
  };
  /**
   * Called by the rival card's animateProgress once its health bar finishes, 1000 ms after
   * resolveClash starts it.
   */
  Runnable rivalDoneTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.onRivalCardDone();
    }
  };
  /**
   * Called by the player card's animateProgress once its health bar finishes, 1000 ms after
   * resolveClash starts it.
   */
  Runnable playerDoneTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.onPlayerCardDone();
    }
  };
  Runnable showResultTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.resultLayer.showResult();
      ArenaScene.this.attachChild(ArenaScene.this.resultLayer);
      ArenaScene.this.registerTouchArea(ArenaScene.this.resultLayer.leftButton);
      ArenaScene.this.registerTouchArea(ArenaScene.this.resultLayer.rightButton);
    }
  };
  public static boolean sPvpActive = false;
  Runnable revealTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.showPlayerNames();
    }
  };
  /**
   * Plays track 2 when the rival lost (state 3) and track 3 otherwise, after stopping any music
   * and sounds still running.
   */
  Runnable resultTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.resultLayer.showResult();
      ArenaScene.this.attachChild(ArenaScene.this.resultLayer);
      GameActivity.soundManager.stopMusic();
      GameActivity.soundManager.stopSounds();
      int track;
      if (ArenaScene.this.state == 3)
      {
        track = 2;
      }
      else
      {
        track = 3;
      }
      GameActivity.soundManager.playSound(track);
    }
  };
  /**
   * Run by the DelayCallModifier that checkMatchEnd registers 1.2 s after the match ends. It
   * registers the result buttons as touch areas so taps on them are delivered.
   */
  Runnable endTask = new Runnable()
  {
    public void run()
    {
      ArenaScene.this.activity.runOnUpdateThread(ArenaScene.this.resultTask);
      ArenaScene.this.registerTouchArea(ArenaScene.this.resultLayer.leftButton);
      ArenaScene.this.registerTouchArea(ArenaScene.this.resultLayer.rightButton);
    }
  };
  /**
   * Listener for the one-shot back-weapon animations. It hides the effect and parks it at (900,
   * 500), right of the 800-unit field.
   */
  AnimatedSprite.IAnimationListener hideAfterAnim = new AnimatedSprite.IAnimationListener()
  {
    @Override
    public void onAnimationEnd(AnimatedSprite sprite)
    {
      sprite.setVisible(false);
      sprite.setPosition(900.0F, 500.0F);
    }
  };

  public ArenaScene(GameActivity activity)
  {
    super(activity);
    this.activity = activity;
  }

  /**
   * Places every card of one side into its waiting slot, restores each unit to full health and
   * returns the side's summed max health. It returns 0 without placing anything when the match has
   * ended or another scene is showing.
   */
  protected float layoutCards(boolean leftSide, ArrayList<TroopCard> cards)
  {
    if ((this.state == 3) || (this.state == 4))
      return 0.0F;
    if (this.activity.getEngine().getScene() != this)
      return 0.0F;

    int count = cards.size();
    float totalHealth = 0.0F;
    for (int index = 0; index < count; index++)
    {
      if (cards == null)
        continue;
      // Slot table row count - 1 picks the layout for this many cards. Example: with 3 cards, card
      // 1 sits at {31, 158}.
      int x = this.slotPositions[(count - 1)][index][0];
      int y = this.slotPositions[(count - 1)][index][1];
      TroopCard card = cards.get(index);
      card.setCompact(false);
      card.rebuildLayout();
      float width = 156.0F;
      // A lone card keeps full size. Otherwise each card is drawn at 0.72, so its width drops from
      // 156 to 112.32.
      if ((count == 1) && (index == 0))
      {
        card.setScale(1.0F);
      }
      else
      {
        card.setScale(0.72F);
        width = 156.0F * 0.72F;
      }
      // Mirrors the card across the 800-unit field. Example: 2 cards, slot 1 at x 75 becomes
      // (int)(800 - 75 - 112.32) = 612 on the rival side.
      if (!leftSide)
        x = (int)(800 - x - width);
      card.setPosition(x, y);
      card.buildPanel();
      card.setProgress(100.0F);
      UnitSprite unit = card.getData();
      // Each match starts every card at full health, so the returned total equals the side's
      // starting health.
      unit.setHealth(unit.getMaxHealth());
      totalHealth += unit.getMaxHealth();
      // Index 0 puts the card first among the scene's children, so it is drawn beneath later
      // children such as the attack button.
      attachChild(card, 0);
      card.setVisible(true);
      unit.attachParts(this.touchListener);
    }
    return totalHealth;
  }

  /**
   * Stores the rival before handing startMatchTask to activity.runOnUpdateThread, so beginMatch sees these values.
   */
  public void setRival(int level, String name, ArrayList<TroopCard> cards)
  {
    this.rivalLevel = level;
    this.rivalName = name;
    this.rivalCards = cards;
    this.activity.runOnUpdateThread(this.startMatchTask);
  }

  /**
   * Shows each front card's back-weapon effect over the opposing side. The player's effect is
   * centred at x 596 and the rival's, flipped, at x 204. One sound plays if either effect exists.
   */
  public void playClashEffects(TroopCard playerCard, TroopCard rivalCard)
  {
    if ((this.state == 3) || (this.state == 4))
      return;
    if (this.activity.getEngine().getScene() != this)
      return;

    boolean shown = false;
    this.playerBackEffect = playerCard.getData().getBackWeapon();
    this.rivalBackEffect = rivalCard.getData().getBackWeapon();
    if (this.playerBackEffect != null)
    {
      this.playerBackEffect.setPosition(596.0F - this.playerBackEffect.getWidth() / 2.0F, 240.0F - this.playerBackEffect.getHeight() / 2.0F);
      // For unitType 1 the effect's top is pinned at y 250 instead of centring it on y 240.
      if (playerCard.getData().unitType == 1)
        this.playerBackEffect.setPosition(596.0F - this.playerBackEffect.getWidth() / 2.0F, 250.0F);
      this.playerBackEffect.setVisible(true);
      if ((this.playerBackEffect instanceof AnimatedSprite))
        ((AnimatedSprite)this.playerBackEffect).animate(83L, 1, this.hideAfterAnim);
      shown = true;
    }
    if (this.rivalBackEffect != null)
    {
      this.rivalBackEffect.setFlippedHorizontal(true);
      this.rivalBackEffect.setPosition(204.0F - this.rivalBackEffect.getWidth() / 2.0F, 240.0F - this.rivalBackEffect.getHeight() / 2.0F);
      if (rivalCard.getData().unitType == 1)
        this.rivalBackEffect.setPosition(204.0F - this.rivalBackEffect.getWidth() / 2.0F, 250.0F);
      this.rivalBackEffect.setVisible(true);
      if ((this.rivalBackEffect instanceof AnimatedSprite))
        ((AnimatedSprite)this.rivalBackEffect).animate(83L, 1, this.hideAfterAnim);
      shown = true;
    }
    if (shown)
      GameActivity.soundManager.playSound(22);
  }

  /**
   * Stops a weapon or title sprite: it hides the sprite, drops its modifiers and rests an animated
   * sprite on frame 0. A null sprite is ignored.
   */
  protected void hideSprite(BaseSprite sprite)
  {
    if (sprite == null)
      return;
    sprite.setVisible(false);
    sprite.clearEntityModifiers();
    if ((sprite instanceof AnimatedSprite))
      ((AnimatedSprite)sprite).stopAnimation(0);
  }

  /**
   * Builds the opening move for every card count and slot of one side. Each move waits, scales and
   * moves the card to the front column at its row's y, pauses, then slides it along x to its row.
   */
  protected void buildMoveModifiers(boolean leftSide, IEntityModifier[][] modifiers)
  {
    for (int i = 0; i < 6; i++)
    {
      modifiers[i] = new IEntityModifier[i + 1];
      for (int j = 0; j <= i; j++)
      {
        float endScale = 1.0F;
        float startScale;
        if (i == 0)
          startScale = 1.0F;
        else
          startScale = 0.72F;
        // Slot 0 ends at full size, slot 1 at 0.8 and every later slot at 0.7, matching the row
        // scales that playCardAttacks uses.
        if (j != 0)
        {
          if (j == 1)
            endScale = 0.8F;
          else
            endScale = 0.7F;
        }
        ScaleModifier scale = new ScaleModifier(0.25F, startScale, endScale);
        float slotX = this.slotPositions[i][j][0];
        float slotY = this.slotPositions[i][j][1];
        float frontX = this.layoutOffsets[0][0];
        float rowY = this.layoutOffsets[j][1];
        float rowX = this.layoutOffsets[j][0];
        float slotWidth = startScale * 156.0F;
        float rowWidth = endScale * 156.0F;
        // On the rival side the start x is mirrored with the waiting width and the front and row x
        // with the row width. Example: 3 cards, slot 1 starts at 800 - 31 - 112.32 = 656.68,
        // passes 800 - 126 - 124.8 = 549.2 and ends at 800 - 90 - 124.8 = 585.2.
        if (!leftSide)
        {
          slotX = 800.0F - slotX - slotWidth;
          frontX = 800.0F - frontX - rowWidth;
          rowX = 800.0F - rowX - rowWidth;
        }
        MoveModifier move = new MoveModifier(0.25F, slotX, frontX, slotY, rowY);
        IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener()
        {
          public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
          {
            int playerCount = ArenaScene.this.playerCards.size();
            int rivalCount = ArenaScene.this.rivalCards.size();
            // Fires when a card's final slide ends. Only the last card of the side with more cards
            // starts the reveal, and on a tie the player's last card does, so startReveal runs
            // once per match.
            if (entity.getX() < 400.0F ? playerCount >= rivalCount && playerCount == slotOf(ArenaScene.this.playerCards, entity) + 1
                : playerCount < rivalCount && rivalCount == slotOf(ArenaScene.this.rivalCards, entity) + 1)
              ArenaScene.this.startReveal();
          }

          public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
          {
            // Player cards lie left of x 400, so this plays the slide sound when the player's
            // first card starts its slide.
            if ((entity.getX() < 400.0F) && (slotOf(ArenaScene.this.playerCards, entity) == 0))
              GameActivity.soundManager.playSound(10);
          }
        };
        ParallelEntityModifier together = new ParallelEntityModifier(scale, move);
        // Staggers slots by 0.05 s. Example: slot 2 waits 0.35 s, then moves for 0.25 s, pauses
        // 0.25 s and slides 0.25 s, ending after 1.1 s.
        DelayModifier startDelay = new DelayModifier(j * 0.05F + 0.25F);
        DelayModifier pause = new DelayModifier(0.25F);
        MoveXModifier slide = new MoveXModifier(0.25F, frontX, rowX, listener);
        SequenceEntityModifier sequence = new SequenceEntityModifier(startDelay, together, pause, slide);
        modifiers[i][j] = sequence;
      }
    }
  }

  /**
   * Drops every background atlas from textures before deferring to the superclass check.
   */
  @Override
  public boolean canEnter(GameScene scene)
  {
    for (int i = 0; i < GameAssets.bgPaths.length; i++)
      for (int j = 0; j < GameAssets.bgSuffixes.length; j++)
      {
        // Flat index into bgAtlases. Example: with 3 suffixes, path 1 and suffix 2 map to 3 * 1 +
        // 2 = 5.
        BitmapTextureAtlas texture = GameAssets.bgAtlases[(GameAssets.bgSuffixes.length * i + j)];
        this.textures.remove(texture);
      }
    return super.canEnter(scene);
  }

  /**
   * Builds one side's effects. The flip waits 0.4 s, then slides the front weapon 236 units toward
   * the opponent while its animation plays once at 50 ms per frame, and hides it at the end. The
   * wobble makes a short vertical shake, and the spin turns and slides a beaten card off its own
   * edge.
   */
  protected void buildFlipModifiers(boolean leftSide)
  {
    IEntityModifier.IEntityModifierListener clashListener = new IEntityModifier.IEntityModifierListener()
    {
      public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
      {
        ArenaScene.this.resolveClash();
      }

      public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
      {
      }
    };
    DelayModifier delay = new DelayModifier(0.4F);
    MoveByModifier slide = new MoveByModifier(0.25F, leftSide ? 236.0F : -236.0F, 0.0F, new IEntityModifier.IEntityModifierListener()
    {
      public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
      {
        entity.setVisible(false);
      }

      public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
      {
        entity.setVisible(true);
        if ((entity instanceof AnimatedSprite))
          ((AnimatedSprite)entity).animate(50L, 1);
      }
    });
    // Only the player's flip carries clashListener, so a round is resolved when the player's
    // weapon finishes its 0.65 s flip.
    if (leftSide)
      this.playerFlip = new SequenceEntityModifier(clashListener, delay, slide);
    else
      this.rivalFlip = new SequenceEntityModifier(delay, slide);
    // Moves 10 units one way and back over 0.1 s, so the card ends at its starting y.
    MoveByModifier shake = new MoveByModifier(0.05F, 0.0F, leftSide ? -10.0F : 10.0F);
    MoveByModifier shakeBack = new MoveByModifier(0.05F, 0.0F, !leftSide ? -10.0F : 10.0F);
    if (leftSide)
      this.playerWobble = new SequenceEntityModifier(shake, shakeBack);
    else
      this.rivalWobble = new SequenceEntityModifier(shake, shakeBack);
    // Two full turns over 0.4 s while moving 300 units outward: left for the player, right for the
    // rival.
    RotationByModifier spin = new RotationByModifier(0.4F, leftSide ? -720.0F : 720.0F);
    MoveByModifier drop = new MoveByModifier(0.4F, leftSide ? -300.0F : 300.0F, 0.0F);
    if (leftSide)
      this.playerSpin = new ParallelEntityModifier(spin, drop);
    else
      this.rivalSpin = new ParallelEntityModifier(spin, drop);
  }

  /**
   * Starts the opening move on every card of one side, using the sequence row that matches the
   * side's card count. Each sequence is reset first because the same instances are reused in every
   * match.
   */
  protected synchronized void playCardMoves(boolean leftSide)
  {
    if ((this.state == 3) || (this.state == 4))
      return;
    if (this.activity.getEngine().getScene() != this)
      return;

    ArrayList<TroopCard> cards;
    if (leftSide)
      cards = this.playerCards;
    else
      cards = this.rivalCards;
    int count = cards.size();
    IEntityModifier[][] moves;
    if (leftSide)
      moves = this.leftMoveModifiers;
    else
      moves = this.rightMoveModifiers;
    for (int j = 0; j < count; j++)
    {
      TroopCard card = cards.get(j);
      moves[(count - 1)][j].reset();
      card.registerEntityModifier(moves[(count - 1)][j]);
      // The slide sound is played once per match start, with the player's first card.
      if ((j == 0) && (leftSide))
        GameActivity.soundManager.playSound(10);
    }
  }

  /**
   * After a card falls, this moves the side's living cards into new rows. The first living card
   * after the current one becomes the front card, and playerIndex or rivalIndex is updated to it.
   */
  protected void playCardAttacks(boolean leftSide)
  {
    if ((this.state == 3) || (this.state == 4))
      return;
    if (this.activity.getEngine().getScene() != this)
      return;

    GameActivity.soundManager.playSound(10);
    ArrayList<TroopCard> cards;
    if (leftSide)
      cards = this.playerCards;
    else
      cards = this.rivalCards;
    int current = leftSide ? this.playerIndex : this.rivalIndex;
    // Counts living cards first. With none alive the while loop never runs, nothing moves, and the
    // index stays on the beaten card.
    int alive = 0;
    for (int k = 0; k < cards.size(); k++)
      if (cards.get(k).getData().getHealth() > 0.0F)
        alive++;
    int placed = 0;
    // The inner loop wraps with the modulo and leaves only through the break once every living
    // card has been placed. Example: 4 cards with card 1 beaten and cards 0, 2, 3 alive gives card
    // 2 front at 1.0, card 3 at 0.8 and card 0 at 0.7.
    while (placed < alive)
    {
      // walks the cards round after the current one until every living card got its new row
      for (int cardIndex = (current + 1) % cards.size(); cardIndex < cards.size(); cardIndex++, cardIndex %= cards.size())
      {
        TroopCard card = cards.get(cardIndex);
        if (card.getData().getHealth() > 0.0F)
        {
          float startScale = card.getScaleX();
          float endScale;
          if (placed == 0)
            endScale = 1.0F;
          else if (placed == 1)
            endScale = 0.8F;
          else
            endScale = 0.7F;
          ScaleModifier scale = new ScaleModifier(0.2F, startScale, endScale);
          float x = card.getX();
          float y = card.getY();
          float rowX = this.layoutOffsets[placed][0];
          float rowY = this.layoutOffsets[placed][1];
          // On the rival side the row x is mirrored with the card's new width.
          float targetX = !leftSide ? 800.0F - rowX - endScale * 156.0F : rowX;
          MoveModifier move = new MoveModifier(0.2F, x, targetX, y, rowY);
          IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener()
          {
            public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
            {
              // Cards left of x = 400 belong to the player. Only the card that became the new
              // front card starts the next attack when its sequence finishes.
              if (entity.getX() < 400.0F ? slotOf(ArenaScene.this.playerCards, entity) == ArenaScene.this.playerIndex
                  : slotOf(ArenaScene.this.rivalCards, entity) == ArenaScene.this.rivalIndex)
                ArenaScene.this.playNextAttack();
            }

            public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
            {
            }
          };
          // Scale then move, each taking 0.2 s; the listener fires when both have finished.
          card.registerEntityModifier(new SequenceEntityModifier(listener, scale, move));
          // The first card placed is the new front card whose finished move starts the next round.
          if (placed == 0)
          {
            if (leftSide)
              this.playerIndex = cardIndex;
            else
              this.rivalIndex = cardIndex;
          }
          if (++placed == alive)
            break;
        }
      }
    }
  }

  /**
   * A card's index in its side's list by identity; indexOf would match an equal card of the same
   * stats in another slot.
   */
  protected static int slotOf(ArrayList<TroopCard> cards, Object card)
  {
    for (int i = 0; i < cards.size(); i++)
      if (cards.get(i) == card)
        return i;
    return -1;
  }

  /**
   * Stores the code and lets showMatchError read it on the update thread.
   */
  public void setErrorCode(int errorCode)
  {
    this.mErrorCode = errorCode;
    this.activity.runOnUpdateThread(this.showErrorTask);
  }

  /**
   * Stops every card's modifiers and undoes any spin, so cards can be reused upright. A null or
   * empty list does nothing.
   */
  public void resetCardModifiers(ArrayList<TroopCard> cards)
  {
    if ((cards == null) || (cards.size() == 0))
      return;
    int count = cards.size();
    for (int j = 0; j < count; j++)
    {
      TroopCard card = cards.get(j);
      card.clearEntityModifiers();
      card.setRotation(0.0F);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The back key going down is always consumed, but does nothing while fighting (state 2).
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      if (this.state == 2)
        return true;
      // Outside state 2, including after the result appears, the back key leaves the arena through
      // exitTask.
      GameActivity.soundManager.stopMusic();
      this.activity.runOnUpdateThread(this.exitTask);
      return true;
    }
    return false;
  }

  /**
   * Rebuilds all move and flip modifiers each time sprites are attached, after the background is
   * set.
   */
  @Override
  protected void attachSprites()
  {
    setBackground(this.backgroundLayer);
    createMoveModifiers();
    createFlipModifiers();
  }

  @Override
  protected void registerListeners()
  {
  }

  /**
   * Creates the font atlases and fonts, then loads the arena atlas for the current font mode. It
   * also collects the textures this scene uses in textures.
   */
  @Override
  protected void createTextures()
  {
    this.arenaBackgroundTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.NEAREST_PREMULTIPLYALPHA);
    this.fontBodyTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
    this.fontSmallTexture = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
    this.fontStatusTexture = new BitmapTextureAtlas(128, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
    fontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.NEAREST);
    fontTitle = new Font(fontTexture, GameContext.createTypeface(0, false), 22.0F, true, Color.rgb(19, 12, 0));
    this.fontBody = new Font(this.fontBodyTexture, GameContext.createTypeface(2, true), 36.0F, true, -1);
    fontSmall = new Font(this.fontSmallTexture, GameContext.createTypeface(2, false), 24.0F, true, -1);
    fontStatus = new Font(this.fontStatusTexture, GameContext.createTypeface(2, false), 20.0F, true, -16711936);
    GameContext.loadTextures(fontTexture, this.fontBodyTexture, this.fontStatusTexture, this.fontSmallTexture);
    GameContext.loadFonts(fontTitle, this.fontBody, fontStatus, fontSmall);
    // GameContext.getFontMode() indexes these three-entry arrays, so it must return 0, 1 or 2.
    String[] atlasImages = { "arena.png", "arena_kr.png", "arena_cn.png" };
    String[] atlasPlists = { "arena.plist", "arena_kr.plist", "arena_cn.plist" };
    arenaAtlas = PlistTexture.getPlistTexture(this.activity.getAssets(), "gfx/game_common/", atlasImages[GameContext.getFontMode()], atlasPlists[GameContext.getFontMode()], TextureOptions.NEAREST_PREMULTIPLYALPHA);

    // canEnter later removes the background atlases from this list before its superclass check
    // runs.
    this.textures = new ArrayList<>();
    this.textures.add(GameAssets.uiTexture);
    this.textures.add(GameTextures.commonTexture);
    this.textures.add(GameTextures.freeCoinTexture);
    this.textures.add(DialogScreen.gameTexture);
    this.textures.add(UnitSelectDialog.texture);
    this.textures.add(arenaAtlas);
    this.textures.add(this.arenaBackgroundTexture);
  }

  /**
   * Needs arenaAtlas and arenaBackgroundTexture from createTextures, so it must run after that
   * method.
   */
  @Override
  protected void createRegions()
  {
    this.arenaBackground = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.arenaBackgroundTexture, this.activity, "gfx/bg/arena_bg.jpg", 0, 0);
    this.lightEyeRegion = PlistTextureRegionFactory.createFromAsset(arenaAtlas, "light_eye.png");
    this.attackButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(arenaAtlas, "btn_attack_up.png", "btn_attack_down.png");
    this.errorRegion = PlistTextureRegionFactory.createFromAsset(arenaAtlas, "arena_error.png");
    this.retryButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(arenaAtlas, "btn_retry_up.png", "btn_retry_down.png");
    // The cancel button's frames come from the unit-select dialog's texture rather than the arena
    // atlas.
    this.cancelButtonRegion = PlistTextureRegionFactory.createComposedFromAsset(UnitSelectDialog.texture, "btn_cancel_up.png", "btn_cancel_down.png");
    this.fightRegion = PlistTextureRegionFactory.createFromAsset(arenaAtlas, "font_v.png");
    this.vsRegion = PlistTextureRegionFactory.createFromAsset(arenaAtlas, "font_s.png");
  }

  /**
   * Builds every sprite, button, text and modifier the scene attaches later; nothing is attached
   * here.
   */
  @Override
  protected void createButtons()
  {
    // The 840 x 520 dimmer starts at -20, so it covers 20 units past each side of the 800-unit
    // width.
    this.background = GameTextures.dimmerPool.get();
    this.background.setPosition(-20.0F, -20.0F);
    this.background.setSize(840.0F, 520.0F);
    this.background.setAlpha(0.6F);

    this.backgroundLayer = new SpriteBackground(new Sprite(0.0F, 0.0F, this.arenaBackground));

    this.leftBanner = new Sprite(12.0F, 11.0F, GameAssets.fortIconLeftRegion);

    this.rightBanner = new Sprite(710.0F, 386.0F, GameAssets.fortIconRightRegion);

    this.leftBanner.setScaleY(GameContext.getZoom());
    this.rightBanner.setScaleY(GameContext.getZoom());

    this.startEye = new Sprite(222.0F, 127.0F, this.lightEyeRegion);

    // Attack button action. It starts the fight only if the rival has cards and health left, and
    // it reveals the fight titles later through startReveal.
    Runnable attackTask = new Runnable()
    {
      public void run()
      {
        GameActivity.soundManager.playSound(0);

        if ((ArenaScene.this.rivalCards == null) || (ArenaScene.this.rivalCards.size() <= 0) || (ArenaScene.this.rivalHp <= 0.0F))
          return;

        ArenaScene.this.state = 2;
        ArenaScene.this.attackButton.setVisible(false);
        ArenaScene.this.unregisterTouchArea(ArenaScene.this.attackButton);
        ArenaScene.this.startEye.setVisible(false);
        // Fight and vs titles are attached hidden now, so startReveal only has to show and scale
        // them.
        ArenaScene.this.attachChild(ArenaScene.this.fightSprite);
        ArenaScene.this.fightSprite.setVisible(false);
        ArenaScene.this.attachChild(ArenaScene.this.vsSprite);
        ArenaScene.this.vsSprite.setVisible(false);
        ArenaScene.this.playCardMoves(true);
        ArenaScene.this.playCardMoves(false);
        UMGameAgent.startLevel("pvp-" + PlayerState.getLevel());
      }
    };
    this.attackButton = new ComposedAnimatedButton(350.5F, 194.0F, this.attackButtonRegion, attackTask);

    this.fightSprite = new Sprite(328.0F, 186.0F, this.fightRegion);

    this.vsSprite = new Sprite(404.0F, 210.0F, this.vsRegion);

    // Shrinks from 3x to 1x in 0.2 s around its right edge, while vs shrinks around its left edge,
    // so the two words close in on the gap between them.
    this.fightScaleModifier = new ScaleAtModifier(0.2F, 3.0F, 1.0F, this.fightSprite.getWidth(), this.fightSprite.getScaleCenterY());

    // When vs lands, both titles move to child index 0, beneath the cards, and the first round
    // starts.
    this.vsScaleModifier = new ScaleAtModifier(0.2F, 3.0F, 1.0F, 0.0F, this.vsSprite.getScaleCenterY(), new IEntityModifier.IEntityModifierListener()
    {
      public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
      {
        ArenaScene.this.setChildIndex(ArenaScene.this.fightSprite, 0);
        ArenaScene.this.setChildIndex(ArenaScene.this.vsSprite, 0);
        ArenaScene.this.playNextAttack();
      }

      public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
      {
      }
    });
    this.errorSprite = new Sprite(377.0F, 120.0F, this.errorRegion);

    // The last argument caps how many characters this text can hold when setText changes it later.
    this.netErrorText = new ChangeableText(310.0F, 180.0F, this.fontBody, getString(R.string.arena_net_err), 20);

    // Centres the text on x 400, the middle of the field.
    this.netErrorText.setPosition(400.0F - this.netErrorText.getWidth() / 2.0F, 180.0F);

    this.retryButton = new ComposedAnimatedButton(416.0F, 225.0F, this.retryButtonRegion, this.retryTask);

    this.cancelButton = new ComposedAnimatedButton(262.0F, 225.0F, this.cancelButtonRegion, this.exitTask);

    this.touchListener = new SelfDetachingLayer();

    this.resultLayer = new PvpResultLayer(this);

    // Waiting-dot ring shown with loadingLabel until beginMatch or showMatchError detaches them.
    this.waitingRing = new DotRing(360, 180, PlistTextureRegionFactory.createFromAsset(arenaAtlas, "waiting_point.png"), 40, 16);

    this.waitingRing.start(0.1F);

    this.loadingLabel = new ChangeableText(310.0F, 180.0F, this.fontBody, getString(R.string.arena_loading), 20);

    this.loadingLabel.setPosition(400.0F - this.loadingLabel.getWidth() / 2.0F, 270.0F);
  }

  /**
   * One six-row table per side; row i holds the opening sequences for i + 1 cards.
   */
  protected void createMoveModifiers()
  {
    this.leftMoveModifiers = new IEntityModifier[6][];
    this.rightMoveModifiers = new IEntityModifier[6][];
    buildMoveModifiers(true, this.leftMoveModifiers);
    buildMoveModifiers(false, this.rightMoveModifiers);
  }

  /**
   * Each hit tint keeps red at 1 and raises green and blue from 0.3 to 1 over 0.1 s, so the face
   * flashes red and returns to normal.
   */
  protected void createFlipModifiers()
  {
    this.playerHitTint = new ColorModifier(0.1F, 1.0F, 1.0F, 0.3F, 1.0F, 0.3F, 1.0F);

    this.rivalHitTint = new ColorModifier(0.1F, 1.0F, 1.0F, 0.3F, 1.0F, 0.3F, 1.0F);
    buildFlipModifiers(true);
    buildFlipModifiers(false);
  }

  /**
   * Resets the scene to state 0 and lays out the player's chosen cards with the light eye. It then
   * shows the waiting ring and asks MatchManager to start a match, whose outcome arrives through
   * setRival or setErrorCode.
   */
  public void showWaiting()
  {
    enterScene();
    this.state = 0;
    this.activity.onSceneReady();
    detachChildren();
    this.resultLayer.clear();

    this.startEye.setVisible(true);
    attachChild(this.startEye);

    this.playerCards = this.activity.playerState.getChosenCards();
    this.playerTotalHp = layoutCards(true, this.playerCards);
    setChildIndex(this.startEye, 0);
    this.playerHp = this.playerTotalHp;
    this.frame = 0;

    attachChild(this.waitingRing);
    attachChild(this.loadingLabel);

    this.activity.onSceneReady();
    MatchManager.getInstance().startMatch();
  }

  /**
   * Attaches both banners and the level-and-name labels. The rival name is cut to 12 characters
   * and its label is right-aligned at x 700.
   */
  public void showPlayerNames()
  {
    if ((this.state == 3) || (this.state == 4))
      return;
    if (this.activity.getEngine().getScene() != this)
      return;

    attachChild(this.leftBanner);
    attachChild(this.rightBanner);

    this.playerLabel = "Lv." + PlayerState.getLevel() + "  " + PlayerState.getPlayerName();
    this.playerLabelText = new ChangeableText(95.0F, 22.0F, fontTitle, this.playerLabel, 30);

    attachChild(this.playerLabelText);

    int level = this.rivalLevel;
    String name = this.rivalName;
    // Names shorter than 12 characters are kept whole.
    name = name.substring(0, 12 > name.length() ? name.length() : 12);
    this.rivalLabel = ("Lv." + level + "  " + name);
    this.rivalLabelText = new ChangeableText(650 - name.length() * 12, 430.0F, fontTitle, this.rivalLabel, 30);
    // This position replaces the one passed to the constructor, so the label's right edge sits at
    // x 700 whatever its width.
    this.rivalLabelText.setPosition(700.0F - this.rivalLabelText.getWidth(), 430.0F);
    attachChild(this.rivalLabelText);
  }

  /**
   * Sums the health of the player's living cards. Each addition is cast to int, so fractions are
   * dropped at every step. Example: 10.6 and 5.7 give 10 and then 15, and a lone 0.4 gives 0.
   */
  protected void sumPlayerHp()
  {
    int total = 0;
    for (int j = 0; j < this.playerCards.size(); j++)
      if (this.playerCards.get(j).getData().getHealth() > 0.0F)
        total = (int)(total + this.playerCards.get(j).getData().getHealth());

    this.playerHp = total;
  }

  /**
   * Same truncating sum as sumPlayerHp, for the rival's cards.
   */
  protected void sumRivalHp()
  {
    int total = 0;
    for (int j = 0; j < this.rivalCards.size(); j++)
      if (this.rivalCards.get(j).getData().getHealth() > 0.0F)
        total = (int)(total + this.rivalCards.get(j).getData().getHealth());

    this.rivalHp = total;
  }

  /**
   * Runs once per waiting screen: only in state 0, and only while this scene is current. A second
   * setRival before showWaiting resets the state is therefore ignored.
   */
  public synchronized void beginMatch()
  {
    if (this.activity.getEngine().getScene() != this)
      return;

    if (this.state != 0)
      return;

    this.state = 1;
    GameActivity.soundManager.playSound(0);
    // rivalCards is put back to the value read before PlayerState.loadState() and restartMusic(), so
    // whatever those calls leave in the field is overwritten.
    ArrayList<TroopCard> savedRivalCards = this.rivalCards;
    PlayerState.loadState();
    GameActivity.soundManager.restartMusic();

    this.rivalCards = savedRivalCards;
    // The rival's cards are laid out only now, mirrored to the right, and their summed health
    // becomes both rivalTotalHp and rivalHp.
    this.rivalTotalHp = layoutCards(false, this.rivalCards);
    this.rivalHp = this.rivalTotalHp;

    this.waitingRing.detachSelf();
    this.loadingLabel.detachSelf();
    setChildIndex(this.startEye, 0);
    detachChild(this.background);
    attachChild(this.attackButton);
    registerTouchArea(this.attackButton);
    this.attackButton.setVisible(true);
    attachChild(this.touchListener);
  }

  /**
   * Replaces the waiting ring with the dimmed error panel and registers the retry and cancel
   * buttons. The attack button is hidden and unregistered.
   */
  public void showMatchError()
  {
    if (this.activity.getEngine().getScene() != this)
      return;

    this.attackButton.setVisible(false);
    unregisterTouchArea(this.attackButton);

    GameActivity.soundManager.playSound(0);
    attachChild(this.background);
    attachChild(this.errorSprite);
    if (this.mErrorCode > 4)
      this.netErrorText.setText(getString(R.string.arena_net_err));
    else
      this.netErrorText.setText(getString(R.string.arena_no_rival));
    attachChild(this.netErrorText);
    attachChild(this.retryButton);
    attachChild(this.cancelButton);
    registerTouchArea(this.retryButton);
    registerTouchArea(this.cancelButton);

    this.waitingRing.detachSelf();
    this.loadingLabel.detachSelf();
  }

  /**
   * Removes the error panel and its buttons and unregisters both buttons as touch areas; it does
   * nothing if another scene is showing.
   */
  protected void hideMatchButtons()
  {
    if (this.activity.getEngine().getScene() != this)
      return;

    detachChild(this.errorSprite);
    detachChild(this.netErrorText);
    detachChild(this.retryButton);
    detachChild(this.cancelButton);
    unregisterTouchArea(this.retryButton);
    unregisterTouchArea(this.cancelButton);
  }

  /**
   * Shows the names on the update thread, resets both front indexes to the first card and plays
   * the fight and vs title animations. The vs animation's listener then starts the first round.
   */
  public void startReveal()
  {
    if (this.activity.getEngine().getScene() != this)
      return;

    this.activity.runOnUpdateThread(this.revealTask);
    GameActivity.soundManager.playSound(21);
    this.playerIndex = 0;
    this.rivalIndex = 0;
    this.fightSprite.setVisible(true);
    this.fightScaleModifier.reset();
    this.fightSprite.registerEntityModifier(this.fightScaleModifier);
    this.vsSprite.setVisible(true);
    this.vsScaleModifier.reset();
    this.vsSprite.registerEntityModifier(this.vsScaleModifier);
  }

  /**
   * Launches the front weapon of each side's current card from x 282 for the player and x 518 for
   * the rival, centred on y 240. A side with no front weapon, or an index past its list, launches
   * nothing.
   */
  protected void playNextAttack()
  {
    if ((this.state == 3) || (this.state == 4))
      return;
    if (this.activity.getEngine().getScene() != this)
      return;

    ArrayList<TroopCard> cards = this.playerCards;
    int count = cards.size();
    TroopCard card;
    if (this.playerIndex < count)
    {
      card = cards.get(this.playerIndex);
      this.playerFrontEffect = card.getData().getFrontWeapon();
      if (this.playerFrontEffect != null)
      {
        this.playerFrontEffect.setPosition(282.0F - this.playerFrontEffect.getWidth() / 2.0F, 240.0F - this.playerFrontEffect.getHeight() / 2.0F);
        // For unitType 17 the effect's top is pinned at y 250 instead of centring it.
        if (card.getData().unitType == 17)
          this.playerFrontEffect.setPosition(282.0F - this.playerFrontEffect.getWidth() / 2.0F, 250.0F);
        this.playerFlip.reset();
        this.playerFrontEffect.registerEntityModifier(this.playerFlip);
        // Column 7 of GameBalance.levelTable for the unit type gives the sound to play.
        GameActivity.soundManager.playSound((int)GameBalance.levelTable[card.getData().unitType][7]);
      }
    }
    cards = this.rivalCards;
    count = cards.size();
    if (this.rivalIndex < count)
    {
      card = cards.get(this.rivalIndex);
      this.rivalFrontEffect = card.getData().getFrontWeapon();
      if (this.rivalFrontEffect != null)
      {
        this.rivalFrontEffect.setFlippedHorizontal(true);
        this.rivalFrontEffect.setPosition(518.0F - this.rivalFrontEffect.getWidth() / 2.0F, 240.0F - this.rivalFrontEffect.getHeight() / 2.0F);
        if (card.getData().unitType == 17)
          this.rivalFrontEffect.setPosition(518.0F - this.rivalFrontEffect.getWidth() / 2.0F, 250.0F);
        this.rivalFlip.reset();
        this.rivalFrontEffect.registerEntityModifier(this.rivalFlip);
        GameActivity.soundManager.playSound((int)GameBalance.levelTable[card.getData().unitType][7]);
      }
    }
  }

  /**
   * Ends the match once either side's summed health reaches 0 and shows the result 1.2 s later.
   * The synchronized check and the state change make later calls return early.
   */
  public synchronized void checkMatchEnd()
  {
    if ((this.state == 3) || (this.state == 4))
      return;
    if (this.activity.getEngine().getScene() != this)
      return;

    // The rival is checked first, so when both sides reach 0 the match ends in state 3.
    if (this.rivalHp <= 0.0F)
    {
      this.state = 3;
      registerEntityModifier(new DelayCallModifier(1.2F, this.endTask));
    }
    else if (this.playerHp <= 0.0F)
    {
      this.state = 4;
      registerEntityModifier(new DelayCallModifier(1.2F, this.endTask));
    }
  }

  /**
   * Fights out the two front cards at once. Each side's turns are its health divided by the
   * opposing attack, and both take damage for the smaller number of turns. Example: player 100
   * health and 20 attack against rival 60 and 30 gives turns 3.33 and 3, so the rival drops to 0
   * and the player takes 30 * 3 = 90, leaving 10.
   */
  protected void resolveClash()
  {
    if ((this.state == 3) || (this.state == 4))
      return;
    if (this.activity.getEngine().getScene() != this)
      return;

    TroopCard playerCard = this.playerCards.get(this.playerIndex);
    TroopCard rivalCard = this.rivalCards.get(this.rivalIndex);

    float playerAttack = playerCard.getData().getAttack();
    float rivalAttack = rivalCard.getData().getAttack();
    // category 2 strikes one and a half times as hard
    if (playerCard.getData().getCategory() == 2)
      playerAttack *= 1.5F;
    if (rivalCard.getData().getCategory() == 2)
      rivalAttack *= 1.5F;
    float playerTurns = playerCard.getData().getHealth() / rivalAttack;
    float rivalTurns = rivalCard.getData().getHealth() / playerAttack;
    float turns = Math.min(playerTurns, rivalTurns);
    float playerDamage = rivalAttack * turns;
    float rivalDamage = playerAttack * turns;
    this.rivalHitTint.reset();
    if (rivalCard.getFrontFace() != null)
      rivalCard.getFrontFace().registerEntityModifier(this.rivalHitTint);
    // On equal turns the rival is set to 0, and the player's damage equals its own health, leaving
    // it at 0 apart from float rounding.
    if (playerTurns >= rivalTurns)
      rivalCard.getData().setHealth(0.0F);
    else
      rivalCard.getData().setHealth(rivalCard.getData().getHealth() - rivalDamage);
    // The bar animates to the new percentage over 1000 ms, then rivalDoneTask checks whether the
    // card has fallen.
    rivalCard.animateProgress(rivalCard.getData().getHealth() / rivalCard.getData().getMaxHealth() * 100.0F, this.rivalDoneTask, 1000L);

    this.rivalWobble.reset();
    rivalCard.registerEntityModifier(this.rivalWobble);

    this.playerHitTint.reset();
    playerCard.getFrontFace().registerEntityModifier(this.playerHitTint);
    if (playerTurns < rivalTurns)
      playerCard.getData().setHealth(0.0F);
    else
      playerCard.getData().setHealth(playerCard.getData().getHealth() - playerDamage);
    playerCard.animateProgress(playerCard.getData().getHealth() / playerCard.getData().getMaxHealth() * 100.0F, this.playerDoneTask, 1000L);
    this.playerWobble.reset();
    playerCard.registerEntityModifier(this.playerWobble);

    // Side totals are updated now, before the bars finish, so checkMatchEnd sees the new values
    // when a done callback runs.
    sumPlayerHp();
    sumRivalHp();

    this.playerFrontEffect.setVisible(false);
    this.rivalFrontEffect.setVisible(false);
    playClashEffects(playerCard, rivalCard);
  }

  /**
   * Runs after the player's bar animation. A beaten front card spins off the left edge, the
   * remaining cards move up, and the match end is checked. A card with health left is left in
   * place.
   */
  public void onPlayerCardDone()
  {
    TroopCard card = this.playerCards.get(this.playerIndex);
    if (card.getData().getHealth() <= 0.0F)
    {
      // Spin pivot at x 78, the middle of a card 156 wide.
      card.setRotationCenter(78.0F, 116.0F);
      this.playerSpin.reset();
      card.registerEntityModifier(this.playerSpin);
      playCardAttacks(true);
      checkMatchEnd();
    }
  }

  /**
   * Mirror of onPlayerCardDone for the rival's front card, which spins off to the right.
   */
  public void onRivalCardDone()
  {
    TroopCard card = this.rivalCards.get(this.rivalIndex);
    if (card.getData().getHealth() <= 0.0F)
    {
      card.setRotationCenter(78.0F, 116.0F);
      this.rivalSpin.reset();
      card.registerEntityModifier(this.rivalSpin);
      playCardAttacks(false);
      checkMatchEnd();
    }
  }

  /**
   * Hides every effect and title sprite and stops all card modifiers on both sides; exitTask runs
   * it before detaching the children.
   */
  protected void releaseSprites()
  {
    hideSprite(this.playerFrontEffect);
    hideSprite(this.rivalFrontEffect);
    hideSprite(this.playerBackEffect);
    hideSprite(this.rivalBackEffect);
    hideSprite(this.fightSprite);
    hideSprite(this.vsSprite);

    resetCardModifiers(this.playerCards);
    resetCardModifiers(this.rivalCards);
  }

  @Override
  protected void bindButtons()
  {
  }

  @Override
  public boolean areAssetsLoaded()
  {
    return false;
  }
}
