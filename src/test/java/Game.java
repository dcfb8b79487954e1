import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Flipper once per test JVM in MicroEmulator's headless mode, through startApp as the phone does,
 * and plays it as a person would, with keys to the current canvas. The emulator paints on every repaint().
 */
final class Game
{
	static Flipper flipper;
	static Displayable splash;

	static Flipper start()
	{
		if (flipper == null)
		{
			Headless.main(new String[] { "--usesystemclassloader", "Flipper" });
			waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Flipper && current() != null);
			flipper = (Flipper) MIDletBridge.getCurrentMIDlet();
			splash = current();
			waitUntil(() -> current() == flipper.menuCanvas);
		}
		return flipper;
	}

	static Displayable current()
	{
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Presses a key on the current canvas and waits for the timer to act on it. */
	static void press(int keyCode)
	{
		if (current() == flipper.levelCanvas)
		{
			flipper.levelCanvas.keyPressed(keyCode);
		}
		else
		{
			flipper.menuCanvas.keyPressed(keyCode);
		}
		waitUntil(() -> flipper.actionPending == 0 && flipper.flipping == 0);
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
	static void pressAction(int action)
	{
		press(((Canvas) current()).getKeyCode(action));
	}

	static void waitUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
