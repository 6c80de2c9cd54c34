/*
 * Boots the game in real time through Emulator, then checks the player stands on ground at y 192
 * and that holding key code -4 for 400 ms raises playerX and sets facing to 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GoToHellTest
{
  @Test
  public void splashThenTheLevelWhereTheRightKeyWalks () throws Exception
  {
    GameCanvas canvas = Emulator.start ();
    Thread.sleep (500);
    assertTrue (GameCanvas.onGround);
    assertEquals (192, GameCanvas.playerY);
    int x = GameCanvas.playerX;
    canvas.keyPressed (-4);
    Thread.sleep (400);
    canvas.keyReleased (-4);
    assertTrue (GameCanvas.playerX > x);
    assertEquals (3, GameCanvas.facing);
  }
}
