/*
 * Starts the game inside MicroEmulator's headless emulator in this JVM and gives tests helpers to
 * press keys, tap, resize, read screen pixels and get or set private fields. State shared by every
 * test sits in static fields: the running midlet, the screens and splash colours seen at start,
 * the URLs the emulator was asked to open and a vibration count. start reuses a running MIDlet and
 * launches a new one only when none runs.
 */
package com.belvelio.essentials;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

import common.Common;

import unnamed.AdSettings;

/** Runs the game in MicroEmulator's headless emulator, in this JVM, and plays it with keys and taps. */
final class Phone {

  static final List<Class<?>> screensSeen = new ArrayList<>();
  static final List<Integer> splashColours = new ArrayList<>();
  /**
   * Filled by the emulator's message listener, possibly on another thread, so a copy-on-write list
   * lets tests clear and read it while it grows.
   */
  static final List<String> requests = new CopyOnWriteArrayList<>();
  /**
   * volatile so the test thread sees increments made on other threads.
   */
  static volatile int vibrations;
  static Midlet midlet;

  /** The emulated phone, counting vibrations. */
  public static final class Device extends J2SEDevice {
    public boolean vibrate(int duration) {
      vibrations++;
      return true;
    }
  }

  static synchronized Midlet start() throws Exception {
    // A MIDlet the bridge still has a context for is still running, so it is reused.
    if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) {
      return midlet;
    }
    // The listener is added only on the first start; a second one after a restart would record
    // each URL twice.
    if (midlet == null) {
      Message.addListener((level, title, text, error) -> {
        if (text.contains("URL: ")) {
          // Keeps the text after "URL: ", which tests compare with the URLs banners and ads open.
          requests.add(text.substring(text.indexOf("URL: ") + 5));
        }
      });
    }
    // Cleared so the wait below sees only the new MIDlet, which sets it at the start of startApp.
    AdSettings.midlet = null;
    // The emulator field is private, so it is read by reflection from a new Headless.
    Field field = Headless.class.getDeclaredField("emulator");
    field.setAccessible(true);
    org.microemu.app.Common emulator = (org.microemu.app.Common) field.get(new Headless());
    // Keeps records in memory, loads app classes from the system loader, uses a 240 by 320
    // resizable display, reads JAD properties from essentials.jad and builds Device so vibrations
    // are counted.
    emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
        "--resizableDevice", "240", "320", "--propertiesjad", "essentials.jad", Midlet.class.getName())),
        new DeviceEntry("Phone", null, DeviceImpl.DEFAULT_LOCATION, true, false), Device.class);
    emulator.initMIDlet(true);
    waitFor(() -> AdSettings.midlet != null);
    midlet = (Midlet) AdSettings.midlet;
    screensSeen.clear();
    // Polls until the menu shows, sampling the centre colour while the splash shows and adding
    // each change of screen class.
    waitFor(() -> {
      Displayable shown = current();
      int colour = pixel(Common.SCREEN_WIDTH / 2, Common.SCREEN_HEIGHT / 2);
      if (shown instanceof SplashCanvas && !splashColours.contains(colour)) {
        splashColours.add(colour);
      }
      if (shown != null && (screensSeen.isEmpty() || screensSeen.get(screensSeen.size() - 1) != shown.getClass())) {
        screensSeen.add(shown.getClass());
      }
      return shown instanceof UiAssets;
    });
    return midlet;
  }

  static int menuItemY(int item) {
    int itemHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight() * 2;
    // Mirrors the menu layout: rows start at half the height minus two rows, plus half a row to
    // aim at a row's centre, e.g. height 320 with 30-pixel rows puts item 0 at 115.
    return Common.SCREEN_HEIGHT / 2 + (item - 2) * itemHeight + itemHeight / 2;
  }

  static void menu() throws Exception {
    midlet.showMenu();
    waitFor(() -> current() == midlet.menu);
  }

  /** From the menu: Play, then the first key starts play. */
  static void play() throws Exception {
    menu();
    tap(Common.SCREEN_WIDTH / 2, menuItemY(0));
    // Play only sets GAME_READY; the key after it starts the run.
    waitFor(() -> current() == midlet.game && GameCanvas.state == GameCanvas.GAME_READY && pixel(120, 160) == GameTest.READY);
    key(Canvas.KEY_NUM0);
    waitFor(() -> GameCanvas.state == GameCanvas.GAME_RUNNING);
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    // Fails with "timed out" after 90 seconds, checking every 10 ms.
    long end = System.currentTimeMillis() + 90000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  static Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  private static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static void key(int code) {
    display().keyPressed(code);
    // key sends press and release together; press and release apart let tests hold a key down.
    display().keyReleased(code);
  }

  static void press(int code) {
    display().keyPressed(code);
  }

  static void release(int code) {
    display().keyReleased(code);
  }

  static void tap(int x, int y) {
    display().pointerPressed(x, y);
    display().pointerReleased(x, y);
  }

  static void touch(int x, int y) {
    display().pointerPressed(x, y);
  }

  static void lift(int x, int y) {
    display().pointerReleased(x, y);
  }

  /** Turns the screen to width x height and tells the shown screen. */
  static void resize(int width, int height) {
    ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
    // Tells the shown screen after the display rectangle has changed.
    display().sizeChanged();
  }

  /** The colour the player sees at x, y, as 0xRRGGBB. */
  static int pixel(int x, int y) {
    J2SEMutableImage screen = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
    // Alpha is masked off so results compare with the 0xRRGGBB constants; -1 when no frame has
    // been drawn yet.
    return screen == null ? -1 : ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
  }

  /** The top-left corner of the first area of that colour on the play field, or null. */
  static int[] find(int colour) {
    // Scans row by row from below the top banner to two banner heights above the bottom, skipping
    // the bottom banner and the strip above it.
    for (int y = UiAssets.bannerHeight; y < Common.SCREEN_HEIGHT - 2 * UiAssets.bannerHeight; y++) {
      for (int x = 0; x < Common.SCREEN_WIDTH; x++) {
        if (pixel(x, y) == colour) {
          return new int[] {x, y};
        }
      }
    }
    return null;
  }

  /** A private field of an object or, with a class, a static one. */
  private static Field accessible(Object owner, String name) throws Exception {
    Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  static Object field(Object owner, String name) throws Exception {
    // A Class owner means a static field, so null is passed as the instance.
    return accessible(owner, name).get(owner instanceof Class ? null : owner);
  }

  static void setField(Object owner, String name, Object value) throws Exception {
    accessible(owner, name).set(owner instanceof Class ? null : owner, value);
  }
}
