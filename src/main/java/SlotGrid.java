/**
 * Holds up to 64 byte entries, viewed as a grid four per row, with a cursor cur that prev and next
 * move one step and clamp to the filled range. Each load method clears the buffer, refills it from
 * its source and pulls cur back inside the new count. current reads the entry under the cursor.
 */
public final class SlotGrid {

	private void clearAll() {
		this.count = 0;
		for (int j = 0; j < 64; j++) {
			this.buffer[j] = 0;
		}
	}

	public final void loadBytes(byte[] src, int len) {
		this.clearAll();
		for (int i = 0; i < len; i++) {
			this.buffer[this.count++] = src[i];
		}

		// With an empty source, count is 0 and cur becomes -1, so callers check isEmpty before
		// using current.
		if (this.cur >= this.count) {
			this.cur = this.count - 1;
		}
	}

	/* Load non-zero indices (+1) from src into buffer */
	public final void loadNonZeroIndices(byte[] src, int len) {
		this.clearAll();
		for (int i = 0; i < len; i++) {
			if (src[i] != 0) {
				// Stores the 1-based positions of non-zero bytes: src {0, 5, 0, 7} gives {2, 4}.
				this.buffer[this.count++] = (byte) (i + 1);
			}
		}

		if (this.cur >= this.count) {
			this.cur = this.count - 1;
		}
	}

	/* Load battler IDs into buffer */
	public final void loadIds(Battler[] b, int len) {
		this.clearAll();
		for (int i = 0; i < len; i++) {
			// The byte cast keeps only the low 8 bits of each id.
			this.buffer[i] = (byte) b[i].id;
			this.count++;
		}

		if (this.cur >= this.count) {
			this.cur = this.count - 1;
		}
	}

	public final void prev() {
		this.cur--;
		if (this.cur < 0)
			this.cur = 0;
	}

	public final void next() {
		this.cur++;
		if (this.cur >= this.count)
			this.cur = this.count - 1;
	}

	// cursor position in a row
	public final int column() {
		return this.cur % 4;
	}

	public final boolean isEmpty() {
		if (this.count == 0)
			return true;
		return false;
	}

	public final int current() {
		return this.buffer[this.cur];
	}

	public final boolean hasPrevRow() {
		if (this.cur / 4 != 0)
			return true;
		return false;
	}

	public final boolean hasNextRow() {
		// True unless cur is on the row of the last entry. With 10 entries the rows run 0 to 2, so
		// cur 5 (row 1) has a next row.
		if (this.cur / 4 != (this.count - 1) / 4)
			return true;
		return false;
	}

	public final void reset() {
		this.cur = 0;
	}

	public byte[] buffer = new byte[64];
	private int count; // number of entries in the buffer
	public int cur; // position of selector
}
