/*
 * Puts the cat on the ledge, where only the clock takes energy, and checks that energy stands
 * still through a pause and just after Continue. It then pauses again with '#', goes to the main
 * menu and comes back through the root list's Continue. This checks that the round's state
 * survives leaving it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Pause, continue without counting the paused time, and the main menu from the pause list. */
public class PauseTest extends GameRun
{
  @Test
  public void pausedTimeDoesNotCountAndContinueTakesTheRoundUpAgain()
  {
    toMainMenu();
    startLevel(0);
    // On the ledge nothing reaches the cat, so only the clock takes energy.
    hold(LEFT, "the cat under the ledge", () -> game.catX < game.ledgeX + game.ledgeWidth / 2);
    press(FIRE);
    waitFor("the cat on the ledge", () -> game.catState == 18);
    // The pause starts just after a tick. If the 2.5 s pause counted, 2.5 + 1 = 3.5 s would pass
    // the 2 s between ticks; uncounted, only about 1 s has passed and no tick comes.
    afterEnergyTick();
    int energy = game.energy;

    press(RIGHT_SOFT);
    assertEquals(1, game.screenState);
    assertFalse(game.playing);
    assertArrayEquals(new int[] { CONTINUE, SOUND, VIBRATION, MAIN_MENU, EXIT }, game.menuItems);
    long pausedAt = System.currentTimeMillis();
    waitFor("2.5 s of pause", () -> System.currentTimeMillis() - pausedAt > 2500);
    assertEquals(energy, game.energy);
    choose(CONTINUE);
    assertTrue(game.playing);
    long resumedAt = System.currentTimeMillis();
    waitFor("1 s of play", () -> System.currentTimeMillis() - resumedAt > 1000);
    assertEquals("the paused time did not count", energy, game.energy);

    press(POUND);
    assertEquals(1, game.screenState);
    int energyAtPause = game.energy, score = game.score;
    choose(MAIN_MENU);
    // Leaving for the main menu ends inGame but keeps the round, so the root list offers Continue.
    assertFalse(game.inGame);
    assertEquals(0, game.screenState);
    choose(CONTINUE);
    waitFor("the round to go on", () -> game.playing && game.inGame);
    assertEquals(18, game.catState);
    assertEquals(energyAtPause, game.energy);
    assertEquals(score, game.score);
    assertNotNull("the scene is drawn again", game.offscreenImage);
  }
}
