/**
 * One action of the table: what it does (kind, subKind, amount, turns), what it costs (mpCost),
 * its name and its animation (BattleEffect's type and first particle frame).
 */
public final class Action {
	/**
	 * kind and subKind are narrowed to bytes, so only values in -128..127 keep their meaning;
	 * GameData.action passes its arguments in this same order.
	 */
	public Action(int kind, int subKind, int mpCost, int amount, int turns, int type, int frame, String name) {
		this.kind = (byte) kind;
		this.subKind = (byte) subKind;
		this.mpCost = mpCost;
		this.amount = amount;
		this.turns = turns;
		this.type = type;
		this.frame = frame;
		this.name = name;
	}

	public byte kind;
	public byte subKind;
	public int mpCost;
	public int amount;
	public int turns;
	public int type;
	public int frame;
	public String name;
}
