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

  private static char glyph(char paramChar)
  {
    switch (paramChar)
    {
    case '\u009a':
      return '^';
    case '\u009b':
      return 'v';
    case '\u009c':
      return '<';
    }
    return paramChar;
  }

  int getHeight()
  {
    return font.getHeight();
  }

  int charWidth(char paramChar)
  {
    return font.charWidth(glyph(paramChar));
  }

  int stringWidth(String paramString)
  {
    return font.stringWidth(paramString);
  }

  void drawString(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    paramGraphics.setFont(font);
    paramGraphics.setColor(0);
    paramGraphics.drawString(paramString, paramInt1, paramInt2, paramInt3);
  }

  // (x, y) is the glyph's bottom-left corner.
  void drawChar(Graphics paramGraphics, char paramChar, int paramInt1, int paramInt2)
  {
    paramGraphics.setFont(font);
    paramGraphics.setColor(0);
    paramGraphics.drawChar(glyph(paramChar), paramInt1, paramInt2, Graphics.BOTTOM | Graphics.LEFT);
  }
}
