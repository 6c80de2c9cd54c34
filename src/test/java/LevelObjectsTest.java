/*
 * Drives level 1's touchable buttons by setting the player's static position in GameCanvas over
 * one and running a single tick, then reads the static message, level, progress and flag fields
 * the tick changed. Later steps in a test see the state left by earlier ones, so order matters: a
 * set counts as complete only after its slots are collected, and a sign read earlier silences a
 * later pickup hint.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The things in level 1 that the player touches, as the loop updates them */
public class LevelObjectsTest extends Emulator
{
  /** Puts the player's feet at the bottom of the n-th button of a type, then runs one tick */
  static MenuButton touch (int type, int n)
  {
    for (int i = 0; i < GameCanvas.buttonCount; i++)
    {
      MenuButton b = GameCanvas.buttons[i];
      // Because of short-circuit evaluation, n is decremented only on buttons of the wanted type,
      // so touch (9, 2) picks the third type-9 button.
      if (b.actionType == type && n-- == 0)
      {
        GameCanvas.playerX = b.left + 6;
        // The second of the type's two buttonSizes entries is added to top to reach the bottom
        // edge; for type 3 that is index 7.
        GameCanvas.playerY = b.top + GameCanvas.buttonSizes[(type << 1) + 1];
        GameCanvas.tick ();
        return b;
      }
    }
    // Throwing here fails the test outright instead of handing a null button to the caller.
    throw new AssertionError ("no button of type " + type);
  }

  /**
   * Ticks until dialogState is 0 so the next touch starts with no message box showing; it never
   * returns if dialogState stays nonzero.
   */
  static void waitForFreeBox ()
  {
    while (GameCanvas.dialogState != 0) GameCanvas.tick ();
  }

  @Test
  public void theExitLoadsTheChosenLevelUnlessABossLives ()
  {
    // With screenState 6 the exit leaves level at 1; with screenState 0 the same touch loads level
    // 6 at stage 1 and difficulty 1.
    GameCanvas.screenState = 6;
    touch (0, 0);
    assertEquals (1, GameCanvas.level);
    GameCanvas.screenState = 0;
    touch (0, 0);
    assertEquals (6, GameCanvas.level);
    assertEquals (1, GameCanvas.stage);
    assertEquals (1, GameCanvas.difficulty);
    assertEquals (GameCanvas.getText (0, 28), GameCanvas.messageText);
  }

  @Test
  public void setsCompleteOnlyWithAllTheirSlots ()
  {
    touch (3, 0);
    assertEquals (GameCanvas.getText (0, 16), GameCanvas.messageText);
    assertFalse (GameCanvas.incompleteSet);
    assertEquals (0, GameCanvas.progress);

    touch (7, 0);
    touch (2, 0);
    assertEquals (GameCanvas.getText (0, 17), GameCanvas.messageText);
    assertEquals (1, GameCanvas.progress);
    assertTrue (GameCanvas.eventTriggered);
    assertFalse (GameCanvas.allUnlocked);

    // Slots 2 to 14 are marked collected, then level 1 is reloaded before the set buttons are
    // touched again.
    for (int slot = 2; slot <= 14; slot++) GameCanvas.collected[slot] = true;
    GameCanvas.loadLevel (1);
    touch (3, 0);
    touch (4, 0);
    touch (5, 0);
    assertEquals (4, GameCanvas.progress);
    assertTrue (GameCanvas.allUnlocked);
  }

  @Test
  public void thePickupHintShowsUntilASignIsRead ()
  {
    touch (7, 0);
    assertEquals (GameCanvas.getText (0, 26), GameCanvas.messageText);
    assertEquals (1, GameCanvas.pickupCount);
    assertEquals (2, GameCanvas.view);

    waitForFreeBox ();
    MenuButton sign = touch (8, 0);
    assertEquals (GameCanvas.getText (0, 6), GameCanvas.messageText);
    assertEquals (0, sign.state);
    // Moving to x 30 takes the player off the sign, and one tick moves the sign's state from 0 to
    // 2.
    GameCanvas.playerX = 30;
    GameCanvas.tick ();
    assertEquals (2, sign.state);

    waitForFreeBox ();
    GameCanvas.loadLevel (1);
    touch (7, 0);
    // After a sign has been read, the pickup shows no message, shown by -1, yet pickupCount still
    // rises.
    assertEquals (-1, GameCanvas.currentMessage);
    assertEquals (2, GameCanvas.pickupCount);
  }

  @Test
  public void markersSayLockedOrOpenAndPickWhereTheExitLeads ()
  {
    touch (9, 2);
    assertEquals (GameCanvas.getText (0, 7), GameCanvas.messageText);
    assertEquals (6, GameCanvas.selectedIndex);

    // Collecting slot 63 switches the same marker's text from entry 7 to entry 8.
    GameCanvas.collected[63] = true;
    touch (9, 2);
    assertEquals (GameCanvas.getText (0, 8), GameCanvas.messageText);

    touch (9, 1);
    assertEquals (GameCanvas.getText (0, 27), GameCanvas.messageText);
    assertEquals (1, GameCanvas.selectedIndex);
  }
}
