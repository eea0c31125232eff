import static org.junit.Assert.*;

import org.junit.Test;

/** The dog under job 5: it walks in at ground level, grabs the cat, throws it and takes energy. */
public class DogTest extends GameRun
{
  @Test
  public void theDogGrabsTheCatAndThrowsIt()
  {
    toMainMenu();
    startLevel(0);
    calm();
    game.nextAttackDelay = 0;
    waitFor("the dog", 15, () -> game.enemyActive);
    assertEquals(game.groundY + 2, game.enemyY);
    assertTrue("it walks in from the side", game.enemyX < 0 || game.enemyX > game.screenWidth);
    waitFor("the dog holding the cat", 20, () -> game.catAnimType == 10 || game.catAnimType == 12);
    assertFalse(game.catVisible);
    int energy = game.energy;
    waitFor("the cat thrown", () -> game.comboCount == 1);
    assertTrue(game.catVisible);
    assertTrue("a thrown object flies", game.attackActive);
    assertTrue("5 and more: " + (energy - game.energy), energy - game.energy >= 6);
  }
}
