/*
 * Starts the game as a MIDlet. The constructor creates the GameCanvas, makes it the current
 * display and runs it on its own thread. The platform's start and pause calls are passed on to
 * GameCanvas.resume and GameCanvas.pause, and quit ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class monsbattler extends MIDlet {
	public monsbattler() {
		this.game = GameCanvas.create(this);
		Display.getDisplay(this).setCurrent(this.game);
		System.out.println(" here monsbattler()" + this.game);
		// Passing the canvas to Thread means GameCanvas implements Runnable, so its game loop runs
		// apart from the platform's callbacks.
		Thread thread = new Thread(this.game);
		thread.start();
	}

	public void startApp() {
		System.out.println(" startApp");
		GameCanvas.resume();
	}

	public void destroyApp(boolean cond) throws MIDletStateChangeException {
	}

	public void pauseApp() {
		GameCanvas.pause();
	}

	public final void quit() {
		try {
			System.gc();
			// destroyApp is empty here, so notifyDestroyed is what tells the application manager
			// this MIDlet has finished.
			destroyApp(false);
			this.notifyDestroyed();
		} catch (MIDletStateChangeException e) {

		}
	}

	private GameCanvas game;
}
