import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas for the game view, with cars, lanes, scenery and overlays drawn from fixed sprite
 * tables. Stages fall into three groups, 0-2, 3-5 and 6-8, and each group picks its own backdrop
 * and shadow art.
 */
public class GameScreen extends FullCanvas implements Runnable {
    static final int NORMAL_MODE = 2;
    static final int MAX_SLOTS = 20;
    // Per-frame scroll deltas for the screen shake, indexed by the remaining timer.
    private static final int[] SPEED_TABLE = {100, -1, 2, -1, 1, -2, 4, -5, 7, -6, 1};

    private Image backBuffer = null;
    private Image[] hudImages = new Image[5];
    private Image[] bubbleImages = new Image[5];
    private Image[] buttonImages = new Image[3];
    private Image[] flameImages = new Image[10];
    private Image cursorImage2 = null;
    private Image[] cloudImages = new Image[16];
    private Image[] spriteImages = new Image[38];
    private Image[] badgeSprites = new Image[15];
    private Image[] cursorImagesB = new Image[15];
    private Image[] fontImages = new Image[27];

    private int screenState;
    private int difficulty;
    private int mode;
    private int lives = 0;

    private int scrollOffset = 0;
    private int heightOffset = 0;
    private int debugFlag = 0;
    private int horizonLine = 0;
    private int roadLine = 0;
    private int boostTimer = 0;
    private int dropTimer = 0;
    private int stage = 0;
    private int entityCount = 0;
    private int frameCounter = 0;
    private int backgroundX = 0;
    private int bufferHeight = 0;

    private int[] activeUnitIndex = new int[2];
    private int[] gaugeMax = new int[5];
    private int[] animFrames2 = new int[11];

    private int[] laneX = new int[18];
    private int[] laneXFar = new int[18];
    private int[] slotType = new int[18];
    private int[] energy = new int[9];

    private int[] carSpeeds = new int[10];
    private int[] carTypes = new int[10];
    private int[] unitTypes = new int[10];
    private int[] posX = new int[10];
    private int[] posY = new int[10];
    private int[] carDelay = new int[10];
    private int[] actions = new int[10];
    private int[] carLife = new int[10];

    private Image shadowImage;
    private int debugValue;
    protected static final int TILE_SIZE = 7;

    /**
     * Draws one frame of the backdrop and the lane lines. The boost and drop timers step by one
     * each call, so a shake lasts as many frames as the timer starts with.
     */
    private void drawScene(Graphics graphics) {
        int unusedX = 0;
        int unusedY = 0;
        int unusedIndex = 0;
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

                                int unusedColumn = 0;
                                int signTop = 34;
                                int parallax = (debugFlag / 3 - 720) / 2;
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
                            int unusedOffset = 0;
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
        int unusedX = 0;
        int unusedY = 0;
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
    private void drawCarBody(Graphics graphics, int x, int y, int frame, int facing, int variant) {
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
    private void drawTrackSprite(Graphics graphics, int x, int y, int pose, int facing, int variant, boolean cull) {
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

    private void drawTrackItem(Graphics graphics, int x, int y, int pose, int facing, int variant) {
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

    private void drawCarSprite(Graphics graphics, int x, int y, int pose, int facing, int variant) {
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
    private void drawHeadlight(Graphics graphics, int x, int y, int state, int facing) {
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
}
