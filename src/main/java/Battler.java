/**
 * A monster made from its species in GameData at a level. On the player's side its image is in
 * slot 41 and it stands left; on the enemy's side it is in slot 44.
 */
public final class Battler extends BattleState {
	public byte type; // the hero's skill type (1..4) this species teaches, 0 for none

	public Battler() {
	}

	/**
	 * Starts from the species at level 1 and levels up one step at a time, so species 1 at level 3
	 * gets hp 26+10, attack 5+4 and defense 3+2. currentHp is filled only after the loop, and
	 * skills shares the species' array.
	 */
	public Battler(int id, int level) {
		Battler s = GameData.table.species[id - 1];
		this.id = id;
		this.name = s.name;
		this.level = 1;
		this.hp = s.hp;
		this.attack = s.attack;
		this.dodge = s.dodge;
		this.defense = s.defense;
		this.skills = s.skills;
		this.skillCount = s.skillCount;
		while (this.level < level) {
			this.levelUp();
		}
		this.currentHp = this.hp;
		this.resetState();
	}

	private int slot() {
		return this.flipped ? 41 : 44;
	}

	public final void prepare() {
		BaseScreen.canvas.setSprite(this.slot(), this.id);
		this.ready = false;
	}

	public final void release() {
		BaseScreen.canvas.clearSprite(this.slot());
	}

	public final void show() {
		int x = this.flipped ? 36 : 110;
		int y = 52;
		// Maps the 176-wide screen x onto the 240-wide effect field: x 36 gives 28 and x 110 gives
		// 129.
		this.targetX = (x - 15) * 240 / 176;
		this.targetY = y + 20;
		GameCanvas canvas = BaseScreen.canvas;
		// Bit 2 of phase hides the image, which makes it blink.
		if (this.showIcon && (this.phase & 2) == 0) {
			canvas.drawImage(canvas.images[this.slot()], x, y);
		}
		canvas.graphics.setColor(0);
		canvas.drawText(this.name + " " + this.currentHp, x, 148);
	}
}
