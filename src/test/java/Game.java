import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Flipper once per test JVM in MicroEmulator's headless mode, through startApp as the phone does, and
 * plays it as a person would. The emulator paints on every repaint(); keys and the tests' own paints go
 * through Display.callSerially, on the emulator's event thread, as its own key events and paints do.
 */
final class Game
{
	static Flipper flipper;
	static Displayable splash;

	static Flipper start()
	{
		// Only the first call starts the emulator. Later calls in the same JVM return the same
		// game in whatever state it was left.
		if (flipper == null)
		{
			Headless.main(new String[] { "--usesystemclassloader", "Flipper" });
			// The first screen shown once Flipper is the current MIDlet is kept as the splash.
			waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Flipper && current() != null);
			flipper = (Flipper) MIDletBridge.getCurrentMIDlet();
			splash = current();
			// Returns only once the menu canvas is current.
			waitUntil(() -> current() == flipper.menuCanvas);
		}
		return flipper;
	}

	/** The main menu with no level completed, as the game leaves it after its last level. */
	static Flipper mainMenu()
	{
		start();
		// returnToMenu runs only after state has left 10, the state StartTest sees at start.
		waitUntil(() -> flipper.state != 10);
		// All scores at 0 means no level counts as completed. High Score shows such a level as
		// "-".
		Arrays.fill(flipper.highScores, 0);
		run(flipper::returnToMenu);
		return flipper;
	}

	static Displayable current()
	{
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Presses a key on the current canvas and waits for the timer to act on it. */
	static void press(int keyCode)
	{
		// Keys are delivered on the event thread, as the emulator's own key events are.
		run(() -> keyPressed(keyCode));
		// A key counts as handled only when no action is pending and no flip is animating, so the
		// next press or assertion sees its effect.
		waitUntil(() -> flipper.actionPending == 0 && flipper.flipping == 0);
	}

	static void keyPressed(int keyCode)
	{
		if (current() == flipper.levelCanvas)
		{
			flipper.levelCanvas.keyPressed(keyCode);
		}
		else
		{
			flipper.menuCanvas.keyPressed(keyCode);
		}
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
	static void pressAction(int action, int times)
	{
		for (int i = 0; i < times; i++)
		{
			// Each canvas maps game actions to its own key codes.
			press(((Canvas) current()).getKeyCode(action));
		}
	}

	/** Chooses entry 1 to 6 of the main menu, or 0 to 2 of the in-game menu, with Down and 5. */
	static void choose(int entry)
	{
		// The loop has no limit of its own, so entry must be one the cursor reaches by pressing
		// Down.
		while (flipper.menuIndex != entry)
		{
			pressAction(Canvas.DOWN, 1);
		}
		press(Canvas.KEY_NUM5);
	}

	/** Chooses an entry that leads to the board (New Game, Resume, Restart), and waits for the board. */
	static void chooseToBoard(int entry)
	{
		choose(entry);
		waitUntil(() -> current() == flipper.levelCanvas);
	}

	/** Plays level 1 to its end: its solution is one flip at the centre of its 3x3 blocks. */
	static void solveLevelOne()
	{
		pressAction(Canvas.DOWN, 1);
		pressAction(Canvas.RIGHT, 1);
		press(Canvas.KEY_NUM5);
		waitUntil(() -> flipper.levelState == 3);
	}

	/** Asserts that the current board is the level as page3.txt holds it. */
	static void assertBoardHoldsLevel(int level)
	{
		// Line level of page3.txt, counted from 0, holds one digit per cell, row by row. For
		// example, character 25 is row 2, column 3.
		String line = new BufferedReader(new InputStreamReader(Game.class.getResourceAsStream("/page3.txt"))).lines().skip(level).findFirst().get();
		int blocks = 0;
		for (int cell = 0; cell < 121; cell++)
		{
			int value = flipper.board[level][cell / 11][cell % 11];
			// any face but the square one shows as 2
			Assert.assertEquals(line.charAt(cell) - '0', Math.min(value, 2));
			blocks += (value != 0) ? 1 : 0;
		}
		// blockCount must equal the number of non-empty cells.
		Assert.assertEquals(blocks, flipper.blockCount);
	}

	static int[][] copyBoard(int level)
	{
		int[][] copy = new int[11][];
		for (int row = 0; row < 11; row++)
		{
			// Rows are cloned so later flips leave the copy as it was.
			copy[row] = flipper.board[level][row].clone();
		}
		return copy;
	}

	/** The strings that the current canvas draws. */
	static String screen()
	{
		StringBuffer text = new StringBuffer();
		// Only drawString is recorded, one string per line, so the text reads like "Moves Made:
		// 1\n". Other drawing is dropped.
		Graphics recorder = new Graphics()
		{
			public void drawString(String string, int x, int y, int anchor)
			{
				text.append(string).append('\n');
			}

			public void drawImage(Image image, int x, int y, int anchor)
			{
			}

			public void drawRect(int x, int y, int width, int height)
			{
			}

			public void fillRect(int x, int y, int width, int height)
			{
			}

			public void drawLine(int x1, int y1, int x2, int y2)
			{
			}

			public void setClip(int x, int y, int width, int height)
			{
			}

			public void setColor(int rgb)
			{
			}

			public void setFont(Font font)
			{
			}
		};
		run(() ->
		{
			if (current() == flipper.levelCanvas)
			{
				flipper.levelCanvas.paint(recorder);
			}
			else
			{
				flipper.menuCanvas.paint(recorder);
			}
		});
		return text.toString();
	}

	static void run(Runnable action)
	{
		CountDownLatch done = new CountDownLatch(1);
		// The latch counts down in finally, so an action that throws still ends the wait.
		Display.getDisplay(flipper).callSerially(() ->
		{
			try
			{
				action.run();
			}
			finally
			{
				done.countDown();
			}
		});
		// Polling instead of await puts the wait under waitUntil's 10 second limit.
		waitUntil(() -> done.getCount() == 0);
	}

	static void waitUntil(BooleanSupplier condition)
	{
		// After 10 seconds, polling every 10 ms, the test fails instead of hanging.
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
