import static org.junit.Assert.*;

import org.junit.Test;

/** A round played with the keys, from the first steps to the lost picture. */
public class RoundTest extends GameRun
{
  @Test
  public void walkJumpClimbCatchGetHitAndRunOutOfEnergy()
  {
    toMainMenu();
    startLevel(0);
    // No hazard falls (and the dog stays away) until the hazard step: one could end the round early.
    int difficulty = game.difficulty;
    calm();
    int x = game.catX;
    hold(LEFT, "the cat walking to the ledge", () -> game.catX < game.ledgeX + game.ledgeWidth / 2);
    assertTrue(game.catX < x);

    press(UP);
    waitFor("the cat in the air", () -> game.catY < game.groundY - 50);
    waitFor("the cat back on the ground", () -> game.catState == 4 && game.catY == game.groundY);
    press(DOWN);
    waitFor("the cat on the ledge", () -> game.catState == 18);
    assertEquals(game.ledgeY - 2, game.catY);
    press(DOWN);
    waitFor("the cat down again", () -> game.catState == 4 && game.catY == game.groundY);

    // Chases the toys that come down until it catches one.
    waitFor("a caught toy", 60, () -> {
      steerUnderAToy();
      return game.catchCount > 0;
    });
    steer(0);
    assertEquals(1, game.catchCount);
    assertTrue("1, 2, 3 or 5 points: " + game.score, "1235".indexOf("" + game.score) >= 0 && game.score > 0);
    // A cat where the toys rise catches each one on its way up: it walks away before it waits for a miss.
    int rise = game.decoyX + 7;
    waitFor("the cat away from the decoy", () -> {
      steer(Math.abs(game.catX - rise) > game.screenWidth / 4 ? 0 : rise < game.screenWidth / 2 ? RIGHT : LEFT);
      return held == 0;
    });
    waitFor("a missed toy", 60, () -> game.missCount > 0);

    int energy = game.energy, hits = game.hitCount;
    game.difficulty = difficulty;
    waitFor("a hazard hitting the cat", 60, () -> game.hitCount > hits);
    assertTrue("the cat reacts: " + game.catState, game.catState >= 20 && game.catState <= 30 || !game.playing);
    waitFor("the hit's cost", () -> game.energy < energy);

    endRound(game.score);
    assertFalse(game.roundWon);
    assertNotNull("the lost picture", game.lostImage);
    assertArrayEquals(new int[] { game.catchCount, game.hitCount, game.throwCount, game.missCount, game.score }, game.menuScores);
  }

  static int held;

  /** Walks away from a hazard above the cat, or else towards the lowest toy on its way down. */
  static void steerUnderAToy()
  {
    int target = -1, y = -100;
    for (int i = 0; i < game.enemyCount; i++) {
      int[] o = game.enemyData[i];
      if (game.enemyAlive[i] && o[0] > 50 && Math.abs(o[2] - game.catX) < 30) {
        steer(o[2] > game.catX || game.catX > game.screenWidth - 30 ? LEFT : RIGHT);
        return;
      }
      if (game.enemyAlive[i] && o[0] <= 50 && o[4] > 0 && o[3] > y) {
        target = o[2];
        y = o[3];
      }
    }
    steer(target < 0 || Math.abs(target - game.catX) < 6 ? 0 : target > game.catX ? RIGHT : LEFT);
  }

  static void steer(int key)
  {
    // A key let go just before the next is pressed can take that one's hold with it: press again.
    if (key == held && (key == 0 || game.keyAction != 0)) return;
    if (held != 0) game.keyReleased(held);
    if (key != 0) game.keyPressed(key);
    held = key;
  }
}
