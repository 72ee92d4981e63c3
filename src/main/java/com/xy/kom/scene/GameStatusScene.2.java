package com.xy.kom.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.droidfun.sdk.Sdk;
import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.tencent.tmgp.sytkom.R;
import com.umeng.sdk.impl.AdApp;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GameLog;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.guide.GuideOverlay;
import com.xy.kom.guide.ResourceBar;
import com.xy.kom.guide.SmoothProgressBar;
import com.xy.kom.match.NumberDisplay;
import com.xy.kom.net.JsonRequests;
import com.xy.kom.unit.PlayerState;
import java.util.HashMap;

import org.json.JSONObject;

public class GameStatusScene extends PvpScene implements org.anddev.andengine.d.c.b_2.b_3{

	public static PlistTexture plistTexture;
	
	private org.anddev.andengine.d.f.a_2 numberText;
	private PlistTextureRegion gridRegion;
	private PlistTextureRegion frameRegion;
	private SmoothProgressBar gridTiles;
	private org.anddev.andengine.d.e.c_2 gridAnchor;
	private ComposedAnimatedButton helpButton;
	private ResourceBar effectLayer;
	private org.anddev.andengine.d.e.c_2 hudBackground;
	private PlistTextureRegion slotRegionA;
	private PlistTextureRegion slotRegionB;
	private PlistTextureRegion slotRegionD;
	private PlistTextureRegion slotRegionC;
	private org.anddev.andengine.d.e.c_2 topMidFrame;
	private org.anddev.andengine.d.e.c_2 topRightFrame;
	private org.anddev.andengine.d.e.c_2 bottomFrame;
	private org.anddev.andengine.d.b.c_2 panelRect;
	private org.anddev.andengine.d.e.c_2 frameLeftMid;
	private org.anddev.andengine.d.e.c_2 frameRightMid;
	private org.anddev.andengine.d.e.c_2 rightFrame;
	private org.anddev.andengine.d.e.c_2 frameBottomRight;
	private org.anddev.andengine.d.f.a_2 maxText;
	private org.anddev.andengine.d.f.a_2 levelLabel;
	private org.anddev.andengine.d.f.a_2 progressLabel;
	private org.anddev.andengine.f.b.a_2 numberFont;
	private org.anddev.andengine.f.b.a_2 maxFont;
	private org.anddev.andengine.f.b.a_2 levelFont;
	private ComposedAnimatedButton nameButton;
	private ComposedAnimatedButton backButton;
	private PlistComposedTextureRegion buttonRegion;
	private PlistTextureRegion titleRegionA;
	private PlistTextureRegion titleRegionB;
	private org.anddev.andengine.d.e.c_2 titleLeft;
	private org.anddev.andengine.d.e.c_2 titleRight;
	private PlistTextureRegion smallRegionA;
	private PlistTextureRegion smallRegionB;
	private org.anddev.andengine.d.e.c_2 subtitleSprite;
	private org.anddev.andengine.d.e.c_2 speechRight;
	private PlistTextureRegion tokenRegion;
	private PlistTextureRegion shadowRegion;
	private org.anddev.andengine.d.e.c_2 ticketIcon;
	private org.anddev.andengine.d.e.c_2 freeHint;
	private org.anddev.andengine.d.f.a_2 nameText;
	public static int defaultSpacing = 20;
	private NumberDisplay countBox;
	private PlistTiledTextureRegion countTiles;
	private org.anddev.andengine.d.f.a_2 inputText;
	private org.anddev.andengine.d.e.c_2 largeLightIcon;
	private SmoothProgressBar lockTiles;
	private PlistTextureRegion leftRegion;
	private org.anddev.andengine.d.e.c_2 leftSprite;
	private NumberDisplay leftCounter;
	private NumberDisplay lightBar;
	private NumberDisplay energyIconBar;
	private PlistTiledTextureRegion leftTiles;
	private PlistTiledTextureRegion rightTiles;
	private PlistTextureRegion rightRegion;
	private org.anddev.andengine.d.e.c_2 rightSprite;
	private org.anddev.andengine.d.e.c_2 lockIcon;
	private org.anddev.andengine.f.b.a_2 hintFont;
	private org.anddev.andengine.d.a.j blinkModifier;
	private org.anddev.andengine.d.f.b_2 hintText;
	private org.anddev.andengine.d.e.c_2 lostLabel;
	private org.anddev.andengine.d.e.c_2 footerSprite;
	private PlistTextureRegion footerRegion;
	private org.anddev.andengine.d.b.c_2 innerPanel;
	private org.anddev.andengine.d.f.b_2 hintText2;
	private PlistComposedTextureRegion helpRegion;
	public PlistTextureRegion lightIcon;
	private PlistTextureRegion lockRegion;
	private PlistTextureRegion nameIconRegion;
	private org.anddev.andengine.d.e.c_2 nameIcon;
	private PlistTextureRegion badgeRegion;
	public static int defaultDuration = 60;
	private org.anddev.andengine.f.b.a_2 recordFont;
	private org.anddev.andengine.f.b.a_2 nameFont;
	private org.anddev.andengine.f.b.a_2 buttonFont;
	private org.anddev.andengine.f.b.a_2 unlockFont;
	private ComposedAnimatedButton backButton2;
	private ComposedAnimatedButton shopButton;
	private static int interstitialCounter;
	private org.anddev.andengine.d.e.c_2 videoIcon;
	private org.anddev.andengine.d.e.c_2 videoBadge;
	private org.anddev.andengine.d.e.c_2 videoHint;
	private org.anddev.andengine.d.e.c_2 adIcon;

