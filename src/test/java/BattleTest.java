/*
 * Drives whole battles through the running MIDlet with Phone's key presses and checks the
 * outcomes: rewards after a win, capture, fleeing, replacing a fallen party monster, and how MP
 * and capture limit the action choice. Each of these scenarios starts from battle(), which begins
 * a new game, walks into a wild battle and zeroes the opponent's dodge. The last two tests call
 * GameCanvas.damage and BattleEffect directly, without key presses.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class BattleTest {
	/**
	 * Set by battle() and read by the test body afterwards, since battle() returns only the
	 * opponent.
	 */
	private static BattleScreen s;

	// a wild battle in a new game whose opponent never dodges; with a monster in the party if asked
	private static Battler battle(boolean monster) {
		s = Phone.newGame(0);
		if (monster) {
			// Two members, so the summon list has a second one to pick when the first falls.
			s.addMember((byte) 1, (byte) 1);
			s.addMember((byte) 3, (byte) 1);
		}
		Battler o = Phone.battle();
		o.dodge = 0;
		return o;
	}

	@Test
	public void aBattleWonByAttackingPaysGoldAndExp() {
		Battler o = battle(false);
		// One HP left, so the first attack ends the battle with a win.
		o.currentHp = 1;
		Phone.press(Phone.FIRE); // attack
		assertTrue(Phone.reach(GameCanvas.OVER));
		// The expected gold is 100 plus ten per opponent level, e.g. 130 at level 3; exp is six
		// per level, 18 at level 3.
		assertEquals(100 + o.level * 10, s.gold);
		assertEquals(o.level * 6, s.exp);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.FIELD, Phone.game.state);
	}

	@Test
	public void aWeakenedMonsterIsCaptured() {
		Battler o = battle(false);
		o.currentHp = 1;
		// canCapture is recomputed only by updateCapture, so lowering currentHp alone would leave
		// capture refused.
		s.updateCapture(o);
		Phone.press(Phone.RIGHT); // capture
		s.resetSelection(); // as each round begins: the chosen action stays
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.OVER));
		// The captured monster becomes member 0 of the empty party with the opponent's id and
		// level.
		assertEquals(1, s.memberCount);
		assertEquals(o.id, s.state(0).id);
		assertEquals(o.level, s.state(0).level);
	}

	@Test
	public void fleeingReturnsToTheField() {
		battle(false);
		Phone.press(Phone.LEFT); // flee, the last of the four
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.OVER));
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.FIELD, Phone.game.state);
	}

	@Test
	public void aFallenMonsterIsReplacedFromTheSummonList() {
		Battler o = battle(true);
		// The opponent survives the first round and has a single skill for its turn; member 0, at
		// 1 HP with no dodge, then falls and the game asks for a replacement.
		o.currentHp = 500;
		o.skills = new short[] { 1 };
		o.skillCount = 1;
		s.state(0).currentHp = 1;
		s.state(0).dodge = 0;
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.SUMMON));
		// DOWN moves from the fallen first member to the second, which becomes active at index 1.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.INPUT));
		assertEquals(1, s.activeIndex);
		assertTrue(s.activeState().showIcon);
	}

	@Test
	public void mpAndCaptureGateTheActions() {
		battle(false);
		// With no MP the heal can't be chosen, and capture is refused at full HP, so neither FIRE
		// leaves the input state.
		s.partyMp = 0;
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT); // heal, 3 MP
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT); // capture, not allowed at full HP
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.INPUT, Phone.game.state);
		// Exactly the 3 MP the heal costs is enough: RIGHT goes back from capture to heal and the
		// round starts.
		s.partyMp = 3;
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.reach(GameCanvas.PLAY));
	}

	@Test
	public void damageCountsDefenseMissCriticalAndGuard() {
		BattleState a = new BattleState(), t = new BattleState();
		a.attack = 6;
		t.defense = 4;
		Action hit = new Action(1, 0, 0, 10, 1, 1, 0, "");
		// Attack 6 against defense 4 gives 12 with this action; a critical doubles it to 24 and a
		// guarding target halves it back to 12.
		assertEquals(12, GameCanvas.damage(a, t, hit));
		a.critical = true;
		assertEquals(24, GameCanvas.damage(a, t, hit));
		t.guard = true;
		assertEquals(12, GameCanvas.damage(a, t, hit));
		t.defense = 100;
		assertEquals(1, GameCanvas.damage(a, t, hit)); // at least 1, then halved up
		// Dodge 100 makes this hit miss, so it deals 0 whatever the other stats.
		t.dodge = 100;
		assertEquals(0, GameCanvas.damage(a, t, hit));
	}

	@Test
	public void captureNeedsAWeakNewMonsterAndRoom() {
		// Built on the running game's canvas but used without key presses, to test updateCapture's
		// rules alone.
		BattleScreen screen = new BattleScreen(Phone.start());
		screen.reset();
		Battler o = new Battler(2, 1);
		screen.updateCapture(o);
		assertFalse(screen.canCapture);
		// At a tenth of its maximum HP the same monster becomes capturable.
		o.currentHp = o.hp / 10;
		screen.updateCapture(o);
		assertTrue(screen.canCapture);
		screen.addMember((byte) 2, (byte) 1);
		screen.updateCapture(o);
		assertFalse(screen.canCapture); // already in the party
		// reset empties the party, so the next refusal comes only from the stored level for id 2,
		// kept at index id - 1.
		screen.reset();
		screen.savedLevel[1] = 1;
		screen.updateCapture(o);
		assertFalse(screen.canCapture); // stored
		screen.savedLevel[1] = 0;
		for (int i = 1; i <= 4; i++) {
			screen.addMember((byte) i, (byte) 1);
		}
		screen.reset();
		// The count is set by hand after reset, so a count of 4 alone refuses the capture.
		screen.memberCount = 4;
		screen.updateCapture(o);
		assertFalse(screen.canCapture); // the party is full
		screen.memberCount = 0;
		// An opponent at 0 HP can't be captured either.
		o.currentHp = 0;
		screen.updateCapture(o);
		assertFalse(screen.canCapture);
	}

	@Test
	public void aWideTargetIsHitAcrossItsWidthAndAThirtyHighOneRaisesNoError() {
		Phone.start();
		GameCanvas.sprites[44] = Image.createImage(100, 20);
		BattleState own = new BattleState(), other = new Battler();
		other.id = 1;
		other.targetX = 60;
		other.targetY = 100;
		own.effect = GameData.table.actions[0]; // type 1: one shot along y 94
		BattleEffect effect = new BattleEffect();
		effect.begin(own, other);
		int frames = 0;
		// update returns true while the effect still runs, so the loop counts its frames.
		while (effect.update()) {
			frames++;
		}
		assertTrue(frames < 20); // five hits end it long before frame 30
		// Once the effect ends, the target's phase is back at 0.
		assertEquals(0, other.phase);
		GameCanvas.sprites[44] = Image.createImage(40, 30); // type 11 spreads its dust over height - 30
		own.effect = GameData.table.actions[8];
		effect.begin(own, other);
		// No assertion: the test passes if this loop ends without an exception for the 30-high
		// image.
		while (effect.update()) {
		}
	}
}
