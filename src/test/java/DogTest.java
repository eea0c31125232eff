import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** The dog in a round: it walks in at ground level, grabs the cat, throws it and takes energy. */
public class DogTest extends GameRun
{
  @Test
  public void theDogGrabsTheCatWithASoundAndThrowsIt()
  {
    start();
    answerSoundQuestion(LEFT_SOFT);
    startLevel(0);
    calm();
    game.nextAttackDelay = 0;
    // A cat in the left half brings the dog in from the right.
    hold(LEFT, "the cat in the left half", () -> game.catX < game.screenWidth / 2 - 10);
    waitFor("the dog", 15, () -> game.enemyActive);
    assertEquals(game.groundY + 2, game.enemyY);
    assertTrue("it walks in from the right", game.enemyX > game.screenWidth);
    Player[] before = { null };
    waitFor("the dog holding the cat", 20, () -> {
      if (game.enemyState == 10 || game.enemyState == 12) return true;
      before[0] = SoundPlayer.player.current;
      return false;
    });
    waitFor("a sound for the grab", () -> SoundPlayer.player.current != null && SoundPlayer.player.current != before[0]);
    assertFalse(game.catVisible);
    int energy = game.energy;
    waitFor("the cat thrown", () -> game.throwCount == 1);
    assertTrue(game.catVisible);
    assertTrue("a thrown object flies", game.attackActive);
    assertTrue("5 and more: " + (energy - game.energy), energy - game.energy >= 6);
  }
}
