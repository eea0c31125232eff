/*
 * Starts the game with a JAD setting MIDlet-Info-URL, then chooses the website item and waits for
 * the address in an emulator message and for the MIDlet to end.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** With MIDlet-Info-URL among the suite's attributes, the website item opens the address. */
public class WebsiteTest extends GameRun
{
  @Test
  public void theWebsiteItemAsksThePlatformToOpenTheAddressAndEnds() throws Exception
  {
    File jad = File.createTempFile("cat", ".jad");
    jad.deleteOnExit();
    Files.write(jad.toPath(), "MIDlet-Info-URL: http://localhost/cat\n".getBytes("UTF-8"));
    Vector<String> messages = new Vector<>();
    // Gathers every emulator message text so the wait below can search them for the address.
    Message.addListener((level, title, text, error) -> messages.add(text));

    toMainMenu("--propertiesjad", jad.getPath());
    // WEBSITE is expected second, after NEW_GAME.
    assertArrayEquals(new int[] { NEW_GAME, WEBSITE, SETTINGS, HIGH_SCORES, HELP, ABOUT, EXIT }, game.menuItems);
    choose(WEBSITE);
    waitFor("the request to open the address", () -> messages.toString().contains("http://localhost/cat"));
    waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
  }
}
