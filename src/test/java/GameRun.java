import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, presses keys through the canvas and waits on
 * its fields. Each test class gets a JVM of its own (see the pom), as the game keeps static state.
 */
abstract class GameRun
{
  // MicroEmulator's default device.
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, POUND = 35;
  // Items, as string ids.
  static final int NEW_GAME = 1, CONTINUE = 2, WEBSITE = 4, SETTINGS = 5, HIGH_SCORES = 6, HELP = 7, ABOUT = 8, EXIT = 9,
    YES = 10, NO = 11, LEVEL_1 = 12, SOUND = 15, VIBRATION = 16, MAIN_MENU = 0;

  static CatGameCanvas game;

  static void start(String... options)
  {
    List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "GameMidlet"));
    args.addAll(Arrays.asList(options));
    Headless.main(args.toArray(new String[0]));
    waitFor("the MIDlet to start", () -> GameMidlet.canvas != null);
    game = GameMidlet.canvas;
  }

  /** Waits for the intro picture and presses the first key, which loads the data. */
  static void firstKey(int key)
  {
    waitFor("the intro picture", () -> game.inIntro && game.introImage != null);
    // The game clears the keys once, just after it shows the picture: a key caught by that is
    // pressed again.
    for (int i = 0; i < 3 && game.strings == null; i++) press(key);
    waitFor("the sound question", () -> game.titleScreen && game.strings != null);
  }

  /** From the intro picture: the first key loads the data, then the sound question is answered. */
  static void answerSoundQuestion(int key)
  {
    firstKey(FIRE);
    press(key);
  }

  static void toMainMenu(String... options)
  {
    start(options);
    answerSoundQuestion(RIGHT_SOFT);
  }

  /** After the game has ended: the host starts the MIDlet again, on the same record stores. */
  static void restart()
  {
    waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
    CatGameCanvas old = game;
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    waitFor("the MIDlet to start again", () -> GameMidlet.canvas != old);
    game = GameMidlet.canvas;
  }

  static void waitFor(String what, BooleanSupplier condition)
  {
    waitFor(what, 20, condition);
  }

  static void waitFor(String what, int seconds, BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      sleep(10);
    }
  }

  static void sleep(long millis)
  {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** One press and release, waited on until the game has handled it. */
  static void press(int keyCode)
  {
    game.keyPressed(keyCode);
    game.keyReleased(keyCode);
    waitFor("key " + keyCode + " to be handled", () -> game.keyAction == 0 && !game.keyReleasedFlag);
  }

  /** Holds a key down until the condition holds. */
  static void hold(int keyCode, String what, BooleanSupplier condition)
  {
    game.keyPressed(keyCode);
    try {
      waitFor(what, condition);
    } finally {
      game.keyReleased(keyCode);
    }
  }

  /** Moves the cursor of the list on screen to the item and selects it. */
  static void choose(int item)
  {
    int at = game.menuItems.length - 1;
    while (at >= 0 && game.menuItems[at] != item) at--;
    assertTrue("item " + item + " in " + Arrays.toString(game.menuItems), at >= 0);
    while (game.cursorIndex != at) press(DOWN);
    press(FIRE);
  }

  /** From the main menu: New game, the level, yes; waits for the round to start. */
  static void startLevel(int level)
  {
    choose(NEW_GAME);
    choose(LEVEL_1 + level);
    choose(YES);
    waitFor("the round to start", () -> game.playing && !game.loading);
  }

  /**
   * Puts an object of the given type at (x, y), moving step px a tick, into a free slot or, with
   * none free, the last one.
   */
  static void drop(int type, int x, int y, int step)
  {
    int i = 0;
    while (i < game.enemyCount - 1 && game.enemyAlive[i]) i++;
    game.enemyData[i] = new int[] { type, game.stateFrames[type], x, y, step };
    game.enemyLanded[i] = false;
    game.enemyOnCat[i] = false;
    game.enemyAlive[i] = true;
  }

  /**
   * Arranges a quiet scene for a test of one rule: no hazard falls any more (difficulty 999 leaves
   * them no chance), the objects in the air are taken away and the dog stays away for a while.
   */
  static void calm()
  {
    game.difficulty = 999;
    game.nextAttackDelay = 60000;
    Arrays.fill(game.enemyAlive, false);
  }

  /** Arranges the round's end at the given score: the clock takes the last energy. */
  static void endRound(int score)
  {
    game.score = score;
    game.energy = 1;
    waitForRoundEnd();
  }

  /** Waits for the round's end and its won or lost picture. */
  static void waitForRoundEnd()
  {
    waitFor("the round to end", () -> !game.playing && (game.lostImage != null || game.wonImage != null));
  }

  /** Moves on the name grid towards (row, column), as far as it goes, and picks that letter. */
  static void typeLetter(int row, int column)
  {
    for (int i = 0; i < 12; i++) {
      int r = game.menuRow, c = game.menuColumn;
      if (r != row) press(r > row ? UP : DOWN); else if (c != column) press(c > column ? LEFT : RIGHT); else break;
      if (r == game.menuRow && c == game.menuColumn) break;
    }
    press(FIRE);
  }

  /** Waits for the next energy tick, so that the next 2 s bring no other. */
  static void afterEnergyTick()
  {
    int energy = game.energy;
    waitFor("an energy tick", () -> game.energy != energy);
  }
}
