import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

public class GameScreen extends FullCanvas implements Runnable {
    static final int FIRST_ITEM_TYPE = 31;
    protected static final int TILE_SIZE = 7;
    protected static final int ITEM_SIZE = 24;

    private Sound[] sounds = new Sound[7];
    private int screenState;
    private int lives2;
    private int wave;
    private int mode;
    private int fallbackLevel;
    private int scrollOffset = 0;
    private int fieldHeight = 0;
    private int horizonLine = 0;
    private int stage = 0;
    private int entityCount = 0;
    private int actorIndex = 0;
    private int pageCount = 0;
    private int bonusFlag = 0;
    private int exitFlag = 0;
    private int selectedIndex = -1;
    private int frameCounter = 0;
    private int flag = 0;
    private int cooldown = 0;

    private int[] playerStats = new int[2];
    private int[] activeUnitIndex = new int[2];
    private int[] effectTimers = new int[3];
    private int[] coinCounts = new int[4];
    private int[] barMaxValues = new int[5];
    private int[] pathX = new int[6];
    private int[] pathY = new int[6];
    private int[] comboStats = new int[10];
    private int[] animState = new int[13];
    private int[] bonusFlags = new int[10];
    private int[] animFrames2 = new int[11];
    private int[] offsets = new int[14];
    private int[] energy = new int[9];
    private int[] clock = new int[12];
    private int[] damageTable = new int[8];

    // Per-unit state, indexed by unit; index 0 is the player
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
    private int[] hitCounts = new int[10];
    private int[] hitPoints = new int[10];

    private int currentEntity;

    private boolean bonusTaken;

    private void updateCombo(int action, int target) {
        // comboStats[2] set to 1 arms one combo step; it is cleared first so only the first hit in
        // a strike counts.
        if (this.comboStats[2] == 1) {
            this.comboStats[2] = 0;
            if (action != 54) {
                this.comboStats[0] = 10;
            } else {
                this.comboStats[0] = 25;
            }

            if (this.comboStats[0] > 0) {
                // The combo count stops at 99, and each step adds its count to the bar, capped by
                // barMaxValues[2].
                if (this.comboStats[1] < 99) {
                    ++this.comboStats[1];
                    this.barMaxValues[1] += this.comboStats[1];
                    if (this.barMaxValues[1] > this.barMaxValues[2]) {
                        this.barMaxValues[1] = this.barMaxValues[2];
                    }
                }

                // Every tenth combo sets a banner for 10 ticks with tier 0, 1 or 2 by count; 30
                // and above give tier 2.
                if (this.comboStats[1] % 10 == 0) {
                    this.comboStats[8] = 10;
                    if (this.comboStats[1] <= 10) {
                        this.comboStats[9] = 0;
                    } else if (this.comboStats[1] <= 20) {
                        this.comboStats[9] = 1;
                    } else {
                        this.comboStats[9] = 2;
                    }
                }
            } else {
                this.comboStats[1] = 1;
            }

            // Tens and units digits of the count for display: 27 gives 2 and 7.
            this.comboStats[3] = this.comboStats[1] / 10;
            this.comboStats[4] = this.comboStats[1] % 10;
            this.comboStats[5] = (this.posX[target] + this.posX[0]) / 2;
            this.comboStats[6] = action;
            this.comboStats[7] = this.posY[0];
            // flag keeps the highest combo reached.
            if (this.flag < this.comboStats[1]) {
                this.flag = this.comboStats[1];
            }
        }

    }

