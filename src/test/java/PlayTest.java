/*
 * Plays levels through the shared Game helper and checks the board after each key. Boards are read
 * as board[level][row][col] on an 11 by 11 grid, where 0 is an empty cell and 1 a block on its
 * square face. Besides the play tests, every level is loaded and checked against page3.txt, its
 * blank edges and a solver that finds the flips turning each block square.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
	Flipper game;

	@Before
	public void toMainMenu()
	{
		game = Game.mainMenu();
	}

	@Test
	public void newGamePlaysLevelOneToItsEndAndGoesOnToLevelTwo()
	{
		Game.chooseToBoard(1);
		Game.assertBoardHoldsLevel(0);

		Game.solveLevelOne();
		assertTrue(Game.screen().contains("Level 1 Completed\nMoves Made: 1\n"));
		assertEquals(1, game.highScores[0]);
		// Level 1's score of 1 is stored before the letter a; every other level still has 0.
		assertEquals("1a0b0c0d0e0f0g0h0i0j0k0l0m0n0o0p0q0r0s0", RecordStorage.getText());

		// On the completed screen 5 loads the next level; currentLevel counts from 0, so 1 is
		// level 2.
		Game.press(Canvas.KEY_NUM5);
		assertEquals(1, game.currentLevel);
		assertEquals(0, game.levelState);
		Game.assertBoardHoldsLevel(1);
	}

	@Test
	public void fiveFlipsTheSquareRoundTheCursorOnceAndBack()
	{
		Game.chooseToBoard(1);
		int[][] before = Game.copyBoard(0);

		// the second 5 and a 6 come during the flip's animation, and do nothing
		Game.run(() ->
		{
			game.levelCanvas.keyPressed(Canvas.KEY_NUM5);
			game.levelCanvas.keyPressed(Canvas.KEY_NUM5);
			game.levelCanvas.keyPressed(Canvas.KEY_NUM6);
		});
		Game.waitUntil(() -> game.flipping == 0);
		assertEquals(1, game.moveCount);
		for (int row = 0; row < 11; row++)
		{
			for (int col = 0; col < 11; col++)
			{
				// A flip at the cursor, row 4 and column 3, turns each block in rows 3 to 5 and
				// columns 2 to 4 to its square face and leaves empty cells at 0; moveCount of 1
				// shows the second 5 was ignored.
				boolean inSquare = row >= 3 && row <= 5 && col >= 2 && col <= 4 && before[row][col] != 0;
				assertEquals(inSquare ? 1 : before[row][col], game.board[0][row][col]);
			}
		}

		Game.press(Canvas.KEY_NUM5);
		assertEquals(2, game.moveCount);
		// A second flip at the same cursor gives each block back its former face.
		assertTrue(Arrays.deepEquals(before, game.board[0]));

		// nor does a 4 during a flip round the next block
		Game.press(Canvas.KEY_NUM6);
		// The 6 moves the cursor to column 4; if the 4 sent during that flip had moved it back,
		// the next flip would be at column 3 and the board would not return to before.
		Game.run(() ->
		{
			game.levelCanvas.keyPressed(Canvas.KEY_NUM5);
			game.levelCanvas.keyPressed(Canvas.KEY_NUM4);
		});
		Game.waitUntil(() -> game.flipping == 0);
		assertEquals(4, game.cursorCol);
		Game.press(Canvas.KEY_NUM5);
		assertTrue(Arrays.deepEquals(before, game.board[0]));
	}

	@Test
	public void cursorMovesOnlyOntoBlocks()
	{
		Game.chooseToBoard(1);
		// The cursor starts on row 4, column 3; Up and Left, by action or by 2 and 4, leave it
		// there, while 8 and 6 move it to row 5, column 4.
		assertEquals(4, game.cursorRow);
		assertEquals(3, game.cursorCol);
		Game.pressAction(Canvas.UP, 1);
		Game.pressAction(Canvas.LEFT, 1);
		Game.press(Canvas.KEY_NUM2);
		Game.press(Canvas.KEY_NUM4);
		assertEquals(4, game.cursorRow);
		assertEquals(3, game.cursorCol);
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM6);
		assertEquals(5, game.cursorRow);
		assertEquals(4, game.cursorCol);
	}

	@Test
	public void aBetterScoreReplacesAWorseOneAndAWorseOneDoesNot()
	{
		Game.chooseToBoard(1);
		// Two flips at the start cancel out, so the solving flip makes 3 moves; then a 1-move
		// solve replaces the 3, and a later 3-move solve leaves the 1, in memory and in the store.
		Game.press(Canvas.KEY_NUM5);
		Game.press(Canvas.KEY_NUM5);
		Game.solveLevelOne();
		assertEquals(3, game.highScores[0]);

		restartLevelOne();
		Game.solveLevelOne();
		assertEquals(1, game.highScores[0]);

		restartLevelOne();
		Game.press(Canvas.KEY_NUM5);
		Game.press(Canvas.KEY_NUM5);
		Game.solveLevelOne();
		assertEquals(3, game.moveCount);
		assertEquals(1, game.highScores[0]);
		assertTrue(RecordStorage.getText().startsWith("1a0b"));
	}

	/** In-game menu, Restart: with a level completed, it asks for a level first. */
	private void restartLevelOne()
	{
		Game.press(-6);
		Game.chooseToBoard(1);
		assertTrue(Game.screen().contains("Select Level\nLevel 1\n"));
		Game.press(Canvas.KEY_NUM5);
		assertEquals(0, game.moveCount);
		Game.assertBoardHoldsLevel(0);
	}

	@Test
	public void withLevelsCompletedNewGameAsksForALevelUpToTheFirstNotCompleted()
	{
		// With levels 1 and 2 scored, level 3 is the first not completed; levelState -1 is the
		// level choice, and selectedLevel stays between 1 and 3: five Downs stop at 3, five Ups at
		// 1.
		game.highScores[0] = 4;
		game.highScores[1] = 7;
		Game.run(game::returnToMenu);
		Game.chooseToBoard(1);
		assertEquals(-1, game.levelState);

		Game.pressAction(Canvas.DOWN, 5);
		assertEquals(3, game.selectedLevel);
		Game.pressAction(Canvas.UP, 5);
		assertEquals(1, game.selectedLevel);
		Game.press(Canvas.KEY_NUM8);
		Game.press(Canvas.KEY_NUM8);
		assertTrue(Game.screen().contains("Select Level\nLevel 3\n"));

		Game.press(Canvas.KEY_NUM5);
		assertEquals(2, game.currentLevel);
		assertEquals(0, game.levelState);
		Game.assertBoardHoldsLevel(2);
	}

	@Test
	public void afterLevelTwentyFiveReturnsToTheMainMenu()
	{
		// Levels 1 to 19 get scores so that level 20 can be chosen, 19 Downs below level 1.
		Arrays.fill(game.highScores, 0, 19, 9);
		Game.run(game::returnToMenu);
		Game.chooseToBoard(1);
		Game.pressAction(Canvas.DOWN, 19);
		Game.press(Canvas.KEY_NUM5);
		assertEquals(19, game.currentLevel);

		for (int[] flip : solution(game.board[19]))
		{
			// The cursor goes row first, then column, to each cell the solver picks, and flips
			// there.
			Game.pressAction(flip[0] < game.cursorRow ? Canvas.UP : Canvas.DOWN, Math.abs(flip[0] - game.cursorRow));
			Game.pressAction(flip[1] < game.cursorCol ? Canvas.LEFT : Canvas.RIGHT, Math.abs(flip[1] - game.cursorCol));
			Game.press(Canvas.KEY_NUM5);
		}
		Game.waitUntil(() -> game.levelState == 3);
		assertTrue(Game.screen().contains("Level 20 Completed"));

		Game.press(Canvas.KEY_NUM5);
		assertEquals(8, game.state);
		// After level 20 the game goes back to the main menu instead of loading another level.
		assertEquals(2, game.screenMode);
		assertEquals(game.menuCanvas, Game.current());
	}

	@Test
	public void everyLevelKeepsOffTheBoardsEdgesAndIsSolvable()
	{
		for (int level = 0; level <= game.lastLevel; level++)
		{
			game.currentLevel = level;
			Game.run(game::loadLevel);
			Game.assertBoardHoldsLevel(level);
			int solved = 0;
			for (int row = 0; row < 11; row++)
			{
				for (int col = 0; col < 11; col++)
				{
					// Rows 0 and 10 and columns 0, 9 and 10 must hold no block; solved below
					// blockCount means no level starts already solved.
					boolean edge = row == 0 || row == 10 || col == 0 || col >= 9;
					assertTrue(!edge || game.board[level][row][col] == 0);
					solved += (game.board[level][row][col] == 1) ? 1 : 0;
				}
			}
			assertTrue(solved < game.blockCount);
			assertNotNull(solution(game.board[level]));
		}
	}

	/**
	 * The block cells at which to flip to turn every block to its square face, or null where none do:
	 * Gaussian elimination over GF(2), one equation a block, one unknown a block cell.
	 */
	private static List<int[]> solution(int[][] board)
	{
		List<int[]> cells = new ArrayList<int[]>();
		for (int row = 0; row < 11; row++)
		{
			for (int col = 0; col < 11; col++)
			{
				if (board[row][col] != 0)
				{
					cells.add(new int[] { row, col });
				}
			}
		}
		int count = cells.size();
		BitSet[] equations = new BitSet[count];
		for (int i = 0; i < count; i++)
		{
			equations[i] = new BitSet();
			for (int j = 0; j < count; j++)
			{
				// A flip at cell j changes block i when they lie within one row and one column of
				// each other, block i itself included; for blocks at row 4, column 3 and row 5,
				// column 4 both differences are 1, so each is in the other's equation.
				if (Math.abs(cells.get(i)[0] - cells.get(j)[0]) <= 1 && Math.abs(cells.get(i)[1] - cells.get(j)[1]) <= 1)
				{
					equations[i].set(j);
				}
			}
			// The bit at index count is the right-hand side: 1 when block i is not yet on its
			// square face and must change an odd number of times.
			equations[i].set(count, board[cells.get(i)[0]][cells.get(i)[1]] != 1);
		}
		int[] pivots = new int[count];
		int rank = 0;
		// Gauss-Jordan elimination: the row holding the unknown is swapped up to rank and XORed
		// into every other row holding it, so that unknown stays only in its pivot row; pivots
		// records which unknown each row settles.
		for (int unknown = 0; unknown < count; unknown++)
		{
			int pivot = rank;
			while (pivot < count && !equations[pivot].get(unknown))
			{
				pivot++;
			}
			if (pivot == count)
			{
				// An unknown with no pivot is free and is left at 0, meaning no flip there.
				continue;
			}
			BitSet swap = equations[pivot];
			equations[pivot] = equations[rank];
			equations[rank] = swap;
			for (int i = 0; i < count; i++)
			{
				if (i != rank && equations[i].get(unknown))
				{
					equations[i].xor(equations[rank]);
				}
			}
			pivots[rank++] = unknown;
		}
		List<int[]> flips = new ArrayList<int[]>();
		// Rows from rank down have no unknowns left, so a 1 on their right-hand side reads 0 = 1
		// and there is no solution; above rank, with the free unknowns at 0, the pivot unknown
		// equals the right-hand side.
		for (int i = 0; i < count; i++)
		{
			if (equations[i].get(count))
			{
				if (i >= rank)
				{
					return null;
				}
				flips.add(cells.get(pivots[i]));
			}
		}
		return flips;
	}
}
