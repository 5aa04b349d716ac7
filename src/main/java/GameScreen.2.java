import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameScreen
        extends FullCanvas
        implements Runnable {

    private Midlet midlet;
    private Thread gameThread = null;
    static final int statusBarHeight = 24;
    static final int LINE_STEP = 15;

    private Image backImage2 = null;
    private Image aboutImage = null;
    private int screenState;
    private int savedState;
    private int sleepDelay = 0;
    private int stage = 0;
    private int kills = 0;

    private int bonusTimer = 0;
    private int baseX = 0;
    /**
     * Small-font height plus 2 pixels of spacing; start() later takes 5 off this, so the working
     * line height ends up 3 pixels under the font height.
     */
    private int lineHeight = 2 + Font.getFont(0, 0, Font.SIZE_SMALL).
            getHeight();

    private int[] owner = new int[2];
    private int[] bonusFlags = new int[10];
    private int[] damageTable = new int[8];
    private int[] posX = new int[10];
    private int[] posY = new int[10];
    private int[] actions = new int[10];
    private String[] helpLines = new String[6];

    private final int screenWidth = 240;
    private final int screenHeight = 320;
    private Image poImage;
    private Image doggieImage;
    private Image cursorImage3;
    private Image itemImage;
    private Image optionImage;
    private Image buttonImage;
    private Image boyImage;
    private Image backImage;
    private Image endImage;
    private Image shadowImage;
    private Image backdrop;
    private Image cursorImage;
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
    private Image introImage = null;
    public boolean paused = false;
    private boolean busy2 = false;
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
    private String[] itemNames = new String[] {
            "\u81ea\u711a", "\u7834\u62f3", "\u4e3e\u91cd", "\u8e66\u6781", "\u649e\u949f",
            "\u6253\u98de\u789f", "\u9000\u51fa"};
    private String[] optionNames = new String[] {
            "\u7834\u62f3", "\u4e3e\u91cd", "\u8e66\u6781", "\u649e\u949f", "\u6253\u98de\u789f",
            "\u751f\u547d\u63d0\u9ad8", "\u80fd\u91cf\u63d0\u9ad8", "\u9000\u51fa"};
    private int emptyId = -1;
    private int menuState = 0;
    /**
     * Screen and menu ids are fixed values in instance fields, running 1..9; emptyId (-1) means no
     * menu is open.
     */
    private int gameOverScreenId = 1;
    private int infoScreenId = 2;
    private int menuThird = 3;
    private int backScreenId = 4;
    private int confirmScreenId = 5;
    private int exitScreenId = 6;
    private int menuSeventh = 7;
    private int gameOverState = 8;
    private int dialogScreenId = 9;

    /**
     * Both menu trackers start with no menu open.
     */
    private int lastMenu = emptyId;
    private int currentMenu = emptyId;
    private int currentEntity = 0;
    private boolean bonusTaken = false;
    private int bonusTimer2 = 0;

    protected RecordStore recordStore = null;
    private Player musicPlayer;
    private int[] checkCodes = new int[] {
            13374, 8304, 5340, 4446, 8624, 16702, 74};

    protected static final int TILE_SIZE = 7;
    /**
     * Always one more than TILE_SIZE, which gives 8.
     */
    protected static final int MODE_LEVEL = TILE_SIZE + 1;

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
    /**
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
                if (this.actions[this.owner[0]] == 930) {
                    this.posY[this.owner[0]] = 74;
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
            ( (MIDlet) this.midlet).notifyPaused();
        }

    }

}
