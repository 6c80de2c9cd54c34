/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: an abstract Canvas that
 * shows itself in full-screen mode. Only what GoToHell and GameCanvas use is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
  protected FullCanvas ()
  {
    setFullScreenMode (true);
  }
}
