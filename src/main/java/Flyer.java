/*
 * Runs one flying enemy whose draw both renders and advances it, so it is meant to run once per
 * frame. start sets stage 0. Stages 0 to 3 show spawn images at STAGE_OFFSETS, then stages 4 to 7
 * loop a head with two swaying side segments while the position drifts by its speed. It turns back
 * when outside 20 pixels vertically or 80 horizontally of the start point. Touching the player
 * sets stage -1, which means inactive, spawns an explosion and costs a life.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Flyer
{
  /** Position */
  public int originX,
             originY,
             startX,
             startY,
  /** Velocity */
             speedX,
             speedY,
  /** Stage of flyer */
             stage = -1,
  /** Ticks to reach certain animation state */
             frameTick,
  /** Flyer type */
             kind,
  /** Idle counter */
             idleCount;

  public boolean rising,
                 reversing;

  /** Positions the flyer in its early stages */
  public static byte[] STAGE_OFFSETS;
  /** Offsets of the two side segments for each animation frame */
  public static byte[] SWAY_OFFSETS;

  /** Initialises a flyer */
  public void start (int x, int y, int kind)
  {
    stage = 0;
    this.originX = x;
    this.originY = y;
    this.kind = kind;
    startX = x;
    startY = y;
    this.speedY = GameCanvas.random (2) - 1;
    this.speedX = GameCanvas.random (6) - 3;
    // A zero horizontal speed is bumped to 1 so the flyer always starts with sideways motion.
    if (speedX == 0) speedX = 1;
    this.rising = true;
    this.idleCount = 0;
  }

  public void draw (Graphics g)
  {
    if (this.stage > -1)
    {
      if (this.stage < 4)
      {
        Image img;
        if (this.stage == 0)
        {
          int index = 14;
          if (this.kind == 3)
            index += 23;
          img = Enemy.sprites[index];
        }
        else
        {
          img = GameCanvas.effectImages[this.stage + 11];
        }

        g.drawImage (img, this.originX + STAGE_OFFSETS[stage << 1], this.originY + STAGE_OFFSETS[(stage << 1) + 1], Graphics.TOP | Graphics.LEFT);
        ++this.frameTick;
        // Stage 0 is held for three draws, while stages 1 to 3 last one draw each, using effect
        // images 12 to 14.
        if (this.stage == 0 && frameTick > 2 || this.stage > 0)
        {
          this.frameTick = 0;
          ++stage;
        }
      }

      if (this.stage > 3) // Flying stage
      {
        // Incrementing first makes the loop run 5, 6, 7, 4, meaning frames 1, 2, 3, 0 of
        // SWAY_OFFSETS, four bytes per frame.
        ++this.stage;
        if (stage == 8) stage = 4; // Loop the flying animation

        int index2 = this.stage - 4;
        g.drawImage (GameCanvas.flyerImages[5], this.originX + SWAY_OFFSETS[index2 << 2], this.originY + SWAY_OFFSETS[(index2 << 2) + 1], Graphics.TOP | Graphics.LEFT);
        g.drawImage (GameCanvas.flyerImages[5], this.originX + SWAY_OFFSETS[(index2 << 2) + 2], this.originY + SWAY_OFFSETS[(index2 << 2) + 3], Graphics.TOP | Graphics.LEFT);
        g.drawImage (GameCanvas.flyerImages[4], this.originX + GameCanvas.flyerHeadX, this.originY + GameCanvas.flyerHeadY, Graphics.TOP | Graphics.LEFT);

        this.originY += this.speedY;
        this.originX += this.speedX;

        // Check for collisions
        int headX = this.originX + GameCanvas.flyerHeadX,
            headY = this.originY + GameCanvas.flyerHeadY;

        // No hit is taken while playerState is 18.
        if (GameCanvas.playerState != 18 && GameCanvas.playerRight >= headX && GameCanvas.playerLeft <= headX + 8 &&
          GameCanvas.playerY >= headY && GameCanvas.playerY - GameCanvas.playerHeight <= headY + 8)
        {
          stage = -1;
          GameCanvas.spawnExplosion (this.originX, this.originY - (GameCanvas.explosionSize >> 1));
          GameCanvas.changeLives (-1);
        }

        // Movement
        boolean check = false;
        if (this.originY < startY - 20 || this.originY > startY + 20) check = true;

        if (GameCanvas.random (20) == 0 || check)
        {
          // Each turn adds or subtracts 2 and clamps, so speedY flips between -1 and 1; outside
          // the 20-pixel band this runs every frame.
          if (this.rising)
          {
            this.speedY += 2;
            if (this.speedY >= 1)
            {
              this.speedY = 1;
              this.rising = false;
            }
          }
          else
          {
            this.speedY -= 2;
            if (this.speedY < -1)
            {
              this.speedY = -1;
              this.rising = true;
            }
          }
        }

        if (this.originX < startX - 80 || this.originX > startX + 80)
        {
          // Outside the 80-pixel range speedX steps by one each frame toward 3 or -3, then the
          // flag flips to step back the other way.
          if (this.reversing)
          {
            this.speedX++;
            if (this.speedX >= 3)
            {
              this.speedX = 3;
              this.reversing = false;
            }
          }
          else
          {
            this.speedX--;
            if (this.speedX < -3)
            {
              this.speedX = -3;
              this.reversing = true;
            }
          }
        }

        // Leaving the top edge deactivates the flyer.
        if (this.originY < 0) this.stage = -1;
      }
    }
  }
}
