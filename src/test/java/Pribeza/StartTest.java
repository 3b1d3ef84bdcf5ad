package Pribeza;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
  @BeforeClass public static void start() throws Exception { RunningMidlet.start(); }

  @Test public void startShowsMainMenuWithBookAndIndexFromResources() throws Exception {
    MainController controller = RunningMidlet.controller;
    assertSame(controller.listScreen, RunningMidlet.current());
    assertEquals(0, controller.listScreen.menuMode);
    assertEquals(9, controller.listScreen.labels.length);
    assertNotNull(controller.listScreen.titleImage);
    // The collector thread is running once startup is done.
    assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof GcThread && t.isAlive()));

    // book length from a.png, equal to book.chs's length
    assertEquals(RunningMidlet.class.getResourceAsStream("book.chs").available(), controller.store.loader.totalLength);
    // a new record store is filled from the book's index in a.png
    Entry[] entries = controller.store.getEntries();
    String[] titles = {"Chapter 1: The Rock", "Chapter 2: The Lowest Tide", "Chapter 3: The Letters", "Chapter 4: The Keeper"};
    assertEquals(titles.length, entries.length);
    byte[] book = RunningMidlet.book();
    for (int i = 0; i < titles.length; i++) {
      byte[] text = new byte[entries[i].textLength];
      // Index names are stored negated; negating them again gives the ASCII title.
      for (int k = 0; k < text.length; k++) text[k] = (byte) -entries[i].text[k];
      assertEquals(titles[i], new String(text, "US-ASCII"));
      assertEquals(-13, book[entries[i].pos]); // each entry points at its heading's new line
    }
    // A new store keeps page 1 as the page to continue from.
    assertEquals(1, controller.store.store.count);

    // a resume after pauseApp keeps the controller and starts no second collector thread
    MIDletAccess access = MIDletBridge.getMIDletAccess(RunningMidlet.midlet);
    // Pause and resume are driven as the host would drive them.
    access.pauseApp();
    access.startApp();
    assertSame(controller, RunningMidlet.midlet.controller);
    // The resume must not start a second collector; exactly one may be alive.
    assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GcThread && t.isAlive()).count());
  }
}
