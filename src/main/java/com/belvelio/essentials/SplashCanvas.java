/*
 * Shows a developer credit, then a full-screen splash image, counting one tick per paint and
 * calling midlet.showMenu once the tick limit is reached. The constructor reads the full-screen
 * size, writes it back to Common, and loads the splash image, the logo and an orientation image
 * that GameCanvas also draws when its size is wrong.
 */
package com.belvelio.essentials;

import common.Common;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

  private Midlet midlet;

  private int   screenHeight;
  private int   screenWidth;

  private Image splashImage, logoImage;

  /**
   * Multiplied by 1000 / Midlet.AppTimerSpeed in paint to give the tick limit.
   */
  private int   splashDuration = 8;
  private int   ticks          = 0;

  private String site = "www.developer.example";

  public static Image orientationImage;
  private boolean size_flag;

  protected final void sizeChanged(int w, int h) {
    if(w != screenWidth || h != screenHeight) {
      size_flag = false;
    }
    else {
      size_flag = true;
    }
  }

  public SplashCanvas(Midlet midlet) {
    screenHeight = Common.SCREEN_HEIGHT;
    screenWidth = Common.SCREEN_WIDTH;

    setFullScreenMode(true);
    this.midlet = midlet;
    size_flag = true;

    screenWidth = getWidth();
    screenHeight = getHeight();

    Common.SCREEN_WIDTH = screenWidth;
    Common.SCREEN_HEIGHT = screenHeight;

    try {
      splashImage = Common.Resizer(Image.createImage("/images/loading/splash_page.png"), screenWidth, screenHeight);
      logoImage = Common.Resizer(Image.createImage("/images/loading/logo.png"), screenWidth - (screenWidth / 4), 50);
    }
    catch (Exception ex) {
      System.out.println("SPLASH SCREEN RESOURCE ERROR");
    }

    try {
        // Sized with width and height swapped.
        orientationImage = Common.Resizer(Image.createImage("/images/loading/orientation.png"), screenHeight, screenWidth);
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
  }

  public final void paint(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, screenWidth, screenHeight);

    // The screen is cleared to white first. When the size is wrong only the orientation image is
    // drawn and ticks does not advance, so the splash timing waits.
    if(!size_flag) {
      g.drawImage(orientationImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      return;
    }

    // With AppTimerSpeed 100, the limit is 10 * 8 = 80 ticks: the credit shows for the first 40
    // paints and the splash after that. Integer division makes the limit 0 when AppTimerSpeed
    // exceeds 1000, so the first paint goes straight to the menu.
    if (ticks < ((1000 / Midlet.AppTimerSpeed) * splashDuration) / 2) {
        g.setColor(25, 25, 25);
        g.drawString("Developed By", screenWidth / 2, screenHeight / 2 - logoImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.drawString(site, screenWidth / 2, screenHeight / 2 + logoImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
    else {
      g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    // ticks stops growing at the limit, so every later paint calls showMenu again.
    if (ticks < ((1000 / Midlet.AppTimerSpeed) * splashDuration)) {
      ticks++;
    }
    else {
      midlet.showMenu();
    }
  }
}
