/*
 * Checks the field: starting a new game, walking, using an item and saving from the field menu,
 * and continuing from the title, plus the item-stack and save rules called directly on
 * BattleScreen. The last test saves through game.store, loads the record into a second screen and
 * saves again; equal bytes show that load reads every field save writes, in the same order.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FieldTest {
	@Test
	public void newGameReachesTheFieldWithTheChosenHero() {
		BattleScreen s = Phone.newGame(1);
		assertEquals(GameCanvas.FIELD, Phone.game.state);
		assertEquals(86, s.kind);
		assertNotNull(GameCanvas.sprites[22]);
	}

	@Test
	public void aHeldKeyWalksTheHeroUntilTheEdge() {
		BattleScreen s = Phone.newGame(0);
		int x = s.walker.posX;
		Phone.game.keyPressed(Phone.RIGHT);
		// After 300 ms the hero has moved right; the hold then keeps walking until the game leaves
		// the field or 10 s pass.
		Phone.sleep(300);
		assertTrue(s.walker.posX > x);
		Phone.hold(Phone.RIGHT, GameCanvas.FIELD);
		assertEquals(175, s.walker.right());
	}

	@Test
	public void anItemUsedFromTheFieldMenuHealsAndIsSpent() {
		BattleScreen s = Phone.newGame(0);
		s.addItem(1);
		s.currentHp = 10;
		Phone.press(Phone.FIRE); // the field menu
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // items
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.MENU));
		assertEquals(40, s.currentHp);
		// Item 1 is counted at index 0: the index is id - 1, as id 5 at index 4 shows below.
		assertEquals(0, s.itemCounts[0]);
		Phone.press(Phone.BACK);
		assertEquals(GameCanvas.FIELD, Phone.game.state);
	}

	@Test
	public void continueRestoresTheSave() {
		BattleScreen s = Phone.newGame(0);
		s.addItem(2);
		s.addMember((byte) 3, (byte) 4);
		Phone.hold(Phone.DOWN, 0); // a few steps
		s.walker.posY -= 4;
		int x = s.walker.posX, y = s.walker.posY;
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP); // the save entry
		Phone.press(Phone.FIRE);
		assertEquals("已保存", s.message);
		// Reset, with a different kind, 5 gold and tile 0,0, so continue must restore each of
		// these from the save.
		s.reset();
		s.kind = 86;
		s.gold = 5;
		s.walker.setTile(0, 0);
		Phone.game.state = GameCanvas.TITLE;
		// Cursor 1 on the title picks continue.
		Phone.game.cursor = 1;
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.FIELD, Phone.game.state);
		assertEquals(x, s.walker.posX);
		assertEquals(y, s.walker.posY);
		assertEquals(100, s.gold);
		assertEquals(1, s.itemCounts[1]);
		assertEquals(84, s.kind);
		assertEquals(4, s.state(0).level);
	}

	@Test
	public void anItemStackHoldsNine() {
		BattleScreen s = new BattleScreen(Phone.start());
		for (int i = 0; i < 9; i++) {
			// addItem returns the id while the stack has room and -1 once it holds nine or for an
			// invalid id.
			assertEquals(5, s.addItem(5));
		}
		assertEquals(-1, s.addItem(5));
		assertEquals(9, s.itemCounts[4]);
		assertEquals(-1, s.addItem(-1));
	}

	@Test
	public void saveThenLoadRestoresEveryField() {
		GameCanvas game = Phone.start();
		BattleScreen s = new BattleScreen(game);
		s.start(false, 2);
		s.walker.setTile(3, 4);
		s.walker.move(1);
		s.walker.tickAnim();
		s.gainExp(100);
		s.currentHp = 7;
		s.gold = 12345;
		s.skillMask = 5;
		s.obtainedMask = 3;
		s.addItem(18);
		s.addMember((byte) 2, (byte) 3);
		s.addMember((byte) 5, (byte) 6);
		s.state(1).currentHp = 9;
		s.state(1).exp = 77;
		s.activeIndex = 1;
		s.savedLevel[39] = 8;
		s.savedAttack[0] = 9;
		s.savedDodge[1] = 10;
		s.savedDefense[2] = 11;
		s.savedHp[3] = 300;
		s.savedExp[39] = 4000;
		// Cleared so the record holds this save alone.
		game.store.reset();
		s.save(null);
		byte[] record = game.store.toByteArray();
		game.store.open(record);
		BattleScreen t = new BattleScreen(game);
		t.load(null);
		game.store.reset();
		t.save(null);
		assertArrayEquals(record, game.store.toByteArray());
		assertEquals(s.walker.posX, t.walker.posX);
		assertEquals(1, t.walker.facing);
		assertEquals(86, t.kind);
		assertEquals(2, t.attr);
		assertEquals(s.level, t.level);
		assertEquals(7, t.currentHp);
		assertEquals(12345, t.gold);
		assertEquals(9, t.state(1).currentHp);
		assertEquals(4000, t.savedExp[39]);
		assertEquals(1, t.activeIndex);
	}
}
