package Pribeza;

import static Pribeza.RunningMidlet.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
  @BeforeClass public static void begin() throws Exception { start(); }

  @Test public void exitKeepsPageAndBookmarksForTheNextStart() throws Exception {
    BookmarkTest.mark(3, "Tower");
    short pageSize = controller.store.pageSize;
    // Entry 8 ends the MIDlet. The store is closed, so pageSize was read before this.
    choose(8);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet()); // the MIDlet has ended
    assertNull(controller.store);

    // the next start opens the same record store
    PageNavigator next = new PageNavigator();
    next.pageSize = pageSize;
    next.open();
    Entry[] entries = next.getEntries();
    assertEquals("Tower", BookmarkTest.text(entries[entries.length - 1]));
    // Page 3 starts at 2 * pageSize.
    assertEquals(2 * pageSize, entries[entries.length - 1].pos);
    next.reloadPage();
    // The page that was open at exit comes back, and Mark had opened page 3.
    assertEquals(3, next.currentPage);
    next.close(); // a closed navigator opens again for the next page
    next.nextPage();
    assertEquals(4, next.currentPage);
    assertEquals(0, next.status);
    // the collector thread ends with the MIDlet
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Each collector thread gets up to 5 seconds to finish.
      if (thread instanceof GcThread) { thread.join(5000); assertFalse(thread.isAlive()); }
    }
  }
}
