package com.belvelio.essentials;

import common.Common;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.AdSettings;
import unnamed.AdTask;
import unnamed.SoundPlayer;

/**
 * The MIDlet. On its first start it builds the sound, the ad loader and the screens, starts the
 * AdTask timer and shows the splash. Received ads become the banner picture adImgV.
 */
public final class Midlet extends Common implements AdListener {

  // milliseconds between AdTask ticks
  public static final int AppTimerSpeed = 100;

  // true once an ad has been received; it turns on AdTask's timed ad
  public static boolean adReceived = false;
  public static int AD_STATE = 1;

  // the ad picture the banners and the overlay draw; null shows the default banner
  public static Image adImgV;

  public SoundPlayer objsound;
  public AdLoader vservAdBanner;

  SplashCanvas splash;
  UiAssets menu;
  GameCanvas game;
  private Timer timer;

  public void startApp() {
    if (timer != null) {
      return;
    }

    AdSettings.midlet = this;
    AdSettings.adUrl = getAppProperty("Ad-Url");
    AdSettings.clientParams = getAppProperty("Ad-Client-Params");

    objsound = new SoundPlayer(this);
    vservAdBanner = new AdLoader(this);

    splash = new SplashCanvas(this);
    menu = new UiAssets(this);
    game = new GameCanvas(this);

    timer = new Timer();
    timer.schedule(new AdTask(this, splash, menu, game), 0, AppTimerSpeed);

    Display.getDisplay(this).setCurrent(splash);
  }

  public void pauseApp() {
    objsound.stopSounds();
  }

  public void destroyApp(boolean unconditional) {
    timer.cancel();
    objsound.stopSounds();
  }

  public final void showMenu() {
    Display.getDisplay(this).setCurrent(menu);
  }

  public final void VadRequest() {
    vservAdBanner.startLoading();
  }

  public final void vservAdReceived(AdLoader loader) {
    if ("image".equals(loader.getAdType())) {
      adImgV = (Image) loader.getContent();
    }
    else {
      // A text ad is drawn on a banner-sized picture, so the screens draw it like an image ad.
      Image banner = Image.createImage(SCREEN_WIDTH, UiAssets.bannerHeight);
      Graphics g = banner.getGraphics();
      g.setColor(25, 25, 25);
      g.drawString((String) loader.getContent(), SCREEN_WIDTH / 2,
                   (UiAssets.bannerHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
      adImgV = banner;
    }
    adReceived = true;
  }

  public final void vservAdFailed(AdLoader loader) {
    adImgV = null;
  }
}
