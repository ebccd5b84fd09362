/*
 * Draws a two-frame pointer sprite and moves it around the play area. Static calls set the
 * direction and the visible frame. Each update() then steps 4 pixels that way, held between the
 * top and bottom bars and the side edges, and touchAt centres the sprite on a touch point. mode,
 * frame and the position are static, so every instance shares them.
 */
package unnamed;

import com.belvelio.essentials.UiAssets;

import common.Common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Keypad {
	
	private int screenHeight = Common.SCREEN_HEIGHT;
	private int screenWidth = Common.SCREEN_WIDTH;
	private int fingerSize;
	
	public static int frame = 0;
	
	private static int mode = 0;
	Sprite sprite;
	public static int posX;
	public static int posY;
	
	public Keypad(BugGame game) {
		if (screenWidth < screenHeight) {
			fingerSize = screenWidth;
		} else {
			fingerSize = screenHeight;
		}
		
		sprite = createSprite();
	}
	
	public final void reset() {
		frame = 0;
		mode = 0;
		posX = screenWidth / 2 - sprite.getWidth() / 2;
		posY = screenHeight / 2 - sprite.getHeight() / 2;
	}
	
	private Sprite createSprite() {
		try {
			// Each frame is 0.15625 of the smaller screen side, made even: 240 gives 37, trimmed
			// to 36, which makes a 72-pixel sheet. Returns null if loading or resizing throws.
			int imageWidth = (int) (fingerSize * 0.15625);
			int imageHeight = (int) (fingerSize * 0.15625);
			
			// Width has to be even
			if (imageWidth % 2 != 0) {
				imageWidth = imageWidth - (imageWidth % 2);
			}
			
			// The image holds two frames side by side
			int sheetWidth = imageWidth << 1;
			
			Image image = Common.Resizer(
					Image.createImage("/images/game/finger.png"),
					sheetWidth,
					imageHeight
					);
						
			Sprite sprite = new Sprite(image, sheetWidth / 2, imageHeight);
			return sprite;
		} catch (Exception e) {
			return null;
		}
	}
	
	public final void paint(Graphics g) {
		sprite.setFrame(frame);
		sprite.setPosition(posX, posY);
		sprite.paint(g);
	}
	
	public final void update() {
		if (mode == 1) {
			// The sprite can pass a bar or edge by up to 4 pixels for one tick before it is set
			// back just inside.
			if (posY < UiAssets.barHeight) {
				posY = UiAssets.barHeight + 1;
			} else {
				posY = posY - 4;
			}
		} else if (mode == 2) {
			if (posX + sprite.getWidth() > screenWidth) {
				posX = screenWidth - sprite.getWidth() - 1;
			} else {
				posX = posX + 4;
			}
		} else if (mode == 3) {
			if (posY + sprite.getHeight() > screenHeight - UiAssets.barHeight) {
				posY = screenHeight - UiAssets.barHeight - sprite.getHeight() - 1;
			} else {
				posY = posY + 4;
			}
		} else if (mode == 4) {
			if (posX < 0) {
				posX = 1;
			} else {
				posX = posX - 4;
			}
		}
	}
	
	public static void moveUp() {
		mode = 1;
	}
	
	public static void moveRight() {
		mode = 2;
	}
	
	public static void moveDown() {
		mode = 3;
	}
	
	public static void moveLeft() {
		mode = 4;
	}
	
	public static void show() {
		frame = 1;
	}
	
	public static void stopMoving() {
		frame = 0;
		mode = 0;
	}
	
	public final void touchAt(int touchX, int touchY) {
		frame = 1;
		posX = touchX - sprite.getWidth() / 2;
		posY = touchY - sprite.getHeight() / 2;
	}
	
	public static void hide() {
		frame = 0;
	}
}