    private void applyAttackDamage(int unit) {
        int damage = 0;
        int numerator = 1;
        int denominator = 1;
        // Damage is skipped while the player is in action 101 or 70, is delayed, or screenState is
        // not 18.
        if (this.actions[0] != 101 && this.actions[0] != 70 && this.carDelay[0] <= 0 && this.screenState == 18) {

            switch (this.unitTypes[unit]) {

                case 5: {
                    // Type damage grows with playerStats[1] up to a cap: at playerStats[1] = 3
                    // this gives 50 + 30 = 80, and from 5 upward it stays at 100.
                    int bonus = 10 * this.playerStats[1];
                    if (bonus > 50) {
                        bonus = 50;
                    }
                    damage = 50 + bonus;
                    break;
                }
                case 6: {
                    // From stage 3 onward type 6 deals triple: 300 base plus up to 300.
                    if (stage < 3) {
                        int bonus = 20 * this.playerStats[1];
                        if (bonus > 100) {
                            bonus = 100;
                        }
                        damage = 100 + bonus;
                    } else {
                        int bonus = 60 * this.playerStats[1];
                        if (bonus > 300) {
                            bonus = 300;
                        }
                        damage = 300 + bonus;
                    }
                    break;
                }
                case 10: {
                    if (this.carDelay[0] == 0) {
                        damage = 10;
                    } else {
                        damage = 0;
                    }
                    break;
                }
                case 20: {
                    int bonus = 4 * this.playerStats[1];
                    if (bonus > 20) {
                        bonus = 20;
                    }
                    damage = 20 + bonus;
                    break;
                }
                case 23: {
                    int bonus = 2 * this.playerStats[1];
                    if (bonus > 10) {
                        bonus = 10;
                    }
                    damage = 10 + bonus;
                    break;
                }
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36: {
                    // Types 31 to 36 map to damageTable[0..5]; types 37 to 39 use entries 6 and 7,
                    // with type 39 dealing 3/2 as much.
                    damage = this.damageTable[this.unitTypes[unit] - 31];
                    break;
                }
                case 37:
                case 38:
                case 39: {
                    if (this.unitTypes[unit] == 39) {
                        numerator = 3;
                        denominator = 2;
                    }

                    if (this.actions[unit] == 601) {
                        damage = this.damageTable[7] * numerator / denominator;
                    } else {
                        damage = this.damageTable[6] * numerator / denominator;
                    }
                }
            }

            this.hitPoints[0] -= damage;
            if (this.hitPoints[0] <= 0) {
                this.hitPoints[0] = 0;
                this.actions[0] = 101;
                this.carDelay[0] = 0;
                this.carLife[0] = 20;
                this.animFrames[0] = 20;
                this.frameCounter = 0;
            } else {
                this.animFrames3[0] = 1;
            }

        }
    }

    private void takeDamage(int unit, int amount) {
        this.hitPoints[unit] -= amount;
        if (this.hitPoints[unit] <= 0) {
            if (this.unitTypes[unit] <= 25) {
                this.carDelay[unit] = 0;
                this.actions[unit] = 960;
                this.offsets[10] = this.posX[unit] - this.scrollOffset;
                this.offsets[11] = this.posY[unit];
                this.animFrames3[unit] = 30;
                this.carLife[unit] = 30;
            } else if (unit == 0) {
                this.hitPoints[0] = 0;
                this.actions[0] = 101;
                this.carLife[0] = 20;
                this.animFrames[0] = 20;
                this.frameCounter = 0;
            } else if (this.selectedIndex == unit) {
                this.selectedIndex = -1;
            }
        }

    }

    private void tryAttackTarget(int targetX, int targetY, int range) {
        if (this.isInRange(this.posY[0], targetY, range)) {
            int hitX;
            if (this.facings[this.actorIndex] == 2) {
                hitX = targetX - range / 2;
            } else {
                hitX = targetX + range / 2;
            }

            // A hit lands only if the player is within half the range plus its own edge limit of
            // the strike centre and carDelay[0] is under 20.
            if (this.isInRange(this.posX[0], hitX, range / 2 + this.edgeLimits[0]) && this.carDelay[0] < 20) {
                this.applyAttackDamage(this.actorIndex);
                if (this.facings[this.actorIndex] == 2) {
                    this.offsets[1] -= 50 - this.carLife[this.actorIndex];
                } else {
                    this.offsets[1] += 50 - this.carLife[this.actorIndex];
                }

                this.actions[this.actorIndex] = 82;
                this.carLife[this.actorIndex] = 14;
                this.animFrames[this.actorIndex] = 29;
            }
        }

    }

