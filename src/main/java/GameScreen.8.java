import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable
{
	final static int MAX_CARS = 20;
	private int level = 0;// game mode, 4 selects the alternate sprite regions
	private Image backgroundImage = null;

	private Image[] layersImages = new Image[3];
    private Image[] spriteImages = new Image[16];
    private Image[] itemsImage = new Image[38];
    private Image[] spriteImages1 = new Image[9];

    private int screenState , baseY;
    private int scrollOffset = 0 , yBase34 = 0;
    private int playLevel = 0;
    private int entityCount = 0 , frameCount = 0 , stageIndex = 0 , scrollCnt = 0 , curBand = -1;

    private int xBase = 0;

    private int[] specialArray = new int[2];
    private int[] stateArray2 = new int[3];
    private int[] stateArray11 = new int[10];
    private int[] stateArray7 = new int[14];
    private int[] drawOrder = new int[10];
    private int[] blinkArray = new int[10];
    private int[] typeArray = new int[10];
    private int[] xArray = new int[10];
    private int[] yArray = new int[10];
    private int[] movementArray = new int[10];
    private int[] heightArray = new int[10];
    private int[] stateArray6 = new int[10];
    private int[] animFrame = new int[10];
    private int[] stateArray4 = new int[10];
    private int[] poseArray = new int[10];
    private int[] effectTimer = new int[10];
    private int[] stateArray3 = new int[10];

	private int  debug_value1;
	private  String debug_value3;
	private  String debug_value2;
	protected final static int TILE_SIZE = 7;

    /**
     * Paints every active entity for one frame, then any effect overlay each entity has, then the
     * stage burst. It writes state as it paints: it sorts drawOrder, counts effectTimer down,
     * moves type 23 entities, sets heightArray for type 20 and animFrame[0], and advances some
     * stateArray6 values. Painting the same frame twice therefore changes the game.
     */
    private void paintEntities(Graphics graphics)
    {
        int tempX1 = 0;
        int x = 0;
        int y = 0;
        int drawY = 0;
        int tempX3 = 0;
        int showBurst = 0;
        int tempX4 = 0;
        int wobbleAmount = 0;

        // Screens 7 and 25 skip the depth sort. They draw slot 0 at a fixed x of 120 and a y taken
        // from baseY, so the positions in xArray and yArray are not used there.
        if(screenState != 7 && screenState != 25)
        {
            // sort the draw order by y so that nearer entities are painted last
            for(int i = 0; i < entityCount + 1; i++)
                for(int j = i + 1; j < entityCount + 2; j++)
                    if(yArray[drawOrder[i]] > yArray[drawOrder[j]])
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
            // top of everything. Each stage has its own trigger value in stateArray6[0]. Stage
            // indexes outside 0 to 5 never show it.
            switch(stageIndex)
            {
            case 0:
            	if(stateArray6[0] == 70)
	        		showBurst = 1;
            	break;
            case 1:
            	if(stateArray6[0] == 53)
	        		showBurst = 1;
            	break;
            case 2:
            	if(stateArray6[0] == 43)
	        		showBurst = 1;
                break;
            case 3:
            	if(stateArray6[0] == 35)
	        		showBurst = 1;
                break;
            case 4:
            	if(stateArray6[0] == 21)
	        		showBurst = 1;
            	break;
    		case 5:
    			if(stateArray6[0] == 54)
	        		showBurst = 1;
            	break;
            default:
                break;
            }
            // The extra entity sits in slot entityCount + 2, just past the slots the main loop
            // draws. A negative pose hides it.
            if(screenState == 7 && (stageIndex == 2 || stageIndex == 3) && poseArray[entityCount + 2] >= 0)
            {
                if(stateArray6[entityCount + 2] != 31 && stateArray6[0] != 43)
                    if(heightArray[entityCount + 2] > 0)
                        drawSignal(graphics, x - 30, y, 2);
                    else
                        drawSignal(graphics, x - 30, y, 1);
                int indexY = 0;
                // Most branches swap between pose 3 and pose 4 at different offsets once animFrame
                // passes a threshold. Any state not listed falls back to drawing the slot's own
                // pose.
                switch(stateArray6[entityCount + 2])
                {
                case 31:
                    if(stateArray6[0] == 35)
                    {
                        if(animFrame[0] >= 4)
                            drawTrackSprite(graphics, x, y - 48, 4, 0, 0, true);
                        else
                            drawTrackSprite(graphics, x - 30, y - 10, 3, 0, 0, true);
                        // Breaking out here skips the general case-31 rule below. That rule would
                        // otherwise draw a second pose on top.
                        break;
                    }
                    if(poseArray[0] != 11 && animFrame[entityCount + 2] <= 18)
                        drawTrackSprite(graphics, x, y - 40, 4, 0, 0, true);
                    else
                        drawTrackSprite(graphics, x - 30, y, 0, 0, 0, true);
                    break;

                case 41:
                case 42:
                    if(animFrame[entityCount + 2] > 19)
                        drawTrackSprite(graphics, x - 30, y - 10, 3, 0, 0, true);
                    else
                        drawTrackSprite(graphics, x - 30, y, 4, 0, 0, true);
                    break;

                case 45:
                case 46:
                    if(animFrame[entityCount + 2] > 14)
                        drawTrackSprite(graphics, x, y - 40, 4, 0, 0, true);
                    else
                    if(animFrame[entityCount + 2] == 14)
                        drawTrackSprite(graphics, x + 5, y - 38, 4, 0, 0, true);
                    else
                        drawTrackSprite(graphics, x - 30, y - 10, 3, 0, 0, true);
                    break;

                case 97:
                    drawTrackSprite(graphics, x - 30, y, 4, 0, 0, true);
                    break;

                default:
                    drawTrackSprite(graphics, x - 30, y, poseArray[entityCount + 2], 0, 0, true);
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
            if(screenState != 25 && typeArray[entityCount + 2] <= 0)
            {
                entity = drawOrder[order];
            } else
            {
                // only the entity in slot 0 is drawn
                entity = 0;
                order = entityCount + 2;
            }
            if(typeArray[entity] == 0)
                continue;
            if(screenState != 7 && screenState != 25)
            {
                // In playLevel 8 while scrolling, entity 0 is pinned at xBase instead of its own
                // xArray position. This happens when the special slot's state is 930, or when a
                // special slot is set and entity 0 has moved away from xBase.
                if(entity == 0 && playLevel == 8 && scrollCnt > 0 && (stateArray6[specialArray[0]] == 930 || specialArray[0] != 0 && xArray[0] != xBase))
                    x = xBase - scrollOffset;
                else
                    x = xArray[entity] - scrollOffset;
                y = yArray[entity] + yBase34;
                // drawY lifts the sprite by its height above the ground, while y stays on the
                // ground. Shadows and signals use y; bodies use drawY.
                drawY = y - heightArray[entity];
            }
            if(entity == 0 && effectTimer[entity] > 0 && stateArray6[entity] == 21)
            {
                if(stateArray4[entity] == 2)
                    drawImageAligned(graphics, itemsImage[30], x + 20 + 10 - 17, drawY - 38, 1);
                else
                    drawImageAligned(graphics, itemsImage[30], x - 20 - 10 - 19, drawY - 38, 0);
                // This forces entity 0 to animation frame 6 for as long as the effect lasts. The
                // overwrite persists into the next update.
                animFrame[entity] = 6;
                if(stateArray4[entity] == 2)
                    drawImageAligned(graphics, itemsImage[30], x + 20 - 17, drawY - 38, 1);
                else
                    drawImageAligned(graphics, itemsImage[30], x - 20 - 19, drawY - 38, 0);
                // This decrement is separate from the one at the end of the loop. State 21
                // therefore spends 2 ticks of effectTimer per frame.
                effectTimer[entity]--;
            }
            int showArrow = 0;
            if(typeArray[entity] != 6 && typeArray[entity] != 23)
                showArrow = 1;
            debug_value2 = "" + x + "," + (-movementArray[entity]);
            // off-screen entities are shown as an arrow at the screen edge
            if(showArrow > 0 && x < -movementArray[entity])
                drawImageRegion(graphics, spriteImages[1], 0, drawY - 16, 41, 70, 6, 9);
            else
            if(showArrow > 0 && x > 240 + movementArray[entity])
                drawImageRegion(graphics, spriteImages[1], 234, drawY - 16, 46, 70, 6, 9);
            else
            switch(typeArray[entity])
            {
            case 5:
                if(stateArray3[entity] > 0)
                    drawFlag(graphics, x, y, randomInt(0, 5));
                break;

            case 6:
                // stateArray7[0] holds the badge count, and each badge's x offset is read from
                // stateArray7[badge + 1]. The loop draws from the highest badge down to 1. Entry 1
                // is then overwritten by the main badge at offset stateArray7[1].
                for(int badge = stateArray7[0]; badge > 0; badge--)
                    drawBadge(graphics, x + stateArray7[badge + 1], drawY - 26, badge, stateArray4[entity] - 1);
                if(stateArray6[entity] == 82)
                    drawIcon(graphics, x + stateArray7[1], drawY - 40 + animFrame[entity] * 2, poseArray[entity] - 29, stateArray4[entity] - 1);
                else
                if(playLevel > 3)
                    drawBadge(graphics, x + stateArray7[1], drawY - 26, 6, stateArray4[entity] - 1);
                else
                    drawBadge(graphics, x + stateArray7[1], drawY - 26, 0, stateArray4[entity] - 1);
                break;

            case 10:
                if(poseArray[entity] < 20)
                    if(heightArray[entity] > 0)
                        drawSignal(graphics, x, y, 1);
                    else
                        drawSignal(graphics, x, y, 0);
                if(screenState == 18 && blinkArray[0] > 0)
                    drawBubble(graphics, x, drawY, poseArray[entity], stateArray4[entity] - 1, 1);
                else
                    drawBubble(graphics, x, drawY, poseArray[entity], stateArray4[entity] - 1, 0);
                if(screenState == 18)
                {
                    if(stateArray11[0] > 0)
                    {
                        if(stateArray11[8] > 0)
                        {
                            // The popup shakes randomly by -10..10 in x and -3..3 in y each frame.
                            // It rises as stateArray11[0] changes. stateArray11[9] chooses one of
                            // three sizes, and larger sizes shift it further left and up.
                            int popupX = stateArray11[5] - scrollOffset + randomInt(-10, 11) - 20;
                            if(stateArray11[9] > 0)
                                popupX -= 10;
                            int popupY = stateArray11[7] - 40 - stateArray11[0] + randomInt(-3, 4) - 7 - 7 * stateArray11[9];
                            if(stateArray11[9] == 0)
                                drawImageRegion(graphics, backgroundImage, popupX, popupY, 0, 67, 40, 14);
                            if(stateArray11[9] == 1)
                                drawImageRegion(graphics, backgroundImage, popupX, popupY, 0, 39, 61, 28);
                            if(stateArray11[9] == 2)
                                drawImageRegion(graphics, backgroundImage, popupX, popupY, 0, 0, 61, 39);
                        } else
                        {
                            drawDigit(graphics, stateArray11[5] - scrollOffset - 4, stateArray11[7] - 46 - stateArray11[0], stateArray11[3], 0);
                            drawDigit(graphics, stateArray11[5] - scrollOffset + 1, stateArray11[7] - 46 - stateArray11[0], stateArray11[4], 0);
                            if(level == 4)
                                drawImageRegion(graphics, spriteImages[0], stateArray11[5] - scrollOffset + 9, stateArray11[7] - 46 - stateArray11[0], 0, 72, 43, 8);
                            else
                                drawImageRegion(graphics, spriteImages[0], stateArray11[5] - scrollOffset + 9, stateArray11[7] - 46 - stateArray11[0], 0, 70, 22, 7);
                        }
                    }
                    if(stateArray2[0] > 0)
                    {
                        // The counter is decremented during painting, so this effect's length is
                        // measured in painted frames.
                        stateArray2[0]--;
                        if(level == 4)
                            drawImageRegion(graphics, spriteImages[0], x + randomInt(-10, 11) - 16, stateArray2[2] - 50 - stateArray2[0] + randomInt(-3, 4), 1, 0, 37, 21);
                        else
                            drawImageRegion(graphics, spriteImages[0], x + randomInt(-10, 11) - 16, stateArray2[2] - 50 - stateArray2[0] + randomInt(-3, 4), 0, 0, 39, 19);
                    }
                }
                break;

            case 20:
                if(screenState != 30 && screenState != 31)
                    heightArray[entity] = frameCount % 2;
                drawHeadlight(graphics, x, drawY - 24, blinkArray[entity] % 2, stateArray4[entity] - 1);
                break;

            case 23:
                // follows the scroll position and slowly tracks the y of entity 0
                xArray[entity] = scrollOffset + stateArray7[13];
                if(yArray[entity] < yArray[0] - 2)
                    yArray[entity] = yArray[entity] + 2;
                else
                if(yArray[entity] > yArray[0] + 2)
                    yArray[entity] = yArray[entity] - 2;
                x = xArray[entity] - scrollOffset;
                y = yArray[entity] + yBase34;
                if(stateArray4[entity] > 0)
                {
                    graphics.setColor(0);
                    // The clip keeps half of the shadow ellipse: the left half when stateArray4 is
                    // 1, the right half when it is 2. The clip is then reset to the full 240x290
                    // area, so later draws are not cut.
                    graphics.setClip(x - (stateArray4[entity] - 1) * 47, y - 3, 47, 8);
                    graphics.fillArc(x - 47, y - 3, 93, 8, 0, 360);
                    graphics.setClip(0, 0, 240, 290);
                }
                drawTrackItem(graphics, x, drawY, blinkArray[entity] % 2, stateArray4[entity] - 1);
                break;

            case 25:
                // Unless the special slot is in state 900, this entity only draws something when
                // that state is between 901 and 909. Each painted frame moves the state forward by
                // one, so the sequence lasts 9 frames and then stops drawing.
                if(stateArray6[specialArray[0]] != 900)
                {
                    if(stateArray6[specialArray[0]] > 900 && stateArray6[specialArray[0]] < 910)
                    {
                        stateArray6[specialArray[0]]++;
                        // The anchor value 20 is Graphics.TOP | Graphics.LEFT.
                        graphics.drawImage(layersImages[1], x - 4, drawY - 6, 20);
                        graphics.drawImage(layersImages[2], x, drawY, 20);
                    }
                    break;
                }
                if(stateArray6[entity] < 930 && (stateArray6[entity] != 900 || curBand >= 0))
                {
                    x -= 6;
                    drawY -= 11;
                }
                if(curBand >= 0)
                {
                    // Drawn on 3 of every 8 frames, which gives a blink.
                    if(frameCount % 8 >= 5)
                        graphics.drawImage(layersImages[1], x - 4, drawY - 6, 20);
                } else
                {
                    graphics.setColor(0);
                    graphics.fillArc(x + 6, drawY + 30, 10, 5, 0, 360);
                }
                if(blinkArray[entity] % 2 == 0)
                {
                    debug_value3 = "00000";
                    graphics.drawImage(layersImages[0], x, drawY, 20);
                } else
                {
                    debug_value3 = "22222";
                    System.out.println("x==" + x);
                    graphics.drawImage(layersImages[2], x, drawY, 20);
                }
                debug_value2 = "EEEEEE";
                break;

            case 31:
            case 32:
            case 33:
            	if(blinkArray[entity] % 2 == 0)
                {
                    if(heightArray[entity] > 0)
                        drawSignal(graphics, x, y, 2);
                    else
                        drawSignal(graphics, x, y, 1);
                    System.out.println("y2 " + drawY);
                    // Types 31 to 33 map to variant 0 to 2. Types 34 to 36 and 37 to 39 below use
                    // the same subtraction for their variants.
                    drawTrackSprite(graphics, x, drawY, poseArray[entity], stateArray4[entity] - 1, typeArray[entity] - 31, true);
                }
                break;

            case 34:
            case 35:
            case 36:
                if(blinkArray[entity] % 2 == 0)
                {
                    if(heightArray[entity] > 0)
                        drawSignal(graphics, x, y + 8, 1);
                    else
                        drawSignal(graphics, x, y + 8, 0);
                    // Pose 4 sits 15 pixels lower than the other poses.
                    if(poseArray[entity] == 4)
                        drawVehicleSprite(graphics, x, drawY + 11, poseArray[entity], stateArray4[entity] - 1, typeArray[entity] - 34);
                    else
                        drawVehicleSprite(graphics, x, drawY - 4, poseArray[entity], stateArray4[entity] - 1, typeArray[entity] - 34);
                }
                break;

            case 37:
            case 38:
            case 39:
                if(blinkArray[entity] % 2 == 0)
                {
                    if(heightArray[entity] > 0)
                        drawSignal(graphics, x, y, 1);
                    else
                        drawSignal(graphics, x, y, 0);
                    drawCarSprite(graphics, x, drawY, poseArray[entity], stateArray4[entity] - 1, typeArray[entity] - 37);
                }
                break;

            default:
                break;
            }
            // Effects are only drawn while effectTimer is positive. The decrement at the bottom of
            // the loop is skipped once it is not, so the timer never goes below 0.
            if(effectTimer[entity] <= 0)
                continue;
            switch(stateArray6[entity])
            {
            case 40:
            case 45:
                if(level == 4)
                    drawImageRegion(graphics, spriteImages[0], x - 15 + 20 - 40 * (stateArray4[0] - 1), drawY - 22, 1, 41, 36, 6);
                else
                    drawImageRegion(graphics, spriteImages[0], x - 15 + 20 - 40 * (stateArray4[0] - 1), drawY - 22, 0, 39, 36, 6);
                if(effectTimer[entity] == 1)
                {
                    drawImageRegion(graphics, spriteImages[1], x - 41 + 40 * (stateArray4[0] - 1), drawY - 20, 0, 47 + (stateArray4[0] - 1) * 6, 42, 6);
                    if(stateArray4[0] == 1)
                        drawImageAligned(graphics, spriteImages[6], x + 1, drawY - 30, 0);
                    else
                        drawImageAligned(graphics, spriteImages[6], x + 1 - 18, drawY - 30, 1);
                }
                break;

            case 44:
            case 51:
            	if(stateArray4[entity] > 0)
	                if(stateArray4[entity] == 2)
	                {
	                    drawImageAligned(graphics, spriteImages[10], x - 39, drawY - 35, 1);
	                    drawImageAligned(graphics, spriteImages[12], x - 27, drawY - 37, 1);
	                } else
	                {
	                    drawImageAligned(graphics, spriteImages[10], x + 27, drawY - 35, 0);
	                    drawImageAligned(graphics, spriteImages[12], x - 23, drawY - 37, 0);
	                }
                break;

			case 52:
                if(stateArray4[entity] > 0)
                if(stateArray4[entity] == 1)
                    drawImageAligned(graphics, spriteImages[7], x + 15, drawY - 38, 0);
                else
                    drawImageAligned(graphics, spriteImages[7], x + 15 - 42, drawY - 38, 1);
                break;

            case 53:
                if(stateArray4[entity] > 0)
                if(effectTimer[0] == 2)
                {
                    if(stateArray4[entity] == 1)
                    {
                        drawImageAligned(graphics, spriteImages[11], x - 30, drawY - 32, 0);
                        drawImageAligned(graphics, spriteImages[5], x + 8, drawY - 40, 0);
                    } else
                    {
                        drawImageAligned(graphics, spriteImages[11], x - 30 + 22, drawY - 32, 1);
                        drawImageAligned(graphics, spriteImages[5], x + 8 - 40, drawY - 40, 1);
                    }
                } else
                if(stateArray4[entity] == 1)
                    drawImageAligned(graphics, spriteImages[3], x + 3, drawY - 31, 0);
                else
                    drawImageAligned(graphics, spriteImages[3], x + 3 - 37, drawY - 31, 1);
                break;

            case 54:
                if(effectTimer[entity] == 2)
                {
                    if(stateArray4[entity] - 1 > 0)
                        drawImageAligned(graphics, spriteImages[2], x - 39 + 7, drawY - 65, 0);
                    else
                        drawImageAligned(graphics, spriteImages[2], x + 12 - 7, drawY - 65, 1);
                }
                break;

            case 60:
            case 61:
            case 72:
                {
                    int iconIndex = randomInt(0, 2);
                    if(stateArray4[0] == 2)
                    {
                        int flameFrame = randomInt(0, 2);
                        if(level == 4)
                            drawImageRegion(graphics, spriteImages[0], x - 28, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                        else
                            drawImageRegion(graphics, spriteImages[0], x - 28, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                        drawImageAligned(graphics, spriteImages[8 + iconIndex], x, drawY - 34, 1);
                    } else
                    {
                        int flameFrame = randomInt(0, 2);
                        if(level == 4)
                            drawImageRegion(graphics, spriteImages[0], x + 8, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                        else
                            drawImageRegion(graphics, spriteImages[0], x + 8, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                        drawImageAligned(graphics, spriteImages[8 + iconIndex], x - 25, drawY - 34, 0);
                    }
                }
            	break;

            case 62:
            	if(typeArray[entity] != 39)
                {
                    // The icon rises 5 pixels for each remaining tick and cycles through 3 frames.
                    drawIcon(graphics, x + randomInt(-10, 11), drawY - effectTimer[entity] * 5, effectTimer[entity] % 3, 0);
                } else
                if(stateArray4[0] == 2)
                {
                    int flameFrame = randomInt(0, 2);
                    if(level == 4)
                        drawImageRegion(graphics, spriteImages[0], x - 28, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                    else
                        drawImageRegion(graphics, spriteImages[0], x - 28, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                    drawImageAligned(graphics, spriteImages[9], x, drawY - 34, 1);
                } else
                {
                    int flameFrame = randomInt(0, 2);
                    if(level == 4)
                        drawImageRegion(graphics, spriteImages[0], x + 8, drawY - 22, 0, 21 + 10 * flameFrame, 42, 9);
                    else
                        drawImageRegion(graphics, spriteImages[0], x + 8, drawY - 22, 0, 21 + 9 * flameFrame, 22 + 17 * (1 - flameFrame), 7);
                    graphics.drawImage(spriteImages[9], x - 25, drawY - 34, 0);
                }
            	break;

            case 70:
                {
                    debug_value1 = 999;
                    int frameIndex = 0;
                    if(frameCount % 6 <= 3)
                        graphics.drawImage(spriteImages[14], x - 36, drawY - 28, 0);
                    else
                        graphics.drawImage(spriteImages[15], x - 62, drawY - 28, 0);
                }
                break;

            case 300:
                if(stateArray4[entity] == 1)
                    drawImageAligned(graphics, spriteImages[13], x + 12 + 5, drawY - 14 + 6, 0);
                else
                    drawImageAligned(graphics, spriteImages[13], x + 12 - 38 - 5, drawY - 14 + 6, 1);
                break;

            case 400:
                {
                    int wobble = 1 - frameCount % 2;
                    int indexOf = 0;
                    if(typeArray[entity] == 34)
                        indexOf = 4;
                    // The frame alternates every painted frame. Type 34 uses frames 4 and 5, and
                    // the others use 0 and 1.
                    int frame = indexOf + frameCount % 2;
                    if(stateArray4[entity] > 1)
                        drawImageAligned(graphics, spriteImages1[frame], x - 34 + wobble - 8, drawY - 25 - wobble + 10, 1);
                    else
                        drawImageAligned(graphics, spriteImages1[frame], x + 3 + wobble + 8, drawY - 25 - wobble + 10, 0);
                }
                break;

            case 410:
                if(stateArray4[entity] == 1)
                    drawImageAligned(graphics, spriteImages1[8], x + 8 - frameCount % 2 * 10 - 7, drawY - 27, 0);
                else
                    drawImageAligned(graphics, spriteImages1[8], x + 8 - frameCount % 2 * 10 - (38 - frameCount % 2 * 20) + 7, drawY - 27, 1);
                break;

            case 500:
                {
                    int indexOf = 2;
                    if(typeArray[entity] == 33)
                        indexOf = 6;
                    // Type 33 uses frames 6 and 7, and the others use 2 and 3.
                    int frame = indexOf + frameCount % 2;
                    if(stateArray4[entity] > 1)
                        drawImageAligned(graphics, spriteImages1[frame], x - 62 - 5, drawY - 26 + 10, 1);
                    else
                        drawImageAligned(graphics, spriteImages1[frame], x + 12 + 5, drawY - 26 + 10, 0);
                }
                break;

            case 600:
            case 601:
                if(stateArray4[entity] > 1)
                    drawImageAligned(graphics, spriteImages[4], x - 42, drawY - 38, 1);
                else
                    drawImageAligned(graphics, spriteImages[4], x + 22, drawY - 38, 0);
                break;

            case 960:
                drawIcon(graphics, x + randomInt(-10, 11), drawY - randomInt(20, 40), effectTimer[entity] % 3, 0);
                break;

            default:
                break;
            }
            // This counts down one tick per painted frame after the overlay, so an effect with
            // timer n shows for n frames.
            effectTimer[entity]--;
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
}
