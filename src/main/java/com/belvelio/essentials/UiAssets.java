/*
 * Builds the menu screen and, in its constructor, sizes and loads the banner pictures and icons
 * that other screens read through static fields, so those fields hold values only after an
 * instance has been built. The four items are equal rows centred vertically; paint, keyPressed and
 * pointerPressed all place rows from menuTop and itemHeight. Key and pointer input both end in
 * choose, which runs the item's action and repaints.
 */
package com.belvelio.essentials;

import common.Common;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Settings;

/**
 * The menu screen: Play, Sound, Vibration and Exit. It also loads and holds the banner sizes and
 * pictures that the game screens share.
 */
public final class UiAssets extends Canvas {

  // Banners are full width and bannerHeight tall, at the top and the bottom of the screen.
  public static int bannerHeight;
  // Bugs and the finger keep out of a strip this tall at the top and the bottom.
  public static int barHeight;
  // Score and lives are drawn this far down, just below the top banner.
  public static int margin;

  public static Image defaultBanner;
  public static Image selectorIcon;
  public static Image cornerIcon;
  public static Image houseAdImage;

  private static final int ITEM_PLAY      = 0;
  private static final int ITEM_SOUND     = 1;
  private static final int ITEM_VIBRATION = 2;
  private static final int ITEM_EXIT      = 3;
  private static final int ITEM_COUNT     = 4;

  private Midlet midlet;
  private Font  font;
  private int   screenWidth;
  private int   screenHeight;
  private int   itemHeight;
  private int   selectedItem = ITEM_PLAY;

  UiAssets(Midlet midlet) {
    setFullScreenMode(true);
    this.midlet = midlet;

    screenWidth = Common.SCREEN_WIDTH;
    screenHeight = Common.SCREEN_HEIGHT;

    // With a 320-pixel-tall screen bannerHeight is 40, and barHeight and margin take the same
    // value.
    bannerHeight = screenHeight / 8;
    barHeight = bannerHeight;
    margin = bannerHeight;

    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    // Rows are twice the font height, and text is drawn half a font height down, so it sits
    // centred in its row.
    itemHeight = font.getHeight() * 2;

    // If one picture fails to load, the ones after it stay null; the exception is only printed.
    try {
      defaultBanner = Common.Resizer(Image.createImage("/images/banner.png"), screenWidth, bannerHeight);
      selectorIcon = Common.Resizer(Image.createImage("/images/selector.png"), bannerHeight / 2, bannerHeight / 2);
      cornerIcon = Common.Resizer(Image.createImage("/images/corner.png"), bannerHeight, bannerHeight);
      // Five sixths of the width and half the height, e.g. 200 by 160 on a 240 by 320 screen.
      houseAdImage = Common.Resizer(Image.createImage("/images/house_ad.png"), screenWidth * 5 / 6, screenHeight / 2);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public final void update() {
    repaint();
  }

  private int menuTop() {
    // Centres the block of rows: four 30-pixel rows on a 320-pixel screen start at 100. The result
    // goes negative when the rows are taller than the screen.
    return (screenHeight - ITEM_COUNT * itemHeight) / 2;
  }

  private String itemText(int item) {
    switch (item) {
      case ITEM_PLAY:
        return "Play";
      case ITEM_SOUND:
        // Read on every paint, so a toggle shows at the next repaint.
        return Settings.isSoundEnabled() ? "Sound: On" : "Sound: Off";
      case ITEM_VIBRATION:
        return Settings.isVibrationEnabled() ? "Vibration: On" : "Vibration: Off";
      // Any index other than 0 to 2 reads as Exit.
      default:
        return "Exit";
    }
  }

  protected final void paint(Graphics g) {
    g.setColor(40, 90, 40);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setFont(font);

    for (int i = 0; i < ITEM_COUNT; i++) {
      int y = menuTop() + i * itemHeight;
      if (i == selectedItem) {
        g.setColor(250, 220, 60);
        g.fillRect(0, y, screenWidth, itemHeight);
        g.setColor(25, 25, 25);
      }
      else {
        g.setColor(255, 255, 255);
      }
      g.drawString(itemText(i), screenWidth / 2, y + font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }
  }

  private void choose(int item) {
    if (item == ITEM_PLAY) {
      midlet.game.reset();
      Display.getDisplay(midlet).setCurrent(midlet.game);
    }
    else if (item == ITEM_SOUND) {
      Settings.toggleSound();
    }
    else if (item == ITEM_VIBRATION) {
      Settings.toggleVibration();
    }
    else if (item == ITEM_EXIT) {
      // destroyApp cancels the timer and stops sounds before notifyDestroyed tells the platform
      // the MIDlet has ended.
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
    }
    repaint();
  }

  public final void keyPressed(int keyCode) {
    switch (keyCode) {
      case Common.UP_KEY:
        // Adding ITEM_COUNT before subtracting keeps the value non-negative, so moving up from 0
        // wraps to 3.
        selectedItem = (selectedItem + ITEM_COUNT - 1) % ITEM_COUNT;
        break;

      case Common.DOWN_KEY:
        selectedItem = (selectedItem + 1) % ITEM_COUNT;
        break;

      case Common.OK_KEY:
      case Common.LEFT_SOFT_KEY:
        choose(selectedItem);
        break;

      default:
        break;
    }
    repaint();
  }

  public final void pointerPressed(int x, int y) {
    int offset = y - menuTop();
    // Taps above or below the rows are ignored; offset / itemHeight picks the row, e.g. offset 65
    // with 30-pixel rows selects Sound.
    if (offset >= 0 && offset < ITEM_COUNT * itemHeight) {
      selectedItem = offset / itemHeight;
      choose(selectedItem);
    }
  }
}
