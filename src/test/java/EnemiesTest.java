import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Enemies and particles as the loop and paint drive them */
public class EnemiesTest extends Emulator
{
  /** Loads a level without its enemies, then spawns one as a level file does and lets it rise */
  static Enemy spawn (int level, int x, int y, int kind, boolean owned)
  {
    GameCanvas.loadLevel (level);
    for (int i = 0; i < GameCanvas.enemies.length; i++) GameCanvas.enemies[i].active = false;
    GameCanvas.enemyCount = 0;
    GameCanvas.spawnEnemy (x, y, kind, 2, 0, owned);
    Enemy e = GameCanvas.enemies[0];
    while (e.frameIndex == -1) GameCanvas.tick ();
    return e;
  }

  /** Stands the player beside an enemy, facing it, and swings once */
  static void swing (Enemy e, int side, int playerX)
  {
    GameCanvas.facing = side;
    GameCanvas.playerX = playerX;
    GameCanvas.playerY = e.verticalPos;
    GameCanvas.setBox ();
    GameCanvas.hurtCooldown = 10;
    KeyInput.pressKey (-5);
    GameCanvas.tick ();
  }

  /** From behind, the blade 20 px inside the enemy's reach: (10 + 20) * 4 / 4 = 30 damage */
  static void swingClose (Enemy e)
  {
    if (e.facing == 2) swing (e, 3, e.lateralPos - 9);
    else swing (e, 2, e.lateralPos + 26);
  }

  static int liveParticles ()
  {
    int n = 0;
    for (int i = 0; i < GameCanvas.particles.length; i++) if (GameCanvas.particles[i].px != -1) n++;
    return n;
  }

  @Test
  public void aLightHitBreaksOnePart ()
  {
    Enemy e = spawn (2, 100, 192, 1, false);
    // The blade starts 3 px left of the reach: (10 - 3) * 4 / 4 = 7 damage, part 0 has 6.
    swing (e, 3, e.lateralPos - 32);
    assertTrue (GameCanvas.hitLanded);
    assertTrue (GameCanvas.partBroken);
    assertEquals (0, e.partHealth[0]);
    assertEquals (7, e.partHealth[1]);
    assertTrue (e.active);
    assertTrue (liveParticles () > 0);
  }

  @Test
  public void theKeyPartEndsAnEnemyCountsItAndLeavesADrop ()
  {
    Enemy e = spawn (6, 600, 192, 0, false);
    GameCanvas.enemyCount = 1;
    swingClose (e);
    // Losing parts 2 and 3 turns kind 0 into kind 3, whose key part is 1.
    assertEquals (3, e.kind);
    assertEquals (1, GameCanvas.enemyCount);
    int buttons = GameCanvas.buttonCount;
    swingClose (e);
    assertEquals (0, GameCanvas.enemyCount);
    assertEquals (buttons + 1, GameCanvas.buttonCount);
    assertEquals (7, GameCanvas.buttons[buttons].actionType);
    for (int i = 0; i < 20; i++) canvas.paint (g);
    assertFalse (e.active);
  }

  @Test
  public void enemiesTurnAtWallsAndLedges ()
  {
    Enemy e = spawn (2, 40, 192, 1, false);
    for (int i = 0; i < 60 && e.facing == 2; i++) GameCanvas.tick ();
    assertEquals (3, e.facing);
    assertTrue (e.lateralPos >= 8 && e.lateralPos < 24);

    // Level 6's raised block spans x 512 to 591 with its top at y 160: the enemy walks to both ends.
    e = spawn (6, 550, 160, 12, false);
    int min = 550, max = 550;
    for (int i = 0; i < 300; i++)
    {
      GameCanvas.playerX = 24;
      GameCanvas.tick ();
      min = Math.min (min, e.lateralPos);
      max = Math.max (max, e.lateralPos);
    }
    assertTrue (min > 500 && min < 528);
    assertTrue (max > 572 && max < 604);
  }

  @Test
  public void aHurtingPartTouchingThePlayerDamagesIt ()
  {
    Enemy e = spawn (2, 100, 192, 1, false);
    GameCanvas.playerX = e.lateralPos - 4;
    GameCanvas.playerY = 192;
    GameCanvas.setBox ();
    canvas.paint (g);
    assertEquals (GameCanvas.fullHealth - 1, GameCanvas.health);
    assertEquals (18, GameCanvas.playerState);
  }

