/*
 * Runs the whole game loop: run calls frame and repaint about every 60 ms unless paused. frame
 * snapshots the keys, clears the buffer to white, then takes one step of the state machine in
 * state and draws that state's view. Walking on the field counts steps down to a random battle. A
 * battle cycles through INPUT, AIM and PLAY, where apply changes stats once each effect ends and
 * afterAction picks the opponent's reply, a summon, a new round or OVER. endBattle then leads to
 * the field, the title, the next attribute or the ending, while screen keeps the player's data
 * across all states.
 */
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Runs the game on the thread monsbattler starts: about every 60 ms one frame reads the keys, moves
 * the game on by its state and draws it into a 176x220 off-screen image. Sprite slots hold the
 * images, loaded from the resources N.png.
 */
public final class GameCanvas extends Canvas implements Runnable {
	static final int TITLE = 0, HEROES = 1, STORED = 2, FIELD = 3, MENU = 4, USE = 5, INPUT = 6, AIM = 7,
			PLAY = 8, SUMMON = 9, ENTRY = 10, OVER = 11, ENDING = 12;

	public static Random random = new Random();
	public static Image[] sprites = new Image[50];
	public Image[] images = sprites;
	public Graphics graphics;
	public SaveStream store = GameData.storage;

	static GameCanvas game;
	private static boolean paused;
	private boolean running = true;
	private monsbattler midlet;
	private Image buffer;
	private Image listPanel;
	private Image bottomPanel;
	private Image goldPanel;
	// bit 1: pressed since the last frame, bit 2: held; down holds what keyDown answers this frame
	private int[] keys = new int[64];
	private int[] down = new int[64];

	int state;
	int cursor;
	private int steps; // steps on the field until the next battle
	BattleScreen screen;
	BattleEffect effect = new BattleEffect();
	private BattleState actor;
	private BattleState target;
	private Action action; // null when the actor could not act
	private boolean boss;
	private String over; // set when the battle ends
	private int result; // after the battle: 0 the field, 1 the title (lost), 2 a boss was won

	public static GameCanvas create(monsbattler midlet) {
		game = new GameCanvas();
		game.midlet = midlet;
		return game;
	}

	private GameCanvas() {
		game = this;
		this.setFullScreenMode(true);
		this.buffer = Image.createImage(176, 220);
		this.graphics = this.buffer.getGraphics();
		this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		loadSprite(3, 88);
		loadSprite(4, 89);
		loadSprite(18, 90);
		loadSprite(19, 91);
		loadSprite(28, 92);
		loadSprite(29, 93);
		// Icon cells 0..3 of sheet 94 fill slots 32..35, and cell 4 becomes the gold panel's icon.
		for (int i = 0; i < 4; i++) {
			sprites[32 + i] = GameData.loadIcon(94, i);
		}
		PanelFactory panels = new PanelFactory();
		panels.createPanelImage(120, 80, 0);
		this.listPanel = panels.image;
		panels.createPanelImage(176, 48, 0);
		this.bottomPanel = panels.image;
		panels.createIconPanel(GameData.loadIcon(94, 4), 1);
		this.goldPanel = panels.image;
		this.screen = new BattleScreen(this);
	}

	public static void resume() {
		paused = false;
	}

	public static void pause() {
		paused = true;
	}

