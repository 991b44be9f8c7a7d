/*
 * Draws every screen of a four-seat mahjong game on a full-screen MIDP canvas, turns key presses
 * into public per-key state fields, and loads its artwork from a packed resource archive. The
 * integer screenMode picks what paint draws, and the other code switches screens by setting it.
 * Calls such as startRound, onDiscard, setDialogMode and showSettlement update shared fields, then
 * force a synchronous paint with repaint followed by serviceRepaints. Image fields are loaded and
 * dropped in groups through the load and release methods, so each screen's images must be loaded
 * before paint draws that screen. Drawing assumes a 240 by 320 screen and cuts frames out of
 * sprite sheets with drawClippedImage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Most drawing sets the clip back to 0,0,240,320 before drawing a whole image, because
 * drawClippedImage and drawTileByType leave their own clip or reset it. Screens 15 to 21 draw with
 * the origin moved by 32,56, and 44 moves it the same way.
 */
public final class MahjongCanvas extends Canvas {
	private Tile pendingTile = null;
	/**
	 * The two dice faces, rolled in paint at drawStep 13 as Math.abs(nextInt()) % 5 + 2, so 2 to
	 * 6. Each picks a 15 px frame at 15 * (dice - 1), so a 4 reads from x 45.
	 */
	private int dice1 = 1;
	private int dice2 = 1;
	/**
	 * Set on every key press that keyPressed accepts and cleared only by resetKeys, so it means "a
	 * key was pressed since the last reset", not "a key is down now".
	 */
	public boolean keyHeld = false;
	/**
	 * Text paging: the page shown is pageIndex, each page is linesPerPage lines, and textLines
	 * holds up to 120 wrapped lines filled by setTextArea.
	 */
	int pageIndex = 0;
	private int linesPerPage = 8;
	private String[] textLines = new String[120];
	/**
	 * Text waiting to be wrapped; setText stores it and setTextArea copies it one char at a time
	 * into textLines.
	 */
	private String pendingText = "";
	String helpText = "*\u64cd\u4f5c\u6307\u5357*\n\u6309\u4e0a\u4e0b\u5de6\u53f3\u952e\u9009\u62e9\uff1b\n\u6309\u786e\u5b9a\u952e\u9009\u5b9a\u64cd\u4f5c\uff1b\n\u63099\u952e\u770b\u6240\u6709\u684c\u9762\u724c\uff0c\n\u518d\u63099\u952e\u8fd4\u56de\u6e38\u620f\uff1b\n\u6e38\u620f\u4e2d\u6309\u5de6\u8f6f\u952e\u6682\u505c\u3002\n\u63097\u952e\u6253\u5f00\u6280\u80fd\u83dc\u5355\uff0c\u4f7f\u7528\u65f6\u6ce8\u610f\u662f\u5426\u8db3\u591f\u79ef\u5206\u3002\u4e00\u5171\u67095\u4e2a\u6280\u80fd\uff0c\u5206\u522b\u4e3a\u597d\u4e8b\u6210\u53cc\uff0c\u5077\u5929\u6362\u65e5\uff0c\u7115\u7136\u4e00\u65b0\uff0c\u5c3d\u6536\u773c\u5e95\uff0c\u4e00\u6bdb\u4e0d\u62d4\uff1b\u82e5\u4e0d\u4f7f\u7528\u6280\u80fd\u53ef\u6309\u53f3\u952e\u9000\u51fa\uff1b\u4f7f\u7528\u5077\u5929\u6362\u65e5\u6280\u80fd\u65f6\u9700\u8981\u9009\u62e9\u5bf9\u624b\u6765\u4f7f\u7528\uff0c\u5728\u5bf9\u624b\u5934\u50cf\u4e0a\u6709\u7bad\u5934\u6307\u793a\uff0c\u70b9\u786e\u5b9a\u952e\u540e\u518d\u7528\u5de6\u53f3\u952e\u9009\u62e9\u5bf9\u65b9\u7684\u724c\uff0c\u53ea\u80fd\u6362\u5bf9\u624b\u6ca1\u5403\u6ca1\u78b0\u6ca1\u6760\u7684\u724c\uff1b\u597d\u4e8b\u6210\u53cc\u6280\u80fd\u662f\u5728\u73a9\u5bb6\u80e1\u4e86\u4ee5\u540e\u4f7f\u8d62\u5f97\u7684\u79ef\u5206\u7ffb\u500d\uff1b\u4e00\u6bdb\u4e0d\u62d4\u6280\u80fd\u662f\u73a9\u5bb6\u88ab\u5bf9\u624b\u80e1\u4e86\u8be5\u6263\u5206\u65f6\u800c\u4e0d\u88ab\u6263\u5206\u3002";
	String ruleText = "\n \u672c\u6b3e\u9ebb\u5c06\u7684\u6e38\u620f\u89c4\u5219\u4e3a\u5e7f\u4e1c\u9e21\u5e73\u80e1,\u7279\u8272\u5728\u4e8e\u9664\u4e86\u7279\u6b8a\u724c\u578b\u6309\u89c4\u5b9a\u7684\u756a\u6570\u8ba1\u7b97,\u666e\u901a\u724c\u578b\u548c\u9644\u52a0\u756a\u6570\u76f8\u52a0\u4ee53\u756a\u5c01\u9876\u3002\n\n*\u666e\u901a\u724c\u5f62*\n\u9e21\u80e1:\n\u4ec0\u4e48\u724c\u90fd\u53ef\u4ee5\u80e1,\u53ef\u5403\u78b0\u6760,0\u756a\uff1b\n\u5e73\u80e1:\n\u5168\u90e8\u90fd\u662f\u987a\u5b50,1\u756a;\n\u78b0\u78b0\u80e1:\n\u5168\u90e8\u90fd\u662f\u523b\u5b50,2\u756a;\n\u6df7\u4e00\u8272:\n\u7531\u5b57\u724c\u53ca\u53e6\u5916\u5355\u4e00\u82b1\u8272\u7ec4\u6210,2\u756a;\n\n*\u9644\u52a0\u756a\u6570*\n\u81ea\u6478:1\u756a;\n\u98ce\u4f4d:\n\u62ff\u5230\u672c\u76d8\u95e8\u98ce\u7684\u523b\u5b501\u756a;\n\u4e09\u5143\u724c:\n\u62ff\u5230\u4e2d,\u53d1,\u767d\u4e00\u4e2a\u523b\u5b501\u756a\uff1b\u4e24\u4e2a\u523b\u5b50,2\u756a\uff1b\n\n*\u7279\u6b8a\u724c\u578b*\n\u6e05\u4e00\u8272:\n\u7531\u540c\u4e00\u82b1\u8272\u7ec4\u6210,4\u756a;\n\u6df7\u78b0:\n\u6df7\u4e00\u8272+\u78b0\u78b0\u80e1,4\u756a;\n\u6e05\u78b0:\n\u6e05\u4e00\u8272+\u78b0\u78b0\u80e1,5\u756a;\n\u6df7\u4e48\u4e5d:\n\u7531\u4e48\u4e5d\u523b\u5b50\u548c\u5b57\u724c\u7ec4\u6210,5\u756a;\n\u5c0f\u4e09\u5143:\n\u62ff\u9f50\u4e2d\u3001\u53d1\u3001\u767d\u4e24\u7ec4\u523b\u5b50,\u4e00\u7ec4\u5bf9\u5b50,5\u756a;\n\u5c0f\u56db\u559c:\n\u62ff\u9f50\u4e1c\u3001\u5357\u3001\u897f\u3001\u5317\u4e09\u7ec4\u523b\u5b50,\u4e00\u7ec4\u5bf9\u5b50,5\u756a;\n\u5b57\u4e00\u8272:\n\u7531\u5b57\u724c\u7ec4\u7ec4\u6210\u7684\u523b\u5b50\u724c\u578b,6\u756a;\n\u6e05\u4e48\u4e5d:\n\u53ea\u7531\u4e48\u4e5d\u4e24\u79cd\u724c\u7ec4\u6210\u7684\u523b\u5b50\u724c\u578b,6\u756a;\n\u5927\u4e09\u5143:\n\u62ff\u9f50\u4e2d\u3001\u53d1\u3001\u767d\u4e09\u7ec4\u523b\u5b50,6\u756a;\n\u5927\u56db\u559c:\n\u62ff\u9f50\u4e1c\u3001\u5357\u3001\u897f\u3001\u5317\u56db\u7ec4\u523b\u5b50,6\u756a;\n\u5341\u4e09\u4e48:\n\u4e48\u4e5d\u4e07\u7b52\u7d22\u3001\u4e1c\u3001\u5357\u3001\u897f\u3001\u5317\u3001\u4e2d\u3001\u53d1\u3001\u767d\u5404\u4e00\u5f20,\u518d\u6478\u5230\u5176\u4e2d\u4efb\u610f\u4e00\u5f20\u724c\u4f5c\u5c06,6\u756a.\n\u5929\u80e1:\n\u5e84\u5bb6\u8d77\u624b\u80e1\u724c,6\u756a\n\u5730\u80e1:\n\u8d77\u724c\u540e,\u7b2c\u4e00\u5708\u91cc\u95f2\u5bb6\u81ea\u6478\u7684\u7b2c\u4e00\u5f20\u724c\u80e1\u724c,6\u756a\n\u4eba\u80e1:\n\u8d77\u724c\u540e,\u5e84\u5bb6\u6253\u51fa\u7684\u7b2c\u4e00\u5f20\u724c,\u95f2\u5bb6\u5403\u80e1,6\u756a";
	private String[] publisherLines = {"\u53d1\u884c\u5546\uff1a", "\u793a\u4f8b\u516c\u53f8",
			"\u5ba2\u670d\u7535\u8bdd\uff1a", "000\uff0d00000000", "\u5ba2\u670dE-mail\uff1a",
			"support@publisher.example"};
	private static String[] tipTexts = {"\u63097\u80fd\u5feb\u901f\u67e5\u770b\u5e76\u4f7f\u7528\u6280\u80fd",
			"\u6e38\u620f\u5e2e\u52a9\u53ef\u4ee5\u4f7f\u4f60\u66f4\u5bb9\u6613\u4e0a\u624b",
			"\u5408\u7406\u8fd0\u7528\u6280\u80fd\u80fd\u53cd\u8d25\u4e3a\u80dc",
			"\u6362\u724c\u65f6\u6309\u5de6\u53f3\u952e\u53ef\u9009\u62e9\u724c",
			"\u4f7f\u7528\u6280\u80fd\u65f6\u8981\u6ce8\u610f\u9009\u62e9\u5bf9\u624b",
			"\u4f7f\u7528\u6280\u80fd\u9700\u6d88\u8017\u79ef\u5206"};
	private static String[] skillCostTexts = {
		"\u4f7f\u8d62\u53d6\u7684\u79ef\u5206\u7ffb\u500d,1000\u79ef\u5206",
		"\u6362\u53d6\u5bf9\u624b\u4e00\u5f20\u724c\uff0c1700\u79ef\u5206",
		"\u91cd\u65b0\u6d17\u724c\uff0c800\u79ef\u5206",
		"\u900f\u89c6\u5bf9\u65b9\u7684\u724c,1500\u79ef\u5206",
		"\u907f\u514d\u88ab\u6263\u5206\uff0c800\u79ef\u5206"};
	/**
	 * textIndex is the next char of pendingText to wrap and lineTotal is the index of the line
	 * being filled, so a text has lineTotal + 1 lines. textLine is only reset here.
	 */
	int textLine = 0;
	int textIndex = 0;
	private int lineTotal = 0;
	/**
	 * Flags read by drawResultScreen. The bonus labels need bonusEnabled, and hideBoard or
	 * lockBoard hides all hand-name labels. onDiscard sets firstTurn on the first discard only,
	 * and clears hideBoard on each discard and lockBoard from the second one on.
	 */
	public static boolean robKongWin;
	public static boolean kongDrawWin;
	public static boolean lastTileWin;
	public static boolean bonusEnabled;
	public static boolean hideBoard;
	public static boolean firstTurn;
	public static boolean lockBoard;
	public int turnCount = 0;
	public static int pausedFrames = 0;
	/**
	 * Holds MJGame.musicFlag while the canvas is hidden; hideNotify sets musicFlag to 0 and
	 * keyPressed puts this value back on resume.
	 */
	public static int savedMusic = 0;
	/**
	 * Stage of the dealing animation on screen 44: above 1, 2, 3 and 4 the left, top, right and
	 * bottom walls appear, 5 to 12 show the tumbling dice, 13 rolls them and 14 and up keep the
	 * rolled faces.
	 */
	public int drawStep = 0;
	/**
	 * Drawn with the small digits on the result screen and set to 0 by resetRound.
	 */
	public int displayScore;
	/**
	 * Main menu position. It picks the title row on screen 13, what releaseMenuImages keeps, and
	 * what drawLoading loads and opens in mode 105.
	 */
	public int menuIndex = 0;
	public static boolean soundOn = false;
	public boolean skipRedraw = false;
	public boolean redrawPending = false;
	/**
	 * keyCode is set to 1 by each accepted press and cleared by resetKeys. The state fields below
	 * are 0 when clear and 1 for a plain press, 2 while the pause popup is open, 3 in skill mode,
	 * 4 when a skill is active but not ready and 5 while a skill target is being picked.
	 */
	public int keyCode = 0;
	public int handSize = 5;
	/**
	 * The soft keys use only some states: leftSoftKey takes 1 to 4 and rightSoftKey 1 to 3.
	 * keyReleased never clears them; only resetKeys does.
	 */
	public int leftSoftKey = 0;
	public int rightSoftKey = 0;
	public int key2State = 0;
	public int key4State = 0;
	public int key5State = 0;
	public int key6State = 0;
	public int key7State = 0;
	public int key8State = 0;
	/**
	 * key7State is always set to 1, whatever the popup or skill state. key9State is 1, or 2 while
	 * the popup is open.
	 */
	public int key9State = 0;
	/**
	 * Game-action states from getGameAction, set the same way as the digit keys. keyReleased does
	 * not clear them, so they stay set until resetKeys.
	 */
	public int gameLeftState = 0;
	public int gameRightState = 0;
	public int gameUpState = 0;
	public int gameDownState = 0;
	public int gameFireState = 0;
	private Image logoImage = null;
	private Image wordImage = null;
	/**
	 * 0 paused, 1 table, 2 result sheet, 4 open table view, 13 title menu, 16 and 17 text pages,
	 * 18 total scores, 37 round end, 44 dealing, 100 opponent pick, 102 text image, 103 sound
	 * gauge, 104 and 105 loading, 106 white fade, 107 publisher page, 110 and 301 yes/no prompts,
	 * 111 exit page, 200 sound image.
	 */
	public int screenMode;
	/**
	 * hideNotify saves screenMode here and sets resumeTable when the pause popup was open on the
	 * table screen; the '*' key on screen 0 reads both to come back.
	 */
	private int savedMode;
	private boolean resumeTable;
	public boolean drawEnabled = true;
	public boolean busy = false;
	/**
	 * Nonzero only during the synchronous paint inside setDialogMode; values 2, 3 and 4 draw one
	 * extra wall tile on the left, top or right.
	 */
	private int dialogMode = 0;
	/**
	 * When true, onNextTurn clears game.table.active once and resets this flag.
	 */
	private boolean clearMusicPending = false;
	private Font textFont;
	private MJGame game;
	private TableState table;
	/**
	 * 0 means no choice on the action bar, 1 the five-action bar, 2 the chow pick, 3 one pick per
	 * tileList entry. On the table screen keys are accepted only while this is nonzero or
	 * tilesReady is set.
	 */
	public int choiceMode;
	/**
	 * Filled by showSettlement. resultData.elementAt(0) must be a Hashtable with a "name" String,
	 * and scoreDeltas needs four entries, index 0 being the own seat.
	 */
	public Vector resultData;
	private int[] scoreDeltas;
	/**
	 * The hand tile that carries the highlight. onNextTurn moves the highlight to the last hand
	 * tile.
	 */
	public Tile selectedTile;
	public boolean tilesReady;
	/**
	 * onDiscard sets both to the discarded tile, while setDialogMode and startRound clear only
	 * claimTile. That is why the round-end drawing falls back to discardTile when claimTile is
	 * null.
	 */
	public static Tile claimTile;
	public static Tile discardTile;
	/**
	 * Seat index 0 to 3, one less than the seat number given to onDiscard; it places the star and
	 * tile of the last discard.
	 */
	public int claimSeat;
	private int markedSeat;
	/**
	 * -1 means no marker. Values 0 to 3 pick a 13 px row of word2Image, 4 to 8 rows 2 to 6 of
	 * word1Image. markedSeat is 0 to 3.
	 */
	public int markedTile = -1;
	public boolean showResult;
	/**
	 * Five action slots: 0 to 3 are icons and 4 the wide button. The constructor sets slot 4, and
	 * neither resetActions nor startRound clears it, since both stop at index 3.
	 */
	public boolean[] actionEnabled;
	/**
	 * The slot under the arrow: 0 to 4 on the action bar, 0 to 2 for chows, an index into tileList
	 * for pick mode 3.
	 */
	public int defaultChoice;
	/**
	 * Up to three chow options; chowCount counts the non-null ones and chowIndex is the last
	 * non-null index, both set by setChows.
	 */
	public Tile[][] chowChoices;
	public int chowCount;
	public int chowIndex;
	public Vector tileList;
	public boolean allFound;
	/**
	 * Tiles already offered this round, matched by suit and number. setPendingTiles opens the
	 * choice bar only for tiles not yet in here, and startRound empties it.
	 */
	private TileList shownTiles;
	private static Image headImage;
	private static Image scoreImage;
	private static Image tableImage;
	private static Image soundImage;
	private static Image leftCardImage;
	public static Image numberImage;
	private static Image actionsImage;
	private static Image eatActionsImage;
	private static Image goldBackImage;
	private static Image cardsLeftImage;
	private static Image cardsRightImage;
	private static Image word1Image;
	private static Image word4Image;
	private static Image arrowImage;
	public static Image cardsImage;
	private static Image starImage;
	private static Image word2Image;
	private static Image dealerImage;
	private static Image cardBackImage;
	private static Image drawDealerImage;
	/**
	 * Allocated with ten slots, but loadGameImages fills only 0 to 2: slot 0 holds the tumbling
	 * dice frames, 1 and 2 the face strips of the first and second die.
	 */
	private static Image[] sizeImages;
	private static Image tableBgImage;
	private static Image windImage;
	private static Image smallNumImage;
	private Random random;
	/**
	 * Sound gauge on screen 103: frameCounter is the gauge level, flashUp its direction,
	 * flashStarted is set once it reaches 72 and flashPeak once it first tops out.
	 */
	public int frameCounter;
	private boolean flashUp;
	private boolean flashStarted;
	private boolean flashPeak;
	public int animFrame;
	public boolean ready;
	/**
	 * Opponent shown on screen 100, 1 to 4. paint derives prevSeat and nextSeat from it, wrapping
	 * around.
	 */
	public int selectedSeat;
	private int prevSeat;
	private int nextSeat;
	/**
	 * Set elsewhere and cleared by keyReleased for LEFT and RIGHT; while set, screen 100 draws the
	 * matching half of zyImage.
	 */
	public boolean leftHeld;
	public boolean rightHeld;
	private Image zyImage;
	/**
	 * Speech bubble: drawActionBar sets tipRequested while the action bar shows, paint copies the
	 * discarding seat into tipSide, and tipVisible shows the bubble until tipTimer counts 10
	 * paints.
	 */
	public boolean tipRequested;
	private int tipSide;
	public boolean tipVisible;
	private int tipTimer;
	public int tipIndex;
	/**
	 * 1 or 2 picks which 23 px row of resultImage slides across the round-end screen; other values
	 * show no slide.
	 */
	public int resultKind;
	private static Image inkImage;
	private static Image arrowSource;
	private static Image word3Image;
	private static Image smmImage;
	private static Image menuBackImage;
	private static Image scoreBackImage;
	private static Image pauseImage;
	private static Image frameImage;
	private static Image talkImage;
	private static Image talkRectImage;
	private static Image introImage;
	private static Image resultImage;
	private static Image girlImage;
	private static Image arrowTransformed;
	private static Image textImage;
	private static Image leftPointImage;
	private static Image skillImage;
	private static Image skill2Image;
	private static Image skillShowImage;
	private static Image skillIntroImage;
	private static Image rectImage;
	private static Image fishImage;
	private static Image loadingImage;
	/**
	 * Fish frame on the loading bar, cycling 0, 1, 2 once per paint.
	 */
	private int loadFrame;
	/**
	 * resultTimer drives the round-end slide and stops at 60; resultAge counts every paint of it
	 * without a cap.
	 */
	public int resultTimer;
	public int resultAge;
	/**
	 * Show an opponent's hand face up on the table screen. paint counts flagTimer while any is set
	 * and clears all three after 51 paints.
	 */
	public boolean rightHandShown;
	public boolean topHandShown;
	public boolean leftHandShown;
	private int flagTimer;
	/**
	 * Frame counter for the swap frame, 0 to 6; the frame drawn is skillFrame / 2, so 0 to 3, each
	 * kept for two paints.
	 */
	private int skillFrame;
	private Font labelFont;
	private Font scoreFont;
	/**
	 * loadPhase picks the tip line, nextScreen is the screen the loader opens outside mode 105,
	 * loadPercent counts bar steps of 5 percent, loadTick counts loader paints.
	 */
	public int loadPhase;
	public int nextScreen;
	public int loadPercent;
	private int loadTick;
	public boolean skillShown;
	/**
	 * noScoreFlag shows the not-enough-points notice in the skill panel; paint clears it after 11
	 * table paints through noScoreTimer.
	 */
	private int noScoreTimer;
	public boolean noScoreFlag;
	/**
	 * Set whenever the action bar shows a choice (modes 1 to 3); nothing here clears it.
	 */
	public boolean shopLocked;
	static boolean userInputEnabled = false;
	private Image exitImage;
	private Image lastImage;
	/**
	 * Counts paints of the white screen 106.
	 */
	static int fadeCounter;
	int lastKeyCode;
	static boolean fromGame;
	static boolean heavenlyHand;
	static boolean earthlyHand;
	static int drawCount;
	int scrollLine;
	boolean scrollDone;
	boolean nextRoundPending;
	int effectIndex;
	boolean hintShown;
	boolean tileHinted;
	int speedLevel;
	boolean autoAdvance;
	/**
	 * The 8 bytes written before and the 8 written after each entry read from the archive, so the
	 * buffer becomes a complete image for Image.createImage.
	 */
	private static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10};
	private static byte[] pngTrailer = {73, 69, 78, 68, -82, 66, 96, -126};

	/**
	 * Clears action slots 0 to 3 only, because the loop stops at length - 1; slot 4 keeps its
	 * value. choiceMode 0 takes the choice off the action bar.
	 */
	public final void resetActions() {
		for (int i = 0;
			i < actionEnabled.length - 1;
			i++) {
			actionEnabled[i] = false;
		}
		choiceMode = 0;
	}

	/**
	 * Loads only the loading, fish, sound and digit images; table, menu and logo art come later
	 * from loadGameImages, loadMenuImages and loadLogoImages. actionEnabled gets five slots with
	 * slot 4 on, and chowChoices three empty slots.
	 */
	public MahjongCanvas(MJGame game, Display display) {
		actionEnabled = new boolean[5];
		actionEnabled[4] = true;
		resultKind = 0;
		exitImage = null;
		lastImage = null;
		setFullScreenMode(true);
		chowChoices = new Tile[3][];
		tileList = new Vector();
		shownTiles = new TileList();
		this.game = game;
		random = new Random();
		labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		loadingImage = loadImage("res1", "loading.png");
		fishImage = loadImage("res1", "fish2.png");
		soundImage = loadImage("res1", "sound.png");
		numberImage = loadImage("res1", "num.png");
	}

	/**
	 * Must run before paint shows screens 1, 2, 4, 37 or 44, since those draw these images with no
	 * null check and an exception stops that paint. soundImage is loaded again here because
	 * resetSound may have dropped it.
	 */
	public final void loadGameImages() {
		eatActionsImage = loadImage("res1", "eatActions.png");
		dealerImage = loadImage("res1", "dealer.png");
		smallNumImage = loadImage("res1", "num2.png");
		cardsLeftImage = loadImage("res1", "cards_left.png");
		cardsRightImage = loadImage("res1", "cards_right.png");
		cardsImage = loadImage("res1", "cards.png");
		scoreImage = loadImage("res1", "countscores.png");
		word1Image = loadImage("res1", "word1.png");
		word4Image = loadImage("res1", "word4.png");
		starImage = loadImage("res1", "star.png");
		word2Image = loadImage("res1", "word2.png");
		arrowImage = loadImage("res1", "arrow.png");
		drawDealerImage = loadImage("res1", "drawdealer.png");
		windImage = loadImage("res1", "fengquan.png");
		sizeImages = new Image[10];
		// Fills sizeImages[0..2] from sz1, sz2 and sz3; the other seven slots stay null.
		for (int index = 1; index <= 3; index++) {
			sizeImages[index - 1] = loadImage("res1", new StringBuffer("sz")
					.append(index).append(".png").toString());
		}
		goldBackImage = loadImage("res1", "goldback.png");
		tableBgImage = loadImage("res1", "mtable3.png");
		actionsImage = loadImage("res1", "actions3.png");
		cardBackImage = loadImage("res1", "cardsBack3.png");
		leftCardImage = loadImage("res1", "leftcard3.png");
		headImage = loadImage("res1", "mmhead.png");
		soundImage = loadImage("res1", "sound.png");
	}

	/**
	 * Images for the pause popup, speech bubbles and skill panel, all drawn on the table screen.
	 * The result of select.png is not kept.
	 */
	public final void loadMenuImages() {
		wordImage = loadImage("res1", "word.png");
		loadImage("res1", "select.png");
		pauseImage = loadImage("res1", "pause.png");
		frameImage = loadImage("res1", "kuang.png");
		talkImage = loadImage("res1", "talk.png");
		talkRectImage = loadImage("res1", "talkRect.png");
		leftPointImage = loadImage("res1", "leftPoint.png");
		skillImage = loadImage("res1", "skill.png");
		skill2Image = loadImage("res1", "skill2.png");
		skillShowImage = loadImage("res1", "skillShow.png");
		skillIntroImage = loadImage("res1", "skillIntro.png");
		rectImage = loadImage("res1", "rect.png");
	}

	/**
	 * Drops both the table group and the popup group (pause, bubble and skill images, wordImage)
	 * before a collection. numberImage, soundImage and the loader art stay. Table screens need
	 * loadGameImages and loadMenuImages again after this.
	 */
	public final void releaseGameImages() {
		eatActionsImage = null;
		dealerImage = null;
		smallNumImage = null;
		cardsLeftImage = null;
		cardsRightImage = null;
		cardsImage = null;
		scoreImage = null;
		word1Image = null;
		word4Image = null;
		starImage = null;
		word2Image = null;
		arrowImage = null;
		drawDealerImage = null;
		windImage = null;
		for (int index = 1; index <= 3; index++) {
			sizeImages[index - 1] = null;
		}
		goldBackImage = null;
		tableBgImage = null;
		actionsImage = null;
		cardBackImage = null;
		leftCardImage = null;
		headImage = null;
		pauseImage = null;
		frameImage = null;
		wordImage = null;
		talkImage = null;
		talkRectImage = null;
		leftPointImage = null;
		skillImage = null;
		skill2Image = null;
		skillShowImage = null;
		skillIntroImage = null;
		rectImage = null;
		System.gc();
	}

	/**
	 * States 0 and 1 keep the logo images, and state 5 also drops tableImage. Mode 105 makes
	 * drawLoading reload for menuIndex.
	 */
	public final void releaseMenuImages() {
		if (menuIndex != 1 && menuIndex != 0) {
			logoImage = null;
			wordImage = null;
			if (menuIndex == 5) {
				tableImage = null;
			}
		}
		screenMode = 105;
	}

	/**
	 * tableImage is the background of the text screens, and scoreBackImage is only dropped when
	 * menuIndex is 4.
	 */
	public final void releaseSceneImages() {
		tableImage = null;
		if (menuIndex == 4) {
			scoreBackImage = null;
		}
	}

	/**
	 * The title screen art. arrowSource is assigned inside the call's arguments, so it is loaded
	 * before its width and height are read; arrowTransformed is that image turned 180 degrees and
	 * serves as the page-up arrow on text pages.
	 */
	public final void loadLogoImages() {
		logoImage = loadImage("res1", "gamelogo.png");
		wordImage = loadImage("res1", "word.png");
		word3Image = loadImage("res1", "word3.png");
		inkImage = loadImage("res1", "ink.png");
		arrowTransformed = Image.createImage(arrowSource = loadImage(
				"res1", "arrow.png"), 0, 0, arrowSource.getWidth(),
				arrowSource.getHeight(), Sprite.TRANS_ROT180);
	}

	public final void releaseTitleImages() {
		arrowTransformed = null;
		arrowSource = null;
		logoImage = null;
		inkImage = null;
		wordImage = null;
		word3Image = null;
		System.gc();
	}

	public static void collectGarbage() {
		System.gc();
	}

	public final void loadTextImage() {
		textImage = loadImage("res1", "text.png");
	}

	public static void releaseTextImage() {
		textImage = null;
		System.gc();
	}

	/**
	 * Drops what drawLoading loads for the opponent screen 100. headImage is also the portrait
	 * sheet of the table HUD, so loadGameImages has to run again before the table screen is drawn.
	 */
	public final void releaseSeatImages() {
		introImage = null;
		menuBackImage = null;
		smmImage = null;
		headImage = null;
		zyImage = null;
		System.gc();
	}

	/**
	 * girlImage also supplies two HUD portraits in challenge mode, so it must be loaded before a
	 * challenge table is painted.
	 */
	public final void loadResultImages() {
		resultImage = loadImage("res1", "result.png");
		girlImage = loadImage("res1", "girl.png");
	}

	public static void releaseResultImages() {
		resultImage = null;
		girlImage = null;
		System.gc();
	}

	/**
	 * Screens 103 and 200 draw soundImage, so it has to be loaded again before either is shown.
	 */
	public static void resetSound() {
		soundImage = null;
	}

	/**
	 * Called by the platform when the canvas is hidden. A screen other than 0 is saved so that a
	 * second hide does not overwrite it with the pause screen. Music is muted and stopped, and a
	 * '*' press in keyPressed restores both.
	 */
	protected final void hideNotify() {
		if (screenMode != 0) {
			savedMode = screenMode;
			// With the popup open on the table screen, the popup is reopened on resume, and
			// savedMusic keeps its old value.
			if (screenMode == 1 && game.gameThread.menuOpen) {
				resumeTable = true;
			} else {
				savedMusic = MJGame.musicFlag;
			}
		}
		screenMode = 0;
		MJGame.musicFlag = 0;
		MJGame.soundPlayer.stop();
	}

	/**
	 * Empty on purpose: the game stays on pause screen 0 after the canvas is shown again until the
	 * '*' key is pressed.
	 */
	protected final void showNotify() {
	}

	/**
	 * Cuts one frame out of a sprite sheet: it clips to the target box and moves the sheet so its
	 * point srcX,srcY lands at x,y. For x 110, y 64 and srcY 198, the sheet is drawn at y -134 and
	 * only its rows 198 to 233 show. The clip stays set after return, in the current origin.
	 */
	private static void drawClippedImage(Graphics graphics, Image image,
			int x, int y, int w, int h, int srcX, int srcY) {
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - srcX, y - srcY, 0);
	}

	/**
	 * Two paths: while GameThread.exitPending is set only the exit pages are drawn, otherwise
	 * screenMode picks the screen. The outer catch prints any exception, such as a null image from
	 * loadImage, so one bad frame does not stop later paints.
	 */
	public final void paint(Graphics graphics) {
		try {
			if (GameThread.exitPending) {
				switch (GameThread.exitPage) {
					// Page 0 draws exit.png and then loads last.png. Page 1 drops images and draws
					// last.png, so page 0 must have been painted first.
					case 0 :
						exitImage = Image.createImage("/logo/exit.png");
						if (exitImage != null) {
							graphics.drawImage(exitImage, 0, 0, 0);
							lastImage = Image.createImage("/logo/last.png");
						}
						break;
					case 1 :
						if (lastImage != null) {
							exitImage = null;
						}
						logoImage = null;
						wordImage = null;
						word3Image = null;
						soundImage = null;
						numberImage = null;
						graphics.drawImage(lastImage, 0, 0, 0);
						break;
					default :
						break;
				}
			} else {
				// A collection is forced when free heap falls under 250000 bytes, before any new
				// image work in this frame.
				if (Runtime.getRuntime().freeMemory() < 250000L) {
					System.gc();
				}
				// The non-short-circuit | gives the same result as || here. Anchor 20 is TOP |
				// LEFT, so the table background is placed at its top-left corner.
				if (screenMode == 44 | screenMode == 1 | screenMode == 37
						| screenMode == 9 | screenMode == 4) {
					graphics.drawImage(tableBgImage, 0, 0, 20);
				}
				if (screenMode == 44) {
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(tableBgImage, 0, 0, 20);
					// From here on, screen 44 draws with the origin at 32,56, so the
					// table-relative numbers below are shifted on screen by that much.
					graphics.translate(32, 56);
					// Each row is an x,y pair: rows 0 to 7 place the first die on tumble steps 0
					// to 7, rows 8 and 9 are where the two rolled dice rest.
					int[][] xOffsets = {{39, 71}, {68, 72}, {62, 75}, {56, 76},
							{53, 80}, {50, 83}, {52, 87}, {50, 92}, {51, 93},
							{102, 102}};
					if (drawStep > 4 && drawStep < 13) {
						// How far the second die sits from the first on each tumble step, as x,y.
						int[][] yOffsets = {{12, 7}, {14, 8}, {18, 9}, {23, 11},
								{29, 11}, {36, 11}, {44, 11}, {49, 10}};
						// Width and height of the 16 tumbling frames in sizeImages[0], laid side
						// by side, two frames per step.
						int[][] srcRects = {{15, 14}, {15, 14}, {15, 13},
								{15, 14}, {15, 14}, {16, 15}, {16, 16}, {18, 17},
								{16, 16}, {17, 18}, {17, 14}, {18, 16},
								{16, 16}, {15, 18}, {16, 18}, {16, 18}};
						// drawStep 5 to 12 gives step 0 to 7. For step 2, srcX sums the four
						// widths before it, 60, so the first die uses frame 4 at x 60 and the
						// second frame 5 at x 75.
						int step = drawStep - 5;
						int srcX = 0;
						// each step shows two frames; skip the frames of the earlier steps
						for (int k = 0; k < step << 1; k++) {
							srcX += srcRects[k][0];
						}
						drawClippedImage(graphics, sizeImages[0],
								xOffsets[step][0], xOffsets[step][1],
								srcRects[step << 1][0], srcRects[step << 1][1],
								srcX, 0);
						drawClippedImage(graphics, sizeImages[0],
								xOffsets[step][0] + yOffsets[step][0],
								xOffsets[step][1] + yOffsets[step][1],
								srcRects[(step << 1) + 1][0],
								srcRects[(step << 1) + 1][1],
								srcX + srcRects[step << 1][0], 0);
					} else if (drawStep == 13) {
						// Re-rolled on every paint while drawStep is 13, so the final faces are
						// the ones rolled on the last such paint. From 14 on, the stored values
						// are only drawn again.
						Random random = new Random();
						dice1 = Math.abs(random.nextInt()) % 5 + 2;
						dice2 = Math.abs(random.nextInt()) % 5 + 2;
						drawClippedImage(graphics, sizeImages[1],
								xOffsets[8][0], xOffsets[8][1], 15, 18,
								15 * (dice1 - 1), 0);
						drawClippedImage(graphics, sizeImages[2],
								xOffsets[9][0], xOffsets[9][1], 15, 18,
								15 * (dice2 - 1), 0);
					} else if (drawStep >= 14) {
						drawClippedImage(graphics, sizeImages[1],
								xOffsets[8][0], xOffsets[8][1], 15, 18,
								15 * (dice1 - 1), 0);
						drawClippedImage(graphics, sizeImages[2],
								xOffsets[9][0], xOffsets[9][1], 15, 18,
								15 * (dice2 - 1), 0);
					}
					// Two layers of six wall tiles per side, with one more side shown at each
					// drawStep from 2 to 5: left backs type 3, top type 2, right type 4, then
					// bottom backs from cardBackImage x 119.
					for (int x = 0; x < 6; x++) {
						if (drawStep > 1) {
							drawTileByType(graphics, 2, 47 + x * 15, 3, 0);
						}
						if (drawStep > 2) {
							drawTileByType(graphics, 40 + x * 17, 2, 2, 0);
						}
						if (drawStep > 3) {
							graphics.setClip(149, 49, 10, 12);
							drawTileByType(graphics, 149, 47 + x * 15, 4, 0);
						}
						if (drawStep > 4) {
							drawClippedImage(graphics, cardBackImage, 40 + x
									* 17, 163, 17, 23, 119, 0);
						}
					}
					for (int x = 0; x < 6; x++) {
						if (drawStep > 1) {
							drawTileByType(graphics, 17, 47 + x * 15, 3, 0);
						}
						if (drawStep > 2) {
							drawTileByType(graphics, 40 + x * 17, 12, 2, 0);
						}
						if (drawStep > 3) {
							drawTileByType(graphics, 164, 47 + x * 15, 4, 0);
						}
						if (drawStep > 4) {
							drawClippedImage(graphics, cardBackImage, 40 + x
									* 17, 173, 17, 23, 119, 0);
						}
					}

					// The dealer marker shows only before the dice appear. Its position comes from
					// MJGame.dealerSeat 1 to 4; any other value draws it at the moved origin.
					if (drawStep <= 4) {
						int dealerX = 0;
						int dealerY = 0;
						switch (MJGame.dealerSeat) {
							case 1 :
								dealerX = 212;
								dealerY = 261;
								break;
							case 2 :
								dealerX = 17;
								dealerY = 255;
								break;
							case 3 :
								dealerX = 18;
								dealerY = 23;
								break;
							case 4 :
								dealerX = 212;
								dealerY = 30;
								break;
							default :
								break;
						}
						graphics.setClip(0, 0, 240, 320);
						graphics.drawImage(dealerImage, dealerX, dealerY, 20);
					}
				} else if (screenMode == 1) {
					// These timers count paints, not time: the hand reveal clears after 51 paints,
					// the no-score notice after 11.
					if (topHandShown | rightHandShown | leftHandShown) {
						flagTimer++;
					}
					if (flagTimer > 50) {
						topHandShown = false;
						rightHandShown = false;
						leftHandShown = false;
						flagTimer = 0;
					}
					if (noScoreFlag) {
						noScoreTimer++;
					}
					if (noScoreTimer > 10) {
						noScoreFlag = false;
						noScoreTimer = 0;
					}
					// Layer order: the HUD (discards, portraits, wind markers), then all hands and
					// melds, then the action bar, so later layers cover earlier ones.
					drawHud(graphics);
					drawHandTiles(graphics);
					drawActionBar(graphics);
					// These extra wall tiles show only during the one synchronous paint inside
					// setDialogMode, which sets dialogMode back to 0 afterwards.
					if (dialogMode == 2 || dialogMode == 3 || dialogMode == 4) {
						if (dialogMode == 2) {
							drawTileByType(graphics, 2, 140, 3, 0);
						} else if (dialogMode == 3) {
							drawTileByType(graphics, 20, 2, 2, 0);
						} else if (dialogMode == 4) {
							drawTileByType(graphics, 164, 21, 4, 0);
						}
					}
					// At exactly 78, 128 or 188 a bubble text 0..2 is picked. The bubble is then
					// drawn while idleTicks is in 81..110, 131..160 or 191..220. Above 230,
					// idleTicks goes back to 0.
					if (game.gameThread.idleTicks == 78) {
						tipIndex = Math.abs(random.nextInt()) % 3;
					} else if (game.gameThread.idleTicks > 80
							&& game.gameThread.idleTicks < 111) {
						graphics.drawImage(talkRectImage, 98, 42, 0);
						if (tipIndex == 0) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 198);
						} else if (tipIndex == 1) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 126);
						} else if (tipIndex == 2) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 162);
						}
					} else if (game.gameThread.idleTicks == 128) {
						tipIndex = Math.abs(random.nextInt()) % 3;
					} else if (game.gameThread.idleTicks > 130
							&& game.gameThread.idleTicks < 161) {
						graphics.drawImage(talkRectImage, 98, 42, 0);
						if (tipIndex == 0) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 198);
						} else if (tipIndex == 1) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 126);
						} else if (tipIndex == 2) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 162);
						}
					} else if (game.gameThread.idleTicks == 188) {
						tipIndex = Math.abs(random.nextInt()) % 3;
					} else if (game.gameThread.idleTicks > 190
							&& game.gameThread.idleTicks < 221) {
						graphics.drawImage(talkRectImage, 98, 42, 0);
						if (tipIndex == 0) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 198);
						} else if (tipIndex == 1) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 126);
						} else if (tipIndex == 2) {
							drawClippedImage(graphics, talkImage, 110, 64, 100,
									36, 0, 162);
						}
					}
					if (game.gameThread.idleTicks > 230) {
						game.gameThread.idleTicks = 0;
					}
					// Marks the last discard with a star and its face beside the seat that threw
					// it. Seats 1 to 3 also aim the speech bubble at that seat when the action bar
					// has asked for a tip.
					if (claimTile != null) {
						graphics.setClip(0, 0, 240, 320);
						if (claimSeat == 0) {
							graphics.setClip(0, 0, 240, 320);
							graphics.drawImage(starImage, 118, 231, 20);
							drawTileByType(graphics, 131, 241, 1, claimTile.face);
						} else if (claimSeat == 1) {
							graphics.setClip(0, 0, 240, 320);
							graphics.drawImage(starImage, 21, 155, 20);
							drawTileByType(graphics, 35, 165, 1, claimTile.face);
							if (tipRequested) {
								tipSide = 1;
							}
						} else if (claimSeat == 2) {
							graphics.setClip(0, 0, 240, 320);
							graphics.drawImage(starImage, 111, 22, 20);
							drawTileByType(graphics, 124, 32, 1, claimTile.face);
							if (tipRequested) {
								tipSide = 2;
							}
						} else if (claimSeat == 3) {
							graphics.setClip(0, 0, 240, 320);
							graphics.drawImage(starImage, 180, 165, 20);
							drawTileByType(graphics, 193, 175, 1, claimTile.face);
							if (tipRequested) {
								tipSide = 3;
							}
						}
					}
					if (game.gameThread.skillMode) {
						drawSkillPanel(graphics);
					}
					// The popup grows by one per paint: popupHeight up to 15, popupStep up to 25.
					// While closing, popupHeight drops by one per paint and the popup ends at 2,
					// so closing from 15 takes 13 paints.
					if (game.gameThread.menuOpen) {
						if (game.gameThread.popupHeight < 15
								&& !game.gameThread.popupClosing) {
							game.gameThread.popupHeight++;
						}
						if (game.gameThread.popupStep < 25
								&& !game.gameThread.popupClosing) {
							game.gameThread.popupStep++;
						}
						if (game.gameThread.popupClosing) {
							game.gameThread.popupHeight--;
							if (game.gameThread.popupHeight == 2) {
								game.gameThread.menuOpen = false;
							}
						}
						drawClippedImage(graphics, pauseImage, 87, 90, 71, 25,
								0, 0);
						drawClippedImage(graphics, pauseImage, 87, 140, 71, 75,
								0, 25);
						// The clip box is 176 by 220 here. The music row shows wordImage at srcY
						// 54 when musicFlag is 0, else at 72.
						graphics.setClip(0, 0, 176, 220);
						if (MJGame.musicFlag == 0) {
							drawClippedImage(graphics, wordImage, 94, 121, 58,
									18, 0, 54);
						} else {
							drawClippedImage(graphics, wordImage, 94, 121, 58,
									18, 0, 72);
						}
						// pauseIndex 0 and 2 to 4 draw a lit 25 px strip taken from column 71 of
						// pauseImage; 1 draws frameImage around the music row.
						if (game.gameThread.pauseIndex == 0) {
							drawClippedImage(graphics, pauseImage, 87, 90, 71,
									25, 71, 0);
						} else if (game.gameThread.pauseIndex == 1) {
							graphics.setClip(0, 0, 176, 220);
							graphics.drawImage(frameImage, 97, 119, 0);
						} else if (game.gameThread.pauseIndex == 2) {
							drawClippedImage(graphics, pauseImage, 87, 140, 71,
									25, 71, 25);
						} else if (game.gameThread.pauseIndex == 3) {
							drawClippedImage(graphics, pauseImage, 87, 165, 71,
									25, 71, 50);
						} else if (game.gameThread.pauseIndex == 4) {
							drawClippedImage(graphics, pauseImage, 87, 190, 71,
									25, 71, 75);
						}
					}
				} else if (screenMode == 4) {
					drawTableView(graphics);
				} else if (screenMode == 2) {
					skipRedraw = false;
					drawResultScreen(graphics);
				} else if (screenMode == 37) {
					// Round-end screen: hands face up, then either the winner marker with the
					// slide, or the dealer image when nobody won.
					try {
						drawHandTiles(graphics);
						drawHud(graphics);
						if (showResult) {
							graphics.setClip(0, 0, 240, 320);
							// The prompt is drawn four times, one pixel off in each direction, in
							// the outline colour, then once at the centre in the fill colour,
							// which gives an outlined text.
							graphics.setColor(13773459);
							graphics.setFont(scoreFont);
							graphics.drawString(
									"\u6309\u786e\u5b9a\u952e\u7ee7\u7eed\uff01",
									80, 160, 20);
							graphics.drawString(
									"\u6309\u786e\u5b9a\u952e\u7ee7\u7eed\uff01",
									78, 160, 20);
							graphics.drawString(
									"\u6309\u786e\u5b9a\u952e\u7ee7\u7eed\uff01",
									79, 161, 20);
							graphics.drawString(
									"\u6309\u786e\u5b9a\u952e\u7ee7\u7eed\uff01",
									79, 159, 20);
							graphics.setColor(16643609);
							graphics.drawString(
									"\u6309\u786e\u5b9a\u952e\u7ee7\u7eed\uff01",
									79, 160, 20);
							int actingSeat = MJGame.actingSeat;
							if (actingSeat == 1) {
								graphics.setClip(0, 0, 240, 320);
								graphics.drawImage(starImage, 100, 240, 20);
								drawClippedImage(graphics, word2Image, 116,
										252, 13, 13, 0, 0);
							} else if (actingSeat == 2) {
								graphics.setClip(0, 0, 240, 320);
								graphics.drawImage(starImage, 26, 92, 20);
								drawClippedImage(graphics, word2Image, 42, 104,
										13, 13, 0, 0);
							} else if (actingSeat == 3) {
								graphics.setClip(0, 0, 240, 320);
								graphics.drawImage(starImage, 93, 18, 20);
								drawClippedImage(graphics, word2Image, 109, 30,
										13, 13, 0, 0);
							} else if (actingSeat == 4) {
								graphics.setClip(0, 0, 240, 320);
								graphics.drawImage(starImage, 185, 220, 20);
								drawClippedImage(graphics, word2Image, 201,
										232, 13, 13, 0, 0);
							}
							// resultTimer steps from 0 to 60. Below 20 the position is 10t,5t,
							// from 20 to 30 it holds at 200,100, above 30 it is 7t,(50-t)*3. The
							// image goes to x-111, y+28: t 25 puts it at 89,128, t 40 at 169,58.
							if (resultKind == 1 | resultKind == 2) {
								if (resultTimer < 60) {
									resultTimer++;
								}
								resultAge++;
								int textX;
								if (resultTimer < 20) {
									textX = resultTimer * 10;
								} else if (resultTimer > 30) {
									textX = resultTimer * 7;
								} else {
									textX = 200;
								}
								int textY;
								if (resultTimer < 20) {
									textY = resultTimer * 5;
								} else if (resultTimer > 30) {
									textY = (50 - resultTimer) * 3;
								} else {
									textY = 100;
								}
								if (resultKind == 1) {
									drawClippedImage(graphics, resultImage,
										textX - 111, textY + 28, 75, 23, 0, 0);
								} else if (resultKind == 2) {
									drawClippedImage(graphics, resultImage,
										textX - 111, textY + 28, 75, 23, 0, 23);
								}
							}
						} else if (!showResult) {
							graphics.setClip(0, 0, 240, 320);
							for (int col = 0; col < 4; col++) {
								for (int row = 0; row < 4; row++) {
									graphics.drawImage(drawDealerImage, 65,
										131, 20);
								}
							}
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				} else if (screenMode == 200) {
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(soundImage, 0, 0, 0);
				}
				// Marker over a seat for markedTile. Tile 0 to 3 uses word2Image row tile*13; tile
				// 4 to 8 uses the wider word1Image at row (tile - 2) * 13, so 5 reads from y 39.
				if (markedTile != -1 && screenMode == 1) {
					int tile = markedTile;
					int seat = markedSeat;
					if (seat == 0) {
						graphics.setClip(0, 0, 240, 320);
						graphics.drawImage(starImage, 100, 220, 20);
						if (tile >= 0 && tile <= 3) {
							drawClippedImage(graphics, word2Image, 116, 232,
								13, 13, 0, tile * 13);
						} else if (tile >= 4 && tile <= 8) {
							drawClippedImage(graphics, word1Image, 105, 232, 37,
								13, 0, (tile - 4 + 2) * 13);
						}
					} else if (seat == 1) {
						graphics.setClip(0, 0, 240, 320);
						graphics.drawImage(starImage, 26, 92, 20);
						if (tile >= 0 && tile <= 3) {
							drawClippedImage(graphics, word2Image, 42, 104,
								13, 13, 0, tile * 13);
						} else if (tile >= 4 && tile <= 8) {
							drawClippedImage(graphics, word1Image, 31, 104, 37,
								13, 0, (tile - 4 + 2) * 13);
						}
					} else if (seat == 2) {
						graphics.setClip(0, 0, 240, 320);
						graphics.drawImage(starImage, 93, 18, 20);
						if (tile >= 0 && tile <= 3) {
							drawClippedImage(graphics, word2Image, 109, 30,
								13, 13, 0, tile * 13);
						} else if (tile >= 4 && tile <= 8) {
							drawClippedImage(graphics, word1Image, 98, 30, 37,
								13, 0, (tile - 4 + 2) * 13);
						}
					} else if (seat == 3) {
						graphics.setClip(0, 0, 240, 320);
						graphics.drawImage(starImage, 185, 220, 20);
						if (tile >= 0 && tile <= 3) {
							drawClippedImage(graphics, word2Image, 201, 232,
								13, 13, 0, tile * 13);
						} else if (tile >= 4 && tile <= 8) {
							drawClippedImage(graphics, word1Image, 190, 232,
								37, 13, 0, (tile - 4 + 2) * 13);
						}
					}
				}
				// textFont is assigned only here, and setTextArea measures with it, so at least
				// one paint must have run before text is wrapped.
				textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				graphics.setFont(textFont);
				// Text screens share the tableImage background. Screens 15 to 21 then move the
				// origin by 32,56, which is why the page title drawn at y -45 lands at y 11 on
				// screen.
				if (screenMode > 13 && screenMode <= 21 || screenMode == 107) {
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(tableImage, 0, 0, 0);
					if (screenMode == 15 || screenMode == 16
							|| screenMode == 17 || screenMode == 18
							|| screenMode == 19 || screenMode == 20
							|| screenMode == 21) {
						graphics.setClip(0, 0, 240, 320);
						graphics.translate(32, 56);
					}
				}
				if (screenMode == 13) {
					exitImage = null;
					lastImage = null;
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(logoImage, 0, 0, 0);
					graphics.drawImage(inkImage, 120, 150, 17);
					graphics.setClip(0, 0, 240, 320);
					// wordImage holds one 18 px title row per item. Items above 6 read one row
					// higher: menuIndex 8 reads y 126, not 144.
					if (menuIndex > 6) {
						drawClippedImage(graphics, wordImage, 93, 158,
							60, 18, 0, 18 * (menuIndex - 1));
					} else {
						drawClippedImage(graphics, wordImage, 93, 158,
							60, 18, 0, 18 * menuIndex);
					}
					graphics.setClip(0, 0, 240, 320);
				} else if (screenMode == 16) {
					animFrame++;
					drawClippedImage(graphics, word3Image, 47, -45, 79, 24, 0,
							24);
					drawTextLines(graphics, 5, 24);
					// The down arrow shows while a later page exists and the up arrow while
					// pageIndex is above 0. With lineTotal 19 there are pages 0 to 2, so the down
					// arrow shows on pages 0 and 1.
					if (lineTotal / linesPerPage > pageIndex) {
						graphics.drawImage(arrowSource, 163, 130, 0);
					}
					if (pageIndex > 0) {
						graphics.drawImage(arrowTransformed, 163, 60, 0);
					}
				} else if (screenMode == 17) {
					animFrame++;
					drawClippedImage(graphics, word3Image, 47, -45, 79, 24, 0,
							0);
					drawTextLines(graphics, 5, 24);
					if (lineTotal / linesPerPage > pageIndex) {
						graphics.drawImage(arrowSource, 163, 130, 0);
					}
					if (pageIndex > 0) {
						graphics.drawImage(arrowTransformed, 163, 60, 0);
					}
				} else if (screenMode == 18) {
					drawTotalScores(graphics);
				} else if (screenMode == 107) {
					drawTitle(graphics);
				} else if (screenMode == 101) {
				} else if (screenMode == 100) {
					// Neighbours wrap around 1 to 4: seat 4 has next 1 and previous 3, seat 1 has
					// previous 4.
					nextSeat = selectedSeat + 1;
					if (nextSeat > 4) {
						nextSeat = 1;
					}
					if (selectedSeat == 1) {
						prevSeat = 4;
					}
					if (selectedSeat == 2) {
						prevSeat = 1;
					}
					if (selectedSeat == 3) {
						prevSeat = 2;
					}
					if (selectedSeat == 4) {
						prevSeat = 3;
					}
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(menuBackImage, 0, 0, 0);
					// Each portrait is an 82 by 142 cell at x (seat-1)*82. The centre portrait
					// uses the row at y 0 only when game.opponentUnlocked is nonzero for it;
					// otherwise it, and both side portraits, use the row at y 142.
					if (game.opponentUnlocked[selectedSeat - 1] != 0) {
						drawClippedImage(graphics, smmImage, 76, 120, 82,
							142, (selectedSeat - 1) * 82, 0);
						drawClippedImage(graphics, smmImage, -2, 85, 82,
							142, (prevSeat - 1) * 82, 142);
						drawClippedImage(graphics, smmImage, 162, 85, 82,
							142, (nextSeat - 1) * 82, 142);
					} else {
						drawClippedImage(graphics, smmImage, 76, 120, 82,
							142, (selectedSeat - 1) * 82, 142);
						drawClippedImage(graphics, smmImage, -2, 85, 82,
							142, (prevSeat - 1) * 82, 142);
						drawClippedImage(graphics, smmImage, 162, 85, 82,
							142, (nextSeat - 1) * 82, 142);
					}
					if (selectedSeat == 1) {
						drawClippedImage(graphics, introImage, 97, 90, 47,
							24, 0, 0);
					} else if (selectedSeat == 2) {
						drawClippedImage(graphics, introImage, 97, 90, 47,
							24, 0, 24);
					} else if (selectedSeat == 3) {
						drawClippedImage(graphics, introImage, 97, 90, 47,
							24, 0, 48);
					} else if (selectedSeat == 4) {
						drawClippedImage(graphics, introImage, 97, 90, 47,
							24, 0, 72);
					}
					if (leftHeld) {
						graphics.setClip(50, 261, 34, 320);
						graphics.drawImage(zyImage, 50, 261, 0);
					}
					// The right clip starts at 156 while the image is drawn at 122, so only the
					// image's columns 34 to 67 show, its right half.
					if (rightHeld) {
						graphics.setClip(156, 262, 34, 320);
						graphics.drawImage(zyImage, 122, 261, 0);
					}
				} else if (screenMode == 102) {
					graphics.drawImage(textImage, 0, 0, 0);
				} else if (screenMode == 103) {
					// frameCounter rises by one per paint until 260 - frameCounter is 150, at 110,
					// then falls to 105 and rises again, so after its first peak it swings between
					// 105 and 110. The frame rate is 30 until the gauge reaches 72 and the first
					// peak is hit, then 5.
					if (!flashStarted) {
						GameThread.frameRate = 30;
					}
					if (flashStarted && flashPeak) {
						GameThread.frameRate = 5;
					} else if (flashStarted && !flashPeak) {
						GameThread.frameRate = 30;
					}
					if (!flashUp) {
						frameCounter++;
					}
					if (flashUp) {
						frameCounter--;
					}
					int gaugeHeight = frameCounter;
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(soundImage, 0, 0, 0);
					if (frameCounter >= 72) {
						flashStarted = true;
					}
					if (260 - gaugeHeight == 150 && !flashUp) {
						flashUp = true;
						flashPeak = true;
					}
					if (260 - gaugeHeight == 155 && flashUp) {
						flashUp = false;
					}
				} else if (screenMode == 104) {
					drawLoading(graphics);
				} else if (screenMode == 105) {
					drawLoading(graphics);
				} else if (screenMode == 106) {
					// Plain white screen; other code reads fadeCounter to end it.
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, 240, 320);
					fadeCounter++;
				} else if (screenMode == 110) {
					// The question is centred across the screen, one line height plus 5 above the
					// middle, with the two answers in the bottom corners.
					String label = "\u662f\u5426\u9000\u51fa";
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.setColor(16777215);
					graphics.setFont(labelFont);
					graphics.drawString(label, (240
							- labelFont.stringWidth(label)) / 2,
							(320 - (labelFont.getHeight() + 5)) / 2, 0);
					graphics.drawString("\u662f", 0,
							320 - labelFont.getHeight(), 0);
					graphics.drawString("\u5426", 240
							- labelFont.stringWidth("\u662f"),
							320 - labelFont.getHeight(), 0);
				} else if (screenMode == 111) {
					drawExitScreen(graphics);
				} else if (screenMode == 112) {
				} else if (screenMode == 0) {
					// Screen that hideNotify leaves; keyPressed leaves it only on key code 42, the
					// '*' key.
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.setColor(16777215);
					graphics.drawString("\u6309*\u952e\u7ee7\u7eed", 120,
					140, 17);
				} else if (screenMode == 301) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.setColor(16777215);
					graphics.drawString("\u662f\u5426\u56de\u4e3b\u83dc\u5355",
							120, 160, 17);
					// Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, which pin the two
					// labels to the bottom corners.
					graphics.drawString("\u786e\u5b9a", 1, 319, 36);
					graphics.drawString("\u8fd4\u56de", 239, 319, 40);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Centres three lines as one block: the first sits at (320 - 3 * (h + 5)) / 2 and each next
	 * one h + 5 lower. With a 12 px font the lines land at y 134, 151 and 168.
	 */
	private void drawExitScreen(Graphics graphics) {
		String[] lines = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
			"\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example"};
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.setFont(labelFont);
		for (int i = 0;
			i < lines.length;
			i++) {
			graphics.drawString(lines[i],
				(240 - labelFont.stringWidth(lines[i])) / 2,
				(320 - (labelFont.getHeight() + 5) * 3) / 2
						+ i
						* (labelFont.getHeight()
								+ 5),
				0);
		}
		graphics.drawString("\u786e\u5b9a", 0, 320 - labelFont.getHeight(),
			0);
		graphics.drawString("\u9000\u51fa", 240 - labelFont.stringWidth(
			"\u9000\u51fa"), 320 - labelFont.getHeight(),
			0);
	}

	public final void keyPressed(int code) {
		// On the table screen keys are dropped until tilesReady is set or a choice is on the bar;
		// other screens take every key.
		if (choiceMode != 0 || screenMode != 1 || tilesReady) {
			keyHeld = true;
			lastKeyCode = code;
			keyCode = 1;
			// Codes -6 and -7 are the two soft keys. The state each gets depends on whether the
			// popup is open, skill mode is on, or a skill is active but not ready.
			if (lastKeyCode == -6) {
				if (game.gameThread.menuOpen) {
					leftSoftKey = 2;
				} else if (game.gameThread.skillMode) {
					leftSoftKey = 3;
					if (!game.gameThread.skillReady && game.gameThread.skillActive) {
						leftSoftKey = 4;
					}
				} else {
					leftSoftKey = 1;
					System.out.print(new StringBuffer().append(screenMode)
							.append("aa").toString());
				}
			} else if (lastKeyCode == -7) {
				if (game.gameThread.menuOpen) {
					rightSoftKey = 2;
				} else if (game.gameThread.skillMode) {
					rightSoftKey = 3;
				} else {
					rightSoftKey = 1;
				}
			} else {
				// Codes 50 to 57 are the chars '2' to '9'. Keys '1' and '3' set no digit state.
				switch (lastKeyCode) {
					case 52 :
						if (game.gameThread.menuOpen) {
							key4State = 2;
						} else if (game.gameThread.skillMode) {
							key4State = 3;
							if (game.gameThread.skillTargeting) {
								key4State = 5;
							} else if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								key4State = 4;
							}
						} else {
							key4State = 1;
						}
						break;
					case 54 :
						if (game.gameThread.menuOpen) {
							key6State = 2;
						} else if (game.gameThread.skillMode) {
							key6State = 3;
							if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								key6State = 4;
							} else if (game.gameThread.skillTargeting) {
								key6State = 5;
							}
						} else {
							key6State = 1;
						}
						break;
					case 53 :
						if (game.gameThread.menuOpen) {
							key5State = 2;
						} else if (game.gameThread.skillMode) {
							key5State = 3;
							if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								key5State = 4;
							} else if (game.gameThread.skillTargeting) {
								key5State = 5;
							}
						} else {
							key5State = 1;
						}
						break;
					case 50 :
						if (game.gameThread.menuOpen) {
							key2State = 2;
						} else if (game.gameThread.skillMode) {
							key2State = 3;
							if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								key2State = 4;
							} else if (game.gameThread.skillTargeting) {
								key2State = 5;
							}
						} else {
							key2State = 1;
						}
						break;
					case 55 :
						key7State = 1;
						break;
					case 56 :
						if (game.gameThread.menuOpen) {
							key8State = 2;
						} else if (game.gameThread.skillMode) {
							key8State = 3;
							if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								key8State = 4;
							} else if (game.gameThread.skillTargeting) {
								key8State = 5;
							}
						} else {
							key8State = 1;
						}
						break;
					case 57 :
						if (game.gameThread.menuOpen) {
							key9State = 2;
						} else {
							key9State = 1;
						}
						break;
				}
				// The same code is then mapped through getGameAction, so one press can set a digit
				// state and a direction state together when the device ties that digit to a game
				// action.
				switch (getGameAction(lastKeyCode)) {
					case UP :
						if (game.gameThread.menuOpen) {
							gameUpState = 2;
						} else if (game.gameThread.skillMode) {
							gameUpState = 3;
							if (game.gameThread.skillTargeting) {
								gameUpState = 5;
							} else if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								gameUpState = 4;
							}
						} else {
							gameUpState = 1;
						}
						break;
					case LEFT :
						if (game.gameThread.menuOpen) {
							gameLeftState = 2;
							break;
						} else if (game.gameThread.skillMode) {
							gameLeftState = 3;
							if (game.gameThread.skillTargeting) {
								gameLeftState = 5;
							} else if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								gameLeftState = 4;
							}
						} else {
							gameLeftState = 1;
						}
						break;
					case RIGHT :
						if (game.gameThread.menuOpen) {
							gameRightState = 2;
							break;
						} else if (game.gameThread.skillMode) {
							gameRightState = 3;
							if (game.gameThread.skillTargeting) {
								gameRightState = 5;
							} else if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								gameRightState = 4;
							}
						} else {
							gameRightState = 1;
						}
						break;
					case DOWN :
						if (game.gameThread.menuOpen) {
							gameDownState = 2;
						} else if (game.gameThread.skillMode) {
							gameDownState = 3;
							if (game.gameThread.skillTargeting) {
								gameDownState = 5;
							} else if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								gameDownState = 4;
							}
						} else {
							gameDownState = 1;
						}
						break;
					case FIRE :
						if (game.gameThread.menuOpen) {
							gameFireState = 2;
						} else if (game.gameThread.skillMode) {
							gameFireState = 3;
							if (!game.gameThread.skillReady
									&& game.gameThread.skillActive) {
								gameFireState = 4;
							} else if (game.gameThread.skillTargeting) {
								gameFireState = 5;
							}
						} else {
							gameFireState = 1;
						}
				}
			}
			if (screenMode == 0) {
				if (lastKeyCode == 42) {
					System.gc();
					screenMode = savedMode;
					// If the table popup was open when the canvas was hidden, musicFlag is
					// restored only after the sound check and the popup reopens. Otherwise
					// musicFlag is restored first, and a value of 1 restarts the sound.
					if (!resumeTable) {
						MJGame.musicFlag = savedMusic;
					}
					if (MJGame.musicFlag == 1) {
						MJGame.soundPlayer.play();
					}
					if (resumeTable) {
						game.gameThread.menuOpen = true;
						MJGame.musicFlag = savedMusic;
						resumeTable = false;
					} else {
						game.gameThread.menuOpen = false;
					}
					// Clearing userInputEnabled and painting at once shows the restored screen
					// before any new input is handled.
					userInputEnabled = false;
					repaint();
					serviceRepaints();
				}
			}
		}
	}

	/**
	 * Only digit states and the held flags are cleared on release. Soft-key and game-action states
	 * are left for resetKeys.
	 */
	protected final void keyReleased(int code) {
		switch (code) {
			case -7 :
			case -6 :
				break;
			default :
				switch (code) {
					case 50 :
						key2State = 0;
						break;
					case 52 :
						key4State = 0;
						break;
					case 53 :
						key5State = 0;
						break;
					case 54 :
						key6State = 0;
						break;
					case 55 :
						key7State = 0;
						break;
					case 56 :
						key8State = 0;
						break;
					case 57 :
						key9State = 0;
				}
				switch (getGameAction(code)) {
					case UP :
						break;
					case DOWN :
						break;
					case RIGHT :
						rightHeld = false;
						break;
					case LEFT :
						leftHeld = false;
				}
		}
	}

	/**
	 * The mode is visible only during the synchronous paint, because serviceRepaints returns after
	 * painting and the mode is then set back to 0. claimTile is cleared first, so the discard
	 * marker is not drawn in that frame.
	 */
	public final void setDialogMode(int mode) {
		claimTile = null;
		dialogMode = mode;
		repaint();
		serviceRepaints();
		dialogMode = 0;
	}

	/**
	 * winnerSeat 0 means nobody won. Seats 1..4 become markedSeat 0..3. A self-drawn win puts
	 * GameThread.winType in markedTile, otherwise markedTile is 0.
	 */
	public final void showSettlement(int winnerSeat, boolean selfDrawn,
			Vector results, int[] deltas) {
		if (winnerSeat != 0) {
			markedTile = selfDrawn ? GameThread.winType : 0;
			markedSeat = winnerSeat - 1;
			showResult = true;
		} else {
			showResult = false;
		}
		repaint();
		serviceRepaints();
		// The first paint runs on the current screen, so the winner marker shows on the table for
		// a second before the switch to the round-end screen 37.
		try {
			Thread.sleep(1000L);
		} catch (Exception exception) {
		}
		screenMode = 37;
		resultData = results;
		scoreDeltas = deltas;
		repaint();
		serviceRepaints();
	}

	/**
	 * A null tile draws nothing and a tile of kind 5 is skipped. A highlighted tile is raised 3 px
	 * with an arrow above it unless hidden is true.
	 */
	private void drawTileAt(Graphics graphics, Tile tile, int x, int y,
			boolean hidden, int type) {
		if (tile != null && !hidden && tile.highlighted) {
			y -= 3;
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(arrowImage, x + 3, y - 6, 20);
		}
		if (tile != null) {
			int face = tile.face;
			if (tile.kind != 5) {
				drawTileByType(graphics, x, y, type, face);
			}
		}
	}

	/**
	 * Unlike drawTileAt it does no null, kind or highlight check, so tile must not be null.
	 */
	private void drawTileAtSeat(Graphics graphics, Tile tile, int x, int y,
			int type) {
		drawTileByType(graphics, x, y, type, tile.face);
	}

	/**
	 * The seat number is 1 to 4 and claimSeat becomes 0 to 3. Clearing markedTile removes any win
	 * marker from the last frame.
	 */
	public final void onDiscard(int seat, Tile tile) {
		turnCount++;
		if (hideBoard) {
			hideBoard = false;
		}
		if (turnCount == 1) {
			firstTurn = true;
		} else {
			firstTurn = false;
			lockBoard = false;
		}
		markedTile = -1;
		claimSeat = seat - 1;
		claimTile = tile;
		discardTile = tile;
		dialogMode = 0;
		repaint();
		serviceRepaints();
	}

	/**
	 * Each tile with a suit and number not yet in shownTiles is added there. The bar opens with
	 * slot 1 selected only if at least one tile is new; offering the same tile again leaves
	 * choiceMode as it was, though slot 1 is still enabled.
	 */
	public final void setPendingTiles(Vector tiles) {
		tileList = tiles;
		allFound = true;
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = (Tile) tiles.elementAt(i);
			if (TileFinder.find(shownTiles, tile.suit, tile.number) == null) {
				allFound = false;
				shownTiles.addElement(tile);
			}
		}
		actionEnabled[1] = true;
		if (!allFound) {
			choiceMode = 1;
			defaultChoice = 1;
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * table.handTiles must not be empty here. tilesReady is set only after the repaint, so keys
	 * stay gated during it.
	 */
	public final void onNextTurn() {
		if (selectedTile != null) {
			selectedTile.highlighted = false;
		}
		selectedTile = (Tile) table.handTiles.lastElement();
		selectedTile.highlighted = true;
		// The clear happens before the claim check, and tilesReady is set only after the
		// synchronous paint.
		if (clearMusicPending) {
			game.table.active = false;
			clearMusicPending = false;
		}
		// Any pending claim enables slot 1 and puts the arrow on it.
		if (game.table.claimables.size() > 0) {
			actionEnabled[1] = true;
			choiceMode = 1;
			defaultChoice = 1;
		}
		repaint();
		serviceRepaints();
		tilesReady = true;
	}

	/**
	 * Resets the per-round view state: action slots 0 to 3 (slot 4 stays), the discard marker, the
	 * win marker and the list of offered tiles, then paints the table at once.
	 */
	public final void startRound(TableState state) {
		table = state;
		screenMode = 1;
		choiceMode = 0;
		tilesReady = false;
		claimTile = null;
		markedTile = -1;
		int i = 0;
		do {
			actionEnabled[i] = false;
		} while (++i < 4);
		shownTiles.removeAllElements();
		repaint();
		serviceRepaints();
	}

	/**
	 * The arrow moves to the new slot only while slot 0 was off before this call. Example:
	 * enableAction(2) then enableAction(0) leaves the arrow on 0, and a later enableAction(3)
	 * leaves it there.
	 */
	public final void enableAction(int i) {
		boolean was = actionEnabled[0];
		actionEnabled[i] = true;
		choiceMode = 1;
		if (!was) {
			defaultChoice = i;
		}
	}

	/**
	 * chows needs at least three entries. chowIndex ends as the last non-null index.
	 */
	public final void setChows(Tile[][] chows) {
		chowCount = 0;
		int i = 0;
		do {
			if (chows[i] != null) {
				chowIndex = i;
				chowCount++;
			}
		} while (++i < 3);
		chowChoices = chows;
		actionEnabled[3] = true;
		choiceMode = 1;
		// The arrow goes to the chow slot only when slots 0 and 2 are both off.
		if (!actionEnabled[0] && !actionEnabled[2]) {
			defaultChoice = 3;
		}
	}

	/**
	 * seat is 1 to 4; markedTile follows the row rules at the marker drawing in paint.
	 */
	public final void setMarkedTile(int seat, int tile) {
		markedTile = tile;
		markedSeat = seat - 1;
		repaint();
		serviceRepaints();
	}

	// Draws the own melds and hand, the left opponent, then the other seats.
	private void drawHandTiles(Graphics graphics) {
		try {
			for (int i = 0; i < TableState.seatMelds[0].size(); i++) {
				Vector meld = (Vector) TableState.seatMelds[0].elementAt(i);
				for (int j = 0; j < 3; j++) {
					Tile tile = (Tile) meld.elementAt(j);
					boolean closed = tile.faceDown;
					if (tile.highlighted) {
						tile.highlighted = false;
					}
					// Meld tiles fill a grid six wide, 17 px apart from x 60 and 23 px apart from
					// y 276. Meld 1 tile 2 is slot 5 at 145,276; slot 6 wraps to 60,299. The lift
					// highlight is cleared so melded tiles are never raised.
					int tx = (i * 3 + j) % 6 * 17 + 60;
					int ty = (i * 3 + j) / 6 * 23 + 259 + 17;
					// Only the first three tiles of a meld are placed. A four-tile meld draws its
					// middle tile a second time 2 px higher for the fourth, and shows backs when
					// the meld is face down.
					if (meld.size() % 3 == 0) {
						drawTileAt(graphics, tile, tx, ty, false, 1);
					} else if (meld.size() % 3 == 1) {
						// four-tile meld: a concealed kong shows backs
						if (closed) {
							drawTileByType(graphics, tx, ty, 11, -1);
						} else {
							drawTileAt(graphics, tile, tx, ty, false, 1);
						}
						if (j == 1) {
							drawTileAt(graphics, tile, tx, ty - 2, false, 1);
						}
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			int size = table.handTiles.size();
			for (int i = 0; i < size; i++) {
				Tile tile = (Tile) table.handTiles.elementAt(i);
				// Hand slots continue after the meld tiles, n = i + meldTiles. Slots 0 to 5 start
				// at x 88, slot 6 sits at 78, later ones at 95 + (n % 7) * 17. With three meld
				// tiles, i 2 lands at 173,276, i 3 at 78,296 and i 4 at 95,296.
				int meldTiles = TableState.seatMelds[0].size() * 3;
				int ty;
				if (TableState.seatMelds[0].size() < 3) {
					ty = i < 6 - meldTiles ? 276 : 296;
				} else {
					ty = 296;
				}
				int tx;
				if ((i + meldTiles) / 6 == 0) {
					tx = (i + meldTiles) % 6 * 17 + 78 + 10;
				} else if ((i + meldTiles) / 7 == 0) {
					tx = 78;
				} else {
					tx = 78 + (i + meldTiles) % 7 * 17 + 17;
				}
				// In a hand of 3k+2 tiles the last one, the fresh tile, is set apart at 209,297.
				if (size % 3 == 2 && i + 1 == size) {
					tx = 209;
					ty = 297;
				}
				// Screen 1 draws the own hand upright (type 0), screen 37 flat (type 1). On 37 a
				// winning own hand of 3k+1 tiles also shows the winning tile in the fresh-tile
				// spot.
				if (screenMode == 1) {
					drawTileAt(graphics, tile, tx, ty, false, 0);
				} else if (screenMode == 37) {
					drawTileAt(graphics, tile, tx, ty, false, 1);
					if (MJGame.actingSeat == 1 && i + 1 == size && size % 3 == 1) {
						Tile winning;
						if (claimTile != null) {
							winning = claimTile;
						} else {
							winning = discardTile;
						}
						drawTileAt(graphics, winning, 209, 297, false, 1);
					}
				}
			}
		} catch (RuntimeException exception) {
			exception.printStackTrace();
		}
		TileList[] lists = game.tableLists();
		int size = TableState.seatMelds[1].size();
		// Left seat: seatMelds[1] and lists[1], actingSeat 2, revealed by leftHandShown. It is
		// drawn last to first so nearer tiles overlap.
		for (int i = size - 1; i >= 0; i--) {
			Vector meld = (Vector) TableState.seatMelds[1].elementAt(i);
			for (int j = 2; j >= 0; j--) {
				Tile tile = (Tile) meld.elementAt(j);
				if (tile.highlighted) {
					tile.highlighted = false;
				}
				boolean faceDown = tile.faceDown;
				// Left melds go in columns: x = 27 - (n / 6) * 21, y = 201 - (n % 6) * 15, so slot
				// 7 lands at 6,186.
				int tx = 17 - (i * 3 + j) / 6 * 21 + 17 + 10;
				int ty = 206 - (i * 3 + j) % 6 * 15 - 5;
				if (meld.size() % 3 == 0) {
					drawTileAtSeat(graphics, tile, tx, ty, 5);
				} else if (meld.size() % 3 == 1) {
					if (faceDown && screenMode == 1) {
						drawTileByType(graphics, tx, ty, 12, -1);
						if (j == 1) {
							drawTileByType(graphics, tx, ty - 5, 12, -1);
						}
					} else {
						drawTileAt(graphics, tile, tx, ty, false, 5);
						if (j == 1) {
							drawTileAt(graphics, tile, tx, ty - 5, false, 5);
						}
					}
				}
			}
		}
		TileList hand = lists[1];
		for (int i = hand.size() - 1; i >= 0; i--) {
			int tx = 0;
			int ty;
			// Left hand y: slots 0 to 5 at 191 - n*15, slot 6 at 196, later ones at 196 - ((n + 1)
			// % 7) * 15, so slot 8 lands at 166.
			if ((i + size * 3) / 6 == 0) {
				ty = 186 - (i + size * 3) % 6 * 15 + 15 - 10;
			} else if ((i + size * 3) / 7 == 0) {
				ty = 196;
			} else {
				ty = 186 - (i + size * 3 + 1) % 7 * 15 + 15 - 5;
			}
			// Hidden: backs of type 3, at x 34 for slots that fit in the first column and at 10
			// after that.
			if (screenMode == 1 && !leftHandShown) {
				if (size < 3) {
					tx = i < 6 - size * 3 ? 34 : 10;
				} else if (size >= 2) {
					tx = 10;
				}
				drawTileByType(graphics, tx, ty, 3, 0);
			}
			// Face up: slots from 15 on are skipped unless this seat is acting. When acting with
			// 3k+2 tiles, the fresh tile moves to 44,230; with 3k+1 tiles, the claim or discard
			// tile is shown there.
			if (screenMode == 1 && leftHandShown) {
				if (i + size * 3 >= 15 && MJGame.actingSeat != 2) {
					continue;
				}
				Tile tile = (Tile) hand.elementAt(i);
				if (size < 3) {
					tx = i < 6 - size * 3 ? 37 : 17;
				} else if (size >= 2) {
					tx = 17;
				}
				if (MJGame.actingSeat == 2 && hand.size() % 3 == 2
						&& i + 1 == hand.size()) {
					tx = 44;
					ty = 230;
				}
				drawTileAtSeat(graphics, tile, tx, ty, 5);
				if (MJGame.actingSeat == 2 && i + 1 == hand.size()
						&& hand.size() % 3 == 1) {
					if (claimTile != null) {
						drawTileAtSeat(graphics, claimTile, 44, 230, 5);
					} else {
						drawTileAtSeat(graphics, discardTile, 44, 230, 5);
					}
				}
			}
			if (screenMode == 37 && (i + size * 3 < 15 || MJGame.actingSeat == 2)) {
				Tile tile = (Tile) hand.elementAt(i);
				if (size < 3) {
					tx = i < 6 - size * 3 ? 39 : 17;
				} else if (size >= 2) {
					tx = 17;
				}
				if (MJGame.actingSeat == 2 && hand.size() % 3 == 2
						&& i + 1 == hand.size()) {
					tx = 44;
					ty = 230;
				}
				drawTileAtSeat(graphics, tile, tx, ty, 5);
				if (MJGame.actingSeat == 2 && i + 1 == hand.size()
						&& hand.size() % 3 == 1) {
					if (claimTile != null) {
						drawTileAtSeat(graphics, claimTile, 44, 230, 5);
					} else {
						drawTileAtSeat(graphics, discardTile, 44, 230, 5);
					}
				}
			}
		}
		drawRightSeat(graphics);
		drawTopSeat(graphics);
	}

	/**
	 * Types: 0 own upright tile, 1 and 7 flat face up, 2 to 4 backs for top, left and right, 5 and
	 * 8 faces for left and right, 9 and 10 faces with no frame, 11 to 13 plain backs and frames.
	 * cardsImage has one 13 px column per face. The clip is reset to full screen at the end.
	 */
	private void drawTileByType(Graphics graphics, int x, int y, int type, int tile) {
		switch (type) {
			case 0 :
				drawClippedImage(graphics, cardBackImage, x, y, 17, 23, 0, 0);
				drawClippedImage(graphics, cardsImage, x + 2, y + 5, 13, 16,
						tile * 13, 0);
				break;
			case 1 :
				drawClippedImage(graphics, cardBackImage, x, y, 17, 23, 17, 0);
				drawClippedImage(graphics, cardsImage, x + 2, y + 2, 13, 16,
						tile * 13, 0);
				break;
			case 2 :
				drawClippedImage(graphics, cardBackImage, x, y, 17, 23, 34, 0);
				break;
			case 3 :
				drawClippedImage(graphics, cardBackImage, x, y, 14, 25, 51, 0);
				break;
			case 4 :
				drawClippedImage(graphics, cardBackImage, x, y, 14, 25, 65, 0);
				break;
			case 5 :
				drawClippedImage(graphics, cardBackImage, x, y, 20, 20, 79, 0);
				drawClippedImage(graphics, cardsLeftImage, x + 2, y + 1,
						16, 13, 0, tile * 13);
				break;
			case 7 :
				drawClippedImage(graphics, cardBackImage, x, y, 17, 23, 17, 0);
				drawClippedImage(graphics, cardsImage, x + 2, y + 2,
						13, 16, tile * 13, 0);
				break;
			// The right-side strip is stored in reverse, so face tile reads from y 429 - tile*13:
			// face 0 at 429, face 33 at 0.
			case 8 :
				drawClippedImage(graphics, cardBackImage, x, y, 20, 20, 79, 0);
				drawClippedImage(graphics, cardsRightImage, x + 2, y + 1,
						16, 13, 0, 429 - tile * 13);
				break;
			case 9 :
				drawClippedImage(graphics, cardsImage, x + 2, y + 5, 13, 16,
						tile * 13, 0);
				break;
			case 10 :
				drawClippedImage(graphics, cardsImage, x + 2, y + 2,
						13, 16, tile * 13, 0);
				break;
			case 11 :
				drawClippedImage(graphics, cardBackImage, x, y, 17, 23, 119, 0);
				break;
			case 12 :
				drawClippedImage(graphics, cardBackImage, x, y, 20, 20, 99, 0);
				break;
			case 13 :
				drawClippedImage(graphics, cardBackImage, x, y, 17, 23, 0, 0);
				break;
			default :
				break;
		}
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Right seat: seatMelds[3] and lists[3], actingSeat 4, revealed by rightHandShown. Slot n
	 * lands at x = 185 + (n/6)*21 and y = 201 - (n%6)*15; n=7 gives 206,186.
	 */
	private void drawRightSeat(Graphics graphics) {
		TileList[] lists = game.tableLists();
		int size = TableState.seatMelds[3].size();
		for (int i = size - 1; i >= 0; i--) {
			Vector meld = (Vector) TableState.seatMelds[3].elementAt(i);
			for (int k = 2; k >= 0; k--) {
				Tile tile = (Tile) meld.elementAt(k);
				if (tile.highlighted) {
					tile.highlighted = false;
				}
				boolean faceDown = tile.faceDown;
				// Melds: x = 185 + (n / 6) * 21, y = 201 - (n % 6) * 15. In the hand below, slots
				// 0 to 5 sit at y 181 - n*15, slot 6 at 186 and later ones at 186 - ((n + 1) % 7)
				// * 15.
				int x = 203 + (i * 3 + k) / 6 * 21 - 12 - 6;
				int y = 206 - (i * 3 + k) % 6 * 15 - 5;
				if (meld.size() % 3 == 0) {
					drawTileAtSeat(graphics, tile, x, y, 8);
				} else if (meld.size() % 3 == 1) {
					if (faceDown && screenMode == 1) {
						drawTileByType(graphics, x, y, 12, -1);
						if (k == 1) {
							drawTileByType(graphics, x, y - 5, 12, -1);
						}
					} else {
						drawTileAt(graphics, tile, x, y, false, 8);
						if (k == 1) {
							drawTileAt(graphics, tile, x, y - 5, false, 8);
						}
					}
				}
			}
		}
		TileList hand = lists[3];
		for (int i1 = hand.size() - 1; i1 >= 0; i1--) {
			int x = 0;
			int y;
			if ((i1 + size * 3) / 6 == 0) {
				y = 186 - (i1 + size * 3) % 6 * 15 + 15 - 20;
			} else if ((i1 + size * 3) / 7 == 0) {
				y = 186;
			} else {
				y = 186 - (i1 + size * 3 + 1) % 7 * 15 + 15 - 15;
			}
			// Hidden backs skip every slot from 15 on and sit at x 194 in the first column, 217
			// after it.
			if (screenMode == 1 && !rightHandShown) {
				if (i1 + size * 3 >= 15) {
					continue;
				}
				if (size < 3) {
					x = i1 < 6 - size * 3 ? 194 : 217;
				} else if (size >= 2) {
					x = 217;
				}
				drawTileByType(graphics, x, y, 4, 0);
			}
			if (screenMode == 1 && rightHandShown) {
				if (i1 + size * 3 >= 15 && MJGame.actingSeat != 4) {
					continue;
				}
				Tile tile = (Tile) hand.elementAt(i1);
				if (size < 3) {
					x = i1 < 6 - size * 3 ? 184 : 206;
				} else if (size >= 2) {
					x = 206;
				}
				// When this seat is acting, the fresh tile of a 3k+2 hand, or the claim or discard
				// tile of a 3k+1 hand, is placed at 207,62.
				if (MJGame.actingSeat == 4 && hand.size() % 3 == 2
						&& i1 + 1 == hand.size()) {
					x = 207;
					y = 62;
				}
				drawTileAtSeat(graphics, tile, x, y, 8);
				if (MJGame.actingSeat == 4 && i1 + 1 == hand.size()
						&& hand.size() % 3 == 1) {
					if (claimTile != null) {
						drawTileAtSeat(graphics, claimTile, 207, 62, 8);
					} else {
						drawTileAtSeat(graphics, discardTile, 207, 62, 8);
					}
				}
			}
			if (screenMode == 37 && (i1 + size * 3 < 15
					|| MJGame.actingSeat == 4)) {
				Tile tile = (Tile) hand.elementAt(i1);
				if (size < 3) {
					x = i1 < 6 - size * 3 ? 184 : 206;
				} else if (size >= 2) {
					x = 206;
				}
				if (MJGame.actingSeat == 4 && hand.size() % 3 == 2
						&& i1 + 1 == hand.size()) {
					x = 207;
					y = 62;
				}
				drawTileAtSeat(graphics, tile, x, y, 8);
				if (MJGame.actingSeat == 4 && i1 + 1 == hand.size()
						&& hand.size() % 3 == 1) {
					if (claimTile != null) {
						drawTileAtSeat(graphics, claimTile, 207, 62, 8);
					} else {
						drawTileAtSeat(graphics, discardTile, 207, 62, 8);
					}
				}
			}
		}
	}

	/**
	 * Top seat: seatMelds[2] and lists[2], actingSeat 3, revealed by topHandShown. Here the hand is
	 * drawn before the melds, so the melds paint over it. Screen 37 shows every tile, with no
	 * 15-slot cut.
	 */
	private void drawTopSeat(Graphics graphics) {
		TileList[] lists = game.tableLists();
		int size = TableState.seatMelds[2].size();
		TileList hand = lists[2];
		for (int j = hand.size() - 1; j >= 0; j--) {
			int y = 0;
			int x;
			// Top hand x: slots 0 to 5 at 138 - n*17, slot 6 at 145, later ones at 128 - (n % 7) *
			// 17, so slot 8 lands at 111.
			if ((j + size * 3) / 6 == 0) {
				x = 155 - (j + size * 3) % 6 * 17 - 17;
			} else if ((j + size * 3) / 7 == 0) {
				x = 145;
			} else {
				x = 155 - (j + size * 3) % 7 * 17 - 7 - 20;
			}
			// Hidden backs lie at y 20 in the first row and at 7 after it; face-up tiles use 27
			// and 7, or 12 once the seat has three or more melds.
			if (screenMode == 1 && !topHandShown) {
				if (size < 3) {
					y = j < 6 - size * 3 ? 20 : 7;
				} else if (size >= 2) {
					y = 7;
				}
				drawTileByType(graphics, x, y, 2, 0);
			}
			if (screenMode == 1 && topHandShown) {
				Tile tile = (Tile) hand.elementAt(j);
				if (size < 3) {
					y = j < 6 - size * 3 ? 27 : 7;
				} else if (size >= 2) {
					y = 12;
				}
				if (MJGame.actingSeat == 3 && hand.size() % 3 == 2
						&& j + 1 == hand.size()) {
					x = 20;
					y = 11;
				}
				drawTileAtSeat(graphics, tile, x, y, 7);
				if (MJGame.actingSeat == 3 && j + 1 == hand.size()
						&& hand.size() % 3 == 1) {
					if (claimTile != null) {
						drawTileAtSeat(graphics, claimTile, 20, 11, 7);
					} else {
						drawTileAtSeat(graphics, discardTile, 20, 11, 7);
					}
				}
			}
			if (screenMode == 37) {
				Tile tile = (Tile) hand.elementAt(j);
				if (size < 3) {
					y = j < 6 - size * 3 ? 27 : 7;
				} else if (size >= 2) {
					y = 12;
				}
				if (MJGame.actingSeat == 3 && hand.size() % 3 == 2
						&& j + 1 == hand.size()) {
					x = 20;
					y = 11;
				}
				drawTileAtSeat(graphics, tile, x, y, 7);
				if (MJGame.actingSeat == 3 && j + 1 == hand.size()
						&& hand.size() % 3 == 1) {
					if (claimTile != null) {
						drawTileAtSeat(graphics, claimTile, 20, 11, 7);
					} else {
						drawTileAtSeat(graphics, discardTile, 20, 11, 7);
					}
				}
			}
		}
		for (int i1 = size - 1; i1 >= 0; i1--) {
			Vector meld = (Vector) TableState.seatMelds[2].elementAt(i1);
			for (int j = 2; j >= 0; j--) {
				Tile tile = (Tile) meld.elementAt(j);
				if (tile.highlighted) {
					tile.highlighted = false;
				}
				boolean faceDown = tile.faceDown;
				// Top melds run right to left: x = 166 - (n % 6) * 17, y = 32 - (n / 6) * 23.
				// Face-down four-tile melds show flat backs while the round is in play.
				int x = 166 - (i1 * 3 + j) % 6 * 17;
				int y = 20 - (i1 * 3 + j) / 6 * 23 + 12;
				if (meld.size() % 3 == 0) {
					drawTileAtSeat(graphics, tile, x, y, 7);
				} else if (meld.size() % 3 == 1) {
					if (faceDown && screenMode == 1) {
						drawTileByType(graphics, x, y, 11, -1);
						if (j == 1) {
							drawTileByType(graphics, x, y - 2, 11, -1);
						}
					} else {
						drawTileAt(graphics, tile, x, y, false, 7);
						if (j == 1) {
							drawTileAt(graphics, tile, x, y - 2, false, 7);
						}
					}
				}
			}
		}
	}

	private void drawHud(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16776960);
		// Discards fill a grid 7 wide, 17 by 20 px, starting at 65,64. Index 49 and above
		// restart at 0, so those tiles overlap the first ones. Example: j=10 lands at 116,84, and
		// j=49 at 65,64.
		for (int j = 0; j < table.discardPool.size(); j++) {
			Tile tile = (Tile) table.discardPool.elementAt(j);
			int x;
			if (j > 48) {
				x = j - 49;
			} else {
				x = j;
			}
			drawTileByType(graphics, 60 + (x % 7) * 17 + 5, 64 + (x / 7) * 20, 7, tile.face);
		}
		graphics.setClip(0, 0, 240, 320);
		// goldBackImage has one 18 px column per round wind, taken from MJGame.windIndex()
		// counting from 1, so index 3 reads from x 36.
		drawClippedImage(graphics, goldBackImage, 15, 230, 18, 51, (MJGame.windIndex() - 1) * 18, 0);
		// With challengeMode, selectedSeat picks the top head from a 2x2 grid of 52-px quadrants.
		// The other two heads come from girlImage, which only loadResultImages loads.
		if (game.gameThread.challengeMode) {
			if (selectedSeat == 1) {
				drawClippedImage(graphics, headImage, 186, 11, 52, 52, 0, 0);
			} else if (selectedSeat == 2) {
				drawClippedImage(graphics, headImage, 186, 11, 52, 52, 52, 0);
			} else if (selectedSeat == 3) {
				drawClippedImage(graphics, headImage, 186, 11, 52, 52, 0, 52);
			} else if (selectedSeat == 4) {
				drawClippedImage(graphics, headImage, 186, 11, 52, 52, 52, 52);
			}
			drawClippedImage(graphics, girlImage, 0, 57, 52, 52, 0, 0);
			drawClippedImage(graphics, girlImage, 187, 225, 52, 52, 52, 0);
		} else {
			drawClippedImage(graphics, headImage, 186, 11, 52, 52, 0, 52);
			drawClippedImage(graphics, headImage, 0, 57, 52, 52, 0, 0);
			drawClippedImage(graphics, headImage, 187, 225, 52, 52, 52, 0);
		}
		graphics.setClip(0, 0, 240, 320);
		// Column 72 of goldBackImage backs the tiles-left counter, drawn right-aligned at x 49.
		drawClippedImage(graphics, goldBackImage, 40, 257, 18, 51, 72, 0);
		graphics.drawImage(leftCardImage, 43, 267, 0);
		drawScore(graphics, 49, 283, game.gameThread.tilesLeft());
		// The dealer's corner gets wind frame 0. The other three follow in seat order 4, 3, 2, 1
		// from the dealer and get frames 1 to 3 by moving the image left in 15 px steps. With
		// dealer seat 1, seat 4 shows x 15, seat 3 x 30 and seat 2 x 45.
		int dealerX = 0;
		int dealerY = 0;
		switch (MJGame.dealerSeat) {
			case 1 :
				dealerX = 15;
				dealerY = 286;
				break;
			case 2 :
				dealerX = 2;
				dealerY = 46;
				break;
			case 3 :
				dealerX = 222;
				dealerY = 5;
				break;
			case 4 :
				dealerX = 222;
				dealerY = 213;
				break;
			default :
				break;
		}
		graphics.setClip(dealerX, dealerY, 15, 15);
		graphics.drawImage(windImage, dealerX, dealerY, 0);
		switch (MJGame.dealerSeat) {
			case 1 :
				graphics.setClip(222, 213, 15, 15);
				graphics.drawImage(windImage, 207, 213, 0);
				graphics.setClip(222, 5, 15, 15);
				graphics.drawImage(windImage, 192, 5, 0);
				graphics.setClip(2, 46, 15, 15);
				graphics.drawImage(windImage, -43, 46, 0);
				break;
			case 2 :
				graphics.setClip(15, 286, 15, 15);
				graphics.drawImage(windImage, 0, 286, 0);
				graphics.setClip(222, 213, 15, 15);
				graphics.drawImage(windImage, 192, 213, 0);
				graphics.setClip(222, 5, 15, 15);
				graphics.drawImage(windImage, 177, 5, 0);
				break;
			case 3 :
				graphics.setClip(2, 46, 15, 15);
				graphics.drawImage(windImage, -13, 46, 0);
				graphics.setClip(15, 286, 15, 15);
				graphics.drawImage(windImage, -15, 286, 0);
				graphics.setClip(222, 213, 15, 15);
				graphics.drawImage(windImage, 177, 213, 0);
				break;
			case 4 :
				graphics.setClip(222, 5, 15, 15);
				graphics.drawImage(windImage, 207, 5, 0);
				graphics.setClip(2, 46, 15, 15);
				graphics.drawImage(windImage, -28, 46, 0);
				graphics.setClip(15, 286, 15, 15);
				graphics.drawImage(windImage, -30, 286, 0);
				break;
			default :
				break;
		}
	}

	/**
	 * choiceMode 1 is the five-action bar, 2 a choice among the three entries of chowChoices, 3 one
	 * pick per tileList entry.
	 */
	private void drawActionBar(Graphics graphics) {
		drawClippedImage(graphics, actionsImage, 62, 248, 122, 18, 0, 0);
		switch (choiceMode) {
			case 1 :
				// Each enabled slot lights its 13 px icon from row 18 of actionsImage, 18 px apart
				// from x 66.
				for (int i = 0; i < 4; i++) {
					if (actionEnabled[i]) {
						drawClippedImage(graphics, actionsImage,
							69 + i * 18 - 3, 249, 13, 18, 4 + i * 18, 18);
					}
				}
				if (actionEnabled[4]) {
					drawClippedImage(graphics, actionsImage, 143, 249,
						41, 18, 81, 18);
				}
				graphics.setClip(0, 0, 240, 320);
				// The arrow sits at 68 + 18*d over slots 0 to 3, so d 2 puts it at 104, and at 159
				// over the wide slot 4.
				if (defaultChoice != 4) {
					graphics.drawImage(arrowImage, 68 + 18 * defaultChoice,
						242, 20);
				}
				if (defaultChoice == 4) {
					graphics.drawImage(arrowImage, 72 + 18 * defaultChoice
							+ 15, 242, 20);
				}
				tipRequested = true;
				shopLocked = true;
				break;
			case 2 :
				for (int i = 0;
					i < 3;
					i++) {
					// The chow arrow sits at 91 + 25*defaultChoice, over option 0 to 2.
					int j;
					// A null entry of chowChoices takes the greyed row at y 17.
					if (chowChoices[i] == null) {
						j = 17;
					} else {
						j = 0;
					}
					drawClippedImage(graphics, eatActionsImage, 82 + i * 28,
						231, 28, 18, i * 28, j);
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.drawImage(arrowImage, 91 + 25 * defaultChoice, 225,
					20);
				shopLocked = true;
				break;
			case 3 :
				// One wind-tile box per tileList entry, 22 px apart from x 75, with the arrow at
				// 83 + 22*defaultChoice.
				int k = tileList.size();
				for (int i = 0; i < k; i++) {
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(arrowImage, 75 + defaultChoice
							* 22 + 8, 214, 20);
					drawClippedImage(graphics, goldBackImage, 75
							+ i * 22, 220, 18, 51, (MJGame.windIndex()
							- 1) * 18, 0);
				}
				shopLocked = true;
				break;
			default :
				break;
		}
		graphics.setClip(0, 0, 240, 320);
		// The bubble stays up for 10 paints: tipTimer counts only while tipVisible is set and
		// resets both at 10. tipIndex 0 to 3 picks a strip of talkImage and tipSide the seat it
		// points at.
		if (tipVisible) {
			tipTimer++;
			if (tipSide == 1) {
				graphics.drawImage(talkRectImage, 5, 7, 0);
				if (tipIndex == 0) {
					drawClippedImage(graphics, talkImage, 18, 32, 100, 17, 0, 0);
				} else if (tipIndex == 1) {
					drawClippedImage(graphics, talkImage, 16, 24, 100, 36, 0, 18);
				} else if (tipIndex == 2) {
					drawClippedImage(graphics, talkImage, 16, 24, 100, 36, 0, 54);
				} else if (tipIndex == 3) {
					drawClippedImage(graphics, talkImage, 16, 24, 100, 36, 0, 90);
				}
			}
			if (tipSide == 2) {
				graphics.drawImage(talkRectImage, 98, 42, 0);
				if (tipIndex == 0) {
					drawClippedImage(graphics, talkImage, 110, 74, 100, 18, 0, 0);
				} else if (tipIndex == 1) {
					drawClippedImage(graphics, talkImage, 110, 71, 100, 36, 0, 18);
				} else if (tipIndex == 2) {
					drawClippedImage(graphics, talkImage, 110, 64, 100, 36, 0, 54);
				} else if (tipIndex == 3) {
					drawClippedImage(graphics, talkImage, 110, 64, 100, 36, 0, 90);
				}
			}
			if (tipSide == 3) {
				graphics.drawImage(talkRectImage, 79, 191, 0);
				if (tipIndex == 0) {
					drawClippedImage(graphics, talkImage, 91, 223, 100, 18, 0, 0);
				} else if (tipIndex == 1) {
					drawClippedImage(graphics, talkImage, 102, 220, 100, 36, 0, 18);
				} else if (tipIndex == 2) {
					drawClippedImage(graphics, talkImage, 91, 213, 100, 36, 0, 54);
				} else if (tipIndex == 3) {
					drawClippedImage(graphics, talkImage, 91, 213, 100, 36, 0, 90);
				}
			}
		}
		if (tipTimer == 10) {
			tipVisible = false;
			tipTimer = 0;
		}
	}

	private void drawResultScreen(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(scoreImage, 0, 0, 0);
		graphics.setClip(0, 0, 240, 320);
		int seat = MJGame.actingSeat;
		Hashtable info = (Hashtable) resultData.elementAt(0);
		String label = (String) info.get("name");
		int kind = 0;
		// The hand name from resultData picks the label row. Kind 1 has no name, and a name that
		// matches nothing keeps kind 0.
		if (label.equals("\u9e21\u80e1")) {
			kind = 0;
		} else if (label.equals("\u5e73\u80e1")) {
			kind = 2;
		} else if (label.equals("\u78b0\u78b0\u80e1")) {
			kind = 3;
		} else if (label.equals("\u6df7\u4e00\u8272")) {
			kind = 4;
		} else if (label.equals("\u6760\u5f00")) {
			kind = 5;
		} else if (label.equals("\u6e05\u4e00\u8272")) {
			kind = 6;
		} else if (label.equals("\u6df7\u78b0")) {
			kind = 7;
		} else if (label.equals("\u6e05\u78b0")) {
			kind = 8;
		} else if (label.equals("\u6df7\u5e7a\u4e5d")) {
			kind = 9;
		} else if (label.equals("\u5c0f\u4e09\u5143")) {
			kind = 10;
		} else if (label.equals("\u5c0f\u56db\u559c")) {
			kind = 11;
		} else if (label.equals("\u5b57\u4e00\u8272")) {
			kind = 12;
		} else if (label.equals("\u6e05\u5e7a\u4e5d")) {
			kind = 13;
		} else if (label.equals("\u5927\u4e09\u5143")) {
			kind = 14;
		} else if (label.equals("\u5927\u56db\u559c")) {
			kind = 15;
		} else if (label.equals("\u5341\u4e09\u5e7a")) {
			kind = 16;
		}
		graphics.setClip(0, 0, 240, 320);
		if (!hideBoard && !lockBoard) {
			// Kinds 0 to 10 are rows of word1Image and 11 to 16 rows 3 to 8 of word4Image (kind -
			// 8), so kind 12 reads from y 52.
			if (kind >= 0 && kind <= 10) {
				drawClippedImage(graphics, word1Image, 103, 191, 37, 13, 0, kind * 13);
			} else {
				drawClippedImage(graphics, word4Image, 103, 191, 37, 13, 0, (kind - 8) * 13);
			}
			// The self-drawn label depends on table.selfDrawnWin for the own seat and on that
			// player's flag otherwise. All four bonus labels also need bonusEnabled.
			if ((MJGame.actingSeat == 1 && table.selfDrawnWin
					|| MJGame.actingSeat != 1 && game.gameThread.players[seat - 1].selfDrawnWin)
					&& bonusEnabled) {
				drawClippedImage(graphics, word1Image, 153, 191, 37, 13, 0, 13);
			}
			if (robKongWin && bonusEnabled) {
				drawClippedImage(graphics, word4Image, 150, 204, 37, 13, 0, 26);
			}
			if (kongDrawWin && bonusEnabled) {
				drawClippedImage(graphics, word4Image, 103, 204, 37, 13, 0, 13);
			}
			if (lastTileWin && bonusEnabled) {
				drawClippedImage(graphics, word4Image, 153, 204, 37, 13, 0, 0);
			}
		}
		for (int i = 1;
			i < 4;
			i++) {
			// Seats 1 to 3 fill three columns 53 px apart, each number right-aligned at 77 + (i -
			// 1) * 53: this round's change on row 98 and the total on row 81. A sign is drawn 35
			// px to the left, from column 88 of numberImage for negative values and from 80 for a
			// gain.
			if (scoreDeltas[i] < 0) {
				drawClippedImage(graphics, numberImage, 67 + (i - 1)
						* 53 - 35 + 10, 98, 8, 13, 88, 0);
				drawScore(graphics, 67 + (i - 1) * 53 + 10, 98, -scoreDeltas[i]);
			} else if (scoreDeltas[i] > 0) {
				drawClippedImage(graphics, numberImage, 67 + (i - 1)
						* 53 - 35 + 10, 98, 8, 13, 80, 0);
				drawScore(graphics, 67 + (i - 1) * 53 + 10, 98, scoreDeltas[i]);
			} else if (scoreDeltas[i] == 0) {
				drawScore(graphics, 67 + (i - 1) * 53 + 10, 98, scoreDeltas[i]);
			}
			if (game.scores[i] >= 0) {
				drawScore(graphics, 67 + (i - 1) * 53 + 10, 81, game.scores[i]);
			} else {
				drawClippedImage(graphics, numberImage, 67 + (i - 1)
						* 53 - 35 + 10, 81, 8, 13, 88, 0);
				drawScore(graphics, 67 + (i - 1) * 53 + 10, 81, -game.scores[i]);
			}
		}
		TileList[] lists = game.tableLists();
		int size = TableState.seatMelds[MJGame.actingSeat - 1].size();
		// Tiles per row are 8 with fewer than three melds and 9 with three or four.
		int perRow = 0;
		if (size < 3) {
			perRow = 8;
		} else if (size >= 3) {
			perRow = 9;
		}
		// The winner's melds use the same grid as its hand, perRow wide, from 65,138.
		for (int i1 = 0; i1 < TableState.seatMelds[MJGame.actingSeat - 1].size(); i1++) {
			Vector meld = (Vector) TableState.seatMelds[MJGame.actingSeat - 1].elementAt(i1);
			for (int j1 = 0; j1 < 3; j1++) {
				Tile tile = (Tile) meld.elementAt(j1);
				int gX = (i1 * 3 + j1) % perRow * 17 + 65;
				int gY = 138 + (i1 * 3 + j1) / perRow * 23;
				if (meld.size() % 3 == 0) {
					drawTileAtSeat(graphics, tile, gX, gY, 7);
				} else if (meld.size() % 3 == 1) {
					drawTileAt(graphics, tile, gX, gY, false, 7);
				}
			}
		}
		TileList hand = lists[MJGame.actingSeat - 1];
		// Hand slots after the melds: the first row starts at x 65, later rows at 92, y 138 or
		// 161. A 3k+2 hand puts its fresh tile at 215,163; a 3k+1 hand shows the claim or discard
		// tile there.
		for (int i1 = hand.size() - 1; i1 >= 0; i1--) {
			int length = 0;
			int x;
			if ((i1 + size * 3) / perRow == 0) {
				x = (i1 + size * 3) % perRow * 17 + 65;
			} else {
				x = (i1 + size * 3) % perRow * 17 + 92;
			}
			Tile tile = (Tile) hand.elementAt(i1);
			if (size < 3) {
				length = i1 < perRow - size * 3 ? 138 : 161;
			} else if (size >= 3) {
				length = 161;
			}
			if (hand.size() % 3 == 2 && i1 + 1 == hand.size()) {
				x = 215;
				length = 163;
			}
			drawTileAtSeat(graphics, tile, x, length, 7);
			if (i1 + 1 == hand.size() && hand.size() % 3 == 1) {
				if (claimTile != null) {
					drawTileAtSeat(graphics, claimTile, 215, 163, 7);
				} else {
					drawTileAtSeat(graphics, discardTile, 215, 163, 7);
				}
			}
		}
		// The own seat's change and total go on the bottom row at y 250, with the same sign
		// columns.
		if (scoreDeltas[0] < 0) {
			drawClippedImage(graphics, numberImage, 78, 250, 8, 13, 88, 0);
			drawScore(graphics, 110, 250, -scoreDeltas[0]);
		} else if (scoreDeltas[0] > 0) {
			drawClippedImage(graphics, numberImage, 78, 250, 8, 13, 80, 0);
			drawScore(graphics, 110, 250, scoreDeltas[0]);
		} else if (scoreDeltas[0] == 0) {
			drawScore(graphics, 100, 250, scoreDeltas[0]);
		}
		if (game.scores[0] >= 0) {
			drawScore(graphics, 204, 250, game.scores[0]);
		} else {
			drawClippedImage(graphics, numberImage, 129, 250, 8, 13, 88, 0);
			drawScore(graphics, 154, 250, -game.scores[0]);
		}
		drawSmallScore(graphics, 190, 227, displayScore);
	}

	/**
	 * Ends the splash screens 10..12, which paint does not draw, by going to the fade screen.
	 */
	public final void advanceSplash() {
		screenMode = 106;
	}

	public final void resetRound() {
		displayScore = 0;
	}

	public final void requestRedraw() {
		redrawPending = true;
	}

	/**
	 * Discards in rows of nine, 14 by 17 px from 57,80, inside a frame. Each seat's hidden hand is
	 * a line of backs: rows at y 188 and y 0 for seats 0 and 2, columns 16 px apart at x 1 and 158
	 * for seats 1 and 3.
	 */
	private void drawTableView(Graphics graphics) {
		graphics.setColor(0);
		graphics.drawRect(55, 78, 130, 164);
		for (int j = 0; j < table.discardPool.size(); j++) {
			Tile tile = (Tile) table.discardPool.elementAt(j);
			drawTileByType(graphics, 57 + j % 9 * 14, 80 + j / 9 * 17, 7, tile.face);
		}
		TileList[] lists;
		if ((lists = game.tableLists()) != null) {
			for (int side = 0; side < 4; side++) {
				for (int index = 0; index < lists[side].size(); index++) {
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(16776960);
					switch (side) {
						case 0 :
							drawClippedImage(graphics, cardBackImage, 30 + index * 14, 188, 15, 20, 15, 0);
							break;
						case 1 :
							drawClippedImage(graphics, cardBackImage, 1, 40 + (index << 4), 17, 17, 65, 0);
							break;
						case 2 :
							drawClippedImage(graphics, cardBackImage, 30 + index * 14, 0, 15, 20, 15, 0);
							break;
						case 3 :
							drawClippedImage(graphics, cardBackImage, 158, 40 + (index << 4), 17, 17, 65, 0);
							break;
						default :
							break;
					}
				}
			}
		}
	}

	/**
	 * Digits are right-aligned with the last one at x: 8 px glyphs 7 px apart, digit d at srcX
	 * d*8. For 305 the 3 goes to x-14, then 0 at x-7 and 5 at x. Zeros are drawn only after the
	 * first nonzero digit. Callers pass magnitudes and draw the sign themselves.
	 */
	private void drawScore(Graphics graphics, int x, int y, int v) {
		if (v < 10) {
			drawClippedImage(graphics, numberImage, x, y, 8, 13, v << 3, 0);
			return;
		}
		int i = 6;
		long q = 1000000L;
		boolean started = false;
		// one digit per slot, leading zeros skipped
		do {
			if (v / q == 0L && started) {
				drawClippedImage(graphics, numberImage, x - i * 7, y, 8, 13, 0, 0);
			} else if (v / q > 0L) {
				drawClippedImage(graphics, numberImage, x - i * 7, y, 8, 13,
						(int) (v / q << 3), 0);
				v = (int) (v % q);
				started = true;
			}
			q /= 10L;
			i--;
		} while (q >= 1L);
	}

	private void drawSmallScore(Graphics graphics, int x, int y, int v) {
		if (v < 10) {
			// Same method as drawScore with 13 px glyphs 12 px apart at srcX d*13, placed
			// right-aligned at 190,227.
			drawClippedImage(graphics, smallNumImage, 190, 227, 13, 13, v * 13, 0);
			return;
		}
		int i = 6;
		long q = 1000000L;
		boolean started = false;
		do {
			if (v / q == 0L && started) {
				drawClippedImage(graphics, smallNumImage, 190 - i * 12, 227, 13, 13,
						0, 0);
			} else if (v / q > 0L) {
				drawClippedImage(graphics, smallNumImage, 190 - i * 12, 227, 13, 13,
						(int) (v / q * 13L), 0);
				v = (int) (v % q);
				started = true;
			}
			q /= 10L;
			i--;
		} while (q >= 1L);
	}

	/**
	 * Clears every key state except key7State, which only keyReleased clears.
	 */
	public final void resetKeys() {
		keyHeld = false;
		keyCode = 0;
		leftSoftKey = 0;
		rightSoftKey = 0;
		key2State = 0;
		key4State = 0;
		key5State = 0;
		key6State = 0;
		key8State = 0;
		key9State = 0;
		gameLeftState = 0;
		gameRightState = 0;
		gameUpState = 0;
		gameDownState = 0;
		gameFireState = 0;
	}

	public final void scrollUp() {
		if (pageIndex > 0) {
			pageIndex--;
		}
	}

	public final void scrollDown() {
		pageIndex++;
	}

	/**
	 * Every line starts as one space, which setTextArea then appends to.
	 */
	public final void clearText() {
		for (int i = 0;
			i < textLines.length;
			i++) {
			textLines[i] = " ";
		}
		System.gc();
	}

	/**
	 * Only resets the layout cursor; textLines keeps its old content. Call clearText before
	 * setTextArea, or the new text is appended to the old lines.
	 */
	public final void setText(String text) {
		pendingText = text;
		textLine = 0;
		textIndex = 0;
		lineTotal = 0;
		System.gc();
	}

	private void drawTextLines(Graphics graphics, int x, int y) {
		// A pageIndex past the end snaps back to the last page. With pageIndex 3 and lineTotal 19,
		// 24 > 19, so pageIndex becomes 2. scrollDown relies on this because it has no upper bound.
		if (pageIndex * linesPerPage > lineTotal) {
			pageIndex = lineTotal / linesPerPage;
		}
		// Draws at most linesPerPage lines, stopping at lineTotal, 20 px apart from y 24.
		for (int i = pageIndex * linesPerPage;
			i < (pageIndex + 1) * linesPerPage && i <= lineTotal;
			i++) {
			String s = textLines[i];
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.drawString(s, 5, 24 + (i - pageIndex * linesPerPage) * 20, 20);
		}
	}

	public final void setTextArea(int x, int y) {
		// Appends one char at a time to the current line. A newline starts the next line. When the
		// line grows past 140 px the char stays on it and the next line begins, and a newline
		// right after such a wrap is consumed so no empty line follows. The text must fit in 120
		// lines.
		while (textIndex < pendingText.length()) {
			if (pendingText.charAt(textIndex) == '\n') {
				lineTotal++;
			} else {
				textLines[lineTotal] = new StringBuffer(String.valueOf(textLines[lineTotal]))
						.append(pendingText.charAt(textIndex)).toString();
				if (textFont.stringWidth(textLines[lineTotal]) > 140) {
					lineTotal++;
					if (textIndex + 1 < pendingText.length()
							&& pendingText.charAt(textIndex + 1) == '\n') {
						textIndex++;
					}
				}
			}
			textIndex++;
		}
	}

	/**
	 * A centred page title, then the publisherLines strings 20 px apart from y 80.
	 */
	private void drawTitle(Graphics graphics) {
		animFrame++;
		drawClippedImage(graphics, word3Image, (240 - word3Image.getWidth()) / 2, 10, 79, 24, 0, 48);
		for (int i = 0;
			i < publisherLines.length;
			i++) {
			graphics.setColor(0);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawString(publisherLines[i], 50, 80 + i * 20, 0);
		}
	}

	/**
	 * Undoes the 32,56 shift that paint applied for screen 18. Four score rows 34 px apart from y
	 * 127, with a sign before negative ones.
	 */
	private void drawTotalScores(Graphics graphics) {
		graphics.translate(-32, -56);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(scoreBackImage, 0, 0, 0);
		for (int i = 0; i < 4; i++) {
			if (game.scores[i] < 0) {
				drawClippedImage(graphics, numberImage, 125, 127 + i
						* 34, 8, 13, 88, 0);
				graphics.setClip(0, 0, 240, 320);
				drawScore(graphics, 160, 127 + i * 34, -game.scores[i]);
			} else {
				drawScore(graphics, 155, 127 + i * 34, game.scores[i]);
			}
		}
	}

	/**
	 * swapRow 0..2 maps to table list 1..3.
	 */
	public final void chooseTile(int index) {
		Tile tile = (Tile) game.tableLists()[game.gameThread.swapRow
				+ 1].elementAt(index);
		game.gameThread.swapTile(tile, index);
		repaint();
		serviceRepaints();
	}

	/**
	 * The offset i moves the whole row left by one panel width when item 4 is picked, so the fifth
	 * icon comes into view. The picked item is drawn from skill2Image and the others from
	 * skillImage.
	 */
	private void drawSkillPanel(Graphics graphics) {
		int i = 0;
		if (game.gameThread.shopItem == 4) {
			i = skillShowImage.getWidth();
		}
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(labelFont);
		graphics.setColor(16777215);
		if (!game.gameThread.skillActive && game.gameThread.skillReady) {
			graphics.drawImage(skillIntroImage, 0, 80 + skillShowImage
					.getHeight(), 20);
			graphics.drawString(skillCostTexts[game.gameThread.shopItem], 13,
				80 + skillShowImage.getHeight() + 3, 20);
			graphics.drawImage(leftPointImage, 74, 80 + skillShowImage
					.getHeight() + skillIntroImage.getHeight(), 20);
			graphics.drawString(String.valueOf(game.scores[0]), 120,
				80 + skillShowImage.getHeight() + skillIntroImage
						.getHeight() + 30, 17);
			for (int j = 0; j < 4; j++) {
				graphics.drawImage(skillShowImage, j * 60, 80, 20);
			}
			for (int j = 0; j < 5; j++) {
				if (j != game.gameThread.shopItem) {
					drawClippedImage(graphics, skillImage, j * 60 + 21 - i,
						104, 17, 64, j * 17, 0);
				}
			}
			if (game.gameThread.shopItem != 4) {
				drawClippedImage(graphics, skill2Image,
					game.gameThread.shopItem * 60 + 21, 101, 17, 64,
					game.gameThread.shopItem * 17, 0);
			} else {
				drawClippedImage(graphics, skill2Image,
					(game.gameThread.shopItem - 1) * 60 + 21, 101, 17, 64,
					game.gameThread.shopItem * 17, 0);
			}
		}
		graphics.setClip(0, 0, 240, 320);
		// While a target is being picked, the arrow points at the opponent for swapRow 0, 1 or 2.
		if (game.gameThread.skillTargeting) {
			if (game.gameThread.swapRow == 1) {
				graphics.drawImage(arrowImage, 201, 6, 0);
			} else if (game.gameThread.swapRow == 0) {
				graphics.drawImage(arrowImage, 15, 52, 0);
			} else if (game.gameThread.swapRow == 2) {
				graphics.drawImage(arrowImage, 202, 220, 0);
			}
		}
		// Item 1 animates a frame around the opponent tile at swapRow + 1, swapIndex, drawn with
		// hidden true so it is not raised. Items 0, 2, 3 and 4 show a centred status line instead.
		if (game.gameThread.skillActive) {
			if (game.gameThread.shopItem == 1) {
				drawClippedImage(graphics, rectImage, 102, 221, 21, 29, 21
						* (skillFrame / 2), 0);
				skillFrame++;
				if (skillFrame > 6) {
					skillFrame = 0;
				}
				drawTileAt(graphics, (Tile) game.gameThread.hands[game.gameThread.swapRow + 1]
						.elementAt(game.gameThread.swapIndex), 104, 224, true, 1);
			} else if (game.gameThread.shopItem == 0) {
				graphics.drawImage(skillIntroImage, 0, 80 + skillShowImage
						.getHeight(), 20);
				graphics.drawString(
							"\u5df2\u4f7f\u7528\u597d\u4e8b\u6210\u53cc\u6280\u80fd",
							(240 - labelFont
									.stringWidth("\u5df2\u4f7f\u7528\u597d\u4e8b\u6210\u53cc\u6280\u80fd")) / 2,
							80 + skillShowImage.getHeight() + 2, 20);
			} else if (game.gameThread.shopItem == 2) {
				graphics.drawImage(skillIntroImage, 0, 80 + skillShowImage
						.getHeight(), 20);
				graphics.drawString(
							"\u4f7f\u7528\u7115\u7136\u4e00\u65b0\u6280\u80fd",
							(240 - labelFont
									.stringWidth("\u4f7f\u7528\u7115\u7136\u4e00\u65b0\u6280\u80fd")) / 2,
							80 + skillShowImage.getHeight() + 2, 20);
			} else if (game.gameThread.shopItem == 3) {
				graphics.drawImage(skillIntroImage, 0, 80 + skillShowImage
						.getHeight(), 20);
				graphics.drawString(
							"\u4f7f\u7528\u5c3d\u6536\u773c\u5e95\u6280\u80fd",
							(240 - labelFont
									.stringWidth("\u4f7f\u7528\u5c3d\u6536\u773c\u5e95\u6280\u80fd")) / 2,
							80 + skillShowImage.getHeight() + 2, 20);
			} else if (game.gameThread.shopItem == 4) {
				graphics.drawImage(skillIntroImage, 0, 80 + skillShowImage
						.getHeight(), 20);
				graphics.drawString(
							"\u5df2\u4f7f\u7528\u4e00\u6bdb\u4e0d\u62d4\u6280\u80fd",
							(240 - labelFont
									.stringWidth("\u5df2\u4f7f\u7528\u4e00\u6bdb\u4e0d\u62d4\u6280\u80fd")) / 2,
							80 + skillShowImage.getHeight() + 2, 20);
			}
		} else if (noScoreFlag) {
			graphics.drawImage(skillIntroImage, 0, 80 + skillShowImage
					.getHeight(), 20);
			graphics.drawString(
				"\u79ef\u5206\u4e0d\u8db3",
				(240 - labelFont
						.stringWidth("\u79ef\u5206\u4e0d\u8db3")) / 2,
				80 + skillShowImage.getHeight() + 2, 20);
		}
	}

	/**
	 * nextScreen 15..21 undo the origin shift paint applied. loadPhase picks the tip line.
	 */
	private void drawLoading(Graphics graphics) {
		if (nextScreen == 15 || nextScreen == 16 || nextScreen == 17
				|| nextScreen == 18 || nextScreen == 19 || nextScreen == 20
				|| nextScreen == 21) {
			graphics.translate(-32, -56);
		}
		graphics.drawImage(loadingImage, 0, 0, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(labelFont);
		graphics.setColor(0);
		switch (loadPhase) {
			case 0 :
				graphics.drawString(tipTexts[loadPhase],
					(240 - labelFont.stringWidth(tipTexts[loadPhase])) / 2,
					160, 20);
				break;
			case 1 :
				graphics.drawString(tipTexts[loadPhase],
					(240 - labelFont.stringWidth(tipTexts[loadPhase])) / 2,
					160, 20);
				break;
			case 2 :
				graphics.drawString(tipTexts[loadPhase],
					(240 - labelFont.stringWidth(tipTexts[loadPhase])) / 2,
					160, 20);
				break;
			case 3 :
				graphics.drawString(tipTexts[loadPhase],
					(240 - labelFont.stringWidth(tipTexts[loadPhase])) / 2,
					160, 20);
				break;
			case 4 :
				graphics.drawString(tipTexts[loadPhase],
					(240 - labelFont.stringWidth(tipTexts[loadPhase])) / 2,
					160, 20);
				break;
			case 5 :
				graphics.drawString(tipTexts[loadPhase],
					(240 - labelFont.stringWidth(tipTexts[loadPhase])) / 2,
					160, 20);
				break;
			case 6 :
				graphics.drawString(tipTexts[loadPhase],
					(240 - labelFont.stringWidth(tipTexts[loadPhase])) / 2,
					160, 20);
				break;
			default :
				break;
		}
		// loadPercent grows by one per paint from the seventh paint on and reaches 20, shown as
		// 100 percent, on the 26th. The fish moves 11 px per step from x 10, and the label is
		// centred on a fixed-width sample so it does not shift.
		if (loadTick > 5) {
			loadPercent++;
		}
		loadTick++;
		loadFrame++;
		if (loadFrame > 2) {
			loadFrame = 0;
		}
		drawClippedImage(graphics, fishImage, 10 + loadPercent
				* 11, 285, 30, 32, loadFrame * 30, 0);
		graphics.setClip(0, 0, 240, 320);
		graphics.drawString(new StringBuffer(
			"\u8f7d\u5165\u4e2d..").append(loadPercent % 3 == 0 ? "...."
			: "").append("  ").append(loadPercent
			* 5).append("%").toString(),
			(240 - labelFont
					.stringWidth("\u8f7d\u5165\u4e2d............")) / 2,
			250, 20);
		// At 20 both counters reset, so a loader that keeps its screen mode starts a new bar from
		// 0 on the next paint.
		if (loadPercent == 20) {
			loadPercent = 0;
			loadTick = 0;
			// Outside mode 105 the target screen is shown directly. Mode 105 first loads what
			// menuIndex needs; table.png is loaded for all states but 1, 6 and 10.
			if (screenMode != 105) {
				screenMode = nextScreen;
			} else {
				if (menuIndex != 6 && menuIndex != 1
						&& menuIndex != 10) {
					tableImage = loadImage("res1", "table.png");
					arrowTransformed = Image.createImage(arrowSource = loadImage(
						"res1", "arrow.png"), 0, 0,
						arrowSource.getWidth(), arrowSource.getHeight(),
						Sprite.TRANS_ROT180);
				}
				// The menu item picks the screen: 1 text image, 5 scores, 7 and 8 text pages, 9
				// publisher page, 10 opponent pick, 6 screen 101. Any other item stays in 105, so
				// the loader runs again.
				switch (menuIndex) {
					case 1 :
						loadTextImage();
						screenMode = 102;
						break;
					case 5 :
						scoreBackImage = loadImage("res1", "scoreback.png");
						loadImage("res1", "num3.png");
						screenMode = 18;
						break;
					case 6 :
						screenMode = 101;
						break;
					case 7 :
						word3Image = loadImage("res1", "word3.png");
						screenMode = 16;
						break;
					case 8 :
						word3Image = loadImage("res1", "word3.png");
						screenMode = 17;
						break;
					case 9 :
						screenMode = 107;
						break;
					case 10 :
						menuBackImage = loadImage("res1", "mmback.png");
						smmImage = loadImage("res1", "smm.png");
						headImage = loadImage("res1", "mmhead.png");
						zyImage = loadImage("res1", "zy.png");
						introImage = loadImage("res1", "intro.png");
						screenMode = 100;
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * The archive at "/" + pacPath starts with an entry count, then per entry a key, a file name,
	 * an offset and a length, read with DataInputStream's big-endian ints and modified UTF
	 * strings. The first matching key wins. No match or an IOException returns null, which later
	 * drawing must not receive.
	 */
	public final Image loadImage(final String pacPath,
			final String pngFileName) {
		InputStream fileInputStream = getClass().getResourceAsStream(
				new StringBuffer("/").append(pacPath).toString());
		DataInputStream dataInputStream = new DataInputStream(fileInputStream);
		try {
			int pngCount = dataInputStream.readInt();
			int pngLength = 0;
			int pngOffset = 0;
			String pngName = null;
			for (int pngIndex = 0; pngIndex < pngCount; pngIndex++) {
				String pngKey = dataInputStream.readUTF();
				String fileName = dataInputStream.readUTF();
				pngOffset = dataInputStream.readInt();
				pngLength = dataInputStream.readInt();
				if (pngKey.equals(pngFileName)) {
					pngName = fileName;
					break;
				}
			}
			if (pngName != null) {
				fileInputStream.close();
				InputStream pngInputStream = getClass().getResourceAsStream(
						new StringBuffer("/").append(pngName).toString());
				DataInputStream pngData = new DataInputStream(pngInputStream);
				pngData.skipBytes(pngOffset);
				// packed entries lack the PNG signature and the IEND chunk; put them back
				byte[] pbyData = new byte[pngLength + 16];
				pngData.readFully(pbyData, 8, pngLength);
				pngData.close();
				System.arraycopy(pngHeader, 0, pbyData, 0, 8);
				System.arraycopy(pngTrailer, 0, pbyData, pngLength + 8, 8);
				return Image.createImage(pbyData, 0, pbyData.length);
			}
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				fileInputStream.close();
			} catch (IOException ex) {
			}
		}
	}
}
