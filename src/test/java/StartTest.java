/*
 * Follows the start from the splash canvas, whose private 128 by 72 image is read by reflection,
 * through the loader's sixteen frames to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashThenLoaderForSixteenFramesThenIntroThenMainMenu() throws Exception
	{
		Flipper game = Game.start();
		assertTrue(Game.splash instanceof SplashCanvas);
		Field image = SplashCanvas.class.getDeclaredField("image");
		image.setAccessible(true);
		Image picture = (Image) image.get(Game.splash);
		assertEquals(128, picture.getWidth());
		assertEquals(72, picture.getHeight());

		assertEquals(10, game.state);
		// State 10 ends once the loader reaches frame 16; in state 9, 5 opens the main menu on
		// entry 1.
		Game.waitUntil(() -> game.state == 9);
		assertEquals(16, game.loaderFrame);

		Game.press(Canvas.KEY_NUM5);
		assertEquals(8, game.state);
		assertEquals(1, game.menuIndex);
	}
}
