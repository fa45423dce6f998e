/* Base class for battle effect */
public class BaseEffect {
	public void begin(BattleState own, BattleState other) {
		this.ownState = own;
		this.otherState = other;
		this.active = true;
		this.frameCount = 0;
		this.flashing = false;
		this.hit = false;
		int type;
		// Types 6 and 7 start without a hit; every other type starts with hit set.
		if ((type = this.ownState.effect.type) != 6 && type != 7) {
			this.hit = true;
		}
		// Type 12 is never active, so its update() returns false at once.
		if (type == 12) {
			this.active = false;
		}
	}

	public BattleState ownState;
	public BattleState otherState;

	public boolean active; // whether effect is active
	public int frameCount; // effect clock
	public boolean flashing; // makes the screen flash
	public boolean hit;

	public GameCanvas canvas;

}
