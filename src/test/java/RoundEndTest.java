/*
 * Plays the second level and ends it at 60, which meets the starting goal of 60, so the round is
 * won. It passes the totals to name entry, where the goal has already risen to 70, builds a name
 * with the grid's limit and delete mark, and checks that select on the table replays the same
 * level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A won round's totals, name entry for a high score, the goal raised, the table, and again. */
public class RoundEndTest extends GameRun
{
  @Test
  public void totalsThenNameEntryThenTheTableWhereSelectPlaysAgain()
  {
    toMainMenu();
    startLevel(1);
    endRound(60);
    assertTrue(game.roundWon);
    assertNotNull("the won picture", game.wonImage);

    press(FIRE);
    assertEquals("the totals", 2, game.screenState);
    assertEquals(60, game.menuScores[4]);
    press(FIRE);
    assertEquals("name entry", 5, game.screenState);
    assertEquals(70, game.targetScore);

    press(RIGHT_SOFT);
    assertEquals("an empty name is refused", 5, game.screenState);
    // Nine picks along row 0, at columns 0 to 5 and then 0 to 2; the ninth is refused once eight
    // letters are held.
    for (int i = 0; i < 9; i++) typeLetter(0, i % 6);
    assertEquals("at most 8 letters", 8, game.nameLength);
    // Row 5 ends at column 3, so moving towards column 5 stops on the delete mark, and picking it
    // takes eight letters to seven.
    typeLetter(5, 5);
    assertEquals("the last row stops at the delete mark", 3, game.menuColumn);
    assertEquals(7, game.nameLength);
    press(RIGHT_SOFT);

    assertEquals("the table", 4, game.screenState);
    // The name kept is the first seven picks, columns 0 to 5 and then 0; the eighth pick was
    // deleted.
    assertEquals("\u0410\u0411\u0412\u0413\u0414\u0415\u0410", game.scoreNames[0].trim());
    assertEquals(60, game.highScores[0]);
    assertEquals("<------>", game.scoreNames[1]);
    press(FIRE);
    waitFor("the same level again", () -> game.playing && !game.inMenu);
    assertEquals(1, game.levelIndex);
    assertEquals(0, game.score);
    assertEquals(100, game.energy);
    assertEquals(70, game.targetScore);
  }
}
