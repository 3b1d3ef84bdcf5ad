/*
 * Tests the bookmark list on the running MIDlet: it lists entries with their page numbers, opens
 * and deletes them, adds a named mark at the current page, handles a full table and opens an entry
 * tapped in a scrolled list. Before each test, keepTable copies the store's table bytes and
 * returns the controller to the main menu. Each test that changes entries then calls restoreTable,
 * so the next test sees the same entries. The static helpers mark and text are also called from
 * ExitTest.
 */
package Pribeza;

import static Pribeza.RunningMidlet.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookmarkTest {
  @BeforeClass public static void begin() throws Exception { start(); }

  MenuCanvas list;
  byte[] table;

  /**
   * The table is cloned here, so later marks and deletes do not change the saved copy.
   */
  @Before public void keepTable() throws Exception {
    list = controller.listScreen;
    table = controller.store.store.data.clone();
    ui(() -> { controller.state = MainController.MENU; controller.showScreen(null); });
  }

  /**
   * Only table.length bytes are copied back, which relies on the data array keeping its length, as
   * checked in the full-table test.
   */
  void restoreTable() { System.arraycopy(table, 0, controller.store.store.data, 0, table.length); }

  // Opens the page, then Mark and OK on the name form.
  static void mark(int page, String name) throws Exception {
    ui(() -> controller.openPage(page));
    command(controller.pageScreen.markCommand);
    // The Mark command must have brought up the name form before the name field is set and OK is
    // sent to it.
    assertSame(controller.nameForm, current());
    ui(() -> {
      controller.nameForm.nameField.setString(name);
      controller.nameForm.commandAction(controller.nameForm.okCommand, controller.nameForm);
    });
  }

  static String text(Entry entry) {
    StringBuilder text = new StringBuilder();
    // Each character is stored negated, so negating again gives it back: for example, a stored -71
    // becomes 71, which is 'G'.
    for (int i = 0; i < entry.textLength; i++) text.append((char) -entry.text[i]);
    return text.toString();
  }

  @Test public void listShowsEntriesWithPageNumbersAndOpensThem() throws Exception {
    choose(1);
    assertSame(list, current());
    assertEquals(1, list.menuMode);
    Entry[] entries = controller.store.getEntries();
    assertEquals(entries.length, list.labels.length);
    for (int i = 0; i < entries.length; i++) {
      // The page comes from the byte position: pos 4 * pageSize gives page 5. The digits start 4
      // bytes after the entry's text.
      int page = entries[i].pos / controller.store.pageSize + 1, at = entries[i].textLength + 4;
      // Digits are checked from the least significant one, and each is stored as one less than its
      // value: page 12 expects 1 and then 0.
      for (; page > 0; page /= 10) assertEquals(page % 10 - 1, list.labels[i][at++]); // digit glyphs
      // A fixed byte follows the last digit.
      assertEquals((byte) 0xD8, list.labels[i][at]);
    }
    // Row 1 only exists when the store holds at least two entries.
    ui(() -> { list.selected = 1; list.commandAction(list.selectCommand, list); });
    assertTrue(showsPageOfBook(entries[1].pos / controller.store.pageSize + 1));
    choose(1);
    ui(() -> list.commandAction(list.backCommand, list));
    assertEquals(0, list.menuMode);
  }

  @Test public void deleteRemovesTheSelectedEntry() throws Exception {
    Entry[] before = controller.store.getEntries();
    choose(1);
    // Deleting row 0 moves the remaining entries up by one, so the old second entry becomes the
    // first.
    ui(() -> { list.selected = 0; list.commandAction(list.deleteCommand, list); });
    assertSame(list, current());
    assertEquals(before.length - 1, list.labels.length);
    Entry[] after = controller.store.getEntries();
    assertEquals(text(before[1]), text(after[0]));
    restoreTable();
  }

  @Test public void markAddsANamedBookmarkAtTheCurrentPage() throws Exception {
    mark(5, "Gulls");
    assertSame(controller.pageScreen, current());
    assertTrue(showsPageOfBook(5));
    Entry[] entries = controller.store.getEntries();
    Entry added = entries[entries.length - 1];
    assertEquals("Gulls", text(added));
    // Pages are numbered from 1, so page 5 starts at byte 4 * pageSize.
    assertEquals(4 * controller.store.pageSize, added.pos);
    ui(() -> controller.openPage(1));
    choose(1);
    // A new mark is appended, so it is the last row. The index is cast because selected is a byte.
    ui(() -> { list.selected = (byte) (entries.length - 1); list.commandAction(list.selectCommand, list); });
    assertTrue(showsPageOfBook(5));
    restoreTable();
  }

  @Test public void fullTableShowsKeyErrorAndBackReturnsToMenu() throws Exception {
    // Marks on page 2 fill the table up to 100 entries, so the next mark finds no slot.
    for (int n = controller.store.getEntries().length; n < 100; n++) mark(2, "m" + n);
    assertEquals(100, controller.store.getEntries().length);
    mark(3, "over");
    assertEquals(7, controller.store.status); // no free slot
    assertEquals(MainController.NOTICE, controller.state);
    assertSame(controller.pageScreen, current());
    // The table is restored before the notice is dismissed, which frees slots for the Mark and
    // Back steps below.
    restoreTable();
    command(controller.pageScreen.okCommand);
    choose(0);
    command(controller.pageScreen.markCommand);
    // Back on the name form returns to the list screen and adds no entry.
    ui(() -> controller.nameForm.commandAction(controller.nameForm.backCommand, controller.nameForm));
    assertSame(list, current());
    assertEquals(table.length, controller.store.store.data.length);
  }

  @Test public void tapInScrolledListOpensTheTappedEntry() throws Exception {
    // the index entries take two lines each, short names one
    for (int page = 31; page <= 36; page++) mark(page, "p" + page);
    choose(1);
    paint(list);
    // The list is painted first, so the wrap to the last entry scrolls the list and leaves
    // topIndex above 0.
    ui(() -> list.keyPressed(list.getKeyCode(Canvas.UP))); // wraps to the end
    paint(list);
    // 2 pixels into the second row on screen: rows are their label's height plus 5 apart
    int tapped = list.topIndex + 1, y = list.titleImage.getHeight() + 6 + list.pageImages[tapped - 1].getHeight() + 5 + 2;
    ui(() -> list.pointerPressed(50, y));
    // selected holds the absolute entry index, topIndex + 1, and not the row's position on screen.
    assertEquals(tapped, list.selected);
    assertTrue(showsPageOfBook(controller.store.getEntries()[tapped].pos / controller.store.pageSize + 1));
    restoreTable();
  }
}
