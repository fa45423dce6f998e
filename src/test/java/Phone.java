/*
 * Runs the MIDlet headless in the test JVM and drives it by key codes with fixed sleeps, while the
 * game's own loop moves it between states. The single GameCanvas in game is shared by every test:
 * start boots it once, and newGame and battle put it in a known state through the title and the
 * field. reach and hold poll game.state every 50 ms, for at most 200 rounds.
 */
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once, headless, in the test's JVM and presses its keys.
 */
final class Phone {
	static GameCanvas game;

	/**
	 * Synchronized, so callers on several threads still boot the MIDlet only once.
	 */
	static synchronized GameCanvas start() {
		if (game == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "monsbattler" });
			game = GameCanvas.game;
		}
		return game;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// pressed for about three frames, then released
	static void press(int code) {
		game.keyPressed(code);
		sleep(200);
		game.keyReleased(code);
		sleep(150);
	}

	// waits up to 10 s for the game to reach the state
	static boolean reach(int state) {
		for (int i = 0; i < 200 && game.state != state; i++) {
			sleep(50);
		}
		return game.state == state;
	}

	// the phone's key codes: arrows, select, the right soft key (back)
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

	// held until the game leaves the state, at most 10 s
	static void hold(int code, int state) {
		game.keyPressed(code);
		for (int i = 0; i < 200 && game.state == state; i++) {
			sleep(50);
		}
		game.keyReleased(code);
		sleep(150);
	}

	// a battle from the field: the hero walks until one starts
	static Battler battle() {
		hold(LEFT, GameCanvas.FIELD);
		reach(GameCanvas.INPUT);
		return game.screen.opponent;
	}

	// a new game with the first or second hero, standing on the field
	static BattleScreen newGame(int hero) {
		start();
		// Set directly, so each new game starts from the title whatever an earlier test left.
		game.state = GameCanvas.TITLE;
		game.cursor = 0;
		press(FIRE);
		game.cursor = hero;
		press(FIRE);
		reach(GameCanvas.FIELD);
		return game.screen;
	}
}
