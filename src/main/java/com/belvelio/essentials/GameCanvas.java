/*
 * Runs the in-game screen. The constructor sizes and loads the popup images once. Each paint then
 * draws the background, the BugGame board, two banner strips, a corner icon and a state image, and
 * in overlay mode the OverlayMenu goes on top. Key and pointer events do one of four things: move
 * a three-slot selection (top banner, board, bottom banner), pause or resume play through the
 * static state field, drive Keypad movement, or pass input to the overlay menu. If the size
 * differs from the one read at construction, size_flag is cleared: play pauses, input is ignored
 * and only SplashCanvas's orientation image is drawn until the size comes back.
 */
package com.belvelio.essentials;

import common.Common;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BugGame;
import unnamed.Keypad;
import unnamed.OverlayMenu;

public final class GameCanvas extends Canvas {

  // game states
  public static final int GAME_PAUSED   = 0;
  public static final int GAME_RUNNING  = 1;
  public static final int GAME_READY    = 2;
  public static final int GAME_LEVEL_UP = 3;
  public static final int GAME_OVER     = 4;

  // screen modes
  public static final int MODE_GAME    = 1;
  public static final int MODE_OVERLAY = 3;

  public  Midlet midlet;
  private OverlayMenu overlayMenu;

  private static Image backgroundImage;
  private static Image readyImage;
  private static Image pauseImage;
  private static Image gameOverImage;
  private static Image levelUpImage;

  public  Font font;

  /**
   * Static and shared by every instance. In this class READY comes from reset; RUNNING comes from
   * startPlaying or from the first input while READY; PAUSED comes from pauseGame or returnToMenu.
   */
  public  static int state = GAME_READY;

  private int   minIndex;
  private int   maxIndex;
  private int   centerIndex;
  private int   topIndex;
  private int   bottomIndex;

  private int  screenWidth;
  private int  screenHeight;
  private boolean[] bannerEnabled;

  /**
   * Starts on centerIndex (the board), so no selector is drawn and OK resumes play. Being static,
   * the selection outlives any one instance.
   */
  private static int selectedIndex = 1;

  public  static int screenMode = MODE_GAME;

  // game
  private BugGame game;
  /**
   * False while the canvas size differs from the size read in the constructor. paint, both key
   * handlers and the pointer press and release handlers check it first.
   */
  private boolean size_flag;

  private int largerSide;
  private int smallerSide;

