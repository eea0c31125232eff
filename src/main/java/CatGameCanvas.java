/*
 * Runs a keypad-phone game on a canvas whose own thread shows a splash, waits on an intro until a
 * key press calls initGame, then repeats a 77 ms frame that passes key actions to menu or game
 * handlers and steps the model. In play the cat catches objects launched from a decoy point while
 * dodging hazards falling from the top and a walker that grabs it; energy drains with time and
 * hits, and the round ends at zero. Sprites are sheet regions listed in frameTable, combined into
 * multi-part frames by animationData, and stateFrames maps each state to its frames. Scores and
 * game state go to record stores in a fixed byte order that reads must mirror.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Key callbacks arrive on the UI thread and only record keyAction and a few flags; every state
 * change runs on gameThread inside run, which polls those fields without any locking.
 */
public final class CatGameCanvas extends GameScreen
  implements Runnable
{
  /**
   * Only sets defaults and sizes arrays; resources wait for initGame, which runs on the first key
   * press after the intro. The thread is created here but begins only when start is called.
   */
  public CatGameCanvas()
  {
    screenWidth = getWidth();
    screenHeight = getHeight();
    running = true;
    playing = false;
    inGame = false;
    inMenu = true;
    assetsLoaded = false;

    hasSaveSlot = false;
    hasUrl = false;


    centerX = (screenWidth >> 1);
    centerY = (screenHeight >> 1);

    keyHandled = true;
    keyReleasedFlag = false;
    keyHeld = false;
    // Repeat delays count 4 ms waits in run; keyPressed zeroes keyRepeatDelay, so this starting
    // value of 7 never governs the first press.
    keyRepeatDelay = 7L;
    firstRepeatDelay = 70L;
    laterRepeatDelay = 20L;
    keyAction = 0;

    catchCount = 0;
    hitCount = 0;
    throwCount = 0;
    missCount = 0;
    // Seven sheet slots, indexed by column 6 of a frameTable row: loadFrames fills slot 4 once,
    // slots 2, 3 and 5 on the first level load, and slots 0, 1 and 6 anew for each level. Slots 0
    // and 6 are swapped for mirrored copies by swapCatSprite and swapEnemySprite.
    spriteImages = new Image[7];

    // Game y values are the base of a sprite, since drawSpriteSet draws parts above y; groundY is
    // the line the cat, walker and landed objects stand on, 8 px above the bottom edge.
    groundY = screenHeight - 8;

    enemyCount = 5;
    // One row per slot: [0] type, which is also its stateFrames state, [1] current animation
    // frame, [2] x, [3] y and [4] signed vertical step per tick. The three boolean arrays flag
    // whether the slot is in use, holding the cat, or landed.
    enemyData = new int[enemyCount][5];
    enemyAlive = new boolean[enemyCount];
    enemyOnCat = new boolean[enemyCount];
    enemyLanded = new boolean[enemyCount];
    // renderBackground replaces this with 6 or 9 once the cat's frame size is known.
    moveSpeed = 6;
    roundWon = false;
    flipDirection = 0;
    // Pixels per tick for the walker: enemySpeed while walking in state 32, enemySpeedB while
    // closing in on the cat in state 36.
    enemySpeed = 4;

    enemySpeedB = 6;

    scoresFromMenu = true;
    // Eight characters, matching the eight chars per name that writeString stores.
    nameBuffer = new char[8];
    nameLength = 0;
    scoreNames = new String[10];
    highScores = new int[10];
    // Three levels of eight offsets from the screen centre each, as x,y pairs for the button,
    // ledge, third image and decoy point; filled by loadSpawnPositions and read from levelIndex <<
    // 3 in renderBackground.
    spawnPositions = new short[24];
    inSplash = true;
    inIntro = false;
    showArrow = true;
    arrowBobAmount = 3;
    arrowBobUp = true;
    loading = false;
    loadProgress = 0;


    siteUrl=null;

    urlPrefix=null;

    // Replaced by screenHeight / 40 in initGame; launched objects rise one step per tick and
    // hazards fall two.
    enemyStep = 6;
    // resetGame recomputes this from targetScore. Code compares randomInt(1000) against it, so a
    // lower value makes those random events more frequent.
    difficulty = 700;
    screenState = 0;
    saveLoaded = false;
    titleScreen = true;
    scrollable = false;
    scrollOffset = 0;
    visibleRows = 0;
    scrollbarHeight = 0;
    minBarHeight = 2;
    iconGap = 3;

    cursorIndex = 0;
    // A four-deep stack of menu id, top row and cursor, pushed when a submenu opens and popped by
    // handleBack; stackDepth is the next free slot.
    savedMenuCursors = new int[4];
    menuTopIndex = 0;
    savedMenuTops = new int[4];
    menuId = 0;
    savedMenuIds = new int[4];
    stackDepth = 0;
    visibleItemCount = 0;
    listSpan = 0;
    titleHeight = 0;
    wobbleDirection = -1;
    wobbleTimer = 0;
    // frameTable ids of the icons drawn beside the five totals on the end-of-round screen, in
    // menuScores order.
    iconSpriteIds = new int[] { 103, 102, 104, 100, 101 };
    menuScores = new int[5];
    alphabetGrid = new char[][] {
      { '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415' },
      { '\u0416', '\u0417', '\u0418', '\u0419', '\u041a', '\u041b' },
      { '\u041c', '\u041d', '\u041e', '\u041f', '\u0420', '\u0421' },
      { '\u0422', '\u0423', '\u0424', '\u0425', '\u0426', '\u0427' },
      { '\u0428', '\u0429', '\u042c', '\u042b', '\u042a', '\u042d' },
      { '\u042e', '\u042f', '-', '\u009c', ' ', ' ' } };
    menuRow = 0;
    menuColumn = 0;
    scrollPixelOffset = 0;
    arrowOffset = 0;
    bgColor = 16545140;
    gameThread = new Thread(this);
  }

  /**
   * Called once per game tick from run. Energy falls by 1 each time more than 2000 ms have passed
   * since the last tick mark, so 100 energy lasts at least 200 s without hits; other code
   * subtracts more on hits. At zero or below the round ends here: all activity stops, the totals
   * are copied for the end screen, game images are released and the won or lost picture for this
   * level is loaded.
   */
  private void updateTimer()
  {
    long l = System.currentTimeMillis();
    if (l - energyTickTime > 2000L)
    {
      energy -= 1;
      energyTickTime = l;
    }
    if (energy <= 0)
    {
      playing = false;
      catVisible = false;
      gameRunning = false;
      enemyActive = false;
      // With no walker active, updateEnemies waits 6000 + this value in ms, so 65535 holds off any
      // new walker for over a minute.
      nextAttackDelay = 65535;
      for (int i = 0; i < enemyAlive.length; i++) {
        enemyAlive[i] = false;
      }
      // Order matches totalLabels and iconSpriteIds, which paintMenu uses to draw the five totals.
      menuScores[0] = catchCount;
      menuScores[1] = hitCount;
      menuScores[2] = throwCount;
      menuScores[3] = missCount;
      menuScores[4] = score;
      clearGameImages();
      // Reaching targetScore wins the round; paint shows wonImage or lostImage, or a plain colour
      // if the load failed, while playing is false and energy is not positive.
      if (score >= targetScore)
      {
        roundWon = true;
        try
        {
          wonImage = ImageLoader.loadImage("/d" + levelIndex + ".png");
        }
        catch (Exception e) {
        }
        playSound(5);
      }
      else
      {
        roundWon = false;
        try
        {
          lostImage = ImageLoader.loadImage("/n" + levelIndex + ".png");
        }
        catch (Exception e) {
        }
        playSound(6);
      }
    }
  }

  /**
   * Sizes the text page with one line of margin at top and bottom. Example: screenHeight 160 and
   * lineHeight 12 give visibleRows 11 and listHeight 133; with lineCount 30 the thumb is 133 × 11
   * / 30 = 48 px, and never below minBarHeight. When all lines fit, the thumb fills the track and
   * scrolling is off.
   */
  private void updateScrollbar()
  {
    visibleRows = (screenHeight - lineHeight * 2) / lineHeight;
    listHeight = screenHeight - lineHeight * 2 - 3;
    if (lineCount - visibleRows > 0)
    {
      scrollbarHeight = (listHeight * visibleRows / lineCount);
      if (scrollbarHeight < minBarHeight) scrollbarHeight = minBarHeight;
      scrollable = true;
    }
    else
    {
      scrollbarHeight = listHeight;
      scrollable = false;
    }
  }

  /**
   * Draws one frameTable entry: columns 0 and 1 give the frame's position in its sheet, 2 and 3
   * its width and height, 6 the sheet slot. The clip is set to the frame's box at (x, y) and the
   * whole sheet is drawn shifted so only that frame shows. mirror must be 0 or -1; with -1 the
   * slot is expected to hold the mirrored sheet and the box extends left of x instead of right.
   * Ids of 0 or less and empty slots draw nothing.
   */
  private void drawSprite(Graphics g, int x, int y, int id, int mirror)
  {
    if (id <= 0)
      return;
    if (spriteImages[frameTable[id][6]] != null) {
      g.setClip(x - (mirror & frameTable[id][2]), y, frameTable[id][2], frameTable[id][3]);
      int i = frameTable[id][0];
      // Bytes are signed, so sheet positions above 127 are restored by adding 256.
      if (i < 0) i += 256;
      int j = frameTable[id][1];
      if (j < 0) j += 256;
      // Example with mirror -1, sheet width 100 and a 30 px frame at 20: the sheet goes to x + 20
      // - 100, so the mirrored frame, now at 100 - 20 - 30 = 50 in the sheet, lands at x - 30,
      // exactly the clip set above.
      g.drawImage(spriteImages[frameTable[id][6]], x - i * ((mirror << 1) + 1) - (mirror & spriteImages[frameTable[id][6]].getWidth()), y - j, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, screenWidth, screenHeight);
    }
  }

  /**
   * Draws a composite frame from animationData: each triple is an x offset, a height above y and a
   * frameTable id. Mirroring negates the x offsets, so parts swap sides around x.
   */
  private void drawSpriteSet(Graphics g, int x, int y, int frame, int mirror) {
    int i = 0;
    try {
      // An index with no entry leaves the count at 0, and nothing is drawn.
      i = animationData[frame].length;
    }
    catch (Exception e) {
    }
    for (int j = 0; j < i; j += 3)
    {
      drawSprite(g, x + animationData[frame][j] * ((mirror << 1) + 1), y - animationData[frame][(j + 1)], animationData[frame][(j + 2)], mirror);
    }
  }

  /**
   * Makes this canvas current and starts the game thread; Thread.start throws if called a second
   * time, so this runs once.
   */
  final void start()
  {
    Display.getDisplay(GameMidlet.midlet).setCurrent(this);
    gameThread.start();
  }

  /**
   * One-time setup, run on the game thread after the intro. frameTable must exist before
   * loadFrames, and loadStrings must run before strings[31] is read or the menus are sized. This
   * first loadFrames call loads only the shared rows; level sheets come later through
   * renderBackground.
   */
  private void initGame()
  {
    textRenderer = new FontRenderer();
    sideMargin = (screenWidth >> 5);
    lineHeight = (textRenderer.getHeight() + 2);
    loadSpawnPositions();
    // 122 rows of seven bytes; the shared, level and variant files each write their own row ranges
    // into it.
    frameTable = new byte[122][7];
    loadFrames();
    loadStateFrames();

    // Example: a 160 px high screen gives a 4 px step, so launched objects rise 4 px and hazards
    // fall 8 px per tick.
    enemyStep = (screenHeight / 40);
    // The URL comes from the SiteURL property, else MIDlet-Info-URL; with neither, the main menu
    // omits item 4.
    if (siteUrl == null) {
      try { siteUrl = GameMidlet.midlet.getAppProperty("SiteURL"); } catch (Exception e) {  }
    }
    if (siteUrl == null) {
      try { siteUrl = GameMidlet.midlet.getAppProperty("MIDlet-Info-URL"); }
      catch (Exception e)
      {
      }
    }
    loadStrings();
    if (siteUrl != null) {
      urlPrefix = strings[31];
      hasUrl = true;
      setMenuItems(0);
    }
    loadScores();
    // A zero top score is taken to mean no saved table, so every row gets a placeholder name and
    // zero.
    if (highScores[0] == 0) {
      for (int i = 0; i < highScores.length; i++) {
        scoreNames[i] = "<------>";
        highScores[i] = 0;
      }
    }
    loadGame();
    // The main list depends on saveLoaded, which loadGame has only now read.
    setMenuItems(0);
  }

  /**
   * Builds animationData from three files read in order: level and variant specific, variant
   * specific, then shared. Ids continue across files, so the file order fixes every frame id the
   * code names. Each entry is a length byte followed by that many bytes.
   */
  private void loadAnimations()
  {
    animationData = null;

    byte[] data = ImageLoader.archive.readBytes("/cac" + levelIndex + "" + levelVariant + ".png", -1);
    int i = 0;
    // The first file opens with the total entry count for all three files, then its own count.
    // Example: total 90 and own count 40 give entries 0 to 39 here; a second file with count 30
    // fills 40 to 69, and a shared file count of 20 completes the 90.
    animationData = new byte[data[i++]][];
    int j = 0;
    int k = data[i++];
    for (j = 0; j < k; j++) {
      int m = data[i++];
      animationData[j] = new byte[m];
      for (int n = 0; n < m; n++) animationData[j][n] = data[i++];
    }
    data = ImageLoader.archive.readBytes("/cad" + levelVariant + ".png", -1);
    i = 0;
    int end = k + data[i++];
    for (; j < end; j++) {
      k = data[i++];
      animationData[j] = new byte[k];
      for (int i1 = 0; i1 < k; i1++) animationData[j][i1] = data[i++];
    }
    data = ImageLoader.archive.readBytes("/cat.png", -1);
    i = 0;
    end += data[i++];
    for (; j < end; j++) {
      k = data[i++];
      animationData[j] = new byte[k];
      for (int i1 = 0; i1 < k; i1++) animationData[j][i1] = data[i++];
    }
  }

  /**
   * Fills sheet slots and frameTable rows in two modes. The first call, from initGame, loads slot
   * 4 and the shared rows. Every later call, one per level load, keeps slots 2, 3 and 5 once
   * loaded, replaces the level sheets and their mirrored copies, and overwrites the level and
   * variant rows.
   */
  private void loadFrames()
  { 
    if (!assetsLoaded)
    {
      try {
        spriteImages[4] = ImageLoader.loadImage("/t2.png");
      } catch (Exception e) {
      }
      // cut.png gives a first row index, a row count, then seven bytes per row.
      byte[] data = ImageLoader.archive.readBytes("/cut.png", -1);
      int i = data[0];
      int j = data[1] + i;
      int k = 2;
      for (; i < j; i++) {
        for (int n = 0; n < 7; n++) { frameTable[i][n] = data[k]; k++;
        }
      }
      assetsLoaded = true;
    }
    else {
      try {
        if (spriteImages[2] == null) spriteImages[2] = ImageLoader.loadImage("/t0.png");
      }
      catch (Exception e)
      {
      }
      try {
        if (spriteImages[3] == null) spriteImages[3] = ImageLoader.loadImage("/t1.png");
      }
      catch (Exception e)
      {
      }
      try {
        if (spriteImages[5] == null) spriteImages[5] = ImageLoader.loadImage("/t3.png");
      }
      catch (Exception e)
      {
      }
      // Cleared first so a failed load leaves an empty slot, which drawSprite skips, rather than
      // the previous level's sheet.
      spriteImages[0] = null;
      spriteImages[1] = null;
      spriteImages[6] = null;
      catSprite = null;
      catSpriteFlipped = null;
      enemySprite = null;
      enemySpriteFlipped = null;
      try
      {
        // Each level owns two cat sheets: level 0 uses c0 and c1, and level 2 uses c4 and c5. The
        // mirrored copy (TRANS_MIRROR) is what swapCatSprite puts into the same slot.
        catSprite = ImageLoader.loadImage("/c" + (levelIndex << 1) + ".png");

        catSpriteFlipped = Image.createImage(catSprite, 0, 0, catSprite.getWidth(), catSprite.getHeight(), Sprite.TRANS_MIRROR);

        spriteImages[0] = catSprite;
      }
      catch (Exception e)
      {
      }
      // Slot 0 now holds the plain sheet, so the mirror state must read 0 for swapCatSprite to act
      // correctly.
      spriteSwapState = 0;
      try {
        spriteImages[1] = ImageLoader.loadImage("/c" + ((levelIndex << 1) + 1) + ".png");
      }
      catch (Exception e)
      {
      }
      try
      {
        // The walker sheet depends only on the variant; its mirrored copy is made the same way as
        // the cat's.
        enemySprite = ImageLoader.loadImage("/dg" + levelVariant + ".png");

        enemySpriteFlipped = Image.createImage(enemySprite, 0, 0, enemySprite.getWidth(), enemySprite.getHeight(), Sprite.TRANS_MIRROR);

        spriteImages[6] = enemySprite;
      }
      catch (Exception e)
      {
      }
      // The same reset applies to the walker sheet loaded above.
      flipDirection = 0;
      int i;
      int k;
      // Level rows: a count byte, then seven bytes per row written from row 1 up, over any rows
      // from an earlier level.
      byte[] data = ImageLoader.archive.readBytes("/cuc" + levelIndex + ".png", -1);
      i = data[0];
      k = 1;
      for (int m = 1; m <= i; m++) {
        for (int n = 0; n < 7; n++) { frameTable[m][n] = data[k]; k++;
        }
      }
      // Variant rows: a start row, a count, then seven bytes per row.
      data = ImageLoader.archive.readBytes("/cud" + levelVariant + ".png", -1);
      int j;
      i = data[0]; j = i; k = 1;
      j += data[k]; k++;
      for (int m = i; m < j; m++) {
        for (int n = 0; n < 7; n++) { frameTable[m][n] = data[k]; k++;
        }
      }
    }
  }

  /**
   * The first byte is the number of pairs n, and the next 2n bytes fill stateFrames. States used
   * here reach 64, so the file must hold at least 33 pairs.
   */
  private void loadStateFrames()
  {
    byte[] data = ImageLoader.archive.readBytes("/ua.png", -1);
    int j = data[0];
    stateFrames = new byte[j * 2];
    // For an even state s, stateFrames[s] is the first animationData index and stateFrames[s + 1]
    // the count. Example: the pair (40, 6) plays entries 40 to 45, which is why code takes first +
    // count - 1 as the last frame.
    for (int k = 0; k < j * 2; k++) stateFrames[k] = data[(k + 1)];
  }

  /**
   * Reads a three-byte header from the archive entry, then a block placed by it: the first two
   * header bytes form a big-endian value that is added to 3, and the third byte minus 3 is passed
   * as the length. The image is decoded from that block after its first three bytes. Any failure
   * returns null, and paint then shows only black.
   */
  private static Image loadSplashImage() {
    Image image = null;
    String name = "lz";
    try {
      byte[] header = ImageLoader.archive.readBytes(name, 3);
      byte[] data = ImageLoader.archive.readBytes(name, 3 + combineBytes(header[0], header[1]), header[2] - 3);
      image = Image.createImage(data, 3, data.length - 3);
    } catch (Exception e) {
    }
    return image;
  }



  /**
   * Back logic per screenState. On the main menu or a text page it pops the menu stack, and on the
   * root menu it instead pushes and opens menu 9 with the cursor on its second item. In the pause
   * list it pops or, at the root, returns to play. On the score table it pops back to where the
   * table was opened from, or, after a round, rebuilds the root main menu and reloads its images.
   */
  private void handleBack()
  {
    if ((screenState == 0) || (screenState == 3)) {
      if (menuId != 0) {
        // Leaving a text page returns to the menu screen; the menuId set here is then replaced by
        // the popped one.
        if (screenState == 3) {
          screenState = 0;
          menuId = 0;
        }
        stackDepth -= 1;
        menuTopIndex = savedMenuTops[stackDepth];
        cursorIndex = savedMenuCursors[stackDepth];
        menuId = savedMenuIds[stackDepth];
        setMenuItems(menuId);
        return;
      }
      savedMenuIds[stackDepth] = menuId;
      savedMenuTops[stackDepth] = menuTopIndex;
      savedMenuCursors[stackDepth] = cursorIndex;
      stackDepth += 1;
      menuId = 9;
      menuTopIndex = 0;
      cursorIndex = 1;
      setMenuItems(9);
    }
    else if (screenState == 1) {
      if (menuId != 0) {
        stackDepth -= 1;
        menuTopIndex = savedMenuTops[stackDepth];
        cursorIndex = savedMenuCursors[stackDepth];
        menuId = savedMenuIds[stackDepth];
        // The pause list is restored by hand, since setMenuItems has no case for it.
        menuItems = new int[] { 2, 15, 16, 0, 9 };
        layoutMenu();
      } else {
        inMenu = false;
        playing = true;
      }
    } else if (screenState == 4) {
      if (scoresFromMenu) {
        stackDepth -= 1;
        menuTopIndex = savedMenuTops[stackDepth];
        cursorIndex = savedMenuCursors[stackDepth];
        menuId = savedMenuIds[stackDepth];
      } else {
        menuId = (stackDepth = 0);
        cursorIndex = (menuTopIndex = 0);

        setMenuItems(0);
        // saveLoaded lets the rebuilt root list offer item 2 when no save slot is in use.
        if (!hasSaveSlot) saveLoaded = true;
        clearGameImages();
        loadMenuImages();
        layoutTitle();
      }
      screenState = 0;
    }
  }

  /**
   * Steps the cat's state machine once per tick, run only while the cat is visible. Each state
   * plays its stateFrames run, and most return to idle 4 when done; position changes here come
   * from the jump path, the ledge climb or the shaking in state 30. A final clamp keeps the cat's
   * frame on screen.
   */
  private void updateCat()
  {
    long l2;
    // With no pending key action, walking (8) falls back to idle (4). The first idle tick starts a
    // timer; after nextRandomDelay ms state 6 plays once.
    if ((keyAction == 0) && ((catState == 4) || (catState == 8))) {
      catState = 4;
      frameIndex = stateFrames[catState];
      long l1 = System.currentTimeMillis();
      if (!onGround) { stateStartTime = l1;
      }
      onGround = true;
      if (l1 - stateStartTime > nextRandomDelay) {
        catState = 6;
        frameIndex = stateFrames[catState];
        onGround = false;
        // The next wait is 500 to 1999 ms.
        nextRandomDelay = (randomInt(1500) + 500);
      }
    }
    // k marks the last frame of the current state; states advance frameIndex past it to end or
    // loop.
    int k = 0;
    // State -2 has no stateFrames pair, so it gets no k and uses state 16's pair below.
    if (catState > 0)
      k = stateFrames[catState] + stateFrames[(catState + 1)] - 1;
    long m;
    switch (catState)
    {
    case 6:
      frameIndex += 1;
      if (frameIndex > k) {
        catState = 4;
        frameIndex = stateFrames[catState];
      }
      break;
    case 8:
      frameIndex += 1;
      if (frameIndex > k) {
        frameIndex = stateFrames[catState];
      }
      break;
    case 14:
      // Jump: the first two frames play in place, then position follows a path from the jump
      // start, recomputed from elapsed time each tick.
      if (frameIndex > stateFrames[catState] + 1) {
        l2 = System.currentTimeMillis();
        m = l2 - jumpStartTime;
        // y = startY + speedY·t/64 + (2t²/3)/4096 and x = startX + speedX·t/64, with t in ms.
        // Example: speedY -14 and t 320 give -70 + 16, so 54 px above the start; the path peaks
        // near t 672, about 74 px up.
        catY = (int)(catStartY + (catSpeedY * m >> 6) + (2L * m * m / 3L >> 12));
        catX = (int)(catStartX + (catSpeedX * m >> 6));
        // catPathX holds the current x here; it becomes the new start x if the path restarts.
        catPathX = catX;
        // When y stops changing between ticks, near the top of the arc, the path restarts from the
        // current point with zero vertical speed, so the fall is computed from there.
        if (catY - prevCatY == 0) { jumpStartTime = l2;
          catSpeedY = 0;
          catStartY = prevCatY;
          catStartX = catPathX;
        }
        prevCatY = catY;
        // Dropping below groundY lands the cat as idle and restarts the idle timer.
        if (catY > groundY) {
          catY = groundY;
          catState = 4;
          stateStartTime = l2;
          frameIndex = stateFrames[catState];
        }
      }
      // Frame choice while airborne: the rising half plays while catSpeedY is negative, and frames
      // past it advance only while catSpeedY is positive.
      if (catState != 4) {
        if (frameIndex < stateFrames[catState] + 1) {
          frameIndex += 1;
          break;
        }
        if ((catSpeedY < 0) && (frameIndex < stateFrames[catState] + (stateFrames[(catState + 1)] >> 1) + 1)) {
          frameIndex += 1;
        } else if (catSpeedY > 0) {
          frameIndex += 1;
        }
        // On reaching its third frame the cat is lifted 10 px for that tick; the path sets y again
        // from the next tick on.
        if (frameIndex == stateFrames[catState] + 2) catY -= 10;
      }
      break;
    case 20:
    case 22:
    case 24:
      frameIndex += 1;
      if (frameIndex > k) {
        // Replays the animation repeatsLeft more times before going idle.
        if (repeatsLeft != 0) {
          frameIndex = stateFrames[catState];
          repeatsLeft -= 1;
        } else {
          catState = 4;
          frameIndex = stateFrames[catState];
        }
      }
      break;
    // Same replay rule as the states above, reached when a pinning hazard lands.
    case 26:
    case 28:
      frameIndex += 1;
      if (frameIndex > k) {
        if (repeatsLeft != 0) {
          frameIndex = stateFrames[catState];
          repeatsLeft -= 1;
        } else {
          catState = 4;
          frameIndex = stateFrames[catState];
        }
      }
      break;
    // The cat shakes within 10 px of its spot each frame; when the animation ends, energy is
    // forced to 0 and updateTimer ends the round at once.
    case 30:
      frameIndex += 1;
      catX += randomInt(20) - 10;
      catY = (groundY - 10 + (randomInt(20) - 10));
      if (frameIndex > k) {
        energy = 0;
        updateTimer();
      }
      break;
    // From the halfway frame on, the cat stands on the ledge at ledgeY - 2. When the animation
    // ends, state 18 takes over and the arrow hint is hidden.
    case 16:
      frameIndex += 1;
      if (frameIndex >= stateFrames[catState] + (stateFrames[(catState + 1)] >> 1))
      {
        catY = (ledgeY - 2);
      }
      if (frameIndex > k)
      {
        catState = 18;
        frameIndex = stateFrames[catState];
        showArrow = false;
        arrowImage = null;
      }
      break;
    // Runs the climb frames backwards; below the halfway frame the cat is back on groundY, and
    // past the first frame it is idle again.
    case -2:
      frameIndex -= 1;
      if (frameIndex < stateFrames[16] + (stateFrames[17] >> 1)) {
        catY = groundY;
      }
      if (frameIndex < stateFrames[16]) {
        catState = 4;
        frameIndex = stateFrames[catState];
      }
    }

    // catX is the frame's centre, so it must stay half a frame width from each edge. Example: a 30
    // px frame on a 176 px screen keeps catX within 15 to 161.
    if (catX < frameWidth(frameIndex) >> 1) catX = (frameWidth(frameIndex) >> 1);
    if (catX > screenWidth - (frameWidth(frameIndex) >> 1)) catX = (screenWidth - (frameWidth(frameIndex) >> 1));
  }

  /**
   * Only state 2 animates: it plays once, started by each launch in updateEnemyList, and then the
   * decoy rests in state 0.
   */
  private void updateDecoy()
  {
    switch (decoyState)
    {
    case 0:
      return;
    case 2:
      decoyFrame += 1;
      if (decoyFrame > stateFrames[decoyState] + stateFrames[(decoyState + 1)] - 1) {
        decoyState = 0;
        decoyFrame = stateFrames[decoyState];
      }
    }
  }

  /**
   * Drives the walker, whose state is enemyState: 32 walks at enemySpeed, 36 closes in at
   * enemySpeedB, 64 pauses for 1 s, 34 repeats stepCount + 1 times, and 10 and 12 hold the cat
   * hidden. While no walker is active, a new one appears 6000 + nextAttackDelay ms after the last
   * one left.
   */
  private void updateEnemies()
  {
    if (enemyActive)
    {
      switch (enemyState)
      {
      case 10:
      case 12:
        // The hold (10 or 12) repeats repeatsLeft more times. Then the cat is released and loses 5
        // energy, a thrown object of random type starts its arc, and the cat gets 20 ticks of
        // invincibility.
        animFrame += 1;
        if (animFrame > stateFrames[enemyState] + stateFrames[(enemyState + 1)] - 1)
        {
          pulseFeedback();
          if (repeatsLeft == 0)
          {
            catVisible = true;
            catState = 4;
            catY = groundY;
            frameIndex = stateFrames[catState];
            enemyState = 32;
            animFrame = stateFrames[enemyState];
            // The released cat gets the walker beside it on the screen-centre side, and the walker
            // is turned to walk away in that direction.
            if (catX > screenWidth >> 1) {
              enemyX = (catX - frameWidth(animFrame));
              swapEnemySprite(-1);
            } else {
              enemyX = (catX + frameWidth(animFrame));
              swapEnemySprite(1);
            }
            energy -= 5;
            throwCount += 1;
            attackActive = true;
            // Picks one of the seven even types 38 to 50 for the object thrown out of the grab.
            enemyType = (38 + (randomInt(7) << 1));
            // Extra energy cost by type on top of the 5 above: 38 costs 3, 42 costs 2, 46 costs 5
            // and the rest 1, so a grab costs 6 to 10 in all.
            switch (enemyType)
            {
            case 40:
            case 44:
            case 48:
            case 50:
              energy -= 1;
              break;
            case 42:
              energy -= 2;
              break;
            case 46:
              energy -= 5;
              break;
            case 38:
              energy -= 3;
            }

            enemyFrame = stateFrames[enemyType];
            // The drawn object starts at the cat's middle; updateEnemyMotion then recomputes it
            // from the cat's feet with an upward speed of 12, on the same path formula as the
            // cat's jump.
            enemyTargetX = catX;
            enemyTargetY = (catY - (frameHeight(frameIndex) >> 1));

            enemyTimeStart = System.currentTimeMillis();
            enemyStartX = catX;
            enemyStartY = catY;
            enemySpeedY = -12;
            // flipDirection 0 means the walker moves left, so the object flies the same way as the
            // walker.
            enemySpeedX = (flipDirection == 0 ? -4 : 4);

            enemyPathX = 0;
            prevEnemyY = 0;
            // 20 ticks during which enemyCollides and canGrab ignore the cat and run makes it
            // blink.
            invincibleTimer = 20;
          }
          else {
            animFrame = stateFrames[enemyState];
            repeatsLeft -= 1;
          }
        }
        break;
      // Closing in: the walker loops its frames, moves at enemySpeedB and, once fully past the
      // edge, goes inactive and restarts the spawn timer.
      case 36:
        animFrame += 1;
        if (animFrame > stateFrames[enemyState] + stateFrames[(enemyState + 1)] - 1)
          animFrame = stateFrames[enemyState];
        if (flipDirection == 0) {
          enemyX -= enemySpeedB;
          if (enemyX < -frameWidth(animFrame)) {
            enemyActive = false;
            enemyLeftTime = System.currentTimeMillis();
          }
          // If canGrab fails, the walker keeps moving in this state and may still grab on a later
          // tick.
          if (catX <= enemyX) {
            // When the walker reaches the cat's x and canGrab holds, it grabs the cat, stands
            // halfway between their positions, and holds for three plays (repeatsLeft 2).
            if (canGrab()) {
              catVisible = false;
              enemyState = (10 + (randomInt(2) << 1));
              animFrame = stateFrames[enemyState];
              enemyX = (enemyX + catX >> 1);
              swapCatSprite(-1);
              repeatsLeft = 2;
              playSound(2);
            }
            break;
          }
          // Close to the cat it may stop for a second. Example: difficulty 700 means
          // randomInt(1000) must exceed 700, about a 30% chance each tick.
          if ((enemyX <= catX + 2 * frameWidth(stateFrames[enemyState])) && (randomInt(1000) > difficulty))
          {
            enemyState = 64;
            animFrame = stateFrames[enemyState];
            enemyPauseStart = System.currentTimeMillis();
          }
        } else {
          enemyX += enemySpeedB;
          if (enemyX > screenWidth + frameWidth(animFrame)) {
            enemyActive = false;
            enemyLeftTime = System.currentTimeMillis();
          }
          if (catX > enemyX) {
            if (canGrab()) {
              catVisible = false;
              enemyState = (10 + (randomInt(2) << 1));
              animFrame = stateFrames[enemyState];
              enemyX = (enemyX + catX >> 1);
              swapCatSprite(1);
              repeatsLeft = 2;
              playSound(2);
            }
            break;
          }
          if ((enemyX >= catX - 2 * frameWidth(stateFrames[enemyState])) && (randomInt(1000) > difficulty))
          {
            enemyState = 64;
            animFrame = stateFrames[enemyState];
            enemyPauseStart = System.currentTimeMillis();
          }
        }
        break;
      // Walking: loops frames at enemySpeed, with the same off-edge rule.
      case 32:
        animFrame += 1;
        if (animFrame > stateFrames[enemyState] + stateFrames[(enemyState + 1)] - 1)
          animFrame = stateFrames[enemyState];
        if (flipDirection == 0) {
          enemyX -= enemySpeed;
          if (enemyX < -frameWidth(animFrame)) {
            enemyActive = false;
            enemyLeftTime = System.currentTimeMillis();
          }
          // After a thrown 44 or 48 has landed, the walker turns toward it and, once within half a
          // frame width, stops to play state 34 and ends the throw.
          if ((attackActive) && (enemyHitGround)) if ((enemyType == 44) || (enemyType == 48))
            {
              if (enemyTargetX > enemyX) {
                swapEnemySprite(1);
              } else {
                int j = frameWidth(enemyState) >> 1;
                if ((enemyX + j > enemyTargetX) && (enemyX - j < enemyTargetX))
                {
                  enemyState = 34;
                  animFrame = stateFrames[enemyState];
                  stepCount = 3;
                  attackActive = false;
                  enemyHitGround = false;
                }
              }
            }
          // With the cat ahead, the walker may pause at the midpoint between the cat and the edge
          // it came from. Example: screen 176 and catX 60 give a 5 px window on each side of 118.
          if (catX < enemyX) {
            if ((enemyX > (screenWidth + catX >> 1) - 5) && (enemyX < (screenWidth + catX >> 1) + 5) && (randomInt(1000) > difficulty))
            {
              enemyState = 64;
              animFrame = stateFrames[enemyState];
              enemyPauseStart = System.currentTimeMillis();
            }
            // It starts closing in when the cat is within a quarter screen ahead, not on the ledge
            // (18) and not invincible. Example: a 176 px screen and catX 60 need enemyX below 104.
            if ((catState != 18) && (invincibleTimer < 0) && (catX > enemyX - (screenWidth >> 2)))
            {
              enemyState = 36;
              animFrame = stateFrames[enemyState];
            }
          }
        } else {
          enemyX += enemySpeed;
          if (enemyX > screenWidth + frameWidth(animFrame)) {
            enemyActive = false;
            enemyLeftTime = System.currentTimeMillis();
          }
          if ((attackActive) && (enemyHitGround)) if ((enemyType == 44) || (enemyType == 48))
            {
              if (enemyTargetX < enemyX) {
                swapEnemySprite(-1);
              } else {
                int j = frameWidth(enemyState) >> 1;
                if ((enemyX + j > enemyTargetX) && (enemyX - j < enemyTargetX))
                {
                  enemyState = 34;
                  animFrame = stateFrames[enemyState];
                  stepCount = 3;
                  attackActive = false;
                  enemyHitGround = false;
                }
              }
            }
          if (catX > enemyX) {
            // Mirror of the checks above for a walker moving right; the pause window is centred on
            // catX / 2.
            if ((enemyX > (catX >> 1) - 5) && (enemyX < (catX >> 1) + 5) && (randomInt(1000) > difficulty))
            {
              enemyState = 64;
              animFrame = stateFrames[enemyState];
              enemyPauseStart = System.currentTimeMillis();
            }
            if ((catState != 18) && (invincibleTimer < 0) && (catX < enemyX + (screenWidth >> 2)))
            {
              enemyState = 36;
              animFrame = stateFrames[enemyState];
            }
          }
        }
        break;
      case 34:
        animFrame += 1;
        if (animFrame > stateFrames[enemyState] + stateFrames[(enemyState + 1)] - 1) {
          if (stepCount == 0) {
            enemyState = 32;
            animFrame = stateFrames[enemyState];
          } else {
            animFrame = stateFrames[enemyState];
            stepCount -= 1;
          }
        }
        break;
      // After a 1000 ms pause the walker may turn to face a cat behind it: both a 50% draw and a
      // draw above difficulty must pass, about 15% at difficulty 700.
      case 64:
        if (System.currentTimeMillis() - enemyPauseStart > 1000L)
        {
          if (randomInt(1000) > 500) {
            if (flipDirection == 0) {
              int j = randomInt(1000);
              if ((catX > enemyX) && (j > difficulty))
                swapEnemySprite(1);
            } else {
              int j = randomInt(1000);
              if ((catX < enemyX) && (j > difficulty)) swapEnemySprite(-1);
            }
          }
          enemyState = 32;
          animFrame = stateFrames[enemyState];
        }
        break;
      }
    }
    else if (System.currentTimeMillis() - enemyLeftTime > 6000 + nextAttackDelay)
    {
      // A new walker enters from the edge on the far side from the cat's half and walks toward the
      // cat; enemyY, just below groundY, is used only by canGrab and the shadow.
      enemyActive = true;
      enemyState = 32;
      animFrame = stateFrames[enemyState];
      if (catX > screenWidth >> 1) {
        enemyX = (-frameWidth(animFrame));
        swapEnemySprite(1);
      } else {
        enemyX = (screenWidth + frameWidth(animFrame));
        swapEnemySprite(-1);
      }

      enemyY = (groundY + 2);
      // The next gap after this walker leaves will be 6.0 to 8.0 s.
      nextAttackDelay = randomInt(2000);
    }
  }

  /**
   * Steps the thrown object's arc with the same formula, restart rule and ground clamp as the
   * cat's jump in updateCat. On landing it stops moving sideways; types 44 and 48 stay active for
   * the walker to reach, others end. Its frames loop throughout.
   */
  private void updateEnemyMotion()
  {
    long l2 = System.currentTimeMillis();
    long j = l2 - enemyTimeStart;
    enemyTargetY = (int)(enemyStartY + (enemySpeedY * j >> 6) + (2L * j * j / 3L >> 12));
    enemyTargetX = (int)(enemyStartX + (enemySpeedX * j >> 6));
    enemyPathX = enemyTargetX;
    if (enemyTargetY - prevEnemyY == 0) { enemyTimeStart = l2;
      enemySpeedY = 0;
      enemyStartY = prevEnemyY;
      enemyStartX = enemyPathX;
    }
    prevEnemyY = enemyTargetY;
    if (enemyTargetY > groundY) {
      enemyTargetY = groundY;
      enemyHitGround = true;
      enemyStartX = enemyPathX;
      enemySpeedX = 0;
      if ((enemyType != 44) && (enemyType != 48)) attackActive = false;
    }
    enemyFrame += 1;
    if (enemyFrame > stateFrames[enemyType] + stateFrames[(enemyType + 1)] - 1)
      enemyFrame = stateFrames[enemyType];
  }

  /**
   * One keyed step: updateState acts on keyAction, then one-shot actions are cleared so each press
   * acts once. Direction and jump keys stay set and keep acting on later passes until released,
   * unless keyReleased already came during handling.
   */
  private final void updateFrame()
  {
    updateState();

    if ((keyReleasedFlag) || (keyAction == KEY_NUM5) || (keyAction == 21) || (keyAction == 20) || (keyAction == KEY_POUND) || (keyAction == 22))
    {
      keyAction = 0;
      keyReleasedFlag = false;
    }
  }

  private final void updateState()
  {
    // Marks the pending action as seen, so a release from here on clears it at once in
    // keyReleased.
    keyHandled = true;

    if (inSplash) return;

    // The intro stays up until the first key press, because run calls here only with a pending
    // action; that press loads the game through initGame and goes no further.
    if (inIntro) {
      inIntro = false;
      introImage = null;
      initGame();
      return;
    }
    // In menus the keypad moves the cursor; in play, only while inGame, it drives the cat: 4 and 6
    // walk, 2 jumps up, 1 and 3 jump sideways, 8 climbs on or off the ledge, 21, 20 and 5 confirm,
    // and 22 and # pause.
    switch (keyAction)
    {
    case 0:
      return;
    case 20:
    case 21:
      if (inMenu) {
        selectItem();
      } else {
        if (!inGame) return;
        confirmAction();
      }
      break;
    case 22:
      if (inMenu) {
        handleNameEntry();
      } else {
        if (!inGame) return;
        pauseGame();
      }
      break;
    case KEY_POUND:
      if (inMenu) {
        dismissTitle();
      } else {
        if (!inGame) return;
        pauseOnPound();
      }
      break;
    case KEY_NUM5:
      if (inMenu) {
        selectItem();
      } else {
        if (!inGame) return;
        confirmAction();
      }
      break;
    case KEY_NUM4:
      if (inMenu) {
        moveGridLeft();
      } else {
        if (!inGame) return;
        moveLeft();
      }
      break;
    case KEY_NUM6:
      if (inMenu) {
        moveGridRight();
      } else {
        if (!inGame) return;
        moveRight();
      }
      break;
    case KEY_NUM2:
      if (inMenu) {
        moveGridUp();
      } else {
        if (!inGame) return;
        jumpUp();
      }
      break;
    case KEY_NUM8:
      if (inMenu) {
        moveGridDown();
      } else {
        if (!inGame) return;
        moveUp();
      }
      break;
    case KEY_NUM1:
      if (!inGame) return;
      jumpLeft();
      break;
    case KEY_NUM3:
      if (!inGame) return;
      jumpRight();
    }
  }

  /**
   * Steps every occupied slot by type, then may spawn into a free one. Types 38 to 50 are objects
   * to catch; 52 to 62 are hazards from above that can pin the cat, drive it to the ground and
   * cost energy, or end the round.
   */
  private void updateEnemyList()
  {
    for (int i = 0; i < enemyAlive.length; i++) {
      if (enemyAlive[i]) {
        switch (enemyData[i][0])
        {
        case 38:
        case 40:
        case 42:
        case 44:
        case 46:
        case 48:
        case 50:
          enemyData[i][1] += 1;
          if (enemyData[i][1] > stateFrames[enemyData[i][0]] + stateFrames[(enemyData[i][0] + 1)] - 1)
          {
            enemyData[i][1] = stateFrames[enemyData[i][0]];
          }
          // Launched objects rise by their negative step; once above y -20 they turn to fall and
          // reappear at a random x.
          enemyData[i][3] += enemyData[i][4];
          if (enemyData[i][3] < -20) {
            enemyData[i][4] = (-enemyData[i][4]);

            enemyData[i][2] = randomInt(screenWidth);
          }

          // Reaching the bottom of the screen uncaught counts as a miss.
          if (enemyData[i][3] >= screenHeight) {
            enemyAlive[i] = false;
            missCount += 1;
          }
          // Points by type: 40, 44, 48 and 50 give 1, 38 gives 2, 42 gives 3 and 46 gives 5; 38,
          // 42 and 46 also start a 500 ms spray of particles at the catch point.
          if (enemyCollides(i)) {
            switch (enemyData[i][0])
            {
            case 40:
            case 44:
            case 48:
            case 50:
              score += 1;

              break;
            case 42:
              score += 3;

              effectActive = true;
              effectStartTime = System.currentTimeMillis();
              effectDuration = 500;
              effectSpread = 30;
              effectX = enemyData[i][2];
              effectY = enemyData[i][3];

              break;
            case 46:
              score += 5;

              effectActive = true;
              effectStartTime = System.currentTimeMillis();
              effectDuration = 500;
              effectSpread = 30;
              effectX = enemyData[i][2];
              effectY = enemyData[i][3];

              break;
            case 38:
              score += 2;

              effectActive = true;
              effectStartTime = System.currentTimeMillis();
              effectDuration = 500;
              effectSpread = 30;
              effectX = enemyData[i][2];
              effectY = enemyData[i][3];
            }

            enemyAlive[i] = false;
            catchCount += 1;

            // Type 38 has its own catch sound.
            if (enemyData[i][0] != 38) playSound(0); else
              playSound(7);
          }
          break;
        // Types 52 and 60 fall from above. Once one catches the cat (enemyOnCat), both move down at
        // twice the step. On reaching the ground, the cat plays 26 or 28 three times and loses 4
        // energy.
        case 52:
        case 60:
          if (!enemyLanded[i]) {
            if (enemyOnCat[i]) {
              enemyData[i][3] += enemyData[i][4] * 2;
              catY += enemyData[i][4] * 2;
              if (catY >= groundY) {
                catState = (enemyData[i][0] == 52 ? 26 : 28);
                frameIndex = stateFrames[catState];
                catY = groundY;
                catX = (enemyData[i][2] + catX >> 1);
                enemyAlive[i] = false;
                enemyLanded[i] = false;
                enemyOnCat[i] = false;
                repeatsLeft = 2;
                energy -= 4;
                hitCount += 1;
                swapCatSprite(-1);
                pulseFeedback();
                playSound(1);
              }
            } else {
              enemyData[i][3] += enemyData[i][4];
            }
          } else if (enemyLanded[i]) {
            enemyData[i][1] += 1;
            enemyData[i][3] += enemyData[i][4];
          }
          // A hazard that reaches the ground without the cat plays its frames from there and frees
          // the slot when the run is done.
          if ((enemyData[i][3] >= groundY) && (!enemyOnCat[i])) {
            if (!enemyLanded[i]) {
              enemyLanded[i] = true;
              enemyData[i][1] += 1;
            }
            else if ((enemyData[i][1] >= stateFrames[enemyData[i][0]] + stateFrames[(enemyData[i][0] + 1)]) || (enemyOnCat[i]))
            {
              enemyAlive[i] = false;
              enemyLanded[i] = false;
              enemyOnCat[i] = false;
            }
          }
          // On contact the cat plays 24 under the hazard; if it was in the air, 8 extra replays
          // are added.
          if ((!enemyOnCat[i]) && (enemyCollides(i))) {
            enemyOnCat[i] = true;
            catState = 24;
            frameIndex = stateFrames[catState];
            if (catY < groundY) repeatsLeft += 8;
            catY = (enemyData[i][3] + frameHeight(frameIndex));
          }
          break;
        // Same pattern with a smaller cost: the pinned cat ends in state 20 and loses 1 energy.
        // While falling, the hazard alternates its first two frames.
        case 54:
          if (!enemyLanded[i]) {
            if (enemyOnCat[i]) {
              enemyData[i][3] += enemyData[i][4] * 2;
              catY += enemyData[i][4] * 2;
              if (catY >= groundY) {
                catState = 20;
                frameIndex = stateFrames[catState];
                catY = groundY;
                catX = (enemyData[i][2] + catX >> 1);
                enemyAlive[i] = false;
                enemyLanded[i] = false;
                enemyOnCat[i] = false;
                repeatsLeft = 2;
                energy -= 1;
                hitCount += 1;
                pulseFeedback();
                playSound(3);
              }
            } else {
              enemyData[i][1] += 1;
              if (enemyData[i][1] > stateFrames[enemyData[i][0]] + 1) {
                enemyData[i][1] = stateFrames[enemyData[i][0]];
              }
              enemyData[i][3] += enemyData[i][4];
            }
          } else if (enemyLanded[i]) {
            enemyData[i][1] += 1;
          }
          if ((enemyData[i][3] >= groundY) && (!enemyOnCat[i])) {
            if (!enemyLanded[i]) {
              enemyLanded[i] = true;
            } else if (enemyData[i][1] >= stateFrames[enemyData[i][0]] + stateFrames[(enemyData[i][0] + 1)])
            {
              enemyAlive[i] = false;
              enemyLanded[i] = false;
              enemyOnCat[i] = false;
            }
          }
          if ((!enemyOnCat[i]) && (enemyCollides(i))) {
            enemyOnCat[i] = true;
            catState = 24;
            frameIndex = stateFrames[catState];

            swapCatSprite(-1);
            if (catY < groundY) {
              repeatsLeft += 8;
              catY = (enemyData[i][3] + frameHeight(frameIndex));
            }
          }
          break;
        // Falls without touching the cat in the air and stops at groundY; a cat touching it there
        // goes into state 30, which ends the round once that animation finishes in updateCat.
        case 56:
          if ((!enemyLanded[i]) && (!enemyOnCat[i])) {
            enemyData[i][1] += 1;
            if (enemyData[i][1] > stateFrames[enemyData[i][0]] + 1) enemyData[i][1] -= 1;
            enemyData[i][3] += enemyData[i][4];
            if (enemyData[i][3] > groundY)
              enemyData[i][3] = groundY;
          }
          if (enemyData[i][3] >= groundY) {
            if ((!enemyOnCat[i]) && (enemyCollides(i))) {
              enemyOnCat[i] = true;
              catState = 30;
              frameIndex = stateFrames[catState];
              catX = (enemyData[i][2] + (randomInt(20) - 10));
              catY = (groundY - 10 + (randomInt(20) - 10));



              hitCount += 1;
              pulseFeedback();
              playSound(1);
            }
            if (!enemyLanded[i]) {
              enemyLanded[i] = true;
              enemyData[i][1] += 1;
            } else {
              enemyData[i][1] += 1;
              if (enemyData[i][1] >= stateFrames[enemyData[i][0]] + stateFrames[(enemyData[i][0] + 1)])
              {
                enemyAlive[i] = false;
                enemyLanded[i] = false;
                enemyOnCat[i] = false;
              }
            }
          }
          break;
        // On reaching the ground with the cat, 58 leaves it in 24 replayed twice more and 62 in 22
        // replayed three more times, each costing 2 energy. The hazard then keeps moving and
        // playing until its run ends, when the cat is set back on groundY.
        case 58:
        case 62:
          if (!enemyLanded[i]) {
            if (enemyOnCat[i]) {
              enemyData[i][3] += enemyData[i][4] * 2;

              catY += enemyData[i][4] * 2;
              if (catY >= groundY) {
                catState = (enemyData[i][0] == 58 ? 24 : 22);
                frameIndex = stateFrames[catState];
                catY = groundY;
                catX = (enemyData[i][2] + catX >> 1);
                enemyLanded[i] = true;
                repeatsLeft = (enemyData[i][0] == 58 ? 2 : 3);
                energy -= 2;
                hitCount += 1;

                pulseFeedback();
                playSound(1);
              }
            } else {
              enemyData[i][3] += enemyData[i][4];
            }
          } else if ((enemyLanded[i]) && (enemyOnCat[i])) {
            enemyData[i][1] += 1;
            enemyData[i][3] += enemyData[i][4];
            if (enemyData[i][1] >= stateFrames[enemyData[i][0]] + stateFrames[(enemyData[i][0] + 1)])
            {
              enemyAlive[i] = false;
              enemyLanded[i] = false;
              enemyOnCat[i] = false;
              catY = groundY;
            }
          }
          if ((enemyData[i][3] >= groundY) && (!enemyOnCat[i])) {
            if (!enemyLanded[i]) {
              enemyLanded[i] = true;
              enemyData[i][1] += 1;
            } else {
              enemyData[i][1] += 1;
              if (enemyData[i][1] >= stateFrames[enemyData[i][0]] + stateFrames[(enemyData[i][0] + 1)])
              {
                enemyAlive[i] = false;
                enemyLanded[i] = false;
                enemyOnCat[i] = false;
              }
            }
          }
          if ((!enemyOnCat[i]) && (enemyCollides(i))) {
            enemyOnCat[i] = true;
            catState = (enemyData[i][0] == 58 ? 24 : 22);
            frameIndex = stateFrames[catState];

            if (catY < groundY) {
              repeatsLeft += 8;
              catY = (enemyData[i][3] + frameHeight(frameIndex));
            }
          }

        }
      }
    }

    // At most one spawn per 1333 ms, into the first free slot; with all five in use nothing
    // spawns.
    if (System.currentTimeMillis() - lastSpawnTime > 1333L) {
      int i;
      for (i = 0; (i < enemyAlive.length) && (enemyAlive[i]); i++);
      if ((i < enemyAlive.length) && (!enemyAlive[i]))
      {
        enemyAlive[i] = true;
        enemyLanded[i] = false;
        enemyOnCat[i] = false;
        // Hazard chance: randomInt(1000) must exceed 100 + difficulty, about 20% at difficulty
        // 700; otherwise an object is launched.
        if (randomInt(1000) > 100 + difficulty) {
          enemyData[i][0] = (52 + (randomInt(6) << 1));
        } else {
          enemyData[i][0] = (38 + (randomInt(7) << 1));
        }

        enemyData[i][1] = stateFrames[enemyData[i][0]];

        // Hazards start at the top above the cat, falling 2 × enemyStep per tick. Objects start 20
        // px above the decoy point, rising enemyStep per tick, and each launch replays the decoy
        // animation from its second frame.
        if (enemyData[i][0] > 50) {
          enemyData[i][2] = catX;
          enemyData[i][3] = 0;
          enemyData[i][4] = (2 * enemyStep);
        } else {
          enemyData[i][2] = (decoyX + 7);
          enemyData[i][4] = (-enemyStep);
          enemyData[i][3] = (decoyY - 20);
          decoyState = 2;
          decoyFrame = (stateFrames[decoyState] + 1);
        }

        lastSpawnTime = System.currentTimeMillis();
      }
    }
  }

  /**
   * The 200-byte record holds exactly ten 16-byte names then ten 4-byte scores; byteCursor must
   * start at 0 and the field order must match saveScores.
   */
  private void loadScores()
  {
    saveBuffer = new byte[200];
    saveBuffer = ImageLoader.loadRecord("score", saveBuffer);
    byteCursor = 0;
    readStrings(saveBuffer, scoreNames);
    readInts(saveBuffer, highScores);
    saveBuffer = null;
  }

  // Repaints and keeps a fixed frame period of 77 ms.
  private void frameSync() {
    long l1 = System.currentTimeMillis();
    repaint();
    serviceRepaints();
    long l2;
    // Example: a 30 ms repaint sleeps 47 ms, and one over 77 ms sleeps not at all. Loading code
    // also calls this between steps so the progress screen redraws.
    if ((l2 = System.currentTimeMillis()) - l1 < 77L)
    {
      try
      {
        Thread.sleep(77L - (l2 - l1)); } catch (Exception e) {
      }
    }
  }

  /**
   * Reads fields in exactly saveGame's order; they fill 341 of the 356 bytes. hasSaveSlot forces
   * saveLoaded off, so item 2 is then left out of the main menu.
   */
  private void loadGame() {
    saveBuffer = new byte[256 + 20 * enemyCount];
    ImageLoader.loadRecord("game", saveBuffer);
    byteCursor = 0;
    saveLoaded = readBoolean(saveBuffer);
    if (hasSaveSlot) saveLoaded = false;
    catchCount = readInt(saveBuffer);
    hitCount = readInt(saveBuffer);
    throwCount = readInt(saveBuffer);
    missCount = readInt(saveBuffer);
    score = readInt(saveBuffer);
    energy = readInt(saveBuffer);

    targetScore = readInt(saveBuffer);
    // The target never starts below 60, which also keeps difficulty at or below 700 in resetGame.
    if (targetScore < 60)
      targetScore = 60;
    levelIndex = readInt(saveBuffer);
    levelVariant = readInt(saveBuffer);

    // Times take four bytes; readLong ignores its second argument.
    lastSpawnTime = readLong(saveBuffer, lastSpawnTime);


    for (int i = 0; i < enemyData.length; i++) {
      readInts(saveBuffer, enemyData[i]);
    }
    readBooleans(saveBuffer, enemyAlive);
    readBooleans(saveBuffer, enemyOnCat);
    readBooleans(saveBuffer, enemyLanded);
    gameRunning = readBoolean(saveBuffer);
    decoyState = readInt(saveBuffer);
    decoyFrame = readInt(saveBuffer);
    decoyX = readInt(saveBuffer);
    decoyY = readInt(saveBuffer);
    catVisible = readBoolean(saveBuffer);
    catState = readInt(saveBuffer);
    frameIndex = readInt(saveBuffer);
    catX = readInt(saveBuffer);
    catY = readInt(saveBuffer);
    spriteSwapState = readInt(saveBuffer);
    pausedJumpTime = readLong(saveBuffer, pausedJumpTime);
    stateStartTime = readLong(saveBuffer, stateStartTime);
    onGround = readBoolean(saveBuffer);
    catStartX = readInt(saveBuffer);
    catStartY = readInt(saveBuffer);
    catSpeedX = readInt(saveBuffer);
    catSpeedY = readInt(saveBuffer);
    catPathX = readInt(saveBuffer);
    prevCatY = readInt(saveBuffer);
    repeatsLeft = readInt(saveBuffer);
    invincibleTimer = readInt(saveBuffer);
    roundWon = readBoolean(saveBuffer);
    enemyActive = readBoolean(saveBuffer);
    enemyState = readInt(saveBuffer);
    animFrame = readInt(saveBuffer);
    enemyX = readInt(saveBuffer);
    enemyY = readInt(saveBuffer);
    flipDirection = readInt(saveBuffer);
    enemyLeftOffset = readLong(saveBuffer, enemyLeftOffset);
    nextAttackDelay = readInt(saveBuffer);
    enemyPauseOffset = readLong(saveBuffer, enemyPauseOffset);
    stepCount = readInt(saveBuffer);
    attackActive = readBoolean(saveBuffer);
    enemyHitGround = readBoolean(saveBuffer);
    enemyType = readInt(saveBuffer);
    enemyTargetX = readInt(saveBuffer);
    enemyTargetY = readInt(saveBuffer);
    enemyFrame = readInt(saveBuffer);
    enemyTimeOffset = readLong(saveBuffer, enemyTimeOffset);

    enemyStartX = readInt(saveBuffer);
    enemyStartY = readInt(saveBuffer);
    enemySpeedX = readInt(saveBuffer);
    enemySpeedY = readInt(saveBuffer);
    enemyPathX = readInt(saveBuffer);
    prevEnemyY = readInt(saveBuffer);
    effectActive = readBoolean(saveBuffer);
    effectX = readInt(saveBuffer);
    effectY = readInt(saveBuffer);
    effectTimeOffset = readLong(saveBuffer, effectTimeOffset);
    effectSpread = readInt(saveBuffer);
    energyTickTime = readLong(saveBuffer, energyTickTime);
    showArrow = readBoolean(saveBuffer);
    saveBuffer = null;
  }

  /**
   * Finds the cat's sheet slot from the first part of the idle state's first frame and puts the
   * plain sheet there for -1, the mirrored one for any other value. spriteSwapState records which,
   * as 0 or -1, and is passed as the mirror argument when the cat is drawn, so both must change
   * together.
   */
  private void swapCatSprite(int direction)
  {
    if (direction == -1) {
      if (spriteSwapState != 0) {
        byte slot = frameTable[animationData[stateFrames[4]][2]][6];
        spriteImages[slot] = catSprite;
        spriteSwapState = 0;
      }
      return;
    }
    if (spriteSwapState == 0) {
      byte slot = frameTable[animationData[stateFrames[4]][2]][6];
      spriteImages[slot] = catSpriteFlipped;
      spriteSwapState = -1;
    }
  }

  /**
   * Same scheme for the walker, keyed on the first part of state 32's first frame; flipDirection 0
   * means the plain sheet and leftward walking, -1 the mirrored sheet and rightward walking.
   */
  private void swapEnemySprite(int direction)
  {
    if (direction == -1) {
      if (flipDirection != 0) {
        byte slot = frameTable[animationData[stateFrames[32]][2]][6];
        spriteImages[slot] = enemySprite;
        flipDirection = 0;
      }
      return;
    }
    if (flipDirection == 0) {
      byte slot = frameTable[animationData[stateFrames[32]][2]][6];
      spriteImages[slot] = enemySpriteFlipped;
      flipDirection = -1;
    }
  }

  /**
   * Writes names then scores with a fresh cursor, the order loadScores expects.
   */
  private void saveScores() {
    saveBuffer = new byte[200];
    byteCursor = 0;
    writeStrings(saveBuffer, scoreNames);
    writeInts(saveBuffer, highScores);
    ImageLoader.saveRecord("score", saveBuffer);
    saveBuffer = null;
  }

  /**
   * Written when run ends unless hasSaveSlot is set. Any field added or moved here must be added
   * or moved in loadGame at the same position, and the total must stay within the 356-byte buffer.
   */
  private void saveGame() {
    saveBuffer = new byte[256 + 20 * enemyCount];
    byteCursor = 0;
    writeBoolean(saveBuffer, saveLoaded);
    writeInt(saveBuffer, catchCount);
    writeInt(saveBuffer, hitCount);
    writeInt(saveBuffer, throwCount);
    writeInt(saveBuffer, missCount);
    writeInt(saveBuffer, score);
    writeInt(saveBuffer, energy);
    writeInt(saveBuffer, targetScore);
    writeInt(saveBuffer, levelIndex);
    writeInt(saveBuffer, levelVariant);
    writeLong(saveBuffer, lastSpawnTime);


    for (int i = 0; i < enemyData.length; i++) {
      writeInts(saveBuffer, enemyData[i]);
    }

    writeBooleans(saveBuffer, enemyAlive);
    writeBooleans(saveBuffer, enemyOnCat);
    writeBooleans(saveBuffer, enemyLanded);

    writeBoolean(saveBuffer, gameRunning);
    writeInt(saveBuffer, decoyState);
    writeInt(saveBuffer, decoyFrame);
    writeInt(saveBuffer, decoyX);
    writeInt(saveBuffer, decoyY);
    writeBoolean(saveBuffer, catVisible);

    writeInt(saveBuffer, catState);
    writeInt(saveBuffer, frameIndex);
    writeInt(saveBuffer, catX);
    writeInt(saveBuffer, catY);
    writeInt(saveBuffer, spriteSwapState);
    writeLong(saveBuffer, pausedJumpTime);
    writeLong(saveBuffer, stateStartTime);
    writeBoolean(saveBuffer, onGround);
    writeInt(saveBuffer, catStartX);
    writeInt(saveBuffer, catStartY);
    writeInt(saveBuffer, catSpeedX);
    writeInt(saveBuffer, catSpeedY);
    writeInt(saveBuffer, catPathX);
    writeInt(saveBuffer, prevCatY);
    writeInt(saveBuffer, repeatsLeft);
    writeInt(saveBuffer, invincibleTimer);
    writeBoolean(saveBuffer, roundWon);
    writeBoolean(saveBuffer, enemyActive);
    writeInt(saveBuffer, enemyState);
    writeInt(saveBuffer, animFrame);
    writeInt(saveBuffer, enemyX);
    writeInt(saveBuffer, enemyY);
    writeInt(saveBuffer, flipDirection);
    writeLong(saveBuffer, enemyLeftOffset);
    writeInt(saveBuffer, nextAttackDelay);
    writeLong(saveBuffer, enemyPauseOffset);
    writeInt(saveBuffer, stepCount);
    writeBoolean(saveBuffer, attackActive);
    writeBoolean(saveBuffer, enemyHitGround);
    writeInt(saveBuffer, enemyType);
    writeInt(saveBuffer, enemyTargetX);
    writeInt(saveBuffer, enemyTargetY);
    writeInt(saveBuffer, enemyFrame);
    writeLong(saveBuffer, enemyTimeOffset);

    writeInt(saveBuffer, enemyStartX);
    writeInt(saveBuffer, enemyStartY);
    writeInt(saveBuffer, enemySpeedX);
    writeInt(saveBuffer, enemySpeedY);
    writeInt(saveBuffer, enemyPathX);
    writeInt(saveBuffer, prevEnemyY);
    writeBoolean(saveBuffer, effectActive);
    writeInt(saveBuffer, effectX);
    writeInt(saveBuffer, effectY);
    writeLong(saveBuffer, effectTimeOffset);
    writeInt(saveBuffer, effectSpread);
    writeLong(saveBuffer, energyTickTime);
    writeBoolean(saveBuffer, showArrow);
    ImageLoader.saveRecord("game", saveBuffer);
    saveBuffer = null;
  }

  /**
   * Starts a round at the current level: clears counts and slots, puts the cat at the right edge
   * in state 6, resets both sprites to plain, and sets the energy and walker timers from now.
   * Every caller runs it after startLoading, since frameWidth reads the level's animation data.
   */
  private void resetGame() {
    stopSound();
    score = 0;
    catchCount = 0;
    hitCount = 0;
    throwCount = 0;
    missCount = 0;
    roundWon = false;
    if (targetScore < 60)
      targetScore = 60;
    energy = 100;
    for (int i = 0; i < enemyAlive.length; i++) {
      enemyAlive[i] = false;
      enemyOnCat[i] = false;
      enemyLanded[i] = false;
    }
    decoyState = 0;
    decoyFrame = stateFrames[decoyState];
    gameRunning = true;
    catState = 6;
    frameIndex = stateFrames[catState];
    catX = (screenWidth - (frameWidth(frameIndex) >> 1) - 1);
    catY = groundY;
    catVisible = true;
    onGround = true;
    repeatsLeft = 0;
    invincibleTimer = 0;
    swapCatSprite(-1);
    enemyActive = false;
    enemyLeftTime = System.currentTimeMillis();
    nextAttackDelay = randomInt(2000);
    swapEnemySprite(-1);
    effectActive = false;
    attackActive = false;
    enemyHitGround = false;
    playing = true;
    inGame = true;
    energyTickTime = System.currentTimeMillis();
    nextRandomDelay = (randomInt(1500) + 500);
    // Example: target 60 gives 700, and target 80 gives 700 - 26 = 674.
    difficulty = (700 - (targetScore - 60) * 13 / 10);
  }

  /**
   * Maps a signed byte to 0 to 255, e.g. -1 to 255; toUnsignedByte below does the same.
   */
  private static int unsignedByte(byte value)
  {
    int i = value;
    if (value < 0) i = 256 + value;
    return i;
  }

  private static int toUnsignedByte(byte value)
  {
    if (value < 0) return value + 256;
    return value;
  }

  /**
   * Item numbers are indices into strings, which paintMenu draws. The main list is built in a
   * fixed order and includes 2, 3 and 4 only when saveLoaded, hasSaveSlot and hasUrl hold. Ids
   * with no case leave menuItems as it was.
   */
  private void setMenuItems(int menu)
  {
    switch (menu)
    {
    case 0:
      int[] items = new int[9];
      int i = 0;
      items[i++] = 1;
      if (saveLoaded) items[i++] = 2;
      if (hasSaveSlot) items[i++] = 3;
      if (hasUrl) items[i++] = 4;
      items[i++] = 5;
      items[i++] = 6;
      items[i++] = 7;
      items[i++] = 8;
      items[i++] = 9;
      menuItems = new int[i];
      System.arraycopy(items, 0, menuItems, 0, i);
      return;
    case 1:
      menuItems = new int[] { 12, 13, 14 };
      return;
    case 5:
      menuItems = new int[] { 15, 16 };
      break;
    case 9:
      menuItems = new int[] { 10, 11 };
      return;
    }
  }

  /**
   * Walks up from the bottom past every entry lower than points; the score qualifies if it beats
   * at least the last entry. A tie with the last entry does not qualify.
   */
  private boolean isHighScore(int points)
  {
    int i;
    for (i = highScores.length - 1; (i >= 0) && (points > highScores[i]); i--);
    if (i == highScores.length - 1) return false;
    return true;
  }

  /**
   * Centres a six-row band for the pause list. Example: lineHeight 12 and iconGap 3 give listSpan
   * 90; on a 160 px screen menuY is 38, listBottom 125 and five items fit.
   */
  private void layoutMenu()
  {
    menuY = ((screenHeight - listSpan >> 1) + iconGap);

    listBottom = (menuY + listSpan - iconGap);
    visibleItemCount = ((listBottom - menuY) / (lineHeight + iconGap));
  }

  /**
   * Fits the main list between the title image, plus 18 px and a line, and the bottom sprite 95
   * plus a line, keeping at least one visible row.
   */
  private void layoutTitle()
  {
    menuY = (titleHeight + 18 + lineHeight);

    listBottom = (screenHeight - lineHeight - frameTable[95][3]);
    visibleItemCount = ((listBottom - menuY) / (lineHeight + iconGap));
    if (visibleItemCount < 1) visibleItemCount = 1;
  }

  /**
   * A grab needs a non-invincible cat standing, walking or jumping, the walker's top higher than 3
   * px above the cat's feet, and the walker's centre or either edge, taken as half its width less
   * 5, within 13 px of catX.
   */
  private boolean canGrab()
  {
    int m = (frameWidth(enemyState) >> 1) - 5;
    if ((invincibleTimer < 0) && ((catState == 14) || (catState == 4) || (catState == 6) || (catState == 8)) && (enemyY - frameHeight(animFrame) < catY - 3) && ((enemyX + m > catX - 13) && (enemyX + m < catX + 13) || (enemyX - m > catX - 13) && (enemyX - m < catX + 13) || (enemyX > catX - 13) && (enemyX < catX + 13)))
    {
      return true;
    }
    return false;
  }

  // Picks the layout entry whose screen size is closest to this screen.
  private void loadSpawnPositions()
  {
    // pos.png holds big-endian 16-bit values in records of 26: screen width, height, then 24
    // offsets.
    byte[] data = ImageLoader.archive.readBytes("/pos.png", -1);
    short[] values = new short[data.length >> 1];
    int i = data.length;
    for (int k = 0; k < i; k++) {
      byte high = data[(k++)];
      byte low = data[k];
      values[(k >> 1)] = (short)(toUnsignedByte(high) << 8 | toUnsignedByte(low));
    }

    int bestDistance = 1024;
    int best = -1;

    int recordCount = values.length / 26;
    int distance = 0;
    for (int record = 0; record < recordCount; record++) {
      /**
       * Distance is the sum of the width and height differences and must be under 1024. Example: a
       * 176×208 screen and a 176×220 record differ by 12.
       */
      if ((distance = Math.abs(screenWidth - values[(record * 26)]) + Math.abs(screenHeight - values[(record * 26 + 1)])) < bestDistance)
      {
        bestDistance = distance;
        best = record;
      }
    }

    for (int n = 0; n < 24; n++)
      spawnPositions[n] = values[(best * 26 + 2 + n)];
  }

  // Splits text into lines no wider than the given width; ends when the text runs out.
  private static String[] wrapText(String text, FontRenderer font, int width)
  {
    // Ends by letting charAt run past the text: the catch adds the remaining piece and returns.
    // Lines break at the last space within width, or mid-word when there is none; '\r' ends a
    // line, and two characters are skipped after it.
    Vector lines = new Vector();
    int i = 0;
    int j = 0;
    try
    {
      while (true) {
        int m = 0;
        int n = i;
        j = i;
        while (true) {
          if (m < width) {
            if (text.charAt(i) == ' ') {
              n = i;
              m += font.charWidth(text.charAt(i));
              i++;
              continue;
            }
            if (text.charAt(i) != '\r') {
              m += font.charWidth(text.charAt(i));
              i++;
              continue;
            }
            n = i;
          }
          // A line that overflowed drops its last character.
          if (m > width) i--;
          if (n == j) {
            if (j != i) {
              lines.addElement(text.substring(j, i));
              break;
            }
            lines.addElement("");
            i++;
            break;
          }
          lines.addElement(text.substring(j, n));
          if (text.charAt(i) == '\r') {
            i += 2;
            break;
          }
          i = n + 1;
          break;
        }
      }
    }
    catch (Exception e)
    {
      lines.addElement(text.substring(j, i));
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
    }
  }

  /**
   * While the round-over screen is up, the pause key acts as confirm. Otherwise it opens the pause
   * list over the game, marks a saved game present for the main menu, and records the timers as
   * offsets so resumeTimers can restart them.
   */
  private void pauseGame()
  {
    if (!playing)
    {
      confirmAction();
      return;
    }
    inMenu = true;
    playing = false;
    if (!hasSaveSlot) saveLoaded = true;
    screenState = 1;
    menuItems = new int[] { 2, 15, 16, 0, 9 };
    menuId = 0;
    cursorIndex = 0;
    menuTopIndex = 0;
    stackDepth = 0;
    layoutMenu();
    pauseTimers();
  }

  /**
   * Bound to key 8 in play. Standing or walking within the ledge's span climbs it (16), centred on
   * the ledge; elsewhere the current animation restarts. On the ledge (18) it starts the climb
   * down; in a jump it adds 1 to catSpeedY, which pulls the rest of the arc lower.
   */
  private void moveUp()
  {
    if ((!playing) || (!catVisible)) return;
    onGround = false;
    if ((catState == 8) || (catState == 4)) {
      if ((catX > ledgeX) && (catX < ledgeX + ledgeWidth))
      {
        catState = 16;

        catX = (ledgeX + (ledgeWidth >> 1));
        playSound(4);
      }
      frameIndex = stateFrames[catState];
    }
    else if (catState == 18) {
      catState = -2;
    } else if (catState == 14) {
      catSpeedY += 1;
    }
  }

  /**
   * Left uses the plain sheet, so that sheet faces left. States 4 and 6 turn into walking, walking
   * steps moveSpeed px, and during a straight-up jump the start x shifts so the arc drifts.
   */
  private void moveLeft()
  {
    if ((!playing) || (!catVisible)) return;
    if ((catState == 4) || (catState == 6) || (catState == 18) || (catState == 8) || (catState == 14))
    {
      swapCatSprite(-1);
    }
    if ((catState == 4) || (catState == 6)) {
      onGround = false;
      catState = 8;
      frameIndex = stateFrames[catState];
    }
    if (catState == 8) {
      catX -= moveSpeed;
    }
    // Only a jump without horizontal speed can be steered; sideways jumps keep their path.
    if ((catState == 14) && (catSpeedX == 0)) {
      catStartX -= moveSpeed;
    }
  }

  private void pauseOnPound() {
    pauseGame();
  }

  /**
   * Mirror of moveLeft using the mirrored sheet.
   */
  private void moveRight()
  {
    if ((!playing) || (!catVisible)) return;
    if ((catState == 4) || (catState == 6) || (catState == 18) || (catState == 8) || (catState == 14))
    {
      swapCatSprite(1);
    }
    if ((catState == 4) || (catState == 6)) {
      onGround = false;
      catState = 8;
      frameIndex = stateFrames[catState];
    }
    if (catState == 8) {
      catX += moveSpeed;
    }
    if ((catState == 14) && (catSpeedX == 0)) {
      catStartX += moveSpeed;
    }
  }

  /**
   * With the round over it opens the totals screen (2) and reloads menu images. In play it does
   * the ledge climb or descent like moveUp, without the mid-jump effect.
   */
  private void confirmAction()
  {
    if (!playing) {
      screenState = 2;
      wonImage = null;
      lostImage = null;
      loadMenuImages();
      inMenu = true;
      return;
    }
    if (!catVisible) return;
    onGround = false;
    if ((catState == 8) || (catState == 4)) {
      if ((catX > ledgeX) && (catX < ledgeX + ledgeWidth))
      {
        catState = 16;

        catX = (ledgeX + (ledgeWidth >> 1));
        playSound(4);
      }
      frameIndex = stateFrames[catState];
    }
    else if (catState == 18) {
      catState = -2;
    }
  }

  /**
   * Starts a vertical jump from walking or idle only, recording the start point and time that
   * updateCat's path uses.
   */
  private void jumpUp()
  {
    if ((playing) && (catVisible)) {
      onGround = false;
      if ((catState == 8) || (catState == 4)) {
        catState = 14;

        jumpStartTime = System.currentTimeMillis();
        catStartX = catX;
        catStartY = catY;
        // The vertical speed comes from jumpSpeedY, which renderBackground sets from the cat's
        // size.
        catSpeedY = jumpSpeedY;
        catSpeedX = 0;
        catPathX = 0;
        prevCatY = 0;
        frameIndex = stateFrames[catState];
      }
    }
  }

  /**
   * Example: speed -4 moves the cat 1 px left per 16 ms, about 42 px by the top of a 672 ms rise.
   */
  private void jumpLeft() {
    if ((playing) && (catVisible)) {
      onGround = false;
      if ((catState == 8) || (catState == 4)) {
        catState = 14;

        jumpStartTime = System.currentTimeMillis();
        catStartX = catX;
        catStartY = catY;
        catSpeedY = jumpSpeedY;
        swapCatSprite(-1);
        catSpeedX = -4;
        catPathX = 0;
        prevCatY = 0;
        frameIndex = stateFrames[catState];
      }
    }
  }

  /**
   * Same as jumpLeft with the mirrored sheet and +4 horizontal speed.
   */
  private void jumpRight() {
    if ((playing) && (catVisible)) {
      onGround = false;
      if ((catState == 8) || (catState == 4)) {
        catState = 14;

        jumpStartTime = System.currentTimeMillis();
        catStartX = catX;
        catStartY = catY;
        catSpeedY = jumpSpeedY;
        swapCatSprite(1);
        catSpeedX = 4;
        catPathX = 0;
        prevCatY = 0;
        frameIndex = stateFrames[catState];
      }
    }
  }

  public final void hideNotify()
  {
    super.hideNotify();
  }

  /**
   * Loads menu images first so the title and keypad sizes can use them; titleHeight takes the
   * height of the first present of catGImage, catImage and headerImage, or 0.
   */
  private void loadStrings()
  {
    loadMenuImages();
    titleHeight = (catGImage == null ? catImage == null ? headerImage == null ? 0 : headerImage.getHeight() : catImage.getHeight() : catGImage.getHeight());

    layoutTitle();
    // file.png starts with a count; each string runs to a byte 13, and the byte after it is
    // skipped. The last string may end at the end of the data. Bytes become chars by the
    // platform's default encoding.
    byte[] data = ImageLoader.archive.readBytes("/file.png", -1);
    int j = 0;
    int k = 1;
    int i = data[(j++)];
    strings = new String[i];
    int m = 1;
    for (int n = 0; n < i; n++) {
      while ((k < data.length) && (data[(k++)] != 13)) {
        continue;
      }

      if (k == data.length)
      {
        strings[n] = new String(data, m, k - m);
      } else {
        strings[n] = new String(data, m, k - m - 1);
      }
      k++;
      m = k;
    }


    setMenuItems(0);

    totalLabels = new String[] { strings[25], strings[26], strings[27], strings[28], strings[29] };

    // The name keypad uses six rows below the heart image (64 px assumed when missing) and two
    // lines; columns split the width inside the side margins. Example: a 160 px screen, 64 px
    // image and lineHeight 12 give rows of (160 - 64 - 24) / 6 = 12 px.
    keyRowHeight = ((screenHeight - (heartImage == null ? 64 : heartImage.getHeight()) - 2 * lineHeight) / 6);
    keyColumnWidth = ((screenWidth - 2 * sideMargin) / 6);
    listSpan = ((lineHeight + iconGap) * 6);
  }

  /**
   * Inserts below the last entry that is at least points, shifts lower entries down one and drops
   * the last. Example: scores 50, 40, 30 and points 35 put the new entry third and move 30 to
   * fourth. Nothing changes if points do not beat the last entry.
   */
  private void insertScore(String name, int points)
  {
    int i;
    for (i = highScores.length - 1; (i >= 0) && (points > highScores[i]); i--);
    if (i < highScores.length - 1) {
      String[] names = new String[scoreNames.length];
      int[] scores = new int[highScores.length];
      int j;
      for (j = 0; j <= i; j++) {
        names[j] = scoreNames[j];
        scores[j] = highScores[j];
      }
      names[j] = name;
      scores[j] = points;
      for (; j < highScores.length - 1; j++) {
        names[(j + 1)] = scoreNames[j];
        scores[(j + 1)] = highScores[j];
      }
      for (int k = 0; k < highScores.length; k++) {
        scoreNames[k] = names[k];
        highScores[k] = scores[k];
      }
    }
  }

  /**
   * Reverses toUnsignedByte for 0 to 255, e.g. 200 to -56.
   */
  private static byte toSignedByte(int value)
  {
    int i = value;
    if (value > 127) i = value - 256;
    return (byte)i;
  }

  /**
   * Normalizes raw key codes: listed soft-key codes become 22 or 21, digits, star and pound pass
   * through, and other codes are replaced by their game action when it is up, down, left, right or
   * fire, with fire becoming 20. That last step reads the raw code, so it can override the
   * soft-key value chosen first.
   */
  private static int mapKeyCode(int code)
  {
    int keyCode = code;
    switch (code)
    {
    case -203:
    case -22:
    case -7:
    case -4:
    case 22:
      code = 22;
      break;
    case -202:
    case -21:
    case -6:
    case -1:
    case 21:
      code = 21;
      break;
    }
    // Detect phones whose soft keys use vendor-specific codes.
    if (deviceCheckPending) {
      // Class probing runs once, on the first key; finding one of the probed classes switches on a
      // direct mapping of that device's soft-key codes.
      deviceCheckPending = false;
      try {
        Class.forName("com.siemens.mp.media.control.VolumeControl");
        siemensKeys = true;
      } catch (Exception e) {
      }
      try {
        Class.forName("com.nokia.mid.ui.FullCanvas");
        nokiaKeys = true;
      } catch (Exception e) {
      }
      try {
        Class.forName("com.samsung.util.AudioClip");
        nokiaKeys = true;
      } catch (Exception e) {
      }
    }
    // These returns skip the game-action step, so the soft keys keep their meaning.
    if (siemensKeys) {
      if (keyCode == -1) return 21;
      if (keyCode == -4) return 22;
    }
    if (nokiaKeys) {
      if (keyCode == -6) return 21;
      if (keyCode == -7) return 22;
    }
    if ((code != KEY_STAR) && (code != KEY_POUND) && ((code < KEY_NUM0) || (code > KEY_NUM9))) {
      switch (GameMidlet.canvas.getGameAction(keyCode))
      {
      case UP:
        code = UP;
        break;
      case LEFT:
        code = LEFT;
        break;
      case RIGHT:
        code = RIGHT;
        break;
      case DOWN:
        code = DOWN;
        break;
      case FIRE:
        code = 20;
        break;
      }
    }
    return code;
  }

  /**
   * Records the key for run; directions become keypad digits so handlers see one set of codes.
   * keyHandled false lets keyReleased defer clearing, and keyHeld marks a fresh press, which ends
   * any menu repeat wait and selects the first, longer repeat delay.
   */
  protected final void keyPressed(int keyCode)
  {
    int i = mapKeyCode(keyCode);
    if (i == UP) i = KEY_NUM2;
    if (i == DOWN) i = KEY_NUM8;
    if (i == LEFT) i = KEY_NUM4;
    if (i == RIGHT) i = KEY_NUM6;
    keyHandled = false;
    keyAction = i;
    keyRepeatDelay = 0L;
    keyHeld = true;
  }

  /**
   * A release before run has acted leaves the action for one pass and sets keyReleasedFlag so
   * updateFrame clears it after; otherwise the action is cleared now.
   */
  protected final void keyReleased(int keyCode)
  {
    if (keyHandled) keyAction = 0; else
      keyReleasedFlag = true;
    keyRepeatDelay = 0L;
    keyHeld = false;
  }

  /**
   * Builds the level's static scene into offscreenImage, advancing loadProgress and repainting
   * after each step. Background, button, ledge and third image are drawn once and released; the
   * decoy image stays, and paint draws it every frame. It also loads the level's sheets, frame
   * rows and animations, and sizes jumps and moves from the cat's frame.
   */
  private void renderBackground() {
    offscreenImage = null;
    backgroundImage = null;
    decoyImage = null;
    offscreenImage = Image.createImage(screenWidth, screenHeight);
    loadProgress = 3;

    frameSync();
    Graphics scene = offscreenImage.getGraphics();
    try
    {
      backgroundImage = ImageLoader.loadImage("/fon" + levelIndex + ".png"); } catch (Exception e) {
    }
    loadProgress = 7;

    if (backgroundImage != null) {
      scene.drawImage(backgroundImage, centerX - (backgroundImage.getWidth() >> 1), centerY - (backgroundImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }
    else {
      scene.setColor(0);
      scene.fillRect(0, 0, screenWidth, screenHeight);
    }
    backgroundImage = null;
    loadProgress = 13;

    frameSync();

    // Each level has eight offsets from the screen centre, as x,y pairs for the button, ledge,
    // third image and decoy point.
    int i = levelIndex << 3;
    buttonX = (centerX + spawnPositions[(i++)]);
    buttonY = (centerY + spawnPositions[(i++)]);
    ledgeX = (centerX + spawnPositions[(i++)]);
    ledgeY = (centerY + spawnPositions[(i++)]);
    button3X = (centerX + spawnPositions[(i++)]);
    button3Y = (centerY + spawnPositions[(i++)]);
    decoyX = (centerX + spawnPositions[(i++)]);
    decoyY = (centerY + spawnPositions[i]);
    loadProgress = 17;

    frameSync();


    showArrow = true;
    try { if (arrowImage == null) arrowImage = ImageLoader.loadImage("/arrow.png");
    } catch (Exception e)
    {
    }loadProgress = 19;

    frameSync();
    try
    {
      buttonImage = ImageLoader.loadImage("/u" + (levelIndex * 4 + 0) + ".png"); } catch (Exception e) {
    }
    loadProgress = 23;

    frameSync();
    if (buttonImage != null) scene.drawImage(buttonImage, buttonX, buttonY, Graphics.TOP | Graphics.LEFT);
    buttonImage = null;
    loadProgress = 29;

    frameSync();
    try
    {
      decoyImage = ImageLoader.loadImage("/u" + (levelIndex * 4 + 1) + ".png"); } catch (Exception e) {
    }
    loadProgress = 31;

    frameSync();

    try
    {
      ledgeImage = ImageLoader.loadImage("/u" + (levelIndex * 4 + 2) + ".png"); } catch (Exception e) {
    }
    loadProgress = 37;

    frameSync();
    // Missing images fall back to fixed sizes: ledge 30 wide, arrow 6 wide and 16 high, third
    // image 10 high.
    ledgeWidth = (ledgeImage == null ? 30 : ledgeImage.getWidth());

    arrowX = (ledgeX + (ledgeWidth >> 1) - ((arrowImage == null ? 6 : arrowImage.getWidth()) >> 1));

    if (ledgeImage != null) scene.drawImage(ledgeImage, ledgeX, ledgeY, Graphics.TOP | Graphics.LEFT);
    ledgeImage = null;
    loadProgress = 47;

    frameSync();
    try
    {
      button3Image = ImageLoader.loadImage("/u" + (levelIndex * 4 + 3) + ".png"); } catch (Exception e) {
    }
    loadProgress = 53;

    frameSync();

    // The arrow hint sits above the ledge line by the third image's height, its own height and 4
    // px.
    arrowY = (ledgeY - (button3Image == null ? 10 : button3Image.getHeight()) - (arrowImage == null ? 16 : arrowImage.getHeight()) - 4);

    if (button3Image != null) scene.drawImage(button3Image, button3X, button3Y, Graphics.TOP | Graphics.LEFT);
    button3Image = null;
    loadProgress = 61;

    frameSync();
    loadProgress = 67;

    frameSync();

    loadFrames();
    loadProgress = 89;

    frameSync();

    loadAnimations();
    loadProgress = 97;

    frameSync();
    // An idle frame under 55 px high gets jump speed -14, step 6 and hit half-width 13; taller
    // cats get -16, 9 and 15.
    if (frameHeight(stateFrames[4]) < 55) {
      jumpSpeedY = -14;
      moveSpeed = 6;
      catHalfWidth = 13;
    }
    else {
      jumpSpeedY = -16;
      moveSpeed = 9;
      catHalfWidth = 15;
    }



    loadProgress = 100;
    frameSync();
  }

  /**
   * Loads only images that are still null, so repeated calls cost nothing once loaded; failures
   * leave null, and drawing falls back to fills.
   */
  private void loadMenuImages() {
    try { if (menuBackground == null) menuBackground = ImageLoader.loadImage("/backm1.png");
    } catch (Exception e) {
    }
    try { if (headerImage == null) headerImage = ImageLoader.loadImage("/heartim.png");
    } catch (Exception e) {
    }
    try { if (heartImage == null) heartImage = ImageLoader.loadImage("/heart.png");
    } catch (Exception e) {
    }
    try { if (catImage == null) catImage = ImageLoader.loadImage("/catim.png");
    } catch (Exception e) {
    }
    try { if (catGImage == null) catGImage = ImageLoader.loadImage("/catgim.png");
    } catch (Exception e) {
    }
  }

  /**
   * Shows the loading screen before the slow work; the header is kept in loadingHeader before the
   * menu images are released. paint skips its black clear while loading and draws the background
   * and title only while loadProgress is below 1, so later repaints touch only the bar and
   * percentage.
   */
  private void startLoading() {
    loading = true;
    loadProgress = 0;
    loadingHeader = headerImage;
    clearMenuImages();
    try
    {
      loadingBackground = ImageLoader.loadImage("/backl.png"); } catch (Exception e) {
    }
    frameSync();
    loadingHeader = null;
    loadingBackground = null;
    renderBackground();
    loading = false;
  }

  /**
   * Second soft key in menus. In name entry it saves a non-empty name into the table, writes
   * scores unless hasSaveSlot, and shows the table as after a round. On the title it dismisses
   * with sound off; elsewhere it acts as back, except on the totals screen.
   */
  private void handleNameEntry()
  {
    int j;
    if (screenState == 5)
    {
      if (nameLength == 0) return;
      String name = "";
      for (j = 0; j < nameLength; j++) {
        name = name + nameBuffer[j];
      }
      insertScore(name, score);
      if (!hasSaveSlot) saveScores();
      screenState = 4;
      visibleRows = (screenHeight - 3 * lineHeight - (headerImage == null ? 30 : headerImage.getHeight())) / (lineHeight + iconGap);


      scrollOffset = 0;
      scoresFromMenu = false;
    }
    else if (titleScreen) {
      soundOn = false;
      titleScreen = false;
    } else {
      if (screenState == 2)
        return;
      handleBack();
    }
  }

  /**
   * Down per screen: in name entry it moves the keypad row, on a text page or the table it
   * scrolls, and in lists it moves the cursor, wrapping to the top and scrolling one row when the
   * cursor passes the last visible one.
   */
  private void moveGridDown()
  {
    if (titleScreen) return;
    if (screenState == 5)
    {
      menuRow += 1;
      if ((menuColumn > 3) && (menuRow == 5)) menuRow = 4;
      if (menuRow >= 6) menuRow = 5; return;
    }if (screenState == 3) {
      if (scrollable) {
        scrollOffset += 1;
        if (scrollOffset > helpLines.length - visibleRows) scrollOffset = (helpLines.length - visibleRows);
      } return;
    }if (screenState == 4) {
      // The table has ten rows, and scrolling stops when the last is visible. arrowOffset nudges
      // the down arrow for one frame as feedback.
      if (visibleRows < 10) {
        scrollOffset += 1;
        if (scrollOffset > 10 - visibleRows) scrollOffset = (10 - visibleRows);
        arrowOffset = 3;
      }
      return;
    }
    cursorIndex += 1;
    if (cursorIndex >= menuItems.length) {
      cursorIndex = 0;
      menuTopIndex = 0;
    }
    if (cursorIndex - menuTopIndex >= visibleItemCount) {
      menuTopIndex += 1;
    }
    arrowOffset = 3;
  }

  /**
   * Left in name entry moves the keypad column. In the sound options list or the pause list, left
   * turns off the selected setting: 15 stops music, 16 clears soundEnabled, which stops vibration.
   */
  private void moveGridLeft()
  {
    if (titleScreen) return;
    if (screenState == 5) {
      menuColumn -= 1;
      if (menuColumn < 0) { menuColumn = 0;
      }
      return;
    }
    if (((screenState == 0) && (menuId == 5)) ||
      (screenState == 1)) {
      if (menuItems[cursorIndex] == 15) {
        soundOn = false;
        stopSound();
      } else if (menuItems[cursorIndex] == 16)
      {
        soundEnabled = false;
      }
    }
  }

  /**
   * # on the title leaves it with sound off.
   */
  private void dismissTitle()
  {
    if (titleScreen) {
      soundOn = false;
      titleScreen = false;
    }
  }

  /**
   * Right mirrors moveGridLeft and turns the setting on. Only the options list from the main menu
   * starts music again; in the pause list soundOn is set but no music starts.
   */
  private void moveGridRight()
  {
    if (titleScreen) return;
    if (screenState == 5)
    {
      menuColumn += 1;
      if ((menuRow == 5) && (menuColumn >= 4)) menuColumn = 3;
      if (menuColumn >= 6) menuColumn = 5; return;
    }
    if ((screenState == 0) && (menuId == 5)) {
      if (menuItems[cursorIndex] == 15) {
        soundOn = true;
        playMusic();
      } else if (menuItems[cursorIndex] == 16)
      {
        soundEnabled = true;
      }
    } else if (screenState == 1) {
      if (menuItems[cursorIndex] == 15) {
        soundOn = true;
      } else if (menuItems[cursorIndex] == 16)
      {
        soundEnabled = true;
      }
    }
  }

  /**
   * Select key in menus. On the title it starts with sound on. Otherwise it acts on the
   * highlighted item per screen: main menu entries open submenus by pushing the menu stack, show
   * text pages or the table, start or resume a game, or quit; pause entries resume, return to the
   * main menu or toggle sound; the round-over screens lead to the table, name entry or a new
   * round.
   */
  private void selectItem() {
    if (titleScreen) {
      soundOn = true;
      titleScreen = false;
      playMusic();
      return;
    }
    if (screenState == 0) {
      switch (menuItems[cursorIndex])
      {
      // Item 2 resumes the saved round: loading rebuilds the level from levelIndex and
      // levelVariant, then the timer offsets are reapplied.
      case 2:
        inMenu = false;

        startLoading();
        inGame = true;
        playing = true;
        resumeTimers();
        return;
      case 15:
        soundOn = (!soundOn);
        if (soundOn) playMusic(); else {
          stopSound();
        }
        return;
      case 16:
        soundEnabled = (!soundEnabled);
        return;
      case 9:
        savedMenuIds[stackDepth] = menuId;
        savedMenuTops[stackDepth] = menuTopIndex;
        savedMenuCursors[stackDepth] = cursorIndex;
        stackDepth += 1;
        menuId = 9;
        menuTopIndex = 0;
        cursorIndex = 1;
        setMenuItems(9);
        return;
      case 10:
        // Item 10 confirms: in menu 9 it ends run's loop, and in a level's menu (12 to 14) it
        // starts that level with a random variant 0 or 1.
        switch (menuId) {
        case 9:
          running = false;
          return;
        case 12:
          inMenu = false;
          levelIndex = 0;

          levelVariant = randomInt(2);
          startLoading();
          resetGame();
          return;
        case 13:
          inMenu = false;
          levelIndex = 1;

          levelVariant = randomInt(2);
          startLoading();
          resetGame();
          return;
        case 14:
          inMenu = false;
          levelIndex = 2;

          levelVariant = randomInt(2);
          startLoading();
          resetGame();
          return;
        default:
          return;
        }
      case 11:
        handleBack();
        return;
      case 1:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = 1;
        cursorIndex = 0;
        menuTopIndex = 0;
        setMenuItems(1);
        return;
      // The level items open a two-item list whose menuId is the level item, which paintMenu shows
      // as the heading.
      case 12:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = 12;
        cursorIndex = 0;
        menuTopIndex = 0;
        menuItems = new int[] { 10, 11 };

        return;
      case 13:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = 13;
        cursorIndex = 0;
        menuTopIndex = 0;
        menuItems = new int[] { 10, 11 };

        return;
      case 14:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = 14;
        cursorIndex = 0;
        menuTopIndex = 0;
        menuItems = new int[] { 10, 11 };

        return;
      // Text pages have no list, so menuId -1 hides the heading and handleBack pops back here.
      case 7:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = -1;
        byte[] text = ImageLoader.archive.readBytes("/help.png", -1);
        setMessage(new String(text, 0, text.length));
        screenState = 3;
        return;
      case 8:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = -1;
        text = ImageLoader.archive.readBytes("/about.png", -1);
        setMessage(new String(text, 0, text.length));
        screenState = 3;
        return;
      case 5:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = 5;
        cursorIndex = 0;
        menuTopIndex = 0;
        setMenuItems(5);
        return;
      case 6:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = -1;
        screenState = 4;
        visibleRows = (screenHeight - 3 * lineHeight - (headerImage == null ? 30 : headerImage.getHeight())) / (lineHeight + iconGap);


        scrollOffset = 0;
        scoresFromMenu = true;
        return;
      // Item 3 only sets inGame; the menus stay up.
      case 3:
        inGame = true;
        return;
      // Opens the site through the platform and ends the game; if the request throws, the URL is
      // shown as a text page instead.
      case 4:
        try
        {
          GameMidlet.midlet.platformRequest(siteUrl);
          running = false;
          return;
        } catch (Exception e) {
        }
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = -1;
        setMessage(urlPrefix + siteUrl);
        screenState = 3;
      }
    }
    else if (screenState == 1) {
      switch (menuItems[cursorIndex])
      {
      case 15:
        soundOn = (!soundOn);

        if (!soundOn) stopSound();
        return;
      case 16:
        soundEnabled = (!soundEnabled);
        return;
      // Returning to the main menu releases game images and rebuilds the root list; saveLoaded is
      // set when hasSaveSlot is off, so the list offers item 2.
      case 0:
        clearGameImages();
        loadMenuImages();
        layoutTitle();
        screenState = 0;
        menuId = 0;
        cursorIndex = 0;
        menuTopIndex = 0;
        stackDepth = 0;
        if (!hasSaveSlot) saveLoaded = true;
        inGame = false;
        setMenuItems(0);
        return;
      case 2:
        inMenu = false;
        playing = true;
        resumeTimers();
        clearMenuImages();
        return;
      case 10:
        if (menuId != 9) break;
        running = false;
        return;
      case 11:
        handleBack();
        return;
      case 9:
        savedMenuIds[stackDepth] = menuId;
        savedMenuCursors[stackDepth] = cursorIndex;
        savedMenuTops[stackDepth] = menuTopIndex;
        stackDepth += 1;
        menuId = 9;
        cursorIndex = 1;
        menuTopIndex = 0;
        setMenuItems(9);
        return;
      }
    } else {
      // From the totals, a winning score that also beats the table's last entry goes to name entry
      // and raises the next target by 10; any other result goes straight to the table.
      if (screenState == 2)
      {
        if ((score < targetScore) || (!isHighScore(score))) {
          screenState = 4;
          visibleRows = (screenHeight - 3 * lineHeight - (headerImage == null ? 30 : headerImage.getHeight())) / (lineHeight + iconGap);


          scrollOffset = 0;
          scoresFromMenu = false;
          return;
        }
        screenState = 5;
        targetScore += 10; return;
      }
      if (screenState == 4)
      {
        // scoresFromMenu is true when the table was opened from the main menu. When it is false,
        // the table follows a round, and select starts a new round at the same level.
        if (scoresFromMenu) {
          score = 0;
          energy = 100;
          handleBack();
          return;
        }
        startLoading();
        resetGame();
        inMenu = false; return;
      }if (screenState == 5) {
        if (alphabetGrid[menuRow][menuColumn] == '\u009c')
        {
          if (nameLength > 0) nameLength -= 1;
        }
        else if (nameLength < 8) {
          nameBuffer[nameLength] = alphabetGrid[menuRow][menuColumn];

          nameLength += 1;
        }
      } else if (screenState == 3) {
        handleBack();
      }
    }
  }

  /**
   * Up mirrors moveGridDown: the keypad row stops at 0, scrolling stops at the top, and the list
   * cursor wraps to the last item, with the top row moved until the cursor is visible.
   * scrollPixelOffset nudges the up arrow for one frame.
   */
  private void moveGridUp()
  {
    if (titleScreen) return;
    if (screenState == 5)
    {
      menuRow -= 1;
      if (menuRow < 0) { menuRow = 0;
      }
      return;
    }if (screenState == 3) {
      if (scrollable) {
        scrollOffset -= 1;
        if (scrollOffset < 0) scrollOffset = 0;
      }
      return;
    }if (screenState == 4) {
      scrollOffset -= 1;
      if (scrollOffset < 0) scrollOffset = 0;
      scrollPixelOffset = -3;
      return;
    }
    cursorIndex -= 1;
    if (cursorIndex < 0) cursorIndex = (menuItems.length - 1);
    if (cursorIndex - menuTopIndex < 0) menuTopIndex -= 1;
    if (menuTopIndex < 0) { menuTopIndex = 0;
    }
    while (cursorIndex - menuTopIndex >= visibleItemCount) menuTopIndex += 1;
    scrollPixelOffset = -3;
  }

  /**
   * Draws the current menu screen over a full background or, for the pause list, over a band of
   * listSpan height in the middle of the game frame, edged with two white lines. The title,
   * totals, score table and name keypad each draw and return; text pages and lists share the last
   * branch.
   */
  private void paintMenu(Graphics g)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    if (screenState != 1) {
      if (menuBackground != null) {
        g.drawImage(menuBackground, centerX - (menuBackground.getWidth() >> 1), centerY - (menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
      } else {
        g.setColor(bgColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
      }
    } else {
      if (menuBackground != null) {
        g.setClip(0, centerY - (listSpan >> 1), screenWidth, listSpan);
        g.drawImage(menuBackground, centerX - (menuBackground.getWidth() >> 1), centerY - (menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
      } else {
        g.setColor(bgColor);
        g.fillRect(0, centerY - (listSpan >> 1), screenWidth, listSpan);
      }
      g.setColor(16777215);
      g.drawLine(0, centerY - (listSpan >> 1) + 2, screenWidth, centerY - (listSpan >> 1) + 2);
      g.drawLine(0, centerY + (listSpan >> 1) - 2, screenWidth, centerY + (listSpan >> 1) - 2);
    }
    if (titleScreen) {
      String str = strings[23];
      textRenderer.drawString(g, str, centerX - (textRenderer.stringWidth(str) >> 1), centerY - iconGap - textRenderer.getHeight(), Graphics.TOP | Graphics.LEFT);
      String str1 = strings[24];
      textRenderer.drawString(g, str1, centerX - (textRenderer.stringWidth(str1) >> 1), centerY, Graphics.TOP | Graphics.LEFT);
      textRenderer.drawString(g, strings[10], 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
      String str3 = strings[11];
      textRenderer.drawString(g, str3, screenWidth - textRenderer.stringWidth(str3) - 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
      return;
    }
    if ((screenState != 0) && (screenState != 1) && (screenState != 3)) {
      if (screenState == 2) {
        if (headerImage != null) {
          g.drawImage(headerImage, centerX - (headerImage.getWidth() >> 1), 2, Graphics.TOP | Graphics.LEFT);
        }
        // Totals rows start below the header; each icon is centred on its row, the label follows
        // the icon and the value is right-aligned.
        int i = (headerImage == null ? 30 : headerImage.getHeight()) + textRenderer.getHeight();
        for (int j = 0; j < 5; j++) {
          int k = i + j * (textRenderer.getHeight() + (iconGap << 1));
          int m = k + (lineHeight + 2 - frameTable[iconSpriteIds[j]][3] >> 1);
          drawSprite(g, iconGap, m, iconSpriteIds[j], 0);
          textRenderer.drawString(g, totalLabels[j], iconGap + textRenderer.getHeight() << 1, k, Graphics.TOP | Graphics.LEFT);
          textRenderer.drawString(g, "" + menuScores[j], screenWidth - iconGap - textRenderer.stringWidth("" + menuScores[j]), k, Graphics.TOP | Graphics.LEFT);
        }
        textRenderer.drawString(g, strings[19], 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        return;
      }
      if (screenState == 4) {
        if (headerImage != null) {
          g.drawImage(headerImage, centerX - (headerImage.getWidth() >> 1), 2, Graphics.TOP | Graphics.LEFT);
        }
        int i = (headerImage == null ? 30 : headerImage.getHeight()) + lineHeight;
        // Scroll arrows appear only when rows are hidden above or below; each nudge offset is
        // cleared once drawn.
        if (scrollOffset > 0) {
          textRenderer.drawChar(g, '\u009a', 2, i - iconGap + scrollPixelOffset);
          scrollPixelOffset = 0;
        }
        for (int j = scrollOffset; (j < visibleRows + scrollOffset) && (j < 10); j++) {
          textRenderer.drawString(g, "" + (j + 1), 3, i + (j - scrollOffset) * (lineHeight + iconGap), Graphics.TOP | Graphics.LEFT);
          textRenderer.drawString(g, scoreNames[j], textRenderer.stringWidth("10") + 6, i + (j - scrollOffset) * (lineHeight + iconGap), Graphics.TOP | Graphics.LEFT);
          textRenderer.drawString(g, "" + highScores[j], screenWidth - 3 - textRenderer.stringWidth("" + highScores[j]), i + (j - scrollOffset) * (lineHeight + iconGap), Graphics.TOP | Graphics.LEFT);
        }
        if (10 - scrollOffset > visibleRows) {
          textRenderer.drawChar(g, '\u009b', 2, i - 2 * iconGap + arrowOffset + visibleRows * (lineHeight + iconGap) + lineHeight);
          arrowOffset = 0;
        }
        textRenderer.drawString(g, strings[19], 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        String str1 = strings[9];
        textRenderer.drawString(g, str1, screenWidth - textRenderer.stringWidth(str1) - 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        return;
      }
      if (screenState == 5) {
        if (heartImage != null) {
          g.drawImage(heartImage, centerX - (heartImage.getWidth() >> 1), 0, Graphics.TOP | Graphics.LEFT);
        }
        String str = "";
        for (int i = 0; i < nameLength; i++) {
          str = str + nameBuffer[i];
        }
        if (nameLength < 8) {
          str = str + '_';
        }
        textRenderer.drawString(g, str, centerX - (textRenderer.stringWidth(str) >> 1), (heartImage == null ? 30 : heartImage.getHeight() - lineHeight) >> 1, Graphics.TOP | Graphics.LEFT);
        // The keypad is drawn column by column, and the selected cell gets a black and then a
        // white outline.
        int i = heartImage == null ? 30 : heartImage.getHeight() + (keyRowHeight >> 1);
        for (int j = 0; j < 6; j++) {
          for (int k = 0; k < 6; k++) {
            textRenderer.drawChar(g, alphabetGrid[k][j], sideMargin + (keyColumnWidth >> 1) + j * keyColumnWidth, i + textRenderer.getHeight() + k * keyRowHeight);
            if ((menuRow == k) && (menuColumn == j)) {
              g.setColor(0);
              g.drawRect(sideMargin + (keyColumnWidth >> 1) + menuColumn * keyColumnWidth - 4, i + menuRow * keyRowHeight - 3, 6 + textRenderer.charWidth(alphabetGrid[k][j]), 6 + textRenderer.getHeight());
              g.setColor(16777215);
              g.drawRect(sideMargin + (keyColumnWidth >> 1) + menuColumn * keyColumnWidth - 3, i + menuRow * keyRowHeight - 2, 4 + textRenderer.charWidth(alphabetGrid[k][j]), 4 + textRenderer.getHeight());
            }
          }
        }
        textRenderer.drawString(g, strings[21], 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        String str2 = strings[22];
        textRenderer.drawString(g, str2, screenWidth - textRenderer.stringWidth(str2) - 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        return;
      }
    } else {
      // Lists are centred vertically between menuY and listBottom; submenus start one row lower to
      // leave room for the heading.
      int i = menuY + (menuId == 0 ? 0 : lineHeight + iconGap);
      menuListY = i + (listBottom - i - Math.min(menuItems.length, visibleItemCount) * (lineHeight + iconGap) >> 1);
      if ((screenState != 0) && (screenState != 1)) {
        if (screenState == 3) {
          g.setColor(15790320);
          // The thumb position is proportional to the scroll. Example: track 133, thumb 48 and
          // offset 5 of a maximum 19 give (85 × 5) / 19 = 22 px down.
          int j = scrollable ? (listHeight - scrollbarHeight) * scrollOffset / (lineCount - visibleRows) : 0;
          g.fillRect(screenWidth - sideMargin, lineHeight - 2 + j, sideMargin - 1, scrollbarHeight);
          int k = helpLines.length;
          for (int m = scrollOffset; (m < k) && (m - scrollOffset < visibleRows); m++) {
            textRenderer.drawString(g, helpLines[m], sideMargin, lineHeight + (m - scrollOffset) * lineHeight, Graphics.TOP | Graphics.LEFT);
          }
          String str = strings[20];
          textRenderer.drawString(g, str, screenWidth - textRenderer.stringWidth(str) - 3, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        return;
      }
      drawSprite(g, screenWidth - frameTable[95][2] >> 1, screenHeight - frameTable[95][3] - 1, 95, 0);
      if (screenState == 0) {
        if (headerImage != null) {
          g.drawImage(headerImage, centerX - (headerImage.getWidth() >> 1), 2, Graphics.TOP | Graphics.LEFT);
        }
        if (catImage != null) {
          g.drawImage(catImage, centerX - (headerImage.getWidth() >> 1) + headerImage.getWidth() - (catImage.getWidth() >> 1), 18, Graphics.TOP | Graphics.LEFT);
        }
        if (catGImage != null) {
          g.drawImage(catGImage, centerX - (headerImage.getWidth() >> 1) - (catGImage.getWidth() >> 1) + 8, 18, Graphics.TOP | Graphics.LEFT);
        }
      }
      if ((menuId != 0) && (menuId != -1)) {
        String str = strings[menuId];
        textRenderer.drawString(g, str, screenWidth - textRenderer.stringWidth(str) >> 1, menuListY - 2 * lineHeight, Graphics.TOP | Graphics.LEFT);
      }
      if (screenState == 0) {
        textRenderer.drawString(g, strings[21], 3, screenHeight - lineHeight - frameTable[95][3], Graphics.TOP | Graphics.LEFT);
        String str1 = strings[20];
        textRenderer.drawString(g, str1, screenWidth - textRenderer.stringWidth(str1) - 3, screenHeight - lineHeight - frameTable[95][3], Graphics.TOP | Graphics.LEFT);
      }
      if (menuTopIndex > 0) {
        textRenderer.drawChar(g, '\u009a', centerX - (textRenderer.charWidth('\u009a') >> 1), menuListY + scrollPixelOffset);
        scrollPixelOffset = 0;
      }
      for (int j = menuTopIndex; (j < menuItems.length) && (j - menuTopIndex < visibleItemCount); j++) {
        String str = strings[menuItems[j]];
        if (menuItems[j] == 15) {
          str = str + " " + (soundOn ? strings[17] : strings[18]);
        }
        if (menuItems[j] == 16) {
          str = str + " " + (soundEnabled ? strings[17] : strings[18]);
        }
        int k = textRenderer.stringWidth(str);
        int m = (j - menuTopIndex) * (lineHeight + iconGap) + menuListY;
        if (j == cursorIndex) {
          // The selected item is drawn letter by letter with a wobble.
          int n = centerX - (k >> 1);
          int i1 = m + 2 + textRenderer.getHeight();
          for (int i2 = 0; i2 < str.length(); i2++) {
            textRenderer.drawChar(g, str.charAt(i2), n, i1 + wobbleDirection * ((i2 & 1) == 0 ? 1 : -1));
            n += textRenderer.charWidth(str.charAt(i2));
          }
          // The wobble direction flips every second paint, so odd and even letters trade heights.
          wobbleTimer += 1;
          if (wobbleTimer == 2) {
            wobbleDirection = (-wobbleDirection);
            wobbleTimer = 0;
          }
          drawSprite(g, centerX - (k >> 1) - frameTable[99][2] - sideMargin, m + (lineHeight - frameTable[99][3] >> 1), 99, 0);
          drawSprite(g, centerX + (k >> 1) + sideMargin, m + (lineHeight - frameTable[99][3] >> 1), 99, 0);
        } else {
          textRenderer.drawString(g, str, centerX - (k >> 1), m + 2, Graphics.TOP | Graphics.LEFT);
        }
      }
      if (menuItems.length - menuTopIndex > visibleItemCount) {
        textRenderer.drawChar(g, '\u009b', centerX - (textRenderer.charWidth('\u009b') >> 1), menuListY - iconGap + visibleItemCount * (lineHeight + iconGap) + lineHeight + arrowOffset);
        arrowOffset = 0;
      }
    }
  }

  /**
   * Music always uses musicTrack and plays only when soundOn.
   */
  private static void playMusic()
  {
    playSound(musicTrack, true);
  }

  /**
   * Draws one frame by mode, checked in order: splash, intro, loading, game, then menus on top. In
   * play the layers are the prebuilt scene, arrow hint, decoy, shadows, cat, slots, a cat in state
   * 30 above the slots, particles, thrown object, walker and the score and energy gauges.
   * Exceptions are swallowed so a missing image or string never stops the frame loop.
   */
  public final void paint(Graphics g)
  {
    try
    {
      g.setClip(0, 0, screenWidth, screenHeight);
      if (!loading) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
      }
      if (inSplash) {
        if (splashImage != null) {
          g.drawImage(splashImage, centerX - (splashImage.getWidth() >> 1), centerY - (splashImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
        return;
      }
      if (inIntro) {
        if (introImage != null) {
          g.drawImage(introImage, centerX - (introImage.getWidth() >> 1), centerY - (introImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          return;
        }
        g.setColor(bgColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        return;
      }
      if (loading) {
        if (loadProgress < 1) {
          if (loadingBackground != null) {
            g.drawImage(loadingBackground, centerX - (loadingBackground.getWidth() >> 1), centerY - (loadingBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          } else {
            g.setColor(12105912);
            g.fillRect(0, 0, screenWidth, screenHeight);
          }
          loadingTop = 0;
          if (loadingHeader != null) {
            g.drawImage(loadingHeader, centerX - (loadingHeader.getWidth() >> 1), 2, Graphics.TOP | Graphics.LEFT);
            loadingTop = loadingHeader.getHeight() + lineHeight;
          }
          progressBarY = loadingTop + (screenHeight - loadingTop >> 1);
          String str = strings[30];
          textRenderer.drawString(g, str, centerX - (textRenderer.stringWidth(str) >> 1), progressBarY - lineHeight * 2, Graphics.TOP | Graphics.LEFT);
          progressTextWidth = textRenderer.stringWidth("100 %");
        }
        g.setColor(12105912);
        g.fillRect(centerX - (progressTextWidth >> 1) - 1, progressBarY + lineHeight - 1, progressTextWidth + 2, lineHeight + 2);
        String str = loadProgress + " %";
        textRenderer.drawString(g, str, centerX - (textRenderer.stringWidth(str) >> 1), progressBarY + lineHeight, Graphics.TOP | Graphics.LEFT);
        g.setColor(16777215);
        g.drawRect(10, progressBarY - 7, screenWidth - 20, 14);
        g.setColor(8947848);
        int i = (screenWidth - 22) * loadProgress / 100;
        g.fillRect(11, progressBarY - 6, i, 12);
        return;
      }
      if (inGame) {
        if (offscreenImage != null) {
          g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (playing) {
          if (showArrow) {
            if (arrowImage != null) {
              g.drawImage(arrowImage, arrowX, arrowY + (arrowBobUp ? arrowBobAmount : 0), Graphics.TOP | Graphics.LEFT);
            } else {
              g.fillTriangle(arrowX, arrowY + (arrowBobUp ? arrowBobAmount : 0), arrowX - 3, arrowY + (arrowBobUp ? arrowBobAmount : 0) - 7, arrowX + 3, arrowY + (arrowBobUp ? arrowBobAmount : 0) - 7);
            }
          }
          if (gameRunning) {
            drawSpriteSet(g, decoyX, decoyY, decoyFrame, 0);
            if (decoyImage != null) {
              g.drawImage(decoyImage, buttonX, buttonY, Graphics.TOP | Graphics.LEFT);
            }
          }
          // Shadows
          g.setColor(0);
          for (int i = 0; i < enemyAlive.length; i++) {
            if (enemyAlive[i]) {
              // An object's shadow widens with its y, from nothing at the top to its frame width
              // at groundY.
              int j = enemyData[i][3] * frameWidth(stateFrames[enemyData[i][0]]) / groundY;
              g.fillArc(enemyData[i][2] - (j >> 1), groundY - j / 6, j, j / 3, 0, 360);
            }
          }
          if ((enemyActive) && (enemyState != 10) && (enemyState != 12)) {
            // Ground shadows narrow with height: below 16 px they are full width, then width is
            // divided by height / 16, e.g. a third at 48 px up.
            int i = frameWidth(animFrame) / (groundY - enemyY < 16 ? 1 : groundY - enemyY >> 4);
            g.fillArc(enemyX - (i >> 1), groundY - (i >> 3), i, i >> 2, 0, 360);
          }
          if ((catVisible) && (catState != 30)) {
            if ((catState != 26) && (catState != 28)) {
              int i = frameWidth(frameIndex) / (groundY - catY < 16 ? 1 : groundY - catY >> 4);
              g.fillArc(catX - (i >> 1), groundY - (i >> 3), i, i >> 2, 0, 360);
            }
            drawSpriteSet(g, catX, catY, frameIndex, spriteSwapState);
          }
          for (int i = 0; i < enemyAlive.length; i++) {
            if (enemyAlive[i]) {
              drawSpriteSet(g, enemyData[i][2], enemyData[i][3], enemyData[i][1], 0);
            }
          }
          if ((catVisible) && (catState == 30)) {
            drawSpriteSet(g, catX, catY, frameIndex, spriteSwapState);
          }
          if (effectActive) {
            // Sixteen random particles from ids 106 to 110 per frame, with the spread growing by 3
            // each paint.
            for (int i = 0; i < 16; i++) {
              drawSprite(g, effectX - (effectSpread >> 1) + randomInt(effectSpread), effectY - (effectSpread >> 1) + randomInt(effectSpread), 106 + randomInt(5), 0);
            }
            effectSpread += 3;
          }
          if (attackActive) {
            drawSpriteSet(g, enemyTargetX, enemyTargetY, enemyFrame, 0);
          }
          if (enemyActive) {
            drawSpriteSet(g, enemyX, groundY, animFrame, flipDirection);
          }
          String str = score + "/" + targetScore;
          textRenderer.drawString(g, str, screenWidth - textRenderer.stringWidth(str), 2, Graphics.TOP | Graphics.LEFT);
          if (energy > 0) {
            // 13107 / 65536 is about one fifth, so the gauge shows energy / 5 segments, 19 at 100
            // energy, stacked upward from y 42 under a cap sprite.
            int i = energy * 13107 >> 16;
            drawSprite(g, 4, 36 - i, 98, 0);
            for (int j = 0; j < i; j++) {
              drawSprite(g, 4, 42 - j, 97, 0);
            }
          }
          drawSprite(g, 4, 6, 96, 0);
        } else if ((!playing) && (energy <= 0)) {
          if (roundWon) {
            if (wonImage != null) {
              g.drawImage(wonImage, centerX - (wonImage.getWidth() >> 1), centerY - (wonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            } else {
              g.setColor(2797154);
              g.fillRect(0, 0, screenWidth, screenHeight);
            }
          } else if (lostImage != null) {
            g.drawImage(lostImage, centerX - (lostImage.getWidth() >> 1), centerY - (lostImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
          } else {
            g.setColor(16711680);
            g.fillRect(0, 0, screenWidth, screenHeight);
          }
          textRenderer.drawString(g, strings[19], 3, screenHeight - textRenderer.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        }
      }
      if (inMenu) {
        paintMenu(g);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Reduces the absolute value of a random int modulo bound.
   */
  private static int randomInt(int bound)
  {
    return Math.abs(random.nextInt()) % bound;
  }

  /**
   * Reverses pauseTimers: each start time is set back from now by the stored elapsed time, so
   * timed events continue as if no time passed while paused. Example: a walker that left 2000 ms
   * before pausing gets enemyLeftTime = now - 2000.
   */
  private void resumeTimers()
  {
    long l = System.currentTimeMillis();
    jumpStartTime = l - pausedJumpTime;
    enemyTimeStart = l - enemyTimeOffset;
    effectStartTime = l - effectTimeOffset;
    energyTickTime = l - energyTimeOffset;
    enemyLeftTime = l - enemyLeftOffset;
    enemyPauseStart = l - enemyPauseOffset;
  }

  private void readStrings(byte[] buffer, String[] values)
  {
    for (int i = 0; i < values.length; i++) {
      values[i] = readString(buffer);
    }
  }

  private void readInts(byte[] buffer, int[] values)
  {
    for (int i = 0; i < values.length; i++) {
      values[i] = readInt(buffer);
    }
  }

  private void readBooleans(byte[] buffer, boolean[] values)
  {
    for (int i = 0; i < values.length; i++) {
      values[i] = readBoolean(buffer);
    }
  }

  /**
   * A name is eight chars of two big-endian bytes each, 16 bytes, including any padding chars
   * written by writeString.
   */
  private String readString(byte[] buffer)
  {
    String str = "";
    for (int i = 0; i < 8; i++) {
      str = str + (char)(toUnsignedByte(buffer[byteCursor++]) << 8 | toUnsignedByte(buffer[byteCursor++]));
    }
    return str;
  }

  /**
   * Times take four bytes; the value is read as an int and widened.
   */
  private long readLong(byte[] buffer, long previous)
  {
    return readInt(buffer);
  }

  /**
   * Big-endian: bytes 0, 0, 1, 44 give 300.
   */
  private int readInt(byte[] buffer)
  {
    return toUnsignedByte(buffer[byteCursor++]) << 24 | toUnsignedByte(buffer[byteCursor++]) << 16 | toUnsignedByte(buffer[byteCursor++]) << 8 | toUnsignedByte(buffer[byteCursor++]);
  }

  /**
   * Only the byte 1 reads as true.
   */
  private boolean readBoolean(byte[] buffer)
  {
    if (buffer[byteCursor++] == 1) return true;
    return false;
  }

  private void writeStrings(byte[] buffer, String[] values)
  {
    for (int i = 0; i < values.length; i++) {
      writeString(buffer, values[i]);
    }
  }

  private void writeInts(byte[] buffer, int[] values)
  {
    for (int i = 0; i < values.length; i++) {
      writeInt(buffer, values[i]);
    }
  }

  private void writeBooleans(byte[] buffer, boolean[] values)
  {
    for (int i = 0; i < values.length; i++) {
      writeBoolean(buffer, values[i]);
    }
  }

  /**
   * Names longer than eight chars are cut; shorter ones are padded with zero chars, which
   * readString returns as part of the name.
   */
  private void writeString(byte[] buffer, String value)
  {
    char[] chars = new char[8];
    int i = value.length();
    value.getChars(0, i < 8 ? i : 8, chars, 0);
    for (int j = 0; j < 8; j++) {
      buffer[byteCursor++] = (byte)((chars[j] & 0xFF00) >> 8);
      buffer[byteCursor++] = (byte)(chars[j] & 0xFF);
    }
  }

  private void writeLong(byte[] buffer, long value)
  {
    writeInt(buffer, (int)value);
  }

  /**
   * Writes big-endian, so 300 becomes 0, 0, 1, 44 and -1 becomes four bytes of -1.
   */
  private void writeInt(byte[] buffer, int value)
  {
    buffer[byteCursor++] = (byte)((value & 0xFF000000) >> 24);
    buffer[byteCursor++] = (byte)((value & 0xFF0000) >> 16);
    buffer[byteCursor++] = (byte)((value & 0xFF00) >> 8);
    buffer[byteCursor++] = (byte)(value & 0xFF);
  }

  private void writeBoolean(byte[] buffer, boolean value)
  {
    buffer[byteCursor++] = (byte)(value ? 1 : 0);
  }

  /**
   * Big-endian 16-bit value: 1 and 44 give 300.
   */
  private static int combineBytes(byte high, byte low)
  {
    return 256 * unsignedByte(high) + unsignedByte(low);
  }

  /**
   * Splits into two signed bytes, high first; negatives wrap through 65536, so -1 gives (-1, -1)
   * and 300 gives (1, 44).
   */
  static final byte[] toBytePair(int value)
  {
    if (value < 0) value = 65536 + value;
    byte[] pair = new byte[2];
    int i = value / 256;
    int j = value - 256 * i;
    pair[0] = toSignedByte(i);
    pair[1] = toSignedByte(j);
    return pair;
  }

  /**
   * Thread body. It shows the splash for 3 s, then the intro, then loops: sleep 7 ms, handle any
   * pending key with repeat timing, repaint through frameSync, and step the game while a round is
   * playing, so a pass takes at least 84 ms. When running turns false the game is saved unless
   * hasSaveSlot, sound is released and the midlet exits.
   */
  public final void run()
  {
    while (running) {
      long l1 = System.currentTimeMillis();
      splashImage = loadSplashImage();
      frameSync();
      try {
        Thread.sleep(3000L);
      } catch (Exception e) {
      }
      splashImage = null;
      inSplash = false;
      inIntro = true;
      try {
        introImage = ImageLoader.loadImage("/d1.png");
      } catch (Exception e) {
      }
      keyAction = 0;
      keyReleasedFlag = false;
      while (running) {
        try
        {
          try {
            Thread.sleep(7L);
          } catch (Exception e) {
          }
          if (keyAction != 0) {
            // Key repeat delay, shortened by the time already spent.
            long l2;
            // Example: with keyRepeatDelay 70 and 100 ms since the last handled key,
            // (280 - 100) >> 2 = 45 waits of 4 ms remain.
            if ((l2 = System.currentTimeMillis() - l1) >= keyRepeatDelay * 4L) keyRepeatDelay = 0L; else
              keyRepeatDelay = (keyRepeatDelay * 4L - l2 >> 2);
            if (inMenu) {
              // In menus a repeat waits keyRepeatDelay steps of 4 ms, cut short when the key is
              // released or pressed again; in play no wait applies, so a held key acts every pass.
              for (int i = 0; i < keyRepeatDelay; i++) {
                try {
                  Thread.sleep(4L);
                } catch (Exception e) {
                }
                if ((keyAction == 0) || (keyHeld)) break;
              }
            }
            if (keyAction != 0) updateFrame();
            // The first repeat after a press waits firstRepeatDelay (70 × 4 ms), and later repeats
            // wait laterRepeatDelay (20 × 4 ms).
            keyRepeatDelay = laterRepeatDelay;
            if (keyHeld) {
              keyHeld = false;
              keyRepeatDelay = firstRepeatDelay;
            }
            l1 = System.currentTimeMillis();
          }
          frameSync();
          // Update order matters: the energy check may end the round before anything moves, the
          // blink decides whether updateCat runs, and the walker steps before the thrown object it
          // may launch.
          if ((!inSplash) && (inGame) && (playing)) {
            if (showArrow) arrowBobUp = (!arrowBobUp);
            updateTimer();
            if (gameRunning) updateDecoy();
            if (invincibleTimer >= 0) {
              // Blink the cat while invincible.
              if (invincibleTimer % 2 != 0) catVisible = false; else
                catVisible = true;
              // Example: from 20 the cat shows on even counts and hides on odd ones, is forced
              // visible at 0, and the timer stops at -1 after 21 ticks.
              if (invincibleTimer == 0) catVisible = true;
              invincibleTimer -= 1;
            }
            if (catVisible) updateCat();
            updateEnemies();
            if (attackActive) updateEnemyMotion();
            updateEnemyList();
            if ((effectActive) && (System.currentTimeMillis() - effectStartTime > effectDuration)) effectActive = false;
          }
        }
        catch (Exception e)
        {
        }
      }
      if (!hasSaveSlot) saveGame();
    }
    releaseSound();
    GameMidlet.exit();
  }

  /**
   * Stores how long ago each timer started; resumeTimers turns these back into start times, and
   * saveGame and loadGame carry most of the offsets.
   */
  private void pauseTimers()
  {
    long l = System.currentTimeMillis();
    pausedJumpTime = l - jumpStartTime;
    enemyTimeOffset = l - enemyTimeStart;
    effectTimeOffset = l - effectStartTime;
    energyTimeOffset = l - energyTickTime;
    enemyLeftOffset = l - enemyLeftTime;
    enemyPauseOffset = l - enemyPauseStart;
  }

  /**
   * Wraps text to the screen width less both margins, sizes the scrollbar, and starts at the top.
   */
  private void setMessage(String text)
  {
    helpLines = wrapText(text, textRenderer, screenWidth - sideMargin * 2);
    lineCount = helpLines.length;
    updateScrollbar();
    scrollOffset = 0;
  }

  /**
   * Repaints at once when the canvas becomes visible again.
   */
  public final void showNotify()
  {
    super.showNotify();
    try {
      frameSync();
    } catch (Exception e) {
    }
  }

  /**
   * Effects use ids below musicTrack, and higher ids play only as music. Nothing plays while
   * soundOn is false, and the player is created on first use.
   */
  private static void playSound(int id, boolean music)
  {
    if ((!music) && (id >= musicTrack)) return;
    if (soundOn) {
      if (SoundPlayer.player == null) SoundPlayer.init(GameMidlet.canvas);
      if (music) id = musicTrack;
      SoundPlayer.play(id);
    }
  }

  private static void playSound(int id)
  {
    playSound(id, false);
  }

  private static void releaseSound()
  {
    SoundPlayer.close();
  }

  private static void stopSound()
  {
    SoundPlayer.stop();
  }

  /**
   * Only a visible, non-invincible cat standing, walking or jumping can be hit. Each type has its
   * own half-width, reduced from half its frame width, and a vertical window the slot's y must
   * fall in; a hit also needs the slot's centre or either edge within catHalfWidth of catX.
   * Example: cat frame height 40 and catY 150 give objects the window above 112 up to 150, and
   * type 52 above 112 up to 140.
   */
  private boolean enemyCollides(int i)
  {
    if ((enemyAlive[i]) && (catVisible) && (invincibleTimer < 0) && ((catState == 14) || (catState == 4) || (catState == 6) || (catState == 8))) {
      boolean inRange = false;
      int j = 0;
      switch (enemyData[i][0])
      {
      case 38:
      case 40:
      case 42:
      case 44:
      case 46:
      case 48:
      case 50:
        j = frameWidth(enemyData[i][1]) >> 1;
        inRange = (enemyData[i][3] > catY - frameHeight(frameIndex) + 2) && (enemyData[i][3] <= catY);
        break;
      case 52:
        j = (frameWidth(enemyData[i][1]) >> 1) - 6;
        inRange = (enemyData[i][3] > catY - frameHeight(frameIndex) + 2) && (enemyData[i][3] <= catY - (frameHeight(frameIndex) >> 2));
        break;
      case 54:
        j = (frameWidth(enemyData[i][1]) >> 1) - 1;
        inRange = (enemyData[i][3] > catY - frameHeight(frameIndex) + 2) && (enemyData[i][3] <= catY - (frameHeight(frameIndex) >> 2));
        break;
      case 56:
        j = (frameWidth(enemyData[i][1]) >> 1) - 7;
        inRange = (enemyData[i][3] > catY - frameHeight(frameIndex) + 5) && (enemyData[i][3] <= catY);
        break;
      case 58:
        j = (frameWidth(enemyData[i][1]) >> 1) - 2;
        inRange = (enemyData[i][3] > catY - frameHeight(frameIndex) + 2) && (enemyData[i][3] <= catY);
        break;
      case 60:
        j = (frameWidth(enemyData[i][1]) >> 1) - 6;
        inRange = (enemyData[i][3] > catY - frameHeight(frameIndex) + 2) && (enemyData[i][3] <= catY - (frameHeight(frameIndex) >> 2));
        break;
      case 62:
        j = (frameWidth(enemyData[i][1]) >> 1) - 4;
        inRange = (enemyData[i][3] > catY - frameHeight(frameIndex) + 2) && (enemyData[i][3] <= catY);
        break;
      }
      if ((inRange) && ((enemyData[i][2] + j > catX - catHalfWidth) && (enemyData[i][2] + j < catX + catHalfWidth) || (enemyData[i][2] - j > catX - catHalfWidth) && (enemyData[i][2] - j < catX + catHalfWidth) || (enemyData[i][2] > catX - catHalfWidth) && (enemyData[i][2] < catX + catHalfWidth)))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns the largest height offset among the frame's parts, or 0 for an empty frame.
   */
  private int frameHeight(int index)
  {
    int i = animationData[index].length;
    byte height = 0;
    for (int j = 0; j < i; j += 3) {
      try {
        if (animationData[index][(j + 1)] > height) height = animationData[index][(j + 1)];
      } catch (Exception e) {
      }
    }
    return height;
  }

  /**
   * Spans from the leftmost part's x offset to the right edge of the part reaching furthest.
   * Example: parts at -10 (12 wide) and 0 (15 wide) give 15 - (-10) = 25.
   */
  private int frameWidth(int index)
  {
    byte left = 100;
    int right = -100;
    int j = animationData[index].length;
    for (int k = 0; k < j; k += 3) {
      try {
        if (animationData[index][k] + frameTable[animationData[index][(k + 2)]][2] > right) right = animationData[index][k] + frameTable[animationData[index][(k + 2)]][2];
      } catch (Exception e) {
      }
      try {
        if (animationData[index][k] < left) left = animationData[index][k];
      } catch (Exception e) {
      }
    }
    return right - left;
  }

  /**
   * Drops game-only images so memory is free for the menus; the sheet slots in spriteImages are
   * left as they are.
   */
  private void clearGameImages()
  {
    offscreenImage = null;
    decoyImage = null;
    wonImage = null;
    lostImage = null;
    arrowImage = null;
    catSprite = null;
    catSpriteFlipped = null;
    enemySprite = null;
    enemySpriteFlipped = null;
  }

  /**
   * Drops menu images before a level loads; loadMenuImages brings them back.
   */
  private void clearMenuImages()
  {
    menuBackground = null;
    loadingBackground = null;
    headerImage = null;
    heartImage = null;
    catImage = null;
    catGImage = null;
  }

  /**
   * Vibration is gated only by soundEnabled; errors from the device are ignored.
   */
  private static void pulseFeedback()
  {
    if (soundEnabled) {
      try {
        SoundPlayer.vibrate();
      } catch (Exception e) {
      }
    }
  }

  final int screenHeight;
  final int screenWidth;
  final int groundY;
  char[] nameBuffer;
  String siteUrl;
  String urlPrefix;
  Image arrowImage;
  boolean titleScreen;
  int listHeight;
  Image backgroundImage;
  Image loadingBackground;
  Image menuBackground;
  Image headerImage;
  Image heartImage;
  Image catImage;
  Image catGImage;
  Image loadingHeader;
  Image catSprite;
  Image catSpriteFlipped;
  Image enemySprite;
  Image enemySpriteFlipped;
  Image[] spriteImages;
  Image wonImage;
  Image lostImage;
  Image offscreenImage;
  Image splashImage;
  Image introImage;
  Image buttonImage;
  Image decoyImage;
  Image ledgeImage;
  Image button3Image;
  FontRenderer textRenderer;
  Thread gameThread;
  /**
   * Indexed by frame id; each entry holds triples of x offset, height offset and frameTable id.
   */
  byte[][] animationData;
  /**
   * Rows of seven bytes: sheet x, sheet y, width, height, and at index 6 the spriteImages slot.
   */
  byte[][] frameTable;
  byte[] stateFrames;
  byte[] saveBuffer;
  short[] spawnPositions;
  String[] strings;
  String[] totalLabels;
  String[] helpLines;
  String[] scoreNames;
  int[] highScores;
  int[] iconSpriteIds;
  int[] menuScores;
  int[] menuItems;
  int[] savedMenuIds;
  int[] savedMenuTops;
  int[] savedMenuCursors;
  /** Keypad grid character table [6 rows][6 cols] — Cyrillic + symbols/space. */
  char[][] alphabetGrid;

  int hitCount;
  int throwCount;
  int catchCount;
  int missCount;
  int score;
  int targetScore;
  int energy;
  int listBottom;
  int nameLength;
  /**
   * Cat state, an even stateFrames index except -2: 4 idle, 6 a one-shot animation, 8 walking, 14
   * jumping, 16 climbing, 18 on the ledge, -2 climbing down, and higher values for hits.
   */
  int catState;
  long stateStartTime;
  /**
   * Counts down each tick from 20 after a grab; a negative value means the cat can be hit or
   * grabbed again.
   */
  int invincibleTimer;
  /**
   * 0 for the plain cat sheet, -1 for the mirrored one; used directly as drawSpriteSet's mirror
   * argument.
   */
  int spriteSwapState;
  int frameIndex;
  int decoyState;
  int decoyFrame;
  int decoyX;
  int decoyY;
  long jumpStartTime;
  long pausedJumpTime;
  /**
   * How many more times the current hold or hit animation replays, shared by the cat's states and
   * the walker's hold.
   */
  int repeatsLeft;
  int catX;
  int catY;
  boolean onGround;
  int moveSpeed;
  int nextRandomDelay;
  int levelIndex;
  int levelVariant;
  int progressBarY;
  /** Keypad cursor position (row, column). */
  int menuColumn;
  int menuRow;
  int stackDepth;
  boolean roundWon;
  int listSpan;
  int wobbleTimer;
  int wobbleDirection;
  int centerX;
  int centerY;
  int catHalfWidth;
  long energyTickTime;
  long energyTimeOffset;
  int enemyState;
  long enemyPauseStart;
  long enemyPauseOffset;
  int flipDirection;
  int stepCount;
  int animFrame;
  long enemyLeftTime;
  long enemyLeftOffset;
  int nextAttackDelay;
  int enemyX;
  int enemyY;
  int enemySpeedB;
  int enemySpeed;
  boolean catVisible;
  boolean gameRunning;
  boolean enemyActive;
  boolean attackActive;
  boolean effectActive;
  boolean[] enemyAlive;
  int[][] enemyData;
  /**
   * Threshold for randomInt(1000) draws; resetGame derives it from targetScore.
   */
  int difficulty;
  boolean showArrow;
  boolean scoresFromMenu;
  boolean enemyHitGround;
  int enemyFrame;
  int enemyTargetX;
  int enemyTargetY;
  int enemyType;
  boolean inGame;
  int enemyStep;
  int menuId;
  boolean assetsLoaded;
  int iconGap;
  int lineHeight;
  /**
   * Pending action code from keyPressed, cleared by updateFrame or keyReleased; 0 means none.
   */
  int keyAction;
  boolean keyHandled;
  boolean keyReleasedFlag;
  boolean keyHeld;
  int visibleRows;
  boolean loading;
  int titleHeight;
  int bgColor;
  int sideMargin;
  boolean inMenu;
  int visibleItemCount;
  /**
   * 0 is the main menu, 1 the pause list, 2 the end-of-round totals, 3 a wrapped text page, 4 the
   * score table and 5 name entry, as set by selectItem, pauseGame and confirmAction.
   */
  int screenState;
  int minBarHeight;
  int keyColumnWidth;
  int keyRowHeight;
  /**
   * Shared position into saveBuffer; every read and write advances it, so it must be zeroed before
   * each record.
   */
  int byteCursor;
  int catPathX;
  int enemyPathX;
  int prevCatY;
  int prevEnemyY;
  int lineCount;
  int menuTopIndex;
  int arrowBobAmount;
  long keyRepeatDelay;
  long firstRepeatDelay;
  long laterRepeatDelay;
  boolean arrowBobUp;
  int loadProgress;
  boolean playing;
  int arrowX;
  int arrowY;
  boolean running;
  int scrollbarHeight;
  boolean scrollable;
  int cursorIndex;
  int effectSpread;
  int effectX;
  int effectY;
  int effectDuration;
  long effectStartTime;
  long effectTimeOffset;
  boolean hasSaveSlot;
  boolean saveLoaded;
  boolean inSplash;
  boolean hasUrl;
  boolean inIntro;
  int arrowOffset;
  int scrollPixelOffset;
  int scrollOffset;
  int jumpSpeedY;
  int menuListY;
  long enemyTimeStart;
  long enemyTimeOffset;
  int enemyCount;
  boolean[] enemyLanded;
  long lastSpawnTime;
  boolean[] enemyOnCat;
  int loadingTop;
  int menuY;
  int buttonX;
  int buttonY;
  int ledgeWidth;
  int ledgeX;
  int ledgeY;
  int button3X;
  int button3Y;
  int catSpeedX;
  int enemySpeedX;
  int catSpeedY;
  int enemySpeedY;
  int progressTextWidth;
  int catStartX;
  int enemyStartX;
  int catStartY;
  int enemyStartY;

  static byte spareFlag;
  static byte spareMode;
  static byte spareLevel;
  /**
   * Stays set until the first key lets mapKeyCode probe for device classes.
   */
  static boolean deviceCheckPending;
  static boolean nokiaKeys;
  static boolean siemensKeys;
  /**
   * Sound id of the music; effects must use lower ids.
   */
  static int musicTrack;
  static int spareSize = 32;
  /**
   * soundOn gates all sound and music, while soundEnabled gates vibration.
   */
  static boolean soundOn;
  static boolean soundEnabled;
  static final Random random;

  static
  {
    spareFlag = 0;
    spareLevel = 0;
    deviceCheckPending = true;
    nokiaKeys = false;
    siemensKeys = false;
    soundOn = false;
    soundEnabled = true;
    random = new Random();
    musicTrack = 8;
  }
}
