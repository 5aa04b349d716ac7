import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
extends FullCanvas
implements Runnable
{
	static final Font smallFont = Font.getFont(0, 0, 8);
	private int[] titleColorsA = {5773901};
	private int[] titleColorsB = {15658734};
	private int[] fadeColorsA = {12037120, 10655744, 8288001};
	private int[] fadeColorsB = {31671, 28066, 21887};
	private int[] fadeColorsC = {1919587, 1919587, 1919587};
	private int[] buttonColors = {46847, 2415615, 9624575, 16777215};
	private int[] flameColors = {14371072, 16739584, 16749056, 16767915};
	private int[] shadowColorsA = {0, 16768220, 14851999};
	private int[] shadowColorsB = {16755884, 16755884, 16755884};
	private static final int[] logoColorsA = {0, 6169344, 10967296};
	private static final int[] logoColorsB = {12956185, 13478471, 13421899};
	private static final int[] logoColorsC = {16245835, 16768121, 16711549};
	private static final int[] flagMask = {1573121};
	private static final int[] highlightColors = {16052978};
	private static final int[] scoreColorsA = {16503466, 16431997, 14061901};
	private static final int[] scoreColorsB = {11971323, 9403898, 6376918};
	private static final int[] scoreColorsC = {16754372, 16742565, 15741810};
	private static final int[] cursorColorsA = {8684676, 11250603, 13487565};
	private static final int[] cursorColorsB = {30285, 10682731, 14549392};
	private static final int[] cursorColorsC = {6518272, 9020161, 12246529};
	private static final int[] menuColors = {16729610, 16742400, 16748810, 16765253, 16777036, 37631, 56319, 11790076};
	private static final int[] menuEdgeColors = {354529, 2463229, 4381183, 4381183, 4381183, 16729610, 16748810, 16765253};
	private int level = 0;
	private Image backBuffer = null;
	private Image backgroundImage = null;
	private Image logoImage = null;
	private Image[] hudImages = new Image[5];
	private Image[] bubbleImages = new Image[5];
	private Image[] buttonImages = new Image[3];
	private Image[] flameImages = new Image[10];
	private Image cursorImage2 = null;
	private Image[] flagImages = new Image[4];
	private Image[] cloudImages = new Image[16];
	private Image[] spriteImages = new Image[38];
	private Image[] badgeSprites = new Image[15];
	private Image[] cursorImagesB = new Image[15];
	private Image[] fontImages = new Image[27];
	private Image[] frameImages = new Image[9];
	private int fadeCounter = 0;
	private int bufferHeight = 0;
	private int[] buttonStates = new int[8];
	private String currentText2 = "";
	protected static final int TILE_SIZE = 7;
	protected static final int SAVE_FORMAT = 13;
	protected static String[] textTable = new String[107];
	private String[] langNames;
	protected static final String[] langFilePaths = {"/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr"};
	protected int[] availableLangs;
	protected int availableLangCount;
	
	private void loadImages()
	{
		// Each sound load bumps the progress counter and requests a repaint; the short sleep gives
		// the paint thread a chance to show it.
		for (int i = 0; i < 7; i++)
		{
			loadSound(i);
			this.fadeCounter += 1;
			repaint();
			try
			{
				Thread.sleep(10L);
			}
			catch (Exception localException1) {}
		}
		try
		{
			int i = 0;
			byte[] arrayOfByte1 = null;
			int i2 = 0;
			byte[] arrayOfByte2 = null;
			// each entry in the packs is a 4-byte big-endian length followed by the image data
			byte[] arrayOfByte3 = new byte[4];
			int n = 0;
			// Each pack is read strictly in order, so the loop counts below must match the number
			// of entries stored in each file; reading too few or too many shifts every later
			// image.
			InputStream localInputStream2 = getClass().getResourceAsStream("/hulk.yu");
			InputStream localInputStream3 = getClass().getResourceAsStream("/enemy.yu");

			InputStream localInputStream4 = getClass().getResourceAsStream("/ect.hu");

			for (i = 0; i < 19; i++)
			{
				// The payload is read one byte at a time into a buffer sized by the length just
				// decoded.
				localInputStream2.read(arrayOfByte3);
				n = readInt(arrayOfByte3, 0);
				arrayOfByte1 = new byte[n];
				for (i2 = 0; i2 < n; i2++) {
					arrayOfByte1[i2] = ((byte)localInputStream2.read());
				}
				// 19 entries fill all 38 sprite slots: slot i holds the image as stored and slot
				// 19 + i its recoloured form.
				this.spriteImages[i] = loadImage(arrayOfByte1, n);
				this.spriteImages[(19 + i)] = recolorImage(arrayOfByte1, n, this.shadowColorsA, this.shadowColorsB);
			}
			// The enemy pack is split by position: entries 0-2 go to the HUD, 3-6 to bubbles, 7-8
			// to buttons, 9-13 to badges, 14-18 to cursors and 19-27 to font glyphs.
			for (i = 0; i < 28; i++)
			{
				localInputStream3.read(arrayOfByte3);
				n = readInt(arrayOfByte3, 0);
				
				System.out.println(new StringBuffer().append("i=").append(i).toString());
				arrayOfByte1 = new byte[n];

				// a second copy is needed for entries that get two recoloured variants
				if (i < 3 || i > 8) {
					arrayOfByte2 = new byte[n];
				}

				for (i2 = 0; i2 < n; i2++) {
					arrayOfByte1[i2] = ((byte)localInputStream3.read());
				}
				if (i < 3)
				{
					this.hudImages[i] = loadImage(arrayOfByte1, n);
					if (i == 0)
					{
						// The copy is taken before either recolour so each of the two variants
						// starts from the bytes as read.
						System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
						this.hudImages[3] = recolorImage(arrayOfByte2, n, logoColorsA, logoColorsB);
						this.hudImages[4] = recolorImage(arrayOfByte1, n, logoColorsA, logoColorsC);
					}
				}
				else if (i < 7)
				{
					this.bubbleImages[(i - 3)] = loadImage(arrayOfByte1, n);
					if (i == 3) {
						this.bubbleImages[4] = recolorImage(arrayOfByte1, n, flagMask, highlightColors);
					}
				}
				else if (i < 9)
				{
					this.buttonImages[(i - 7)] = loadImage(arrayOfByte1, n);
					if (i == 7) {
						this.buttonImages[2] = recolorImage(arrayOfByte1, n, this.titleColorsA, this.titleColorsB);
					}
				}
				else if (i < 14)
				{
					// Badge slots come in three bands of five: 0-4 recoloured with the C palette,
					// 5-9 as stored, 10-14 recoloured with the B palette. Entry 9 lands in slots
					// 0, 5 and 10.
					this.badgeSprites[(5 + i - 9)] = loadImage(arrayOfByte1, n);
					System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
					this.badgeSprites[(i - 9)] = recolorImage(arrayOfByte2, n, cursorColorsA, cursorColorsC);
					this.badgeSprites[(10 + i - 9)] = recolorImage(arrayOfByte1, n, cursorColorsA, cursorColorsB);
				}
				else if (i < 19)
				{
					// Same three-band layout as the badges, offset from entry 14.
					this.cursorImagesB[(5 + i - 14)] = loadImage(arrayOfByte1, n);
					System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
					this.cursorImagesB[(i - 14)] = recolorImage(arrayOfByte2, n, scoreColorsA, scoreColorsB);
					this.cursorImagesB[(10 + i - 14)] = recolorImage(arrayOfByte1, n, scoreColorsA, scoreColorsC);
				}
				else
				{
					// Nine glyph entries fill 27 slots in three bands of nine, so entry 19 lands
					// in slots 0, 9 and 18.
					this.fontImages[(i - 19)] = loadImage(arrayOfByte1, n);
					System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, n);
					this.fontImages[(9 + i - 19)] = recolorImage(arrayOfByte2, n, this.fadeColorsA, this.fadeColorsB);
					this.fontImages[(18 + i - 19)] = recolorImage(arrayOfByte1, n, this.fadeColorsA, this.fadeColorsC);
				}
			}
			localInputStream3.close();
			localInputStream3 = null;
			for (i = 0; i < 39; i++)
			{
				localInputStream4.read(arrayOfByte3);
				n = readInt(arrayOfByte3, 0);
				arrayOfByte1 = new byte[n];

				for (i2 = 0; i2 < n; i2++) {
					arrayOfByte1[i2] = ((byte)localInputStream4.read());
				}
				// The background and logo choice depends on level, so level must be set before
				// this method runs.
				if ((i == 0) || (i == 39)) {
					if (this.level == 4)
					{
						if (i == 39) {
							this.backgroundImage = loadImage(arrayOfByte1, n);
						}
					}
					else if (i == 0) {
						this.backgroundImage = loadImage(arrayOfByte1, n);
					}
				}
				else if ((i >= 17) && (i != 41))
				{
					if (i < 26)
					{
						this.flameImages[(i - 17)] = loadImage(arrayOfByte1, n);
						if (i == 17) {
							this.flameImages[9] = recolorImage(arrayOfByte1, n, this.buttonColors, this.flameColors);
						}
					}
					else if (i == 26)
					{
						this.cursorImage2 = loadImage(arrayOfByte1, n);
					}
					else if (i < 31)
					{
						this.flagImages[(i - 27)] = loadImage(arrayOfByte1, n);
					}
					else if ((i == 31) || (i == 40)) {
						if (this.level == 4)
						{
							if (i == 40) {
								this.logoImage = loadImage(arrayOfByte1, n);
							}
						}
						else if (i == 31) {
							this.logoImage = loadImage(arrayOfByte1, n);
						}
					}
					else if (i < 36)
					{
						// Entries 32 and 33 also get recoloured copies in slots 4 and 5; entries
						// 34 and 35 in slots 6 and 7.
						this.frameImages[(i - 32)] = loadImage(arrayOfByte1, n);
						if (i < 34) {
							this.frameImages[(4 + i - 32)] = recolorImage(arrayOfByte1, n, menuColors, menuEdgeColors);
						} else {
							this.frameImages[(6 + i - 34)] = recolorImage(arrayOfByte1, n, menuColors, menuEdgeColors);
						}
					}
					else if (i < 39) {
						this.frameImages[8] = loadImage(arrayOfByte1, n);
					}
				}
				else if ((this.level == 4) && ((i == 1) || (i == 41)))
				{
					if ((i != 1) && (i == 41)) {
						this.cloudImages[0] = loadImage(arrayOfByte1, n);
					}
				}
				else if (i != 41) {
					// Entries 1 to 16 map to cloud slots 0 to 15.
					this.cloudImages[(i - 1)] = loadImage(arrayOfByte1, n);
				}
			}
			localInputStream4.close();
			localInputStream4 = null;

			// The back buffer is created only after every pack has been read; if any read throws,
			// it stays null.
			this.backBuffer = Image.createImage(360, 84);
			// Cached so drawing code does not need to query the image each frame.
			this.bufferHeight = this.backBuffer.getHeight();
		}
		catch (Exception localException2)
		{
			System.out.println("Load image error!");
		}
	}

	/**
	 * paramInt is a word index, not a byte offset: it reads the four bytes starting at paramInt *
	 * 4 as a big-endian int. Bytes 00 00 01 2C give 300.
	 */
	protected int readInt(byte[] paramArrayOfByte, int paramInt)
	{
		return (paramArrayOfByte[(paramInt * 4 + 0)] & 0xFF) << 24 | (paramArrayOfByte[(paramInt * 4 + 1)] & 0xFF) << 16 | (paramArrayOfByte[(paramInt * 4 + 2)] & 0xFF) << 8 | (paramArrayOfByte[(paramInt * 4 + 3)] & 0xFF) << 0;
	}
	/**
	 * Reads exactly 107 UTF strings in stored order, then overwrites selected slots with entries
	 * from langNames. langNames must hold at least 35 non-null entries before this runs; otherwise
	 * the exception is caught and the remaining slots stay unread.
	 */
	protected void loadTexts()
	{
		InputStream localInputStream = getClass().getResourceAsStream("/lang.ch");
		DataInputStream localDataInputStream = new DataInputStream(localInputStream);
		try
		{
			for (int i = 0; i < 107; i++)
			{
				textTable[i] = localDataInputStream.readUTF();
				if (i == 93) {
					textTable[i] = this.langNames[0];
				}
				if (i == 76) {
					textTable[i] = this.langNames[1];
				}
				if (i == 97) {
					textTable[i] = this.langNames[2];
				}
				if (i == 98) {
					textTable[i] = this.langNames[3];
				}
				if (i == 77) {
					textTable[i] = this.langNames[4];
				}
				if (i == 99) {
					textTable[i] = this.langNames[5];
				}
				if (i == 78) {
					textTable[i] = this.langNames[6];
				}
				if (i == 100) {
					textTable[i] = this.langNames[7];
				}
				if (i == 101) {
					textTable[i] = this.langNames[8];
				}
				if (i == 79) {
					textTable[i] = this.langNames[9];
				}
				if (i == 102) {
					textTable[i] = this.langNames[10];
				}
				if (i == 103) {
					textTable[i] = this.langNames[11];
				}
				if (i == 80) {
					textTable[i] = this.langNames[12];
				}
				if (i == 104) {
					textTable[i] = this.langNames[13];
				}
				if (i == 81) {
					textTable[i] = this.langNames[14];
				}
				if (i == 105) {
					textTable[i] = this.langNames[15];
				}
				if (i == 106) {
					textTable[i] = this.langNames[16];
				}
				if (i == 82) {
					textTable[i] = this.langNames[17];
				}
				if (i == 83) {
					textTable[i] = this.langNames[18];
				}
				if (i == 85) {
					textTable[i] = this.langNames[19];
				}
				if (i == 86) {
					textTable[i] = this.langNames[20];
				}
				if (i == 89) {
					textTable[i] = this.langNames[21];
				}
				if (i == 90) {
					textTable[i] = this.langNames[22];
				}
				if (i == 91) {
					textTable[i] = this.langNames[23];
				}
				if (i == 95) {
					textTable[i] = this.langNames[24];
				}
				if (i == 21) {
					textTable[i] = this.langNames[25];
				}
				if (i == 22) {
					textTable[i] = this.langNames[26];
				}
				if (i == 23) {
					textTable[i] = this.langNames[27];
				}
				if (i == 24) {
					textTable[i] = this.langNames[28];
				}
				if (i == 25) {
					textTable[i] = this.langNames[29];
				}
				if (i == 26) {
					textTable[i] = this.langNames[30];
				}
				if (i == 63) {
					textTable[i] = this.langNames[31];
				}
				if (i == 58) {
					textTable[i] = this.langNames[32];
				}
				if (i == 96) {
					textTable[i] = this.langNames[33];
				}
				if (i == 30) {
					textTable[i] = this.langNames[34];
				}
			}
		}
		catch (Exception localException)
		{
			System.out.println("load text errors!");
		}
	}

	/**
	 * availableLangs must already hold at least five slots. availableLangCount is not reset here,
	 * so a second call appends duplicates.
	 */
	protected void loadAvailableLanguages()
	{
		for (int j = 0; j < 5; j++)
		{
			// a language counts as available if its resource can be read
			try
			{
				getClass().getResourceAsStream(langFilePaths[j]).read();
			}
			catch (Exception localException)
			{
				continue;
			}
			// Indices are kept in langFilePaths order, which the language menu relies on to pick
			// the matching display name.
			this.availableLangs[this.availableLangCount] = j;
			this.availableLangCount += 1;
		}
		// Texts are loaded only after the language scan, so langNames must be ready by then.
		loadTexts();
	}

	private void drawLanguageMenu(Graphics paramGraphics)
	{
		String[] arrayOfString = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais"};

		clearBackground(paramGraphics);
		int y = 15;
		int j = y + 5;
		int k = y + 2;
		int arcSize = 160;
		// Subtraction binds tighter than the shift, so this centres the arc across 240 pixels:
		// (240 - 160) >> 1 = 40.
		int arcX = 240 - arcSize >> 1;
		// Centres the arc vertically in 309 pixels, less the bump height: (309 - 160 - 20) >> 1 =
		// 64.
		int arcY = 309 - arcSize - j >> 1;
		paramGraphics.fillArc(arcX, arcY, arcSize, arcSize, 180, 180);
		paramGraphics.fillRect(arcX - y, arcY + (arcSize >> 1) - y, y << 1, y);
		paramGraphics.fillRect(arcX - y + arcSize, arcY + (arcSize >> 1) - y, y << 1, y);
		paramGraphics.fillArc(arcX + ((arcSize >> 1) - k >> 1) + y, arcY + (arcSize >> 1) - j - y, k, j, 360, 360);
		paramGraphics.fillArc(arcX - y + arcSize - ((arcSize >> 1) - k >> 1) - y, arcY + (arcSize >> 1) - j - y, k, j, 360, 360);
		paramGraphics.fillArc(arcX + y, arcY + y, arcSize - (y << 1), arcSize - (y << 1), 180, 180);
		// Starting y that centres the list vertically, with each row being the default font height
		// plus 2 pixels of spacing.
		int i = 309 - (Font.getFont(0, 0, 0).getHeight() + 2) * this.availableLangCount >> 1;
		paramGraphics.setColor(0);
		paramGraphics.setFont(smallFont);
		for (int m = 0; m < this.availableLangCount; m++) {
			// Every row shares the x that centres the width of "2.Deutsch". The anchor 20 is TOP |
			// LEFT.
			paramGraphics.drawString(new StringBuffer().append("").append(m + 1).append(".").append(arrayOfString[this.availableLangs[m]]).toString(), 240 - Font.getFont(0, 1, 0).stringWidth("2.Deutsch") >> 1, i + m * (Font.getFont(0, 1, 0).getHeight() + 2), 20);
		}
	}
}
