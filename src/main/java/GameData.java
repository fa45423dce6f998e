/*
 * Builds every table once, when the class is first used, through private helpers that turn one row
 * of numbers into an Action, an Entry or a species Battler stored at index id minus 1. Ids skipped
 * in the calls leave null slots. The byte and int helpers move arrays through the shared storage
 * stream, so their calls on save and on load must match in count and width.
 */
import javax.microedition.lcdui.Image;

/**
 * The game's tables (attribute names, actions, items, monster species and the species that teach
 * the hero's skills) and the one save stream with its array helpers.
 */
public final class GameData {
	public static GameData table = new GameData();
	public static SaveStream storage = new SaveStream();

	public String[] names = { "火", "水", "木", "金", "土" };
	public Action[] actions = new Action[49]; // ids 1..49; 46..49 are the hero's four
	public Entry[] entries = new Entry[18];
	public int entryCount; // how many item kinds there are
	public Battler[] species = new Battler[10]; // ids 1..5 are met in the wild, 6..10 are the bosses
	public Battler[] teachers = new Battler[4]; // the species that teach skill types 1..4
	public int teacherCount;

	private GameData() {
		// The arguments are id, kind, subKind, mpCost, amount, turns, type, frame and name; kind
		// picks what GameCanvas.apply does, for example 1, 2 and 17 deal damage.
		action(1, 1, 0, 0, 1, 1, 1, 0, "撞击");
		action(2, 2, 0, 2, 3, 1, 2, 2, "火球");
		action(3, 2, 0, 2, 2, 1, 9, 4, "冰雨");
		action(4, 2, 0, 3, 4, 1, 3, 6, "地刺");
		action(5, 1, 0, 0, 2, 1, 4, 8, "飞弹");
		action(6, 2, 0, 4, 5, 1, 5, 10, "雷光");
		action(7, 2, 0, 4, 4, 1, 8, 12, "暗影");
		action(8, 1, 0, 2, 3, 1, 10, 14, "连射");
		action(9, 2, 0, 3, 3, 1, 11, 0, "尘暴");
		// subKind 1 or 3 with amount 0 is what apply treats as putting the target to sleep for
		// turns rounds, here 2.
		action(10, 2, 1, 2, 0, 2, 8, 16, "催眠");
		action(11, 2, 3, 2, 0, 2, 8, 18, "麻痹");
		action(12, 17, 0, 0, 20, 1, 5, 20, "自爆");
		action(18, 0, 0, 0, 0, 0, 7, 0, "登场");
		action(25, 3, 0, 0, 30, 1, 6, 26, "药草");
		action(26, 5, 0, 0, 30, 1, 6, 26, "怪兽药");
		// Kind 4 also heals the active monster in apply, and amount 9999 is capped at each one's
		// most HP.
		action(27, 4, 0, 0, 9999, 1, 6, 26, "万灵药");
		action(28, 9, 0, 0, 0, 1, 7, 0, "清醒");
		action(29, 10, 0, 0, 5, 1, 7, 0, "力量");
		action(30, 11, 0, 0, 5, 1, 7, 0, "铁壁");
		action(31, 12, 0, 0, 10, 1, 7, 0, "疾风");
		action(32, 13, 0, 0, 0, 1, 8, 12, "净化");
		action(33, 14, 0, 0, 0, 1, 12, 0, "烟雾");
		action(34, 16, 0, 0, 0, 1, 8, 24, "捕获网");
		action(35, 18, 0, 0, 0, 1, 12, 0, "护盾");
		action(46, 1, 0, 0, 2, 1, 1, 22, "攻击");
		action(47, 16, 0, 0, 0, 1, 8, 24, "捕获");
		action(48, 3, 0, 3, 25, 1, 6, 26, "治疗");
		action(49, 14, 0, 0, 0, 1, 12, 0, "逃走");

		item(25, 1, "恢复罗达的HP", "野外可用", "药草");
		item(26, 1, "恢复怪兽的HP", "野外可用", "怪兽药");
		item(27, 1, "罗达和怪兽", "HP全满", "万灵药");
		item(28, 1, "解除睡眠", "和麻痹", "清醒草");
		item(29, 0, "战斗中", "攻击上升", "力量药");
		item(30, 0, "战斗中", "防御上升", "铁壁药");
		item(31, 0, "战斗中", "回避上升", "疾风药");
		item(32, 0, "消除对手的", "能力上升", "净化粉");
		item(33, 0, "从战斗中", "逃走", "烟雾弹");
		item(34, 0, "捕获虚弱的", "怪兽", "捕获网");
		item(35, 0, "这一回合", "伤害减半", "护盾");

		// The arguments are id, name, hp, attack, dodge, defense, teaching type and skill ids;
		// these are level 1 values that Battler's constructor levels up.
		monster(1, "火蜥", 26, 5, 5, 3, 1, new short[] { 1, 2 });
		monster(2, "水母", 24, 4, 8, 4, 2, new short[] { 1, 3, 10 });
		monster(3, "石怪", 34, 5, 2, 6, 3, new short[] { 5, 4 });
		monster(4, "雷鸟", 22, 6, 12, 2, 4, new short[] { 8, 6, 11 });
		monster(5, "影蝠", 20, 5, 10, 2, 0, new short[] { 7, 12, 9 });
		monster(6, "炎王", 60, 6, 5, 4, 0, new short[] { 2, 6 });
		monster(7, "水王", 60, 5, 8, 5, 0, new short[] { 3, 10 });
		monster(8, "木王", 70, 5, 4, 5, 0, new short[] { 4, 9 });
		monster(9, "金王", 55, 7, 10, 3, 0, new short[] { 8, 11 });
		monster(10, "土王", 80, 6, 3, 6, 0, new short[] { 7, 6 });
	}