    private void tryHit(int index, int width, int range) {
        if (this.isInRange(this.posY[0], this.posY[index], range) && this.carDelay[0] < 5) {
            int hitX;
            if (this.facings[index] == 2) {
                hitX = this.posX[index] - width / 2;
            } else {
                hitX = this.posX[index] + width / 2;
            }

            if (this.isInRange(this.posX[0], hitX, width / 2 + this.edgeLimits[0]) && this.carDelay[0] < 20) {
                this.applyAttackDamage(index);
            }
        }

    }

    private void updateEnemies(int attackType) {
        int edgeX = 0;
        int frames = 0;
        if (this.facings[0] == 2) {
            // edgeX is the far end of the strike, 15 plus the player's edge limit ahead in the
            // facing direction; for facing 1 with posX 100 and limit 5, edgeX is 120.
            edgeX = this.posX[0] - 15 - this.edgeLimits[0];
        } else if (this.facings[0] == 1) {
            edgeX = this.posX[0] + 15 + this.edgeLimits[0];
        }

        // animState[0] keeps edgeX even when screenState 7 returns early below.
        this.animState[0] = edgeX;
        if (this.screenState == 7) {
            return;
        }

        for (int index = 1; index < this.entityCount; ++index) {
            int extraRange = 0;
            this.currentEntity = index;
            if (this.stage == 8 && this.currentEntity == this.activeUnitIndex[0]) {
                extraRange = 11;
            }

            // A unit is hit only if it is not in action 99, has hit points above -500, is within
            // 13 on Y, has carDelay under 30, and lies between the player and edgeX on the facing
            // side; extraRange widens the player-side bound by 11 for the stage-8 active unit.
            if (this.actions[index] != 99 && this.hitPoints[index] > -500 && this.isInRange(this.posY[index], this.posY[0], 13) && this.carDelay[index] < 30 && (this.posX[index] + extraRange > this.posX[0] && this.posX[index] < edgeX || this.posX[index] - extraRange < this.posX[0] && this.posX[index] > edgeX)) {

                if (this.unitTypes[index] > 25) {
                    this.updateCombo(attackType, index);
                    switch (attackType) {

                        case 51:
                        case 52: {
                            this.playSound(1);
                            this.takeDamage(index, this.animFrames2[8]);
                            // Knocked down when already delayed or pushed below zero; otherwise a
                            // second light hit on a unit in action 60 turns into 61 and pushes it
                            // 20 away from the player, then clamps it back into the field.
                            if (this.carDelay[index] > 0 || this.hitPoints[index] < 0) {
                                // facings are 1 and 2, so 3 - facing is the opposite one
                                this.facings[index] = 3 - this.facings[0];
                                this.actions[index] = 40;
                                this.carLife[index] = 13;
                                this.hitCounts[index] = 1;
                            } else {
                                this.facings[index] = 3 - this.facings[0];
                                if (this.actions[index] == 60) {
                                    this.actions[index] = 61;
                                    this.carLife[index] = 2;
                                    if (this.facings[index] == 2) {
                                        this.posX[index] += 20;
                                    } else {
                                        this.posX[index] -= 20;
                                    }

                                    this.clampPositionX(index);
                                } else {
                                    this.actions[index] = 60;
                                    // A first light hit stuns for 7 to 12 ticks, given randomInt's
                                    // range as used elsewhere.
                                    this.carLife[index] = this.randomInt(7, 12);
                                }

                                this.hitCounts[index] = 1;
                            }
                            break;
                        }
                        case 53: {
                            this.takeDamage(index, this.animFrames2[3]);
                            this.playSound(1);
                            this.facings[index] = 3 - this.facings[0];
                            if (this.carDelay[index] > 0) {
                                this.facings[index] = 3 - this.facings[0];
                                this.actions[index] = 40;
                                this.carLife[index] = 13;
                                this.hitCounts[index] = 2;
                            } else {
                                this.actions[index] = 40;
                                this.hitCounts[index] = 1;
                                this.carLife[index] = 13;
                            }
                            break;
                        }
                        case 54: {
                            this.takeDamage(index, this.animFrames2[7]);
                            this.playSound(1);
                            this.actions[index] = 72;
                            this.carLife[index] = 3 + this.randomInt(0, 4);
                            // carDelay grows by 40 here, so the unit falls outside the carDelay
                            // under 30 test above until it drops again.
                            this.carDelay[index] += 40;
                            this.hitCounts[index] = 1;
                        }
                    }
                } else if (this.unitTypes[index] > 10) {
                    this.playSound(1);
                    this.actions[index] = 62;
                    this.animFrames3[index] = 5;
                    this.carLife[index] = this.randomInt(2, 6);
                    switch (attackType) {
                        case 51:
                        case 52:
                            frames = this.animFrames2[8];
                            break;
                        case 53:
                            frames = this.animFrames2[3];
                            this.animFrames3[index] = 6;
                            break;
                        case 54:
                            frames = this.animFrames2[7];
                            this.animFrames3[index] = 10;
                    }

                    if (this.unitTypes[index] == 25) {
                        this.hitCounts[index] = 1;
                    } else {
                        // Type 25 takes one hit count; other types 11 to 24 get as many as their
                        // random carLife, so 2 to 6.
                        this.hitCounts[index] = this.carLife[index];
                    }

                    // Damage is applied after the reaction state is set, so takeDamage can still
                    // override it with the death action 960.
                    this.takeDamage(index, frames);
                }
            }
        }

        if (this.randomInt(0, 3) == 0) {
            this.playSound(-1);
        }

    }

