/*
 * Checks three helpers of common.Common against the emulator's own fonts and images: wrapping text
 * by pixel width, resizing images and the range of the random draw. Phone.start runs first so
 * those emulator classes are ready.
 */
package com.belvelio.essentials;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import common.Common;

import org.junit.Before;
import org.junit.Test;

/** Job 17: common.Common's helpers, with the emulator's fonts and images. */
public class CommonTest {

  @Before
  public void start() throws Exception {
    Phone.start();
  }

  @Test
  public void textRowsWrapByWidthAndBreakAtExclamation() {
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The width of twelve 'x' glyphs in a monospace font, so each row holds about twelve
    // characters.
    int twelve = 12 * font.charWidth('x');
    assertArrayEquals(new String[] {"Hello there", "Next line", "here"},
        Common.Text_Row_Conversion("Hello there !Next line here", font, twelve));
    assertArrayEquals(new String[] {"Tap the bugs", "Avoid the", "red one and", "keep going"},
        Common.Text_Row_Conversion("Tap the bugs !Avoid the red one and keep going", font, twelve));
    // A word wider than a row keeps a row of its own and is not split.
    assertArrayEquals(new String[] {"a", "squashedbuggies", "b"},
        Common.Text_Row_Conversion("a squashedbuggies b", font, twelve));
    // Empty text gives no rows at all.
    assertEquals(0, Common.Text_Row_Conversion("", font, twelve).length);
  }

  @Test
  public void resizerKeepsColoursAndLetsTransparencyLowerOnlyAlpha() {
    // A 2 by 2 opaque image scaled to 7 by 5 must keep every pixel its exact colour.
    Image flat = Common.Resizer(Image.createRGBImage(new int[] {0xFF123456, 0xFF123456, 0xFF123456, 0xFF123456}, 2, 2, true), 7, 5);
    assertEquals(7, flat.getWidth());
    assertEquals(5, flat.getHeight());
    int[] pixels = new int[35];
    flat.getRGB(pixels, 0, 7, 0, 0, 7, 5);
    for (int pixel : pixels) {
      assertEquals(0xFF123456, pixel);
    }

    int[] row = new int[4];
    Common.Resizer(Image.createRGBImage(new int[] {0xFFFF0000, 0x000000FF}, 2, 1, true), 4, 1).getRGB(row, 0, 4, 0, 0, 4, 1);
    assertEquals(0xFFFF0000, row[0]);
    // The pixel between opaque red and fully transparent blue gets a middle alpha yet stays pure
    // red, so transparency lowers only alpha and never mixes colours.
    assertTrue((row[1] >>> 24) > 0 && (row[1] >>> 24) < 255);
    assertEquals(0xFF0000, row[1] & 0xFFFFFF);
    assertEquals(0, row[3] >>> 24);
  }

  @Test
  public void generateRandomStaysWithin1To99() {
    for (int i = 0; i < 10000; i++) {
      int draw = Common.generateRandom();
      assertTrue(draw >= 1 && draw <= 99);
    }
  }
}
