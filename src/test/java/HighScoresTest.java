/*
 * Checks the empty table and its scrolling, then wins a round at 61 and enters a one-letter name.
 * It exits and restarts on the same in-memory record stores, and finds the name and score still at
 * the top. The fixed button presses rely on the order of screens after a round: picture, totals,
 * name entry, table.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The table of 10, scrolled, and kept in the record store "score" across runs. */
public class HighScoresTest extends GameRun
{
  @Test
  public void anEnteredNameStandsInTheTableAfterTheGameStartsAgain()
  {
    toMainMenu();
    choose(HIGH_SCORES);
    assertEquals(4, game.screenState);
    for (int i = 0; i < 10; i++) {
      assertEquals("<------>", game.scoreNames[i]);
      assertEquals(0, game.highScores[i]);
    }
    assertTrue(game.visibleRows < 10);
    // Twelve presses are more than the ten rows need, so this also checks that scrolling stops at
    // the last full page.
    for (int i = 0; i < 12; i++) press(DOWN);
    assertEquals("scrolled to the last row", 10 - game.visibleRows, game.scrollOffset);
    press(UP);
    assertEquals(9 - game.visibleRows, game.scrollOffset);
    press(RIGHT_SOFT);
    assertEquals(0, game.screenState);

    startLevel(0);
    endRound(61);
    // The first select leaves the won picture and the second leaves the totals, which opens name
    // entry.
    press(FIRE);
    press(FIRE);
    typeLetter(1, 2);
    // The first right soft key accepts the name and shows the table; the second leaves the table
    // for the main menu.
    press(RIGHT_SOFT);
    press(RIGHT_SOFT);
    assertEquals("back to the main menu", 0, game.screenState);
    assertEquals(0, game.menuId);
    choose(EXIT);
    choose(YES);

    restart();
    answerSoundQuestion(RIGHT_SOFT);
    choose(HIGH_SCORES);
    // trim drops the padding the table adds around a short name.
    assertEquals("\u0418", game.scoreNames[0].trim());
    assertEquals(61, game.highScores[0]);
    assertEquals("<------>", game.scoreNames[1]);
  }
}
