/*
 * Moves one enemy sprite through update(), called once per tick. In state 1 it falls a pixel per
 * tick. Once below the top bar it may turn sideways for a while, bouncing off the edges, before
 * heading down again. Reaching the bottom bar costs a life unless the sprite is bugSprites[0], and
 * the enemy then respawns above the screen. State 2 respawns it after 15 ticks.
 */
package unnamed;

import com.belvelio.essentials.UiAssets;

import common.Common;

import java.util.Random;

import javax.microedition.lcdui.game.Sprite;

public final class EnemyMover {
	int x;
	int y;
	private BugGame game;

	private int screenHeight = Common.SCREEN_HEIGHT;
	private int screenWidth = Common.SCREEN_WIDTH;
	int counter;
	private int moveMode = 0;
	private int moveTicks;
	private int waitTicks;
	int lastMove;
	private boolean turnedBack;
	public Sprite sprite;
	
	public EnemyMover(BugGame game) {
		this.game = game;
	}

	public final void init(Sprite sprite, int x, int y) {
		this.sprite = sprite;
		this.x = x;
		this.y = y;
		lastMove = 0;
		counter = 0;
		turnedBack = false;
		waitTicks = 0;
		resetTicks = 0;
		state = 1;
		moveDown();
	}

	/**
	 * x falls in 0..screenWidth-width-3 and y in -screenHeight..-height-1, so the enemy re-enters
	 * from above. A draw of 0 for x matches the array's initial zero and is drawn again, so x is
	 * never 0.
	 */
	private void placeRandomly() {
		int[] numbersX = new int[1];
		int[] numbersY = new int[1];

		int j = 0;

		boolean doWhile = true;
		boolean alreadyFound = false;
		while (doWhile) {
			for (int i = 0; i < 1; i++) {
				alreadyFound = false;
				int random = randomInRange(0, screenWidth - sprite.getWidth() - 2);

				for (int a = 0; a < numbersX.length; a++) {
					if (numbersX[a] == random) {
						alreadyFound = true;
						break;
					}
				}

				if (alreadyFound) {
					alreadyFound = false;
					break;
				}

				numbersX[j] = random;
				j++;
			}

			if (j > numbersX.length - 1) {
				doWhile = false;
			}
		}

		j = 0;
		doWhile = true;
		alreadyFound = false;
		while (doWhile) {
			alreadyFound = false;
			int random = randomInRange(-screenHeight, -sprite.getHeight());

			for (int a = 0; a < numbersY.length; a++) {
				if (numbersY[a] == random) {
					alreadyFound = true;
					break;
				}
			}

			if (alreadyFound) {
				alreadyFound = false;
				continue;
			}

			numbersY[j] = random;
			j++;

			if (j > numbersY.length - 1) {
				doWhile = false;
			}
		}

		x = numbersX[0];
		y = numbersY[0];

		lastMove = 0;
		counter = 0;
		turnedBack = false;
		waitTicks = 0;
		resetTicks = 0;
		state = 1;
		moveDown();
	}

	public final void update() {
		if (state == 1) {
			// Once a sideways move has run its full length, turnedBack blocks further turns until
			// the next reset.
			if (y > UiAssets.barHeight && turnedBack == false) {
				waitTicks++;
				if (waitTicks > screenHeight / 6) {
					// At height 320 a turn is considered every 54 ticks. The three independent
					// picks give right 1/3 of the time, down 2/9, left 4/27, and no change 8/27.
					waitTicks = 0;

					// each pick fills an empty array: a reused, filled one makes the second pick always 0
					if (pickUniqueIndex(new int[3]) == 1) {
						moveRight();
					} else if (pickUniqueIndex(new int[3]) == 2) {
						moveDown();
					} else if (pickUniqueIndex(new int[3]) == 3) {
						moveLeft();
					}

				}

				if (moveMode == 1) {
					moveTicks++;
					if (moveTicks >= screenHeight / 4) {
						moveTicks = 0;
						turnedBack = true;
						moveDown();
					}
				}

				if (moveMode == 2) {
					moveTicks++;
					if (moveTicks >= screenHeight / 4) {
						moveTicks = 0;
						turnedBack = true;
						moveDown();
					}
				}
			}

			if (moveMode == 1) {
				x = x - 1;

				if (x < 0) {
					moveRight();
				}

			} else if (moveMode == 2) {
				x = x + 1;

				if (x > screenWidth - sprite.getWidth() - 1) {
					moveLeft();
				}
			} else if (moveMode == 3) {
				y = y + 1;
			}
		}

		// Checked in every state, so an enemy past the bottom bar respawns in state 2 as well.
		if (y > screenHeight - UiAssets.barHeight) {
			if (sprite != BugGame.bugSprites[0]) {
				BugGame.loseLife();
			}

			placeRandomly();
		}

		if (state == 2) {
			resetTicks++;
			if (resetTicks >= 15) {
				resetTicks = 0;
				placeRandomly();
			}
		}
	}

	public int state = 1;
	private int resetTicks;

	private void moveRight() {
		moveMode = 2;
		lastMove = 1;
	}

	private void moveDown() {
		moveMode = 3;
		lastMove = 2;
	}

	private void moveLeft() {
		moveMode = 1;
		lastMove = 3;
	}

	/**
	 * A fresh array is all zeros, so 0 always counts as taken. The array ends holding 1, 2 and 3
	 * in random order, and the first of them is returned.
	 */
	private static int pickUniqueIndex(int[] arr) {
		int j = 0;

		boolean doWhile = true;
		while (doWhile) {
			int random = randomInRange(0, 4);
			boolean alreadyFound = false;

			for (int i = 0; i < arr.length; i++) {
				if (arr[i] == random) {
					alreadyFound = true;
					break;
				}
			}

			if (alreadyFound) {
				alreadyFound = false;
				continue;
			}

			arr[j] = random;
			j++;

			if (j > arr.length - 1) {
				doWhile = false;
			}
		}

		return arr[0];
	}

	/**
	 * Returns start..end-1 using a new Random on each call. Equal bounds divide by zero and throw
	 * ArithmeticException.
	 */
	private static int randomInRange(int start, int end) {
		Random generator = new Random();
		return start + Math.abs(generator.nextInt()) % (end - start);
	}

	public int [][]frameTable = {{0, 1, 2},
									   { 3, 4, 5},
									   { 6, 7, 8}, {9, 10, 11}};

}
