import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
    protected static final int TILE_SIZE = 7;

    public boolean paused;

    protected static String[] textTable = new String[107];

    /** 列表行 → bonusFlags 下标 */
    private static final byte[] ITEM_ORDER = {3, 4, 5, 6, 7, 1, 2};

    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int level = 0;
    private int maxItemIndex = 5;
    private Image[] cloudImages = new Image[16];
    private int screenState;
    private int savedSelection;
    private int baseY;
    private int rowHeight;
    private int stage = 0;
    private int frameCounter = 0;
    private int cursorThree = 0;
    private int cursorFour = 0;
    private int cursor = 0;
    private int yOffset = 0;
    private int flag = 0;
    private int lineHeight = 2 + Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
    private int[] activeUnitIndex = new int[2];
    private int[] coinCounts = new int[4];
    private int[] barMaxValues = new int[5];
    private int[] animState = new int[13];
    private int[] bonusFlags = new int[10];
    private int[] animFrames2 = new int[11];
    private int[] clock = new int[12];
    private int[] facings = new int[10];
    private int[] animFrames = new int[10];
    private int[] hitPoints = new int[10];
    private String currentText2 = "";
    private String[] helpLines = new String[6];
    private Image backdrop;
    private int emptyId;
    private int lastMenu;
    private int currentMenu;
    private int currentEntity;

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
        int stringWidth = (lineHeight + 6) - 1;
        g.translate(60, 0);
        g.setFont(smallFont);
        g.translate(-60, 0);
        g.setColor(0xffff00);
        g.drawString(string, 120, (baseY - 17) + 3 + yOffset, 17);
        g.setColor(0xffff00);
        int textWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(s);
        int scroll = frameCounter % (textWidth + 10);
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
}
