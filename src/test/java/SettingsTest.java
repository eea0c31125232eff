/*
 * Opens Settings after the sound was declined, so the sound starts off. Select toggles the item
 * under the cursor, right sets it and left clears it. The music player starts or closes with the
 * sound flag, while the second item's flag, soundEnabled, changes on its own.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Sound and Vibration, toggled by select and set by left and right. */
public class SettingsTest extends GameRun
{
  @Test
  public void soundAndVibrationAreToggledOrSetAndTheMusicFollowsTheSound()
  {
    toMainMenu();
    choose(SETTINGS);
    assertArrayEquals(new int[] { SOUND, VIBRATION }, game.menuItems);
    assertFalse(CatGameCanvas.soundOn);

    press(FIRE);
    assertTrue(CatGameCanvas.soundOn);
    assertEquals("the music plays", Player.STARTED, SoundPlayer.player.current.getState());
    press(LEFT);
    assertFalse(CatGameCanvas.soundOn);
    // Turning the sound off closes the player and clears current rather than pausing it.
    assertNull("the music stops", SoundPlayer.player.current);
    press(RIGHT);
    assertTrue(CatGameCanvas.soundOn);
    assertEquals(Player.STARTED, SoundPlayer.player.current.getState());

    press(DOWN);
    assertTrue(CatGameCanvas.soundEnabled);
    press(FIRE);
    assertFalse(CatGameCanvas.soundEnabled);
    press(RIGHT);
    assertTrue(CatGameCanvas.soundEnabled);
    press(LEFT);
    assertFalse(CatGameCanvas.soundEnabled);
    assertTrue("the sound stays as it was", CatGameCanvas.soundOn);

    // Back from Settings keeps the cursor on Settings in the root list.
    press(RIGHT_SOFT);
    assertEquals(0, game.menuId);
    assertEquals(SETTINGS, game.menuItems[game.cursorIndex]);
  }
}
