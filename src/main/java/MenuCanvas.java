/*
 * Menu-side screens: the loading bar, the intro, the main and pause menus, the scrolling
 * instruction, score and about pages, and the sound options. keyPressed only moves cursors,
 * scrolls, toggles sound or sets actionPending. tick, run by the Flipper timer whenever state is
 * not 0 or 1, turns a pending action into a state change, and its repaint drives every animation.
 * When state becomes 0 or 1, paint hands the display to LevelCanvas, after which the timer ticks
 * that canvas instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends Canvas
{
	private final Flipper game;

	public MenuCanvas(Flipper game)
	{
		this.game = game;
		setFullScreenMode(true);
	}

	/**
	 * Draws the screen for game.state, and for states 10 and 9 it also advances their frame
	 * counters, so animation speed follows the repaints requested by tick.
	 */
	public final void paint(Graphics graphics)
	{
		// pulseStep bounces between 0 and 4, using each end once: 1, 2, 3, 4, 3, 2, 1, 0, 1 and so
		// on. This keeps it a valid index into the five cursor frames.
		if (!game.pulseDown)
		{
			game.pulseStep++;
		}
		else
		{
			game.pulseStep--;
		}

		if (game.pulseStep == 5)
		{
			game.pulseStep -= 2;
			game.pulseDown = true;
		}

		if (game.pulseStep == -1)
		{
			game.pulseStep += 2;
			game.pulseDown = false;
		}

		if (game.state == 10)
		{
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
			graphics.drawImage(game.loaderImage, game.screenWidth / 2, game.screenHeight / 2 - game.loaderImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

			for (int frame = 0; frame < game.loaderFrame; frame++)
			{
				// Squares are 7 px apart starting at x = 67; at most 15 are drawn, the last at x =
				// 165.
				graphics.drawImage(game.squareImage, 67 + (frame * 7), game.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
			}

			game.loaderFrame++;

			// After 16 frames, about a second of ticks, the intro music starts if sound is on and
			// the intro screen takes over.
			if (game.loaderFrame == 16)
			{
				if (game.soundOn == 1)
				{
					try
					{
						game.playMusic(0);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				game.introFrame = 0;
				game.state = 9;

				return;
			}
		}
		else if (game.state == 9)
		{
			graphics.drawImage(game.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			// introFrame runs 1 to 12, and the prompt is drawn only on 1 to 9.
			if (game.introFrame >= 12)
			{
				game.introFrame = 0;
			}

			game.introFrame++;
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.setColor(0xFFFFFF);

			if (game.introFrame < 10)
			{
				graphics.drawString("Press 5", game.screenWidth / 2, game.screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
				return;
			}
		}
		else
		{
			if (game.state == 8)
			{
				graphics.drawImage(game.menuBackground, game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				// Each main-menu paint resets the text start, sub-cursor and scroll position, so
				// every text screen opens at its top.
				game.textStartY = 55;
				game.subCursor = 0;
				game.scrollOffset = 0;

				// Six rows are drawn while menuIndex runs 1 to 6. Row 3 holds the sound image and
				// menuIndex 4 toggles sound in tick, so row i matches menuIndex i + 1.
				for (int index = 0; index < 6; index++)
				{
					// The first row changes with screenMode: subMenuImages[0] after a level has
					// been shown, retryImage after a menu reset, and menuItemImages[0] at first
					// start.
					if ((game.screenMode == 1) && (index == 0))
					{
						graphics.drawImage(game.subMenuImages[0], 50, 70 + (index * game.menuImage.getHeight()) - 45, Graphics.TOP | Graphics.LEFT);
					}
					else if ((game.screenMode == 2) && (index == 0))
					{
						graphics.drawImage(game.retryImage, 50, 70 + (index * game.menuImage.getHeight()) - 45, Graphics.TOP | Graphics.LEFT);
					}
					else if (index != 3)
					{
						graphics.drawImage(game.menuItemImages[index], 50, 70 + (index * game.menuImage.getHeight()) - 45, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						graphics.drawImage(game.soundImages[game.soundOn], 50, 70 + (index * game.menuImage.getHeight()) - 45, Graphics.TOP | Graphics.LEFT);
					}
				}

				graphics.drawImage(game.cursorImage, 14, 42 + (game.menuIndex * 30) - 45, Graphics.TOP | Graphics.LEFT);
				// The clip shows one cursor frame of circleImage, with the image shifted left by
				// that frame's offset. At pulseStep 1 the clip starts at x = 20 and is 11 px wide,
				// and the image starts at x = 5, so its columns 15 to 25 are visible.
				graphics.setClip(38 + game.cursorShifts[game.pulseStep] - 20, 43 + (game.menuIndex * 30) + 2 - 45, game.cursorClipWidths[game.pulseStep], 15);
				graphics.drawImage(game.circleImage, 38 - game.cursorOffsets[game.pulseStep] + game.cursorShifts[game.pulseStep] - 20, 43 + (game.menuIndex * 30) + 2 - 45, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
				graphics.setColor(0xFFFFFF);
			}
			else if (game.state == 7)
			{
				// The pause menu has three rows and menuIndex 0 to 2; its cursor uses the same
				// pulse clipping 70 px lower than on the main menu.
				graphics.drawImage(game.menuBackground, game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

				for (int index = 0; index < game.subMenuImages.length; index++)
				{
					graphics.drawImage(game.subMenuImages[index], 50, 110 + (index * game.menuImage.getHeight()) - 45, Graphics.TOP | Graphics.LEFT);
				}

				graphics.drawImage(game.cursorImage, 14, 112 + (game.menuIndex * 30) - 45, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(38 + game.cursorShifts[game.pulseStep] - 20, 113 + (game.menuIndex * 30) + 2 - 45, game.cursorClipWidths[game.pulseStep], 15);
				graphics.drawImage(game.circleImage, 38 - game.cursorOffsets[game.pulseStep] + game.cursorShifts[game.pulseStep] - 20, 113 + (game.menuIndex * 30) + 2 - 45, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

				return;
			}

			// Reaching state 0 or 1 here means play was chosen, so the display goes to
			// LevelCanvas. screenMode 0 (nothing shown since start-up) forces level 1 with a fresh
			// board; otherwise the board as it was is kept. selectedLevel goes back to 1 for the
			// selector.
			if ((game.state == 0) || (game.state == 1))
			{
				if (game.screenMode == 0)
				{
					game.currentLevel = 0;
					game.resetLevel();
				}

				game.selectedLevel = 1;
				game.display.setCurrent(game.levelCanvas);

				return;
			}

			if (game.state == 2)
			{
				graphics.drawImage(game.menuBackground, game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				graphics.setColor(0xFFFFFF);
				graphics.drawString("Instructions", game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(0xFFFF00);
				// Lines are 25 px apart and clipped to y 55 to 180, five at a time; scrollOffset
				// 12 brings the last of the 17 lines to y 155.
				graphics.setClip(0, 55, game.screenWidth, 125);

				for (int index = 0; index < game.instructionLines.length; index++)
				{
					graphics.drawString(game.instructionLines[index], game.screenWidth / 2, game.textStartY + (index * 25) - (game.scrollOffset * 25), Graphics.TOP | Graphics.HCENTER);
				}

				graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

				if (game.scrollOffset != 0)
				{
					graphics.drawImage(game.arrowImages[0], game.screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
				}

				if (game.scrollOffset != 12)
				{
					graphics.drawImage(game.arrowImages[1], game.screenWidth / 2, game.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
				}

				graphics.setColor(0xFFFFFF);
				graphics.drawString("Back", 2, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);

				return;
			}

			if (game.state == 3)
			{
				graphics.drawImage(game.menuBackground, game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				graphics.setColor(0xFFFFFF);
				graphics.drawString("High Score", game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(0xFFFF00);
				graphics.drawString("Level", 25, 30, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("Moves", 120, 30, Graphics.TOP | Graphics.LEFT);
				// Twenty rows clipped to y 70 to 170 show four at a time, so scrollOffset 16
				// reaches rows 17 to 20. An unplayed level shows a dash instead of 0.
				graphics.setClip(0, 70, game.screenWidth, 100);

				for (int index = 0; index < game.highScores.length; index++)
				{
					graphics.drawString("Level " + (index + 1), 25, (index * 25) + 70 - (game.scrollOffset * 25), Graphics.TOP | Graphics.LEFT);

					if (game.highScores[index] != 0)
					{
						graphics.drawString("" + game.highScores[index], 120, (index * 25) + 70 - (game.scrollOffset * 25), Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						graphics.drawString("-", 120, (index * 25) + 70 - (game.scrollOffset * 25), Graphics.TOP | Graphics.LEFT);
					}
				}

				graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

				if (game.scrollOffset != 0)
				{
					graphics.drawImage(game.arrowImages[0], game.screenWidth / 2, 55, Graphics.TOP | Graphics.HCENTER);
				}

				if (game.scrollOffset != 16)
				{
					graphics.drawImage(game.arrowImages[1], game.screenWidth / 2, game.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
				}

				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				graphics.setColor(0xFFFFFF);
				graphics.drawString("Back", 2, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);

				return;
			}

			if (game.state == 4)
			{
				graphics.drawImage(game.menuBackground, game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				// Row 0 shows the current sound setting and row 1 the pause menu's third image;
				// subCursor picks which row the pulsing cursor marks.
				graphics.drawImage(game.soundImages[game.soundOn], 70, 121, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(game.subMenuImages[2], 70, 151, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(game.cursorImage, 14, 123 + (game.subCursor * 30) - 45, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(38 + game.cursorShifts[game.pulseStep] - 20, 124 + (game.subCursor * 30) + 2 - 45, game.cursorClipWidths[game.pulseStep], 15);
				graphics.drawImage(game.circleImage, 38 - game.cursorOffsets[game.pulseStep] + game.cursorShifts[game.pulseStep] - 20, 124 + (game.subCursor * 30) + 2 - 45, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
				graphics.setColor(0xFFFFFF);
				graphics.drawString("Back", 2, game.screenHeight - 25, Graphics.TOP | Graphics.LEFT);

				return;
			}

			if (game.state == 5)
			{
				graphics.drawImage(game.menuBackground, game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				graphics.setColor(0xFFFFFF);
				graphics.drawString("About Us", game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(0xFFFF00);
				// Sixteen credit lines in the same 125-px window; at scrollOffset 12 the last four
				// fill it.
				graphics.setClip(0, 55, game.screenWidth, 125);

				for (int index = 0; index < game.creditLines.length; index++)
				{
					graphics.drawString(game.creditLines[index], game.screenWidth / 2, game.textStartY + (index * 25) - (game.scrollOffset * 25), Graphics.TOP | Graphics.HCENTER);
				}

				graphics.setClip(0, 0, game.screenWidth, game.screenHeight);

				if (game.scrollOffset != 0)
				{
					graphics.drawImage(game.arrowImages[0], game.screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
				}

				if (game.scrollOffset != 12)
				{
					graphics.drawImage(game.arrowImages[1], game.screenWidth / 2, game.screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
				}

				graphics.setColor(0xFFFFFF);
				graphics.drawString("Back", 2, game.screenHeight - 15, Graphics.TOP | Graphics.LEFT);

				return;
			}

			if (game.state == 6)
			{
				// Selecting quit from the main menu lands here on the next repaint and ends the
				// MIDlet.
				game.notifyDestroyed();
			}
		}
	}

	/**
	 * Confirm keys take effect here: keyPressed only sets actionPending to 1, and this method
	 * reads the current state, moves to the next one and clears the flag. It ends with repaint,
	 * which also drives the loader, intro and cursor pulse.
	 */
	public final void tick()
	{
		if (game.actionPending == 1)
		{
			if (game.state == 9)
			{
				try
				{
					// Stops the intro music before the menu appears; if no player exists, the
					// exception is caught and printed.
					game.player.stop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				game.state = 8;
				game.actionPending = 0;
			}
			else if (game.state == 8)
			{
				// menuIndex becomes the state directly: 1 play, 2 instructions, 3 scores, 5 about,
				// 6 quit. The exception is 4, which toggles soundOn and stays on the main menu.
				game.state = game.menuIndex;
				System.out.println("menu " + game.state);

				if (game.state == 4)
				{
					game.state = 8;

					if (game.soundOn == 0)
					{
						game.soundOn = 1;
					}
					else
					{
						game.soundOn = 0;
					}
				}

				game.actionPending = 0;
			}
			else if ((game.state >= 1) && (game.state < 6))
			{
				// Confirm from state 1 or from any text or options screen returns to the main
				// menu.
				game.state = 8;
				game.actionPending = 0;
			}
			else if (game.state == 7)
			{
				// Pause menu: 0 resumes play, 1 reloads the current board and then resets the menu
				// state and level index via resetMenu, and 2 returns to the main menu with its
				// cursor on row 1.
				if (game.menuIndex == 0)
				{
					game.state = 0;
				}
				else if (game.menuIndex == 1)
				{
					game.state = 0;
					game.resetLevel();
					game.resetMenu();
				}
				else if (game.menuIndex == 2)
				{
					game.state = 8;
					game.menuIndex = 1;
				}

				game.actionPending = 0;
			}
		}

		repaint();
	}

	/**
	 * Handles only cursor moves, scrolling and direct sound toggles; anything that changes screens
	 * is deferred through actionPending to tick.
	 */
	public final void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
				// subCursor changes only on the options screen and wraps between 0 and 1.
				// Elsewhere it is 0, so the wrap test fails and the menu or scroll branch runs.
				if (game.state == 4)
				{
					game.subCursor--;
				}

				if (game.subCursor < 0)
				{
					game.subCursor = 1;
				}
				else if (((game.state == 8) || (game.state == 7)))
				{
					// The main menu wraps from 1 to 6, so row index 0 is never selected; the pause
					// menu wraps from 0 to 2.
					game.menuIndex--;

					if ((game.menuIndex == 0) && (game.state == 8))
					{
						game.menuIndex = game.menuLabels.length - 1;
						break;
					}

					if ((game.menuIndex == (-1)) && (game.state == 7))
					{
						game.menuIndex = game.subMenuImages.length - 1;
					}

					break;
				}
				else
				{
					if (((game.state == 2) || (game.state == 3) || (game.state == 5)))
					{
						if (game.scrollOffset > 0)
						{
							game.scrollOffset--;
						}
					}
				}

				break;

			case Canvas.DOWN:
				if (game.state == 4)
				{
					game.subCursor++;
				}

				if (game.subCursor > 1)
				{
					game.subCursor = 0;
				}
				else if ((game.state == 8) || (game.state == 7))
				{
					// Downward wrap: the main menu goes from 6 back to 1 and the pause menu from 2
					// back to 0.
					game.menuIndex++;

					if ((game.menuIndex >= game.menuLabels.length) && (game.state == 8))
					{
						game.menuIndex = 1;
						break;
					}

					if ((game.menuIndex >= game.subMenuImages.length) && (game.state == 7))
					{
						game.menuIndex = 0;
					}

					break;
				}
				else
				{
					// The limits match what each clip window can show: 12 for the 17- and 16-line
					// pages, 16 for the 20 score rows.
					if ((game.state == 2) && (game.scrollOffset < 12))
					{
						game.scrollOffset++;
						break;
					}

					if ((game.state == 5) && (game.scrollOffset < 12))
					{
						game.scrollOffset++;
						break;
					}

					if ((game.state == 3) && (game.scrollOffset < 16))
					{
						game.scrollOffset++;
					}
				}

				break;

			case Canvas.FIRE:
				// Ignored while an action is already pending and during the loader (state 10). On
				// options row 0, sound toggles at once; every other case becomes a pending action
				// for tick.
				if ((game.actionPending == 0) && (game.state <= 9))
				{
					if ((game.state == 4) && (game.subCursor != 1))
					{
						if (game.subCursor == 0)
						{
							if (game.soundOn == 0)
							{
								game.soundOn = 1;
								break;
							}
							else
							{
								game.soundOn = 0;
								break;
							}
						}
					}
					else
					{
						game.actionPending = 1;
					}
				}

				break;

			default:
				// Number keys 2, 8 and 5 repeat the up, down and confirm handling for devices
				// where getGameAction does not map them; -202 and -6 skip to the code after this
				// block.
				if ((keyCode != -202) && (keyCode != -6))
				{
					if (keyCode == Canvas.KEY_NUM2)
					{
						if (game.state == 4)
						{
							game.subCursor--;
						}

						if (game.subCursor < 0)
						{
							game.subCursor = 1;
						}
						else if ((game.state == 8) || (game.state == 7))
						{
							game.menuIndex--;

							if ((game.menuIndex == 0) && (game.state == 8))
							{
								game.menuIndex = game.menuLabels.length - 1;
								break;
							}

							if ((game.menuIndex == (-1)) && (game.state == 7))
							{
								game.menuIndex = game.subMenuImages.length - 1;
							}
						}
						else if (((game.state == 2) || (game.state == 3) || (game.state == 5)) && (game.scrollOffset > 0))
						{
							game.scrollOffset--;
						}
					}
					else if (keyCode == Canvas.KEY_NUM8)
					{
						if (game.state == 4)
						{
							game.subCursor++;
						}

						if (game.subCursor > 1)
						{
							game.subCursor = 0;
						}
						else if ((game.state == 8) || (game.state == 7))
						{
							game.menuIndex++;

							if ((game.menuIndex >= game.menuLabels.length) && (game.state == 8))
							{
								game.menuIndex = 1;
								break;
							}

							if ((game.menuIndex >= game.subMenuImages.length) && (game.state == 7))
							{
								game.menuIndex = 0;
							}
						}
						else
						{
							if (((game.state == 2) || (game.state == 5)) && (game.scrollOffset < 12))
							{
								game.scrollOffset++;
								break;
							}

							if ((game.state == 3) && (game.scrollOffset < 16))
							{
								game.scrollOffset++;
							}
						}
					}
					else if ((keyCode == Canvas.KEY_NUM5) && (game.actionPending == 0) && (game.state <= 9))
					{
						// As with FIRE, options row 0 toggles sound directly instead of queuing an
						// action.
						if ((game.state == 4) && (game.subCursor != 1))
						{
							if (game.subCursor == 0)
							{
								if (game.soundOn == 0)
								{
									game.soundOn = 1;
								}
								else
								{
									game.soundOn = 0;
								}
							}
						}
						else
						{
							game.actionPending = 1;
						}
					}

					break;
				}

				// Soft keys
				if ((game.actionPending == 0) && ((game.state == 8) || (game.state == 7)))
				{
					// These codes confirm on any state up to 9 when nothing is pending. Unlike 5,
					// this also happens on options row 0, so there they return to the main menu
					// rather than toggle sound.
					game.actionPending = 1;
				}

				if ((game.actionPending == 0) && (game.state <= 9) && (game.state != 8) && (game.state != 7))
				{
					game.actionPending = 1;
				}

				if ((game.state == 4) && (game.subCursor == 1))
				{
					game.actionPending = 1;
					break;
				}

				if ((game.state == 4) && (game.subCursor == 0) && (game.actionPending != 1))
				{
					if (game.soundOn == 0)
					{
						game.soundOn = 1;
					}
					else
					{
						game.soundOn = 0;
					}
				}

				break;
		}
	}
}
