import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test for each job of the game (shared/JOBS.md), then the rules that the jobs rest on.
 * Main runs in MicroEmulator; the tests press the phone's keys and wait for the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Phone {
	// the phone's keys
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	// GameScreen's screens
	static final int LOGOS = 1, LOADING = 2, SOUND = 3, INTRO = 4, HELP = 5, SYSTEM = 6, PAUSE = 7, EXIT = 8, GAME = 9,
			SELECTMAP = 10, MAINMENU = 11, SELECTPLAYER = 12, GAMEOVER = 13, GAMEWIN = 14, BUY = 15, UPGRADE = 16,
			MESSAGE = 17, BANK = 18, USEBANK = 19, SHOP = 20, CARDMENU = 21, CARDUSE = 22, TALK = 24, STOCK = 25,
			TRADE = 26, DICE = 27, GAME_EXIT = 30;

	static Object[] players() throws Exception {
		return (Object[]) get("GameScreen", "players");
	}

	static Object human() throws Exception {
		return players()[0];
	}

	static Object map() throws Exception {
		return get("GameScreen", "map");
	}

	static String message() throws Exception {
		return (String) get("GameScreen", "message");
	}

	static boolean introDone() throws Exception {
		Object mainFg = get(canvas(), "mainFg");
		return mainFg != null && num(canvas(), "textY") == 17 + ((Number) call(mainFg, "getHeight")).intValue();
	}

	/** Leads the game to its main menu from wherever it is. */
	static void toMainMenu() throws Exception {
		start();
		for (int tries = 0; screen() != MAINMENU; tries++) {
			assertTrue("main menu reached", tries < 20);
			int screen = screen();
			if (screen == LOGOS || screen == LOADING) {
				waitFor("the logos", 15, () -> screen() != LOGOS && screen() != LOADING);
			} else if (screen == SOUND || screen == EXIT || screen == HELP || screen == SELECTPLAYER || screen == GAMEOVER
					|| screen == GAMEWIN) {
				press(RIGHT_SOFT);
			} else if (screen == INTRO) {
				waitFor("the intro", 30, GameTest::introDone);
				press(SELECT);
			} else if (screen == SELECTMAP) {
				press(RIGHT_SOFT);
				waitScreen(SELECTPLAYER, 10);
			} else {
				// in a game: messages and the rivals' turns go back to the board by themselves; a dialog
				// that waits for the player is left as it is; then the system menu's "main menu"
				long end = System.currentTimeMillis() + 3000;
				while (screen() != GAME && screen() != SYSTEM && System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
				if (screen() != GAME && screen() != SYSTEM) {
					set("GameScreen", "screen", GAME);
				}
				if (screen() == GAME) {
					press(LEFT_SOFT);
				}
				if (screen() == SYSTEM) {
					press(DOWN, DOWN, DOWN, SELECT);
					waitScreen(INTRO, 10);
				}
			}
		}
	}

	/** Moves the main menu's cursor down to an item. */
	static void mainMenuItem(int item) throws Exception {
		while (num(get(canvas(), "mainMenu"), "cursor") != item) {
			press(DOWN);
		}
	}

	/** Starts a game with the given character on the given map and waits for the player's turn. */
	static void newGame(int character, int map) throws Exception {
		toMainMenu();
		mainMenuItem(0);
		press(SELECT);
		waitScreen(SELECTPLAYER, 10);
		for (int i = 0; i < character; i++) {
			press(RIGHT);
		}
		press(SELECT);
		waitScreen(SELECTMAP, 10);
		for (int i = 0; i < map; i++) {
			press(RIGHT);
		}
		press(SELECT);
		waitScreen(GAME, 10);
		playersTurn();
	}

	/** Waits until the board waits for the player to choose an item, with no line left to say. */
	static void playersTurn() throws Exception {
		waitFor("the player's turn", 60, () -> {
			for (Object player : players()) {
				if (num(player, "mood") != -1) {
					return false;
				}
			}
			return screen() == GAME && num("GameScreen", "currentPlayer") == 0 && (Boolean) get(map(), "arrived")
					&& (Boolean) get(get(canvas(), "itemMenu"), "active") && !(Boolean) get(canvas(), "pendingMove")
					&& !(Boolean) get(get(canvas(), "diceSprite"), "visible") && num(human(), "action") <= 3
					&& num(human(), "remainingSteps") == 0;
		});
	}

	static final int[][] STEP = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };

	/**
	 * A Random for the draws the game makes next: a number k > 0 is a roll of k steps, 0 a rival's
	 * draw that uses no card, -1 any draw (a line that a player says).
	 */
	static Random dice(int... draws) {
		search: for (long seed = 0;; seed++) {
			Random random = new Random(seed);
			for (int draw : draws) {
				int next = random.nextInt();
				if (draw == 0 ? Math.abs(next % 100) < 10 : draw > 0 && Math.abs(next % 6) != draw - 1) {
					continue search;
				}
			}
			return new Random(seed);
		}
	}

	static int at(String layer, int col, int row) throws Exception {
		return ((Number) call(map(), layer, col * 32, row * 32)).intValue();
	}

	static Object plotAt(int col, int row) throws Exception {
		int index = at("getTileIndex", col, row);
		for (Object plot : (Vector<?>) get(canvas(), "lands")) {
			if (num(plot, "tileIndex") == index) {
				return plot;
			}
		}
		return null;
	}

	/** A free road cell whose kind (the map's tile layer) lies in the given range. */
	static int[] cell(int lowest, int highest) throws Exception {
		for (int row = 0; row < num(map(), "tileRows"); row++) {
			for (int col = 0; col < num(map(), "tileCols"); col++) {
				int kind = at("getTile", col, row);
				if (at("getFlag", col, row) >= 0 && kind >= lowest && kind <= highest && plotAt(col, row) == null) {
					return new int[] { col, row };
				}
			}
		}
		throw new AssertionError("no such cell");
	}

	/** Places a player on the road next to a cell, facing it, so that one step lands there. */
	static void placeBefore(Object player, int[] cell) throws Exception {
		for (int d = 0; d < 4; d++) {
			int col = cell[0] - STEP[d][0], row = cell[1] - STEP[d][1];
			if (at("getFlag", col, row) >= 0) {
				set(player, "currentX", col * 32);
				set(player, "currentY", row * 32);
				set(player, "lastX", col * 32);
				set(player, "lastY", row * 32);
				set(player, "direction", d);
				return;
			}
		}
	}

	/** The player walks one step onto a free cell of the given kinds; returns the cell. */
	static int[] stepOnto(int lowest, int highest) throws Exception {
		return stepOnto(cell(lowest, highest));
	}

	/** The player walks one step onto the cell. */
	static int[] stepOnto(int[] cell) throws Exception {
		placeBefore(human(), cell);
		set("GameScreen", "random", dice(1));
		press(SELECT);
		waitFor("the step", 10, () -> at(human(), cell[0], cell[1]) && num(human(), "action") <= 3);
		return cell;
	}

	static boolean at(Object player, int col, int row) throws Exception {
		return num(player, "currentX") == col * 32 && num(player, "currentY") == row * 32;
	}

	/** How many cards the player holds. */
	static int cards(Object player) throws Exception {
		int held = 0;
		for (int type = 0; type < 9; type++) {
			held += cards(player, type);
		}
		return held;
	}

	/** How many of a card the player holds. */
	static int cards(Object player, int type) throws Exception {
		for (Object card : (Vector<?>) get(player, "cards")) {
			if (num(card, "type") == type) {
				return num(card, "count");
			}
		}
		return 0;
	}

	/** Opens the card menu from the board and chooses the card of the given type. */
	static void useCard(int type) throws Exception {
		while (num(get(canvas(), "itemMenu"), "cursor") != 1) {
			press(RIGHT);
		}
		press(SELECT);
		assertEquals(CARDMENU, screen());
		Vector<?> held = (Vector<?>) get(human(), "cards");
		while (num(held.elementAt(num(get(canvas(), "cardMenu"), "cursor")), "type") != type) {
			press(RIGHT);
		}
		press(SELECT);
	}

	/**
	 * The player steps onto a free lot and answers its buy dialog (yes or no); meanwhile the first
	 * rival is placed before the first free cell of the given kinds, onto which its turn takes it.
	 */
	static int[] rivalStepsOnto(int lowest, int highest, boolean buy) throws Exception {
		stepOnto(5, 14);
		waitScreen(BUY, 5);
		int[] cell = cell(lowest, highest);
		placeBefore(players()[1], cell);
		set("GameScreen", "random", dice(0, 1));
		press(buy ? SELECT : RIGHT);
		if (!buy) {
			press(SELECT);
		}
		return cell;
	}

	/** Leaves a message by the select key. */
	static void dismiss(int then) throws Exception {
		waitScreen(MESSAGE, 5);
		press(SELECT);
		waitScreen(then, 5);
	}

	@Test
	public void job01Start() throws Exception {
		start();
		assertEquals(LOGOS, screen());
		waitFor("the second logo", 5, () -> num(canvas(), "logoIndex") == 1);
		waitFor("the third logo", 5, () -> num(canvas(), "logoIndex") == 2);
		waitScreen(SOUND, 5);
		press(SELECT);
		assertFalse("music on", (Boolean) get("GameScreen", "soundOff"));
		waitScreen(INTRO, 10);
		waitFor("the intro", 30, GameTest::introDone);
		press(DOWN);
		waitScreen(MAINMENU, 2);
	}

	@Test
	public void job02MainMenuAndMusic() throws Exception {
		toMainMenu();
		Object menu = get(canvas(), "mainMenu");
		mainMenuItem(0);
		press(UP);
		assertEquals("up from the first item wraps to exit", 4, num(menu, "cursor"));
		press(DOWN, DOWN);
		assertEquals(1, num(menu, "cursor"));
		boolean off = (Boolean) get("GameScreen", "soundOff");
		press(SELECT);
		assertEquals(!off, get("GameScreen", "soundOff"));
		press(SELECT);
		assertEquals(off, get("GameScreen", "soundOff"));
		assertEquals(MAINMENU, screen());
	}

	@Test
	public void job03HelpAndAbout() throws Exception {
		String[] texts = (String[]) get(canvas(), "helpTexts");
		for (int item = 2; item <= 3; item++) {
			toMainMenu();
			mainMenuItem(item);
			press(SELECT);
			assertEquals(HELP, screen());
			Object panel = get(canvas(), "helpPanel");
			String[] lines = (String[]) get(panel, "items");
			assertTrue(texts[item - 2].replace("\n", "").startsWith(lines[0] + lines[1] + lines[2]));
			if (item == 2) {
				waitFor("the help to scroll", 10, () -> num(panel, "scrollTop") > 0);
			}
			press(RIGHT_SOFT);
			assertEquals(MAINMENU, screen());
		}
		newGame(0, 0);
		press(LEFT_SOFT, DOWN, DOWN, SELECT);
		assertEquals(HELP, screen());
		press(RIGHT_SOFT);
		assertEquals(SYSTEM, screen());
		press(RIGHT_SOFT);
		assertEquals(GAME, screen());
	}

	@Test
	public void job04Exit() throws Exception {
		toMainMenu();
		mainMenuItem(4);
		press(SELECT);
		assertEquals(EXIT, screen());
		press(RIGHT_SOFT);
		waitScreen(INTRO, 10);
		newGame(1, 1);
		press(LEFT_SOFT, UP, SELECT);
		assertEquals(GAME_EXIT, screen());
		press(RIGHT_SOFT);
		assertEquals(SYSTEM, screen());
		press(UP, SELECT);
		assertEquals(GAME_EXIT, screen());
		press(LEFT_SOFT);
		assertNull("the MIDlet is closed", get("Main", "instance"));
		assertFalse(running());
	}

	@Test
	public void job05NewGame() throws Exception {
		newGame(2, 3);
		int[][][] starts = (int[][][]) get(canvas(), "tilePositions");
		Object[] players = players();
		assertEquals(3, players.length);
		assertEquals(2, num(players[0], "character"));
		for (int i = 0; i < 3; i++) {
			assertEquals(32 * starts[3][i][0], num(players[i], "currentX"));
			assertEquals(32 * starts[3][i][1], num(players[i], "currentY"));
			assertEquals(15000, num(players[i], "cash"));
			assertEquals(30000, num(players[i], "deposit"));
		}
		assertNotEquals(num(players[1], "character"), num(players[2], "character"));
		assertTrue(num(players[1], "character") != 2 && num(players[2], "character") != 2);
	}

	@Test
	public void job06RollAndWalk() throws Exception {
		newGame(0, 0);
		Object human = human();
		press(SELECT);
		Object dice = get(canvas(), "diceSprite");
		waitFor("the dice to roll", 5, () -> num(dice, "action") == 1);
		waitFor("the dice to show a number", 5, () -> num(dice, "action") >= 2);
		int steps = num(dice, "action") - 1;
		assertTrue(steps >= 1 && steps <= 6);
		// from (12,7) up the road to the corner (12,3), then left
		int col = steps <= 4 ? 12 : 12 - (steps - 4), row = steps <= 4 ? 7 - steps : 3;
		waitFor("the walk to (" + col + "," + row + ")", 10, () -> at(human, col, row) && num(human, "action") <= 3);

		newGame(0, 0);
		useCard(8);
		assertTrue((Boolean) get("GameScreen", "diceActive"));
		playersTurn();
		press(LEFT, SELECT);
		assertEquals(DICE, screen());
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
		waitFor("the chosen six", 5, () -> num(get(canvas(), "diceSprite"), "action") == 7);
		waitFor("the walk round the corner", 10, () -> at(human(), 10, 3) && num(human(), "action") <= 3);
		assertFalse((Boolean) get("GameScreen", "diceActive"));
	}

	@Test
	public void job07BuyAndUpgradeLand() throws Exception {
		newGame(0, 0);
		int[] lot = stepOnto(5, 14);
		waitScreen(BUY, 5);
		int price = ((int[]) get(canvas(), "landPrices"))[at("getTile", lot[0], lot[1]) - 5];
		int cash = num(human(), "cash");
		press(SELECT);
		assertEquals(cash - price, num(human(), "cash"));
		Object plot = plotAt(lot[0], lot[1]);
		assertEquals(0, num(plot, "owner"));
		assertEquals(0, num(plot, "level"));

		playersTurn();
		cash = num(human(), "cash");
		stepOnto(lot);
		waitScreen(UPGRADE, 10);
		press(SELECT);
		assertEquals(1, num(plot, "level"));
		assertEquals(cash - price, num(human(), "cash"));
		assertEquals(0, num(plot, "ownerSlot"));
	}

	@Test
	public void job08Toll() throws Exception {
		newGame(0, 0);
		int[] lot = rivalStepsOnto(5, 14, true);
		Object rival = players()[1];
		int cash = num(human(), "cash");
		int toll = ((int[]) get(canvas(), "landPrices"))[at("getTile", lot[0], lot[1]) - 5];
		waitFor("the toll", 15, () -> num(rival, "cash") < 15000);
		assertEquals(15000 - toll, num(rival, "cash"));
		assertEquals(cash + toll, num(human(), "cash"));
		assertEquals("支付过路费" + toll, message());
		waitScreen(TALK, 10);
	}

	@Test
	public void job09Bank() throws Exception {
		newGame(0, 0);
		stepOnto(0, 0);
		waitScreen(BANK, 5);
		press(SELECT);
		assertEquals(USEBANK, screen());
		press(LEFT, LEFT, LEFT, UP, LEFT_SOFT);
		assertEquals(14000, num(human(), "cash"));
		assertEquals(31000, num(human(), "deposit"));
		assertEquals(GAME, screen());
	}

	@Test
	public void job10LotteryAndChance() throws Exception {
		newGame(0, 0);
		stepOnto(1, 1);
		waitScreen(MESSAGE, 5);
		int change = Math.abs(num(human(), "cash") - 15000);
		assertTrue(change >= 100 && change <= 900 && change % 100 == 0);
		assertTrue(message().endsWith(String.valueOf(change)));

		playersTurn();
		int held = cards(human());
		stepOnto(2, 2);
		waitScreen(MESSAGE, 5);
		assertEquals(held + 1, cards(human()));
		assertTrue(message().startsWith("获得"));
	}

	@Test
	public void job11CardShop() throws Exception {
		newGame(0, 0);
		stepOnto(3, 3);
		waitScreen(SHOP, 5);
		press(RIGHT, RIGHT, LEFT_SOFT);
		assertEquals(15000 - 2 * ((int[]) get(canvas(), "cardPrices"))[0], num(human(), "cash"));
		assertEquals(3, cards(human(), 0));
		assertEquals(GAME, screen());
	}

	@Test
	public void job12Cards() throws Exception {
		newGame(0, 0);
		press(RIGHT, SELECT);
		assertEquals(CARDMENU, screen());
		assertEquals(9, num(get(canvas(), "cardMenu"), "itemCount"));
		press(RIGHT_SOFT);
		assertEquals(GAME, screen());
		// the tax card takes a tenth of the chosen rival's cash
		useCard(4);
		assertEquals(CARDUSE, screen());
		press(SELECT);
		assertEquals(16500, num(human(), "cash"));
		assertEquals(13500, num(players()[1], "cash"));
		assertEquals(0, cards(human(), 4));
		playersTurn();
		// the seize card needs a rival's lot where the player stands
		useCard(0);
		assertEquals("无法用卡片", message());
		dismiss(CARDMENU);
		assertEquals(1, cards(human(), 0));
	}

	@Test
	public void job13StockMarket() throws Exception {
		newGame(0, 0);
		press(RIGHT, RIGHT, SELECT);
		assertEquals(STOCK, screen());
		float[] prices = (float[]) get("StockScreen", "priceValues");
		waitFor("the prices", 5, () -> prices[7] > 0);
		while (num("StockScreen", "selectedStock") != 1) {
			press(DOWN);
		}
		int stock = num("StockScreen", "selectedStock");
		int held = ((int[]) get("StockScreen", "holdings"))[stock];
		press(SELECT);
		assertEquals(TRADE, screen());
		Object market = get(canvas(), "stockScreen");
		while (num(market, "selectedOption") != 0) {
			press(UP);
		}
		press(SELECT, DOWN);
		waitFor("the amount", 5, () -> num("StockScreen", "tradeAmount") == 1);
		int cost = ((int[]) get("StockScreen", "basePrices"))[stock] / 100;
		press(SELECT);
		assertEquals(held + 1, ((int[]) get("StockScreen", "holdings"))[stock]);
		assertEquals(30000 - cost, num(human(), "deposit"));
		assertEquals(15000, num(human(), "cash"));
		press(RIGHT_SOFT);
		assertEquals(STOCK, screen());
		press(RIGHT_SOFT);
		assertEquals(GAME, screen());
		// a new game holds no stock
		newGame(0, 0);
		assertEquals(0, ((int[]) get("StockScreen", "holdings"))[stock]);
	}

	@Test
	public void job14Rivals() throws Exception {
		newGame(0, 0);
		int[] lot = rivalStepsOnto(5, 14, false);
		Object rival = players()[1];
		assertEquals(1, num("GameScreen", "currentPlayer"));
		waitFor("the rival to buy", 15, () -> plotAt(lot[0], lot[1]) != null);
		assertEquals(num(rival, "character"), num(plotAt(lot[0], lot[1]), "owner"));
		assertEquals(15000 - ((int[]) get(canvas(), "landPrices"))[at("getTile", lot[0], lot[1]) - 5], num(rival, "cash"));
		waitFor("the second rival's turn", 20, () -> num("GameScreen", "currentPlayer") == 2);
		playersTurn();
	}

	@Test
	public void job15PauseAndSystemMenu() throws Exception {
		newGame(0, 0);
		press(RIGHT_SOFT);
		assertEquals(PAUSE, screen());
		press(SELECT, RIGHT_SOFT);
		assertEquals(GAME, screen());
		call(canvas(), "hideNotify");
		assertEquals(PAUSE, screen());
		press(RIGHT_SOFT, LEFT_SOFT);
		assertEquals(SYSTEM, screen());
		boolean off = (Boolean) get("GameScreen", "soundOff");
		press(DOWN, SELECT);
		assertEquals(!off, get("GameScreen", "soundOff"));
		press(UP, SELECT);
		assertEquals(GAME, screen());
	}

	@Test
	public void job16EndOfGame() throws Exception {
		newGame(0, 0);
		set(human(), "cash", 0);
		set(human(), "deposit", 0);
		waitScreen(GAMEOVER, 5);
		press(SELECT);
		waitScreen(INTRO, 10);
	}

	@Test
	public void rule01TollGrowsWithLevelAndStreetAndIsPaidFromCashThenBank() throws Exception {
		newGame(0, 0);
		int[] first = stepOnto(5, 14);
		int street = at("getTile", first[0], first[1]);
		waitScreen(BUY, 5);
		press(SELECT);
		playersTurn();
		stepOnto(street, street);
		waitScreen(BUY, 5);
		press(SELECT);
		playersTurn();
		stepOnto(first);
		waitScreen(UPGRADE, 10);
		Object rival = players()[1];
		placeBefore(rival, first);
		set(rival, "cash", 100);
		set("GameScreen", "random", dice(-1, 0, 1));
		press(SELECT);
		int cash = num(human(), "cash");
		int price = ((int[]) get(canvas(), "landPrices"))[street - 5];
		int toll = (price + price) * 2;
		waitFor("the toll", 15, () -> num(rival, "deposit") < 30000);
		assertEquals("支付过路费" + toll, message());
		assertEquals(0, num(rival, "cash"));
		assertEquals(30000 - (toll - 100), num(rival, "deposit"));
		assertEquals(cash + toll, num(human(), "cash"));
	}

	@Test
	public void rule02BankTakesSevenDigitsAndNoMoreThanThereIs() throws Exception {
		newGame(0, 0);
		stepOnto(0, 0);
		waitScreen(BANK, 5);
		press(DOWN, SELECT);
		assertEquals(USEBANK, screen());
		assertEquals(30000, num(canvas(), "bankAmount"));
		press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, UP, LEFT_SOFT);
		assertEquals("没有那么多的金钱!", message());
		dismiss(USEBANK);
		press(DOWN, RIGHT, RIGHT, UP, UP, UP, LEFT_SOFT);
		assertEquals(45000, num(human(), "cash"));
		assertEquals(0, num(human(), "deposit"));
	}

	@Test
	public void rule03RivalOnTheBankEvensOutCashAndDeposit() throws Exception {
		newGame(0, 0);
		rivalStepsOnto(0, 0, false);
		Object rival = players()[1];
		waitFor("the rival at the bank", 15, () -> num(rival, "cash") != 15000);
		assertEquals(16500, num(rival, "cash"));
		assertEquals(28500, num(rival, "deposit"));
	}

	@Test
	public void rule04ShopSellsNineOfACardAtMostAndOnlyForCash() throws Exception {
		newGame(0, 0);
		stepOnto(3, 3);
		waitScreen(SHOP, 5);
		// one red card, which fits, and nine of the reverse card, at 500, which do not: none is bought
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, UP);
		for (int i = 0; i < 10; i++) {
			press(RIGHT);
		}
		assertEquals(9, ((int[]) get(canvas(), "cartCounts"))[5]);
		press(LEFT_SOFT);
		assertEquals("卡片超过最大持有数！", message());
		dismiss(SHOP);
		assertEquals(1, cards(human(), 5));
		assertEquals(1, cards(human(), 6));
		assertEquals(15000, num(human(), "cash"));
		for (int i = 0; i < 8; i++) {
			press(LEFT);
		}
		set(human(), "cash", 400);
		press(LEFT_SOFT);
		assertEquals("您的金额不足！", message());
		dismiss(SHOP);
		assertEquals(1, cards(human(), 5));
	}

	@Test
	public void rule05StockRisesUnderTheRedCardRefusesShortTradesAndClosesAfterFiveVisits() throws Exception {
		newGame(0, 0);
		int visits = num("StockScreen", "pendingCount");
		assertTrue(visits < 3);
		press(RIGHT, RIGHT, SELECT);
		waitFor("the prices", 5, () -> !(Boolean) get(get(canvas(), "stockScreen"), "needsRefresh"));
		int[] before = ((int[]) get("StockScreen", "basePrices")).clone();
		press(RIGHT_SOFT);
		useCard(6);
		assertTrue((Boolean) get("GameScreen", "redCardActive"));
		playersTurn();
		press(RIGHT, SELECT);
		Object market = get(canvas(), "stockScreen");
		waitFor("the prices", 5, () -> !(Boolean) get(market, "needsRefresh"));
		int[] after = (int[]) get("StockScreen", "basePrices");
		for (int i = 0; i < 8; i++) {
			assertTrue(((int[]) get(market, "changeRaw"))[i] > 0);
			assertTrue(after[i] >= before[i]);
		}
		press(SELECT);
		while (num(market, "selectedOption") != 0) {
			press(UP);
		}
		press(SELECT, UP, LEFT, UP, LEFT, UP, LEFT, UP);
		waitFor("the amount", 5, () -> num("StockScreen", "tradeAmount") == 9999);
		press(SELECT);
		assertEquals("银行没有足够的存款！！", message());
		dismiss(TRADE);
		press(DOWN, SELECT, SELECT);
		assertEquals("当前持股数不足！！", message());
		dismiss(TRADE);
		assertEquals(30000, num(human(), "deposit"));
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(GAME, screen());
		assertFalse((Boolean) get("GameScreen", "redCardActive"));
		for (visits += 3; visits < 5; visits++) {
			press(SELECT);
			assertEquals(STOCK, screen());
			press(RIGHT_SOFT);
		}
		press(SELECT);
		assertEquals("今日休市,欢迎明日再来!!", message());
	}

	@Test
	public void rule06TurnedRoundPlayerTakesTheOtherTurnAtCorners() throws Exception {
		newGame(0, 0);
		useCard(5);
		assertEquals(CARDUSE, screen());
		press(SELECT);
		assertTrue((Boolean) get(human(), "reversed"));
		assertEquals(3, num(human(), "direction"));
		playersTurn();
		set("GameScreen", "random", dice(6));
		press(LEFT, SELECT);
		// from (12,7) down the road to the corner (12,12), then right
		waitFor("the walk round the corner", 15, () -> at(human(), 13, 12) && num(human(), "action") <= 3);
	}

	@Test
	public void rule07BankruptRivalsLeaveTheWinToThePlayer() throws Exception {
		newGame(0, 0);
		int[] nothing = cell(4, 4);
		for (Object player : players()) {
			placeBefore(player, nothing);
		}
		for (int i = 1; i < 3; i++) {
			set(players()[i], "cash", 0);
			set(players()[i], "deposit", 0);
		}
		set("GameScreen", "random", dice(1, 0, 1, 0, 1));
		press(SELECT);
		waitFor("the first rival's bankruptcy", 15, () -> (Boolean) get(players()[1], "bankrupt"));
		assertTrue(message().endsWith("已经破产了"));
		waitScreen(GAMEWIN, 15);
		assertTrue((Boolean) get(players()[2], "bankrupt"));
		press(SELECT);
		waitScreen(INTRO, 10);
	}

	@Test
	public void rule08CardsSeizeBuildAndDemolishLots() throws Exception {
		newGame(0, 0);
		int[] lot = rivalStepsOnto(5, 14, false);
		waitFor("the rival to buy", 15, () -> plotAt(lot[0], lot[1]) != null);
		Object plot = plotAt(lot[0], lot[1]);
		assertEquals(num(players()[1], "character"), num(plot, "owner"));
		playersTurn();
		useCard(0);
		assertEquals(0, num(plot, "owner"));
		assertEquals(0, num(plot, "ownerSlot"));
		playersTurn();
		useCard(3);
		assertEquals(1, num(plot, "level"));
		playersTurn();
		useCard(2);
		assertEquals(0, num(plot, "level"));
		assertEquals(0, cards(human(), 2));
	}

	@Test
	public void rule09TurtleWalksOneStepAndStayKeepsARivalInPlace() throws Exception {
		newGame(0, 0);
		Object[] players = players();
		useCard(1);
		press(DOWN, SELECT);
		assertEquals(4, num(players[1], "turtleTurns"));
		playersTurn();
		useCard(7);
		press(DOWN, SELECT);
		assertEquals(3, num(players[2], "stayTurns"));
		playersTurn();
		int x1 = num(players[1], "currentX"), y1 = num(players[1], "currentY");
		int x2 = num(players[2], "currentX"), y2 = num(players[2], "currentY");
		placeBefore(human(), cell(4, 4));
		set("GameScreen", "random", dice(1, 0));
		press(LEFT, SELECT);
		playersTurn();
		assertEquals(32, Math.abs(num(players[1], "currentX") - x1) + Math.abs(num(players[1], "currentY") - y1));
		assertEquals(3, num(players[1], "turtleTurns"));
		assertEquals(x2, num(players[2], "currentX"));
		assertEquals(y2, num(players[2], "currentY"));
		assertEquals(2, num(players[2], "stayTurns"));
	}
}
