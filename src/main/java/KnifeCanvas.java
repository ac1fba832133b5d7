/*
 * Runs a knife game on a canvas. A background thread calls update, which moves the knife along a
 * back-and-forth path, and then repaint, which draws the scene into an offscreen buffer and copies
 * it to the screen. Pressing fire sets a one-shot release flag. The next update lowers the knife
 * and tests its tip first against five finger boxes and then against seven scoring gaps. Finger
 * hits end the game at three on one finger, while gap hits add points, build a combo bonus and
 * shorten the frame delay. Game state is shared through static flags on BloodAndSweat.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class KnifeCanvas extends GameCanvas {
   
   private Image offscreenImage;
   private Image backgroundImage;
   private Image handImage;
   private Image knifeImage;
   private Image knifeShadowImage;
   private Graphics offscreenGraphics;
   private Thread gameThread;
   private boolean running;
   /**
    * Milliseconds the game thread sleeps between frames. accelerate lowers it one step at a time
    * to a floor of 40, and reset restores 100.
    */
   private int frameDelay = 100;
   private int knifeX = -144;
   private int knifeY = -47;
   private int shadowOffsetX = 0;
   private int shadowOffsetY = 0;
   private int handX = 0;
   private int handY = 5;
   /**
    * Pixels the hand is shifted left when drawn. It is set to 3 on a release that hits a finger
    * and back to 0 on the next update, so the hand jolts for one frame.
    */
   private int swingOffset = 0;
   /**
    * Steps between 0 and 50, one per update, and drives both the knife path and the shadow drift
    * in paint.
    */
   private int bobPhase = 0;
   private int score;
   /**
    * Running sum of (zone index + 1) for the scoring gaps hit since the last end zone; a finger
    * hit sets it to 0.
    */
   private int combo = 0;
   /**
    * Hits taken per finger, indexed like hitBoxes. A count of 3 ends the game, and a nonzero count
    * picks the overlay frame that paint draws.
    */
   private int[] slotHits = new int[]{0, 0, 0, 0, 0};
   /**
    * Each row is {x, y, width, height} for one finger. The arrays are static, so every constructor
    * rebuilds them for all instances.
    */
   private static int[][] hitBoxes;
   /**
    * Rows are {x, y, width, height}. With handX 0 and handY 5, zone 0 becomes (0, 5, 22, 50), left
    * of the first finger, and zone 1 becomes (32, 5, 11, 50), between fingers 0 and 1.
    */
   private static int[][] scoreZones;
   /**
    * Per-finger {dx, dy} from the hand's drawn corner to the spot where that finger's overlay
    * image goes.
    */
   private static int[][] slotOffsets;
   private boolean showZones = false;
   private boolean movingForward;
   private boolean release;
   private BloodAndSweat midlet;
   private GameScreen menu;


   public KnifeCanvas(BloodAndSweat midlet, GameScreen menu) {
      super(false);
      this.movingForward = true;
      this.release = false;
      this.midlet = midlet;
      this.menu = menu;
      this.setFullScreenMode(true);

      try {
         this.backgroundImage = Image.createImage("/bg.png");
         this.handImage = Image.createImage("/hand.png");
         this.knifeImage = Image.createImage("/knife.png");
         this.knifeShadowImage = Image.createImage("/knifeshad.png");
      } catch (IOException e) {
         System.err.println("Failed loading images: 2");
      }

      this.running = true;
      // A shorter frameDelay speeds up the whole game; an interrupted sleep just starts the next
      // frame.
      this.gameThread = new Thread() {
         public final void run() {
            while (KnifeCanvas.this.running) {
               KnifeCanvas.this.update();
               KnifeCanvas.this.repaint();

               try {
                  sleep(KnifeCanvas.this.frameDelay);
               } catch (Exception e) {
               }
            }

         }
      };
      this.gameThread.start();
      hitBoxes = new int[5][4];
      hitBoxes[0][0] = this.handX + 22;
      hitBoxes[0][1] = this.handY;
      hitBoxes[0][2] = 10;
      hitBoxes[0][3] = 50;
      hitBoxes[1][0] = this.handX + 43;
      hitBoxes[1][1] = this.handY;
      hitBoxes[1][2] = 10;
      hitBoxes[1][3] = 50;
      hitBoxes[2][0] = this.handX + 70;
      hitBoxes[2][1] = this.handY;
      hitBoxes[2][2] = 10;
      hitBoxes[2][3] = 40;
      hitBoxes[3][0] = this.handX + 91;
      hitBoxes[3][1] = this.handY;
      hitBoxes[3][2] = 13;
      hitBoxes[3][3] = 50;
      hitBoxes[4][0] = this.handX + 77;
      hitBoxes[4][1] = this.handY + 80;
      hitBoxes[4][2] = 28;
      hitBoxes[4][3] = 28;
      // Each zone fills the gap between two finger boxes, from the right edge of one box to the
      // left edge of the next. For example, zone 2 starts at 43 + 10 = 53 and is 70 - 53 = 17
      // wide. Zone 4 lies right of and below the last finger and reaches the canvas width, zone 5
      // lies under the fifth box, and zone 6 sits directly below finger 3.
      scoreZones = new int[7][4];
      scoreZones[0][0] = this.handX;
      scoreZones[0][1] = this.handY;
      scoreZones[0][2] = hitBoxes[0][0];
      scoreZones[0][3] = hitBoxes[0][3];
      scoreZones[1][0] = hitBoxes[0][0] + hitBoxes[0][2];
      scoreZones[1][1] = this.handY;
      scoreZones[1][2] = hitBoxes[1][0] - scoreZones[1][0];
      scoreZones[1][3] = hitBoxes[1][3];
      scoreZones[2][0] = hitBoxes[1][0] + hitBoxes[1][2];
      scoreZones[2][1] = this.handY;
      scoreZones[2][2] = hitBoxes[2][0] - scoreZones[2][0];
      scoreZones[2][3] = hitBoxes[1][3];
      scoreZones[3][0] = hitBoxes[2][0] + hitBoxes[2][2];
      scoreZones[3][1] = this.handY;
      scoreZones[3][2] = hitBoxes[3][0] - scoreZones[3][0];
      scoreZones[3][3] = hitBoxes[2][3];
      scoreZones[4][0] = hitBoxes[3][0] + hitBoxes[3][2];
      scoreZones[4][1] = hitBoxes[3][1] + hitBoxes[3][3];
      scoreZones[4][2] = this.getWidth() - scoreZones[4][0];
      scoreZones[4][3] = hitBoxes[4][1] - scoreZones[4][1] + 50;
      scoreZones[5][0] = hitBoxes[1][0];
      scoreZones[5][1] = hitBoxes[4][1] + hitBoxes[4][3];
      scoreZones[5][2] = hitBoxes[4][0] + hitBoxes[4][2] - scoreZones[5][0];
      scoreZones[5][3] = 50;
      scoreZones[6][0] = hitBoxes[3][0];
      scoreZones[6][1] = hitBoxes[3][1] + hitBoxes[3][3];
      scoreZones[6][2] = hitBoxes[3][2];
      scoreZones[6][3] = 20;
      slotOffsets = new int[5][2];
      slotOffsets[0][0] = 25;
      slotOffsets[0][1] = 8;
      slotOffsets[1][0] = 49;
      slotOffsets[1][1] = 2;
      slotOffsets[2][0] = 74;
      slotOffsets[2][1] = 10;
      slotOffsets[3][0] = 92;
      slotOffsets[3][1] = 29;
      slotOffsets[4][0] = 78;
      slotOffsets[4][1] = 92;
   }

   public final void paint(Graphics graphics) {
      // The buffer is created on the first paint, when the canvas size is known, and then reused.
      if (this.offscreenGraphics == null) {
         this.offscreenImage = Image.createImage(this.getWidth(), this.getHeight());
         this.offscreenGraphics = this.offscreenImage.getGraphics();
      }

      this.offscreenGraphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      if (this.showZones) {
         this.offscreenGraphics.setColor(0, 0, 0);

         for(int i = 0; i < 5; ++i) {
            this.offscreenGraphics.fillRect(hitBoxes[i][0], hitBoxes[i][1], hitBoxes[i][2], hitBoxes[i][3]);
         }

         this.offscreenGraphics.setColor(255, 0, 0);

         for(int i = 0; i < 7; ++i) {
            this.offscreenGraphics.fillRect(scoreZones[i][0], scoreZones[i][1], scoreZones[i][2], scoreZones[i][3]);
         }
      }

      this.offscreenGraphics.drawImage(this.handImage, this.handX - this.swingOffset, this.handY, Graphics.TOP | Graphics.LEFT);

      for(int i = 0; i < 5; ++i) {
         if (this.slotHits[i] != 0) {
            // slotHits counts from 1, so the frame index is one less. The overlay uses the same
            // swingOffset as the hand, so it moves with it.
            this.offscreenGraphics.drawImage(this.menu.fingerFrames[i][this.slotHits[i] - 1], this.handX - this.swingOffset + slotOffsets[i][0], this.handY + slotOffsets[i][1], Graphics.TOP | Graphics.LEFT);
         }
      }

      this.offscreenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      this.offscreenGraphics.setColor(255, 255, 255);
      // The white copy one pixel down-right gives the black score a drop shadow.
      this.offscreenGraphics.drawString(String.valueOf(this.score), this.getWidth() - 1, this.getHeight() - 12, Graphics.TOP | Graphics.RIGHT);
      this.offscreenGraphics.setColor(0, 0, 0);
      this.offscreenGraphics.drawString(String.valueOf(this.score), this.getWidth() - 2, this.getHeight() - 13, Graphics.TOP | Graphics.RIGHT);
      // The shadow drifts away from the knife as bobPhase grows. During a release the shadow
      // offsets push it past the left and bottom edges.
      this.offscreenGraphics.drawImage(this.knifeShadowImage, this.knifeX + this.bobPhase + 2 - this.shadowOffsetX, this.knifeY - this.bobPhase - 35 + this.shadowOffsetY, Graphics.TOP | Graphics.LEFT);
      this.offscreenGraphics.drawImage(this.knifeImage, this.knifeX, this.knifeY, Graphics.TOP | Graphics.LEFT);
      if (BloodAndSweat.isGameOver) {
         this.offscreenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
         this.offscreenGraphics.setColor(0, 0, 0);
         this.offscreenGraphics.drawString("GAME OVER", this.getWidth() / 2 + 1, this.getHeight() / 2 + 1, Graphics.HCENTER | Graphics.BASELINE);
         this.offscreenGraphics.setColor(255, 0, 0);
         this.offscreenGraphics.drawString("GAME OVER", this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
         this.offscreenGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
         this.offscreenGraphics.setColor(0, 0, 0);
         this.offscreenGraphics.drawString(this.menu.scoreText, this.getWidth() / 2, this.getHeight() - 40, Graphics.HCENTER | Graphics.BASELINE);
      }

      graphics.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   public final void update() {
      // The direction flips at the ends before stepping, so bobPhase runs 49, 50, 49 … 1, 0, 1 and
      // stays within 0 to 50.
      if (this.bobPhase == 50) {
         this.movingForward = false;
      }

      if (this.bobPhase == 0) {
         this.movingForward = true;
      }

      if (this.movingForward) {
         ++this.bobPhase;
      } else {
         --this.bobPhase;
      }

      // Two Pendulum objects are built fresh each frame from the same setup and bobPhase. After
      // step on one, settle on the other and different lengths, their positions become the knife's
      // x and y.
      Pendulum horizontal = new Pendulum();
      Pendulum vertical = new Pendulum();
      Pendulum upper = new Pendulum(Pendulum.ORIGIN);
      Pendulum lower = new Pendulum(Pendulum.ORIGIN);
      upper.setMass(60);
      lower.setMass(2);
      horizontal.setAngle(this.bobPhase);
      horizontal.attachUpper(upper);
      horizontal.attachLower(lower);
      vertical.copyFrom(horizontal);
      horizontal.step();
      vertical.settle();
      horizontal.setLength(105);
      vertical.setLength(80);
      this.knifeX = horizontal.getPosition();
      this.knifeY = vertical.getPosition();
      // A release lasts exactly one update: the flag is cleared here, so the knife is lowered and
      // scored for a single frame.
      if (this.release) {
         this.knifeY += 5;
         // push the shadow off screen while the knife is down
         this.shadowOffsetX = this.getWidth() + this.knifeShadowImage.getWidth();
         this.shadowOffsetY = this.getHeight() + this.knifeShadowImage.getHeight();
         this.release = false;
         // Finger hits are checked before zones, so a hit zeroes combo before any zone in the same
         // release adds to it.
         if (this.checkKnifeHit()) {
            this.swingOffset = 3;
         }

         this.checkScoreZones();
      } else {
         this.swingOffset = 0;
         this.shadowOffsetX = 0;
         this.shadowOffsetY = 0;
      }
   }

   /**
    * Tests the knife tip against each finger box, taking the tip as two pixels right of the
    * knife's left edge and at its bottom. The bounds are strict, so a tip exactly on an edge
    * misses. Every box containing the tip is counted, and the method returns whether any did.
    */
   public final boolean checkKnifeHit() {
      boolean hit = false;
      int height = this.knifeImage.getHeight();

      for(int i = 0; i < 5; ++i) {
         if (this.knifeX + 2 > hitBoxes[i][0] && this.knifeX + 2 < hitBoxes[i][0] + hitBoxes[i][2] && this.knifeY + height > hitBoxes[i][1] && this.knifeY + height < hitBoxes[i][1] + hitBoxes[i][3]) {
            hit = true;
            this.combo = 0;
            ++this.slotHits[i];
            // Three hits on one finger end the game; paint and keyPressed read the flag.
            if (this.slotHits[i] >= 3) {
               BloodAndSweat.isGameOver = true;
            }
         }
      }

      return hit;
   }

   public final void checkScoreZones() {
      // Points per zone index; zone 1 pays the most and the outer zones pay 10.
      int[] points = new int[]{10, 50, 40, 30, 10, 10, 10};
      int height = this.knifeImage.getHeight();

      // Uses the same tip point and strict bounds as checkKnifeHit. Each zone containing the tip
      // pays out and is passed to onZoneHit.
      for(int i = 0; i < 7; ++i) {
         if (this.knifeX + 2 > scoreZones[i][0] && this.knifeX + 2 < scoreZones[i][0] + scoreZones[i][2] && this.knifeY + height > scoreZones[i][1] && this.knifeY + height < scoreZones[i][1] + scoreZones[i][3]) {
            this.score += points[i];
            this.onZoneHit(i);
         }
      }

   }

   /**
    * Only zones 0 and 5 close a combo: they speed up the game, pay 500 when the sum reaches 21 or
    * 19, and restart the sum at that zone's own value. For example, from zone 0 (combo 1), zones
    * 1, 2, 3, 4 give 3, 6, 10, 15, and zone 5 reaches 21 for the bonus, leaving 6. Going back
    * through 4, 3, 2, 1 to 0 gives 11, 15, 18, 20, 21 and another bonus.
    */
   public final void onZoneHit(int zone) {
      this.combo += zone + 1;
      if (zone == 0 || zone == 5) {
         this.accelerate();
         if (this.combo == 21 || this.combo == 19) {
            this.score += 500;
            if (zone == 0) {
               this.combo = 1;
            } else {
               this.combo = 6;
            }
         }

         if (zone == 0) {
            this.combo = 1;
            return;
         }

         this.combo = 6;
      }
   }

   /**
    * From 100 it takes 60 calls to reach the 40 ms floor; after that the delay stays put.
    */
   public final void accelerate() {
      if (this.frameDelay > 40) {
         --this.frameDelay;
      }

   }

   /**
    * Clears score, finger hits, both shared flags and the frame delay for a new game.
    */
   public final void reset() {
      this.score = 0;
      BloodAndSweat.isGameOver = false;
      BloodAndSweat.gamePaused = false;
      this.frameDelay = 100;

      for(int i = 0; i < 5; ++i) {
         this.slotHits[i] = 0;
      }

   }

   /**
    * During play, fire releases the knife and the four directions are ignored. Any other key,
    * including one with no game action, pauses the game and shows the menu.
    */
   public final void keyPressed(int keyCode) {
      int gameAction = this.getGameAction(keyCode);
      if (!BloodAndSweat.isGameOver) {
         switch(gameAction) {
         case UP:
            return;
         case LEFT:
            return;
         default:
            BloodAndSweat.gamePaused = true;
            this.menu.prepare(this.midlet);
            this.midlet.setDisplayable(this.menu);
            return;
         case RIGHT:
            return;
         case DOWN:
            return;
         case FIRE:
            this.release = true;
            return;
         }
      } else {
         // After game over, any nonzero key code saves the final score before returning to the
         // menu.
         if (keyCode != 0) {
            SaveData.storeProgress(this.score);
            this.menu.prepare(this.midlet);
            this.midlet.setDisplayable(this.menu);
         }

      }
   }
}
