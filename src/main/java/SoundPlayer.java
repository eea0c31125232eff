import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sounds s0.mid .. s8.mid from the jar: 0..7 are effects and 8 is the music, which loops
 * until stopped. One sound plays at a time. Without a sound device the game stays silent.
 */
public final class SoundPlayer
{
  static SoundPlayer player;
  Canvas owner;
  Player current;

  static void init(Canvas paramCanvas)
  {
    player = new SoundPlayer();
    player.owner = paramCanvas;
  }

  // Called only after init.
  static void play(int paramInt)
  {
    stop();
    try {
      player.current = Manager.createPlayer(player.owner.getClass().getResourceAsStream("/s" + paramInt + ".mid"), "audio/midi");
      if (paramInt == 8) player.current.setLoopCount(-1);
      player.current.start();
    } catch (Exception localException) {
    }
  }

  static void stop()
  {
    if ((player == null) || (player.current == null)) return;
    try {
      player.current.close();
    } catch (Exception localException) {
    }
    player.current = null;
  }

  static void close()
  {
    stop();
    player = null;
  }

  static void vibrate()
  {
    Display.getDisplay(GameMidlet.midlet).vibrate(100);
  }
}