	public void run() {
		while (this.running) {
			if (!paused) {
				this.frame();
				this.repaint();
			}
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int code) {
		this.setKey(code, 3);
	}

	protected void keyReleased(int code) {
		this.setKey(code, 0);
	}

	// a key is kept both as its code (keys 0..9; the right soft key as 62) and as its game action
	private void setKey(int code, int bits) {
		// Codes that are neither numbers nor -7 share the spare slot 0, as does a code with no
		// game action.
		int key = code == -7 ? 62 : code >= KEY_NUM0 && code <= KEY_NUM9 ? code : 0;
		int gameAction = this.getGameAction(code);
		// A release keeps the pressed bit, so a tap that goes down and up between two frames is
		// still seen once.
		this.keys[key] = bits == 0 ? this.keys[key] & 1 : bits;
		this.keys[gameAction] = bits == 0 ? this.keys[gameAction] & 1 : bits;
	}

	// 1 when k was pressed since the last frame, 2 while it stays held, else 0
	public int keyDown(int k) {
		return this.down[k];
	}

	private boolean hit(int gameAction, int key) {
		return this.keyDown(gameAction) == 1 || this.keyDown(key) == 1;
	}

	private boolean held(int gameAction, int key) {
		return this.keyDown(gameAction) != 0 || this.keyDown(key) != 0;
	}

	static Image image(int res) {
		try {
			return Image.createImage("/" + res + ".png");
		} catch (IOException e) {
			throw new RuntimeException(res + ".png: " + e);
		}
	}

	public static void loadSprite(int slot, int res) {
		sprites[slot] = image(res);
	}

	public void setSprite(int slot, int res) {
		loadSprite(slot, res);
	}

	public static void releaseSprite(int slot) {
		sprites[slot] = null;
	}

	public void clearSprite(int slot) {
		releaseSprite(slot);
	}

	// the w x h cell at (sx, sy) of the slot's image, drawn at (x, y)
	public static void drawSprite(int slot, int x, int y, int w, int h, int sx, int sy) {
		game.graphics.drawRegion(sprites[slot], sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawFrame(int slot, int x, int y, int w, int h, int sx, int sy) {
		drawSprite(slot, x, y, w, h, sx, sy);
	}

	// the same cell mirrored, for effects aimed at the player's side
	public static void drawSprite(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y) {
		g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawIcon(int slot, int x, int y) {
		game.drawImage(sprites[slot], x, y);
	}

	public void drawSprite(int slot, int x, int y) {
		drawIcon(slot, x, y);
	}

	// a framed panel; style 0 is pale yellow, any other pale blue
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int style) {
		g.setColor(style == 0 ? 0xFFF8D0 : 0xD8ECFF);
		g.fillRect(x, y, w, h);
		g.setColor(0x303060);
		// The border is drawn at w - 1 by h - 1 so the panel covers exactly w by h pixels.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public void drawImage(Image image, int x, int y) {
		this.drawImageAt(this.graphics, image, x, y);
	}

	public void drawImageAt(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawText(String text, int x, int y) {
		this.graphics.drawString(text, x, y, Graphics.BASELINE | Graphics.LEFT);
	}

	public void drawCenteredText(String text, int x, int y) {
		this.graphics.drawString(text, x, y, Graphics.BASELINE | Graphics.HCENTER);
	}

	private void frame() {
		for (int i = 0; i < 64; i++) {
			// Turns the stored bits into down: a key pressed since the last frame reads 1 once,
			// then 2 for every frame it stays held. The pressed bit is cleared afterwards.
			this.down[i] = (this.keys[i] & 1) != 0 ? 1 : this.keys[i] & 2;
			this.keys[i] &= 2;
		}
		BattleScreen s = this.screen;
		// turnStarted is consumed once here, so the stored list is rebuilt and offered a single
		// time.
		if (s.turnStarted) {
			s.turnStarted = false;
			s.slotGrid.reset();
			this.stored();
		}
		boolean fire = this.hit(FIRE, KEY_NUM5);
		// Left and 4 act like Up and 2, and Right and 6 like Down and 8, so both key layouts move
		// the cursor.
		boolean up = this.hit(UP, KEY_NUM2) || this.hit(LEFT, KEY_NUM4);
		boolean next = this.hit(DOWN, KEY_NUM8) || this.hit(RIGHT, KEY_NUM6);
		boolean back = this.keyDown(62) == 1;
		this.graphics.setColor(0xFFFFFF);
		this.graphics.fillRect(0, 0, 176, 220);
		this.graphics.setColor(0);
		switch (this.state) {
		case TITLE:
		case HEROES:
			int n = this.state == TITLE ? 3 : 2;
			// Up adds n - 1, which is minus one modulo n: on the title with cursor 0, up gives 2.
			this.cursor = (this.cursor + (up ? n - 1 : next ? 1 : 0)) % n;
			if (this.state == HEROES) {
				this.drawCenteredText("选择主角", 88, 60);
				this.graphics.setColor(0xDFDF);
				this.graphics.fillRect(46 + this.cursor * 48, 84, 36, 52);
				this.drawImage(this.images[38], 52, 90);
				this.drawImage(this.images[39], 100, 90);
				if (fire) {
					// The first choice passes true; the walker is then put on tile (5, 6).
					s.start(this.cursor == 0, 1);
					s.walker.setTile(5, 6);
				}
				break;
			}
			this.drawCenteredText("MONS BATTLER", 88, 80);
			String[] items = { "新游戏", "继续", "退出" };
			for (int i = 0; i < 3; i++) {
				this.graphics.setColor(i == this.cursor ? 0xDFDF : 0xFFFFFF);
				this.graphics.fillRect(48, 108 + i * 20, 80, 18);
				this.graphics.setColor(0);
				this.drawCenteredText(items[i], 88, 122 + i * 20);
			}
			if (fire && this.cursor == 0) {
				loadSprite(38, 84);
				loadSprite(39, 86);
				this.state = HEROES;
			} else if (fire && this.cursor == 1 && this.record(false)) {
				this.enterField();
			} else if (fire && this.cursor == 2) {
				this.running = false;
				this.midlet.quit();
			}
			break;
		case STORED:
			SlotGrid grid = s.slotGrid;
			if (this.hit(UP, KEY_NUM2)) {
				grid.prev();
			} else if (this.hit(DOWN, KEY_NUM8)) {
				grid.next();
			} else if (fire) {
				s.swapIn(grid.current());
				this.stored();
			} else if (back) {
				this.enterField();
			}
			this.drawCenteredText("选择怪兽", 88, 80);
			this.drawImage(this.listPanel, 54, 90);
			this.graphics.setColor(0xDFDF);
			this.graphics.fillRect(58, 95 + grid.column() * 18, 112, 18);
			this.graphics.setColor(0);
			// Shows the page of four that holds cur, so cur 6 lists buffer entries 4..7, stopping
			// early at the first 0.
			for (int row = 0; row < 4 && grid.buffer[grid.cur / 4 * 4 + row] != 0; row++) {
				int id = grid.buffer[grid.cur / 4 * 4 + row];
				this.drawText(GameData.table.species[id - 1].name, 60, 107 + row * 18);
				this.drawText("Lv" + s.savedLevel[id - 1], 134, 107 + row * 18);
			}
			break;
		case FIELD:
			Walker w = s.walker;
			// Only one direction is taken per frame, checked in the order down, left, up, right.
			int dir = this.held(DOWN, KEY_NUM8) ? 0 : this.held(LEFT, KEY_NUM4) ? 1 : this.held(UP, KEY_NUM2) ? 2 : this.held(RIGHT, KEY_NUM6) ? 3 : -1;
			if (dir == -1) {
				w.resetAnim();
			} else {
				w.move(dir);
				w.tickAnim();
				// Pushes the walker back by as far as its right or bottom edge passes the last
				// pixel (175, 219), never below 0: right() 180 moves posX back 5.
				w.posX = Math.max(0, w.posX - Math.max(0, w.right() - 175));
				w.posY = Math.max(0, w.posY - Math.max(0, w.bottom() - 219));
				// The break skips the menu check and the field drawing for this frame, since
				// startBattle has already set a new state.
				if (--this.steps <= 0) {
					this.startBattle(s.isFull());
					break;
				}
			}
			if (fire) {
				s.beginMenu(0);
				this.state = MENU;
			}
			this.drawImage(this.images[21], 0, 0);
			w.draw(176, 220);
			break;
		case MENU:
		case USE:
			if (this.state == USE && s.updateTarget()) {
				this.apply(s, this.target(s.targetType), s.pending);
				s.resetSelection();
				this.state = MENU;
			} else if (this.state == MENU) {
				// Read before handleInput runs, so back leaves for the field only when no
				// selection was open at the start of this frame.
				boolean listing = s.inSelection;
				if (s.handleInput()) {
					this.state = USE;
				} else if (fire && s.cursor == 4) {
					this.record(true);
					s.message = "已保存";
				} else if (back && !listing) {
					this.state = FIELD;
				}
			}
			this.drawImage(this.images[38], 24, 40);
			s.drawStats();
			s.drawHeader(this.goldPanel);
			this.drawImage(this.bottomPanel, 0, 172);
			s.drawMenu(this.listPanel);
			s.drawMessage(100, 168);
			if (this.state == USE) {
				s.drawTarget();
			}
			break;
		case INPUT:
			if (s.handleInput()) {
				// Menu entry 1 makes the active monster the actor; every other entry is done by
				// the hero.
				this.actor = s.cursor == 1 ? s.activeState() : s;
				this.state = AIM;
			}
			this.drawBattle();
			s.drawMenu(this.listPanel);
			break;
		case AIM:
			if (s.updateTarget()) {
				this.play(this.actor, this.target(s.targetType), s.pending);
			}
			this.drawBattle();
			s.drawTarget();
			break;
		case PLAY:
			if (!this.effect.update()) {
				// apply runs once, on the frame the effect reports it has finished, and
				// afterAction then picks what follows.
				this.apply(this.actor, this.target, this.action);
				this.afterAction();
			}
			this.drawBattle();
			break;
		case SUMMON:
			if (s.trySelect()) {
				// The entering monster is both actor and target of its entry effect.
				this.effect.begin(s.activeState(), s.activeState());
				this.state = ENTRY;
			}
			this.drawBattle();
			s.drawSummonMenu(this.listPanel);
			break;
		case ENTRY:
			if (!this.effect.update()) {
				BattleState a = s.activeState();
				a.showIcon = true;
				a.command = 0;
				a.ready = true;
				s.resetMenu(); // its skills may be fewer than the fallen one's
				this.newRound();
			}
			this.drawBattle();
			break;
		case OVER:
			this.drawBattle();
			if (fire) {
				this.endBattle();
			}
			break;
		case ENDING:
			this.drawCenteredText("五个属性全部获得", 88, 100);
			this.drawCenteredText("通关!", 88, 120);
			if (fire) {
				this.state = TITLE;
			}
			break;
		}
	}

	// shows the stored monsters after startTurn; none stored or a full party goes on to the field
	private void stored() {
		this.screen.slotGrid.loadNonZeroIndices(this.screen.savedLevel, 40);
		if (this.screen.slotGrid.isEmpty() || this.screen.isPartyFull()) {
			this.enterField();
		} else {
			this.state = STORED;
		}
	}

	private void enterField() {
		this.screen.prepare();
		// Adds 0..39 to 20 using the low byte of a random int, giving 20 to 59 steps until the
		// next battle.
		this.steps = 20 + (random.nextInt() & 255) % 40;
		this.state = FIELD;
	}

	// saves into, or loads from, the game's one record
	private boolean record(boolean save) {
		try {
			// Opening for a load does not create the store, so a game with no save throws here and
			// record returns false.
			RecordStore rms = RecordStore.openRecordStore("monsbattler", save);
			if (save) {
				// Clears what the stream held before, so the record holds only this save.
				this.store.reset();
				this.screen.save(rms);
				byte[] data = this.store.toByteArray();
				// The first save adds record 1; later saves overwrite it.
				if (rms.getNumRecords() == 0) {
					rms.addRecord(data, 0, data.length);
				} else {
					rms.setRecord(1, data, 0, data.length);
				}
			} else {
				this.store.open(rms.getRecord(1));
				this.screen.load(rms);
			}
			rms.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void drawBattle() {
		// Drawn back to front: background, hero, opponent, effect, flash, and last the bottom
		// panel over them.
		this.drawImage(this.images[20], 0, 38);
		this.screen.show();
		this.screen.opponent.show();
		this.effect.paintSprites(this.graphics);
		this.effect.flashScreen(this.graphics);
		this.drawImage(this.bottomPanel, 0, 172);
	}

	private BattleState target(int type) {
		// Types 2 and 3 both fall through to the opponent.
		return type == 0 ? this.screen : type == 1 ? this.screen.activeState() : this.screen.opponent;
	}

	// a wild monster near the hero's level, or once all four skills are learnt the attribute's boss
	private void startBattle(boolean boss) {
		BattleScreen s = this.screen;
		// A wild level is the hero's plus -1, 0 or 1; a boss matches the hero's level.
		int level = s.level + (boss ? 0 : (random.nextInt() & 255) % 3 - 1);
		// attr 1..5 maps to boss species 6..10, while wild species are 1..5. Math.max keeps a
		// level 1 hero from meeting a level 0 monster.
		s.opponent = new Battler(boss ? 5 + s.attr : 1 + (random.nextInt() & 255) % 5, Math.max(1, level));
		this.effect.loadSprites();
		s.prepare();
		s.opponent.prepare();
		s.opponent.ready = true;
		// The shared MP is refilled at the start of every battle.
		s.partyMp = s.mp;
		s.beginMenu(boss ? 1 : 2);
		this.boss = boss;
		this.over = null;
		this.result = 0;
		this.newRound();
		s.message = s.opponent.name + "!";
	}

	private void newRound() {
		BattleScreen s = this.screen;
		// resetSelection runs between a save and a restore of the message, so the current battle
		// message survives it.
		String message = s.message;
		s.resetSelection();
		s.message = message;
		s.guard = false;
		s.mode = 0;
		s.updateCapture(s.opponent);
		this.state = INPUT;
	}

	private void play(BattleState actor, BattleState target, Action action) {
		this.actor = actor;
		this.target = target;
		this.action = action;
		this.screen.mode = actor == this.screen ? 1 : 0;
		this.screen.message = actor.name + " " + action.name;
		actor.effect = action;
		// The value (r & 255) % 8 is 0 for 32 of 256 values, a 1 in 8 chance of a critical.
		actor.critical = (random.nextInt() & 255) % 8 == 0;
		// A sleeping actor loses its turn: action becomes null, so apply changes nothing, and the
		// effect is switched off.
		if (actor.asleep > 0) {
			actor.asleep--;
			this.action = null;
			this.effect.active = false;
			this.screen.message = actor.name + " 无法行动";
		} else {
			this.effect.begin(actor, target);
		}
		this.state = PLAY;
	}

	// the hit points an attack takes: 0 for a miss (by the target's dodge), doubled when critical,
	// halved when the target guards
	static int damage(BattleState actor, BattleState target, Action action) {
		// Dodge plus the dodge raise works as a percent chance, so dodge 5 misses when the 0..99
		// roll is below 5.
		if ((random.nextInt() & 255) % 100 < target.dodge + target.raise[2]) {
			return 0;
		}
		// For example, amount 3 plus attack 6 minus defense 4 gives 5. A critical makes that 10,
		// which a guard halves to 5, rounding up; a guard on 5 alone gives 3.
		int d = Math.max(1, action.amount + actor.attack + actor.raise[0] - target.defense - target.raise[1]);
		if (actor.critical) {
			d *= 2;
		}
		return target.guard ? (d + 1) / 2 : d;
	}

	private static void hurt(BattleState target, int amount) {
		// HP never goes below 0, and reaching 0 marks the target fallen for the rest of the
		// battle.
		target.currentHp -= amount;
		if (target.currentHp <= 0) {
			target.currentHp = 0;
			target.ended = true;
		}
	}

	private static void heal(BattleState target, int amount) {
		if (target.isTargetable()) {
			target.currentHp = Math.min(target.hp, target.currentHp + amount);
		}
	}

	void apply(BattleState actor, BattleState target, Action a) {
		BattleScreen s = this.screen;
		if (a == null) {
			return;
		}
		// Only the player's side pays MP, and the hero and his monster both draw on the one
		// partyMp.
		if (actor != s.opponent) {
			s.partyMp -= a.mpCost;
		}
		int kind = a.kind;
		// The sleep check comes first, so actions 10 and 11 never reach the damage branch even
		// though their kind is 2.
		if ((a.subKind == 1 || a.subKind == 3) && a.amount == 0) {
			target.asleep = (byte) a.turns;
		} else if (kind == 1 || kind == 2 || kind == 17) {
			int d = damage(actor, target, a);
			hurt(target, d);
			s.message = d == 0 ? "未命中" : target.name + " -" + d;
			if (kind == 17) {
				// Kind 17 costs the actor all its HP after the hit, which also marks the actor
				// fallen.
				hurt(actor, actor.currentHp);
			}
		} else if (kind >= 3 && kind <= 5) {
			heal(target, a.amount);
			// Kind 4 heals the active monster as well as the target.
			if (kind == 4 && s.hasUnitSelected()) {
				heal(s.activeState(), a.amount);
			}
		} else if (kind == 9) {
			target.asleep = 0;
		} else if (kind >= 10 && kind <= 12) {
			// Kinds 10, 11 and 12 raise attack, defense and dodge in raise[0..2], the same slots
			// damage reads.
			target.raise[kind - 10] += a.amount;
		} else if (kind == 13) {
			target.raise = new byte[3];
		} else if (kind == 14) {
			this.over = "逃走了";
		} else if (kind == 16 && s.canCapture) {
			// The opponent joins the party at its own level, and the battle ends through OVER.
			s.addMember((byte) target.id, target.level);
			s.prepare();
			this.over = target.name + " 加入了队伍";
		} else if (kind == 16) {
			s.message = "捕获失败";
		} else if (kind == 18) {
			target.guard = true;
		}
	}

	private void afterAction() {
		BattleScreen s = this.screen;
		Battler o = s.opponent;
		// The order matters: an ended battle comes first, the opponent falling is checked before
		// the hero, and only then does play go on.
		if (this.over != null) {
			s.message = this.over;
			this.state = OVER;
		} else if (!o.isAlive()) {
			this.win();
		} else if (!s.isAlive()) {
			this.result = 1;
			s.message = "战败...";
			this.state = OVER;
		} else if (this.actor != o) {
			// The opponent answers a player action with a random skill from its list, aimed at the
			// active monster if it can be targeted and at the hero otherwise.
			BattleState aim = s.canUseSkill() ? s.activeState() : s;
			this.play(o, aim, GameData.table.actions[o.skills[(random.nextInt() & 255) % o.skillCount] - 1]);
		} else if (s.hasUnitSelected() && !s.canUseSkill() && s.anyTargetable()) {
			this.state = SUMMON;
		} else {
			this.newRound();
		}
	}

	private void win() {
		BattleScreen s = this.screen;
		Battler o = s.opponent;
		// Both rewards scale with the opponent's level: a level 4 monster gives 24 exp and 40
		// gold.
		int exp = o.level * 6;
		s.gainExp(exp);
		if (s.canUseSkill()) {
			// The active monster gets the same exp only if it is still standing.
			s.activeState().gainExp(exp);
		}
		s.addGold(o.level * 10);
		// About one win in three drops item 1, 2 or 3; -1 is passed when nothing drops.
		s.addItem((random.nextInt() & 255) % 3 == 0 ? 1 + (random.nextInt() & 255) % 3 : -1);
		s.markFallen();
		if (!s.hasSkill(o.id)) {
			s.learnSkill(o.id);
		}
		if (this.boss) {
			s.markObtained();
			this.result = 2;
		}
		s.message = "胜利 EXP" + exp + " 金" + o.level * 10;
		this.state = OVER;
	}

	private void endBattle() {
		BattleScreen s = this.screen;
		s.release();
		s.opponent.release();
		this.effect.releaseSprites();
		// Per-battle state of the hero and every member is cleared, so raises and sleep do not
		// carry into the next fight.
		s.resetState();
		for (int i = 0; i < s.memberCount; i++) {
			s.state(i).resetState();
		}
		if (this.result == 1) {
			this.state = TITLE;
		} else if (this.result == 2 && s.isBoss()) {
			this.state = ENDING;
		} else if (this.result == 2) {
			// Beating any boss but the last moves on to the next attribute, keeping the hero
			// chosen through kind 84.
			s.startTurn(s.kind == 84, s.attr + 1);
		} else {
			this.enterField();
		}
	}
}
