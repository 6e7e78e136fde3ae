/*
 * Acts as the root of the game's drawing tree and drives start-up and the running game. The
 * constructor maps the screen onto a logical space 960 wide and builds the fixed layers. run is
 * called each frame and works through InitState: it parses the base map, loads plist and save
 * data, starts push registration, fetches remote data, loads textures, and then runs the per-frame
 * game work, which includes a single store price request. setupGame and removeGame build and tear
 * down the farm and icon objects, and gotoTitle and the back button switch between them. Billing
 * work goes to the UI thread, and results that change userData, game or itemPrice are posted back
 * with Platform.runGameThread.
 */
package com.quatera.android.peter.framework;

import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quatera.android.common.billing.BillingCallback;
import com.quatera.android.common.billing.QueryCallback;
import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.MainView;
import com.quatera.android.peter.framework.appdriver.AppDriverUtil;
import com.quatera.android.peter.framework.chartboost.ChartBoostManager;
import com.quatera.android.peter.framework.drawobject.ClipObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.WaitObject;
import com.quatera.android.peter.framework.event.TouchEventManager;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.framework.metaps.MetapsUtil;
import com.quatera.android.peter.framework.playhaven.PlayHavenManager;
import com.quatera.android.peter.framework.sound.SoundManager;
import com.quatera.android.peter.gameobject.CandyIcon;
import com.quatera.android.peter.gameobject.CropInfoWindow;
import com.quatera.android.peter.gameobject.DebugText;
import com.quatera.android.peter.gameobject.FullScreenIcon;
import com.quatera.android.peter.gameobject.LimitedEventIcon;
import com.quatera.android.peter.gameobject.LimitedShopIcon;
import com.quatera.android.peter.gameobject.MailIcon;
import com.quatera.android.peter.gameobject.QuestIcon;
import com.quatera.android.peter.gameobject.SellIcon;
import com.quatera.android.peter.gameobject.ShopIcon;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.Title;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.main.Farm;
import com.quatera.android.peter.gameobject.main.SowingIcon;
import com.quatera.android.peter.gameobject.main.WeaserLayer;
import com.quatera.android.peter.model.AnimationCharaManager;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.GameState;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.TimeCheat;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Jewel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

public class RootObject extends ClipObject {
	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * The stages run works through. run itself assigns initState only in TEXTURE_LOADING, which
	 * ends in GAME, so every other stage holds until initState is changed outside run. DB_DONE and
	 * TEXTURE_DONE have no case of their own and fall to default.
	 */
	public enum InitState {START, START_WAIT, DB_LOADING, DB_DONE, WAIT1, WAIT2, WAIT3, WAIT4, TEXTURE_LOADING, TEXTURE_DONE, GAME}

	public final GameState game = new GameState();
	public final TouchEventManager eventManager = new TouchEventManager();
	public final TextureManager textureManager = new TextureManager();
	public final AnimationCharaManager animationCharaManager = new AnimationCharaManager();
	public final FrameworkWorkspace frameworkWorkspace = new FrameworkWorkspace();
	/**
	 * Logical width used for layout; the physical width is mapped onto it through SCREEN_SCALE.
	 */
	public final int game_width = 960;
	/**
	 * Logical height, derived so that the logical space keeps the screen's aspect ratio.
	 */
	public final int game_height;
	public final float TEXTURE_SCALE = 1.0f;
	public final int screen_width;
	public final int screen_height;
	public float SCREEN_SCALE;
	/**
	 * Never above 1.0, so dialogs shrink only when the logical height is under 640.
	 */
	public final float DIALOG_SCALE;
	public InputTextDialog inputTextDialog;
	public HelpDialog helpDialog;
	public BrowserManager browserManager;
	public final SoundManager soundManager;
	public final DataHolders dataHolders;
	public final AnimationDecoManager animationDecoManager = new AnimationDecoManager();
	public final boolean isLargeTexture40;
	/**
	 * 0.5 when isLargeTexture40 is set, otherwise 1.0.
	 */
	public final float TEXTURE_SCALE40;
	public UserData userData;
	public InitState initState;
	/**
	 * Lets TEXTURE_LOADING add the title and show the ad only on its first pass.
	 */
	private boolean isInitStart = true;
	/**
	 * Set by the first setupGame call so that level recalculation and character setup run only
	 * once.
	 */
	private boolean isResume = false;
	/**
	 * Store prices keyed by product id. It stays null until the GAME stage finds a billing
	 * manager, and once it is non-null the query is not repeated.
	 */
	public HashMap<String, String> itemPrice;
	public final ChartBoostManager chartBoostManager;
	public MetapsUtil metaps;
	public final MotionManager motionManager;
	/**
	 * Base map records that loadTmx reads in the START stage.
	 */
	public PointI[] bg_obj;
	public TimeCheat timeCheat = new TimeCheat(this);
	public DebugText debugText;
	/**
	 * Set when the back button finishes the activity from an empty popup stack on the title, so
	 * that a second press does not call finish again.
	 */
	public boolean isFinishMode;
	public Texture logo_tex;
	public RectangleObject logo_back;
	public MainView mainView;
	public ContextHolder contextHolder;
	public volatile boolean isRendered;

