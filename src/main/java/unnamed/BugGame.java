/*
 * Runs a game in which bugs are placed above the screen each level, updated and animated on timer
 * ticks, and tested each paint against the player's sprite. GameTicker calls update and
 * animateBugs on a fixed period, and calls spawnBugs after a level-up. paint turns hits into
 * score, level-up or game over by setting GameCanvas.state. start resets score, level and lives,
 * loads the saved high score and creates the timer once. Score, level, lives and sprites are
 * static, so every instance shares them.
 */
package unnamed;

import common.Common;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.belvelio.essentials.GameCanvas;
import com.belvelio.essentials.Storage;
import com.belvelio.essentials.UiAssets;

public final class BugGame {

    private int screenHeight = Common.SCREEN_HEIGHT;
    private int screenWidth = Common.SCREEN_WIDTH;
    /**
     * The shorter screen side; every sprite size is a fraction of it.
     */
    private int minSide;
    /**
     * Timer period in milliseconds; GameTicker derives its tick counts from it.
     */
    int tickPeriod = 30;
    public static Sprite[] bugSprites;
    public static Sprite deadBugSprite;
    private static Sprite lifeSprite;
    /**
     * Raised by each spawnBugs; start sets it to 0 so that the first spawn makes level 1.
     */
    private static int level = 1;
    /**
     * How many of the ten movers are active; update, paint and animateBugs only touch the first
     * bugCount.
     */
    private static int bugCount = 1;
    /**
     * Lives are lost from the end, so the true entries always form a prefix, which paintLives
     * relies on.
     */
    private static boolean[] lives = {
        true, true, true, true, true
    };
    /**
     * Plays all eight frames of the life strip in order.
     */
    private static int[] frameSequence = {
        0, 1, 2, 3, 4, 5, 6, 7
    };
    private Timer timer;
    GameCanvas host;
    /**
     * Ten movers are created once and reused; spawnBugs re-initialises them each level.
     */
    private EnemyMover bugs[];
    
    //SCORE
    private static int score = 0;
    private static int highScore = 0;
    private static String highScoreText;
    public Keypad player;

    /**
     * loadImages runs here, before any spawnBugs, because spawning and placement use the bug
     * sprites it builds.
     */
    public BugGame(GameCanvas aGame) {
        host = aGame;
 		if (screenWidth < screenHeight)
 			minSide = screenWidth;
 		else
 			minSide = screenHeight;
 		bugs = new EnemyMover[10];
 		for (int i = 0; i < 10; i++) {
 			bugs[i] = new EnemyMover(this);
 		}
 		player = new Keypad(this);
        loadImages();
        lifeSprite = createLifeSprite();
        lifeSprite.setFrameSequence(frameSequence);
    }

