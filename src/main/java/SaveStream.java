/*
 * Writes go into a growing byte buffer, while reads come from a separate array given to open, with
 * pos as the read cursor; the two sides never share data.
 */
import java.io.ByteArrayOutputStream;

/**
 * The one save stream: everything is written into it in order and then stored as one record;
 * reading takes the record back in the same order. Ints are 4 bytes, high byte first.
 */
public final class SaveStream {
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] data;
	private int pos;

	public final void reset() {
		this.out.reset();
	}

	public final byte[] toByteArray() {
		return this.out.toByteArray();
	}

	public final void open(byte[] record) {
		this.data = record;
		this.pos = 0;
	}

	public final void write(int value) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			// ByteArrayOutputStream.write keeps only the low 8 bits, so 0x1234 becomes 0, 0, 0x12,
			// 0x34.
			this.out.write(value >> shift);
		}
	}

	public final void writeInt(int value) {
		this.write(value);
	}

	public final void write(byte value) {
		this.out.write(value);
	}

	public final int readInt() {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Masking with 255 stops a negative byte from spreading its sign bits into the result.
			value = value << 8 | this.readByte() & 255;
		}
		return value;
	}

	public final byte readByte() {
		return this.data[this.pos++];
	}
}