    private void enemyAreaAttack() {
        int edgeX;
        if (this.facings[0] == 2) {
            edgeX = this.posX[0] - this.edgeLimits[0];
        } else {
            edgeX = this.posX[0] + this.edgeLimits[0];
        }

        int margin = 0;
        if (this.screenState == 7) {
            return;
        }

        for (int index = 1; index < this.entityCount; ++index) {
            // A unit is caught if it overlaps the span from the player to barMaxValues[3], widened
            // by its own edge limit, or sits between edgeX and barMaxValues[3] on either side.
            if (this.isInRange(this.posY[index], this.posY[0], 13) && this.actions[index] != 99 && this.carDelay[index] < 35 && this.hitPoints[index] > -500 && (Math.min(this.barMaxValues[3], this.posX[0]) - margin < this.posX[index] + this.edgeLimits[index] && Math.max(this.posX[0], this.barMaxValues[3]) + margin > this.posX[index] - this.edgeLimits[index] || this.posX[index] >= edgeX && this.posX[index] <= this.barMaxValues[3] || this.posX[index] <= edgeX && this.posX[index] >= this.barMaxValues[3])) {
                if (this.unitTypes[index] > 25) {
                    this.updateCombo(this.actions[0], index);
                    this.facings[index] = 3 - this.facings[0];
                    this.actions[index] = 40;
                    this.hitCounts[index] = 1;
                    this.carLife[index] = 13;
                } else if (this.unitTypes[index] > 10 && this.carDelay[index] < 30) {
                    this.actions[index] = 62;
                    this.animFrames3[index] = 5;
                    if (this.unitTypes[index] == 25) {
                        this.carLife[index] = 1;
                        this.hitCounts[index] = 1;
                    } else {
                        this.carLife[index] = 5;
                        this.hitCounts[index] = 5;
                    }
                }

                this.playSound(1);
                // Every caught unit takes animFrames2[6] damage and plays the hit sound, including
                // types 10 and below that get no reaction state.
                this.takeDamage(index, this.animFrames2[6]);
            }
        }

    }

