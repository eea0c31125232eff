import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: Help and About, wrapped to the screen and scrolled. */
public class TextPagesTest extends GameRun
{
  @Test
  public void helpAndAboutWrapWithinTheScreenAndHelpScrolls()
  {
    toMainMenu();
    choose(HELP);
    assertEquals(3, game.screenState);
    assertWrapped();
    assertTrue("help is longer than a page", game.helpLines.length > game.visibleRows);
    assertTrue(game.scrollable);
    for (int i = 0; i < game.helpLines.length; i++) press(DOWN);
    assertEquals("scrolled to the end", game.helpLines.length - game.visibleRows, game.scrollOffset);
    press(UP);
    assertEquals(game.helpLines.length - game.visibleRows - 1, game.scrollOffset);
    press(RIGHT_SOFT);
    assertEquals(0, game.screenState);
    assertEquals(HELP, game.menuItems[game.cursorIndex]);

    choose(ABOUT);
    assertEquals(3, game.screenState);
    assertWrapped();
    assertTrue(game.helpLines[0].startsWith("Cat"));
    press(FIRE);
    assertEquals(0, game.screenState);
  }

  static void assertWrapped()
  {
    int width = game.screenWidth - 2 * game.sideMargin, text = 0;
    for (String line : game.helpLines) {
      assertTrue("too wide: " + line, game.textRenderer.stringWidth(line) <= width);
      assertFalse(line.indexOf('\r') >= 0 || line.indexOf('\n') >= 0);
      text += line.length();
    }
    assertTrue(game.helpLines.length > 1 && text > 0);
  }
}
