/*
 * Runs a whole board-and-property game on a 240x320 full-screen canvas, driven by one static state
 * byte, screen, that run, keyPressed and paint all switch on. A background thread started by the
 * constructor ticks the current state about every 75 ms, then repaints synchronously. Keys are
 * normalized in keyPressed and passed to the ScrollList of the active state, and those lists
 * report picks back through onItemSelected. Changing to a large screen goes through LOADING: an
 * open method sets nextScreen, loadLoadingScreen sets busy and starts a LoaderThread, loadScreen
 * swaps the images and sets ready, and run then moves to nextScreen. In play, the dice sprite's
 * animation picks a step count, advanceAnim walks the current Mover tile by tile, onLanded acts on
 * the tile's code, and nextTurn hands over to the next slot. Sprites come from png/bin pairs
 * cached lazily in resourceCache and drawn by drawSpriteFrame, which advanceFrame steps once per
 * draw.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
	// 帮助与关于文本
	public String[] helpTexts = new String[] { "\n\n方向键/数字键2468：\n移动光标\n导航中键/数字键5：\n购买或出售对应位置的房屋\n左软键：确认/菜单\n右软键：返回/暂停\n卡片说明:每种卡片最多持有9张\n抢地卡\n"
			+ "功能:可以把对手的地变为自己的地。\n使用范围:对手的地。\n乌龟卡\n功能：有四次只走一步的机会，如走到自己并排几栋的房屋时可以逐个升级。\n使用范围：随时随地。"
			+ "\n拆房卡\n功能：拆除一层房屋。建筑物为底层时无法使用\n使用范围：使用者位置对应的建筑物。\n建房卡\n功能：建筑一层房屋。建筑物为顶级时无法使用\n使用范围：使用者位置对应的建筑物。"
			+ "\n查税卡\n功能：可从指定对手那里得到一笔数目不小的税款。\n使用范围：随时随地。\n转向卡\n功能：使用后自己或对手立即掉头向后转。\n使用范围：随时随地。"
			+ "\n红卡\n功能：股票下跌时用它可立即上涨。\n使用范围：股市营业的任何一天。\n停留卡\n功能：指定对手原地停走三次。\n使用范围：随时随地。\n遥控骰子"
			+ "\n功能：在六步之内想走哪就走哪。\n使用范围：随时随地。\n当你进入股市时，银行里有足够的金钱才能够购买股票，身上现金不可以支付。\n",
			"\n\n\n\n\n\n\n\n游戏名称：亿万大亨-奋斗之路(Z7精品) \n发行商：示例传媒\n提供商：样例工作室\n客服电话：000-00000000\n客服信箱：\nservice@publisher.example \n公司网站：www.publisher.example \n" };

	// 屏幕常量
	public static final int MAIN = 1;
	/**
	 * Values stored in screen. Two states used below have no named constant: 4 is the intro
	 * animation that precedes MAINMENU, and 30 is the exit prompt opened from the in-game system
	 * panel.
	 */
	public static final int LOADING = 2;
	public static final int SELECTPLAYER = 12;
	public static final int SHOP = 20;
	public static final int SELECTMAP = 10;
	public static final int HELP = 5;
	public static final int GAME = 9;
	public static final int SET = 6;
	public static final int FREEZE = 7;
	public static final int EXIT = 8;
	public static final int BUYSKIP = 15;
	public static final int UPGRADESKIP = 16;
	public static final int MESSAGE = 17;
	public static final int GAMEOVER = 13;
	public static final int GAMEWIN = 14;
	public static final int BANK = 18;
	public static final int USEBANK = 19;
	public static final int CARDMENU = 21;
	public static final int CARDUSE = 22;
	public static final int TALKDIALOG = 24;
	public static final int MAINGUIDE = 25;
	public static final int GAMEGUIDE = 26;
	public static final int START = 3;
	public static final int MAINMENU = 11;
	public static final int DICE = 27;

	/**
	 * The one state variable shared by the loop, input and drawing; setting it to -1 ends the run
	 * loop.
	 */
	public static byte screen;
	/**
	 * Set by openSystemPanel and by opening help, so that closing help can tell whether to go back
	 * to the main menu (11) or to the state saved here.
	 */
	public static byte previousScreen;
	/**
	 * State that closePauseScreen restores; it is set back to -1 after resuming.
	 */
	public static byte savedScreen;
	/**
	 * Target state that run switches to once loadScreen has set ready.
	 */
	public static byte nextScreen;
	/**
	 * State that clearMessage returns to when a message box closes, whether by timeout or by a
	 * confirm key.
	 */
	public static byte pendingScreen;
	public static byte stockReturnScreen;
	public static byte tradeReturnScreen;
	/**
	 * State that closeDice restores when the dice picker closes.
	 */
	public static byte diceReturnScreen;

	// 股市界面
	public StockScreen stockScreen = new StockScreen();
	
	/**
	 * System face, plain style, small size; wrapText and every text measurement in paint use this
	 * font.
	 */
	public static final Font smallFont = Font.getFont(0, 0, 8);
	/**
	 * True from loadLoadingScreen until leaveLoading, and keyPressed drops all keys except those
	 * for the pause and exit prompts while it is set.
	 */
	public boolean busy;
	/**
	 * Set at the end of loadScreen; run polls it while in LOADING.
	 */
	public static boolean ready;
	private Thread gameThread;

	/**
	 * Target frame length in milliseconds; run sleeps for whatever part of it the tick did not
	 * use.
	 */
	public static int frameDelay;
	public static int screenWidth;
	public static int screenHeight;
	public static Random random = new Random();
	
	public SoundClip bgMusic;
	public ScrollList mainMenu;
	public ScrollList itemMenu;
	public ScrollList selectPlayerMenu;
	public ScrollList selectMapMenu;
	public ScrollList systemMenu;
	public ScrollList helpPanel;
	public ScrollList buyMenu;
	public ScrollList upgradeMenu;
	public ScrollList bankMenu;
	public ScrollList shopMenu;
	public ScrollList cardMenu;
	public ScrollList cardUseMenu;
	// 图片资源
	public Image[] logoImages;
	public Image soundIcon;
	public Image selectIcon;
	public Image mainBg;
	public Image mainFg;
	public Image mainMenuText;
	public Image mainMenuFg;
	public Image mainMenuSound;
	public Image selectBg;
	
	public Image selectPlayerBg;
	public Image pressKey;
	public Image selectPlayerFg;
	public Image selectMapBg;
	public Image[] selectMapFgFrames;
	public Image selectMapFg;
	public Image uiBgUp;
	public Image uiFgUp;
	public Image uiPoint;
	public Image uiBgDown;
	public Image loadingImage;
	public Image selectMapPoint;
	public Image gameWinImage;
	public Image shopBg;
	public Image[] goodsImages;
	public Image cardMenuBg;
	
	
	public Image moneyNumImage;
	
	public Image bankMenuBg;
	public Image bankBg;
	public Image bankPointImage;
	public Image ynImage;
	public Image ynPoint;
	public Image gameOverImage;
	public Image helpImage;
	public Image systemMenuBg;
	public Image systemPoint;
	public Image systemSound;
	public Image pauseImage;
	
	public Image messageBg;
	public Image[] cardUseImages;
	public Image[] playerImages;
	public Image sayBg;
	
	public Image szImage;
	public Image uiPointSz;
	public Image mainBoy;
	public Image mainGirl;
	public Image mainStar;
	public Image mainSz;
	public Image[] flashFrames;
	public Image selectPlayerRect;
	public Image headBg;
	public Image[] headImages;
	
	/**
	 * Counts paint calls on the intro and main menu; the blinking key prompt is shown while this
	 * modulo 10 is above 2, i.e. on 7 of every 10 frames.
	 */
	public int animTick;
	public static boolean soundOff;
	public static int selectedPlayer;
	public static int selectedMap;
	public static DirectGraphics directGraphics;
	
	// 地图绘制和角色移动
	public static MapRenderer map;
	/**
	 * Every bought plot as a LandPlot; ownership, tolls and upgrades find a plot by matching its
	 * tileIndex to the map cell under a mover.
	 */
	public Vector lands = new Vector();
	/**
	 * Holds five display figures on the player-select screen and three in a game, where the index
	 * is the seat (slot) and slot 0 is the human.
	 */
	public static Mover[] players;
	public Mover diceSprite;
	public Mover landSprite;
	public Mover targetPlayer;
	/**
	 * Slot index into players whose turn it is; nextTurn moves it forward with wrap-around.
	 */
	public static int currentPlayer;
	/**
	 * resourceNames and resourceCache are parallel arrays; a Mover's resources array holds indexes
	 * into them, pairs of an image and its .bin sprite data, with the .bin always last.
	 */
	public static String[] resourceNames;
	public static Object[] resourceCache;
	/**
	 * When false, drawPlayer still draws sprites but no longer advances their animations.
	 */
	public static boolean animEnabled;
	
	/**
	 * Start cells per map and per slot, in tile units; createPlayer multiplies them by 32, so map
	 * 0 slot 0 starts at pixel (384, 224).
	 */
	public int[][][] tilePositions = {
			{ { 12, 7 }, { 3, 3 }, { 12, 12 } },
			{ { 7, 2 }, { 8, 9 }, { 7, 12 } },
			{ { 9, 2 }, { 7, 12 }, { 13, 8 } },
			{ { 17, 6 }, { 9, 2 }, { 6, 7 } },
			{ { 10, 7 }, { 2, 3 }, { 5, 10 } } };
	/**
	 * Start facing per map and slot, in the direction codes used by canMove and startMove: 0 left,
	 * 1 right, 2 up, 3 down.
	 */
	public byte[][] startDirections = {
			{ 2, 3, 0 },
			{ 0, 0, 1 },
			{ 3, 1, 2 },
			{ 2, 0, 1 },
			{ 2, 3, 0 } };
	/**
	 * Shop price per card type, indexed like cardNames; totalCardValue multiplies these by
	 * cartCounts.
	 */
	public int[] cardPrices = { 2000, 1500, 1000, 1000, 3000, 500, 1500, 1000,
			1500 };
	/**
	 * How many of each card type is in the shop cart, kept in 0..9 by keyPressed; recreated by
	 * each openShop.
	 */
	public int[] cartCounts;
	/**
	 * Indexed by a property tile's code minus 5, so tile 5 costs 100; the same value is the
	 * purchase price, the upgrade price and the base of the toll.
	 */
	public int[] landPrices = { 100, 300, 400, 500, 600, 350, 450, 550, 150, 50 };
	/**
	 * Street name shown in the buy and upgrade prompts, indexed by tile code minus 5.
	 */
	public String[] landNames = { "华尔街", "金融街", "长江路", "中山路", "三辅街", "朱雀口",
			"玄武道", "青龙街", "九号街", "白虎路", "科贸街", "富人路", "俊男路", "南京路",
			"女人街" };
	/**
	 * Display names indexed by character number, not by slot.
	 */
	public String[] playerNames = { "小艾", "亚非", "小茜", "小琨", "小雨" };
	public String[] mapNames = { "水晶镇", "彩虹岛", "钻石城", "梦幻岛", "冒险屋" };
	public String[] cardNames = { "抢地卡", "乌龟卡", "拆房卡", "建房卡", "查税卡", "转向卡",
			"红卡", "停留卡", "遥控骰子" };
	/**
	 * Speech lines indexed by character, then mood, then one of three chosen at random; mood 0 is
	 * set after a gain and mood 1 after a loss.
	 */
	public String[][][] dialogTexts = {
			{
					{ "我宁愿死在床上，不要死在商场上！", "他好我也好！", "都小心了，姑奶奶可不是好惹的！" },
					{ "学通数理化，还是得有个好爸爸！", "减肥尚未成功，小姐我仍需努力。", "上天啊，赐我一个大款吧！" } },
			{
					{ "跟我玩半条命，你还嫩点儿！", "责任越大，压力也越大！", "逗你玩儿~" },
					{ "我们难道不能打几局拳皇来定胜负吗？", "今天喝的有点儿多！", "男人哭吧哭吧不是罪。" } },
			{ { "做女人挺好。", "补了钙，跑得快！", "有小白脸需要包的请速报名。 " },
					{ "衣服又瘦了！", "我需要来杯冰水！", "冰水给我多加点冰块。" } },
			{ { "老婆别打了，跟牛魔王一起出来看上帝。", "忽悠，你接着忽悠！", "哇~我中奖了！" },
					{ "黑夜给了我黑色的眼睛,我用他寻找光明!", "要想生活还算过得去，就要头上有点绿。",
							"吃饭的钱都拿来买彩票了！" } },
			{ { "拐了拐了，卖了卖了，拐卖了啊！", "90后怎么了，我们90后才是未来的主宰。", "情势一片大好啊！" },
					{ "男人真的命苦。", "我这心啊哇凉哇凉的。", "猫流感跟猫有关系吗？" } } };
	/**
	 * Particles of the intro animation; paint adds to it and releaseGameImages empties it.
	 */
	public Vector introParticles;
	public int particleTick;

	/**
	 * Tells advanceAnim to switch the current mover from standing to walking on its next tick; set
	 * when the dice finishes and also for a mover that must stay, whose walk then ends at once
	 * with no steps.
	 */
	public boolean pendingMove;
	/**
	 * Start of the current logo's two-second display.
	 */
	public long stateStartTime;
	/**
	 * Which logo is shown, 0 to 2; reaching 3 moves to START.
	 */
	public int logoIndex;
	/**
	 * Question shown in the buy or upgrade prompt.
	 */
	public String dialogText;
	/**
	 * Text shown by the MESSAGE state; callers set it before calling showMessage.
	 */
	public static String message;
	public String[] dialogueLines;
	
	// 商店、银行、弹窗
	public static int messageTimer;
	
	/**
	 * True when the digit editor moves cash into the bank, false when it withdraws.
	 */
	public boolean bankDeposit;
	/**
	 * Balance shown in the digit editor: cash when depositing, deposit when withdrawing.
	 */
	public int bankAmount;
	/**
	 * Seven decimal digits entered in the bank editor, most significant first; bankValueOf turns
	 * them into an amount.
	 */
	public int[] bankDigits;
	/**
	 * Digit under the cursor in the bank editor, 0..6.
	 */
	public int bankCursor;
	/**
	 * Set to 10 by openBuyLand and decremented once per paint of a buy or upgrade prompt; a
	 * computer player answers only after it drops below zero, so the prompt stays on screen for a
	 * moment.
	 */
	public int confirmTimer;
	/**
	 * Index, in the current player's card list, of the card whose target is being picked.
	 */
	public int useCardIndex;
	/**
	 * Row count of the target picker: 3 lists every slot, 2 lists only slots 1 and 2.
	 */
	public int useCardCount;
	/**
	 * Frame counter for the intro particles, reset by loadScreen.
	 */
	public int introFrame;
	/**
	 * Characters taking part, in slot order; slot 0 holds the human's character.
	 */
	public static int[] playerOrder;
	
	public static boolean redCardActive;
	/**
	 * Set by the remote dice card; the next roll then uses spinIndex instead of a random number
	 * and clears the flag.
	 */
	public static boolean diceActive;
	/**
	 * Face picked in the dice picker, 0..5; the roll moves spinIndex + 1 tiles, so 0 gives one
	 * step.
	 */
	public int spinIndex;
	/**
	 * Face chosen for the roll, 0..5; the dice frame is rolledSteps + 2 and the walk is that frame
	 * minus 1, i.e. rolledSteps + 1 tiles.
	 */
	public int rolledSteps;
	
	/**
	 * Count before addCard's last change, kept so that change can be rolled back.
	 */
	public int previousCount;
	/**
	 * Result of the last addCard or buyCards: false when a card type would go above 9.
	 */
	public boolean cardFits;
	/**
	 * Level a plot would have after the last upgradeBuilding, before clamping; above 3 or below 0
	 * means the change was refused.
	 */
	public int buildingLevel;
	/**
	 * Screen positions of the intro's moving pictures, changed frame by frame in paint.
	 */
	public int logoX;
	public int logoY;
	public int introY;
	public int boyX;
	public int boyY;
	public int girlX;
	public int girlY;
	public int textY;
	public boolean introDone;

	/**
	 * Fade state: fadeTime runs between 0 and 10, an even direction counts it down and an odd one
	 * counts it up, and -1 means drawFade draws nothing.
	 */
	public static boolean fadeRunning;
	public static boolean fadeDone;
	public static int fadeDirection;
	public static int fadeTime;

	static {
		// Indexes 0..13: each image is followed by its sprite data, so 6/7 are the dice, 8/9 the
		// houses and the rest the five characters.
		resourceNames = new String[] { "npc1.png", "npc1.bin", "npc2.png",
				"npc2.bin", "npc3.png", "npc3.bin", "sz.png", "sz.bin",
				"houses.png", "houses.bin", "npc4.png", "npc4.bin", "npc5.png",
				"npc5.bin" };
		resourceCache = new Object[resourceNames.length];
		animEnabled = true;
		fadeDone = false;
		// No fade is drawn until startFade sets a direction.
		fadeDirection = -1;
	}

	/**
	 * Sets the intro's start positions, fixes the screen to 240x320, loads the logo and
	 * sound-prompt images and starts the loop thread with screen at MAIN.
	 */
	public GameScreen() {
		this.introParticles = new Vector();
		this.previousCount = 0;
		this.cardFits = false;
		this.buildingLevel = 0;
		this.logoX = 240;
		this.logoY = -34;
		this.introY = -80;
		this.boyY = 320;
		this.girlX = 80;
		this.girlY = 320;
		GameScreen.screenWidth = 240;
		GameScreen.screenHeight = 320;

		// Every ScrollList reports its picks to this object, and onItemSelected tells the lists
		// apart by identity.
		ScrollList.listener = this;
		bgMusic = new SoundClip("/Image/bg.mid", "audio/midi");
		// Sound stays off until the player answers the START prompt.
		GameScreen.soundOff = true;
		this.logoImages = new Image[3];
		for (int i = 0; i < this.logoImages.length; ++i) {
			this.logoImages[i] = loadImage("/Image/logo" + i + ".png");
		}
		this.soundIcon = loadImage("/Image/sound.png");
		this.selectIcon = loadImage("/Image/select.png");
		GameScreen.screen = 1;
		GameScreen.frameDelay = 75;
		// The logo timer starts here, and the loop thread is started only after every field above
		// is set, since run reads them at once.
		this.stateStartTime = System.currentTimeMillis();
		(this.gameThread = new Thread(this)).start();
	}

	/**
	 * Treats -6, -5 and 53 (the MIDP code of the 5 key) as confirm, matching the codes keyPressed
	 * produces after normalizing.
	 */
	public static boolean isConfirmKey(int n) {
		return n == -6 || n == 53 || n == -5;
	}

	/**
	 * Normalizes the key code in two steps, handles the pause and exit prompts even while loading,
	 * then routes the key to the state in screen; most states pass it on to their ScrollList.
	 */
	public final void keyPressed(int n) {
		// MIDP game actions UP, LEFT, RIGHT and DOWN (1, 2, 5, 6) become -1, -3, -4 and -2;
		// getGameAction can throw for codes it cannot map, and the empty catch then keeps the raw
		// code.
		try {
			switch (this.getGameAction(n)) {
			case 6: {
				n = -2;
				break;
			}
			case 1: {
				n = -1;
				break;
			}
			case 2: {
				n = -3;
				break;
			}
			case 5: {
				n = -4;
				break;
			}
		}
		} catch (Exception ex) {
		}
		// Folds device-specific codes by absolute value: 5, -5, 20 and -20 all become -5, likewise
		// 6 and 21 become -6 and 7 and 22 become -7, which the rest of the method treats as fire,
		// confirm and back.
		switch (Math.abs(n)) {
		case 5:
		case 20: {
			n = -5;
			break;
		}
		case 6:
		case 21: {
			n = -6;
			break;
		}
		case 7:
		case 22: {
			n = -7;
			break;
		}
		}
		// These prompts are checked before the busy test so they still answer while a loading
		// state is active.
		if (GameScreen.screen == FREEZE) {
			if (n == -7) {
				this.closePauseScreen();
				return;
			}
		} else if (GameScreen.screen == 8) {
			if (n == -6) {
				// Setting screen to -1 ends the loop in run before the application is closed.
				GameScreen.screen = -1;
				Main.exitApp();
				return;
			}
			if (n == -7) {
				// Going back from the exit prompt reloads the main menu through the loading state.
				this.openMainMenu();
				return;
			}
		} else if (GameScreen.screen == 30) {
			if (n == -6) {
				GameScreen.screen = -1;
				Main.exitApp();
				return;
			}
			if (n == -7) {
				// Backing out of the in-game exit prompt reopens the system panel, reloading its
				// images.
				this.openSystemPanel();
				return;
			}
		}
		if (this.busy) {
			return;
		}
		switch (GameScreen.screen) {
		// 开始
		case 3: {
			if (isConfirmKey(n)) {
				GameScreen.soundOff = false;
				this.bgMusic.play();
				this.openMainMenu();
				return;
			}
			
			if (n == -7) {
				GameScreen.soundOff = true;
				this.bgMusic.stop();
				this.openMainMenu();
				return;
			}
			break;
		}
		// Intro state: once the title has dropped into its final place any key goes straight to
		// MAINMENU, with no loading, since both states use the same images.
		case 4: {
			if (this.textY == 17 + this.mainFg.getHeight()) {
				GameScreen.screen = MAINMENU;
				return;
			}
			break;
		}
		// 帮助
		case 5: {
			this.helpPanel.handleKey(n);
			// Back closes help; when help was opened from the main menu that menu is shown again,
			// otherwise the system panel is and screen returns to the state saved in
			// previousScreen.
			if (n == -7 && GameScreen.previousScreen == 11) {
				this.helpPanel = null;
				this.mainMenu.show();
				this.helpImage = null;
				GameScreen.screen = MAINMENU;
				
			} else if (n == -7) {
				this.helpPanel = null;
				this.systemMenu.show();
				this.helpImage = null;
				GameScreen.screen = previousScreen;
			}
			this.repaint();
			return;
		}
		// 系统
		case 6: {
			this.systemMenu.handleKey(n);
			if (n == -7) {
				// Closing the system panel always resumes the game state.
				this.closeSystemPanel();
				return;
			}
			break;
		}
		// 游戏
		case GAME: {
			// In play, -7 pauses and -6 opens the system panel; other keys reach the item bar only
			// on the human's turn and only after the view has reached the current player.
			switch (n) {
			case -7: {
				this.openPauseScreen();
				break;
			}
			case -6: {
				this.openSystemPanel();
				break;
			}
				default: {
					if (GameScreen.players[GameScreen.currentPlayer].character != selectedPlayer) {
						return;
					}
					if (map.arrived) {
						this.itemMenu.handleKey(n);
					}
					break;
				}
			}
			break;
		}
		// 选择地图
		case SELECTMAP: {
			// Picks arrive through onItemSelected; -7 goes back to player selection, reloading it.
			this.selectMapMenu.handleKey(n);
			if (n == -7) {
				this.openSelectPlayer();
				return;
			}
			break;
		}
		case MAINMENU: {
			this.mainMenu.handleKey(n);
			return;
		}
		// 选择玩家
		case 12: {
			this.selectPlayerMenu.handleKey(n);
			if (n == -7) {
				this.openMainMenu();
				return;
			}
			break;
		}
		// Any key on the end screens reloads the main menu.
		case GAMEOVER:
		case GAMEWIN:{
			this.openMainMenu();
			return;
		}
		case BUYSKIP:{
			// Only the human answers the prompt by key; handleLandEvent answers for computer
			// players.
			if (GameScreen.players[GameScreen.currentPlayer].character != selectedPlayer)
				return;
			this.buyMenu.handleKey(n);
			break;
		}
		case UPGRADESKIP:{
			if (GameScreen.players[GameScreen.currentPlayer].character != selectedPlayer)
				return;
			this.upgradeMenu.handleKey(n);
			break;
		}
		case MESSAGE:{
			// Confirm closes the message early; otherwise paint closes it when messageTimer runs
			// out.
			if(isConfirmKey(n)){
				this.clearMessage();
				return;
			}
			break;
		}
		case 18: {
			if (GameScreen.players[GameScreen.currentPlayer].character != selectedPlayer) {
				return;
			}
			this.bankMenu.handleKey(n);
			break;
		}
		// Seven-digit amount editor: -7 cancels, -6 commits, left and right (or 4 and 6) move the
		// cursor with wrap, and up and down (or 2 and 8) change the digit with wrap between 0 and
		// 9.
		case USEBANK: {
			switch (n) {
			case -7: {
				this.closeBank();
				break;
			}
			case -6: {
				// A deposit may not exceed cash and a withdrawal may not exceed the deposit; on
				// success the amount moves between the two and the turn passes, on failure a
				// message is shown and the editor comes back with its digits kept.
				if (this.bankDeposit) {
					final int bankValueOf = bankValueOf(this.bankDigits);
					if (bankValueOf <= GameScreen.players[GameScreen.currentPlayer].cash) {
						addBankMoney(GameScreen.players[GameScreen.currentPlayer],bankValueOf);
						addCash(GameScreen.players[GameScreen.currentPlayer],-bankValueOf);
						this.closeBank();
						return;
					}
					GameScreen.message = "没有那么多的金钱!";
					showMessage((byte) USEBANK);
				} else {
					final int bankValueOf2 = bankValueOf(this.bankDigits);
					if (bankValueOf2 <= GameScreen.players[GameScreen.currentPlayer].deposit) {
						addBankMoney(GameScreen.players[GameScreen.currentPlayer],-bankValueOf2);
						addCash(GameScreen.players[GameScreen.currentPlayer],bankValueOf2);
						this.closeBank();
						return;
					}
					GameScreen.message = "没有那么多的金钱!";
					showMessage((byte) USEBANK);
				}
				return;
			}
			case -4:
			case 54: {
				// Cursor wraps from the last digit back to the first, and the reverse below.
				++this.bankCursor;
				if (this.bankCursor > this.bankDigits.length - 1) {
					this.bankCursor = 0;
					return;
				}
				break;
			}
			case -3:
			case 52: {
				--this.bankCursor;
				if (this.bankCursor < 0) {
					this.bankCursor = this.bankDigits.length - 1;
					return;
				}
				break;
			}
			case -2:
			case 56: {
				// Down lowers the digit and wraps 0 to 9; up raises it and wraps 9 to 0.
				--this.bankDigits[this.bankCursor];
				if (this.bankDigits[this.bankCursor] < 0) {
					this.bankDigits[this.bankCursor] = 9;
					return;
				}
				break;
			}
			case -1:
			case 50: {
				++this.bankDigits[this.bankCursor];
				if (this.bankDigits[this.bankCursor] > 9) {
					this.bankDigits[this.bankCursor] = 0;
					return;
				}
				break;
			}
			}
			break;
		}
		case SHOP: {
			// The list moves between card types; left and right then change that type's cart count
			// within 0..9.
			this.shopMenu.handleKey(n);
			switch (n) {
			case -7: {
				this.closeShop();
				break;
			}
			case -6: {
				// The cart total is checked against cash first; cash is taken only when buyCards
				// also reports that every type stays at 9 or fewer, e.g. two land cards and one
				// turtle card cost 2*2000 + 1500 = 5500.
				if (this.totalCardValue() <= GameScreen.players[GameScreen.currentPlayer].cash) {
					this.buyCards();
					// Both a completed purchase and a cancel close the shop, which also passes the
					// turn.
					if (this.cardFits) {
						addCash(GameScreen.players[GameScreen.currentPlayer],-this.totalCardValue());
						this.closeShop();
						return;
					}
					GameScreen.message = "卡片超过最大持有数！";
					showMessage((byte) SHOP);
					return;
				}
				GameScreen.message = "您的金额不足！";
				showMessage((byte) SHOP);
				return;
			}
			case -4:
			case 54: {
				++this.cartCounts[this.shopMenu.getSelectedIndex()];
				if (this.cartCounts[this.shopMenu.getSelectedIndex()] > 9) {
					this.cartCounts[this.shopMenu.getSelectedIndex()] = 9;
					return;
				}
				break;
			}
			case -3:
			case 52: {
				--this.cartCounts[this.shopMenu.getSelectedIndex()];
				if (this.cartCounts[this.shopMenu.getSelectedIndex()] < 0) {
					this.cartCounts[this.shopMenu.getSelectedIndex()] = 0;
					return;
				}
				break;
			}
			}
			break;
		}
		case CARDMENU: {
			// A pick goes to onItemSelected; -7 returns to the board without ending the turn.
			this.cardMenu.handleKey(n);
			if (n == -7) {
				this.closeCardMenu();
				return;
			}
			break;
		}
		case CARDUSE: {
			// Backing out of the target picker reopens the card list.
			this.cardUseMenu.handleKey(n);
			if (n == -7) {
				this.openCardMenu();
				return;
			}
			break;
		}
		// States 25 and 26 hand every key to stockScreen, with 0 or 1 telling it which state it is
		// in.
		case 25: {
			this.stockScreen.handleKey(n,0);
			return;
		}
		case 26:{
			this.stockScreen.handleKey(n,1);
			return;
		}
		case DICE: {
			// Confirm closes the picker and, under the same conditions as item 0 of the item bar,
			// shows the dice to start a roll; left and right cycle spinIndex through 0..5.
			switch (n) {
			case -6:
			case -5:
			case 53: {
				this.closeDice();
				if (this.diceSprite.getAction() == 0 && GameScreen.players[GameScreen.currentPlayer].getAction() <= 3
						&& GameScreen.players[GameScreen.currentPlayer].remainingSteps == 0) {
					this.itemMenu.cursor = -1;
					this.itemMenu.active = false;
					this.diceSprite.visible = true;
				}
				break;
			}
			case -4:
			case 54: {
				this.spinIndex = this.spinIndex < 5 ? this.spinIndex + 1 : 0;
				return;
			}
			case -3:
			case 52: {
				this.spinIndex = this.spinIndex > 0 ? this.spinIndex - 1 : 5;
				return;
			}
			}
			break;
		}
		}
	}

	/**
	 * Sums count times price over all types; e.g. a cart of 1 stay card and 2 turn cards costs
	 * 1000 + 2*500 = 2000.
	 */
	private int totalCardValue() {
		int n = 0;
		for (int i = 0; i < this.cartCounts.length; ++i) {
			n += this.cartCounts[i] * this.cardPrices[i];
		}
		return n;
	}

	// 任何一种卡片超过最大持有数时一张也不买
	private void buyCards() {
		final Mover mover = GameScreen.players[GameScreen.currentPlayer];
		this.cardFits = true;
		// Only types already held can overflow, because the shop keeps each cart count at 9 or
		// fewer; e.g. holding 7 and adding 3 makes 10 and stops the purchase before any card is
		// added.
		for (int i = 0; i < this.cartCounts.length; ++i) {
			final int cardIndex = findCardIndex(mover, i);
			if (cardIndex != -1 && ((CardEntry) mover.cards.elementAt(cardIndex)).count + this.cartCounts[i] > 9) {
				this.cardFits = false;
				return;
			}
		}
		for (int i = 0; i < this.cartCounts.length; ++i) {
			if (this.cartCounts[i] != 0) {
				addCard(mover, i,this.cartCounts[i]);
			}
		}
	}

	/**
	 * Adds n2 cards of type n, merging with an existing entry; a total above 9 is rolled back to
	 * previousCount and cardFits is cleared, otherwise cardFits is set. A type not yet held gets a
	 * new entry appended to mover.cards.
	 */
	private void addCard(final Mover mover, final int n, final int n2) {
		final int cardIndex = findCardIndex(mover, n);
		if (cardIndex != -1) {
			final CardEntry cardEntry = (CardEntry) mover.cards.elementAt(cardIndex);
			this.previousCount = cardEntry.count;
			cardEntry.count += n2;
			if (cardEntry.count > 9) {
				this.cardFits = false;
				cardEntry.count = this.previousCount;
				return;
			}
			this.cardFits = true;
			return;
		} else {
			final CardEntry e = new CardEntry();
			e.type = n;
			this.previousCount = e.count;
			e.count += n2;
			if (e.count > 9) {
				this.cardFits = false;
				e.count = this.previousCount;
			} else {
				this.cardFits = true;
			}
			mover.cards.addElement(e);
		}
	}

	/**
	 * Removes one card of type n and drops the entry when its count reaches zero; the mover must
	 * hold that type, since the lookup result is used as an index unchecked.
	 */
	private void removeCard(final Mover mover, final int n) {
		final int cardIndex = findCardIndex(mover, n);
		final CardEntry cardEntry = (CardEntry) mover.cards.elementAt(cardIndex);
		if (--cardEntry.count <= 0) {
			mover.cards.removeElementAt(cardIndex);
		}
	}

	/**
	 * Returns the index of the first entry of type n in mover.cards, or -1 when there is none or
	 * the list is empty.
	 */
	private static int findCardIndex(final Mover mover, final int n) {
		final int size = mover.cards.size();
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				if (((CardEntry) mover.cards.elementAt(i)).type == n) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Key releases are ignored; all input is handled on press.
	 */
	public final void keyReleased(final int n) {
	}

	/**
	 * Each pass does the current state's tick, repaints and waits with serviceRepaints until paint
	 * has run, then sleeps the rest of the frame; the loop runs until screen becomes -1.
	 */
	public final void run() {
		// 主游戏循环
		try {
			while (GameScreen.screen != -1) {
				final long currentTimeMillis = System.currentTimeMillis();
				switch (GameScreen.screen) {
				case MAIN: {
					// Each of the three logos stays for two whole seconds, measured in integer
					// seconds, after which START is shown.
					if (this.logoIndex == 0) {
						if ((System.currentTimeMillis() - this.stateStartTime) / 1000L >= 2L) {
							++this.logoIndex;
							this.stateStartTime = System.currentTimeMillis();
							break;
						}
						break;
					} else if (this.logoIndex == 1) {
						if ((System.currentTimeMillis() - this.stateStartTime) / 1000L >= 2L) {
							++this.logoIndex;
							this.stateStartTime = System.currentTimeMillis();
							break;
						}
						break;
					} else if (this.logoIndex == 2) {
						if ((System.currentTimeMillis() - this.stateStartTime) / 1000L >= 2L) {
							++this.logoIndex;
							this.stateStartTime = System.currentTimeMillis();
							break;
						}
						break;
					} else {
						GameScreen.screen = START;
						break;
					}
				}
				case LOADING: {
					// Waits for loadScreen to set ready, then restarts the music and enters the
					// requested state.
					if (GameScreen.ready) {
						this.leaveLoading();
						GameScreen.screen = GameScreen.nextScreen;
						break;
					}
					break;
				}
				case 4:
				case MAINMENU: {
					// Only the fade advances here; the rest of the intro animation moves inside
					// paint.
					updateFade();
					break;
				}
				case HELP: {
					if (this.helpPanel != null) {
						this.helpPanel.animateScroll();
						break;
					}
					break;
				}
				case GAME:
				case BUYSKIP:
				case UPGRADESKIP:
				case 18:
				case USEBANK: {
					// The first player with a mood set opens a speech bubble; the rest of this
					// tick's game logic still runs.
					for (int length = GameScreen.players.length, i = 0; i < length; ++i) {
						if (GameScreen.players[i].mood != -1) {
							this.showDialog(GameScreen.players[i]);
							break;
						}
					}
					// Slots 1 and 2 are always the computer rivals, because slot 0 is given to the
					// human's character.
					if (bothRivalsBankrupt()) {
						this.showWinScreen();
					} else {
						// Turn logic runs only once the view has reached its target; nextTurn and
						// showDialog clear map.arrived when they point the map at another mover.
						if (GameScreen.map.arrived) {
							// The game ends for the human when it is their turn and both cash and
							// deposit are zero or less.
							if (GameScreen.players[GameScreen.currentPlayer].character == GameScreen.selectedPlayer
									&& GameScreen.players[GameScreen.currentPlayer].cash <= 0
									&& GameScreen.players[GameScreen.currentPlayer].deposit <= 0) {
								this.showGameOver();
								break;
							}							
							// Computer decisions; handleLandEvent returns at once for the human.
							if (!GameScreen.players[GameScreen.currentPlayer].done) {
								this.handleLandEvent(GameScreen.players[GameScreen.currentPlayer]);
							}
							this.advanceAnim(GameScreen.players[GameScreen.currentPlayer]);
							// The turn passes only once the mover is done and any message has
							// finished counting down.
							if (GameScreen.players[GameScreen.currentPlayer].done && GameScreen.messageTimer <= 0) {
								this.nextTurn();
							}
							// 骰子动画播完一轮后切换到下一阶段
							if (this.diceSprite.animationEnded) {
								switch (this.diceSprite.action) {
								case 0: {
									this.setPlayerFrame(this.diceSprite, 1);
									break;
								}
								case 1: {
									// A mover under the turtle card walks one tile per roll
									// (rolledSteps 0), unless a remote dice was armed.
									if (GameScreen.players[GameScreen.currentPlayer].turtleTurns > 0) {
										if (GameScreen.diceActive) {
											this.rolledSteps = this.spinIndex;
											GameScreen.diceActive = false;
										} else {
											this.rolledSteps = 0;
										}
										this.setPlayerFrame(this.diceSprite,
												this.rolledSteps + 2);
										break;
									}
									if (GameScreen.diceActive) {
										this.rolledSteps = this.spinIndex;
										GameScreen.diceActive = false;
									} else {
										// nextInt modulo 6 lies in -5..5, so the absolute value
										// gives 0..5, i.e. 1 to 6 tiles.
										this.rolledSteps = Math.abs(GameScreen.random.nextInt() % 6);
									}
									this.setPlayerFrame(this.diceSprite,
											this.rolledSteps + 2);
									break;
								}
								default: {
									// Frame minus 1 is the step count: a random 3 shows frame 5
									// and the mover walks 4 tiles; the dice is then reset and
									// hidden, and advanceAnim starts the walk.
									this.pendingMove = true;
									GameScreen.players[GameScreen.currentPlayer].remainingSteps = this.diceSprite.action - 1;
									this.setPlayerFrame(this.diceSprite, 0);
									this.diceSprite.visible = false;
									break;
								}
								}
							}
						}
						// The map updates every tick, so the view keeps moving even before it has
						// arrived.
						GameScreen.map.update();
						break;
					}
					break;
				}
				case SELECTPLAYER: {
					// A figure whose animation has finished restarts pose 3 plus its npcPose,
					// which paint sets to 19 for the highlighted figure and 0 for the others.
					if (GameScreen.players[0].animationEnded) {
						this.setPlayerFrame(GameScreen.players[0],
								3 + Mover.npc1Pose);
					}
					if (GameScreen.players[1].animationEnded) {
						this.setPlayerFrame(GameScreen.players[1],
								3 + Mover.npc2Pose);
					}
					if (GameScreen.players[2].animationEnded) {
						this.setPlayerFrame(GameScreen.players[2],
								3 + Mover.npc3Pose);
					}
					if (GameScreen.players[3].animationEnded) {
						this.setPlayerFrame(GameScreen.players[3],
								3 + Mover.npc4Pose);
					}
					if (GameScreen.players[4].animationEnded) {
						this.setPlayerFrame(GameScreen.players[4],
								3 + Mover.npc5Pose);
					}
					break;
				}
				case TALKDIALOG: {
					// Keeps the view moving toward the speaker, since the bubble is drawn only
					// after the map arrives.
					GameScreen.map.update();
					break;
				}
				case MAINGUIDE:{
					// The stock states tick stockScreen, with 0 or 1 saying which state it is in.
					stockScreen.tick(0);
					break;
				}
				case GAMEGUIDE:{
					stockScreen.tick(1);
					break;
				}
				}
				this.repaint();
				this.serviceRepaints();
				final long n = System.currentTimeMillis() - currentTimeMillis;
				// A tick of up to 75 ms sleeps frameDelay minus the time used, e.g. 30 ms of work
				// sleeps 45 ms; a longer tick starts the next at once.
				if (n <= 75L) {
					try {
						Thread.sleep(GameScreen.frameDelay - n);
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex2) {
			// An exception from any tick ends the loop for good; the trace is printed and the
			// thread exits.
			ex2.printStackTrace();
		}
	}

	/**
	 * True when both computer rivals, in slots 1 and 2, have gone bankrupt.
	 */
	private static boolean bothRivalsBankrupt() {
		return GameScreen.players[1].bankrupt && GameScreen.players[2].bankrupt;
	}

	/**
	 * Actions 0..3 are standing facing a direction and 4..7 are walking; while steps remain a
	 * walker moves on or turns, and at zero steps the tile's event runs and the mover stands
	 * again.
	 */
	private void advanceAnim(final Mover mover) {
		switch (mover.action) {
		case 4:
		case 5:
		case 6:
		case 7: {
			if (mover.remainingSteps > 0) {
				// When the tile ahead cannot be entered the mover only turns this tick; the move
				// in the new direction happens on a later tick.
				if (canMove(mover, mover.direction)) {
					startMove(mover, mover.direction);
				} else {
					this.turnAtCorner(mover, mover.direction);
				}
			} else {
				this.onLanded(mover);
				this.setPlayerFrame(mover, mover.direction + 0);
			}
			break;
		}
		case 0:
		case 1:
		case 2:
		case 3: {
			// The finished roll turns a standing mover into a walker; the start position is stored
			// and moving is cleared so canMove checks the first tile afresh.
			if (this.pendingMove) {
				mover.lastX = mover.currentX;
				mover.lastY = mover.currentY;
				mover.moving = false;
				this.pendingMove = false;
				this.setPlayerFrame(mover, mover.direction + 4);
				break;
			}
			break;
		}
		}
	}

	/**
	 * With -1 any slot may be picked; otherwise picks repeat until the character differs from n,
	 * which ends because the three slots hold different characters.
	 */
	private static Mover randomPlayer(final int n) {
		if (n != -1) {
			Mover mover;
			do {
				final int abs = Math.abs(GameScreen.random.nextInt()
						% GameScreen.players.length);
				mover = GameScreen.players[abs];
			} while (mover.character == n);
			return mover;
		}
		final int abs2 = Math.abs(GameScreen.random.nextInt()
				% GameScreen.players.length);
		return GameScreen.players[abs2];
	}

	/**
	 * Makes the choices for computer players only; a bankrupt computer passes its turn at once.
	 */
	private void handleLandEvent(final Mover mover) {
		if (mover.character == GameScreen.selectedPlayer) {
			return;
		}
		if (mover.bankrupt) {
			this.nextTurn();
			return;
		}
		switch (GameScreen.screen) {
		case BUYSKIP: {
			// Buys when cash is strictly greater than the price (tile code minus 5 indexes
			// landPrices), otherwise passes the turn.
			if (this.confirmTimer < 0) {
				if (mover.cash > this.landPrices[GameScreen.map.getTile(
						mover.currentX, mover.currentY) - 5]) {
					this.buyLand(mover);
					return;
				}
				this.skipTurn();
				return;
			}
			break;
		}
		case UPGRADESKIP: {
			// Upgrades under the same strict cash test, charging the land price again.
			if (this.confirmTimer < 0) {
				if (mover.cash > this.landPrices[GameScreen.map.getTile(
						mover.currentX, mover.currentY) - 5]) {
					this.upgradeBuilding(mover, mover.currentX, mover.currentY,
							1);
					this.closeBuildMenu();
					return;
				}
				this.skipTurn();
				return;
			}
			break;
		}
		case GAME: {
			// Acts only while standing, with no walk pending and the dice hidden.
			if (mover.action > 3 || this.pendingMove || this.diceSprite.visible) {
				return;
			}
			// 电脑玩家有一定概率先使用手中的第一张卡片
			final int abs = Math.abs(GameScreen.random.nextInt() % 100);
			if (abs < 10 && mover.cards.size() > 0 && !mover.usedCard) {
				final CardEntry cardEntry = (CardEntry) mover.cards.elementAt(0);
				switch (cardEntry.type) {
				case 0:
				case 2:
				case 3: {
					this.useCard(mover, 0);
					break;
				}
				case 1:
				case 5: {
					this.useCard(randomPlayer(-1), 0);
					break;
				}
				case 4: {
					this.useCard(randomPlayer(mover.character), 0);
					break;
				}
				}
				mover.usedCard = true;
				return;
			}
			// Otherwise it rolls by taking the same path as the human picking item 0 of the item
			// bar.
			this.onItemSelected(this.itemMenu, 0);
			return;
		}
		case SHOP: {
			// A computer does not shop; if the shop is open on its turn it is closed, which passes
			// the turn.
			this.closeShop();
			break;
		}
		}
	}

	/**
	 * Acts on the tile code under the mover: 0 bank, 1 lottery, 2 card draw, 3 shop, 4 and -1
	 * nothing, and 5 or more a property whose price is landPrices[code - 5].
	 */
	private void onLanded(final Mover mover) {
		final int tile = GameScreen.map.getTile(mover.currentX, mover.currentY);
		System.out.println("landID = " + tile);
		switch (tile) {
		case 0: {
			// The human gets the bank menu; a computer moves a tenth of (cash - deposit) from cash
			// to the bank, e.g. cash 15000 and deposit 30000 give -1500, so 1500 moves from the
			// bank into cash.
			if (mover.character == GameScreen.selectedPlayer) {
				this.openBankMenu();
				break;
			}
			mover.done = true;
			final int n = (mover.cash - mover.deposit) / 10;
			if (n > 0) {
				this.addBankMoney(mover, n);
				this.addCash(mover, -n);
				this.closeBank();
				break;
			}
			if (n < 0) {
				this.addBankMoney(mover, n);
				this.addCash(mover, -n);
				this.closeBank();
				break;
			}
			this.closeBank();
			break;
		}
		case 1: {
			this.drawLottery();
			break;
		}
		case 2: {
			this.drawRandomEvent();
			break;
		}
		case 3: {
			if (GameScreen.players[GameScreen.currentPlayer].character == GameScreen.selectedPlayer) {
				this.openShop();
				break;
			}
			this.skipTurn();
			break;
		}
		case -1:
		case 4: {
			this.skipTurn();
			break;
		}
		default: {
			// Unowned land offers a purchase, the mover's own land offers an upgrade, and anyone
			// else's land costs a toll, with the payer set unhappy and the owner happy.
			final int landOwner = this.findLandOwner(GameScreen.map.getTileIndex(mover.currentX, mover.currentY));
			if (landOwner == -1) {
				this.openBuyLand(tile);
				return;
			}
			if (landOwner == mover.character) {
				this.openUpgradeConfirm(tile);
				return;
			}
			GameScreen.players[GameScreen.currentPlayer].mood = 1;
			GameScreen.players[findPlayerIndex(landOwner)].mood = 0;
			this.payToll(GameScreen.players[GameScreen.currentPlayer],GameScreen.players[findPlayerIndex(landOwner)],this.tollOf((LandPlot) this.lands.elementAt(this.findPropertyIndex(GameScreen.map.getTileIndex(mover.currentX, mover.currentY)))));
			mover.done = true;
			break;
		}
		}
	}

	/**
	 * Allows a step in direction n when the 32-pixel cell ahead has a map flag of 0 or more,
	 * except from one flag-3 cell onto another; a mover already mid-step is always allowed.
	 */
	private static boolean canMove(final Mover mover, final int n) {
		if (mover.moving) {
			return true;
		}
		int x = mover.currentX;
		int y = mover.currentY;
		if (n == 0) {
			// Direction codes: 0 left, 1 right, 2 up, and any other value down.
			x -= 32;
		} else if (n == 1) {
			x += 32;
		} else if (n == 2) {
			y -= 32;
		} else {
			y += 32;
		}
		final int flagInMode = GameScreen.map.getFlagInMode(x, y);
		if (flagInMode >= 0
				&& (flagInMode != 3 || GameScreen.map.getFlagInMode(
						mover.currentX, mover.currentY) != 3)) {
			// Marks the step as begun, so later ticks skip this check until moving is cleared.
			mover.moving = true;
			return true;
		}
		return false;
	}

	/**
	 * Sets the velocity to the mover's speed along the direction and lets Mover.step apply it.
	 */
	private static void startMove(final Mover mover, final int n) {
		mover.velocityX = 0;
		mover.velocityY = 0;
		switch (n) {
		case 0: {
			mover.velocityX = -mover.speed;
			break;
		}
		case 1: {
			mover.velocityX = mover.speed;
			break;
		}
		case 2: {
			mover.velocityY = -mover.speed;
			break;
		}
		case 3: {
			mover.velocityY = mover.speed;
			break;
		}
		}
		mover.step();
	}

	/**
	 * Map attributes 1 and 2 mark corners that turn the mover opposite ways, and a reversed mover
	 * takes the other turn; e.g. attribute 1, not reversed, turns up into left and left into down.
	 * Any other attribute keeps the direction, and the walking frame is reset in every case.
	 */
	private void turnAtCorner(final Mover mover, final int n) {
		switch (GameScreen.map.getAttribute(mover.currentX, mover.currentY)) {
		case 1: {
			if (mover.reversed) {
				if (n == 2) {
					mover.direction = 1;
					break;
				}
				if (n == 3) {
					mover.direction = 0;
					break;
				}
				if (n == 0) {
					mover.direction = 2;
					break;
				}
				mover.direction = 3;
				break;
			} else {
				if (n == 2) {
					mover.direction = 0;
					break;
				}
				if (n == 3) {
					mover.direction = 1;
					break;
				}
				if (n == 0) {
					mover.direction = 3;
					break;
				}
				mover.direction = 2;
				break;
			}
		}
		case 2: {
			if (mover.reversed) {
				if (n == 2) {
					mover.direction = 0;
					break;
				}
				if (n == 3) {
					mover.direction = 1;
					break;
				}
				if (n == 0) {
					mover.direction = 3;
					break;
				}
				mover.direction = 2;
				break;
			} else {
				if (n == 2) {
					mover.direction = 1;
					break;
				}
				if (n == 3) {
					mover.direction = 0;
					break;
				}
				if (n == 0) {
					mover.direction = 2;
					break;
				}
				mover.direction = 3;
				break;
			}
		}
		}
		this.setPlayerFrame(mover, mover.direction + 4);
	}

	/**
	 * A mover counts as bankrupt when both cash and deposit are zero or less.
	 */
	private static boolean isBankrupt(final Mover mover) {
		return mover.cash <= 0 && mover.deposit <= 0;
	}

	/**
	 * Marks the outgoing player bankrupt if they are broke, moves to the next slot with
	 * wrap-around, applies stay and turtle counters, resets per-turn flags and points the view at
	 * the new player.
	 */
	private void nextTurn() {
		if (isBankrupt(GameScreen.players[GameScreen.currentPlayer])) {
			// Action 21 is the bankrupt frame, so the bankrupt message is shown only the first
			// time.
			if (GameScreen.players[GameScreen.currentPlayer].action != 21) {
				GameScreen.players[GameScreen.currentPlayer].bankrupt = true;
				this.setPlayerFrame(GameScreen.players[GameScreen.currentPlayer],21);
				GameScreen.message = new StringBuffer(String.valueOf(this.playerNames[GameScreen.players[GameScreen.currentPlayer].character])).append("已经破产了").toString();
				showMessage((byte) GAME);
			}
		}
		++GameScreen.currentPlayer;
		if (GameScreen.currentPlayer > GameScreen.players.length - 1) {
			GameScreen.currentPlayer = 0;
		}
		// A staying mover does not roll: pendingMove with the dice hidden makes advanceAnim walk
		// zero tiles and land again, and when the count reaches zero the stay frames end.
		if (GameScreen.players[GameScreen.currentPlayer].stayTurns > 0) {
			this.pendingMove = true;
			this.diceSprite.visible = false;
			--GameScreen.players[GameScreen.currentPlayer].stayTurns;
			if (GameScreen.players[GameScreen.currentPlayer].stayTurns == 0) {
				GameScreen.players[GameScreen.currentPlayer].stayFrames = 0;
				this.setPlayerFrame(GameScreen.players[GameScreen.currentPlayer],GameScreen.players[GameScreen.currentPlayer].direction + 0);
			}
		} else if (GameScreen.players[GameScreen.currentPlayer].turtleTurns > 0) {
			// Counted down at the start of each of the mover's turns and read at roll time, so a 4
			// set before a turn starts gives one-step rolls on the next three turns and a normal
			// roll on the fourth.
			--GameScreen.players[GameScreen.currentPlayer].turtleTurns;
			if (GameScreen.players[GameScreen.currentPlayer].turtleTurns == 0) {
				GameScreen.players[GameScreen.currentPlayer].turtleFrames = 0;
				this.setPlayerFrame(GameScreen.players[GameScreen.currentPlayer],GameScreen.players[GameScreen.currentPlayer].direction + 0);
			}
		}
		GameScreen.players[GameScreen.currentPlayer].done = false;
		GameScreen.players[GameScreen.currentPlayer].usedCard = false;
		GameScreen.map.arrived = false;
		this.itemMenu.active = true;
		this.itemMenu.cursor = 0;
		GameScreen.map.follow(GameScreen.players[GameScreen.currentPlayer],false);
		GameScreen.map.update();
	}

	/**
	 * Swaps left with right and up with down, and flips reversed so later corners turn the other
	 * way.
	 */
	private void reverseDirection(final Mover mover) {
		switch (mover.direction) {
		case 0: {
			mover.direction = 1;
			break;
		}
		case 1: {
			mover.direction = 0;
			break;
		}
		case 2: {
			mover.direction = 3;
			break;
		}
		case 3: {
			mover.direction = 2;
			break;
		}
		}
		mover.reversed = !mover.reversed;
		this.setPlayerFrame(mover, mover.direction + 0);
	}

	// 打乱数组后把指定值换到首位
	private static void shuffleTo(final int[] array, final int n) {
		// Fisher-Yates shuffle: each pass swaps the last unshuffled item with a random one among
		// the first i; the second loop then swaps the first occurrence of n into index 0, and with
		// no n the array stays shuffled.
		for (int i = array.length; i > 0; --i) {
			final int abs = Math.abs(GameScreen.random.nextInt());
			final int n4 = array[abs % i];
			array[abs % i] = array[i - 1];
			array[i - 1] = n4;
		}
		for (int j = 0; j < array.length; ++j) {
			if (array[j] == n) {
				final int n5 = array[j];
				array[j] = array[0];
				array[0] = n5;
				break;
			}
		}
	}

	/**
	 * Begins a switch through the loading screen; the music stops until leaveLoading and keys are
	 * blocked by busy.
	 */
	private void loadLoadingScreen() {
		GameScreen.ready = false;
		if (this.bgMusic != null) {
			this.bgMusic.stop();
		}
		this.loadingImage = loadImage("/Image/loading.png");
		GameScreen.screen = LOADING;
		new LoaderThread(Main.canvas);
		this.busy = true;
	}

	private void leaveLoading() {
		this.loadingImage = null;
		this.busy = false;
		if (this.bgMusic != null) {
			this.bgMusic.play();
		}
		System.gc();
	}

	private void openMainMenu() {
		// The main menu is entered through the intro state 4, which loads the same images.
		GameScreen.nextScreen = 4;
		this.loadLoadingScreen();
	}

	private void openSelectPlayer() {
		GameScreen.nextScreen = SELECTPLAYER;
		this.loadLoadingScreen();
	}

	private void openSelectMap() {
		GameScreen.nextScreen = SELECTMAP;
		this.loadLoadingScreen();
	}

	private void openGame() {
		GameScreen.nextScreen = GAME;
		this.loadLoadingScreen();
	}

	private void showWinScreen() {
		this.gameWinImage = loadImage("/Image/gameWin.png");
		// Run stops the game logic once screen is an end state, and the next key returns to the
		// main menu.
		GameScreen.screen = GAMEWIN;
	}

	private void showGameOver() {
		this.gameOverImage = loadImage("/Image/gameOver.png");
		GameScreen.screen = GAMEOVER;
	}

	/**
	 * The three entries are handled in onItemSelected: 0 deposit, 1 withdraw, 2 leave.
	 */
	private void openBankMenu() {
		this.bankMenuBg = loadImage("/Image/bankMenuBg.png");
		this.bankMenu = new ScrollList(new Image[3], 4, 4, 3, 1);
		GameScreen.screen = BANK;
	}

	/**
	 * Leaving the bank menu passes the turn.
	 */
	private void closeBankMenu() {
		this.bankMenuBg = null;
		this.bankMenu = null;
		this.nextTurn();
		GameScreen.screen = GAME;
	}

	/**
	 * Starts the editor at zero with the cursor on the units digit; n 0 deposits and shows cash,
	 * any other n withdraws and shows the deposit.
	 */
	private void openBank(final int n) {
		this.bankMenuBg = null;
		this.bankMenu = null;
		this.bankBg = loadImage("/Image/bankBg.png");
		this.bankPointImage = loadImage("/Image/bankPoint.png");
		this.bankDigits = new int[7];
		this.bankCursor = this.bankDigits.length - 1;
		if (n == 0) {
			this.bankAmount = GameScreen.players[GameScreen.currentPlayer].cash;
			this.bankDeposit = true;
		} else {
			this.bankAmount = GameScreen.players[GameScreen.currentPlayer].deposit;
			this.bankDeposit = false;
		}
		GameScreen.screen = USEBANK;
	}

	/**
	 * Every way out of the editor, cancel included, passes the turn.
	 */
	private void closeBank() {
		this.bankBg = null;
		this.bankPointImage = null;
		this.bankDigits = null;
		this.bankCursor = 0;
		this.nextTurn();
		GameScreen.screen = GAME;
	}

	// 七位数字按位拼成金额
	private static int bankValueOf(final int[] array) {
		int n = 0;
		for (int i = 0; i < array.length; ++i) {
			if (i != 0) {
				n += array[i] * (1000000 / powerOfTen(i));
			} else {
				n += array[i] * 1000000;
			}
		}
		return n;
	}

	/**
	 * Returns 10 to the power n by repeated multiplication; n 0 gives 1.
	 */
	private static int powerOfTen(final int n) {
		int n2 = 1;
		for (int i = 0; i < n; ++i) {
			n2 *= 10;
		}
		return n2;
	}

	/**
	 * Left-pads to seven digits for drawNumber, e.g. 12000 becomes "0012000"; values of 1000000 or
	 * more are unchanged.
	 */
	private static String padNumber(final int n) {
		String string = String.valueOf(n);
		if (n < 10) {
			string = "000000" + string;
		} else if (n < 100) {
			string = "00000" + string;
		} else if (n < 1000) {
			string = "0000" + string;
		} else if (n < 10000) {
			string = "000" + string;
		} else if (n < 100000) {
			string = "00" + string;
		} else if (n < 1000000) {
			string = "0" + string;
		}
		return string;
	}

	/**
	 * One cart slot per card image, all at zero, so each shop visit starts with an empty cart.
	 */
	private void openShop() {
		this.shopBg = loadImage("/Image/shopBg.png");
		this.cartCounts = new int[this.goodsImages.length];
		this.shopMenu = new ScrollList(this.goodsImages, 4, 4, 3, 1);
		GameScreen.screen = SHOP;
	}

	/**
	 * Buying and cancelling both close the shop and pass the turn.
	 */
	private void closeShop() {
		this.shopBg = null;
		this.shopMenu = null;
		this.nextTurn();
		GameScreen.screen = GAME;
	}

	/**
	 * Lists the current player's card entries in their stored order, so a list index is also an
	 * index into mover.cards; with no cards a message is shown instead.
	 */
	private void openCardMenu() {
		final int size = GameScreen.players[GameScreen.currentPlayer].cards.size();
		if (size > 0) {
			this.cardMenuBg = loadImage("/Image/cardMenuBg.png");
			final Image[] array = new Image[GameScreen.players[GameScreen.currentPlayer].cards.size()];
			for (int i = 0; i < array.length; ++i) {
				final CardEntry cardEntry = (CardEntry) GameScreen.players[GameScreen.currentPlayer].cards.elementAt(i);
				array[i] = this.goodsImages[cardEntry.type];
			}
			this.cardMenu = new ScrollList(array, 4, 4, 1, array.length);
			GameScreen.screen = CARDMENU;
		} else {
			GameScreen.message = "手中没有卡片！";
			showMessage((byte) GAME);
		}
	}

	/**
	 * Closing the card list returns to the board without passing the turn.
	 */
	private void closeCardMenu() {
		this.cardMenuBg = null;
		this.cardMenu = null;
		GameScreen.screen = GAME;
	}

	/**
	 * Two choices, 0 buy and 1 decline; confirmTimer delays a computer's answer.
	 */
	private void openBuyLand(final int n) {
		this.buyMenu = new ScrollList(new Image[2], 4, 4, 1, 2);
		this.dialogText = new StringBuffer("是否购买").append(this.landNames[n - 5]).append("?").toString();
		this.confirmTimer = 10;
		GameScreen.screen = BUYSKIP;
	}

	/**
	 * Ends the turn and hands over to the next player.
	 */
	private void skipTurn() {
		GameScreen.players[GameScreen.currentPlayer].done = true;
		this.buyMenu = null;
		this.nextTurn();
		GameScreen.screen = GAME;
	}

	/**
	 * Shows the text in message for 20 paint frames, then returns to pendingScreen.
	 */
	public static void showMessage(final byte pendingScreen) {
		GameScreen.messageTimer = 20;
		GameScreen.pendingScreen = pendingScreen;
		GameScreen.screen = MESSAGE;
	}

	/**
	 * Restores the saved state and drops any open buy or upgrade list.
	 */
	private void clearMessage() {
		this.upgradeMenu = null;
		this.buyMenu = null;
		GameScreen.messageTimer = 0;
		GameScreen.screen = GameScreen.pendingScreen;
		GameScreen.pendingScreen = -1;
	}

	/**
	 * Picks one of the speaker's three lines for their mood, wraps it to 215 pixels, sets a
	 * 20-frame timer and moves the view to the speaker; paint shows the bubble once the view
	 * arrives.
	 */
	private void showDialog(final Mover targetPlayer) {
		this.targetPlayer = targetPlayer;
		GameScreen.messageTimer = 20;
		final int n = GameScreen.screenWidth - 25;
		this.dialogueLines = wrapText(this.dialogTexts[this.targetPlayer.character][this.targetPlayer.mood][Math.abs(GameScreen.random.nextInt()) % 3],n,GameScreen.smallFont);
		GameScreen.map.arrived = false;
		GameScreen.map.follow(targetPlayer,false);
		GameScreen.map.update();
		GameScreen.screen = TALKDIALOG;
	}
	/**
	 * Clears the speaker's mood, then opens the next pending speaker if any; otherwise the view
	 * goes back to the current player and play resumes.
	 */
	private void closeDialogue(){
		this.targetPlayer.mood = -1;
        this.targetPlayer = null;
        this.dialogueLines = null;
        System.gc();
        for (int i = 0; i < GameScreen.players.length; ++i) {
            if (GameScreen.players[i].mood != -1) {
                showDialog(GameScreen.players[i]);
                return;
            }
        }
        map.arrived=false;
        map.follow(GameScreen.players[GameScreen.currentPlayer],false);
        map.update();
        GameScreen.screen=GAME;
	}
	/**
	 * Two choices, 0 upgrade and 1 decline, as in the buy prompt.
	 */
	private void openUpgradeConfirm(final int n) {
		this.upgradeMenu = new ScrollList(new Image[2], 4, 4, 1, 2);
		this.dialogText = new StringBuffer("是否升级").append(this.landNames[n - 5]).append("?").toString();
		GameScreen.screen = UPGRADESKIP;
	}

	/**
	 * Passes the turn; when the last upgradeBuilding went past level 3 the top-level message is
	 * shown instead of the board.
	 */
	private void closeBuildMenu() {
		this.upgradeMenu = null;
		this.nextTurn();
		GameScreen.screen = GAME;
		if (this.buildingLevel > 3) {
			GameScreen.message = "房屋己升至顶级";
			showMessage((byte) GAME);
		}
	}

	/**
	 * Returns the owning character of the plot on map cell n, or -1 when nobody owns it.
	 */
	private int findLandOwner(final int n) {
		for (int i = 0; i < this.lands.size(); ++i) {
			final LandPlot landPlot = (LandPlot) this.lands.elementAt(i);
			if (landPlot.tileIndex == n) {
				return landPlot.owner;
			}
		}
		return -1;
	}

	/**
	 * Returns the position in lands of the plot on map cell n, or -1.
	 */
	private int findPropertyIndex(final int n) {
		for (int i = 0; i < this.lands.size(); ++i) {
			if (((LandPlot) this.lands.elementAt(i)).tileIndex == n) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the slot holding character n, or -1.
	 */
	private static int findPlayerIndex(final int n) {
		for (int i = 0; i < GameScreen.players.length; ++i) {
			if (GameScreen.players[i].character == n) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Records a new plot at level 0 owned by the mover, places its house beside the road, charges
	 * the price and ends the mover's turn.
	 */
	private void buyLand(final Mover mover) {
		final LandPlot e = new LandPlot();
		e.landId = GameScreen.map.getTile(mover.currentX, mover.currentY);
		e.tileIndex = GameScreen.map.getTileIndex(mover.currentX, mover.currentY);
		e.level = 0;
		e.owner = mover.character;
		e.ownerSlot = mover.slot;
		// Map flag picks the neighbouring cell for the house: 0 above, 1 below, 2 left, 3 right.
		switch (GameScreen.map.getFlag(mover.currentX, mover.currentY)) {
		case 0: {
			e.x = mover.currentX;
			e.y = mover.currentY - GameScreen.map.tileHeight;
			break;
		}
		case 1: {
			e.x = mover.currentX;
			e.y = mover.currentY + GameScreen.map.tileHeight;
			break;
		}
		case 2: {
			e.x = mover.currentX - GameScreen.map.tileWidth;
			e.y = mover.currentY;
			break;
		}
		case 3: {
			e.x = mover.currentX + GameScreen.map.tileWidth;
			e.y = mover.currentY;
			break;
		}
		}
		e.x += 16;
		e.y += 32;
		// Every plot holds the same landSprite, so drawProperty sets its frame before each plot is
		// drawn.
		e.sprite = this.landSprite;
		e.sprite.visible = true;
		this.setPlayerFrame(e.sprite, e.ownerSlot * 4);
		addCash(mover,-this.landPrices[e.landId - 5]);
		this.lands.addElement(e);
		mover.done = true;
		GameScreen.message = new StringBuffer(String.valueOf(this.playerNames[mover.character])).append("购买了土地").toString();
		this.buyMenu = null;
		showMessage((byte) GAME);
		
	}

	/**
	 * Changes a plot's level by levels, clamped to 0..3, and records the unclamped result in
	 * buildingLevel; e.g. level 3 plus 1 records 4 and keeps 3. Cards pass a null mover and pay
	 * nothing, and an out-of-range result is not charged. If no plot exists at that cell the
	 * lookup throws and the catch leaves everything as it was.
	 */
	private void upgradeBuilding(final Mover mover, final int x, final int y, final int levels) {
		try {
			final int propertyIndex = this.findPropertyIndex(GameScreen.map.getTileIndex(x, y));
			LandPlot landPlot = (LandPlot) this.lands.elementAt(propertyIndex);
			landPlot.level += levels;
			this.buildingLevel = landPlot.level;
			if (landPlot.level > 3) {
				landPlot.level = 3;
			} else if (landPlot.level < 0) {
				landPlot.level = 0;
			}
			if (this.buildingLevel > 3) {
				return;
			}
			if (mover == null) {
				return;
			}
			if (levels > 0) {
				mover.mood = 0;
			}
			
			this.addCash(mover,-this.landPrices[landPlot.landId - 5]);
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds n to cash, clamping at 0; a total above 1000000 becomes 999999.
	 */
	private static void addCash(final Mover mover, final int n) {
		mover.cash += n;
		if (mover.cash < 0) {
			mover.cash = 0;
		} else if (mover.cash > 1000000) {
			mover.cash = 999999;
		}
	}

	/**
	 * Adds n to the bank deposit with the same limits as addCash.
	 */
	private static void addBankMoney(final Mover mover, final int n) {
		mover.deposit += n;
		if (mover.deposit < 0) {
			mover.deposit = 0;
		} else if (mover.deposit > 1000000) {
			mover.deposit = 999999;
		}
	}

	/**
	 * Takes the toll from cash first, then from the bank, and if both together fall short takes
	 * everything; the owner receives what was actually paid, e.g. toll 5000 with cash 3000 and
	 * deposit 10000 leaves cash 0 and deposit 8000. Nothing is paid to a bankrupt owner.
	 */
	private void payToll(final Mover payer, final Mover owner, int toll) {
		if (owner.bankrupt) {
			GameScreen.screen = GAME;
		} else {
			if (payer.cash >= toll) {
				addCash(payer,-toll);
			} else if (payer.deposit + payer.cash >= toll) {
				if (payer.cash <= 0) {
					addBankMoney(payer,-toll);
				} else {
					final int fromBank = toll - payer.cash;
					addCash(payer,-payer.cash);
					addBankMoney(payer,-fromBank);
				}
			} else {
				toll = payer.cash + payer.deposit;
				addCash(payer,-payer.cash);
				addBankMoney(payer,-payer.deposit);
			}
			addCash(owner,toll);
			GameScreen.message = new StringBuffer("支付过路费").append(toll)
					.toString();
			showMessage((byte) GAME);
		}
	}

	/**
	 * Base is the price times (level + 1), with level 4 counted as 3, multiplied by how many plots
	 * of the same land code the owner holds; e.g. price 400 at level 2 is 1200, and owning two
	 * such plots makes 2400.
	 */
	private int tollOf(final LandPlot landPlot) {
		int n = (landPlot.level == 4) ? (this.landPrices[landPlot.landId - 5] + this.landPrices[landPlot.landId - 5] * (landPlot.level - 1))
				: (this.landPrices[landPlot.landId - 5] + this.landPrices[landPlot.landId - 5] * landPlot.level);
		int n2 = 0;
		for (int i = 0; i < this.lands.size(); ++i) {
			final LandPlot landPlot2 = (LandPlot) this.lands.elementAt(i);
			if (landPlot2.landId == landPlot.landId && landPlot2.owner == landPlot.owner) {
				++n2;
			}
		}
		return n2 * n;
	}

	/**
	 * Stops the music, loads the panel and a five-entry list, and saves the current state for help
	 * to return to.
	 */
	private void openSystemPanel() {
		if (this.bgMusic != null) {
			this.bgMusic.stop();
		}
		this.systemMenuBg = loadImage("/Image/systemMenuBg.png");
		this.systemPoint = loadImage("/Image/systemPoint.png");
		this.systemSound = loadImage("/Image/systemSound.png");
		this.systemMenu = new ScrollList(new Image[5], 4, 4, 5, 1);
		GameScreen.previousScreen = GameScreen.screen;
		GameScreen.screen = SET;
	}

	/**
	 * Closing the panel always resumes the game state with music.
	 */
	private void closeSystemPanel() {
		this.bgMusic.play();
		this.systemMenuBg = null;
		this.systemPoint = null;
		this.systemSound = null;
		this.systemMenu = null;
		System.gc();
		GameScreen.screen = GAME;
	}

	/**
	 * Stops the music and remembers the state to resume.
	 */
	private void openPauseScreen() {
		if (this.bgMusic != null) {
			this.bgMusic.stop();
		}
		this.pauseImage = loadImage("/Image/pause.png");
		GameScreen.savedScreen = GameScreen.screen;
		GameScreen.screen = FREEZE;
	}

	private void closePauseScreen() {
		this.pauseImage = null;
		if (GameScreen.savedScreen != SET) {
			// Music is not restarted when resuming into the system panel, which keeps it stopped.
			this.bgMusic.play();
		}
		GameScreen.screen = GameScreen.savedScreen;
		GameScreen.savedScreen = -1;
	}

	/**
	 * Pauses when the canvas is hidden, unless it is already paused.
	 */
	public final void hideNotify() {
		if (GameScreen.screen != FREEZE) {
			this.openPauseScreen();
		}
	}

	/**
	 * Saves the current state so closeDice can return to it.
	 */
	private void openDice() {
		this.szImage = loadImage("/Image/sz.png");
		this.uiPointSz = loadImage("/Image/uiPoint.png");
		GameScreen.diceReturnScreen = GameScreen.screen;
		GameScreen.screen = DICE;
	}

	private void closeDice() {
		this.szImage = null;
		this.uiPointSz = null;
		GameScreen.screen = GameScreen.diceReturnScreen;
		GameScreen.diceReturnScreen = -1;
	}

	/**
	 * Handles a pick from any ScrollList, telling lists apart by identity.
	 */
	public final void onItemSelected(Object sender, int item) {
		if ((ScrollList) sender == this.mainMenu) {
			// Main menu entries: 0 start, 1 sound on or off, 2 help, 3 about, 4 exit prompt.
			switch (item) {
			case 0: {
				this.openSelectPlayer();
				break;
			}
			case 1: {
				GameScreen.soundOff = !GameScreen.soundOff;
				if (GameScreen.soundOff) {
					this.bgMusic.stop();
				} else {
					this.bgMusic.play();
				}
				break;
			}
			case 2:
			case 3: {
				// Item 2 shows helpTexts[0] and item 3 helpTexts[1], wrapped to 205 pixels; the
				// panel shows 10 lines and is clipped when there are more.
				this.helpImage = loadImage("/Image/help.png");
				final int n = GameScreen.screenWidth - 35;
				final String[] wrapText = wrapText(this.helpTexts[item - 2], n,
						GameScreen.smallFont);
				this.helpPanel = new ScrollList(wrapText, 5, 5, 10, 1,
						GameScreen.screenWidth);
				this.helpPanel.active = false;
				this.helpPanel.textColor = 16777215;
				if (wrapText.length > 10) {
					this.helpPanel.clipped = true;
				}
				GameScreen.previousScreen = GameScreen.screen;
				GameScreen.screen = 5;
				break;
			}
			case 4: {
				if (this.bgMusic != null) {
					this.bgMusic.stop();
				}

				GameScreen.screen = 8;
				break;
			}
			}
		} else if ((ScrollList) sender == this.systemMenu) {
			// System panel entries: 0 resume, 1 sound flag, 2 help, 3 main menu, 4 exit prompt.
			switch (item) {
			case 2: {
				this.helpImage = loadImage("/Image/help.png");
				final int n2 = GameScreen.screenWidth - 35;
				final String[] wrapText2 = wrapText(this.helpTexts[item - 2],
						n2, GameScreen.smallFont);
				(this.helpPanel = new ScrollList(wrapText2, 5, 5, 10, 1,
						GameScreen.screenWidth)).active = false;
				this.helpPanel.textColor = 16777215;
				if (wrapText2.length > 10) {
					this.helpPanel.clipped = true;
				}
				GameScreen.previousScreen = GameScreen.screen;
				GameScreen.screen = 5;
				break;
			}
			case 0: {
				this.closeSystemPanel();
				break;
			}
			case 1: {
				// Here only the flag changes; the music stays stopped while the panel is open.
				GameScreen.soundOff = !GameScreen.soundOff;
				break;
			}
			case 3: {
				this.openMainMenu();
				break;
			}
			case 4: {
				if (this.bgMusic != null) {
					this.bgMusic.stop();
				}
				GameScreen.screen = 30;
				break;
			}
			}
		} else if ((ScrollList) sender == this.itemMenu) {
			// Item bar entries: 0 roll the dice, 1 cards, 2 stock market.
			switch (item) {
			case 0: {
				// With a remote dice armed, the face picker opens first and the roll starts when
				// it is confirmed.
				if (GameScreen.diceActive) {
					this.openDice();
					break;
				}
				// The dice starts only while it is idle, the mover is standing and no steps
				// remain; the item bar is then disabled until nextTurn.
				if (this.diceSprite.getAction() == 0
						&& GameScreen.players[GameScreen.currentPlayer].getAction() <= 3
						&& GameScreen.players[GameScreen.currentPlayer].remainingSteps == 0) {
					this.itemMenu.cursor = -1;
					this.itemMenu.active = false;
					this.diceSprite.visible = true;
				}
				// Rolling resets the market visit counter once it has reached 5.
				if (StockScreen.pendingCount >= 5) {
					StockScreen.pendingCount = 0;
					break;
				}
				break;
			}
			case 1: {
				this.openCardMenu();
				break;
			}
			case 2: {
				System.out.println("StockMarket.closeShop:" + StockScreen.pendingCount);
				// The first four visits open the market; from the fifth it is closed until a roll
				// resets the counter.
				StockScreen.pendingCount++;
				if (StockScreen.pendingCount < 5) {
					this.stockScreen.loadImages();
					break;
				}
				GameScreen.message = "今日休市,欢迎明日再来!!";
				showMessage((byte) GAME);
				break;
			}
			}
		} else if ((ScrollList) sender == this.buyMenu) {
			switch (item) {
			case 0: {
				// Buying needs cash strictly greater than the price; either way the turn then
				// passes.
				if (GameScreen.players[GameScreen.currentPlayer].cash > this.landPrices[GameScreen.map.getTile(
						GameScreen.players[GameScreen.currentPlayer].currentX,
						GameScreen.players[GameScreen.currentPlayer].currentY) - 5]) {
					this.buyLand(GameScreen.players[GameScreen.currentPlayer]);
					this.skipTurn();
					break;
				}
				this.skipTurn();
				GameScreen.message = "现金不足";
				showMessage((byte) GAME);
				break;
			}
			case 1: {
				this.skipTurn();
				break;
			}
			}
		} else if ((ScrollList) sender == this.upgradeMenu) {
			switch (item) {
			case 0: {
				// Upgrading needs cash strictly greater than the land price; every answer passes
				// the turn.
				if (GameScreen.players[GameScreen.currentPlayer].cash > this.landPrices[GameScreen.map.getTile(
						GameScreen.players[GameScreen.currentPlayer].currentX,
						GameScreen.players[GameScreen.currentPlayer].currentY) - 5]) {
					this.upgradeBuilding(GameScreen.players[GameScreen.currentPlayer], GameScreen.players[GameScreen.currentPlayer].currentX, GameScreen.players[GameScreen.currentPlayer].currentY, 1);
					this.closeBuildMenu();
					return;
				}
				this.closeBuildMenu();
				GameScreen.message = "现金不足";
				showMessage((byte) GAME);
				break;
			}
			case 1: {
				this.closeBuildMenu();
				break;
			}
			}
		} else if ((ScrollList) sender == this.selectPlayerMenu) {
			// The chosen character takes slot 0 and two neighbours in the list become the rivals.
			GameScreen.selectedPlayer = item;
			this.chooseRivals(GameScreen.selectedPlayer);
			this.openSelectMap();
		} else if ((ScrollList) sender == this.selectMapMenu) {
			GameScreen.selectedMap = item;
			this.openGame();
		} else if ((ScrollList) sender == this.bankMenu) {
			switch (item) {
			case 0:
			case 1: {
				this.openBank(item);
				break;
			}
			case 2: {
				this.closeBankMenu();
				break;
			}
			}
		} else if ((ScrollList) sender == this.cardMenu) {
			// Land, demolish, build, red and remote dice cards act for the current player at once;
			// turn and turtle cards open a picker over all three slots, tax and stay cards a
			// picker over the two rivals.
			final CardEntry cardEntry = (CardEntry) GameScreen.players[GameScreen.currentPlayer].cards.elementAt(item);
			switch (cardEntry.type) {
			case 0: {
				this.useCard(GameScreen.players[GameScreen.currentPlayer], item);
				break;
			}
			case 1:
			case 5: {
				this.openCardUse(3, item);
				break;
			}
			case 2:
			case 3: {
				this.useCard(GameScreen.players[GameScreen.currentPlayer], item);
				break;
			}
			case 4: {
				this.openCardUse(2, item);
				break;
			}
			case 6:
			case 8: {
				this.useCard(GameScreen.players[GameScreen.currentPlayer], item);
				break;
			}
			case 7: {
				this.openCardUse(2, item);
				break;
			}
			}
		} else if ((ScrollList) sender == this.cardUseMenu) {
			// A picker row maps to players[row] for three rows or players[row + 1] for two,
			// skipping the human in slot 0.
			if (this.useCardCount == 3) {
				this.useCard(GameScreen.players[item], this.useCardIndex);
				this.closeCardUse();
			} else if (this.useCardCount == 2) {
				this.useCard(GameScreen.players[item + 1], this.useCardIndex);
				this.closeCardUse();
			}
		}
	}

	
	/**
	 * Plays the card at index n of the current player's list on target mover; a bankrupt target
	 * refuses it and the card is kept.
	 */
	private void useCard(final Mover mover, final int n) {
		final CardEntry cardEntry = (CardEntry) GameScreen.players[GameScreen.currentPlayer].cards.elementAt(n);
		if (mover.bankrupt) {
			GameScreen.screen = GAME;
			GameScreen.message = "无法用卡片";
			showMessage((byte) GAME);
			return;
		}
		switch (cardEntry.type) {
		case 0: {
			// Takes the plot under the target for the target; for the human, land with no owner or
			// already the target's returns to the card list with the card kept.
			final int tileIndex = GameScreen.map.getTileIndex(mover.currentX,mover.currentY);
			final int landOwner = this.findLandOwner(tileIndex);
			if (landOwner == -1 || landOwner == mover.character) {
				GameScreen.message = "无法用卡片";
				if (GameScreen.players[GameScreen.currentPlayer].character == GameScreen.selectedPlayer) {
					showMessage((byte) CARDMENU);
					return;
				}
				showMessage((byte) GAME);
				return;
			} else {
				GameScreen.players[GameScreen.currentPlayer].mood = 0;
				final LandPlot landPlot = (LandPlot) this.lands.elementAt(this.findPropertyIndex(GameScreen.map.getTileIndex(mover.currentX, mover.currentY)));
				landPlot.owner = mover.character;
				landPlot.ownerSlot = mover.slot;
				GameScreen.message = new StringBuffer(String.valueOf(this.playerNames[GameScreen.players[GameScreen.currentPlayer].character])).append("用了抢地卡").toString();
				showMessage((byte) GAME);
				this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
				return;
			}
		}
		case 1: {
			GameScreen.players[GameScreen.currentPlayer].mood = 0;
			mover.mood = 1;
			// Four turns of one-step rolls; turtleFrames 8 shifts the mover onto its turtle
			// animations.
			mover.turtleTurns = 4;
			mover.turtleFrames = 8;
			this.setPlayerFrame(mover, mover.direction + 0);
			GameScreen.message = new StringBuffer("对").append(this.playerNames[mover.character]).append("用了乌龟卡").toString();
			showMessage((byte) GAME);
			this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
			return;
		}
		case 2: {
			// Acts on the plot under the current player; demolish lowers it one level without
			// charge and is refused, keeping the card, when it is already at level 0.
			final int landOwner2 = this.findLandOwner(GameScreen.map.getTileIndex(GameScreen.players[GameScreen.currentPlayer].currentX, GameScreen.players[GameScreen.currentPlayer].currentY));
			if (landOwner2 == -1) {
				GameScreen.message = "无法用卡片";
				if (mover.character == GameScreen.selectedPlayer) {
					showMessage((byte) CARDMENU);
					return;
				}
				showMessage((byte) GAME);
				return;
			} else {
				GameScreen.players[GameScreen.currentPlayer].mood = 0;
				this.upgradeBuilding(null, GameScreen.players[GameScreen.currentPlayer].currentX, GameScreen.players[GameScreen.currentPlayer].currentY, -1);
				if (this.buildingLevel < 0) {
					GameScreen.message = "初级建筑无法用拆房卡";
					showMessage((byte) GAME);
					return;
				}
				GameScreen.message = new StringBuffer(String.valueOf(this.playerNames[GameScreen.players[GameScreen.currentPlayer].character])).append("用了拆房卡").toString();
				showMessage((byte) GAME);
				this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
				return;
			}
		}
		case 3: {
			final int landOwner3 = this.findLandOwner(GameScreen.map.getTileIndex(GameScreen.players[GameScreen.currentPlayer].currentX, GameScreen.players[GameScreen.currentPlayer].currentY));
			if (landOwner3 == -1) {
				GameScreen.message = "无法用卡片";
				if (mover.character == GameScreen.selectedPlayer) {
					showMessage((byte) CARDMENU);
					return;
				}
				showMessage((byte) GAME);
				return;
			} else {
				GameScreen.players[GameScreen.currentPlayer].mood = 0;
				// Raises the plot one level without charge and is refused, keeping the card, when
				// it is already at the top level.
				this.upgradeBuilding(null, GameScreen.players[GameScreen.currentPlayer].currentX, GameScreen.players[GameScreen.currentPlayer].currentY, 1);
				if (this.buildingLevel > 3) {
					GameScreen.message = "顶级无法用建房卡";
					showMessage((byte) GAME);
					return;
				}
				GameScreen.message = new StringBuffer(String.valueOf(this.playerNames[GameScreen.players[GameScreen.currentPlayer].character])).append("用了建房卡").toString();
				showMessage((byte) GAME);
				this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
				return;
			}
		}
		case 4: {
			GameScreen.players[GameScreen.currentPlayer].mood = 0;
			mover.mood = 1;
			// Takes a tenth of the target's cash, rounded down, e.g. 15000 gives 1500; used on
			// oneself it changes nothing.
			final int n2 = mover.cash / 10;
			this.addCash(GameScreen.players[GameScreen.currentPlayer], n2);
			this.addCash(mover, -n2);
			GameScreen.message = new StringBuffer("对").append(this.playerNames[mover.character]).append("用查税卡").append("获得").append(n2).toString();
			showMessage((byte) GAME);
			this.removeCard(GameScreen.players[GameScreen.currentPlayer],cardEntry.type);
			return;
		}
		case 5: {
			GameScreen.players[GameScreen.currentPlayer].mood = 0;
			this.reverseDirection(mover);
			GameScreen.message = new StringBuffer("对").append(this.playerNames[mover.character]).append("用了转向卡").toString();
			showMessage((byte) GAME);
			this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
			return;
		}
		case 6: {
			GameScreen.redCardActive = true;
			GameScreen.message = "用了红卡";
			showMessage((byte) GAME);
			this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
			return;
		}
		case 7: {
			// Three turns without moving; stayFrames 16 shifts the mover onto its staying
			// animations.
			mover.stayTurns = 3;
			mover.stayFrames = 16;
			this.setPlayerFrame(mover, mover.direction + 0);
			GameScreen.message = new StringBuffer("对").append(this.playerNames[mover.character]).append("用了停留卡").toString();
			showMessage((byte) GAME);
			this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
			return;
		}
		case 8: {
			// The remote dice stays armed until the next roll uses spinIndex.
			GameScreen.diceActive = true;
			GameScreen.message = "点击骰子开始遥控";
			showMessage((byte) GAME);
			this.removeCard(GameScreen.players[GameScreen.currentPlayer], cardEntry.type);
			break;
		}
		}
	}

	/**
	 * One of five outcomes with an amount of 100 to 900 in hundreds: 0, 2 and 3 add cash and 1 and
	 * 4 take it, with the mood set to match; the turn is over either way.
	 */
	private void drawLottery() {
		final int abs = Math.abs(GameScreen.random.nextInt() % 5);
		final int n = (Math.abs(GameScreen.random.nextInt() % 9) + 1) * 100;
		GameScreen.players[GameScreen.currentPlayer].done = true;
		switch (abs) {
		case 0: {
			GameScreen.players[GameScreen.currentPlayer].mood = 0;
			GameScreen.message = new StringBuffer("彩票中奖获得").append(n).toString();
			this.addCash(GameScreen.players[GameScreen.currentPlayer], n);
			showMessage((byte) GAME);
			break;
		}
		case 1: {
			GameScreen.players[GameScreen.currentPlayer].mood = 1;
			GameScreen.message = new StringBuffer("路遇小偷损失").append(n).toString();
			this.addCash(GameScreen.players[GameScreen.currentPlayer], -n);
			showMessage((byte) GAME);
			break;
		}
		case 2: {
			GameScreen.players[GameScreen.currentPlayer].mood = 0;
			GameScreen.message = new StringBuffer("接受不明遗产获得").append(n).toString();
			this.addCash(GameScreen.players[GameScreen.currentPlayer], n);
			showMessage((byte) GAME);
			break;
		}
		case 3: {
			GameScreen.players[GameScreen.currentPlayer].mood = 0;
			GameScreen.message = new StringBuffer("捡到").append(n).toString();
			this.addCash(GameScreen.players[GameScreen.currentPlayer], n);
			showMessage((byte) GAME);
			break;
		}
		case 4: {
			GameScreen.players[GameScreen.currentPlayer].mood = 1;
			GameScreen.message = new StringBuffer("偶遇强盗损失").append(n).toString();
			this.addCash(GameScreen.players[GameScreen.currentPlayer], -n);
			showMessage((byte) GAME);
			break;
		}
		}
	}

	private void drawRandomEvent() {
		GameScreen.players[GameScreen.currentPlayer].mood = 0;
		// Gives one random card; when that type is already at 9 addCard keeps the count and the
		// message still names the card.
		final int abs = Math.abs(GameScreen.random.nextInt() % this.cardNames.length);
		this.addCard(GameScreen.players[GameScreen.currentPlayer], abs, 1);
		GameScreen.message = new StringBuffer("获得").append(this.cardNames[abs]).toString();
		GameScreen.players[GameScreen.currentPlayer].done = true;
		showMessage((byte) GAME);
	}

	private void openCardUse(final int n, final int useCardIndex) {
		// A picker of n rows; cardUseImages holds the normal and highlighted row backgrounds.
		final Image[] array = new Image[n];
		this.cardUseImages = new Image[2];
		for (int i = 0; i < this.cardUseImages.length; ++i) {
			this.cardUseImages[i] = loadImage("/Image/cardUse" + i + ".png");
		}
		this.cardUseMenu = new ScrollList(array, 4, 4, array.length, 1);
		this.useCardIndex = useCardIndex;
		this.useCardCount = n;
		GameScreen.screen = CARDUSE;
	}

	/**
	 * Clears only the picker; useCard has already chosen the next state through showMessage.
	 */
	private void closeCardUse() {
		this.cardUseMenu = null;
		this.cardUseImages = null;
		this.useCardIndex = -1;
		this.useCardCount = -1;
	}

	/**
	 * Builds a seat for character n in slot frame: its sprite pair, one card of every type plus a
	 * bonus turtle or build card for characters 1 to 4 (so character 1 starts with two turtle
	 * cards), 15000 cash, 30000 in the bank, and the map's start cell and facing for the slot.
	 */
	private Mover createPlayer(final int n, final int frame) {
		final Mover mover = new Mover();
		mover.character = n;
		mover.slot = frame;
		switch (n) {
		case 0: {
			mover.resources = new int[] {0, 1 };
			break;
		}
		case 1: {
			mover.resources = new int[] {2, 3 };
			addCard(mover, 1, 1);
			break;
		}
		case 2: {
			mover.resources = new int[] {4, 5 };
			addCard(mover, 3, 1);
			break;
		}
		case 3: {
			mover.resources = new int[] {10, 11 };
			addCard(mover, 1, 1);
			break;
		}
		case 4: {
			mover.resources = new int[] {12, 13 };
			addCard(mover, 3, 1);
			break;
		}
		}
		addCard(mover, 0, 1);
		addCard(mover, 1, 1);
		addCard(mover, 2, 1);
		addCard(mover, 3, 1);
		addCard(mover, 4, 1);
		addCard(mover, 5, 1);
		addCard(mover, 6, 1);
		addCard(mover, 7, 1);
		addCard(mover, 8, 1);
		loadSprites(mover.resources);
		mover.cash = 15000;
		mover.deposit = 30000;
		mover.currentX = 32 * this.tilePositions[GameScreen.selectedMap][frame][0];
		mover.currentY = 32 * this.tilePositions[GameScreen.selectedMap][frame][1];
		mover.direction = this.startDirections[GameScreen.selectedMap][frame];
		this.setPlayerFrame(mover, mover.direction + 0);
		mover.speed = 4;
		return mover;
	}

	/**
	 * Frees every screen's images, loads those for screen and sets ready; run then leaves LOADING.
	 */
	public final void loadScreen(final int screen) {
		this.releaseGameImages();
		switch (screen) {
		// Intro and main menu share images; the menu list has five entries.
		case 4: {
			this.introFrame = 0;
			this.pressKey = loadImage("/Image/pressKey.png");
			this.mainBg = loadImage("/Image/flash/mainBg.png");
			this.mainFg = loadImage("/Image/flash/mainFg.png");
			this.mainBoy = loadImage("/Image/flash/MainBoy.png");
			this.mainGirl = loadImage("/Image/flash/MainGirl.png");
			this.mainStar = loadImage("/Image/flash/MainStar.png");
			this.mainSz = loadImage("/Image/flash/MainSZ.png");
			this.flashFrames = new Image[4];
			for (int i = 1; i < this.flashFrames.length; ++i) {
				this.flashFrames[i] = loadImage("/Image/flash/" + i + ".png");
			}
			this.animTick = 0;
			this.mainMenuText = loadImage("/Image/mainMenuText.png");
			this.mainMenuFg = loadImage("/Image/mainMenuFg.png");
			this.mainMenuSound = loadImage("/Image/mainMenuSound.png");
			bgMusic.play();
			this.mainMenu = new ScrollList(new Image[5], 0, 0, 5, 1);
			break;
		}
		case GAME: {
			GameScreen.map = new MapRenderer(this);
			map.load("/Image/map.png", new StringBuffer("/Image/map").append(GameScreen.selectedMap).append(".bin").toString(), 0);
			// The human's character moves to slot 0 while the rivals' order is random.
			shuffleTo(GameScreen.playerOrder, GameScreen.selectedPlayer);
			StockScreen.holdings = new int[StockScreen.holdings.length];
			GameScreen.players = new Mover[3];
			this.playerImages = new Image[6];
			int i = 0;
			try {
				while (i < GameScreen.players.length) {
					GameScreen.players[i] = this.createPlayer(GameScreen.playerOrder[i], i);
					// Two portraits per slot at slot*2 and slot*2 + 1, picked by mood when a
					// speech bubble is drawn.
					this.playerImages[i * 2] = loadImage("/Image/0" + GameScreen.players[i].character + "0" + ".png");
					this.playerImages[i * 2 + 1] = loadImage("/Image/0" + GameScreen.players[i].character + "1" + ".png");
					++i;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Starting on the last slot makes the nextTurn call below wrap to slot 0, so the human
			// moves first.
			GameScreen.currentPlayer = GameScreen.players.length - 1;
			this.uiBgUp = loadImage("/Image/UiBgUP.png");
			this.uiFgUp = loadImage("/Image/UiFgUP.png");
			this.uiPoint = loadImage("/Image/uiPoint.png");
			this.uiBgDown = loadImage("/Image/UiBgDown.png");
			this.ynImage = loadImage("/Image/yn.png");
			this.ynPoint = loadImage("/Image/ynPoint.png");
			this.moneyNumImage = loadImage("/Image/moneyNum.png");
			this.messageBg = loadImage("/Image/showMessageBg.png");
			this.sayBg = loadImage("/Image/sayBg.png");
			
			loadImage("/Image/m.png");
			// The dice sprite uses resources 6 and 7 and is drawn in screen coordinates at the
			// centre.
			this.diceSprite = new Mover(new int[] { 6, 7 });
			this.diceSprite.currentX = GameScreen.screenWidth / 2;
			this.diceSprite.currentY = GameScreen.screenHeight / 2;
			loadSprites(this.diceSprite.resources);
			this.diceSprite.visible = false;
			// One house sprite, resources 8 and 9, is shared by every plot.
			this.landSprite = new Mover(new int[] { 8, 9 });
			loadSprites(this.landSprite.resources);
			this.goodsImages = new Image[9];
			for (int j = 0; j < this.goodsImages.length; ++j) {
				this.goodsImages[j] = loadImage("/Image/goods" + j + ".png");
			}
			// Three entries, matching the three icons drawn on the top bar.
			this.itemMenu = new ScrollList(new Image[3], 4, 4, 1, 3);
			this.nextTurn();
			break;
		}
		case SELECTMAP: {
			this.selectBg = loadImage("/Image/selectBg.png");
			this.selectMapBg = loadImage("/Image/selectMapBg.png");
			this.selectMapFg = loadImage("/Image/selectMapFg.png");
			this.selectMapPoint = loadImage("/Image/selectMapPoint.png");
			this.selectMapFgFrames = new Image[5];
			for (int k = 0; k < this.selectMapFgFrames.length; ++k) {
				this.selectMapFgFrames[k] = loadImage("/Image/selectMapFg"+(k+1) + ".png");
			}
			this.selectMapMenu = new ScrollList(this.selectMapFgFrames, 4, 4,
					1, 5);
			break;
		}
		case SELECTPLAYER: {
			// Five display figures, one per character, animated in run and drawn in paint.
			GameScreen.players = new Mover[5];
			this.selectBg = loadImage("/Image/selectBg.png");
			this.selectPlayerBg = loadImage("/Image/selectPlayerBg.png");
			this.selectPlayerFg = loadImage("/Image/selectPlayerFg.png");
			this.selectPlayerRect = loadImage("/Image/selectPlayerRect.png");
			GameScreen.players[0] = new Mover(new int[] { 0, 1 });
			GameScreen.players[1] = new Mover(new int[] { 2, 3 });
			GameScreen.players[2] = new Mover(new int[] { 4, 5 });
			GameScreen.players[3] = new Mover(new int[] { 10, 11 });
			GameScreen.players[4] = new Mover(new int[] { 12, 13 });
			loadSprites(GameScreen.players[0].resources);
			loadSprites(GameScreen.players[1].resources);
			loadSprites(GameScreen.players[2].resources);
			loadSprites(GameScreen.players[3].resources);
			loadSprites(GameScreen.players[4].resources);
			this.headBg = loadImage("/Image/headBg.png");
			this.headImages = new Image[GameScreen.players.length];
			for (int l = 0; l < GameScreen.players.length; ++l) {
				this.headImages[l] = loadImage("/Image/0" + l + "0.png");
			}
			this.selectPlayerMenu = new ScrollList(new Image[5], 4, 4, 1, 5);
			this.animTick = 0;
			break;
		}
		}
		GameScreen.ready = true;
	}

	/**
	 * Makes sure every image and sprite-data entry of a mover is in the cache.
	 */
	private static void loadSprites(final int[] array) {
		for (int i = 0; i < array.length; ++i) {
				loadResource(array[i]);
		}
	}

	/**
	 * Drops every cached image and sprite sheet, so the next draw reloads them.
	 */
	private static void clearImageCache() {
		for (int i = 0; i < GameScreen.resourceCache.length; ++i) {
			GameScreen.resourceCache[i] = null;
		}
	}

	/**
	 * Loads entry index on first use, as an Image for a .png name or as LevelData for a .bin name,
	 * and returns the cached object.
	 */
	private static Object loadResource(final int index) {
		if (GameScreen.resourceCache[index] == null) {
			final String s = GameScreen.resourceNames[index];
			if (s.endsWith("png")) {
				GameScreen.resourceCache[index] = loadImage("/Image/"
						+ GameScreen.resourceNames[index]);
			} else if (s.endsWith("bin")) {
				GameScreen.resourceCache[index] = loadSpriteSheet("/Image/"
						+ GameScreen.resourceNames[index]);
			}
		}
		return GameScreen.resourceCache[index];
	}

	/**
	 * Returns the sprite data of a resources array, its last entry; that entry must already be in
	 * the cache.
	 */
	private static LevelData getSpriteData(final int[] array) {
		return (LevelData) GameScreen.resourceCache[array[array.length - 1]];
	}

	/**
	 * Returns null when the image cannot be created, after printing the path.
	 */
	public static Image loadImage(final String s) {
		Image image = null;
		try {
			image = Image.createImage(s);
		} catch (Exception ex) {
			System.out.println(String.valueOf(s) + " Not Add!");
		}
		return image;
	}

	/**
	 * Reads a sprite sheet: nine header fields, then image names, modules, frames and animations.
	 * Field widths come from header codes read by readPacked: the module count, frame count and
	 * animation count, plus the width codes for module values, boxes, frame offsets, frame indexes
	 * and animation boxes.
	 */
	private static LevelData loadSpriteSheet(final String s) {
		LevelData levelData = null;
		try {
			levelData = new LevelData();
			final DataInputStream openStream = new DataInputStream(s.getClass().getResourceAsStream(s));
			final int packed = readPacked(openStream, 0, true);
			final int packed2 = readPacked(openStream, 0, true);
			final int packed3 = readPacked(openStream, 1, true);
			final int packed4 = readPacked(openStream, 0, true);
			final int packed5 = readPacked(openStream, 1, true);
			final int packed6 = readPacked(openStream, 0, true);
			final int packed7 = readPacked(openStream, 0, true);
			final int packed8 = readPacked(openStream, 1, true);
			final int packed9 = readPacked(openStream, 0, true);
			levelData.imageNames = new String[packed];
			for (int i = 0; i < packed; ++i) {
				levelData.imageNames[i] = openStream.readUTF();
			}
			// Five values per module, used by drawSpriteFrame as image index, source x, source y,
			// width and height.
			levelData.modules = new short[packed3 * 5];
			for (int j = 0; j < packed3 * 5; ++j) {
				levelData.modules[j] = (short) readPacked(openStream, packed2, true);
			}
			levelData.frames = new short[packed5][];
			levelData.primaryBoxes = new short[packed5][];
			levelData.secondaryBoxes = new short[packed5][];
			for (int k = 0; k < packed5; ++k) {
				// The frame's flag byte says whether a primary box (high nibble) and a secondary
				// box (low nibble) of four values follow; missing boxes stay zero.
				final int packed10 = readPacked(openStream, 0, false);
				levelData.primaryBoxes[k] = new short[4];
				levelData.secondaryBoxes[k] = new short[4];
				if ((packed10 >> 4 & 0xFF) > 0) {
					for (int l = 0; l < 4; ++l) {
						levelData.primaryBoxes[k][l] = (short) readPacked(openStream, packed4, false);
					}
				}
				if ((packed10 & 0xF) > 0) {
					for (int n2 = 0; n2 < 4; ++n2) {
						levelData.secondaryBoxes[k][n2] = (short) readPacked(openStream, packed4, false);
					}
				}
				// Four values per part: flags read as an unsigned byte, then module index and x
				// and y offsets.
				final int packed11 = readPacked(openStream, 1, true);
				levelData.frames[k] = new short[packed11 * 4];
				for (int n3 = 0; n3 < packed11 * 4; ++n3) {
					if (n3 % 4 == 0) {
						levelData.frames[k][n3] = (short) readPacked(openStream, 0, true);
					} else {
						levelData.frames[k][n3] = (short) readPacked(openStream, packed6, false);
					}
				}
			}
			levelData.animations = new short[packed8][];
			levelData.animationLengths = new byte[packed8];
			levelData.animationBoxes = new byte[packed8 * 4];
			for (int n4 = 0; n4 < packed8; ++n4) {
				// Each animation is its length, pairs of frame index and duration, then an
				// optional four-value box when a non-zero marker byte precedes it.
				final int packed12 = readPacked(openStream, 1, false);
				levelData.animationLengths[n4] = (byte) packed12;
				levelData.animations[n4] = new short[packed12 * 2];
				for (int n5 = 0; n5 < packed12; ++n5) {
					levelData.animations[n4][n5 * 2] = (short) readPacked(openStream,
							packed7, false);
					levelData.animations[n4][n5 * 2 + 1] = (short) readPacked(
							openStream, 0, false);
				}
				final int packed13 = readPacked(openStream, 0, false);
				if (packed13 != 0) {
					for (int n6 = 0; n6 < 4; ++n6) {
						levelData.animationBoxes[n4 * 4 + n6] = (byte) readPacked(
								openStream, packed9, false);
					}
				}
			}
			openStream.close();
			System.gc();
			return levelData;
		} catch (Exception ex) {
			System.out.println("IOException " + s);
		}
		return levelData;
	}

	/**
	 * Width code n picks the field size: 0 a byte, 1 a short, anything else an int; b reads the
	 * byte or short unsigned.
	 */
	private static int readPacked(final DataInputStream dataInputStream,
			final int n, final boolean b) throws IOException {
		if (n == 0) {
			if (b) {
				return dataInputStream.readUnsignedByte();
			}
			return dataInputStream.readByte();
		} else if (n == 1) {
			if (b) {
				return dataInputStream.readUnsignedShort();
			}
			return dataInputStream.readShort();
		} else {
			return dataInputStream.readInt();
		}
	}

	/**
	 * Drops every loaded image, list, plot, player and cached sprite so only the next screen's
	 * images stay in memory.
	 */
	private void releaseGameImages() {
		GameScreen.map = null;
		this.logoImages = null;
		this.mainBg = null;
		this.mainFg = null;
		this.soundIcon = null;
		this.mainMenuText = null;
		this.mainMenuFg = null;
		this.pressKey = null;
		this.mainMenuSound = null;
		this.mainBoy = null;
		this.mainGirl = null;
		this.mainStar = null;
		this.mainSz = null;
		this.flashFrames = null;
		this.selectPlayerBg = null;
		this.selectBg = null;
		this.selectPlayerRect = null;
		this.headBg = null;
		this.gameWinImage = null;
		this.gameOverImage = null;
		this.helpImage = null;
		this.selectMapFgFrames = null;
		this.uiBgUp = null;
		this.uiFgUp = null;
		this.uiPoint = null;
		this.uiBgDown = null;
		this.ynImage = null;
		this.ynPoint = null;
		this.bankMenuBg = null;
		this.bankBg = null;
		this.moneyNumImage = null;
		this.bankPointImage = null;
		this.shopBg = null;
		this.goodsImages = null;
		this.cardMenuBg = null;
		this.selectPlayerFg = null;
		this.selectMapBg = null;
		this.selectMapFg = null;
		this.lands.removeAllElements();
		this.introParticles.removeAllElements();
		GameScreen.players = null;
		this.mainMenu = null;
		this.selectPlayerMenu = null;
		this.selectMapMenu = null;
		this.messageBg = null;
		this.cardUseImages = null;
		this.playerImages = null;
		this.headImages = null;
		this.sayBg = null;
		clearImageCache();
		System.gc();
	}

	/**
	 * Clears to black, sets the small font and wraps the Graphics for DirectGraphics, which the
	 * sprite drawing uses; an exception while drawing shows its text in red at the top left.
	 */
	public final void paint(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		graphics.setFont(GameScreen.smallFont);
		GameScreen.directGraphics = DirectUtils.getDirectGraphics(graphics);
		try {
			switch (GameScreen.screen) {
			case MAIN: {
				// White background with the current logo centred.
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
				if (this.logoImages == null) {
					return;
				}
				if (this.logoIndex < 3) {
					graphics.drawImage(this.logoImages[this.logoIndex],
							(GameScreen.screenWidth - this.logoImages[this.logoIndex]
									.getWidth()) / 2,
							(GameScreen.screenHeight - this.logoImages[this.logoIndex]
									.getHeight()) / 2, 20);
					return;
				}
				break;
			}
			case LOADING: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
				graphics.drawImage(this.loadingImage, 10,
						GameScreen.screenHeight - 60, 20);
				return;
			}
			case START: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
				// The selectIcon strip holds 23x22 icons at x 0, 23 and 46: confirm, the
				// alternative choice and back.
				graphics.drawImage(this.soundIcon,
						(GameScreen.screenWidth - this.soundIcon.getWidth()) / 2,
						60, 20);
				drawImagePart(graphics, this.selectIcon, 0,
						GameScreen.screenHeight - this.selectIcon.getHeight(), 0, 0, 23, 22);
				drawImagePart(graphics, this.selectIcon, GameScreen.screenWidth - 23,
						GameScreen.screenHeight - this.selectIcon.getHeight(), 23, 0, 23, 22);
				return;
			}
			case 4:
			// The intro animates here, one step per paint: the dice and star fly in, the
			// background fades in, particles drift, the two figures rise and the title drops;
			// MAINMENU draws the same scene with the menu on top.
			case MAINMENU:{
				this.animTick++;
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				// 骰子与星星从右上角飞入
				if (logoY < screenHeight) {
					// Starting at (240, -34) and moving 13 left and 16 down per frame, logoY
					// reaches 318 after 22 frames, which starts a fade with direction 0, counting
					// fadeTime down from 10.
					graphics.drawImage(mainSz, logoX, logoY, 20);
					graphics.drawImage(mainStar, logoX + 40, logoY - 64, 20);
					logoX -= 13;
					logoY += 16;
					if (logoY == 318) {
						startFade();
						fadeDirection = 0;
					}
				}
				// After the next frame logoY is 334, past the bottom, so the background and fade
				// are drawn from then on.
				if (logoY > screenHeight) {
					graphics.drawImage(mainBg, 0, 0, 20);
                    drawFade(graphics);
                	this.introDone=true;
				}
				if(introDone){
					// Particles are drawn while introY is at most 340; from -80 at 8 per frame
					// that is 53 frames.
					if (introY <= screenHeight + 20) {
                        final int step = introFrame - 10;
                        // Every third frame six particles start off the right edge; baseY is k
                        // times -5, 0 or 5, since nextInt modulo 2 is -1, 0 or 1.
                        if(introFrame%3==0){
                        	for(int k=0;k<6;++k){
                        		final Particle particle=new Particle();
                        		particle.imageIndex=Math.abs(random.nextInt()%3)+1;
                        		particle.baseX=screenWidth+k*50;
                        		particle.baseY=k*((random.nextInt()%2)*5);
                        		particle.waveX=particleTick;
                        		particle.waveY=particleTick;
                        		this.introParticles.addElement(particle);
                        	}
                        	particleTick++;
                        }
                        
                        for(int k=0;k<introParticles.size();++k){
                        	final Particle particle=(Particle)this.introParticles.elementAt(k);
                        	// Each particle moves 8 left and 6 down per frame and is offset by the
                        	// batch that spawned it, 20 right and 30 up per batch.
                        	graphics.drawImage(flashFrames[particle.imageIndex], particle.baseX + particle.waveX * 20 - step * 8, particle.baseY - particle.waveY * 30 + step * 6, 20);
                        }
					}     
				
					introY += 8;
                    ++introFrame;
				}
				if (introY > screenHeight+20) {
                    // The boy rises 20 pixels per frame until his bottom edge meets the screen's
                    // bottom.
                    graphics.drawImage(mainBoy, boyX, boyY, 20);
                    if (boyY > screenHeight - mainBoy.getHeight()) {
                        boyY -= 20;
                    } else {
                        boyY = screenHeight - mainBoy.getHeight();
                    }
                }
                //画女孩子
                if (boyY == screenHeight - mainBoy.getHeight()) {
                    graphics.drawImage(mainGirl, girlX, girlY, 20);
                    if (girlY > screenHeight - mainBoy.getHeight()) {
                        girlY -= 20;
                    } else {
                        girlY = screenHeight - mainBoy.getHeight();
                    }
                }
                // 标题文字下落
                if (girlY == screenHeight - mainBoy.getHeight()) {
                    graphics.drawImage(mainFg, (screenWidth - mainFg.getWidth()) / 2, textY - mainFg.getHeight(), 20);
                    if (textY - mainFg.getHeight() < 17) {
                        textY += 25;
                    } else {
                        textY = 17 + mainFg.getHeight();
                    }
                }
                //提示 按任意键继续
                if (textY == 17 + mainFg.getHeight() && GameScreen.screen == 4) {
                    if ((this.animTick % 10) > 2) {
                        graphics.drawImage(pressKey, (screenWidth - pressKey.getWidth()) / 2, screenHeight - pressKey.getHeight() - 20, 20);
                    }
                }
				if (GameScreen.screen == MAINMENU) {
					// Shows three rows of the five-row menu strip: the picked entry from the top
					// half (13 px per row) and the entries before and after from the half starting
					// at 65, with wrap-around.
					int cY = screenHeight / 2 + 30;
                    graphics.drawImage(this.mainMenuFg, (GameScreen.screenWidth - this.mainMenuFg.getWidth()) / 2, cY - 7, 0x14);
                    int startX = (GameScreen.screenWidth - this.mainMenuText.getWidth()) / 2;
                    int boxX = this.mainMenu.getSelectedIndex();
                    int unselectedIndex = boxX - 1;
                    int selectedIndex = boxX + 1;
                    if (unselectedIndex < 0) {
                        unselectedIndex = this.mainMenu.visibleCount - 1;
                    }
                    if (selectedIndex > this.mainMenu.visibleCount - 1) {
                        selectedIndex = 0;
                    }
                    drawImagePart(graphics, this.mainMenuText, startX, cY + 8, 0, 65 + 13 * unselectedIndex, 49, 13);
                    drawImagePart(graphics, this.mainMenuText, startX, cY + 25, 0, boxX * 13, 49, 13);
                    drawImagePart(graphics, this.mainMenuText, startX, cY + 43, 0, 65 + 13 * selectedIndex, 49, 13);
                    // Entry 1 is sound, so its on or off icon is drawn beside whichever row shows
                    // it; soundOff picks the icon column.
                    if (unselectedIndex == 1) {
                        drawImagePart(graphics, this.mainMenuSound, startX + 34, cY + 8, (GameScreen.soundOff?1:0) * 13, 13, 13, 13);
                    }
                    if (boxX == 1) {
                        drawImagePart(graphics, this.mainMenuSound, startX + 34, cY + 25, (GameScreen.soundOff?1:0) * 13, 0, 13, 13);
                    }
                    if (selectedIndex == 1) {
                        drawImagePart(graphics, this.mainMenuSound, startX + 34, cY + 43, (GameScreen.soundOff?1:0) * 13, 13, 13, 13);
                        return;
                    }
				}
				
				break;
			}
				case HELP: {
					graphics.setColor(0);
					graphics.fillRect(0, 0, GameScreen.screenWidth,
							GameScreen.screenHeight);
					graphics.drawImage(this.helpImage, 0, 0, 20);
					this.helpPanel.paint(graphics);
					drawImagePart(graphics, this.selectIcon,
							GameScreen.screenWidth - 23, GameScreen.screenHeight - this.selectIcon.getHeight(), 46, 0, 23, 22);
					return;
				}
				case SET: {
					graphics.setColor(0);
					graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
					// Centres the panel; the sound icon shows soundOff and the pointer moves 27
					// pixels per entry.
					final int n5 = (GameScreen.screenWidth - this.systemMenuBg.getWidth()) >> 1;
					final int n6 = (GameScreen.screenHeight - this.systemMenuBg.getHeight()) >> 1;
					graphics.drawImage(this.systemMenuBg, n5, n6, 20);
					drawImagePart(graphics, this.systemSound, n5 + 78 - 2, n6 + 54 - 16, (GameScreen.soundOff?1:0) * 20, 0, 20, 20);
					graphics.drawImage(this.systemPoint, n5 + 10, n6 + 25 - 16 + this.systemMenu.getSelectedIndex() * 27, 20);
					drawImagePart(graphics, this.selectIcon, 0,
							GameScreen.screenHeight - this.selectIcon.getHeight(), 0, 0, 23, 22);
					drawImagePart(graphics, this.selectIcon, GameScreen.screenWidth - 23,
							GameScreen.screenHeight - this.selectIcon.getHeight(), 46, 0, 23, 22);
					return;
					
				}
				// Both exit prompts look alike; keyPressed decides where back leads.
				case EXIT:
				case 30: {
					graphics.setColor(0);
					graphics.fillRect(0, 0, GameScreen.screenWidth,
							GameScreen.screenHeight);
					graphics.setColor(16777215);
					graphics.drawString("是否确认退出？",
							(GameScreen.screenWidth - graphics.getFont()
									.stringWidth("是否确认退出？")) / 2,
							GameScreen.screenHeight / 2, 20);
					graphics.drawString("是", 0, GameScreen.screenHeight - GameScreen.smallFont.getHeight(), 0);
					graphics.drawString("否", GameScreen.screenWidth - GameScreen.smallFont.stringWidth("否"), GameScreen.screenHeight - GameScreen.smallFont.getHeight(), 0);
					return;
				}
				case FREEZE: {
					graphics.setColor(0);
					graphics.fillRect(0, 0, GameScreen.screenWidth,
							GameScreen.screenHeight);
					graphics.drawImage(
							this.pauseImage,
							(GameScreen.screenWidth - this.pauseImage
									.getWidth()) / 2,
							(GameScreen.screenHeight - this.pauseImage
									.getHeight()) / 2, 20);
					drawImagePart(graphics, this.selectIcon,
							GameScreen.screenWidth - 23, GameScreen.screenHeight
									- this.selectIcon.getHeight(), 46, 0, 23, 22);
					return;
				}
				case GAME:
				case BUYSKIP:
				case UPGRADESKIP:
				case MESSAGE:
				case BANK:
				case USEBANK:
				case SHOP:
				case CARDMENU:
				case CARDUSE:
				case TALKDIALOG:
				case DICE:{
					// Draws the map, then plots and players each sorted by y, so lower things
					// overlap higher ones, then the dice and the overlay of the current state.
					map.paint(graphics);
					// 地产与玩家都按纵坐标由小到大绘制
					final int[] array = new int[this.lands.size()];
					final int[] array2 = new int[this.lands.size()];
					for (int i = 0; i < array.length; ++i) {
						array[i] = ((LandPlot) this.lands.elementAt(i)).y;
						array2[i] = i;
					}
					// Selection sort of the y values with their indexes; e.g. y values 200, 96 and
					// 160 draw in the order 1, 2, 0.
					for (int j = 0; j < array.length - 1; ++j) {
						int n7 = array[j];
						int n8 = array2[j];
						int n9 = j;
						for (int k = j + 1; k < array.length; ++k) {
							if (array[k] < n7) {
								n7 = array[k];
								n8 = array2[k];
								n9 = k;
							}
						}
						array[n9] = array[j];
						array[j] = n7;
						array2[n9] = array2[j];
						array2[j] = n8;	
					}
					for (int l = 0; l < array2.length; ++l) {
						this.drawProperty(graphics, (LandPlot) this.lands.elementAt(array2[l]));
					}
					final int[] array3 = new int[GameScreen.players.length];
					final int[] array4 = new int[GameScreen.players.length];
					for (int n10 = 0; n10 < array3.length; ++n10) {
						array3[n10] = GameScreen.players[n10].currentY;
						array4[n10] = n10;
					}
					for (int n11 = 0; n11 < array3.length - 1; ++n11) {
						int n12 = array3[n11];
						int n13 = array4[n11];
						int n14 = n11;
						for (int n15 = n11 + 1; n15 < array3.length; ++n15) {
							if (array3[n15] < n12) {
								n12 = array3[n15];
								n13 = array4[n15];
								n14 = n15;
							}
						}
						array3[n14] = array3[n11];
						array3[n11] = n12;
						array4[n14] = array4[n11];
						array4[n11] = n13;
					}
					for (int n16 = 0; n16 < array4.length; ++n16) {
						final Mover mover = GameScreen.players[array4[n16]];
						// Map positions become screen positions by subtracting the view and
						// offsetting by 16 and 22.
						this.drawPlayer(graphics, mover, mover.currentX - map.viewX + 16, mover.currentY - map.viewY + 22);
					}
					if (this.diceSprite.visible) {
						this.drawPlayer(graphics, this.diceSprite,
								this.diceSprite.currentX,
								this.diceSprite.currentY);
					}
					// Buy prompt with the price; the pointer moves 69 pixels between yes and no,
					// and each paint counts confirmTimer down.
					if (GameScreen.screen == BUYSKIP) {
						final int boxX = (GameScreen.screenWidth - this.ynImage.getWidth()) / 2;
						final int boxY = (GameScreen.screenHeight - this.ynImage.getHeight()) / 2;
						final String string = new StringBuffer().append(this.landPrices[GameScreen.map.getTile(GameScreen.players[GameScreen.currentPlayer].currentX,GameScreen.players[GameScreen.currentPlayer].currentY) - 5]).append("元").toString();
						graphics.drawImage(this.ynImage, boxX, boxY - 16, 20);
						graphics.setColor(0);
						graphics.drawString(this.dialogText,
								(GameScreen.screenWidth - graphics
										.getFont().stringWidth(
												this.dialogText)) / 2, boxY + 15, 20);
						graphics.drawString(string,
								(GameScreen.screenWidth - graphics
										.getFont().stringWidth(string)) / 2,
										boxY + 40, 20);
						graphics.drawImage(this.ynPoint, boxX + 36 + this.buyMenu.getSelectedIndex() * 69, boxY + 75, 20);
						--this.confirmTimer;
					}
					if (GameScreen.screen == UPGRADESKIP) {
						final int boxX = (GameScreen.screenWidth - this.ynImage
								.getWidth()) / 2;
						final int boxY = (GameScreen.screenHeight - this.ynImage
								.getHeight()) / 2;
						final String string2 = new StringBuffer()
								.append(this.landPrices[GameScreen.map.getTile(GameScreen.players[GameScreen.currentPlayer].currentX,GameScreen.players[GameScreen.currentPlayer].currentY) - 5])
								.append("元").toString();
						graphics.drawImage(this.ynImage, boxX, boxY - 16, 20);
						graphics.setColor(0);
						graphics.drawString(this.dialogText,
								(GameScreen.screenWidth - graphics
										.getFont().stringWidth(
												this.dialogText)) / 2, boxY + 15, 20);
						graphics.drawString(string2,
								(GameScreen.screenWidth - graphics
										.getFont().stringWidth(string2)) / 2,
										boxY + 40, 20);
						graphics.drawImage(this.ynPoint,
								boxX + 36 + this.upgradeMenu.getSelectedIndex() * 69, boxY + 75, 20);
						--this.confirmTimer;
					}
					final int topX = GameScreen.screenWidth
							- this.uiBgUp.getWidth();
					graphics.drawImage(this.uiBgUp, topX, 0, 20);
					
					// The three item icons sit 30 pixels apart; the picked one is drawn 5 pixels
					// lower, and the pointer shows, only on the human's turn.
					for (int n23 = 0; n23 < this.itemMenu.columns; ++n23) {
						if (n23 == this.itemMenu.getSelectedIndex()
								&& GameScreen.players[GameScreen.currentPlayer].character == GameScreen.selectedPlayer) {
							drawImagePart(graphics, this.uiFgUp, topX + 30 + n23 * 30,
									9, 22 * n23, 0, 22, 24);
						} else {
							drawImagePart(graphics, this.uiFgUp, topX + 30 + n23 * 30,
									4, 22 * n23, 0, 22, 24);
						}
					}
					if (this.itemMenu.getSelectedIndex() != -1
							&& GameScreen.players[GameScreen.currentPlayer].character == GameScreen.selectedPlayer) {
						graphics.drawImage(this.uiPoint,
								topX + 40 + this.itemMenu.getSelectedIndex()
										* 30, 20, 20);

					}
					final int bottomY = GameScreen.screenHeight
							- this.uiBgDown.getHeight();
					graphics.drawImage(this.uiBgDown, 0, bottomY, 20);
					
					// Bottom bar: frame 0 of the current player's sprite, then cash and deposit as
					// digit images.
					drawSpriteFrame(graphics,
							GameScreen.players[GameScreen.currentPlayer].resources,
							22, bottomY + 54, 0, false, false);
					drawNumber(
							graphics,
							this.moneyNumImage,
							new StringBuffer()
									.append(GameScreen.players[GameScreen.currentPlayer].cash)
									.toString(), 98, bottomY + 23, 7, 0);
					drawNumber(
							graphics,
							this.moneyNumImage,
							new StringBuffer()
									.append(GameScreen.players[GameScreen.currentPlayer].deposit)
									.toString(), 98, bottomY + 46, 7, 0);
					if (GameScreen.screen == BANK) {
						final int boxX = (GameScreen.screenWidth - this.bankMenuBg.getWidth()) / 2 - 40;
						final int boxY = (GameScreen.screenHeight - this.bankMenuBg.getHeight()) / 2;
						graphics.drawImage(this.bankMenuBg, boxX, boxY, 20);
						graphics.drawImage(this.uiPoint,
								boxX + 45, boxY + 15 + this.bankMenu.getSelectedIndex() * 18, 20);
					}
					if (GameScreen.screen == USEBANK) {
						final int boxX = (GameScreen.screenWidth - this.bankBg
								.getWidth()) / 2;
						final int boxY = (GameScreen.screenHeight - this.bankBg
								.getHeight()) / 2;
						graphics.drawImage(this.bankBg, boxX,
								boxY - 5, 20);
						// Shows the balance and the seven-digit entry; the cursor moves 8 pixels
						// per digit, a 7-pixel glyph plus the 1-pixel gap given to drawNumber.
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(this.bankAmount)
										.toString(), boxX + 40, boxY + 55, 7, 1);
						drawNumber(
								graphics,
								this.moneyNumImage,
								padNumber(bankValueOf(this.bankDigits)),
								boxX + 35, boxY + 17, 7, 1);
						graphics.drawImage(this.bankPointImage,
								boxX + 36 + this.bankCursor * 8, boxY + 11, 20);
					}
					if (GameScreen.screen == SHOP) {
						graphics.drawImage(this.shopBg, 0, 0, 20);
						// Shows the card types before and after the picked one, with wrap-around,
						// 30 pixels apart, each with its price and cart count, plus the player's
						// cash.
						final int selectedIndex = this.shopMenu.getSelectedIndex();
						int previousIndex = selectedIndex - 1;
						int nextIndex = selectedIndex + 1;
						if (previousIndex < 0) {
							previousIndex = this.goodsImages.length - 1;
						}
						if (nextIndex > this.goodsImages.length - 1) {
							nextIndex = 0;
						}
						graphics.drawImage(this.goodsImages[previousIndex], 66, 113, 20);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(this.cardPrices[previousIndex])
										.toString(), 112, 130, 7, 0);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(this.cartCounts[previousIndex])
										.toString(), 156, 130, 7, 0);
						graphics.drawImage(this.goodsImages[selectedIndex],
								66, 143, 20);
						graphics.drawString(
								this.cardNames[selectedIndex],
								(GameScreen.screenWidth - graphics
										.getFont().stringWidth(
												this.cardNames[selectedIndex])) / 2,
												GameScreen.screenHeight - graphics.getFont().getHeight() - 2, 20);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(this.cardPrices[selectedIndex])
										.toString(), 112, 160, 7, 0);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(this.cartCounts[selectedIndex])
										.toString(), 156, 160, 7, 0);
						graphics.drawImage(this.goodsImages[nextIndex], 66, 173, 20);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(this.cardPrices[nextIndex]).toString(),
										112, 190, 7, 0);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(this.cartCounts[nextIndex]).toString(),
										156, 190, 7, 0);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer()
										.append(GameScreen.players[GameScreen.currentPlayer].cash).toString(),
										138, 83, 7, 1);
					}
					if (GameScreen.screen == CARDMENU) {
						final int boxX = (GameScreen.screenWidth - this.cardMenuBg.getWidth()) / 2;
						final int boxY = (GameScreen.screenHeight - this.cardMenuBg.getHeight()) / 2;
						graphics.drawImage(this.cardMenuBg, boxX, boxY - 15, 20);
						// Shows the picked card's image, count and name; the list index is also
						// its index in mover.cards.
						final CardEntry cardEntry = (CardEntry) GameScreen.players[GameScreen.currentPlayer].cards.elementAt(this.cardMenu.getSelectedIndex());
						graphics.drawImage(this.goodsImages[cardEntry.type],
								boxX + 28, boxY + 26, 20);
						drawNumber(
								graphics,
								this.moneyNumImage,
								new StringBuffer().append(cardEntry.count)
										.toString(), boxX + 58, boxY + 44, 7, 0);
						graphics.setColor(16777215);
						graphics.drawString(this.cardNames[cardEntry.type],
								boxX + 10, boxY + 57, 20);
					}
					if (GameScreen.screen == CARDUSE) {
						final int height = this.cardUseImages[0].getHeight();
						final int boxX = (GameScreen.screenWidth - this.cardUseImages[0]
								.getWidth()) / 2;
						final int boxY = (GameScreen.screenHeight - height * this.useCardCount) / 2;
						// One row per target, highlighted when picked, with rows mapped to slots
						// as in onItemSelected.
						for (int row = 0; row < this.cardUseMenu.visibleCount; ++row) {
							if (row == this.cardUseMenu.getSelectedIndex()) {
								graphics.drawImage(this.cardUseImages[1],
										boxX, boxY + row * height, 20);
							} else {
								graphics.drawImage(this.cardUseImages[0],
										boxX, boxY + row * height, 20);
							}
							Mover mover2;
							if (this.useCardCount == 3) {
								mover2 = GameScreen.players[row];
							} else {
								mover2 = GameScreen.players[row + 1];
							}
							graphics.drawString(this.playerNames[mover2.character],
									(GameScreen.screenWidth - graphics.getFont().stringWidth(
													this.playerNames[mover2.character])) / 2,
													boxY + 5 + row * 27, 20);
						}
					}
					if (GameScreen.screen == DICE) {
						// Six 26x28 slices of the dice image side by side; the pointer moves 26
						// pixels per spinIndex.
						drawImagePart(
								graphics,
								this.szImage,
								GameScreen.screenWidth / 2 - 78,
								(GameScreen.screenHeight - 28) / 2, 0, 0, 26, 28);
						drawImagePart(
								graphics,
								this.szImage,
								GameScreen.screenWidth / 2 - 52,
								(GameScreen.screenHeight - 28) / 2, 26, 0, 26, 28);
						drawImagePart(
								graphics,
								this.szImage,
								GameScreen.screenWidth / 2 - 26,
								(GameScreen.screenHeight - 28) / 2, 130, 0, 26, 28);
						drawImagePart(graphics, this.szImage,
								GameScreen.screenWidth / 2,
								(GameScreen.screenHeight - 28) / 2, 104, 0, 26, 28);
						drawImagePart(
								graphics,
								this.szImage,
								GameScreen.screenWidth / 2 + 26,
								(GameScreen.screenHeight - 28) / 2, 78, 0, 26, 28);
						drawImagePart(
								graphics,
								this.szImage,
								GameScreen.screenWidth / 2 + 52,
								(GameScreen.screenHeight - 28) / 2, 52, 0, 26, 28);
						graphics.drawImage(this.uiPointSz,
								GameScreen.screenWidth / 2 - 78 + 10 + this.spinIndex * 26,
								GameScreen.screenHeight / 2 + 14, 0);

					}
					if(GameScreen.screen == MESSAGE){
						// The post-decrement closes the box once the timer goes below zero, so 20
						// gives 21 frames.
						if (GameScreen.messageTimer-- < 0) {
							this.clearMessage();
							return;
						}
						final int messageY = GameScreen.screenHeight / 2 - 30;
						
						graphics.drawImage(this.messageBg, 0, messageY, 20);
						graphics.setColor(0);
						graphics.drawString(GameScreen.message, 6, messageY + 6, 20);
					}
				// The speech bubble waits for the view to reach the speaker; the portrait is
				// slot*2 + mood and text lines are 20 pixels apart.
				if(screen == TALKDIALOG && map.arrived){
                    if (messageTimer-- < 0){
                    	this.closeDialogue();
                    	return;
                    }	                   
                    int y = screenHeight / 2 - 50;
                    int imageIndex = targetPlayer.slot * 2 + targetPlayer.mood;
                    graphics.drawImage(playerImages[imageIndex], 0, y, 20);
                    y = screenHeight / 2 - 50 + playerImages[imageIndex].getHeight();
                    graphics.drawImage(sayBg, 0, y, 20);
                    graphics.setColor(0x000000);
                    for (int i = 0; i < this.dialogueLines.length; i++) {
                        graphics.drawString(this.dialogueLines[i], 5, y + 6 + (i) * 20, 20);
                    }
                    return;
                }
				
				
				break;
				}
				// 选择玩家
				case SELECTPLAYER: {
					graphics.drawImage(this.selectBg, 0, 0, 20);
					graphics.drawImage(this.selectPlayerBg,
							(GameScreen.screenWidth - this.selectPlayerBg.getWidth()) / 2,
							20, 20);
					graphics.drawImage(this.selectPlayerFg, (GameScreen.screenWidth - this.selectPlayerFg.getWidth()) / 2,
							70, 20);
					
					final int selectedIndex = this.selectPlayerMenu.getSelectedIndex();
					// The highlighted figure gets pose 19, which run adds to 3 when its animation
					// restarts.
					switch (selectedIndex) {
					case 0: {
						Mover.npc1Pose = 19;
						Mover.npc2Pose = 0;
						Mover.npc3Pose = 0;
						Mover.npc4Pose = 0;
						Mover.npc5Pose = 0;
						break;
					}
					case 1: {
						Mover.npc1Pose = 0;
						Mover.npc2Pose = 19;
						Mover.npc3Pose = 0;
						Mover.npc4Pose = 0;
						Mover.npc5Pose = 0;
						break;
					}
					case 2: {
						Mover.npc1Pose = 0;
						Mover.npc2Pose = 0;
						Mover.npc3Pose = 19;
						Mover.npc4Pose = 0;
						Mover.npc5Pose = 0;
						break;
					}
					case 3: {
						Mover.npc1Pose = 0;
						Mover.npc2Pose = 0;
						Mover.npc3Pose = 0;
						Mover.npc4Pose = 19;
						Mover.npc5Pose = 0;
						break;
					}
					case 4: {
						Mover.npc1Pose = 0;
						Mover.npc2Pose = 0;
						Mover.npc3Pose = 0;
						Mover.npc4Pose = 0;
						Mover.npc5Pose = 19;
						break;
					}
					}
					
					// Five figures 34 pixels apart, with the portrait, the frame and the name of
					// the highlighted one.
					final int n40 = (GameScreen.screenWidth - this.selectPlayerFg.getWidth()) / 2 + 17;
					this.drawPlayer(graphics, GameScreen.players[0],
							n40, 130);	
					this.drawPlayer(graphics, GameScreen.players[1],
							n40 + 34, 130);
					this.drawPlayer(graphics, GameScreen.players[2],
							n40 + 68, 130);
					this.drawPlayer(graphics, GameScreen.players[3],
							n40 + 102, 130);
					this.drawPlayer(graphics, GameScreen.players[4],
							n40 + 136, 130);
					graphics.drawImage(this.headBg,
							(GameScreen.screenWidth - this.headBg.getWidth()) / 2,
							(GameScreen.screenHeight - this.headBg.getHeight()) / 2
							+ 53, 0);
					graphics.drawImage(
							this.headImages[selectedIndex],
							(GameScreen.screenWidth - this.headImages[selectedIndex].getWidth()) / 2,
							(GameScreen.screenHeight - this.headImages[selectedIndex].getHeight()) / 2
							+ 53, 0);
					graphics.drawImage(this.selectPlayerRect, 
							(GameScreen.screenWidth - this.selectPlayerFg.getWidth()) / 2
							+ selectedIndex * 34, 85, 0);
					
					graphics.setColor(0);
					graphics.drawString(
							this.playerNames[selectedIndex],
							(GameScreen.screenWidth - graphics.getFont().stringWidth(this.playerNames[selectedIndex])) / 2,
							GameScreen.screenHeight - graphics.getFont().getHeight() - 2, 20);
					return;
				}
				case GAMEOVER: {
					graphics.setColor(0);
					graphics.fillRect(0, 0, GameScreen.screenWidth,
							GameScreen.screenHeight);
					graphics.drawImage(this.gameOverImage,
							(GameScreen.screenWidth - this.gameOverImage
									.getWidth()) / 2, 60, 20);
					return;
				}
				case GAMEWIN: {
					graphics.setColor(0);
					graphics.fillRect(0, 0, GameScreen.screenWidth,
							GameScreen.screenHeight);
					graphics.drawImage(this.gameWinImage, 0, 0, 20);
					return;
				}
				case SELECTMAP: {
					graphics.drawImage(this.selectBg, 0, 0, 20);
					graphics.drawImage(this.selectMapBg,
							(GameScreen.screenWidth - this.selectMapBg.getWidth()) / 2, 10,
							20);

					graphics.drawImage(this.selectMapFg,
							(GameScreen.screenWidth - this.selectMapFg.getWidth()) / 2, 45,
							20);
					// Shows the picked map's picture and name between two arrows.
					int getSelectedIndex = this.selectMapMenu.getSelectedIndex();
					graphics.drawImage(this.selectMapFgFrames[getSelectedIndex], (GameScreen.screenWidth - this.selectMapFgFrames[getSelectedIndex].getWidth()) / 2, 75, 20);
					drawImagePart(graphics, this.selectMapPoint,
								(GameScreen.screenWidth - this.selectMapFg.getWidth()) / 2 - 20,
								105, 0, 0, 14, 19);
					drawImagePart(graphics, this.selectMapPoint,
								(GameScreen.screenWidth - this.selectMapFg.getWidth()) / 2 + 9
										+ this.selectMapFg.getWidth(), 105, 14, 0, 14,
										19);
					graphics.setColor(0);
					graphics.drawString(this.mapNames[getSelectedIndex],
							(GameScreen.screenWidth - graphics.getFont().stringWidth(
											this.mapNames[getSelectedIndex])) / 2,
											(GameScreen.screenHeight - graphics.getFont().getHeight()) - 2, 20);
					return;
				}
				case MAINGUIDE:{
					this.stockScreen.paint(graphics,0);
					break;
				}
				case GAMEGUIDE:{
					this.stockScreen.paint(graphics,0);
					this.stockScreen.paint(graphics,1);
					return;
				}
				default:
					return;
			}
		} catch (Exception ex3) {
			graphics.setColor(16711680);
			graphics.drawString(ex3.toString(), 0, 0, 20);
		}
	}

	/**
	 * Starts counting fadeTime down from 10, which drawFade shows as a black grid shrinking away.
	 */
	private static void startFade() {
		GameScreen.fadeDirection = 0;
		GameScreen.fadeTime = 10;
		GameScreen.fadeRunning = true;
		GameScreen.fadeDone = false;
	}

	/**
	 * Moves fadeTime one step per tick, up to 10 for an odd direction or down to 0 for an even
	 * one, then marks the fade done.
	 */
	private static void updateFade() {
		if (GameScreen.fadeRunning) {
			if (GameScreen.fadeDirection % 2 == 1) {
				++GameScreen.fadeTime;
				if (GameScreen.fadeTime >= 10) {
					GameScreen.fadeDone = true;
					GameScreen.fadeRunning = false;
					GameScreen.fadeTime = 10;
				}
				System.out.println("FadeTime=" + GameScreen.fadeTime);
			} else {
				--GameScreen.fadeTime;
				if (GameScreen.fadeTime < 0) {
					GameScreen.fadeDone = true;
					GameScreen.fadeRunning = false;
					GameScreen.fadeTime = 0;
				}
			}
		}
	}

	// 按格子绘制渐隐遮罩
	private static void drawFade(final Graphics graphics) {
		// With the 240x320 screen the grid is 20 columns of 12 pixels and 15 rows of about 21
		// pixels.
		if (GameScreen.fadeDirection == -1) {
			return;
		}
		graphics.setColor(0);
		// Coverage in 16.16 fixed point, where 65536 is a full cell, and cells further down and
		// right fill faster: at fadeTime 5 the base is 32768, and the cell at row 4, column 8
		// reaches 32768 + 2*32768*32/64 = 65536, fully black.
		final int min = Math.min(GameScreen.fadeTime * 65536 / 10, 65536);
		final int n = GameScreen.screenWidth >> 4;
		final int n2 = GameScreen.screenHeight >> 4;
		if (!GameScreen.fadeDone) {
			for (int i = 0; i < n; ++i) {
				for (int j = 0; j < n2; ++j) {
					final int n3 = j * GameScreen.screenWidth / n2;
					final int n4 = i * GameScreen.screenHeight / n;
					int n5 = (j + 1) * GameScreen.screenWidth / n2 - n3;
					int n6 = (i + 1) * GameScreen.screenHeight / n - n4;
					final int min2 = Math.min(
							min + 2 * min * (i * j) / 64, 65536);
					n5 = n5 * min2 / 65536;
					n6 = n6 * min2 / 65536;
					graphics.fillRect(0 + n3, 0 + n4, n5, n6);
				}
			}
			return;
		}
		// Once done, an odd direction leaves the screen black and an even one draws nothing.
		if (GameScreen.fadeDirection % 2 == 1) {
			graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	/**
	 * Plays animation n, offset onto the stay or turtle animations while those cards are active,
	 * but keeps n itself in action; e.g. with turtleFrames 8, walking right (5) plays animation
	 * 13. Staying offsets only base frames below 5.
	 */
	private void setPlayerFrame(final Mover mover, final int n) {
		if (mover.stayFrames > 0) {
			if (n < 5) {
				setAnimation(mover, n + mover.stayFrames, true);
			}
		} else if (mover.turtleFrames > 0 && !mover.bankrupt) {
			setAnimation(mover, n + mover.turtleFrames, true);
		} else {
			setAnimation(mover, n, true);
		}
		mover.action = n;
	}

	/**
	 * Draws a thick polyline through six points: the first four segments in colour n13, the last
	 * in n14, each n15 pixels thick.
	 */
	public static void drawChart(Graphics graphics, int n,
			int n2, int n3, int n4, int n5, int n6, int n7,
			int n8, int n9, int n10, int n11, int n12,
			int n13, int n14, int n15) {
		drawColumnLines(graphics, n, n2, n3, n4, n13, n15);
		drawColumnLines(graphics, n3, n4, n5, n6, n13, n15);
		drawColumnLines(graphics, n5, n6, n7, n8, n13, n15);
		drawColumnLines(graphics, n7, n8, n9, n10, n13, n15);
		drawColumnLines(graphics, n9, n10, n11, n12, n14, n15);
	}

	// 将 (n,n2)-(n3,n4) 的线段向下重复 height 次，画出粗线
	private static void drawColumnLines(Graphics graphics, int n,int n2, int n3, int n4, int color, int height) {
		graphics.setColor(color);
		// Each copy is one pixel lower, for heights 1 up to height.
		for (int i = 1; i < height + 1; ++i) {
			graphics.drawLine(n, n2 + i, n3, n4 + i);
		}
	}

	/**
	 * Clips to the destination box and shifts the whole image so the source point (n3, n4) lands
	 * at (n, n2); the clip is then reset to the full screen.
	 */
	public static void drawImagePart(final Graphics graphics, final Image image, final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6) {
		graphics.setClip(n, n2, n5, n6);
		graphics.drawImage(image, n - n3, n2 - n4, 20);
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Draws each digit from a strip of glyphs n3 wide with n4 pixels between them; a one-character
	 * String's hashCode is its char code, so subtracting 48 turns '0'..'9' into 0..9.
	 */
	public static void drawNumber(Graphics graphics, Image image,
			String string, int n, int n2, int n3, int n4) {
        int oldClipX = graphics.getClipX();
        int oldClipY = graphics.getClipY();
        int oldClipWidth = graphics.getClipWidth();
        int oldClipHeight = graphics.getClipHeight();
        for (int i = 0; i < string.length(); ++i) {
            String index = string.substring(i, i + 1);
            int x = i * (n3 + n4) + n;
            int y = n2;
            graphics.setClip(x, y, n3, image.getHeight());
            graphics.drawImage(image, x - (index.hashCode() - 48) * n3, y, 20);
        }
        graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/**
	 * Adds up each character's width in the given font.
	 */
	public static int textWidth(String text, Font font) {
        int sum = 0;
        for (int i = 0; i < text.length(); ++i) {
            sum += font.charWidth(text.charAt(i));
        }
        return sum;
    }

	/**
	 * Latin letters are kept together as words and moved whole to a new line when they do not fit;
	 * any other character is added one at a time, starting a new line once the current one reaches
	 * maxWidth, and '\n' ends a line. A space right after a word is dropped, and the last line is
	 * always added, even when empty.
	 */
	private static String[] wrapText(String text, int maxWidth, Font font) {
        Vector lines = new Vector();
        StringBuffer source = new StringBuffer(text);
        StringBuffer word = new StringBuffer();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < source.length(); ++i) {
            char c = source.charAt(i);
            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                word.append(c);
            } else if (c == '\n') {
                if (word.length() != 0) {
                    int w = font.stringWidth(word.toString()) + font.stringWidth(line.toString());
                    if (w > maxWidth) {
                        lines.addElement(line.toString());
                        // StringBuffer.delete clamps its end to the length, so deleting up to the
                        // capacity empties the buffer.
                        line.delete(0, line.capacity());
                        line.append(word.toString());
                    } else {
                        line.append(word.toString());
                    }
                    word.delete(0, word.capacity());
                } else {
                    lines.addElement(line.toString());
                    line.delete(0, line.capacity());
                }
            } else if (c == ' ') {
                if (word.length() != 0) {
                    int w = font.stringWidth(word.toString()) + font.stringWidth(line.toString());
                    if (w > maxWidth) {
                        lines.addElement(line.toString());
                        line.delete(0, line.capacity());
                        line.append(word.toString());
                    } else {
                        line.append(word.toString());
                    }
                    word.delete(0, word.capacity());
                } else {
                    line.append(c);
                }
            } else {
                if (word.length() != 0) {
                    int w = font.stringWidth(word.toString()) + font.stringWidth(line.toString());
                    if (w > maxWidth) {
                        lines.addElement(line.toString());
                        line.delete(0, line.capacity());
                        line.append(word.toString());
                    } else {
                        line.append(word.toString());
                    }
                    word.delete(0, word.capacity());
                } else {
                    if (font.stringWidth(line.toString()) >= maxWidth) {
                        lines.addElement(line.toString());
                        line.delete(0, line.capacity());
                    }
                }
                line.append(c);

            }
        }
        lines.addElement(line.toString());
        line.delete(0, line.capacity());
        String[] result = new String[lines.size()];
        for (int j = 0; j < lines.size(); ++j) {
            result[j] = (String)lines.elementAt(j);
        }
        return result;
	}

	/**
	 * Each owner slot has four frames, one per level, so slot 2 at level 3 is frame 11; the frame
	 * is set only when the shared sprite shows another.
	 */
	private void drawProperty(final Graphics graphics, final LandPlot landPlot) {
		final int frame = landPlot.level + landPlot.ownerSlot * 4;
		if (landPlot.sprite.action != frame) {
			this.setPlayerFrame(landPlot.sprite, frame);
		}
		this.drawPlayer(graphics, landPlot.sprite, landPlot.x - GameScreen.map.viewX, landPlot.y - GameScreen.map.viewY);
	}

	/**
	 * Opens a resource path relative to the classpath root.
	 */
	public static DataInputStream openStream(final String s) {
		return new DataInputStream("QN".getClass().getResourceAsStream(s));
	}

	public static void closeStream(final DataInputStream dataInputStream) {
		try {
			dataInputStream.close();
			System.gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the current frame, then advances the animation and records whether it has just
	 * wrapped.
	 */
	private void drawPlayer(final Graphics graphics, final Mover mover, final int n, final int n2) {
		drawSpriteFrame(graphics, mover.resources, n, n2, mover.animation[0], false, false);
		if (GameScreen.animEnabled) {
			mover.animationEnded = advanceFrame(mover);
		}
	}

	// resources 的最后一项是精灵数据，其余为对应的图片
	private static void drawSpriteFrame(final Graphics graphics, final int[] array, final int x, final int y, final int frameIndex, final boolean b, final boolean b2) {
		// Each part names a module of five values and a flag byte: bit 1 mirrors horizontally, bit
		// 2 vertically, bit 4 swaps width and height; b and b2 mirror the whole sprite.
		final LevelData levelData = (LevelData) loadResource(array[array.length - 1]);

		final short[] array2 = levelData.frames[frameIndex];
		for (int i = 0; i < array2.length; i += 4) {
			final int n2 = array2[i + 1] * 5;
			final int n3 = array2[i] & 0xFF;
			final short imageIndex = levelData.modules[n2];
			final short srcX = levelData.modules[n2 + 1];
			final short srcY = levelData.modules[n2 + 2];
			final short width = levelData.modules[n2 + 3];
			final short height = levelData.modules[n2 + 4];
			final boolean mirrorX = b ^ (n3 & 0x1) != 0;
			final boolean mirrorY = b2 ^ (n3 & 0x2) != 0;
			final boolean swapWH = (n3 & 0x4) != 0;
			final int drawX = b ? (x - array2[i + 2]) : (x + array2[i + 2]);
			final int drawY = b2 ? (y - array2[i + 3]) : (y + array2[i + 3]);
			final short w = swapWH ? height : width;
			final short h = swapWH ? width : height;
			final int u = drawX - ((mirrorX ^ swapWH) ? w : 0);
			final int drawY2 = drawY - (mirrorY ? h : 0);
			int n4 = 0;
			int n5 = 0;
			// Turns the flags into drawRotatedImage's transform: without a swap, mirror x adds 2
			// and mirror y adds 1; with a swap the base is 4, plus 1 when not mirrored in x and
			// plus 2 when mirrored in y.
			if (swapWH) {
				final int n6 = mirrorX ? 0 : 1;
				final int n7 = mirrorY ? 2 : 0;
				n4 = n6 + n7;
				n5 = 4;
			} else {
				final int n8 = mirrorX ? 2 : 0;
				final int n9 = mirrorY ? 1 : 0;
				n4 = n8;
				n5 = n9;
			}
			// The module's image index picks an entry of the resources array, whose cached image
			// is drawn.
			drawRotatedImage(GameScreen.directGraphics, graphics, (Image) GameScreen.resourceCache[array[imageIndex]], srcX, srcY, width, height, n4 + n5, u, drawY2, 0);
		}
	}

	/**
	 * animation holds frame, animation number, step and tick; each call adds a tick, and once
	 * ticks reach the step's duration the next step begins. Past the last step it wraps to
	 * loopFrame, or 0 when that is -1, and returns true.
	 */
	private static boolean advanceFrame(final Mover mover) {
		boolean b = false;
		final LevelData spriteData = getSpriteData(mover.resources);
		++mover.animation[3];
		if (mover.animation[3] < spriteData.animations[mover.animation[1]][(mover.animation[2] << 1) + 1]) {
			return false;
		}
		++mover.animation[2];
		if (mover.animation[2] > spriteData.animationLengths[mover.animation[1]] - 1) {
			mover.animation[2] = (mover.loopFrame != -1) ? mover.loopFrame : 0;
			b = true;
		}
		mover.animation[0] = frameImageIndex(spriteData, mover.animation[1],
				mover.animation[2]);
		mover.animation[3] = 0;
		return b;
	}

	/**
	 * Frame index of step n2 in animation n, read as an unsigned byte.
	 */
	private static int frameImageIndex(final LevelData levelData, final int n, final int n2) {
		return levelData.animations[n][n2 << 1] & 0xFF;
	}

	/**
	 * Clips to the destination box, w by h or h by w for transforms 4..7, and places the whole
	 * image, flipped or rotated by DirectGraphics, so the source rectangle fills the box; the clip
	 * is then reset to the origin with the earlier size.
	 */
	public static void drawRotatedImage(DirectGraphics g, Graphics g2, Image spriteImg,
			int srcX, int srcY, int w, int h, int transform, int destX, int destY, int anchor) {
		int clipW = g2.getClipWidth();
		int clipH = g2.getClipHeight();
		int[] offsets = alignOffset(anchor, w, h);
		destX += offsets[0];
		destY += offsets[1];
		switch (transform) {
		case 0:
			g2.setClip(destX, destY, w, h);
			g.drawImage(spriteImg, destX - srcX, destY - srcY, 0, 0);
			break;
		case 1:
			g2.setClip(destX, destY, w, h);
			g.drawImage(spriteImg, destX - srcX, destY - (spriteImg.getHeight() - srcY - h), 0,
					DirectGraphics.FLIP_VERTICAL);
			break;
		case 2:
			g2.setClip(destX, destY, w, h);
			g.drawImage(spriteImg, destX - (spriteImg.getWidth() - srcX - w), destY - srcY, 0,
					DirectGraphics.FLIP_HORIZONTAL);
			break;
		case 3:
			g2.setClip(destX, destY, w, h);
			g.drawImage(spriteImg, destX - (spriteImg.getWidth() - srcX - w), destY
					- (spriteImg.getHeight() - srcY - h), 0, DirectGraphics.ROTATE_180);
			break;
		case 4:
			g2.setClip(destX, destY, h, w);
			g.drawImage(spriteImg, destX - srcY, destY - srcX, 0, DirectGraphics.FLIP_HORIZONTAL
					| DirectGraphics.ROTATE_270);
			break;
		case 5:
			g2.setClip(destX, destY, h, w);
			g.drawImage(spriteImg, destX - (spriteImg.getHeight() - srcY - h), destY - srcX, 0,
					DirectGraphics.ROTATE_270);
			break;
		case 6:
			g2.setClip(destX, destY, h, w);
			g.drawImage(spriteImg, destX - srcY, destY - (spriteImg.getWidth() - srcX - w), 0,
					DirectGraphics.ROTATE_90);
			break;
		case 7:
			g2.setClip(destX, destY, h, w);
			g.drawImage(spriteImg, destX - (spriteImg.getHeight() - srcY - h), destY
					- (spriteImg.getWidth() - srcX - w), 0, DirectGraphics.FLIP_HORIZONTAL
					| DirectGraphics.ROTATE_90);
			break;
		default:
			g2.setClip(destX, destY, w, h);
			g.drawImage(spriteImg, destX - srcX, destY - srcY, 0, 0);
		}

		g2.setClip(0, 0, clipW, clipH);
	}

	/**
	 * Reads the MIDP anchor bits (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32) and
	 * returns how far to move the top-left corner; e.g. 3 centres both ways and 40 moves by the
	 * full width and height, and any other value leaves it unmoved.
	 */
	private static int[] alignOffset(final int n, final int n2,
			final int n3) {
		int n4 = 0;
		int n5 = 0;
		switch (n) {
		case 3: {
			n4 = n2 >> 1;
			n5 = n3 >> 1;
			break;
		}
		case 6: {
			n5 = n3 >> 1;
			break;
		}
		case 10: {
			n4 = n2;
			n5 = n3 >> 1;
			break;
		}
		case 17: {
			n4 = n2 >> 1;
			break;
		}
		case 24: {
			n4 = n2;
			break;
		}
		case 33: {
			n4 = n2 >> 1;
			n5 = n3;
			break;
		}
		case 36: {
			n5 = n3;
			break;
		}
		case 40: {
			n4 = n2;
			n5 = n3;
			break;
		}
		}
		return new int[] { -n4, -n5 };
	}

	/**
	 * Restarts animation n at its first step when it differs from the current one or b is true,
	 * and clears animationEnded.
	 */
	private static void setAnimation(final Mover mover, final int n,
			final boolean b) {
		if (n != mover.animation[1] || b) {
			mover.animation[1] = n;
			mover.animation[2] = 0;
			mover.animation[3] = 0;
			mover.animation[0] = getSpriteData(mover.resources).animations[mover.animation[1]][mover.animation[2] << 1] & 0xFF;
			mover.animationEnded = false;
		}
	}

	// 选中的角色排第一，另取两名相邻角色作为对手
	private void chooseRivals(final int n) {
		GameScreen.playerOrder = new int[3];
		GameScreen.playerOrder[0] = n;
		
		// Using columns - 1 as the last character: the first choice gets the last and the second,
		// the last gets the first and the one before it, and any other n gets n + 1 and n - 1.
		if (n == 0) {
			GameScreen.playerOrder[1] = this.selectPlayerMenu.columns - 1;
			GameScreen.playerOrder[2] = n + 1;
		} else if (n >= this.selectPlayerMenu.columns - 1) {
			GameScreen.playerOrder[1] = 0;
			GameScreen.playerOrder[2] = n - 1;
		} else {
			GameScreen.playerOrder[1] = n + 1;
			GameScreen.playerOrder[2] = n - 1;
		}
		
	}

	// 玩家手中的一类卡片及其张数
	static final class CardEntry {
		public int type;
		public int count;
	}

	// 买下的一块地：地块编号、所在格、房屋等级、地主及其房屋的位置
	static final class LandPlot {
		/**
		 * Tile code of the plot, 5 or more; landPrices[landId - 5] is its price.
		 */
		public int landId;
		/**
		 * Map cell identity used by every ownership lookup.
		 */
		public int tileIndex;
		/**
		 * House level, 0 to 3.
		 */
		public int level;
		/**
		 * Owning character; ownerSlot picks the owner's group of four house frames.
		 */
		public int owner;
		public int ownerSlot;
		/**
		 * Map pixel position where the house is drawn.
		 */
		public int x;
		public int y;
		public Mover sprite;
	}

	// 片头动画中飘落的图案
	static final class Particle {
		/**
		 * Spawn position and spawn batch; paint adds per-frame drift from these.
		 */
		public int baseX;
		public int baseY;
		public int imageIndex;
		public int waveX;
		public int waveY;
	}
}
