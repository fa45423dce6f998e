/**
 * One combatant: the hero (id 0) or a monster (its species id). hp is the most HP, currentHp the
 * HP left. targetX and targetY place its box on BattleEffect's 240-wide field.
 */
public class BattleState {
	public int id;
	public String name;
	public byte level;
	public short hp;
	public int currentHp;
	public byte attack;
	public byte dodge;
	public byte defense;
	public int exp;
	public short[] skills; // action ids
	public int skillCount;

	public Action effect; // the action it is playing
	public int command; // 4: just sent in, its entry is still playing
	public boolean showIcon;
	public boolean ready;
	public boolean critical;
	public boolean ended; // fell in this battle
	public boolean flipped; // on the player's side, standing left
	public int phase; // BattleEffect blinks it; 10 once it has ended
	public int targetX;
	public int targetY;

	// For one battle only, cleared by resetState: attack, defense and dodge raised, rounds asleep
	// or paralysed, and guarding this round.
	public byte[] raise = new byte[3];
	public byte asleep;
	public boolean guard;

	public boolean isAlive() {
		return this.currentHp > 0;
	}

	public boolean isTargetable() {
		return this.isAlive() && !this.ended;
	}

	/**
	 * True for every monster and false only for the hero.
	 */
	public boolean isLarge() {
		return this.id != 0;
	}

	/**
	 * Replaces raise with a new array instead of clearing it in place; level, stats and HP are
	 * left as they are.
	 */
	public void resetState() {
		this.showIcon = true;
		this.ended = false;
		this.critical = false;
		this.command = 0;
		this.phase = 0;
		this.raise = new byte[3];
		this.asleep = 0;
		this.guard = false;
	}

	// -1 at the top level
	public int nextExp() {
		// The exp needed is level squared times 8, counted over the whole life: level 1 needs 8
		// and level 5 needs 200.
		return this.level >= 30 ? -1 : this.level * this.level * 8;
	}

	public void gainExp(int amount) {
		this.exp += amount;
		// Loops so one large gain can pass several levels. At level 1 with 0 exp, a gain of 40
		// reaches level 2 (needs 8), then level 3 (needs 32), and stops because level 3 needs 72;
		// exp is never reset.
		while (this.nextExp() != -1 && this.exp >= this.nextExp()) {
			this.levelUp();
		}
	}

	public void levelUp() {
		this.level++;
		this.hp += 5;
		this.currentHp += 5;
		this.attack += 2;
		this.defense++;
	}
}