	@Override
	protected void createButtons() {
		//最底层
		setBackgroundLayer(GameTextures.backgroundSprite);
		
		gridTiles = new SmoothProgressBar(gridRegion, 11, 10);
		gridTiles.setPercentImmediately(0);
		gridAnchor = new org.anddev.andengine.d.e.c_2(410, 125, frameRegion);
		gridTiles.setPosition(gridAnchor.getX(), gridAnchor.getY());
		
		//提示按钮
		helpButton =  new ComposedAnimatedButton(68, 106, 
				helpRegion, runOnUiAction);

		//动画层
		effectLayer = new ResourceBar(this, 5);
		//HUD
		float posX = 395 - slotRegionA.getWidth();
		float posY = 156;
		hudBackground = new org.anddev.andengine.d.e.c_2(posX, posY, slotRegionA);
		topMidFrame = new org.anddev.andengine.d.e.c_2(hudBackground.getX() - slotRegionB.getWidth()  + 0.4f, hudBackground.getY(), slotRegionB);	
		topRightFrame = new org.anddev.andengine.d.e.c_2(topMidFrame.getX() - slotRegionC.getWidth()  + 0.4f, hudBackground.getY(), slotRegionC);	
		bottomFrame = new org.anddev.andengine.d.e.c_2(topMidFrame.getX(), topRightFrame.getY()+topRightFrame.getHeight()-slotRegionD.getHeight(), slotRegionD);	
		posX = topRightFrame.getX()+topRightFrame.getWidth()-1;
		posY = topMidFrame.getY()+topMidFrame.getHeight()-1;
		float width = hudBackground.getX() - topRightFrame.getX() - topRightFrame.getWidth() + 2;
		float height = bottomFrame.getY() - topMidFrame.getY() - topMidFrame.getHeight() + 2;
		panelRect = new org.anddev.andengine.d.b.c_2(posX, posY, width, height);
		panelRect.setColor(17/255f, 22/255f, 28/255f);

		frameLeftMid = new org.anddev.andengine.d.e.c_2(405, hudBackground.getY(), slotRegionC);	
		frameRightMid = new org.anddev.andengine.d.e.c_2(frameLeftMid.getX() + frameLeftMid.getWidth() - 0.4f, hudBackground.getY(), slotRegionB);	
		rightFrame = new org.anddev.andengine.d.e.c_2(frameRightMid.getX() + frameRightMid.getWidth()  - 0.4f, hudBackground.getY(), slotRegionA);	
		frameBottomRight = new org.anddev.andengine.d.e.c_2(frameRightMid.getX(), bottomFrame.getY(), slotRegionD);	

		posX = frameLeftMid.getX() + frameLeftMid.getWidth() - 1;
		posY = panelRect.getY();
		innerPanel = new org.anddev.andengine.d.b.c_2(posX, posY, panelRect.getWidth(), panelRect.getHeight());
		innerPanel.setColor(17/255f, 22/255f, 28/255f);

		posX = panelRect.getX()+ (panelRect.getWidth() - titleRegionA.getWidth())/2.0f ;
		posY = panelRect.getY() - 3;
		titleLeft = new org.anddev.andengine.d.e.c_2(posX, posY, titleRegionA);
		posX = innerPanel.getX()+ (innerPanel.getWidth() - titleRegionB.getWidth())/2.0f ;
		posY = titleLeft.getY();
		titleRight = new org.anddev.andengine.d.e.c_2(posX, posY, titleRegionB);

		posX = titleLeft.getX()+10;
		posY = titleLeft.getY()+titleLeft.getHeight()-smallRegionB.getHeight()-10;
		subtitleSprite = new org.anddev.andengine.d.e.c_2(posX, posY, smallRegionB);
		
		posX = titleRight.getX() + titleRight.getWidth() - smallRegionA.getWidth() - 10;
		posY = subtitleSprite.getY();
		speechRight =  new org.anddev.andengine.d.e.c_2(posX, posY, smallRegionA);

		posX = 80;
		posY = 20;
		footerSprite = new org.anddev.andengine.d.e.c_2(posX, posY, footerRegion);

		posX =  panelRect.getX() + 
				(panelRect.getWidth() - buttonRegion.getTileWidth()) / 2.0f;
		posY = 360;
		backButton = new ComposedAnimatedButton(posX, posY, buttonRegion,
				returnToMenuAction);
		nameButton = new ComposedAnimatedButton(innerPanel.getX() + 
				(innerPanel.getWidth() - buttonRegion.getTileWidth()) / 2.0f,
				backButton.getY(), buttonRegion.deepCopy(),
				startRoundAction);

		posX = nameButton.getX() + 140;
		posY = nameButton.getY()+(nameButton.getHeight() - nameIconRegion.getHeight())/2;
		nameIcon = new org.anddev.andengine.d.e.c_2(posX, posY, nameIconRegion);

		posX = nameIcon.getX()+nameIcon.getWidth()-10;
		posY = nameButton.getY()+(nameButton.getHeight() - countTiles.getHeight())/2;
		countBox= new NumberDisplay(posX, posY, countTiles, 3, true);
		countBox.setSpacing(12);

		largeLightIcon  =  new org.anddev.andengine.d.e.c_2(200, 180, lightIcon);
		largeLightIcon.setScaleCenter(0, 0);
		largeLightIcon.setScale(1.5f);
		
		posX = backButton.getX() + (backButton.getWidth() - tokenRegion.getWidth())/2;
		posY = backButton.getY()+(backButton.getHeight() - tokenRegion.getHeight())/2;
		ticketIcon = new org.anddev.andengine.d.e.c_2(posX, posY, tokenRegion);

		posX = nameButton.getX() + 
				(nameButton.getWidth() - tokenRegion.getWidth()) / 2 - 36;
		posY = nameButton.getY() + (nameButton.getHeight() - tokenRegion.getHeight())/2;
		freeHint = new org.anddev.andengine.d.e.c_2(posX, posY, tokenRegion);

		posX = 0;
		posY = 0;
		numberText = new org.anddev.andengine.d.f.a_2(posX, posY, maxFont, 
				PlayerState.getEnergy() + "", 4);
		
		posX = 0;
		posY = 0;
		maxText = new org.anddev.andengine.d.f.a_2(posX, posY, numberFont, 
				"/" + PlayerState.getMaxEnergy(), 5);
		
		levelLabel = new org.anddev.andengine.d.f.a_2(0, 0, recordFont, 
				"Level:" + PlayerState.getLevel(), 10);

		progressLabel = new org.anddev.andengine.d.f.a_2(0, 0, levelFont, 
				PlayerState.getExp() + "/" + PlayerState.getLevelUpExp(), 12);

		//固定恢复
		String recoverString = formatCountdown();
		nameText = new org.anddev.andengine.d.f.a_2(0, 300, nameFont, 
				recoverString, 10);

		hintText = new org.anddev.andengine.d.f.b_2(70, 82, hintFont, getString(R.string.status_input_welcome));
		
		
		// 一秒后刷新恢复倒计时
		org.anddev.andengine.d.a.j.a_2 listener = new org.anddev.andengine.d.a.j.a_2(){

			@Override
			public void a(org.anddev.andengine.g.a.h<org.anddev.andengine.d.b_2> pModifier,
					org.anddev.andengine.d.b_2 pItem) {
			}

			@Override
			public void b(org.anddev.andengine.g.a.h<org.anddev.andengine.d.b_2> pModifier,
					org.anddev.andengine.d.b_2 pItem) {
				refreshRecovery();
			}
			
		};
		blinkModifier = new org.anddev.andengine.d.a.c_2(1, listener);
		
		inputText = new org.anddev.andengine.d.f.a_2(helpButton.getX() + 10, 
				helpButton.getY(), buttonFont, "", defaultSpacing);
		
		posX = titleRight.getX() + titleRight.getWidth() - lightIcon.getWidth() - 5;
		posY = 248;
		videoBadge = new org.anddev.andengine.d.e.c_2(posX, posY, lightIcon);

		posX = titleRight.getX() + titleRight.getWidth() - badgeRegion.getWidth() - 5;
		posY = 248 + 92;
		lockIcon = new org.anddev.andengine.d.e.c_2(posX, posY, badgeRegion);
		
		lockTiles = new SmoothProgressBar(lockRegion, 0, 0);
		lockTiles.setPosition(lockIcon);
		
		if(GameActivity.playerLevel <= 5){
			hintText2 = new org.anddev.andengine.d.f.b_2(200, 310, unlockFont, 
					GameContext.getString(R.string.arena_unlock), org.anddev.andengine.g.c_2.CENTER);
			float centerX = innerPanel.getX() + innerPanel.getWidth()/2;
			hintText2.setPosition(centerX - hintText2.getWidth()/2,
					hintText2.getY());
		}
		
		posX = 94;
		posY = 260;
		leftSprite = new org.anddev.andengine.d.e.c_2(posX, posY, leftRegion);
		
		posX = 440;
		posY = 255;
		rightSprite = new org.anddev.andengine.d.e.c_2(posX, posY, rightRegion);
		
		lostLabel = new org.anddev.andengine.d.e.c_2(rightSprite.getX(), 
				rightSprite.getY() + rightSprite.getHeight(), 
				shadowRegion);
		
		leftCounter = new NumberDisplay(leftSprite.getX() + leftSprite.getWidth(), 
				leftSprite.getY() + (leftSprite.getHeight() - leftTiles.getHeight()) / 2, leftTiles, 4, true);
		leftCounter.setSpacing(8);
		
		lightBar = new NumberDisplay(rightSprite.getX() + rightSprite.getWidth(), 
				rightSprite.getY() + (rightSprite.getHeight() - rightTiles.getHeight()) / 2, rightTiles, 5, true);
		
		energyIconBar = new NumberDisplay(lightBar.getX(), 
				lostLabel.getY() + (lostLabel.getHeight() - rightTiles.getHeight()) / 2, rightTiles, 5, true);
		
		backButton2 = new ComposedAnimatedButton(280, -5, GameTextures.coinStore,
				backAction);
		backButton2.setScale(0.9f);

		shopButton = new ComposedAnimatedButton(240, 250,
				GameTextures.freeCoinFrames, showBonusAction);
		videoIcon = new org.anddev.andengine.d.e.c_2(240 + 86, 253, GameTextures.freeCoinVideo);
		videoIcon.setVisible(false);
		
		org.anddev.andengine.d.a.o modifier1,modifier2,modifier3,modifier4;
		modifier1 = new org.anddev.andengine.d.a.o(new org.anddev.andengine.d.a.s(0.25f, 1.0f, 0.90f),
							new org.anddev.andengine.d.a.p(0.25f, 5));
		modifier2 = new org.anddev.andengine.d.a.o(new org.anddev.andengine.d.a.s(0.25f, 0.90f, 1.0f),
				new org.anddev.andengine.d.a.p(0.25f, -5));
		modifier3 = new org.anddev.andengine.d.a.o(new org.anddev.andengine.d.a.s(0.25f, 1.0f, 0.90f),
				new org.anddev.andengine.d.a.p(0.25f, -5));
		modifier4 = new org.anddev.andengine.d.a.o(new org.anddev.andengine.d.a.s(0.25f, 0.90f, 1.0f),
				new org.anddev.andengine.d.a.p(0.25f, 5));
		org.anddev.andengine.d.a.t modifier = new org.anddev.andengine.d.a.t(modifier1, modifier2, modifier3, modifier4);
		shopButton.registerEntityModifier(new org.anddev.andengine.d.a.k(modifier));
		
		videoHint =  new org.anddev.andengine.d.e.c_2(freeHint.getX() - 20, freeHint.getY() - 7, GameTextures.freeEnergy);
		
		adIcon = new org.anddev.andengine.d.e.c_2(80, -2, GameTextures.freeCoinVideo.deepCopy());
		videoHint.setVisible(false);
	}
	