	/**
	 * The constructor runs before the first frame and leaves initState at START.
	 */
	public RootObject(int screen_width, int screen_height, boolean isLargeTexture40, GL10 gl, MainView mainView) {
		super.setRootObject(this);
        contextHolder = new ContextHolder(mainView.mainActivity);

		this.screen_width = screen_width;
		this.screen_height = screen_height;
		// Example: a 1920x1080 screen gives SCREEN_SCALE 2.0, game_height 540, scale_h 0.84375 and
		// DIALOG_SCALE 0.84375. A 960x800 screen gives scale 1.0 and game_height 800; scale_h is
		// 1.25, so DIALOG_SCALE is capped at 1.0.
		SCREEN_SCALE = screen_width / (float)game_width;
		game_height = (int)(screen_height / SCREEN_SCALE);
		float scale_w = 1.0f;
		float scale_h = game_height / 640.0f;
		DIALOG_SCALE = scale_w > scale_h ? scale_h : scale_w;
		this.mainView = mainView;
		inputTextDialog = new InputTextDialog(mainView.inputView);
		helpDialog = new HelpDialog(mainView);
        browserManager = new BrowserManager(mainView.mainActivity);
        soundManager = new SoundManager(this);
        metaps = mainView.mainActivity.metaps;
		chartBoostManager = new ChartBoostManager(this, mainView.mainActivity);
		motionManager = mainView.mainActivity.motionManager;

		Platform.debugLogF("screenScale=%f ,game_width=%d, game_height=%d, scale_w=%f, scale_h=%f%n", SCREEN_SCALE, game_width, game_height, scale_w, scale_h);
		game.lang = Platform.currentLang();
		// The root's own size is the logical size, not the pixel size.
		w = game_width;
		h = game_height;
		this.isLargeTexture40 = isLargeTexture40;
		if (isLargeTexture40) {
			TEXTURE_SCALE40 = 0.5f;
		} else {
			TEXTURE_SCALE40 = 1.0f;
		}
		Platform.debugLog("--------------------------\nlarge texture = " + isLargeTexture40 + "\n");
		// Built only after game.lang is set, because the language is passed in.
		this.dataHolders = new DataHolders(contextHolder,game.lang);

        this.clearChild();

		DrawObject gameRootLayer = new DrawObject();
		game.gameRootLayer = gameRootLayer;
		addChild(gameRootLayer);
		{
			game.gameRootLayer.addChild(game.farmLayer = new DrawObject());
			game.gameRootLayer.addChild(game.weatherLayer = new WeaserLayer());
			game.gameRootLayer.addChild(game.moveToolLayer = new DrawObject());
			game.gameRootLayer.addChild(game.iconLayer = new DrawObject());
			game.gameRootLayer.addChild(game.cropInfoWindow = new CropInfoWindow());
			game.gameRootLayer.addChild(game.harvestLayer = new DrawObject());
			game.gameRootLayer.addChild(game.dialogLayer = new DrawObject());
			game.gameRootLayer.addChild(game.lvupLayer = new DrawObject());
			game.gameRootLayer.addChild(game.questCompleteLayer = new DrawObject());
			game.gameRootLayer.addChild(game.messageDialogLayer = new DrawObject());
			game.gameRootLayer.addChild(game.inputBlockerLayer = new DrawObject());
		}

		// logoLayer, waitLayer and debugLayer are direct children of the root, added after
		// gameRootLayer.
		DrawObject logoLayer = new DrawObject();
		game.logoLayer = logoLayer;
		addChild(logoLayer);

		{
			// The wait indicator sits in the centre of the logical space, for example at (480,
			// 270) when game_height is 540. The modal layer holding it starts hidden, and
			// gotoTitle hides it again.
			WaitObject wo = new WaitObject();
			wo.x = game_width / 2;
			wo.y = game_height / 2;
			ModalLayer modal = new ModalLayer(1000, wo);
			modal.isVisible = false;
			game.waitLayer = modal;
			addChild(modal);
		}
		{
			DrawObject debugLayer = new DrawObject();
			game.debugLayer = debugLayer;
			addChild(debugLayer);
		}
		initState = InitState.START;

        // Sent once per construction, before any stage has run.
        PlayHavenManager playHavenManager = new PlayHavenManager(contextHolder);
        playHavenManager.send();
	}

