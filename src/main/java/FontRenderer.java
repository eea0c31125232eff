import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text in one colour with the phone's own font. The marks '\u009a' (scroll up),
 * '\u009b' (scroll down) and '\u009c' (delete) have no glyph there and are drawn as '^', 'v' and
 * '<'.
 */
public final class FontRenderer
{
  Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

  private static char glyph(char c)
  {
    switch (c)
    {
    case '\u009a':
      return '^';
    case '\u009b':
      return 'v';
    case '\u009c':
      return '<';
    }
    return c;
  }

  int getHeight()
  {
    return font.getHeight();
  }

  int charWidth(char c)
  {
    return font.charWidth(glyph(c));
  }

  int stringWidth(String text)
  {
    return font.stringWidth(text);
  }

  void drawString(Graphics g, String text, int x, int y, int anchor)
  {
    g.setFont(font);
    g.setColor(0);
    g.drawString(text, x, y, anchor);
  }

  // (x, y) is the glyph's bottom-left corner.
  void drawChar(Graphics g, char c, int x, int y)
  {
    g.setFont(font);
    g.setColor(0);
    g.drawChar(glyph(c), x, y, Graphics.BOTTOM | Graphics.LEFT);
  }
}
