/*
 * Runs the whole knife game on one full-screen canvas, driven by the integer state: 0 loading, 1
 * intro, 2 menu, 3 instructions, 4 opening, 5 play, 6 closing. A background thread started in the
 * constructor advances the current state's animation, requests a repaint and sleeps on each tick.
 * paint renders that same state into an off-screen buffer, and keyPressed moves between states on
 * user input. During play, updateKnife swings the knife each tick; after FIRE it tests the knife
 * tip against the finger cut strips and the scoring zones between them, which feed score, combo
 * and speed.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {

    /**
     * bloody turns true on the third cut of any one finger and ends the round; paused makes the
     * menu offer the second button pair and lets the next start skip reset.
     */
    private boolean bloody = false, paused = false;
    public BloodAndSweat midlet;
    private Image backBuffer, background, hand, logo, block, finger, bestScore, snap,
	    instructionText, knife, knifeShadow, scoreImage, loader, gameOverImage;
    private Image[] gameButtons, instructionButtons, quitButtons, digitImages;
    /**
     * Finger overlay images, indexed by finger and by cut count minus one; columns 1 and 2 load
     * the same image.
     */
    Image[][] fingerFrames;
    private Graphics bufferGraphics;
    private Thread loopThread;
    private boolean running;
    /**
     * Delays are milliseconds slept per tick: frameDelay during play, lowered by speedUp, and
     * idleDelay otherwise. The block is drawn at blockX - slideX, blockY0 + blockY and the hand at
     * handX - handReach, so blockY starting at the screen height puts the block below the bottom
     * and handReach 160 puts the hand 160 pixels left of its rest place.
     */
    private int idleDelay = 83, frameDelay = 100, knifeX = -144, knifeY = -47, shadowX = 0, shadowY = 0, handX = 0, handY = 42,
	    handSwing = 0, logoX, logoY, blockX = 0, blockY0 = 0, blockY = getHeight(), slideX = 0, handReach = 160,
	    menuIndex = 0, knifeSwing = 0, score, combo = 0, savedSlideX, savedBlockY;
    /**
     * Cuts taken by each finger, in the same order as cutRect and fingers.
     */
    private int[] cutCounts = new int[]{0, 0, 0, 0, 0};
    /**
     * Each cutRect and scoreRect row is x, y, width, height; each fingers row is an x, y offset
     * from the hand's drawn corner.
     */
    private static int[][] cutRect, scoreRect, fingers;
    private boolean showZones = false;
    private int menuX = 40, menuY = 115, menuGap = 15, scoreX = 25, scoreY = 10;
    public Random random = new Random(System.currentTimeMillis());
    private boolean increasing = true, release = false;
    /**
     * Written both by the loop thread when an animation finishes and by keyPressed on user input.
     */
    public int state = 0;
    /**
     * Best score as a string; paint draws one digit image per character, so every character must
     * be a digit.
     */
    public String scoreText = SaveData.readSavedValue();
    /**
     * progress is also the width in pixels of the red bar drawn inside the loader image.
     */
    private int progress = 1, loaderX = getWidth() / 2 - 70;
    private static int loaderY = 120;
    /**
     * How far, in pixels, each black half of the intro curtain has moved away from the centre.
     */
    public int transition = 0;

    public GameScreen(BloodAndSweat midlet) {
	// false keeps key events flowing to keyPressed.
	super(false);

	setFullScreenMode(true); //Make my canvas fullscreen

	this.midlet = midlet; // Save the instance of the midlet

	try{ // Load the splash stuff
	    logo = Image.createImage("/logo.png");
	    loader = Image.createImage("/loader.png");
	}
	catch(IOException e){
	    System.err.println("Failed_loading_image: Logo");
	}
	// state still holds its initial 0 here, so this block always runs.
	if(state == 0){ // Load the game resources
	    try{
		background = Image.createImage("/bg.png");
		block = Image.createImage("/block.png");
		hand = Image.createImage("/hand.png");
		finger = Image.createImage("/finger.png");
		knife = Image.createImage("/knife.png");
		knifeShadow = Image.createImage("/knifeshad.png");
		bestScore = Image.createImage("/locale/best_score.png");
		snap = Image.createImage("/snap.png");
		instructionText = Image.createImage("/locale/instruction_txt.png");
		scoreImage = Image.createImage("/locale/score.png");
		gameOverImage = Image.createImage("/locale/gameover.png");
		gameButtons = new Image[4];
		gameButtons[0] = Image.createImage("/locale/new_game_a.png");
		gameButtons[1] = Image.createImage("/locale/new_game_b.png");
		gameButtons[2] = Image.createImage("/locale/resume_a.png");
		gameButtons[3] = Image.createImage("/locale/resume_b.png");
		instructionButtons = new Image[2];
		instructionButtons[0] = Image.createImage("/locale/instructions_a.png");
		instructionButtons[1] = Image.createImage("/locale/instructions_b.png");
		quitButtons = new Image[2];
		quitButtons[0] = Image.createImage("/locale/quit_a.png");
		quitButtons[1] = Image.createImage("/locale/quit_b.png");
		fingerFrames = new Image[5][3];
		fingerFrames[0][0] = Image.createImage("/in0.png");
		fingerFrames[0][1] = Image.createImage("/in5.png");
		fingerFrames[0][2] = Image.createImage("/in5.png");
		fingerFrames[1][0] = Image.createImage("/in1.png");
		fingerFrames[1][1] = Image.createImage("/in6.png");
		fingerFrames[1][2] = Image.createImage("/in6.png");
		fingerFrames[2][0] = Image.createImage("/in2.png");
		fingerFrames[2][1] = Image.createImage("/in7.png");
		fingerFrames[2][2] = Image.createImage("/in7.png");
		fingerFrames[3][0] = Image.createImage("/in3.png");
		fingerFrames[3][1] = Image.createImage("/in8.png");
		fingerFrames[3][2] = Image.createImage("/in8.png");
		fingerFrames[4][0] = Image.createImage("/in4.png");
		fingerFrames[4][1] = Image.createImage("/in9.png");
		fingerFrames[4][2] = Image.createImage("/in9.png");
		digitImages = new Image[10]; // Score digits
		for(int i = 0; i < 10; i++){
		    digitImages[i] = Image.createImage("/score/" + i + ".png");
		}
	    }
	    catch(IOException e){
		System.err.println("Failed_loading_images!");
	    }

	    // Main game tick loop
	    running = true;
	    // Each pass updates the current state once, repaints, then sleeps; states 2 and 3 change
	    // nothing here and only wait for keys.
	    loopThread = new Thread(){
		public final void run(){
		    while(running){
			switch(state){
			    case 0: // Loading
			    {
				if (progress < 98){
				    progress += 2; // Fake loading progress
				}
				// Once past 60 and with the last digit image loaded, progress climbs by 5 per
				// tick: 59 goes to 61 and then 64, then 69 up to 94, and the tick after 94 gives
				// 99, which ends loading.
				if(digitImages[9] != null && progress > 60){
				    progress += 3; // Fake loading progress
				}
				if(digitImages[9] != null && progress > 95){
				    System.gc();
				    state = 1;
				}
				break;
			    }
			    case 1: // Intro transition
				// The block rises 10 pixels per tick until blockY is no longer above blockY0; the
				// value reached is saved for prepare.
				if (blockY > blockY0){
				    blockY -= 10;
				}
				else{
				    // prepare puts the block back here after the closing animation.
				    savedSlideX = slideX;
				    savedBlockY = blockY;
				    scoreText = SaveData.readSavedValue();
				    System.gc();
				    state = 2;
				}
				// Each black half moves 10 pixels further out per tick, up to half the screen
				// height, for as long as state 1 lasts.
				if (transition < getHeight() / 2){
				    transition += 10; // The hole
				}
				break;
			    case 4: // Opening animation
			    {
				// The hand slides right 20 pixels per tick; from 160 it reaches exactly 0 after 8
				// ticks, which this test needs.
				if (handReach != 0){
				    handReach -= 20;
				}
				// The block lifts 20 pixels and shifts 4 pixels left per tick until its bottom
				// edge is no lower than handY + 15, i.e. 57; play then begins.
				if (blockY0 + blockY + block.getHeight() > handY + 15){
				    blockY -= 20;
				    slideX += 4;
				}
				else{
				    System.gc();
				    state = 5;
				}
				break;
			    }
			    case 5: // Knife animation
			    {
				updateKnife();
			    }
			    break;
			    case 6: // Closing animation
			    {
				// The hand withdraws until handReach reaches its width while the block drops and
				// slides back; only the block's return decides when prepare runs.
				if(handReach < hand.getWidth()){
				    handReach += 20;
				}
				if(blockY < blockY0){
				    blockY += 20;
				    slideX -= 4;
				}
				else{
				    System.gc();
				    prepare(midlet);
				}
				break;
			    }
			}
			repaint();
			try {
			    // Play ticks at frameDelay so speedUp quickens it; every other state uses the
			    // fixed idleDelay.
			    if (state == 5){
				Thread.sleep(frameDelay);
			    }
			    else{
				Thread.sleep(idleDelay);
			    }
			} catch(Exception e) {}
		    }
		}
    	    };
	    loopThread.start();

	    // Finger cut rects
	    cutRect = new int[5][4];
	    cutRect[0][0] = handX + 32;
	    cutRect[0][1] = handY;
	    cutRect[0][2] = 14;
	    cutRect[0][3] = 70;
	    cutRect[1][0] = handX + 62;
	    cutRect[1][1] = handY;
	    cutRect[1][2] = 14;
	    cutRect[1][3] = 70;
	    cutRect[2][0] = handX + 100;
	    cutRect[2][1] = handY;
	    cutRect[2][2] = 14;
	    cutRect[2][3] = 70;
	    cutRect[3][0] = handX + 130;
	    cutRect[3][1] = handY;
	    cutRect[3][2] = 14;
	    cutRect[3][3] = 60;
	    cutRect[4][0] = handX + 110;
	    cutRect[4][1] = handY + 114;
	    cutRect[4][2] = 30;
	    cutRect[4][3] = 40;

	    // Scoring rects
	    scoreRect = new int[6][4];
	    scoreRect[0][0] = handX;
	    scoreRect[0][1] = handY;
	    scoreRect[0][2] = cutRect[0][0];
	    scoreRect[0][3] = cutRect[0][3];
	    scoreRect[1][0] = cutRect[0][0] + cutRect[0][2];
	    scoreRect[1][1] = handY;
	    scoreRect[1][2] = cutRect[1][0] - scoreRect[1][0];
	    scoreRect[1][3] = cutRect[1][3];
	    scoreRect[2][0] = cutRect[1][0] + cutRect[1][2];
	    scoreRect[2][1] = handY;
	    scoreRect[2][2] = cutRect[2][0] - scoreRect[2][0];
	    scoreRect[2][3] = cutRect[1][3];
	    scoreRect[3][0] = cutRect[2][0] + cutRect[2][2];
	    scoreRect[3][1] = handY;
	    scoreRect[3][2] = cutRect[3][0] - scoreRect[3][0];
	    scoreRect[3][3] = cutRect[2][3];
	    scoreRect[4][0] = cutRect[3][0] + cutRect[3][2];
	    scoreRect[4][1] = cutRect[3][1] + cutRect[3][3];
	    scoreRect[4][2] = getWidth() - scoreRect[4][0];
	    scoreRect[4][3] = cutRect[4][1] - scoreRect[4][1] + 50;
	    scoreRect[5][0] = cutRect[1][0];
	    scoreRect[5][1] = cutRect[4][1] + cutRect[4][3];
	    scoreRect[5][2] = cutRect[4][0] + cutRect[4][2] - scoreRect[5][0];
	    scoreRect[5][3] = getHeight() - (cutRect[4][1] + cutRect[4][3]);

	    // Finger pivots
	    fingers = new int[5][2];
	    fingers[0][0] = 36;
	    fingers[0][1] = 11;
	    fingers[1][0] = 70;
	    fingers[1][1] = 3;
	    fingers[2][0] = 106;
	    fingers[2][1] = 14;
	    fingers[3][0] = 132;
	    fingers[3][1] = 41;
	    fingers[4][0] = 111;
	    fingers[4][1] = 132;
	}
    }

    public final void paint (Graphics g){

	// The back buffer is created on the first paint and reused; each state draws into it, and it
	// is copied to the screen at the end.
	if(bufferGraphics == null) { // Initialize the buffers
	    backBuffer = Image.createImage(getWidth(), getHeight());
	    bufferGraphics = backBuffer.getGraphics();
	}
	switch (state){
	    case 0: // Loading
	    {
		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
		// logoX and logoY are set here and reused by states 1 and 2.
		logoX = getWidth()/2 - logo.getWidth()/2;
		logoY = loaderY - logo.getHeight() - 30;
		bufferGraphics.drawImage(logo, logoX + Math.abs(random.nextInt() % 4),
			logoY + Math.abs(random.nextInt() % 4), Graphics.TOP | Graphics.LEFT); // Noise effect
		bufferGraphics.drawImage(loader, loaderX, loaderY, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setColor(255, 0, 0);
		bufferGraphics.fillRect(loaderX + 21, loaderY + 16, progress, 16);
		break;
	    }
	    case 1: // Intro transition
	    {
		bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(block, blockX, blockY0 + blockY, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setColor(0, 0, 0);
		// Two half-screen black panels start over the top and bottom halves and move apart by
		// transition pixels, opening from the centre.
		bufferGraphics.fillRect(0, 0-transition, getWidth(), getHeight()/2);
		bufferGraphics.fillRect(0, getHeight()/2+transition, getWidth(), getHeight()/2);
		bufferGraphics.drawImage(logo, logoX + Math.abs(random.nextInt() % 4), logoY + Math.abs(random.nextInt() % 4), Graphics.TOP | Graphics.LEFT); // Noise effect
		break;
	    }
	    case 2: // Main menu
	    {
		bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(block, blockX, blockY0 + blockY, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(logo, logoX + Math.abs(random.nextInt() % 4), logoY + Math.abs(random.nextInt() % 4), Graphics.TOP | Graphics.LEFT); // Noise effect
		bufferGraphics.drawImage(bestScore, menuX - 5, menuY - menuGap, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(snap, getWidth()/2  - snap.getWidth()/2, getHeight()-20,
			Graphics.TOP | Graphics.LEFT);
		// Best score
		String s = String.valueOf(scoreText);
		int[] digits = new int[s.length()];
		for (int i = 0; i < s.length(); i++){
		    digits[i] = Integer.parseInt(s.substring(i, i+1));
		}
		for (int i = 0; i < s.length(); i++){
		    bufferGraphics.drawImage(digitImages[digits[i]],
			    menuX - 5 + bestScore.getWidth() + 2 + (i*digitImages[0].getWidth()),
			     menuY - menuGap+2, Graphics.TOP | Graphics.LEFT);
		}

		// Menu buttons
		int gameButton = 0, instructionButton = 0, quitButton = 0;
		int fingerY = menuY;
		// paused selects the second button pair at 2 and 3, the selected row uses the second image
		// of its pair, and the finger pointer moves down 20 pixels per row.
		if(paused){
		    gameButton = 2;
		}
		if (menuIndex == 0){
		    gameButton = 1;
		    if(paused){
			gameButton = 3;
		    }
		    fingerY = menuY;
		}
		if (menuIndex == 1){
		    instructionButton = 1;
		    fingerY = menuY + 20;
		}
		if (menuIndex == 2){
		    quitButton = 1;
		    fingerY = menuY + 40;
		}
		bufferGraphics.drawImage(gameButtons[gameButton], menuX, menuY, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(instructionButtons[instructionButton], menuX, menuY + 20, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(quitButtons[quitButton], menuX, menuY + 40, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(finger, 0, fingerY, Graphics.TOP | Graphics.LEFT);
		break;
	    }
	    case 3: // Instruction
	    {
		bufferGraphics.drawImage(instructionText, 0, 0, Graphics.TOP | Graphics.LEFT);
		break;
	    }
	    case 4: // Animation open
	    {
		bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(block, blockX-slideX, blockY0 + blockY, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(hand, handX - handReach, handY, Graphics.TOP | Graphics.LEFT);
		break;
	    }
	    case 5: // Knife
	    {
		bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(block, blockX-slideX, blockY0 + blockY, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(scoreImage, scoreX - 5, scoreY,
			Graphics.TOP | Graphics.LEFT);
		// Score
		String s = String.valueOf(score);
		int[] digits = new int[s.length()];
		for (int i = 0; i < s.length(); i++){
		    digits[i] = Integer.parseInt(s.substring(i, i+1));
		}
		for (int i = 0; i < s.length(); i++){
		    bufferGraphics.drawImage(digitImages[digits[i]],
			scoreX + scoreImage.getWidth() + 2 + (i*digitImages[0].getWidth()),
			scoreY, Graphics.TOP | Graphics.LEFT);
		}
		// When showZones is set, cut strips are filled black and scoring zones red, beneath the
		// hand.
		if(showZones){ // Debug zones
		    bufferGraphics.setColor(0, 0, 0);
		    for( int i = 0; i < 5; i++) {
			bufferGraphics.fillRect(cutRect[i][0],
				cutRect[i][1], cutRect[i][2], cutRect[i][3]);
		    }
		    bufferGraphics.setColor(255, 0, 0);
		    for( int i = 0; i < 6; i++) {
			bufferGraphics.fillRect(scoreRect[i][0],
				scoreRect[i][1], scoreRect[i][2], scoreRect[i][3]);
		    }
		}

		// handSwing moves the hand and its overlays 3 pixels left on a tick where a throw cuts.
		bufferGraphics.drawImage(hand, handX - handSwing, handY,
			    Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 5; i++) {
		    // A cut count of 1 to 3 selects the frame; a finger with no cuts gets no overlay.
		    if (cutCounts[i] != 0) { bufferGraphics.drawImage(fingerFrames[i][cutCounts[i] - 1],
			    handX - handSwing + fingers[i][0], handY + fingers[i][1],
			    Graphics.TOP | Graphics.LEFT);
		    }
		}
		// On a throw tick, shadowX and shadowY shift the shadow by the screen size plus its own
		// size, for that one frame.
		bufferGraphics.drawImage(knifeShadow, knifeX + knifeSwing + 7 - shadowX,
			    knifeY - knifeSwing - 25 + shadowY, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(knife, knifeX, knifeY, Graphics.TOP | Graphics.LEFT);
		// After the final cut, the game-over image stays centred until a key is pressed.
		if (bloody){
		    bufferGraphics.drawImage(gameOverImage,
			getWidth() / 2 - gameOverImage.getWidth() / 2, getHeight() / 2 - gameOverImage.getHeight() / 2,
			Graphics.TOP | Graphics.LEFT);
		}
		break;
	    }
	    case 6: // Animation close
	    {
		bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(block, blockX - slideX, blockY0 + blockY,
			Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(hand, handX-handReach, handY,
			Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 5; i++) {
		    if (cutCounts[i] != 0) {
			bufferGraphics.drawImage(fingerFrames[i][cutCounts[i] - 1],
				handX - handReach + fingers[i][0],
				handY + fingers[i][1],
				Graphics.TOP | Graphics.LEFT);
		    }
		}
		break;
	    }
	}
	g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void updateKnife() {
	// knifeSwing bounces between 0 and 50 by one per tick, a 100-tick round trip, which is 10
	// seconds at the starting 100 ms delay.
	if (knifeSwing == 50) {
	    increasing = false;
	}
	if (knifeSwing == 0) {
	    increasing = true;
	}
	if (increasing) {
	    knifeSwing += 1;
	} else {
	    knifeSwing -= 1;
	}

	// Pendulums
	Pendulum horizontal = new Pendulum();
	Pendulum vertical = new Pendulum();
	Pendulum upper = new Pendulum(Pendulum.ORIGIN);
	Pendulum lower = new Pendulum(Pendulum.ORIGIN);
	upper.setMass(60);
	lower.setMass(2);
	horizontal.setAngle(knifeSwing);
	horizontal.attachUpper(upper);
	horizontal.attachLower(lower);
	vertical.copyFrom(horizontal);
	horizontal.step();
	vertical.settle();
	horizontal.setLength(160);
	vertical.setLength(80);
	knifeX = horizontal.getPosition();
	knifeY = vertical.getPosition();

	// Throwing knife
	if(release){
	    knifeY += 15;
	    shadowX = getWidth() + knifeShadow.getWidth();
	    shadowY = getHeight() + knifeShadow.getHeight();
	    release = false;
	    // hitsCutZone must run before scoreHitZones: a cut zeroes combo before the score zones add
	    // to it.
	    if(hitsCutZone()){
		// Jolts the hand for this frame; the else branch clears it on the next tick.
		handSwing = 3;
	    }
	    scoreHitZones(); // Score
	}
	else{
	    handSwing = 0;
	    shadowX = 0;
	    shadowY = 0;
	}
    }

    //  Zone that vertically align with the knife tip
    public final boolean hitsCutZone() {
	boolean ret = false;
	// The tip is 2 pixels right of the knife's left edge at its bottom; strict comparisons mean a
	// tip on an edge does not count.
	int tipOffset = 2;
	int tipY = knifeY + knife.getHeight();

	for (int i = 0; i < 5; i++) {
	    if (knifeX + tipOffset > cutRect[i][0] &&
		    knifeX + tipOffset < cutRect[i][0] + cutRect[i][2] &&
		    tipY > cutRect[i][1] && tipY < cutRect[i][1] + cutRect[i][3]){
		// A cut clears combo and adds a cut to that finger; after the third cut on one finger,
		// keyPressed accepts no more throws.
		ret = true;
		combo = 0; // Reset combo
		cutCounts[i] += 1;
		if (cutCounts[i] >= 3){
		    bloody = true;
		}
	    }
	}
	return ret;
    }

    //  Zone that vertically align with the knife tip
    public final void scoreHitZones() {
	int tipOffset = 2;
	// Points per zone, indexed like scoreRect: the gaps between fingers pay 50, 40 and 30, and the
	// outer zones 10.
	int[] scores = {10, 50, 40, 30, 10, 10};
	int tipY = knifeY + knife.getHeight();

	for (int i = 0; i < 6; i++) {
	    if (knifeX + tipOffset > scoreRect[i][0] &&
		    knifeX + tipOffset < scoreRect[i][0] + scoreRect[i][2] &&
		    tipY > scoreRect[i][1] && tipY < scoreRect[i][1] + scoreRect[i][3]){
		score += scores[i];
		hitZone(i);
	    }
	}
    }

    // Get the bonus scores
    public final void hitZone(int zone){
	// Each zone adds zone + 1 to combo. Starting at 1 after zone 0, hitting zones 1 to 5 in order
	// gives 1+2+3+4+5+6 = 21 and earns the 500 bonus.
	combo += zone + 1;
	// Outer zones speed the game up
	if (zone == 0 || zone == 5){
	    speedUp();
	    // Special combos
	    if (combo == 21){
		score += 500;
		if (zone == 0){
		    combo = 1;
		}
		else{
		    combo = 6;
		}
	    }
	    // Whether or not the bonus paid, combo restarts at 1 after zone 0 or at 6 after zone 5. A
	    // run can go either way: from 6, zones 4, 3, 2 and 1 add 5+4+3+2 to reach 20, and zone 0
	    // adds 1 for 21.
	    if (zone == 0){
		combo = 1;
	    }
	    else{
		combo = 6;
	    }

	}
    }

    // Speed up
    public final void speedUp(){
	// Each outer-zone hit takes 1 ms off the play delay, down to 40 ms, so 60 such hits reach full
	// speed from 100.
	if(frameDelay > 40){
	    frameDelay--;
	}
    }

    public final void reset(){
	// Called only for a new game and not for a resume, so a paused round keeps its score and cuts.
	score = 0;
	bloody = false;
	paused = false;
	frameDelay = 100;
	for (int i = 0; i < 5; i ++){
	    cutCounts[i] = 0;
	}
    }

    /**
     * Returns to the main menu with the best score read again; the closing animation ends here.
     */
    public final void prepare(BloodAndSweat midlet){
	this.midlet = midlet;
	// Restores the block position saved at the end of the intro, undoing any overshoot from the
	// 20-pixel steps of the closing animation.
	slideX = savedSlideX;
	blockY = savedBlockY;
	// Re-reads the best score so the menu shows what SaveData now holds.
	scoreText = SaveData.readSavedValue();
	state = 2;
    }

    public final void keyPressed(int keyCode) {
	int gameAction = getGameAction(keyCode);
	switch (state){
	    case 2: // Main menu
	    {
		switch (gameAction) {
		    // The selection wraps: UP from 0 goes to 2, and DOWN from 2 goes back to 0.
		    case UP:
		    {
			menuIndex--;
			if (menuIndex < 0) {
			    menuIndex = 2;
			}
			break;
		    }
		    case DOWN:
		    {
			menuIndex++;
			if (menuIndex > 2) {
			    menuIndex = 0;
			}
			break;
		    }
		    case FIRE:
		    {
			// A game paused from state 5 resumes without reset; the flag is then cleared.
			if (menuIndex == 0) { // Start game
			    state = 4;
			    if(!paused){
				reset();
			    }
			    paused = false;
			}
			if (menuIndex == 1) { // Instructions
			    state = 3;
			}
			if (menuIndex == 2) { // Quit
			    midlet.destroyApp(true);
			    midlet.notifyDestroyed();
			}
			break;
		    }
		}
		break;
	    }
	case 3: // Instruction
	    // Any key with a non-zero code returns to the menu.
	    if(keyCode != 0){
		state = 2;
	    }
	    break;
	case 5: // Knife
	    // Arrow actions are ignored, and FIRE asks for a throw on the next tick; any other key,
	    // including one with no game action, pauses the round and starts the closing animation.
	    if(!bloody){
		switch (gameAction) {
		    case LEFT:
		    {
		    break;
		    }
		    case RIGHT:
		    {
		    break;
		    }
		    case UP:
		    {
		    break;
		    }
		    case DOWN:
		    {
		    break;
		    }
		    case FIRE:
		    {
			release = true;
			break;
		    }
		    default:
			paused = true; // Pause and go back to the menu
			state = 6;
			break;
		}
	    }
	    else{

		// Once the round is over, any key hands the final score to SaveData and runs the closing
		// animation; paused is false, so the next start resets.
		if(keyCode != 0){
		    SaveData.storeProgress(score);
		    state = 6;
		}
	    }
	    break;
	}
    }
}
