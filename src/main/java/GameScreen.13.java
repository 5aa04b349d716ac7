import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameScreen extends FullCanvas implements Runnable {

    private int stage = 0;
    protected static final int TILE_SIZE = 7;
    private static final int[] flagMask = { 1573121 };
    private String currentText2 = "";
    private boolean continueFlag = true;
    protected RecordStore recordStore;
    private boolean firstPage = true;
    private boolean firstReturn = true;
    private Sound[] sounds = new Sound[7];
    private static Sound sound = null;
    private boolean paused2;
    static final int MODE_ACTIVE = 1;
    static final int SAVE_FIELD_COUNT = 31;
    static final int TIME_LIMIT = 9000;
    private int entityCount = 0;
    private int currentIndex = 0;
    private int targetIndex = -1;
    private int selectedIndex = -1;
    private boolean bonusTaken = false;
    private int[] playerStats = new int[2];
    private int[] bonusScores = new int[2];
    private String debugLine4;
    private int scrollOffset = 0;
    private int fieldHeight = 0;
    private int horizonLine = 0;
    private int fallbackLevel;
    private int screenHeight2 = 0;
    private int levelStartY = 0;
    private int exitFlag = 0;
    private int hitFlag = 0;
    private int frameCounter = 0;
    private int timerFreeze = 0;
    private int bonusTimer;
    private int bonusTimer2;
    private int savedZ;
    private int savedY;
    private int savedX;
    private int levelIndex = 0;
    private int pendingCount = 0;
    private int queuedState = 0;
    private int[] unitTypes = new int[10];
    private int[] damageTable = new int[8];
    private int[] offsets = new int[14];
    static final int FRAMES_ANT = 4;
    private int[] animFrames = new int[10];
    private int[] animFrames2 = new int[11];
    protected static final int kickFrame = 53;
    private int[] animFrames3 = new int[10];
    private int[] posX = new int[10];
    private int[] posY = new int[10];
    private int[] edgeLimits = new int[10];
    private int[] carDelay = new int[10];
    private int[] hitPoints = new int[10];
    private int[] enemyDir = new int[10];
    private int[] volatileValue = new int[2];
    private int[] facings = new int[10];
    private int[] pathX = new int[6];
    private int[] pathY = new int[6];
    private int[] swingFlags = new int[10];
    private int[] actions = new int[10];
    private int[] carLife = new int[10];
    private int[] energy = new int[9];
    private int[] bonusValues = new int[10];
    private int[] bonusFlags = new int[10];
    private int mode;
    private int[] cursorPos = new int[2];
    private int screenState;
    private int flag = 0;
    private int bonusFlag = 0;
    private int[] buttonStates = new int[8];
    private int[] coinCounts = new int[4];
    private int[] barMaxValues = new int[5];
    private int[] clock = new int[12];
    private int[] saveData = new int[31];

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
            swingFlags[currentIndex] = 1;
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
                volatileValue[0] = currentIndex;
                spawnEnemy(currentIndex);
                // Must follow spawnEnemy so it reads the new unit's hit points; stores hundreds,
                // so 450 gives 4.
                volatileValue[1] = hitPoints[currentIndex] / 100;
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
     * Anything past screenHeight2 is put at 6 beyond it; anything below 0 goes to -6.
     */
    private void clampPositionX(int index) {
        if (posX[index] > screenHeight2 - 0) {
            posX[index] = screenHeight2 + 6;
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
                swingFlags[currentIndex] = 1;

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
        hitFlag = 0;

        if (carLife[currentIndex] < 14) {
            if (carLife[currentIndex] == 13) {
                swingFlags[currentIndex] = 1;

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

                    // actions was set to 42 just above, so this test is never true at this point
                    // and the single-damage branch always runs.
                    if (actions[currentIndex] == 46) {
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

                    if (actions[currentIndex] == 46) {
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

                            if (posX[currentIndex] > screenHeight2 - 10) {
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

            // timerFreeze stops the countdown for the pick-up.
            if (timerFreeze == 0) {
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
                    swingFlags[currentIndex] = 1;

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
                        updateIdle();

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
                            swingFlags[currentIndex] = 1;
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
                            swingFlags[currentIndex] = 1;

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

                        updateIdle();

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
            bonusTimer = saveData[23];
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
}