  @Test
  public void particlesLandOnTilesInLevel6AndOnTheRoomFloorElsewhere ()
  {
    int[] levels = { 6, 2 }, landings = { 160, 192 };
    for (int l = 0; l < 2; l++)
    {
      GameCanvas.loadLevel (levels[l]);
      GameCanvas.spawnParticle (0, l == 0 ? 540 : 80, 100, (byte) 0, (byte) 0, true);
      TrailEffect p = GameCanvas.particles[0];
      for (int i = 0; i < 40 && p.landX == -1; i++) canvas.paint (g);
      assertEquals (landings[l], p.landY);
      // The next paint draws the landing line at landY in PALETTE[19 >> 2], also where py is below it.
      GameCanvas.camX = p.landX - 88;
      GameCanvas.camY = p.landY - 100;
      Image screen = Image.createImage (176, 220);
      canvas.paint (screen.getGraphics ());
      int[] rgb = new int[1];
      screen.getRGB (rgb, 0, 1, 88, 100, 1, 1);
      assertEquals (TrailEffect.PALETTE[4], rgb[0] & 0xffffff);
      for (int i = 0; i < 24; i++) canvas.paint (g);
      assertEquals (-1, p.px);
    }
  }

  @Test
  public void aNewKindIsNamedOnceFromGameMode2 ()
  {
    spawn (2, 100, 192, 5, false);
    GameCanvas.tick ();
    assertEquals (-1, GameCanvas.currentMessage);

    spawn (6, 100, 96, 5, false);
    assertEquals (GameCanvas.getText (1, 5) + " : " + GameCanvas.getText (1, 23), GameCanvas.messageText);
    while (GameCanvas.currentMessage != -1) GameCanvas.tick ();
    GameCanvas.tick ();
    assertEquals (-1, GameCanvas.currentMessage);
  }

  @Test
  public void npcsTalkWhileThePlayerIsNearAndLeaveOnceASetIsComplete ()
  {
    // Level 1 (game mode 0): kind 18 stands on the pillar, kind 7 on the floor.
    Enemy guide = GameCanvas.enemies[1];
    assertEquals (2, guide.phase);
    GameCanvas.playerX = 50;
    GameCanvas.playerY = 160;
    canvas.paint (g);
    GameCanvas.tick ();
    assertEquals (GameCanvas.getText (2, 15), GameCanvas.messageText);

    GameCanvas.eventTriggered = true;
    for (int i = 0; i < 100 && guide.phase != 4; i++) GameCanvas.tick ();
    assertEquals (4, guide.phase);
    assertEquals (8, guide.lateralPos);

    // In game mode 1 a hit makes kind 7 answer with lines 8 to 10.
    Enemy e = spawn (2, 100, 192, 7, false);
    swing (e, 3, e.lateralPos - 32);
    GameCanvas.playerX = e.lateralPos;
    GameCanvas.playerY = e.verticalPos;
    canvas.paint (g);
    assertTrue (GameCanvas.speechIndex >= 8 && GameCanvas.speechIndex <= 10);
  }

  @Test
  public void aBossSharesItsHealthAndItsDefeatEndsScreen6 ()
  {
    Enemy guard = spawn (2, 140, 192, 8, true);
    GameCanvas.spawnEnemy (60, 192, 16, 2, 0, true);
    Enemy boss = GameCanvas.enemies[1];
    while (boss.frameIndex == -1) GameCanvas.tick ();
    assertEquals (6, GameCanvas.screenState);
    assertEquals (60, GameCanvas.sharedHealth);

    // Kind 8 shrugs off hits in phase 0.
    guard.phase = 0;
    swingClose (guard);
    assertEquals (60, GameCanvas.sharedHealth);

    swingClose (boss);
    assertEquals (30, GameCanvas.sharedHealth);
    assertEquals (6, boss.partHealth[0]);
    swingClose (boss);
    assertEquals (0, GameCanvas.screenState);
    canvas.paint (g);
    assertFalse (boss.active);
    assertFalse (guard.active);
  }
}
