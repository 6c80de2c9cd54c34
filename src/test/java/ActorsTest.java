/*
 * Drives level 6's actors by calling GameCanvas.tick and paint directly on the canvas that
 * Emulator starts and then stops. Emulator's @Before runs first and starts a new game, and this
 * class's @Before then loads level 6.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Level 6's lift, path mover, timed hazard and flyers as the loop and paint drive them */
public class ActorsTest extends Emulator
{
  @Before
  public void level6 ()
  {
    GameCanvas.loadLevel (6);
  }

  /** Takes the enemies away and stands the player at (x, y) for one tick */
  static void standAt (int x, int y)
  {
    // With the enemies gone, only actors can move or hurt the player. One tick lets movePlayer put
    // the player on the actor.
    for (int i = 0; i < GameCanvas.enemies.length; i++) GameCanvas.enemies[i].active = false;
    GameCanvas.playerX = x;
    GameCanvas.playerY = y;
    GameCanvas.tick ();
  }

  static Actor actor (int state)
  {
    for (int i = 0; i < GameCanvas.actors.length; i++)
      if (GameCanvas.actors[i].active && GameCanvas.actors[i].state == state) return GameCanvas.actors[i];
    // Fails the test when no active actor has the state.
    throw new AssertionError ("no actor in state " + state);
  }

  @Test
  public void aLiftCarriesThePlayerToTheNextLandingAndKeepsItsRow ()
  {
    Actor lift = actor (0);
    standAt (lift.x + 30, lift.y);
    assertEquals (lift.owner, GameCanvas.platformActor);
    // The lift ends lower, so this key sends it down.
    KeyInput.pressKey (-2);
    GameCanvas.tick ();
    assertTrue (GameCanvas.platformMoving);
    // Allows up to 60 ticks for the lift to stop.
    for (int i = 0; i < 60 && GameCanvas.platformMoving; i++) GameCanvas.tick ();
    // Column 12 is solid on row 9 with nothing above: the first landing down from row 6.
    assertEquals (144, lift.y);
    assertEquals (144, GameCanvas.playerY);
    assertEquals (9, GameCanvas.platformRows[lift.linkIndex]);

    // The lost life makes the next tick reload level 6, and the lift comes back on stored row 9 (9
    // * 16 = 144).
    GameCanvas.changeLives (-1);
    GameCanvas.tick ();
    assertEquals (144, actor (0).y);
  }

  @Test
  public void aPathMoverCarriesItsRiderAndHurtsOthers ()
  {
    Actor mover = actor (1);
    standAt (mover.x + 16, mover.y);
    int x = GameCanvas.playerX, moverX = mover.x;
    for (int i = 0; i < 6; i++) GameCanvas.tick ();
    assertEquals (mover.x - moverX, GameCanvas.playerX - x);
    assertEquals (mover.y, GameCanvas.playerY);
    assertEquals (GameCanvas.fullHealth, GameCanvas.health);

    // Standing on the floor at y 192 under the mover, without riding it, costs 1 health.
    standAt (mover.x + 16, 192);
    for (int i = 0; i < 2; i++) GameCanvas.tick ();
    assertEquals (GameCanvas.fullHealth - 1, GameCanvas.health);
  }

  @Test
  public void theTimedHazardHurtsOnlyInMode2 ()
  {
    Actor hazard = actor (5);
    standAt (hazard.x + 20, hazard.y);
    int hurts = 0;
    for (int i = 0; i < 40; i++)
    {
      // The cooldown is cleared on every tick so that each tick in mode 2 hurts. Two 20-tick
      // cycles therefore give 8 hurts.
      GameCanvas.hurtCooldown = 0;
      GameCanvas.tick ();
      int full = GameCanvas.fullHealth;
      assertEquals (hazard.mode == 2 ? full - 2 : full, GameCanvas.health);
      if (GameCanvas.health < full) hurts++;
      GameCanvas.health = full;
    }
    // Mode 2 holds for 4 ticks of every 20.
    assertEquals (8, hurts);
  }

  @Test
  public void aFlyerThatHitsThePlayerCostsALife ()
  {
    // x 450 is within 64 px of a flyer spawn, so this tick starts flyer 0. Paint then drives it
    // until its hit ends it.
    standAt (450, 192);
    Flyer flyer = GameCanvas.flyers[0];
    assertEquals (0, flyer.stage);
    for (int i = 0; i < 8 && flyer.stage != -1; i++) canvas.paint (g);
    assertEquals (-1, flyer.stage);
    assertEquals (2, GameCanvas.lives);
    assertTrue (GameCanvas.particles[0].px != -1);
  }
}
