/*
 * Checks SlotGrid's selection: loadNonZeroIndices keeps the 1-based positions of non-zero bytes,
 * prev and next stop at the ends of the list, and a shorter reload pulls cur back inside it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SlotGridTest {
	@Test
	public void selectorStaysInsideTheListAndPagesByFour() {
		SlotGrid grid = new SlotGrid();
		// Non-zero at positions 2, 4, 5, 6, 7 and 8: six entries, so nine next calls stop at cur
		// 5, position 8.
		grid.loadNonZeroIndices(new byte[] { 0, 3, 0, 1, 1, 1, 1, 2 }, 8);
		assertEquals(2, grid.current()); // 1-based index of the first non-zero entry
		grid.prev();
		assertEquals(0, grid.cur);
		for (int i = 0; i < 9; i++) {
			grid.next();
		}
		assertEquals(5, grid.cur); // six entries: the last is 5
		assertEquals(8, grid.current());
		assertTrue(grid.hasPrevRow());
		assertFalse(grid.hasNextRow());
		grid.loadNonZeroIndices(new byte[] { 1, 1 }, 2);
		assertEquals(1, grid.cur); // pulled back to the last entry
		grid.loadBytes(new byte[0], 0);
		assertTrue(grid.isEmpty());
	}
}
