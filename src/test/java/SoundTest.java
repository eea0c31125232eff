/*
 * Runs on CountingDevice so that vibrations can be counted. Objects dropped onto the resting cat
 * make a catch and then a hit, and each plays an effect; only the hit vibrates. Sound and
 * vibration are then switched off from the pause list, where choose toggles them, and a second hit
 * adds neither.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Effects on catches and hits, and a vibration on each hit while vibration is on. */
public class SoundTest extends GameRun
{
  @Test
  public void catchesAndHitsPlayEffectsAndHitsVibrateWhileVibrationIsOn()
  {
    start("--device", "CountingDevice");
    answerSoundQuestion(LEFT_SOFT);
    startLevel(0);
    calm();
    // Starting a round stops the music, so any player that exists after this point is an effect.
    assertNull("a new round stops the music", SoundPlayer.player.current);

    drop(40, game.catX, game.catY - 10, 5);
    waitFor("an effect on the catch", () -> SoundPlayer.player.current != null);
    Player effect = SoundPlayer.player.current;
    assertEquals(Player.STARTED, effect.getState());
    assertEquals(0, CountingDevice.vibrations);

    drop(54, game.catX, game.catY - 25, 10);
    waitFor("a hit", () -> game.hitCount == 1);
    // play closes the current player and creates a new one, so a different object means a new
    // effect.
    assertNotSame("another effect on the hit", effect, SoundPlayer.player.current);
    assertEquals(1, CountingDevice.vibrations);

    press(RIGHT_SOFT);
    choose(VIBRATION);
    choose(SOUND);
    assertFalse(CatGameCanvas.soundEnabled);
    assertFalse(CatGameCanvas.soundOn);
    choose(CONTINUE);
    // The second hazard is dropped only once the cat is back at rest after its reaction to the
    // first.
    waitFor("the cat at rest", () -> game.catState == 4);
    drop(54, game.catX, game.catY - 25, 10);
    waitFor("a hit", () -> game.hitCount == 2);
    assertEquals("no vibration while it is off", 1, CountingDevice.vibrations);
    assertNull("no sound while it is off", SoundPlayer.player.current);
  }
}
