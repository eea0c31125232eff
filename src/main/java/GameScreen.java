import javax.microedition.lcdui.Canvas;

/**
 * The game's Canvas: full screen from the start, so the size read in a subclass's constructor is
 * the whole screen; the game draws its own soft-key labels.
 */
public abstract class GameScreen extends Canvas
{
  public GameScreen()
  {
    setFullScreenMode(true);
  }
}
