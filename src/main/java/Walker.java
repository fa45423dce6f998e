/**
 * Moves a 16 by 8 footprint over a grid of 16-pixel tiles in 4-pixel steps. It draws a 24 by 24
 * walking frame from sprite 22, taking the column from a four-step cycle and the row from facing.
 * Position, facing and the animation counter are saved to and read back from game.store in one
 * fixed order.
 */
public final class Walker {

	public Walker(GameCanvas game) {
		this.s_h = 24;
		this.s_w = 24;
		this.t_size = 16;
		this.walker_w = 16;
		this.walker_h = 8;
		this.speed = 4;
		this.seq[0] = 0;
		this.seq[1] = 1;
		this.seq[2] = 0;
		this.seq[3] = 2;
		this.posX = 0;
		this.posY = 0;
		this.game = game;
	}

	public final void setTile(int x, int y) // set in pixelwise, set position
	{
		// Centres the footprint in its tile: tile (2, 3) gives (32, 52), since only the 8-pixel
		// height leaves a 4-pixel margin.
		this.posX = x * this.t_size;
		this.posY = y * this.t_size;

		if (this.t_size > this.walker_w)
			this.posX += (this.t_size - this.walker_w) / 2;
		if (this.t_size > this.walker_h)
			this.posY += (this.t_size - this.walker_h) / 2;

		this.facing = 3; // facing right
		this.cur = 0;
	}

	public final void move(int direction) {
		if (direction == 0) {
			// down
			this.posY += this.speed;
		} else if (direction == 1) {
			// left
			this.posX -= this.speed;
		} else if (direction == 2) {
			// up
			this.posY -= this.speed;
		} else if (direction == 3) {
			// right
			this.posX += this.speed;
		}
		this.facing = direction;
	}

	public final void draw(int viewWidth, int viewHeight) {
		// The modulus turns the position into an offset within the current view page. The frame is
		// shifted 4 left and up so the footprint sits near its bottom.
		int x = this.posX % viewWidth - ((this.s_w - this.walker_w) >> 1);
		int y = this.posY % viewHeight - this.s_h + (this.walker_h >> 1) + 2;

		// the byte counter may have wrapped around to a negative value
		if (this.cur < 0)
			this.cur = 0;

		// ((cur + 3) >> 2) % 4 holds each step for 4 ticks: cur 0 gives seq[0], 1 to 4 give
		// seq[1], 5 to 8 give seq[2] and 9 to 12 give seq[3], so the frames run 0, 1, 0, 2.
		GameCanvas.drawSprite(22, x, y, this.s_w, this.s_h,
				this.seq[(((this.cur + 3) >> 2) % 4)] * this.s_w, this.facing * this.s_h);
	}

	public final void resetAnim() {
		this.cur = 0;
	}

	public final void tickAnim() {
		this.cur++;
	}

	public final int bottom() {
		// Last pixel row of the footprint, inclusive; right() gives the last column in the same
		// way.
		return this.posY + this.walker_h - 1;
	}

	public final int right() {
		return this.posX + this.walker_w - 1;
	}

	// spriteWidth, spriteHeight = frame width and height
	public byte s_w;
	public byte s_h;
	// tile size
	public byte t_size;
	// walker width and height
	public byte walker_w;
	public byte walker_h;
	// speed
	public byte speed;

	// x, y - position
	public int posX;
	public int posY;
	// facing direction
	public int facing;
	private int[] seq = new int[4];
	private byte cur;

	public GameCanvas game;

	/**
	 * loadState must read in this same order: three ints and then cur as a single byte.
	 */
	public final void saveState() {
		this.game.store.writeInt(this.posX);
		this.game.store.writeInt(this.posY);
		this.game.store.writeInt(this.facing);
		this.game.store.write(this.cur);
	}

	public final void loadState() {
		this.posX = this.game.store.readInt();
		this.posY = this.game.store.readInt();
		this.facing = this.game.store.readInt();
		this.cur = this.game.store.readByte();
	}
}