    private void pushNeighbors(int source, int targetX) {
        for (int index = 1; index < this.entityCount; ++index) {
            int extraRange = 0;
            if (index != source) {
                this.currentEntity = index;
                if (this.stage == 8 && this.currentEntity == this.activeUnitIndex[0]) {
                    extraRange = 11;
                }

                // A neighbor is pushed only if its carDelay is within 20 of the source's, it lies
                // between the source and targetX, and it is within 10 on Y of the source.
                if (this.actions[index] != 99 && this.isInRange(this.carDelay[index], this.carDelay[source], 20) && (this.posX[index] + extraRange < targetX && this.posX[index] > this.posX[source] || this.posX[index] - extraRange > targetX && this.posX[index] < this.posX[source]) && this.isInRange(this.posY[index], this.posY[source], 10)) {
                    this.updateCombo(this.actions[0], index);
                    this.facings[index] = this.facings[source];
                    if (this.bonusTaken) {
                        this.takeDamage(index, this.animFrames2[4]);
                    } else {
                        this.takeDamage(index, this.animFrames2[9]);
                    }

                    if (this.unitTypes[index] > 25) {
                        this.actions[index] = 72;
                        this.playSound(1);
                        // Push time scales with distance from the source: 45 apart gives 45 / 10 +
                        // 2 = 6 ticks, added to carDelay as well.
                        this.carLife[index] = Math.abs(this.posX[source] - this.posX[index]) / 10 + 2;
                        this.carDelay[index] += Math.abs(this.posX[source] - this.posX[index]) / 10 + 2;
                        this.hitCounts[index] = 1;
                    } else if (this.unitTypes[index] > 10) {
                        // Types 11 to 25 take animFrames2[4] a second time on top of the damage
                        // already dealt above.
                        this.takeDamage(index, this.animFrames2[4]);
                        this.actions[index] = 62;
                        this.carLife[index] = 12;
                        if (this.unitTypes[index] == 25) {
                            this.hitCounts[index] = 1;
                        } else {
                            this.hitCounts[index] = 5;
                        }

                        this.animFrames3[index] = 12;
                    }
                }
            }
        }

    }