	private void action(int id, int kind, int subKind, int mpCost, int amount, int turns, int type, int frame,
			String name) {
		this.actions[id - 1] = new Action(kind, subKind, mpCost, amount, turns, type, frame, name);
	}

	// every item can be used in battle; fieldUse says whether it can be used on the field
	private void item(int action, int fieldUse, String label1, String label2, String name) {
		this.entries[this.entryCount++] = new Entry(action, fieldUse, 1, label1, label2, name);
	}

	private void monster(int id, String name, int hp, int attack, int dodge, int defense, int type, short[] skills) {
		Battler b = new Battler();
		b.id = id;
		b.name = name;
		b.level = 1;
		b.hp = (short) hp;
		b.attack = (byte) attack;
		b.dodge = (byte) dodge;
		b.defense = (byte) defense;
		b.type = (byte) type;
		b.skills = skills;
		b.skillCount = skills.length;
		this.species[id - 1] = b;
		// Species that teach a type join teachers in id order, so with species 1..4 teaching types
		// 1..4, teachers[type - 1] is that type's teacher.
		if (type != 0) {
			this.teachers[this.teacherCount++] = b;
		}
	}

	// one 12x12 cell of an icon sheet
	public static Image loadIcon(int res, int index) {
		// Loads the whole sheet on each call and cuts out the cell at index, 12 pixels further
		// right per step.
		return Image.createImage(GameCanvas.image(res), index * 12, 0, 12, 12, 0);
	}

	public static void saveBytes(byte[] values, int n) {
		for (int i = 0; i < n; i++) {
			storage.write(values[i]);
		}
	}

	/**
	 * Reads only after storage.open, and n must equal the n given to saveBytes.
	 */
	public static void loadBytes(byte[] values, int n) {
		for (int i = 0; i < n; i++) {
			values[i] = storage.readByte();
		}
	}

	/**
	 * Writes four bytes per value, against one per value in saveBytes.
	 */
	public static void saveInts(int[] values, int n) {
		for (int i = 0; i < n; i++) {
			storage.write(values[i]);
		}
	}

	public static void loadInts(int[] values, int n) {
		for (int i = 0; i < n; i++) {
			values[i] = storage.readInt();
		}
	}
}
