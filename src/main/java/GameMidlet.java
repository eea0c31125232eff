import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The canvas reads the running MIDlet and itself through the two
 * static fields.
 */
public final class GameMidlet extends MIDlet
{
  static GameMidlet midlet;
  static CatGameCanvas canvas;

  // Only the first start creates the game; a start after a pause goes on with it.
  protected void startApp()
  {
    if (midlet == this) return;
    midlet = this;
    canvas = new CatGameCanvas();
    canvas.start();
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }

  static void exit()
  {
    midlet.notifyDestroyed();
  }
}
