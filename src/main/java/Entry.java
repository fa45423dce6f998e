/**
 * One item kind: the action it plays, whether it can be used on the field (costA) and in battle
 * (costB), two lines of description and its name.
 */
public final class Entry {
	public Entry(int action, int costA, int costB, String label1, String label2, String icon) {
		this.action = (short) action;
		this.costA = (byte) costA;
		this.costB = (byte) costB;
		this.labels = new String[] { label1, label2 };
		this.icon = icon;
	}

	public short action;
	public byte costA;
	public byte costB;
	public String[] labels;
	public String icon;
}
