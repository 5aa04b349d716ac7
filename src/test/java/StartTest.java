import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;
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
        int[] plain = new int[1], flash = new int[1];
        sprites[0].getRGB(plain, 0, 1, 5, 5, 1, 1);
        sprites[19].getRGB(flash, 0, 1, 5, 5, 1, 1);
        assertEquals(0xE29F9F, plain[0] & 0xffffff);
        assertEquals(0xFFACAC, flash[0] & 0xffffff);
        assertNotSame(sprites[0], sprites[19]);
    }
}
