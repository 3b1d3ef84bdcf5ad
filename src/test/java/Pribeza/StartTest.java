package Pribeza;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
  @BeforeClass public static void start() throws Exception { RunningMidlet.start(); }

  @Test public void startShowsMainMenuWithBookAndIndexFromResources() throws Exception {
    MainController game = RunningMidlet.game;
    assertSame(game.listScreen, RunningMidlet.current());
    assertEquals(0, game.listScreen.menuMode);
    assertEquals(9, game.listScreen.labels.length);
    assertNotNull(game.listScreen.titleImage);
    assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof GcThread && t.isAlive()));

    // book length from a.png, equal to book.chs's length
    assertEquals(RunningMidlet.class.getResourceAsStream("book.chs").available(), game.store.loader.totalLength);
    // a new record store is filled from the book's index in a.png
    Entry[] entries = game.store.getEntries();
    String[] titles = {"Chapter 1: The Rock", "Chapter 2: The Lowest Tide", "Chapter 3: The Letters", "Chapter 4: The Keeper"};
    assertEquals(titles.length, entries.length);
    byte[] book = RunningMidlet.book();
    for (int i = 0; i < titles.length; i++) {
      byte[] text = new byte[entries[i].textLength];
      for (int k = 0; k < text.length; k++) text[k] = (byte) -entries[i].text[k];
      assertEquals(titles[i], new String(text, "US-ASCII"));
      assertEquals(-13, book[entries[i].pos]); // each entry points at its heading's new line
    }
    assertEquals(1, game.store.store.count);

    // a resume after pauseApp keeps the controller and starts no second collector thread
    MIDletAccess access = MIDletBridge.getMIDletAccess(RunningMidlet.midlet);
    access.pauseApp();
    access.startApp();
    assertSame(game, RunningMidlet.midlet.game);
    assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GcThread && t.isAlive()).count());
  }
}
