import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameScreen extends FullCanvas implements Runnable {
    private int ifCounter;
    private boolean busy2;
    private boolean gameOver;
    private boolean commandLocked;
    private int blinkTicks;
    private int emptyId;
    private int menuState;
    private int gameOverScreenId;
    private int infoScreenId;
    private int menuThird;
    private int backScreenId;
    private int confirmScreenId;
    private int exitScreenId;
    private int menuSeventh;
    private int gameOverState;
    private int dialogScreenId;
    private Player musicPlayer;
    
    static final int STATE_INTRO = 32;
    static final int STATE_ABOUT = 33;
    protected static final int TILE_SIZE = 7;
    static final int LINE_STEP = 15;
    protected static final int MAX_SCORE = 46;
    protected static String[] textTable = new String[107];
    private Midlet midlet;
    private Image buttonImage;
    private int screenState;
    private Image boyImage;
    private int difficulty;
    private int returnState;
    private int screenHeight2;
    private int savedSelection;
    private int wave;
    private int mode;
    private int highScore;
    private int fallbackLevel;
    private int lives = 0;
    private int scrollOffset = 0;
    private int heightOffset = 0;
    private int debugFlag = 0;
    private int fieldHeight = 0;
    private int levelStartY = 0;
    private int boostTimer = 0;
    private int dropTimer = 0;
    private int stage = 0;
    private int entityCount = 0;
    private int actorIndex = 0;
    private int pageCount = 0;
    private int bonusFlag = 0;
    private int exitFlag = 0;
    private int hitFlag = 0;
    private int selectedIndex = -1;
    private int lastRewardId = 0;
    private int frameCounter = 0;
    private int kills = 0;
    private int cursorOne = 0;
    private int cursorTwo = 0;
    private int cursorThree = 0;
    private int cursorFour = 0;
    private int delayCounter = 0;
    private int cursor = 0;
    private int cursorFive = 0;
    private int lineCount = 0;
    private int helpWidth = 0;
    private int textLineCount = 0;
    private int bonusTimer = 0;
    private int savedEnergy = 0;
    private int savedLives = 0;
    private int savedLevel = 0;
    private int[] cursorPos = new int[2];
    private int[] playerStats = new int[2];
    private int[] activeUnitIndex = new int[2];
    private int[] effectTimers = new int[3];
    private int[] coinCounts = new int[4];
    private int[] bonusValues = new int[10];
    private int[] barMaxValues = new int[5];
    private int[] gaugeMax = new int[5];
    private int[] animState = new int[13];
    private int[] bonusFlags = new int[10];
    private int[] buttonStates = new int[8];
    private int[] offsets = new int[14];
    private int[] laneX = new int[18];
    private int[] slotType = new int[18];
    private int[] damageTable = new int[8];
    private int[] carSpeeds = new int[10];
    private int[] carTypes = new int[10];
    private int[] drawOrder = new int[10];
    private int[] unitTypes = new int[10];
    private int[] posX = new int[10];
    private int[] posY = new int[10];
    private int[] actions = new int[10];
    private int[] carLife = new int[10];
    private int[] facings = new int[10];
    private int[] animFrames = new int[10];
    private int[] hitPoints = new int[10];
    private boolean leftPressed = false;
    private boolean timeUp = false;
    private boolean busy = false;
    private boolean firstReturn = true;
    private boolean firstPage = true;
    private boolean bonusPending = false;
    private boolean continueFlag = true;
    private String emptyString = "";
    private String currentText2 = "";
    private String creditsText = "";
    private String infoText = "";
    private String[] helpLines = new String[6];
    private String currentText = "";
    private Image backImage2 = null;
    private static final int levelTimes[] = {2600, 800, 1800, 1000, 2000, 4000, 1800, 1800, 1800};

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

        // Level length is taken modulo 9 because levelTimes has nine entries; stage 999 gives 999
        // % 9 = 0, so the bonus run reuses the first length of 2600.
        this.debugFlag = levelTimes[this.stage % 9];
        // The start position sits 240 below the level length, so a length of 800 starts at 560.
        this.levelStartY = this.debugFlag - 240;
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
                    setSlots(menuState, emptyId);
                    playSound(6);
                    break;
                case 2:
                case 6:
                case 8:
                    setSlots(gameOverScreenId, backScreenId);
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
                    setSlots(exitScreenId, menuSeventh);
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
                    setSlots(menuState, emptyId);
                    break;
                case 21:
                    this.cursorFive = 0;
                    setSlots(gameOverScreenId, backScreenId);
                    break;
                case 25:
                    this.cursorFive = 0;
                    setSlots(gameOverScreenId, confirmScreenId);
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
                    setSlots(menuThird, emptyId);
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
                    setSlots(exitScreenId, menuSeventh);
                    break;
                case 32:
                    this.actions[0] = 10;
                    this.animFrames[0] = 0;
                    this.carLife[0] = 0;
                    setSlots(gameOverScreenId, backScreenId);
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
                        setSlots(gameOverState, emptyId);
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
        if (id == menuState) 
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

        if (id == gameOverScreenId)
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
                        this.screenHeight2 = this.screenState;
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

        if (id == infoScreenId) 
        {
            this.screenHeight2 = this.screenState;
            playSound(5);
            changeState(-1, 6);
        }

        if (id == backScreenId) 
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
                        changeState(-1, this.screenHeight2);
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
                        this.posX[0] = this.savedLives;
                        this.posY[0] = this.savedLevel;
                        this.facings[0] = this.savedEnergy;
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

                        setSlots(gameOverScreenId, backScreenId);
                        break;

                    default:
                        break;
                }
            }

            if (id == exitScreenId) 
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

            if (id == menuSeventh) 
            {
                switch (this.screenState) 
                {
                case 4:
                case 24:
                    changeState(-1, this.wave);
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
                    setSlots(gameOverState, emptyId);
                }

                if (this.stage == 1 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[99], false, 236);
                    setSlots(gameOverState, emptyId);
                }

                if (this.stage == 2 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[100], false, 236);
                } 
                else if (this.stage == 2 && this.kills == 2) 
                {
                    this.helpWidth = wrapText(textTable[101], false, 236);
                    setSlots(gameOverState, emptyId);
                }

                if (this.stage == 3 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[102], false, 236);
                } 
                else if (this.stage == 3 && this.kills == 2) 
                {
                    this.helpWidth = wrapText(textTable[103], false, 236);
                    setSlots(gameOverState, emptyId);
                }

                if (this.stage == 4 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(textTable[104], false, 236);
                    setSlots(gameOverState, emptyId);
                }

                if (this.stage == 5 && this.kills == 1) {
                    this.helpWidth = wrapText(textTable[105], false, 236);
                } 
                else if (this.stage == 5 && this.kills == 2) 
                {
                    this.helpWidth = wrapText(textTable[106], false, 236);
                    setSlots(gameOverState, emptyId);
                } 
                else if (this.stage == 6 && this.kills == 1) 
                {
                    this.helpWidth = wrapText(new StringBuffer().append(textTable[71]).append(textTable[83]).toString(), false, 236);
                    setSlots(gameOverState, emptyId);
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
                        setSlots(gameOverState, emptyId);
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
                        setSlots(gameOverState, emptyId);
                    }
                }

                this.creditsText = this.emptyString;
            }

            if (id == gameOverState) 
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

            if (id == menuThird) 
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
                            saveGame();
                            if (++this.playerStats[1] > 999) 
                            {
                                this.playerStats[1] = 999;
                            }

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
}
