package unnamed;

import com.belvelio.essentials.GameCanvas;
import com.belvelio.essentials.Midlet;
import com.belvelio.essentials.UiAssets;

import common.Common;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *	In-app advertisement overlay with a click button and a skip button.
 */

public final class OverlayMenu{
	private GameCanvas game;
	private Midlet midlet;
	private int screenHeight = Common.SCREEN_HEIGHT;
	private int screenWidth = Common.SCREEN_WIDTH;
	private Image skipImage;
	private Image clickImage;
	private Image bannerImage;

	public OverlayMenu(Midlet midlet, GameCanvas game) {
		Font.getFont(
			Font.FACE_MONOSPACE, 
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL
			);
		this.midlet = midlet;
		this.game = game;
	}

	public final void loadImages() {
		try {
			// Both buttons are a quarter of the screen wide and an eighth high, 60x40 on 240x320.
			// A failed load leaves them null.
			clickImage = Common.Resizer(Image.createImage("/images/InAppAd/click.png"), (int)(0.25 * screenWidth), (int)(0.125 * screenHeight));
			skipImage = Common.Resizer(Image.createImage("/images/InAppAd/skip.png"), (int)(0.25 * screenWidth), (int)(0.125 * screenHeight));
		} catch (Exception e) {
		}
	}
	
	public final void paint(Graphics g) {
		// Re-read on every paint so the layout follows the current Common screen size.
		screenHeight = Common.SCREEN_HEIGHT;
		screenWidth = Common.SCREEN_WIDTH;
				
		if(midlet.vservAdBanner.hasAd){
			bannerImage = Midlet.adImgV;
			g.drawImage(bannerImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		}else{
			bannerImage = UiAssets.houseAdImage;
			g.drawImage(bannerImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		// Buttons sit directly under the banner, click at the left edge and skip at the right.
		g.drawImage(clickImage, 0, screenHeight / 2 + bannerImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		g.drawImage(skipImage, screenWidth, screenHeight / 2 + bannerImage.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
	}
	
	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case Common.RIGHT_SOFT_KEY:
		GameCanvas.screenMode = GameCanvas.MODE_GAME;
			break;
			
		case Common.LEFT_SOFT_KEY:
			dismiss();
			break;
		}
	}
	
	/**
	 * bannerImage is set in paint, so a paint must come first. A tap right of the skip image's
	 * left edge and within one banner height below the banner only sets screenMode to MODE_GAME;
	 * every other tap goes through dismiss().
	 */
	public final void handlePointer(int x, int y) {
		if(x > screenWidth - skipImage.getWidth() &&
				y > screenHeight / 2 + bannerImage.getHeight() / 2 &&
				y < screenHeight /2 + bannerImage.getHeight() / 2 + bannerImage.getHeight()) 
		{
			GameCanvas.screenMode = GameCanvas.MODE_GAME;
		} else {
			dismiss();
		}
	}
	
	/**
	 * Calls vservAdBanner.launchAction() when hasAd is set, otherwise asks the platform to open the
	 * web address. Either way screenMode goes back to MODE_GAME.
	 */
	private void dismiss() {
		if(midlet.vservAdBanner.hasAd){
			midlet.vservAdBanner.launchAction();
		}else{
			try {
				midlet.platformRequest("http://www.games.example");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}	
		}
		GameCanvas.screenMode = GameCanvas.MODE_GAME;
	}
}
