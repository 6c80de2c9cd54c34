/*
 * Starts the game as a MIDlet: the constructor gets the Display and builds the GameCanvas.
 * startApp shows a full-screen logo, blocks for 1.5 seconds, then switches to the game canvas and
 * starts it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GoToHell extends MIDlet
{
  private static GameCanvas canvas;
  private static Display    display;

  public void pauseApp ()
  {}

  public void destroyApp (boolean unconditional)
  {}

  static
  {
    System.gc ();
  }

  public GoToHell ()
  {
    display = Display.getDisplay (this);
    canvas = new GameCanvas (this);
  }

  public void startApp ()
  {
    display.setCurrent (new FullCanvas ()
    {
      public void paint (Graphics gc)
      {
        Image i;

        // A failed logo load is only printed, and the splash delay still runs.
        try
        {
          i = Image.createImage ("/mig_logo.png");
          gc.drawImage (i, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception ex) { ex.printStackTrace (); }
      }

    });
    try
    {
      System.gc ();
      Thread.sleep (1500L);
    }
    catch (Exception e) {}

    display.setCurrent (canvas);
    canvas.start ();
  }
}
