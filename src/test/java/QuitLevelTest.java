import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting ends the MIDlet, so this class has a JVM, and a game, of its own. */
public class QuitLevelTest
{
	@Test
	public void zeroOnACompletedLevelEndsTheMidlet()
	{
		Flipper game = Game.mainMenu();
		Game.chooseToBoard(1);
		Game.solveLevelOne();
		// 0 on the completion screen ends the MIDlet. This is seen as the bridge no longer holding
		// this game.
		Game.press(Canvas.KEY_NUM0);
		Game.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
