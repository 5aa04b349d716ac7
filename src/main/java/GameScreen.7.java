import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ゲーム画面を描画するキャンバス。
public class GameScreen
		extends FullCanvas
		implements Runnable {

	static final int NORMAL_MODE = 2;
	static final int STATE_INTRO = 32;
	static final int MAX_VISIBLE = 20;
	static final int LINE_STEP = 15;

	// 画像リソース。
	private Image img = null;
	private Image iconSheet = null;
	private Image[] playerFrames = new Image[3];
	private Image[] stage1Tiles = new Image[10];
	private Image cursorImage2 = null;
	private Image[] stage3Tiles = new Image[4];
	private Image[] panelImages = new Image[16];
	private Image[] spriteImages = new Image[38];
	private Image[] stage2Images = new Image[15];
	private Image[] treeImages = new Image[15];
	private int mode;
	private int levelIndex;
	private int difficulty;
	private int scrollOffset = 0;
	private int stageIndex = 0;
	private int progress = 0;
	private int time = 0;
	private int retryCount = 0;
	private int distance = 0;
	private int col = 0;
	private int h = 0;
	private int lh = 2 + Font.getFont(0, 0, 8).getHeight();
	private int bufferHeight = 0;

	// 進行と表示分岐に使う状態値群。
	private int[] base = new int[2];
	private int[] yen = new int[10];
	private int[] collisionTimer = new int[13];
	private int[] tileIndex = new int[12];
	private int[] stageTypeIndex = new int[10];
	private String s2 = "";
	private String str = "";
	private Image cursorImage;
	protected static final int LEVEL_COUNT = 7;
	protected static String[] str2 = new String[107];

	/**
	 * Draws one frame of the credits scroll; each call moves the background by 2 and the text
	 * block up by 1 pixel, so the scroll speed is tied to the frame rate.
	 */
	private void drawCredits(Graphics g) {
		// スタッフロール画面の描画と遷移判定を担当する。
		int index = -1;
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		clearBackground(g);
		scrollOffset += 2;
		this.stageTypeIndex[0] += 2;
		drawScene(g);
		this.collisionTimer[2] = 0;
		// Draws distance lines taken from s2, split on "&"; s2 must hold at least distance "&"
		// markers, or indexOf returns -1 and substring throws.
		while (this.collisionTimer[2] < this.distance) {
			// collisionTimer[1] is the top y of the text block and collisionTimer[2] is the line
			// counter; line n sits at top + n * 15, for example top 200 gives line 3 at y 245.
			this.collisionTimer[3] = this.collisionTimer[1] + this.collisionTimer[2] * LINE_STEP;
			int y = this.collisionTimer[3];
			int c;
			// Colour bands by y: 58 to 203 is white, 29 to 57 and 204 to 243 are lighter gray, and
			// anything else is darker gray, so lines fade near the edges.
			if ((y >= 29) && (y <= 243)) {
				if ((y >= 58) && (y <= 203))
					c = 16777215;
				else
					c = 13158600;
			}
			else
				c = 9408399;
			// Lines at or above -15 are off screen; the cursor must still step past their "&" so
			// later lines take the right text.
			if (y > -LINE_STEP) {
				g.setColor(c);
				String t = this.s2;
				index++;
				int start = index;
				index = this.s2.indexOf("&", index);
				g.drawString(t.substring(start, index), 120,
						y + this.h + 4, 17);
			}
			else {
				index++;
				index = this.s2.indexOf("&", index);
			}
			this.collisionTimer[2]++;
		}
		this.collisionTimer[1] -= 1;
		// collisionTimer[3] holds the y of the last line drawn; once it goes below 0 the whole
		// block has left the screen and the state changes.
		if (this.collisionTimer[3] < 0) {
			this.collisionTimer[4] = 26;
			// 状態を切り替える。
			changeState(1, 16);
		}
	}

	/**
	 * Renders the current stage's scenery into the off-screen image img, which is later copied
	 * into the intro panel; img must be at least bufferHeight pixels high.
	 */
	private void drawStageBackground() {
		// ステージ背景をバッファに描画する。
		int offset = 0;
		Graphics g = this.img.getGraphics();
		// The clip is 360 wide, wider than the 240 screen, because stages 6 to 8 lay scenery out
		// to x 360 for a panned view.
		g.setClip(0, 0, 360, this.bufferHeight);

		switch (this.stageIndex) {
			case 0: case 1: case 2: case 3: case 4:
			case 999:
				int biome = 9;
				int tmpX = 0;
				// Only stages 0 and 3 use tile sheet 0; every other stage in this group uses sheet
				// 9.
				if (this.stageIndex % 3 == 0) {
					biome = 0;
				}
				int bwcx = this.stage1Tiles[1].getWidth();
				if (this.stageIndex == 2) {
					tmpX = 56;
				}
				if (this.stageIndex < 3) {
					g.setColor(222, 148, 0);
				}
				else {
					g.setColor(182, 73, 0);
				}
				g.fillRect(0, 0, 240, this.bufferHeight);
				if (biome == 0) {
					g.setColor(36, 219, 255);
				}
				else {
					g.setColor(255, 109, 0);
				}
				g.fillRect(0, 0, 240, 65);
				g.drawImage(this.stage1Tiles[biome], 0, 0, 20);
				g.drawImage(this.stage1Tiles[biome], this.stage1Tiles[biome].getWidth(),
						0, 20);
				g.drawImage(this.stage1Tiles[biome],
						this.stage1Tiles[biome].getWidth() * 2, 0, 20);
				g.drawImage(this.stage1Tiles[biome],
						this.stage1Tiles[biome].getWidth() * 2, 0, 20);
				g.drawImage(this.stage1Tiles[biome], 176, 0, 20);
				drawImageRegion(g, this.stage1Tiles[biome], 66, 32, 44, 17, 20, 9);
				drawImageRegion(g, this.stage1Tiles[biome], 86, 32, 0, 17, 40, 11);
				if (this.stageIndex == 2) {
					g.drawImage(this.stage1Tiles[1], 37, 45, 20);
				}
				g.drawImage(this.stage1Tiles[1], tmpX, 45, 20);
				// Fills x from bwcx to 119 one column at a time, reading the tile's columns right
				// to left, which mirrors the tile; for example with bwcx 72 the column at k = 72
				// reads source column 71.
				for (int k = bwcx; k < 120; k++) {
					drawImageRegion(g, this.stage1Tiles[1], tmpX + k, 45,
							bwcx * 2 - 1 - k, 0, 1, 39);
				}
				g.drawImage(this.stage1Tiles[1], tmpX + 120, 45, 20);
				// Transform 2 in drawRegion is a horizontal mirror, so the right half repeats the
				// left half flipped.
				g.drawRegion(this.stage1Tiles[1], 0, 0, 72, 39, 2, tmpX + 120 + 72,
						45, 0);
				if (0 < this.stageIndex && this.stageIndex < 3) {
					if (this.stageIndex == 2) {
						g.drawImage(this.stage1Tiles[2], 48,
								67 - this.stageIndex * 21 + 19, 20);
					}
					g.drawImage(this.stage1Tiles[2], 0, 67 - this.stageIndex * 21,
							20);
				}
				if (this.stageIndex == 3) {
					g.drawImage(this.stage1Tiles[3], 0, 73, 20);
					g.drawImage(this.stage1Tiles[3], this.stage1Tiles[3].getWidth(), 73, 20);
					g.drawImage(this.stage1Tiles[3],
							this.stage1Tiles[3].getWidth() * 2, 73, 20);
				}
				if (this.stageIndex == 4) {
					g.setColor(16777215);
				}
				break;
			case 5:
				int x = 0;
				int y = 30;
				for (int i = 0; i < 8; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, y, 45, 0, 30, -1);
					// Copies rows 51 down to 14 one pixel high, row j going to y 51 - j, so the
					// strip appears vertically flipped at the top of the buffer.
					for (int j = 51; j > 13; j--) {
						drawImageRegion(g, this.stage3Tiles[0], i * 30, 51 - j, 45, j,
								30, 1);
					}
				}
				drawImageRegion(g, this.stage3Tiles[0], 240, y, 45, 0, 30, -1);
				for (int i = 51; i > 13; i--) {
					drawImageRegion(g, this.stage3Tiles[0], 240, 51 - i, 45, i, 30, 1);
				}
				break;
			case 6:
				g.setColor(219, 219, 171);
				g.fillRect(0, 0, 360, this.bufferHeight);
				for (int i = 0; i < 12; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, 0, 45, 0, 30, -1);
				}
				drawImageRegion(g, this.stage3Tiles[0], 120, 0, 45, 0, 30, -1);
				drawImageRegion(g, this.stage3Tiles[0], 10, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 63, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 156, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 247, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 300, 0, 0, 0, 45, -1);
				// Offsets the foreground by 25 pixels; it is undone at the end of the case, so any
				// break added before that point would leave img's Graphics shifted.
				g.translate(0, 25);
				drawImageRegion(g, this.stage3Tiles[2], 48, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 132, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 224, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 285, 13, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 110, 21, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 202, 21, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 33, 45, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 73, 35, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 147, 45, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 233, 46, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 266, 39, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 335, 40, 6, 31, 18, 6);
				// Draws the trees mirrored one column at a time, with columns 29 to 0 mapped onto
				// 30 destination columns.
				for (int i = 0; i < 30; i++) {
					drawImageRegion(g, this.treeImages[3], 3 + i, 33,
							29 - i, 0, 1, -1);
					drawImageRegion(g, this.treeImages[8], 255 + i, 25,
							29 - i, 0, 1, -1);
					drawImageRegion(g, this.treeImages[3], 312 + i, 29,
							29 - i, 0, 1, -1);
				}
				// Resets the clip, since drawImageRegion may have narrowed it.
				g.setClip(0, 0, 360, this.bufferHeight);
				drawImageAligned(g, this.treeImages[8], 75, 26, 0);
				drawImageAligned(g, this.treeImages[3], 158, 34, 0);
				drawImageAligned(g, this.treeImages[3], 243, 34, 0);
				g.translate(0, -25);
				break;
			case 7:
				g.setColor(219, 219, 171);
				g.fillRect(0, 0, 360, this.bufferHeight);
				for (int i = 0; i < 12; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, 0, 45, 0, 30, -1);
				}
				drawImageRegion(g, this.stage3Tiles[0], 120, 0, 45, 0, 30, -1);
				drawImageRegion(g, this.stage3Tiles[0], 86, 0, 0, 0, 45, -1);
				drawImageRegion(g, this.stage3Tiles[0], 242, 0, 0, 0, 45, -1);
				g.translate(0, 25);
				drawImageRegion(g, this.stage3Tiles[2], 50, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 195, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 219, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 285, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 2, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 173, 26, 0, 0, 24, 24);
				for (int i = 0; i < 5; i++) {
					drawImageRegion(g, this.stage3Tiles[2], 26 + i * 5, 34,
							0, 24, 5, 16);
				}
				drawImageRegion(g, this.stage3Tiles[1], 27, -9, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 309, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 334, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[2], 105, 42, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 154, 44, 6, 31, 18, 6);
				drawImageRegion(g, this.stage3Tiles[2], 244, 38, 6, 31, 18, 6);
				for (int i = 0; i < 30; i++) {
					drawImageRegion(g, this.treeImages[8], 77 + i, 34,
							29 - i, 0, 1, -1);
					drawImageRegion(g, this.treeImages[8], 134 + i, 33,
							29 - i, 0, 1, -1);
				}
				g.setClip(0, 0, 360, this.bufferHeight);
				drawImageAligned(g, this.treeImages[8], 92, 26, 0);
				drawImageAligned(g, this.treeImages[8], 253, 24, 0);
				g.translate(0, -25);
				break;
			case 8:
				g.setColor(219, 219, 171);
				g.fillRect(0, 0, 360, this.bufferHeight);
				for (int i = 0; i < 12; i++) {
					drawImageRegion(g, this.stage3Tiles[0], i * 30, 0, 45, 0, 30, -1);
				}
				drawImageRegion(g, this.stage3Tiles[0], 120, 0, 45, 0, 30, -1);
				g.translate(0, 25);
				drawImageRegion(g, this.stage3Tiles[2], 36, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 133, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 222, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], 322, 18, 24, 0, 24, 33);
				drawImageRegion(g, this.stage3Tiles[2], -12, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 111, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 200, 26, 0, 0, 24, 24);
				drawImageRegion(g, this.stage3Tiles[2], 346, 26, 0, 0, 24, 24);
				for (int i = 0; i < 5; i++) {
					drawImageRegion(g, this.stage3Tiles[2], 10 + i * 5, 34,
							0, 24, 5, 16);
				}
				drawImageRegion(g, this.stage3Tiles[1], -12, -8, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 13, -8, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 60, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 247, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 297, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 347, 1, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 348, -8, 25, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 85, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[1], 272, 1, 0, 0, 25, 50);
				drawImageRegion(g, this.stage3Tiles[3], 157, 0, 0, 0, 22, -1);
				for (int i = 0; i < 22; i++) {
					drawImageRegion(g, this.stage3Tiles[3], 179 + i, 0, 21 - i, 0, 1,
							-1);
				}
				g.translate(0, -25);
				break;
		}
	}

	/**
	 * Draws the stage intro screen or the final result screen. Stage 999 is the results roll, and
	 * mode 20 shows only the four-digit number.
	 */
	private void drawStageOverlay(Graphics g) {
		// ステージ紹介画面の描画と遷移判定を担当する。
		String str = "";
		int index = -1;
		clearBackground(g);
		if (this.mode == 20) {
			// Gives one number per level and difficulty, for example level 2 at difficulty 1 gives
			// 12. The digits are written out one at a time, so only values below 10000 display
			// correctly.
			int score = this.levelIndex + this.difficulty * 9 + 1;
			g.setColor(16767744);
			// str2 is shared by all instances and must be filled before drawing; indexes 38 to 94
			// are read here.
			g.drawString(this.str2[38], 88, 94 - (this.lh + 5), 17);
			drawDigit(g, 75, 95, score / 1000, 2);
			drawDigit(g, 82, 95, score / 100 % 10, 2);
			drawDigit(g, 89, 95, score % 100 / 10, 2);
			drawDigit(g, 96, 95, score % 10, 2);
		}
		else {
			g.setColor(216, 32, 32);
			g.fillRect(4, 16, 233, 92);
			g.setColor(162, 24, 24);
			g.drawLine(5, 106, 234, 106);
			g.drawLine(235, 18, 235, 106);
			g.setColor(108, 16, 16);
			g.drawLine(4, 15, 236, 15);
			g.drawLine(3, 16, 3, 62);
			switch (this.stageIndex) {
				case 0: case 1: case 2: case 999:
					g.setColor(16767744);
					if (this.stageIndex == 999) {
						g.drawString(this.str2[75], 120, 0, 17);
					}
					else {
						String stage = " 1-A";
						if (this.stageIndex == 1) {
							stage = " 1-B";
						}
						if (this.stageIndex == 2) {
							stage = " 1-C";
						}
						g.drawString(this.str2[74] + stage, 120, 0, 17);
					}
					// Limits drawing to the panel's inner area so img, which can be up to 360
					// wide, cannot spill outside the frame.
					g.setClip(5, 17, 230, 89);
					g.drawImage(this.img, 5, 17, 20);
					g.drawImage(this.stage1Tiles[3], 5, 72, 20);
					g.drawImage(this.stage1Tiles[3],
							5 + this.stage1Tiles[3].getWidth(), 72, 20);
					g.drawImage(this.stage1Tiles[3],
							5 + this.stage1Tiles[3].getWidth() * 2, 72, 20);
					g.setClip(0, 0, 240, 290);
					if (this.stageIndex < 999) {
						drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
						drawCarSprite(g, 148, 104, 0, 1, 0, false);
					}
					break;
				case 3: case 4: case 5:
					String stage2 = " 2-A";
					if (this.stageIndex == 4) {
						stage2 = " 2-B";
					}
					if (this.stageIndex == 5) {
						stage2 = " 2-C";
					}
					g.setColor(16767744);
					g.drawString(this.str2[74] + stage2, 120, 0, 17);
					g.setClip(5, 17, 230, 89);
					g.drawImage(this.img, 5, 17, 20);
					drawImageRegion(g, this.cursorImage2,
							5, 98, 28, 1, 48, 8);
					drawImageRegion(g, this.cursorImage2,
							53, 98, 28, 1, 48, 8);
					drawImageRegion(g, this.cursorImage2,
							101, 98, 28, 1, 14, 8);
					drawImageRegion(g, this.cursorImage2,
							101, 98, 28, 1, 48, 8);
					drawImageRegion(g, this.cursorImage2,
							149, 98, 28, 1, 22, 8);
					int tx = 0;
					drawImageAligned(g, this.stage2Images[0], 120, 55, 1);
					drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
					break;
				case 6: case 7: case 8:
					int st = 0;
					String str5 = " 3-A";
					if (this.stageIndex == 7) {
						str5 = " 3-B";
					}
					if (this.stageIndex == 8) {
						str5 = " 3-C";
						// Stage 3-C shifts the buffer 62 pixels left to show the part of the scene
						// drawn at larger x.
						st = 90;
						st -= 28;
					}
					g.setColor(16767744);
					g.drawString(this.str2[74] + str5, 120, 0, 17);
					g.setClip(5, 17, 230, 89);
					g.drawImage(this.img, 5 - st, 17, 20);
					g.setClip(0, 0, 240, 290);
					g.setColor(219, 219, 171);
					// Fills a 5 pixel strip in the ground colour just below the copied buffer.
					g.fillRect(5, 17 + this.bufferHeight, 230, 5);
					break;
			}
			if (this.stageIndex == 999) {
				// While the roll is still moving, scatters 10 random icons near the top each
				// frame.
				if (this.collisionTimer[6] > -319) {
					for (int i = 0; i < 10; i++) {
						drawIcon(g, randomInt(3, 240),
								randomInt(12, 45) + 45,
								randomInt(0, 4), 0);
					}
				}
				// Scrolls the results up 4 pixels per frame and stops at -319, then sets
				// collisionTimer[4] to 0.
				this.collisionTimer[6] -= 4;
				if (this.collisionTimer[6] < -319) {
					this.collisionTimer[6] = -319;
					this.collisionTimer[4] = 0;
				}
				g.setColor(16777215);
				// Same "&" line-splitting scheme as drawCredits; str must hold at least col
				// markers.
				for (int i = 0; i < this.col; i++) {
					this.collisionTimer[3] = this.collisionTimer[6] - 10 +
							i * LINE_STEP;
					// Lines at or above y 109 would overlap the panel, so they are skipped, though
					// their text is still stepped past.
					if (this.collisionTimer[3] > 109) {
						String t = this.str;
						index++;
						int start = index;
						index = this.str.indexOf("&",
								index);
						g.drawString(t.substring(start, index), 120,
								this.collisionTimer[3] + this.h, 17);
					}
					else {
						index++;
						index = this.str.indexOf("&",
								index);
					}
				}
				// Each later block is placed a fixed number of 15-pixel rows below the last text
				// line and drawn only once it passes below y 109.
				if (this.collisionTimer[3] + 4 * LINE_STEP > 109) {
					g.drawString(this.str2[39], 10,
							this.collisionTimer[3] + 60, 20);
					for (int i = 0; i < 2; i++) {
						drawDigit(g, 91 + i * 7,
								this.collisionTimer[3] + 60 + 3, this.collisionTimer[9 + i], 2);
					}
				}
				int tm = 6;
				if (this.collisionTimer[3] + tm * LINE_STEP > 109) {
					g.drawString(this.str2[55], 10,
							this.collisionTimer[3] + tm * LINE_STEP, 20);
					// Shows only the last three digits of base[1].
					int gamo = this.base[1];
					drawDigit(g, 118, this.collisionTimer[3] + tm * LINE_STEP + 3, gamo / 100 % 10, 2);
					drawDigit(g, 125, this.collisionTimer[3] + tm * LINE_STEP + 3, gamo % 100 / 10, 2);
					drawDigit(g, 132, this.collisionTimer[3] + tm * LINE_STEP + 3, gamo % 10, 2);
				}
				if (this.collisionTimer[3] + (tm + 2) * LINE_STEP > 109) {
					g.drawString(this.str2[42], 10,
							this.collisionTimer[3] + (tm + 2) * LINE_STEP, 20);
					// Draws the nine values tileIndex[3] to tileIndex[11] as single digits.
					for (int c = 3; c < 12; c++) {
						drawDigit(g, 51 + c * 7 + 8,
								this.collisionTimer[3] + (tm + 2) * LINE_STEP + 3, this.tileIndex[c], 2);
					}
				}
				if (this.collisionTimer[3] + (tm + 4) * LINE_STEP > 109) {
					int oki = this.collisionTimer[3] + (tm + 4) * LINE_STEP + 3;
					g.drawString(this.str2[50], 10, oki - 3, 20);
					// yen[3] to yen[6], then yen[1] and yen[2], are shown as digit pairs, with a
					// one-pixel separator drawn from panelImages[1] at x 95 and 111.
					drawDigit(g, 81, oki, this.yen[3], 2);
					drawDigit(g, 88, oki, this.yen[4], 2);
					drawDigit(g, 97, oki, this.yen[5], 2);
					drawDigit(g, 104, oki, this.yen[6], 2);
					drawDigit(g, 113, oki, this.yen[1], 2);
					drawDigit(g, 120, oki, this.yen[2], 2);
					drawImageRegion(g, this.panelImages[1], 95, oki, 55, 53, 1, 5);
					drawImageRegion(g, this.panelImages[1], 111, oki, 55, 53, 1, 5);
				}
				if (this.collisionTimer[3] + (tm + 6) * LINE_STEP > 109) {
					g.drawString(this.str2[51], 10,
							this.collisionTimer[3] + (tm + 6) * LINE_STEP, 20);
				}
				if (this.collisionTimer[3] + (tm + 7) * LINE_STEP > 109) {
					for (int i = 0; i < 5; i++) {
						// Shows five slots, filled for each count below yen[9] and empty for the
						// rest.
						if (this.yen[9] > i) {
							drawImageRegion(g, this.iconSheet, 57 + i * 13,
									this.collisionTimer[3] + (tm + 7) * LINE_STEP, 40,
									67, 11, 11);
						}
						else {
							drawImageRegion(g, this.iconSheet, 57 + i * 13,
									this.collisionTimer[3] + (tm + 7) * LINE_STEP, 51,
									67, 11, 11);
						}
					}
				}
				if (this.collisionTimer[3] + (tm + 9) * LINE_STEP > 109) {
					g.drawString(this.str2[52], 10,
							this.collisionTimer[3] + (tm + 9) * LINE_STEP, 20);
					drawDigit(g, 203, this.collisionTimer[3] + (tm + 9) * LINE_STEP + 3, 0, 2);
					// The leading digit is always 0, so only yen[9] % 10 shows; values above 9 are
					// cut down.
					drawDigit(g, 210, this.collisionTimer[3] + (tm + 9) * LINE_STEP + 3, this.yen[9] % 10, 2);
				}
				if (this.collisionTimer[3] + (tm + 14) * LINE_STEP > 109) {
					g.drawString(this.str2[94], 120,
							this.collisionTimer[3] + (tm + 14) * LINE_STEP, 17);
				}
				return;
			}
			g.setColor(16777215);
			// On the second try at stage 6, an extra line from str2[70] is shown below the wrapped
			// text.
			if (this.stageIndex == 6 && this.retryCount == 1) {
				// 説明文を描画する。
				drawWrappedText(g, this.str, this.col, 2, 110,
						this.lh + 2, 20);
				g.drawString(this.str2[70], 2,
						110 + this.col * (this.lh + 2), 20);
			}
			else {
				// 説明文を描画する。
				drawWrappedText(g, this.str, this.col, 2, 110,
						this.lh + 2, 20);
			}
			if (this.stageIndex == 6) {
				if (this.retryCount == 0) {
					drawImageAligned(g, this.spriteImages[0], 30, 65, 0);
				}
				else {
					drawSpriteFrame(g, 195, 91, 7,
							1, 0);
					drawImageAligned(g, this.spriteImages[13], 10, 25, 0);
				}
			}
			if (this.stageIndex == 7) {
				int flap = 6;
				int hase = 0;
				if (this.retryCount < 3) {
					int joker = 0;
					if (this.retryCount == 2) {
						// On the third try the tile shifts by 0 or 1 pixel every two frames, which
						// makes it shake.
						joker = this.time % 4 / 2;
					}
					drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
					drawImageRegion(g, this.stage3Tiles[1], 200 + joker,
							56 + hase, 0, hase, 25, 50 - hase);
				}
				else {
					drawImageRegion(g, this.stage3Tiles[1], 200, 56 + hase,
							25, hase, 25, 50 - hase);
					drawImageAligned(g, this.spriteImages[12], 155, 65, 0);
				}
			}
			if (this.stageIndex == 8) {
				int flap = 3;
				int hase = 0;
				int joker = 0;
				drawImageRegion(g, this.playerFrames[0], 111,
						17 + 32 - 10, 0, 0, 25, 31);
				drawImageAligned(g, this.spriteImages[0], 5, 65, 0);
				g.drawImage(this.cursorImage, 215, 61, 20);
			}
		}
	}

}