    private void updateTimer(int index) {
        int bonus = 0;
        int extra = 0;
        if (this.actions[0] != 101) {
            --this.energy[0];
            ++this.clock[2];
            // clock holds a base-1000 counter, clock[2] lowest: 999 in clock[2] rolls to 0 and
            // carries into clock[1], then into clock[0].
            if (this.clock[2] > 999) {
                this.clock[2] = 0;
                ++this.clock[1];
                if (this.clock[1] > 999) {
                    this.clock[1] = 0;
                    ++this.clock[0];
                }
            }

            // Energy running out ends the stage with exitFlag, except in mode 10 on stages 2, 5
            // and 8, which set bonusFlag instead.
            if (this.energy[0] == 0) {
                if (this.mode == 10) {
                    if (this.stage != 2 && this.stage != 5 && this.stage != 8) {
                        this.exitFlag = 1;
                    } else {
                        this.bonusFlag = 1;
                    }
                } else {
                    this.exitFlag = 1;
                }
            }

            int item;
            if (this.mode == 10) {
                item = this.stage;
            } else {
                item = this.fallbackLevel;
            }

            // The reward grows with the level: type 34 on level 3 gives 5 + 3 * 5 = 20; any result
            // is capped at 100 below.
            switch (this.unitTypes[index]) {
                case 31:
                case 32: {
                    bonus = 1 + item * 2;
                    break;
                }
                case 33: {
                    bonus = 2 + item * 2;
                    break;
                }
                case 34: {
                    bonus = 5 + item * 5;
                    break;
                }
                case 35: {
                    bonus = item * 5 + 8;
                    break;
                }
                case 36: {
                    bonus = item * 5 + 10;
                    break;
                }
                case 37: {
                    bonus = item * 6 + 15;
                    break;
                }
                case 38: {
                    bonus = item * 6 + 20;
                    break;
                }
                case 39: {
                    bonus = item * 6 + 30;
                }
            }

            if (bonus > 100) {
                bonus = 100;
            }

            this.coinCounts[1] += bonus;
            // Reaching the coinCounts[2] threshold restores hit points and the bar, and carries
            // the overflow into the next count.
            if (this.coinCounts[2] <= this.coinCounts[1]) {
                this.playSound(5);
                this.cooldown = 5;
                this.hitPoints[0] = this.barMaxValues[0];
                this.barMaxValues[1] = this.barMaxValues[2];
                this.coinCounts[1] -= this.coinCounts[2];
                this.effectTimers[0] = 20;
                this.effectTimers[1] = this.posX[0];
                this.effectTimers[2] = this.posY[0];
                this.bonusFlags[9] = 1;
                this.bonusFlags[8] = 0;
                this.bonusFlags[9] = 1;

                // Sums bonusFlags[1] through [7] into bonusFlags[8], using bonusFlags[9] as the
                // loop index; it ends at 8.
                while (this.bonusFlags[9] < 8) {
                    this.bonusFlags[8] += this.bonusFlags[this.bonusFlags[9]];
                    ++this.bonusFlags[9];
                }

                // Past 50 levels the carried overflow is dropped instead of raising coinCounts[0]
                // again.
                if (this.coinCounts[0] < 50) {
                    ++this.coinCounts[0];
                    this.updateLimits();
                } else {
                    this.coinCounts[1] = 0;
                }

                if (this.coinCounts[3] < 99) {
                    ++this.coinCounts[3];
                }

                if (this.coinCounts[1] < 0) {
                    this.coinCounts[1] = 0;
                }

            }
        }
    }

    private void updateIdleState() {
        this.selectedIndex = -1;

        // Scans up to entityCount + 2 inclusive, so the per-unit arrays must hold at least
        // entityCount + 3 entries; the last unit in action 31 wins.
        for (int index = 0; index <= this.entityCount + 2; ++index) {
            if (this.actions[index] == 31) {
                this.selectedIndex = index;
            }
        }

        if (this.selectedIndex > -1) {
            this.actions[0] = 13;
            this.carLife[0] = 4;
        } else {
            this.actions[0] = 12;
            this.carLife[0] = 4;
        }

    }

    private void updateHeroAction() {
        // Action 20 turns into the area attack only on screen 7 or while bonusFlags[6] is set; the
        // previous screenState is kept in lives2 before switching to 19.
        if (this.actions[0] == 20 && (this.screenState == 7 || this.bonusFlags[6] > 0)) {
            this.actions[0] = 21;
            this.playSound(2);
            this.hitCounts[0] = 4;
            this.enemyAreaAttack();
            this.lives2 = this.screenState;
            this.screenState = 19;
        } else if (this.actions[0] == 51 && this.carLife[0] < 3) {
            this.carLife[0] = 4;
            this.animFrames[0] = 17;
            this.actions[0] = 52;
        } else if (this.carLife[0] < 3) {
            this.carLife[0] = 4;
            this.animFrames[0] = 13;
            this.hitCounts[0] = 1;
            this.actions[0] = 51;
        }

    }

