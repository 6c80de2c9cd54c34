/*
 * Runs a side-scrolling platform game on a full-screen canvas, with every piece of game state kept
 * in static fields that the actor, enemy, flyer, particle and button classes read and write. The
 * constructor cuts the image strips, loads the enemy tables and calls newGame. start launches a
 * thread whose loop calls tick and then repaints, aiming at one frame per 60 ms. tick drains
 * queued keys, restarts the level after a lost life, moves the player, updates actors, enemies,
 * buttons and flyer spawns, and moves the camera last. paint draws the world in map coordinates,
 * then the HUD and the message box in screen coordinates.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * The hub of the game: loads art, text, enemy tables and level files, runs the game loop in its
 * own thread and holds the state that actors, enemies, flyers, particles and level objects share.
 * Keys come in through KeyInput: 12/13 walk, 10 jumps or raises a lift, 11 lowers a lift, 14
 * swings (or starts again after game over) and 16 quits.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
  /** tileAt answers */
  public static final int solidTile = 1, emptyTile = 0;
  /**
   * The view is 176 by 208 pixels. In screen state GAME_OVER, tick only reads keys and paint only
   * shows the message.
   */
  public static final int VIEW_W = 176, VIEW_H = 208, GAME_OVER = 3;

  /** 64 tiles a row: -1 empty, n >= 0 draws tile n and is solid */
  public static byte[] mapTiles = new byte[0];
  /**
   * mapTiles is always indexed row * 64 + column, whatever mapWidth is. mapWidth is the widest row
   * in tiles and only clamps the camera. camX and camY are the view's top-left corner in map
   * pixels.
   */
  public static int mapRows, mapWidth, level, gameMode, camX, camY, ticks;

  // Player: x is the middle, y the feet
  public static int playerX, playerY, playerLeft, playerRight, playerState, facing, speedY;
  /**
   * The player's box reaches playerHeight pixels up from the feet. Each loadLevel restores health
   * to fullHealth.
   */
  public static final int playerHeight = 24, fullHealth = 8;
  /**
   * damagePlayer adds its amount to health, so damage comes in negative. hurtCooldown counts 40
   * ticks in which further damage is ignored, and playerState returns to 0 when it reaches zero.
   * swingTimer keeps the blade drawn for 4 ticks.
   */
  public static int health, lives, hurtCooldown, swingTimer;
  /**
   * A lost life only raises restartPending. The reload waits for the start of the next tick
   * instead of happening in the middle of an update.
   */
  public static boolean onGround, restartPending;

  // Swing
  public static final int attackHeight = 32, attackReach = 24, attackPower = 10, hitTolerance = 12,
    slashOffset = 8, dropOffset = 8, bladeLength = 16;
  /**
   * swing clears both flags before calling each enemy's checkHit, and paint picks the blade colour
   * from them.
   */
  public static boolean hitLanded, partBroken;

  // Game progress
  public static int screenState, stage, difficulty, progress, pickupCount, hintState, selectedIndex,
    enemyCount, sharedHealth, view = -1;
  /**
   * collected has 65 slots, one of which is DROP_SLOT. setsDone marks the four sets, so that
   * completeSet counts each set into progress only once.
   */
  public static boolean[] collected = new boolean[65], setsDone = new boolean[4];
  /**
   * When incompleteSet is raised, the next tick shows text 0/16 once and clears the flag.
   * dialogShown makes every tick set hintState to 1.
   */
  public static boolean eventTriggered, allUnlocked, incompleteSet, dialogShown;

  // Messages and talk
  public static final int talkRange = 40, bubbleOffset = 8, bubbleHeight = 10, hoverHeight = 24;
  /**
   * currentMessage is -1 while no box is shown, otherwise the message kind. dialogState counts the
   * ticks left before the box hides. speechIndex asks for a line of text group 2; tick clears it
   * whether or not it was shown.
   */
  public static int currentMessage = -1, dialogState, speechIndex = -1;
  public static String messageText;
  /**
   * Filled at class initialisation, before the constructor runs. The first index picks the file
   * and the second picks the line.
   */
  static String[][] texts = { readLines ("/text0.txt"), readLines ("/text1.txt"), readLines ("/text2.txt") };

  // Level objects
  /** Width and height of each MenuButton action type */
  public static final int[] buttonSizes = { 16, 32, 0, 0, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 8, 8, 16, 16, 16, 16 };
  /** The collected slot that a dropped pickup fills */
  public static final int DROP_SLOT = 15;
  /**
   * Only the first buttonCount entries are updated and drawn. Entries beyond it are left over from
   * earlier levels.
   */
  public static MenuButton[] buttons = new MenuButton[32];
  public static int buttonCount;
  /**
   * Fixed pools that are made once and reused. A free entry has active false (enemies, actors), px
   * -1 (particles) or stage -1 (flyers).
   */
  public static Enemy[] enemies = new Enemy[20];
  public static TrailEffect[] particles = new TrailEffect[48];
  public static Actor[] actors = new Actor[8];
  public static Flyer[] flyers = new Flyer[4];
  /** x, y, kind and used flag of each flyer spawn point */
  public static int[] flyerSpawns = new int[32];
  /**
   * Each spawn takes four ints of flyerSpawns, so the array holds eight spawns.
   */
  public static int flyerSpawnCount;

  // Lifts and path movers
  public static int platformActor = -1;
  /**
   * jumpOrLift starts a lift only while platformMoving is false, so a key pressed during a move is
   * ignored.
   */
  public static boolean platformMoving;
  /**
   * Indexed by a lift's link index, this holds the row where that lift last stopped, with 0
   * meaning none. newGame clears it but loadLevel does not, so a restarted level puts its lifts
   * back where they stopped.
   */
  public static byte[] platformRows = new byte[8];
  public static final int[] spriteOffsets = { 0, 0, 0, 0 };
  /**
   * Three ints per sprite (drawX, drawY, image index), which gives room for eight sprites.
   */
  static int[] spriteQueue = new int[24];
  /**
   * queued is the sprite count. queueTick is the tick that the queued sprites belong to.
   */
  static int queued, queueTick;

  // Flyers and explosions
  public static final int flyerHeadX = 0, flyerHeadY = 2, explosionSize = 16;

  // Art
  public static Image[] effectImages, flyerImages, animFrames, tileImages, spriteImages;
  static Image playerImage;

  static final Random rng = new Random ();
  /**
   * The small system font for the HUD, the game-over text and message wrapping.
   */
  static final Font font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static MIDlet midlet;
  /**
   * Clearing running ends run's loop after the current frame.
   */
  static boolean running;

  /**
   * Static blocks run after the field initialisers above. The pools are filled here so that
   * loadLevel can reset every entry without null checks.
   */
  static
  {
    TrailEffect.PALETTE = new int[] { 0x402000, 0x804000, 0xa06000, 0xc08000, 0xe0a000, 0xffc000, 0xffe080 };
    TrailEffect.IMAGE_OFFSETS = new byte[] { 0, 4, 0, 3, 0, 4, 0, 5 };
    Actor.PATH_OFFSETS = new byte[] { 0, 0, 12, -2, 24, -4, 36, -6, 48, -8, 60, -6, 72, -4, 84, -2, 96, 0 };
    Flyer.STAGE_OFFSETS = new byte[] { 0, 8, 0, 6, 0, 4, 0, 2 };
    Flyer.SWAY_OFFSETS = new byte[] { -8, 0, 8, 0, -8, -2, 8, -2, -8, -4, 8, -4, -8, -2, 8, -2 };
    for (int i = 0; i < actors.length; i++) actors[i] = new Actor (i);
    for (int i = 0; i < particles.length; i++) particles[i] = new TrailEffect ();
    for (int i = 0; i < flyers.length; i++) flyers[i] = new Flyer ();
  }

  /**
   * The enemy tables must be loaded before newGame, because its loadLevel spawns the level's
   * enemies.
   */
  public GameCanvas (MIDlet m)
  {
    midlet = m;
    tileImages = cut ("/tiles.png", 16, 16);
    playerImage = cut ("/player.png", 12, 24)[0];
    effectImages = cut ("/effects.png", 8, 8);
    flyerImages = cut ("/flyer.png", 8, 8);
    animFrames = cut ("/marks.png", 16, 16);
    spriteImages = cut ("/sprites.png", 32, 16);
    Image[] parts = cut ("/enemy.png", 8, 8);
    // Indices 0 to 22 are the parts as drawn and 23 to 45 their mirrored copies, so part i turned
    // the other way is image i + 23. enemy.png must therefore hold at least 23 cells.
    Image[] images = new Image[46];
    for (int i = 0; i < 23; i++)
    {
      images[i] = parts[i];
      images[i + 23] = Image.createImage (parts[i], 0, 0, 8, 8, Sprite.TRANS_MIRROR);
    }
    for (int i = 0; i < enemies.length; i++) enemies[i] = new Enemy (images);
    loadEnemyData ();
    newGame ();
  }

  /** Cuts a strip of equal cells into images */
  static Image[] cut (String name, int w, int h)
  {
    // The cell count is the strip width divided by w, with any remainder dropped: a 100 px strip
    // cut at w 16 gives 6 cells. Any failure becomes a RuntimeException that carries the resource
    // name.
    try
    {
      Image strip = Image.createImage (name);
      Image[] cells = new Image[strip.getWidth () / w];
      for (int i = 0; i < cells.length; i++) cells[i] = Image.createImage (strip, i * w, 0, w, h, Sprite.TRANS_NONE);
      return cells;
    }
    catch (Exception e)
    {
      throw new RuntimeException (name);
    }
  }

  /** Reads a text resource as trimmed lines */
  static String[] readLines (String name)
  {
    // Each byte becomes one char. A trailing '\r' is removed by trim, and a last line without '\n'
    // is still kept. If reading fails, the trace is printed and the lines read so far are
    // returned.
    Vector lines = new Vector ();
    try
    {
      InputStream in = GameCanvas.class.getResourceAsStream (name);
      StringBuffer line = new StringBuffer ();
      for (int c = in.read (); c != -1; c = in.read ())
      {
        if (c == '\n')
        {
          lines.addElement (line.toString ().trim ());
          line.setLength (0);
        }
        else line.append ((char) c);
      }
      if (line.length () > 0) lines.addElement (line.toString ().trim ());
      in.close ();
    }
    catch (Exception e) { e.printStackTrace (); }
    String[] result = new String[lines.size ()];
    lines.copyInto (result);
    return result;
  }

  /** The numbers that follow the first word of a line */
  static int[] numbers (String line)
  {
    // Each number needs a digit and a space, so length / 2 + 1 slots are enough. "enemy 10 20 3"
    // gives {10, 20, 3}. Double spaces are skipped because end equals start. A line with no space
    // gives an empty array, and a token that is not an integer throws NumberFormatException.
    int[] found = new int[line.length () / 2 + 1];
    int n = 0;
    for (int start = line.indexOf (' ') + 1; start > 0 && start < line.length ();)
    {
      int end = line.indexOf (' ', start);
      if (end == -1) end = line.length ();
      if (end > start) found[n++] = Integer.parseInt (line.substring (start, end));
      start = end + 1;
    }
    int[] result = new int[n];
    System.arraycopy (found, 0, result, 0, n);
    return result;
  }

  /**
   * Each value is narrowed to a byte, so values outside -128 to 127 wrap.
   */
  static byte[] bytes (int[] values, int from, int count)
  {
    byte[] result = new byte[count];
    for (int i = 0; i < count; i++) result[i] = (byte) values[from + i];
    return result;
  }

  /** Loads Enemy's tables from /enemies.txt */
  static void loadEnemyData ()
  {
    // The first pass counts "frame" lines to size the frame tables, and the second pass fills them
    // in file order. patternTable has 19 fixed slots.
    String[] lines = readLines ("/enemies.txt");
    int frames = 0;
    for (int i = 0; i < lines.length; i++) if (lines[i].startsWith ("frame")) frames++;
    Enemy.hitFrames = new byte[frames];
    Enemy.partIndexTable = new byte[frames][];
    Enemy.frameOffsetTable = new byte[frames][];
    Enemy.patternTable = new byte[19][];
    frames = 0;
    for (int i = 0; i < lines.length; i++)
    {
      if (lines[i].startsWith ("#")) continue;
      // For a "pattern" line the first number picks the slot. A "frame" line holds the hit frame,
      // then triples of part index, x offset and y offset: "frame 1 4 -2 3 5 0 0" gives parts {4,
      // 5} and offsets {-2, 3, 0, 0}.
      int[] v = numbers (lines[i]);
      if (lines[i].startsWith ("stats")) Enemy.stats = bytes (v, 0, v.length);
      else if (lines[i].startsWith ("images")) Enemy.partData = bytes (v, 0, v.length);
      else if (lines[i].startsWith ("divisors")) Enemy.divisors = bytes (v, 0, v.length);
      else if (lines[i].startsWith ("pattern")) Enemy.patternTable[v[0]] = bytes (v, 1, v.length - 1);
      else if (lines[i].startsWith ("frame"))
      {
        int parts = (v.length - 1) / 3;
        Enemy.hitFrames[frames] = (byte) v[0];
        Enemy.partIndexTable[frames] = new byte[parts];
        Enemy.frameOffsetTable[frames] = new byte[parts * 2];
        for (int p = 0; p < parts; p++)
        {
          Enemy.partIndexTable[frames][p] = (byte) v[1 + p * 3];
          Enemy.frameOffsetTable[frames][p * 2] = (byte) v[2 + p * 3];
          Enemy.frameOffsetTable[frames][p * 2 + 1] = (byte) v[3 + p * 3];
        }
        frames++;
      }
    }
    // Called only after every table has been read.
    Enemy.initBaseFrames ();
  }

  /** A new game: three lives, nothing collected, the first level */
  public static void newGame ()
  {
    // Resets the run-wide progress that loadLevel leaves alone, including the lift rows, before
    // loading level 1.
    lives = 3;
    stage = difficulty = progress = pickupCount = hintState = 0;
    collected = new boolean[65];
    setsDone = new boolean[4];
    platformRows = new byte[8];
    eventTriggered = allUnlocked = incompleteSet = dialogShown = false;
    loadLevel (1);
  }

  /**
   * Loads /level[n].txt: "mode m", "next n", "row" lines of the map ('#' solid, '.' empty),
   * "player x y", "enemy x y kind facing variant owned", "button type left top slot select",
   * "lift x y topRow bottomRow link", "track x y mirrored", "hazard x y direction", "flyer x y kind".
   */
  public static void loadLevel (int n)
  {
    // Rows are counted first to size the map. All pools, the player's state and messages are then
    // reset. playerX and playerY keep their old values unless the file has a "player" line.
    String[] lines = readLines ("/level" + n + ".txt");
    int rows = 0;
    for (int i = 0; i < lines.length; i++) if (lines[i].startsWith ("row ")) rows++;
    level = n;
    mapRows = rows;
    mapWidth = 0;
    mapTiles = new byte[64 * rows];
    for (int i = 0; i < mapTiles.length; i++) mapTiles[i] = -1;
    for (int i = 0; i < enemies.length; i++) enemies[i].active = false;
    for (int i = 0; i < actors.length; i++) actors[i].active = false;
    for (int i = 0; i < particles.length; i++) particles[i].px = -1;
    for (int i = 0; i < flyers.length; i++) flyers[i].stage = -1;
    buttonCount = flyerSpawnCount = enemyCount = queued = 0;
    screenState = gameMode = 0;
    health = fullHealth;
    hurtCooldown = playerState = speedY = 0;
    facing = 3;
    platformActor = -1;
    platformMoving = restartPending = false;
    currentMessage = speechIndex = view = -1;
    dialogState = 0;
    int row = 0, actor = 0;
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      if (line.length () == 0 || line.charAt (0) == '#') continue;
      if (line.startsWith ("row "))
      {
        for (int c = 4; c < line.length (); c++)
          if (line.charAt (c) == '#') mapTiles[row * 64 + c - 4] = 0;
        mapWidth = Math.max (mapWidth, line.length () - 4);
        row++;
        continue;
      }
      int[] v = numbers (line);
      // The first character picks the record. The "next" line stores the level that setScreen(2,
      // ...) later loads.
      switch (line.charAt (0))
      {
        case 'm': gameMode = v[0]; break;
        case 'n': selectedIndex = v[0]; break;
        case 'p':
          playerX = v[0];
          playerY = v[1];
          break;
        case 'e': spawnEnemy (v[0], v[1], v[2], v[3], v[4], v[5] != 0); break;
        case 'b':
          // The fifth number goes to the constructor. Level buttons start in state 2, while
          // spawnDrop's buttons keep whatever state the constructor gives.
          MenuButton b = buttons[buttonCount++] = new MenuButton (v[4]);
          b.actionType = v[0];
          b.left = v[1];
          b.top = v[2];
          b.slotIndex = v[3];
          b.state = 2;
          b.active = true;
          break;
        case 'f':
          // Copies x, y and kind into the spawn's four-int record and clears its used flag.
          System.arraycopy (v, 0, flyerSpawns, flyerSpawnCount * 4, 3);
          flyerSpawns[flyerSpawnCount++ * 4 + 3] = 0;
          break;
        case 'l':
        case 't':
        case 'h':
          Actor a = actors[actor++];
          a.x = a.baseX = v[0];
          a.y = a.offsetY = v[1];
          a.tick = a.index = a.mode = 0;
          a.active = true;
          if (line.charAt (0) == 'l')
          {
            a.state = 0;
            a.offsetY = 0;
            a.mode = v[2];
            a.tick = v[3];
            a.linkIndex = v[4];
            // A lift comes back on the row where it last stopped.
            if (a.linkIndex != -1 && platformRows[a.linkIndex] != 0) a.y = platformRows[a.linkIndex] << 4;
            // index is the lift's tile row: y 96 gives row 6.
            a.index = a.y >> 4;
          }
          else if (line.charAt (0) == 't')
          {
            a.state = 1;
            a.mirrored = v[2] != 0;
          }
          else
          {
            a.state = 5;
            a.direction = v[2];
          }
      }
    }
    // The box and camera are set here so that the first paint after a load already shows the new
    // level correctly.
    setBox ();
    moveCamera ();
  }

  /**
   * The enemy goes into the first inactive slot; when all 20 are active, nothing spawns. Owned
   * enemies share 60 health and switch to screen 6, which adds the boss readout to the HUD. Other
   * kinds except 18 are counted in enemyCount.
   */
  static void spawnEnemy (int x, int y, int kind, int dir, int variant, boolean owned)
  {
    for (int i = 0; i < enemies.length; i++)
    {
      Enemy e = enemies[i];
      if (!e.active)
      {
        e.reset (x, y, kind, dir, variant, owned);
        if (gameMode == 0 && (kind == 7 || kind == 18)) e.phase = 2;
        if (owned)
        {
          sharedHealth = 60;
          screenState = 6;
        }
        else if (kind != 18) enemyCount++;
        return;
      }
    }
  }

  public void start ()
  {
    running = true;
    new Thread (this).start ();
  }

  /**
   * When tick and paint together take 60 ms or more, the next frame starts at once. An interrupted
   * sleep is ignored.
   */
  public void run ()
  {
    while (running)
    {
      long started = System.currentTimeMillis ();
      tick ();
      repaint ();
      serviceRepaints ();
      long wait = 60 - (System.currentTimeMillis () - started);
      try
      {
        if (wait > 0) Thread.sleep (wait);
      }
      catch (InterruptedException e) {}
    }
  }

  /**
   * Keys are only queued here and are handled on the loop thread inside tick.
   */
  protected void keyPressed (int keyCode)
  {
    KeyInput.pressKey (keyCode);
  }

  protected void keyReleased (int keyCode)
  {
    KeyInput.releaseKey (keyCode);
  }

  /** One step of the game */
  public static void tick ()
  {
    // -66 means the key queue is empty. Key 16 stops the loop and ends the MIDlet at once,
    // skipping the rest of the tick.
    ++ticks;
    for (int key = KeyInput.dequeueKey (); key != -66; key = KeyInput.dequeueKey ())
    {
      if (key == 16)
      {
        running = false;
        midlet.notifyDestroyed ();
        return;
      }
      if (screenState == GAME_OVER)
      {
        if (key == 14) newGame ();
      }
      else if (key == 14) swing ();
      else if (key == 10 || key == 11) jumpOrLift (key);
    }
    // Game over freezes the world until key 14 starts a new game.
    if (screenState == GAME_OVER) return;
    if (restartPending)
    {
      restartPending = false;
      loadLevel (level);
    }
    // Ends the hurt flash when the cooldown runs out.
    if (hurtCooldown > 0 && --hurtCooldown == 0) playerState = 0;
    if (swingTimer > 0) --swingTimer;
    movePlayer ();
    for (int i = 0; i < actors.length; i++) if (actors[i].active) actors[i].update ();
    for (int i = 0; i < enemies.length; i++) if (enemies[i].active) enemies[i].update ();
    for (int i = 0; i < buttonCount; i++) buttons[i].update ();
    // An unused spawn within 64 px of the player horizontally starts the first free flyer and is
    // marked used. If no flyer is free, it is tried again next tick. Only loadLevel clears the
    // used flags.
    for (int i = 0; i < flyerSpawnCount; i++)
    {
      int[] s = flyerSpawns;
      if (s[i * 4 + 3] == 0 && Math.abs (playerX - s[i * 4]) < 64)
        for (int f = 0; f < flyers.length; f++)
          if (flyers[f].stage == -1)
          {
            flyers[f].start (s[i * 4], s[i * 4 + 1], s[i * 4 + 2]);
            s[i * 4 + 3] = 1;
            break;
          }
    }
    if (incompleteSet)
    {
      incompleteSet = false;
      showMessage (getText (0, 16), 2);
    }
    if (dialogShown) hintState = 1;
    // Speech is shown only when no message is counting down; otherwise the request is dropped.
    if (speechIndex != -1)
    {
      if (dialogState == 0) showMessage (getText (2, speechIndex), 1);
      speechIndex = -1;
    }
    // The message box hides once its countdown reaches zero.
    if (dialogState > 0 && --dialogState == 0) currentMessage = -1;
    moveCamera ();
  }

  static void setBox ()
  {
    // The box is 12 px wide, inclusive: playerX 100 spans 94 to 105.
    playerLeft = playerX - 6;
    playerRight = playerX + 5;
  }

  static void moveCamera ()
  {
    // Centres the player, clamped to the map: with a 640 px wide map and playerX 620, camX =
    // min(532, 464) = 464. A map narrower than the view clamps to 0.
    camX = Math.max (0, Math.min (playerX - VIEW_W / 2, mapWidth * 16 - VIEW_W));
    camY = Math.max (0, Math.min (playerY - VIEW_H / 2, mapRows * 16 - VIEW_H));
  }

  /** Walking, gravity, tile collision and standing on lifts and path movers */
  static void movePlayer ()
  {
    // Left wins over right, and a step is 2 px per tick.
    int dx = 0;
    if (KeyInput.isPressed (12))
    {
      dx = -2;
      facing = 2;
    }
    else if (KeyInput.isPressed (13))
    {
      dx = 2;
      facing = 3;
    }
    // edge is the column that the box's leading side would reach. It is tested at 1, 12 and
    // playerHeight - 1 px above the feet.
    int edge = playerX + dx + (dx < 0 ? -6 : 5);
    if (dx != 0 && tileAt (edge, playerY, 1, 1) != solidTile && tileAt (edge, playerY, 1, 12) != solidTile
      && tileAt (edge, playerY, 1, playerHeight - 1) != solidTile)
      playerX += dx;
    setBox ();
    // Gravity adds 1 per tick up to 8. A jump starting at -10 rises 9 + 8 + ... + 1 = 45 px.
    if (++speedY > 8) speedY = 8;
    int newY = playerY + speedY;
    onGround = false;
    platformActor = -1;
    if (speedY < 0)
    {
      // While rising, the head's row is tested across the box width, and a ceiling cancels this
      // tick's rise.
      if (tileAt (playerLeft, newY - playerHeight, 12, 0) == solidTile)
      {
        newY = playerY;
        speedY = 0;
      }
    }
    else if (tileAt (playerLeft, newY, 12, 0) == solidTile)
    {
      // Landing snaps the feet to the top of the tile: newY 173 becomes 160.
      newY = newY >> 4 << 4;
      speedY = 0;
      onGround = true;
    }
    else
    {
      for (int i = 0; i < actors.length; i++)
      {
        Actor a = actors[i];
        // Only lifts (state 0, 64 px wide) and path movers (state 1, 32 px wide) carry the player.
        // The player lands when the feet cross the actor's top during this tick. Every match
        // overwrites the last, so the last one wins.
        if (a.active && a.state < 2 && playerRight >= a.x && playerLeft <= a.x + (a.state == 0 ? 64 : 32)
          && playerY <= a.y && newY >= a.y)
        {
          newY = a.y;
          speedY = 0;
          onGround = true;
          platformActor = a.owner;
        }
      }
    }
    playerY = newY;
  }

  /** 10 jumps, or with 11 sends the lift that the player stands on up or down */
  static void jumpOrLift (int key)
  {
    // On a lift, 10 sends it up and 11 sends it down. Anywhere else, 11 does nothing and 10 jumps
    // only from the ground.
    if (platformActor != -1 && actors[platformActor].state == 0)
    {
      if (!platformMoving)
      {
        actors[platformActor].offsetY = key == 10 ? -2 : 2;
        platformMoving = true;
      }
    }
    else if (key == 10 && onGround) speedY = -10;
  }

  /** Each active enemy gets the blade's span, its height and the player's facing */
  static void swing ()
  {
    // The blade is 16 px long in front of the box: playerRight 105 facing right spans 105 to 121,
    // and facing 2 (left) covers the 16 px before playerLeft. Its height, playerY - 12, is
    // mid-body.
    swingTimer = 4;
    hitLanded = partBroken = false;
    int left = facing == 2 ? playerLeft - bladeLength : playerRight;
    for (int i = 0; i < enemies.length; i++)
      if (enemies[i].active) enemies[i].checkHit (left, left + bladeLength, playerY - 12, facing);
  }

  public static int random (int n)
  {
    // The unsigned shift clears the sign bit, so the result lies in 0 to n - 1. n must be
    // positive.
    return (rng.nextInt () >>> 1) % n;
  }

  /**
   * The tile under a strip w pixels wide that lies up pixels above (x, y): solidTile if either
   * end is on a solid tile or outside the map.
   */
  public static int tileAt (int x, int y, int w, int up)
  {
    // Only the strip's two end columns are sampled. With w 12 these are x and x + 11.
    return solidAt (x, y - up) || solidAt (x + w - 1, y - up) ? solidTile : emptyTile;
  }

  static boolean solidAt (int x, int y)
  {
    // Anything outside the 1024 px wide, mapRows-tall map counts as solid, so nothing walks or
    // falls out of the map.
    if (x < 0 || y < 0 || x >= 64 * 16 || y >= mapRows * 16) return true;
    return mapTiles[(y >> 4) * 64 + (x >> 4)] != -1;
  }

  /** Whether a box w wide and h tall above (x, y) is in view */
  public static boolean isVisible (int x, int y, int w, int h)
  {
    // The box spans x to x + w and y - h to y, with inclusive edges.
    return x + w >= camX && x <= camX + VIEW_W && y >= camY && y - h <= camY + VIEW_H;
  }

  public static void damagePlayer (int amount, Enemy source)
  {
    // During the cooldown all damage is ignored. playerState 18 makes paint flash the player, and
    // a life lost at zero health is followed by a reload that restores health.
    if (hurtCooldown > 0) return;
    health += amount;
    hurtCooldown = 40;
    playerState = 18;
    if (health <= 0) changeLives (-1);
  }

  /** A lost life restarts the level at the next tick; with none left the game is over */
  public static void changeLives (int n)
  {
    // A gain only adds. A loss either ends the game or schedules a level restart.
    lives += n;
    if (lives <= 0) setScreen (GAME_OVER, getText (0, 2));
    else if (n < 0) restartPending = true;
  }

  /** Screen 2 loads the level that the exit leads to and counts the stage */
  public static void setScreen (int screen, String text)
  {
    // loadLevel puts screenState back to 0, so screen 2 only triggers the load. The message is
    // shown after the load because loadLevel clears messages. difficulty follows stage but stops
    // at 4.
    screenState = screen;
    if (screen == 2)
    {
      stage++;
      difficulty = Math.min (stage, 4);
      loadLevel (selectedIndex);
    }
    if (text != null) showMessage (text, 2);
  }

  public static void setView (int n)
  {
    view = n;
  }

  public static String getText (int group, int index)
  {
    return texts[group][index];
  }

  public static void showMessage (String text, int kind)
  {
    messageText = text;
    currentMessage = kind;
    // Kind 1 stays 20 ticks and any other kind 50 ticks, about 1.2 s and 3 s at 60 ms a tick.
    dialogState = kind == 1 ? 20 : 50;
  }

  public static void completeSet (int set)
  {
    // progress counts distinct sets, and allUnlocked turns true once all four are done.
    // eventTriggered is raised on every call.
    if (!setsDone[set])
    {
      setsDone[set] = true;
      progress++;
    }
    eventTriggered = true;
    allUnlocked = progress == 4;
  }

  /** Resets a free particle */
  public static void spawnParticle (int mode, int x, int y, byte dx, byte dy, boolean trail)
  {
    // When all 48 particles are busy, the new one is dropped.
    for (int i = 0; i < particles.length; i++)
    {
      if (particles[i].px == -1)
      {
        particles[i].reset (mode, x, y, dx, dy, trail, true);
        return;
      }
    }
  }

  public static void spawnExplosion (int x, int y)
  {
    // Six particles start within a 16 by 16 box from (x, y) in modes 1, 2, 3, 1, 2, 3. dx runs
    // from -3 to 3 and dy from -2 to -7, so they fly upward. The first three leave trails.
    for (int i = 0; i < 6; i++)
      spawnParticle (1 + i % 3, x + random (explosionSize), y + random (explosionSize), (byte) (random (7) - 3), (byte) -(random (6) + 2), i < 3);
  }

  public static void changeEnemyCount (int n)
  {
    enemyCount += n;
  }

  /** Leaves a pickup on the floor below where an enemy fell */
  public static void spawnDrop (int x, int y, int facing)
  {
    // Does nothing when the button array is full. The search moves down one pixel at a time, and
    // since below the map counts as solid it always stops.
    if (buttonCount == buttons.length) return;
    while (tileAt (x, y, 1, 0) != solidTile) y++;
    MenuButton b = buttons[buttonCount++] = new MenuButton (0);
    b.actionType = 7;
    b.left = x;
    // buttonSizes[15] is the height of action type 7, so the drop sits on the floor.
    b.top = y - buttonSizes[15];
    b.slotIndex = DROP_SLOT;
    b.active = true;
  }

  /** Bursts every player-owned enemy and ends the boss screen */
  public static void defeat (Enemy enemy)
  {
    // Owned enemies are only flagged here, with the player's facing as their knock direction.
    // screenState 0 removes the boss readout.
    for (int i = 0; i < enemies.length; i++)
    {
      if (enemies[i].active && enemies[i].playerOwned)
      {
        enemies[i].effectPending = true;
        enemies[i].knockDir = facing;
      }
    }
    screenState = 0;
  }

  /** Queues a sprite for paint; a tick's first call drops the previous tick's queue */
  public static void queueSprite (int x, int drawX, int drawY, int image)
  {
    // The reset happens only on a tick's first call, so a tick that queues nothing leaves the old
    // sprites drawn. Sprites beyond the eighth are ignored.
    if (queueTick != ticks)
    {
      queueTick = ticks;
      queued = 0;
    }
    if (queued * 3 < spriteQueue.length)
    {
      spriteQueue[queued * 3] = drawX;
      spriteQueue[queued * 3 + 1] = drawY;
      spriteQueue[queued++ * 3 + 2] = image;
    }
  }

  public void paint (Graphics g)
  {
    // Clears the whole canvas, which is taller than the 208 px play area.
    g.setColor (0);
    g.fillRect (0, 0, getWidth (), getHeight ());
    g.setFont (font);
    if (screenState == GAME_OVER)
    {
      g.setColor (0xffffff);
      g.drawString (messageText, VIEW_W / 2, VIEW_H / 2, Graphics.TOP | Graphics.HCENTER);
      return;
    }
    // World drawing uses map coordinates until the translate is undone before the HUD.
    g.translate (-camX, -camY);
    // Only tiles touching the view are drawn: camY 40 gives rows 2 to 15.
    for (int r = camY >> 4; r < mapRows && r <= (camY + VIEW_H) >> 4; r++)
      for (int c = camX >> 4; c < 64 && c <= (camX + VIEW_W) >> 4; c++)
        if (mapTiles[r * 64 + c] != -1) g.drawImage (tileImages[mapTiles[r * 64 + c]], c << 4, r << 4, Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < actors.length; i++)
    {
      Actor a = actors[i];
      if (!a.active) continue;
      if (a.state == 0)
      {
        // Two 32 px images make the 64 px top that movePlayer lets the player stand on.
        g.drawImage (spriteImages[0], a.x, a.y, Graphics.TOP | Graphics.LEFT);
        g.drawImage (spriteImages[0], a.x + 32, a.y, Graphics.TOP | Graphics.LEFT);
      }
      else if (a.state == 5)
      {
        // Mode 1 warns with a low bar, mode 2 is the full hazard.
        int reach = a.mode == 2 ? 64 : a.mode == 1 ? 4 : 1;
        g.setColor (a.mode == 2 ? 0xff4000 : 0x804000);
        // Direction 19 grows the bar upward from y; any other direction grows it downward.
        g.fillRect (a.x, a.direction == 19 ? a.y - reach : a.y, 48, reach);
      }
    }
    for (int i = 0; i < queued; i++)
      g.drawImage (spriteImages[spriteQueue[i * 3 + 2]], spriteQueue[i * 3], spriteQueue[i * 3 + 1], Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < buttonCount; i++)
    {
      MenuButton b = buttons[i];
      if (!b.active) continue;
      int t = b.actionType;
      // Sizes are read as buttonSizes[2t] by buttonSizes[2t + 1], so type 7 is 8 by 8. Types 8 and
      // 9 draw an animation frame and are outlined in state 0.
      if (t == 8 || t == 9)
      {
        g.drawImage (animFrames[b.animFrame], b.left, b.top, Graphics.TOP | Graphics.LEFT);
        if (b.state == 0)
        {
          g.setColor (0xffffff);
          g.drawRect (b.left, b.top, buttonSizes[t << 1] - 1, buttonSizes[(t << 1) + 1] - 1);
        }
      }
      else
      {
        g.setColor (t == 0 ? 0x806040 : t == 7 ? 0x40ff40 : 0x4040ff);
        g.fillRect (b.left, b.top, buttonSizes[t << 1], buttonSizes[(t << 1) + 1]);
      }
    }
    // While hurt, the player is hidden on ticks whose bit 1 is set: two ticks shown, then two
    // hidden.
    if (playerState != 18 || (ticks & 2) == 0)
      g.drawImage (playerImage, playerLeft, playerY - playerHeight, Graphics.TOP | Graphics.LEFT);
    if (swingTimer > 0)
    {
      // The blade shows what the swing did: white missed, yellow hit, red broke a part.
      g.setColor (partBroken ? 0xff0000 : hitLanded ? 0xffff00 : 0xffffff);
      // Covers the span swing tested, 3 px tall around playerY - 12.
      g.fillRect (facing == 2 ? playerLeft - bladeLength : playerRight, playerY - 13, bladeLength, 3);
    }
    for (int i = 0; i < enemies.length; i++) if (enemies[i].active) enemies[i].paint (g);
    // Flyers are drawn whatever their stage. The particle loop skips free entries (px -1).
    for (int i = 0; i < flyers.length; i++) flyers[i].draw (g);
    for (int i = 0; i < particles.length; i++) if (particles[i].px != -1) particles[i].draw (g);
    g.translate (camX, camY);

    g.setColor (0xffffff);
    // Drawn at y 208, just below the play area. The enemy count appears only in game modes above
    // 0, and the boss readout only on screen 6.
    String hud = "lives " + lives + "  health " + health;
    if (gameMode > 0) hud += "  enemies " + enemyCount;
    if (screenState == 6) hud += "  boss " + sharedHealth;
    g.drawString (hud, 2, VIEW_H, Graphics.TOP | Graphics.LEFT);
    if (view == 2)
    {
      // The collected panel: one square a collected slot.
      for (int i = 0; i < collected.length; i++)
        if (collected[i]) g.fillRect (4 + (i % 32) * 5, 30 + (i / 32) * 5, 4, 4);
    }
    // Drawn last, so the message box covers the play area's top.
    if (currentMessage != -1) drawMessage (g);
  }

  /** The message box at the top, its text wrapped at spaces */
  static void drawMessage (Graphics g)
  {
    // Each line cuts back to the previous space until it fits in 172 px or no space is left, so a
    // single word that is too long is drawn whole. Lines stop when the text runs out or they reach
    // the 28 px box bottom.
    g.setColor (0xffffff);
    g.fillRect (0, 0, VIEW_W, 28);
    g.setColor (0);
    String text = messageText;
    for (int y = 1; text.length () > 0 && y < 28; y += font.getHeight ())
    {
      int end = text.length ();
      while (font.stringWidth (text.substring (0, end)) > VIEW_W - 4 && text.lastIndexOf (' ', end - 1) > 0)
        end = text.lastIndexOf (' ', end - 1);
      g.drawString (text.substring (0, end), 2, y, Graphics.TOP | Graphics.LEFT);
      text = text.substring (end).trim ();
    }
  }
}
