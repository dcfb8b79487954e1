/*
 * Drives the main menu and the screens it leads to through the shared Game helper, each test
 * starting from the main menu with all scores cleared. One game object lives for the whole JVM, so
 * whatever a test leaves behind (scores, record store text, sound, a level in progress) is seen by
 * the tests after it, apart from what mainMenu resets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	Flipper game;

	@Before
	public void toMainMenu()
	{
		// mainMenu zeroes highScores and calls returnToMenu, so the cursor is on entry 1 here even
		// though earlier tests played the same game object.
		game = Game.mainMenu();
	}

	@Test
	public void mainMenuCursorWrapsBothWaysAndFiveFireOrTheSoftKeyChooses()
	{
		assertEquals(1, game.menuIndex);
		// Up from entry 1 wraps to 6 and Down from 6 back to 1; keys 2 and 8 move the cursor as Up
		// and Down do, so 2 then 8, 8 goes 1, 6, 1, 2.
		Game.pressAction(Canvas.UP, 1);
		assertEquals(6, game.menuIndex);
		Game.pressAction(Canvas.DOWN, 1);
		assertEquals(1, game.menuIndex);
		Game.press(Canvas.KEY_NUM2);
		assertEquals(6, game.menuIndex);
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM8);
		assertEquals(2, game.menuIndex);

		Game.pressAction(Canvas.FIRE, 1);
		assertEquals(2, game.state);
		// From the screen of entry 2, the soft key -6 returns to the menu (state 8) with the
		// cursor still on 2, so one Down and -6 choose entry 3.
		Game.press(-6);
		assertEquals(8, game.state);
		Game.pressAction(Canvas.DOWN, 1);
		Game.press(-6);
		assertEquals(3, game.state);
	}

	@Test
	public void inGameMenuResumesRestartsAndLeavesToTheMainMenu()
	{
		Game.chooseToBoard(1);
		Game.press(Canvas.KEY_NUM5);
		// The board of level 1 after one flip, to show that Resume keeps it as it was.
		int[][] flipped = Game.copyBoard(0);

		Game.press(-6);
		assertEquals(7, game.state);
		assertEquals(game.menuCanvas, Game.current());
		Game.chooseToBoard(0);
		assertEquals(1, game.moveCount);
		assertTrue(Arrays.deepEquals(flipped, game.board[0]));

		Game.press(-6);
		// Entry 1 of the in-game menu, Restart, reloads level 1 as page3.txt holds it and resets
		// moves and levelState to 0.
		Game.chooseToBoard(1);
		assertEquals(0, game.moveCount);
		assertEquals(0, game.levelState);
		Game.assertBoardHoldsLevel(0);

		Game.press(Canvas.KEY_NUM5);
		Game.press(-6);
		// Entry 2 leaves for the main menu with its cursor back on 1; New Game then still counts
		// the one move made before leaving.
		Game.choose(2);
		Game.waitUntil(() -> game.state == 8);
		assertEquals(1, game.menuIndex);
		Game.chooseToBoard(1);
		assertEquals(1, game.moveCount);
	}

	@Test
	public void instructionsTopScoreAndAboutUsListTheirLinesScrollToTheirEndsAndGoBack()
	{
		assertScrollingScreen(2, "Instructions\n", game.instructionLines[16], 12);
		game.highScores[2] = 14;
		// Only level 3 has a score, 14; the zero scores of the other levels show as "-" under
		// their names.
		assertScrollingScreen(3, "High Score\n", "Level 1\n-\nLevel 2\n-\nLevel 3\n14\nLevel 4\n-\n", 16);
		assertScrollingScreen(5, "About Us\n", "Kim Poe", 12);
	}

	private void assertScrollingScreen(int entry, String title, String lines, int end)
	{
		Game.choose(entry);
		assertEquals(entry, game.state);
		String text = Game.screen();
		assertTrue(text.startsWith(title));
		assertTrue(text.contains(lines));
		// One press past each end checks that scrollOffset stops at end going down and at 0 going
		// up.
		Game.pressAction(Canvas.DOWN, end + 1);
		assertEquals(end, game.scrollOffset);
		Game.pressAction(Canvas.UP, end + 1);
		assertEquals(0, game.scrollOffset);
		Game.press(Canvas.KEY_NUM5);
		assertEquals(8, game.state);
	}

	@Test
	public void scoresSavedInTheRecordStoreAreReadBackAfterARestart()
	{
		// the first start leaves an empty text in the new record store
		assertEquals("", RecordStorage.getText());
		// Twenty scores, each before one of the letters a to s in turn, the last after s: 5 for
		// level 1, 0 for level 2, 12 for level 20.
		String saved = "5a0b0c0d0e0f0g0h0i0j0k0l0m0n0o0p0q0r0s12";
		RecordStorage.saveText(saved);
		// as a new start finds RecordStorage
		RecordStorage.opened = false;
		RecordStorage.text = null;
		// The text saved before the reset comes back after it, and parseHighScores turns it into
		// the twenty scores checked below.
		assertEquals(saved, RecordStorage.getText());
		game.parseHighScores(RecordStorage.getText());
		assertEquals(5, game.highScores[0]);
		assertEquals(0, game.highScores[1]);
		assertEquals(12, game.highScores[19]);
	}

	@Test
	public void soundEntryTogglesSoundBothWays()
	{
		assertEquals(1, game.soundOn);
		// Entry 4 toggles soundOn without leaving the menu, and the cursor stays on it, so a plain
		// 5 chooses it again.
		Game.choose(4);
		assertEquals(0, game.soundOn);
		assertEquals(8, game.state);
		Game.press(Canvas.KEY_NUM5);
		assertEquals(1, game.soundOn);
		assertEquals(8, game.state);
	}
}
