/*
 * Tests reading the book on the page canvas: continuing at the kept page, stepping between pages,
 * the notices at both ends, scroll bounds, inline images, the reader's chunk buffer and the
 * page-number screen. press sends game-action keys to the page screen, and goTo types a page
 * number through main menu entry 2. Results are checked with showsPageOfBook, which compares the
 * navigator's page bytes with the book bytes at that page's start.
 */
package Pribeza;

import static Pribeza.RunningMidlet.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReadingTest {
  @BeforeClass public static void begin() throws Exception { start(); }

  static PageCanvas page() { return controller.pageScreen; }

  static void press(int gameAction) throws Exception {
    ui(() -> page().keyPressed(page().getKeyCode(gameAction)));
  }

  // Types the digits on the page-number screen (main menu entry 2) and presses Go.
  static void goTo(String digits) throws Exception {
    choose(2);
    assertEquals(PageCanvas.PAGENUMBERPAGE, page().mode);
    // Clear runs first, so digits left from an earlier entry do not end up in front of the new
    // number.
    command(page().clearCommand);
    // The MIDP number key codes are consecutive, so KEY_NUM0 plus the digit's offset from '0'
    // gives the key code: '7' gives KEY_NUM7.
    for (char digit : digits.toCharArray()) ui(() -> page().keyPressed(Canvas.KEY_NUM0 + digit - '0'));
    command(page().goCommand);
  }

  @Test public void continueReadingShowsTheKeptPage() throws Exception {
    choose(0);
    assertSame(page(), current());
    assertEquals(PageCanvas.NAVIGATIONPAGE, page().mode);
    // The record store's count is taken as the number of the kept page.
    assertTrue(showsPageOfBook(controller.store.store.count));
    assertNotNull(page().modeIcon); // the page-number strip
    assertSame(controller.titleImage, page().headerImage);
    paint(page());
  }

  @Test public void nextAndPreviousWalkThePages() throws Exception {
    goTo("1");
    command(page().nextCommand);
    assertTrue(showsPageOfBook(2)); // the upper half of the buffer is kept
    press(Canvas.RIGHT);
    assertTrue(showsPageOfBook(3));
    press(Canvas.LEFT);
    assertTrue(showsPageOfBook(2)); // the book is opened again
    command(page().prevCommand);
    assertTrue(showsPageOfBook(1));
  }

  @Test public void noticesAtBothEndsReturnToMenu() throws Exception {
    goTo("1");
    // Going back from page 1 shows a notice and leaves the current page at 1.
    command(page().prevCommand);
    assertEquals(MainController.NOTICE, controller.state);
    assertEquals(PageCanvas.ABOUTPAGE, page().mode);
    assertEquals(1, controller.store.currentPage);
    command(page().okCommand);
    assertSame(controller.listScreen, current());

    // The last page is the one holding the final byte: a total of 1000 with a page size of 100
    // gives page 10, not 11.
    int last = (controller.store.loader.totalLength - 1) / controller.store.pageSize + 1;
    goTo(String.valueOf(last));
    assertTrue(showsPageOfBook(last));
    command(page().nextCommand);
    // Going past the last page shows the longer notice and leaves the current page unchanged.
    assertEquals(MainController.LONGNOTICE, controller.state);
    assertEquals(PageCanvas.NOTICEPAGE, page().mode);
    assertEquals(last, controller.store.currentPage);
    command(page().okCommand);
    assertSame(controller.listScreen, current());
  }

  @Test public void scrollingStopsAtBothBounds() throws Exception {
    goTo("13");
    // The top scroll position is the header height plus one page row plus 2. Each scroll step
    // moves by the renderer's row height.
    int top = page().headerHeight + page().rowHeight + 2, row = controller.renderer.rowHeight;
    int height = page().getHeight(), imageHeight = page().pageImage.getHeight();
    assertEquals(top, page().scrollY);
    press(Canvas.UP);
    assertEquals(top, page().scrollY);
    int steps = 0;
    // DOWN is pressed until the image's bottom fits on screen, and the steps are counted.
    while (imageHeight > height - page().scrollY) { press(Canvas.DOWN); steps++; }
    assertEquals(top - steps * row, page().scrollY);
    // A further DOWN at the lower bound leaves the position unchanged.
    press(Canvas.DOWN);
    assertEquals(top - steps * row, page().scrollY);
    paint(page());
    // taps in the left column: low scrolls down, high scrolls up, elsewhere nothing
    ui(() -> page().pointerPressed(5, 40));
    assertEquals(top - (steps - 1) * row, page().scrollY);
    // x 100 lies outside the left column, so the position stays the same.
    ui(() -> page().pointerPressed(100, 40));
    assertEquals(top - (steps - 1) * row, page().scrollY);
    ui(() -> page().pointerPressed(5, height - 5));
    assertEquals(top - steps * row, page().scrollY);
    while (page().scrollY < top) press(Canvas.UP);
    assertEquals(top, page().scrollY);
  }

  @Test public void inlineImageMakesThePageTaller() throws Exception {
    goTo("13");
    int at = 0;
    while (controller.store.buffer[at] != -15) at++;
    // The byte after the -15 marker is the image id, and it names the PNG resource.
    Image image = Image.createImage("/Pribeza/" + controller.store.buffer[at + 1] + ".png");
    int withImage = page().pageImage.getHeight();
    // the same page with the marker and its id as two word separators
    byte[] text = controller.store.buffer.clone();
    // Turning both bytes into -31 removes the image while keeping the page's length.
    text[at] = text[at + 1] = -31;
    ui(() -> {
      // The renderer is sized to the screen width less 13 and to the height left below the header
      // and one row. The text then wraps as it does on the page, so the two heights differ only by
      // the image.
      controller.renderer.width = (short) (controller.screenWidth - 13);
      controller.renderer.height = (short) (controller.screenHeight - (page().headerHeight + page().rowHeight + 2));
      controller.renderer.drawText(text, controller.store.pageLength);
    });
    assertEquals(controller.renderer.buffer.getHeight() + image.getHeight(), withImage);
    // a font character right before the image marker and before a glyph code
    byte id = controller.store.buffer[at + 1];
    ui(() -> {
      controller.renderer.height = controller.renderer.rowHeight;
      // The height is set to one row first. The five bytes are a font character, the image marker
      // with its id, another font character and a glyph code, drawn from 0 to 5.
      controller.renderer.drawTextRange(new byte[] {-65, -15, id, -65, -5}, (short) 0, (short) 5);
    });
    // The result is one text row plus the image's height, so the image is counted no matter what
    // byte comes before it.
    assertEquals(controller.renderer.rowHeight + image.getHeight(), controller.renderer.buffer.getHeight());
  }

  @Test public void readerBufferStartsAtEachTarget() throws Exception {
    BookReader reader = controller.store.loader;
    int size = reader.bufferSize, total = reader.totalLength;
    byte[] book = book();
    // within half a buffer, then between half and a whole buffer past it, far on, back, the end
    // from far and from within the buffer
    for (int target : new int[] {0, 7, size / 2 + 10, 3 * size, 3 * size - 5, total, total - 50, total - 10, total}) {
      reader.position = target;
      reader.readChunk();
      // A target at the end of the book gives state 4 and no chunk to check. Every other target
      // gives state 0.
      assertEquals(target == total ? 4 : 0, reader.state);
      if (target == total) continue;
      // A chunk fills the buffer unless the book ends first: a target of total - 50 gives 50 bytes
      // when the buffer is larger.
      assertEquals(Math.min(size, total - target), reader.chunkLength);
      // book() takes 49 off each stored byte, matching what the reader keeps in its buffer.
      for (int i = 0; i < reader.chunkLength; i++) assertEquals(book[target + i], reader.buffer[i]);
    }
  }

  @Test public void goToPageOpensPagesInRange() throws Exception {
    goTo("1");
    goTo("38"); // skips forward in the open book
    assertTrue(showsPageOfBook(38));
    goTo("0");
    assertEquals(MainController.NOTICE, controller.state);
    goTo(""); // no digits
    assertEquals(MainController.NOTICE, controller.state);
    // pages + 1 lies beyond the last page, however the total divides.
    int pages = controller.store.loader.totalLength / controller.store.pageSize + 1;
    goTo(String.valueOf(pages + 1));
    assertEquals(MainController.NOTICE, controller.state);
    // Each rejected number leaves the page at 38, the last page opened.
    assertEquals(38, controller.store.currentPage);
    choose(2);
    command(page().clearCommand);
    // The tap adds no digit, since the input below holds only the typed ones.
    ui(() -> page().pointerPressed(5, 40)); // a tap in the left column
    ui(() -> { for (int i = 0; i < 5; i++) page().keyPressed(Canvas.KEY_NUM1); });
    assertEquals("1111", page().input.toString()); // at most 4 digits
    // Back on the page-number screen returns to the main menu.
    command(page().backCommand);
    assertSame(controller.listScreen, current());
  }

  @Test public void clearShowsTheScreenAgainWithTheNextDigits() throws Exception {
    choose(2);
    ui(() -> page().keyPressed(Canvas.KEY_NUM9));
    // Clear empties the input that the 9 started.
    command(page().clearCommand);
    assertEquals("", page().input.toString());
    ui(() -> page().keyPressed(Canvas.KEY_NUM4));
    paint(page());
    assertEquals("4", page().input.toString());
    command(page().goCommand);
    // Go with the input "4" opens page 4.
    assertTrue(showsPageOfBook(4));
  }
}
