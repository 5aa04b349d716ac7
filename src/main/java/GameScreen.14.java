import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {
	protected RecordStore recordStore;

	static final int STATE_ABOUT = 33;

	static final Font smallFont = Font.getFont(0, 0, 8);

	protected static final int PAGE_LINES = 7;

	protected static final int LINE_HEIGHT = 13;

	private int dataStart = 25;

	private static final int[] levelTimes = { 2600, 800, 1800, 1000, 2000,
			4000, 1800, 1800, 1800 };

	private static final int[] LEVEL_PRICES = { 20, 30, 10, 20, 30, 15, 25, 10,
			10, 10 };

	private Random random = new Random(System.currentTimeMillis());

	private Sound[] sounds = new Sound[7];

	private Player musicPlayer;

	// Byte length of each sound resource, indexed by sound number.
	private int[] checkCodes;

	private Image backImage;

	private int screenState;

	private int wave;

	private int fadeLevel;

	private int mode;

	private int highScore;

	private int fallbackLevel;

	private int scrollOffset = 0;

	private int stage = 0;

	private int entityCount = 0;

	private int cursorOne = 0;

	private int fadeCounter = 0;

	private int bonusTimer = 0;

	private int targetIndex = -1;

	private int baseX = 0;

	private int flag = 0;
	private int cooldown = 0;

	private int currentSound = -1;

	private int crcReady = 0;

	private int[] playerStats = new int[2];

	private int[] bonusScores = new int[2];

	private int[] coinCounts = new int[4];

	private int[] bonusValues = new int[10];

	private int[] barMaxValues = new int[5];

	private int[] bonusFlags = new int[10];

	private int[] buttonStates = new int[8];

	private int[] animFrames2 = new int[11];

	private int[] offsets = new int[14];

	private int[] energy = new int[9];

	private int[] clock = new int[12];

	private int[] saveData = new int[31];

	private int[] weights = new int[9];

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

	private int[] unitFlags = new int[10];

	private int[] hitPoints = new int[10];
	private long[] crcTable = new long[256];
	private boolean firstReturn = true;
	private boolean firstPage = true;
	private boolean continueFlag = true;
	private String emptyString = "";
	private String debugLine1;

	private void resetGame() {
		hitPoints[0] = 1000;
		barMaxValues[0] = 1000;
		barMaxValues[1] = 1000;
		barMaxValues[2] = 1000;
		coinCounts[0] = 1;
		playerStats[0] = 0;
		playerStats[1] = 0;
		stage = 0;
		clock[0] = 0;
		clock[1] = 0;
		clock[2] = 0;
		// bonusFlags[0..8] are cleared here, using the same 11..19 offsets that saveGame uses for
		// slots 11..19.
		for (int i = 11; i < 20; i++)
			bonusFlags[i - 11] = 0;
		bonusValues[0] = 0;
		coinCounts[1] = 0;
		coinCounts[3] = 0;
		// With stage 0 and playerStats[1] 0 this gives LEVEL_PRICES[0] + 0 = 20. The bonus is
		// playerStats[1]*2, capped at 10.
		energy[0] = LEVEL_PRICES[stage]
				+ ((playerStats[1] * 2 > 10) ? 10 : (playerStats[1] * 2));
		bonusScores[0] = 4;
		bonusScores[1] = 1;
		highScore = 0;
		fallbackLevel = 0;
		bonusValues[7] = 0;
		bonusValues[8] = 0;
		cursorOne = 0;
		flag = 0;
		firstReturn = true;
		firstPage = true;
		continueFlag = true;
		saveGame();
	}

	private void saveGame() {
		// The byte layout is fixed: slot i of saveData goes to bytes 4i..4i+3. Changing the order
		// or the count breaks records that have already been stored.
		byte[] record = new byte[124];
		saveData[0] = hitPoints[0];
		saveData[1] = barMaxValues[1];
		saveData[2] = coinCounts[0];
		saveData[3] = playerStats[0];
		saveData[4] = clock[0];
		saveData[5] = clock[1];
		saveData[6] = clock[2];
		saveData[7] = coinCounts[3];
		saveData[8] = fallbackLevel;
		saveData[9] = bonusScores[0];
		saveData[10] = bonusScores[1];
		for (int i = 11; i < 20; i++)
			saveData[i] = bonusFlags[i - 11];
		saveData[20] = bonusValues[0];
		saveData[21] = coinCounts[1];
		// Energy is clamped to zero before it is persisted, so a negative value is never written.
		if (energy[0] < 0)
			energy[0] = 0;
		saveData[22] = energy[0];
		saveData[23] = highScore;
		saveData[24] = bonusValues[7];
		saveData[25] = bonusValues[8];
		saveData[26] = playerStats[1];
		saveData[27] = 0;
		if (firstReturn)
			saveData[27] = 1;
		saveData[28] = 0;
		if (firstPage)
			saveData[28] = 1;
		saveData[29] = 0;
		if (continueFlag)
			saveData[29] = 1;
		saveData[30] = flag;
		for (int i = 0; i < 31; i++)
			writeInt(4 * i, record, saveData[i]);
		try {
			// The store is opened with create=false and record 1 is overwritten. If the store or
			// the record does not exist yet, the exception is swallowed and nothing is saved.
			RecordStore store = RecordStore.openRecordStore("dataHulk", false);
			store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	protected void clearSave() {
		try {
			if (recordStore == null) {
				recordStore = RecordStore.openRecordStore("dataHulk", false);
			}
			recordStore.deleteRecord(1);
		} catch (Exception ex) {
		}
	}

	private void spawnEnemy(int unit) {
		int kind = unitTypes[unit] - 31;
		int[] params = new int[2];
		// Type 39 is stored as 38. kind has already been computed from the original 39, so it
		// stays 8 for the health lookup below.
		if (unitTypes[unit] == 39)
			unitTypes[unit]--;
		if (mode == 10) {
			params[0] = stage;
			params[1] = playerStats[1];
		} else {
			// Outside mode 10, a fallbackLevel above 8 selects health column 8 instead of the
			// current stage.
			if (fallbackLevel > 8)
				params[0] = 8;
			else
				params[0] = stage;
			params[1] = 0;
		}
		animFrames3[unit] = 0;
		switch (unitTypes[unit]) {
		case 10:
			posX[unit] = levelTimes[stage % 9] / 2;
			posY[unit] = 124;
			actions[unit] = 10;
			carLife[unit] = 0;
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 30;
			animFrames[unit] = 0;
			facings[unit] = 1;
			unitFlags[unit] = 0;
			break;
		case 20:
			posX[unit] = 60;
			posY[unit] = 134;
			actions[unit] = 951;
			carLife[unit] = 10;
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 30;
			animFrames[unit] = 0;
			facings[unit] = 1;
			unitFlags[unit] = 0;
			hitPoints[unit] = enemyHealthTable[7][0] + params[1] * enemyHealthTable[7][0] / 3;
			break;
		case 23:
			offsets[13] = -60;
			posX[unit] = scrollOffset + offsets[13];
			posY[unit] = 134;
			actions[unit] = 900;
			carLife[unit] = 10;
			enemyDir[unit] = 1;
			carDelay[unit] = 30;
			edgeLimits[unit] = 40;
			animFrames[unit] = 0;
			facings[unit] = 1;
			unitFlags[unit] = 0;
			hitPoints[unit] = enemyHealthTable[7][1] + params[1] * enemyHealthTable[7][1] / 2;
			break;
		case 25:
			bonusTimer = 0;
			targetIndex = -1;
			baseX = posX[0];
			if (posX[0] > 1010)
				bonusTimer = 1;
			else if (posX[0] < 1010)
				bonusTimer = 2;
			posX[unit] = 1010;
			posY[unit] = -2;
			actions[unit] = 930;
			carLife[unit] = 10;
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 16;
			animFrames[unit] = 0;
			facings[unit] = 1;
			unitFlags[unit] = 0;
			hitPoints[unit] = enemyHealthTable[7][2] + params[1] * enemyHealthTable[7][2] / 3;
			break;
		case 31:
		case 32:
		case 33:
			posX[unit] = posX[0] + 70 - randomInt(0, 30);
			posY[unit] = 144 - randomInt(0, 40);
			actions[unit] = 12;
			carLife[unit] = randomInt(0, 10);
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 13;
			animFrames[unit] = 0;
			facings[unit] = 1;
			unitFlags[unit] = 0;
			hitPoints[unit] = enemyHealthTable[kind][params[0]] + params[1] * enemyHealthTable[kind][5];
			break;
		case 34:
		case 35:
		case 36:
			posX[unit] = posX[0] + 70 - randomInt(0, 30);
			posY[unit] = 144 - randomInt(0, 40);
			actions[unit] = 12;
			carLife[unit] = randomInt(0, 10);
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 16;
			animFrames[unit] = 0;
			facings[unit] = 1;
			unitFlags[unit] = 0;
			hitPoints[unit] = enemyHealthTable[kind][params[0]] + params[1] * enemyHealthTable[kind][5];
			break;
		case 37:
		case 38:
		case 39:
			posX[unit] = posX[0] + 70 - randomInt(0, 30);
			posY[unit] = 144 - randomInt(0, 40);
			actions[unit] = 12;
			carLife[unit] = randomInt(0, 10);
			enemyDir[unit] = 1;
			carDelay[unit] = 0;
			edgeLimits[unit] = 16;
			animFrames[unit] = 0;
			facings[unit] = 1;
			unitFlags[unit] = 0;
			hitPoints[unit] = enemyHealthTable[6][params[0]] + params[1] * enemyHealthTable[6][5];
			break;
		default:
			posX[unit] = -1;
			posY[unit] = -1;
			actions[unit] = -1;
			carLife[unit] = -1;
			enemyDir[unit] = -1;
			carDelay[unit] = -1;
			edgeLimits[unit] = -1;
			animFrames[unit] = -1;
			facings[unit] = -1;
			unitFlags[unit] = -1;
			break;
		}
		// A negative result, for example from int overflow in the health scaling, is replaced by
		// 30000.
		if (hitPoints[unit] < 0)
			hitPoints[unit] = 30000;
	}

	private int pickEnemyType() {
		int active = 0;
		int unusedCount = 0;
		int total = 0;
		for (int id = 1; id < entityCount; id++) {
			if (unitTypes[id] != 0)
				active++;
		}
		// In these modes no new enemy type is picked while the active count exceeds energy[0]. A
		// return of 0 means no spawn.
		if ((mode == 10 && stage % 3 != 2) || mode == 20) {
			if (energy[0] < active)
				return 0;
		}
		int divisor;
		if (mode == 20) {
			divisor = 5 - fallbackLevel;
			for (int k = 0; k < 9; k++) {
				weights[k] = 0;
				weights[k] = altSpawnWeights[stage][k];
			}
		} else {
			divisor = 5 - playerStats[1];
			for (int k = 0; k < 9; k++) {
				weights[k] = 0;
				weights[k] = spawnWeights[stage][k];
			}
		}
		for (int k = 0; k < 9; k++) {
			// A higher divisor (fewer stats or levels) thins out the harder types. Any weight that
			// was positive is floored at 1 after division so it can still be rolled. For example,
			// weight 3 divided by divisor 5 gives 0, which is raised to 1.
			if (weights[k] > 0 && divisor > 1) {
				if (stage < 3 && k > 0)
					weights[k] /= divisor;
				else if (k > stage)
					weights[k] /= divisor;
				if (weights[k] < 1)
					weights[k] = 1;
			}
			total += weights[k];
		}
		int cumulative = 0;
		// total must be positive, or randomInt divides by zero. This requires at least one
		// non-zero weight in the stage's row.
		int roll = randomInt(0, total);
		for (int idx = 0; idx < 9; idx++) {
			cumulative += weights[idx];
			if (roll < cumulative) {
				if (mode == 20) {
					// Index 6 or above is folded back by 6, so early stages in mode 20 reuse types
					// 31..33.
					if (stage < 3 && idx >= 6)
						idx -= 6;
				} else if (stage > 5 && idx >= 0 && idx <= 2) {
					idx += 3;
				}
				return 31 + idx;
			}
		}
		// Only reached when the roll misses every bucket. The result is the type whose index
		// equals the stage.
		return 31 + stage;
	}

	private void computeStats() {
		animFrames2[10] = 0;
		animFrames2[3] = bonusFlags[3] * 10 + 40;
		animFrames2[4] = bonusFlags[4] * 12 + 60;
		animFrames2[5] = bonusFlags[5] * 25 + 80;
		animFrames2[6] = bonusFlags[6] * 15 + 30;
		animFrames2[7] = bonusFlags[7] * 25 + 35;
		animFrames2[8] = coinCounts[0] * 2 + 10;
		animFrames2[9] = animFrames2[4] / 2;
		for (int index = 0; index < 11; index++) {
			System.out.println("hulk_power" + index + "=" + animFrames2[index]);
		}
		for (int index = 3; index < 7; index++)
			animFrames2[10] += animFrames2[index];
		bonusFlags[9] = 1;
		bonusFlags[8] = 0;
		bonusFlags[9] = 1;
		// bonusFlags[8] ends up as the sum of flags 1..7, and bonusFlags[9] is used as the loop
		// counter, ending at 8.
		while (bonusFlags[9] < 8) {
			bonusFlags[8] += bonusFlags[bonusFlags[9]];
			bonusFlags[9]++;
		}
	}

	private void updateLimits() {
		if (coinCounts[0] < 50)
			coinCounts[2] = levelThresholds[coinCounts[0] - 1];
		else
			coinCounts[2] = 9999;
		barMaxValues[0] = 1000 + bonusFlags[1] * 200;
		barMaxValues[2] = 1000 + bonusFlags[2] * 200;
		computeStats();
	}

	// Breaks text into '&'-separated lines that fit maxWidth, padding the last
	// page with blank lines; returns the number of non-empty lines.
	private int wrapText(String text, boolean indent, int maxWidth) {
		int lineCount = 0;
		int charIndex = -1;
		int spare = 0;
		int lineWidth = maxWidth;
		int maxLines = 7;
		int forced = 0;
		String tmpA = "";
		String tmpB = "";
		// Screen state 16 pages by 5 lines instead of 7.
		if (screenState == 16)
			maxLines = 5;
		String line;
		if (indent)
			line = "  " + text + " ";
		else
			line = text + " ";
		emptyString = "";
		do {
			int lineIdx = 0;
			while (lineIdx < maxLines) {
				String segment = "";
				while (true) {
					int prev = charIndex;
					charIndex++;
					// The text needs a trailing '&'. Otherwise charIndex runs past the end and
					// substring throws.
					String ch = line.substring(charIndex, charIndex + 1);
					if (ch.equals("&")) {
						tmpB = null;
						forced = 1;
						break;
					}
					if (smallFont.stringWidth(segment + ch) > lineWidth) {
						// The character that does not fit is given back so that it starts the next
						// line.
						charIndex = prev;
						tmpB = null;
						break;
					}
					segment = segment + ch;
					tmpB = null;
				}
				if (!segment.equals(""))
					lineCount++;
				emptyString = emptyString + segment + "&";
				tmpB = null;
				if (forced == 0) {
					lineIdx++;
					continue;
				}
				// Blank lines are added so the page count stays a whole multiple of maxLines. For
				// example, 9 lines at 7 per page add 5 lines.
				for (int k = 0; k < maxLines - lineCount % maxLines; k++)
					emptyString += " &";
				break;
			}
		} while (forced == 0);
		return lineCount;
	}

	private void stopSound() {
		try {
			if (currentSound != -1 && sounds[currentSound] != null) {
				// Sound 6 is the MIDI player, which is never stopped here.
				if (currentSound != 6)
					sounds[currentSound].stop();
			}
		} catch (Exception ex) {
		}
		currentSound = -1;
	}

	private void playSound(int soundIndex) {
		// The cooldown is reset unless the current sound is 5, or the request is for sound 1.
		if (currentSound != 5 && soundIndex >= 0 && soundIndex != 1)
			cooldown = 0;
		if (bonusScores[1] == 0 || soundIndex < 0 || cooldown > 0) {
			debugLine1 = "AAA";
			return;
		}
		// Sound 1 does not restart over sounds 1 or 5 while their state is 0.
		if (((soundIndex == 6) || (sounds[soundIndex] != null))
				&& (soundIndex != 1 || ((currentSound != 1) && (currentSound != 5)) || (sounds[currentSound]
						.getState() != 0))) {
			stopSound();
			currentSound = soundIndex;
			try {
				if (soundIndex == 6) {
					debugLine1 = "HAHA";
					System.out.println("######");
					// Music starts only when the player is in state 300 (PREFETCHED). The null
					// test comes after getState, so it only matters once musicPlayer exists.
					if (!((musicPlayer.getState() != 300) || (musicPlayer == null))) {
						musicPlayer.start();
					}
				} else {
					debugLine1 = "CCC";
					sounds[soundIndex].play(1);
				}
			} catch (Exception ex) {
			}
		} else {
			debugLine1 = "BBB";
		}
	}

	private int randomInt(int min, int max) {
		// The result lies in [min, max). max must exceed min, or the modulo divides by zero.
		// Math.abs(Integer.MIN_VALUE) stays negative, so on that one draw the result can fall
		// below min.
		return Math.abs(random.nextInt()) % (max - min) + min;
	}

	/**
	 * Returns sin(angle) times 100 for angle in 0..360. For example, 30 maps to table[30] = 500,
	 * giving 50, and 210 maps to -50. Angles outside that range fold to an index outside 0..90 and
	 * return 0.
	 */
	private int sinScaled(int angle) {
		int[] table = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191,
				208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391,
				407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574,
				588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731,
				743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
				866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946,
				951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993,
				995, 996, 998, 999, 999, 1000, 1000 };
		int quadrant;
		if (angle < 91)
			quadrant = 0;
		else if (angle < 181) {
			quadrant = 1;
			angle = 180 - angle;
		} else if (angle < 271) {
			quadrant = 2;
			angle -= 180;
		} else {
			quadrant = 3;
			angle = 360 - angle;
		}
		if (angle >= 0 && angle <= 90) {
			if (quadrant < 2)
				return table[angle] / 10;
			else
				return -(table[angle] / 10);
		} else
			return 0;
	}

	/**
	 * Big-endian decode that matches writeInt. The save record stores 31 such ints at offsets 4*i,
	 * which makes it 124 bytes long.
	 */
	private int readInt(int offset, byte[] data) {
		return (data[0 + offset] & 0xff) << 24
				| (data[1 + offset] & 0xff) << 16
				| (data[2 + offset] & 0xff) << 8 | data[3 + offset] & 0xff;
	}

	private void writeInt(int offset, byte[] data, int value) {
		data[0 + offset] = (byte) (value >> 24 & 0xff);
		data[1 + offset] = (byte) (value >> 16 & 0xff);
		data[2 + offset] = (byte) (value >> 8 & 0xff);
		data[3 + offset] = (byte) (value >> 0 & 0xff);
	}

	private void loadSound(int soundIndex) {
		// The resource is read for exactly checkCodes[soundIndex] bytes. If the file is shorter,
		// read returns -1, and the byte 0xFF is stored for each missing position.
		int length = checkCodes[soundIndex];
		try {
			InputStream resourceAsStream;
			if (soundIndex == 6) {
				resourceAsStream = getClass().getResourceAsStream(
						"/" + soundIndex + ".mid");
				musicPlayer = Manager.createPlayer(resourceAsStream, "audio/midi");
				musicPlayer.prefetch();
			} else {
				resourceAsStream = getClass().getResourceAsStream(
						"/" + soundIndex + ".wav");
			}
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++)
				data[i] = (byte) resourceAsStream.read();
			resourceAsStream.close();
			if (soundIndex != 6) {
				sounds[soundIndex] = new Sound(data, 5);
				sounds[soundIndex].init(data, 5);
			}
			return;
		} catch (Exception ex) {
		}
	}

	// Creates an image from raw bytes and advances the loading counter.
	private Image loadImage(byte[] data, int length) throws Exception {
		try {
			fadeCounter++;
			repaint();
			return Image.createImage(data, 0, length);
		} catch (Exception ex) {
			return null;
		}
	}

	private byte channelByte(int color, int channel) {
		switch (channel) {
		default:
			return 0;
		case 0:
			return (byte) ((color & 0xff0000) >> 16);
		case 1:
			return (byte) ((color & 0xff00) >> 8);
		case 2:
			return (byte) (color & 0xff);
		}
	}

	// Replaces palette colours in the PNG's PLTE chunk and rewrites the chunk CRC.
	private Image recolorImage(byte[] data, int length, int[] fromColors,
			int[] toColors) throws Exception {
		int chunkStart = 0;
		int unusedA = 0;
		int unusedB = 0;
		int unusedC = 0;
		int unusedD = 0;
		int unusedE = 0;
		long unusedF = 0L;
		// The colour-type byte must be 3 (indexed colour). Otherwise the image has no palette to
		// rewrite and null is returned. dataStart is 25, the colour-type offset in a standard PNG
		// header.
		if (data[dataStart] != 3)
			return null;
		for (int scan = dataStart; scan < data.length; scan++) {
			// The bytes 80, 76, 84, 69 spell "PLTE" in ASCII. If they are never found, chunkStart
			// stays 0 and the chunk length comes from data[-1], which throws.
			if (data[scan] == 80 && data[scan + 1] == 76 && data[scan + 2] == 84
					&& data[scan + 3] == 69) {
				chunkStart = scan;
				break;
			}
		}
		// The chunk length is read from the single low byte before "PLTE". That byte is
		// sign-extended, so a palette of 128 or more bytes gives a negative or wrong length.
		// Adding 4 makes the copy cover the type tag plus the palette, which is exactly what the
		// CRC covers.
		int chunkLen = 4 + data[chunkStart - 1];
		byte[] chunk = new byte[chunkLen];
		for (int k = 0; k < chunk.length; k++)
			chunk[k] = data[chunkStart + k];
		// Palette entries are RGB triples that start right after the 4-byte type tag. Each
		// matching entry is changed both in data and in the copy that the CRC is computed over.
		for (int m = chunkStart + 4; m < chunkStart + chunkLen; m += 3) {
			for (int colorIdx = 0; colorIdx < fromColors.length; colorIdx++) {
				if (data[m] == channelByte(fromColors[colorIdx], 0)
						&& data[m + 1] == channelByte(fromColors[colorIdx], 1)
						&& data[m + 2] == channelByte(fromColors[colorIdx], 2)) {
					int offset = m - chunkStart;
					byte newR = channelByte(toColors[colorIdx], 0);
					byte newG = channelByte(toColors[colorIdx], 1);
					byte newB = channelByte(toColors[colorIdx], 2);
					chunk[offset] = newR;
					data[chunkStart + offset] = newR;
					chunk[offset + 1] = newG;
					data[chunkStart + offset + 1] = newG;
					chunk[offset + 2] = newB;
					data[chunkStart + offset + 2] = newB;
					// Pushing the index past the end stops the search at the first matching source
					// colour, so a later duplicate in fromColors never overrides it.
					colorIdx = fromColors.length + 1;
				}
			}
		}
		// The CRC is stored big-endian directly after the chunk data. If the palette is changed
		// without it, the PNG decoder can reject the image.
		int crcPos = chunkStart + chunkLen;
		long crc = crc32(chunk, chunk.length);
		data[crcPos] = (byte) (int) ((crc & 0xff000000L) >> 24);
		data[crcPos + 1] = (byte) (int) ((crc & 0xff0000L) >> 16);
		data[crcPos + 2] = (byte) (int) ((crc & 0xff00L) >> 8);
		data[crcPos + 3] = (byte) (int) (crc & 0xffL);
		fadeCounter++;
		fadeLevel++;
		repaint();
		return Image.createImage(data, 0, length);
	}

	// CRC-32 over the first length bytes; the lookup table is built on first use.
	private long crc32(byte[] data, int length) {
		if (crcReady == 0) {
			for (int n = 0; n < 256; n++) {
				long value = n;
				for (int bit = 0; bit < 8; bit++) {
					if ((int) (value & 1L) != 0)
						value = 0xedb88320L ^ value >> 1;
					else
						value >>= 1;
				}
				crcTable[n] = value;
			}
			crcReady = 1;
		}
		long crc = 0xffffffffL;
		for (int i = 0; i < length; i++)
			crc = crcTable[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
		return crc ^ 0xffffffffL;
	}
}