	@Override
	protected void bindButtons() {
		registerButton(backButton);
		registerButton(nameButton);
		registerButton(helpButton);
		registerButton(shopButton);
		registerButton(backButton2);
	}
	
	@Override
	public boolean areAssetsLoaded(){
		return plistTexture != null && plistTexture.isLoadedToHardware();
	}
	
	@Override
	public void exitScene() {
		super.exitScene();
		
		GameActivity.soundManager.stopSounds();
		GameActivity.soundManager.playSound(0);
		GameActivity.soundManager.restartMusic();
		activity.refreshScreen();
		applyElapsedTime();
		updateTitle();
		setPanelsVisible(GameActivity.playerLevel > 5);
		if(hintText2 != null) {
			hintText2.setVisible(GameActivity.playerLevel <= 5);
		}
		
		refreshHud();
		effectLayer.refresh();
		updateBannerState();
		
		// 插屏广告
		if(GameActivity.playerLevel >= 3 && interstitialCounter % 2 == 0 
				&& GameContext.getLayoutMode() == GameContext.extraFlag) {
			if(Sdk.get().isLoaded("status")) {
				Sdk.get().showInterstitial("status");
			} else {
				Sdk.get().loadInterstitial(GameActivity.instance, "status", GameActivity.instance.interstitialListener);
			}
		}
		interstitialCounter++;
		updateVideoButton();
		GameActivity.instance.resetRewardCount(GameActivity.bonusRewardType);
		GameActivity.instance.resetRewardCount(GameActivity.sessionRewardType);
		checkPendingRecharge();
	}
	
