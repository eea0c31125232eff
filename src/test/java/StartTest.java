import static org.junit.Assert.*;

import org.junit.Test;

/** Splash, intro picture, and the first key loads the data and asks the sound question. */
public class StartTest extends GameRun
{
  @Test
  public void splashThenIntroThenTheFirstKeyLoadsTheDataAndAsksAboutSound()
  {
    start();
    waitFor("the splash picture", () -> game.splashImage != null);
    assertTrue(game.inSplash);
    assertEquals(176, game.screenWidth);
    assertEquals(220, game.screenHeight);
    assertNull(game.strings);
    firstKey(UP);
    assertFalse(game.inIntro);
    assertEquals(32, game.strings.length);
    assertEquals("New game", game.strings[NEW_GAME]);
    assertTrue(game.titleScreen);
    assertTrue(game.inMenu);
  }
}
