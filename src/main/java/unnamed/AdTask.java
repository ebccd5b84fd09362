package unnamed;

import com.belvelio.essentials.GameCanvas;
import com.belvelio.essentials.Midlet;
import com.belvelio.essentials.SplashCanvas;
import com.belvelio.essentials.UiAssets;

import common.Common;

import java.util.TimerTask;

/**
 *	Timer task that repaints the screen, updates the screens, requests ads
 *	and switches the advertisement state.
 */

public final class AdTask extends TimerTask {
	private int vadCounter = 5;
	private int vadIntervalTicks;
	private SplashCanvas splashScreen;
	private Midlet midlet;
	private GameCanvas game;
	private UiAssets menu;
	private int adTicks = 0;
	private int adThreshold;

	public AdTask(Midlet midlet, SplashCanvas splashScreen, UiAssets menu,
			GameCanvas game) {
		this.splashScreen = splashScreen;
		this.menu = menu;
		this.game = game;
		this.midlet = midlet;
		vadIntervalTicks = 12000 / Midlet.AppTimerSpeed;
		adThreshold = 25000 / Midlet.AppTimerSpeed;
	}

	public final void run() {
		this.splashScreen.repaint();
		this.splashScreen.serviceRepaints();
		this.menu.update();
		this.game.refresh();

		// vadCounter starts at 5, so the first request comes 5 ticks sooner than later ones.
		if (++vadCounter == vadIntervalTicks) {
			vadCounter = 0;
			midlet.VadRequest();
		}

		if (Midlet.adReceived) {
			adTicks++;
			if (adTicks >= adThreshold && Midlet.AD_STATE == 1) {
				adTicks = 0;
				if (Common.toDo_OVI()) {
					showAd();
				}
			}

			if (adTicks >= adThreshold
					&& Midlet.AD_STATE == 2) {
				adTicks = 0;
				if (Common.toDo_OVI()) {
					showAd();
				}
			}
		}
	}

	private void showAd() {
		if (midlet.vservAdBanner.hasAd) {
			midlet.vservAdBanner.launchAction();
		}

		Midlet.AD_STATE = 2;
		// After an ad is shown, the wait rises from 25000 to 90000 divided by AppTimerSpeed.
		adThreshold=90000/Midlet.AppTimerSpeed;
	}
}
