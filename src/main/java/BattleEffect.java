/*
 * Runs one battle attack animation as up to twelve particles, each with a draw mode, sprite frame
 * and position in a 240-wide battle field. begin sets the particle count and starting layout from
 * the attacker's effect type, mirrored by whether the target is flipped. Each update call advances
 * one frame: it moves particles, tests them against the target's sprite rectangle, toggles the
 * target's phase on hits and returns false once the effect ends. flashScreen and paintSprites then
 * draw from the same shared fields, and loadSprites must have run before painting.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleEffect extends BaseEffect {

	/**
	 * Loads the two sprite ids that paintSprites uses, 45 for particles and 31 for the type 11
	 * icon; releaseSprites frees the same two.
	 */
	public final void loadSprites() {
		GameCanvas.loadSprite(45, 98);
		GameCanvas.loadSprite(31, 96);
	}

	public final void releaseSprites() {
		GameCanvas.releaseSprite(45);
		GameCanvas.releaseSprite(31);
	}

	/**
	 * Per-particle status: 1 while a particle is still travelling and 0 once it has hit or left.
	 * Type 1 instead counts its hit frames here. Several types end when the entry at count - 1
	 * reaches 0.
	 */
	public char[] state = new char[12];
	/**
	 * Per particle: [0] draw mode, [1] sprite frame, [2] x and [3] y in a 240-wide field that
	 * paintSprites scales to the screen.
	 */
	public int[][] coord = new int[12][4];
	public int count; // number of active particles
	public int eType; // effect type
	public boolean white; // flash background on next paint

	// base animation frame of the particles
	public int baseFrame;

	private void setFrame(int i, int frame) {
		this.coord[i][1] = (short) frame;
	}

	/**
	 * Every particle is first reset to frame 0 at the off-screen point (-50, -50), so particles a
	 * type leaves alone stay hidden.
	 */
	public final void begin(BattleState own, BattleState other) {
		super.begin(own, other);
		// Overrides the base class's choice so no effect starts as a hit; update decides hits
		// frame by frame.
		this.hit = false;
		this.count = 0;
		this.white = false;
		int i;
		for (i = 0; i < 12; i++) {
			// drawing mode
			if (this.otherState.flipped)
				this.coord[i][0] = 0;
			else
				this.coord[i][0] = 1;

			this.coord[i][1] = 0; // animation frame
			this.coord[i][2] = -50;
			this.coord[i][3] = -50;
		}
		this.eType = own.effect.type;
		int dir;
		// Direction sign: the target being flipped mirrors every horizontal offset, so 105 - 50 *
		// dir gives 55 or 155.
		if (this.otherState.flipped) {
			dir = -1;
		} else {
			dir = 1;
		}
		this.baseFrame = own.effect.frame;

		if (this.eType == 1) {
			this.count = 1;
			this.state[0] = (char) 0;
			this.setFrame(0, baseFrame);
		} else if (this.eType == 2) {
			this.count = 6;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
				// Masking with 255 keeps the random value non-negative, so n is 0 to 59. With dir
				// 1, particles start at x 46 to 105, and y -2i places them above the top so each
				// enters a little later.
				int n = (GameCanvas.random.nextInt() & 255) % 60;
				this.coord[i][2] = 105 - n * dir;
				this.coord[i][3] = -i * 2;
				this.state[i] = (char) 1;
			}
		} else if (this.eType == 3) {
			this.count = 10;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
				// n is 10 to 89, so particles start that far past x 105 on the dir side, at y 142,
				// below the drawn band.
				int n = (GameCanvas.random.nextInt() & 255) % 80 + 10;
				this.coord[i][2] = 105 + n * dir;
				this.coord[i][3] = 142;
				this.state[i] = (char) 1;
			}
		} else if (this.eType == 4) {
			this.count = 12;
			// when the target has ended, the last 4 particles are not used
			if (this.otherState.ended)
				this.count = 8;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
				// All particles share one start point; the staggered timing in update spreads them
				// out.
				this.coord[i][2] = 105 - 50 * dir;
				this.coord[i][3] = 94;
				this.state[i] = (char) 1;
			}
		} else if (this.eType == 5) {
			this.count = 12;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
			}
		} else if (this.eType == 6) {
			this.count = 12;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
				int n = (GameCanvas.random.nextInt() & 255) % 50;
				// Start 140 pixels behind x 105 (at -35 when dir is 1, 245 when it is -1), at
				// random heights 45 to 94.
				this.coord[i][2] = 105 - 140 * dir;
				this.coord[i][3] = 94 - n;
				this.state[i] = (char) 1;
			}
		} else if (this.eType == 7) {
			this.count = 4;
			// Frame 0 is used here rather than baseFrame; update places these four particles on
			// every frame.
			this.setFrame(0, 0);
			this.setFrame(1, 0);
			this.setFrame(2, 0);
			this.setFrame(3, 0);
		} else if (this.eType == 8) {
			this.count = 4;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
			}
		} else if (this.eType == 9) {
			this.count = 9;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
				int n = (GameCanvas.random.nextInt() & 255) % 100;
				this.coord[i][2] = 105 + n * dir;
				this.coord[i][3] = -i * 2;
				this.state[i] = (char) 1;
			}
		} else if (this.eType == 10) {
			this.count = 5;
			for (i = 0; i < this.count; i++) {
				this.setFrame(i, this.baseFrame);
				this.coord[i][2] = 105 - 140 * dir;
				this.coord[i][3] = 94 - (GameCanvas.random.nextInt() & 255) % 50;
				this.state[i] = (char) 1;
			}
		} else if (this.eType == 11) {
			// x1 is the target's x minus half its sprite width. Particles start 15 to 64 pixels
			// right of x1 and up to y1 - 1 above y 94. count stays 0, because update counts the
			// particles that have started.
			int x1 = this.otherState.targetX - getSpriteWidth(this.otherState) / 2;
			int y1 = getSpriteHeight(this.otherState) - 30;
			// A span of 0 or less is raised to 1 before it is used as the modulus below.
			if (y1 <= 0)
				y1 = 1;
			for (i = 0; i < 12; i++) {
				this.setFrame(i, 0);
				int n = (GameCanvas.random.nextInt() & 255) % 50;
				int m = (GameCanvas.random.nextInt() & 255) % y1;
				this.coord[i][2] = x1 + n + 15;
				this.coord[i][3] = 94 - m;
			}
		} else
			this.active = false; // not found
	}

	/**
	 * Reads one of four sprite slots, picked by flipped and isLarge. getSpriteHeight makes the
	 * same choice, so both describe one image.
	 */
	private static int getSpriteWidth(BattleState state) {
		if (state.flipped) {
			if (state.isLarge())
				return GameCanvas.sprites[41].getWidth();
			else
				return GameCanvas.sprites[38].getWidth();
		} else {
			if (state.isLarge())
				return GameCanvas.sprites[44].getWidth();
			else
				return GameCanvas.sprites[42].getWidth();
		}
	}

	private static int getSpriteHeight(BattleState state) {
		if (state.flipped) {
			if (state.isLarge())
				return GameCanvas.sprites[41].getHeight();
			else
				return GameCanvas.sprites[38].getHeight();
		} else {
			if (state.isLarge())
				return GameCanvas.sprites[44].getHeight();
			else
				return GameCanvas.sprites[42].getHeight();
		}
	}

	/**
	 * Uses the particle's centre, 15 pixels into its 30-pixel cell, and checks it against the
	 * target's sprite rectangle with the edges included. An ended target is never hit.
	 */
	private boolean hitsTarget(int i) {
		if (this.otherState.ended)
			return false;
		int x = this.coord[i][2] + 15;
		int y = this.coord[i][3] + 15;
		if (x < this.otherState.targetX)
			return false;
		if (y < this.otherState.targetY)
			return false;
		if (x > this.otherState.targetX + getSpriteWidth(this.otherState))
			return false;
		if (y > this.otherState.targetY + getSpriteHeight(this.otherState))
			return false;
		return true;
	}

	/**
	 * Runs the branch for eType, then sets flashing and the target's phase. Once active is cleared
	 * it resets phase to 0 and returns false. frameCount only advances while active, so each
	 * branch sees 0 on the first call after begin.
	 */
	public final boolean update() {
		if (!this.active)
			return false;

		int n;
		if (this.otherState.flipped)
			n = -1;
		else
			n = 1;

		int i;
		if (this.eType == 1) {
			this.hit = false;

			// The hit test uses the position set on the previous call, because the move comes
			// after it.
			if (this.hitsTarget(0)) {
				this.state[0]++;
				this.setFrame(0, this.baseFrame + 1);
				this.hit = true;
			}
			// Moves 7 pixels per frame from the start: with n 1, x is 55 at frame 0 and 125 at
			// frame 10.
			int off = (this.frameCount * 7) * n;
			this.coord[0][2] = 105 - 50 * n + off;
			this.coord[0][3] = 94;

			// Ends after five hit frames or past frame 30, whichever comes first.
			if (this.state[0] >= 5 || this.frameCount > 30) {
				this.active = false;
			}
		} else if (this.eType == 2) {
			this.hit = false;
			for (i = 0; i < this.count; i++) {
				// change particles and check hit
				if (this.frameCount >= i * 3) {
					// Particle i starts at frame 3i and then moves 10 across and 10 down per
					// frame. Particle 2 starts at y -4 and passes 104 on its eleventh move (y
					// 106).
					this.coord[i][2] += 10 * n;
					this.coord[i][3] += 10;

					// A finished particle keeps moving and can set hit again, because only
					// frameCount gates the move.
					if (this.hitsTarget(i) || this.coord[i][3] > 104) {
						this.setFrame(i, this.baseFrame + 1);
						this.state[i] = (char) 0;
						this.hit = true;
					}
				}
			}

			if (this.state[this.count - 1] == 0) // effect end
				this.active = false;
		} else if (this.eType == 3) {
			this.hit = false;
			for (i = 0; i < this.count; i++) {
				if (this.frameCount >= i * 3) {
					// Rising 10 per frame from 142, a particle that misses goes below 74 on its
					// seventh move (y 72).
					this.coord[i][3] -= 10;

					// check hit
					if (this.hitsTarget(i) || this.coord[i][3] < 74) {
						this.setFrame(i, this.baseFrame + 1);
						this.state[i] = (char) 0;
						this.hit = true;
					}
				}
			}
			if (this.state[this.count - 1] == 0) // effect end
				this.active = false;
		} else if (this.eType == 4) {
			// Only the first eight particles travel. The last four stay at (-50, -50) until the
			// scatter below.
			for (i = 0; i < 8; i++) {
				if (this.frameCount >= i * 3)
					this.coord[i][2] += 6 * n;
			}

			// Only particle 0 is tested, and this branch never clears hit. Once set, hit stays
			// true and the scatter reruns on every frame until frameCount passes 50.
			if (this.hitsTarget(0))
				this.hit = true;

			// on hit, scatter the last four particles around the target
			if (this.hit) {
				// x1 is the target's horizontal centre. Scattered particles land from x1 - 15 to
				// x1 + 14, at y 84 to 113.
				int x1 = this.otherState.targetX + getSpriteWidth(this.otherState) / 2;
				int x, y;
				for (i = 8; i < 12; i++) {
					x = (GameCanvas.random.nextInt() & 255) % 30;
					y = (GameCanvas.random.nextInt() & 255) % 30;
					this.setFrame(i, this.baseFrame + 1);
					this.coord[i][2] = x1 + x - 15;
					this.coord[i][3] = 84 + y;
				}
			}

			if (this.frameCount > 50) { // effect end
				this.active = false;
			}
		} else if (this.eType == 5) {
			if (this.frameCount >= 10) {
				this.hit = true;
			}

			// flash white
			if (this.frameCount == 10) {
				this.white = true;
			}

			if (this.frameCount == 30) { // effect end
				this.active = false;
			}

			// particles converge on one point
			int s = 7 * (10 - this.frameCount);
			// s shrinks by 7 per frame, from 70 down to 0 at frame 10, when all twelve meet at
			// (105 + 60n, 84). After that s is negative and positions stay as they were. Particles
			// 0-3 lie on the axes, 4-7 at (±s, ±s/2) and 8-11 at (±s/2, ±s). At frame 4, s is 42,
			// so particle 0 is 42 pixels left of the centre.
			if (s >= 0) {
				this.coord[0][2] = 105 + 60 * n - s;
				this.coord[0][3] = 84;

				this.coord[1][2] = 105 + 60 * n + s;
				this.coord[1][3] = 84;

				this.coord[2][2] = 105 + 60 * n;
				this.coord[2][3] = 84 - s;

				this.coord[3][2] = 105 + 60 * n;
				this.coord[3][3] = 84 + s;

				int half = s >> 1;

				this.coord[4][2] = 105 + 60 * n - s;
				this.coord[4][3] = 84 - half;

				this.coord[5][2] = 105 + 60 * n + s;
				this.coord[5][3] = 84 - half;

				this.coord[6][2] = 105 + 60 * n - s;
				this.coord[6][3] = 84 + half;

				this.coord[7][2] = 105 + 60 * n + s;
				this.coord[7][3] = 84 + half;

				this.coord[8][2] = 105 + 60 * n - half;
				this.coord[8][3] = 84 - s;

				this.coord[9][2] = 105 + 60 * n + half;
				this.coord[9][3] = 84 - s;

				this.coord[10][2] = 105 + 60 * n - half;
				this.coord[10][3] = 84 + s;

				this.coord[11][2] = 105 + 60 * n + half;
				this.coord[11][3] = 84 + s;
			}

			// hit hero
			if (this.hit && !this.otherState.ended) {
				// Setting count to 4 hides particles 4-11 and reuses the first four as sparks.
				// They are re-randomised on every frame to x1 - 55 to x1 + 24 and y 64 to 123.
				this.count = 4;

				int x1 = this.otherState.targetX + getSpriteWidth(this.otherState) / 2;
				for (i = 0; i < this.count; i++) {
					int x = (GameCanvas.random.nextInt() & 255) % 80;
					int y = (GameCanvas.random.nextInt() & 255) % 60;
					this.setFrame(i, this.baseFrame + 1);
					this.coord[i][2] = x1 + x - 40 - 15;
					this.coord[i][3] = 64 + y;
				}
			}
		} else if (this.eType == 6) {
			this.hit = false;
			for (i = 0; i < this.count; i++) {
				// change particles and check hit
				if (this.frameCount >= i * 6) {
					// Particles leave six frames apart and move 20 per frame. State is cleared
					// when x - 15 drops below 120 + 120n, a limit of 0 for n -1 and 240 for n 1.
					// This branch never sets hit, so no phase change or flash follows.
					this.coord[i][2] += 20 * n;

					if (this.coord[i][2] - 15 < 120 + 120 * n) {
						this.state[i] = (char) 0;
					}
				}
			}

			if (this.state[this.count - 1] == 0) // effect end
				this.active = false;
		} else if (this.eType == 7) {
			if (this.frameCount == 15) { // effect end
				this.active = false;
			}

			// Converges like type 5, but along the diagonals. Once s would go negative (after
			// frame 10), x becomes -200, so all four sit at negative x, which paintSprites skips,
			// until the end at frame 15.
			int s = 7 * (10 - this.frameCount);
			int x = 105;
			if (s < 0) {
				s = 0;
				x = -200;
			}

			this.coord[0][2] = x + 60 * n - s;
			this.coord[0][3] = 84 - s;

			this.coord[1][2] = x + 60 * n + s;
			this.coord[1][3] = 84 - s;

			this.coord[2][2] = x + 60 * n - s;
			this.coord[2][3] = 84 + s;

			this.coord[3][2] = x + 60 * n + s;
			this.coord[3][3] = 84 + s;
		} else if (this.eType == 8) {
			// From frame 10 on, every call counts as a hit, so the target's phase toggles on each
			// frame.
			if (this.frameCount >= 10) {
				this.hit = true;
			}

			if (this.frameCount == 30) { // effect end
				this.active = false;
			}

			// Before frame 10, the four particles close in diagonally on (105 + 60n, 84).
			if (!this.hit) {
				int s = 7 * (10 - this.frameCount);
				this.coord[0][2] = 105 + 60 * n - s;
				this.coord[0][3] = 84 - s;

				this.coord[1][2] = 105 + 60 * n + s;
				this.coord[1][3] = 84 - s;

				this.coord[2][2] = 105 + 60 * n - s;
				this.coord[2][3] = 84 + s;

				this.coord[3][2] = 105 + 60 * n + s;
				this.coord[3][3] = 84 + s;
			} else if (!this.otherState.ended) {
				// scatter particles around the target
				int x1 = this.otherState.targetX + getSpriteWidth(this.otherState) / 2;
				for (i = 0; i < this.count; i++) {
					int x = (GameCanvas.random.nextInt() & 255) % 80;
					int y = (GameCanvas.random.nextInt() & 255) % 60;
					this.setFrame(i, this.baseFrame + 1);
					this.coord[i][2] = x1 + x - 40 - 15;
					this.coord[i][3] = 64 + y;
				}
			} else if (this.otherState.ended && this.frameCount != 29) {
				// target has ended: finish the effect on the next frame
				this.frameCount = 29;
			}
		} else if (this.eType == 9) {
			this.hit = false;
			for (i = 0; i < this.count; i++) {
				// change particles and check hit
				if (this.frameCount >= i * 3) {
					// Same fall and hit test as type 2, but straight down with no sideways move.
					this.coord[i][3] += 10;

					if (this.hitsTarget(i) || this.coord[i][3] > 104) {
						this.setFrame(i, this.baseFrame + 1);
						this.state[i] = (char) 0;
						this.hit = true;
					}
				}
			}
			if (this.state[this.count - 1] == 0) // effect end
				this.active = false;
		} else if (this.eType == 10) {
			for (i = 0; i < this.count; i++) {
				// change particles and check whether they left the screen
				if (this.frameCount >= i * 3) {
					// With n 1, a particle starts at -35 and is cleared on its 17th move (x 305).
					// Particle 4 starts at frame 12, so the hit stage begins at frame 28.
					this.coord[i][2] += 20 * n;
					if (n == -1) {
						if (this.coord[i][2] - 15 < -30)
							this.state[i] = (char) 0;
					} else if (this.coord[i][2] - 15 > 270)
						this.state[i] = (char) 0;
				}
			}

			this.hit = false;
			// Once the last particle is cleared, every call counts as a hit and re-scatters all
			// five particles around the target.
			if (this.state[this.count - 1] == 0) {
				// set to hit
				this.hit = true;
				// effect end
				if (this.frameCount == 50 || this.otherState.ended)
					this.active = false;

				// scatter particles around the target
				int x1 = this.otherState.targetX + getSpriteWidth(this.otherState) / 2;
				for (i = 0; i < this.count; i++) {
					int x = (GameCanvas.random.nextInt() & 255) % 80;
					int y = (GameCanvas.random.nextInt() & 255) % 60;
					this.setFrame(i, this.baseFrame + 1);
					this.coord[i][2] = x1 + x - 40 - 15;
					this.coord[i][3] = 64 + y;
				}
			}
		} else if (this.eType == 11) {
			// count is rebuilt on each frame as the number of particles that have started, one
			// every five frames, so paintSprites draws only those.
			this.count = 0;
			for (i = 0; i < 12; i++) {
				// change particles
				if (this.frameCount >= i * 5) {
					this.coord[i][2] -= 6;
					// Below x 40 a particle is parked at -30. Each later move takes it below 40
					// again, so it stays there, and paintSprites skips it because its x is
					// negative.
					if (this.coord[i][2] < 40) {
						this.coord[i][2] = -30;
					}
					this.count++;
				}
			}
			// end of effect: last particle reached x = -30
			if (this.coord[11][2] == -30) {
				this.active = false;
			}
		}

		// handle effect's flash color
		this.flashing = false;
		// XOR toggles bits of the target's phase on each hit frame, so a run of hits alternates
		// the value: 0 becomes 3 and then 0 again, or 6 and back on a critical.
		if (this.hit && !this.otherState.ended) {
			if (this.ownState.critical) {
				this.flashing = true;
				this.otherState.phase = this.otherState.phase ^ 6;
			} else {
				this.otherState.phase = this.otherState.phase ^ 3;
			}
		}

		// handle target when ended
		if (this.otherState.ended) {
			// An ended target's phase is forced to 10, but on the frame the effect ends the reset
			// to 0 below overrides it.
			this.otherState.phase = 10;
		}

		if (!this.active) {
			// update other state
			this.otherState.phase = 0;
			return false;
		}

		this.frameCount++;
		return true;
	}

	/**
	 * Both flags are one-shot, since each fill clears its flag. When both are set, the red fill is
	 * drawn last, over the white. update also clears flashing on every call.
	 */
	public final void flashScreen(Graphics g) {
		if (this.white) { // flash white
			g.setColor(0xffffff);
			g.fillRect(0, 38, 240, 112);
			this.white = false;
		}
		if (this.flashing) { // flash red
			g.setColor(0xff0000);
			g.fillRect(0, 38, 240, 112);
			this.flashing = false;
		}
	}

	public final void paintSprites(Graphics g) {
		if (!this.active)
			return;

		for (int i = 0; i < this.count; i++) {
			// Only particles with y from 30 to 138 and non-negative x are drawn, so the parking
			// values -50 and -30 hide a particle.
			if (this.coord[i][3] <= 138) {
				if (this.coord[i][3] >= 30) {
					if (this.coord[i][2] < 0)
						continue;
					// x is scaled from a 240-wide field to the 176-pixel screen
					if (this.coord[i][0] == 0) {
						// The frame picks a 30 by 30 cell from a sheet five cells wide: frame 7 is
						// column 2, row 1, at (60, 30). x 105 maps to screen x 92. Mode 0 (target
						// flipped) uses the overload that takes Graphics and image; mode 1 uses
						// the one that takes the sprite id.
						GameCanvas.drawSprite(g, GameCanvas.sprites[45], (this.coord[i][1] % 5) * 30,
								(this.coord[i][1] / 5) * 30, 30, 30,
								this.coord[i][2] * 176 / 240 + 15, this.coord[i][3] - 20);
					} else {
						GameCanvas.drawSprite(45, this.coord[i][2] * 176 / 240 + 15, this.coord[i][3] - 20, 30,
								30, (this.coord[i][1] % 5) * 30, (this.coord[i][1] / 5) * 30);
					}
				}
			}
		}
		if (this.eType == 11) {
			GameCanvas.drawIcon(31, 37, 72);
		}
		// Restores the clip to the full 176 by 220 area after the sprite calls.
		g.setClip(0, 0, 176, 220);
	}
}
