/*
 * Timer task that advances BugGame on each tick according to GameCanvas.state: it updates and
 * animates while running, respawns and shows the overlay after a level-up, and counts ticks during
 * game over.
 */
package unnamed;

import java.util.TimerTask;

import com.belvelio.essentials.GameCanvas;

final class GameTicker extends TimerTask {
    private BugGame host;
    private int bugFrameCounter = 0;
    private int gameOverCounter = 0;
    private int spawnCounter = 0;
    private int frameThreshold;
    private int gameOverDelay;
    private int spawnDelay;

    GameTicker(BugGame aGame) {
        host = aGame;
        // With the 30 ms period, animation runs every 200/30 = 6 ticks and each delay is 1500/30 =
        // 50 ticks.
        frameThreshold = 200 / host.tickPeriod;
        gameOverDelay = 1500 / host.tickPeriod;
        spawnDelay = 1500 / host.tickPeriod;
    }

    public final void run() {
        // playing
        if (GameCanvas.state == GameCanvas.GAME_RUNNING) {
            host.update();
            bugFrameCounter++;
            if (bugFrameCounter >= frameThreshold) {
                bugFrameCounter = 0;
                host.animateBugs();
            }
        }
        // level cleared
		if (GameCanvas.state == GameCanvas.GAME_LEVEL_UP) {
			// Bugs respawn on the third level-up tick; the overlay appears at the 50th tick, when
			// the counter wraps to 0.
			if (spawnCounter == 2) {
				host.spawnBugs();
			}
			spawnCounter++;
			if (spawnCounter >= spawnDelay) {
				spawnCounter = 0;
				host.host.showOverlay();
			}
		}
        // game over
        if (GameCanvas.state == GameCanvas.GAME_OVER) {
            gameOverCounter++;
            if (gameOverCounter >= gameOverDelay) {
                gameOverCounter = 0;
            }
        }
    }
}
