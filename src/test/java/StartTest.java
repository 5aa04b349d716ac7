/*
 * Checks the start-up screens that launch recorded, that every image pack is loaded and that the
 * text table is filled. It also checks that recolouring swaps palette colours, once on a loaded
 * sprite and once on a 1x1 indexed PNG built in memory. That PNG has a 50-colour palette and one
 * pixel of index 49, and goes to the private recolorImage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: logo, loading screen while the packs load, then the title. */
public class StartTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void logoThenLoadingThenTitle() throws Exception {
        // launch adds a screen only when it differs from the last one recorded, so each entry is a
        // distinct step.
        assertEquals(Arrays.asList(99, 0, 1), startScreens);
        assertNotNull("the scenery buffer is made once the packs are loaded", field("backBuffer"));
        assertEquals("按任意键开始", GameScreen.textTable[56]);
        for (String pack : new String[] {"spriteImages", "badgeSprites", "cursorImagesB", "fontImages", "frameImages"}) {
            for (Image image : (Image[]) field(pack)) {
                assertNotNull(pack, image);
            }
        }
        frames(5);
        assertEquals(1, state());
    }

    @Test
    public void textsComeFromLangChWithTheCodesOverrides() {
        assertEquals("开始游戏", GameScreen.textTable[0]);
        assertEquals("自焚", GameScreen.textTable[21]);
        assertEquals("生命提高", GameScreen.textTable[30]);
        assertNotNull(GameScreen.textTable[106]);
    }

    @Test
    public void recolouredCopiesSwapThePaletteColours() {
        Image[] sprites = (Image[]) field("spriteImages");
        // Pixel (5, 5) of sprite 0 is compared with its recoloured copy at index 19, which must be
        // a separate image.
        int[] plain = new int[1], flash = new int[1];
        sprites[0].getRGB(plain, 0, 1, 5, 5, 1, 1);
        sprites[19].getRGB(flash, 0, 1, 5, 5, 1, 1);
        assertEquals(0xE29F9F, plain[0] & 0xffffff);
        assertEquals(0xFFACAC, flash[0] & 0xffffff);
        assertNotSame(sprites[0], sprites[19]);
    }

    @Test
    public void aPaletteOfFiftyColoursIsRecoloured() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        // IHDR: width 1, height 1, bit depth 8, colour type 3 (palette), then default compression,
        // filter and interlace.
        chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 3, 0, 0, 0});
        byte[] palette = new byte[50 * 3];
        // Entry k holds bytes 3k, 3k+1 and 3k+2, so entry 49 is 147, 148, 149. That is 0x939495,
        // the colour passed in to be replaced.
        for (int i = 0; i < palette.length; i++) {
            palette[i] = (byte) i;
        }
        chunk(out, "PLTE", palette);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        // One scanline: filter byte 0 (none), then palette index 49 for the single pixel.
        deflater.write(new byte[] {0, 49});
        deflater.close();
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] data = png.toByteArray();
        Method recolor = GameScreen.class.getDeclaredMethod("recolorImage", byte[].class, int.class, int[].class, int[].class);
        recolor.setAccessible(true);
        Image image = (Image) recolor.invoke(game, data, data.length, new int[] {0x939495}, new int[] {0x123456});
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals("palette entry 49 swapped", 0x123456, pixel[0] & 0xffffff);
    }

    /** Writes one PNG chunk: length, type, body and the CRC of type and body. */
    static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        // The CRC covers type and body but not the length, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
