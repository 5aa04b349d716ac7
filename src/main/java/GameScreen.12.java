import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

public class GameScreen extends FullCanvas implements Runnable {
    static final int MODE_ACTIVE = 1;
    static final int TIMEOUT_MS = 9000;
    private static final int[] flagMask = new int[] { 1573121 };
    private static Sound sound = null;
    protected static final int TILE_SIZE = 7;
    protected static final int ITEM_SIZE = 24;
    private int scrollOffset = 0;
    private int heightOffset = 0;
    private int baseX;
    private int debugFlag = 0;
    private int fieldHeight = 0;
    private int horizonLine = 0;
    private int boostTimer = 0;
    private int entityCount = 0;
    private int hitFlag = 0;
    private int currentIndex = 0;
    private int selectedIndex = -1;
    private int frameCounter = 0;
    private int[] playerStats = new int[2];
    private int[] bonusFlags = new int[10];
    private int[] animFrames2 = new int[11];
    private int[] offsets = new int[14];
    private int[] clock = new int[12];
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
    private int[] attackValue = new int[10];
    private int[] hitPoints = new int[10];
    private boolean bonusTaken;
    private int lives2;
    private int savedSelection;
    private int screenHeight2;
    private int screenState;
    private int emptyId;
    private int menuThird;
    private int highScore = 0;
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
                                            attackValue[idx] = 8;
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
                                            attackValue[idx] = 15 * numerator / denominator;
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
                                        attackValue[idx] = 10 * numerator / denominator;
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
            // At step 5 the current screenState is saved in lives2 before it switches to 20, so
            // the earlier state can be restored later.
            if (carLife[currentIndex] == 5) {
                lives2 = screenState;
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
            this.setSlots(menuThird, emptyId);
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
                // X is kept between 10 and debugFlag - 10. Y is kept between horizonLine and
                // fieldHeight. Adding horizonLine - posY sets posY exactly to horizonLine.
                if (posX[currentIndex] > this.debugFlag - 10) {
                    posX[currentIndex] = this.debugFlag - 10;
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
                if (posX[currentIndex] > this.debugFlag - 10) {
                    posX[currentIndex] = this.debugFlag - 10;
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
                // attackValue 5 gives 3 + 2*20 = 43, while attackValue 1 adds nothing.
                distance = carLife[currentIndex] + attackValue[currentIndex] / 2 * 20;
                posX[currentIndex] += distance;
                if (posX[currentIndex] > this.debugFlag - 10) {
                    posX[currentIndex] = this.debugFlag - 10;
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
                distance = carLife[currentIndex] + attackValue[currentIndex] / 2 * 20;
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
            if (posX[currentIndex] > this.debugFlag - 10) {
                posX[currentIndex] = this.debugFlag - 10;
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
                attackValue[0] = 4;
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
                            if (posX[currentIndex] > this.debugFlag - 10) {
                                posX[currentIndex] = this.debugFlag - 10;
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
                    // screenState is saved to lives2 before the switch to 19, which keeps the
                    // state to go back to.
                    lives2 = screenState;
                    screenState = 19;
                    attackValue[0] = 2;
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
                        attackValue[0] = 1;
                        break;
                    }
                }
                break;
            }
            case 54: {
                switch (facings[currentIndex]) {
                    case 1: {
                        posX[currentIndex] += carLife[currentIndex] + 1;
                        if (posX[currentIndex] > this.debugFlag - 10) {
                            posX[currentIndex] = this.debugFlag - 10;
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
                        lives2 = screenState;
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
            attackValue[selectedIndex] = 4;
            carLife[selectedIndex] = 15;
            if (facings[selectedIndex] == 1) {
                posX[selectedIndex] += 5;
                if (posX[selectedIndex] > this.debugFlag - 10) {
                    posX[selectedIndex] = this.debugFlag - 10;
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
                                attackValue[i] = 1;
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
                if (posX[currentIndex] > this.debugFlag - 10) {
                    posX[currentIndex] = this.debugFlag - 10;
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
                attackValue[currentIndex] = 1;
                // fall through
            }
            case 2:
            case 1: {
                animFrames[currentIndex] = 6;
                break;
            }
        }
        // The hit check runs only from count 3 down, which is when attackValue is set to 1.
        if (carLife[currentIndex] <= 3) {
            this.tryHit(currentIndex, 36, 10);
        }
        --carLife[currentIndex];
    }
}
