/*
 * Covers the boss: it appears once four skills are learned, refuses flee, capture and items, and a
 * win against it advances the attribute and stores the party, which comes back with all its stats.
 * The first two tests play through the running game with key presses; the rest call BattleScreen
 * directly. They also pin the bit rules: markObtained sets the current attribute's flag, isBoss
 * needs all five, and learnSkill sets bit id - 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BossTest {
	@Test
	public void fourSkillsBringTheBossThatRefusesItemsFleeAndCapture() {
		BattleScreen s = Phone.newGame(0);
		for (int id = 1; id <= 4; id++) {
			s.learnSkill(id);
		}
		s.addItem(1);
		Battler o = Phone.battle();
		// The opponent's id is five past the current attribute, e.g. 6 while attr is 1.
		assertEquals(5 + s.attr, o.id);
		o.currentHp = 1;
		s.updateCapture(o);
		Phone.press(Phone.LEFT); // flee
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT); // capture
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // items
		Phone.press(Phone.FIRE);
		// Each refused choice leaves the menu closed and the game still waiting for input.
		assertFalse(s.inSelection);
		assertEquals(GameCanvas.INPUT, Phone.game.state);
	}

	@Test
	public void aBossWonMovesToTheNextAttributeAndStoresTheParty() {
		BattleScreen s = Phone.newGame(0);
		s.addMember((byte) 4, (byte) 3);
		BattleState m = s.state(0);
		// Set so the win's reward shows as growth: afterwards m.exp must exceed 55.
		m.exp = 55;
		// All four skill bits (1 + 2 + 4 + 8), which makes the next battle the boss.
		s.skillMask = 15;
		Battler o = Phone.battle();
		o.currentHp = 1;
		o.dodge = 0;
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.OVER));
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.STORED));
		// Winning marks attribute 1 as obtained, moves to attribute 2 and clears the skills and
		// the party.
		assertEquals(1, s.obtainedMask);
		assertEquals(2, s.attr);
		assertEquals(0, s.skillMask);
		assertEquals(0, s.memberCount);
		Phone.press(Phone.FIRE); // take it back
		assertTrue(Phone.reach(GameCanvas.FIELD));
		BattleState back = s.state(0);
		assertEquals(4, back.id);
		assertEquals(m.level, back.level);
		assertEquals(m.attack, back.attack);
		assertEquals(m.hp, back.hp);
		assertEquals(m.exp, back.exp);
		assertTrue(m.exp > 55);
	}

	@Test
	public void allFiveAttributesMakeTheBoss() {
		BattleScreen s = new BattleScreen(Phone.start());
		for (int attr = 1; attr <= 5; attr++) {
			assertFalse(s.isBoss());
			s.attr = (byte) attr;
			s.markObtained();
			assertTrue(s.hasFlag(attr));
		}
		assertTrue(s.isBoss());
	}

	@Test
	public void learnSkillSetsTheTypeBit() {
		BattleScreen s = new BattleScreen(Phone.start());
		// Skill 3 sets bit 2, so the mask is 1 << 2 = 4; the call returns the id it taught.
		assertEquals(3, s.learnSkill(3));
		assertEquals(4, s.skillMask);
		assertTrue(s.hasSkill(3));
		assertEquals(0, s.learnSkill(5)); // teaches nothing
		assertEquals(4, s.skillMask);
		assertFalse(s.isFull());
	}

	@Test
	public void storedThenSwappedInKeepsEveryStat() {
		BattleScreen s = new BattleScreen(Phone.start());
		s.addMember((byte) 5, (byte) 2);
		BattleState m = s.state(0);
		m.attack = 21;
		m.dodge = 22;
		m.defense = 23;
		m.hp = 240;
		m.exp = 250;
		// Moves member 0 into the saved arrays under id 5, leaving the party empty; swapIn brings
		// it back and clears savedLevel[4], the slot for id 5.
		s.copyStats(5, 0);
		assertEquals(0, s.memberCount);
		s.swapIn(5);
		BattleState back = s.state(0);
		assertEquals(2, back.level);
		assertEquals(21, back.attack);
		assertEquals(22, back.dodge);
		assertEquals(23, back.defense);
		assertEquals(240, back.hp);
		assertEquals(250, back.exp);
		assertEquals(0, s.savedLevel[4]);
	}
}
