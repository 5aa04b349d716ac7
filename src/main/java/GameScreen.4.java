import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

/**
 * Key-driven canvas with its own Runnable loop; screenState picks how each key is handled, and
 * handleCommand/changeState switch screens.
 */
public class GameScreen extends FullCanvas implements Runnable {

  static final int STATE_ABOUT = 33;
  static final int FIRST_ITEM_TYPE = 31;
  static final int LINE_STEP = 15;

  /**
   * Indexed by cursorFour (0..6) in the shop, mapping a shop row to a bonusFlags slot; rows 5 and
   * 6 map to slots 1 and 2 (health and energy refills).
   */
  private static final byte[] ITEM_ORDER = new byte[] {
    (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 1, (byte) 2
  };
  /**
   * Indexed by stage in openStage; stage is reset to 0 once it passes 8 in mode 10, so indexes
   * 0..8 are the ones reached there.
   */
  private static final int[] LEVEL_PRICES = new int[] {
    20, 30, 10, 20, 30, 15, 25, 10, 10, 10
  };
  private int maxItemIndex = 5;
  private int screenState;
  private int difficulty;
  private int returnState;
  private int savedSelection;
  private int wave;
  private int mode;
  private int fallbackLevel;
  private int fieldHeight = 0;
  private int stage = 0;
  private int entityCount = 0;
  private int exitFlag = 0;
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
  private int bonusTimer = 0;
  /**
   * Row pitch of the menus; highlightY steps by lineHeight + 5, so this value fixes where each
   * highlighted row lands.
   */
  private int lineHeight = (2 + Font.getFont(0, 0, 8).getHeight());
  private int[] playerStats = new int[2];
  private int[] bonusScores = new int[2];
  private int[] coinCounts = new int[4];
  private int[] barMaxValues = new int[5];
  private int[] animState = new int[13];
  private int[] bonusFlags = new int[10];
  private int[] energy = new int[9];
  private int[] carDelay = new int[10];
  private int[] actions = new int[10];
  private int[] carLife = new int[10];
  private int[] enemyDir = new int[10];
  private int[] facings = new int[10];
  private int[] animFrames = new int[10];
  private int[] stepCounts = new int[10];
  private int[] hitPoints = new int[10];
  private boolean busy = false;
  private int dialogLine;
  private int ifCounter;
  private int selectDelay;
  private boolean[] keyHeld;
  private boolean paused2;
  private int highlightY;
  private int highlightYAlt;
  private boolean busy2;
  private boolean gameOver;
  private boolean commandLocked;
  private int blinkTicks;
  private int emptyId;
  private int menuState;
  private int gameOverScreenId;
  private int menuThird;
  private int confirmScreenId;
  private int exitScreenId;
  private int gameOverState;
  private int dialogScreenId;
  private int lastMenu;
  private int currentMenu;
  private Player musicPlayer;
  protected static final int ITEM_COUNT = 7;
  protected static final int SPRITE_SIZE = 46;

  /**
   * Releases the currently selected entity, if any, and marks the selection empty with -1, which
   * other code tests as "no target".
   */
  private void clearTarget() {
    if (this.selectedIndex > -1) {
      this.actions[this.selectedIndex] = 10;
      this.carLife[this.selectedIndex] = 0;
      this.carDelay[this.selectedIndex] = 0;
      this.selectedIndex = -1;
    }
  }

  // Maps soft keys and the numeric keypad (2, 8, 4, 6, 5) to game actions
  private int translateKey(int keyCode) {
    // Negative codes are device keys; the fire game action is tested first so a fire mapping wins
    // over the soft-key checks below.
    if ((keyCode < 0) && (super.getGameAction(keyCode) == 8)) {
      return 8;
    }
    // Soft keys -6 and -7 pass through unchanged so keyPressed can route them to lastMenu and
    // currentMenu.
    if (keyCode == -6) {
      return -6;
    }
    if (keyCode == -7) {
      return -7;
    }
    if (keyCode < 0) {
      return super.getGameAction(keyCode);
    }
    // ASCII digits: 50='2' up(1), 56='8' down(6), 52='4' left(2), 54='6' right(5), 53='5' fire(8).
    // Any other code is returned unchanged, so '#'(35) and '*'(42) still arrive as themselves.
    if (keyCode == 50) {
      return 1;
    }
    if (keyCode == 56) {
      return 6;
    }
    if (keyCode == 52) {
      return 2;
    }
    if (keyCode == 54) {
      return 5;
    }
    if (keyCode == 53) {
      return 8;
    }
    return keyCode;
  }

  /**
   * The first key after a reset of paused2 is swallowed on screen 2, so the key that confirmed a
   * choice there cannot also act on the next screen.
   */
  protected void keyPressed(int keyCode) {
    if (!this.paused2) {
      if (screenState == 2) {
        return;
      }
      this.paused2 = true;
    }

    System.out.println("$$$$$$$$$$$$=" + keyCode);
    // Keys are ignored before the first real screen, during a running bonus timer on stage 8,
    // while busy2 is set, and after game over.
    if (this.screenState < 1 || (this.stage == 8 && this.bonusTimer > 0)
      || this.busy2 || this.gameOver) {
      return;
    }
    int gameAction = translateKey(keyCode);
    int action = gameAction;
    // On screen 1 any key stops the music and runs the menu command, whatever the key was.
    if (this.screenState == 1) {
      if (musicPlayer!=null) {
        if (musicPlayer.getState()==Player.STARTED) {
          try {
            musicPlayer.stop();
          } catch (Exception e) {
          }
        }
      }
      this.handleCommand(this.menuState, this);
      return;
    }
    if (gameAction == -6) {
      if (this.screenState == 4) {
        this.dialogLine = 0;
      }
      this.handleCommand(this.lastMenu, this);
      return;
    }
    // The gameAction != 8 test is always true when gameAction is -5, so only -5 or -7 decides this
    // branch.
    if ((gameAction == -5 && gameAction != 8) || gameAction == -7) {
      if (this.screenState == 6) {
        this.dialogLine = 0;
      }
      this.handleCommand(this.currentMenu, this);
      return;
    }
    // busy is set when the shop opens its no-coins prompt; game keys stay blocked while it is set.
    if (this.busy) {
      return;
    }
    if (this.screenState == 18) {
      handleGameKey(action);
      return;
    }
    switch (this.screenState) {
      case 0: {
        this.changeState(-1, 1);
        break;
      }
      case 1: {
        this.handleCommand(this.menuState, this);
        break;
      }
      case 2: {
        // dialogLine moves in steps of 22 over 0..110 and wraps, giving six rows that match the
        // six keyHeld slots set on fire.
        if (action == 6) {
          this.dialogLine += 22;
          if (this.dialogLine > 110) {
            this.dialogLine = 0;
          }
        }
        if (action == 1) {
          this.dialogLine -= 22;
          if (this.dialogLine < 0) {
            this.dialogLine = 110;
          }
        }
        if (action == 1 && !this.commandLocked) {
          // Adding 6 before subtracting keeps the index non-negative: from 0 it gives (0+5)%6 = 5.
          this.cursorOne = (this.cursorOne + 6 - 1) % 6;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 6 && !this.commandLocked) {
          this.cursorOne = (this.cursorOne + 1) % 6;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        // commandLocked stops a second fire or cursor move until it is cleared again; selectDelay
        // and keyHeld record which of the six rows was chosen.
        if (action == 8 && !this.commandLocked) {
          this.commandLocked = true;
          this.blinkTicks = 0;
          this.handleCommand(this.gameOverScreenId, this);
          this.selectDelay = 6;
          // Only exact multiples of 22 mark a row, so dialogLine must stay on that grid or nothing
          // is marked.
          if (this.dialogLine == 0) {
            this.keyHeld[0] = true;
          }
          if (this.dialogLine == 22) {
            this.keyHeld[1] = true;
          }
          if (this.dialogLine == 44) {
            this.keyHeld[2] = true;
          }
          if (this.dialogLine == 66) {
            this.keyHeld[3] = true;
          }
          if (this.dialogLine == 88) {
            this.keyHeld[4] = true;
          }
          if (this.dialogLine == 110) {
            this.keyHeld[5] = true;
          }
          this.paused2 = false;
        }
        break;
      }
      case 3:
      case 23: {
        switch (action) {
          case 1: {
            this.delayCounter = (this.delayCounter + 3 - 1) % 3;
            super.repaint();
            break;
          }
          case 2:
          case 5:
          case 35:
          case 42:
          case 8: {
            // Row 0 changes bonusScores[0] within 0..5, row 1 toggles bonusScores[1] between 0 and
            // 1 and silences audio, row 2 leaves the screen.
            if (this.delayCounter == 0) {
              if (action == 2 || action == 42) {
                if (this.bonusScores[0] > 0) {
                  int[] array = this.bonusScores;
                  array[0]--;
                }
              }
              else if (this.bonusScores[0] < 5) {
                int[] array2 = this.bonusScores;
                array2[0]++;
              }
              super.repaint();
            }
            else if (this.delayCounter == 1) {
              this.bonusScores[1] = 1 - this.bonusScores[1];
              this.stopSound();
              if (musicPlayer!=null) {
                if (musicPlayer.getState()==Player.STARTED) {
                  try {
                    musicPlayer.stop();
                  } catch (Exception e) {
                  }
                }
              }
              super.repaint();
            }
            else if (this.delayCounter == 2) {
              // wave remembers whether options came from screen 3 or 23 so the caller can return
              // to the right one.
              this.wave = this.screenState;
              if (this.screenState == 3) {
                this.changeState(-1, 4);
              }
              else if (this.screenState == 23) {
                this.changeState(-1, 24);
              }
            }
            break;
          }
          case 6: {
            this.delayCounter = (this.delayCounter + 1) % 3;
            super.repaint();
            break;
          }
        }
        break;
      }
      case 5:
      case 22: {
        switch (action) {
          case 2:
          case 42: {
            if (this.cursor > 0) {
              this.cursor--;
              super.repaint();
              break;
            }
            break;
          }
          case 5:
          case 35: {
            // cursor stays within 0..maxItemIndex; left and right stop at the ends and do not
            // wrap.
            if (this.cursor < maxItemIndex) {
              this.cursor++;
              super.repaint();
              break;
            }
            break;
          }
          case 8: {
            this.changeState(-1, this.savedSelection);
            break;
          }
        }
        break;
      }
      case 6: {
        if (action == 6) {
          // ifCounter steps by 25 over 0, 25, 50 and wraps, one value per keyHeld slot 0..2.
          this.ifCounter += 25;
          if (this.ifCounter > 50) {
            this.ifCounter = 0;
          }
        }
        if (action == 1) {
          this.ifCounter -= 25;
          if (this.ifCounter < 0) {
            this.ifCounter = 50;
          }
        }
        if (action == 1 && !this.commandLocked) {
          this.cursorTwo = (this.cursorTwo + 3 - 1) % 3;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 6 && !this.commandLocked) {
          this.cursorTwo = (this.cursorTwo + 1) % 3;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 8 && !this.commandLocked) {
          this.commandLocked = true;
          this.blinkTicks = 0;
          this.handleCommand(this.gameOverScreenId, this);
          this.highlightY = 0;
          this.selectDelay = 6;
          if (this.ifCounter == 0) {
            this.keyHeld[0] = true;
          }
          if (this.ifCounter == 25) {
            this.keyHeld[1] = true;
          }
          if (this.ifCounter == 50) {
            this.keyHeld[2] = true;
          }
          break;
        }
        break;
      }
      case 7: {
        this.handleGameKey(action);
        break;
      }
      case 8: {
        if (this.commandLocked) {
          break;
        }
        switch (action) {
          case 1: {
            // cursorThree cycles 0..6; highlightY moves with it in steps of lineHeight + 5, and
            // jumps to 6 steps when going up from 0 so both stay matched.
            if (--this.cursorThree < 0) {
              this.cursorThree = 6;
            }
            if (this.highlightY > 0) {
              // This assumes highlightY sits on the step grid; if lineHeight changed between
              // presses the two would drift apart.
              this.highlightY = this.highlightY - this.lineHeight - 5;
              break;
            }
            this.highlightY = 6 * (this.lineHeight + 5);
            break;
          }
          case 6: {
            if (++this.cursorThree > 6) {
              this.cursorThree = 0;
            }
            if (this.highlightY < 6 * (this.lineHeight + 5)) {
              this.highlightY = this.highlightY + this.lineHeight + 5;
              break;
            }
            this.highlightY = 0;
            break;
          }
          case 8: {
            this.commandLocked = true;
            this.blinkTicks = 0;
            this.handleCommand(this.gameOverScreenId, this);
            break;
          }
        }
        break;
      }
      case 9: {
        if (action == 8) {
          this.changeState(-1, this.savedSelection);
          break;
        }
        break;
      }
      case 15: {
        // Any key on screen 15 lowers animState[1] by 20; there is no lower bound here.
        int[] array3 = this.animState;
        array3[1] -= 20;
        break;
      }
      case 16: {
        // Each stage needs a minimum kill count before continuing: stages 1, 4 and 6 need 1, stage
        // 7 needs 3, the others 2. Fewer kills opens the dialog screen instead. Mode 20 always
        // continues.
        if (action == 8) {
          if (this.mode == 20) {
            this.handleCommand(this.gameOverState, this);
          }
          else if (this.stage == 0) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 1) {
            if (this.kills < 1) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 2) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 3) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 4) {
            if (this.kills < 1) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 5) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 6) {
            if (this.kills < 1) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 7) {
            if (this.kills < 3) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 8) {
            if (this.kills < 2) {
              this.handleCommand(this.dialogScreenId, this);
            }
            else {
              this.handleCommand(this.gameOverState, this);
            }
          }
          else if (this.stage == 999) {
            int[] array4 = this.animState;
            array4[6] -= 30;
          }
          else {
            this.handleCommand(this.gameOverState, this);
          }
        }
        break;
      }
      case 21: {
        if (action == 1 && !this.commandLocked) {
          // Five rows wrap the same way: from 0, (0+4)%5 = 4.
          this.cursorFive = (this.cursorFive + 5 - 1) % 5;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 6 && !this.commandLocked) {
          this.cursorFive = (this.cursorFive + 1) % 5;
          this.frameCounter = 0;
          super.repaint();
          break;
        }
        if (action == 8 && !this.commandLocked) {
          this.commandLocked = true;
          this.blinkTicks = 0;
          this.handleCommand(this.gameOverScreenId, this);
          break;
        }
        break;
      }
      case 25: {
        handleShopKey(action);
        break;
      }
      case 26: {
        if (action == 8) {
          this.handleCommand(this.confirmScreenId, this);
          break;
        }
        break;
      }
      case 29: {
        if (action == 8) {
          this.handleCommand(this.menuThird, this);
          break;
        }
        break;
      }
      case 30: {
        if (action == 8) {
          this.handleCommand(this.menuThird, this);
          break;
        }
        break;
      }
      case 31: {
        if (action == 8) {
          this.handleCommand(this.exitScreenId, this);
          break;
        }
        break;
      }
      case 32: {
        if (this.commandLocked) {
          break;
        }
        switch (action) {
          case 1: {
            // Same as screen 8 but with eight rows (0..7); cursorFour is also the shop row read by
            // handleShopKey.
            if (--this.cursorFour < 0) {
              this.cursorFour = 7;
            }
            if (this.highlightYAlt > 0) {
              this.highlightYAlt = this.highlightYAlt - this.lineHeight - 5;
              break;
            }
            this.highlightYAlt = 7 * (this.lineHeight + 5);
            break;
          }
          case 6: {
            if (++this.cursorFour > 7) {
              this.cursorFour = 0;
            }
            if (this.highlightYAlt < 7 * (this.lineHeight + 5)) {
              this.highlightYAlt = this.highlightYAlt + this.lineHeight + 5;
              break;
            }
            this.highlightYAlt = 0;
            break;
          }
          case 8: {
            this.commandLocked = true;
            this.blinkTicks = 0;
            this.handleCommand(this.gameOverScreenId, this);
            break;
          }
        }
        break;
      }
    }
  }

  /**
   * Handles moves for the hero, entity 0. The actions[0] codes are state ids; the order of the
   * checks sets priority, and the first match ends the key.
   */
  private void handleGameKey(int action) {
    int sideFlag = 0;
    // Rows 2 and 3 of the cursorThree menu turn on side-entity behaviour on screen 7.
    if (this.cursorThree == 2 || this.cursorThree == 3) {
      sideFlag = 1;
    }
    // While the hero is in action 101, 43, 35 or 70, every key is ignored until that action
    // finishes.
    if (this.actions[0] == 101 || this.actions[0] == 43
      || this.actions[0] == 35
      || this.actions[0] == 70) {
      return;
    }
    // On screen 18, '#' opens screen 32 and '*' opens screen 26, and both remember screen 18 in
    // returnState. The switch below still runs after this.
    if (this.screenState == 18) {
      if (action == 35) {
        this.returnState = this.screenState;
        this.changeState(-1, 32);
      }
      if (action == 42) {
        this.returnState = this.screenState;
        this.changeState(-1, 26);
      }
    }
    switch (action) {
      case 1: {
        // Screen 7 grants every move; on other screens the matching bonusFlags slot must be above
        // zero (5 for this move, 7 and 3 for the ones below).
        if (this.actions[0] == 13 && (this.screenState == 7
                                      || this.bonusFlags[5] > 0)
                                      && this.enemyDir[0] == 3) {
          this.playSound(3);
          this.actions[0] = 35;
          this.carLife[0] = 7;
          this.enemyDir[0] = 0;
          break;
        }
        if ((this.actions[0] == 52 || this.actions[0] == 53)
          && (this.screenState == 7 || this.bonusFlags[7] > 0)) {
          this.actions[0] = 54;
          this.carLife[0] = 5;
          this.animFrames[0] = 1;
          this.stepCounts[0] = 4;
          break;
        }
        if (this.actions[0] == 21 && (this.screenState == 7
                                      || this.bonusFlags[7] > 0)) {
          this.actions[0] = 54;
          this.carLife[0] = 5;
          this.animFrames[0] = 1;
          this.stepCounts[0] = 4;
          break;
        }
        // The base up and down moves pick action 13 when a target is selected, else 12.
        if (this.selectedIndex < 0) {
          this.actions[0] = 12;
        }
        else {
          this.actions[0] = 13;
        }
        this.carLife[0] = 4;
        this.enemyDir[0] = 3;
        break;
      }
      case 2: {
        // The first press against the current facing only turns the hero; a second press moves.
        if (this.facings[0] == 1) {
          this.facings[0] = 2;
          break;
        }
        if (this.screenState == 7 && sideFlag != 0
            && this.actions[this.entityCount + 2] == 60) {
          this.actions[0] = 13;
          this.actions[this.entityCount + 2] = 31;
          this.carLife[this.entityCount + 2] = 20;
          break;
        }
        if (this.actions[0] == 12 && this.enemyDir[0] == 2) {
          this.actions[0] = 20;
          this.carLife[0] = 10;
          break;
        }
        this.updateIdleState();
        this.facings[0] = 2;
        this.enemyDir[0] = 2;
        break;
      }
      case 5: {
        if (this.screenState == 7 && sideFlag != 0) {
          break;
        }
        if (this.facings[0] == 2) {
          this.facings[0] = 1;
          break;
        }
        if (this.actions[0] == 12 && this.enemyDir[0] == 1) {
          this.actions[0] = 20;
          this.carLife[0] = 10;
          break;
        }
        this.updateIdleState();
        this.facings[0] = 1;
        this.enemyDir[0] = 1;
        break;
      }
      case 6: {
        if ((this.actions[0] == 52 || this.actions[0] == 54)
          && (this.screenState == 7 || this.bonusFlags[3] > 0)) {
          this.actions[0] = 53;
          this.carLife[0] = 5;
          this.animFrames[0] = 6;
          break;
        }
        if (this.actions[0] == 21 && (this.screenState == 7
                                      || this.bonusFlags[3] > 0)) {
          this.actions[0] = 53;
          this.carLife[0] = 5;
          this.animFrames[0] = 6;
          break;
        }
        if (this.selectedIndex < 0) {
          this.actions[0] = 12;
        }
        else {
          this.actions[0] = 13;
        }
        this.carLife[0] = 4;
        this.enemyDir[0] = 4;
        break;
      }
      case 8: {
        if (this.animFrames[0] == 11) {
          break;
        }
        if (this.screenState == 18) {
          if (this.bonusFlags[4] > 0) {
            if (!this.tryActivateShot(0)) {
              this.updateHeroAction();
            }
            break;
          }
          this.updateHeroAction();
          break;
        }
        else if (this.actions[this.entityCount + 2] == 31) {
          if (!this.tryActivateShot(0)) {
            this.updateHeroAction();
          }
          break;
        }
        this.updateHeroAction();
        if (sideFlag == 0 || this.facings[0] != 2) {
          break;
        }
        if (this.actions[0] == 21) {
          this.actions[this.entityCount + 2] = 61;
        }
        else {
          this.actions[this.entityCount + 2] = 60;
        }
        this.carLife[this.entityCount + 2] = this.randomInt(7, 12);
        break;
      }
      case 49:
      case 51: {
        if (this.animFrames[0] == 11) {
          break;
        }
        // Bar 1 is spent as a resource on screen 18: a targeted shot costs 100 and the untargeted
        // special (action 70) costs 400. On screen 7 these are free unless difficulty is 1. The
        // special also needs carDelay[0] <= 0.
        if (((this.difficulty != 1 && this.screenState == 7) || (this.screenState == 18 && this.barMaxValues[1] >= 100))
            && this.selectedIndex > -1) {
          if (this.screenState == 18) {
            final int[] barMaxValues = this.barMaxValues;
            final int n = 1;
            barMaxValues[n] -= 100;
          }
          this.tryActivateShot(1);
          break;
        }
        if (((this.difficulty != 1 && this.screenState == 7) || (this.screenState == 18 && this.barMaxValues[1] >= 400))
            && this.carDelay[0] <= 0) {
          if (this.screenState == 18) {
            final int[] barMaxValues2 = this.barMaxValues;
            final int n2 = 1;
            barMaxValues2[n2] -= 400;
          }
          this.actions[0] = 70;
          this.carLife[0] = 20;
          this.stepCounts[0] = 0;
          break;
        }
        break;
      }
    }
  }

  /**
   * Fire buys the row under cursorFour for one coin (coinCounts[3]). Upgrade slots are capped at
   * 10 levels; rows 5 and 6 become refills once their slot is capped, and they charge only if the
   * bar is not already full.
   */
  private void handleShopKey(final int action) {
    switch (action) {
      case 8: {
        if (this.coinCounts[3] > 0) {
          if (this.bonusFlags[GameScreen.ITEM_ORDER[this.cursorFour]] < 10) {
            this.playSound(5);
            final int[] coinCounts = this.coinCounts;
            final int n = 3;
            --coinCounts[n];
            this.lastRewardId = GameScreen.ITEM_ORDER[this.cursorFour];
            // lastRewardId is kept only for the first purchase of slots 3..7, when the flag is
            // still 0 before the increment; repeat purchases and slots 1 and 2 report 0.
            if (this.lastRewardId < 3 || this.lastRewardId > 7 || this.bonusFlags[GameScreen.ITEM_ORDER[this.cursorFour]] > 0) {
              this.lastRewardId = 0;
            }
            final int[] bonusFlags = this.bonusFlags;
            final int n2 = GameScreen.ITEM_ORDER[this.cursorFour];
            ++bonusFlags[n2];
            if (GameScreen.ITEM_ORDER[this.cursorFour] == 1) {
              final int[] hitPoints = this.hitPoints;
              final int n3 = 0;
              // A health purchase adds 100, clamped to the maximum in barMaxValues[0]; energy
              // clamps bar 1 to barMaxValues[2] the same way.
              hitPoints[n3] += 100;
              if (this.hitPoints[0] > this.barMaxValues[0]) {
                this.hitPoints[0] = this.barMaxValues[0];
              }
            }
            else if (GameScreen.ITEM_ORDER[this.cursorFour] == 2) {
              final int[] barMaxValues = this.barMaxValues;
              final int n4 = 1;
              barMaxValues[n4] += 100;
              if (this.barMaxValues[1] > this.barMaxValues[2]) {
                this.barMaxValues[1] = this.barMaxValues[2];
              }
            }
            this.computeStats();
          }
          else if (this.cursorFour == 5) {
            if (this.hitPoints[0] < this.barMaxValues[0]) {
              this.playSound(5);
              final int[] coinCounts2 = this.coinCounts;
              final int n5 = 3;
              --coinCounts2[n5];
              this.hitPoints[0] = this.barMaxValues[0];
              this.lastRewardId = 37;
            }
          }
          else if (this.cursorFour == 6) {
            if (this.barMaxValues[1] < this.barMaxValues[2]) {
              this.playSound(5);
              final int[] coinCounts3 = this.coinCounts;
              final int n6 = 3;
              --coinCounts3[n6];
              this.barMaxValues[1] = this.barMaxValues[2];
              this.lastRewardId = 38;
            }
          }
        }
        else if (!this.busy) {
          this.busy = true;
          this.setSlots(this.emptyId, this.confirmScreenId);
        }
        this.updateLimits();
      }
    }
  }

  /**
   * In mode 10, finishing stage 8 resets the run to stage 0 with full bars, saves, and goes to
   * state 1 instead of opening a level.
   */
  private void openStage() {
    if (this.mode == 10) {
      if (this.stage > 8) {
        this.stage = 0;
        this.playerStats[0] = 0;
        this.hitPoints[0] = this.barMaxValues[0];
        this.barMaxValues[1] = this.barMaxValues[2];
        this.saveGame();
        this.changeState(0, 1);
        return;
      }
    }
    if (this.mode == 20) {
      // Mode 20 starting energy grows 5 per fallbackLevel, capped at 99; for example level 3 gives
      // 5*4+15 = 35.
      this.energy[0] = 5 * (this.fallbackLevel + 1) + 15;
      if (this.energy[0] > 99) {
        this.energy[0] = 99;
      }
    }
    else {
      this.energy[0] = GameScreen.LEVEL_PRICES[this.stage];
    }
    // The level is built before saving and before the screen changes, so the save holds the new
    // level's starting state.
    this.initLevel();
    this.saveGame();
    this.changeState(-1, 17);
  }
}
