import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameScreen extends FullCanvas implements Runnable
{
    private int screenState;
    private int lives2;

    private int mode;

    private int sleepDelay = 0;

    private int scrollOffset = 0;

    private int debugFlag = 0;



    static final Font smallFont = Font.getFont(0, 0, 8);
    private Image backImage2 = null;
    private Image backBuffer = null;
    private int levelStartY = 0;
    private int stage = 0;
    private int entityCount = 0;

    private int exitFlag = 0;

    private int hitFlag = 0;

    private int selectedIndex = -1;
    private int lastRewardId = 0;
    private int frameCounter = 0;
    private int cursorThree = 0;
    private int cursorFour = 0;
    private int textLineCount = 0;
    private int fadeCounter = 0;
    private int bonusTimer = 0;
    private int targetIndex = -1;
    private int yOffset = 0;
    private int baseX = 0;
    private int pageLineCount = 0;
    private int savedEnergy = 0;
    private int savedLives = 0;
    private int savedLevel = 0;
    private int cooldown = 0;
    private int lineHeight = 2 + Font.getFont(0, 0, 8).getHeight();
    static final int recordCount = 31;
    static final int MAX_SLOTS = 20;
    static final int LINE_STEP = 15;
    private int[] cursorPos = new int[2];
    private int[] activeUnitIndex = new int[2];
    private int[] bonusScores = new int[2];
    private int[] bonusValues = new int[10];
    private int[] comboStats = new int[10];
    private int[] animState = new int[13];
    private int[] offsets = new int[14];
    private int[] animFrames3 = new int[10];
    private int[] unitTypes = new int[10];
    private int[] posX = new int[10];
    private int[] posY = new int[10];
    private int[] actions = new int[10];
    private int[] carLife = new int[10];
    private int[] facings = new int[10];
    private int[] animFrames = new int[10];
    private boolean busy = false;
    private boolean firstPage = true;
    private boolean bonusPending = false;
    private boolean continueFlag = true;
    private String emptyString = "";
    private String currentText2 = "";
    private String infoText = "";
    private String currentText = "";
    private Image buttonImage;
    private Image boyImage;
    private Image backImage;
    private Image endImage;

    private int blinkPhase;

    private int ifCounter;
    private int offsetC;
    private boolean[] keyHeld;
    private int fadeLevel;


    private Image introImage;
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

    private int bonusTimer2;
    private Player musicPlayer;
    static final int STATE_SELECT = 6;
    protected static final int TILE_SIZE = 7;
    protected static final int MODE_LEVEL = 8;



    /**
     * Game thread. It waits out the language menu (200) and the intro (99), loads images, then
     * ticks roughly every 10 ms plus sleepDelay and repaints once per tick.
     */
    public void run()
    {
        boolean waitFlag = false;
        int waitSteps = 0;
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
                waitSteps = 0;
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
                    // State 20 passes through 19 and then back to lives2, so returning takes two
                    // ticks.
                    screenState = lives2;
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
                    savedLives = posX[0];
                    savedLevel = posY[0];
                    savedEnergy = facings[0];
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

    protected static String[] textTable = new String[107];
	private DirectGraphics directGraphics = null;
}
