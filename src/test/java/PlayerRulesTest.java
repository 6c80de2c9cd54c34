/*
 * Checks movement, damage and life rules by pressing keys through KeyInput and stepping GameCanvas
 * ticks through Emulator, then reading the static player fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerRulesTest extends Emulator
{
  @Test
  public void wallsStopWalkingAndFloorsStopFalling ()
  {
    // In level 1 a pillar fills columns 2 and 3, right of the start.
    KeyInput.pressKey (-4);
    Emulator.ticks (20);
    KeyInput.releaseKey (-4);
    assertEquals (31, GameCanvas.playerRight);
    // Lifting the player to y 100 tests that 30 ticks of falling end back on the floor at 192.
    GameCanvas.playerY = 100;
    Emulator.ticks (30);
    assertEquals (192, GameCanvas.playerY);
    assertTrue (GameCanvas.onGround);
  }

  @Test
  public void damageIsIgnoredWhileHurtCooldownRuns ()
  {
    GameCanvas.damagePlayer (-1, null);
    // The second hit lands while playerState is 18, so health falls by only 1.
    GameCanvas.damagePlayer (-1, null);
    assertEquals (GameCanvas.fullHealth - 1, GameCanvas.health);
    assertEquals (18, GameCanvas.playerState);
    // Once hurtCooldown ticks pass, playerState is 0 and a 2-point hit applies in full, leaving
    // fullHealth - 3.
    Emulator.ticks (GameCanvas.hurtCooldown);
    assertEquals (0, GameCanvas.playerState);
    GameCanvas.damagePlayer (-2, null);
    assertEquals (GameCanvas.fullHealth - 3, GameCanvas.health);
  }

  @Test
  public void aLostLifeRestartsTheLevelAndTheLastEndsTheGame ()
  {
    // Moving to x 90 first makes the restart visible as the reset to 24.
    GameCanvas.playerX = 90;
    GameCanvas.health = 1;
    GameCanvas.damagePlayer (-1, null);
    GameCanvas.tick ();
    assertEquals (2, GameCanvas.lives);
    assertEquals (24, GameCanvas.playerX);
    assertEquals (GameCanvas.fullHealth, GameCanvas.health);

    GameCanvas.lives = 1;
    // With one life left, losing it goes straight to GAME_OVER, and key code -5 plus one tick
    // restores screenState 0 with 3 lives.
    GameCanvas.changeLives (-1);
    assertEquals (GameCanvas.GAME_OVER, GameCanvas.screenState);
    KeyInput.pressKey (-5);
    GameCanvas.tick ();
    assertEquals (0, GameCanvas.screenState);
    assertEquals (3, GameCanvas.lives);
  }
}
