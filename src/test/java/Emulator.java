import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GoToHell in MicroEmulator's headless launcher, as the program starts, and finds its canvas.
 * Test classes that extend it run the loop's ticks and paints themselves, from a new game each test.
 */
abstract class Emulator
{
  static GameCanvas canvas;
  static Graphics g;

  @BeforeClass
  public static void startStopped () throws Exception
  {
    canvas = stopped ();
    g = Image.createImage (176, 220).getGraphics ();
  }

  @Before
  public void newGame ()
  {
    KeyInput.flushKeys ();
    GameCanvas.newGame ();
  }

  static GameCanvas start () throws Exception
  {
    Headless.main (new String[] { "--appclassloader", "system", "GoToHell" });
    for (int i = 0; i < 100; i++)
    {
      Object current = MIDletBridge.getMIDletAccess ().getDisplayAccess ().getCurrent ();
      if (current instanceof GameCanvas) return (GameCanvas) current;
      Thread.sleep (100);
    }
    throw new AssertionError ("the display never held the GameCanvas");
  }

  /** The started canvas with its loop stopped, so that a test runs the loop's ticks itself */
  static GameCanvas stopped () throws Exception
  {
    GameCanvas canvas = start ();
    GameCanvas.running = false;
    Thread.sleep (300);
    return canvas;
  }

  static void ticks (int n)
  {
    for (int i = 0; i < n; i++) GameCanvas.tick ();
  }
}
