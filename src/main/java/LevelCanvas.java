/*
 * In-level screen. paint draws, by levelState, the level-select panel, the board with its blinking
 * cursor, or the completion panel. It also detects a solved board and saves a new best score, so
 * part of the level's progress happens during painting. tick is called by the Flipper timer every
 * 60 ms while state is 0 or 1 and advances the five-step flip of the 3 by 3 cells around the
 * cursor. keyPressed moves the cursor, starts flips, picks levels and hands control back to
 * MenuCanvas; all of this state lives in the shared Flipper.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LevelCanvas extends Canvas
{
	private final Flipper game;

	/**
	 * Full-screen mode gives the fixed 176 by 208 layout the whole display. With no Commands
	 * added, soft-key presses arrive at keyPressed.
	 */
	public LevelCanvas(Flipper game)
	{
		this.game = game;
		setFullScreenMode(true);
	}

	/**
	 * Marking screenMode 1 records that a level has been shown. MenuCanvas then uses
	 * subMenuImages[0] as the first main-menu row and skips its level-1 reset when play resumes.
	 */
	public final void paint(Graphics graphics)
	{
		game.screenMode = 1;
		graphics.drawImage(game.gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (game.levelState == -1)
		{
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.setColor(0x000000);
			graphics.fillRect(0, game.screenHeight / 2 - 80, game.screenWidth, 115);
			graphics.setColor(0xFFCC00);
			graphics.drawRect(0, game.screenHeight / 2 - 80, game.screenWidth - 2, 115);
			graphics.drawString("Select Level", game.screenWidth / 2, game.screenHeight / 2 - 75, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("Level " + game.selectedLevel, game.screenWidth / 2, game.screenHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("Press 5", game.screenWidth / 2, game.screenHeight / 2 + 12, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(0xFFFFFF);

			// The up arrow appears only when selectedLevel can go lower, and the down arrow only
			// when it is below both completedLevels + 1 and 20, matching the key limits.
			if (game.selectedLevel != 1)
			{
				graphics.drawImage(game.arrowImages[0], game.screenWidth / 2, game.screenHeight / 2 - 43, Graphics.TOP | Graphics.HCENTER);
			}

			if ((game.selectedLevel < game.completedLevels + 1) && (game.selectedLevel != 20))
			{
				graphics.drawImage(game.arrowImages[1], game.screenWidth / 2, game.screenHeight / 2 - 3, Graphics.TOP | Graphics.HCENTER);
			}
		}
		else if ((game.levelState != 0) && (game.levelState != 1))
		{
			if (game.levelState >= 2)
			{
				// levelState 2 is one-shot: the score is saved and music played once, then it
				// becomes 3 so that later repaints only draw the panel.
				if (game.levelState == 2)
				{
					// A new best is the first completion (stored 0) or fewer moves. The whole
					// table is then written back in the a-to-s format that parseHighScores reads.
					if ((game.highScores[game.currentLevel] == 0) || (game.moveCount < game.highScores[game.currentLevel]))
					{
						game.highScores[game.currentLevel] = game.moveCount;
						game.saveData = game.highScores[0] + "a" + game.highScores[1] + "b" + game.highScores[2] + "c" + game.highScores[3] + "d" + game.highScores[4] + "e"
							+ game.highScores[5] + "f" + game.highScores[6] + "g" + game.highScores[7] + "h" + game.highScores[8] + "i" + game.highScores[9] + "j" + game.highScores[10]
							+ "k" + game.highScores[11] + "l" + game.highScores[12] + "m" + game.highScores[13] + "n" + game.highScores[14] + "o" + game.highScores[15] + "p"
							+ game.highScores[16] + "q" + game.highScores[17] + "r" + game.highScores[18] + "s" + game.highScores[19];
						RecordStorage.saveText(game.saveData);
					}

					if (game.soundOn == 1)
					{
						try
						{
							game.playMusic(1);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					game.levelState++;
				}

				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				graphics.setColor(0x000000);
				graphics.fillRect(0, game.screenHeight / 2 - 60, game.screenWidth, 110);
				graphics.setColor(0xFFCC00);
				graphics.drawRect(0, game.screenHeight / 2 - 60, game.screenWidth - 2, 110);
				graphics.drawLine(5, game.screenHeight / 2 - 5, game.screenWidth - 5, game.screenHeight / 2 - 5);
				graphics.setColor(0xFFFFFF);
				graphics.drawString("Level " + (game.currentLevel + 1) + " Completed", game.screenWidth / 2, game.screenHeight / 2 - 52, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("Moves Made: " + game.moveCount, game.screenWidth / 2, game.screenHeight / 2 - 29, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("Press 5 to Continue", game.screenWidth / 2, game.screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("Press 0 to Quit", game.screenWidth / 2, game.screenHeight / 2 + 24, Graphics.TOP | Graphics.HCENTER);

				return;
			}
		}
		else
		{
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.setColor(0xFFFFFF);
			graphics.drawString("Level: " + (game.currentLevel + 1), game.screenWidth - 2, game.screenHeight - 15, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString("Moves: " + game.moveCount, 2, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);

			// solvedCount is recounted from zero on every paint during play.
			if (game.levelState == 0)
			{
				game.solvedCount = 0;
			}

			for (int col = 0; col < 10; col++)
			{
				for (int row = 0; row < 10; row++)
				{
					if (game.board[game.currentLevel][row][col] >= 1)
					{
						if ((game.board[game.currentLevel][row][col] == 1) && (game.levelState == 0))
						{
							game.solvedCount++;
						}

						// boardState -1 draws the block face for its board value; otherwise the
						// cell is mid-flip and shows the boardTiles frame chosen by flipCell.
						if (game.boardState[game.currentLevel][row][col] == -1)
						{
							// Blocks are centred at x = col*w - 9 with their top at row*h - 10,
							// where w and h are the block image size; with 20-pixel blocks, column
							// 1 centres at x = 11.
							graphics.drawImage(game.blockImages[game.board[game.currentLevel][row][col] - 1], col * game.blockImages[0].getWidth() + 17 - 26,
								row * game.blockImages[0].getHeight() - 10, Graphics.TOP | Graphics.HCENTER);
						}
						else
						{
							graphics.drawImage(game.boardTiles[game.boardState[game.currentLevel][row][col]], col * game.blockImages[0].getWidth() + 17 - 26,
								row * game.blockImages[0].getHeight() - 10, Graphics.TOP | Graphics.HCENTER);
						}
					}
				}
			}

			// The level is solved once as many cells show 1 as there are blocks. solvedCount then
			// becomes a frame counter, so the finished board stays visible for 16 repaints before
			// the panel appears.
			if ((game.solvedCount >= game.blockCount) && (game.levelState == 0))
			{
				game.solvedCount = 0;
				game.levelState = 1;
			}

			if (game.levelState == 1)
			{
				game.solvedCount++;

				if (game.solvedCount > 15)
				{
					game.levelState++;
				}
			}

			if (game.levelState == 0)
			{
				// Yellow for two of every five paints (cursorBlink 0 and 1), white for the other
				// three.
				if (game.cursorBlink < 2)
				{
					graphics.setColor(0xFFCC00);
				}
				else
				{
					graphics.setColor(0xFFFFFF);
				}

				// The frame's left edge is 10 px left of the block's centre x, so the 19-pixel
				// square sits on the block.
				graphics.drawRect(game.cursorCol * game.blockImages[0].getWidth() + 7 - 26, game.cursorRow * game.blockImages[0].getHeight() - 10, 19, 19);

				if (game.cursorBlink > 3)
				{
					game.cursorBlink = 0;
				}
				else
				{
					game.cursorBlink++;
				}
			}
		}
	}

	/**
	 * While a flip is active, applies the current flipStep to all nine cells of the 3 by 3 square
	 * around the cursor. Cells at 1 get kind 1, cells above 1 get kind 2, and empty cells are left
	 * alone. flipStep then advances, and after steps 0 to 4 the flip ends, so one move takes five
	 * ticks, about 300 ms. It ends with repaint either way.
	 */
	public final void tick()
	{
		if ((game.flipping >= 1) && (game.levelState == 0))
		{
			// Each cell is visited once per tick, and its board value changes only at step 4, so
			// it keeps the same kind for all five steps.
			if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol] == 1)
			{
				game.flipCell(game.cursorRow + 1, game.cursorCol, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol] > 1)
			{
				game.flipCell(game.cursorRow + 1, game.cursorCol, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow][game.cursorCol] == 1)
			{
				game.flipCell(game.cursorRow, game.cursorCol, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow][game.cursorCol] > 1)
			{
				game.flipCell(game.cursorRow, game.cursorCol, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol] == 1)
			{
				game.flipCell(game.cursorRow - 1, game.cursorCol, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol] > 1)
			{
				game.flipCell(game.cursorRow - 1, game.cursorCol, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol - 1] == 1)
			{
				game.flipCell(game.cursorRow - 1, game.cursorCol - 1, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol - 1] > 1)
			{
				game.flipCell(game.cursorRow - 1, game.cursorCol - 1, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow][game.cursorCol - 1] == 1)
			{
				game.flipCell(game.cursorRow, game.cursorCol - 1, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow][game.cursorCol - 1] > 1)
			{
				game.flipCell(game.cursorRow, game.cursorCol - 1, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol - 1] == 1)
			{
				game.flipCell(game.cursorRow + 1, game.cursorCol - 1, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol - 1] > 1)
			{
				game.flipCell(game.cursorRow + 1, game.cursorCol - 1, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol + 1] == 1)
			{
				game.flipCell(game.cursorRow - 1, game.cursorCol + 1, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol + 1] > 1)
			{
				game.flipCell(game.cursorRow - 1, game.cursorCol + 1, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow][game.cursorCol + 1] == 1)
			{
				game.flipCell(game.cursorRow, game.cursorCol + 1, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow][game.cursorCol + 1] > 1)
			{
				game.flipCell(game.cursorRow, game.cursorCol + 1, 2);
			}

			if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol + 1] == 1)
			{
				game.flipCell(game.cursorRow + 1, game.cursorCol + 1, 1);
			}
			else if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol + 1] > 1)
			{
				game.flipCell(game.cursorRow + 1, game.cursorCol + 1, 2);
			}

			game.flipStep++;

			// After step 4 has been applied, flipStep becomes 5; this resets the idle markers so
			// that keys are accepted again.
			if (game.flipStep > 4)
			{
				game.flipping = 0;
				game.flipStep = -1;
			}
		}

		repaint();
	}

	/**
	 * Keys are recognised both by game action in the switch cases and by number-key code in the
	 * default branch, which covers devices where getGameAction leaves the number keys unmapped.
	 * Cursor moves and flips run only in levelState 0 with no flip in progress, and a move whose
	 * target cell is 0 is refused, so the cursor stays on blocks.
	 */
	public final void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
				if ((game.levelState == 0) && (game.flipping == 0))
				{
					if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol] != 0)
					{
						game.cursorRow--;
					}

					// This break skips the selector check below, which applies only when
					// levelState is -1.
					break;
				}

				if ((game.levelState == -1) && (game.selectedLevel > 1))
				{
					game.selectedLevel--;
				}

				break;

			case Canvas.LEFT:
				if ((game.levelState == 0) && (game.flipping == 0) && (game.board[game.currentLevel][game.cursorRow][game.cursorCol - 1] != 0))
				{
					game.cursorCol--;
				}

				break;

			case Canvas.RIGHT:
				if ((game.levelState == 0) && (game.flipping == 0) && (game.board[game.currentLevel][game.cursorRow][game.cursorCol + 1] != 0))
				{
					game.cursorCol++;
				}

				break;

			case Canvas.DOWN:
				if ((game.levelState == 0) && (game.flipping == 0))
				{
					if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol] != 0)
					{
						game.cursorRow++;
					}
				}
				else if ((game.levelState == -1) && (game.selectedLevel < game.completedLevels + 1) && (game.selectedLevel != 20))
				{
					game.selectedLevel++;
				}

				break;

			case Canvas.FIRE:
				if (game.levelState == -1)
				{
					// selectedLevel is 1-based. loadLevel builds that board, and levelState moves
					// from -1 to 0 (play).
					game.currentLevel = game.selectedLevel - 1;
					game.loadLevel();
					game.levelState++;
				}
				else if ((game.levelState == 0) && (game.flipping == 0))
				{
					// The move is counted at once; the flip itself is played out by tick over the
					// next five timer ticks.
					game.moveCount++;
					game.flipping = 1;
					game.flipStep = 0;
				}
				else if (game.levelState >= 2)
				{
					try
					{
						// Stops the completion music; if no player exists, the resulting exception
						// is caught and printed.
						game.player.stop();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// After level index 19 the game returns to the main menu; otherwise it
					// advances and reloads the next board.
					if (game.currentLevel == game.lastLevel)
					{
						game.returnToMenu();
					}
					else
					{
						game.levelState = 0;
						game.currentLevel++;
						game.blockCount = 0;
						game.resetLevel();
						game.loadLevel();
					}
				}

				break;

			default:
				// Key codes -202 and -6 go to the handling after this block; every other code is
				// checked against the number keys here.
				if ((keyCode != -202) && (keyCode != -6))
				{
					if (keyCode == Canvas.KEY_NUM5)
					{
						if (game.levelState == -1)
						{
							game.currentLevel = game.selectedLevel - 1;
							game.loadLevel();
							game.levelState++;
						}
						else if ((game.levelState == 0) && (game.flipping == 0))
						{
							game.moveCount++;
							game.flipping = 1;
							game.flipStep = 0;
						}
						else if (game.levelState >= 2)
						{
							try
							{
								game.player.stop();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							if (game.currentLevel == game.lastLevel)
							{
								game.returnToMenu();
							}
							else
							{
								game.levelState = 0;
								game.currentLevel++;
								game.blockCount = 0;
								game.resetLevel();
								game.loadLevel();
							}
						}
					}
					else if (keyCode == Canvas.KEY_NUM2)
					{
						if ((game.levelState == 0) && (game.flipping == 0))
						{
							if (game.board[game.currentLevel][game.cursorRow - 1][game.cursorCol] != 0)
							{
								game.cursorRow--;
							}
						}
						else if ((game.levelState == -1) && (game.selectedLevel > 1))
						{
							game.selectedLevel--;
						}
					}
					else if (keyCode == Canvas.KEY_NUM6)
					{
						if ((game.levelState == 0) && (game.flipping == 0) && (game.board[game.currentLevel][game.cursorRow][game.cursorCol + 1] != 0))
						{
							game.cursorCol++;
						}
					}
					else if (keyCode == Canvas.KEY_NUM8)
					{
						if ((game.levelState == 0) && (game.flipping == 0))
						{
							if (game.board[game.currentLevel][game.cursorRow + 1][game.cursorCol] != 0)
							{
								game.cursorRow++;
							}
						}
						else if ((game.levelState == -1) && (game.selectedLevel < game.completedLevels + 1) && (game.selectedLevel != 20))
						{
							game.selectedLevel++;
						}
					}
					else if (keyCode == Canvas.KEY_NUM4)
					{
						if ((game.levelState == 0) && (game.flipping == 0) && (game.board[game.currentLevel][game.cursorRow][game.cursorCol - 1] != 0))
						{
							game.cursorCol--;
						}
					}
					else if ((keyCode == Canvas.KEY_NUM0) && (game.levelState >= 2))
					{
						// 0 exits the application, but only from the completion panel.
						game.notifyDestroyed();
					}

					break;
				}

				// Soft keys
				if (game.levelState == -1)
				{
					// On the selector these codes start the chosen level and still switch to the
					// menu canvas. If state is still 0 or 1, MenuCanvas.paint hands the display
					// straight back.
					game.currentLevel = game.selectedLevel - 1;
					game.loadLevel();
					game.levelState++;
				}
				else
				{
					// During play or on the panel they open the pause menu (state 7) with the
					// cursor on its first row.
					game.menuIndex = 0;
					game.state = 7;
				}

				// Cleared so that a confirm left pending earlier does not fire as soon as the menu
				// resumes ticking.
				game.actionPending = 0;
				game.display.setCurrent(game.menuCanvas);
				repaint();
		}
	}
}
