/*
 * Holds the hero's stats and party between battles, and draws his HP, MP and message through the
 * static canvas that the constructor sets. The party is a packed array with memberCount slots in
 * use, and activeIndex points at the active monster, or is -1 when there is none. save writes into
 * GameData.storage and load reads back from it, so both must keep the same fields, order and
 * widths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The hero's side of a battle and the hero himself (id 0): his stats and MP, the party of up to
 * four monsters with the active one, the opponent and the action being chosen.
 */
public class BaseScreen extends BattleState {
	public static GameCanvas canvas;

	public byte attr; // 1..5
	public int kind; // 84 or 86, the hero's images
	public int mp; // most MP
	public int partyMp; // MP left, spent by actions
	public int magic;
	public int memberCount;
	public Battler[] battlers = new Battler[4];
	public int activeIndex;
	public Battler opponent;
	public Action pending;
	public byte targetType; // 0 the hero, 1 the active monster, 2 and 3 the opponent
	public String message = "";
	public int offsetX;
	public int lastX;
	public int lastY;
	public boolean turnStarted;

	public BaseScreen(GameCanvas canvas) {
		BaseScreen.canvas = canvas;
	}

	public void reset() {
		this.id = 0;
		this.name = "罗达";
		this.level = 1;
		this.hp = 40;
		this.currentHp = 40;
		this.mp = 10;
		this.partyMp = 10;
		this.magic = 3;
		this.attack = 6;
		this.dodge = 5;
		this.defense = 4;
		this.exp = 0;
		this.flipped = true;
		// his box on the effect field: the 24x40 image drawn at (0, 60)
		this.targetX = -20;
		this.targetY = 80;
		this.memberCount = 0;
		this.activeIndex = -1;
		this.resetState();
	}

	public void levelUp() {
		super.levelUp();
		// partyMp is not raised here, so the extra MP only shows at the next refill.
		this.mp += 2;
		this.magic++;
	}

	public final BattleState state(int i) {
		return this.battlers[i];
	}

	public final BattleState activeState() {
		return this.battlers[this.activeIndex];
	}

	public final boolean hasUnitSelected() {
		return this.activeIndex != -1;
	}

	// the active monster stands and can act or be targeted
	public final boolean canUseSkill() {
		return this.hasUnitSelected() && this.activeState().isTargetable();
	}

	public final void beginAction(short id) {
		// Action ids are 1-based, so id 46 picks actions[45]; the target starts on the hero.
		this.pending = GameData.table.actions[id - 1];
		this.targetType = 0;
	}

	// appends a new member of that species; the first one becomes the active monster
	public final void addMember(byte id, byte level) {
		Battler b = new Battler(id, level);
		b.flipped = true;
		// There is no room check here: callers must test isPartyFull first, since a fifth member
		// would step past the four-slot array.
		this.battlers[this.memberCount++] = b;
		if (this.activeIndex == -1) {
			this.activeIndex = 0;
		}
	}

	public final void removeMember(int i) {
		this.memberCount--;
		// Shifts the later members down one place to keep the array packed, then clears the freed
		// last slot.
		for (int j = i; j < this.memberCount; j++) {
			this.battlers[j] = this.battlers[j + 1];
		}
		this.battlers[this.memberCount] = null;
		// The index follows its monster when one before it is removed. If the active one was last,
		// it moves to the new last, or to -1 when none are left; removing member 2 of 3 while it
		// is active gives 1.
		if (this.activeIndex > i || this.activeIndex == this.memberCount) {
			this.activeIndex--;
		}
	}

	public final boolean isPartyFull() {
		return this.memberCount == 4;
	}

	public final void drawInfo(int x, int y) {
		canvas.graphics.setColor(0);
		canvas.drawText("HP" + this.currentHp + "/" + this.hp, x, y);
		canvas.drawText("MP" + this.partyMp + "/" + this.mp, x, y + 14);
	}

	public final void drawMessage(int x, int y) {
		canvas.graphics.setColor(0);
		canvas.drawText(this.message, x, y);
	}

	public final void drawNumber(int n, int x, int y) {
		canvas.graphics.setColor(0);
		canvas.graphics.drawString(String.valueOf(n), x, y, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * The hero, then each member; load() reads the same fields in the same order.
	 */
	public void save(RecordStore rms) {
		SaveStream s = GameData.storage;
		// Overloads set the widths: byte fields take one byte, while int and short fields such as
		// kind and hp take four.
		s.write(this.kind);
		s.write(this.attr);
		s.write(this.level);
		s.write(this.hp);
		s.write(this.currentHp);
		s.write(this.mp);
		s.write(this.magic);
		s.write(this.attack);
		s.write(this.dodge);
		s.write(this.defense);
		s.write(this.exp);
		s.write(this.memberCount);
		for (int i = 0; i < this.memberCount; i++) {
			Battler b = this.battlers[i];
			s.write((byte) b.id);
			s.write(b.level);
			s.write(b.hp);
			s.write(b.currentHp);
			s.write(b.attack);
			s.write(b.dodge);
			s.write(b.defense);
			s.write(b.exp);
		}
		s.write(this.activeIndex);
	}

	public void load(RecordStore rms) {
		SaveStream s = GameData.storage;
		this.kind = s.readInt();
		this.attr = s.readByte();
		this.level = s.readByte();
		this.hp = (short) s.readInt();
		this.currentHp = s.readInt();
		this.mp = s.readInt();
		// The MP left is not saved, so a loaded game starts with it full.
		this.partyMp = this.mp;
		this.magic = s.readInt();
		this.attack = s.readByte();
		this.dodge = s.readByte();
		this.defense = s.readByte();
		this.exp = s.readInt();
		int n = s.readInt();
		this.memberCount = 0;
		this.activeIndex = -1;
		for (int i = 0; i < n; i++) {
			// addMember rebuilds the battler from its species at the saved level, reading id then
			// level in argument order; the saved stats below then overwrite the computed ones.
			this.addMember(s.readByte(), s.readByte());
			Battler b = this.battlers[i];
			b.hp = (short) s.readInt();
			b.currentHp = s.readInt();
			b.attack = s.readByte();
			b.dodge = s.readByte();
			b.defense = s.readByte();
			b.exp = s.readInt();
		}
		this.activeIndex = s.readInt();
	}
}
