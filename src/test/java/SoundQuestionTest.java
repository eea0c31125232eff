import static org.junit.Assert.*;

import org.junit.Test;

/** Yes turns the sound on and starts the music, then the main menu opens. */
public class SoundQuestionTest extends GameRun
{
  @Test
  public void yesTurnsTheSoundOnAndStartsTheMusic()
  {
    start();
    answerSoundQuestion(LEFT_SOFT);
    assertFalse(game.titleScreen);
    assertTrue(CatGameCanvas.soundOn);
    assertNotNull("the music plays", SoundPlayer.player.current);
    assertEquals(0, game.screenState);
    assertEquals(0, game.menuId);
    assertArrayEquals(new int[] { NEW_GAME, SETTINGS, HIGH_SCORES, HELP, ABOUT, EXIT }, game.menuItems);
  }
}
