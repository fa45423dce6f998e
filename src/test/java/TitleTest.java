/*
 * Boots the game, checks it shows the title with this MIDlet current, then quits from the title
 * and checks it is no longer current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {
	@Test
	public void startsAtTheTitleAndQuitEndsTheMidlet() {
		GameCanvas game = Phone.start();
		assertTrue(Phone.reach(GameCanvas.TITLE));
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof monsbattler);
		Phone.press(Phone.UP); // the cursor wraps from new game to quit
		Phone.press(Phone.FIRE);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof monsbattler);
	}
}
