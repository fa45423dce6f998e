/**
 * One item kind: the action it plays, whether it can be used on the field (fieldUse) and in battle
 * (battleUse), two lines of description and its name.
 */
public final class Entry {
	/**
	 * The two description lines are kept together in labels, label1 first; action is a 1-based id
	 * into GameData.table.actions, narrowed to a short.
	 */
	public Entry(int action, int fieldUse, int battleUse, String label1, String label2, String name) {
		this.action = (short) action;
		this.fieldUse = (byte) fieldUse;
		this.battleUse = (byte) battleUse;
		this.labels = new String[] { label1, label2 };
		this.name = name;
	}

	public short action;
	public byte fieldUse;
	public byte battleUse;
	public String[] labels;
	public String name;
}
