/*
 * Drops each toy kind onto the cat in level one to check points and sparkles, then drops one away
 * from it to check a miss.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The catch rules in a round: points by type, sparkles for the big ones, and missed toys. */
public class ToyRulesTest extends GameRun
{
  @Test
  public void eachKindOfToyScoresItsPointsAndMissedOnesCount()
  {
    toMainMenu();
    startLevel(1);
    calm();
    // Pairs of toy kind and points; sparkles are expected only above one point.
    int[][] kinds = { { 40, 1 }, { 38, 2 }, { 42, 3 }, { 46, 5 } };
    for (int[] kind : kinds) {
      int score = game.score, caught = game.catchCount;
      drop(kind[0], game.catX, game.catY - 10, 5);
      waitFor("toy " + kind[0] + " caught", () -> game.catchCount > caught);
      assertEquals("points of toy " + kind[0], kind[1], game.score - score);
      assertEquals("sparkles for toy " + kind[0], kind[1] > 1, game.effectActive);
    }
    int missed = game.missCount;
    // Picks the side away from the cat so the toy falls uncaught.
    drop(44, game.catX > 88 ? 20 : 150, game.screenHeight - 8, 5);
    waitFor("a toy missed", () -> game.missCount == missed + 1);
    assertEquals(4, game.catchCount);
  }
}
