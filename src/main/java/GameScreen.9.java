import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    static final int MAIN_MENU_STATE = 2;
    static final int OPTIONS_MENU_STATE = 6;
    private int level = 0;
    private Image logoImage = null;
    private Image[] cloudImages = new Image[16];
    private int screenState;
    private int mode;
    private int baseY;
    private int rowHeight;
    private int stage = 0;
    private int exitFlag = 0;
    private int frameCounter = 0;
    private int cursorOne = 0;
    private int cursorTwo = 0;
    private int cursorThree = 0;
    private int cursorFour = 0;
    private int delayCounter = 0;
    private int cursorFive = 0;
    private int yOffset = 0;
    private int lineHeight = 2 + Font.getFont(0, 0, 8).getHeight();
    private int[] activeUnitIndex = new int[2];
    private int[] itemStates = new int[2];
    private int[] statusFlags = new int[4];
    private int[] animFrames = new int[10];
    private int[] barMaxValues = new int[5];
    private int[] energy = new int[9];
    private int[] animFrames3 = new int[10];
    private int[] posX = new int[10];
    private int[] posY = new int[10];
    private int[] state = new int[10];
    private int[] hitPoints = new int[10];
    private boolean clearFlag = true;
    private String currentText1 = "";
    private Image poImage;
    private Image doggieImage;
    private Image cursorImage3;
    private Image menuItemsImage;
    private Image optionItemsImage;
    private int blinkPhase;
    private int dialogLine;
    private int ifCounter;
    private int offsetC;
    private boolean[] keyHeld;
    private int highlightY;
    private int highlightYAlt;
    private int tick;
    private int menuScreenState;
    private boolean keyPressedState;
    private int blinkCount;
    private String[] keyItems;
    private String[] mainMenu;
    private int selectedMenu;
    protected static final int MAX_MENU_ITEMS = 7;
    protected static String[] textTable = new String[107];

    private void drawGame(Graphics g) {
        int m = 0;
        int a = 0;
        int q = 0;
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
            if (animFrames[0] > 0) {
                if (screenState == 18) {
                    // The countdown only ticks while screenState is 18, so any other state freezes
                    // the clock but still draws it.
                    animFrames[0]--;
                }
                // split the remaining seconds into hh:mm:ss digits
                int hour = animFrames[0] / 3600;
                int minute = (animFrames[0] - hour * 3600) / 60;
                int second = animFrames[0] % 60;
                // Each two-digit field is split into tens and units, so at most 99 hours can be
                // shown; for 3725 seconds the digits are 0,1 / 0,2 / 0,5.
                animFrames[1] = hour / 10;
                animFrames[2] = hour % 10;
                animFrames[3] = minute / 10;
                animFrames[4] = minute % 10;
                animFrames[5] = second / 10;
                animFrames[6] = second % 10;
                if (level == (4)) {
                    for (int i = 0; i < 6; i++) {
                        // The i / 2 * 2 term adds two extra pixels before each pair of digits,
                        // leaving gaps for the separators; level 4 moves the whole clock ten
                        // pixels to the right.
                        drawDigit(g, 39 + i * 7 + i / 2 * 2, 282, animFrames[i + 1], 2);
                    }
                } else {
                    for (int i = 0; i < 6; i++) {
                        drawDigit(g, 29 + i * 7 + i / 2 * 2, 282, animFrames[i + 1], 2);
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
            // back to 1 and adds one to animFrames[8].
            animFrames[0]++;
            if (animFrames[0] > 3600) {
                animFrames[0] = 1;
                animFrames[8]++;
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

        if (statusFlags[3] > 0 && frameCounter % 3 > 0 && screenState == 18) {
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
        int temp = 0, temp1 = 0, item = 0, sel = 0;
        String m = "", tem = "", ssg = "";
        menuScreenState = screenState;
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
            tick++;
            int u = (tick / 2) % 7;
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
                int titleWidth = Font.getFont(0, 0, 8).stringWidth(tem) + 40;
            } else {
                baseY = (290 - (lineHeight + 7) * item) / 2;
            }
            int boxWidth = Font.getFont(0, 0, 8).stringWidth(ssg) + 27;
            int boxHeight = lineHeight + 6 - 1;
            rowHeight = boxHeight + 2;
            for (int i = 0; i < item; i++) {
                g.setColor(5627146);
                g.setColor(16711680);
                // While a selection is confirmed, the chosen row switches colour on each frame,
                // and the command fires once blinkCount passes 5, which is about three frames.
                if (sel == i && keyPressedState) {
                    blinkCount++;
                    if (blinkCount % 2 == 0) {
                        p++;
                        g.drawString(m.substring(p, p = m.indexOf('&', p)), 120, baseY + rowHeight * i + 3 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.setColor(0);
                        p++;
                        g.drawString(m.substring(p, p = m.indexOf('&', p)), 120, baseY + rowHeight * i + 3 + yOffset, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (blinkCount > 5) {
                        // keyPressedState is cleared both before and after the call, so the
                        // command can't fire again even if handleCommand sets it.
                        keyPressedState = false;
                        handleCommand(selectedMenu, this);
                        keyPressedState = false;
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
                int unusedOffset = 0;
                if (frameCounter % 3 > 0 && sel == i) {
                    int arrowSize = 6;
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
                    drawClipped(g, 89, 35 + j * 22 + 30, menuItemsImage, 0, j * 15, 63, 15);
                }
            }
            g.drawImage(cursorImage3, 70, 35 + dialogLine + offsetC + 30, 0);
        }
        if (screenState == 6) {
            for (int j = 0; j < 3; j++) {
                if (!keyHeld[j]) {
                    drawClipped(g, 89, 70 + j * 25 + 30, optionItemsImage, 0, j * 17, 47, 17);
                }
            }
            g.drawImage(cursorImage3, 70, 70 + ifCounter + offsetC + 30, 0);
        }

        g.setColor(5627146);
        // This loop only moves p through m and draws nothing; it still has to run so the blink and
        // confirm timing matches the text-menu branch.
        for (int i = 0; i < item; i++) {
            if (sel == i) {
                if (keyPressedState) {
                    blinkCount++;
                    if (blinkCount % 2 != 0) {
                        p++;
                        m.substring(p, p = m.indexOf('&', p));
                    }

                    // As in the other branch, the command runs after about three blink frames and
                    // the flag is cleared both before and after.
                    if (blinkCount > 5) {
                        keyPressedState = false;
                        handleCommand(selectedMenu, this);
                        keyPressedState = false;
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
                    g.drawString(keyItems[i], 120, 40 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(keyItems[i], 120 - 1, 40 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (screenState == 32) {
                for (int i = 0; i < 8; i++) {
                    g.setColor(241, 68, 10);
                    g.drawRoundRect(79, 25 + i * (lineHeight + 5), 80, lineHeight + 5, 8, 8);
                    g.drawRoundRect(79 - 1, 25 + 1 + i * (lineHeight + 5), 80, lineHeight + 5, 8, 8);
                    g.setColor(0xffff00);
                    g.drawString(mainMenu[i], 120, 25 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(mainMenu[i], 120 - 1, 25 + i * (lineHeight + 5) + 2, Graphics.HCENTER | Graphics.TOP);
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
        int j = 0;
        String tem = new StringBuffer().append(textTable[32]).append("/").append(textTable[33]).toString();
        clearBackground(g);
        drawBackground(g);
        // Three rows plus a 25-pixel header are centred vertically in the 290-pixel area.
        baseY = (290 - (25 + (lineHeight + 11) * 3)) / 2 + 25;
        int labelWidth = Font.getFont(0, 0, 8).stringWidth(textTable[3]) + 40;
        // Everything below is drawn relative to x = 60; the matching translate at the end must
        // stay or later drawing will be shifted.
        g.translate(60, 0);
        int h = 236;
        rowHeight = lineHeight + 8 + 3;
        for (int i = 0; i < 3; i++) {
            int unusedOffset = 0;
            if (frameCounter % 3 > 0 && delayCounter == i) {
                int arrowSize = 6;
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
            // Entries with an index below itemStates[0] use style 0 and the rest use style 1, so
            // each digit shows as on or off up to that level.
            if (i < itemStates[0]) {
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
        if (itemStates[1] == 0) {
            g.drawString(textTable[33], 108, baseY + rowHeight + 4 + yOffset, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(textTable[32], 108 - Font.getFont(0, 0, 8).stringWidth(tem), baseY + rowHeight + 4 + yOffset, Graphics.TOP | Graphics.LEFT);
        }
        g.translate(-60, 0);
    }
}
