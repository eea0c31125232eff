/*
 * Plays the third level, makes a catch worth 5 and exits through the pause list and the main menu,
 * which saves the round. After a restart on the same in-memory stores, the first menu holds
 * Continue, and Continue brings back the level, score and energy.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The round is saved when the game exits, and the next start's first menu offers Continue. */
public class SavedGameTest extends GameRun
{
  @Test
  public void continueInTheFirstMenuAfterAStartResumesTheSavedRound()
  {
    toMainMenu();
    startLevel(2);
    calm();
    drop(46, game.catX, game.catY - 10, 5);
    waitFor("a caught toy", () -> game.score == 5);
    press(RIGHT_SOFT);
    // The energy is read while paused, so the clock cannot change it before the save.
    int energy = game.energy;
    choose(MAIN_MENU);
    choose(EXIT);
    choose(YES);

    restart();
    answerSoundQuestion(RIGHT_SOFT);
    assertTrue(game.saveLoaded);
    assertArrayEquals(new int[] { NEW_GAME, CONTINUE, SETTINGS, HIGH_SCORES, HELP, ABOUT, EXIT }, game.menuItems);
    choose(CONTINUE);
    waitFor("the saved round", () -> game.playing && game.inGame);
    assertEquals(2, game.levelIndex);
    assertEquals(5, game.score);
    assertEquals(energy, game.energy);
  }
}
