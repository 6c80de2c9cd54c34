/**
 * Moves one map actor per call to update, branching on state, with every effect going through
 * GameCanvas statics. State 0 slides vertically by offsetY until it reaches a row limit or a
 * ledge, then snaps to a 16-pixel row and records it. State 1 swings along PATH_OFFSETS. It
 * carries the player when owner matches platformActor, otherwise hurts on contact, and queues its
 * sprite. State 5 cycles mode on a 20-tick timer and hurts the player in mode 2.
 */
public class Actor
{
  /** Actor id, compared with the canvas' current platform actor */
  public int owner;
  /** X position */
  public int x;
  /** Y position */
  public int y;
  /** Actor state */
  public int state;
  /** Vertical speed (state 0) or base Y of path (state 1) */
  public int offsetY;
  /** X base point of path */
  public int baseX;
  /** Direction */
  public int direction;
  public int phase;
  /** Mode */
  public int mode;

  /** Tick counter */
  public int tick;
  /** Index of row in Map */
  public int index;
  /** Index into the canvas' platform row table, or -1 */
  public int linkIndex;

  /** Offsets for the path the actor follows */
  public static byte[] PATH_OFFSETS;

  /** Active flag */
  public boolean active;
  /** Selects sprite variant 3 instead of 2 */
  public boolean mirrored;

  public Actor (int type)
  {
    this.owner = type;
  }

  public void update ()
  {
    int newY, oldY;
    int offset;
    int xdiff;

    switch (this.state)
    {
      case 0:
        if (this.offsetY != 0)
        {
          // Pixels divide by 16 into tile column and row. In this state mode and tick act as the
          // upper and lower row limits, and index keeps the last stop row.
          xdiff = (x >> 4);
          newY = y >> 4;
          offset = 0;

          if (offsetY < 0 && newY == mode)
            offset = 1;
          else if (offsetY > 0 && newY == tick)
            offset = 1;
          else if (newY > mode && newY < tick && newY != index)
          {
            // The map is read with 64 tiles per row. A stop also happens where the tile left of
            // the column, or four columns right, is filled with an empty tile above it.
            oldY = xdiff + (64 * newY);

            if ((GameCanvas.mapTiles[oldY - 1] != -1 && GameCanvas.mapTiles[(oldY - 1) - 64] == -1) || (GameCanvas.mapTiles[oldY + 4] != -1 && GameCanvas.mapTiles[(oldY + 4) - 64] == -1))
              offset = 1;
          }

          if (offset != 0)
          {
            this.offsetY = 0;
            // Snaps to the row's top pixel: y 37 in row 2 gives 32 - 37 = -5, and a carried player
            // shifts the same amount. Since offsetY is now zero, the move below adds nothing.
            xdiff = (newY << 4) - this.y;
            y += xdiff;
            if (this.owner == GameCanvas.platformActor) GameCanvas.playerY += xdiff;
            index = newY;
            GameCanvas.platformMoving = false;

            if (this.linkIndex != -1)
            {
              GameCanvas.platformRows[linkIndex] = (byte) (this.y >> 4);
            }
          }
          this.y += this.offsetY;
          if (this.owner == GameCanvas.platformActor) GameCanvas.playerY += this.offsetY;
        }
        break;

      case 1:
        if (++this.tick > 1)
        {
          this.tick = 0;
          int tempX = this.x;
          int tempY = this.y;
          // Pairs are read before index moves, so index runs 0 to 8 and back, every second call.
          offset = PATH_OFFSETS[this.index << 1];
          int yOffs = PATH_OFFSETS[(this.index << 1) + 1];

          if (this.mode == 0)
          {
            this.index++;
            if (this.index == 8)
              this.mode = 1;
          }
          else
          {
            this.index--;
            if (this.index == 0) mode = 0;
          }
          this.x = (this.baseX + offset);
          this.y = (this.offsetY + yOffs);

          if (this.owner == GameCanvas.platformActor)
          {
            GameCanvas.playerX += this.x - tempX;
            GameCanvas.playerY = this.y;
          }
          else if (GameCanvas.playerRight >= this.x + 8 && GameCanvas.playerLeft <= this.x + 32 - 8 &&
            GameCanvas.playerY >= this.y + 8 && GameCanvas.playerY - GameCanvas.playerHeight <= this.y + 16)
          {
            // The hit box is inset: x+8 to x+24 and y+8 to y+16.
            GameCanvas.damagePlayer (-1, null);
          }

          newY = this.x + GameCanvas.spriteOffsets[2];
          oldY = this.y + GameCanvas.spriteOffsets[3];
          GameCanvas.queueSprite (this.x, newY, oldY, this.mirrored ? 3 : 2);
        }
        break;

      case 5:
        ++this.tick;
        // Mode turns 2 at tick 15, 1 at 19 and 0 at 20 when tick resets, so mode 2 lasts four of
        // every twenty updates.
        switch (this.tick)
        {
          case 15: this.mode = 2; break;
          case 19: this.mode = 1; break;
          case 20: this.mode = 0; this.tick = 0; break;
        }

        // Hits need the player within x to x+48 and, for direction 20, up to 64 below y, or for
        // 19, under 64 above.
        if (this.mode == 2 && GameCanvas.playerRight >= this.x && GameCanvas.playerLeft <= this.x + 48 &&
          (this.direction == 20 && GameCanvas.playerY >= this.y && GameCanvas.playerY - this.y <= 64 ||
          this.direction == 19 && this.y >= GameCanvas.playerY && this.y - GameCanvas.playerY < 64))
        {
          GameCanvas.damagePlayer(-2, null);
        }
      break;
    }
  }
}
