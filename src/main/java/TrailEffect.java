/*
 * Moves one falling effect sprite: reset places it with a velocity and mode, and each draw applies
 * gravity, draws its frame image and an optional fading trail of recent positions. On the first
 * collision, with tiles on level 6 or a fixed rectangle elsewhere, it records a landing point. It
 * then starts a 20-tick timer that draws a fading landing line and a spreading wall; the timer's
 * end sets px to -1.
 */
import javax.microedition.lcdui.Graphics;

public class TrailEffect
{
  public int px;
  public int py;

  /** History positions */
  public int[] histX,
               histY;

  /** Edge position of borders */
  public int wallX,
              landY,
              landX,
              bottomY;

  /** Velocity */
  public byte dx,
              dy;

  /** Colours for the trail and landing line */
  public static int[] PALETTE;
  /** Image offsets */
  public static byte[] IMAGE_OFFSETS;

  /** History counter */
  public int historyCount;
  /** Frame index */
  public byte frame;
  /** Timer */
  public byte timer;

  public int mode;
  /** Decides whether to display images or not */
  public boolean showImage;
  /** Decides whether to store historic data or not */
  public boolean recordTrail;

  public TrailEffect ()
  {
    this.px = -1;
    histX = new int[4];
    histY = new int[4];
  }

  public void draw (Graphics g)
  {
    int index = 0;

    if (timer > 0)
    {
      --timer;
      if (timer == 0)
      {
        px = -1;
        /* Hide and exit method until started again */
        return;
      }
    }

    if (mode == 0)
    {
      // Only mode 0 uses per-frame image offsets: frames 8 to 11 pick pairs at 0, 2, 4 and 6, and
      // other modes use the first pair.
      index = (frame - 8) << 1;
    }

    if (landX != -1 && py >= landY) // Landing effect
    {
      // The colour index is timer / 4, so the line steps from PALETTE 4 down to 0 as the timer
      // falls from 19.
      g.setColor (PALETTE[timer >> 2]);
      g.drawLine (px, landY, landX, landY);
      if (wallX != -1 && timer > 0)
      {
        g.drawRect (wallX, landY, 1, bottomY - landY);
        // When bit 2 of the timer is set, the wall lengthens by a pixel and px moves one step
        // toward it.
        if ((timer & 4) > 0)
        {
          ++bottomY;
          if (wallX > px) ++px; else --px;
        }
      }
      else if (GameCanvas.random (3) == 0)
      {
        // With no wall yet, one starts at px whenever random(3) returns 0.
        wallX = px;
      }
    }

    // Motion and trail run only while no landing timer is counting.
    if (timer == 0)
    {
      if (this.recordTrail) // History transfer
      {
        // Shifts the history one slot back before storing the current position; historyCount stops
        // at 3, so at most two coloured segments use PALETTE 6 and 5.
        int i = 4;

        while (--i > 0)
        {
          this.histX[i] = this.histX[i - 1];
          this.histY[i] = this.histY[i - 1];
        }
        this.histX[0] = this.px;
        this.histY[0] = this.py;
        if (historyCount < 3) ++historyCount;

        int vcorr = 4;

        if (this.historyCount > 0)
          g.drawLine (this.px + vcorr, this.py + vcorr, histX[0] + vcorr, histY[0] + vcorr);
        if (this.historyCount > 1)
        {
          for (i = 0; i < historyCount - 1; ++i)
          {
            g.setColor (PALETTE[6 - i]);
            g.drawLine (this.histX[i] + vcorr, this.histY[i] + vcorr, histX[i + 1] + vcorr, histY[i + 1] + vcorr);
          }
        }
      }

      if (this.showImage)
        g.drawImage (GameCanvas.effectImages[frame], this.px + IMAGE_OFFSETS[index], this.py + IMAGE_OFFSETS[index + 1], Graphics.BOTTOM | Graphics.HCENTER);
      this.px += this.dx;
      this.py += this.dy;
      // Gravity adds 4 per draw with dy capped at 5, e.g. dy -8 goes -4, 0, 4, 5.
      this.dy += 4;

      if (this.dy > 5) this.dy = 5;

      boolean collide = false;

      // Outside level 6, anything beyond x 16 to 160 or below y 192 counts as a hit.
      if (GameCanvas.level == 6)
        collide = GameCanvas.tileAt (this.px, this.py, 1, 2) != GameCanvas.emptyTile;
      else
        collide = !(this.px >= 16 && this.px <= 160 && this.py <= 192);
      if (collide)
      {
        if (this.landX == -1)
        {
          this.landX = this.px;
          // The landing row is py rounded down to 16 pixels, e.g. 37 gives 32.
          this.landY = (py >> 4) << 4;
          this.bottomY = this.landY;
        }
        if (this.dy > 6)
        {
          this.dy -= 2;
          this.dy = (byte) -this.dy;
        }
        else
        {
          this.timer = 20;
        }
      }

      // Increase frame
      ++frame;
      // Frames loop 8 to 11 in mode 0, hold at 18 in mode 1, alternate 19 and 20 in mode 2 and
      // stay 21 in mode 3.
      switch (mode)
      {
        case 0:
          if (this.frame > 11) this.frame = 8;
        break;
        case 1:
          if (this.frame > 18) this.frame = 18;
        break;
        case 2:
          if (this.frame > 20) this.frame = 19;
        break;
        case 3:
          this.frame = 21;
        break;
      }
    }
  }

  /** Called to reset the effect's details */
  public void reset (int mode, int x, int y, byte dx, byte dy, boolean recordTrail, boolean showImage)
  {
    this.px = x;
    this.py = y;
    this.dx = dx;
    this.dy = dy;
    this.mode = mode;
    this.recordTrail = recordTrail;
    this.showImage = showImage;

    switch (mode)
    {
      case 0: this.frame = 8; break;
      case 1: frame = 17; break;
      case 2: frame = 19; break;
      case 3: frame = 21; break;
    }
    // Clearing the timer, landing and wall markers and history lets a used effect start fresh.
    this.timer = 0;
    this.landX = -1;
    this.wallX = -1;
    this.historyCount = 0;
  }
}