  GameCanvas(Midlet midlet) {
    screenHeight = Common.SCREEN_HEIGHT;
    screenWidth = Common.SCREEN_WIDTH;

    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    centerIndex = 1;

    topIndex = 0;
    bottomIndex = centerIndex + 1;

    bannerEnabled = new boolean[2];
    for(int i = 0 ; i < bannerEnabled.length ; i++) {
      bannerEnabled[i] = true;
    }

    setFullScreenMode(true);
    this.midlet = midlet;

    size_flag = true;

    // The real size is read only after full-screen mode is on, and it replaces both the values
    // read above and Common.SCREEN_WIDTH/HEIGHT.
    screenWidth = getWidth();
    screenHeight = getHeight();

    Common.SCREEN_WIDTH = screenWidth;
    Common.SCREEN_HEIGHT = screenHeight;

    // Sides taken regardless of orientation keep the popups in the same proportions in portrait
    // and landscape: on 240x320 or 320x240, smallerSide is 240 and largerSide is 320.
    if(screenWidth < screenHeight) {
      smallerSide = screenWidth;
      largerSide = screenHeight;
    }
    else {
      smallerSide = screenHeight;
      largerSide = screenWidth;
    }

    // Screens under 220 pixels tall get the small bold font, others the large one, so the plain
    // font set above never survives the constructor.
    if(Common.SCREEN_HEIGHT < 220) {
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
    else {
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    this.midlet = midlet;

    overlayMenu = new OverlayMenu(midlet, this);
    // create game
    game = new BugGame(this);


    // Each image loads in its own try, so one missing resource only leaves that image unloaded
    // while the rest still load. A failure prints the trace and is not retried.
    try {
      backgroundImage = Common.Resizer(Image.createImage("/images/game/g_bg.png"), screenWidth, screenHeight);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    try {
      // Popups are smallerSide/1.2 wide and 10/32 of largerSide tall; on 240x320 that is 200 by
      // 100.
      pauseImage = Common.Resizer(Image.createImage("/images/game/pause.png"),(int) ((4D / 4D) / 1.2D * smallerSide),(int) ((10D/32D) * largerSide));
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    try {
      // Square, smallerSide on each edge, so it fits the narrower dimension in either orientation.
      readyImage = Common.Resizer(Image.createImage("/images/game/ready.png"),smallerSide, smallerSide);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    try {
      gameOverImage = Common.Resizer(Image.createImage("/images/game/game_over.png"), (int) ((4D / 4D) / 1.2D * smallerSide),(int) ((10D/32D) * largerSide));
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    try {
      levelUpImage = Common.Resizer(Image.createImage("/images/game/level_up.png"),(int) ((4D / 4D) / 1.2D * smallerSide),(int) ((10D/32D) * largerSide));
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    overlayMenu.loadImages();

    // selection range over the banners
    minIndex = bannerEnabled[0] ? 0 : 1;
    maxIndex = bannerEnabled[1] ? (centerIndex + 1) : centerIndex;
  }

  
  /**
   * Compares with the constructor-time size rather than the previous call, so returning to that
   * size sets size_flag again. Only a mismatch pauses, and play is not resumed when the size comes
   * back.
   */
  protected final void sizeChanged(int w, int h) {
      if(w != screenWidth || h != screenHeight) {
          size_flag = false;
          pauseGame();
      }
      else {
          size_flag = true;
      }
  }

  /**
   * READY shows the ready image until the next key or pointer press starts play. game.start() runs
   * only after state and mode are set.
   */
  public final void reset() {
    state = GAME_READY;
    screenMode = MODE_GAME;

    midlet.objsound.playSound(2);

    game.start();
  }

  protected final void hideNotify() {
    super.hideNotify();
    if (state != GAME_OVER) { // only if user is playing
      pauseGame();
    }
    // Sounds stop even at GAME_OVER, where the pause above is skipped.
    midlet.objsound.stopSounds();
  }

  protected final void paint(Graphics g) {
    if(!size_flag) {
      g.drawImage(SplashCanvas.orientationImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      return;
    }

    // background
    g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

    // Both modes draw the same layers in the same order; overlay mode only adds the menu on top,
    // so the paused board stays visible behind it. RUNNING draws no state image.
    if (screenMode == MODE_GAME) {
      drawBoard(g);
      drawBanners(g);
      drawCornerIcon(g);

      if (state == GAME_READY) {
        drawReady(g);
      }
      else if (state == GAME_PAUSED) {
        drawPause(g);
      }
      else if (state == GAME_LEVEL_UP) {
        drawLevelUp(g);
      }
      else if (state == GAME_OVER) {
        drawGameOver(g);
      }
    }

    if (screenMode == MODE_OVERLAY) {
      drawBoard(g);
      drawBanners(g);
      drawCornerIcon(g);

      if (state == GAME_READY) {
        drawReady(g);
      }
      else if (state == GAME_PAUSED) {
        drawPause(g);
      }
      else if (state == GAME_LEVEL_UP) {
        drawLevelUp(g);
      }
      else if (state == GAME_OVER) {
        drawGameOver(g);
      }

      overlayMenu.paint(g);
    }
  }

  private void drawBoard(Graphics g) {
    game.paint(g);
  }

  private void drawBanners(Graphics g) {
    // The top banner is bottom-anchored at bannerHeight, so it covers rows 0 to bannerHeight. The
    // bottom banner is top-anchored at screenHeight - bannerHeight. When an ad image is present it
    // replaces the default banner in both places.
    if(Midlet.adImgV != null) {
      g.drawImage(Midlet.adImgV, 0, UiAssets.bannerHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
    else {
      g.drawImage(UiAssets.defaultBanner, 0, UiAssets.bannerHeight, Graphics.LEFT | Graphics.BOTTOM);
    }

    if(Midlet.adImgV != null) {
      g.drawImage(Midlet.adImgV, 0, screenHeight - UiAssets.bannerHeight, Graphics.LEFT | Graphics.TOP);
    }
    else {
      g.drawImage(UiAssets.defaultBanner, 0, screenHeight - UiAssets.bannerHeight, Graphics.LEFT | Graphics.TOP);
    }

    // The selector sits just inside the board, against the selected banner. With the board
    // selected no selector is drawn.
    if (selectedIndex == topIndex) {
      g.drawImage(UiAssets.selectorIcon, 0, UiAssets.bannerHeight, Graphics.LEFT | Graphics.TOP);
    }
    else if (selectedIndex == bottomIndex) {
      g.drawImage(UiAssets.selectorIcon, 0, screenHeight - UiAssets.bannerHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  private void drawReady(Graphics g) {
    g.drawImage(readyImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
  }

  private void drawPause(Graphics g) {
      g.drawImage(pauseImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
  }

  private void drawLevelUp(Graphics g) {
      g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
  }

  private void drawGameOver(Graphics g) {
    g.setColor(255, 255, 255);
    g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
  }

  /**
   * serviceRepaints blocks until the queued paint has run, so the screen is current when refresh
   * returns.
   */
  public final void refresh() {
    repaint();
    serviceRepaints();
  }

  private void drawCornerIcon(Graphics g) {
    // Anchored right/top at the bottom-right corner; pointerPressed tests the same rectangle to
    // catch taps on this icon.
    g.drawImage(UiAssets.cornerIcon, screenWidth, screenHeight - UiAssets.cornerIcon.getHeight(),
                   Graphics.RIGHT | Graphics.TOP);
  }

  private void pauseGame() {
    // GAME_OVER is kept so the game-over image stays; any other state, LEVEL_UP included, becomes
    // PAUSED.
    if (state != GAME_OVER) {
      state = GAME_PAUSED;
      midlet.objsound.stopSounds();
    }
  }

  private void startPlaying() {
    // Only PAUSED and READY resume; LEVEL_UP and GAME_OVER are not changed here.
    if (state == GAME_PAUSED || state == GAME_READY) {
      state = GAME_RUNNING;
      midlet.objsound.playSound(2);
    }
  }

  public final void keyPressed(int keyCode) {
    if (size_flag) {
      if (screenMode == MODE_GAME) {
        // While READY any key only starts play and is consumed, so it neither moves the selection
        // nor reaches Keypad.
        if (state == GAME_READY) {
          state = GAME_RUNNING;
          return;
        }

        switch (keyCode) {

          case Common.RIGHT_SOFT_KEY: // select
            returnToMenu();
            break;

          case Common.OK_KEY: // fire
            midlet.objsound.playSound(20);
            // Choosing a banner opens it and pauses play. Choosing the board restarts after game
            // over and otherwise resumes.
            if (selectedIndex == topIndex) {
              openAdOrSite();
              pauseGame();
            }
            else if (selectedIndex == bottomIndex) {
              openSiteFromBottom();
              pauseGame();
            }
            else if (selectedIndex == centerIndex) {
              if(state == GAME_OVER) {
                reset();
              }
              else {
                startPlaying();
              }
            }
            break;

          case Common.RIGHT_KEY:
          case Common.LEFT_KEY:
            break;

          case Common.DOWN_KEY: // down: next banner selection
            // Wraps at the ends: from 2, incrementing gives 3 > maxIndex, so the selection goes to
            // 0. The UP case mirrors this, with 0 becoming -1 and then 2. Landing on a banner
            // pauses; landing on the board resumes.
            if (++selectedIndex > maxIndex) {
              selectedIndex = minIndex;
            }
            if (selectedIndex == topIndex || selectedIndex == bottomIndex) {
              pauseGame();
            }
            if (selectedIndex == centerIndex) {
              startPlaying();
            }
            break;

          case Common.UP_KEY: // up: previous banner selection
            if (--selectedIndex < minIndex) {
              selectedIndex = maxIndex;
            }
            if (selectedIndex == topIndex || selectedIndex == bottomIndex) {
              pauseGame();
            }
            if (selectedIndex == centerIndex) {
              startPlaying();
            }
            break;

          // Each number key and its matching letter key drive the same Keypad move; keyReleased
          // stops the movement.
          case KEY_NUM2:
          case Common.Q_TWO_KEY: // 't'
            Keypad.moveUp();
            break;

          case KEY_NUM4:
          case Common.Q_FOUR_KEY: // 'f'
            Keypad.moveLeft();
            break;

          case KEY_NUM5:
          case Common.Q_FIVE_KEY: // 'g'
            Keypad.show();
            break;

          case KEY_NUM6:
          case Common.Q_SIX_KEY: // 'h'
            Keypad.moveRight();
            break;

          case KEY_NUM8:
          case Common.Q_EIGHT_KEY: // 'b'
            Keypad.moveDown();
            break;

          default:
            break;
        }
      }
      else if (screenMode == MODE_OVERLAY) {
        // Every key, soft and arrow keys included, goes to the menu here instead of the game
        // switch.
        midlet.objsound.playSound(1);
        overlayMenu.handleKey(keyCode);
      }
    }
  }

  public final void keyReleased(int keyCode) {
    // Releases are forwarded in every state, so a move pressed while paused ends with its release.
    if (size_flag && screenMode == MODE_GAME) {
      Keypad.stopMoving();
    }
  }

  private void openAdOrSite() {
    // With an ad loaded, the banner's own action runs. Otherwise the developer site opens through
    // platformRequest, and a failure only prints the trace.
    if (midlet.vservAdBanner.hasAd) {
      midlet.vservAdBanner.launchAction();
    }
    else {
      try {
        midlet.platformRequest("http://www.developer.example");
      } catch (ConnectionNotFoundException ex) {
        ex.printStackTrace();
      }
    }
  }

  private void openSiteFromBottom() {
    // Same choice as openAdOrSite: the ad action when one is loaded, else the developer site.
    if (midlet.vservAdBanner.hasAd) {
      midlet.vservAdBanner.launchAction();
    }
    else {
      try {
        midlet.platformRequest("http://www.developer.example");
      } catch (ConnectionNotFoundException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * The board is paused beneath the overlay, except at GAME_OVER, which pauseGame keeps.
   */
  public final void showOverlay() {
    screenMode = MODE_OVERLAY;
    pauseGame();
  }


  public final void pointerPressed(int x, int y) {
    if(size_flag == false)
      return;
    
     // Played for every accepted press before the mode check, so overlay presses also get the
     // overlay's own sound.
     midlet.objsound.playSound(20);

    if (screenMode == MODE_GAME) {
      if (state == GAME_READY) {
        state = GAME_RUNNING;
        return;
      }

      // Hit tests run in order. The corner icon comes first, so it wins where it overlaps the
      // bottom banner; then the top strip, then the bottom strip, and anything else counts as the
      // board.
      if (x > (screenWidth - UiAssets.cornerIcon.getWidth()) && y > (screenHeight - UiAssets.cornerIcon.getHeight())) {
        returnToMenu();
      }
      else if (y < UiAssets.bannerHeight && bannerEnabled[0]) {
        // Banner taps set the selection and reuse the OK-key path, so a tap and a key press behave
        // the same; that path plays the click sound a second time.
        selectedIndex = topIndex;
        keyPressed(Common.OK_KEY);
      }
      else if (y >= (screenHeight - UiAssets.bannerHeight) && bannerEnabled[1]) {
        // maxIndex is 2 while the bottom banner is enabled, equal to bottomIndex, so OK takes the
        // bottom-banner branch.
        selectedIndex = maxIndex;
        keyPressed(Common.OK_KEY);
      }
      else {
        if(state == GAME_OVER) {
          reset();
        }
        else {
          // A board tap resumes play, moves the selection back to the board and passes the touch
          // point to the player.
          startPlaying();
          selectedIndex = centerIndex;
          game.player.touchAt(x, y);
        }
      }
    }
    else if (screenMode == MODE_OVERLAY) {
      midlet.objsound.playSound(1);
      overlayMenu.handlePointer(x, y);
    }
  }

  public final void pointerReleased(int x, int y) {
    if(size_flag == false)
      return;
    
    if (screenMode == MODE_GAME) {
      // Lifting the finger hides Keypad only while running. The overlay receives releases as well
      // as presses through handlePointer.
      if (state == GAME_RUNNING) {
        Keypad.hide();
      }
    }
    else if (screenMode == MODE_OVERLAY) {
      overlayMenu.handlePointer(x, y);
    }
  }

  
  /**
   * Drags are ignored.
   */
  protected final void pointerDragged(int x, int y) {
  }

  /**
   * Sets PAUSED directly rather than through pauseGame, so this also replaces GAME_OVER.
   */
  private void returnToMenu() {
    // pause game
    state = GAME_PAUSED;

    // goto menu
    midlet.showMenu();
    midlet.objsound.stopSounds();
  }
}
