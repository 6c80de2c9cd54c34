/*
 * Runs one on-screen enemy that is built from up to 25 separately drawn parts, each with its own
 * health and per-frame offset, using static tables indexed by kind, frame and part image. reset
 * fills an instance from those tables and starts a rise-in animation. Each tick, update calls
 * think, which runs the kind's behaviour through timer, move and advance and reloads part tables
 * with loadFrame only when the frame changed. checkHit turns a player attack into damage on the
 * part at the hit height, and paint draws the parts, checks contact damage and plays the hit and
 * break effects. initBaseFrames must run after stats is filled and before any reset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy {
	/**
	 * First frame index of each kind, built by initBaseFrames.
	 */
	public static byte baseFrames[];
	/**
	 * Five bytes per kind: half width, height, frame count, the part whose break defeats the
	 * enemy, and move speed.
	 */
	public static byte stats[];
	/**
	 * For each frame, the part index that hurts the player on contact in paint.
	 */
	public static byte hitFrames[];
	/**
	 * Per kind, one byte per part naming where a hit is passed on: 255 for none, up to 16 for one
	 * part, above 16 for two parts packed in the high and low nibbles.
	 */
	public static byte patternTable[][];
	/**
	 * Per frame, the image index of each part; its length gives the part count.
	 */
	public static byte partIndexTable[][];
	/**
	 * Per frame, an x,y offset pair per part; a pair of 0,0 hides that part in paint.
	 */
	public static byte frameOffsetTable[][];
	/**
	 * Two bytes per part image: vertical offset used for hit height, then starting health.
	 */
	public static byte partData[];
	/**
	 * Damage divisor per difficulty level, used in checkHit.
	 */
	public static byte divisors[];

	/**
	 * Shared by all enemies; indices from 23 on hold the mirrored images drawn when facing 3.
	 */
	public static Image[] sprites;

	public int[] partHealth;
	public int lateralPos;
	public int relativeY;
	public int verticalPos;
	public int leftEdge;
	public int frameIndex;
	public int baseFrame;
	public int height;
	public int halfWidth;
	public int kind;
	public byte[] partImages;
	public byte[] frameOffsets;
	public int partCount;
	public int facing;
	public int timer;
	public boolean active;
	public int variant;
	public int frameCount;
	public int moveSpeed;
	public int subState;
	public int counter;
	public boolean playerOwned;
	public boolean lockedOn;
	public boolean wasHit;
	public int flashTimer;
	public int knockDir;
	public int stunTimer;
	public byte[] initX;
	public byte[] offsetsY;
	public boolean hasSpecial;
	public int phase;
	public byte[] pattern;
	public int power;
	public int powerThreshold;
	/**
	 * Kinds whose name message update has already shown.
	 */
	public static boolean discovered[] = new boolean[20];
	public boolean effectPending;
	public int effectFrame;
	public int effectTimer;
	public int effectX;
	public int effectY;
	public int hitSide;
	/**
	 * Three x,y pairs, one per hit-effect frame, negated when the hit came from side 2.
	 */
	public static byte effectOffsets[] = {
		-3, -3, -3, 0, -8, 1,
	};

	// Each kind's first frame follows the frames of the kind before it.
	public static void initBaseFrames() {
		// Relies on stats being filled; if kind 0 has 4 frames and kind 1 has 3, kinds 0, 1, 2
		// start at frames 0, 4 and 7.
		baseFrames = new byte[20];
		for (int i = 1; i < 20; i++) {
			baseFrames[i] = (byte) (baseFrames[i - 1] + stats[(i - 1) * 5 + 2]);
		}
		// Kind 3 is marked as seen, so update never shows a message for it.
		discovered[3] = true;
	}

	/**
	 * Each construction replaces the shared sprites array; the per-part arrays have 25 entries, so
	 * partCount must not exceed 25.
	 */
	public Enemy(Image images[]) {
		sprites = images;
		active = false;
		partHealth = new int[25];
		initX = new byte[25];
		offsetsY = new byte[25];
	}

	public void move(int speed, boolean checkWalls) {
		// Speed is doubled and made negative when facing 2, so move(3) with facing 2 shifts the
		// enemy 6 pixels to the left.
		speed <<= 1;
		speed = facing != 2 ? speed : -speed;
		if (facing == 2) {
			lateralPos += speed;
			leftEdge = lateralPos - halfWidth;
		} else {
			lateralPos += speed;
			leftEdge = lateralPos;
		}
		if (!checkWalls) {
			return;
		}
		// The probe sits half of halfWidth ahead of the anchor on the side the enemy faces.
		int offset = facing != 2 ? -(halfWidth >> 1) : halfWidth >> 1;
		if (GameCanvas.tileAt(lateralPos - offset, verticalPos, 1, 1) == GameCanvas.solidTile) {
			// Kind 13 near the player does not turn at a wall; phase becomes 3 or 4, and think
			// waits in that phase.
			if (kind == 13 && Math.abs(GameCanvas.playerX - lateralPos) < 64) {
				phase = facing + 1;
				return;
			}
			if (facing == 2) {
				facing = 3;
				// Turning shifts the anchor back by the same probe distance.
				lateralPos -= halfWidth >> 1;
			} else {
				facing = 2;
				lateralPos += halfWidth >> 1;
			}
		} else if (GameCanvas.tileAt(lateralPos - offset, verticalPos + 16, facing, 1) != GameCanvas.solidTile) {
			// turn back when the tile checked ahead is not solid
			if (facing == 2) {
				facing = 3;
			} else {
				facing = 2;
			}
		}
	}

	/**
	 * Fires once every limit plus one calls: with limit 5 it returns true on the sixth call, then
	 * counts again from 0.
	 */
	public boolean tickTimer(int limit) {
		timer++;
		boolean expired = timer > limit;
		if (expired) {
			timer = 0;
		}
		return expired;
	}

	public void think() {
		// Frame -1 is the rise-in animation set by reset: each living part moves from y 0 toward
		// its y in the base frame, up by 4 or down by 1 per tick.
		if (frameIndex == -1) {
			boolean settled = true;
			for (int i = partCount; --i >= 0;) {
				if (partHealth[i] > 0) {
					byte targetX = frameOffsets[i << 1];
					byte targetY = frameOffsets[(i << 1) + 1];
					if (targetY < offsetsY[i]) {
						offsetsY[i] -= 4;
						settled = false;
					} else if (targetY > offsetsY[i]) {
						offsetsY[i] += 1;
						settled = false;
					}
				}
			}

			if (settled) {
				// Parts already hold the base frame's tables from reset, so no loadFrame is needed
				// here.
				frameIndex = baseFrame;
			}
			return;
		}
		boolean changed = false;
		byte delay = 2 /* 0x2 */;
		switch (kind) {
		case 0:
		case 4:
			delay = 2 /* 0x2 */;
			byte dir = 1 /* 0x1 */;
			int spawnX = moveSpeed;
			changed = advance(delay, spawnX, true);
			// Once part 0 is gone and part 4 survives, particles come from part 4's height (offset
			// index 9 is part 4's y).
			if (partHealth[0] == 0 && partHealth[4] > 0) {
				dir = 1 /* 0x1 */;
				spawnX = lateralPos;
				if (facing == 2) {
					spawnX -= 16 /* 0x10 */;
				} else {
					spawnX += 7 /* 0x7 */;
					dir = (byte) -dir;
				}
				int spawnY = verticalPos + frameOffsets[9 /* 0x9 */] - 2 /* 0x2 */;
				if (frameIndex == baseFrame + 1) {
					GameCanvas.spawnParticle(0, spawnX, spawnY, dir, (byte) -3, false);
					break;
				}
				if (frameIndex == baseFrame + 2) {
					GameCanvas.spawnParticle(0, spawnX, spawnY, (byte) -dir, (byte) -4, false);
					GameCanvas.spawnParticle(0, spawnX, spawnY, dir, (byte) -6, false);
				}
			}
			break;

		case 1:
			// A 10-tick cycle that lunges 12, then 8, then 4 pixels.
			switch (timer) {
			case 0:
				frameIndex = baseFrame;
				move(6 /* 0x6 */, true);
				changed = true;
				break;

			case 6:
				frameIndex += 1;
				move(4 /* 0x4 */, true);
				changed = true;
				break;

			case 7:
				move(2 /* 0x2 */, true);
				break;
			}
			tickTimer(9 /* 0x9 */);
			break;

		case 2:
			switch (timer) {
			case 0:
				changed = true;
				frameIndex = baseFrame;
				break;

			case 2:
				changed = true;
				frameIndex++;
				break;
			}
			tickTimer(5 /* 0x5 */);
			// Closes a quarter of the gap to the hover height each tick, for example 5 pixels when
			// 20 away.
			int dy = GameCanvas.playerY - GameCanvas.hoverHeight - verticalPos;
			verticalPos += dy >> 2;
			relativeY = verticalPos - height;
			move(moveSpeed, false);
			if (Math.abs(GameCanvas.playerX - lateralPos) > 176 /* 0xb0 */) {
				active = false;
			}
			break;

		case 3:
			// Stands still while part 1 is destroyed; otherwise an 8-tick cycle through base, +1,
			// +2, +1.
			if (partHealth[1] > 0) {
				byte step = 1 /* 0x1 */;
				switch (timer) {
				case 0:
					changed = true;
					frameIndex = baseFrame;
					break;

				case 2:
					frameIndex++;
					changed = true;
					move(step, true);
					break;

				case 4:
					frameIndex++;
					changed = true;
					move(step * 2, true);
					break;

				case 6:
					frameIndex--;
					changed = true;
					break;
				}
				tickTimer(7 /* 0x7 */);
			}
			break;

		case 5:
			delay = 2 /* 0x2 */;
			switch (subState) {
			case 0:
				changed = advance(delay, 1 /* 0x1 */, true);
				// At the base frame with part 5 alive, one chance in 5 per tick to start a jump.
				if (frameIndex == baseFrame && partHealth[5] > 0
						&& GameCanvas.random(5 /* 0x5 */) == 0) {
					subState = 1 /* 0x1 */;
					timer = 0 /* 0x0 */;
				}
				break;

			case 1:
				// Each 4-tick cycle rises 7 pixels, and three cycles rise 21.
				switch (timer) {
				case 0:
					frameIndex = baseFrame + 4;
					verticalPos -= 1;
					changed = true;
					break;

				case 2:
					frameIndex = baseFrame + 5;
					verticalPos -= 6;
					changed = true;
					break;
				}
				if (tickTimer(3 /* 0x3 */)) {
					counter++;
					if (counter == 3 /* 0x3 */) {
						subState = 2 /* 0x2 */;
						timer = 0 /* 0x0 */;
						counter = 0 /* 0x0 */;
						frameIndex = baseFrame + 4 /* 0x4 */;
					}
				}
				break;

			case 2:
				byte fallStep = 3 /* 0x3 */;
				int drift = 4 /* 0x4 */;
				// Falls 3+6+6+3+3, exactly the 21 pixels risen, drifting forward; walls are
				// checked only on the last step.
				switch (timer) {
				case 0:
					verticalPos += fallStep;
					drift = 4 /* 0x4 */;
					move(drift, false);
					break;

				case 1:
					verticalPos += 2 * fallStep;
					drift = 5 /* 0x5 */;
					move(drift, false);
					break;

				case 2:
					verticalPos += 2 * fallStep;
					drift = 7 /* 0x7 */;
					move(drift, false);
					break;

				case 3:
					verticalPos += fallStep;
					drift = 7 /* 0x7 */;
					move(drift, false);
					break;

				case 4:
					verticalPos += fallStep;
					drift = 4 /* 0x4 */;
					move(drift, true);
					break;
				}
				if (tickTimer(4 /* 0x4 */)) {
					subState = 0 /* 0x0 */;
				}
				break;
			}
			break;

		case 7:
		case 18:
			if (phase == 4) {
				return;
			}
			// Here delay holds the idle frame's offset from baseFrame, 3 for kind 7 and 1 for kind
			// 18.
			delay = kind != 7 ? (byte) 1 : 3;
			if (phase == 2) {
				// In gameMode 0 the event starts phase 3, an exit run toward facing 2.
				if (GameCanvas.gameMode == 0 && GameCanvas.eventTriggered) {
					phase = 3;
					facing = 2;
				}
				if (tickTimer(5 /* 0x5 */)) {
					changed = true;
					if (frameIndex == baseFrame) {
						frameIndex = baseFrame + delay;
					} else {
						frameIndex = baseFrame;
					}
				}
				break;
			}
			if (tickTimer(1 /* 0x1 */)) {
				changed = true;
				frameIndex++;
				if (frameIndex >= baseFrame + frameCount) {
					frameIndex = baseFrame;
					if (phase == 3) {
						timer = 0 /* 0x0 */;
					} else {
						// Starting at -16, tickTimer(1) needs 18 ticks to fire again, which pauses
						// between animation loops; phase 0 turns around after every third loop,
						// with a shorter -8 pause.
						timer = -16 /* fffffff0 */;
					}
					if (phase == 0) {
						counter++;
						if (counter > 2) {
							counter = 0;
							if (facing == 2) {
								facing = 3;
							} else {
								facing = 2;
							}
							timer = -8 /* 0xfffffff8 */;
						}
					}
				}
				if (phase == 3) {
					move(20 /* 0x14 */, true);
					// The run ends only when move turns the enemy to facing 3; it is then pinned
					// at x 8 and phase 4 freezes it.
					if (facing == 3) {
						lateralPos = leftEdge = 8 /* 0x8 */;
						phase = 4;
					}
					break;
				}
				if (kind != 18) {
					move(2 /* 0x2 */, true);
				}
			}
			break;

		case 8:
			if (phase == 2) {
				return;
			}
			delay = 1 /* 0x1 */;
			// Phase 1 steps every 3 ticks at speed 2; phase 0 every 2 ticks at speed 4; each tick
			// may switch at random.
			moveSpeed = 2 /* 0x2 */;
			if (phase == 1) {
				delay = 2 /* 0x2 */;
				if (GameCanvas.random(60 /* 0x3c */) == 0) {
					phase = 0 /* 0x0 */;
				}
			} else {
				moveSpeed += 2 /* 0x2 */;
				if (GameCanvas.random(30 /* 0x1e */) == 0) {
					phase = 1 /* 0x1 */;
				}
			}
			changed = advance(delay, moveSpeed, true);
			break;

		case 10:
			switch (phase) {
			case 0:
				int range = 50 /* 0x32 */;
				int tolerance = 10 /* 0xa */;
				int dx = lateralPos - GameCanvas.playerX;
				boolean toRight = dx > 0 /* 0x0 */;
				if (facing == 2 && !toRight || facing == 3 && toRight) {
					turnTowardPlayer();
				}
				dx = Math.abs(dx);
				// Attacks when 41 to 59 pixels from the player; the forward flag only reverses
				// frame order, movement still follows facing.
				if (Math.abs(dx - range) < tolerance) {
					phase = 5 /* 0x5 */;
					timer = 0 /* 0x0 */;
					// Attack frames follow the walk cycle: with frameCount 5 they run from base+5
					// to base+8.
					frameIndex = baseFrame + frameCount;
					break;
				}
				changed = advance(1 /* 0x1 */, 3 /* 0x3 */, dx > range);
				break;

			case 5:
				if (tickTimer(1 /* 0x1 */)) {
					changed = true;
					frameIndex++;
					if (frameIndex == baseFrame + frameCount + 4) {
						frameIndex = baseFrame;
						phase = 0 /* 0x0 */;
					}
				}
				break;
			}
			break;

		case 9:
			switch (phase) {
			case 0:
				int range = 110 /* 0x6e */;
				int tolerance = 10 /* 0xa */;
				int dx = lateralPos - GameCanvas.playerX;
				boolean toRight = dx > 0 /* 0x0 */;
				if (facing == 2 && !toRight || facing == 3 && toRight) {
					turnTowardPlayer();
				}
				dx = Math.abs(dx);
				// Holds between 101 and 119 pixels, then alternates between frames base+6 and
				// base+7.
				if (Math.abs(dx - range) < tolerance) {
					phase = 2 /* 0x2 */;
					timer = 0 /* 0x0 */;
					frameIndex = baseFrame + frameCount;
					break;
				}
				changed = advance(1 /* 0x1 */, 3 /* 0x3 */, dx > range);
				break;

			case 2:
				if (tickTimer(1 /* 0x1 */)) {
					changed = true;
					if (frameIndex == baseFrame + frameCount) {
						frameIndex++;
					} else {
						frameIndex--;
					}
					// One chance in 3 per step to start one of two attacks, frames base+8 to
					// base+16 or base+17 to base+27.
					if (GameCanvas.random(3 /* 0x3 */) == 0) {
						if (GameCanvas.random(2 /* 0x2 */) == 0) {
							phase = 6 /* 0x6 */;
							frameIndex = baseFrame + 8;
							timer = 0 /* 0x0 */;
						} else {
							phase = 7 /* 0x7 */;
							frameIndex = baseFrame + 17;
							timer = 0 /* 0x0 */;
						}
					}
				}
				break;

			case 6:
			case 7:
				if (tickTimer(1 /* 0x1 */)) {
					changed = true;
					frameIndex++;
					if (phase == 6 /* 0x6 */
							&& frameIndex == baseFrame + 17
							|| phase == 7 /* 0x7 */
							&& frameIndex == baseFrame + 28) {
						frameIndex = baseFrame;
						phase = 0 /* 0x0 */;
					}
				}
				break;
			}
			break;

		case 13:
			int pause = 0;
			if (phase == 3) {
				// Phase 3 was set by a left-facing wall stop; it waits until the player is on its
				// row and to its right before moving again.
				if (lateralPos >= GameCanvas.playerX || verticalPos != GameCanvas.playerY) {
					break;
				}
				lateralPos += halfWidth >> 1;
				phase = 0 /* 0x0 */;
			} else if (phase == 4) {
				if (lateralPos <= GameCanvas.playerX || verticalPos != GameCanvas.playerY) {
					break;
				}
				phase = 0 /* 0x0 */;
				lateralPos -= halfWidth >> 1;
			}
			moveSpeed = 2 /* 0x2 */;
			if (phase == 1) {
				pause = 1 /* 0x1 */;
				if (GameCanvas.random(30 /* 0x1e */) == 0) {
					phase = 0 /* 0x0 */;
				}
			} else {
				moveSpeed += 2 /* 0x2 */;
				if (GameCanvas.random(50 /* 0x32 */) == 0) {
					phase = 1 /* 0x1 */;
				}
			}
			// A pause of 0 means a new frame on every tick while moving.
			changed = advance(pause, moveSpeed, true);
			if (Math.abs(GameCanvas.playerY - verticalPos) < 16 /* 0x10 */) {
				turnTowardPlayer();
			}
			break;

		case 16:
			// Phase 2 is dormant until checkHit wakes it.
			if (phase == 2) {
				return;
			}
			delay = 0;
			moveSpeed = 1 /* 0x1 */;
			if (phase == 1) {
				delay = 2 /* 0x2 */;
				if (GameCanvas.random(50 /* 0x32 */) == 0) {
					phase = 0 /* 0x0 */;
				}
			} else {
				moveSpeed += 2 /* 0x2 */;
				if (GameCanvas.random(50 /* 0x32 */) == 0) {
					phase = 1 /* 0x1 */;
				}
			}
			changed = advance(delay, moveSpeed, true);
			break;

		default:
			changed = advance(1 /* 0x1 */, 2 /* 0x2 */, true);
			break;
		}
		if (changed) {
			loadFrame();
		}
	}

	/**
	 * Returns true only on ticks where the frame stepped; it also moves on those ticks. With
	 * baseFrame 10 and frameCount 4, forward wraps from 13 to 10 and backward from 10 to 13.
	 */
	public boolean advance(int delay, int speed, boolean forward) {
		timer++;
		if (timer > delay) {
			timer = 0;
			if (forward) {
				frameIndex++;
				if (frameIndex == baseFrame + frameCount) {
					frameIndex = baseFrame;
				}
			} else {
				frameIndex--;
				if (frameIndex == baseFrame - 1) {
					frameIndex = baseFrame + frameCount - 1;
				}
			}
			move(speed, true);
			return true;
		}
		return false;
	}

	/**
	 * Facing 3 is rightward; the half-width shift keeps the body in place as the anchor side
	 * flips.
	 */
	public boolean turnTowardPlayer() {
		if (lateralPos > GameCanvas.playerX && facing == 3) {
			facing = 2;
			lateralPos += halfWidth >> 1;
			return true;
		}
		if (lateralPos < GameCanvas.playerX && facing == 2) {
			facing = 3;
			lateralPos -= halfWidth >> 1;
			return true;
		}
		return false;
	}

	public void update() {
		think();
		// Shows the kind's name and text once per kind, only while the enemy is on screen and past
		// its rise-in.
		if (GameCanvas.currentMessage != -1 || kind == 7 || kind == 18 || discovered[kind]
				|| frameIndex == -1 || GameCanvas.gameMode <= 1
				|| !GameCanvas.isVisible(lateralPos, verticalPos, halfWidth, height)) {
			return;
		} else {
			discovered[kind] = true;
			GameCanvas.showMessage(GameCanvas.getText(1, kind) + " : " + GameCanvas.getText(1, kind + 18), 2);
			return;
		}
	}

	public void checkHit(int left, int right, int hitY, int side) {
		if (frameIndex == -1 || kind == 18) {
			return;
		}
		// The hit height must lie between the feet and attackHeight above them.
		if (hitY > verticalPos) {
			return;
		}
		if (hitY < verticalPos - GameCanvas.attackHeight) {
			return;
		}
		// The hit span is the anchor extended by attackReach on the facing side.
		int minX = lateralPos;
		int maxX = lateralPos;
		if (facing == 2) {
			minX -= GameCanvas.attackReach;
		} else {
			maxX += GameCanvas.attackReach;
		}
		int dist;
		// From side 2 the attack must lie inside the span; from the other side any overlap counts.
		if (side == 2) {
			if (left < minX) {
				return;
			}
			if (right > maxX) {
				return;
			}
			dist = left - maxX;
		} else {
			if (left > maxX) {
				return;
			}
			if (right < minX) {
				return;
			}
			dist = minX - left;
		}
		GameCanvas.hitLanded = true;
		wasHit = true;
		if (kind == 7 && GameCanvas.gameMode == 1 && power != 10) {
			power = 8 /* 0x8 */;
			powerThreshold = 10 /* 0xa */;
		}
		// Example: attackPower 10, distance -3 and divisor 2 give (13*4)/2 = 26 damage, doubled
		// for kind 3.
		dist = GameCanvas.attackPower - dist;
		int damage = (dist << 2) / divisors[GameCanvas.difficulty];
		if (kind == 3 /* 0x3 */) {
			damage <<= 1;
		}
		// Player-owned enemies take damage to sharedHealth instead of part health; kind 8 ignores
		// hits in phase 0 or from the side it faces.
		if (playerOwned) {
			if (kind == 16 /* 0x10 */) {
				if (phase == 2 /* 0x2 */) {
					phase = 0 /* 0x0 */;
				}
				if (GameCanvas.random(3 /* 0x3 */) == 0 && turnTowardPlayer()) {
					phase = 1 /* 0x1 */;
				}
			} else if (kind == 8 && (phase == 0 /* 0x0 */ || side == facing)) {
				return;
			}
			GameCanvas.sharedHealth -= damage;
			if (GameCanvas.sharedHealth < 1 /* 0x1 */) {
				GameCanvas.defeat(this);
			}
		} else if (side == facing && GameCanvas.random(3 /* 0x3 */) == 0) {
			turnTowardPlayer();
		}
		// The hit height is jittered by random(4) minus 2 before matching parts.
		hitY += GameCanvas.random(4 /* 0x4 */) - 2 /* 0x2 */;
		for (int index = 0; index < partCount; index++) {
			int part = index;
			byte image = partImages[part];
			if (partHealth[part] <= 0) {
				continue;
			}
			int partY = verticalPos + frameOffsets[(part << 1) + 1]
					+ partData[image << 1];
			// A part is hit when its height, anchor plus frame offset plus image offset, is within
			// hitTolerance.
			if (Math.abs(partY - hitY) >= GameCanvas.hitTolerance) {
				continue;
			}
			if (pattern != null) {
				// a part may pass the hit on to one of up to two linked parts
				for (int next = -2 /* fffffffe */; next != 255 /* 0xff */;) {
					next = pattern[part] & 0xff;
					boolean redirect = false;
					if (next != 255 /* 0xff */) {
						if (next > 16 /* 0x10 */) {
							int other = next >> 4;
							next &= 0xf;
							redirect = true;
							boolean firstAlive = partHealth[next] > 0 /* 0x0 */;
							boolean otherAlive = partHealth[other] > 0 /* 0x0 */;
							if (firstAlive && otherAlive) {
								if (GameCanvas.random(2 /* 0x2 */) == 0) {
									next = other;
								}
							} else if (firstAlive || otherAlive) {
								if (otherAlive) {
									next = other;
								}
							} else {
								redirect = false;
							}
						} else {
							redirect = partHealth[next] > 0 /* 0x0 */;
						}
					}
					if (next != 255 /* 0xff */ && redirect) {
						part = next;
						image = partImages[part];
					} else {
						partY = verticalPos + frameOffsets[(part << 1) + 1]
								+ partData[image << 1];
						next = 255 /* 0xff */;
					}
				}
			}
			int knock = Math.abs(damage >> 3) + 1 /* 0x1 */;
			if (playerOwned) {
				int partX = lateralPos;
				if (facing == 2) {
					partX += frameOffsets[part << 1];
				} else {
					partX -= frameOffsets[part << 1];
				}
				if (side == 2 /* 0x2 */) {
					knock = -knock;
				}
				GameCanvas.spawnParticle(0, partX, partY, (byte) knock, (byte) -(GameCanvas.random(4 /* 0x4 */) + 3),
						false);
			} else if (partHealth[part] >= damage) {
				partHealth[part] -= damage;
				damage = 0;
			} else {
				// Leftover damage carries on: health 5 and damage 8 leave health -3, and 3 damage
				// goes to the next matching part.
				partHealth[part] -= damage;
				damage = -partHealth[part];
			}
			effectX = maxX;
			if (side == 2 /* 0x2 */) {
				effectX = minX - GameCanvas.slashOffset;
			}
			effectFrame = 0 /* 0x0 */;
			effectY = partY;
			hitSide = side;
			// Only a part driven below zero breaks; one left at exactly zero does not.
			if (partHealth[part] < 0) {
				GameCanvas.partBroken = true;
				int dropX = lateralPos;
				if (side == 2 /* 0x2 */) {
					knock = -knock;
					dropX -= GameCanvas.dropOffset;
				}
				// Breaking the kind's key part defeats the whole enemy; flashTimer lets paint end
				// it 20 frames later.
				if (part == stats[kind * 5 + 3 /* 0x3 */]) {
					GameCanvas.spawnParticle(0, lateralPos, partY, (byte) knock, (byte) 3 /* 0x3 */, true);
					GameCanvas.spawnParticle(0, lateralPos, partY, (byte) knock, (byte) -3 /* fffffffd */,
							true);
					GameCanvas.spawnParticle(0, lateralPos, partY, (byte) 0 /* 0x0 */,
							(byte) -5 /* fffffffb */, true);
					if (GameCanvas.gameMode > 0 /* 0x0 */) {
						if (hasSpecial) {
							GameCanvas.changeEnemyCount(-1 /* ffffffff */);
							GameCanvas.spawnDrop(
									lateralPos
											+ (facing != 2 ? 0
													: -GameCanvas.dropOffset),
									partY - partData[image << 1], facing);
						} else {
							GameCanvas.changeEnemyCount(-1 /* ffffffff */);
						}
					}
					flashTimer = 20;
				} else {
					GameCanvas.spawnParticle(0, minX, partY, (byte) knock, (byte) -5 /* fffffffb */, true);
					partHealth[part] = 0 /* 0x0 */;
					if (kind == 0 /* 0x0 */ && partHealth[2] < 1 /* 0x1 */
							&& partHealth[3] < 1 /* 0x1 */) {
						// Kind 0 with parts 2 and 3 gone becomes kind 3, part 1 taking image 4's
						// starting health (index 9).
						partHealth[1] = partData[9];
						kind = 3 /* 0x3 */;
						timer = 0 /* 0x0 */;
						baseFrame = baseFrames[kind];
						frameIndex = baseFrame;
						loadFrame();
					}
					// For kind 11, breaking part 7 also removes parts 12 and 9.
					if (kind == 11 /* 0xb */ && part == 7 /* 0x7 */) {
						partHealth[12] = 0 /* 0x0 */;
						partHealth[9] = 0 /* 0x0 */;
					}
				}
			}
			// Stops after the first matching part unless damage remains.
			if (damage >= 1 /* 0x1 */) {
				continue;
			}
			break;
		}

	}

	public void paint(Graphics g) {
		// Mirrored parts grow leftward from the anchor.
		int anchor = facing == 3 ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT;
		boolean burst = false;
		// A pending effect or the end of the flash deactivates the enemy and bursts each remaining
		// part into a particle.
		if (effectPending) {
			burst = true;
			active = false;
		} else if (flashTimer > 0 /* 0x0 */) {
			flashTimer--;
			if (flashTimer == 0 /* 0x0 */) {
				burst = true;
				active = false;
			}
		}
		for (int i = partCount; --i >= 0;) {
			if (partHealth[i] <= 0) {
				continue;
			}
			int image = partImages[i];
			int offX;
			byte offY;
			if (frameIndex == -1) {
				offX = initX[i];
				offY = offsetsY[i];
			} else {
				offX = frameOffsets[i << 1];
				offY = frameOffsets[(i << 1) + 1];
				if (offX == 0 && offY == 0) {
					continue;
				}
			}
			if (facing == 3) {
				image += 23;
				offX = -offX;
			}
			g.drawImage(sprites[image], lateralPos + offX, verticalPos + offY, anchor);
			if (burst) {
				short push = 0;
				if (knockDir == 2) {
					push = -8 /* 0xfffffff8 */;
				} else if (knockDir == 3) {
					push = 8;
				}
				GameCanvas.spawnParticle(0, lateralPos + offX, verticalPos + offY, (byte) push, (byte) -(4 + GameCanvas
						.random(8)), true);
			}
			// Contact damage comes from the frame's hitting part, or part 4 of kind 9, touching an
			// 8 by 4 box at its offset.
			if (frameIndex >= 0 /* 0x0 */ && GameCanvas.hurtCooldown == 0 /* 0x0 */
					&& (i == hitFrames[frameIndex] || kind == 9 /* 0x9 */ && i == 4) && GameCanvas.playerRight >= lateralPos
					+ offX
					&& GameCanvas.playerLeft <= lateralPos + offX + 8 /* 0x8 */
					&& GameCanvas.playerY >= verticalPos + offY
					&& GameCanvas.playerY - GameCanvas.playerHeight <= verticalPos + offY + 4 /* 0x4 */) {
				GameCanvas.damagePlayer(-1 /* ffffffff */, this);
			}
		}

		if (effectFrame != -1) {
			int effectImage = effectFrame + 2;
			int dx = effectOffsets[effectFrame << 1];
			int dy = effectOffsets[(effectFrame << 1) + 1];
			if (hitSide == 2) {
				effectImage += 3;
				dx = -dx;
				dy = -dy;
			}
			g.drawImage(GameCanvas.effectImages[effectImage], effectX + dx, effectY + dy, Graphics.TOP | Graphics.LEFT);
			effectTimer++;
			// The counter is 1 right after the increment, so the effect advances one frame per
			// paint, showing images 2 to 4, or 5 to 7 for side 2.
			if (effectTimer > 0 /* 0x0 */) {
				effectTimer = 0 /* 0x0 */;
				effectFrame++;
				if (effectFrame > 2 /* 0x2 */) {
					effectFrame = -1;
				}
			}
		}
		if ((kind == 7 || kind == 18) && verticalPos == GameCanvas.playerY
				&& Math.abs(lateralPos - GameCanvas.playerX) < GameCanvas.talkRange) {
			switch (kind) {
			case 7:
				GameCanvas.speechIndex = power;
				// Example: power 8 and threshold 10 pick speech 8 plus random(3).
				if (powerThreshold > power) {
					GameCanvas.speechIndex += GameCanvas.random((powerThreshold - power) + 1);
				}
				break;

			case 18:
				if (GameCanvas.difficulty == 4) {
					GameCanvas.speechIndex = 16;
					break;
				}
				GameCanvas.speechIndex = GameCanvas.progress >= 3 ? 17 : 15;
				break;
			}
			int bubbleX = lateralPos + (facing != 2 ? GameCanvas.bubbleOffset : -GameCanvas.bubbleOffset);
			g.drawImage(GameCanvas.effectImages[25], bubbleX, verticalPos - height - GameCanvas.bubbleHeight,
					anchor);
		}
	}

	/**
	 * Points the part tables at the current frame; on an exception the previous tables stay.
	 */
	public void loadFrame() {
		try {
			frameOffsets = frameOffsetTable[frameIndex];
			partImages = partIndexTable[frameIndex];
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void reset(int posX, int posY, int type, int dir, int variantValue, boolean owned) {
		try {
			lateralPos = posX;
			verticalPos = posY;
			kind = type;
			facing = dir;
			variant = variantValue;
			playerOwned = owned;
			halfWidth = stats[type * 5];
			height = stats[type * 5 + 1];
			moveSpeed = stats[type * 5 + 4];
			if (facing == 2) {
				leftEdge = lateralPos - halfWidth;
			} else {
				leftEdge = lateralPos;
			}
			relativeY = verticalPos - height;
			effectFrame = -1;
			baseFrame = baseFrames[type];
			frameIndex = baseFrame;
			// The part count comes from the base frame and stays fixed.
			partCount = partIndexTable[frameIndex].length;
			pattern = patternTable[type];
			loadFrame();
			// All kinds except 2 begin with the rise-in at frame -1.
			if (type != 2) {
				frameIndex = -1;
			}
			for (int i = partCount; --i >= 0;) {
				partHealth[i] = partData[(partImages[i] << 1) + 1];
			}

			// Parts keep their base-frame x during the rise-in and start at y 0.
			for (int i = partCount; --i >= 0;) {
				initX[i] = frameOffsets[i << 1];
				offsetsY[i] = 0;
			}

			flashTimer = 0;
			counter = 0;
			active = true;
			effectPending = false;
			knockDir = 0;
			stunTimer = 0;
			timer = 0;
			frameCount = stats[type * 5 + 2];
			// These kinds keep attack frames after their walk cycle, so a shorter cycle is set
			// here.
			switch (type) {
			case 7:
				frameCount = 2;
				break;

			case 9:
				frameCount = 6;
				break;

			case 10:
				frameCount = 5;
				break;
			}
			subState = 0;
			// Kind 16 starts dormant.
			if (type == 16) {
				phase = 2;
			} else {
				phase = 0;
			}
			hasSpecial = type == 0 || type == 4 || type == 5
					|| type == 11 || type == 12 || type == 14;
		} catch (Exception exception) {
		}
	}
}