    /**
     * A parse failure on the stored high score leaves highScore at its previous value. The timer
     * is made only on the first start, so later starts reuse the ticker already scheduled.
     */
    public final void start() {
    	score = 0;
    	level = 0;
    	
    	
    	highScoreText = Storage.read("HIGH_SCORE");
		if (highScoreText.length() == 0) {
			highScore = 0;
		}
		else {
			try {
				highScore = Integer.parseInt(highScoreText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    	
        for (int i = 0; i < lives.length; i++) {
            lives[i] = true;
        }

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new GameTicker(this), 100L, tickPeriod);
        }
        spawnBugs();
    }

    /**
     * The bug count is the level plus three, capped at ten: level 3 gives 6 bugs.
     */
    public final void spawnBugs() {
    	level++;
    	
    	// pick four distinct bug types; the array starts zeroed, so the values end up 1..4
    	boolean found = true;
    	int[] bugTypeRandom = new int[4];
    	int count = 0;
    	boolean isContainNumber = false;
    	while(found){
    		// randomInt(0, 5) returns 0 to 4, and 0 always matches a still-empty slot, so the loop
    		// ends with each of 1 to 4 used once in random order.
    		int random = randomInt(0, 5);
    		for(int i = 0;i<bugTypeRandom.length;i++){
    			if(bugTypeRandom[i]==random){
    				isContainNumber = true;
    				break;
    			}
    		}
    		if(isContainNumber){
    			isContainNumber = false;
    		}else{
    			bugTypeRandom[count] = random;
    			count++;
    		}
    		if(count > bugTypeRandom.length-1){
    			found = false;
    		}
    	}
    	
    	// The branches differ only in bugCount. Types cycle through the shuffle, so 6 bugs with
    	// the shuffle {3,1,4,2} get sprites 2, 0, 3, 1, 2, 0.
    	if( level == 1 ){
    	    bugCount=4;
    		int[] randomX = randomXs(new int[4]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 2 ){
    	    bugCount=5;
    		int[] randomX = randomXs(new int[5]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 3 ){
    	    bugCount=6;
    		int[] randomX = randomXs(new int[6]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 4 ){
    	    bugCount=7;
    		int[] randomX = randomXs(new int[7]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 5 ){
    	    bugCount=8;
    		int[] randomX = randomXs(new int[8]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 6 ){
    	    bugCount=9;
    		int[] randomX = randomXs(new int[9]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 7 ){
    	    bugCount=10;
    		int[] randomX = randomXs(new int[10]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 8 ){
    	    bugCount=10;
    		int[] randomX = randomXs(new int[10]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level == 9 ){
    	    bugCount=10;
    		int[] randomX = randomXs(new int[10]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}else if ( level >= 10 ){
    	    // Level 10 and above keep the full ten bugs.
    	    bugCount=10;
    		int[] randomX = randomXs(new int[10]);
    		int[] randomY = randomYs(new int[bugCount]);
    		int loop = 0;
    		for(int i = 0;i<bugCount;i++){
    			bugs[i].init(bugSprites[bugTypeRandom[loop]-1], randomX[i], randomY[i]);
    			loop++;
    			if(loop>3){
    				loop = 0;
    			}
    		}
    	}
    	// The player is reset after every spawn, level-ups included.
    	player.reset();
    }

    /**
     * The frame side is about minSide/15, trimmed down to a multiple of 8. With minSide 300 that
     * gives 16, so the strip is 128 by 16 with eight 16-pixel frames. Any load failure returns
     * null.
     */
    private Sprite createLifeSprite() {
        Sprite sprite = null;
        try {
            int frameWidth = (int) (minSide * 0.06666666666666667);
            int imgHeight = (int) (minSide * 0.06666666666666667);
            if ((frameWidth % 8) != 0) {
                frameWidth -= frameWidth % 8;
            }
            // the life image is a strip of 8 frames
            int imgWidth = frameWidth * 8;
            Image image = Common.Resizer(Image.createImage("/images/game/life.png"), imgWidth, imgHeight);
            sprite = new Sprite(image, imgWidth / 8, imgHeight);
        } catch (Exception e) {
            return null;
        }
        return sprite;
    }

    private void loadImages() {
        try {
        	Image[] imgBug = new Image[4];
            Image imgBugDead = null;
            // The frame side is minSide*5/32, with width trimmed to a multiple of 3 and height to
            // a multiple of 4, then scaled to 3 columns by 4 rows. With minSide 240: 37 trims to
            // 36, giving a 108 by 144 image of 36 by 36 frames. The dead bug image keeps the
            // untrimmed 37 by 37.
            int weight = (int) (minSide * 0.15625);
            int height = (int) (minSide * 0.15625);
            if ((weight % 3) != 0) {
                weight -= weight % 3;
            }
            if ((height % 4) != 0) {
                height -= height % 4;
            }
            // bug images hold 3 columns and 4 rows of frames
            weight *= 3;
            height *= 4;
            for (int i = 0; i < 4; i++) {
            	imgBug[i] = Common.Resizer(Image.createImage("/images/game/bug_" + (i + 1) + ".png"), weight, height);
			}
            imgBugDead = Common.Resizer(Image.createImage("/images/game/bug_dead.png"), (int) (minSide * 0.15625), (int) (minSide * 0.15625));
            bugSprites = new Sprite[4];
            for (int i = 0; i < 4; i++) {
            	bugSprites[i] = new Sprite(imgBug[i], weight / 3, height / 4);
			}
            
            deadBugSprite = new Sprite(imgBugDead, imgBugDead.getWidth(), imgBugDead.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void paint(Graphics g) {
    	for(int i =0;i<bugCount;i++){
    		EnemyMover bug = bugs[i];
    		// State 1 draws the live bug at its animation frame, and state 2 draws the shared dead
    		// sprite; other states draw nothing.
    		if (bug.state == 1) {
				bug.sprite.setFrame(bug.frameTable[bug.lastMove][bug.counter]);
				bug.sprite.setPosition(bug.x, bug.y);
				bug.sprite.paint(g);
			} else if (bug.state == 2) {
				deadBugSprite.setFrame(0);
				deadBugSprite.setPosition(bug.x, bug.y);
				deadBugSprite.paint(g);
			}
    		
    		//hit
    		if(bugs[i].sprite.collidesWith(player.sprite, true) && Keypad.frame == 1 && (Keypad.posX + player.sprite.getWidth() / 2) >= bugs[i].x && (Keypad.posX + player.sprite.getWidth() / 2) <= bugs[i].x + bugs[i].sprite.getWidth() && bugs[i].state == 1 && (Keypad.posY + player.sprite.getHeight() / 2) >= bugs[i].y && (Keypad.posY + player.sprite.getHeight() / 2) <= bugs[i].y + bugs[i].sprite.getHeight()){
	    		bugs[i].state = 2;
	    		// Sprites are shared per type, so comparing against bugSprites[0] picks out the
	    		// first bug type, which ends the game instead of scoring.
	    		if(bugs[i].sprite == bugSprites[0]){
	    			//death
	    			GameCanvas.state = GameCanvas.GAME_OVER;
	    			host.midlet.objsound.vibrate2(20);
					// The high score is saved only when beaten, under the same key that start
					// reads.
					if (score > highScore) {
						highScore = score;
						Storage.write("HIGH_SCORE", "" + highScore);
					}
	    		}else{
		    		// Each kill adds 5, and the score is never reset between levels, so every 20th
		    		// kill in the game clears a level, at 100, 200 and so on.
		    		score += 5;
		    		if (score % 100 == 0) {
		    			// level cleared
						GameCanvas.state = GameCanvas.GAME_LEVEL_UP;
					}
	    		}
	    	}
    	}
    	
    	player.paint(g);
    	paintLives(g);
        g.setColor(25, 25, 25);
        // While playing, the score sits on the row of the life icons; on game over both scores
        // move to the bottom corners.
        if (GameCanvas.state != GameCanvas.GAME_OVER) {
        	g.drawString("SCORE :" + score, 1, UiAssets.margin + lifeSprite.getHeight()/2, Graphics.LEFT | Graphics.TOP);
        }
        if(GameCanvas.state == GameCanvas.GAME_OVER){
        	//draw your & high score
            g.drawString("Your score:" + score, 0, screenHeight - UiAssets.margin- host.font.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("High Score:" + highScore, screenWidth - host.font.stringWidth("High Score:" + highScore), screenHeight - UiAssets.margin- host.font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Starts far enough left to fit all five icons, so lost lives leave blank space at the right
     * end.
     */
    private void paintLives(Graphics g) {
        int startX = screenWidth - lives.length * lifeSprite.getWidth();
        int startY = UiAssets.margin + lifeSprite.getHeight()/2;
        for (int i = 0; i < lives.length; i++) {
            if (lives[i]) {
                lifeSprite.setPosition(startX, startY);
                lifeSprite.paint(g);
                startX += lifeSprite.getWidth();
            } else {
                break;
            }
        }
    }

    /**
     * Game over comes only when a life is lost with none left: after five losses lives[0] is
     * false, so the sixth call sets GAME_OVER.
     */
    public static void loseLife() {
        if (!lives[0]) {
            // no lives left: game over
            GameCanvas.state = GameCanvas.GAME_OVER;
        }
        for (int i = lives.length - 1; i >= 0; i--) {
            if (lives[i]) {
                lives[i] = false;
                break;
            }
        }
    }

    /**
     * counter cycles through 0, 1 and 2, matching the three frame columns; the life icon advances
     * at the same pace.
     */
    final void animateBugs() {
    	for(int i =0;i<bugCount;i++){
    		EnemyMover bug = bugs[i];
    		bug.counter++;
    		if(bug.counter>2){
    			bug.counter = 0;
    		}
    	}
        lifeSprite.nextFrame();
    }

    /**
     * Only the active bugs are updated, then the player.
     */
    final void update() {
    	for(int i =0;i<bugCount;i++){
    		bugs[i].update();
    	}
    	player.update();
    }
    
    /**
     * Fills the array with distinct x values from randomInt(0, W - w), that is 0 to W - w - 1, so
     * each bug fits horizontally. 0 matches the zeroed slots and is always drawn again. The loop
     * ends only when every slot is filled.
     */
    private int[] randomXs(int[] temp){
    	boolean found = true;
    	int count = 0;
    	boolean isContainNumber = false;
    	while(found){
    		int random = randomInt(0, screenWidth - bugSprites[0].getWidth());
    		for(int i = 0;i<temp.length;i++){
    			if(temp[i]==random){
    				isContainNumber = true;
    				break;
    			}
    		}
    		if(isContainNumber){
    			isContainNumber = false;
    		}else{
    			temp[count] = random;
    			count++;
    		}
    		if(count > temp.length-1){
    			found = false;
    		}
    	}
    	return temp;
    }
    
    
    /**
     * Y values run from -H to -h - 1, so every bug starts fully above the screen; with H 320 and h
     * 36 that is -320 to -37.
     */
    private int[] randomYs(int[] temp){
    	boolean found = true;
    	int count = 0;
    	boolean isContainNumber = false;
    	while(found){
    		int random = randomInt(-screenHeight, -bugSprites[0].getHeight());
    		for(int i = 0;i<temp.length;i++){
    			if(temp[i]==random){
    				isContainNumber = true;
    				break;
    			}
    		}
    		if(isContainNumber){
    			isContainNumber = false;
    		}else{
    			temp[count] = random;
    			count++;
    		}
    		if(count > temp.length-1){
    			found = false;
    		}
    	}
    	return temp;
    }
    
    /**
     * Gives minimum up to maximum - 1, because the modulus is range - 1: randomInt(0, 5) yields 0
     * to 4. A new Random is made on each call.
     */
    private static int randomInt(int minimum, int maximum) {
    	int result = 0;
		Random rn = new Random();
		int range = maximum - minimum + 1;
		result = minimum + Math.abs(rn.nextInt()) % (range-1);
		return result;
	}
}
