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

  static void init(Canvas canvas)
  {
    player = new SoundPlayer();
    player.owner = canvas;
  }

  // Called only after init.
  static void play(int id)
  {
    stop();
    try {
      player.current = Manager.createPlayer(player.owner.getClass().getResourceAsStream("/s" + id + ".mid"), "audio/midi");
      if (id == CatGameCanvas.musicTrack) player.current.setLoopCount(-1);
      player.current.start();
    } catch (Exception e) {
    }
  }

  static void stop()
  {
    if ((player == null) || (player.current == null)) return;
    try {
      player.current.close();
    } catch (Exception e) {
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
