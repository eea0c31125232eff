/*
 * Walks the exit question from the main menu with the GameRun helpers. No returns to the root list
 * with the cursor still on Exit, and yes ends the MIDlet. Because GameRun starts the emulator with
 * an in-memory record store, the "game" store can still be opened after the MIDlet has ended.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks yes or no; no goes back, yes saves the game, releases the sound and ends. */
public class ExitTest extends GameRun
{
  @Test
  public void noGoesBackAndYesSavesReleasesTheSoundAndEnds() throws Exception
  {
    start();
    answerSoundQuestion(LEFT_SOFT);
    assertNotNull(SoundPlayer.player);
    choose(EXIT);
    assertArrayEquals(new int[] { YES, NO }, game.menuItems);
    choose(NO);
    assertEquals(0, game.menuId);
    assertEquals(EXIT, game.menuItems[game.cursorIndex]);

    choose(EXIT);
    choose(YES);
    waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
    assertFalse(game.running);
    assertNull("the sound is released", SoundPlayer.player);
    RecordStore saved = RecordStore.openRecordStore("game", false);
    assertEquals(1, saved.getNumRecords());
    // The saved record takes 256 bytes plus 20 for each object slot.
    assertEquals(256 + 20 * game.enemyCount, saved.getRecordSize(1));
  }
}
