/*
 * Stand-in for MIDP's Sprite, put ahead of MicroEmulator's on the classpath: the emulator's
 * pixel-level collidesWith reads its frames outside the image whenever a sheet's columns and rows
 * differ (the bug sheets and the finger), and throws. Only the members that the game calls.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

	private Image image;
	private int columns;
	private int[] sequence;
	private int frame;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		this.image = image;
		columns = image.getWidth() / frameWidth;
		sequence = new int[columns * (image.getHeight() / frameHeight)];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = i;
		}
	}

	public void setFrameSequence(int[] sequence) {
		this.sequence = sequence;
		frame = 0;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void nextFrame() {
		frame = (frame + 1) % sequence.length;
	}

	public void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), 0, getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * With pixelLevel, the sprites collide only where both current frames have a pixel that is not
	 * fully transparent.
	 */
	public boolean collidesWith(Sprite other, boolean pixelLevel) {
		int left = Math.max(getX(), other.getX());
		int top = Math.max(getY(), other.getY());
		int width = Math.min(getX() + getWidth(), other.getX() + other.getWidth()) - left;
		int height = Math.min(getY() + getHeight(), other.getY() + other.getHeight()) - top;
		if (!isVisible() || !other.isVisible() || width <= 0 || height <= 0) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = pixels(left, top, width, height);
		int[] theirs = other.pixels(left, top, width, height);
		for (int i = 0; i < mine.length; i++) {
			if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	private int frameX() {
		return sequence[frame] % columns * getWidth();
	}

	private int frameY() {
		return sequence[frame] / columns * getHeight();
	}

	private int[] pixels(int x, int y, int width, int height) {
		int[] argb = new int[width * height];
		image.getRGB(argb, 0, width, frameX() + x - getX(), frameY() + y - getY(), width, height);
		return argb;
	}
}