	@Override
	public void run() {
		// The base run comes first, then the work for the current stage.
		super.run();
		switch (initState) {
		case START:
			Platform.debugLog("--------------------------start");
			Platform.debugLog("load tmx");
			// START reads the base map and puts a fresh DebugText into the debug layer. That layer
			// stays hidden until GAME sets its visibility from userData.
			bg_obj = loadTmx("tmx/square.base");
			game.debugLayer.clearChild();
			game.debugLayer.addChild(debugText = new DebugText());
			game.debugLayer.isVisible = false;
			break;
		case START_WAIT:
			Platform.debugLog("--------------------------start_wait");
			break;
		case DB_LOADING:
			Platform.debugLog("--------------------------db_loading");

			Platform.debugLog("setup plist");
			// Plist data has to be set up before the save is loaded, because load is given
			// dataHolders. userData is non-null only from this point, and both AppDriverUtil.init
			// and setupGcm read it.
			dataHolders.setupPlist();
			userData = dataHolders.saveDataManager.load(dataHolders, game);
            AppDriverUtil.init(this, contextHolder.context, userData);
			setupGcm();
			break;
		case WAIT1:
			Platform.debugLog("--------------------------wait1");
			break;
		case WAIT2:
			Platform.debugLog("--------------------------wait2");
			break;
		case WAIT3:
			Platform.debugLog("--------------------------wait3");
			// WAIT3 depends on userData from DB_LOADING. The four loadS3 calls come before the
			// texture load, debugLoadTime is reset to 0 just before loadTextures, and System.gc
			// follows it.
			dataHolders.decoRouletteManager.loadS3(this, userData);
			dataHolders.premiumRouletteManager.loadS3(this, userData);
			dataHolders.inviteCampaignManager.loadS3(this, userData);
			dataHolders.saleManager.loadS3(this, userData);
			Platform.debugLog("setup texture");
			textureManager.debugLoadTime = 0;
			loadTextures();
			System.gc();
			break;
		case WAIT4:
			Platform.debugLog("--------------------------wait4");
			break;
		case TEXTURE_LOADING:
			Platform.debugLog("--------------------------texture_loading");
			// The title and the full-screen ad happen only on the first pass. TEXTURE_DONE is
			// overwritten at once, so this stage always ends in GAME.
			if (isInitStart) {
				game.farmLayer.addChild(game.title = new Title());
				isInitStart = false;
				showFullScreenAd();
			}
			game.isEventEnabled = true;
			initState = InitState.TEXTURE_DONE;
			initState = InitState.GAME;
            Platform.debugLog("TEXTURE_LOADING ... end");
			break;
		case GAME:
			// Each frame of GAME runs sound, sets debug layer visibility from userData and keeps
			// input events enabled.
			soundManager.run();
			game.debugLayer.isVisible = userData.isDebugMode();
			game.isEventEnabled = true;
			// The price query happens at most once. itemPrice is created before the query, so
			// later frames skip it. While the billing manager is null, the check is repeated every
			// frame.
			if(itemPrice == null) {
                if(mainView.mainActivity.billingManager != null) {
                    Platform.debugLog("all item price");
                    itemPrice = new HashMap<String, String>();
                    queryItemPrice();
                }
			}
			break;
		default:
			break;
		}
		// Called on every frame of every stage. In START and START_WAIT, userData is still null
		// when it is passed here.
		dataHolders.saveDataManager.saveRnnnableCheck(userData);
	}

	/**
	 * Skips the interstitial when userData.isAdDisabled(40) returns true; otherwise asks
	 * chartBoostManager to show one.
	 */
	private void showFullScreenAd() {
		if(userData.isAdDisabled(40)) {
			Platform.debugLog("purchase < 40day");
		} else {
			Platform.debugLog("full screen ad /ChartBoost");
			chartBoostManager.showInterstitial();
		}
	}

