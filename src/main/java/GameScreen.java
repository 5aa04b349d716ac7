import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

// ゲーム画面を描画するキャンバス。
/**
 * A Nokia FullCanvas covers the whole display and does not show Commands, so all input arrives
 * through key events. Runnable lets this screen drive its own game thread.
 *
 * Key-driven canvas with its own Runnable loop; screenState picks how each key is handled, and
 * handleCommand/changeState switch screens.
 *
 * A canvas for the game view, with the hero, enemies, scenery and overlays drawn from sprite
 * tables. Stages fall into three groups, 0-2, 3-5 and 6-8, and each group picks its own backdrop
 * and shadow art.
 */
public class GameScreen extends FullCanvas implements Runnable
{

	/**
	 * Colours are packed 0xRRGGBB ints. 16777215 is 0xFFFFFF, so every channel is at full value.
	 */
	static final int WHITE = 16777215;
	static final int GREEN = 5627146;

	// anchor values for drawing calls
	static final int ANCHOR_NONE = 0;
	/**
	 * These are MIDP Graphics anchor bit sums. 20 is TOP(16)|LEFT(4), 17 is TOP(16)|HCENTER(1) and
	 * 24 is TOP(16)|RIGHT(8). Any other sum must still be one vertical bit plus one horizontal
	 * bit, or the drawing call rejects it.
	 */
	static final int ANCHOR_TOP_LEFT = 20;
	static final int ANCHOR_TOP_CENTER = 17;
	static final int ANCHOR_TOP_RIGHT = 24;

	static final int FRAME_WIDTH = 3;
	static final int HALF_SPAN = 45;
	static final int PANEL_WIDTH = 240;
	static final int PANEL_HEIGHT = 290;
	static final int SCREEN_SPLIT = 120;
	static final int SCREEN_LIMIT = 150;
	static final int BORDER = 6;
	static final int PAD_SMALL = 5;
	static final int DIGITS = 3;
	static final int CHAR_SLOTS = 3;
	static final int TILE_ROWS = 7;
	static final int TILE_COLS = 8;

	/**
	 * The arguments are face 0 (system), style 0 (plain) and size 8 (small). All four fonts
	 * therefore request the same small size, and only FONT_BOLD differs, through style 1. Changing
	 * one of them leaves the others unchanged.
	 */
	static final Font smallFont = Font.getFont(0, 0, 8);
	static final Font FONT_PLAIN = Font.getFont(0, 0, 8);
	static final Font FONT_BOLD = Font.getFont(0, 1, 8);
	static final Font FONT_TINY = Font.getFont(0, 0, 8);

	static final int NO_FLAG = 0;
	static final int FLAG_ON = 1;

	/**
	 * Many of these constants share a value under different names, for example TEN, TEN_A through
	 * TEN_L, and the TWENTY_* group. Editing one does not change its twins, so check every use
	 * before changing a value. Each one is a static final int compile-time constant, so any other
	 * class that reads it has the value inlined and must be recompiled after a change.
	 */
	static final int ZERO = 0;
	static final int LIMIT_99 = 99;
	static final int STEP_ONE = 1;
	static final int STEP_TWO = 2;
	static final int STEP_THREE = 3;
	static final int FRAMES_ANT = 4;
	static final int STEP_FIVE = 5;
	static final int STEP_SIX = 6;
	static final int STEP_SEVEN = 7;
	static final int STEP_EIGHT = 8;
	static final int STEP_NINE = 9;
	static final int FIFTEEN = 15;
	static final int SIXTEEN = 16;
	static final int SEVENTEEN = 17;
	static final int EIGHTEEN = 18;
	static final int NINETEEN = 19;
	static final int TWENTY = 20;
	static final int TWENTY_ONE = 21;
	static final int TWENTY_TWO = 22;
	static final int TWENTY_THREE = 23;
	static final int TWENTY_FOUR = 24;
	static final int TWENTY_FIVE = 25;
	static final int TWENTY_SIX = 26;
	static final int TWENTY_SEVEN = 27;
	static final int TWENTY_EIGHT = 28;
	static final int TWENTY_NINE = 29;
	static final int THIRTY_A = 30;
	static final int THIRTY_ONE = 31;
	static final int THIRTY_TWO = 32;

	static final int CAP_100 = 100;
	static final int CAP_200 = 200;
	static final int CAP_1001 = 1001;

	static final int PHASE_0 = 0;
	static final int PHASE_1 = 1;
	static final int PHASE_2 = 2;

	static final int KIND_ZERO = 0;
	static final int KIND_ONE = 1;
	static final int KIND_TWO = 2;
	static final int KIND_THREE = 3;
	static final int KIND_FOUR = 4;

	static final int TEN = 10;
	static final int TWENTY_B = 20;
	static final int ZERO_B = 0;
	static final int FIVE = 5;
	static final int SIX = 6;
	static final int TEN_A = 10;
	static final int TWENTY_C = 20;
	static final int TWENTY_THREE_B = 23;
	static final int TWENTY_FIVE_B = 25;
	static final int THIRTY_ONE_B = 31;
	static final int THIRTY_TWO_B = 32;
	static final int THIRTY_THREE = 33;
	static final int THIRTY_FOUR = 34;
	static final int THIRTY_FIVE = 35;
	static final int THIRTY_SIX = 36;
	static final int THIRTY_SEVEN = 37;
	static final int THIRTY_EIGHT = 38;
	static final int THIRTY_NINE = 39;
	static final int TEN_B = 10;
	static final int ELEVEN = 11;
	static final int TWELVE = 12;
	static final int THIRTEEN = 13;
	static final int TWENTY_D = 20;
	static final int TWENTY_ONE_B = 21;
	static final int FIRST_ITEM_TYPE = 31;
	static final int THIRTY_FIVE_B = 35;
	static final int FORTY = 40;
	static final int FORTY_ONE = 41;
	static final int FORTY_TWO = 42;
	static final int FORTY_THREE = 43;
	static final int FORTY_FOUR = 44;
	static final int FORTY_FIVE = 45;
	static final int FORTY_SIX = 46;
	static final int THOUSAND = 1000;
	static final int THIRTY = 30;
	static final int TEN_D = 10;
	static final int SEVEN = 7;
	static final int MAX_SLOTS = 20;
	static final int TWENTY_E = 20;
	static final int TEN_E = 10;
	static final int LINE_STEP = 15;
	static final int FIVE_B = 5;
	static final int TEN_F = 10;
	static final int TEN_G = 10;
	static final int TEN_H = 10;
	static final int FIFTY = 50;
	static final int EIGHT = 8;
	static final int TEN_I = 10;
	static final int TEN_J = 10;
	static final int TWENTY_F = 20;
	static final int FIVE_C = 5;
	static final int TWENTY_G = 20;
	static final int TWENTY_H = 20;
	static final int EIGHTY_ONE = 81;
	static final int FOUR_HUNDRED = 400;
	static final int HUNDRED = 100;
	static final int TEN_K = 10;
	static final int FIVE_THOUSAND = 5000;
	static final int SIX_THOUSAND_FIVE_HUNDRED = 6500;
	static final int EIGHT_THOUSAND = 8000;
	static final int EIGHT_THOUSAND_FIVE_HUNDRED = 8500;
	static final int TIMEOUT_MS = 9000;
	static final int TEN_L = 10;
	static final int ZERO_C = 0;
	static final int ONE_A = 1;
	static final int ZERO_D = 0;
	static final int ONE_B = 1;
	static final int ONE_C = 1;
	static final int ONE_D = 1;
	static final int ONE_E = 1;
	static final int TWO_A = 2;
	static final int ONE_F = 1;
	static final int THREE_A = 3;
	static final int FOUR_A = 4;
	static final int FIVE_D = 5;
	static final int MINUS_ONE = -1;
	static final int SIX_A = 6;
	static final int FIVE_E = 5;
	static final int SEVEN_A = 7;
	static final int ZERO_E = 0;
	static final int ONE_G = 1;
	static final int TWO_B = 2;
	static final int THREE_B = 3;
	static final int FOUR_B = 4;

	/**
	 * There are 8 rows of 9 prices. The last row holds much larger values and is not ascending
	 * like the others. Any index into this table must stay within 0..7 for the row and 0..8 for
	 * the column.
	 */
	private static final int[][] enemyHealthTable = {
		{60,80,100,120,140,160,180,200,300},
		{80,100,120,140,160,180,210,230,400},
		{100,125,150,200,250,300,375,400,500},
		{125,175,225,350,425,475,600,650,800},
		{150,250,350,425,475,600,650,700,850},
		{250,300,300,450,530,610,700,790,900},
		{300,320,350,430,510,690,770,890,990},
		{2000,1500,3000,1000,1000,1000,1000,1000,1000}};

	/**
	 * This holds 50 values in strictly ascending order, from 10 to 4000. A search that stops at
	 * the first entry above a score depends on that order, so keep it sorted when adding steps.
	 */
	private static final int[] levelThresholds = {10,30,50,70,90,110,135,160,200,220,250,290,350,420,470,515,555,600,645,700,750,830,870,910,1070,1150,1230,1310,1490,1550,1800,1930,2080,2190,2270,2380,2430,2510,2690,2800,2950,3130,3210,3390,3470,3550,3630,3710,3890,4000};

	/**
	 * The 9 entries line up with the 9 columns of the tables around it. If that count is kept in
	 * step, a single index can address all of them.
	 */
	private static final int[] levelLengths = {2600,800,1800,1000,2000,4000,1800,1800,1800};

	/**
	 * The first entry, 100, is far larger than the small signed values that follow, so it plays a
	 * different role from the rest. The array must not be treated as a uniform list of offsets.
	 */
	// Per-frame scroll deltas for the screen shake, indexed by the remaining timer.
	private static final int[] SPEED_TABLE = {100,-1,2,-1,1,-2,4,-5,7,-6,1};

	/**
	 * This holds each value from 1 to 7 exactly once, with 3..7 placed before 1 and 2. Keep it a
	 * permutation if values are added or removed. It is a byte array to keep the constant small,
	 * and the values fit easily in a byte.
	 *
	 * Indexed by cursorFour (0..6) in the shop, mapping a shop row to a bonusFlags slot; rows 5 and
	 * 6 map to slots 1 and 2 (health and energy refills).
	 *
	 * 列表行 → bonusFlags 下标
	 */
	private static final byte[] ITEM_ORDER = {3,4,5,6,7,1,2};

	/**
	 * This is the same 8 x 9 shape as enemyHealthTable, so a row and column valid for one are also
	 * valid for the other.
	 */
	private static final int[][] damageByStage = {
		{4,6,10,12,14,19,21,25,30},
		{1,3,5,7,9,12,16,20,24},
		{2,4,6,8,10,14,18,22,26},
		{4,6,8,10,12,16,19,25,30},
		{7,9,11,13,15,20,25,29,38},
		{9,11,13,15,20,24,30,35,40},
		{10,15,20,25,30,35,40,45,50},
		{15,20,30,35,40,45,50,60,70}
	};

	/**
	 * This is a 9 x 9 table. Many of its cells are zero, and a zero weight means that entry is
	 * never picked if the table feeds a weighted draw.
	 */
	private static final int[][] spawnWeights = {
		{20,15,0,0,0,0,0,0,0},
		{5,10,20,0,0,0,0,0,0},
		{5,10,25,0,0,0,0,0,0},
		{50,50,200,50,20,10,0,0,0},
		{0,100,100,100,50,50,0,0,0},
		{0,100,100,100,100,50,0,0,0},
		{0,0,0,1,10,5,15,0,0},
		{0,0,0,0,5,5,20,10,0},
		{0,0,0,0,5,5,10,20,0}
	};

	/**
	 * This is also 9 x 9. Rows 0..5 put 100 on their own diagonal cell and 5 in column 6. The last
	 * three rows are spread across several columns instead.
	 */
	private static final int[][] altSpawnWeights = {
		{100,0,0,0,0,0,5,0,0},
		{0,100,0,0,0,0,5,0,0},
		{0,0,100,0,0,0,5,0,0},
		{0,0,0,100,0,0,5,0,0},
		{0,0,0,0,100,0,5,0,0},
		{0,0,0,0,0,100,5,0,0},
		{0,5,5,5,5,5,0,10,15},
		{1,2,5,2,5,6,5,10,15},
		{0,0,10,0,0,15,0,10,15}
	};

	/**
	 * This holds 10 entries, one per index 0..9. An index of 10 or more throws
	 * ArrayIndexOutOfBoundsException.
	 *
	 * Indexed by stage in openStage; stage is reset to 0 once it passes 8 in mode 10, so indexes
	 * 0..8 are the ones reached there.
	 */
	private static final int[] LEVEL_PRICES = {20,30,10,20,30,15,25,10,10,10};

	private int[] titleColorsA = { 5773901};
	private int[] titleColorsB = { 15658734};
	private int[] fadeColorsA = { 12037120, 10655744, 8288001};
	private int[] fadeColorsB = { 31671, 28066, 21887};
	private int[] fadeColorsC = { 1919587, 1919587, 1919587};
	private int[] buttonColors = { 46847, 2415615, 9624575, 16777215};
	private int[] flameColors = { 14371072, 16739584, 16749056, 16767915};
	private int[] shadowColorsA = { 0, 16768220, 14851999};
	private int[] shadowColorsB = { 16755884, 16755884, 16755884};
	/**
	 * These are 0xRRGGBB values, like the colour constants above. An entry of 0 is black, not "no
	 * colour".
	 */
	private static final int[] logoColorsA = { 0, 6169344, 10967296};
	private static final int[] logoColorsB = { 12956185, 13478471, 13421899};
	private static final int[] logoColorsC = { 16245835, 16768121, 16711549};
	private static final int[] flagMask = { 1573121};
	private static final int[] highlightColors = { 16052978};
	private static final int[] scoreColorsA = { 16503466, 16431997, 14061901};
	private static final int[] scoreColorsB = { 11971323, 9403898, 6376918};
	private static final int[] scoreColorsC = { 16754372, 16742565, 15741810};
	private static final int[] cursorColorsA = { 8684676, 11250603, 13487565};
	private static final int[] cursorColorsB = { 30285, 10682731, 14549392};
	private static final int[] cursorColorsC = { 6518272, 9020161, 12246529};
	/**
	 * Both gauge palettes have 8 entries, so the same index works in either one. Keep their
	 * lengths equal.
	 */
	private static final int[] menuColors = { 16729610, 16742400, 16748810, 16765253, 16777036, 37631, 56319, 11790076};
	private static final int[] menuEdgeColors = { 354529, 2463229, 4381183, 4381183, 4381183, 16729610, 16748810, 16765253};

	private int level = 0; // game mode, 4 selects the alternate sprite regions
	private int dataStart = 25;
	private int maxItemIndex = 5;

	private Midlet midlet;

	private Thread gameThread = null;
	/**
	 * The generator is seeded from the clock, so each run produces a different sequence. Use a
	 * fixed seed when a run needs to be reproducible.
	 */
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * This field is static, so every GameScreen instance shares it. The per-instance sounds array
	 * holds 7 slots.
	 */
	private static Sound sound = null;
	private Sound[] sounds = new Sound[7];

	/**
	 * This stays null until it is obtained from a Graphics object. Any use before that point
	 * throws NullPointerException.
	 */
	private DirectGraphics directGraphics = null;

	private Image backImage2 = null;
	private Image aboutImage = null;
	// 画像リソース。
	private Image backBuffer = null;
	private Image backgroundImage = null;
	private Image logoImage = null;
	private Image[] hudImages = new Image[5];
	private Image[] bubbleImages = new Image[5];
	private Image[] buttonImages = new Image[3];
	private Image[] flameImages = new Image[10];
	private Image cursorImage2 = null;
	private Image[] stage3Tiles = new Image[4];
	private Image[] cloudImages = new Image[16];
	private Image[] spriteImages = new Image[38];
	private Image[] badgeSprites = new Image[15];
	private Image[] cursorImagesB = new Image[15];
	private Image[] fontImages = new Image[27];
	private Image[] frameImages = new Image[9];

	private int screenState;
	private int difficulty;
	private int returnState;
	private int startMenuReturnState;
	private int hitPauseReturnState;
	private int savedSelection;
	private int resetReturnState;
	private int savedState;
	private int mode;
	private int highScore;
	private int fallbackLevel;
	private int baseY;
	private int rowHeight;

	private int lives = 0;
	private int sleepDelay = 0;
	private int scrollOffset = 0;
	private int heightOffset = 0;
	private int levelLength = 0;
	private int stage = 0;
	private int entityCount = 0;
	private int actorIndex = 0;
	private int pageCount = 0;
	private int bonusFlag = 0;
	private int exitFlag = 0;
	private int hitFlag = 0;
	private int currentIndex = 0;
	private int lastRewardId = 0;
	private int frameCounter = 0;
	private int kills = 0;
	private int cursorOne = 0;
	private int cursorTwo = 0;
	private int cursorThree = 0;
	/**
	 * -1 marks "nothing selected". Test for it before using the value as an array index.
	 */
	private int selectedIndex = -1;
	private int cursorFour = 0;
	private int delayCounter = 0;
	private int cursor = 0;
	private int cursorFive = 0;
	private int lineCount = 0;
	private int helpWidth = 0;
	private int textLineCount = 0;
	private int fadeCounter = 0;
	private int bonusTimer = 0;
	private int backgroundX = 0;
	private int yOffset = 0;
	private int baseX = 0;
	private int pageLineCount = 0;
	private int flag = 0;
	private int savedFacing = 0;
	/**
	 * -1 marks "no target". Test for it before indexing with it.
	 */
	private int targetIndex = -1;
	private int savedPosX = 0;
	private int savedPosY = 0;
	private int crcReady = 0;
	private int boostTimer = 0;
	private int dropTimer = 0;
	private int roadLine = 0;
	private int fieldHeight = 0;
	private int horizonLine = 0;
	private int levelStartY = 0;
	/**
	 * -1 means no sound is current. The sounds array only covers indices 0..6.
	 */
	private int currentSound = -1;
	private int cooldown = 0;

	/**
	 * The line step is the small system font's height plus 2 pixels of spacing. Because the font
	 * is fetched when the object is built, the result follows whatever height the device reports.
	 *
	 * Small-font height plus 2 pixels of spacing; start() later takes 5 off this, so the working
	 * line height ends up 3 pixels under the font height.
	 *
	 * Row pitch of the menus; highlightY steps by lineHeight + 5, so this value fixes where each
	 * highlighted row lands.
	 */
	private int lineHeight = 2 + Font.getFont(
		0, 0, 8).getHeight();

	private int bufferHeight = 0;

	private int[] cursorPos = new int[2];
	// 進行と表示分岐に使う状態値群。
	private int[] playerStats = new int[2];
	private int[] activeUnitIndex = new int[2];
	private int[] bonusScores = new int[2];
	private int[] effectTimers = new int[3];
	private int[] coinCounts = new int[4];
	private int[] bonusValues = new int[10];
	private int[] barMaxValues = new int[5];
	private int[] gaugeMax = new int[5];
	private int[] pathX = new int[6];
	private int[] pathY = new int[6];
	private int[] comboStats = new int[10];
	private int[] animState = new int[13];
	private int[] bonusFlags = new int[10];
	private int[] buttonStates = new int[8];
	private int[] animFrames2 = new int[11];
	private int[] offsets = new int[14];
	private int[] laneX = new int[18];
	private int[] laneXFar = new int[18];
	private int[] slotType = new int[18];
	private int[] energy = new int[9];
	private int[] clock = new int[12];
	private int[] saveData = new int[31];
	private int[] weights = new int[9];
	private int[] damageTable = new int[8];
	private int[] carSpeeds = new int[10];
	private int[] carTypes = new int[10];
	private int[] drawOrder = new int[10];
	// Per-unit state, indexed by unit; index 0 is the player
	private int[] animFrames3 = new int[10];
	private int[] unitTypes = new int[10];
	private int[] posX = new int[10];
	private int[] posY = new int[10];
	private int[] edgeLimits = new int[10];
	private int[] carDelay = new int[10];
	private int[] actions = new int[10];
	private int[] carLife = new int[10];
	private int[] enemyDir = new int[10];
	private int[] facings = new int[10];
	private int[] animFrames = new int[10];
	private int[] hitPoints = new int[10];
	private int[] hitCounts = new int[10];

	/**
	 * There is one entry per byte value (256). The entries are long because Java int is signed,
	 * and a long can hold a full unsigned 32-bit value without it turning negative. crcReady
	 * records whether the table has been filled. Read it before using the entries, since they all
	 * start at zero.
	 */
	private long[] crcTable = new long[256];

	private boolean leftPressed = false;
	private boolean timeUp = false;
	private boolean busy = false;
	private boolean firstReturn = true;
	private boolean firstPage = true;
	private boolean bonusPending = false;
	private boolean continueFlag = true;

	private String emptyString = "";
	private String creditsText = "";
	private String currentText = "";
	private String currentText2 = "";
	private String[] helpLines = new String[6];
	private String infoText = "";

	/**
	 * Both dimensions are final, so every constructor must assign them exactly once.
	 */
	private final int screenWidth = 240;
	private final int screenHeight = 320;

	private Image doggieImage;
	private Image cursorImage3;
	private Image poImage;
	private Image itemImage;
	private Image cursorImage4;
	private Image optionImage;
	private Image buttonImage;
	private Image boyImage;
	private Image backImage;
	private Image endImage;
	private Image shadowImage;
	private Image backdrop;
	private Image cursorImage;
	private Image introImage = null;

	private int blinkPhase = 0;
	private int dialogLine = 0;
	private int ifCounter = 0;
	private int offsetC = 0;
	/**
	 * One flag for each of the six tracked keys; all start released.
	 */
	private boolean[] keyHeld = new boolean[] {
		false, false, false, false, false, false};
	private int fadeLevel = 0;
	private boolean paused2 = true;
	private int highlightY = 0;
	private int highlightYAlt = 0;
	private Image overlayImage;
	public boolean paused = false;
	/**
	 * Set by changeState, which key events also call; the game thread spins on it, so it must be
	 * volatile or that thread may never see it cleared.
	 */
	private volatile boolean busy2 = false;
	private boolean gameOver = false;
	private int animTick = 0;
	private String debugLine1 = "";
	private int debugValue = 0;
	private String debugLine2 = "";
	private String debugLine3 = "";
	private String debugLine4 = "";
	private String debugLine5 = "";
	private int enemyCount = 0;
	private int enemyIndex = 0;
	private int enemyTimer = 0;
	private int[] barWidths = new int[] {
		240, 60, 140, 85, 110, 100, 85, 40, 55, 130, 20, 50, 0, 60};
	private boolean commandLocked;
	private int blinkTicks;
	private String[] itemNames = new String[] {
		"\u81ea\u711a", "\u7834\u62f3", "\u4e3e\u91cd", "\u8e66\u6781", "\u649e\u949f",
		"\u6253\u98de\u789f", "\u9000\u51fa"};
	private String[] optionNames = new String[] {
		"\u7834\u62f3", "\u4e3e\u91cd", "\u8e66\u6781", "\u649e\u949f", "\u6253\u98de\u789f",
		"\u751f\u547d\u63d0\u9ad8", "\u80fd\u91cf\u63d0\u9ad8", "\u9000\u51fa"};
	private int emptyId = -1;
	private int menuCommand = 0;
	/**
	 * Soft-key command ids are fixed values in instance fields, running 1..9; emptyId (-1) means no
	 * menu is open.
	 */
	private int selectCommand = 1;
	private int startCommand = 2;
	private int okCommand = 3;
	private int backCommand = 4;
	private int confirmScreenId = 5;
	private int yesCommand = 6;
	private int noCommand = 7;
	private int startStageCommand = 8;
	private int dialogScreenId = 9;
	/**
	 * Both menu trackers start with no menu open.
	 */
	private int lastMenu = emptyId;
	private int currentMenu = emptyId;
	private int currentEntity = 0;
	private boolean bonusTaken = false;
	private int bonusTimer2 = 0;

	/**
	 * This is protected, so subclasses can open and close it. It is null until a store has been
	 * opened.
	 */
	protected RecordStore recordStore = null;
	private Player musicPlayer;
	// Byte length of each sound resource, indexed by sound number.
	private int[] soundLengths = new int[] {
		13374, 8304, 5340, 4446, 8624, 16702, 74};

	/**
	 * These screen-state ids run without gaps from 0 to 96. Any new state has to take a number
	 * that none of these uses.
	 */
	protected static final int STATE_0 = 0;
	protected static final int STATE_1 = 1;
	protected static final int STATE_2 = 2;
	protected static final int STATE_3 = 3;
	protected static final int STATE_4 = 4;
	protected static final int STATE_5 = 5;
	protected static final int STATE_6 = 6;
	protected static final int STATE_7 = 7;
	protected static final int STATE_8 = 8;
	protected static final int STATE_9 = 9;
	protected static final int STATE_10 = 10;
	protected static final int STATE_11 = 11;
	protected static final int STATE_12 = 12;
	protected static final int STATE_13 = 13;
	protected static final int STATE_14 = 14;
	protected static final int STATE_15 = 15;
	protected static final int STATE_16 = 16;
	protected static final int STATE_17 = 17;
	protected static final int STATE_18 = 18;
	protected static final int STATE_19 = 19;
	protected static final int STATE_20 = 20;
	protected static final int STATE_21 = 21;
	protected static final int STATE_22 = 22;
	protected static final int STATE_23 = 23;
	protected static final int STATE_24 = 24;
	protected static final int STATE_25 = 25;
	protected static final int STATE_26 = 26;
	protected static final int STATE_27 = 27;
	protected static final int STATE_28 = 28;
	protected static final int STATE_29 = 29;
	protected static final int STATE_30 = 30;
	protected static final int STATE_31 = 31;
	protected static final int STATE_32 = 32;
	protected static final int STATE_33 = 33;
	protected static final int STATE_34 = 34;
	protected static final int STATE_35 = 35;
	protected static final int STATE_36 = 36;
	protected static final int STATE_37 = 37;
	protected static final int STATE_38 = 38;
	protected static final int STATE_39 = 39;
	protected static final int STATE_40 = 40;
	protected static final int STATE_41 = 41;
	protected static final int STATE_42 = 42;
	protected static final int STATE_43 = 43;
	protected static final int STATE_44 = 44;
	protected static final int STATE_45 = 45;
	protected static final int STATE_46 = 46;
	protected static final int STATE_47 = 47;
	protected static final int STATE_48 = 48;
	protected static final int STATE_49 = 49;
	protected static final int STATE_50 = 50;
	protected static final int STATE_51 = 51;
	protected static final int STATE_52 = 52;
	protected static final int STATE_53 = 53;
	protected static final int STATE_54 = 54;
	protected static final int STATE_55 = 55;
	protected static final int STATE_56 = 56;
	protected static final int STATE_57 = 57;
	protected static final int STATE_58 = 58;
	protected static final int STATE_59 = 59;
	protected static final int STATE_60 = 60;
	protected static final int STATE_61 = 61;
	protected static final int STATE_62 = 62;
	protected static final int STATE_63 = 63;
	protected static final int STATE_64 = 64;
	protected static final int STATE_65 = 65;
	protected static final int STATE_66 = 66;
	protected static final int STATE_67 = 67;
	protected static final int STATE_68 = 68;
	protected static final int STATE_69 = 69;
	protected static final int STATE_70 = 70;
	protected static final int STATE_71 = 71;
	protected static final int STATE_72 = 72;
	protected static final int STATE_73 = 73;
	protected static final int STATE_74 = 74;
	protected static final int STATE_75 = 75;
	protected static final int STATE_76 = 76;
	protected static final int STATE_77 = 77;
	protected static final int STATE_78 = 78;
	protected static final int STATE_79 = 79;
	protected static final int STATE_80 = 80;
	protected static final int STATE_81 = 81;
	protected static final int STATE_82 = 82;
	protected static final int STATE_83 = 83;
	protected static final int STATE_84 = 84;
	protected static final int STATE_85 = 85;
	protected static final int STATE_86 = 86;
	protected static final int STATE_87 = 87;
	protected static final int STATE_88 = 88;
	protected static final int STATE_89 = 89;
	protected static final int STATE_90 = 90;
	protected static final int STATE_91 = 91;
	protected static final int STATE_92 = 92;
	protected static final int STATE_93 = 93;
	protected static final int STATE_94 = 94;
	protected static final int STATE_95 = 95;
	protected static final int STATE_96 = 96;
	/**
	 * This must equal the length of textTable, so change both together.
	 */
	protected static final int TEXT_COUNT = 107;

	/**
	 * This table is static, so all instances share one loaded set of strings. Loading another
	 * language replaces the strings for every instance.
	 */
	protected static String[] textTable = new String[107];
	private String[] langNames = new String[] {
		"\u6709\u4e00\u5929\uff0c\u5c0f\u7834\u5b69,\u5c0f\u4e2b\u548c\u574f\u574f\u5728\u5ba2\u6808\u5916\u6563\u6b65\uff0c\u7a81\u7136\u4e09\u6212\u51fa\u73b0\uff0c\u5c06\u5c0f\u4e2b\u548c\u574f\u574f\u6293\u8d70\u4e86\u3002\u6ca1\u4e86\u8001\u677f\u548c\u996d\u7897\u7684\u5c0f\u7834\u5b69\u51c6\u5907\u53bb\u6551\u4ed6\u4eec\u3002\u53ef\u662f\u8981\u60f3\u627e\u5230\u4e09\u6212\uff0c\u9700\u8981\u5148\u7ecf\u8fc7\u4e00\u7247\u6c99\u6f20,\u518d\u767b\u4e0a\u4e09\u6212\u5d16,\u54ce!\u8def\u9014\u5f88\u8270\u8f9b\u554a\uff01&",
		"\u523a\u732c\u4fdd\u9556:\u9876\u4f60\u4e2a\u80ba\u5440\uff0c\u5c0f\u7834\u5b69\u5149\u7740\u8eab\u5b50\u5728\u6c99\u6f20\u4e2d\u8d70\u8def,\u770b\u7740\u771f\u4e0d\u987a\u773c.&",
		"\u5c0f\u7834\u5b69:\u8fd9\u91cc\u4e3a\u4ec0\u4e48\u6709\u8fd9\u4e48\u591a\u523a\u732c\u554a\uff1f\u770b\u6765\u8981\u6e05\u7406\u4e00\u4e0b\u4e86\uff01&",
		"&",
		"\u523a\u732c\u4fdd\u9556:\u5927\u54e5,\u6211\u4eec\u6253\u4e0d\u8fc7\u5c0f\u7834\u5b69!\u6211\u4eec\u4e0d\u4e13\u4e1a\u554a!&",
		"\u523a\u732c\u4fdd\u9556\u5934:\u54fc,\u770b\u6211\u7684!&",
		"\u523a\u732c\u4fdd\u9556\u5934:\u6211\u7adf\u7136\u8d25\u7ed9\u8fd9\u4e48\u4e00\u4e2a\u7834\u5b69\u5b50\uff0c\u5230\u5e95\u60f9\u8c01\u4e86?&",
		"\u5c0f\u7834\u5b69:\u4f60\u4ee5\u4e3a\u4f60\u662f\u8718\u86db\u4fa0\u554a!&",
		"\u732a\u961f\u957f:\u8c01\u5728\u6211\u4eec\u4e09\u6212\u8001\u5927\u7684\u5730\u76d8\u4e0a\u6492\u91ce\u554a?\u554a,\u662f\u5c0f\u7834\u5b69,\u5feb\u4e0a\u554a!&",
		"\u5c0f\u7834\u5b69:\u6211\u95fb\u5230\u9e1f\u7c7b\u7684\u5473\u9053\u4e86,\u524d\u9762\u5e94\u8be5\u5c31\u662f\u4e09\u6212\u90a3\u53ea\u7b28\u732a\u7684\u5de2\u7a74\u4e86!&",
		"\u9e35\u9e1f\u91ce\u6218\u5175:\u4e73\u81ed\u672a\u5e72\u7684\u5c0f\u5b69\u513f\u7adf\u6562\u95ef\u5230\u8fd9\u91cc\u6765,\u4f60\u77e5\u9053\u63a5\u4e0b\u6765\u7684\u7684\u4e0b\u573a\u662f\u4ec0\u4e48\u5417?&",
		"\u5c0f\u7834\u5b69:\u6069?\u8fd9\u5c31\u662f\u4f20\u8bf4\u4e2d\u4e09\u6212\u5d16\u7684\u9e35\u9e1f\u7279\u79cd\u90e8\u961f,\u770b\u8d77\u6765\u5f88\u50bb\u7684\u6837\u5b50!&",
		"\u5c0f\u7834\u5b69:\u9e35\u9e1f\u7684\u5473\u9053\u4e0d\u9519\u554a,\u867d\u7136\u6709\u70b9\u81bb!&",
		"\u9e35\u9e1f\u7279\u79cd\u5175:\u8fd9\u4e2a\u5b69\u5b50\u600e\u4e48\u8fd9\u4e48\u91ce\u86ee,\u5728\u5403\u6211\u7684\u540c\u4f34.&",
		"\u5c0f\u7834\u5b69:\u592a\u597d\u5403\u4e86\uff0c\u4ece\u6ca1\u5403\u8fc7\u8fd9\u4e48\u6709\u91ce\u5473\u7684\u8089\uff01&",
		"\u9e35\u9e1f\u7279\u79cd\u5175:\u592a\u6050\u6016\u4e86\uff0c\u6211\u4e0d\u73a9\u4e86\uff01&",
		"\u4e09\u6212:\u563f,\u4f60\u4eec\u8fd9\u5e2e\u8822\u9e1f,\u4ec0\u4e48\u4e8b\u60c5\u90a3\u4e48\u5bb3\u6015?\u554a!!!\u54c8\u54c8\u54c8\u54c8,\u5c0f\u7834\u5b69,\u4f60\u6765\u665a\u4e86,\u5c0f\u4e2b\u548c\u90a3\u53ea\u6b7b\u72d7\u90fd\u5df2\u7ecf\u6210\u4e3a\u6211\u7684\u6d3b\u4f53\u5b9e\u9a8c\u54c1\u4e86!&",
		"\u5c0f\u7834\u5b69:\u8fd9\u91cc\u5c31\u662f\u4e09\u6212\u7684\u5b9e\u9a8c\u5ba4\u4e86.\u7ec8\u4e8e\u80fd\u627e\u5230\u5c0f\u4e2b\u4e86\uff0c\u7b49\u7740\u6211\uff0c\u5c0f\u4e2b\uff0c\u6211\u6765\u4e86\u3002&",
		"\u7687\u732a\u519b:\u563f\uff0c\u5b9e\u9a8c\u5ba4\u65b0\u6765\u7684\u5427\uff0c\u6211\u4eec\u4e0d\u77e5\u9053\u4f60\u662f\u600e\u4e48\u8fdb\u6765\u7684,\u8fd9\u91cc\u53ea\u51c6\u732a\u81ea\u7531\u51fa\u5165!\u5c0f\u7834\u5b69\uff0c\u4f60\u771f\u81ea\u4e0d\u91cf\u529b\uff0c\u8dd1\u5230\u8fd9\u9001\u6b7b&",
		"\u7687\u732a\u5c0f\u961f\u957f:\u8fd1\u6765\u6211\u4eec\u7684\u540c\u4f34\u6709\u7684\u5f97\u4e86\u761f\u75ab\uff0c\u6240\u4ee5\u5efa\u4e86\u8fd9\u4e2a\u6d3b\u4f53\u7ec6\u83cc\u5b9e\u9a8c\u5ba4.\u4f46\u662f\u8fd8\u4e0d\u81f3\u4e8e\u8ba9\u732a\u8089\u4ef7\u683c\u731b\u6da8\uff01&",
		"\u5c0f\u7834\u5b69:\u54c7\uff0c\u65e9\u600e\u4e48\u6ca1\u53d1\u73b0\u8fd9\u91cc\u6709\u8fd9\u4e48\u591a\u7684\u732a\u732a\uff0c\u771f\u662f\u53d1\u8d22\u4e86\uff01\u8fd9\u5c31\u662f\u4f60\u4eec\u7684\u7ec6\u83cc\u8bd5\u9a8c\u4f53\u5427\uff0c\u770b\u6211\u628a\u5b83\u7834\u574f\u6389!&",
		"\u5c0f\u7834\u5b69:\u732a\u8089\uff0c\u732a\u8089\uff01\u597d\u5403\u7684\u732a\u8089\uff01\u7ec8\u4e8e\u627e\u5230\u574f\u574f\u4e86.\u4e0d\u8fc7\u2026\u2026 \u597d\u8c61\u6709\u70b9\u4e0d\u5bf9\u5934.&",
		"\u5c0f\u4e2b:\u5c0f\u7834\u5b69!    \u5c0f\u7834\u5b69:\u5c0f\u4e2b,\u592a\u597d\u4e86.\u4f60\u6ca1\u4e8b.&",
		"\u5c0f\u4e2b:\u90a3\u4e2a\u6df7\u86cb\u4e09\u6212\u628a\u574f\u574f\u5f53\u4e86\u6d3b\u4f53\u5b9e\u9a8c\u54c1,\u628a\u90a3\u4e2a\u4e1c\u897f\u7834\u574f\u6389\u5c31\u53ef\u4ee5\u6551\u574f\u574f\u4e86! \u5c0f\u7834\u5b69:\u9075\u547d,\u8001\u677f.&",
		"\u5c0f\u7834\u5b69\u7ec8\u4e8e\u7834\u574f\u4e86\u4e09\u6212\u7684\u6d3b\u4f53\u7ec6\u83cc\u5b9e\u9a8c\u5ba4,\u5b9e\u9a8c\u5ba4\u968f\u4e4b\u7206\u70b8.\u4ed6\u62b1\u7740\u574f\u574f\u4e0e\u5c0f\u4e2b\u9003\u4e86\u51fa\u6765,\u7ee7\u7eed\u5728\u5c0f\u4e2b\u7684\u5ba2\u6808\u91cc\u5de5\u4f5c.&",
		"\u81ea\u711a", "\u7834\u62f3", "\u4e3e\u91cd", "\u8e66\u6781", "\u649e\u949f", "\u6253\u98de\u789f",
		"\u81ea\u711a:\u6570\u5b57\u952e1,3",
		"\u5728\u6e38\u620f\u4e2d\u6309*\u952e\u8fdb\u5165\u72b6\u6001\u5c4f.& \u5728\u6e38\u620f\u4e2d\u6309#\u952e\u8fdb\u5165\u6280\u80fd\u83dc\u5355.& \u5df2\u6ca1\u6709\u6280\u80fd\u70b9\u6570\u53ef\u7528,\u8bf7\u5347\u7ea7\u6765\u83b7\u5f97\u66f4\u591a\u7684\u6280\u80fd\u70b9\u6570.& \u4f60\u5b8c\u6210\u4e86\u8bad\u7ec3\u5417?\u5982\u679c\u4f60\u60f3\u518d\u6b21\u8bad\u7ec3,\u8bf7\u9009\u62e9\u5f00\u59cb\u6e38\u620f\u91cc\u7684\u8bad\u7ec3.& \u4f60\u53ea\u6709\u5728\u5b66\u4f1a\u4e3e\u91cd\u540e\u624d\u80fd\u5b66\u4e60\u8e66\u6781.& ",
		"\u6e38\u620f\u63cf\u8ff0\uff1a\u672c\u6e38\u620f\u91c7\u7528\u5c0f\u7834\u5b69\u7684\u5f62\u8c61\uff01\u8bb2\u8ff0\u4e86\u5c0f\u7834\u5b69\u7684\u5973\u53cb\u5c0f\u4e2b\u88ab\u4e09\u6212\u62a2\u8d70\uff0c\u5c0f\u7834\u5b69\u6700\u7ec8\u6253\u8d25\u4e09\u6212\u593a\u56de\u5c0f\u4e2b\u7684\u6545\u4e8b\u3002\u6e38\u620f\u4e2d\u52a8\u4f5c\u548c\u5267\u60c5\u8fde\u8d2f\u4e14\u6709\u4e30\u5bcc\u7684\u8fde\u62db\u7cfb\u7edf\u548c\u6253\u6597\u7684\u7545\u5feb\u611f\u3002&\u6551\u5c0f\u4e2b\u6a21\u5f0f\u4e2d\u6d88\u706d\u6389\u6240\u6709\u7684\u654c\u4eba\u4fbf\u53ef\u4ee5\u8fc7\u5173\uff0c\u5f53\u7ecf\u9a8c\u503c\u79ef\u7d2f\u5230\u4e00\u5b9a\u7a0b\u5ea6\u4f1a\u63d0\u793a\u4eba\u7269\u5347\u7ea7\uff0c\u6309\u201c#\u201d\u952e\u53ef\u4ee5\u8fdb\u5165\u5347\u7ea7\u83dc\u5355\u5bf9\u5404\u9879\u6280\u80fd\u8fdb\u884c\u5f3a\u5316\u3002&\u6253\u67b6\u4e2d\u4f1a\u8981\u6c42\u73a9\u5bb6\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u6d88\u706d\u6389\u56fa\u5b9a\u6570\u91cf\u7684\u654c\u4eba\uff0c\u968f\u7740\u4efb\u52a1\u7684\u5b8c\u6210\u4e0b\u4e2a\u4efb\u52a1\u7684\u96be\u5ea6\u4e5f\u4f1a\u9010\u6e10\u52a0\u5927 \u3002&\u8bad\u7ec3\u754c\u9762\u4e2d\u4f1a\u663e\u793a\u4e3b\u89d2\u6240\u6709\u7684\u62db\u5f0f\u4ee5\u53ca\u4f7f\u7528\u65b9\u6cd5.\u5176\u4e2d\u81ea\u711a\u4f1a\u6d88\u8017\u6389\u4e00\u5b9a\u7684\u80fd\u91cf\u3002&\u5ba2\u670d\u7535\u8bdd\uff1a4000000000,13800000000,13800000001. \u5ba2\u670dE-MAIL\uff1asupport@mail.example & ",
		"\u751f\u547d\u63d0\u9ad8", "" };

	// language resource files
	protected static final String[] langFilePaths =
		{ "/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr" };
	/**
	 * availableLangCount says how many leading entries of availableLangs are valid. Entries beyond
	 * that count are not meaningful.
	 *
	 * Slots hold -1 until filled; availableLangCount gives how many leading slots are valid, up to
	 * 5.
	 */
	protected int[] availableLangs = new int[] {
		-1, -1, -1, -1, -1};
	protected int availableLangCount = 0;

    public GameScreen() {

    }

    public void start(Midlet midlet) {
        this.midlet = midlet;
        this.savedState = 0;
        // Runs once per call, so calling start() a second time would shrink the line height again.
        this.lineHeight -= 5;
        this.loadTexts();
        this.loadLogo();
        // The canvas is made current before the thread starts, so the logo painted by loadLogo()
        // can appear before the loop's first tick.
        Display.getDisplay(midlet).setCurrent(this);

        try {
            // The null check keeps repeated start() calls from creating a second game loop; only
            // the first call sets the 70 ms delay and starts the thread.
            if (this.gameThread == null) {
                this.sleepDelay = 70;
                this.gameThread = new Thread(this);
                this.gameThread.start();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * A missing or unreadable logo is ignored and introImage stays null; showNotify() retries the
     * load later while the state is still 99.
     */
    private void loadLogo() {
        try {
            this.introImage = Image.createImage("/logo1.png");
        } catch (Exception e) {
            ;
        }

        // State 99 is the logo screen; showNotify() uses this value to reload the logo and back
        // images when the canvas returns while still on it.
        this.screenState = 99;
        this.repaint();
    }

    /**
     * Moves to state 0, then loads every menu and in-game image in one try block. The first image
     * that fails stops the loading, so the images after it stay null and code that draws them must
     * allow for null.
     */
    public void loadImages2() {
        this.changeState(0, 0);

        try {
            this.backImage2 = Image.createImage("/c2s.png");
            this.aboutImage = Image.createImage("/about.png");
            this.poImage = Image.createImage("/f3/po.png");
            this.cursorImage3 = Image.createImage("/f3/head.png");
            this.itemImage = Image.createImage("/f3/wenzi.png");
            this.doggieImage = Image.createImage("/f3/doggie.png");
            this.optionImage = Image.createImage("/f3/wenzi2.png");
            this.buttonImage = Image.createImage("/f3/cup.png");
            this.boyImage = Image.createImage("/f3/boy.png");
            this.backImage = Image.createImage("/f3/shengli.png");
            this.endImage = Image.createImage("/f3/shibai.png");
            this.shadowImage = Image.createImage("/f3/shitou.png");
            this.backdrop = Image.createImage("/f3/lianxi.png");
            this.cursorImage = Image.createImage("/f3/xiaoya.png");
        } catch (Exception e) {
            ;
        }

        this.repaint();
        this.helpLines[0] = "";
        // Index 9 is set to 1 here and reused as the loop counter below; when the loop ends it
        // holds 8, not 1.
        this.bonusFlags[9] = 1;

        // bonusFlags[8] becomes the sum of entries 1 to 7, bonusFlags[9] serves as the index
        for (this.bonusFlags[8] = 0, this.bonusFlags[9] = 1; this.bonusFlags[9] <
             8; ++this.bonusFlags[9]) {
            // Worked example: if entries 1..7 are {1,0,1,1,0,0,0}, bonusFlags[8] ends as 3. Entry
            // 0 is not counted, and records loaded later are not in this sum.
            this.bonusFlags[8] += this.bonusFlags[this.bonusFlags[9]];
        }

        // Records load after the sum, so the stored flags take effect from initLevel() on, not in
        // bonusFlags[8].
        this.loadRecords();
        this.initLevel();
    }

    /**
     * Called when the canvas becomes visible again. It resumes only when hideNotify() has set
     * paused, and it restores the screen state that hideNotify() kept in savedState.
     */
    protected void showNotify() {
        if (this.screenState == 99) {
            try {
                // Images are loaded only while null, so returning to the logo screen does not
                // reload images that are already held.
                if (this.introImage == null) {
                    this.introImage = Image.createImage("/logo1.png");
                }

                if (this.backImage2 == null) {
                    this.backImage2 = Image.createImage("/c2s.png");
                }
            } catch (Exception e) {
                ;
            }
        }

        // Resetting paused here lets the next hideNotify() run its pause steps again; without it,
        // later hides would do nothing.
        if (this.paused) {
            this.screenState = this.savedState;
            this.paused = false;
            this.repaint();
        }

    }

    /**
     * The paused guard makes this run once per hide, so savedState is not overwritten with the
     * pause state 100 by a second call.
     */
    protected void hideNotify() {
        if (!this.paused) {
            this.paused = true;
            this.stopSound();
            if (this.musicPlayer != null) {
                try {
                    // Failures while stopping playback are ignored so the rest of the pause steps
                    // still run.
                    this.musicPlayer.stop();
                } catch (Exception e) {
                    ;
                }
            }

            // Stage 8 needs extra handling so it resumes in a steady position.
            if (this.stage == 8) {
                // An entity caught in action 930 is put back at y 74 before the pause.
                if (this.actions[this.activeUnitIndex[0]] == 930) {
                    this.posY[this.activeUnitIndex[0]] = 74;
                }

                // An active bonus is cancelled and player 0 is returned to baseX, so the bonus
                // does not carry on across the pause.
                if (this.bonusTimer > 0) {
                    this.posX[0] = this.baseX;
                    this.bonusTimer = 0;
                }
            }

            // Before the state is saved, play state 1 becomes 2 and states 18..20 become 21, so
            // the state restored on resume is one of those instead.
            if (this.screenState == 1) {
                this.changeState(-1, 2);
            } else if (this.screenState >= 18 && this.screenState < 21) {
                this.changeState(-1, 21);
            }

            this.repaint();
            // Save after changeState() so resume returns to the adjusted state; state 100 marks
            // the paused screen until showNotify() restores it.
            this.savedState = this.screenState;
            this.screenState = 100;
            this.midlet.notifyPaused();
        }

    }

    private void initLevel() 
    {
        this.gaugeMax[0] = 1;
        this.gaugeMax[1] = 1;
        this.gaugeMax[2] = 16;
        this.gaugeMax[3] = 60;
        // The fifth gauge limit is kept 240 above the fourth, giving 300 while the fourth is 60.
        this.gaugeMax[4] = 240 + this.gaugeMax[3];

        if (this.hitPoints[0] <= 0) 
        {
            this.hitPoints[0] = this.barMaxValues[0];
            this.barMaxValues[1] = this.barMaxValues[2] / 2;
        }

        if (this.mode != 20) 
        {
            // Past the sixth level there is one unit fewer, 5 instead of 6; mode 20 keeps whatever
            // entityCount already holds.
            if (this.playerStats[0] > 5) {
                this.entityCount = 5;
            } else {
                this.entityCount = 6;
            }
        }
        this.actorIndex = this.entityCount;
        this.pageCount = this.entityCount + 1;

        for (int i = 0; i < 10; i++) 
        {
            this.unitTypes[i] = 0;
            spawnEnemy(i);
        }

        this.activeUnitIndex[0] = 0;
        this.exitFlag = 0;
        updateLimits();
        this.bonusFlags[0] = 0;
        this.bonusFlag = 0;
        this.selectedIndex = -1;
        this.lives = 92;
        this.heightOffset = 20;

        if (this.mode == 20) 
        {
            this.stage = this.highScore;
            // In mode 20 the bonus grows with both counters; fallbackLevel 1 and stage 2 give 360
            // + 25 + 60 + 60 + 120 = 625.
            this.bonusValues[0] = 360 + this.fallbackLevel * 25 + this.stage * 30 + 60;
            this.bonusValues[0] += 120;
        }
        else 
        {
            // Stage 999 is kept unless timeUp is set, so the bonus run survives a level restart
            // until the summary screen has been shown.
            if (this.timeUp || this.stage != 999) 
            {
                this.stage = this.playerStats[0];
            }
            this.bonusValues[0] = 0;
        }

        // Level length is taken modulo 9 because levelLengths has nine entries; stage 999 gives 999
        // % 9 = 0, so the bonus run reuses the first length of 2600.
        this.levelLength = levelLengths[this.stage % 9];
        // The start position sits 240 below the level length, so a length of 800 starts at 560.
        this.levelStartY = this.levelLength - 240;
        this.fieldHeight = 270;
        this.hitFlag = 1;
        this.cursorPos[0] = 1;
        this.cursorPos[1] = 1;
        for (int i = 0; i < 13; i++) {
            this.offsets[i] = 0;
        }
        if (this.mode == 20) 
        {
            // Mode 20 fills only lanes 0..8 and car speeds 0..8, and alternates slow and fast cars
            // by index.
            for (int i = 0; i < 9; i++) {
                if (i % 2 == 1) {
                    this.carSpeeds[i] = 10;
                } else {
                    this.carSpeeds[i] = 90;
                }
                this.laneX[i] = i * 16;
                this.slotType[i] = i;
            }
        } 
        else 
        {
            switch (this.stage) 
            {
            case 0:
            case 1:
            case 2:
                // Only gaugeMax[2] = 16 lane entries are written, so laneX and slotType entries 16
                // and 17 keep their earlier values.
                for (int i = 0; i < this.gaugeMax[2]; i++) {
                    this.laneX[i] = i * 16;
                    this.slotType[i] = i % 9;
                }
                for (int i = 0; i < 10; i++) {
                    this.carSpeeds[i] = randomInt(5, 90);
                    if (this.carSpeeds[i] > 50) {
                        this.carTypes[i] = 2;
                    } else {
                        this.carTypes[i] = 3;
                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                for (int i = 0; i < this.gaugeMax[2]; i++) {
                    this.laneX[i] = i * 16;
                    this.slotType[i] = i % 3;
                }
                for (int i = 0; i < 10; i++) {
                    if (i % 2 == 0) {
                        this.carSpeeds[i] = 22;
                        this.carTypes[i] = 2;
                    } else {
                        this.carSpeeds[i] = 75;
                        this.carTypes[i] = 3;
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
                for (int i = 0; i < this.gaugeMax[2]; i++) {
                    this.laneX[i] = i * 16;
                    // Slot types for these stages start at 12, so they take the range 12..20.
                    this.slotType[i] = i % 9 + 12;
                }
                for (int i = 0; i < 10; i++) {
                    this.carSpeeds[i] = 85 - i * 5;
                }
                break;
            default:
                break;
            }
        }

        // Stage 999 stops here, after the lanes and car arrays are filled and before any units are
        // placed or damage values are set.
        if (this.stage == 999) {
            return;
        }

        // Slot 0 always gets type 10 and the other slots get random types, so entityCount must be
        // at least 1 for slot 0 to exist.
        for (int i = 0; i < this.entityCount; i++) 
        {
            if (i == 0) 
            {
                this.unitTypes[0] = 10;
            } 
            else 
            {
                this.unitTypes[i] = pickEnemyType();
            }
            spawnEnemy(i);
        }

        // The view starts 30 to the left of unit 0, so it has to run after spawnEnemy has placed
        // that unit.
        this.scrollOffset = this.posX[0] - 30;

        // drawOrder covers entityCount + 2 slots; with entityCount at 6 that is 8 of its 10
        // entries.
        for (int i = 0; i < this.entityCount + 2; i++) {
            this.drawOrder[i] = i;
        }

        this.buttonStates[0] = 4;
        this.buttonStates[1] = 10;
        this.buttonStates[2] = 10;
        this.buttonStates[3] = 10;
        this.buttonStates[4] = 10;
        this.buttonStates[5] = 10;
        this.buttonStates[6] = 10;
        this.buttonStates[7] = 10;

        computeStats();

        // Mode 20 caps fallbackLevel at 8 because damageByStage is indexed up to column 8, so
        // later rounds reuse the values of the last column.
        if (this.mode == 20)
        {
            int level = this.fallbackLevel;

            if (level > 8) 
            {
                level = 8;
            }
            
            for (int i = 0; i < 8; i++) 
            {
                damageTable[i] = damageByStage[i][level];
            }
            return;
        }

        // Outside mode 20 the damage column comes straight from stage, so stage must be in 0..8
        // here; 999 has already returned above.
        for (int i = 0; i < 8; i++)
        {
            damageTable[i] = damageByStage[i][this.stage];

            // values grow by 20% per completed round, doubling from the fifth round on
            if (this.playerStats[1] < 5) 
            {
                // Multiply before dividing so that integer division does not drop the increase; a
                // base of 10 after two rounds gives 10 * 140 / 100 = 14.
                damageTable[i] *= 100 + 20 * this.playerStats[1];
                damageTable[i] /= 100;
            } 
            else 
            {
                damageTable[i] *= 2;
            }
        }
    }

    /**
     * Switches to screen screenId and runs its entry setup. An argument of -1 leaves the
     * difficulty or the screen unchanged. busy2 is set for the whole call so handleCommand ignores
     * input that arrives while the switch runs.
     */
    private void changeState(int i, int screenId) 
    {
        busy2 = true;
        if (i != -1) 
        {
            frameCounter = 0;
            this.difficulty = i;
        }
        // The soft key slots are cleared first, so a screen case that sets none is left without
        // commands.
        setSlots(emptyId, emptyId);
        if (screenId != -1) 
        {
            switch (screenId) 
            {
                case 1:
                    // The menu images are released only when backImage2 is still loaded, before
                    // the stage background is drawn.
                    if (this.backImage2 != null) {
                        this.backImage2 = null;
                        this.boyImage = null;
                        this.buttonImage = null;
                    }
                    this.boostTimer = 0;
                    this.dropTimer = 0;
                    this.mode = 10;
                    if (this.stage != 999) 
                    {
                        this.stage = this.playerStats[0];
                    }
                    drawStageBackground();
                    // initLevel reads stage, so stage has to be taken from playerStats before this
                    // call.
                    initLevel();
                    setSlots(menuCommand, emptyId);
                    playSound(6);
                    break;
                case 2:
                case 6:
                case 8:
                    setSlots(selectCommand, backCommand);
                    break;
                case 3:
                case 23:
                    this.delayCounter = 0;
                    setSlots(emptyId, confirmScreenId);
                    break;
                case 4:
                case 24:
                    this.leftPressed = false;
                    // The info text is wrapped only once; after that infoText is no longer "", so
                    // later visits skip the wrap.
                    if (this.infoText.equals("")) {
                        this.textLineCount = wrapText(textTable[92], true, 236);
                        this.infoText = this.emptyString;
                    }
                    setSlots(yesCommand, noCommand);
                    break;
                case 5:
                case 22:
                    this.savedSelection = this.screenState;
                    this.cursor = 0;
 
                    // The help text is split only while helpLines[0] is still "", so it is parsed
                    // on the first visit only.
                    if (this.helpLines[0].equals("")) 
                    {
                        // the help text holds five parts, each ended by '&'
                        int textIndex = -1;
                        for (int x = 0; x < 5; x++) 
                        {
                            StringBuffer buf = new StringBuffer();
                            int start = textIndex + 1;
                            // Each part must end with '&'; if one is missing, indexOf returns -1
                            // and substring throws.
                            textIndex = textTable[96].indexOf("&", start);
                            buf.append(textTable[96].substring(start, textIndex));
                            buf.append("&");
                            wrapText(buf.toString(), false, 236);
                            this.helpLines[x] = this.emptyString;
                        }
                    }
                    setSlots(emptyId, confirmScreenId);
                    break;
                case 7:
                    setSlots(emptyId, confirmScreenId);
                    break;
                case 9:
                    this.savedSelection = this.screenState;
                    setSlots(emptyId, confirmScreenId);
                    break;
                case 15:
                    if (this.currentText2.equals("")) {
                        this.lineCount = wrapText(textTable[93], true, 236);
                        this.currentText2 = this.emptyString;
                    }
                    break;
                case 16:
                    this.animState[6] = 290;
                    this.animState[5] = 0;
                    if (this.mode == 10)
                    {
                        if (this.stage != 999) 
                        {
                            this.stage = this.playerStats[0];
                        }
                        drawStageBackground();
                    } 
                    else 
                    {
                        this.stage = this.highScore;
                    }

                    if (this.stage == 999) 
                    {
                        this.timeUp = true;
                        // Numbers are split into tens and units digits for display; 37 coins
                        // become 3 and 7.
                        this.animState[9] = this.coinCounts[0] / 10;
                        this.animState[10] = this.coinCounts[0] % 10;
                        this.bonusValues[3] = this.bonusValues[8] / 10;
                        this.bonusValues[4] = this.bonusValues[8] % 10;
                        // bonusValues[7] holds time as a count of units of 60, so 754 gives a
                        // minutes display of 1 and 2 and a seconds display of 3 and 4.
                        this.bonusValues[5] = this.bonusValues[7] / 60 / 10;
                        this.bonusValues[6] = this.bonusValues[7] / 60 % 10;
                        this.bonusValues[1] = this.bonusValues[7] % 60 / 10;
                        this.bonusValues[2] = this.bonusValues[7] % 60 % 10;
                        splitDigits();
                        // This random reward is always replaced by the time-based tiers below, but
                        // the randomInt call is still made.
                        this.bonusValues[9] = randomInt(0, 6);

                        // the shorter the total time, the higher the reward
                        int totalTime = this.bonusValues[8] * 3600 + this.bonusValues[7];
                        if (totalTime < 5000) 
                        {
                            this.bonusValues[9] = 5;
                        } 
                        else if (totalTime < 6500) 
                        {
                            this.bonusValues[9] = 4;
                        } 
                        else if (totalTime < 8000) 
                        {
                            this.bonusValues[9] = 3;
                        } 
                        else if (totalTime < 8500) 
                        {
                            this.bonusValues[9] = 2;
                        } 
                        else if (totalTime < 9000) 
                        {
                            this.bonusValues[9] = 1;
                        } 
                        else 
                        {
                            this.bonusValues[9] = 0;
                        }
                        this.coinCounts[3] += this.bonusValues[9];
                        // The coin total is capped at 99 so that it fits the two-digit display.
                        if (this.coinCounts[3] > 99) {
                            this.coinCounts[3] = 99;
                        }
                    }
                    break;
                case 17:
                    this.screenState = 17;
                    repaint();
                    break;
                case 18:
                    setSlots(menuCommand, emptyId);
                    break;
                case 21:
                    this.cursorFive = 0;
                    setSlots(selectCommand, backCommand);
                    break;
                case 25:
                    this.cursorFive = 0;
                    setSlots(selectCommand, confirmScreenId);
                    break;
                case 26:
                    this.savedSelection = this.screenState;
                    splitDigits();
                    setSlots(emptyId, confirmScreenId);
                    break;
                case 29:
                    playSound(5);
                    saveGame();
                    this.animState[0] = 0;
                    setSlots(okCommand, emptyId);
                    break;
                case 31:
                    // The level's bonus is added to the time total, and 3600 is carried into
                    // bonusValues[8]; the carry runs only once and only above 3600, so exactly
                    // 3600 is not carried.
                    this.bonusValues[7] += this.bonusValues[0];
                    if (this.bonusValues[7] > 3600) 
                    {
                        this.bonusValues[8]++;
                        this.bonusValues[7] -= 3600;
                    }
                    this.bonusValues[0] = 0;
                    setSlots(yesCommand, noCommand);
                    break;
                case 32:
                    this.actions[0] = 10;
                    this.animFrames[0] = 0;
                    this.carLife[0] = 0;
                    setSlots(selectCommand, backCommand);
                    break;
                default:
                    break;
            }
            // frameCounter and screenState are set after the switch, so code inside a case still
            // sees the screen being left, which is what savedSelection stores.
            this.frameCounter = 0;
            this.screenState = screenId;


            // On the stage intro screen the first briefing text is chosen by stage. kills is reset
            // here and then counts how many times the dialog has been advanced.
            if (this.screenState == 16) 
                {
                    if (this.mode == 10) 
                    {
                        if (this.stage == 999) 
                        {
                            setSlots(emptyId, emptyId);
                        } 
                        else 
                        {
                            setSlots(dialogScreenId, emptyId);
                        }

                        this.kills = 0;
                        switch (this.stage) 
                        {
                            case 0:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[76]).toString(), false, 236);
                                break;
                            case 1:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[77]).toString(), false, 236);
                                break;
                            case 2:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[78]).toString(), false, 236);
                                break;
                            case 3:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[79]).toString(), false, 236);
                                break;
                            case 4:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[80]).toString(), false, 236);
                                break;
                            case 5:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[81]).toString(), false, 236);
                                break;
                            case 6:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[70]).append(textTable[82]).toString(), false, 236);
                                break;
                            case 7:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[85]).toString(), false, 236);
                                break;
                            case 8:
                                this.helpWidth = wrapText(new StringBuffer().append(textTable[73]).append(textTable[89]).toString(), false, 236);
                                break;
                            case 999:
                                this.helpWidth = wrapText(textTable[95], false, 236);
                                break;
                            default:
                                break;
                        }
                        this.creditsText = this.emptyString;
                    } 
                    else 
                    {
                        setSlots(startStageCommand, emptyId);
                    }
                }
            }
        this.busy2 = false;
    }

    /**
     * Ignores all input before the first screen, during the stage 8 bonus timer, while changeState
     * is running, or after game over. Several ids can match in one call, and each match is handled
     * in turn.
     */
    public void handleCommand(int id, Displayable displayable) {
        if (this.screenState < 1 || (this.stage == 8 && this.bonusTimer > 0) || this.busy2 || this.gameOver) {
            return;
        }
        if (id == menuCommand) 
        {
            if (this.screenState == 1) 
            {
                stopSound();
                playSound(5);
                changeState(-1, 2);
            } 
            else if (this.actions[0] != 101) 
            {
                changeState(-1, 21);
            }
        }

        if (id == selectCommand)
        {
            switch (this.screenState) 
            {
                // The first press while blinkTicks is 0 only locks input and returns. A press
                // during blinking clears blinkTicks and then acts on the selection.
                case 2:
                    if (this.commandLocked) 
                    {
                        return;
                    }
                    if (!this.commandLocked) 
                    {
                        if (this.blinkTicks == 0) 
                        {
                            this.commandLocked = true;
                            return;
                        }
                        this.blinkTicks = 0;
                    }

                    switch (this.cursorOne) 
                    {
                    case 0:
                        this.startMenuReturnState = this.screenState;
                        changeState(-1, 6);
                        break;
                    case 1:
                        changeState(-1, 5);
                        break;
                    case 2:
                        changeState(-1, 26);
                        break;
                    case 3:
                        this.savedSelection = this.screenState;
                        changeState(-1, 3);
                        break;
                    case 4:
                        changeState(-1, 9);
                        break;
                    case 5:
                        stopSound();

                        // Errors while stopping the player are ignored so that the app is still
                        // destroyed.
                        if (musicPlayer != null) 
                        {
                            try 
                            {
                                musicPlayer.stop();
                                musicPlayer.close();
                            } 
                            catch (Exception e) 
                            {
                            }
                            musicPlayer = null;
                        }
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                        break;
                    default:
                        break;
                    }
                    break;

                case 6:
                    if (this.commandLocked)
                    {
                        return;
                    }
                    
                    if (!this.commandLocked) 
                    {
                        if (this.blinkTicks == 0) 
                        {
                            this.commandLocked = true;
                            return;
                        }
                        this.blinkTicks = 0;
                    }

                    playSound(0);
                    switch (this.cursorTwo) 
                    {
                    case 0:
                        this.mode = 10;
                        // A new game starting at level 0 resets the time totals and shows the
                        // intro text first.
                        if (this.playerStats[0] == 0) 
                        {
                            this.bonusValues[7] = 0;
                            this.bonusValues[8] = 0;
                            this.animState[1] = 290;
                            changeState(-1, 15);
                            break;
                        }

                        this.animState[4] = 26;
                        changeState(1, 16);
                        break;

                    case 1:
                        this.mode = 20;
                        this.animState[4] = 5;
                        changeState(1, 16);
                        break;

                    case 2:
                        this.cursorThree = 0;
                        changeState(-1, 8);
                        break;
                    default:
                        break;
                    }
                    break;

                case 8:
                    if (this.commandLocked) 
                    {
                        return;
                    }

                    if (!this.commandLocked) 
                    {
                        if (this.blinkTicks == 0) 
                        {
                            this.commandLocked = true;
                            return;
                        }
                        this.blinkTicks = 0;
                    }

                    if (this.cursorThree == 6) 
                    {
                        if (this.continueFlag) 
                        {
                            this.busy = true;
                            setSlots(emptyId, confirmScreenId);
                        }
                        else changeState(-1, 6);
                    }
                    else 
                    {
                        this.facings[0] = 2;
                        // Slot entityCount + 2 is used as an extra display unit, so entityCount
                        // must stay at 7 or less to fit the arrays of 10.
                        this.unitTypes[this.entityCount + 2] = 31;
                        this.animFrames[this.entityCount + 2] = 1;
                        this.actions[this.entityCount + 2] = 12;
                        this.returnState = this.screenState; 
                        changeState(-1, 7);
                    }
                    break;


                case 21: 
                    if (this.commandLocked) 
                    {
                        return;
                    }

                    if (!this.commandLocked) 
                    {
                        if (this.blinkTicks == 0) 
                        {
                            this.commandLocked = true;
                            return;
                        }
                        this.blinkTicks = 0;
                    }

                    switch (this.cursorFive) 
                    {
                    case 0:
                        changeState(-1, 22);
                        break;
                    case 1:
                        changeState(-1, 26);
                        break;
                    case 2:
                        this.savedSelection = this.screenState;
                        changeState(-1, 3);
                        break;
                    case 3:
                        changeState(-1, 9);
                        break;
                    case 4:
                        changeState(0, 1);
                        break;
                    default:
                        break;
                    }

                    break;

                case 25:
                    handleShopKey(8);
                    break;

                case 32:
                    if (this.commandLocked) 
                    {
                        return;
                    }

                    if (!this.commandLocked) {
                        if (this.blinkTicks == 0) 
                        {
                            this.commandLocked = true;
                            return;
                        }
                        this.blinkTicks = 0;
                    }

                    if (this.cursorFour == 7) 
                    {
                        if (this.firstPage) 
                        {
                            this.busy = true;
                            setSlots(emptyId, confirmScreenId);
                        } 
                        else 
                        {
                            clearTarget();
                            changeState(-1, this.returnState);
                        }
                    } 
                    else if (this.cursorFour == 2 && this.bonusFlags[4] == 0) 
                    {
                        this.bonusPending = true;
                        this.busy = true;
                        setSlots(emptyId, confirmScreenId);
                    } 
                    else 
                    {
                        changeState(-1, 25);
                    }

                    break;

                default:
                    break;
            }
        }

        if (id == startCommand) 
        {
            this.startMenuReturnState = this.screenState;
            playSound(5);
            changeState(-1, 6);
        }

        if (id == backCommand) 
        {
            switch (this.screenState) 
            {
                case 2:
                    if (!this.commandLocked) 
                    {
                        changeState(-1, 1);
                    }

                    break;

                case 6:
                    if (!this.commandLocked) 
                    {
                        changeState(-1, this.startMenuReturnState);
                    }

                    break;

                case 8:
                    if (!this.commandLocked) 
                    {
                        if (this.continueFlag) 
                        {
                            this.busy = true;
                            setSlots(emptyId, confirmScreenId);
                        } 
                        else 
                        {
                            changeState(-1, 6);
                        }
                    }
                    break;

                case 21:
                    if (!this.commandLocked) 
                    {
                        changeState(-1, 18);
                    }

                    break;

                case 32:
                    if (!this.commandLocked) 
                    {
                        if (this.firstPage) 
                        {
                            this.busy = true;
                            setSlots(emptyId, confirmScreenId);
                        } 
                        else 
                        {
                            clearTarget();
                            changeState(-1, this.returnState);
                        }
                    }

                    break;

                default:
                    break;
            }
        }

             // Confirm keeps busy set while on screen 7, so the branch for screen 7 below can tell
             // a second press from a first.
             if (id == confirmScreenId) 
                { 
                if (this.busy) 
                {
                    this.currentText = "";
                    if (this.screenState != 7) 
                    {
                        this.busy = false;
                    }
                }

                switch (this.screenState) 
                {
                    case 3:
                    case 5:
                    case 9:
                    case 22:
                    case 23:
                    case 26:

                        if (this.screenState == 3) 
                        {
                            saveGame();
                        }

                        // On screen 26 the first confirm shows one more page, and only the next
                        // confirm returns.
                        if (this.screenState == 26 && this.firstReturn) 
                        {
                            this.busy = true;
                            this.firstReturn = false;
                            setSlots(emptyId, confirmScreenId);
                        } 
                        else 
                        {
                            changeState(-1, this.savedSelection);
                        }
                        break;

                    case 7:
                        // Except when returning to screen 8, one extra confirm page is shown while
                        // continueFlag or firstPage is set; busy tells whether that page is
                        // already up.
                        if (this.returnState != 8) 
                        {
                            if (this.busy) 
                            {
                                this.busy = false;
                            } 
                            else if (this.continueFlag || this.firstPage) 
                            {
                                this.busy = true;
                                setSlots(emptyId, confirmScreenId);
                                break;
                            }
                        }

                        if (this.difficulty != 1) 
                        {
                            this.boostTimer = 0;
                            this.dropTimer = 0;
                        }

                        clearTarget();

                        // Unit 0 is restored from the saved position and facing before the extra
                        // display slot is reset.
                        this.posX[0] = this.savedPosX;
                        this.posY[0] = this.savedPosY;
                        this.facings[0] = this.savedFacing;
                        this.actions[0] = 10;
                        this.animFrames[0] = 0;
                        this.carLife[0] = 0;
                        this.unitTypes[this.entityCount + 2] = 0;
                        spawnEnemy(this.entityCount + 2);

                        // Unspent coins lead to the shop before going back, except when returning
                        // to screen 8.
                        if (this.coinCounts[3] > 0 && this.returnState != 8) 
                        {
                            changeState(-1, 25);
                        } 
                        else 
                        {
                            saveGame();
                            changeState(-1, this.returnState);
                        }

                        break;

                    case 8:
                        this.continueFlag = false;
                        saveGame();
                        changeState(-1, 6);
                        break;

                    case 25:
                        this.lastRewardId = 0;
                        saveGame();
                        changeState(-1, 32);
                        break;

                    case 32:
                        if (this.bonusPending) 
                        {
                            this.bonusPending = false;
                        }

                        setSlots(selectCommand, backCommand);
                        break;

                    default:
                        break;
                }
            }

            if (id == yesCommand) 
            {
                switch (this.screenState) {
                case 4:
                case 24:
                    this.effectTimers[0] = 0;
                    // resetGame runs before initLevel so that the level is built from the reset
                    // values.
                    resetGame();

                    initLevel();

                    drawStageBackground();
                    changeState(0, 1);
                    break;

                case 31:
                    this.animState[4] = 26;
                    changeState(-1, 16);
                    break;

                default:
                    break;
                }

            }

            if (id == noCommand) 
            {
                switch (this.screenState) 
                {
                case 4:
                case 24:
                    changeState(-1, this.resetReturnState);
                    break;

                case 31:
                    changeState(0, 1);
                    break;

                default:
                    break;
                }
            }

            if (id == dialogScreenId) 
            {
                this.kills++;
                // Each dialog press advances kills. The text and the point where the dialog closes
                // depend on stage and on that count.
                if (this.stage == 0 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[97], false, 236);
                } 
                else if (this.stage == 0 && this.kills == 2) 
                {
                    this.helpWidth = wrapText(textTable[98], false, 236);
                    setSlots(startStageCommand, emptyId);
                }

                if (this.stage == 1 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[99], false, 236);
                    setSlots(startStageCommand, emptyId);
                }

                if (this.stage == 2 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[100], false, 236);
                } 
                else if (this.stage == 2 && this.kills == 2) 
                {
                    this.helpWidth = wrapText(textTable[101], false, 236);
                    setSlots(startStageCommand, emptyId);
                }

                if (this.stage == 3 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[102], false, 236);
                } 
                else if (this.stage == 3 && this.kills == 2) 
                {
                    this.helpWidth = wrapText(textTable[103], false, 236);
                    setSlots(startStageCommand, emptyId);
                }

                if (this.stage == 4 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[104], false, 236);
                    setSlots(startStageCommand, emptyId);
                }

                if (this.stage == 5 && this.kills == 1) {
                    this.helpWidth = wrapText(textTable[105], false, 236);
                } 
                else if (this.stage == 5 && this.kills == 2) 
                {
                    this.helpWidth = wrapText(textTable[106], false, 236);
                    setSlots(startStageCommand, emptyId);
                } 
                else if (this.stage == 6 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(new StringBuffer().append(textTable[71]).append(textTable[83]).toString(), false, 236);
                    setSlots(startStageCommand, emptyId);
                } 
                else if (this.stage == 7)
                {
                    if (this.kills == 1) 
                    {
                        this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[86]).toString(), false, 236);
                    } 
                    else if (this.kills == 2)
                    {
                        this.helpWidth = wrapText(new StringBuffer().append(textTable[72]).append(textTable[87]).toString(), false, 236);
                    } 
                    else 
                    {
                        this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[88]).toString(), false, 236);
                        setSlots(startStageCommand, emptyId);
                    }

                } 
                else if (this.stage == 8) 
                {
                    if (this.kills == 1) 
                    {
                        this.helpWidth = wrapText(new StringBuffer().append(textTable[73]).append(textTable[90]).toString(), false, 236);
                    } 
                    else 
                    {
                        this.helpWidth = wrapText(new StringBuffer().append(textTable[69]).append(textTable[91]).toString(), false, 236);
                        setSlots(startStageCommand, emptyId);
                    }
                }

                this.creditsText = this.emptyString;
            }

            if (id == startStageCommand) 
            {
                // These branches assign kills the value it already holds, so they change no state.
                if (this.stage == 6 && this.kills == 1) 
                {
                    this.kills = 1;
                } 
                else if (this.stage == 7 && this.kills == 3) 
                {
                    this.kills = 3;
                } 
                else if (this.stage == 8 && this.kills == 2) 
                {
                    this.kills = 2;
                }

                openStage();
            }

            if (id == okCommand) 
            {
                if (this.screenState == 30) 
                {
                    changeState(-1, 31);
                } 
                else if (this.screenState == 29 && this.animState[0] > 10) 
                {
                    if (this.mode == 20) 
                    {
                        // In mode 20 the first lap ends at stage 8 and later laps end at stage 8
                        // or above. Then the stage wraps to 0 and fallbackLevel goes up.
                        if ((this.fallbackLevel == 0 && this.stage == 8) || (this.fallbackLevel > 0 && this.stage >= 8)) 
                        {
                            this.stage = 0;
                            this.fallbackLevel++;
                            this.highScore = 0;
                        } 
                        else 
                        {
                            this.stage++;
                            this.highScore = this.stage;
                        }
                        this.animState[4] = 5;
                    } 
                    else 
                    {
                        if (this.stage < 8) 
                        {
                            this.stage++;
                            this.playerStats[0] = this.stage;
                        } 
                        else 
                        {
                            // After the last level the campaign resets to level 0 and counts one
                            // more completed round, capped at 999. It then moves to the bonus
                            // stage 999 and clears timeUp so that initLevel keeps stage 999.
                            this.playerStats[0] = 0;
                            if (++this.playerStats[1] > 999) 
                            {
                                this.playerStats[1] = 999;
                            }
                            saveGame();

                            this.stage = 999;
                            this.timeUp = false;
                        }
                        this.animState[4] = 26;
                    }

                    // Each cleared level raises barMaxValues[1] by 400, but never above
                    // barMaxValues[2].
                    this.barMaxValues[1] += 400;

                    if (this.barMaxValues[1] > this.barMaxValues[2]) {
                        this.barMaxValues[1] = this.barMaxValues[2];
                    }

                    if (this.stage == 999) 
                    {
                        this.animState[6] -= 10;
                    }

                    changeState(-1, 16);
                }
            }
    }

  /**
   * Releases the currently selected entity, if any, and marks the selection empty with -1, which
   * other code tests as "no target".
   */
  private void clearTarget() {
    if (this.selectedIndex > -1) {
      this.actions[this.selectedIndex] = 10;
      this.carLife[this.selectedIndex] = 0;
      this.carDelay[this.selectedIndex] = 0;
      this.selectedIndex = -1;
    }
  }

  // Maps soft keys and the numeric keypad (2, 8, 4, 6, 5) to game actions
  private int translateKey(int keyCode) {
    // Negative codes are device keys; the fire game action is tested first so a fire mapping wins
    // over the soft-key checks below.
    if ((keyCode < 0) && (super.getGameAction(keyCode) == 8)) {
      return 8;
    }
    // Soft keys -6 and -7 pass through unchanged so keyPressed can route them to lastMenu and
    // currentMenu.
    if (keyCode == -6) {
      return -6;
    }
    if (keyCode == -7) {
      return -7;
    }
    if (keyCode < 0) {
      return super.getGameAction(keyCode);
    }
    // ASCII digits: 50='2' up(1), 56='8' down(6), 52='4' left(2), 54='6' right(5), 53='5' fire(8).
    // Any other code is returned unchanged, so '#'(35) and '*'(42) still arrive as themselves.
    if (keyCode == 50) {
      return 1;
    }
    if (keyCode == 56) {
      return 6;
    }
    if (keyCode == 52) {
      return 2;
    }
    if (keyCode == 54) {
      return 5;
    }
    if (keyCode == 53) {
      return 8;
    }
    return keyCode;
  }

  /**
   * The first key after a reset of paused2 is swallowed on screen 2, so the key that confirmed a
   * choice there cannot also act on the next screen.
   */
  protected void keyPressed(int keyCode) {
    if (!this.paused2) {
      if (screenState == 2) {
        return;
      }
      this.paused2 = true;
    }

    System.out.println("$$$$$$$$$$$$=" + keyCode);
    // Keys are ignored before the first real screen, during a running bonus timer on stage 8,
    // while busy2 is set, and after game over.
    if (this.screenState < 1 || (this.stage == 8 && this.bonusTimer > 0)
      || this.busy2 || this.gameOver) {
      return;
    }
    int action = translateKey(keyCode);
    // On screen 1 any key stops the music and runs the menu command, whatever the key was.
    if (this.screenState == 1) {
      if (musicPlayer!=null) {
        if (musicPlayer.getState()==Player.STARTED) {
          try {
            musicPlayer.stop();
          } catch (Exception e) {
          }
        }
      }
      this.handleCommand(this.menuCommand, this);
      return;
    }
    if (action == -6) {
      if (this.screenState == 4) {
        this.dialogLine = 0;
      }
      this.handleCommand(this.lastMenu, this);
      return;
    }
    // The action != 8 test is always true when action is -5, so only -5 or -7 decides this
    // branch.
    if ((action == -5 && action != 8) || action == -7) {
      if (this.screenState == 6) {
        this.dialogLine = 0;
      }
      this.handleCommand(this.currentMenu, this);
      return;
    }
    // busy is set when the shop opens its no-coins prompt; game keys stay blocked while it is set.
    if (this.busy) {
      return;
    }
    if (this.screenState == 18) {
      handleGameKey(action);
      return;
    }
    switch (this.screenState) {
      case 0: {
        this.changeState(-1, 1);
        break;
      }
      case 1: {
        this.handleCommand(this.menuCommand, this);
        break;
      }
      case 2: {
        // dialogLine moves in steps of 22 over 0..110 and wraps, giving six rows that match the
        // six keyHeld slots set on fire.
        if (action == 6) {
          this.dialogLine += 22;
          if (this.dialogLine > 110) {
            this.dialogLine = 0;
          }
        }
        if (action == 1) {
          this.dialogLine -= 22;
          if (this.dialogLine < 0) {
            this.dialogLine = 110;
          }
        }
        if (action == 1 && !this.commandLocked) {
          // Adding 6 before subtracting keeps the index non-negative: from 0 it gives (0+5)%6 = 5.
          this.cursorOne = (this.cursorOne + 6 - 1) % 6;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 6 && !this.commandLocked) {
          this.cursorOne = (this.cursorOne + 1) % 6;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        // commandLocked stops a second fire or cursor move until it is cleared again; offsetC
        // and keyHeld record which of the six rows was chosen.
        if (action == 8 && !this.commandLocked) {
          this.commandLocked = true;
          this.blinkTicks = 0;
          this.handleCommand(this.selectCommand, this);
          this.offsetC = 6;
          // Only exact multiples of 22 mark a row, so dialogLine must stay on that grid or nothing
          // is marked.
          if (this.dialogLine == 0) {
            this.keyHeld[0] = true;
          }
          if (this.dialogLine == 22) {
            this.keyHeld[1] = true;
          }
          if (this.dialogLine == 44) {
            this.keyHeld[2] = true;
          }
          if (this.dialogLine == 66) {
            this.keyHeld[3] = true;
          }
          if (this.dialogLine == 88) {
            this.keyHeld[4] = true;
          }
          if (this.dialogLine == 110) {
            this.keyHeld[5] = true;
          }
          this.paused2 = false;
        }
        break;
      }
      case 3:
      case 23: {
        switch (action) {
          case 1: {
            this.delayCounter = (this.delayCounter + 3 - 1) % 3;
            super.repaint();
            break;
          }
          case 2:
          case 5:
          case 35:
          case 42:
          case 8: {
            // Row 0 changes bonusScores[0] within 0..5, row 1 toggles bonusScores[1] between 0 and
            // 1 and silences audio, row 2 leaves the screen.
            if (this.delayCounter == 0) {
              if (action == 2 || action == 42) {
                if (this.bonusScores[0] > 0) {
                  this.bonusScores[0]--;
                }
              }
              else if (this.bonusScores[0] < 5) {
                this.bonusScores[0]++;
              }
              super.repaint();
            }
            else if (this.delayCounter == 1) {
              this.bonusScores[1] = 1 - this.bonusScores[1];
              this.stopSound();
              if (musicPlayer!=null) {
                if (musicPlayer.getState()==Player.STARTED) {
                  try {
                    musicPlayer.stop();
                  } catch (Exception e) {
                  }
                }
              }
              super.repaint();
            }
            else if (this.delayCounter == 2) {
              // resetReturnState keeps settings screen 3 or 23 so the reset screen can return
              // to the right one.
              this.resetReturnState = this.screenState;
              if (this.screenState == 3) {
                this.changeState(-1, 4);
              }
              else if (this.screenState == 23) {
                this.changeState(-1, 24);
              }
            }
            break;
          }
          case 6: {
            this.delayCounter = (this.delayCounter + 1) % 3;
            super.repaint();
            break;
          }
        }
        break;
      }
      case 5:
      case 22: {
        switch (action) {
          case 2:
          case 42: {
            if (this.cursor > 0) {
              this.cursor--;
              super.repaint();
              break;
            }
            break;
          }
          case 5:
          case 35: {
            // cursor stays within 0..maxItemIndex; left and right stop at the ends and do not
            // wrap.
            if (this.cursor < maxItemIndex) {
              this.cursor++;
              super.repaint();
              break;
            }
            break;
          }
          case 8: {
            this.changeState(-1, this.savedSelection);
            break;
          }
        }
        break;
      }
      case 6: {
        if (action == 6) {
          // ifCounter steps by 25 over 0, 25, 50 and wraps, one value per keyHeld slot 0..2.
          this.ifCounter += 25;
          if (this.ifCounter > 50) {
            this.ifCounter = 0;
          }
        }
        if (action == 1) {
          this.ifCounter -= 25;
          if (this.ifCounter < 0) {
            this.ifCounter = 50;
          }
        }
        if (action == 1 && !this.commandLocked) {
          this.cursorTwo = (this.cursorTwo + 3 - 1) % 3;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 6 && !this.commandLocked) {
          this.cursorTwo = (this.cursorTwo + 1) % 3;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 8 && !this.commandLocked) {
          this.commandLocked = true;
          this.blinkTicks = 0;
          this.handleCommand(this.selectCommand, this);
          this.highlightY = 0;
          this.offsetC = 6;
          if (this.ifCounter == 0) {
            this.keyHeld[0] = true;
          }
          if (this.ifCounter == 25) {
            this.keyHeld[1] = true;
          }
          if (this.ifCounter == 50) {
            this.keyHeld[2] = true;
          }
          break;
        }
        break;
      }
      case 7: {
        this.handleGameKey(action);
        break;
      }
      case 8: {
        if (this.commandLocked) {
          break;
        }
        switch (action) {
          case 1: {
            // cursorThree cycles 0..6; highlightY moves with it in steps of lineHeight + 5, and
            // jumps to 6 steps when going up from 0 so both stay matched.
            if (--this.cursorThree < 0) {
              this.cursorThree = 6;
            }
            if (this.highlightY > 0) {
              // This assumes highlightY sits on the step grid; if lineHeight changed between
              // presses the two would drift apart.
              this.highlightY = this.highlightY - this.lineHeight - 5;
              break;
            }
            this.highlightY = 6 * (this.lineHeight + 5);
            break;
          }
          case 6: {
            if (++this.cursorThree > 6) {
              this.cursorThree = 0;
            }
            if (this.highlightY < 6 * (this.lineHeight + 5)) {
              this.highlightY = this.highlightY + this.lineHeight + 5;
              break;
            }
            this.highlightY = 0;
            break;
          }
          case 8: {
            this.commandLocked = true;
            this.blinkTicks = 0;
            this.handleCommand(this.selectCommand, this);
            break;
          }
        }
        break;
      }
      case 9: {
        if (action == 8) {
          this.changeState(-1, this.savedSelection);
          break;
        }
        break;
      }
      case 15: {
        // Any key on screen 15 lowers animState[1] by 20; there is no lower bound here.
        this.animState[1] -= 20;
        break;
      }
      case 16: {
        // Each stage needs a minimum kill count before continuing: stages 1, 4 and 6 need 1, stage
        // 7 needs 3, the others 2. Fewer kills opens the dialog screen instead. Mode 20 always
        // continues.
        if (action == 8) {
          if (this.mode == 20) {
            this.handleCommand(this.startStageCommand, this);
          }
          else if (this.stage == 0) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 1) {
            if (this.kills < 1) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 2) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 3) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 4) {
            if (this.kills < 1) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 5) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 6) {
            if (this.kills < 1) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 7) {
            if (this.kills < 3) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 8) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.startStageCommand, this);
            }
          }
          else if (this.stage == 999) {
            this.animState[6] -= 30;
          }
          else {
            this.handleCommand(this.startStageCommand, this);
          }
        }
        break;
      }
      case 21: {
        if (action == 1 && !this.commandLocked) {
          // Five rows wrap the same way: from 0, (0+4)%5 = 4.
          this.cursorFive = (this.cursorFive + 5 - 1) % 5;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 6 && !this.commandLocked) {
          this.cursorFive = (this.cursorFive + 1) % 5;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 8 && !this.commandLocked) {
          this.commandLocked = true;
          this.blinkTicks = 0;
          this.handleCommand(this.selectCommand, this);
          break;
        }
        break;
      }
      case 25: {
        handleShopKey(action);
        break;
      }
      case 26: {
        if (action == 8) {
          this.handleCommand(this.confirmScreenId, this);
          break;
        }
        break;
      }
      case 29: {
        if (action == 8) {
          this.handleCommand(this.okCommand, this);
          break;
        }
        break;
      }
      case 30: {
        if (action == 8) {
          this.handleCommand(this.okCommand, this);
          break;
        }
        break;
      }
      case 31: {
        if (action == 8) {
          this.handleCommand(this.yesCommand, this);
          break;
        }
        break;
      }
      case 32: {
        if (this.commandLocked) {
          break;
        }
        switch (action) {
          case 1: {
            // Same as screen 8 but with eight rows (0..7); cursorFour is also the shop row read by
            // handleShopKey.
            if (--this.cursorFour < 0) {
              this.cursorFour = 7;
            }
            if (this.highlightYAlt > 0) {
              this.highlightYAlt = this.highlightYAlt - this.lineHeight - 5;
              break;
            }
            this.highlightYAlt = 7 * (this.lineHeight + 5);
            break;
          }
          case 6: {
            if (++this.cursorFour > 7) {
              this.cursorFour = 0;
            }
            if (this.highlightYAlt < 7 * (this.lineHeight + 5)) {
              this.highlightYAlt = this.highlightYAlt + this.lineHeight + 5;
              break;
            }
            this.highlightYAlt = 0;
            break;
          }
          case 8: {
            this.commandLocked = true;
            this.blinkTicks = 0;
            this.handleCommand(this.selectCommand, this);
            break;
          }
        }
        break;
      }
    }
  }

  /**
   * Handles moves for the hero, entity 0. The actions[0] codes are state ids; the order of the
   * checks sets priority, and the first match ends the key.
   */
  private void handleGameKey(int action) {
    int sideFlag = 0;
    // Rows 2 and 3 of the cursorThree menu turn on side-entity behaviour on screen 7.
    if (this.cursorThree == 2 || this.cursorThree == 3) {
      sideFlag = 1;
    }
    // While the hero is in action 101, 43, 35 or 70, every key is ignored until that action
    // finishes.
    if (this.actions[0] == 101 || this.actions[0] == 43
      || this.actions[0] == 35
      || this.actions[0] == 70) {
      return;
    }
    // On screen 18, '#' opens screen 32 and '*' opens screen 26, and both remember screen 18 in
    // returnState. The switch below still runs after this.
    if (this.screenState == 18) {
      if (action == 35) {
        this.returnState = this.screenState;
        this.changeState(-1, 32);
      }
      if (action == 42) {
        this.returnState = this.screenState;
        this.changeState(-1, 26);
      }
    }
    switch (action) {
      case 1: {
        // Screen 7 grants every move; on other screens the matching bonusFlags slot must be above
        // zero (5 for this move, 7 and 3 for the ones below).
        if (this.actions[0] == 13 && (this.screenState == 7
                                      || this.bonusFlags[5] > 0)
                                      && this.enemyDir[0] == 3) {
          this.playSound(3);
          this.actions[0] = 35;
          this.carLife[0] = 7;
          this.enemyDir[0] = 0;
          break;
        }
        if ((this.actions[0] == 52 || this.actions[0] == 53)
          && (this.screenState == 7 || this.bonusFlags[7] > 0)) {
          this.actions[0] = 54;
          this.carLife[0] = 5;
          this.animFrames[0] = 1;
          this.hitCounts[0] = 4;
          break;
        }
        if (this.actions[0] == 21 && (this.screenState == 7
                                      || this.bonusFlags[7] > 0)) {
          this.actions[0] = 54;
          this.carLife[0] = 5;
          this.animFrames[0] = 1;
          this.hitCounts[0] = 4;
          break;
        }
        // The base up and down moves pick action 13 when a target is selected, else 12.
        if (this.selectedIndex < 0) {
          this.actions[0] = 12;
        }
        else {
          this.actions[0] = 13;
        }
        this.carLife[0] = 4;
        this.enemyDir[0] = 3;
        break;
      }
      case 2: {
        // The first press against the current facing only turns the hero; a second press moves.
        if (this.facings[0] == 1) {
          this.facings[0] = 2;
          break;
        }
        if (this.screenState == 7 && sideFlag != 0
            && this.actions[this.entityCount + 2] == 60) {
          this.actions[0] = 13;
          this.actions[this.entityCount + 2] = 31;
          this.carLife[this.entityCount + 2] = 20;
          break;
        }
        if (this.actions[0] == 12 && this.enemyDir[0] == 2) {
          this.actions[0] = 20;
          this.carLife[0] = 10;
          break;
        }
        this.updateIdleState();
        this.facings[0] = 2;
        this.enemyDir[0] = 2;
        break;
      }
      case 5: {
        if (this.screenState == 7 && sideFlag != 0) {
          break;
        }
        if (this.facings[0] == 2) {
          this.facings[0] = 1;
          break;
        }
        if (this.actions[0] == 12 && this.enemyDir[0] == 1) {
          this.actions[0] = 20;
          this.carLife[0] = 10;
          break;
        }
        this.updateIdleState();
        this.facings[0] = 1;
        this.enemyDir[0] = 1;
        break;
      }
      case 6: {
        if ((this.actions[0] == 52 || this.actions[0] == 54)
          && (this.screenState == 7 || this.bonusFlags[3] > 0)) {
          this.actions[0] = 53;
          this.carLife[0] = 5;
          this.animFrames[0] = 6;
          break;
        }
        if (this.actions[0] == 21 && (this.screenState == 7
                                      || this.bonusFlags[3] > 0)) {
          this.actions[0] = 53;
          this.carLife[0] = 5;
          this.animFrames[0] = 6;
          break;
        }
        if (this.selectedIndex < 0) {
          this.actions[0] = 12;
        }
        else {
          this.actions[0] = 13;
        }
        this.carLife[0] = 4;
        this.enemyDir[0] = 4;
        break;
      }
      case 8: {
        if (this.animFrames[0] == 11) {
          break;
        }
        if (this.screenState == 18) {
          if (this.bonusFlags[4] > 0) {
            if (!this.tryActivateShot(0)) {
              this.updateHeroAction();
            }
            break;
          }
          this.updateHeroAction();
          break;
        }
        else if (this.actions[this.entityCount + 2] == 31) {
          if (!this.tryActivateShot(0)) {
            this.updateHeroAction();
          }
          break;
        }
        this.updateHeroAction();
        if (sideFlag == 0 || this.facings[0] != 2) {
          break;
        }
        if (this.actions[0] == 21) {
          this.actions[this.entityCount + 2] = 61;
        }
        else {
          this.actions[this.entityCount + 2] = 60;
        }
        this.carLife[this.entityCount + 2] = this.randomInt(7, 12);
        break;
      }
      case 49:
      case 51: {
        if (this.animFrames[0] == 11) {
          break;
        }
        // Bar 1 is spent as a resource on screen 18: a targeted shot costs 100 and the untargeted
        // special (action 70) costs 400. On screen 7 these are free unless difficulty is 1. The
        // special also needs carDelay[0] <= 0.
        if (((this.difficulty != 1 && this.screenState == 7) || (this.screenState == 18 && this.barMaxValues[1] >= 100))
            && this.selectedIndex > -1) {
          if (this.screenState == 18) {
            this.barMaxValues[1] -= 100;
          }
          this.tryActivateShot(1);
          break;
        }
        if (((this.difficulty != 1 && this.screenState == 7) || (this.screenState == 18 && this.barMaxValues[1] >= 400))
            && this.carDelay[0] <= 0) {
          if (this.screenState == 18) {
            this.barMaxValues[1] -= 400;
          }
          this.actions[0] = 70;
          this.carLife[0] = 20;
          this.hitCounts[0] = 0;
          break;
        }
        break;
      }
    }
  }

  /**
   * Fire buys the row under cursorFour for one coin (coinCounts[3]). Upgrade slots are capped at
   * 10 levels; rows 5 and 6 become refills once their slot is capped, and they charge only if the
   * bar is not already full.
   */
  private void handleShopKey(final int action) {
    switch (action) {
      case 8: {
        if (this.coinCounts[3] > 0) {
          if (this.bonusFlags[GameScreen.ITEM_ORDER[this.cursorFour]] < 10) {
            this.playSound(5);
            --this.coinCounts[3];
            this.lastRewardId = GameScreen.ITEM_ORDER[this.cursorFour];
            // lastRewardId is kept only for the first purchase of slots 3..7, when the flag is
            // still 0 before the increment; repeat purchases and slots 1 and 2 report 0.
            if (this.lastRewardId < 3 || this.lastRewardId > 7 || this.bonusFlags[GameScreen.ITEM_ORDER[this.cursorFour]] > 0) {
              this.lastRewardId = 0;
            }
            ++this.bonusFlags[GameScreen.ITEM_ORDER[this.cursorFour]];
            if (GameScreen.ITEM_ORDER[this.cursorFour] == 1) {
              // A health purchase adds 100, clamped to the maximum in barMaxValues[0]; energy
              // clamps bar 1 to barMaxValues[2] the same way.
              this.hitPoints[0] += 100;
              if (this.hitPoints[0] > this.barMaxValues[0]) {
                this.hitPoints[0] = this.barMaxValues[0];
              }
            }
            else if (GameScreen.ITEM_ORDER[this.cursorFour] == 2) {
              this.barMaxValues[1] += 100;
              if (this.barMaxValues[1] > this.barMaxValues[2]) {
                this.barMaxValues[1] = this.barMaxValues[2];
              }
            }
            this.computeStats();
          }
          else if (this.cursorFour == 5) {
            if (this.hitPoints[0] < this.barMaxValues[0]) {
              this.playSound(5);
              --this.coinCounts[3];
              this.hitPoints[0] = this.barMaxValues[0];
              this.lastRewardId = 37;
            }
          }
          else if (this.cursorFour == 6) {
            if (this.barMaxValues[1] < this.barMaxValues[2]) {
              this.playSound(5);
              --this.coinCounts[3];
              this.barMaxValues[1] = this.barMaxValues[2];
              this.lastRewardId = 38;
            }
          }
        }
        else if (!this.busy) {
          this.busy = true;
          this.setSlots(this.emptyId, this.confirmScreenId);
        }
        this.updateLimits();
      }
    }
  }

  /**
   * In mode 10, finishing stage 8 resets the run to stage 0 with full bars, saves, and goes to
   * state 1 instead of opening a level.
   */
  private void openStage() {
    if (this.mode == 10) {
      if (this.stage > 8) {
        this.stage = 0;
        this.playerStats[0] = 0;
        this.hitPoints[0] = this.barMaxValues[0];
        this.barMaxValues[1] = this.barMaxValues[2];
        this.saveGame();
        this.changeState(0, 1);
        return;
      }
    }
    if (this.mode == 20) {
      // Mode 20 starting energy grows 5 per fallbackLevel, capped at 99; for example level 3 gives
      // 5*4+15 = 35.
      this.energy[0] = 5 * (this.fallbackLevel + 1) + 15;
      if (this.energy[0] > 99) {
        this.energy[0] = 99;
      }
    }
    else {
      this.energy[0] = GameScreen.LEVEL_PRICES[this.stage];
    }
    // The level is built before saving and before the screen changes, so the save holds the new
    // level's starting state.
    this.initLevel();
    this.saveGame();
    this.changeState(-1, 17);
  }



    /**
     * Game thread. It waits out the language menu (200) and the intro (99), loads images, then
     * ticks roughly every 10 ms plus sleepDelay and repaints once per tick.
     */
    public void run()
    {
        boolean waitFlag = false;
        try
        {

            Thread.sleep(1000L);
            // Remember whether a wait happened so that an extra 200 ms settle delay is added
            // before the first state change.
            while(screenState == 200 || paused)
            {
                Thread.sleep(100L);
                waitFlag = true;
            }
            // The intro stays up for at least 20 ticks of about 10 ms before the second image set
            // is loaded. This loop only ends when another thread moves screenState off 99.
            while (screenState == 99) {
                animTick++;
                Thread.sleep(10L);
                if (animTick > 20) {
                    loadImages2();
                    introImage = null;
                }
                
            }
            loadImages();

            // Painting needs the back buffer, so the state machine does not start until loadImages
            // has produced it.
            while(backBuffer == null)
                Thread.sleep(100L);
            if(waitFlag == true )
            {
                Thread.sleep(200L);
            }
            changeState(-1,1);
            do
            {
                if(busy2)
                    continue;
                if(paused)
                {
                    Thread.sleep(200L);
                    continue;
                }
                // frameCounter wraps to 0 after 1000, so any check on it, such as case 0's "> 10",
                // only holds within one cycle.
                if(++frameCounter > 1000)
                    frameCounter = 0;
                Thread.sleep(10L);
                Thread.sleep(sleepDelay);
                if(cooldown > 0)
                    cooldown--;
                blinkPhase ++;
                // blinkPhase runs 0..95 and is used as a repeating blink period.
                if(blinkPhase >= 96)
                    blinkPhase  = 0;
                switch(screenState)
                {
                case 0:// '\0'
                    if(frameCounter > 10)
                        changeState(-1,1);
                    break;

                case 1: // '\001'
                    scrollOffset += 2;
                    break;

                case 2: // '\002'
                case 6:
                    scrollOffset += 4;
                    // While offsetC is positive it counts down by 3 per tick. The six held-key
                    // flags are cleared only once it reaches zero, which delays repeat input.
                    if(offsetC > 0)
                    {
                        offsetC -= 3;
                        break;
                    }
                    for(int i = 0; i < 6; i++)
                        keyHeld[i] = false;

                    break;

                case 7: // '\007'
                    Thread.sleep(10L);
                    updateAll();
                    break;

                case 16: // '\020'
                    // stage 999 is a special end sequence. Outside it, animState[4] is a plain
                    // countdown.
                    if(animState[4] > 0 && stage != 999)
                    {
                        animState[4]--;
                    } else if(stage == 999)
                    {                        
                        if(animState[6] <= -319 && animState[4] <= 0)
                        {
                            openStage();
                            gameOver = false;
                        }else
                        if(animState[3] + 300 <= 260)
                        {
                            gameOver = true;
                            Thread.sleep(1000L);
                            animState[6] = -319;
                            animState[4] = 0;
                        } else
                        {
                            Thread.sleep(100L);
                        }
                    }
                    break;

                case 17: // '\021'
                    changeState(-1,18);
                    break;

                case 18: // '\022'
                    if(stage == 8)
                    {
                        if(actions[activeUnitIndex[0]] == 930)
                        {
                            // On stage 8 with action 930, unit 0 is first slid in 10 px steps
                            // until posX[0] reaches 1010 (bonusTimer 1) or 1125 (bonusTimer 2).
                            // Each step ends the tick early.
                            if(bonusTimer == 1 && posX[0] > 1010)
                            {
                                posX[0] -= 10;
                                if(posX[0] < 1010)
                                    posX[0] = 1010;
                                break;
                            }

                            if(bonusTimer == 2 && posX[0] < 1125)
                            {
                                posX[0] += 10;
                                if(posX[0] > 1125)
                                    posX[0] = 1125;
                                break;
                            }
                            // The active unit then drops 2 px per tick to y = 74, where it
                            // switches to action 910 and arms bonusTimer2 with 10.
                            if(posY[activeUnitIndex[0]] < 74)
                            {
                                posY[activeUnitIndex[0]] += 2;
                                if(posY[activeUnitIndex[0]] >= 74)
                                {
                                    posY[activeUnitIndex[0]] = 74;
                                    actions[activeUnitIndex[0]] = 910;
                                    bonusTimer2 = 10;
                                }
                                break;
                            }
                        }
                        
                        if(activeUnitIndex[0] != 0)
                        {
                            if(posY[activeUnitIndex[0]] > 0)
                            {
                                // Slide unit 0 back to baseX in 10 px steps, clamped so it never
                                // overshoots. On arrival bonusTimer clears, ending the slide.
                                if(bonusTimer == 1 && posX[0] < baseX)
                                {
                                    posX[0] += 10;
                                    if(posX[0] >= baseX)
                                    {
                                        posX[0] = baseX;
                                        bonusTimer = 0;
                                    }
                                    break;
                                }
                                if(bonusTimer == 2 && posX[0] > baseX)
                                {
                                    posX[0] -= 10;
                                    if(posX[0] <= baseX)
                                    {
                                        posX[0] = baseX;
                                        bonusTimer = 0;
                                    }
                                    break;
                                }
                            }
                            //处理其他动作
                            if(actions[activeUnitIndex[0]] != 900 && actions[activeUnitIndex[0]] != 910)
                            {
                                actions[activeUnitIndex[0]] = 900;
                                carLife[activeUnitIndex[0]] = 1;
                            }
                            // With no target, the active unit is held no higher than y = 64.
                            if(targetIndex < 0 && posY[activeUnitIndex[0]] < 64)
                                posY[activeUnitIndex[0]] = 64;
                        }
                    }
                    cursorPos[0] = 1;
                    cursorPos[1] = 1;
                    updateAll();
                    if(exitFlag == 1 && stage <= 8)
                        changeState(-1, 28);
                    break;

                case 19: // '\023'
                    // State 20 passes through 19 to hitPauseReturnState, so returning takes two
                    // ticks.
                    screenState = hitPauseReturnState;
                    break;

                case 20: // '\024'
                    screenState = 19;
                    break;

                case 28: // '\034'
                    if(carLife[0] <= 1)
                    {
                        // Carry into bonusValues[8] above 3600. For example, 3500 + 200 = 3700
                        // gives bonusValues[8] + 1 and bonusValues[7] = 100. Exactly 3600 does not
                        // carry because the test is >.
                        bonusValues[7] += bonusValues[0];
                        if(bonusValues[7] > 3600)
                        {
                            bonusValues[8]++;
                            bonusValues[7] -= 3600;
                        }
                        bonusValues[0] = 0;
                        animFrames3[0] = 0;
                        changeState(-1,29);
                    } else
                    {
                        updateAll();
                    }
                    break;
                }
                if(comboStats[8] > 0)
                    comboStats[8]--;
                // comboStats[0] is a countdown decremented every tick. When it runs below 1, the
                // combo values in slots 1 and 8 reset.
                if(--comboStats[0] < 1)
                {
                    comboStats[1] = 0;
                    comboStats[8] = 0;
                }
                comboStats[2] = 1;
                // Camera follow: while scrolling is active, scrollOffset shifts 1 px per tick to
                // keep unit 0 between 80 and 160 px from the left edge.
                if(scrollOffset > 0 && scrollOffset < levelStartY && hitFlag > 0 && bonusTimer < 1)
                    if(posX[0] - scrollOffset < 80)
                        scrollOffset--;
                    else
                    if(posX[0] - scrollOffset > 160)
                        scrollOffset++;
                repaint();
            } while(true);
        }
        catch(Exception ex) { }
    }

    //按 & 分隔逐行绘制文本
    private void drawWrappedText(Graphics g, String text, int count, int x, int y, int spacing, int anchor)
    {
        int startIndex;
        int endIndex;
        startIndex = -1;
        for(int i = 0; i < count; i++)
        {
            startIndex++;
            endIndex = text.indexOf("&", startIndex);
            g.drawString(text.substring(startIndex, endIndex), x, y + i * spacing, anchor);
            startIndex = endIndex;
        }
    }

    protected void paint(Graphics g)
    {
        int i = 0;
        g.setFont(smallFont);
        // While busy2 is set nothing is drawn, and the font is still set first.
        if(busy2)
            return;
        
        // The Nokia DirectGraphics wrapper is fetched once from the first Graphics and then
        // reused.
        if(directGraphics == null)
            directGraphics = DirectUtils.getDirectGraphics(g);
    
            try {
            if(screenState == 200)
            {                    
                    // The language menu is only drawn once the font system returns a font.
                    if (Font.getFont(0, 0, 0) == null) {
                        return;
                    }

                    drawLanguageMenu(g);
                    return;

            } else
            if (screenState == 99)
            {
                if (introImage != null) {
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(introImage, 58, 116, 0);
                }
                return;
            }
            if(backImage2 != null)//背景图片
            {
                
                clearBackground(g);
                
                if(fadeLevel < 15)
                {
                    g.setColor(16777215);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(backImage2, 58, 116, 0);
                }
            }
            if(busy)//按页显示文本
            {
                if(currentText.equals(""))
                {
                    switch(screenState)
                    {
                    case 7: // '\007'
                        // In state 7 the first paint shows segment 1 and later paints show segment
                        // 3, and continueFlag is cleared.
                        if(firstPage)
                        {
                            i = 1;
                            firstPage = false;
                        } else
                        {
                            i = 3;
                            continueFlag = false;
                        }
                        break;

                    case 8: // '\b'
                        i = 3;
                        break;
                    case 25: // '\031'
                        i = 2;
                        break;
                    case 32: // ' '
                         if (bonusPending) {
                        i = 4;
                        } else
                        {
                            i = 1;
                            firstPage = false;
                        }
                        break;
                    }
                    //跳过前 i 段文本
                    int startIndex = -1;
                    for(int k = 0; k < i; k++)
                    {
                        startIndex++;
                        startIndex = textTable[58].indexOf("&", startIndex);
                    }

                    StringBuffer buffer = new StringBuffer();
                    String pageText = textTable[58];
                    startIndex++;
                    // The segment is re-terminated with '&' so that the result follows the
                    // '&'-separated form drawWrappedText expects. The wrap width is 236 px of the
                    // 240 px screen.
                    pageLineCount = wrapText(buffer.append(pageText.substring(startIndex, textTable[58].indexOf("&", startIndex))).append("&").toString(), true, 236);
                    currentText = emptyString;
                }
                clearBackground(g);

                drawBanner(g, textTable[57], 2 + lineHeight + 2, Font.getFont(0, 0, 8).stringWidth(textTable[57]) + 40, true);
                // Anchor 20 is TOP | LEFT. The text starts below three line gaps under the banner.
                drawWrappedText(g, currentText, pageLineCount, 4, 30 + (lineHeight + 2) * 3, lineHeight + 2, 20);
                // Soft keys are hidden on the title and credits screens.
                if(screenState != 1 && screenState != 15)
                     drawSoftKeys(g);
                  
                return;
            }
       
            switch(screenState)
            {
            case 5: // '\005'
            case 22: // '\026'
               drawHelpMenu(g);
                break;

            case 0: // '\0'
                if(fadeCounter >= 6)
                {
                    int capped = 225 - (134 - fadeCounter) * 3 / 4;
                    if(capped > 225)
                        capped = 225;
                    if(fadeLevel >= 15)
                    {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(boyImage, 62, 113, 0);
                        g.drawImage(buttonImage, 132, 147, 0);
                        int wobble = 0;
                        int shift = 0;
                        // dotCount starts at 4 when fadeLevel reaches 15 and grows by one every
                        // two levels. For example, fadeLevel 23 gives 8, which is even and above
                        // 7, so the dots wobble by 2 px.
                        int dotCount = (fadeLevel - 15) / 2 + 4;
                        g.setColor(237, 246, 255);
                        if(dotCount > 7 && dotCount % 2 == 0)
                            wobble = 2;
                        if(dotCount >= 0)
                            g.drawLine((69 + shift - wobble) + 20, 154 + wobble, (70 + shift - wobble) + 20, 154 + wobble);
                        if(dotCount >= 1)
                            g.drawLine((73 + shift - wobble) + 20, 150 + wobble, (74 + shift - wobble) + 20, 150 + wobble);
                        if(dotCount >= 2)
                            g.drawLine((80 + shift - wobble) + 20, 145 + wobble, (81 + shift - wobble) + 20, 145 + wobble);
                        if(dotCount >= 3)
                            g.drawLine((92 + shift - (5 * wobble) / 2) + 20, 139 + wobble, (93 + shift - (5 * wobble) / 2) + 20, 139 + wobble);
                        if(dotCount >= 4)
                        {
                            g.setColor(184, 227, 250);
                        }
                        if(dotCount >= 4)
                            g.drawLine((104 + shift - (5 * wobble) / 2) + 20, 135 + wobble / 2, (105 + shift - (5 * wobble) / 2) + 20, 135 + wobble / 2);
                        if(dotCount >= 5)
                            g.drawLine((114 + shift - wobble * 2) + 20, 139 - wobble, (115 + shift - wobble * 2) + 20, 139 - wobble);
                        if(dotCount >= 6)
                            g.drawLine(136 + shift, 147 + shift - wobble / 2, 138 + shift, 147 + shift - wobble / 2);
                        g.setColor(164, 207, 250);
                        // The bar grows with dotCount: its height is dotCount / 2 and its top
                        // rises by the same amount, so its bottom stays at 165.
                        if(dotCount >= 7)
                            g.fillRect(136 + shift, 165 + shift - dotCount / 2, 3, dotCount / 2);
                        g.setColor(16777215);
                        g.drawString("\u8BFB\u53D6\u4E2D...", 62, 188, 0);
                    } else
                    {
                        return;
                    }
                } else
                {
                    return;
                }
                break;
            
            case 1: // '\001'
                drawTitle(g);
                // 300 is Player.PREFETCHED. The music is started only if bonusScores[1] is
                // non-zero. The return skips the soft keys on the title screen.
                if(musicPlayer != null && musicPlayer.getState() == 300)
                {
                    if(bonusScores[1] != 0)
                        musicPlayer.start();
                    return;
                }
                break;
            
            case 2: // '\002'
            case 8: // '\b'
            case 21: // '\025'
            case 32: // ' '
            case 6: // '\006'
				drawMenu(g);
				break;
            case 3:
            case 23:
			 drawSettings(g);
                break;

            case 4: // '\004'
            case 24: // '\030'
               clearBackground(g);

                drawBanner(g, textTable[57], 2 + lineHeight + 2, Font.getFont(0, 0, 8).stringWidth(textTable[57]) + 40, true);
                drawWrappedText(g, infoText, textLineCount, 4, 30 + (lineHeight + 2) * 3, lineHeight + 2, 20);
                break;

            case 25: // '\031'
                drawLevelBars(g);
               // A pending reward, while cursorFour is below 5, starts the skill sequence. The
               // unit with action 31 is switched to action 42 with life 15.
               if(lastRewardId > 0 && cursorFour < 5)
                {
                    cursorThree = cursorFour + 1;
                    for(int j = 0; j <= entityCount + 2; j++)
                        if(actions[j] == 31)
                            selectedIndex = j;

                    if(selectedIndex > -1)
                    {
                        actions[selectedIndex] = 42;
                        carLife[selectedIndex] = 15;
                        selectedIndex = -1;
                    }
                    // Unit 0's position and facing are saved before it is forced into action 10,
                    // facing 2.
                    savedPosX = posX[0];
                    savedPosY = posY[0];
                    savedFacing = facings[0];
                    actions[0] = 10;
                    animFrames[0] = 0;
                    carLife[0] = 0;
                    facings[0] = 2;
                    // The slot after the entities takes type 31. The arrays hold 10 entries, so
                    // entityCount + 2 must stay below 10.
                    unitTypes[entityCount + 2] = 31;
                    animFrames[2 + entityCount] = 1;
                    actions[2 + entityCount] = 12;
                    changeState(-1,7);
                    lastRewardId = 0;
                }
                break;

            case 26: // '\032'
                drawStatsPanel(g);
                break;

            case 28: // '\034'
            case 18: // '\022'
                drawGame(g);
                break;

            case 30: // '\036'
                // The jitter is recomputed on every paint, which makes the end image shake from
                // frame to frame.
                animState[7] = 88 + randomInt(-10, 11);
                animState[8] = 94 + randomInt(-3, 4);
                if(stage == 5)
                    System.out.println("lose");
                drawGame(g);
                if(stage == 5)
                    System.out.println("drawgame had been done");
                g.drawImage(endImage, 120, 160, 1 | 2);
                break;

            case 29: // '\035'
                drawGame(g);
                if(mode == 10 && (stage == 2 || stage == 5 || stage == 8))
                {
                    // On mode 10 stages 2, 5 and 8, ten icons scatter at random around the active
                    // unit on each paint.
                    offsets[12] = 0;
                    while(offsets[12] < 10) 
                    {
                        drawIcon(g,
                    			(posX[activeUnitIndex[0]] - scrollOffset)  + randomInt(-30, 30), 
                                			posY[activeUnitIndex[0]] - randomInt(10, 40), randomInt(0, 4), 0);
                        offsets[12]++;
                    }
                }
                animState[0]++;
                animState[7] = 88 + randomInt(-10, 11);
                animState[8] = 94 + randomInt(-3, 4);
                g.setColor(16767744);
                // The image y follows the animState[8] jitter, so it bobs around yOffset + 127.
                g.drawImage(backImage, 88, yOffset + 40 + (animState[8] - 7), 0);
                break;

            case 31: // '\037'
                drawGame(g);
                // Anchor 17 is TOP | HCENTER, centred on the 240 px screen.
                drawOutlinedText(g, textTable[49], 120, -lineHeight + 94 + yOffset, 17);
                break;
                
            case 15: // '\017'
                drawCredits(g);
                try {
                    // This sleeps on the painting thread, which slows the credits scroll to one
                    // frame per 110 ms or more.
                    Thread.sleep(110);
                } catch (Exception ex) {
                }
                break;
                
            case 17: // '\021'
                g.setColor(16777215);
                g.drawString(textTable[17], 120, 275 + yOffset, 17);
                break;
                
            case 16: // '\020'
                drawStageOverlay(g);
                break;

            case 7: // '\007'
                drawSkillDetail(g);
                break;

            case 9: // '\t'
               clearBackground(g);
                drawBackground(g);
                g.setColor(0xffff00);
                g.drawString("关于：", 5, 5, 0);
                g.drawString("小破孩之战神篇", 5, 21, 0);
                g.drawString("公司名称：示例", 5, 37, 0);
                g.drawString("游戏工作室", 5, 53, 0);
                g.drawString("公司网址：", 5, 69, 0);
                g.drawString("www.studio.example", 5, 85, 0);
                g.drawString("客服电话：0000000000", 5, 101, 0);
                g.drawString("10000000000、10000000001", 5, 117, 0);
                g.drawString("客服E-MAIL：support", 5, 133, 0);
                g.drawString("@studio.example", 5, 149, 0);
                g.drawString("版本号：1.38.0", 5, 165, 0);
               break;
            }
            // States 0, 1 and 15 draw without soft-key labels.
            if(screenState != 0 && screenState != 1 && screenState != 15)
                 drawSoftKeys(g);
         
    
        } catch(Exception _ex) { }
       
    }
    
    private void drawDebugInfo(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 70, 66);
        g.setColor(0);
        g.drawString((new StringBuffer("pstate ")).append(screenState).toString(), 2, 2, 0);
        g.drawString((new StringBuffer("maxnum")).append(entityCount).toString(), 2, 12, 0);
        g.drawString((new StringBuffer("debug2=")).append(debugValue).toString(), 2, 22, 0);
        g.drawString(debugLine1, 10, 60, 0);
        g.drawString(debugLine2, 10, 70, 0);
        g.drawString(debugLine3, 10, 80, 0);
        g.drawString(debugLine4, 10, 90, 0);
        g.drawString(debugLine5, 10, 100, 0);
    }

    //带黑色描边的文字
    private void drawOutlinedText(Graphics g, String text, int x, int y, int align)
    {
        g.setFont(smallFont);
        g.setColor(0);
        // A 5×3 grid of black copies around the point forms the outline, then three gold copies
        // offset by -1..+1 px in x thicken the face.
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 3; j++)
                g.drawString(text, (x - 2) + i, (y - 1) + j, align);

        }
        g.setColor(16767744);
        
        for(int k = 0; k < 3; k++)
            g.drawString(text, (x - 1) + k, y, align);

    }

    /**
     * Draws one frame of the backdrop and the lane lines. The boost and drop timers step by one
     * each call, so a shake lasts as many frames as the timer starts with.
     */
    private void drawScene(Graphics graphics) {
        boolean followPlayer = false;
        if (difficulty != 0 && screenState != 32 && screenState != 21) {
            followPlayer = true;
        }

        // SPEED_TABLE has 11 entries, so boostTimer must stay within 0..10. The check for > 0 plus
        // the decrement after it mean index 0 is never read here.
        if (boostTimer > 0) {
            scrollOffset += SPEED_TABLE[boostTimer];
            clampPlayerX();
            // A shake's second frame (timer 9) starts a vertical drop of 10 frames. It also hits
            // every unit except index 0 and types 23 and 25.
            if (boostTimer == 9) {
                dropTimer = 10;

                // The loop starts at 1, so the unit in slot 0 is never damaged by this.
                for (int i = 1; i < entityCount; ++i) {
                    if (unitTypes[i] != 23 && unitTypes[i] != 25) {
                        actions[i] = 71;
                        carLife[i] = 7 + this.randomInt(0, 4);
                        // Adds 15 to the unit's existing delay instead of setting it, so repeated
                        // hits stack up.
                        carDelay[i] += 15;
                        this.takeDamage(i, animFrames2[10]);
                    }
                }
            }

            --boostTimer;
        }

        // The drop shakes vertically using the same table as the horizontal boost.
        if (dropTimer > 0) {
            heightOffset += SPEED_TABLE[dropTimer];
            --dropTimer;
        }

        // The horizon follows the drop shake, and the road line always sits 13 pixels above it.
        horizonLine = heightOffset + lives;
        roadLine = horizonLine - 13;
        // Keeps the unit in slot 0 between screen x 20 and 220 on the 240-wide view. For example,
        // with posX[0] = 300 and scrollOffset = 50 the unit would sit at 250, so scrollOffset
        // becomes 80 and the unit lands at 220.
        if (followPlayer) {
            if (posX[0] - scrollOffset > 220) {
                scrollOffset = posX[0] - 240 + 20;
            } else if (posX[0] - scrollOffset < 20) {
                scrollOffset = posX[0] - 20;
            }

            clampPlayerX();
        }

        // gaugeMax[4] must be nonzero. A negative scrollOffset gives a negative remainder here,
        // and the lane wrap below absorbs it.
        int modulus = scrollOffset % gaugeMax[4];
        // The trailing mode != 20 cancels the mode == 20 term, so mode 20 never draws a backdrop
        // here.
        if ((mode == 10 && followPlayer || screenState == 1 || mode == 20 || screenState == 21) && mode != 20) {
            switch (stage) {
                case 0:
                case 1:
                case 2:
                    this.drawImageRegion(graphics, backBuffer, 0, 0, 0, 0, -1, -1);
                    graphics.setColor(255, 219, 0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, horizonLine - 20, 240, 320);
                    break;
                case 3:
                case 4:
                case 5:
                    this.drawImageRegion(graphics, backBuffer, 0, 0, 0, 0, -1, -1);
                    if (stage >= 3 && stage <= 5) {
                        graphics.setColor(10197658);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.fillRect(0, horizonLine - 10, 240, 320);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    graphics.setColor(219, 219, 171);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                default:
                    break;
            }
        }

        // There are five lanes. Each has a near x in laneX and a far x in laneXFar, and the far x
        // moves twice as fast, which gives the perspective slant.
        for (int index = 0; index < 5; ++index) {
            laneX[index] = -modulus + index * gaugeMax[3];
            laneXFar[index] = -modulus * 2 + (index - 1) * gaugeMax[3] * 2;
            // Wraps each lane into roughly -20..gaugeMax[4]-20 so lines leave one edge and come
            // back at the other. The far x shifts by twice the period to stay matched.
            if (laneX[index] > gaugeMax[4] - 20) {
                laneX[index] -= gaugeMax[4];
                laneXFar[index] -= gaugeMax[4] * 2;
            } else if (laneX[index] < -20) {
                laneX[index] += gaugeMax[4];
                laneXFar[index] += gaugeMax[4] * 2;
            }

            if (mode != 20 && screenState != 15) {
                if ((followPlayer || screenState == 1 || screenState == 21) && mode != 20) {
                    switch (stage) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            {
                                // Each lane holds two cars, one at index and one at index + 5,
                                // which is why the car arrays have 10 entries. carSpeeds places a
                                // car along the line from the road line (y = roadLine + 3) to the
                                // bottom edge (y = 290).
                                int left = lerp(laneX[index], laneXFar[index], carSpeeds[index]);
                                int bottom = lerp(roadLine + 3, 290, carSpeeds[index]);
                                this.drawShadow(graphics, left, bottom);
                                // Type 2 uses the 18x8 region of flameImages[8]. Every other type
                                // uses the 15x3 strip at source y 9.
                                if (carTypes[index] == 2) {
                                    this.drawImageRegion(graphics, flameImages[8], left, bottom, 0, 0, 18, 8);
                                } else {
                                    this.drawImageRegion(graphics, flameImages[8], left, bottom, 0, 9, 15, 3);
                                }

                                int farLeft = lerp(laneX[index], laneXFar[index], carSpeeds[index + 5]);
                                int top = lerp(roadLine + 3, 290, carSpeeds[index + 5]);
                                if (carTypes[index + 5] == 2) {
                                    this.drawImageRegion(graphics, flameImages[8], farLeft, top, 0, 0, 18, 8);
                                    // This break ends the switch, so the far car is the last thing
                                    // drawn for this lane in stages 0-5.
                                    break;
                                }
                                this.drawImageRegion(graphics, flameImages[8], farLeft, top, 0, 9, 15, 3);
                                break;
                            }
                        case 6:
                        case 7:
                        case 8:
                            {
                                int left = lerp(laneX[index], laneXFar[index], carSpeeds[index]);
                                int bottom = lerp(roadLine + 3, 290, carSpeeds[index]);
                                this.drawShadow(graphics, left, bottom);
                                if (carTypes[index] == 2) {
                                    this.drawImageRegion(graphics, flameImages[8], left, bottom, 0, 0, 18, 8);
                                } else {
                                    this.drawImageRegion(graphics, flameImages[8], left, bottom, 0, 9, 15, 3);
                                }

                                int farLeft = lerp(laneX[index], laneXFar[index], carSpeeds[index + 5]);
                                int top = lerp(roadLine + 3, 290, carSpeeds[index + 5]);
                                if (carTypes[index + 5] == 2) {
                                    this.drawImageRegion(graphics, flameImages[8], farLeft, top, 0, 0, 18, 8);
                                } else {
                                    this.drawImageRegion(graphics, flameImages[8], farLeft, top, 0, 9, 15, 3);
                                }

                                int signTop = 34;
                                int parallax = (levelLength / 3 - 720) / 2;
                                // The backdrop scrolls at a quarter of the world scroll and wraps
                                // every 48 * gaugeMax[2] pixels. It is held at -120 or further
                                // right so the three copies below cover the view.
                                backgroundX = 0 - (scrollOffset >> 2) % (16 * gaugeMax[2] * 3);
                                if (backgroundX < -120) {
                                    backgroundX = -120;
                                }

                                // Only the top bufferHeight rows take the backdrop. The clip then
                                // goes back to the 290-pixel play area.
                                graphics.setClip(0, 0, 240, bufferHeight);
                                graphics.drawImage(backBuffer, backgroundX + parallax - 240, 0, 20);
                                graphics.drawImage(backBuffer, backgroundX + parallax + 120, 0, 20);
                                graphics.drawImage(backBuffer, backgroundX + parallax + 480, 0, 20);
                                graphics.setClip(0, 0, 240, 290);
                                if (stage == 8) {
                                    // In stage 8 the sign is drawn at a fixed height unless
                                    // energy[0] is spent. In that case it is drawn at the active
                                    // unit's y only while that unit's action is 930, and the
                                    // far-lane drawing ends for this lane.
                                    if (energy[0] <= 0 && screenState != 1) {
                                        if (actions[activeUnitIndex[0]] == 930) {
                                            System.out.println(new StringBuffer().append("nTmpScrollX").append(backgroundX).toString());
                                            graphics.drawImage(buttonImages[0], backgroundX + parallax + 168 + 118, posY[activeUnitIndex[0]] + signTop - 9, 20);
                                        }
                                        break;
                                    }
                                    graphics.drawImage(buttonImages[0], backgroundX + parallax + 168 + 117, -2 + signTop - 9, 20);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            } else {
                // Debug view for mode 20 or screen state 15: only the three segments of each lane
                // line are drawn, in yellow.
                graphics.setColor(0);
                graphics.setColor(16776960);
                graphics.drawLine(laneXFar[index], 0, laneX[index], 20);
                graphics.drawLine(laneX[index], 20, laneX[index], roadLine + 3);
                graphics.drawLine(laneX[index], roadLine + 3, laneXFar[index], 290);
            }
        }

        if ((mode == 10 && followPlayer || screenState == 1 || mode == 20 || screenState == 21) && mode != 20) {
            // Scenery tiles are 16 pixels wide and scroll at a quarter of the world speed. They
            // wrap over gaugeMax[2] tiles, and gaugeMax[2] must be nonzero.
            int tileScroll = (scrollOffset >> 2) % (16 * gaugeMax[2]);
            for (int tile = 0; tile < gaugeMax[2]; ++tile) {
                laneX[tile] = -tileScroll + tile * 16;
                // Keeps each tile inside -16..16 * (gaugeMax[2] - 1). laneX is reused for this, so
                // its lane values from above are overwritten from here on.
                if (laneX[tile] > 16 * (gaugeMax[2] - 1)) {
                    laneX[tile] -= gaugeMax[2] * 16;
                } else if (laneX[tile] < -16) {
                    laneX[tile] += gaugeMax[2] * 16;
                }

                switch (stage) {
                    case 0:
                    case 1:
                    case 2:
                        // The clip is one tile wide. The strip is drawn twice, the second copy one
                        // image width to the right, so a tile whose slot falls past the strip's
                        // end still shows art.
                        graphics.setClip(laneX[tile], roadLine - 12 + 1 - 5 - 15, 16, 59);
                        graphics.drawImage(flameImages[3], laneX[tile] - slotType[tile] * 16, roadLine - 12 + 1 - 5 - 17 - 10, 20);
                        graphics.drawImage(flameImages[3], flameImages[3].getWidth() + laneX[tile] - slotType[tile] * 16, roadLine - 12 + 1 - 5 - 17 - 10,
                                20);
                        graphics.setClip(0, 0, 240, 290);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        {
                            this.drawImageRegion(graphics, cursorImage2, laneX[tile], roadLine - 14 + 2 + 9 - 20, 28 + slotType[tile] * 16, 1, 16, 20);
                            // Every third tile carries a stacked post.
                            if (slotType[tile] % 3 == 0 && stage != 3) {
                                this.drawImageRegion(graphics, cursorImage2, laneX[tile], roadLine - 14 + 2 + 9 - 17 - 20, 0, 0, 15, 20);
                                this.drawImageRegion(graphics, cursorImage2, laneX[tile] + 1, roadLine - 14 + 2 + 9 - 37 - 20, 15, 0, 13, 20);
                                this.drawImageRegion(graphics, cursorImage2, laneX[tile] + 1, roadLine - 14 + 2 + 9 - 57 - 20, 15, 0, 13, 20);
                                this.drawImageRegion(graphics, cursorImage2, laneX[tile] + 1, roadLine - 14 + 2 + 9 - 77 - 20, 15, 0, 13, 20);
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            return;
        }
    }

    /**
     * Shadow art and offset depend on the stage group. Stages outside 0..8 draw no shadow.
     */
    private void drawShadow(Graphics graphics, int x, int y) {
        if (stage <= 2) {
            this.drawImageRegion(graphics, shadowImage, x + 10, y + 5, 0, 0, 18, 12);
        }

        if (stage >= 3 && stage <= 5) {
            this.drawImageRegion(graphics, shadowImage, x - 10, y - 3, 39, 0, 15, 12);
        }

        if (stage >= 6 && stage <= 8) {
            this.drawImageRegion(graphics, shadowImage, x - 15, y - 12, 19, 0, 19, 12);
        }
    }

    /**
     * Draws white outlines under both cars of each lane, then the lane line in dark green.
     */
    private void drawCarOutlines(Graphics graphics) {
        for (int lane = 0; lane < 5; ++lane) {
            graphics.setColor(16777215);
            int left = lerp(laneX[lane], laneXFar[lane], carSpeeds[lane]);
            int top = lerp(roadLine + 3, 290, carSpeeds[lane]) - 4;
            // Cars near the horizon get the small outline.
            if (top < horizonLine + 23) {
                top += 9;
                graphics.drawLine(left + 1, top, left + 18, top);
                graphics.drawLine(left, top + 1, left + 19, top + 1);
            } else {
                top += 5;
                graphics.drawLine(left + 1, top, left + 34, top);
                graphics.drawLine(left + 1, top + 1, left + 34, top + 1);
                graphics.drawLine(left, top + 2, left + 35, top + 2);
                graphics.drawLine(left, top + 3, left + 35, top + 3);
            }

            int farLeft = lerp(laneX[lane], laneXFar[lane], carSpeeds[lane + 5]);
            int farTop = lerp(roadLine + 3, 290, carSpeeds[lane + 5]) - 4;
            if (farTop < horizonLine + 23) {
                farTop += 9;
                graphics.drawLine(farLeft + 1, farTop, farLeft + 18, farTop);
                graphics.drawLine(farLeft, farTop + 1, farLeft + 19, farTop + 1);
            } else {
                farTop += 5;
                graphics.drawLine(farLeft + 1, farTop, farLeft + 34, farTop);
                graphics.drawLine(farLeft + 1, farTop + 1, farLeft + 34, farTop + 1);
                graphics.drawLine(farLeft, farTop + 2, farLeft + 35, farTop + 2);
                graphics.drawLine(farLeft, farTop + 3, farLeft + 35, farTop + 3);
            }

            graphics.setColor(32, 96, 32);
            graphics.drawLine(laneXFar[lane], 0, laneX[lane], 20);
            graphics.drawLine(laneX[lane], 20, laneX[lane], roadLine + 3);
            graphics.drawLine(laneX[lane], roadLine + 3, laneXFar[lane], 290);
        }
    }

    /**
     * Frames 5 and 19 draw nothing. Frames 20 and up draw the swing pose, which is built from
     * sprites 37 and 18 plus a signal.
     */
    private void drawHero(Graphics graphics, int x, int y, int frame, int facing, int variant) {
        int spriteIndex = frame;
        // Frames above 5 move down by one sprite index, and frames above 18 by one more. For
        // example, frame 20 maps to sprite 18.
        if (frame != 5 && frame != 19) {
            // Frames 5 and 19 have no sprite, so later sprites are shifted down.
            if (frame > 5) {
                spriteIndex--;
            }

            if (frame > 18) {
                spriteIndex--;
            }

            int swingFrame = this.frameCounter;
            // Clamped to 9 so swingFrame + 10 stays inside the 20 rows of swingOffsets.
            if (swingFrame > 9) {
                swingFrame = 9;
            }

            this.debugValue = frame;
            // anchors is rebuilt on every call, so mirroring a row below never carries over to
            // later calls.
            int[][] anchors = {{18, 37}, {11, 35}, {10, 36}, {13, 35}, {10, 37}, {19, 37}, {18, 46}, {19, 46}, {17, 45},
                    {18, 42}, {18, 44}, {14, 34}, {17, 38}, {17, 37}, {19, 54}, {23, 53}, {21, 65}, {20, 40}, {17, 64},
                    {24, 36}, {17, 45}, {17, 45}};
            int[][] swingOffsets = {{8, 1}, {14, -3}, {21, 3}, {25, 9}, {29, 15}, {31, 20}, {34, 17}, {37, 20}, {37, 20},
                    {37, 20}, {2, 6}, {8, -1}, {8, -3}, {14, -3}, {21, 3}, {25, 9}, {29, 15}, {31, 17}, {34, 17},
                    {37, 20}};
            // For the mirrored half, the x anchor is measured from the other side of the
            // half-width frame, which is width/2 + 1 wide.
            if (facing == 1 && frame < 20) {
                anchors[frame][0] = spriteImages[spriteIndex].getWidth() / 2 + 1 - anchors[frame][0];
            }

            int left = x - anchors[frame][0];
            int top = y - anchors[frame][1];
            if (frame < 21) {
                if (facing == 0) {
                    if (frame >= 20) {
                        this.drawSignal(graphics, left + 15 - swingOffsets[swingFrame][0], top + 45, 0);
                        this.drawImageAligned(graphics, spriteImages[37], left - swingOffsets[swingFrame + 10][0], top + swingOffsets[swingFrame + 10][1], 0);
                        this.drawImageAligned(graphics, spriteImages[18], left - swingOffsets[swingFrame][0], top + swingOffsets[swingFrame][1], 0);
                    } else {
                        // Each variant holds 19 body sprites, so variant v starts at index 19 * v.
                        this.drawImageAligned(graphics, spriteImages[variant * 19 + spriteIndex], left, top, 0);
                    }
                } else if (facing == 1) {
                    if (frame >= 20) {
                        this.drawSignal(graphics, left + 30 + swingOffsets[swingFrame][0], top + 45, 0);
                        this.drawImageAligned(graphics, spriteImages[37], left + swingOffsets[swingFrame + 10][0], top + swingOffsets[swingFrame + 10][1], 1);
                        this.drawImageAligned(graphics, spriteImages[18], left + swingOffsets[swingFrame][0], top + swingOffsets[swingFrame][1], 1);
                    } else {
                        this.drawImageAligned(graphics, spriteImages[variant * 19 + spriteIndex], left, top, 1);
                    }
                }
            } else if (facing == 0) {
                this.drawSignal(graphics, left + 15 - 37, top + 45, 0);
                this.drawImageAligned(graphics, spriteImages[18], left - 37, top + 20, 0);
            } else if (facing == 1) {
                this.drawSignal(graphics, left + 30 + 37, top + 45, 0);
                this.drawImageAligned(graphics, spriteImages[18], left + 37, top + 20, 1);
            }
            return;
        }
    }

    /**
     * Poses 1..5 map to anchor rows 0..3 and 4, and pose 0 maps to row 4. Each variant holds 5
     * sprites.
     */
    private void drawEnemyTypes31To33(Graphics graphics, int x, int y, int pose, int facing, int variant, boolean cull) {
        int[][] anchors = {{11, 27}, {13, 28}, {13, 26}, {16, 12}, {9, 26}, {10, 26}};
        if (pose == 0) {
            pose = 4;
        } else {
            pose--;
        }

        int spriteIndex = variant * 5 + pose;
        if (facing == 1) {
            anchors[pose][0] = cursorImagesB[spriteIndex].getWidth() / 2 + 1 - anchors[pose][0];
        }

        int left = x - anchors[pose][0];
        int top = y - anchors[pose][1];
        // When culling is on, sprites fully off the 240-wide view are skipped. The 31-pixel left
        // margin allows for the sprite width.
        if (cull && (left > 240 || left < -31)) {
            return;
        }

        if (facing == 0) {
            this.drawImageAligned(graphics, cursorImagesB[spriteIndex], left, top, 0);
        } else if (facing == 1) {
            this.drawImageAligned(graphics, cursorImagesB[spriteIndex], left, top, 1);
        }
    }

    private void drawEnemyTypes34To36(Graphics graphics, int x, int y, int pose, int facing, int variant) {
        int shift = 0;
        int spriteIndex = variant * 5 + pose;
        int[][] anchors = {{13, 34}, {16, 31}, {16, 31}, {17, 37}, {21, 26}};
        if (facing == 1) {
            anchors[pose][0] = badgeSprites[spriteIndex].getWidth() / 2 + 1 - anchors[pose][0];
        }

        int left = x - anchors[pose][0];
        int top = y - anchors[pose][1];
        // Skipped when fully off screen, with a 43-pixel left margin for the sprite width.
        if (left <= 240 && left >= -43) {
            if (facing == 0) {
                this.drawImageAligned(graphics, badgeSprites[spriteIndex], left - shift, top, 0);
            } else if (facing == 1) {
                this.drawImageAligned(graphics, badgeSprites[spriteIndex], left + shift, top, 1);
            }
            return;
        }
    }

    private void drawEnemyTypes37To39(Graphics graphics, int x, int y, int pose, int facing, int variant) {
        // Each variant holds 9 sprites in fontImages. The pose must be 0..8 before anchors is
        // indexed.
        int spriteIndex = variant * 9 + pose;
        int[][] anchors = {{17, 37}, {18, 36}, {19, 36}, {19, 43}, {21, 23}, {16, 45}, {17, 33}, {23, 45}, {18, 33}};
        if (facing == 1) {
            anchors[pose][0] = fontImages[spriteIndex].getWidth() / 2 + 1 - anchors[pose][0];
        }

        int left = x - anchors[pose][0];
        int top = y - anchors[pose][1];
        if (pose > 8) {
            return;
        }

        // Skipped when fully off screen, with a 54-pixel left margin for the sprite width.
        if (left <= 240 && left >= -54) {
            if (facing == 0) {
                this.drawImageAligned(graphics, fontImages[spriteIndex], left, top, 0);
            } else if (facing == 1) {
                this.drawImageAligned(graphics, fontImages[spriteIndex], left, top, 1);
            }
            return;
        }
    }

    /**
     * A positive state selects frame 4, but the active unit's action 950 overrides this with frame
     * 3.
     */
    private void drawBossType20(Graphics graphics, int x, int y, int state, int facing) {
        int frame = 0;
        if (state > 0) {
            frame = 4;
        }

        if (actions[activeUnitIndex[0]] == 950) {
            frame = 3;
        }

        if (facing == 0) {
            this.drawImageAligned(graphics, hudImages[frame], x - 29 - 8 * facing, y - 38, 0);
        } else {
            this.drawImageAligned(graphics, hudImages[frame], x - 29 - 8 * facing, y - 38, 1);
        }

        // On screen states 30 and 31 only the body is drawn. Otherwise state 0 adds an exhaust
        // that alternates between two shapes on odd and even frames.
        if (screenState != 30 && screenState != 31) {
            if (state == 0) {
                if (frameCounter % 2 > 0) {
                    this.drawImageRegion(graphics, hudImages[1], x - 22 - 4 * facing, y - 6, 0, facing * 7, -1, 7);
                } else {
                    this.drawImageRegion(graphics, hudImages[1], x - 24, y - 4, 0, facing * 4 + 14, -1, 4);
                }
            }
            return;
        }
    }

    /**
     * The bubble bobs up one pixel on odd frames. The icon sprite sits at bubbleImages[icon * 4],
     * so icon must keep that index under 5.
     */
    private void drawBubble(Graphics graphics, int x, int y, int icon, int facing) {
        int nFrameIndex = this.frameCounter % 2;
        if (facing == 0) {
            this.drawImageAligned(graphics, bubbleImages[1 + nFrameIndex], x, y - 72 - nFrameIndex, 0);
        } else {
            this.drawImageAligned(graphics, bubbleImages[1 + nFrameIndex], x - 63, y - 72 - nFrameIndex, 1);
        }

        if (facing == 0) {
            this.drawImageAligned(graphics, bubbleImages[icon * 4], x, y - 49 - 17, 0);
        } else {
            this.drawImageAligned(graphics, bubbleImages[icon * 4], x - 51, y - 49 - 17, 1);
        }
    }

    private void drawFlag(Graphics graphics, int x, int y, int pose) {
        int[][] sources = {{0, 0}, {3, 0}, {7, 0}, {17, 0}, {20, 38}};
        int[][] sizes = {{3, 40}, {4, 47}, {10, 40}, {13, 39}, {10, 21}};
        int[][] anchors = {{1, 39}, {1, 46}, {6, 39}, {3, 38}, {6, 20}};
        int left = x - anchors[pose][0];
        int top = y - anchors[pose][1];
        this.drawImageRegion(graphics, bubbleImages[3], left, top, sources[pose][0], sources[pose][1], sizes[pose][0], sizes[pose][1]);
    }

    private void drawIcon(Graphics graphics, int x, int y, int icon, int facing) {
        int[][] anchors = {{7, 8}, {11, 11}, {17, 16}, {16, 16}};
        int left = x - anchors[icon][0];
        int top = y - anchors[icon][1];
        if (facing == 0) {
            this.drawImageAligned(graphics, flameImages[4 + icon], left, top, 0);
        } else {
            this.drawImageAligned(graphics, flameImages[4 + icon], left, top, 1);
        }
    }

    private void drawBadge(Graphics graphics, int x, int y, int badge, int facing) {
        int[][] sources = {{0, 0}, {9, 0}, {20, 0}, {31, 0}, {31, 6}, {0, 5}, {0, 48}};
        int[][] sizes = {{9, 5}, {11, 11}, {11, 11}, {6, 6}, {6, 6}, {6, 6}, {15, 6}};
        int[][] anchors = {{4, 2}, {5, 6}, {5, 6}, {2, 3}, {2, 3}, {2, 3}, {5, 2}};
        // Mirrored badges measure the x anchor from the right edge of the region. Source y moves
        // down 12 rows for the mirrored art, or 6 for badge 6.
        if (facing == 1) {
            anchors[badge][0] = sizes[badge][0] - anchors[badge][0];
        }

        int left = x - anchors[badge][0];
        int top = y - anchors[badge][1];
        if (badge == 6) {
            this.drawImageRegion(graphics, bubbleImages[3], left, top, sources[badge][0], sources[badge][1] + facing * 6, sizes[badge][0], sizes[badge][1]);
        } else {
            this.drawImageRegion(graphics, hudImages[2], left, top, sources[badge][0], sources[badge][1] + facing * 12, sizes[badge][0], sizes[badge][1]);
        }
    }

    private void drawSignal(Graphics graphics, int x, int y, int size) {
        int[] sourceX = {0, 27, 43};
        int[][] sizes = {{27, 8}, {16, 5}, {10, 4}};
        int[][] anchors = {{14, 4}, {8, 3}, {5, 2}};
        int left = x - anchors[size][0];
        int top = y - anchors[size][1];
        // This tests the index itself, not a unit type. Active index 25 shifts the signal by (20,
        // 35).
        if (activeUnitIndex[0] == 25) {
            left += 20;
            top += 35;
        }

        this.drawImageRegion(graphics, cloudImages[1], left, top, sourceX[size], 18, sizes[size][0], sizes[size][1]);
    }

    // Draws the left or right half of a two-frame image strip.
    private void drawImageAligned(Graphics graphics, Image image, int x, int y, int half) {
        int nPivotX = image.getWidth() / 2;
        int height = image.getHeight();
        if (half == 0) {
            this.drawImageRegion(graphics, image, x, y, 0, 0, nPivotX + 1, height);
        } else {
            this.drawImageRegion(graphics, image, x, y, nPivotX, 0, nPivotX + 1, height);
        }
    }

	/**
	 * Draws one frame of the credits scroll; each call moves the background by 2 and the text
	 * block up by 1 pixel, so the scroll speed is tied to the frame rate.
	 */
	private void drawCredits(Graphics g) {
		// スタッフロール画面の描画と遷移判定を担当する。
		int index = -1;
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		clearBackground(g);
		scrollOffset += 2;
		this.posX[0] += 2;
		drawScene(g);
		this.animState[2] = 0;
		// Draws lineCount lines taken from currentText2, split on "&"; currentText2 must hold at least lineCount "&"
		// markers, or indexOf returns -1 and substring throws.
		while (this.animState[2] < this.lineCount) {
			// animState[1] is the top y of the text block and animState[2] is the line
			// counter; line n sits at top + n * 15, for example top 200 gives line 3 at y 245.
			this.animState[3] = this.animState[1] + this.animState[2] * LINE_STEP;
			int y = this.animState[3];
			int c;
			// Colour bands by y: 58 to 203 is white, 29 to 57 and 204 to 243 are lighter gray, and
			// anything else is darker gray, so lines fade near the edges.
			if ((y >= 29) && (y <= 243)) {
				if ((y >= 58) && (y <= 203))
					c = 16777215;
				else
					c = 13158600;
			}
			else
				c = 9408399;
			// Lines at or above -15 are off screen; the cursor must still step past their "&" so
			// later lines take the right text.
			if (y > -LINE_STEP) {
				g.setColor(c);
				String t = this.currentText2;
				index++;
				int start = index;
				index = this.currentText2.indexOf("&", index);
				g.drawString(t.substring(start, index), 120,
						y + this.yOffset + 4, 17);
			}
			else {
				index++;
				index = this.currentText2.indexOf("&", index);
			}
			this.animState[2]++;
		}
		this.animState[1] -= 1;
		// animState[3] holds the y of the last line drawn; once it goes below 0 the whole
		// block has left the screen and the state changes.
		if (this.animState[3] < 0) {
			this.animState[4] = 26;
			// 状態を切り替える。
			changeState(1, 16);
		}
	}

	/**
	 * Renders the current stage's scenery into the off-screen image backBuffer, which is later copied
	 * into the intro panel; backBuffer must be at least bufferHeight pixels high.
	 */
	private void drawStageBackground() {
		// ステージ背景をバッファに描画する。
		Graphics g = this.backBuffer.getGraphics();
		// The clip is 360 wide, wider than the 240 screen, because stages 6 to 8 lay scenery out
		// to x 360 for a panned view.
		g.setClip(0, 0, 360, this.bufferHeight);

		switch (this.stage) {
			case 0: case 1: case 2: case 3: case 4:
			case 999:
				int biome = 9;
				int tmpX = 0;
				// Only stages 0 and 3 use tile sheet 0; every other stage in this group uses sheet
				// 9.
				if (this.stage % 3 == 0) {
					biome = 0;
				}
				int bwcx = this.flameImages[1].getWidth();
				if (this.stage == 2) {
					tmpX = 56;
				}
				if (this.stage < 3) {
					g.setColor(222, 148, 0);
				}
				else {
					g.setColor(182, 73, 0);
				}
				g.fillRect(0, 0, 240, this.bufferHeight);
				if (biome == 0) {
					g.setColor(36, 219, 255);
				}
				else {
					g.setColor(255, 109, 0);
				}
				g.fillRect(0, 0, 240, 65);
				g.drawImage(this.flameImages[biome], 0, 0, 20);
				g.drawImage(this.flameImages[biome], this.flameImages[biome].getWidth(),
						0, 20);
				g.drawImage(this.flameImages[biome],
						this.flameImages[biome].getWidth() * 2, 0, 20);
				g.drawImage(this.flameImages[biome],
						this.flameImages[biome].getWidth() * 2, 0, 20);
				g.drawImage(this.flameImages[biome], 176, 0, 20);
				drawImageRegion(g, this.flameImages[biome], 66, 32, 44, 17, 20, 9);
				drawImageRegion(g, this.flameImages[biome], 86, 32, 0, 17, 40, 11);
				if (this.stage == 2) {
					g.drawImage(this.flameImages[1], 37, 45, 20);
				}
				g.drawImage(this.flameImages[1], tmpX, 45, 20);
				// Fills x from bwcx to 119 one column at a time, reading the tile's columns right
				// to left, which mirrors the tile; for example with bwcx 72 the column at k = 72
				// reads source column 71.
				for (int k = bwcx; k < 120; k++) {
					drawImageRegion(g, this.flameImages[1], tmpX + k, 45,
							bwcx * 2 - 1 - k, 0, 1, 39);
				}
				g.drawImage(this.flameImages[1], tmpX + 120, 45, 20);
				// Transform 2 in drawRegion is a horizontal mirror, so the right half repeats the
				// left half flipped.
				g.drawRegion(this.flameImages[1], 0, 0, 72, 39, 2, tmpX + 120 + 72,
						45, 0);
				if (0 < this.stage && this.stage < 3) {
					if (this.stage == 2) {
						g.drawImage(this.flameImages[2], 48,
								67 - this.stage * 21 + 19, 20);
					}
					g.drawImage(this.flameImages[2], 0, 67 - this.stage * 21,
							20);
				}
				if (this.stage == 3) {
					g.drawImage(this.flameImages[3], 0, 73, 20);
					g.drawImage(this.flameImages[3], this.flameImages[3].getWidth(), 73, 20);
					g.drawImage(this.flameImages[3],
							this.flameImages[3].getWidth() * 2, 73, 20);
				}
				if (this.stage == 4) {
					g.setColor(16777215);
				}
				break;
			case 5:
				int y = 30;
				for (int i = 0; i < 8; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, y, 45, 0, 30, -1);
					// Copies rows 51 down to 14 one pixel high, row j going to y 51 - j, so the
					// strip appears vertically flipped at the top of the buffer.
					for (int j = 51; j > 13; j--) {
						drawImageRegion(g, this.stage3Tiles[0], i * 30, 51 - j, 45, j,
								30, 1);
					}
				}
				drawImageRegion(g, this.stage3Tiles[0], 240, y, 45, 0, 30, -1);
				for (int i = 51; i > 13; i--) {
					drawImageRegion(g, this.stage3Tiles[0], 240, 51 - i, 45, i, 30, 1);
				}
				break;
			case 6:
				g.setColor(219, 219, 171);
				g.fillRect(0, 0, 360, this.bufferHeight);
				for (int i = 0; i < 12; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, 0, 45, 0, 30, -1);
				}
				drawImageRegion(g, this.stage3Tiles[0], 120, 0, 45, 0, 30, -1);
				drawImageRegion(g, this.stage3Tiles[0], 10, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 63, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 156, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 247, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 300, 0, 0, 0, 45, -1);
				// Offsets the foreground by 25 pixels; it is undone at the end of the case, so any
				// break added before that point would leave backBuffer's Graphics shifted.
				g.translate(0, 25);
				drawImageRegion(g, this.stage3Tiles[2], 48, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 132, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 224, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 285, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 110, 21, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 202, 21, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 33, 45, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 73, 35, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 147, 45, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 233, 46, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 266, 39, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 335, 40, 6, 31, 18, 6);
				// Draws the trees mirrored one column at a time, with columns 29 to 0 mapped onto
				// 30 destination columns.
				for (int i = 0; i < 30; i++) {
					drawImageRegion(g, this.cursorImagesB[3], 3 + i, 33,
							29 - i, 0, 1, -1);
					drawImageRegion(g, this.cursorImagesB[8], 255 + i, 25,
							29 - i, 0, 1, -1);
					drawImageRegion(g, this.cursorImagesB[3], 312 + i, 29,
							29 - i, 0, 1, -1);
				}
				// Resets the clip, since drawImageRegion may have narrowed it.
				g.setClip(0, 0, 360, this.bufferHeight);
				drawImageAligned(g, this.cursorImagesB[8], 75, 26, 0);
				drawImageAligned(g, this.cursorImagesB[3], 158, 34, 0);
				drawImageAligned(g, this.cursorImagesB[3], 243, 34, 0);
				g.translate(0, -25);
				break;
			case 7:
				g.setColor(219, 219, 171);
				g.fillRect(0, 0, 360, this.bufferHeight);
				for (int i = 0; i < 12; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, 0, 45, 0, 30, -1);
				}
				drawImageRegion(g, this.stage3Tiles[0], 120, 0, 45, 0, 30, -1);
				drawImageRegion(g, this.stage3Tiles[0], 86, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 242, 0, 0, 0, 45, -1);
				g.translate(0, 25);
				drawImageRegion(g, this.stage3Tiles[2], 50, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 195, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 219, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 285, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 2, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 173, 26, 0, 0, 24, 24);
				for (int i = 0; i < 5; i++) {
					drawImageRegion(g, this.stage3Tiles[2], 26 + i * 5, 34,
							0, 24, 5, 16);
				}
				drawImageRegion(g, this.stage3Tiles[1], 27, -9, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 309, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 334, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[2], 105, 42, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 154, 44, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 244, 38, 6, 31, 18, 6);
				for (int i = 0; i < 30; i++) {
					drawImageRegion(g, this.cursorImagesB[8], 77 + i, 34,
							29 - i, 0, 1, -1);
					drawImageRegion(g, this.cursorImagesB[8], 134 + i, 33,
							29 - i, 0, 1, -1);
				}
				g.setClip(0, 0, 360, this.bufferHeight);
				drawImageAligned(g, this.cursorImagesB[8], 92, 26, 0);
				drawImageAligned(g, this.cursorImagesB[8], 253, 24, 0);
				g.translate(0, -25);
				break;
			case 8:
				g.setColor(219, 219, 171);
				g.fillRect(0, 0, 360, this.bufferHeight);
				for (int i = 0; i < 12; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, 0, 45, 0, 30, -1);
				}
				drawImageRegion(g, this.stage3Tiles[0], 120, 0, 45, 0, 30, -1);
				g.translate(0, 25);
				drawImageRegion(g, this.stage3Tiles[2], 36, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 133, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 222, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 322, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], -12, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 111, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 200, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 346, 26, 0, 0, 24, 24);
				for (int i = 0; i < 5; i++) {
					drawImageRegion(g, this.stage3Tiles[2], 10 + i * 5, 34,
							0, 24, 5, 16);
				}
				drawImageRegion(g, this.stage3Tiles[1], -12, -8, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 13, -8, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 60, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 247, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 297, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 347, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 348, -8, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 85, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 272, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[3], 157, 0, 0, 0, 22, -1);
				for (int i = 0; i < 22; i++) {
					drawImageRegion(g, this.stage3Tiles[3], 179 + i, 0, 21 - i, 0, 1,
							-1);
				}
				g.translate(0, -25);
				break;
		}
	}

	/**
	 * Draws the stage intro screen or the final result screen. Stage 999 is the results roll, and
	 * mode 20 shows only the four-digit number.
	 */
	private void drawStageOverlay(Graphics g) {
		// ステージ紹介画面の描画と遷移判定を担当する。
		int index = -1;
		clearBackground(g);
		if (this.mode == 20) {
			// Gives one number per level and fallbackLevel, for example level 2 at fallbackLevel 1 gives
			// 12. The digits are written out one at a time, so only values below 10000 display
			// correctly.
			int score = this.highScore + this.fallbackLevel * 9 + 1;
			g.setColor(16767744);
			// textTable is shared by all instances and must be filled before drawing; indexes 38 to 94
			// are read here.
			g.drawString(this.textTable[38], 88, 94 - (this.lineHeight + 5), 17);
			drawDigit(g, 75, 95, score / 1000, 2);
			drawDigit(g, 82, 95, score / 100 % 10, 2);
			drawDigit(g, 89, 95, score % 100 / 10, 2);
			drawDigit(g, 96, 95, score % 10, 2);
		}
		else {
			g.setColor(216, 32, 32);
			g.fillRect(4, 16, 233, 92);
			g.setColor(162, 24, 24);
			g.drawLine(5, 106, 234, 106);
			g.drawLine(235, 18, 235, 106);
			g.setColor(108, 16, 16);
			g.drawLine(4, 15, 236, 15);
			g.drawLine(3, 16, 3, 62);
			switch (this.stage) {
				case 0: case 1: case 2: case 999:
					g.setColor(16767744);
					if (this.stage == 999) {
						g.drawString(this.textTable[75], 120, 0, 17);
					}
					else {
						String stage = " 1-A";
						if (this.stage == 1) {
							stage = " 1-B";
						}
						if (this.stage == 2) {
							stage = " 1-C";
						}
						g.drawString(this.textTable[74] + stage, 120, 0, 17);
					}
					// Limits drawing to the panel's inner area so backBuffer, which can be up to 360
					// wide, cannot spill outside the frame.
					g.setClip(5, 17, 230, 89);
					g.drawImage(this.backBuffer, 5, 17, 20);
					g.drawImage(this.flameImages[3], 5, 72, 20);
					g.drawImage(this.flameImages[3],
							5 + this.flameImages[3].getWidth(), 72, 20);
					g.drawImage(this.flameImages[3],
							5 + this.flameImages[3].getWidth() * 2, 72, 20);
					g.setClip(0, 0, 240, 290);
					if (this.stage < 999) {
						drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
						drawEnemyTypes31To33(g, 148, 104, 0, 1, 0, false);
					}
					break;
				case 3: case 4: case 5:
					String stage2 = " 2-A";
					if (this.stage == 4) {
						stage2 = " 2-B";
					}
					if (this.stage == 5) {
						stage2 = " 2-C";
					}
					g.setColor(16767744);
					g.drawString(this.textTable[74] + stage2, 120, 0, 17);
					g.setClip(5, 17, 230, 89);
					g.drawImage(this.backBuffer, 5, 17, 20);
					drawImageRegion(g, this.cursorImage2,
							5, 98, 28, 1, 48, 8);
					drawImageRegion(g, this.cursorImage2,
							53, 98, 28, 1, 48, 8);
					drawImageRegion(g, this.cursorImage2,
							101, 98, 28, 1, 14, 8);
					drawImageRegion(g, this.cursorImage2,
							101, 98, 28, 1, 48, 8);
					drawImageRegion(g, this.cursorImage2,
							149, 98, 28, 1, 22, 8);
					drawImageAligned(g, this.badgeSprites[0], 120, 55, 1);
					drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
					break;
				case 6: case 7: case 8:
					int st = 0;
					String str5 = " 3-A";
					if (this.stage == 7) {
						str5 = " 3-B";
					}
					if (this.stage == 8) {
						str5 = " 3-C";
						// Stage 3-C shifts the buffer 62 pixels left to show the part of the scene
						// drawn at larger x.
						st = 90;
						st -= 28;
					}
					g.setColor(16767744);
					g.drawString(this.textTable[74] + str5, 120, 0, 17);
					g.setClip(5, 17, 230, 89);
					g.drawImage(this.backBuffer, 5 - st, 17, 20);
					g.setClip(0, 0, 240, 290);
					g.setColor(219, 219, 171);
					// Fills a 5 pixel strip in the ground colour just below the copied buffer.
					g.fillRect(5, 17 + this.bufferHeight, 230, 5);
					break;
			}
			if (this.stage == 999) {
				// While the roll is still moving, scatters 10 random icons near the top each
				// frame.
				if (this.animState[6] > -319) {
					for (int i = 0; i < 10; i++) {
						drawIcon(g, randomInt(3, 240),
								randomInt(12, 45) + 45,
								randomInt(0, 4), 0);
					}
				}
				// Scrolls the results up 4 pixels per frame and stops at -319, then sets
				// animState[4] to 0.
				this.animState[6] -= 4;
				if (this.animState[6] < -319) {
					this.animState[6] = -319;
					this.animState[4] = 0;
				}
				g.setColor(16777215);
				// Same "&" line-splitting scheme as drawCredits; creditsText must hold at least helpWidth
				// markers.
				for (int i = 0; i < this.helpWidth; i++) {
					this.animState[3] = this.animState[6] - 10 +
							i * LINE_STEP;
					// Lines at or above y 109 would overlap the panel, so they are skipped, though
					// their text is still stepped past.
					if (this.animState[3] > 109) {
						String t = this.creditsText;
						index++;
						int start = index;
						index = this.creditsText.indexOf("&",
								index);
						g.drawString(t.substring(start, index), 120,
								this.animState[3] + this.yOffset, 17);
					}
					else {
						index++;
						index = this.creditsText.indexOf("&",
								index);
					}
				}
				// Each later block is placed a fixed number of 15-pixel rows below the last text
				// line and drawn only once it passes below y 109.
				if (this.animState[3] + 4 * LINE_STEP > 109) {
					g.drawString(this.textTable[39], 10,
							this.animState[3] + 60, 20);
					for (int i = 0; i < 2; i++) {
						drawDigit(g, 91 + i * 7,
								this.animState[3] + 60 + 3, this.animState[9 + i], 2);
					}
				}
				int roundsRow = 6;
				if (this.animState[3] + roundsRow * LINE_STEP > 109) {
					g.drawString(this.textTable[55], 10,
							this.animState[3] + roundsRow * LINE_STEP, 20);
					// Shows only the last three digits of playerStats[1].
					int roundCount = this.playerStats[1];
					drawDigit(g, 118, this.animState[3] + roundsRow * LINE_STEP + 3, roundCount / 100 % 10, 2);
					drawDigit(g, 125, this.animState[3] + roundsRow * LINE_STEP + 3, roundCount % 100 / 10, 2);
					drawDigit(g, 132, this.animState[3] + roundsRow * LINE_STEP + 3, roundCount % 10, 2);
				}
				if (this.animState[3] + (roundsRow + 2) * LINE_STEP > 109) {
					g.drawString(this.textTable[42], 10,
							this.animState[3] + (roundsRow + 2) * LINE_STEP, 20);
					// Draws the nine values clock[3] to clock[11] as single digits.
					for (int c = 3; c < 12; c++) {
						drawDigit(g, 51 + c * 7 + 8,
								this.animState[3] + (roundsRow + 2) * LINE_STEP + 3, this.clock[c], 2);
					}
				}
				if (this.animState[3] + (roundsRow + 4) * LINE_STEP > 109) {
					int timeRowY = this.animState[3] + (roundsRow + 4) * LINE_STEP + 3;
					g.drawString(this.textTable[50], 10, timeRowY - 3, 20);
					// bonusValues[3] to bonusValues[6], then bonusValues[1] and bonusValues[2], are shown as digit pairs, with a
					// one-pixel separator drawn from cloudImages[1] at x 95 and 111.
					drawDigit(g, 81, timeRowY, this.bonusValues[3], 2);
					drawDigit(g, 88, timeRowY, this.bonusValues[4], 2);
					drawDigit(g, 97, timeRowY, this.bonusValues[5], 2);
					drawDigit(g, 104, timeRowY, this.bonusValues[6], 2);
					drawDigit(g, 113, timeRowY, this.bonusValues[1], 2);
					drawDigit(g, 120, timeRowY, this.bonusValues[2], 2);
					drawImageRegion(g, this.cloudImages[1], 95, timeRowY, 55, 53, 1, 5);
					drawImageRegion(g, this.cloudImages[1], 111, timeRowY, 55, 53, 1, 5);
				}
				if (this.animState[3] + (roundsRow + 6) * LINE_STEP > 109) {
					g.drawString(this.textTable[51], 10,
							this.animState[3] + (roundsRow + 6) * LINE_STEP, 20);
				}
				if (this.animState[3] + (roundsRow + 7) * LINE_STEP > 109) {
					for (int i = 0; i < 5; i++) {
						// Shows five slots, filled for each count below bonusValues[9] and empty for the
						// rest.
						if (this.bonusValues[9] > i) {
							drawImageRegion(g, this.backgroundImage, 57 + i * 13,
									this.animState[3] + (roundsRow + 7) * LINE_STEP, 40,
									67, 11, 11);
						}
						else {
							drawImageRegion(g, this.backgroundImage, 57 + i * 13,
									this.animState[3] + (roundsRow + 7) * LINE_STEP, 51,
									67, 11, 11);
						}
					}
				}
				if (this.animState[3] + (roundsRow + 9) * LINE_STEP > 109) {
					g.drawString(this.textTable[52], 10,
							this.animState[3] + (roundsRow + 9) * LINE_STEP, 20);
					drawDigit(g, 203, this.animState[3] + (roundsRow + 9) * LINE_STEP + 3, 0, 2);
					// The leading digit is always 0, so only bonusValues[9] % 10 shows; values above 9 are
					// cut down.
					drawDigit(g, 210, this.animState[3] + (roundsRow + 9) * LINE_STEP + 3, this.bonusValues[9] % 10, 2);
				}
				if (this.animState[3] + (roundsRow + 14) * LINE_STEP > 109) {
					g.drawString(this.textTable[94], 120,
							this.animState[3] + (roundsRow + 14) * LINE_STEP, 17);
				}
				return;
			}
			g.setColor(16777215);
			// On the second try at stage 6, an extra line from textTable[70] is shown below the wrapped
			// text.
			if (this.stage == 6 && this.kills == 1) {
				// 説明文を描画する。
				drawWrappedText(g, this.creditsText, this.helpWidth, 2, 110,
						this.lineHeight + 2, 20);
				g.drawString(this.textTable[70], 2,
						110 + this.helpWidth * (this.lineHeight + 2), 20);
			}
			else {
				// 説明文を描画する。
				drawWrappedText(g, this.creditsText, this.helpWidth, 2, 110,
						this.lineHeight + 2, 20);
			}
			if (this.stage == 6) {
				if (this.kills == 0) {
					drawImageAligned(g, this.spriteImages[0], 30, 65, 0);
				}
				else {
					drawEnemyTypes37To39(g, 195, 91, 7,
							1, 0);
					drawImageAligned(g, this.spriteImages[13], 10, 25, 0);
				}
			}
			if (this.stage == 7) {
				int hase = 0;
				if (this.kills < 3) {
					int joker = 0;
					if (this.kills == 2) {
						// On the third try the tile shifts by 0 or 1 pixel every two frames, which
						// makes it shake.
						joker = this.frameCounter % 4 / 2;
					}
					drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
					drawImageRegion(g, this.stage3Tiles[1], 200 + joker,
							56 + hase, 0, hase, 25, 50 - hase);
				}
				else {
					drawImageRegion(g, this.stage3Tiles[1], 200, 56 + hase,
							25, hase, 25, 50 - hase);
					drawImageAligned(g, this.spriteImages[12], 155, 65, 0);
				}
			}
			if (this.stage == 8) {
				drawImageRegion(g, this.buttonImages[0], 111,
						17 + 32 - 10, 0, 0, 25, 31);
				drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
				g.drawImage(this.cursorImage, 215, 61, 20);
			}
		}
	}

    /**
     * Paints every active entity for one frame, then any effect overlay each entity has, then the
     * stage burst. It writes state as it paints: it sorts drawOrder, counts hitCounts down,
     * moves type 23 entities, sets carDelay for type 20 and carLife[0], and advances some
     * actions values. Painting the same frame twice therefore changes the game.
     */
    private void paintEntities(Graphics graphics)
    {
        int x = 0;
        int y = 0;
        int drawY = 0;
        int showBurst = 0;

        // Screens 7 and 25 skip the depth sort. They draw slot 0 at a fixed x of 120 and a y taken
        // from baseY, so the positions in posX and posY are not used there.
        if(screenState != 7 && screenState != 25)
        {
            // sort the draw order by y so that nearer entities are painted last
            for(int i = 0; i < entityCount + 1; i++)
                for(int j = i + 1; j < entityCount + 2; j++)
                    if(posY[drawOrder[i]] > posY[drawOrder[j]])
                    {
                        int swap = drawOrder[i];
                        drawOrder[i] = drawOrder[j];
                        drawOrder[j] = swap;
                    }
        }
        else
        {
            x = 120;
            // For example, with baseY = 100 the entity is drawn at y = 147. drawY matches y
            // because no height is taken off on this path.
            y = baseY + 57 - 10;
            drawY = y;
            // The burst is only flagged here and is drawn after the entity loop, so it lands on
            // top of everything. Each stage has its own trigger value in actions[0]. Stage
            // indexes outside 0 to 5 never show it.
            switch(cursorThree)
            {
            case 0:
            	if(actions[0] == 70)
	        		showBurst = 1;
            	break;
            case 1:
            	if(actions[0] == 53)
	        		showBurst = 1;
            	break;
            case 2:
            	if(actions[0] == 43)
	        		showBurst = 1;
                break;
            case 3:
            	if(actions[0] == 35)
	        		showBurst = 1;
                break;
            case 4:
            	if(actions[0] == 21)
	        		showBurst = 1;
            	break;
    		case 5:
    			if(actions[0] == 54)
	        		showBurst = 1;
            	break;
            default:
                break;
            }
            // The extra entity sits in slot entityCount + 2, just past the slots the main loop
            // draws. A negative pose hides it.
            if(screenState == 7 && (cursorThree == 2 || cursorThree == 3) && animFrames[entityCount + 2] >= 0)
            {
                if(actions[entityCount + 2] != 31 && actions[0] != 43)
                    if(carDelay[entityCount + 2] > 0)
                        drawSignal(graphics, x - 30, y, 2);
                    else
                        drawSignal(graphics, x - 30, y, 1);
                // Most branches swap between pose 3 and pose 4 at different offsets once carLife
                // passes a threshold. Any state not listed falls back to drawing the slot's own
                // pose.
                switch(actions[entityCount + 2])
                {
                case 31:
                    if(actions[0] == 35)
                    {
                        if(carLife[0] >= 4)
                            drawEnemyTypes31To33(graphics, x, y - 48, 4, 0, 0, true);
                        else
                            drawEnemyTypes31To33(graphics, x - 30, y - 10, 3, 0, 0, true);
                        // Breaking out here skips the general case-31 rule below. That rule would
                        // otherwise draw a second pose on top.
                        break;
                    }
                    if(animFrames[0] != 11 && carLife[entityCount + 2] <= 18)
                        drawEnemyTypes31To33(graphics, x, y - 40, 4, 0, 0, true);
                    else
                        drawEnemyTypes31To33(graphics, x - 30, y, 0, 0, 0, true);
                    break;

                case 41:
                case 42:
                    if(carLife[entityCount + 2] > 19)
                        drawEnemyTypes31To33(graphics, x - 30, y - 10, 3, 0, 0, true);
                    else
                        drawEnemyTypes31To33(graphics, x - 30, y, 4, 0, 0, true);
                    break;

                case 45:
                case 46:
                    if(carLife[entityCount + 2] > 14)
                        drawEnemyTypes31To33(graphics, x, y - 40, 4, 0, 0, true);
                    else
                    if(carLife[entityCount + 2] == 14)
                        drawEnemyTypes31To33(graphics, x + 5, y - 38, 4, 0, 0, true);
                    else
                        drawEnemyTypes31To33(graphics, x - 30, y - 10, 3, 0, 0, true);
                    break;

                case 97:
                    drawEnemyTypes31To33(graphics, x - 30, y, 4, 0, 0, true);
                    break;

                default:
                    drawEnemyTypes31To33(graphics, x - 30, y, animFrames[entityCount + 2], 0, 0, true);
                    break;
                }
            }
        }
        // The loop bound is entityCount + 2 slots, the same range the sort covers.
        for(int order = 0; order < entityCount + 2; order++)
        {
            int entity;
            // Screen 25, or a nonzero type in slot entityCount + 2, collapses the loop to one
            // pass. Setting order to entityCount + 2 ends the loop after that pass, and only slot
            // 0 is drawn.
            if(screenState != 25 && unitTypes[entityCount + 2] <= 0)
            {
                entity = drawOrder[order];
            } else
            {
                // only the entity in slot 0 is drawn
                entity = 0;
                order = entityCount + 2;
            }
            if(unitTypes[entity] == 0)
                continue;
            if(screenState != 7 && screenState != 25)
            {
                // In stage 8 while scrolling, entity 0 is pinned at baseX instead of its own
                // posX position. This happens when the special slot's state is 930, or when a
                // special slot is set and entity 0 has moved away from baseX.
                if(entity == 0 && stage == 8 && bonusTimer > 0 && (actions[activeUnitIndex[0]] == 930 || activeUnitIndex[0] != 0 && posX[0] != baseX))
                    x = baseX - scrollOffset;
                else
                    x = posX[entity] - scrollOffset;
                y = posY[entity] + heightOffset;
                // drawY lifts the sprite by its height above the ground, while y stays on the
                // ground. Shadows and signals use y; bodies use drawY.
                drawY = y - carDelay[entity];
            }
            if(entity == 0 && hitCounts[entity] > 0 && actions[entity] == 21)
            {
                if(facings[entity] == 2)
                    drawImageAligned(graphics, spriteImages[30], x + 20 + 10 - 17, drawY - 38, 1);
                else
                    drawImageAligned(graphics, spriteImages[30], x - 20 - 10 - 19, drawY - 38, 0);
                // This forces entity 0 to animation frame 6 for as long as the effect lasts. The
                // overwrite persists into the next update.
                carLife[entity] = 6;
                if(facings[entity] == 2)
                    drawImageAligned(graphics, spriteImages[30], x + 20 - 17, drawY - 38, 1);
                else
                    drawImageAligned(graphics, spriteImages[30], x - 20 - 19, drawY - 38, 0);
                // This decrement is separate from the one at the end of the loop. State 21
                // therefore spends 2 ticks of hitCounts per frame.
                hitCounts[entity]--;
            }
            int showArrow = 0;
            if(unitTypes[entity] != 6 && unitTypes[entity] != 23)
                showArrow = 1;
            debugLine3 = "" + x + "," + (-edgeLimits[entity]);
            // off-screen entities are shown as an arrow at the screen edge
            if(showArrow > 0 && x < -edgeLimits[entity])
                drawImageRegion(graphics, cloudImages[1], 0, drawY - 16, 41, 70, 6, 9);
            else
            if(showArrow > 0 && x > 240 + edgeLimits[entity])
                drawImageRegion(graphics, cloudImages[1], 234, drawY - 16, 46, 70, 6, 9);
            else
            switch(unitTypes[entity])
            {
            case 5:
                if(hitPoints[entity] > 0)
                    drawFlag(graphics, x, y, randomInt(0, 5));
                break;

            case 6:
                // offsets[0] holds the badge count, and each badge's x offset is read from
                // offsets[badge + 1]. The loop draws from the highest badge down to 1. Entry 1
                // is then overwritten by the main badge at offset offsets[1].
                for(int badge = offsets[0]; badge > 0; badge--)
                    drawBadge(graphics, x + offsets[badge + 1], drawY - 26, badge, facings[entity] - 1);
                if(actions[entity] == 82)
                    drawIcon(graphics, x + offsets[1], drawY - 40 + carLife[entity] * 2, animFrames[entity] - 29, facings[entity] - 1);
                else
                if(stage > 3)
                    drawBadge(graphics, x + offsets[1], drawY - 26, 6, facings[entity] - 1);
                else
                    drawBadge(graphics, x + offsets[1], drawY - 26, 0, facings[entity] - 1);
                break;

            case 10:
                if(animFrames[entity] < 20)
                    if(carDelay[entity] > 0)
                        drawSignal(graphics, x, y, 1);
                    else
                        drawSignal(graphics, x, y, 0);
                if(screenState == 18 && animFrames3[0] > 0)
                    drawHero(graphics, x, drawY, animFrames[entity], facings[entity] - 1, 1);
                else
                    drawHero(graphics, x, drawY, animFrames[entity], facings[entity] - 1, 0);
                if(screenState == 18)
                {
                    if(comboStats[0] > 0)
                    {
                        if(comboStats[8] > 0)
                        {
                            // The popup shakes randomly by -10..10 in x and -3..3 in y each frame.
                            // It rises as comboStats[0] changes. comboStats[9] chooses one of
                            // three sizes, and larger sizes shift it further left and up.
                            int popupX = comboStats[5] - scrollOffset + randomInt(-10, 11) - 20;
                            if(comboStats[9] > 0)
                                popupX -= 10;
                            int popupY = comboStats[7] - 40 - comboStats[0] + randomInt(-3, 4) - 7 - 7 * comboStats[9];
                            if(comboStats[9] == 0)
                                drawImageRegion(graphics, backgroundImage, popupX, popupY, 0, 67, 40, 14);
                            if(comboStats[9] == 1)
                                drawImageRegion(graphics, backgroundImage, popupX, popupY, 0, 39, 61, 28);
                            if(comboStats[9] == 2)
                                drawImageRegion(graphics, backgroundImage, popupX, popupY, 0, 0, 61, 39);
                        } else
                        {
                            drawDigit(graphics, comboStats[5] - scrollOffset - 4, comboStats[7] - 46 - comboStats[0], comboStats[3], 0);
                            drawDigit(graphics, comboStats[5] - scrollOffset + 1, comboStats[7] - 46 - comboStats[0], comboStats[4], 0);
                            if(level == 4)
                                drawImageRegion(graphics, cloudImages[0], comboStats[5] - scrollOffset + 9, comboStats[7] - 46 - comboStats[0], 0, 72, 43, 8);
                            else
                                drawImageRegion(graphics, cloudImages[0], comboStats[5] - scrollOffset + 9, comboStats[7] - 46 - comboStats[0], 0, 70, 22, 7);
                        }
                    }
                    if(effectTimers[0] > 0)
                    {
                        // The counter is decremented during painting, so this effect's length is
                        // measured in painted frames.
                        effectTimers[0]--;
                        if(level == 4)
                            drawImageRegion(graphics, cloudImages[0], x + randomInt(-10, 11) - 16, effectTimers[2] - 50 - effectTimers[0] + randomInt(-3, 4), 1, 0, 37, 21);
                        else
                            drawImageRegion(graphics, cloudImages[0], x + randomInt(-10, 11) - 16, effectTimers[2] - 50 - effectTimers[0] + randomInt(-3, 4), 0, 0, 39, 19);
                    }
                }
                break;

            case 20:
                if(screenState != 30 && screenState != 31)
                    carDelay[entity] = frameCounter % 2;
                drawBossType20(graphics, x, drawY - 24, animFrames3[entity] % 2, facings[entity] - 1);
                break;

            case 23:
                // follows the scroll position and slowly tracks the y of entity 0
                posX[entity] = scrollOffset + offsets[13];
                if(posY[entity] < posY[0] - 2)
                    posY[entity] = posY[entity] + 2;
                else
                if(posY[entity] > posY[0] + 2)
                    posY[entity] = posY[entity] - 2;
                x = posX[entity] - scrollOffset;
                y = posY[entity] + heightOffset;
                if(facings[entity] > 0)
                {
                    graphics.setColor(0);
                    // The clip keeps half of the shadow ellipse: the left half when facings is
                    // 1, the right half when it is 2. The clip is then reset to the full 240x290
                    // area, so later draws are not cut.
                    graphics.setClip(x - (facings[entity] - 1) * 47, y - 3, 47, 8);
                    graphics.fillArc(x - 47, y - 3, 93, 8, 0, 360);
                    graphics.setClip(0, 0, 240, 290);
                }
                drawBubble(graphics, x, drawY, animFrames3[entity] % 2, facings[entity] - 1);
                break;

            case 25:
                // Unless the special slot is in state 900, this entity only draws something when
                // that state is between 901 and 909. Each painted frame moves the state forward by
                // one, so the sequence lasts 9 frames and then stops drawing.
                if(actions[activeUnitIndex[0]] != 900)
                {
                    if(actions[activeUnitIndex[0]] > 900 && actions[activeUnitIndex[0]] < 910)
                    {
                        actions[activeUnitIndex[0]]++;
                        // The anchor value 20 is Graphics.TOP | Graphics.LEFT.
                        graphics.drawImage(buttonImages[1], x - 4, drawY - 6, 20);
                        graphics.drawImage(buttonImages[2], x, drawY, 20);
                    }
                    break;
                }
                if(actions[entity] < 930 && (actions[entity] != 900 || targetIndex >= 0))
                {
                    x -= 6;
                    drawY -= 11;
                }
                if(targetIndex >= 0)
                {
                    // Drawn on 3 of every 8 frames, which gives a blink.
                    if(frameCounter % 8 >= 5)
                        graphics.drawImage(buttonImages[1], x - 4, drawY - 6, 20);
                } else
                {
                    graphics.setColor(0);
                    graphics.fillArc(x + 6, drawY + 30, 10, 5, 0, 360);
                }
                if(animFrames3[entity] % 2 == 0)
                {
                    debugLine2 = "00000";
                    graphics.drawImage(buttonImages[0], x, drawY, 20);
                } else
                {
                    debugLine2 = "22222";
                    System.out.println("x==" + x);
                    graphics.drawImage(buttonImages[2], x, drawY, 20);
                }
                debugLine3 = "EEEEEE";
                break;

            case 31:
            case 32:
            case 33:
            	if(animFrames3[entity] % 2 == 0)
                {
                    if(carDelay[entity] > 0)
                        drawSignal(graphics, x, y, 2);
                    else
                        drawSignal(graphics, x, y, 1);
                    System.out.println("y2 " + drawY);
                    // Types 31 to 33 map to variant 0 to 2. Types 34 to 36 and 37 to 39 below use
                    // the same subtraction for their variants.
                    drawEnemyTypes31To33(graphics, x, drawY, animFrames[entity], facings[entity] - 1, unitTypes[entity] - 31, true);
                }
                break;

            case 34:
            case 35:
            case 36:
                if(animFrames3[entity] % 2 == 0)
                {
                    if(carDelay[entity] > 0)
                        drawSignal(graphics, x, y + 8, 1);
                    else
                        drawSignal(graphics, x, y + 8, 0);
                    // Pose 4 sits 15 pixels lower than the other poses.
                    if(animFrames[entity] == 4)
                        drawEnemyTypes34To36(graphics, x, drawY + 11, animFrames[entity], facings[entity] - 1, unitTypes[entity] - 34);
                    else
                        drawEnemyTypes34To36(graphics, x, drawY - 4, animFrames[entity], facings[entity] - 1, unitTypes[entity] - 34);
                }
                break;

            case 37:
            case 38:
            case 39:
                if(animFrames3[entity] % 2 == 0)
                {
                    if(carDelay[entity] > 0)
                        drawSignal(graphics, x, y, 1);
                    else
                        drawSignal(graphics, x, y, 0);
                    drawEnemyTypes37To39(graphics, x, drawY, animFrames[entity], facings[entity] - 1, unitTypes[entity] - 37);
                }
                break;

            default:
                break;
            }
            // Effects are only drawn while hitCounts is positive. The decrement at the bottom of
            // the loop is skipped once it is not, so the timer never goes below 0.
            if(hitCounts[entity] <= 0)
                continue;
            switch(actions[entity])
            {
            case 40:
            case 45:
                if(level == 4)
                    drawImageRegion(graphics, cloudImages[0], x - 15 + 20 - 40 * (facings[0] - 1), drawY - 22, 1, 41, 36, 6);
                else
                    drawImageRegion(graphics, cloudImages[0], x - 15 + 20 - 40 * (facings[0] - 1), drawY - 22, 0, 39, 36, 6);
                if(hitCounts[entity] == 1)
                {
                    drawImageRegion(graphics, cloudImages[1], x - 41 + 40 * (facings[0] - 1), drawY - 20, 0, 47 + (facings[0] - 1) * 6, 42, 6);
                    if(facings[0] == 1)
                        drawImageAligned(graphics, cloudImages[6], x + 1, drawY - 30, 0);
                    else
                        drawImageAligned(graphics, cloudImages[6], x + 1 - 18, drawY - 30, 1);
                }
                break;

            case 44:
            case 51:
            	if(facings[entity] > 0)
	                if(facings[entity] == 2)
	                {
	                    drawImageAligned(graphics, cloudImages[10], x - 39, drawY - 35, 1);
	                    drawImageAligned(graphics, cloudImages[12], x - 27, drawY - 37, 1);
	                } else
	                {
	                    drawImageAligned(graphics, cloudImages[10], x + 27, drawY - 35, 0);
	                    drawImageAligned(graphics, cloudImages[12], x - 23, drawY - 37, 0);
	                }
                break;

			case 52:
                if(facings[entity] > 0)
                if(facings[entity] == 1)
                    drawImageAligned(graphics, cloudImages[7], x + 15, drawY - 38, 0);
                else
                    drawImageAligned(graphics, cloudImages[7], x + 15 - 42, drawY - 38, 1);
                break;

            case 53:
                if(facings[entity] > 0)
                if(hitCounts[0] == 2)
                {
                    if(facings[entity] == 1)
                    {
                        drawImageAligned(graphics, cloudImages[11], x - 30, drawY - 32, 0);
                        drawImageAligned(graphics, cloudImages[5], x + 8, drawY - 40, 0);
                    } else
                    {
                        drawImageAligned(graphics, cloudImages[11], x - 30 + 22, drawY - 32, 1);
                        drawImageAligned(graphics, cloudImages[5], x + 8 - 40, drawY - 40, 1);
                    }
                } else
                if(facings[entity] == 1)
                    drawImageAligned(graphics, cloudImages[3], x + 3, drawY - 31, 0);
                else
                    drawImageAligned(graphics, cloudImages[3], x + 3 - 37, drawY - 31, 1);
                break;

            case 54:
                if(hitCounts[entity] == 2)
                {
                    if(facings[entity] - 1 > 0)
                        drawImageAligned(graphics, cloudImages[2], x - 39 + 7, drawY - 65, 0);
                    else
                        drawImageAligned(graphics, cloudImages[2], x + 12 - 7, drawY - 65, 1);
                }
                break;

            case 60:
            case 61:
            case 72:
                {
                    int iconIndex = randomInt(0, 2);
                    if(facings[0] == 2)
                    {
                        int flameFrame = randomInt(0, 2);
                        if(level == 4)
                            drawImageRegion(graphics, cloudImages[0], x - 28, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                        else
                            drawImageRegion(graphics, cloudImages[0], x - 28, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                        drawImageAligned(graphics, cloudImages[8 + iconIndex], x, drawY - 34, 1);
                    } else
                    {
                        int flameFrame = randomInt(0, 2);
                        if(level == 4)
                            drawImageRegion(graphics, cloudImages[0], x + 8, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                        else
                            drawImageRegion(graphics, cloudImages[0], x + 8, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                        drawImageAligned(graphics, cloudImages[8 + iconIndex], x - 25, drawY - 34, 0);
                    }
                }
            	break;

            case 62:
            	if(unitTypes[entity] != 39)
                {
                    // The icon rises 5 pixels for each remaining tick and cycles through 3 frames.
                    drawIcon(graphics, x + randomInt(-10, 11), drawY - hitCounts[entity] * 5, hitCounts[entity] % 3, 0);
                } else
                if(facings[0] == 2)
                {
                    int flameFrame = randomInt(0, 2);
                    if(level == 4)
                        drawImageRegion(graphics, cloudImages[0], x - 28, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                    else
                        drawImageRegion(graphics, cloudImages[0], x - 28, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                    drawImageAligned(graphics, cloudImages[9], x, drawY - 34, 1);
                } else
                {
                    int flameFrame = randomInt(0, 2);
                    if(level == 4)
                        drawImageRegion(graphics, cloudImages[0], x + 8, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                    else
                        drawImageRegion(graphics, cloudImages[0], x + 8, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                    graphics.drawImage(cloudImages[9], x - 25, drawY - 34, 0);
                }
            	break;

            case 70:
                {
                    debugValue = 999;
                    if(frameCounter % 6 <= 3)
                        graphics.drawImage(cloudImages[14], x - 36, drawY - 28, 0);
                    else
                        graphics.drawImage(cloudImages[15], x - 62, drawY - 28, 0);
                }
                break;

            case 300:
                if(facings[entity] == 1)
                    drawImageAligned(graphics, cloudImages[13], x + 12 + 5, drawY - 14 + 6, 0);
                else
                    drawImageAligned(graphics, cloudImages[13], x + 12 - 38 - 5, drawY - 14 + 6, 1);
                break;

            case 400:
                {
                    int wobble = 1 - frameCounter % 2;
                    int indexOf = 0;
                    if(unitTypes[entity] == 34)
                        indexOf = 4;
                    // The frame alternates every painted frame. Type 34 uses frames 4 and 5, and
                    // the others use 0 and 1.
                    int frame = indexOf + frameCounter % 2;
                    if(facings[entity] > 1)
                        drawImageAligned(graphics, frameImages[frame], x - 34 + wobble - 8, drawY - 25 - wobble + 10, 1);
                    else
                        drawImageAligned(graphics, frameImages[frame], x + 3 + wobble + 8, drawY - 25 - wobble + 10, 0);
                }
                break;

            case 410:
                if(facings[entity] == 1)
                    drawImageAligned(graphics, frameImages[8], x + 8 - frameCounter % 2 * 10 - 7, drawY - 27, 0);
                else
                    drawImageAligned(graphics, frameImages[8], x + 8 - frameCounter % 2 * 10 - (38 - frameCounter % 2 * 20) + 7, drawY - 27, 1);
                break;

            case 500:
                {
                    int indexOf = 2;
                    if(unitTypes[entity] == 33)
                        indexOf = 6;
                    // Type 33 uses frames 6 and 7, and the others use 2 and 3.
                    int frame = indexOf + frameCounter % 2;
                    if(facings[entity] > 1)
                        drawImageAligned(graphics, frameImages[frame], x - 62 - 5, drawY - 26 + 10, 1);
                    else
                        drawImageAligned(graphics, frameImages[frame], x + 12 + 5, drawY - 26 + 10, 0);
                }
                break;

            case 600:
            case 601:
                if(facings[entity] > 1)
                    drawImageAligned(graphics, cloudImages[4], x - 42, drawY - 38, 1);
                else
                    drawImageAligned(graphics, cloudImages[4], x + 22, drawY - 38, 0);
                break;

            case 960:
                drawIcon(graphics, x + randomInt(-10, 11), drawY - randomInt(20, 40), hitCounts[entity] % 3, 0);
                break;

            default:
                break;
            }
            // This counts down one tick per painted frame after the overlay, so an effect with
            // timer n shows for n frames.
            hitCounts[entity]--;
        }

        // stage burst drawn over the scene when the stage's trigger action is active
        if(showBurst != 0)
        {
            // The burst uses the x and y left over from the last entity in the loop. On screens 7
            // and 25 those are the fixed stage coordinates.
            int burstX = x + randomInt(-10, 11) - 40;
            int burstY = y - 40 + randomInt(-3, 4) - 7;
            drawImageRegion(graphics, backgroundImage, burstX, burstY, 0, 67, 40, 14);
        }
    }

    private void drawGame(Graphics g) {
        g.setColor(0, 64, 0);
        if (stage >= 3 && stage <= 5) {
            g.setColor(10197658);
        }
        g.fillRect(0, 0, 240, 290);
        drawScene(g);
        paintEntities(g);
        if (stage == 5) {
            System.out.println("in the drawgame");
        }
        if (mode == 20) {
            if (bonusValues[0] > 0) {
                if (screenState == 18) {
                    // The countdown only ticks while screenState is 18, so any other state freezes
                    // the clock but still draws it.
                    bonusValues[0]--;
                }
                // split the remaining seconds into hh:mm:ss digits
                int hour = bonusValues[0] / 3600;
                int minute = (bonusValues[0] - hour * 3600) / 60;
                int second = bonusValues[0] % 60;
                // Each two-digit field is split into tens and units, so at most 99 hours can be
                // shown; for 3725 seconds the digits are 0,1 / 0,2 / 0,5.
                bonusValues[1] = hour / 10;
                bonusValues[2] = hour % 10;
                bonusValues[3] = minute / 10;
                bonusValues[4] = minute % 10;
                bonusValues[5] = second / 10;
                bonusValues[6] = second % 10;
                if (level == (4)) {
                    for (int i = 0; i < 6; i++) {
                        // The i / 2 * 2 term adds two extra pixels before each pair of digits,
                        // leaving gaps for the separators; level 4 moves the whole clock ten
                        // pixels to the right.
                        drawDigit(g, 39 + i * 7 + i / 2 * 2, 282, bonusValues[i + 1], 2);
                    }
                } else {
                    for (int i = 0; i < 6; i++) {
                        drawDigit(g, 29 + i * 7 + i / 2 * 2, 282, bonusValues[i + 1], 2);
                    }
                }
            } else {
                // Once the countdown reaches zero this runs on every frame, not just once, for as
                // long as mode stays 20.
                applyAttackDamage(0);
                // When time is up the zeros blink on odd frames during state 18 and stay solid in
                // any other state.
                if (frameCounter % 2 > 0 || screenState != 18) {
                    if (level == (4)) {
                        for (int i = 0; i < 6; i++) {
                            drawDigit(g, 39 + i * 7 + i / 2 * 2, 282, 0, 2);
                        }
                    } else {
                        for (int i = 0; i < 6; i++) {
                            drawDigit(g, 29 + i * 7 + i / 2 * 2, 282, 0, 2);
                        }
                    }
                }
            }
            if (level == (4)) {
                drawImageRegion(g, cloudImages[1], 53, 282, 55, 53, 1, 5);
                drawImageRegion(g, cloudImages[1], 69, 282, 55, 53, 1, 5);
                drawImageRegion(g, cloudImages[0], 4, 282, 1, 56, 33, 5);
            } else {
                drawImageRegion(g, cloudImages[1], 43, 282, 55, 53, 1, 5);
                drawImageRegion(g, cloudImages[1], 59, 282, 55, 53, 1, 5);
                drawImageRegion(g, cloudImages[0], 4, 282, 0, 54, 23, 5);
            }
        } else {
            // Outside mode 20 the same slot counts upward, and each time it passes 3600 it drops
            // back to 1 and adds one to bonusValues[8].
            bonusValues[0]++;
            if (bonusValues[0] > 3600) {
                bonusValues[0] = 1;
                bonusValues[8]++;
            }
        }
        int i = 0;
        // While animFrames3[0] is positive the status panel shifts one pixel left on every odd
        // frame, which makes it shake.
        if (animFrames3[0] > 0) {
            i -= (frameCounter % 2);
        }
        drawImageRegion(g, cloudImages[1], i, 0, 0, 0, 65, 18);
        g.setColor(15658734);
        g.fillRect(17 + i, 2, 39, 4);
        if (hitPoints[0] > 0) {
            // barMaxValues[0] must be at least 10 or the divisor becomes zero and this line
            // throws. With a maximum of 100 and hitPoints 5, l = 33 - (30 - 15 / 10) = 4.
            int l = 33 - (30 - hitPoints[0] * 3 / (barMaxValues[0] / 10));
            g.setColor(240, 15, 15);
            // The width is scaled by 3/2 and then by 9/11, with integer truncation at each step; l
            // = 4 gives (4 + 2) * 9 / 11 = 4 pixels.
            g.fillRect(17 + i, 2, (l + (l / 2)) * 9 / 11, 4);
        }
        if (stage == 5) {
            System.out.println("in the drawgame1");
        }
        g.setColor(15658734);
        g.fillRect(14 + i + 3, 7, 32, 3);
        if (barMaxValues[1] > 0) {
            // barMaxValues[2] must be at least 10 to avoid a division by zero. The bar is three
            // pixels wide when empty and about 31 pixels at full value.
            int j1 = 31 - (30 - barMaxValues[1] * 3 / (barMaxValues[2] / 10));
            g.setColor(100, 100, 20);
            g.fillRect(14 + i + 3, 7, j1, 3);
        }
        drawImageRegion(g, cloudImages[1], 191, 0, 0, 69, 41, 18);

        g.setColor(0xFFFF00);
        g.drawString("x", 211, -3, 0);
        g.setColor(0);
        g.drawString("x", 210, -3, 0);
        // The digits are reset to zero first, so a value of zero or below shows as 000 rather than
        // keeping old digits.
        energy[3] = (energy[2] = (energy[1] = (0)));
        if (energy[0] > 0) {
            // Only three digits are drawn, so the hundreds digit goes above 9 when the value is
            // 1000 or more.
            energy[3] = energy[0] / 100;
            energy[2] = energy[0] / 10 % 10;
            energy[1] = energy[0] % 10;
        }
        if (stage == 5) {
            System.out.println("in the drawgame2");
        }
        for (int j1 = 0; j1 < 3; j1++) {
            // j1 = 0 is the units digit at the rightmost position, and each higher digit is drawn
            // six pixels further left.
            drawDigit(g, 217 - j1 * 6 + 3 + 7 - 13 - 10, 3, energy[j1 + 1], 0);
        }
        if (stage == 5) {
            System.out.println(new StringBuffer().append("whoIsBoss").append(activeUnitIndex[0]).toString());
        }

        if (activeUnitIndex[0] > 0) {
            if (level == (4)) {
                drawImageRegion(g, cloudImages[0], 3 + 7, 271, 1, 49, 24, 7);
            } else {
                drawImageRegion(g, cloudImages[0], 3 + 7, 271, 0, 47, 24, 7);
            }
            g.setColor(0);
            g.fillRect(9, 278, 102, 7);

            if (stage == 5) {
                System.out.println(new StringBuffer().append("ObjStEnergy[2]").append(hitPoints[2]).toString());
            }
            if (hitPoints[activeUnitIndex[0]] > 0) {
                if (stage == 5) {
                    System.out.println(new StringBuffer().append("whoIsBoss[1]").append(activeUnitIndex[1]).toString());
                }

                g.setColor(255, 0, 0);
                int k;
                // A zero divisor is treated as 1, so a divisor of zero shows the raw hit points
                // instead of throwing.
                if (activeUnitIndex[1] == 0) {
                    k = hitPoints[activeUnitIndex[0]] / (activeUnitIndex[1] + 1);
                } else {
                    k = hitPoints[activeUnitIndex[0]] / activeUnitIndex[1];
                }
                // The bar is clamped to the 100-pixel interior of the black strip drawn above it.
                if (k > 100) {
                    k = 100;
                }
                g.fillRect(10, 279, k, 5);
            } else {
                // A tracked unit at zero hit points sets exitFlag, and this happens during drawing
                // rather than in the update logic.
                exitFlag = 1;
            }
        }
        // The first entity's position is copied here on every frame, so these two slots always
        // hold the last drawn position.
        barMaxValues[3] = posX[0];
        barMaxValues[4] = posY[0];

        if (coinCounts[3] > 0 && frameCounter % 3 > 0 && screenState == 18) {
            if (level == (4)) {
                drawImageRegion(g, cloudImages[0], 192, 280, 0, 63, 46, 7);
            } else {
                drawImageRegion(g, cloudImages[0], 200, 280, 0, 61, 37, 7);
            }
        }
    }

    private void drawTitle(Graphics g) {
        int i = 76;
        int j = 2;
        j += 20;
        clearBackground(g);
        drawScene(g);
        drawImageRegion(g, logoImage, i - 10, j + 40, 0, 0, 116, 65);
        drawImageRegion(g, logoImage, i + 2, 278, 0, 95, 83, 7);
        g.setColor(16777215);

        if (frameCounter % 10 > 4) {
            // The prompt shows for five frames out of every ten, which makes it blink.
            drawOutlinedText(g, textTable[56], 120, (278 + j + 95 - lineHeight - 2) / 2 + yOffset, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawBanner(Graphics g, String s, int y, int width, boolean highlight) {
        // Only y values above 4 are moved up, so the frame never starts at a negative y.
        if (y > 4) {
            y -= 4;
        }
        int i = lineHeight + 8;
        drawFrame(g, (240 - width) / 2, y, width, i);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(16777215);
        g.drawString(s, 120, y + 4 + yOffset, Graphics.TOP | Graphics.HCENTER);
        if (highlight) {
            drawImageRegion(g, cloudImages[1], (240 - width) / 2 + 5, y + i / 2 - 2, 43, 53, 5, 5);
            drawImageRegion(g, cloudImages[1], (240 - width) / 2 + width - 10, y
                    + i / 2 - 2, 43, 53, 5, 5);
        }
    }

    private void drawMenu(Graphics g) {
        int item = 0, sel = 0;
        String m = "", tem = "", ssg = "";
        debugValue = screenState;
        switch (screenState) {
            case 2:
                sel = cursorOne;
                item = 6;
                for (int i = 0; i < item; i++) {
                    m = new StringBuffer().append(m).append(textTable[i]).append("&").toString();
                }
                tem = textTable[7];
                if (level == 1 || level == 3) {
                    ssg = textTable[3];
                } else {
                    ssg = textTable[1];
                }
                break;
            case 6:
                sel = cursorTwo;
                item = 3;
                for (int i = 0; i < item; i++) {
                    m = new StringBuffer().append(m).append(textTable[18 + i]).append("&").toString();
                }
                tem = textTable[0];
                if (level == 3) {
                    ssg = textTable[20];
                } else if (level == 4) {
                    ssg = textTable[19];
                } else {
                    ssg = textTable[18];
                }
                break;
            case 8:
                sel = cursorThree;
                item = 7;
                // The seventh entry is taken from textTable[29] rather than textTable[27], so
                // entry 28 is skipped.
                for (int i = 0; i < item - 1; i++) {
                    m = new StringBuffer().append(m).append(textTable[21 + i]).append("&").toString();
                }
                m = new StringBuffer().append(m).append(textTable[29]).append("&").toString();
                tem = "";
                if (level == 1) {
                    ssg = textTable[26];
                } else if (level == 2) {
                    ssg = textTable[24];
                } else {
                    ssg = textTable[21];
                }
                break;
            case 21:
                sel = cursorFive;
                item = 5;
                for (int i = 0; i < item; i++) {
                    m = new StringBuffer().append(m).append(textTable[1 + i]).append("&").toString();
                }
                tem = textTable[7];
                if (level == 1 || level == 3) {
                    ssg = textTable[3];
                } else {
                    ssg = textTable[1];
                }
                break;
            case 32:
                sel = cursorFour;
                item = 8;
                for (int i = 0; i < item; i++) {
                    m = new StringBuffer().append(m).append(textTable[22 + i]).append("&").toString();
                }
                tem = "";
                if (level == 1) {
                    ssg = textTable[26];
                } else if (level == 2) {
                    ssg = textTable[24];
                } else {
                    ssg = textTable[21];
                }
                break;
            default:
                break;
        }
        // index of the last '&' separator consumed from m
        int p = -1;
        if (screenState != 21) {
            clearBackground(g);
        }

        if (screenState != 2 && screenState != 6 && screenState != 8 && screenState != 32 || frameCounter % 12 <= 6) {
        }
        if (screenState != 21) {
            animTick++;
            g.setColor(31, 196, 24);
            if (screenState != 2 && screenState != 6 && screenState != 8 && screenState != 32 || frameCounter % 12 > 6) {
            }
        }

        if (screenState != 2 && screenState != 6 && screenState != 8 && screenState != 32) {
            if (screenState == 21) {
                drawScene(g);
                drawGame(g);
                g.setColor(83, 140, 204);
                g.fillRoundRect(57, 78, 140, 158, 8, 8);
                g.setColor(37, 83, 132);
                g.drawRoundRect(58, 79, 138, 156, 8, 8);
                g.drawRoundRect(59, 80, 136, 154, 8, 8);
            }
            if (!tem.equals("")) {
                // When a title is present the list is pushed down 21 pixels for it, and the rest
                // of the block is centred in the 290-pixel play area.
                baseY = (290 - (21 + (lineHeight + 7) * item)) / 2 + 21;
            } else {
                baseY = (290 - (lineHeight + 7) * item) / 2;
            }
            int boxHeight = lineHeight + 6 - 1;
            rowHeight = boxHeight + 2;
            for (int i = 0; i < item; i++) {
                g.setColor(5627146);
                g.setColor(16711680);
                // While a selection is confirmed, the chosen row switches colour on each frame,
                // and the command fires once blinkTicks passes 5, which is about three frames.
                if (sel == i && commandLocked) {
                    blinkTicks++;
                    if (blinkTicks % 2 == 0) {
                        p++;
                        g.drawString(m.substring(p, p = m.indexOf('&', p)), 120, baseY + rowHeight * i + 3 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.setColor(0);
                        p++;
                        g.drawString(m.substring(p, p = m.indexOf('&', p)), 120, baseY + rowHeight * i + 3 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (blinkTicks > 5) {
                        // commandLocked is cleared both before and after the call, so the
                        // command can't fire again even if handleCommand sets it.
                        commandLocked = false;
                        handleCommand(selectCommand, this);
                        commandLocked = false;
                    }
                } else {
                    // The same entry is read twice, first as a one-pixel-left black shadow and
                    // then in yellow on top; start tracks p so both calls cut the same substring.
                    int start = p;
                    g.setColor(0);
                    p++;
                    g.drawString(m.substring(p, p = m.indexOf('&', p)), 119, baseY + rowHeight * i + 3 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(16776960);
                    start++;
                    int end;
                    g.drawString(m.substring(start, end = m.indexOf('&', start)), 120, baseY + rowHeight * i + 3 + yOffset, Graphics.TOP | Graphics.HCENTER);
                }
                if (frameCounter % 3 > 0 && sel == i) {
                    g.setColor(16776960);
                    // small arrow beside the selected entry
                    for (int k = 0; k < 4; k++) {
                        g.drawLine(119 + k + 30, baseY + boxHeight / 2 - 2 + rowHeight * i - k + 4, 119 + k + 30,
                                baseY + boxHeight / 2 - 2 + rowHeight * i + k + 4);
                    }
                }
            }
            return;
        }

        drawBackground(g);
        if (screenState == 2) {
            for (int j = 0; j < 6; j++) {
                // Entries whose keyHeld flag is set are left out, so those rows appear blank.
                if (!keyHeld[j]) {
                    // Each label is a 15-pixel strip cut from one image; the clip window makes
                    // only that strip visible.
                    drawClipped(g, 89, 35 + j * 22 + 30, itemImage, 0, j * 15, 63, 15);
                }
            }
            g.drawImage(cursorImage3, 70, 35 + dialogLine + offsetC + 30, 0);
        }
        if (screenState == 6) {
            for (int j = 0; j < 3; j++) {
                if (!keyHeld[j]) {
                    drawClipped(g, 89, 70 + j * 25 + 30, optionImage, 0, j * 17, 47, 17);
                }
            }
            g.drawImage(cursorImage3, 70, 70 + ifCounter + offsetC + 30, 0);
        }

        g.setColor(5627146);
        // This loop only moves p through m and draws nothing; it still has to run so the blink and
        // confirm timing matches the text-menu branch.
        for (int i = 0; i < item; i++) {
            if (sel == i) {
                if (commandLocked) {
                    blinkTicks++;
                    if (blinkTicks % 2 != 0) {
                        p++;
                        m.substring(p, p = m.indexOf('&', p));
                    }

                    // As in the other branch, the command runs after about three blink frames and
                    // the flag is cleared both before and after.
                    if (blinkTicks > 5) {
                        commandLocked = false;
                        handleCommand(selectCommand, this);
                        commandLocked = false;
                    }
                }
            } else {
                p++;
                m.substring(p, p = m.indexOf('&', p));
            }
        }
        if (frameCounter % 6 > 2) {
        }
        if (screenState == 8 || screenState == 32) {
            if (blinkPhase % 2 == 0) {
                g.setColor(186, 214, 235);
            } else {
                g.setColor(171, 205, 231);
            }
            if (screenState == 8) {
                g.fillRoundRect(79, highlightY + 42, 78, lineHeight + 3, 8, 8);
            }
            if (screenState == 32) {
                g.fillRoundRect(79, highlightYAlt + 27, 78, lineHeight + 3, 8, 8);
            }

            if (screenState == 8) {
                for (int i = 0; i < 7; i++) {
                    g.setColor(241, 68, 10);
                    g.drawRoundRect(79, 40 + i * (lineHeight + 5), 80, lineHeight + 5, 8, 8);
                    g.drawRoundRect(79 - 1, 40 + 1 + i * (lineHeight + 5), 80, lineHeight + 5, 8, 8);
                    g.setColor(0xffff00);
                    g.drawString(itemNames[i], 120, 40 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(itemNames[i], 120 - 1, 40 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (screenState == 32) {
                for (int i = 0; i < 8; i++) {
                    g.setColor(241, 68, 10);
                    g.drawRoundRect(79, 25 + i * (lineHeight + 5), 80, lineHeight + 5, 8, 8);
                    g.drawRoundRect(79 - 1, 25 + 1 + i * (lineHeight + 5), 80, lineHeight + 5, 8, 8);
                    g.setColor(0xffff00);
                    g.drawString(optionNames[i], 120, 25 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(optionNames[i], 120 - 1, 25 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
            g.setColor(0);
            g.drawString("上下按键选择招式", 120 - 1, 214 + 20, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xffff00);
            g.drawString("上下按键选择招式", 120, 214 + 21, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(4, 150, 194);
        g.fillRect(0, 0, 240, 320);
        // The scroll offset wraps at 96, which is two rows of 48 pixels, so the alternating column
        // pattern lines up again.
        if (blinkPhase >= 96) {
            blinkPhase = 0;
        }
        for (int i = 0; i < 8; i++) {
            g.drawImage(poImage, i % 2 * 40 + 30, i * 48 + 10 - blinkPhase, 0);
        }
        g.drawImage(doggieImage, 5, 247, 0);

    }

    private void drawClipped(Graphics g, int x, int y, Image img, int offX, int offY, int width, int height) {
        // The clip is reset to the full 240x320 screen afterwards, which removes any clip the
        // caller had set.
        g.setClip(x, y, width, height);
        g.drawImage(img, x - offX, y - offY, 0);
        g.setClip(0, 0, 240, 320);
    }

    private void drawSettings(Graphics g) {
        String tem = new StringBuffer().append(textTable[32]).append("/").append(textTable[33]).toString();
        clearBackground(g);
        drawBackground(g);
        // Three rows plus a 25-pixel header are centred vertically in the 290-pixel area.
        baseY = (290 - (25 + (lineHeight + 11) * 3)) / 2 + 25;
        // Everything below is drawn relative to x = 60; the matching translate at the end must
        // stay or later drawing will be shifted.
        g.translate(60, 0);
        rowHeight = lineHeight + 8 + 3;
        for (int i = 0; i < 3; i++) {
            if (frameCounter % 3 > 0 && delayCounter == i) {
                drawImageRegion(g, cloudImages[1], 10, baseY + rowHeight * i + 4 + yOffset + 4, 43, 47, 5, 5);
                drawImageRegion(g, cloudImages[1], 10 + 110, baseY + rowHeight * i + 4 + yOffset + 4, 59, 47, 5, 5);
            }
        }
        g.setColor(0xffff00);
        g.drawString(textTable[34], 10 + 32, baseY + 4 + yOffset, Graphics.TOP | Graphics.HCENTER);
        g.drawString(textTable[35], 10 + (98 - Font.getFont(0, 0, 8).stringWidth(tem)) / 2, baseY + rowHeight + 4 + yOffset, Graphics.TOP | Graphics.HCENTER);
        g.drawString(textTable[36], 60, baseY + rowHeight * 2 + 4 + yOffset, Graphics.TOP | Graphics.HCENTER);
        g.setColor(36, 73, 0);
        g.setColor(0xffff00);
        g.drawString(tem, 108, baseY + rowHeight + 4 + yOffset, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; i < 5; i++) {
            // Entries with an index below bonusScores[0] use style 0 and the rest use style 1, so
            // each digit shows as on or off up to that level.
            if (i < bonusScores[0]) {
                drawDigit(g, 82 + i * 5, baseY + 5, i, 0);
            } else {
                drawDigit(g, 82 + i * 5, baseY + 5, i, 1);
            }
        }
        g.setColor(16777215);
        g.drawLine(78 - 3, baseY + 8, 82 - 3, baseY + 8);
        g.drawLine(110 - 3, baseY + 8, 114 - 3, baseY + 8);
        g.drawLine(112 - 3, baseY + 6, 112 - 3, baseY + 6 + 4);
        // Only one half of the a/b pair is redrawn on top, right- or left-aligned to where it sits
        // inside the full string, so the current choice is drawn over its place in that string.
        if (bonusScores[1] == 0) {
            g.drawString(textTable[33], 108, baseY + rowHeight + 4 + yOffset, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(textTable[32], 108 - Font.getFont(0, 0, 8).stringWidth(tem), baseY + rowHeight + 4 + yOffset, Graphics.TOP | Graphics.LEFT);
        }
        g.translate(-60, 0);
    }

    private void drawStatsPanel(Graphics g) {
        clearBackground(g);
        drawBackground(g);
        // The arithmetic gives the RGB colour (99, 140, 128).
        g.setColor(128 - 29, 700 - 560, 236 - 108);
        g.fillRect(35, 65, 110, 180);
        g.fillRect(85, 65, 125, 180);
        g.setColor(19, 118, 26);
        g.drawRoundRect(35, 65, 175, 180, 5, 5);

        // This centres a block of three rows plus fixed margins in the 290 px area. With
        // lineHeight 14 it gives (290 - (25 + 23*3 + 42)) / 2 + 15 = 92. lineHeight depends on the
        // device's small font, so baseY changes from device to device.
        baseY = ((290 - (25 + (lineHeight + 9) * 3 + 42)) / 2) + 25 - 10;

        int ss0;
        if (savedSelection != 18) {
            ss0 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(textTable[2]) + 40;
        } else {
            ss0 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(textTable[37]) + 40;
        }
        int xOff = 0;
        if (level > 1) xOff = 7;
        int x0 = 41;
        // Rows are spaced 10 px more than a text line. With lineHeight 14 that is 24 px.
        rowHeight = lineHeight + 5 + 5;
        g.setColor(0xffff00);
        g.drawString(textTable[39], 10 - xOff + x0, baseY + 3 + yOffset, 20);
        g.drawString(textTable[40], 10 - xOff + x0, baseY + rowHeight + 3 + yOffset, 20);
        g.drawString(textTable[42], 10 - xOff + x0, baseY + rowHeight * 2 + 3 + yOffset, 20);
        g.drawString(textTable[43], 12 - xOff + x0, baseY + rowHeight * 3 + 1 + yOffset, 20);
        g.drawString(textTable[44], 12 - xOff + x0, baseY + rowHeight * 4 + 1 + yOffset, 20);

        // The value is split into tens and units in the spare slots animState[9..10]. For example,
        // 47 gives 4 and 7.
        animState[9] = coinCounts[0] / 10;
        animState[10] = coinCounts[0] % 10;
        for (int i = 0; i < 2; i++)
            drawDigit(g, 92 + i * 5 + x0 + 20, baseY + 4, animState[9 + i], 1);

        // Four-digit split into animState[9..12]. For example, 1234 gives 1, 2, 3, 4.
        animState[9] = coinCounts[1] / 1000;
        animState[10] = coinCounts[1] / 100 % 10;
        animState[11] = coinCounts[1] / 10 % 10;
        animState[12] = coinCounts[1] % 10;
        for (int i = 0; i < 4; i++)
            drawDigit(g, 66 + i * 5 + x0 + 20, baseY + 4 + rowHeight, animState[9 + i], 1);

        animState[9] = coinCounts[2] / 1000;
        animState[10] = coinCounts[2] / 100 % 10;
        animState[11] = coinCounts[2] / 10 % 10;
        animState[12] = coinCounts[2] % 10;
        for (int i = 0; i < 4; i++)
            drawDigit(g, 92 + i * 5 + x0 + 20, baseY + 4 + rowHeight, animState[9 + i], 1);

        // 两组数值之间的分隔符
        drawImageRegion(g, cloudImages[1], 87 + x0 + 20, baseY + 5 + rowHeight, 57, 53, 5, 5);

        animState[9] = flag / 100;
        animState[10] = flag / 10 % 10;
        animState[11] = flag % 10;
        // This loop draws clock[3] to clock[11] with the style 2 digit row, 7 px apart. Index 3
        // lands at x 111 and index 11 at x 167.
        for (int i = 3; i < 12; i++)
            drawDigit(g, 27 + i * 7 + 2 + x0 + 20, baseY + rowHeight * 2 + 5, clock[i], 2);

        animState[9] = hitPoints[0] / 1000;
        animState[10] = hitPoints[0] / 100 % 10;
        animState[11] = hitPoints[0] / 10 % 10;
        animState[12] = hitPoints[0] % 10;
        for (int i = 0; i < 4; i++)
            drawDigit(g, 66 + i * 5 + x0 + 20, baseY + rowHeight * 3 + 2, animState[9 + i], 1);

        animState[9] = barMaxValues[0] / 1000;
        animState[10] = barMaxValues[0] / 100 % 10;
        animState[11] = barMaxValues[0] / 10 % 10;
        animState[12] = barMaxValues[0] % 10;
        for (int i = 0; i < 4; i++)
            drawDigit(g, 92 + i * 5 + x0 + 20, baseY + rowHeight * 3 + 2, animState[9 + i], 1);

        drawImageRegion(g, cloudImages[1], 87 + x0 + 20, baseY + rowHeight * 3 + 3, 57, 53, 5, 5);

        animState[9] = barMaxValues[1] / 1000;
        animState[10] = barMaxValues[1] / 100 % 10;
        animState[11] = barMaxValues[1] / 10 % 10;
        animState[12] = barMaxValues[1] % 10;
        for (int i = 0; i < 4; i++)
            drawDigit(g, 66 + i * 5 + x0 + 20, baseY + rowHeight * 4 + 3, animState[9 + i], 1);

        animState[9] = barMaxValues[2] / 1000;
        animState[10] = barMaxValues[2] / 100 % 10;
        animState[11] = barMaxValues[2] / 10 % 10;
        animState[12] = barMaxValues[2] % 10;
        for (int i = 0; i < 4; i++)
            drawDigit(g, 92 + i * 5 + x0 + 20, baseY + rowHeight * 4 + 3, animState[9 + i], 1);

        drawImageRegion(g, cloudImages[1], 87 + x0 + 20, baseY + rowHeight * 4 + 3, 57, 53, 5, 5);

        // Scale value*8/300 and then by 6/7. Multiplying by 1000 and dividing by 1000 again
        // cancels out, so the result is floor(x*6/7). For example, hitPoints 300 gives 8, and
        // 8*6/7 gives 6.
        animState[9] = (hitPoints[0] * 8) / 300;
        animState[10] = ((barMaxValues[0] * 8) / 300) + 2;
        animState[9] = (((animState[9] * 1000) * 6) / 7) / 1000;
        animState[10] = (((animState[10] * 1000) * 6) / 7) / 1000;
        g.setColor(146, 0, 0);
        // The brighter colour is used only when the scaled value is at least 1.
        if (animState[9] > 0) g.setColor(0xff2455);

        animState[9] = (barMaxValues[1] * 8) / 300;
        animState[10] = ((barMaxValues[2] * 8) / 300) + 2;
        animState[9] = (((animState[9] * 1000) * 6) / 7) / 1000;
        animState[10] = (((animState[10] * 1000) * 6) / 7) / 1000;
        g.setColor(146, 0, 0);
        if (animState[9] > 0) g.setColor(0xff2455);
    }

    private void drawSkillDetail(Graphics g) {
        String string = "";
        String s = "";
        switch (cursorThree) {
            case 0:
                string = textTable[21];
                s = "1" + textTable[48] + "3";
                break;
            case 1:
                string = textTable[22];
                s = textTable[45] + "+" + textTable[45] + "+" + textTable[47];
                break;
            case 2:
                string = textTable[23];
                s = textTable[45] + "+<-(4)+" + textTable[45];
                break;
            case 3:
                string = textTable[24];
                s = textTable[45] + "+<-(4)+" + textTable[46] + "+" + textTable[46];
                break;
            case 4:
                string = textTable[25];
                if (facings[0] == 1)
                    s = "->(6)+->(6)+" + textTable[45];
                else
                    s = "<-(4)+<-(4)+" + textTable[45];
                break;
            case 5:
                string = textTable[26];
                s = textTable[45] + "+" + textTable[45] + "+" + textTable[46];
                break;
        }
        g.setColor(13, 13, 53);
        g.fillRect(0, 0, 240, 290);
        baseY = 104;
        g.translate(60, 0);
        g.setFont(smallFont);
        g.translate(-60, 0);
        g.setColor(0xffff00);
        g.drawString(string, 120, (baseY - 17) + 3 + yOffset, 17);
        g.setColor(0xffff00);
        g.drawString(s, 120, baseY + 67 + 9 + yOffset, 17);
        // The backdrop is drawn after the text at y 86, so it covers anything drawn in that band.
        g.drawImage(backdrop, 0, 86, 0);
        paintEntities(g);
    }

    private void drawLevelBars(Graphics g) {
        g.setColor(13, 13, 53);
        g.fillRect(0, 0, 240, 290);
        baseY = 99;
        // Everything up to the matching translate(-60, 0) is drawn 60 px to the right.
        g.translate(60, 0);
        g.setColor(0);
        // Drawing the label in black and then again 1 px to the right in yellow gives it a shadow.
        g.drawString("等级", 0, baseY + 67 + 19 - 2 + 20, 0);
        g.setColor(0xffff00);
        g.drawString("等级", 1, baseY + 67 + 19 - 2 + 20, 0);
        g.setColor(36, 73, 0);
        for (int i = 0; i < 10; i++)
            g.fillArc(26 + i * 5 + 12, baseY + 67 + 19 + 5 + 20, 5, 5, 360, 360);

        g.setColor(0x00ff00);
        // Ten dark dots are drawn first. Then the green dots cover as many as the level count for
        // the selected row. ITEM_ORDER has 7 entries, so cursorFour must stay between 0 and 6.
        for (int i = 0; i < bonusFlags[ITEM_ORDER[cursorFour]]; i++)
            g.fillArc(26 + i * 5 + 12, baseY + 67 + 19 + 5 + 20, 5, 5, 360, 360);
        g.setColor(146, 0, 0);
        g.fillRect(93, baseY + 67 + 19 + 4 + 20, 15, 9);
        g.setColor(5627146);
        g.drawLine(93, baseY + 67 + 22 + 5 + 20, 95, baseY + 67 + 22 + 5 + 20);
        g.drawLine(94, baseY + 67 + 21 + 5 + 20, 94, baseY + 67 + 21 + 2 + 5 + 20);

        if (cursorFour < 5) {
            System.out.println("hulk_power[3 + nSkillFlag]" + animFrames2[3 + cursorFour]);
            System.out.println("nSkillFlag" + cursorFour);
            // This shows the hundreds and tens digits of animFrames2[3 + cursorFour]. For example,
            // 345 shows 3 and 4.
            drawDigit(g, 96, baseY + 67 + 20 + 4 + 20, animFrames2[3 + cursorFour] / 100, 0);
            drawDigit(g, 101, baseY + 67 + 20 + 4 + 20, animFrames2[3 + cursorFour] / 10 % 10, 0);
        } else {
            // Rows 5 and 6 read bonusFlags[1] and bonusFlags[2], the same indices that ITEM_ORDER
            // gives for those rows.
            drawDigit(g, 96, baseY + 67 + 20 + 4 + 20, bonusFlags[cursorFour - 4] / 10, 0);
            drawDigit(g, 101, baseY + 67 + 20 + 4 + 20, bonusFlags[cursorFour - 4] % 10, 0);
        }
        g.translate(-60, 0);
        g.setColor(0xFFFFFF);
        // coinCounts[3] is printed as two characters, tens then units. For example, 7 shows as
        // "07".
        g.drawString(textTable[52] + (coinCounts[3] / 10) + "" + (coinCounts[3] % 10), 66, baseY + 67 + 5 + yOffset, 0);
        g.setColor(0xffff00);
        switch (cursorFour) {
            case 0:
                g.drawString(textTable[22], 110, (baseY - 17) - 20, 17);
                animFrames[0] = 13;
                break;
            case 1:
                g.drawString(textTable[23], 110, (baseY - 17) - 20, 17);
                animFrames[0] = 11;
                break;
            case 2:
                g.drawString(textTable[24], 110, (baseY - 17) - 20, 17);
                animFrames[0] = 15;
                break;
            case 3:
                g.drawString(textTable[25], 110, (baseY - 17) - 20, 17);
                animFrames[0] = 12;
                break;
            case 4:
                g.drawString(textTable[26], 110, (baseY - 17) - 20, 17);
                animFrames[0] = 18;
                break;
            case 5:
                // Once this item's count is above 9, the alternate title text is shown.
                if (bonusFlags[ITEM_ORDER[cursorFour]] > 9)
                    g.drawString(textTable[30], 110, (baseY - 17) - 20, 17);
                else
                    g.drawString(textTable[27], 110, (baseY - 17) - 20, 17);
                animFrames[0] = 0;
                break;
            case 6:
                if (bonusFlags[ITEM_ORDER[cursorFour]] > 9)
                    g.drawString(textTable[31], 110, (baseY - 17) - 20, 17);
                else
                    g.drawString(textTable[28], 110, (baseY - 17) - 20, 17);
                animFrames[0] = 0;
                break;
        }
        g.setClip(0, 0, 240, 290);
        g.drawImage(backdrop, 0, 86, 0);
        paintEntities(g);
    }

    private void drawHelpMenu(Graphics g) {
        final int LINES_PER_PAGE = 11;
        String text;
        clearBackground(g);
        drawBackground(g);
        drawSoftKeys(g);
        g.setColor(5627146);
        g.setColor(0xffff00);
        g.drawString("帮      助", 60, 5, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (cursor == 0) {
            // For levels 1 to 4, texts 59 and 60 go on separate lines, which pushes the rest down
            // one line. Level 4 also splits 66 and 67.
            if (level == 1 || level == 2 || level == 3 || level == 4) {
                g.drawString(textTable[59], 2, 35 + yOffset, 20);
                g.drawString(textTable[60], 2, 35 + yOffset + (lineHeight + 2), 20);
                g.drawString(textTable[61] + textTable[62], 2, 35 + (lineHeight + 2) + yOffset + (lineHeight + 2), 20);
                for (int i = 0; i < 3; i++) {
                    g.drawString(textTable[63 + i], 2, 35 + (lineHeight + 2) * (3 + i) + yOffset, 20);
                }
                if (level == 4) {
                    g.drawString(textTable[66], 2, 35 + (lineHeight + 2) * 7 + yOffset, 20);
                    g.drawString(textTable[67], 2, 35 + (lineHeight + 2) * 8 + yOffset, 20);
                    g.drawString(textTable[68], 2, 35 + (lineHeight + 2) * 9 + yOffset, 20);
                } else {
                    g.drawString(textTable[66] + textTable[67], 2, 35 + (lineHeight + 2) * 7 + yOffset, 20);
                    g.drawString(textTable[68], 2, 35 + (lineHeight + 2) * 8 + yOffset, 20);
                }
            } else {
                g.drawString(textTable[59] + textTable[60], 2, 35 + yOffset, 20);
                g.drawString(textTable[61] + textTable[62], 2, 35 + (lineHeight + 2) + yOffset, 20);
                for (int i = 0; i < 3; i++) {
                    g.drawString(textTable[63 + i], 2, 35 + (lineHeight + 2) * (2 + i) + yOffset, 20);
                }
                g.drawString(textTable[66] + textTable[67], 2, 35 + (lineHeight + 2) * 6 + yOffset, 20);
                g.drawString(textTable[68], 2, 35 + (lineHeight + 2) * 7 + yOffset, 20);
            }
        } else {
            // 闪烁的左右翻页箭头
            if (frameCounter % 6 > 3) {
                if (cursor > 0) {
                    for (int i = 0; i <= 3; i++)
                        g.drawLine(42 + i, 9 - i + 3, 42 + i, 9 + i + 3);
                }
                // The right arrow is hidden on the last page, maxItemIndex.
                if (cursor < maxItemIndex) {
                    for (int i = 0; i <= 3; i++)
                        g.drawLine(119 + i + 15, 9 - (3 - i) + 3, 119 + i + 15, 9 + (3 - i) + 3);
                }
            }
            // 帮助页文本以 "&" 分行
            int end = -1;
            int i2 = 0;
            // Each page string in helpLines must contain at least 11 "&" separators. If one is
            // missing, indexOf returns -1 and substring throws. Page number cursor maps to
            // helpLines[cursor - 1].
            while (i2 < LINES_PER_PAGE) {
                String page = helpLines[cursor - 1];
                int index = end + 1;
                end = helpLines[cursor - 1].indexOf("&", index);
                text = page.substring(index, end);
                g.drawString(text, 4, 25 + i2 * (lineHeight + 2) + 10, 20);
                i2++;
            }
        }
        // On the first page only the right arrow blinks, using the same 2-in-6 frame timing.
        if (frameCounter % 6 > 3 && cursor == 0) {
            for (int i = 0; i <= 3; i++)
                g.drawLine(119 + i + 15, 9 - (3 - i) + 3, 119 + i + 15, 9 + (3 - i) + 3);
        }
    }

    private void drawFrame(Graphics graphics, int n, int n2, int n3, int n4) {
        graphics.setColor(0);
        // The fill is inset 1 px so the grey edge lines and the atlas corners drawn after it are
        // not painted over.
        graphics.fillRect(n + 1, n2 + 1, n3 - 2, n4 - 1);
        graphics.setColor(146, 146, 171);
        graphics.drawLine(n + 3, n2, n + n3 - 4, n2);
        graphics.drawLine(n + 3, n2 + n4, n + n3 - 4, n2 + n4);
        graphics.drawLine(n, n2 + 3, n, n2 + n4 - 3);
        graphics.drawLine(n + n3 - 1, n2 + 3, n + n3 - 1, n2 + n4 - 3);
        // 四个圆角
        drawImageRegion(graphics, this.cloudImages[1], n, n2, 43, 79, 4, 4);
        drawImageRegion(graphics, this.cloudImages[1], n + n3 - 4, n2, 47, 79, 4, 4);
        drawImageRegion(graphics, this.cloudImages[1], n, n2 + n4 - 3, 43, 83, 4, 4);
        drawImageRegion(graphics, this.cloudImages[1], n + n3 - 4, n2 + n4 - 3, 47, 83, 4, 4);
    }

    /** 设置左右软键标签，emptyId 表示不显示 */
    private void setSlots(int leftSlot, int rightSlot) {
        // Both slots are reset before assigning, so passing emptyId for a side clears a label left
        // from a previous screen.
        this.lastMenu = emptyId;
        this.currentMenu = emptyId;
        if (leftSlot != emptyId) {
            this.lastMenu = leftSlot;
        }
        if (rightSlot != emptyId) {
            this.currentMenu = rightSlot;
        }
    }

    private void drawSoftKeys(Graphics g) {
        g.setColor(156, 0, 82);
        // The clip is limited to the soft-key bar under the 290 px play area and is restored at
        // the end.
        g.setClip(0, 290, 240, lineHeight * 2);
        g.drawRoundRect(0, 290, 240, lineHeight * 2, 8, 8);
        g.drawRoundRect(1, 290, 238, lineHeight * 2 - 2, 8, 8);
        g.setColor(0xffffc8);
        g.fillRect(2, 291, 236, 3);
        g.setColor(0xffc8eb);
        g.fillRect(2, 291, 236, lineHeight * 2 - 6 + 4);
        g.setColor(0);
        g.setFont(smallFont);
        if (this.lastMenu != emptyId) {
            switch (this.lastMenu) {
                case 0:
                    // Drawing the text twice, 1 px apart, makes it bold. Anchor 20 is TOP|LEFT.
                    g.drawString(textTable[8], 2, 293, 20);
                    g.drawString(textTable[8], 1, 293, 20);
                    break;
                case 1:
                    g.drawString(textTable[9], 2, 293, 20);
                    g.drawString(textTable[9], 1, 293, 20);
                    break;
                case 2:
                    g.drawString(textTable[6], 2, 293, 20);
                    g.drawString(textTable[6], 1, 293, 20);
                    break;
                case 3:
                    g.drawString(textTable[12], 2, 293, 20);
                    g.drawString(textTable[12], 1, 293, 20);
                    break;
                case 4:
                    g.drawString(textTable[10], 2, 293, 20);
                    g.drawString(textTable[10], 1, 293, 20);
                    break;
                case 5:
                    g.drawString(textTable[11], 2, 293, 20);
                    g.drawString(textTable[11], 1, 293, 20);
                    break;
                case 6:
                    g.drawString(textTable[13], 2, 293, 20);
                    g.drawString(textTable[13], 1, 293, 20);
                    break;
                case 7:
                    g.drawString(textTable[14], 2, 293, 20);
                    g.drawString(textTable[14], 1, 293, 20);
                    break;
                case 8:
                    g.drawString(textTable[15], 2, 293, 20);
                    g.drawString(textTable[15], 1, 293, 20);
                    break;
                case 9:
                    g.drawString(textTable[16], 2, 293, 20);
                    g.drawString(textTable[16], 1, 293, 20);
                    break;
            }
        }
        if (this.currentMenu != emptyId) {
            // Anchor 24 is TOP|RIGHT. Ids 1 and 6 have no case here, so on the right side they
            // draw nothing.
            switch (this.currentMenu) {
                case 0:
                    g.drawString(textTable[8], 238, 293, 24);
                    g.drawString(textTable[8], 237, 293, 24);
                    break;
                case 2:
                    g.drawString(textTable[6], 238, 293, 24);
                    g.drawString(textTable[6], 237, 293, 24);
                    break;
                case 3:
                    g.drawString(textTable[12], 238, 293, 24);
                    g.drawString(textTable[12], 237, 293, 24);
                    break;
                case 4:
                    g.drawString(textTable[10], 238, 293, 24);
                    g.drawString(textTable[10], 237, 293, 24);
                    break;
                case 5:
                    g.drawString(textTable[11], 238, 293, 24);
                    g.drawString(textTable[11], 237, 293, 24);
                    break;
                case 7:
                    g.drawString(textTable[14], 238, 293, 24);
                    g.drawString(textTable[14], 237, 293, 24);
                    break;
                case 8:
                    g.drawString(textTable[15], 238, 293, 24);
                    g.drawString(textTable[15], 237, 293, 24);
                    break;
                case 9:
                    g.drawString(textTable[16], 238, 293, 24);
                    g.drawString(textTable[16], 237, 293, 24);
                    break;
            }
        }
        g.setClip(0, 0, 240, 290);
    }

    /** 以裁剪区域绘制图集中的一块；宽高为负时取整张图的尺寸 */
    private void drawImageRegion(Graphics graphics, Image image, int n, int n2, int n3, int n4, int n5, int n6) {
        if (n5 < 0) {
            n5 = image.getWidth();
        }
        if (n6 < 0) {
            n6 = image.getHeight();
        }
        graphics.setClip(n, n2, n5, n6);
        graphics.drawImage(image, n - n3, n2 - n4, 20);
        graphics.setClip(0, 0, 240, 290);
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(0);
        // In states 200 and 0, the 20 px strip below the play area is also cleared.
        if (this.screenState == 200 || this.screenState == 0) {
            graphics.fillRect(0, 290, 240, 20);
        }
        graphics.fillRect(0, 0, 240, 290);
        graphics.setFont(smallFont);
    }

    /** 从图集中绘制一个数字字形，style 选择字形行 */
    private void drawDigit(Graphics g, int x, int y, int digit, int style) {
        // Digit glyphs are 6 px wide and laid side by side in cloudImages[1], so digit 3 starts at
        // x 18. Each style selects a row starting at y 27 + style*7. The height is 7 - style/2, so
        // styles 0 and 1 give 7 px, and style 2 gives 6 px starting at y 41.
        drawImageRegion(g, this.cloudImages[1], x, y, digit * 6, style * 7 + 27, 6, 7 - style / 2);
    }

    private boolean isInRange(int center, int from, int range) {
        // In stage 8 the range is doubled when the current entity is the first active unit.
        if (this.stage == 8 && this.currentEntity == this.activeUnitIndex[0]) {
            range *= 2;
        }
        // Both bounds are strict. With center 50 and range 10, only values 41 to 59 count, and 40
        // and 60 do not.
        return center - range < from && from < center + range;
    }

    private int lerp(int a, int b, int t) {
        int diff = b - a;
        // t is a percentage, so t = 0 gives a and t = 100 gives b. Integer division truncates
        // toward zero. For example, a=10, b=30, t=25 gives 15, and a=30, b=10, t=25 gives 30 +
        // (-500/100) = 25.
        return a + (diff * t / 100);
    }

    private void updateCombo(int action, int target) {
        // comboStats[2] set to 1 arms one combo step; it is cleared first so only the first hit in
        // a strike counts.
        if (this.comboStats[2] == 1) {
            this.comboStats[2] = 0;
            if (action != 54) {
                this.comboStats[0] = 10;
            } else {
                this.comboStats[0] = 25;
            }

            if (this.comboStats[0] > 0) {
                // The combo count stops at 99, and each step adds its count to the bar, capped by
                // barMaxValues[2].
                if (this.comboStats[1] < 99) {
                    ++this.comboStats[1];
                    this.barMaxValues[1] += this.comboStats[1];
                    if (this.barMaxValues[1] > this.barMaxValues[2]) {
                        this.barMaxValues[1] = this.barMaxValues[2];
                    }
                }

                // Every tenth combo sets a banner for 10 ticks with tier 0, 1 or 2 by count; 30
                // and above give tier 2.
                if (this.comboStats[1] % 10 == 0) {
                    this.comboStats[8] = 10;
                    if (this.comboStats[1] <= 10) {
                        this.comboStats[9] = 0;
                    } else if (this.comboStats[1] <= 20) {
                        this.comboStats[9] = 1;
                    } else {
                        this.comboStats[9] = 2;
                    }
                }
            } else {
                this.comboStats[1] = 1;
            }

            // Tens and units digits of the count for display: 27 gives 2 and 7.
            this.comboStats[3] = this.comboStats[1] / 10;
            this.comboStats[4] = this.comboStats[1] % 10;
            this.comboStats[5] = (this.posX[target] + this.posX[0]) / 2;
            this.comboStats[6] = action;
            this.comboStats[7] = this.posY[0];
            // flag keeps the highest combo reached.
            if (this.flag < this.comboStats[1]) {
                this.flag = this.comboStats[1];
            }
        }

    }

    private void applyAttackDamage(int unit) {
        int damage = 0;
        int numerator = 1;
        int denominator = 1;
        // Damage is skipped while the player is in action 101 or 70, is delayed, or screenState is
        // not 18.
        if (this.actions[0] != 101 && this.actions[0] != 70 && this.carDelay[0] <= 0 && this.screenState == 18) {

            switch (this.unitTypes[unit]) {

                case 5: {
                    // Type damage grows with playerStats[1] up to a cap: at playerStats[1] = 3
                    // this gives 50 + 30 = 80, and from 5 upward it stays at 100.
                    int bonus = 10 * this.playerStats[1];
                    if (bonus > 50) {
                        bonus = 50;
                    }
                    damage = 50 + bonus;
                    break;
                }
                case 6: {
                    // From stage 3 onward type 6 deals triple: 300 base plus up to 300.
                    if (stage < 3) {
                        int bonus = 20 * this.playerStats[1];
                        if (bonus > 100) {
                            bonus = 100;
                        }
                        damage = 100 + bonus;
                    } else {
                        int bonus = 60 * this.playerStats[1];
                        if (bonus > 300) {
                            bonus = 300;
                        }
                        damage = 300 + bonus;
                    }
                    break;
                }
                case 10: {
                    if (this.carDelay[0] == 0) {
                        damage = 10;
                    } else {
                        damage = 0;
                    }
                    break;
                }
                case 20: {
                    int bonus = 4 * this.playerStats[1];
                    if (bonus > 20) {
                        bonus = 20;
                    }
                    damage = 20 + bonus;
                    break;
                }
                case 23: {
                    int bonus = 2 * this.playerStats[1];
                    if (bonus > 10) {
                        bonus = 10;
                    }
                    damage = 10 + bonus;
                    break;
                }
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36: {
                    // Types 31 to 36 map to damageTable[0..5]; types 37 to 39 use entries 6 and 7,
                    // with type 39 dealing 3/2 as much.
                    damage = this.damageTable[this.unitTypes[unit] - 31];
                    break;
                }
                case 37:
                case 38:
                case 39: {
                    if (this.unitTypes[unit] == 39) {
                        numerator = 3;
                        denominator = 2;
                    }

                    if (this.actions[unit] == 601) {
                        damage = this.damageTable[7] * numerator / denominator;
                    } else {
                        damage = this.damageTable[6] * numerator / denominator;
                    }
                }
            }

            this.hitPoints[0] -= damage;
            if (this.hitPoints[0] <= 0) {
                this.hitPoints[0] = 0;
                this.actions[0] = 101;
                this.carDelay[0] = 0;
                this.carLife[0] = 20;
                this.animFrames[0] = 20;
                this.frameCounter = 0;
            } else {
                this.animFrames3[0] = 1;
            }

        }
    }

    private void takeDamage(int unit, int amount) {
        this.hitPoints[unit] -= amount;
        if (this.hitPoints[unit] <= 0) {
            if (this.unitTypes[unit] <= 25) {
                this.carDelay[unit] = 0;
                this.actions[unit] = 960;
                this.offsets[10] = this.posX[unit] - this.scrollOffset;
                this.offsets[11] = this.posY[unit];
                this.animFrames3[unit] = 30;
                this.carLife[unit] = 30;
            } else if (unit == 0) {
                this.hitPoints[0] = 0;
                this.actions[0] = 101;
                this.carLife[0] = 20;
                this.animFrames[0] = 20;
                this.frameCounter = 0;
            } else if (this.selectedIndex == unit) {
                this.selectedIndex = -1;
            }
        }

    }

    private void tryAttackTarget(int targetX, int targetY, int range) {
        if (this.isInRange(this.posY[0], targetY, range)) {
            int hitX;
            if (this.facings[this.actorIndex] == 2) {
                hitX = targetX - range / 2;
            } else {
                hitX = targetX + range / 2;
            }

            // A hit lands only if the player is within half the range plus its own edge limit of
            // the strike centre and carDelay[0] is under 20.
            if (this.isInRange(this.posX[0], hitX, range / 2 + this.edgeLimits[0]) && this.carDelay[0] < 20) {
                this.applyAttackDamage(this.actorIndex);
                if (this.facings[this.actorIndex] == 2) {
                    this.offsets[1] -= 50 - this.carLife[this.actorIndex];
                } else {
                    this.offsets[1] += 50 - this.carLife[this.actorIndex];
                }

                this.actions[this.actorIndex] = 82;
                this.carLife[this.actorIndex] = 14;
                this.animFrames[this.actorIndex] = 29;
            }
        }

    }

    private void tryHit(int index, int width, int range) {
        if (this.isInRange(this.posY[0], this.posY[index], range) && this.carDelay[0] < 5) {
            int hitX;
            if (this.facings[index] == 2) {
                hitX = this.posX[index] - width / 2;
            } else {
                hitX = this.posX[index] + width / 2;
            }

            if (this.isInRange(this.posX[0], hitX, width / 2 + this.edgeLimits[0]) && this.carDelay[0] < 20) {
                this.applyAttackDamage(index);
            }
        }

    }

    private void updateEnemies(int attackType) {
        int edgeX = 0;
        int frames = 0;
        if (this.facings[0] == 2) {
            // edgeX is the far end of the strike, 15 plus the player's edge limit ahead in the
            // facing direction; for facing 1 with posX 100 and limit 5, edgeX is 120.
            edgeX = this.posX[0] - 15 - this.edgeLimits[0];
        } else if (this.facings[0] == 1) {
            edgeX = this.posX[0] + 15 + this.edgeLimits[0];
        }

        // animState[0] keeps edgeX even when screenState 7 returns early below.
        this.animState[0] = edgeX;
        if (this.screenState == 7) {
            return;
        }

        for (int index = 1; index < this.entityCount; ++index) {
            int extraRange = 0;
            this.currentEntity = index;
            if (this.stage == 8 && this.currentEntity == this.activeUnitIndex[0]) {
                extraRange = 11;
            }

            // A unit is hit only if it is not in action 99, has hit points above -500, is within
            // 13 on Y, has carDelay under 30, and lies between the player and edgeX on the facing
            // side; extraRange widens the player-side bound by 11 for the stage-8 active unit.
            if (this.actions[index] != 99 && this.hitPoints[index] > -500 && this.isInRange(this.posY[index], this.posY[0], 13) && this.carDelay[index] < 30 && (this.posX[index] + extraRange > this.posX[0] && this.posX[index] < edgeX || this.posX[index] - extraRange < this.posX[0] && this.posX[index] > edgeX)) {

                if (this.unitTypes[index] > 25) {
                    this.updateCombo(attackType, index);
                    switch (attackType) {

                        case 51:
                        case 52: {
                            this.playSound(1);
                            this.takeDamage(index, this.animFrames2[8]);
                            // Knocked down when already delayed or pushed below zero; otherwise a
                            // second light hit on a unit in action 60 turns into 61 and pushes it
                            // 20 away from the player, then clamps it back into the field.
                            if (this.carDelay[index] > 0 || this.hitPoints[index] < 0) {
                                // facings are 1 and 2, so 3 - facing is the opposite one
                                this.facings[index] = 3 - this.facings[0];
                                this.actions[index] = 40;
                                this.carLife[index] = 13;
                                this.hitCounts[index] = 1;
                            } else {
                                this.facings[index] = 3 - this.facings[0];
                                if (this.actions[index] == 60) {
                                    this.actions[index] = 61;
                                    this.carLife[index] = 2;
                                    if (this.facings[index] == 2) {
                                        this.posX[index] += 20;
                                    } else {
                                        this.posX[index] -= 20;
                                    }

                                    this.clampPositionX(index);
                                } else {
                                    this.actions[index] = 60;
                                    // A first light hit stuns for 7 to 12 ticks, given randomInt's
                                    // range as used elsewhere.
                                    this.carLife[index] = this.randomInt(7, 12);
                                }

                                this.hitCounts[index] = 1;
                            }
                            break;
                        }
                        case 53: {
                            this.takeDamage(index, this.animFrames2[3]);
                            this.playSound(1);
                            this.facings[index] = 3 - this.facings[0];
                            if (this.carDelay[index] > 0) {
                                this.facings[index] = 3 - this.facings[0];
                                this.actions[index] = 40;
                                this.carLife[index] = 13;
                                this.hitCounts[index] = 2;
                            } else {
                                this.actions[index] = 40;
                                this.hitCounts[index] = 1;
                                this.carLife[index] = 13;
                            }
                            break;
                        }
                        case 54: {
                            this.takeDamage(index, this.animFrames2[7]);
                            this.playSound(1);
                            this.actions[index] = 72;
                            this.carLife[index] = 3 + this.randomInt(0, 4);
                            // carDelay grows by 40 here, so the unit falls outside the carDelay
                            // under 30 test above until it drops again.
                            this.carDelay[index] += 40;
                            this.hitCounts[index] = 1;
                        }
                    }
                } else if (this.unitTypes[index] > 10) {
                    this.playSound(1);
                    this.actions[index] = 62;
                    this.animFrames3[index] = 5;
                    this.carLife[index] = this.randomInt(2, 6);
                    switch (attackType) {
                        case 51:
                        case 52:
                            frames = this.animFrames2[8];
                            break;
                        case 53:
                            frames = this.animFrames2[3];
                            this.animFrames3[index] = 6;
                            break;
                        case 54:
                            frames = this.animFrames2[7];
                            this.animFrames3[index] = 10;
                    }

                    if (this.unitTypes[index] == 25) {
                        this.hitCounts[index] = 1;
                    } else {
                        // Type 25 takes one hit count; other types 11 to 24 get as many as their
                        // random carLife, so 2 to 6.
                        this.hitCounts[index] = this.carLife[index];
                    }

                    // Damage is applied after the reaction state is set, so takeDamage can still
                    // override it with the death action 960.
                    this.takeDamage(index, frames);
                }
            }
        }

        if (this.randomInt(0, 3) == 0) {
            this.playSound(-1);
        }

    }

    private void enemyAreaAttack() {
        int edgeX;
        if (this.facings[0] == 2) {
            edgeX = this.posX[0] - this.edgeLimits[0];
        } else {
            edgeX = this.posX[0] + this.edgeLimits[0];
        }

        int margin = 0;
        if (this.screenState == 7) {
            return;
        }

        for (int index = 1; index < this.entityCount; ++index) {
            // A unit is caught if it overlaps the span from the player to barMaxValues[3], widened
            // by its own edge limit, or sits between edgeX and barMaxValues[3] on either side.
            if (this.isInRange(this.posY[index], this.posY[0], 13) && this.actions[index] != 99 && this.carDelay[index] < 35 && this.hitPoints[index] > -500 && (Math.min(this.barMaxValues[3], this.posX[0]) - margin < this.posX[index] + this.edgeLimits[index] && Math.max(this.posX[0], this.barMaxValues[3]) + margin > this.posX[index] - this.edgeLimits[index] || this.posX[index] >= edgeX && this.posX[index] <= this.barMaxValues[3] || this.posX[index] <= edgeX && this.posX[index] >= this.barMaxValues[3])) {
                if (this.unitTypes[index] > 25) {
                    this.updateCombo(this.actions[0], index);
                    this.facings[index] = 3 - this.facings[0];
                    this.actions[index] = 40;
                    this.hitCounts[index] = 1;
                    this.carLife[index] = 13;
                } else if (this.unitTypes[index] > 10 && this.carDelay[index] < 30) {
                    this.actions[index] = 62;
                    this.animFrames3[index] = 5;
                    if (this.unitTypes[index] == 25) {
                        this.carLife[index] = 1;
                        this.hitCounts[index] = 1;
                    } else {
                        this.carLife[index] = 5;
                        this.hitCounts[index] = 5;
                    }
                }

                this.playSound(1);
                // Every caught unit takes animFrames2[6] damage and plays the hit sound, including
                // types 10 and below that get no reaction state.
                this.takeDamage(index, this.animFrames2[6]);
            }
        }

    }

    private void pushNeighbors(int source, int targetX) {
        for (int index = 1; index < this.entityCount; ++index) {
            int extraRange = 0;
            if (index != source) {
                this.currentEntity = index;
                if (this.stage == 8 && this.currentEntity == this.activeUnitIndex[0]) {
                    extraRange = 11;
                }

                // A neighbor is pushed only if its carDelay is within 20 of the source's, it lies
                // between the source and targetX, and it is within 10 on Y of the source.
                if (this.actions[index] != 99 && this.isInRange(this.carDelay[index], this.carDelay[source], 20) && (this.posX[index] + extraRange < targetX && this.posX[index] > this.posX[source] || this.posX[index] - extraRange > targetX && this.posX[index] < this.posX[source]) && this.isInRange(this.posY[index], this.posY[source], 10)) {
                    this.updateCombo(this.actions[0], index);
                    this.facings[index] = this.facings[source];
                    if (this.bonusTaken) {
                        this.takeDamage(index, this.animFrames2[4]);
                    } else {
                        this.takeDamage(index, this.animFrames2[9]);
                    }

                    if (this.unitTypes[index] > 25) {
                        this.actions[index] = 72;
                        this.playSound(1);
                        // Push time scales with distance from the source: 45 apart gives 45 / 10 +
                        // 2 = 6 ticks, added to carDelay as well.
                        this.carLife[index] = Math.abs(this.posX[source] - this.posX[index]) / 10 + 2;
                        this.carDelay[index] += Math.abs(this.posX[source] - this.posX[index]) / 10 + 2;
                        this.hitCounts[index] = 1;
                    } else if (this.unitTypes[index] > 10) {
                        this.actions[index] = 62;
                        this.carLife[index] = 12;
                        if (this.unitTypes[index] == 25) {
                            this.hitCounts[index] = 1;
                        } else {
                            this.hitCounts[index] = 5;
                        }

                        this.animFrames3[index] = 12;
                        // Types 11 to 25 take animFrames2[4] a second time on top of the damage
                        // already dealt above. It comes after the reaction state, so a unit that
                        // dies keeps the death action 960 that takeDamage sets.
                        this.takeDamage(index, this.animFrames2[4]);
                    }
                }
            }
        }

    }

    private void updateTimer(int index) {
        int bonus = 0;
        if (this.actions[0] != 101) {
            --this.energy[0];
            ++this.clock[2];
            // clock holds a base-1000 counter, clock[2] lowest: 999 in clock[2] rolls to 0 and
            // carries into clock[1], then into clock[0].
            if (this.clock[2] > 999) {
                this.clock[2] = 0;
                ++this.clock[1];
                if (this.clock[1] > 999) {
                    this.clock[1] = 0;
                    ++this.clock[0];
                }
            }

            // Energy running out ends the stage with exitFlag, except in mode 10 on stages 2, 5
            // and 8, which set bonusFlag instead.
            if (this.energy[0] == 0) {
                if (this.mode == 10) {
                    if (this.stage != 2 && this.stage != 5 && this.stage != 8) {
                        this.exitFlag = 1;
                    } else {
                        this.bonusFlag = 1;
                    }
                } else {
                    this.exitFlag = 1;
                }
            }

            int item;
            if (this.mode == 10) {
                item = this.stage;
            } else {
                item = this.fallbackLevel;
            }

            // The reward grows with the level: type 34 on level 3 gives 5 + 3 * 5 = 20; any result
            // is capped at 100 below.
            switch (this.unitTypes[index]) {
                case 31:
                case 32: {
                    bonus = 1 + item * 2;
                    break;
                }
                case 33: {
                    bonus = 2 + item * 2;
                    break;
                }
                case 34: {
                    bonus = 5 + item * 5;
                    break;
                }
                case 35: {
                    bonus = item * 5 + 8;
                    break;
                }
                case 36: {
                    bonus = item * 5 + 10;
                    break;
                }
                case 37: {
                    bonus = item * 6 + 15;
                    break;
                }
                case 38: {
                    bonus = item * 6 + 20;
                    break;
                }
                case 39: {
                    bonus = item * 6 + 30;
                }
            }

            if (bonus > 100) {
                bonus = 100;
            }

            this.coinCounts[1] += bonus;
            // Reaching the coinCounts[2] threshold restores hit points and the bar, and carries
            // the overflow into the next count.
            if (this.coinCounts[2] <= this.coinCounts[1]) {
                this.playSound(5);
                this.cooldown = 5;
                this.hitPoints[0] = this.barMaxValues[0];
                this.barMaxValues[1] = this.barMaxValues[2];
                this.coinCounts[1] -= this.coinCounts[2];
                this.effectTimers[0] = 20;
                this.effectTimers[1] = this.posX[0];
                this.effectTimers[2] = this.posY[0];
                this.bonusFlags[9] = 1;
                this.bonusFlags[8] = 0;
                this.bonusFlags[9] = 1;

                // Sums bonusFlags[1] through [7] into bonusFlags[8], using bonusFlags[9] as the
                // loop index; it ends at 8.
                while (this.bonusFlags[9] < 8) {
                    this.bonusFlags[8] += this.bonusFlags[this.bonusFlags[9]];
                    ++this.bonusFlags[9];
                }

                // Past 50 levels the carried overflow is dropped instead of raising coinCounts[0]
                // again.
                if (this.coinCounts[0] < 50) {
                    ++this.coinCounts[0];
                    this.updateLimits();
                } else {
                    this.coinCounts[1] = 0;
                }

                if (this.coinCounts[3] < 99) {
                    ++this.coinCounts[3];
                }

                if (this.coinCounts[1] < 0) {
                    this.coinCounts[1] = 0;
                }

            }
        }
    }

    private void updateIdleState() {
        this.selectedIndex = -1;

        // Scans up to entityCount + 2 inclusive, so the per-unit arrays must hold at least
        // entityCount + 3 entries; the last unit in action 31 wins.
        for (int index = 0; index <= this.entityCount + 2; ++index) {
            if (this.actions[index] == 31) {
                this.selectedIndex = index;
            }
        }

        if (this.selectedIndex > -1) {
            this.actions[0] = 13;
            this.carLife[0] = 4;
        } else {
            this.actions[0] = 12;
            this.carLife[0] = 4;
        }

    }

    private void updateHeroAction() {
        // Action 20 turns into the area attack only on screen 7 or while bonusFlags[6] is set; the
        // previous screenState is kept in hitPauseReturnState before switching to 19.
        if (this.actions[0] == 20 && (this.screenState == 7 || this.bonusFlags[6] > 0)) {
            this.actions[0] = 21;
            this.playSound(2);
            this.hitCounts[0] = 4;
            this.enemyAreaAttack();
            this.hitPauseReturnState = this.screenState;
            this.screenState = 19;
        } else if (this.actions[0] == 51 && this.carLife[0] < 3) {
            this.carLife[0] = 4;
            this.animFrames[0] = 17;
            this.actions[0] = 52;
        } else if (this.carLife[0] < 3) {
            this.carLife[0] = 4;
            this.animFrames[0] = 13;
            this.hitCounts[0] = 1;
            this.actions[0] = 51;
        }

    }

    private void initPath() {
        // A path is only built while the slot at pageCount is empty (type 0), so calling it again
        // does nothing until that slot is cleared.
        if (this.unitTypes[this.pageCount] == 0) {
            int randomValue = this.randomInt(0, 10);
            int dirX;
            if (this.randomInt(0, 2) == 0) {
                dirX = 30;
            } else {
                dirX = -30;
            }

            this.pathX[0] = this.posX[0] + dirX;
            this.pathX[4] = this.posX[0] - dirX;
            int dirY;
            if (this.randomInt(0, 2) == 0) {
                // dirY is 10 - r or its negation, with r drawn by randomInt(0, 10); end points are
                // mirrored around the player.
                dirY = 10 - randomValue;
            } else {
                dirY = -10 + randomValue;
            }

            this.pathY[0] = this.posY[0] + dirY;
            this.pathY[4] = this.posY[0] - dirY;
            // Points 1 to 3 divide the segment from point 0 to point 4 into quarters and point 5
            // lies a quarter past point 4: with X 130 and 70, pathX is 130, 115, 100, 85, 70, 55.
            this.pathX[1] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) / 4;
            this.pathY[1] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) / 4;
            this.pathX[2] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) / 2;
            this.pathY[2] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) / 2;
            this.pathX[3] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) * 3 / 4;
            this.pathY[3] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) * 3 / 4;
            this.pathX[5] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) * 5 / 4;
            this.pathY[5] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) * 5 / 4;

            for(int index = 0; index < 6; ++index) {
                // Each point is clamped between horizonLine and fieldHeight on Y; X is not
                // clamped.
                if (this.pathY[index] < this.horizonLine) {
                    this.pathY[index] = this.horizonLine;
                } else if (this.pathY[index] > this.fieldHeight) {
                    this.pathY[index] = this.fieldHeight;
                }
            }

            this.carLife[this.pageCount] = 6;
            this.animFrames[this.pageCount] = 0;
            this.unitTypes[this.pageCount] = 5;
            this.actions[this.pageCount] = 80;
            this.hitPoints[this.pageCount] = 2;
        }
    }

    private void spawnActor(int x, int y, int facing) {
        // Does nothing while the actor slot already holds type 6, so an active actor is never
        // reset mid-flight.
        if (this.unitTypes[this.actorIndex] != 6) {
            this.unitTypes[this.actorIndex] = 6;
            this.actions[this.actorIndex] = 81;
            this.carLife[this.actorIndex] = 50;
            this.posX[this.actorIndex] = x;
            this.posY[this.actorIndex] = y;
            this.enemyDir[this.actorIndex] = facing;
            this.carDelay[this.actorIndex] = 0;
            this.facings[this.actorIndex] = facing;
            this.hitCounts[this.actorIndex] = 0;
            this.hitPoints[this.actorIndex] = 0;

            for(int index = 0; index < 6; ++index) {
                this.offsets[index] = 0;
            }

            if (this.facings[this.actorIndex] == 2) {
                // offsets[1] starts 34 behind the actor on its facing side; tryAttackTarget shifts
                // it by 50 - carLife on each hit.
                this.offsets[1] = -34;
            } else {
                this.offsets[1] = 34;
            }

        }
    }

    private void setWalking(int unit) {
        this.actions[unit] = 12;
        if (this.posX[unit] - this.posX[0] > 0) {
            this.facings[unit] = 2;
            this.enemyDir[unit] = 2;
        } else {
            this.facings[unit] = 1;
            this.enemyDir[unit] = 1;
        }

        this.carLife[unit] = 5;
    }

    private int getRelativeZone(int unit) {
        int zoneX;
        if (this.posX[unit] < this.posX[0] - 30) {
            zoneX = 0;
        } else if (this.posX[unit] > this.posX[0] + 30) {
            zoneX = 2;
        } else {
            zoneX = 1;
        }

        int zoneY;
        if (this.posY[unit] < this.posY[0] - 10) {
            zoneY = 0;
        } else if (this.posY[unit] > this.posY[0] + 10) {
            zoneY = 2;
        } else {
            zoneY = 1;
        }

        // Zones form a 3 by 3 grid around the player, 0 to 8 row by row; 4 means within 30 on X
        // and 10 on Y.
        return zoneX + zoneY * 3;
    }
    /**
     * Picks one AI action for unit idx from its unitTypes code and a random roll, and writes it
     * into actions, carLife (steps left), enemyDir and facings. Index 0 holds the player, so
     * posX[0], posY[0] and facings[0] are read as the target.
     */
    private void updateUnitAi(final int idx) {
        // Type 5 lasts one tick only: it is cleared to 0 and gets no action.
        if (unitTypes[idx] == 5) {
            unitTypes[idx] = 0;
            return;
        }
        int threshold;
        switch (unitTypes[idx]) {
            case 31:
            case 32:
            case 33: {
                // Types 31, 32 and 33 give thresholds 70, 80 and 90. Types 34 and 35 give 80 and
                // 90, type 36 gives 95, and all others 100. A lower threshold narrows the roll
                // range used by the branches below.
                threshold = 70 + 10 * (unitTypes[idx] - 31);
                break;
            }
            case 34:
            case 35: {
                threshold = 80 + 10 * (unitTypes[idx] - 34);
                break;
            }
            case 36: {
                threshold = 95;
                break;
            }
            default: {
                threshold = 100;
                break;
            }
        }
        // Each point of playerStats[1] below 5 takes 5 off the threshold. For example,
        // playerStats[1] = 2 turns 100 into 85. The branch cut-offs below are threshold minus a
        // constant, so the relative odds of each choice shift with it.
        if (playerStats[1] < 5) {
            threshold -= (5 - playerStats[1]) * 5;
        }
        final int randomInt = this.randomInt(0, threshold);
        switch (unitTypes[idx]) {
            // Types 0, 23 and 25 take no new action here, and their current action is left as it
            // is.
            case 0:
            case 23:
            case 25: {
                break;
            }
            case 20: {
                final int dx = posX[0] - posX[idx];
                // Type 20 acts on direction most of the time, when the roll is below threshold -
                // 40 (60 of 100 with the default threshold). Otherwise it checks how close it is
                // to the player.
                if (randomInt < threshold - 40) {
                    if (dx > 0) {
                        facings[idx] = 1;
                    }
                    else {
                        facings[idx] = 2;
                    }
                    enemyDir[idx] = facings[idx];
                    // When the rows are within 20 pixels it attacks: action 950 if the player is
                    // closer than 60 pixels horizontally, otherwise it spawns a projectile and
                    // takes action 951. When the rows are farther apart it walks vertically toward
                    // the player's row for 1 to 3 steps.
                    if (Math.abs(posY[0] - posY[idx]) < 20) {
                        if (Math.abs(dx) < 60) {
                            actions[idx] = 950;
                            carLife[idx] = 10;
                        }
                        else {
                            this.spawnActor(posX[idx], posY[idx], facings[idx]);
                            actions[idx] = 951;
                            carLife[idx] = 10;
                        }
                    }
                    else {
                        actions[idx] = 12;
                        carLife[idx] = this.randomInt(1, 3);
                        if (posY[idx] > posY[0]) {
                            enemyDir[idx] = 3;
                        }
                        else {
                            enemyDir[idx] = 4;
                        }
                    }
                }
                else if (Math.abs(posX[0] - posX[idx]) < 60) {
                    // When both face the same way, the player has its back to this unit, so it
                    // fires instead of closing in.
                    if (facings[0] == facings[idx]) {
                        this.spawnActor(posX[idx], posY[idx], facings[idx]);
                        actions[idx] = 951;
                        carLife[idx] = 10;
                    }
                    else {
                        // Zone columns 0/3/6 and 2/5/8 lead to a short step away. Every other
                        // zone, including the middle column, leads to action 950.
                        switch (this.getRelativeZone(idx)) {
                            case 0:
                            case 3:
                            case 6: {
                                facings[idx] = 1;
                                enemyDir[idx] = 2;
                                actions[idx] = 12;
                                carLife[idx] = this.randomInt(5, 8);
                                break;
                            }
                            case 2:
                            case 5:
                            case 8: {
                                facings[idx] = 2;
                                enemyDir[idx] = 1;
                                actions[idx] = 12;
                                carLife[idx] = this.randomInt(5, 8);
                                break;
                            }
                            default: {
                                facings[idx] = 2;
                                enemyDir[idx] = 1;
                                actions[idx] = 950;
                                carLife[idx] = 10;
                                break;
                            }
                        }
                    }
                }
                else {
                    if (posX[idx] > posX[0]) {
                        facings[idx] = 2;
                    }
                    else {
                        facings[idx] = 1;
                    }
                    enemyDir[idx] = facings[idx];
                    actions[idx] = 950;
                    // The step count grows with horizontal distance, one step per 10 pixels,
                    // capped at 30. For example, a gap of 250 gives 25 steps.
                    carLife[idx] = Math.min(Math.abs(posX[idx] - posX[0]) / 10, 30);
                }
                // The damage box around the unit covers Y within ±30 of posY-20. In X it reaches
                // 40 pixels to the left (-10-30) and 50 to the right (+10+40), inclusive on the
                // right edge. Only action 950 is checked here, and it can be set in any of the
                // three branches above.
                if (actions[idx] == 950 && posY[idx] - 20 - 30 < posY[0] && posY[idx] - 20 + 30 > posY[0] && posX[idx] - 10 - 30 < posX[0] && posX[idx] + 10 + 40 >= posX[0]) {
                    this.applyAttackDamage(idx);
                }
                break;
            }
            default: {
                // Below threshold - 25, the unit picks its action by zone. The next bands give
                // idle (action 10), vertical approach, and a random wander.
                if (randomInt < threshold - 25) {
                    switch (this.getRelativeZone(idx)) {
                        case 0:
                        case 2: {
                            actions[idx] = 12;
                            carLife[idx] = this.randomInt(2, 4);
                            enemyDir[idx] = 4;
                            // 3 - f swaps the facings 1 and 2, so the unit faces against the
                            // player's facing.
                            facings[idx] = 3 - facings[0];
                            break;
                        }
                        case 1:
                        case 7: {
                            actions[idx] = 12;
                            enemyDir[idx] = 3 - facings[idx];
                            carLife[idx] = this.randomInt(4, 8);
                            break;
                        }
                        case 3:
                        case 4:
                        case 5: {
                            switch (unitTypes[idx]) {
                                case 31: {
                                    // Type 31 uses its special move only in screenState 18 and
                                    // only while inside the 240-pixel view that starts at
                                    // scrollOffset. Outside those conditions it walks.
                                    if (screenState == 18 && posX[idx] > scrollOffset && posX[idx] < 240 + scrollOffset) {
                                        actions[idx] = 300;
                                        carLife[idx] = 15;
                                        if (posX[idx] > posX[0]) {
                                            facings[idx] = 2;
                                            enemyDir[idx] = 2;
                                            break;
                                        }
                                        facings[idx] = 1;
                                        enemyDir[idx] = 1;
                                        break;
                                    }
                                    else {
                                        this.setWalking(idx);
                                        break;
                                    }
                                }
                                case 32:
                                case 33:
                                case 36: {
                                    if (posX[idx] > scrollOffset && posX[idx] < 240 + scrollOffset) {
                                        if (unitTypes[idx] == 36) {
                                            actions[idx] = 410;
                                            hitCounts[idx] = 8;
                                            carLife[idx] = 8;
                                        }
                                        else {
                                            actions[idx] = 500;
                                            int numerator;
                                            int denominator;
                                            if (unitTypes[idx] == 32) {
                                                numerator = 2;
                                                denominator = 3;
                                            }
                                            else {
                                                numerator = 4;
                                                denominator = 3;
                                            }
                                            // Integer arithmetic: type 32 gives 15*2/3 = 10, and
                                            // type 33 gives 15*4/3 = 20. The same value sets both
                                            // attack strength and duration.
                                            hitCounts[idx] = 15 * numerator / denominator;
                                            carLife[idx] = 15 * numerator / denominator;
                                        }
                                        if (posX[idx] > posX[0]) {
                                            facings[idx] = 2;
                                            enemyDir[idx] = 2;
                                            break;
                                        }
                                        facings[idx] = 1;
                                        enemyDir[idx] = 1;
                                        break;
                                    }
                                    else {
                                        this.setWalking(idx);
                                        break;
                                    }
                                }
                                case 34:
                                case 35: {
                                    if (posX[idx] > scrollOffset && posX[idx] < 240 + scrollOffset && Math.abs(posX[idx] - posX[0]) < 60) {
                                        actions[idx] = 400;
                                        int numerator;
                                        int denominator;
                                        if (unitTypes[idx] == 34) {
                                            numerator = 2;
                                            denominator = 3;
                                        }
                                        else {
                                            numerator = 4;
                                            denominator = 3;
                                        }
                                        // Type 34 gives 10*2/3 = 6 and type 35 gives 10*4/3 = 13,
                                        // after integer truncation.
                                        hitCounts[idx] = 10 * numerator / denominator;
                                        carLife[idx] = 10 * numerator / denominator;
                                        if (posX[idx] > posX[0]) {
                                            facings[idx] = 2;
                                            enemyDir[idx] = 2;
                                            break;
                                        }
                                        facings[idx] = 1;
                                        enemyDir[idx] = 1;
                                        break;
                                    }
                                    else {
                                        this.setWalking(idx);
                                        break;
                                    }
                                }
                                case 37:
                                case 38:
                                case 39: {
                                    if (Math.abs(posX[idx] - posX[0]) < 60) {
                                        actions[idx] = 600;
                                        carLife[idx] = 5;
                                        if (posX[idx] > posX[0]) {
                                            facings[idx] = 2;
                                            enemyDir[idx] = 2;
                                            break;
                                        }
                                        facings[idx] = 1;
                                        enemyDir[idx] = 1;
                                        break;
                                    }
                                    else if (unitTypes[idx] > 37 && Math.abs(posX[idx] - posX[0]) < 100) {
                                        actions[idx] = 601;
                                        carLife[idx] = 10;
                                        if (posX[idx] - posX[0] > 0) {
                                            facings[idx] = 2;
                                            enemyDir[idx] = 2;
                                            break;
                                        }
                                        facings[idx] = 1;
                                        enemyDir[idx] = 1;
                                        break;
                                    }
                                    else {
                                        this.setWalking(idx);
                                        break;
                                    }
                                }
                                default: {
                                    break;
                                }
                            }
                            // At low playerStats[1], the zone attacks of types below 37 are
                            // shortened. This can bring carLife down to 0 or below for the short
                            // attacks.
                            if (playerStats[1] < 5 && unitTypes[idx] < 37) {
                                carLife[idx] -= 5 - playerStats[1];
                            }
                            break;
                        }
                        case 6:
                        case 8: {
                            actions[idx] = 12;
                            carLife[idx] = this.randomInt(2, 4);
                            enemyDir[idx] = 3;
                            facings[idx] = 3 - facings[0];
                            break;
                        }
                    }
                }
                else if (randomInt < threshold - 15) {
                    actions[idx] = 10;
                    carLife[idx] = this.randomInt(3, 10);
                }
                else if (randomInt < threshold - 5) {
                    actions[idx] = 12;
                    carLife[idx] = this.randomInt(6, 10);
                    if (posY[0] > posY[idx]) {
                        enemyDir[idx] = 3;
                    }
                    else {
                        enemyDir[idx] = 4;
                    }
                }
                else {
                    actions[idx] = 12;
                    carLife[idx] = this.randomInt(2, 4);
                    // When wandering, the unit first turns back if it is near a view edge. The X
                    // view is scrollOffset to scrollOffset+240, and the Y band is 0 to 290 after
                    // heightOffset. Only when it is inside both does it pick a random direction
                    // from 1 to 4.
                    if (posX[idx] - scrollOffset > 240) {
                        enemyDir[idx] = 2;
                    }
                    else if (posX[idx] - scrollOffset < 10) {
                        enemyDir[idx] = 1;
                    }
                    else if (posY[idx] + heightOffset < 0) {
                        enemyDir[idx] = 4;
                    }
                    else if (posY[idx] + heightOffset > 290) {
                        enemyDir[idx] = 3;
                    }
                    else {
                        enemyDir[idx] = 1 + this.randomInt(0, 4);
                    }
                }
                // Only horizontal moves (1 and 2) update facings. A vertical move keeps the unit's
                // previous facing.
                if (enemyDir[idx] != 2 && enemyDir[idx] != 1) {
                    break;
                }
                facings[idx] = enemyDir[idx];
                break;
            }
        }
    }
    
    /**
     * Runs one tick of the current unit's attack. carDelay follows a sine-shaped arc over the
     * remaining steps, and the step counter goes down by one at the end.
     */
    private void performAttack() {
        carDelay[currentIndex] = this.sinScaled(carLife[currentIndex] * 17) / 2;
        // At step 4 the attack lands. A unit held with action 31 is released into action 41,
        // pushed 10 pixels and clamped. In screenState 7 the held unit is always slot entityCount
        // + 2.
        if (carLife[currentIndex] == 4) {
            animFrames[currentIndex] = 15;
            int selectedIndex = this.selectedIndex;
            if (screenState == 7) {
                selectedIndex = entityCount + 2;
            }
            if (selectedIndex > -1 && actions[selectedIndex] == 31) {
                this.selectedIndex = -1;
                actions[selectedIndex] = 41;
                carLife[selectedIndex] = 20;
                if (facings[selectedIndex] == 1) {
                    posX[selectedIndex] += 10;
                }
                else {
                    posX[selectedIndex] -= 10;
                }
                this.clampPositionX(selectedIndex);
            }
        }
        else if (carLife[currentIndex] > 4) {
            // At step 5 screenState is saved in hitPauseReturnState before it switches to 20, so
            // the earlier state can be restored later.
            if (carLife[currentIndex] == 5) {
                hitPauseReturnState = screenState;
                screenState = 20;
            }
            animFrames[currentIndex] = 14;
        }
        else {
            animFrames[currentIndex] = 15;
            if (facings[currentIndex] == 2) {
                // After the hit, the unit slides by carLife + 4, which is 7, 6, 5, 4 for steps 3
                // down to 0.
                posX[currentIndex] += carLife[currentIndex] + 4;
            }
            else {
                posX[currentIndex] -= carLife[currentIndex] + 4;
            }
            this.clampPositionX(currentIndex);
        }
        --carLife[currentIndex];
    }
    
    /**
     * Player-side countdown on carLife[0]. At 20 it releases any held unit into action 42. When
     * the count reaches 1 or less, it ends in screenState 30 and calls setSlots with the saved
     * menu values.
     */
    private void updateMainTimer() {
        if (carLife[0] == 20) {
            if (selectedIndex > -1) {
                actions[selectedIndex] = 42;
                carLife[selectedIndex] = 15;
                selectedIndex = -1;
            }
        }
        else if (carLife[0] > 12) {
            animFrames3[0] = frameCounter % 3;
        }
        else {
            animFrames[0] = 21;
        }
        if (carLife[0] <= 1) {
            screenState = 30;
            this.setSlots(okCommand, emptyId);
        }
        else {
            --carLife[0];
        }
        // During the first 9 frames each tick is slowed by 100 ms. The sleep is interrupted only
        // by an exception, which is ignored.
        if (frameCounter < 9) {
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * One movement step of a walking unit. Type 10 loops frames 1 to 4, others toggle between 0
     * and 1. Speed is carLife + 2, so movement slows as the count runs down.
     */
    private void advanceMovement() {
        switch (unitTypes[currentIndex]) {
            case 10: {
                ++animFrames[currentIndex];
                if (animFrames[currentIndex] > 4) {
                    animFrames[currentIndex] = 1;
                    break;
                }
                break;
            }
            default: {
                ++animFrames[currentIndex];
                if (animFrames[currentIndex] > 1) {
                    animFrames[currentIndex] = 0;
                    break;
                }
                break;
            }
        }
        carDelay[currentIndex] = 0;
        switch (enemyDir[currentIndex]) {
            case 1: {
                posX[currentIndex] += carLife[currentIndex] + 2;
                // X is kept between 10 and levelLength - 10. Y is kept between horizonLine and
                // fieldHeight. Adding horizonLine - posY sets posY exactly to horizonLine.
                if (posX[currentIndex] > this.levelLength - 10) {
                    posX[currentIndex] = this.levelLength - 10;
                    break;
                }
                break;
            }
            case 2: {
                posX[currentIndex] -= carLife[currentIndex] + 2;
                if (posX[currentIndex] < 10) {
                    posX[currentIndex] = 10;
                    break;
                }
                break;
            }
            case 3: {
                posY[currentIndex] -= carLife[currentIndex] + 2;
                if (posY[currentIndex] < this.horizonLine) {
                    posY[currentIndex] += this.horizonLine - posY[currentIndex];
                    break;
                }
                break;
            }
            case 4: {
                posY[currentIndex] += carLife[currentIndex] + 2;
                if (posY[currentIndex] > this.fieldHeight) {
                    posY[currentIndex] -= posY[currentIndex] - this.fieldHeight;
                    break;
                }
                break;
            }
        }
        --carLife[currentIndex];
    }
    
    /**
     * Same movement and bounds as advanceMovement, but it cycles walk frames 7 to 10 and leaves
     * carDelay unchanged.
     */
    private void stepWalkCycle() {
        ++animFrames[currentIndex];
        if (animFrames[currentIndex] > 10) {
            animFrames[currentIndex] = 7;
        }
        switch (enemyDir[currentIndex]) {
            case 1: {
                posX[currentIndex] += carLife[currentIndex] + 2;
                if (posX[currentIndex] > this.levelLength - 10) {
                    posX[currentIndex] = this.levelLength - 10;
                    break;
                }
                break;
            }
            case 2: {
                posX[currentIndex] -= carLife[currentIndex] + 2;
                if (posX[currentIndex] < 10) {
                    posX[currentIndex] = 10;
                    break;
                }
                break;
            }
            case 3: {
                posY[currentIndex] -= carLife[currentIndex] + 2;
                if (posY[currentIndex] < this.horizonLine) {
                    posY[currentIndex] += this.horizonLine - posY[currentIndex];
                    break;
                }
                break;
            }
            case 4: {
                posY[currentIndex] += carLife[currentIndex] + 2;
                if (posY[currentIndex] > this.fieldHeight) {
                    posY[currentIndex] -= posY[currentIndex] - this.fieldHeight;
                    break;
                }
                break;
            }
        }
        --carLife[currentIndex];
    }
    
    private void applyHit() {
        int distance = 0;
        animFrames[currentIndex] = 12;
        switch (enemyDir[currentIndex]) {
            case 1: {
                // Integer division comes before multiplying. For example, carLife 3 with
                // hitCounts 5 gives 3 + 2*20 = 43, while hitCounts 1 adds nothing.
                distance = carLife[currentIndex] + hitCounts[currentIndex] / 2 * 20;
                posX[currentIndex] += distance;
                if (posX[currentIndex] > this.levelLength - 10) {
                    posX[currentIndex] = this.levelLength - 10;
                }
                // A knock-back of type 21 that happens while carLife[0] is between 3 and 5 also
                // sets off the area attack when bonusFlags[6] is set.
                if (actions[currentIndex] == 21 && bonusFlags[6] > 0 && carLife[0] > 2 && carLife[0] < 6) {
                    this.enemyAreaAttack();
                    break;
                }
                break;
            }
            case 2: {
                distance = carLife[currentIndex] + hitCounts[currentIndex] / 2 * 20;
                posX[currentIndex] -= distance;
                if (posX[currentIndex] < 10) {
                    posX[currentIndex] = 10;
                }
                if (actions[currentIndex] == 21 && bonusFlags[6] > 0 && carLife[0] > 2 && carLife[0] < 6) {
                    this.enemyAreaAttack();
                    break;
                }
                break;
            }
        }
        // A hit taken while facing away from the push direction uses up 2 extra steps.
        if (facings[currentIndex] != enemyDir[currentIndex]) {
            carLife[currentIndex] -= 2;
        }
        --carLife[currentIndex];
    }
    
    private void updateHopOffset() {
        animFrames[currentIndex] = 2;
        int step;
        // Counts from 4 to 0 give offsets -3, +4, -2, +1, 0, which sum to 0, so the unit ends
        // where it started. Higher counts alternate ±4, also balanced in pairs.
        switch (carLife[currentIndex]) {
            case 4: {
                step = -3;
                break;
            }
            case 3: {
                step = 4;
                break;
            }
            case 2: {
                step = -2;
                break;
            }
            case 1: {
                step = 1;
                break;
            }
            case 0: {
                step = 0;
                break;
            }
            default: {
                step = ((carLife[currentIndex] % 2 > 0) ? 4 : -4);
                break;
            }
        }
        if (facings[currentIndex] == 1) {
            posX[currentIndex] += step;
            if (posX[currentIndex] > this.levelLength - 10) {
                posX[currentIndex] = this.levelLength - 10;
            }
        }
        else {
            posX[currentIndex] -= step;
            if (posX[currentIndex] < 10) {
                posX[currentIndex] = 10;
            }
        }
        --carLife[currentIndex];
    }
    
    /**
     * Timeline keyed to the remaining count. Sound 3 plays at 17, and 17 falls through to share
     * frame 14 with 15 and 16. Sound 4 plays at 9.
     */
    private void runCountdown() {
        switch (carLife[currentIndex]) {
            case 9: {
                hitCounts[0] = 4;
                this.playSound(4);
                break;
            }
            case 10: {
                animFrames[currentIndex] = 16;
                boostTimer = 10;
                break;
            }
            case 17: {
                this.playSound(3);
                // fall through
            }
            case 15:
            case 16: {
                animFrames[currentIndex] = 14;
                break;
            }
            case 20: {
                animFrames[currentIndex] = 12;
                break;
            }
            case 11: {
                animFrames[currentIndex] = 16;
                break;
            }
        }
        --carLife[currentIndex];
    }
    
    /**
     * Hit reaction keyed on action 51 to 54 with a shared countdown. Action 53 falls through into
     * 51's frame table after its own push and area attack.
     */
    private void updateHitReaction() {
        switch (actions[currentIndex]) {
            case 53: {
                if (carLife[currentIndex] < 5) {
                    switch (facings[currentIndex]) {
                        case 1: {
                            // The push is carLife * 4 and shrinks each tick, for example 16, 12,
                            // 8, 4 for counts 4 down to 1.
                            posX[currentIndex] += carLife[currentIndex] * 4;
                            if (posX[currentIndex] > this.levelLength - 10) {
                                posX[currentIndex] = this.levelLength - 10;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            posX[currentIndex] -= carLife[currentIndex] * 4;
                            if (posX[currentIndex] < 10) {
                                posX[currentIndex] = 10;
                                break;
                            }
                            break;
                        }
                    }
                }
                if (carLife[currentIndex] == 3) {
                    this.enemyAreaAttack();
                    // hitPauseReturnState takes screenState before the switch to 19, and keeps the
                    // state to go back to.
                    hitPauseReturnState = screenState;
                    screenState = 19;
                    hitCounts[0] = 2;
                    this.repaint();
                }
                // fall through
            }
            case 51: {
                switch (carLife[currentIndex]) {
                    case 1:
                    case 2: {
                        animFrames[currentIndex] = 0;
                        break;
                    }
                    case 3: {
                        animFrames[currentIndex] = 12;
                        break;
                    }
                    case 4: {
                        animFrames[currentIndex] = 13;
                        this.updateEnemies(actions[0]);
                        break;
                    }
                    case 5: {
                        animFrames[currentIndex] = 6;
                        break;
                    }
                }
                break;
            }
            case 52: {
                switch (carLife[currentIndex]) {
                    case 1:
                    case 2: {
                        animFrames[currentIndex] = 6;
                        break;
                    }
                    case 3: {
                        this.updateEnemies(actions[0]);
                        animFrames[currentIndex] = 6;
                        break;
                    }
                    case 4: {
                        animFrames[currentIndex] = 17;
                        hitCounts[0] = 1;
                        break;
                    }
                }
                break;
            }
            case 54: {
                switch (facings[currentIndex]) {
                    case 1: {
                        posX[currentIndex] += carLife[currentIndex] + 1;
                        if (posX[currentIndex] > this.levelLength - 10) {
                            posX[currentIndex] = this.levelLength - 10;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        posX[currentIndex] -= carLife[currentIndex] + 1;
                        if (posX[currentIndex] < 10) {
                            posX[currentIndex] = 10;
                            break;
                        }
                        break;
                    }
                }
                switch (carLife[currentIndex]) {
                    case 5: {
                        animFrames[currentIndex] = 1;
                        this.repaint();
                        hitPauseReturnState = screenState;
                        screenState = 20;
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        animFrames[currentIndex] = 18;
                        break;
                    }
                    case 4: {
                        animFrames[currentIndex] = 18;
                        this.updateEnemies(actions[0]);
                        break;
                    }
                }
                break;
            }
        }
        --carLife[currentIndex];
    }
    
    /**
     * Places a companion next to the player. Above count 18 it sits edgeLimits[0] behind the
     * player's facing, facing back. Otherwise it overlaps the player at posY+1 so it is drawn in
     * front.
     */
    private void spawnSplit() {
        if (carLife[currentIndex] > 18) {
            if (facings[0] == 2) {
                posX[currentIndex] = posX[0] - edgeLimits[0];
                facings[currentIndex] = 1;
            }
            else {
                posX[currentIndex] = posX[0] + edgeLimits[0];
                facings[currentIndex] = 2;
            }
            posY[currentIndex] = posY[0] - 1;
            // The carDelay of the companion is set relative to the player's, so the two share a
            // baseline.
            carDelay[currentIndex] = 10 + carDelay[0];
            animFrames[0] = 11;
            --carLife[currentIndex];
            animFrames[currentIndex] = 0;
        }
        else {
            posX[currentIndex] = posX[0];
            posY[currentIndex] = posY[0] + 1;
            facings[currentIndex] = 3 - facings[0];
            carDelay[currentIndex] = 40 + carDelay[0];
            if (actions[0] == 35) {
                carDelay[currentIndex] += 10;
            }
            animFrames[currentIndex] = 4;
        }
    }
    
    /**
     * Tries to throw the held unit. It returns true when a unit is held, even if the throw is
     * refused because the grab count is still above 18. It returns false only when nothing is
     * held.
     */
    private boolean tryActivateShot(final int mode) {
        int selectedIndex = this.selectedIndex;
        if (screenState == 7) {
            selectedIndex = entityCount + 2;
        }
        if (selectedIndex > -1 && actions[selectedIndex] == 31) {
            if (carLife[selectedIndex] > 18) {
                return true;
            }
            this.selectedIndex = -1;
            // Mode 1 sets bonusTaken and uses action 46. Other modes use 45.
            if (mode == 1) {
                bonusTaken = true;
                actions[selectedIndex] = 46;
            }
            else {
                actions[selectedIndex] = 45;
            }
            hitCounts[selectedIndex] = 4;
            carLife[selectedIndex] = 15;
            if (facings[selectedIndex] == 1) {
                posX[selectedIndex] += 5;
                if (posX[selectedIndex] > this.levelLength - 10) {
                    posX[selectedIndex] = this.levelLength - 10;
                }
            }
            else {
                posX[selectedIndex] -= 5;
                if (posX[selectedIndex] < 10) {
                    posX[selectedIndex] = 10;
                }
            }
            carDelay[selectedIndex] -= 5;
            // The player then gets a 2-tick recovery (action 43).
            actions[0] = 43;
            carLife[0] = 2;
            return true;
        }
        return false;
    }
    
    /**
     * Knock-down timeline. Count 20 halves carDelay, and count 19 puts the unit on the ground.
     * Count 18 is the landing: damage, a sound, and a splash that sets every other unit above type
     * 25 into action 60.
     */
    private void handleDefeat() {
        switch (carLife[currentIndex]) {
            case 20: {
                carDelay[currentIndex] /= 2;
                animFrames[currentIndex] = 3;
                break;
            }
            case 19: {
                carDelay[currentIndex] = 0;
                animFrames[currentIndex] = 4;
                break;
            }
            case 18: {
                carDelay[currentIndex] = -5;
                boostTimer = 5;
                this.takeDamage(currentIndex, animFrames2[5]);
                this.playSound(4);
                // The splash runs only when the falling unit is among the active entities. The
                // loop starts at 1, so the player at index 0 is never hit.
                if (currentIndex < entityCount) {
                    for (int i = 1; i < entityCount; ++i) {
                        if (unitTypes[i] > 25) {
                            if (i != currentIndex) {
                                actions[i] = 60;
                                carLife[i] = this.randomInt(6, 18);
                                hitCounts[i] = 1;
                                this.takeDamage(i, animFrames2[8]);
                            }
                            // This check also covers the falling unit itself, because only the
                            // action-60 assignment skips i == currentIndex.
                            if (hitPoints[i] <= 0) {
                                actions[i] = 42;
                                carLife[i] = 19;
                            }
                        }
                    }
                    break;
                }
                break;
            }
            case 17: {
                carDelay[currentIndex] = 3;
                break;
            }
            case 16: {
                carDelay[currentIndex] = 2;
                break;
            }
            default: {
                carDelay[currentIndex] = 0;
                break;
            }
        }
        // The unit slides only while the count is above 15, and the slide shrinks from 10 to 8 as
        // the count falls.
        if (carLife[currentIndex] > 15) {
            if (facings[currentIndex] == 2) {
                posX[currentIndex] += carLife[currentIndex] / 2;
                if (posX[currentIndex] > this.levelLength - 10) {
                    posX[currentIndex] = this.levelLength - 10;
                }
            }
            else {
                posX[currentIndex] -= carLife[currentIndex] / 2;
                if (posX[currentIndex] < 10) {
                    posX[currentIndex] = 10;
                }
            }
        }
        --carLife[currentIndex];
    }
    
    /**
     * Stun while carDelay is above 4. Counts 30, 29 and 28 give a -2, +3, -1 shake, which leaves
     * the unit net zero. When carDelay drops to 4 or below, it switches to action 97 for 10 ticks.
     */
    private void updateStun() {
        hitFlag = 1;
        if (carDelay[currentIndex] > 4) {
            if (carLife[currentIndex] == 30) {
                if (facings[currentIndex] == 1) {
                    posX[currentIndex] -= 2;
                }
                else {
                    posX[currentIndex] += 2;
                }
            }
            else if (carLife[currentIndex] == 29) {
                if (facings[currentIndex] == 1) {
                    posX[currentIndex] += 3;
                }
                else {
                    posX[currentIndex] -= 3;
                }
            }
            else if (carLife[currentIndex] == 28) {
                if (facings[currentIndex] == 1) {
                    --posX[currentIndex];
                }
                else {
                    ++posX[currentIndex];
                }
            }
            else if (carLife[currentIndex] < 20 && carDelay[currentIndex] > 0) {
                // Below count 20 the drop speeds up: count 19 takes 4 off carDelay, count 10 takes
                // 13.
                carDelay[currentIndex] -= 23 - carLife[currentIndex];
            }
            animFrames[currentIndex] = 2;
        }
        else {
            actions[currentIndex] = 97;
            carLife[currentIndex] = 10;
        }
        --carLife[currentIndex];
    }
    
    /**
     * offsets[0] holds the trail length, capped at 5, and offsets[1..] are the entries. They shift
     * up one slot each tick, and offsets has 14 slots, so index 6 is the highest ever written. The
     * newest entry moves 50 - carLife further, so it speeds up as the count runs out.
     */
    private void updateTrail() {
        if (offsets[0] < 5) {
            ++offsets[0];
        }
        for (int i = offsets[0]; i >= 1; --i) {
            offsets[i + 1] = offsets[i];
        }
        if (facings[currentIndex] == 2) {
            offsets[1] -= 50 - carLife[currentIndex];
        }
        else {
            offsets[1] += 50 - carLife[currentIndex];
        }
        this.tryAttackTarget(posX[currentIndex] + offsets[1], posY[currentIndex], 10);
        // The effect clears its own type at count 2 instead of counting down to 0.
        if (carLife[currentIndex] > 2) {
            --carLife[currentIndex];
        }
        else {
            unitTypes[currentIndex] = 0;
        }
    }
    
    private void updateFade() {
        // Loops frames 29 to 32. It shifts the same shared offsets trail as updateTrail but adds
        // no new entry.
        ++animFrames[currentIndex];
        if (animFrames[currentIndex] > 32) {
            animFrames[currentIndex] = 29;
        }
        if (offsets[0] < 5) {
            ++offsets[0];
        }
        for (int i = offsets[0]; i >= 1; --i) {
            offsets[i + 1] = offsets[i];
        }
        if (carLife[currentIndex] > 2) {
            --carLife[currentIndex];
        }
        else {
            unitTypes[currentIndex] = 0;
        }
    }
    
    private void updateChargeUp() {
        switch (carLife[currentIndex]) {
            case 5:
            case 4: {
                animFrames[currentIndex] = 5;
                break;
            }
            case 3: {
                hitCounts[currentIndex] = 1;
                // fall through
            }
            case 2:
            case 1: {
                animFrames[currentIndex] = 6;
                break;
            }
        }
        // The hit check runs only from count 3 down, which is when hitCounts is set to 1.
        if (carLife[currentIndex] <= 3) {
            this.tryHit(currentIndex, 36, 10);
        }
        --carLife[currentIndex];
    }

    /**
     * Kick timeline; carLife counts down from 10, and each step sets the frame and the horizontal
     * shift.
     */
    private void updateKick() {
        int i = 0;

        switch (carLife[currentIndex]) {
        case 1:
            animFrames[currentIndex] = 0;
            i = -2;

            break;
        case 2:
            animFrames[currentIndex] = 8;
            i = -14;

            break;
        case 3:
            animFrames[currentIndex] = 8;
            i = -20;

            break;
        case 4:
            animFrames[currentIndex] = 8;
            i = -30;

            break;

        case 5: 
            animFrames[currentIndex] = 6;
            i = 0;

            break;

        case 6: 
            animFrames[currentIndex] = 6;
            i = 2;
            hitCounts[currentIndex] = 1;
            // Only step 6 of the kick checks for a hit.
            tryHit(currentIndex, 36, 10);

            break;

        case 7:
            animFrames[currentIndex] = 7;
            i = 15;

            break;

        case 8:
            animFrames[currentIndex] = 7;
            i = 20;

            break;

        case 9:
            animFrames[currentIndex] = 7;
            i = 30;

            break;

        case 10:
            animFrames[currentIndex] = 5;
            i = -2;

            break;
        }

        // The step shift is applied by enemyDir: added for 1, subtracted for 2, and ignored for
        // any other value.
        switch (enemyDir[currentIndex]) {
        case 1: 
            posX[currentIndex] += i;

            break;

        case 2: 
            posX[currentIndex] -= i;

            break;
        }

        carLife[currentIndex]--;
    }

    /**
     * When the recovery countdown runs out the slot is reused for a new enemy.
     */
    private void updateRecovery() {
        carLife[currentIndex]--;

        if (carLife[currentIndex] <= 0) {
            updateTimer(currentIndex);

            //after time's up
            if (bonusFlag == 1) {
                // Stages with no case get type 20.
                switch (stage) {
                case 2:
                    unitTypes[currentIndex] = 20;

                    break;

                case 5:
                    unitTypes[currentIndex] = 23;

                    break;

                case 8:
                    unitTypes[currentIndex] = 25;

                    break;

                default:
                    unitTypes[currentIndex] = 20;
                }

                bonusFlag = 0;
                activeUnitIndex[0] = currentIndex;
                spawnEnemy(currentIndex);
                // Must follow spawnEnemy so it reads the new unit's hit points; stores hundreds,
                // so 450 gives 4.
                activeUnitIndex[1] = hitPoints[currentIndex] / 100;
            } else {
                //normal
                unitTypes[currentIndex] = pickEnemyType();
                spawnEnemy(currentIndex);
            }

            // Type 25 keeps the position spawnEnemy set.
            if (unitTypes[currentIndex] == 25) { return; }

            // re-enter from the side farther from the level's middle
            if (scrollOffset + 88 < levelStartY / 2) {
                // The sum 88 + 240 + 20 places the new unit 20 past the right edge of the 240-wide
                // view; the other branch places it 20 past the left edge.
                posX[currentIndex] = scrollOffset + 240 + 20;
            } else {
                posX[currentIndex] = scrollOffset - 20;
            }
        }
    }

    /**
     * Anything past levelLength is put at 6 beyond it; anything below 0 goes to -6.
     */
    private void clampPositionX(int index) {
        if (posX[index] > levelLength - 0) {
            posX[index] = levelLength + 6;
        } else if (posX[index] < 0) {
            posX[index] = -6;
        }
    }

    /**
     * Keeps scrollOffset within -10 to levelStartY.
     */
    private void clampPlayerX() {
        if (scrollOffset < -10) {
            scrollOffset = -10;
        } else if (scrollOffset > levelStartY) {
            scrollOffset = levelStartY;
        }
    }

    private void updateJump() {
        hitFlag = 0;

        // The first frames of the countdown are wind-up with no movement; movement starts below
        // 14, and the sound plays once at 13.
        if (carLife[currentIndex] < 14) {
            if (carLife[currentIndex] == 13) {
                hitCounts[currentIndex] = 1;

                if (actions[currentIndex] == 46) {
                    playSound(4);
                } else {
                    playSound(1);
                }
            }

            if (facings[currentIndex] == 1) {
                // Hitting within 5 of the left view edge pins the unit there and switches it to
                // the fall action 42 for 30 frames with damage.
                if (posX[currentIndex] - scrollOffset < 5) {
                    posX[currentIndex] = scrollOffset + 5;
                    actions[currentIndex] = 42;
                    carLife[currentIndex] = 30;
                    takeDamage(currentIndex, animFrames2[4]);
                } else {
                    // The step shrinks as the countdown falls: at 13 it moves 52, at 1 it moves 4.
                    posX[currentIndex] -= carLife[currentIndex] * 4;
                    clampPositionX(currentIndex);

                    // cursorPos[0] is a one-shot request to scroll with the unit; it is cleared
                    // once used.
                    if (cursorPos[0] == 1) {
                        scrollOffset -= carLife[currentIndex];
                        clampPlayerX();
                        cursorPos[0] = 0;
                    }
                }
            } else {
                if (posX[currentIndex] - scrollOffset > 235) {
                    posX[currentIndex] = 240 + scrollOffset - 5;
                    actions[currentIndex] = 42;
                    carLife[currentIndex] = 30;
                    takeDamage(currentIndex, animFrames2[4]);
                } else {
                    posX[currentIndex] += carLife[currentIndex] * 4;
                    clampPositionX(currentIndex);

                    if (cursorPos[0] == 1) {
                        scrollOffset += carLife[currentIndex];
                        clampPlayerX();
                        cursorPos[0] = 0;
                    }
                }
            }

            switch (unitTypes[currentIndex]) {
            case 10:
                animFrames[currentIndex]++;

                if (animFrames[currentIndex] > 4) {
                    animFrames[currentIndex] = 1;
                }

                break;

            default: 
                animFrames[currentIndex] = 3;

                break;
            }
        }

        carLife[currentIndex]--;
    }

    private void updateSlamAttack() {
        // Pre-move x, passed to pushNeighbors to know how far the unit travelled.
        int p = posX[currentIndex]; //old x
        // The action before a wall hit switches it to 42; a slam (46) doubles the wall damage.
        int action = actions[currentIndex];
        hitFlag = 0;

        if (carLife[currentIndex] < 14) {
            if (carLife[currentIndex] == 13) {
                hitCounts[currentIndex] = 1;

                if (actions[currentIndex] == 46) {
                    playSound(4);
                } else {
                    playSound(1);
                }
            }

            if (facings[currentIndex] == 1) {
                if (posX[currentIndex] - scrollOffset < 5) {
                    posX[currentIndex] = scrollOffset + 5;
                    actions[currentIndex] = 42;
                    carLife[currentIndex] = 30;

                    if (action == 46) {
                        takeDamage(currentIndex, animFrames2[4] * 2);
                    } else {
                        takeDamage(currentIndex, animFrames2[4]);
                    }
                } else {
                    posX[currentIndex] -= carLife[currentIndex] * 4;
                    clampPositionX(currentIndex);

                    if (cursorPos[0] == 1) {
                        scrollOffset -= carLife[currentIndex];
                        clampPlayerX();
                        cursorPos[0] = 0;
                    }

                    if (actions[currentIndex] == 46) {
                        carDelay[currentIndex] = carDelay[currentIndex] + 7;
                    }
                }
            } else {
                if (posX[currentIndex] - scrollOffset > 235) {
                    posX[currentIndex] = 240 + scrollOffset - 5;
                    actions[currentIndex] = 42;
                    carLife[currentIndex] = 30;

                    if (action == 46) {
                        takeDamage(currentIndex, animFrames2[4] * 2);
                    } else {
                        takeDamage(currentIndex, animFrames2[4]);
                    }
                } else {
                    posX[currentIndex] += carLife[currentIndex] * 4;
                    clampPositionX(currentIndex);

                    if (cursorPos[0] == 1) {
                        scrollOffset += carLife[currentIndex];
                        clampPlayerX();
                        cursorPos[0] = 0;
                    }

                    if (actions[currentIndex] == 46) {
                        carDelay[currentIndex] = carDelay[currentIndex] + 7;
                    }
                }
            }

            animFrames[currentIndex] = 3;

            // Neighbours are not pushed in screenState 7.
            if (screenState != 7) {
                pushNeighbors(currentIndex, p);
            }
        }

        carLife[currentIndex]--;
    }

    private void updateSpecial() {
        if (unitTypes[currentIndex] == 23) {
            if (facings[currentIndex] == 1) {
                offsets[13] += carLife[currentIndex];
            } else {
                offsets[13] -= carLife[currentIndex];
            }

            // bonusValues[0] % 10 * 36 steps the angle through 0..324 in 36-degree steps; divided
            // by 20 it is added to a base height of 30.
            carDelay[currentIndex] = sinScaled(bonusValues[0] % 10 * 36) / 20;
            carDelay[currentIndex] = 30 + carDelay[currentIndex];
            carLife[currentIndex]--;

            if (carLife[currentIndex] == 0) {
                carLife[currentIndex] = randomInt(10, 40);
                actions[currentIndex] = 920;
                initPath();
            }
        } else {
            if (targetIndex >= 0) {
                // ride along above the current target
                posX[currentIndex] = posX[targetIndex] - 6;
                posY[currentIndex] = posY[targetIndex] - carDelay[targetIndex];
                carDelay[currentIndex] = 60;
            } else {
                if (carLife[currentIndex] > 1) {
                    switch (randomInt(1, 5)) {
                    case 4: 
                        // (21 - carLife) / 2 grows as the countdown falls; the check below stops
                        // posY going past fieldHeight, or above horizonLine in the next case.
                        posY[currentIndex] += (21 - carLife[currentIndex]) / 2;

                        if (posY[currentIndex] > fieldHeight) {
                            posY[currentIndex] -= posY[currentIndex] - fieldHeight;
                        }

                        break;

                    case 3: 
                        posY[currentIndex] -= (21 - carLife[currentIndex]) / 2;

                        if (posY[currentIndex] < horizonLine) {
                            posY[currentIndex] += horizonLine - posY[currentIndex];
                        }

                        break;

                    default: 
                        int i = randomInt(0, 2);

                        // enemyDir[0] of 3 or more forces a left move, exactly 2 a right move;
                        // otherwise the direction is random.
                        if (enemyDir[0] > 2) {
                            i = 0;
                        } else if (enemyDir[0] > 1) {
                            i = 1;
                        }

                        if (i == 0) {
                            posX[currentIndex] -= 21 - carLife[currentIndex];

                            if (posX[currentIndex] < 10) {
                                bonusTimer2 = randomInt(10, 40);
                                actions[currentIndex] = 910;
                            }
                        } else {
                            posX[currentIndex] += 21 - carLife[currentIndex];

                            if (posX[currentIndex] > levelLength - 10) {
                                bonusTimer2 = randomInt(10, 40);
                                actions[currentIndex] = 910;
                            }
                        }

                        break;
                    }

                    carLife[currentIndex]--;
                } else {
                    if (bonusTimer2 % 50 == 0 && carLife[currentIndex] == 1) {
                        carLife[currentIndex] = 20;
                    }

                    carDelay[currentIndex] = 30 + sinScaled(bonusValues[0] % 10 * 36) / 20;
                }
            }

            bonusTimer2--;

            // Above 350 a carried target that has died is dropped early.
            if (bonusTimer2 > 350) {
                if (targetIndex >= 0 && hitPoints[targetIndex] <= 0) {
                    targetIndex = -1;
                }
            }

            // release the carried target
            if (bonusTimer2 == 350) {
                if (targetIndex >= 0) {
                    unitTypes[targetIndex] = 39;
                    hitPoints[targetIndex] *= 2;
                    targetIndex = -1;
                    carLife[currentIndex] = 20;
                }
            }

            if (bonusTimer2 <= 0) {
                bonusTimer2 = randomInt(10, 40);
                actions[currentIndex] = 909;
            }
        }
    }

    private void updateChase() {
        debugLine4 = "1";

        if (unitTypes[currentIndex] == 23) {
            if (facings[currentIndex] == 1) {
                offsets[13] -= (20 - carLife[currentIndex]) / 2;
            } else {
                offsets[13] += (20 - carLife[currentIndex]) / 2;
            }

            carDelay[currentIndex] = sinScaled(bonusValues[0] % 10 * 36) / 20;
            carDelay[currentIndex] = 30 + carDelay[currentIndex];
            carLife[currentIndex]--;

            if (carLife[currentIndex] == 0) {
                carLife[currentIndex] = 10;
                spawnActor(posX[currentIndex], posY[currentIndex], facings[currentIndex]);

                if (facings[currentIndex] == 2) {
                    facings[currentIndex] = 1;
                    offsets[13] = -60;
                } else {
                    facings[currentIndex] = 2;
                    offsets[13] = 300;
                }

                actions[currentIndex] = 900;
            }
        } else {
            // Exactly 1000 starts a drift either way; inside 800..1200 the drift continues away
            // from 1000 each frame.
            if (posX[currentIndex] == 1000) {
                int i = 0;

                if (randomInt(0, 40) > 19) {
                    i = 1;
                }

                if (i != 0) {
                    posX[currentIndex]++;
                } else {
                    posX[currentIndex]--;
                }
            }

            if (posX[currentIndex] > 1000 && posX[currentIndex] < 1200) {
                posX[currentIndex]++;
            }

            if (posX[currentIndex] < 1000 && posX[currentIndex] > 800) {
                posX[currentIndex]--;
            }

            carDelay[currentIndex] = sinScaled(bonusValues[0] % 10 * 36) / 20;
            carDelay[currentIndex] = 30 + carDelay[currentIndex];

            // bonusTimer stops the countdown for the pick-up.
            if (bonusTimer == 0) {
                bonusTimer2--;
            }

            if (bonusTimer2 <= 0) {
                // pick the first living unit that can be carried
                for (int i = 1; i < entityCount; i++) {
                    // Carriable means type above 25, not 39, not 34 to 36, and alive; the search
                    // starts at 1, so unit 0 is never picked.
                    if (unitTypes[i] > 25 && unitTypes[i] != 39 && (unitTypes[i] < 34 || unitTypes[i] > 36) && hitPoints[i] > 0) {
                        posX[currentIndex] = posX[i] - 6;
                        posY[currentIndex] = posY[i] - carDelay[i];
                        carDelay[currentIndex] = 60;
                        targetIndex = i;
                        break;
                    }
                }

                // With no target found, the next try comes after 200 frames; a pick-up gives a
                // 400-frame hold that updateSpecial releases at 350.
                if (targetIndex == -1) {
                    bonusTimer2 = 200;
                    actions[currentIndex] = 900;
                } else {
                    bonusTimer2 = 400;
                    actions[currentIndex] = 900;
                }
            }
        }
    }

    private void updateFall() {
        switch (unitTypes[currentIndex]) {
        case 10:
            animFrames[currentIndex]++;

            if (animFrames[currentIndex] > 4) {
                animFrames[currentIndex] = 1;
            }

            break;

        default: 
            animFrames[currentIndex] = 3;

            break;
        }

        // Frames 30, 29 and 28 give a small bounce of -2, +3, -1 against facing. Below 20 the
        // height drops faster each frame, and on reaching the ground the unit moves to stun action
        // 97 for 10 frames.
        if (carLife[currentIndex] == 30) {
            if (facings[currentIndex] == 1) {
                posX[currentIndex] -= 2;
            } else {
                posX[currentIndex] += 2;
            }
        } else if (carLife[currentIndex] == 29) {
            if (facings[currentIndex] == 1) {
                posX[currentIndex] += 3;
            } else {
                posX[currentIndex] -= 3;
            }
        } else if (carLife[currentIndex] == 28) {
            if (facings[currentIndex] == 1) {
                posX[currentIndex]--;
            } else {
                posX[currentIndex]++;
            }
        } else {
            if (carLife[currentIndex] < 20) {
                carDelay[currentIndex] = carDelay[currentIndex] - (23 - carLife[currentIndex]);

                if (carDelay[currentIndex] < 0) {
                    carDelay[currentIndex] = -2;
                    hitFlag = 1;
                    animFrames[currentIndex] = FRAMES_ANT;
                    actions[currentIndex] = 97;
                    carLife[currentIndex] = 10;
                }

                bonusTaken = false;
            }
        }

        clampPositionX(currentIndex);
        carLife[currentIndex]--;
    }

    private void updateHitStun() {
        switch (carLife[currentIndex]) {
        // Frame 8 of the stun takes one hit point; at zero the unit goes to action 99 for 20
        // frames. With screenState 7 slot entityCount + 2 is set up instead.
        case 8: 
            carDelay[currentIndex] = 0;

            if (screenState == 7) {
                unitTypes[entityCount + 2] = 31;
                animFrames[entityCount + 2] = 1;

                actions[entityCount + 2] = 12;
            } else {
                hitPoints[currentIndex]--;

                if (actions[currentIndex] != 99 && hitPoints[currentIndex] <= 0) {
                    carDelay[currentIndex] = 0;
                    actions[currentIndex] = 99;
                    carLife[currentIndex] = 20;
                    animFrames3[currentIndex] = 20;
                    animFrames[currentIndex] = FRAMES_ANT;
                }
            }

            break;

        case 9: 
        case 10: 
            carDelay[currentIndex] = 3;

            break;
        }

        carLife[currentIndex]--;
    }

    /**
     * Only when bonusFlags[4] is set and nothing is carried: the first unit in action 60 on the
     * ground and within 8 rows and the summed edge limits of unit 0 starts action 31. Setting i to
     * entityCount ends the loop.
     */
    private void checkCombo() {
        if (screenState != 7 && targetIndex <= -1) {
            if (bonusFlags[4] > 0) {
                for (int i = 1; i < entityCount; i++) {
                    if (actions[i] == 60 && carDelay[i] == 0) {
                        if (isInRange(posY[0], posY[i], 8) && isInRange(posX[0], posX[i], edgeLimits[0] + edgeLimits[i])) {
                            actions[0] = 13;
                            actions[i] = 31;
                            carLife[i] = 20;
                            i = entityCount;
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-frame step: first flag finished units and tick counters, then run unit 0, then every
     * other unit by its action code. carLife is the countdown for the current action and most
     * handlers decrement it once per call.
     */
    private void updateAll() {
        selectedIndex = -1;

        // Scans two slots past entityCount, so the arrays must hold at least entityCount + 3
        // entries.
        for (int i = 0; i <= entityCount + 2; i++) {
            if (actions[i] == 10) {
                animFrames[i] = 0;
            }

            if (actions[i] == 31) {
                selectedIndex = i;
            }

            // animFrames3 counts down only for real units, not the extra slots.
            if ((i < entityCount) && (animFrames3[i] > 0)) {
                animFrames3[i]--;
            }
        }

        currentIndex = 0;

        // Unit 0 runs its action only while its countdown is positive; when it runs out it goes to
        // action 11 for 15 frames if some unit is in action 31, otherwise to action 10.
        if (carLife[0] > 0) {
            switch (actions[0]) {
            case 11: 
                animFrames[currentIndex] = 10;
                carLife[currentIndex]--;

                break;

            case 35: 
                performAttack();

                break;

            case 101: 
                updateMainTimer();

                break;

            case 20:
            case 21: 
                applyHit();

                break;

            case 13:
                stepWalkCycle();

                break;

            case 70: 
                runCountdown();

                break;

            case 12: 
                advanceMovement();
                checkCombo();

                break;

            case 43: 
                switch (carLife[currentIndex]) {
                case 1: 
                    actions[currentIndex] = 44;
                    carLife[currentIndex] = 4;
                    hitCounts[currentIndex] = 1;

                    break;

                case 2: 
                case 3: 
                    animFrames[currentIndex] = 6;

                    break;
                }

                carLife[currentIndex]--;

                break;

            case 44: 
                if (carLife[currentIndex] < 5) {
                    animFrames[currentIndex] = 12;
                    posX[currentIndex] -= carLife[currentIndex];
                    clampPositionX(currentIndex);
                    carLife[currentIndex]--;
                } else {
                    carLife[currentIndex]--;
                }

                break;

            case 51: 
            case 52:
            case 53: 
            case 54: 
                updateHitReaction();

                break;
            }
        } else {
            if (selectedIndex > -1) {
                actions[0] = 11;
                carLife[0] = 15;
            } else {
                actions[0] = 10;
            }

            carDelay[0] = 0;
        }

        // Loops to entityCount + 3 but returns at entityCount + 2, so the extra slots are never
        // updated here. With screenState 7, i jumps to entityCount + 2 and the return ends the
        // loop on the next pass.
        for (int i = 1; i < entityCount + 4; i++) {
            if ((selectedIndex == i) && ((actions[i] != 31) || (carLife[i] <= 0))) {
                // the selected unit is skipped unless its action 31 is still running
            } else {
                if (i >= entityCount + 2) {
                    return;
                }

                if (screenState == 7) {
                    i = entityCount + 2;
                }

                currentIndex = i;

                // A unit with no countdown left gets a new action from updateUnitAi rather than
                // running its old one.
                if (carLife[i] <= 0) {
                    updateUnitAi(i);
                } else {
                    switch (actions[i]) {
                    case 10:
                        carLife[i]--;

                        break;

                    case 12: 
                        advanceMovement();

                        break;

                    case 20: 
                        applyHit();

                        break;

                    case 60:
                    case 61:
                        updateHopOffset();

                        break;

                    case 40: 
                        updateJump();

                        break;

                    case 42: 
                        updateFall();

                        break;

                    case 45: 
                    case 46: 
                        updateSlamAttack();

                        break;

                    case 41: 
                        handleDefeat();

                        break;

                    case 600: 
                        updateChargeUp();

                        break;

                    case 601: 
                        updateKick();

                        break;

                    case 98: 
                        updateStun();

                        break;

                    case 99: 
                        updateRecovery();

                        break;

                    case 300:
                        animFrames[currentIndex] = 5;

                        if (frameCounter % 2 > 0) {
                            posY[currentIndex]++;
                        } else {
                            posY[currentIndex]--;
                        }

                        if (carLife[currentIndex] % 2 > 0) {
                            hitCounts[currentIndex] = 1;
                        }

                        if (randomInt(0, 3) > 0) {
                            applyAttackDamage(currentIndex);
                        }

                        carLife[currentIndex]--;

                        break;

                    case 900:
                        updateSpecial();

                        break;

                    case 910: 
                        updateChase();

                        break;

                    case 920:
                        carDelay[currentIndex] = sinScaled(bonusValues[0] % 20 * 18) / 8;
                        carDelay[currentIndex] = 30 + carDelay[currentIndex];
                        carLife[currentIndex]--;

                        if (carLife[currentIndex] == 0) {
                            carLife[currentIndex] = 10;
                            actions[currentIndex] = 910;
                        }

                        break;

                    case 400: 
                        animFrames[currentIndex] = 1;

                        tryHit(currentIndex, 25, 10);
                        carLife[currentIndex]--;

                        break;

                    case 950: 
                        applyHit();

                        break;

                    case 951:
                        carLife[currentIndex]--;

                        break;

                    case 410: 
                        animFrames[currentIndex] = 1; 

                        if (frameCounter % 2 > 0) {
                            posY[currentIndex]++;
                        } else {
                            posY[currentIndex]--;
                        }

                        if (carLife[currentIndex] % 2 > 0) {
                            hitCounts[currentIndex] = 1;

                            if (randomInt(0, 3) == 0) {
                                applyAttackDamage(currentIndex);
                            }
                        }

                        carLife[currentIndex]--;

                        break;

                    case 500: 
                        if (frameCounter % 2 > 0) {
                            posY[currentIndex]++;
                            tryHit(currentIndex, 50, 10);
                        } else {
                            posY[currentIndex]--;
                        }

                        animFrames[currentIndex] = 5;
                        carLife[currentIndex]--;

                        break;

                    case 62: 
                        if (unitTypes[i] == 23) {
                            actions[i] = 910;
                            carLife[i] = 20;
                        }

                        if (targetIndex < 0 && unitTypes[i] == 25) {
                            if (carLife[i] > 1) {
                                updateSpecial();
                            } else {
                                carLife[i] = 20;
                            }
                        }

                        updateHopOffset();

                        break;

                    case 31: 
                        spawnSplit();

                        break;

                    case 80: 
                        // follow the stored path on every other frame
                        if (hitPoints[currentIndex] > 0) {
                            // carLife counts down through the path, so points are used from the
                            // last entry back to index 0 and carLife must not exceed the path
                            // length of 6.
                            posX[currentIndex] = pathX[carLife[currentIndex] - 1];
                            posY[currentIndex] = pathY[carLife[currentIndex] - 1];
                            carLife[currentIndex]--;

                            if (carLife[currentIndex] <= 0) {
                                unitTypes[currentIndex] = 0;
                            } else {
                                tryHit(currentIndex, 5, 5);
                            }
                        }

                        // Flips hitPoints between 0 and 1, so the path advances on alternate
                        // frames only, if it started at 0 or 1.
                        hitPoints[currentIndex] = 1 - hitPoints[currentIndex];

                        break;

                    case 960: 
                        if (carLife[currentIndex] <= 1) {
                            if (mode == 10) {
                                exitFlag = 1;
                                animFrames[currentIndex] = 4;
                            }
                        }

                        carLife[currentIndex]--;

                        break;

                    case 71: 
                        if (carLife[currentIndex] == 1) {
                            actions[currentIndex] = 42;
                            carLife[currentIndex] = 27;
                        } else {
                            animFrames[currentIndex] = 3;
                            // Facing 2 moves a quarter of the countdown per frame, the other
                            // facing the full countdown.
                            carDelay[currentIndex] = carDelay[currentIndex] + (carLife[currentIndex] / 3);

                            if (facings[currentIndex] == 2) {
                                posX[currentIndex] = posX[currentIndex] + (carLife[currentIndex] / 4);
                            } else {
                                posX[currentIndex] = posX[currentIndex] - carLife[currentIndex];
                            }

                            clampPositionX(currentIndex);
                        }

                        carLife[currentIndex]--;

                        break;

                    case 72: 
                        if (carLife[currentIndex] == 1) {
                            actions[currentIndex] = 42;
                            carLife[currentIndex] = 24;
                        } else {
                            animFrames[currentIndex] = 3;
                            carDelay[currentIndex] = carDelay[currentIndex] + carLife[currentIndex];
                        }

                        carLife[currentIndex]--;

                        break;

                    case 97: 
                        updateHitStun();

                        break;

                    case 81: 
                        updateTrail();

                        break;

                    case 82: 
                        updateFade();

                        break;
                    }
                }
            }
        }
    }

    // stores the three digits of clock[0..2] in clock[3..11]
    private void splitDigits() {
        // Field i goes to clock[3+3i] hundreds, clock[4+3i] tens, clock[5+3i] ones; 347 gives 3,
        // 4, 7. Values of 1000 or more put more than one digit in the hundreds slot.
        for (int i = 0; i < 3; i++) {
            clock[5 + 3 * i] = clock[i] % 10;
            clock[4 + 3 * i] = clock[i] / 10 % 10;
            clock[3 + 3 * i] = clock[i] / 100;
        }
    }

    /**
     * Loads the 31 saved ints from record 1 of "dataHulk" into game state; on first run creates
     * that record and calls resetGame instead of reading anything back.
     */
    private void loadRecords() {
        boolean loaded = false;
        // 31 fields of 4 bytes each, so 124 bytes; this zero-filled buffer is what a fresh record
        // is created with.
        byte[] b = new byte[124];

        try {
            // Opening with create set to false makes a missing store throw
            // RecordStoreNotFoundException, which is how a first run is told apart from a saved
            // game.
            recordStore = RecordStore.openRecordStore("dataHulk", false);
            loaded = true;
        } catch (RecordStoreNotFoundException e) {//first
            try {
                recordStore = RecordStore.openRecordStore("dataHulk", true);

                for (int i = 0; i < 31; i++) {
                   // Writes zero at each 4-byte offset, so the new record holds 31 zero fields.
                   writeInt(i * 4, b, 0);
                }

                // addRecord on an empty store gives record id 1, the id getRecord reads back on
                // later runs.
                recordStore.addRecord(b, 0, b.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException e2) {}

            // Runs even if creating the store failed, so a first run always starts from reset
            // state.
            resetGame();
        } catch (RecordStoreException e) {} 

        if (loaded) {
            try {
                // If getRecord throws, b stays the 124-byte zero buffer and every field below
                // loads as zero.
                b = recordStore.getRecord(1);
            } catch (Exception e) {}
                
            // The index-to-field mapping below must match whatever code fills saveData before a
            // write, or saved values land in the wrong fields.
            for (int i = 0; i < 31; i++) {
                saveData[i] = readInt(i * 4, b);
            }

            barMaxValues[1] = saveData[1];
            coinCounts[0] = saveData[2];
            coinCounts[3] = saveData[7];
            playerStats[0] = saveData[3];
             clock[0] = saveData[4];
             clock[1] = saveData[5];
             clock[2] = saveData[6];

           // saveData[11..19] map to bonusFlags[0..8]; bonusFlags has room for 10, so
           // bonusFlags[9] is not restored.
           for (int i = 11; i < 20; i++) {
               bonusFlags[i - 11] = saveData[i];
            }

            bonusValues[0] = saveData[20];
            coinCounts[1] = saveData[21];
            energy[0] = saveData[22];
            bonusScores[0] = saveData[9];
            bonusScores[1] = saveData[10];
            hitPoints[0] = saveData[0];
            highScore = saveData[23];
            fallbackLevel = saveData[8];
            bonusValues[7] = saveData[24];
            bonusValues[8] = saveData[25];

            playerStats[1] = saveData[26];
            // Each boolean is true only when its stored int is exactly 1; zero or any other value
            // reads as false.
            firstReturn = false;

            if (saveData[27] == 1) { 
                firstReturn = true;
            }

            firstPage = false;

            if (saveData[28] == 1) { 
                firstPage = true;
            }

            continueFlag = false;

            if (saveData[29] == 1) { 
                continueFlag = true;
            }

            flag = saveData[30];

            // Closed only after a successful open; the first-run branch closes its own handle.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {}
         }
    }

	private void resetGame() {
		hitPoints[0] = 1000;
		barMaxValues[0] = 1000;
		barMaxValues[1] = 1000;
		barMaxValues[2] = 1000;
		coinCounts[0] = 1;
		playerStats[0] = 0;
		playerStats[1] = 0;
		stage = 0;
		clock[0] = 0;
		clock[1] = 0;
		clock[2] = 0;
		// bonusFlags[0..8] are cleared here, using the same 11..19 offsets that saveGame uses for
		// slots 11..19.
		for (int i = 11; i < 20; i++)
			bonusFlags[i - 11] = 0;
		bonusValues[0] = 0;
		coinCounts[1] = 0;
		coinCounts[3] = 0;
		// With stage 0 and playerStats[1] 0 this gives LEVEL_PRICES[0] + 0 = 20. The bonus is
		// playerStats[1]*2, capped at 10.
		energy[0] = LEVEL_PRICES[stage]
				+ ((playerStats[1] * 2 > 10) ? 10 : (playerStats[1] * 2));
		bonusScores[0] = 4;
		bonusScores[1] = 1;
		highScore = 0;
		fallbackLevel = 0;
		bonusValues[7] = 0;
		bonusValues[8] = 0;
		cursorOne = 0;
		flag = 0;
		firstReturn = true;
		firstPage = true;
		continueFlag = true;
		saveGame();
	}

	private void saveGame() {
		// The byte layout is fixed: slot i of saveData goes to bytes 4i..4i+3. Changing the order
		// or the count breaks records that have already been stored.
		byte[] record = new byte[124];
		saveData[0] = hitPoints[0];
		saveData[1] = barMaxValues[1];
		saveData[2] = coinCounts[0];
		saveData[3] = playerStats[0];
		saveData[4] = clock[0];
		saveData[5] = clock[1];
		saveData[6] = clock[2];
		saveData[7] = coinCounts[3];
		saveData[8] = fallbackLevel;
		saveData[9] = bonusScores[0];
		saveData[10] = bonusScores[1];
		for (int i = 11; i < 20; i++)
			saveData[i] = bonusFlags[i - 11];
		saveData[20] = bonusValues[0];
		saveData[21] = coinCounts[1];
		// Energy is clamped to zero before it is persisted, so a negative value is never written.
		if (energy[0] < 0)
			energy[0] = 0;
		saveData[22] = energy[0];
		saveData[23] = highScore;
		saveData[24] = bonusValues[7];
		saveData[25] = bonusValues[8];
		saveData[26] = playerStats[1];
		saveData[27] = 0;
		if (firstReturn)
			saveData[27] = 1;
		saveData[28] = 0;
		if (firstPage)
			saveData[28] = 1;
		saveData[29] = 0;
		if (continueFlag)
			saveData[29] = 1;
		saveData[30] = flag;
		for (int i = 0; i < 31; i++)
			writeInt(4 * i, record, saveData[i]);
		RecordStore store = null;
		try {
			// The store is opened with create=false and record 1 is overwritten. If the store or
			// the record does not exist yet, the exception is swallowed, nothing is saved and an
			// opened store is closed.
			store = RecordStore.openRecordStore("dataHulk", false);
			store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		} catch (Exception ex) {
			try {
				store.closeRecordStore();
			} catch (Exception closeEx) {
			}
		}
	}

	protected void clearSave() {
		try {
			if (recordStore == null) {
				recordStore = RecordStore.openRecordStore("dataHulk", false);
			}
			recordStore.deleteRecord(1);
		} catch (Exception ex) {
		}
	}

	private void spawnEnemy(int unit) {
		int kind = unitTypes[unit] - 31;
		int[] params = new int[2];
		// Type 39 is stored as 38. kind has already been computed from the original 39, so it
		// stays 8 for the health lookup below.
		if (unitTypes[unit] == 39)
			unitTypes[unit]--;
		if (mode == 10) {
			params[0] = stage;
			params[1] = playerStats[1];
		} else {
			// Outside mode 10, a fallbackLevel above 8 selects health column 8 instead of the
			// current stage.
			if (fallbackLevel > 8)
				params[0] = 8;
			else
				params[0] = stage;
			params[1] = 0;
		}
		animFrames3[unit] = 0;
		switch (unitTypes[unit]) {
		case 10:
			posX[unit] = levelLengths[stage % 9] / 2;
			posY[unit] = 124;
			actions[unit] = 10;
			carLife[unit] = 0;
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 30;
			animFrames[unit] = 0;
			facings[unit] = 1;
			hitCounts[unit] = 0;
			break;
		case 20:
			posX[unit] = 60;
			posY[unit] = 134;
			actions[unit] = 951;
			carLife[unit] = 10;
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 30;
			animFrames[unit] = 0;
			facings[unit] = 1;
			hitCounts[unit] = 0;
			hitPoints[unit] = enemyHealthTable[7][0] + params[1] * enemyHealthTable[7][0] / 3;
			break;
		case 23:
			offsets[13] = -60;
			posX[unit] = scrollOffset + offsets[13];
			posY[unit] = 134;
			actions[unit] = 900;
			carLife[unit] = 10;
			enemyDir[unit] = 1;
			carDelay[unit] = 30;
			edgeLimits[unit] = 40;
			animFrames[unit] = 0;
			facings[unit] = 1;
			hitCounts[unit] = 0;
			hitPoints[unit] = enemyHealthTable[7][1] + params[1] * enemyHealthTable[7][1] / 2;
			break;
		case 25:
			bonusTimer = 0;
			targetIndex = -1;
			baseX = posX[0];
			if (posX[0] > 1010)
				bonusTimer = 1;
			else if (posX[0] < 1010)
				bonusTimer = 2;
			posX[unit] = 1010;
			posY[unit] = -2;
			actions[unit] = 930;
			carLife[unit] = 10;
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 16;
			animFrames[unit] = 0;
			facings[unit] = 1;
			hitCounts[unit] = 0;
			hitPoints[unit] = enemyHealthTable[7][2] + params[1] * enemyHealthTable[7][2] / 3;
			break;
		case 31:
		case 32:
		case 33:
			posX[unit] = posX[0] + 70 - randomInt(0, 30);
			posY[unit] = 144 - randomInt(0, 40);
			actions[unit] = 12;
			carLife[unit] = randomInt(0, 10);
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 13;
			animFrames[unit] = 0;
			facings[unit] = 1;
			hitCounts[unit] = 0;
			hitPoints[unit] = enemyHealthTable[kind][params[0]] + params[1] * enemyHealthTable[kind][5];
			break;
		case 34:
		case 35:
		case 36:
			posX[unit] = posX[0] + 70 - randomInt(0, 30);
			posY[unit] = 144 - randomInt(0, 40);
			actions[unit] = 12;
			carLife[unit] = randomInt(0, 10);
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 16;
			animFrames[unit] = 0;
			facings[unit] = 1;
			hitCounts[unit] = 0;
			hitPoints[unit] = enemyHealthTable[kind][params[0]] + params[1] * enemyHealthTable[kind][5];
			break;
		case 37:
		case 38:
		case 39:
			posX[unit] = posX[0] + 70 - randomInt(0, 30);
			posY[unit] = 144 - randomInt(0, 40);
			actions[unit] = 12;
			carLife[unit] = randomInt(0, 10);
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 16;
			animFrames[unit] = 0;
			facings[unit] = 1;
			hitCounts[unit] = 0;
			hitPoints[unit] = enemyHealthTable[6][params[0]] + params[1] * enemyHealthTable[6][5];
			break;
		default:
			posX[unit] = -1;
			posY[unit] = -1;
			actions[unit] = -1;
			carLife[unit] = -1;
			enemyDir[unit] = -1;
			carDelay[unit] = -1;
			edgeLimits[unit] = -1;
			animFrames[unit] = -1;
			facings[unit] = -1;
			hitCounts[unit] = -1;
			break;
		}
		// A negative result, for example from int overflow in the health scaling, is replaced by
		// 30000.
		if (hitPoints[unit] < 0)
			hitPoints[unit] = 30000;
	}

	private int pickEnemyType() {
		int active = 0;
		int total = 0;
		for (int id = 1; id < entityCount; id++) {
			if (unitTypes[id] != 0)
				active++;
		}
		// In these modes no new enemy type is picked while the active count exceeds energy[0]. A
		// return of 0 means no spawn.
		if ((mode == 10 && stage % 3 != 2) || mode == 20) {
			if (energy[0] < active)
				return 0;
		}
		int divisor;
		if (mode == 20) {
			divisor = 5 - fallbackLevel;
			for (int k = 0; k < 9; k++) {
				weights[k] = 0;
				weights[k] = altSpawnWeights[stage][k];
			}
		} else {
			divisor = 5 - playerStats[1];
			for (int k = 0; k < 9; k++) {
				weights[k] = 0;
				weights[k] = spawnWeights[stage][k];
			}
		}
		for (int k = 0; k < 9; k++) {
			// A higher divisor (fewer stats or levels) thins out the harder types. Any weight that
			// was positive is floored at 1 after division so it can still be rolled. For example,
			// weight 3 divided by divisor 5 gives 0, which is raised to 1.
			if (weights[k] > 0 && divisor > 1) {
				if (stage < 3 && k > 0)
					weights[k] /= divisor;
				else if (k > stage)
					weights[k] /= divisor;
				if (weights[k] < 1)
					weights[k] = 1;
			}
			total += weights[k];
		}
		int cumulative = 0;
		// total must be positive, or randomInt divides by zero. This requires at least one
		// non-zero weight in the stage's row.
		int roll = randomInt(0, total);
		for (int idx = 0; idx < 9; idx++) {
			cumulative += weights[idx];
			if (roll < cumulative) {
				if (mode == 20) {
					// Index 6 or above is folded back by 6, so early stages in mode 20 reuse types
					// 31..33.
					if (stage < 3 && idx >= 6)
						idx -= 6;
				} else if (stage > 5 && idx >= 0 && idx <= 2) {
					idx += 3;
				}
				return 31 + idx;
			}
		}
		// Only reached when the roll misses every bucket. The result is the type whose index
		// equals the stage.
		return 31 + stage;
	}

	private void computeStats() {
		animFrames2[10] = 0;
		animFrames2[3] = bonusFlags[3] * 10 + 40;
		animFrames2[4] = bonusFlags[4] * 12 + 60;
		animFrames2[5] = bonusFlags[5] * 25 + 80;
		animFrames2[6] = bonusFlags[6] * 15 + 30;
		animFrames2[7] = bonusFlags[7] * 25 + 35;
		animFrames2[8] = coinCounts[0] * 2 + 10;
		animFrames2[9] = animFrames2[4] / 2;
		for (int index = 0; index < 11; index++) {
			System.out.println("hulk_power" + index + "=" + animFrames2[index]);
		}
		for (int index = 3; index < 7; index++)
			animFrames2[10] += animFrames2[index];
		bonusFlags[9] = 1;
		bonusFlags[8] = 0;
		bonusFlags[9] = 1;
		// bonusFlags[8] ends up as the sum of flags 1..7, and bonusFlags[9] is used as the loop
		// counter, ending at 8.
		while (bonusFlags[9] < 8) {
			bonusFlags[8] += bonusFlags[bonusFlags[9]];
			bonusFlags[9]++;
		}
	}

	private void updateLimits() {
		if (coinCounts[0] < 50)
			coinCounts[2] = levelThresholds[coinCounts[0] - 1];
		else
			coinCounts[2] = 9999;
		barMaxValues[0] = 1000 + bonusFlags[1] * 200;
		barMaxValues[2] = 1000 + bonusFlags[2] * 200;
		computeStats();
	}

	// Breaks text into '&'-separated lines that fit maxWidth, padding the last
	// page with blank lines; returns the number of non-empty lines.
	private int wrapText(String text, boolean indent, int maxWidth) {
		int lineCount = 0;
		int charIndex = -1;
		int lineWidth = maxWidth;
		int maxLines = 7;
		int forced = 0;
		// Screen state 16 pages by 5 lines instead of 7.
		if (screenState == 16)
			maxLines = 5;
		String line;
		if (indent)
			line = "  " + text + " ";
		else
			line = text + " ";
		emptyString = "";
		do {
			int lineIdx = 0;
			while (lineIdx < maxLines) {
				String segment = "";
				while (true) {
					int prev = charIndex;
					charIndex++;
					// The text needs a trailing '&'. Otherwise charIndex runs past the end and
					// substring throws.
					String ch = line.substring(charIndex, charIndex + 1);
					if (ch.equals("&")) {
						forced = 1;
						break;
					}
					if (smallFont.stringWidth(segment + ch) > lineWidth) {
						// The character that does not fit is given back so that it starts the next
						// line.
						charIndex = prev;
						break;
					}
					segment = segment + ch;
				}
				if (!segment.equals(""))
					lineCount++;
				emptyString = emptyString + segment + "&";
				if (forced == 0) {
					lineIdx++;
					continue;
				}
				// Blank lines are added so the page count stays a whole multiple of maxLines. For
				// example, 9 lines at 7 per page add 5 lines.
				for (int k = 0; k < maxLines - lineCount % maxLines; k++)
					emptyString += " &";
				break;
			}
		} while (forced == 0);
		return lineCount;
	}

	private void stopSound() {
		try {
			if (currentSound != -1 && sounds[currentSound] != null) {
				// Sound 6 is the MIDI player, which is never stopped here.
				if (currentSound != 6)
					sounds[currentSound].stop();
			}
		} catch (Exception ex) {
		}
		currentSound = -1;
	}

	private void playSound(int soundIndex) {
		// The cooldown is reset unless the current sound is 5, or the request is for sound 1.
		if (currentSound != 5 && soundIndex >= 0 && soundIndex != 1)
			cooldown = 0;
		if (bonusScores[1] == 0 || soundIndex < 0 || cooldown > 0) {
			debugLine1 = "AAA";
			return;
		}
		// Sound 1 does not restart over sounds 1 or 5 while their state is 0.
		if (((soundIndex == 6) || (sounds[soundIndex] != null))
				&& (soundIndex != 1 || ((currentSound != 1) && (currentSound != 5)) || (sounds[currentSound]
						.getState() != 0))) {
			stopSound();
			currentSound = soundIndex;
			try {
				if (soundIndex == 6) {
					debugLine1 = "HAHA";
					System.out.println("######");
					// Music starts only when the player is in state 300 (PREFETCHED). The null
					// test comes after getState, so it only matters once musicPlayer exists.
					if (!((musicPlayer.getState() != 300) || (musicPlayer == null))) {
						musicPlayer.start();
					}
				} else {
					debugLine1 = "CCC";
					sounds[soundIndex].play(1);
				}
			} catch (Exception ex) {
			}
		} else {
			debugLine1 = "BBB";
		}
	}

	private int randomInt(int min, int max) {
		// The result lies in [min, max). max must exceed min, or the modulo divides by zero.
		// Math.abs(Integer.MIN_VALUE) stays negative, so on that one draw the result can fall
		// below min.
		return Math.abs(random.nextInt()) % (max - min) + min;
	}

	/**
	 * Returns sin(angle) times 100 for angle in 0..360. For example, 30 maps to table[30] = 500,
	 * giving 50, and 210 maps to -50. Angles outside that range fold to an index outside 0..90 and
	 * return 0.
	 */
	private int sinScaled(int angle) {
		int[] table = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191,
				208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391,
				407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574,
				588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731,
				743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
				866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946,
				951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993,
				995, 996, 998, 999, 999, 1000, 1000 };
		int quadrant;
		if (angle < 91)
			quadrant = 0;
		else if (angle < 181) {
			quadrant = 1;
			angle = 180 - angle;
		} else if (angle < 271) {
			quadrant = 2;
			angle -= 180;
		} else {
			quadrant = 3;
			angle = 360 - angle;
		}
		if (angle >= 0 && angle <= 90) {
			if (quadrant < 2)
				return table[angle] / 10;
			else
				return -(table[angle] / 10);
		} else
			return 0;
	}

	/**
	 * Big-endian decode that matches writeInt. The save record stores 31 such ints at offsets 4*i,
	 * which makes it 124 bytes long.
	 */
	private int readInt(int offset, byte[] data) {
		return (data[0 + offset] & 0xff) << 24
				| (data[1 + offset] & 0xff) << 16
				| (data[2 + offset] & 0xff) << 8 | data[3 + offset] & 0xff;
	}

	private void writeInt(int offset, byte[] data, int value) {
		data[0 + offset] = (byte) (value >> 24 & 0xff);
		data[1 + offset] = (byte) (value >> 16 & 0xff);
		data[2 + offset] = (byte) (value >> 8 & 0xff);
		data[3 + offset] = (byte) (value >> 0 & 0xff);
	}

	private void loadSound(int soundIndex) {
		// The resource is read for exactly soundLengths[soundIndex] bytes. If the file is shorter,
		// read returns -1, and the byte 0xFF is stored for each missing position.
		int length = soundLengths[soundIndex];
		InputStream resourceAsStream = null;
		try {
			if (soundIndex == 6) {
				resourceAsStream = getClass().getResourceAsStream(
						"/" + soundIndex + ".mid");
				musicPlayer = Manager.createPlayer(resourceAsStream, "audio/midi");
				musicPlayer.prefetch();
			} else {
				resourceAsStream = getClass().getResourceAsStream(
						"/" + soundIndex + ".wav");
			}
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++)
				data[i] = (byte) resourceAsStream.read();
			resourceAsStream.close();
			if (soundIndex != 6) {
				sounds[soundIndex] = new Sound(data, 5);
				sounds[soundIndex].init(data, 5);
			}
			return;
		} catch (Exception ex) {
			try {
				resourceAsStream.close();
			} catch (Exception closeEx) {
			}
		}
	}

	// Creates an image from raw bytes and advances the loading counter.
	private Image loadImage(byte[] data, int length) throws Exception {
		try {
			fadeCounter++;
			repaint();
			return Image.createImage(data, 0, length);
		} catch (Exception ex) {
			return null;
		}
	}

	private byte channelByte(int color, int channel) {
		switch (channel) {
		default:
			return 0;
		case 0:
			return (byte) ((color & 0xff0000) >> 16);
		case 1:
			return (byte) ((color & 0xff00) >> 8);
		case 2:
			return (byte) (color & 0xff);
		}
	}

	// Replaces palette colours in the PNG's PLTE chunk and rewrites the chunk CRC.
	private Image recolorImage(byte[] data, int length, int[] fromColors,
			int[] toColors) throws Exception {
		int chunkStart = 0;
		// The colour-type byte must be 3 (indexed colour). Otherwise the image has no palette to
		// rewrite and null is returned. dataStart is 25, the colour-type offset in a standard PNG
		// header.
		if (data[dataStart] != 3)
			return null;
		for (int scan = dataStart; scan < data.length; scan++) {
			// The bytes 80, 76, 84, 69 spell "PLTE" in ASCII. If they are never found, chunkStart
			// stays 0 and the chunk length comes from data[-4], which throws.
			if (data[scan] == 80 && data[scan + 1] == 76 && data[scan + 2] == 84
					&& data[scan + 3] == 69) {
				chunkStart = scan;
				break;
			}
		}
		// The chunk length is the big-endian int in the four bytes before "PLTE". Adding 4 makes
		// the copy cover the type tag plus the palette, which is exactly what the CRC covers.
		int chunkLen = 4 + readInt(chunkStart - 4, data);
		byte[] chunk = new byte[chunkLen];
		for (int k = 0; k < chunk.length; k++)
			chunk[k] = data[chunkStart + k];
		// Palette entries are RGB triples that start right after the 4-byte type tag. Each
		// matching entry is changed both in data and in the copy that the CRC is computed over.
		for (int m = chunkStart + 4; m < chunkStart + chunkLen; m += 3) {
			for (int colorIdx = 0; colorIdx < fromColors.length; colorIdx++) {
				if (data[m] == channelByte(fromColors[colorIdx], 0)
						&& data[m + 1] == channelByte(fromColors[colorIdx], 1)
						&& data[m + 2] == channelByte(fromColors[colorIdx], 2)) {
					int offset = m - chunkStart;
					byte newR = channelByte(toColors[colorIdx], 0);
					byte newG = channelByte(toColors[colorIdx], 1);
					byte newB = channelByte(toColors[colorIdx], 2);
					chunk[offset] = newR;
					data[chunkStart + offset] = newR;
					chunk[offset + 1] = newG;
					data[chunkStart + offset + 1] = newG;
					chunk[offset + 2] = newB;
					data[chunkStart + offset + 2] = newB;
					// Pushing the index past the end stops the search at the first matching source
					// colour, so a later duplicate in fromColors never overrides it.
					colorIdx = fromColors.length + 1;
				}
			}
		}
		// The CRC is stored big-endian directly after the chunk data. If the palette is changed
		// without it, the PNG decoder can reject the image.
		int crcPos = chunkStart + chunkLen;
		long crc = crc32(chunk, chunk.length);
		data[crcPos] = (byte) ((crc & 0xff000000L) >> 24);
		data[crcPos + 1] = (byte) ((crc & 0xff0000L) >> 16);
		data[crcPos + 2] = (byte) ((crc & 0xff00L) >> 8);
		data[crcPos + 3] = (byte) (crc & 0xffL);
		fadeCounter++;
		fadeLevel++;
		repaint();
		return Image.createImage(data, 0, length);
	}

	// CRC-32 over the first length bytes; the lookup table is built on first use.
	private long crc32(byte[] data, int length) {
		if (crcReady == 0) {
			for (int n = 0; n < 256; n++) {
				long value = n;
				for (int bit = 0; bit < 8; bit++) {
					if ((value & 1L) != 0)
						value = 0xedb88320L ^ value >> 1;
					else
						value >>= 1;
				}
				crcTable[n] = value;
			}
			crcReady = 1;
		}
		long crc = 0xffffffffL;
		for (int i = 0; i < length; i++)
			crc = crcTable[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
		return crc ^ 0xffffffffL;
	}
	
	private void loadImages()
	{
		// Each sound load bumps the progress counter and requests a repaint; the short sleep gives
		// the paint thread a chance to show it.
		for (int i = 0; i < 7; i++)
		{
			loadSound(i);
			this.fadeCounter += 1;
			repaint();
			try
			{
				Thread.sleep(10L);
			}
			catch (Exception localException1) {}
		}
		try
		{
			int i = 0;
			byte[] arrayOfByte1 = null;
			int i2 = 0;
			byte[] arrayOfByte2 = null;
			// each entry in the packs is a 4-byte big-endian length followed by the image data
			byte[] arrayOfByte3 = new byte[4];
			int n = 0;
			// Each pack is read strictly in order, so the loop counts below must match the number
			// of entries stored in each file; reading too few or too many shifts every later
			// image.
			InputStream localInputStream2 = getClass().getResourceAsStream("/hulk.yu");
			InputStream localInputStream3 = getClass().getResourceAsStream("/enemy.yu");

			InputStream localInputStream4 = getClass().getResourceAsStream("/ect.hu");

			for (i = 0; i < 19; i++)
			{
				// The payload is read one byte at a time into a buffer sized by the length just
				// decoded.
				localInputStream2.read(arrayOfByte3);
				n = readInt(arrayOfByte3, 0);
				arrayOfByte1 = new byte[n];
				for (i2 = 0; i2 < n; i2++) {
					arrayOfByte1[i2] = ((byte)localInputStream2.read());
				}
				// 19 entries fill all 38 sprite slots: slot i holds the image as stored and slot
				// 19 + i its recoloured form.
				this.spriteImages[i] = loadImage(arrayOfByte1, n);
				this.spriteImages[(19 + i)] = recolorImage(arrayOfByte1, n, this.shadowColorsA, this.shadowColorsB);
			}
			localInputStream2.close();
			// The enemy pack is split by position: entries 0-2 go to the HUD, 3-6 to bubbles, 7-8
			// to buttons, 9-13 to badges, 14-18 to cursors and 19-27 to font glyphs.
			for (i = 0; i < 28; i++)
			{
				localInputStream3.read(arrayOfByte3);
				n = readInt(arrayOfByte3, 0);
				
				System.out.println(new StringBuffer().append("i=").append(i).toString());
				arrayOfByte1 = new byte[n];

				// a second copy is needed for entries that get two recoloured variants
				if (i < 3 || i > 8) {
					arrayOfByte2 = new byte[n];
				}

				for (i2 = 0; i2 < n; i2++) {
					arrayOfByte1[i2] = ((byte)localInputStream3.read());
				}
				if (i < 3)
				{
					this.hudImages[i] = loadImage(arrayOfByte1, n);
					if (i == 0)
					{
						// The copy is taken before either recolour so each of the two variants
						// starts from the bytes as read.
						System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
						this.hudImages[3] = recolorImage(arrayOfByte2, n, logoColorsA, logoColorsB);
						this.hudImages[4] = recolorImage(arrayOfByte1, n, logoColorsA, logoColorsC);
					}
				}
				else if (i < 7)
				{
					this.bubbleImages[(i - 3)] = loadImage(arrayOfByte1, n);
					if (i == 3) {
						this.bubbleImages[4] = recolorImage(arrayOfByte1, n, flagMask, highlightColors);
					}
				}
				else if (i < 9)
				{
					this.buttonImages[(i - 7)] = loadImage(arrayOfByte1, n);
					if (i == 7) {
						this.buttonImages[2] = recolorImage(arrayOfByte1, n, this.titleColorsA, this.titleColorsB);
					}
				}
				else if (i < 14)
				{
					// Badge slots come in three bands of five: 0-4 recoloured with the C palette,
					// 5-9 as stored, 10-14 recoloured with the B palette. Entry 9 lands in slots
					// 0, 5 and 10.
					this.badgeSprites[(5 + i - 9)] = loadImage(arrayOfByte1, n);
					System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
					this.badgeSprites[(i - 9)] = recolorImage(arrayOfByte2, n, cursorColorsA, cursorColorsC);
					this.badgeSprites[(10 + i - 9)] = recolorImage(arrayOfByte1, n, cursorColorsA, cursorColorsB);
				}
				else if (i < 19)
				{
					// Same three-band layout as the badges, offset from entry 14.
					this.cursorImagesB[(5 + i - 14)] = loadImage(arrayOfByte1, n);
					System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
					this.cursorImagesB[(i - 14)] = recolorImage(arrayOfByte2, n, scoreColorsA, scoreColorsB);
					this.cursorImagesB[(10 + i - 14)] = recolorImage(arrayOfByte1, n, scoreColorsA, scoreColorsC);
				}
				else
				{
					// Nine glyph entries fill 27 slots in three bands of nine, so entry 19 lands
					// in slots 0, 9 and 18.
					this.fontImages[(i - 19)] = loadImage(arrayOfByte1, n);
					System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
					this.fontImages[(9 + i - 19)] = recolorImage(arrayOfByte2, n, this.fadeColorsA, this.fadeColorsB);
					this.fontImages[(18 + i - 19)] = recolorImage(arrayOfByte1, n, this.fadeColorsA, this.fadeColorsC);
				}
			}
			localInputStream3.close();
			localInputStream3 = null;
			for (i = 0; i < 39; i++)
			{
				localInputStream4.read(arrayOfByte3);
				n = readInt(arrayOfByte3, 0);
				arrayOfByte1 = new byte[n];

				for (i2 = 0; i2 < n; i2++) {
					arrayOfByte1[i2] = ((byte)localInputStream4.read());
				}
				// The background and logo choice depends on level, so level must be set before
				// this method runs.
				if ((i == 0) || (i == 39)) {
					if (this.level == 4)
					{
						if (i == 39) {
							this.backgroundImage = loadImage(arrayOfByte1, n);
						}
					}
					else if (i == 0) {
						this.backgroundImage = loadImage(arrayOfByte1, n);
					}
				}
				else if ((i >= 17) && (i != 41))
				{
					if (i < 26)
					{
						this.flameImages[(i - 17)] = loadImage(arrayOfByte1, n);
						if (i == 17) {
							this.flameImages[9] = recolorImage(arrayOfByte1, n, this.buttonColors, this.flameColors);
						}
					}
					else if (i == 26)
					{
						this.cursorImage2 = loadImage(arrayOfByte1, n);
					}
					else if (i < 31)
					{
						this.stage3Tiles[(i - 27)] = loadImage(arrayOfByte1, n);
					}
					else if ((i == 31) || (i == 40)) {
						if (this.level == 4)
						{
							if (i == 40) {
								this.logoImage = loadImage(arrayOfByte1, n);
							}
						}
						else if (i == 31) {
							this.logoImage = loadImage(arrayOfByte1, n);
						}
					}
					else if (i < 36)
					{
						// Entries 32 and 33 also get recoloured copies in slots 4 and 5; entries
						// 34 and 35 in slots 6 and 7.
						this.frameImages[(i - 32)] = loadImage(arrayOfByte1, n);
						if (i < 34) {
							this.frameImages[(4 + i - 32)] = recolorImage(arrayOfByte1, n, menuColors, menuEdgeColors);
						} else {
							this.frameImages[(6 + i - 34)] = recolorImage(arrayOfByte1, n, menuColors, menuEdgeColors);
						}
					}
					else if (i < 39) {
						this.frameImages[8] = loadImage(arrayOfByte1, n);
					}
				}
				else if ((this.level == 4) && ((i == 1) || (i == 41)))
				{
					if ((i != 1) && (i == 41)) {
						this.cloudImages[0] = loadImage(arrayOfByte1, n);
					}
				}
				else if (i != 41) {
					// Entries 1 to 16 map to cloud slots 0 to 15.
					this.cloudImages[(i - 1)] = loadImage(arrayOfByte1, n);
				}
			}
			localInputStream4.close();
			localInputStream4 = null;

			// The back buffer is created only after every pack has been read; if any read throws,
			// it stays null.
			this.backBuffer = Image.createImage(360, 84);
			// Cached so drawing code does not need to query the image each frame.
			this.bufferHeight = this.backBuffer.getHeight();
		}
		catch (Exception localException2)
		{
			System.out.println("Load image error!");
		}
	}

	/**
	 * paramInt is a word index, not a byte offset: it reads the four bytes starting at paramInt *
	 * 4 as a big-endian int. Bytes 00 00 01 2C give 300.
	 */
	protected int readInt(byte[] paramArrayOfByte, int paramInt)
	{
		return (paramArrayOfByte[(paramInt * 4 + 0)] & 0xFF) << 24 | (paramArrayOfByte[(paramInt * 4 + 1)] & 0xFF) << 16 | (paramArrayOfByte[(paramInt * 4 + 2)] & 0xFF) << 8 | (paramArrayOfByte[(paramInt * 4 + 3)] & 0xFF) << 0;
	}
	/**
	 * Reads exactly 107 UTF strings in stored order, then overwrites selected slots with entries
	 * from langNames. langNames must hold at least 35 non-null entries before this runs; otherwise
	 * the exception is caught and the remaining slots stay unread.
	 */
	protected void loadTexts()
	{
		InputStream localInputStream = getClass().getResourceAsStream("/lang.ch");
		DataInputStream localDataInputStream = new DataInputStream(localInputStream);
		try
		{
			for (int i = 0; i < 107; i++)
			{
				textTable[i] = localDataInputStream.readUTF();
				if (i == 93) {
					textTable[i] = this.langNames[0];
				}
				if (i == 76) {
					textTable[i] = this.langNames[1];
				}
				if (i == 97) {
					textTable[i] = this.langNames[2];
				}
				if (i == 98) {
					textTable[i] = this.langNames[3];
				}
				if (i == 77) {
					textTable[i] = this.langNames[4];
				}
				if (i == 99) {
					textTable[i] = this.langNames[5];
				}
				if (i == 78) {
					textTable[i] = this.langNames[6];
				}
				if (i == 100) {
					textTable[i] = this.langNames[7];
				}
				if (i == 101) {
					textTable[i] = this.langNames[8];
				}
				if (i == 79) {
					textTable[i] = this.langNames[9];
				}
				if (i == 102) {
					textTable[i] = this.langNames[10];
				}
				if (i == 103) {
					textTable[i] = this.langNames[11];
				}
				if (i == 80) {
					textTable[i] = this.langNames[12];
				}
				if (i == 104) {
					textTable[i] = this.langNames[13];
				}
				if (i == 81) {
					textTable[i] = this.langNames[14];
				}
				if (i == 105) {
					textTable[i] = this.langNames[15];
				}
				if (i == 106) {
					textTable[i] = this.langNames[16];
				}
				if (i == 82) {
					textTable[i] = this.langNames[17];
				}
				if (i == 83) {
					textTable[i] = this.langNames[18];
				}
				if (i == 85) {
					textTable[i] = this.langNames[19];
				}
				if (i == 86) {
					textTable[i] = this.langNames[20];
				}
				if (i == 89) {
					textTable[i] = this.langNames[21];
				}
				if (i == 90) {
					textTable[i] = this.langNames[22];
				}
				if (i == 91) {
					textTable[i] = this.langNames[23];
				}
				if (i == 95) {
					textTable[i] = this.langNames[24];
				}
				if (i == 21) {
					textTable[i] = this.langNames[25];
				}
				if (i == 22) {
					textTable[i] = this.langNames[26];
				}
				if (i == 23) {
					textTable[i] = this.langNames[27];
				}
				if (i == 24) {
					textTable[i] = this.langNames[28];
				}
				if (i == 25) {
					textTable[i] = this.langNames[29];
				}
				if (i == 26) {
					textTable[i] = this.langNames[30];
				}
				if (i == 63) {
					textTable[i] = this.langNames[31];
				}
				if (i == 58) {
					textTable[i] = this.langNames[32];
				}
				if (i == 96) {
					textTable[i] = this.langNames[33];
				}
				if (i == 30) {
					textTable[i] = this.langNames[34];
				}
			}
			localDataInputStream.close();
		}
		catch (Exception localException)
		{
			System.out.println("load text errors!");
		}
	}

	/**
	 * availableLangs must already hold at least five slots. availableLangCount is not reset here,
	 * so a second call appends duplicates.
	 */
	protected void loadAvailableLanguages()
	{
		for (int j = 0; j < 5; j++)
		{
			// a language counts as available if its resource can be read
			try
			{
				InputStream probe = getClass().getResourceAsStream(langFilePaths[j]);
				probe.read();
				probe.close();
			}
			catch (Exception localException)
			{
				continue;
			}
			// Indices are kept in langFilePaths order, which the language menu relies on to pick
			// the matching display name.
			this.availableLangs[this.availableLangCount] = j;
			this.availableLangCount += 1;
		}
		// Texts are loaded only after the language scan, so langNames must be ready by then.
		loadTexts();
	}

	private void drawLanguageMenu(Graphics paramGraphics)
	{
		String[] arrayOfString = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais"};

		clearBackground(paramGraphics);
		int y = 15;
		int j = y + 5;
		int k = y + 2;
		int arcSize = 160;
		// Subtraction binds tighter than the shift, so this centres the arc across 240 pixels:
		// (240 - 160) >> 1 = 40.
		int arcX = 240 - arcSize >> 1;
		// Centres the arc vertically in 309 pixels, less the bump height: (309 - 160 - 20) >> 1 =
		// 64.
		int arcY = 309 - arcSize - j >> 1;
		paramGraphics.fillArc(arcX, arcY, arcSize, arcSize, 180, 180);
		paramGraphics.fillRect(arcX - y, arcY + (arcSize >> 1) - y, y << 1, y);
		paramGraphics.fillRect(arcX - y + arcSize, arcY + (arcSize >> 1) - y, y << 1, y);
		paramGraphics.fillArc(arcX + ((arcSize >> 1) - k >> 1) + y, arcY + (arcSize >> 1) - j - y, k, j, 360, 360);
		paramGraphics.fillArc(arcX - y + arcSize - ((arcSize >> 1) - k >> 1) - y, arcY + (arcSize >> 1) - j - y, k, j, 360, 360);
		paramGraphics.fillArc(arcX + y, arcY + y, arcSize - (y << 1), arcSize - (y << 1), 180, 180);
		// Starting y that centres the list vertically, with each row being the default font height
		// plus 2 pixels of spacing.
		int i = 309 - (Font.getFont(0, 0, 0).getHeight() + 2) * this.availableLangCount >> 1;
		paramGraphics.setColor(0);
		paramGraphics.setFont(smallFont);
		for (int m = 0; m < this.availableLangCount; m++) {
			// Every row shares the x that centres the width of "2.Deutsch". The anchor 20 is TOP |
			// LEFT.
			paramGraphics.drawString(new StringBuffer().append("").append(m + 1).append(".").append(arrayOfString[this.availableLangs[m]]).toString(), 240 - Font.getFont(0, 1, 0).stringWidth("2.Deutsch") >> 1, i + m * (Font.getFont(0, 1, 0).getHeight() + 2), 20);
		}
	}

}