	protected void refreshRecovery() {
		Time t = new Time();
		t.setToNow(); 
		//取得系统当前时间

		int remSec = ((defaultDuration - t.second
				% defaultDuration));
		
		if(remSec == defaultDuration) {
			PlayerState.addEnergy(1);
			if(PlayerState.getEnergyCost() <= PlayerState.getEnergy()){
				freeHint.setVisible(true);
				videoHint.setVisible(false);
			}
		}
		layoutLabels();
	}
	
	public void showNameDialog() {
		InputFilter[] filters = { new InputFilter.LengthFilter(defaultSpacing) };
		final EditText inputServer = new EditText(activity);
		inputServer.setSingleLine();
		inputServer.setFilters(filters);
		inputServer.append(PlayerState.getName());
		inputServer.selectAll();
		new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.status_input_title))
				.setIcon(R.drawable.ic_launcher)
				.setView(inputServer)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String name = inputServer.getEditableText().toString();
						if(name == null || name.equals(""))
							return;
						if(sensitiveWords == null)
							return;
						for (int i = 0; i < sensitiveWords.length; i++) {
						    if(name.contains(sensitiveWords[i]))
						    {
						        Toast.makeText(activity, "您输入的名称含有敏感词汇，请重新输入！", Toast.LENGTH_SHORT).show();
						        return;
						    }
						}
						
						String url = "https://" + "api.namecheck.example/v1/verifyUserName";

				          HashMap<String, Object> params = new HashMap<String, Object>();
				          params.put("fi", AdApp.vJ());
				          params.put("name", name);
				          params.put("uuid",  AdApp.vJ());
				          Response.Listener<JSONObject> rlistener = new Response.Listener<JSONObject>() {
				              @Override
				              public void onResponse(JSONObject response) {
				                  
				                  int retCode = response.optInt("retCode", -1);
				                  if(retCode == 1)
				                  {
				                	  saveAndRefresh(name);
				                  }
				                  else
				                  {
				                	  Toast.makeText(activity, "您输入的名称含有敏感词汇，请重新输入！", Toast.LENGTH_SHORT).show();
				                  }
				              }
				          };
				         
				          // 网络异常时直接接受该名称
				          Response.ErrorListener olistener = new Response.ErrorListener() 
				          {
				        	@Override
				        	public void onErrorResponse(VolleyError error) {
				        		GameLog.logError("network err, verify name pass " + error.toString());
				        		saveAndRefresh(name);
				          	}
				          };
				          JsonRequests.postJson(url, params, null, rlistener, olistener);
					}
				}).show();
	}

	public void updateVideoButton() {
		if(GameActivity.currentScene != GameActivity.hudScene) return;
		if(Sdk.get().isLoaded("video")) {
			shopButton.setVisible(GameActivity.instance.rewardCounts[0] < 3);
			videoIcon.setVisible(shopButton.isVisible() && !GameActivity.noAds);
			if(PlayerState.getEnergyCost() > PlayerState.getEnergy()) {
				freeHint.setVisible(false);
				videoHint.setVisible(true);
				adIcon.setVisible(!GameActivity.noAds);
				return;
			}
		} else {
			shopButton.setVisible(false);
			videoIcon.setVisible(false);
		}
		freeHint.setVisible(true);
		videoHint.setVisible(false);
	}
	
	public void applyElapsedTime() {
		long now = System.currentTimeMillis();
		long lastTime = GamePrefs.getLong(activity, "time_stamp", now);
		long elapse = (now - lastTime) / 1000;
		if(elapse > 0){
			PlayerState.addEnergy((int)(elapse / defaultDuration));
		}
		now = now - now % (defaultDuration * 1000);
		GamePrefs.setLong(activity, "time_stamp", now);
	}
	
	public void updateBannerState() {
		boolean showGuide = false;
		if(!GuideOverlay.isInputGuided()){
			GuideOverlay.showStep(-100);
		}
		else if(!GuideOverlay.isFinished()){
			showGuide = GuideOverlay.showStep(0);
			if(showGuide || GameActivity.playerLevel <= 5) {
			} else {
				showGuide = GuideOverlay.showStep(14);
				if(!showGuide) {
					showGuide = GuideOverlay.showStep(15);
				}
			}
			if(!showGuide) {
				GuideOverlay.hide();
			}
		}
	}

	private final Runnable backAction = new Runnable() {
		@Override
		public void run() {
			GameActivity.mainScene.exitScene();
		}
	};
	
	private final Runnable showBonusAction = new Runnable() {
		@Override
		public void run() {
			GameActivity.showRewardAd(GameActivity.bonusRewardType);
		}
	};
	
	private final Runnable returnToMenuAction = new Runnable() {
		@Override
		public void run() {
			GameContext.setLayoutMode(GameContext.extraFlag);
			GameActivity.rewardScene.exitScene();
		}
	};
}
