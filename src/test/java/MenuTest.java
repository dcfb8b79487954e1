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
		game = Game.mainMenu();
	}

	@Test
	public void mainMenuCursorWrapsBothWaysAndFiveFireOrTheSoftKeyChooses()
	{
		assertEquals(1, game.menuIndex);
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
		Game.press(-6);
		assertEquals(8, game.state);
		Game.pressAction(Canvas.DOWN, 1);
		Game.press(-6);
		assertEquals(3, game.state);
	}

	@Test
	public void inGameMenuResumesRestartsAndLeavesToTheMainMenu()
	{
		Game.choose(1);
		Game.waitUntil(() -> Game.current() == game.levelCanvas);
		Game.press(Canvas.KEY_NUM5);
		int[][] flipped = Game.copyBoard(0);

		Game.press(-6);
		assertEquals(7, game.state);
		assertEquals(game.menuCanvas, Game.current());
		Game.choose(0);
		Game.waitUntil(() -> Game.current() == game.levelCanvas);
		assertEquals(1, game.moveCount);
		assertTrue(Arrays.deepEquals(flipped, game.board[0]));

		Game.press(-6);
		Game.choose(1);
		Game.waitUntil(() -> Game.current() == game.levelCanvas);
		assertEquals(0, game.moveCount);
		assertEquals(0, game.levelSelectState);
		Game.assertBoardHoldsLevel(0);

		Game.press(Canvas.KEY_NUM5);
		Game.press(-6);
		Game.choose(2);
		assertEquals(8, game.state);
		assertEquals(1, game.menuIndex);
		Game.press(Canvas.KEY_NUM5);
		Game.waitUntil(() -> Game.current() == game.levelCanvas);
		assertEquals(1, game.moveCount);
	}

	@Test
	public void instructionsAndAboutUsScrollToTheirEndsAndGoBack()
	{
		String[][] screens = { { "2", "Instructions", "complete the level." }, { "5", "About Us", "Kim Poe" } };
		for (String[] screen : screens)
		{
			Game.choose(Integer.parseInt(screen[0]));
			assertEquals(Integer.parseInt(screen[0]), game.state);
			String text = Game.screen();
			assertTrue(text.startsWith(screen[1] + "\n"));
			assertTrue(text.contains(screen[2]));
			Game.pressAction(Canvas.DOWN, 13);
			assertEquals(12, game.scrollOffset);
			Game.pressAction(Canvas.UP, 13);
			assertEquals(0, game.scrollOffset);
			Game.press(Canvas.KEY_NUM5);
			assertEquals(8, game.state);
		}
	}

	@Test
	public void topScoreListsTheBestMovesOfTheTwentyLevels()
	{
		game.highScores[2] = 14;
		Game.choose(3);
		assertEquals(3, game.state);
		String text = Game.screen();
		assertTrue(text.contains("Level 1\n-\nLevel 2\n-\nLevel 3\n14\nLevel 4\n-\n"));
		assertTrue(text.contains("Level 20\n-\n"));
		Game.pressAction(Canvas.DOWN, 17);
		assertEquals(16, game.scrollOffset);
		Game.press(Canvas.KEY_NUM5);
		assertEquals(8, game.state);
	}

	@Test
	public void scoresSavedInTheRecordStoreAreReadBackAfterARestart()
	{
		String saved = "5a0b0c0d0e0f0g0h0i0j0k0l0m0n0o0p0q0r0s12";
		RecordStorage.saveText(saved);
		// as a new start finds RecordStorage
		RecordStorage.opened = false;
		RecordStorage.text = null;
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
		Game.choose(4);
		assertEquals(0, game.soundOn);
		assertEquals(8, game.state);
		Game.press(Canvas.KEY_NUM5);
		assertEquals(1, game.soundOn);
		assertEquals(8, game.state);
	}
}