	/**
	 * Push registration goes ahead only when the user has a non-empty invite code and Play
	 * services are available. The registration and the request run on a one-thread executor
	 * instead of the game thread.
	 */
	private void setupGcm() {
		if(userData.getInviteCode() == null || userData.getInviteCode().isEmpty()) {
			Platform.debugLog("gcm disable : invite code is empty");
		} else if(!checkPlayServices()) {
			Platform.debugLog("gcm disable : failure pay service ");
		} else {
			// Calling shutdown right after submit lets the queued task finish, then ends the
			// executor's thread; no further tasks can be submitted to it.
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(new Runnable() {
				@Override
				public void run() {
					Platform.debugLog("userdata#gcm registration id=" + userData.gcm_reg_id);
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(contextHolder.context);
						final String reg_id = gcm.register("YOUR_GCM_SENDER_ID");
						Platform.debugLog("gcm registration id = " + reg_id);
						// The id goes to the server only when no id is saved or the saved one
						// differs. A repeat of the same id sends no request.
						if(userData.gcm_reg_id == null || !userData.gcm_reg_id.equals(reg_id)) {
							HttpGetBase http = new HttpGetBase() {
								@Override
								public void onSuccess(final String data) {
									Platform.debugLog("send success:gcm registration id/response=" + data);
									// Only a SUCCESS body, compared case-insensitively, stores the
									// id. The store and save are posted to the game thread, like
									// the other userData updates in this class.
									if(data.equalsIgnoreCase("SUCCESS")) {
										Platform.runGameThread(RootObject.this, new Runnable() {

											@Override
											public void run() {
												userData.gcm_reg_id = reg_id;
												dataHolders.saveDataManager.saveImpl(userData);
												Platform.debugLog("save : gcm registration id = " + userData.gcm_reg_id);
											}
										});
									}
								}

								@Override
								public void onFailure(int status) {
									Platform.debugLog("send error:gcm registration id/http status=" + status);
								}
							};
							String url = Network.getGcmRegistrationIdUrl(userData, reg_id, true);
							http.connect(contextHolder, url, false);
						}
					} catch(Exception e) {
						Platform.debugLog("gcm error:" + e.getMessage());
					}
				}
			});
			es.shutdown();
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
	 * platform's error dialog on the UI thread, with the context cast to MainActivity, and returns
	 * false. An exception shows a long toast prefixed with 99: and also returns false.
	 */
	private boolean checkPlayServices() {
		boolean exists = false;
		try {
			final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(contextHolder.context);
			if(resultCode != ConnectionResult.SUCCESS) {
				if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					Platform.runUIThread(this, new Runnable() {
						@Override
						public void run() {
							GooglePlayServicesUtil.getErrorDialog(resultCode, (MainActivity) contextHolder.context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
						}
					});
				} else {
					Platform.debugLog("play service disabled");
				}
			} else {
				Platform.debugLog("play service enabled");
				exists= true;
			}
		} catch(final Exception ex) {
			Platform.runUIThread(this, new Runnable() {
				@Override
				public void run() {
				Toast.makeText(contextHolder.context, "99:" + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
		return exists;
	}

	/**
	 * Puts a new farm into farmLayer and new icons into iconLayer and makes both layers visible.
	 * Every call creates new objects, which is why gotoTitle runs removeGame before the title is
	 * shown.
	 */
	public void setupGame() {
		// Level recalculation and character info run only on the first call; later calls only
		// rebuild the objects.
		if(!isResume) {
			userData.recalcLv(dataHolders, game);
			game.initCharaInfo(this);
			isResume = true;
		}
		DrawObject iconLayer = game.iconLayer;
		game.farmLayer.isVisible = true;
		iconLayer.isVisible = true;
		game.isFarmRunnable = true;

		Platform.debugLog("create base object");
		game.farmLayer.addChild(game.farm = new AndroidFarm());
		game.iconLayer.addChild(game.fullscreenIcon = new FullScreenIcon());
		game.iconLayer.addChild(game.statusWindow = new StatusWindow());
		game.iconLayer.addChild(game.questIcon = new QuestIcon());
		game.iconLayer.addChild(game.mailIcon = new MailIcon());
		game.iconLayer.addChild(game.sellIcon = new SellIcon());
		game.iconLayer.addChild(game.presentBoxIcon = new LimitedShopIcon());
		game.iconLayer.addChild(game.shopIcon = new ShopIcon());
        game.iconLayer.addChild(game.candyIcon = new CandyIcon());
		game.iconLayer.addChild(game.sowingIcon = new SowingIcon());
        game.iconLayer.addChild(game.limitedEventIcon = new LimitedEventIcon());
	}

	public void removeGame() {
		Platform.debugLog("delete base object");
		game.isLimitedDecoMode = false;
		// Ends an active move tool first, while the farm objects are still attached.
		if(game.moveToolTile != null) {
			game.endMoveTool(this, false);
		}
		// Clears the layers that setupGame and dialogs fill, drops the game's references to the
		// farm and the listed icons, and then closes the text input dialog.
		game.farmLayer.clearChild();
		game.dialogLayer.clearChild();
		game.harvestLayer.clearChild();
		game.questCompleteLayer.clearChild();
		game.lvupLayer.clearChild();
		game.messageDialogLayer.clearChild();
		game.iconLayer.clearChild();
		game.farm = null;
		game.fullscreenIcon = null;
		game.statusWindow = null;
		game.questIcon = null;
		game.mailIcon = null;
		game.sellIcon = null;
		game.presentBoxIcon = null;
		game.shopIcon = null;
        game.candyIcon = null;
		game.sowingIcon = null;
		inputTextDialog.close(this);
	}

	/**
	 * Hides the web view layer on the calling thread, then decides on the game thread. In game,
	 * with no title shown, popupStack.back() returns a type; 2 goes to the title, and an exception
	 * from back finishes the activity. On the title, a non-empty stack is popped and type 2 clears
	 * it. An empty stack finishes the activity once, guarded by isFinishMode.
	 */
	public void onReturnButtonClick() {
		mainView.webViewLayer.hide();
		Platform.debugLog("click back button!");
		Platform.runGameThread(this, new Runnable() {
			@Override
			public void run() {
			if(game.title == null) {
				try {
					final int type = game.popupStack.back();
					if(type == 2) {
						gotoTitle();
					}
				} catch(Exception e) {
					mainView.mainActivity.finish();
				}
			} else if(!game.popupStack.isEmpty()) {
				final int type = game.popupStack.back();
				if(type == 2) {
					Platform.debugLog("go to title");
					game.popupStack.clearStack();
				}
			} else if(!isFinishMode) {
				isFinishMode = true;
				mainView.mainActivity.finish();
			}
			}
		});
	}

	private void gotoTitle() {
		// Does nothing if a title is already shown. Otherwise it clears popups, removes the game
		// objects, places a new Title in messageDialogLayer instead of farmLayer as at start-up,
		// and hides the wait layer.
		if(game.title == null) {
			Platform.debugLog("goto Title");
			game.popupStack.clearStack();
			removeGame();
			game.messageDialogLayer.addChild(game.title = new Title());
			game.waitLayer.isVisible = false;
		}
	}

	/**
	 * Reads the stream as three-byte records of id, x and y, each 0 to 255; a 6-byte file gives 2
	 * points. The loop checks for end of stream only on the id byte, so a short final record
	 * stores -1 in its missing x or y. Any failure prints the trace and exits the process, so
	 * callers never get null back.
	 */
	private PointI[] loadTmx(final String name) {
		PointI[] points = null;
		try {
			Platform.debugLog("tmx read:" + name);
			InputStream stream = ResourceReader.getStream(contextHolder,name);
			try {
				final List<PointI> pointList = new ArrayList<PointI>();
				while(true) {
					final int data = stream.read();
					if(data < 0) break;
					final PointI p = new PointI();
					p.id = data;
					p.x = stream.read();
					p.y = stream.read();
					pointList.add(p);
				}
				Platform.debugLog("base count=" + pointList.size());
				points = pointList.toArray(new PointI[0]);
			} finally {
				// Closing in finally releases the stream even when a read throws.
				stream.close();
			}
		} catch(final Exception ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
		return points;
	}

	/**
	 * Registers every texture sheet. The third argument is isLargeTexture40 for some sheets and a
	 * fixed value for the rest. Scout and new-picture also call loadTexture on the result straight
	 * away; the other sheets get no loadTexture call here.
	 */
	private void loadTextures() {
		textureManager.load("common.png", "common.plist", isLargeTexture40, 0);
		textureManager.load("common_sub.png", "common_sub.plist", isLargeTexture40, 0);
		textureManager.load("shop_banner.png", "shop_banner.plist", isLargeTexture40, 1);

		textureManager.load("cropdeco123.png", "cropdeco123.plist", false, 1);
		textureManager.load("deco4.png", "deco4.plist", false, 1);

		textureManager.load("deco5_1.png", "deco5_1.plist", false, 1);
		textureManager.load("deco5_2.png", "deco5_2.plist", false, 1);

		textureManager.load("deco6.png", "deco6.plist", false, 1);
		textureManager.load("deco7_1.png", "deco7_1.plist", false, 1);
		textureManager.load("deco7_2.png", "deco7_2.plist", false, 1);
		textureManager.load("deco8.png", "deco8.plist", false, 1);
		textureManager.load("deco_8888.png", "deco_8888.plist", false, 1);

		//アニメーションつきデコレーション
		textureManager.load("Animations_1.png", "Animations_1.plist", false, 1);
		textureManager.load("Animations_2.png", "Animations_2.plist", false, 1);
		textureManager.load("Animations_3.png", "Animations_3.plist", false, 1);
		textureManager.load("Animations_4.png", "Animations_4.plist", false, 1);
		textureManager.load("Animations_5.png", "Animations_5.plist", false, 1);
		textureManager.load("Animations_6.png", "Animations_6.plist", false, 1);
		textureManager.load("Animations_7.png", "Animations_7.plist", false, 1);

		textureManager.load("Scout.png", "Scout.plist", isLargeTexture40, 0).loadTexture();

		textureManager.load("Scout2.png", "Scout2.plist", true, 0);
		textureManager.load("Scout3.png", "Scout3.plist", false, 0);
		textureManager.load("new-picture.png", "new-picture.plist", isLargeTexture40, 1).loadTexture();
		textureManager.load("characterFaceBody.png", "characterFaceBody.plist", false, 1);
		textureManager.load("characterFaceBody2.png", "characterFaceBody2.plist", false, 1);

		//アニメーションつきデコ
		textureManager.load("AnimationDeco_8888_1_1.png", "AnimationDeco_8888_1_1.plist", false, 1);
		textureManager.load("AnimationDeco_8888_1_2.png", "AnimationDeco_8888_1_2.plist", false, 1);
		textureManager.load("AnimationDeco_8888_1_3.png", "AnimationDeco_8888_1_3.plist", false, 1);
		textureManager.load("AnimationDeco_8888_1_4.png", "AnimationDeco_8888_1_4.plist", false, 1);
		textureManager.load("AnimationDeco_8888_1_5.png", "AnimationDeco_8888_1_5.plist", false, 1);
		textureManager.load("AnimationDeco_8888_2_1.png", "AnimationDeco_8888_2_1.plist", false, 1);
		textureManager.load("AnimationDeco_8888_2_2.png", "AnimationDeco_8888_2_2.plist", false, 1);
		textureManager.load("AnimationDeco_8888_2_3.png", "AnimationDeco_8888_2_3.plist", false, 1);
		textureManager.load("AnimationDeco_8888_2_4.png", "AnimationDeco_8888_2_4.plist", false, 1);
		textureManager.load("AnimationDeco_8888_2_5.png", "AnimationDeco_8888_2_5.plist", false, 1);
		textureManager.load("AnimationDeco_NO_ARC.png", "AnimationDeco_NO_ARC.plist", false, 1);
		textureManager.load("AnimationDeco_02.png", "AnimationDeco_02.plist", false, 1);
		textureManager.load("AnimationDeco_03.png", "AnimationDeco_03.plist", false, 1);
		textureManager.load("AnimationDeco_04.png", "AnimationDeco_04.plist", false, 1);
		textureManager.load("AnimationDeco_05.png", "AnimationDeco_05.plist", false, 1);
		textureManager.load("AnimationDeco_06.png", "AnimationDeco_06.plist", false, 1);

		//図鑑関連
		textureManager.load("PictBookBack.png", "PictBookBack.plist", false, 0);
		textureManager.load("book_thumbnails1.png", "book_thumbnails1.plist", false, 1);
		textureManager.load("book_thumbnails2.png", "book_thumbnails2.plist", false, 1);
		textureManager.load("book_thumbnails3.png", "book_thumbnails3.plist", false, 1);
		textureManager.load("book_thumbnails4.png", "book_thumbnails4.plist", false, 1);

		//ミニゲーム関連
		textureManager.load("minigame.png", "minigame.plist", false, 0);
		textureManager.load("minigame3.png", "minigame3.plist", false, 0);

		//rainDropを直接のアルファ付きファイルから読み込む
		textureManager.loadDirectAlpha("rainDrop.png", "rainDrop.png");

		//スノーエフェクト
		textureManager.loadDirectAlpha("snow_image.png", "snow_image.png");

        //期間限定ミッション
        textureManager.load("LimitedEventUI.png", "LimitedEventUI.plist", isLargeTexture40, 0);

		// Runs after the animation sheets above are registered and is given the same
		// textureManager.
		animationDecoManager.init(dataHolders.marketSdHolder, textureManager);

		//直接読み込み系
		textureManager.loadDirectArea("s/UI_bkg_field.png", 	80, 40, 1, 3, new String[]{"base2", "base3", "base4"});
		textureManager.loadDirectArea("s/PK_012.png",480, 320, 1, 1, new String[]{"PK_012.png"});
		textureManager.loadDirectArea("s/PK_014.png", 480, 320, 1, 1, new String[]{"PK_014.png"});
		textureManager.loadDirectArea("s/PM_001.png", 106,  6, 1, 1, new String[]{"PM_001.png"});
		textureManager.loadDirectArea("LoginNormal.png", 72, 29, 1, 1, new String[]{"LoginNormal.png"});
		textureManager.loadDirectArea("map_001.png", 451, 182, 1, 1, new String[]{"map_001.png"});
		textureManager.loadDirectArea("map_003.png", 96,  96, 1,  1, new String[]{"map_003.png"});
		textureManager.loadDirectArea("map_004.png", 96,  96, 1,  1, new String[]{"map_004.png"});
		textureManager.loadDirectArea("map_006.png", 96,  96, 1, 1, new String[]{"map_006.png"});
		textureManager.loadDirectArea("map_008.png", 254, 244, 1, 1, new String[]{"map_008.png"});
		textureManager.loadDirectArea("map_009.png", 204, 123, 1, 1, new String[]{"map_009.png"});
		textureManager.loadDirectArea("map_011.png", 153, 119, 1, 1, new String[]{"map_011.png"});
		textureManager.loadDirectArea("map_017.png", 170, 60, 1,  1, new String[]{"map_017.png"});
		textureManager.loadDirectArea("UI_92.png", 362, 79, 1, 1, new String[]{"UI_92.png"});

		textureManager.loadDirectArea(2, "top.jpg",    909, 512, 1, 1, new String[]{"top.png"});
		textureManager.loadDirectArea(2, "option-512x512.jpg", 	512, 512, 1, 1, new String[]{"option-512x512.png"});
		textureManager.loadDirectArea(2, "shopback-512x512.jpg", 		512, 512, 1, 1, new String[]{"shopback-512x512.png"});
		//レベルアップ
		textureManager.loadDirectArea("levelup-512x512.png", 512, 512, 1, 1, new String[]{"levelup-512x512.png"});
		//売りに行く画面で使う
		textureManager.loadDirectArea("gotosell-512x512.png", 512, 512, 1, 1, new String[]{"gotosell-512x512.png"});
		//フレンド
		textureManager.loadDirectArea("friend-512x512.png", 512, 512, 1, 1, new String[]{"friend-512x512.png"});
		textureManager.loadDirectArea("forest-512x512.png", 512, 512, 1, 1, new String[]{"forest-512x512.png"});
		textureManager.loadDirectArea("limited_shop-512x512.jpg", 512, 512, 1, 1, new String[]{"limited_shop-512x512.png"});
		textureManager.loadDirectArea("roulette-256x256.png", 256, 256, 1, 1, new String[]{"roulette-256x256.png"});
		textureManager.loadDirectArea("info.png", 64, 64, 1, 1, new String[]{"i.png"});
		textureManager.loadDirectArea("chara_list-512x512.jpg", 		512, 512, 1, 1, new String[]{"PK_015.png"});
		textureManager.loadDirectArea("l/story_frame@2x.png", 960, 240, 1, 1, new String[]{"story_frame.png"});
		textureManager.loadDirectArea(2, "map_bg-512x512.jpg",   512, 512, 1, 1, new String[]{"PK_013.png"});

		// Large-texture devices read the @2x files from l/ with twice the sizes given for the s/
		// files, for example PK_017 at 960x640 against 480x320, under the same registered names.
		if(isLargeTexture40) {
			textureManager.loadDirectArea(1, "l/PK_031@2x.png", 1024, 512, 1, 1, new String[]{"PK_031.png"});
			textureManager.loadDirectArea(1, "l/PK_017@2x.png", 960, 640, 1, 1, new String[]{"PK_017.png"});
			textureManager.loadDirectArea(2, "l/crosspromo@2x.jpg", 960, 640, 1, 1, new String[]{"crosspromo.png"});
		} else {
			textureManager.loadDirectArea(1, "s/PK_031.png", 512, 256, 1, 1, new String[]{"PK_031.png"});
			textureManager.loadDirectArea(1, "s/PK_017.png", 480, 320, 1, 1, new String[]{"PK_017.png"});
			textureManager.loadDirectArea(2, "s/crosspromo.jpg",	480, 320, 1, 1, new String[]{"crosspromo.png"});
		}
	}

	/**
	 * Hands the purchase to the billing manager on the UI thread. When there is no billing
	 * manager, the caller's remove runnable runs on the game thread instead and the callback is
	 * never called.
	 */
	public void buyItem(final String productId, final BillingCallback callback, final Runnable remove) {
        Platform.runUIThread(this, new Runnable() {
            @Override
            public void run() {
                if(mainView.mainActivity.billingManager != null) {
                    mainView.mainActivity.billingManager.buyItem(productId, callback);
                } else {
                    Platform.debugLog("billing manager is null");
                    Platform.runGameThread(RootObject.this, remove);
                }
            }
        });
	}

    /**
     *  アイテムの金額を仕入れておく
     */
    private void queryItemPrice() {
        // Each sellable type-1 jewel adds its product_id, plus spare4 and spare5 when they are
        // non-null and non-empty. Type-2 coins follow the same rule and go out as a second,
        // separate query.
        final ArrayList<Jewel> jewels = dataHolders.jewelHolder.findByType(1);
        ArrayList<String> itemKeys = new ArrayList<String>();
        for(Jewel j : jewels) {
            if(j.sell_flag) {
                itemKeys.add(j.product_id);
                if(j.spare4 != null && !j.spare4.isEmpty()) itemKeys.add(j.spare4);
                if(j.spare5 != null && !j.spare5.isEmpty()) itemKeys.add(j.spare5);
            }
        }
        addPriceData(itemKeys);

        final ArrayList<Jewel> coins = dataHolders.jewelHolder.findByType(2);
        ArrayList<String> coinKeys = new ArrayList<String>();
        for(Jewel j : coins) {
            if(j.sell_flag) {
                coinKeys.add(j.product_id);
                if(j.spare4 != null && !j.spare4.isEmpty()) coinKeys.add(j.spare4);
                if(j.spare5 != null && !j.spare5.isEmpty()) coinKeys.add(j.spare5);
            }
        }
        addPriceData(coinKeys);
    }

    /**
     * Needs itemPrice to exist already and billingManager to be non-null; the GAME stage ensures
     * both before queryItemPrice is called. Results are merged on the game thread, so both queries
     * fill one map and a later result overwrites an equal key.
     */
    private void addPriceData(ArrayList<String> itemKeys) {
        Platform.debugLog("----------------------price load request");
        for(String item : itemKeys) {
            Platform.debugLog(item);
        }
        mainView.mainActivity.billingManager.queryAllItem(itemKeys, new QueryCallback() {

            @Override
            public void onResult(final Map<String, String> queryResult) {
                Platform.runGameThread(RootObject.this, new Runnable(){
                    @Override
                    public void run() {
                        Platform.debugLog("----------------------price load response");
                        for(Map.Entry<String, String> e : queryResult.entrySet()) {
                            Platform.debugLog(e.getKey() + "=" + e.getValue());
                        }
                        itemPrice.putAll(queryResult);
                    }
                });
            }
        });
    }

	/**
	 * Farm subclass that, while game.isFarmRunnable is true, posts an attempt to consume all items
	 * to the view's UI thread at most once every 10 seconds (10 * 1000 ms). lastTime starts at 0,
	 * so the first frame triggers at once.
	 */
	private class AndroidFarm extends Farm {
		long lastTime;
		@Override
		public void run() {
			super.run();
			if(game.isFarmRunnable) {
				final long now = System.currentTimeMillis();
				if(now - lastTime >= 10 * 1000) {
					lastTime = now;
					mainView.post(new Runnable(){
						@Override
						public void run() {
							if(mainView.mainActivity.billingManager != null) {
                                Platform.debugLog("all item consume try...start");
                                // Only onRecover and onGetItem act; the other callbacks do
                                // nothing.
                                mainView.mainActivity.billingManager.consumeAllItems(new BillingCallback() {
                                    @Override
                                    public void onSuccess(String productId) {
                                        //NOP;
                                    }

                                    @Override
                                    public void onRecover() {
                                        // A recovery queues a message built from the localized
                                        // n6title and n6content strings, then refreshes the status
                                        // window text from userData, all on the game thread.
                                        Platform.runGameThread(RootObject.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                final String title = dataHolders.localizableStrings.getText("n6title");
                                                final String content = dataHolders.localizableStrings.getText("n6content");
                                                MessageDialog msg = new MessageDialog(title, content) {

                                                    @Override
                                                    public void onOk() {
                                                    }
                                                };
                                                msg.showQueue(RootObject.this);
                                                game.statusWindow.statusWindowText.refresh(userData);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onPlayDialogClose(boolean isSuccess, String productId) {
                                        //NOP
                                    }

                                    @Override
                                    public void onFailure(String productId, int responseCode) {
                                        //NOP
                                    }

                                    @Override
                                    public void onCancel() {
                                        //NOP
                                    }

                                    @Override
                                    public void onGetItem(final String productId) {
                                        // Each delivered product is added to userData on the game
                                        // thread, using this root.
                                        Platform.runGameThread(RootObject.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                userData.addBuyItem(RootObject.this, productId);
                                            }
                                        });
                                    }
                                });
                                Platform.debugLog("all item consume try...end");
                            } else {
                                Platform.debugLog("billing manager is null/no consume");
                            }
						}
					});
				}
			}
		}
	}
}
