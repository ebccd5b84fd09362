/*
 * Drives ads end to end on the emulated phone: each test serves ad descriptions from a local HTTP
 * server that reads a temporary file, points AdSettings.adUrl at it and checks the banner pixels,
 * the printed output and the URLs the emulator is asked to open. startServer and stopServer set
 * and restore the shared static ad state around every test so an ad from one test cannot show in
 * the next.
 */
package com.belvelio.essentials;

import static com.belvelio.essentials.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;
import common.Common;
import unnamed.AdSettings;
import unnamed.AdTask;

/** Jobs 12-14: ads from the stand-in ad server, their actions and the timed ad. */
public class AdTest {

  static final int AD_PICTURE = 0xFF00FF, TEXT_AD = 0xFFFFFF;
  /**
   * Every byte written to System.out still reaches the real stream and is also kept here, so tests
   * can search the printed request lines and the SMS line.
   */
  static final StringBuffer printed = new StringBuffer();

  static {
    PrintStream out = System.out;
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {
        out.write(b);
        printed.append((char) b);
      }
    }, true));
  }

  Midlet midlet;
  HttpServer server;
  File adFile;
  String site;
  String adUrl;

  @Before
  public void startServer() throws Exception {
    midlet = Phone.start();
    File folder = Files.createTempDirectory("ads").toFile();
    Files.copy(Paths.get("stubs/ad/ad_banner.png"), new File(folder, "ad_banner.png").toPath());
    adFile = new File(folder, "ad.txt");
    // Port 0 lets the system pick a free port, which is read back to build site.
    server = AdServer.start(0, adFile);
    site = "http://localhost:" + server.getAddress().getPort() + "/";
    // Saved so stopServer can restore the URL read from the JAD.
    adUrl = AdSettings.adUrl;
    AdSettings.adUrl = site + "ad?zone=bugs";
    Midlet.AD_STATE = 1;
  }

  @After
  public void stopServer() {
    server.stop(0);
    AdSettings.adUrl = adUrl;
    Midlet.adReceived = false;
    Midlet.adImgV = null;
    midlet.vservAdBanner.hasAd = false;
  }

  /** Serves an ad of that type and action. */
  void serve(String type, String action) throws Exception {
    // Writes the ad description line by line: type, picture URL and action first, later the text,
    // an impression URL and two comma-joined tracking URLs.
    Files.write(adFile.toPath(), (type + "\n" + site + "ad_banner.png\n" + action + "\n\nFresh bugs\n\n\n"
        + site + "impression\n" + site + "track1," + site + "track2\n").getBytes());
  }

  /** Serves an ad of that type and action, and has the game load it. */
  void load(String type, String action) throws Exception {
    serve(type, action);
    // Clearing adImgV first makes the wait below see only the newly loaded ad, not one left from
    // before.
    Midlet.adImgV = null;
    midlet.VadRequest();
    waitFor(() -> Midlet.adImgV != null && midlet.vservAdBanner.hasAd);
  }

  @Test
  public void job12_periodicRequestLoadsImageAndTextAdsIntoTheBanners() throws Exception {
    serve("image", "http://www.advertiser.example");
    play();
    waitFor(() -> Midlet.adImgV != null);
    // clientParams comes from the JAD at start, so the expected query line depends on
    // essentials.jad.
    assertTrue(printed.toString().contains("POST /ad query=" + AdSettings.clientParams + " body=zone=bugs"));
    // Waiting for the second tracking request lets the whole fetch finish before the picture and
    // impression requests are checked.
    waitFor(() -> printed.toString().contains("GET /track2"));
    assertTrue(printed.toString().contains("GET /ad_banner.png"));
    assertTrue(printed.toString().contains("GET /impression"));
    waitFor(() -> pixel(120, 2) == AD_PICTURE && pixel(120, Common.SCREEN_HEIGHT - 2) == AD_PICTURE);

    load("text", "http://www.advertiser.example");
    waitFor(() -> pixel(2, 2) == TEXT_AD);

    // An empty answer is expected to clear adImgV and bring back the default banner colour.
    Files.write(adFile.toPath(), new byte[0]);
    midlet.VadRequest();
    waitFor(() -> Midlet.adImgV == null && pixel(2, 2) == GameTest.BANNER);
    load("image", "http://www.advertiser.example");

    // an ad of unknown type, or a refused request, fails the ad and ends the loader
    Callable<Boolean> failed = () -> Midlet.adImgV == null
        && !((Thread) field(midlet.vservAdBanner, "loaderThread")).isAlive();
    Files.write(adFile.toPath(), ("video\n" + site + "ad_banner.png\nhttp://www.advertiser.example\n").getBytes());
    midlet.VadRequest();
    waitFor(failed);
    load("image", "http://www.advertiser.example");
    // With the file deleted the request is expected to fail the same way as an unknown type.
    adFile.delete();
    midlet.VadRequest();
    waitFor(failed);

    // a redirected request, and an answer of no given length, still bring the ad
    server.createContext("/moved", exchange -> {
      exchange.getResponseHeaders().set("Location", site + "unsized");
      // Length -1 sends the redirect with no body; the 200 with length 0 below sends a chunked
      // body of no stated length.
      exchange.sendResponseHeaders(307, -1);
      exchange.close();
    });
    server.createContext("/unsized", exchange -> {
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(Files.readAllBytes(adFile.toPath()));
      exchange.close();
    });
    AdSettings.adUrl = site + "moved?zone=bugs";
    load("text", "http://www.advertiser.example");
    // With the server stopped the next request must fail and clear the ad.
    server.stop(0);
    midlet.VadRequest();
    waitFor(() -> Midlet.adImgV == null);
  }

  @Test
  public void job13_adActionsOpenTheSiteCallOrSendAText() throws Exception {
    play();
    load("image", "http://www.advertiser.example/offer");
    // Cleared so only URLs opened after this point are checked.
    requests.clear();
    key(-1);
    key(-5);
    waitFor(() -> requests.contains("http://www.advertiser.example/offer"));

    load("text", "tel:5550100");
    midlet.game.showOverlay();
    key(-6);
    waitFor(() -> requests.contains("tel:5550100"));

    load("text", "wtai://wp/mc;5550111");
    // launchAction is called directly to check that wtai and sms actions become a call and a text.
    midlet.vservAdBanner.launchAction();
    waitFor(() -> requests.contains("tel:5550111"));

    load("text", "sms:5550122?body=Hello");
    midlet.vservAdBanner.launchAction();
    waitFor(() -> printed.toString().contains("SMS to 5550122: Hello"));
    key(-2);
  }

  @Test
  public void job14_timedAdRunsTheAdActionAfterItsTime() throws Exception {
    load("image", "http://www.advertiser.example/timed");
    requests.clear();
    AdTask task = new AdTask(midlet, midlet.splash, midlet.menu, midlet.game);
    setField(task, "vadCounter", Integer.MIN_VALUE);
    for (int tick = 1; tick < 250; tick++) {
      task.run();
    }
    // After 249 ticks AD_STATE must still be 1; the loop below then runs up to 20000 more ticks
    // until the timed action's URL is opened.
    assertEquals(1, Midlet.AD_STATE);
    for (int tick = 0; tick < 20000 && !requests.contains("http://www.advertiser.example/timed"); tick++) {
      task.run();
    }
    assertEquals(2, Midlet.AD_STATE);
  }
}
