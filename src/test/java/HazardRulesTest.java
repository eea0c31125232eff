import static org.junit.Assert.*;

import org.junit.Test;

/** The hazard rules in a round: what each kind costs and how the cat reacts. */
public class HazardRulesTest extends GameRun
{
  @Test
  public void eachKindOfHazardCostsItsEnergyAndTheLastOneEndsTheRound()
  {
    toMainMenu();
    startLevel(0);
    calm();
    // type, energy it costs, the cat's reaction
    int[][] kinds = { { 52, 4, 26 }, { 54, 1, 20 }, { 58, 2, 24 } };
    for (int[] kind : kinds) {
      waitFor("the cat at rest", () -> game.catState == 4);
      afterEnergyTick();
      int energy = game.energy, hits = game.hitCount;
      drop(kind[0], game.catX, game.catY - 25, 10);
      waitFor("hazard " + kind[0] + " hitting", () -> game.hitCount > hits);
      assertEquals("energy hazard " + kind[0] + " costs", kind[1], energy - game.energy);
      assertEquals(kind[2], game.catState);
    }
    waitFor("the cat at rest", () -> game.catState == 4);
    drop(56, game.catX, game.groundY - 5, 10);
    waitFor("the cat shaken", () -> game.catState == 30);
    waitForRoundEnd();
    assertEquals(0, game.energy);
    assertNotNull("the lost picture", game.lostImage);
  }
}