    private void initPath() {
        // A path is only built while the slot at pageCount is empty (type 0), so calling it again
        // does nothing until that slot is cleared.
        if (this.unitTypes[this.pageCount] == 0) {
            int randomValue = this.randomInt(0, 10);
            int dirX;
            if (this.randomInt(0, 2) == 0) {
                dirX = 30;
            } else {
                dirX = -30;
            }

            this.pathX[0] = this.posX[0] + dirX;
            this.pathX[4] = this.posX[0] - dirX;
            int dirY;
            if (this.randomInt(0, 2) == 0) {
                // dirY is 10 - r or its negation, with r drawn by randomInt(0, 10); end points are
                // mirrored around the player.
                dirY = 10 - randomValue;
            } else {
                dirY = -10 + randomValue;
            }

            this.pathY[0] = this.posY[0] + dirY;
            this.pathY[4] = this.posY[0] - dirY;
            // Points 1 to 3 divide the segment from point 0 to point 4 into quarters and point 5
            // lies a quarter past point 4: with X 130 and 70, pathX is 130, 115, 100, 85, 70, 55.
            this.pathX[1] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) / 4;
            this.pathY[1] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) / 4;
            this.pathX[2] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) / 2;
            this.pathY[2] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) / 2;
            this.pathX[3] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) * 3 / 4;
            this.pathY[3] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) * 3 / 4;
            this.pathX[5] = this.pathX[0] + (this.pathX[4] - this.pathX[0]) * 5 / 4;
            this.pathY[5] = this.pathY[0] + (this.pathY[4] - this.pathY[0]) * 5 / 4;

            for(int index = 0; index < 6; ++index) {
                // Each point is clamped between horizonLine and fieldHeight on Y; X is not
                // clamped.
                if (this.pathY[index] < this.horizonLine) {
                    this.pathY[index] = this.horizonLine;
                } else if (this.pathY[index] > this.fieldHeight) {
                    this.pathY[index] = this.fieldHeight;
                }
            }

            this.carLife[this.pageCount] = 6;
            this.animFrames[this.pageCount] = 0;
            this.unitTypes[this.pageCount] = 5;
            this.actions[this.pageCount] = 80;
            this.hitPoints[this.pageCount] = 2;
        }
    }

    private void spawnActor(int x, int y, int facing) {
        // Does nothing while the actor slot already holds type 6, so an active actor is never
        // reset mid-flight.
        if (this.unitTypes[this.actorIndex] != 6) {
            this.unitTypes[this.actorIndex] = 6;
            this.actions[this.actorIndex] = 81;
            this.carLife[this.actorIndex] = 50;
            this.posX[this.actorIndex] = x;
            this.posY[this.actorIndex] = y;
            this.enemyDir[this.actorIndex] = facing;
            this.carDelay[this.actorIndex] = 0;
            this.facings[this.actorIndex] = facing;
            this.hitCounts[this.actorIndex] = 0;
            this.hitPoints[this.actorIndex] = 0;

            for(int index = 0; index < 6; ++index) {
                this.offsets[index] = 0;
            }

            if (this.facings[this.actorIndex] == 2) {
                // offsets[1] starts 34 behind the actor on its facing side; tryAttackTarget shifts
                // it by 50 - carLife on each hit.
                this.offsets[1] = -34;
            } else {
                this.offsets[1] = 34;
            }

        }
    }

    private void setWalking(int unit) {
        this.actions[unit] = 12;
        if (this.posX[unit] - this.posX[0] > 0) {
            this.facings[unit] = 2;
            this.enemyDir[unit] = 2;
        } else {
            this.facings[unit] = 1;
            this.enemyDir[unit] = 1;
        }

        this.carLife[unit] = 5;
    }

    private int getRelativeZone(int unit) {
        int zoneX;
        if (this.posX[unit] < this.posX[0] - 30) {
            zoneX = 0;
        } else if (this.posX[unit] > this.posX[0] + 30) {
            zoneX = 2;
        } else {
            zoneX = 1;
        }

        int zoneY;
        if (this.posY[unit] < this.posY[0] - 10) {
            zoneY = 0;
        } else if (this.posY[unit] > this.posY[0] + 10) {
            zoneY = 2;
        } else {
            zoneY = 1;
        }

        // Zones form a 3 by 3 grid around the player, 0 to 8 row by row; 4 means within 30 on X
        // and 10 on Y.
        return zoneX + zoneY * 3;
    }
}
