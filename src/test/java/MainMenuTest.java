/*
 * Answers the sound question with '#', which leaves the sound off without creating a sound player.
 * It then moves the cursor over a six-item list that is taller than the screen, and opens and
 * closes the exit question with the right soft key at the root.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu, its cursor and scrolling, and back at the root. */
public class MainMenuTest extends GameRun
{
  @Test
  public void cursorWrapsListScrollsAndBackAsksToExit()
  {
    start();
    answerSoundQuestion(POUND);
    assertFalse("'#' leaves the sound off", CatGameCanvas.soundOn);
    assertNull(SoundPlayer.player);
    assertArrayEquals(new int[] { NEW_GAME, SETTINGS, HIGH_SCORES, HELP, ABOUT, EXIT }, game.menuItems);
    assertTrue("the list does not fit", game.visibleItemCount < game.menuItems.length);

    press(UP);
    assertEquals("up from the top wraps to the bottom", 5, game.cursorIndex);
    // The window's top follows the cursor: with four visible rows, cursor 5 puts the top at 6 - 4
    // = 2.
    assertEquals("the list scrolls to show it", 6 - game.visibleItemCount, game.menuTopIndex);
    press(DOWN);
    assertEquals(0, game.cursorIndex);
    assertEquals(0, game.menuTopIndex);
    // After visibleItemCount presses the cursor sits one row below the first window, so the window
    // moves down by exactly one.
    for (int i = 1; i <= game.visibleItemCount; i++) press(DOWN);
    assertEquals(game.visibleItemCount, game.cursorIndex);
    assertEquals(1, game.menuTopIndex);

    press(RIGHT_SOFT);
    assertEquals(EXIT, game.menuId);
    assertArrayEquals(new int[] { YES, NO }, game.menuItems);
    assertEquals("the cursor rests on no", 1, game.cursorIndex);
    // The right soft key in the exit question acts as no and puts the cursor back where it was.
    press(RIGHT_SOFT);
    assertEquals(0, game.menuId);
    assertEquals(game.visibleItemCount, game.cursorIndex);
  }
}
