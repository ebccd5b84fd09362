/*
 * Plays the game through Phone's emulated keys and taps and checks results by reading screen
 * pixels and, by reflection, private fields of BugGame and the menu. Tests run in name order, so
 * job cases come first, rule cases next and zExitEndsTheGame last, since it ends the MIDlet and
 * Phone.start must then launch it again. Each test first clears the loaded ad so the default
 * banner shows.
 */
package com.belvelio.essentials;

import static com.belvelio.essentials.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import common.Common;

import unnamed.BugGame;
import unnamed.Keypad;
import unnamed.Settings;

/** Jobs 1-11, 15 and 16 played on the emulated phone, then the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

  // the placeholder pictures' colours
  static final int LOGO = 0x141E6E, SPLASH = 0x008282, READY = 0xFADC3C, PAUSE = 0x969696,
      GAME_OVER = 0x8C1414, BANNER = 0xC8DCFA, SELECTOR = 0xFFFF00, HOUSE_AD = 0xE6BE28, ROTATE = 0,
      BAD_BUG = 0xE60000;
  /**
   * Any of these, or BAD_BUG, seen near a target counts as another bug in nearOtherBug.
   */
  static final int[] GOOD_BUGS = {0x784614, 0xFA8C00, 0x7828A0};

  Midlet midlet;

  @Before
  public void start() throws Exception {
    midlet = Phone.start();
    // Clearing hasAd and adImgV keeps an ad loaded earlier from changing banner pixels.
    midlet.vservAdBanner.hasAd = false;
    Midlet.adImgV = null;
  }

  static int score() throws Exception {
    // score is a static field of BugGame, so the class is passed and read by reflection.
    return (Integer) field(BugGame.class, "score");
  }

  /** Presses the finger on a bug of one of these colours, away from other bugs, until it is squashed. */
  static void squash(int... colours) throws Exception {
    // Taken once, so the retries below keep trying until the score moves from this value or play
    // stops.
    int before = score();
    waitFor(() -> {
      for (int colour : colours) {
        int[] bug = find(colour);
        // Ten pixels in from the found top-left corner aims inside the bug; bugs with another bug
        // within 30 pixels are skipped so the finger cannot squash the wrong one.
        if (bug != null && !nearOtherBug(bug[0] + 10, bug[1] + 10, colour)) {
          touch(bug[0] + 10, bug[1] + 10);
          // Holds the finger down for up to 50 waits of 20 ms, one second, until the score changes
          // or the state leaves GAME_RUNNING.
          for (int i = 0; i < 50 && GameCanvas.state == GameCanvas.GAME_RUNNING && score() == before; i++) {
            Thread.sleep(20);
          }
          lift(bug[0] + 10, bug[1] + 10);
          return GameCanvas.state != GameCanvas.GAME_RUNNING || score() != before;
        }
      }
      // No suitable bug on screen returns false, so waitFor keeps polling until one appears or 90
      // seconds pass.
      return false;
    });
  }

  static boolean nearOtherBug(int x, int y, int colour) {
    for (int dy = -30; dy <= 30; dy++) {
      for (int dx = -30; dx <= 30; dx++) {
        // Coordinates are clamped so bugs near an edge are checked without reading outside the
        // screen.
        int at = pixel(Math.max(0, Math.min(x + dx, Common.SCREEN_WIDTH - 1)), Math.max(0, Math.min(y + dy, Common.SCREEN_HEIGHT - 1)));
        // Pixels of the target's own colour are ignored, so the target's body is not taken for a
        // neighbour.
        if (at != colour && (at == BAD_BUG || at == GOOD_BUGS[0] || at == GOOD_BUGS[1] || at == GOOD_BUGS[2])) {
          return true;
        }
      }
    }
    return false;
  }

  static int livesLeft() throws Exception {
    int left = 0;
    for (boolean life : (boolean[]) field(BugGame.class, "lives")) {
      // lives is a boolean array; each true entry is one life left.
      left += life ? 1 : 0;
    }
    return left;
  }

  /** A squash at 95 points reaches 100: level up, a larger wave, then the overlay over paused play. */
  void levelUp() throws Exception {
    // A good bug scores 5, as job06 checks, so one squash from 95 lands exactly on 100.
    setField(BugGame.class, "score", 95);
    squash(GOOD_BUGS);
    assertEquals("state " + GameCanvas.state, 100, score());
    int bugs = (Integer) field(BugGame.class, "bugCount");
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_LEVEL_UP);
    waitFor(() -> GameCanvas.screenMode == GameCanvas.MODE_OVERLAY && GameCanvas.state == GameCanvas.GAME_PAUSED);
    // bugCount is read before the level-up and must grow after it.
    assertTrue((Integer) field(BugGame.class, "bugCount") > bugs);
    waitFor(() -> pixel(120, 160) == HOUSE_AD);
  }

  @Test
  public void job01_splashShowsCreditThenPictureThenMenu() {
    // start records each change of screen class while waiting for the menu, so the list must be
    // exactly splash then menu.
    assertEquals(Arrays.asList(SplashCanvas.class, UiAssets.class), screensSeen);
    // LOGO must be sampled before SPLASH among the centre colours seen while the splash showed.
    assertTrue(splashColours.indexOf(LOGO) >= 0 && splashColours.indexOf(LOGO) < splashColours.indexOf(SPLASH));
  }

  @Test
  public void job02_menuMovesAndToggles() throws Exception {
    menu();
    int selected = (Integer) field(midlet.menu, "selectedItem");
    key(-2);
    // The highlighted row is found by its READY fill at x 2; after this key it must move to the
    // next item, wrapping over four.
    int next = (selected + 1) % 4;
    waitFor(() -> pixel(2, menuItemY(next)) == READY && pixel(2, menuItemY(selected)) != READY);
    key(-1);
    waitFor(() -> pixel(2, menuItemY(selected)) == READY);

    boolean sound = Settings.isSoundEnabled(), vibration = Settings.isVibrationEnabled();
    // Tapping Sound then Vibration flips both settings; the second pair of taps flips them back so
    // later tests start with the same settings.
    tap(120, menuItemY(1));
    tap(120, menuItemY(2));
    waitFor(() -> Settings.isSoundEnabled() != sound && Settings.isVibrationEnabled() != vibration);
    tap(120, menuItemY(1));
    tap(120, menuItemY(2));
    waitFor(() -> Settings.isSoundEnabled() == sound && Settings.isVibrationEnabled() == vibration);
  }

  @Test
  public void job03_bugsFallOnceAKeyStartsPlay() throws Exception {
    play();
    waitFor(() -> find(BAD_BUG) != null);
    int y = find(BAD_BUG)[1];
    waitFor(() -> find(BAD_BUG) == null || find(BAD_BUG)[1] > y);
  }

  @Test
  public void job04_fingerMovesAndPressesByKeys() throws Exception {
    play();
    // posX and posY are static fields of Keypad, read directly.
    int x = Keypad.posX, y = Keypad.posY;
    press(Canvas.KEY_NUM6);
    waitFor(() -> Keypad.posX > x);
    release(Canvas.KEY_NUM6);
    press('t');
    waitFor(() -> Keypad.posY < y);
    release('t');
    int stopped = Keypad.posY;
    // After release the finger must stay put: 200 ms with no change in posY.
    Thread.sleep(200);
    assertEquals(stopped, Keypad.posY);
    press('g');
    waitFor(() -> Keypad.frame == 1);
    release('g');
    waitFor(() -> Keypad.frame == 0);
  }

  @Test
  public void job05_tapMovesThePressedFingerAndReleaseLiftsIt() throws Exception {
    play();
    touch(60, 200);
    // While the pointer is down, frame must be 1 and posY must sit 18 pixels above the tapped y.
    waitFor(() -> Keypad.frame == 1 && Keypad.posY + 18 == 200);
    lift(60, 200);
    waitFor(() -> Keypad.frame == 0);
  }

  @Test
  public void job06_squashingAGoodBugScoresAndEach100PointsIsALevelUp() throws Exception {
    play();
    int before = score();
    squash(GOOD_BUGS);
    assertEquals(before + 5, score());
    levelUp();
  }

  @Test
  public void job07_badBugEndsTheGameAndStoresTheHighScore() throws Exception {
    // Storing "0" first makes the 5 points of one good bug the new high score.
    Storage.write("HIGH_SCORE", "0");
    play();
    squash(GOOD_BUGS);
    int vibrated = vibrations;
    squash(BAD_BUG);
    assertEquals(GameCanvas.GAME_OVER, GameCanvas.state);
    // vibrations is counted by Phone.Device, so a rise shows the bad bug made the phone vibrate.
    assertTrue(vibrations > vibrated);
    assertEquals("5", Storage.read("HIGH_SCORE"));
    waitFor(() -> pixel(120, 160) == GAME_OVER);
    key(-5);
    // The key after game over must return to GAME_READY with the score back at 0.
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_READY && score() == 0);
  }

  @Test
  public void job08_aGoodBugReachingTheBottomCostsALife() throws Exception {
    play();
    assertEquals(5, livesLeft());
    // Nothing is squashed here, so a lost life can only come from a good bug reaching the bottom.
    waitFor(() -> livesLeft() < 5);
  }

  @Test
  public void job09_bannerSelectionPausesAndTheGameResumes() throws Exception {
    play();
    key(-2);
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_PAUSED && pixel(120, 160) == PAUSE);
    key(-2);
    key(-2);
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_RUNNING);
    key(-1);
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_PAUSED);
    key(-2);
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_RUNNING);

    menu();
    // Leaving for the menu must leave the game paused, not running.
    assertEquals(GameCanvas.GAME_PAUSED, GameCanvas.state);
    play();
    key(-7);
    waitFor(() -> current() == midlet.menu && GameCanvas.state == GameCanvas.GAME_PAUSED);
    play();
    // A tap at the bottom-right corner must also bring up the menu.
    tap(Common.SCREEN_WIDTH - 2, Common.SCREEN_HEIGHT - 2);
    waitFor(() -> current() == midlet.menu);
  }

  @Test
  public void job10_bannersOpenTheDeveloperSite() throws Exception {
    play();
    waitFor(() -> pixel(120, 2) == BANNER && pixel(120, Common.SCREEN_HEIGHT - 2) == BANNER);
    requests.clear();
    key(-1);
    // The selector icon, drawn just below the top banner, marks the selected banner.
    waitFor(() -> pixel(2, UiAssets.bannerHeight + 2) == SELECTOR);
    key(-5);
    tap(20, Common.SCREEN_HEIGHT - 2);
    // Each banner selection, by key and by tap, must open the developer site once, two requests in
    // all.
    waitFor(() -> requests.size() == 2);
    assertEquals(Arrays.asList("http://www.developer.example", "http://www.developer.example"), requests);
    key(-1);
  }

  @Test
  public void job11_overlayOpensTheGamesSiteOrReturns() throws Exception {
    play();
    levelUp();
    requests.clear();
    key(-7);
    // After the level-up the overlay shows; this key must close it back to the paused game, and
    // the next key after reopening must open the games site.
    waitFor(() -> GameCanvas.screenMode == GameCanvas.MODE_GAME && pixel(120, 160) == PAUSE);
    midlet.game.showOverlay();
    key(-6);
    waitFor(() -> GameCanvas.screenMode == GameCanvas.MODE_GAME && requests.size() == 1);
    midlet.game.showOverlay();
    waitFor(() -> pixel(120, 160) == HOUSE_AD);
    // A tap on the right at y 250 closes the overlay without a request; one on the left opens the
    // site and adds the second request.
    tap(Common.SCREEN_WIDTH - 2, 250);
    waitFor(() -> GameCanvas.screenMode == GameCanvas.MODE_GAME);
    midlet.game.showOverlay();
    tap(2, 250);
    waitFor(() -> GameCanvas.screenMode == GameCanvas.MODE_GAME && requests.size() == 2);
    assertEquals(Arrays.asList("http://www.games.example", "http://www.games.example"), requests);
  }

  @Test
  public void job15_insectsLoopWhilePlayingOnlyWithSoundOn() throws Exception {
    Player insects = (Player) field(midlet.objsound, "insectsPlayer");
    Player select = (Player) field(midlet.objsound, "selectPlayer");
    play();
    assertEquals(Player.STARTED, insects.getState());
    key(-2);
    // Pausing must stop the looping insects sound and leave select stopped too.
    waitFor(() -> insects.getState() != Player.STARTED && select.getState() != Player.STARTED);
    key(-1);
    waitFor(() -> insects.getState() == Player.STARTED);
    midlet.game.showOverlay();
    key(-3);
    waitFor(() -> select.getState() == Player.STARTED && insects.getState() != Player.STARTED);
    key(-7);
    key(-7);
    waitFor(() -> current() == midlet.menu);

    // With sound off, starting play must not start insects; finally restores the setting even when
    // the assertion fails.
    Settings.toggleSound();
    try {
      play();
      assertNotEquals(Player.STARTED, insects.getState());
    }
    finally {
      Settings.toggleSound();
    }
  }

  @Test
  public void job16_anotherScreenSizeShowsTheRotatePictureAndPauses() throws Exception {
    play();
    // Swapping width and height turns the screen; the game must pause and show the ROTATE colour
    // until the first size returns.
    resize(Common.SCREEN_HEIGHT, Common.SCREEN_WIDTH);
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_PAUSED && pixel(2, 2) == ROTATE);
    resize(Common.SCREEN_WIDTH, Common.SCREEN_HEIGHT);
    waitFor(() -> pixel(2, 2) == BANNER);
  }

  @Test
  public void ruleLivesRunOutThenTheNextLossEndsTheGame() throws Exception {
    play();
    key(-2);
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_PAUSED);
    // Five losses use up every life while play goes on; only the sixth ends the game.
    for (int i = 0; i < 5; i++) {
      BugGame.loseLife();
    }
    assertEquals(0, livesLeft());
    assertEquals(GameCanvas.GAME_PAUSED, GameCanvas.state);
    BugGame.loseLife();
    assertEquals(GameCanvas.GAME_OVER, GameCanvas.state);
    key(-1);
  }

  @Test
  public void ruleGameOverStaysOverPausesAndTheStoredHighScoreIsReadBack() throws Exception {
    Storage.write("HIGH_SCORE", "1000");
    // With vibration off a loss must not vibrate, and 5 points must not replace the stored 1000.
    Settings.toggleVibration();
    try {
      play();
      int vibrated = vibrations;
      squash(GOOD_BUGS);
      squash(BAD_BUG);
      assertEquals(vibrated, vibrations);
    }
    finally {
      Settings.toggleVibration();
    }
    assertEquals("1000", Storage.read("HIGH_SCORE"));
    key(-2);
    key(-1);
    // Turning away and back after game over must keep the game over state and picture.
    resize(Common.SCREEN_HEIGHT, Common.SCREEN_WIDTH);
    resize(Common.SCREEN_WIDTH, Common.SCREEN_HEIGHT);
    waitFor(() -> pixel(120, 160) == GAME_OVER);
    assertEquals(GameCanvas.GAME_OVER, GameCanvas.state);
    key(-7);
    waitFor(() -> current() == midlet.menu && GameCanvas.state == GameCanvas.GAME_PAUSED);
  }

  /** Runs last: Exit ends the MIDlet; the next test starts it again. */
  @Test
  public void zExitEndsTheGame() throws Exception {
    menu();
    touch(120, menuItemY(3));
    // A null context means the emulator no longer holds the MIDlet.
    waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(midlet) == null);
  }
}
