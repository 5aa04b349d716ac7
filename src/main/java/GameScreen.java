import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * A Nokia FullCanvas covers the whole display and does not show Commands, so all input arrives
 * through key events. Runnable lets this screen drive its own game thread.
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
	static final Font FONT_PLAIN_SMALL = Font.getFont(0, 0, 8);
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
	static final int STEP_FOUR = 4;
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
	private static final int[][] PRICE_TABLE = {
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
	private static final int[] SCORE_STEPS = {10,30,50,70,90,110,135,160,200,220,250,290,350,420,470,515,555,600,645,700,750,830,870,910,1070,1150,1230,1310,1490,1550,1800,1930,2080,2190,2270,2380,2430,2510,2690,2800,2950,3130,3210,3390,3470,3550,3630,3710,3890,4000};

	/**
	 * The 9 entries line up with the 9 columns of the tables around it. If that count is kept in
	 * step, a single index can address all of them.
	 */
	private static final int[] DELAY_TABLE = {2600,800,1800,1000,2000,4000,1800,1800,1800};

	/**
	 * The first entry, 100, is far larger than the small signed values that follow, so it plays a
	 * different role from the rest. The array must not be treated as a uniform list of offsets.
	 */
	private static final int[] MOVE_PATTERN = {100,-1,2,-1,1,-2,4,-5,7,-6,1};

	/**
	 * This holds each value from 1 to 7 exactly once, with 3..7 placed before 1 and 2. Keep it a
	 * permutation if values are added or removed. It is a byte array to keep the constant small,
	 * and the values fit easily in a byte.
	 */
	private static final byte[] ITEM_ORDER = {3,4,5,6,7,1,2};

	/**
	 * This is the same 8 x 9 shape as PRICE_TABLE, so a row and column valid for one are also
	 * valid for the other.
	 */
	private static final int[][] HP_TABLE = {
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
	private static final int[][] SPAWN_TABLE = {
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
	private static final int[][] PROB_TABLE = {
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
	 */
	private static final int[] LEVEL_PRICES = {20,30,10,20,30,15,25,10,10,10};

	private int[] titleColorsA = { 5773901};
	private int[] titleColorsB = { 15658734};
	private int[] fadeColorsA = { 12037120, 10655744, 8288001};
	private int[] fadeColorsB = { 31671, 28066, 21887};
	private int[] panelColors = { 1919587, 1919587, 1919587};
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
	private static final int[] BONUS_COLOR = { 1573121};
	private static final int[] highlightColors = { 16052978};
	private static final int[] scoreColorsA = { 16503466, 16431997, 14061901};
	private static final int[] scoreColorsB = { 11971323, 9403898, 6376918};
	private static final int[] scoreColorsC = { 16754372, 16742565, 15741810};
	private static final int[] ACCENT_COLORS = { 8684676, 11250603, 13487565};
	private static final int[] cursorColorsA = { 30285, 10682731, 14549392};
	private static final int[] cursorColorsB = { 6518272, 9020161, 12246529};
	/**
	 * Both gauge palettes have 8 entries, so the same index works in either one. Keep their
	 * lengths equal.
	 */
	private static final int[] gaugeColors = { 16729610, 16742400, 16748810, 16765253, 16777036, 37631, 56319, 11790076};
	private static final int[] gaugeColorsAlt = { 354529, 2463229, 4381183, 4381183, 4381183, 16729610, 16748810, 16765253};

	private int level = 0;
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
	private Image backBuffer = null;
	private Image backgroundImage = null;
	private Image logoImage = null;
	private Image[] hudImages = new Image[5];
	private Image[] bubbleImages = new Image[5];
	private Image[] buttonImages = new Image[3];
	private Image[] flameImages = new Image[10];
	private Image cursorImage2 = null;
	private Image[] flagImages = new Image[4];
	private Image[] cloudImages = new Image[16];
	private Image[] spriteImages = new Image[38];
	private Image[] badgeSprites = new Image[15];
	private Image[] cursorImagesB = new Image[15];
	private Image[] fontImages = new Image[27];
	private Image[] frameImages = new Image[9];

	private int screenState;
	private int difficulty;
	private int returnState;
	private int nextState;
	private int menuIndex;
	private int savedSelection;
	private int optionCount;
	private int topOffset;
	private int mode;
	private int highScore;
	private int fallbackLevel;
	private int baseY;
	private int rowHeight;

	private int lives = 0;
	private int sleepDelay = 0;
	private int scrollOffset = 0;
	private int heightOffset = 0;
	private int debugFlag = 0;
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
	private int pendingCount = 0;
	private int flag = 0;
	private int savedEnergy = 0;
	/**
	 * -1 marks "no target". Test for it before indexing with it.
	 */
	private int targetIndex = -1;
	private int savedLives = 0;
	private int savedLevel = 0;
	private int crcReady = 0;
	private int boostTimer = 0;
	private int dropTimer = 0;
	private int roadLine = 0;
	private int menuOffset = 0;
	private int menuCount = 0;
	private int scoreDisplay = 0;
	/**
	 * -1 means no sound is current. The sounds array only covers indices 0..6.
	 */
	private int currentSound = -1;
	private int blinkCounter = 0;

	/**
	 * The line step is the small system font's height plus 2 pixels of spacing. Because the font
	 * is fetched when the object is built, the result follows whatever height the device reports.
	 */
	private int lineHeight = 2 + Font.getFont(
		0, 0, 8).getHeight();

	private int bufferHeight = 0;

	private int[] cursorPos = new int[2];
	private int[] lineY = new int[2];
	private int[] activeUnitIndex = new int[2];
	private int[] bonusScores = new int[2];
	private int[] effectTimers = new int[3];
	private int[] coinCounts = new int[4];
	private int[] bonusValues = new int[10];
	private int[] barMaxValues = new int[5];
	private int[] gaugeMax = new int[5];
	private int[] slotValues = new int[6];
	private int[] slotLimits = new int[6];
	private int[] comboStats = new int[10];
	private int[] animState = new int[13];
	private int[] bonusFlags = new int[10];
	private int[] buttonStates = new int[8];
	private int[] animFrames2 = new int[11];
	private int[] scratch = new int[14];
	private int[] laneCenters = new int[18];
	private int[] laneXFar = new int[18];
	private int[] slotType = new int[18];
	private int[] energy = new int[9];
	private int[] cellStates = new int[12];
	private int[] pointTable = new int[31];
	private int[] weights = new int[9];
	private int[] damageTable = new int[8];
	private int[] carSpeeds = new int[10];
	private int[] carTypes = new int[10];
	private int[] drawOrder = new int[10];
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
	private int[] enemyHp = new int[10];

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
	private boolean musicOn = true;
	private boolean bonusPending = false;
	private boolean continueFlag = true;

	private String emptyString = "";
	private String defaultText = "";
	private String currentText = "";
	private String currentText2 = "";
	private String[] helpLines = new String[6];
	private String infoText = "";

	/**
	 * Both dimensions are final, so every constructor must assign them exactly once.
	 */
	private final int screenWidth;
	private final int screenHeight;

	private Image doggieImage;
	private Image cursorImage3;
	private Image iconImage;
	private Image itemImage;
	private Image cursorImage4;
	private Image optionImage;
	private Image cursorImage5;
	private Image boyImage;
	private Image backImage;
	private Image endImage;
	private Image shadowImage;
	private Image backdrop;
	private Image cursorImage;
	private Image introImage;

	private int stateTimer;
	private int dialogLine;
	private int ifCounter;
	private int offsetC;
	private boolean[] keyHeld;
	private int fadeLevel;
	private boolean paused2;
	private int highlightY;
	private int highlightYAlt;
	private Image overlayImage;
	public boolean paused;
	private boolean busy2;
	private boolean gameOver;
	private int animTick;
	private String debugLine1;
	private int debugValue;
	private String debugLine2;
	private String debugLine3;
	private String debugLine4;
	private String debugLine5;
	private int enemyCount;
	private int enemyIndex;
	private int enemyTimer;
	private int[] barWidths;
	private boolean commandLocked;
	private int blinkTicks;
	private String[] itemNames;
	private String[] optionNames;
	private int menuFirst;
	private int menuState;
	private int gameOverScreenId;
	private int infoScreenId;
	private int menuThird;
	private int backScreenId;
	private int confirmScreenId;
	private int exitScreenId;
	private int menuFourth;
	private int gameOverState;
	private int dialogScreenId;
	private int lastMenu;
	private int currentMenu;
	private int currentEntity;
	private boolean bonusTaken;
	private int bonusTimer2;

	/**
	 * This is protected, so subclasses can open and close it. It is null until a store has been
	 * opened.
	 */
	protected RecordStore recordStore;
	private Player musicPlayer;
	private int[] recordIds;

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
	private String[] langNames;

	// language resource files
	protected static final String[] langFilePaths =
		{ "/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr" };
	/**
	 * availableLangCount says how many leading entries of availableLangs are valid. Entries beyond
	 * that count are not meaningful.
	 */
	protected int[] availableLangs;
	protected int availableLangCount;

}
