/*
 * Starts on a 128 x 160 screen, small enough that Help runs longer than a page while About fills
 * exactly one page. It checks that every wrapped line fits the screen and that Help scrolls to its
 * last page. It also paints About into an off-screen image to see that the first line is drawn.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Help and About, wrapped to the screen and scrolled, on a 128 x 160 phone. */
public class TextPagesTest extends GameRun
{
  @Test
  public void helpAndAboutWrapWithinTheScreenAndHelpScrolls()
  {
    toMainMenu("--resizableDevice", "128", "160");
    choose(HELP);
    assertEquals(3, game.screenState);
    assertWrapped();
    assertTrue("help is longer than a page", game.helpLines.length > game.visibleRows);
    assertTrue(game.scrollable);
    // One press per line is more than needed; scrolling stops at length minus visibleRows.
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
    // Here About is exactly a page: it does not scroll, and its text is drawn.
    assertEquals(game.visibleRows, game.helpLines.length);
    assertFalse(game.scrollable);
    // paint is called directly with an image's Graphics, so the test reads the drawn pixels
    // without the emulator's display.
    Image screen = Image.createImage(game.screenWidth, game.screenHeight);
    game.paint(screen.getGraphics());
    int[] firstLine = new int[game.screenWidth * game.lineHeight];
    screen.getRGB(firstLine, 0, game.screenWidth, 0, game.lineHeight, game.screenWidth, game.lineHeight);
    // The text is drawn in colour 0, so a pixel whose RGB bits are all zero, with alpha masked
    // off, within the first lineHeight rows shows the text was drawn.
    assertTrue("the first line is drawn", Arrays.stream(firstLine).anyMatch(p -> (p & 0xFFFFFF) == 0));
    press(FIRE);
    assertEquals(0, game.screenState);
  }

  static void assertWrapped()
  {
    // The usable width leaves one sideMargin on each side.
    int width = game.screenWidth - 2 * game.sideMargin, text = 0;
    for (String line : game.helpLines) {
      assertTrue("too wide: " + line, game.textRenderer.stringWidth(line) <= width);
      assertFalse(line.indexOf('\r') >= 0 || line.indexOf('\n') >= 0);
      text += line.length();
    }
    // At least two lines and some text make sure an empty or unwrapped page cannot pass.
    assertTrue(game.helpLines.length > 1 && text > 0);
  }
}
