/*
 * Builds small framed panel images. createPanelImage makes a new w by h image and draws the frame
 * style index into it through GameCanvas.drawFrame. The icon variants build a fixed-size panel and
 * draw one, two or three icons at fixed offsets. The result is kept in image, which each call
 * replaces.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelFactory {
	public final void createPanelImage(int w, int h, int index) {
		// Image.createImage(w, h) returns a mutable image, which is what lets getGraphics draw the
		// frame and icons into it.
		this.image = Image.createImage(w, h);
		GameCanvas.drawFrame(this.image.getGraphics(), 0, 0, w, h, index);
	}

	public final void createIconPanel(Image icon, int index) {
		this.createPanelImage(94, 20, index);
		Graphics g = this.image.getGraphics();
		g.drawImage(icon, 6, 6, Graphics.TOP | Graphics.LEFT);
	}

	public final void createTwoIconPanel(Image icon1, Image icon2, int index) {
		this.createPanelImage(80, 20, index);
		Graphics g = this.image.getGraphics();
		g.drawImage(icon1, 6, 6, Graphics.TOP | Graphics.LEFT);
		g.drawImage(icon2, 32, 6, Graphics.TOP | Graphics.LEFT);
	}

	public final void createThreeIconPanel(Image icon1, Image icon2, Image icon3, int index) {
		// The three-icon panel is 28 high so the second and third icons can stack at y 5 and y 15
		// beside the first.
		this.createPanelImage(80, 28, index);
		Graphics g = this.image.getGraphics();
		g.drawImage(icon1, 6, 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(icon2, 32, 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(icon3, 33, 15, Graphics.TOP | Graphics.LEFT);
	}

	public Image image;

	public GameCanvas game;
}
