/*
 * Runs New game, a level and yes three times, once for each level index 0 to 2, and checks the
 * round's starting state. It leaves each round through the pause list's main-menu item, so every
 * loop starts from the same root list.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Each of the three levels loads and starts. */
public class NewGameTest extends GameRun
{
  @Test
  public void eachLevelLoadsAndStarts()
  {
    toMainMenu();
    for (int level = 0; level < 3; level++) {
      choose(NEW_GAME);
      assertArrayEquals(new int[] { 12, 13, 14 }, game.menuItems);
      choose(LEVEL_1 + level);
      assertArrayEquals("a yes/no confirmation", new int[] { YES, NO }, game.menuItems);
      assertEquals(LEVEL_1 + level, game.menuId);
      choose(YES);
      // Only playing is awaited here, yet loading must already have reached 100 by then.
      waitFor("the round to start", () -> game.playing);
      assertEquals(100, game.loadProgress);
      assertEquals(level, game.levelIndex);
      // Each start picks one of two variants of the level.
      assertTrue(game.levelVariant == 0 || game.levelVariant == 1);
      assertNotNull("the scene", game.offscreenImage);
      assertNotNull(game.spriteImages[0]);
      assertNotNull(game.spriteImages[6]);
      assertEquals(100, game.energy);
      assertEquals(60, game.targetScore);
      assertEquals(0, game.score);
      assertEquals(game.groundY, game.catY);

      // The right soft key during play opens the pause list, which holds the main-menu item.
      press(RIGHT_SOFT);
      choose(MAIN_MENU);
      assertEquals(0, game.screenState);
    }
  }
}
