import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting ends the MIDlet, so this class has a JVM, and a game, of its own. */
public class QuitTest
{
	@Test
	public void menuEntrySixEndsTheMidlet()
	{
		Flipper game = Game.mainMenu();
		// Entry 6 ends the MIDlet. This is seen as the bridge no longer holding this game.
		Game.choose(6);
		Game.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
