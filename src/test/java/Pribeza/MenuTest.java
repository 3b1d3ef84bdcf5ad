/*
 * Tests the main menu canvas: UP and DOWN wrap and scroll, FIRE and taps select a row, the
 * page-count page shows the right number, and the info entries open their pages. Before each test
 * the menu is reset to the first row, unscrolled, and painted. The tests paint after each key
 * press before reading topIndex and visibleEnd.
 */
package Pribeza;

import static Pribeza.RunningMidlet.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
  @BeforeClass public static void begin() throws Exception { start(); }

  MenuCanvas menu;

  @Before public void toMainMenu() throws Exception {
    menu = controller.listScreen;
    // The state is set to MENU before showScreen, so showScreen(null) brings up the main menu.
    ui(() -> { controller.state = MainController.MENU; controller.showScreen(null); menu.selected = 0; menu.topIndex = 0; });
    paint(menu);
  }

  @Test public void upAndDownWrapAtBothEndsAndScroll() throws Exception {
    int down = menu.getKeyCode(Canvas.DOWN);
    ui(() -> menu.keyPressed(menu.getKeyCode(Canvas.UP)));
    paint(menu);
    // The menu has nine entries, so UP on entry 0 wraps to entry 8. A visibleEnd of 9 is one past
    // the last row.
    assertEquals(8, menu.selected);
    assertTrue(menu.topIndex > 0);
    assertEquals(9, menu.visibleEnd); // the last entry is on screen
    ui(() -> menu.keyPressed(down));
    paint(menu);
    assertEquals(0, menu.selected);
    assertEquals(0, menu.topIndex);
    // rows is the number of entries that fit from the top. It must be fewer than nine for
    // scrolling to be tested.
    int rows = menu.visibleEnd;
    assertTrue(rows < 9);
    // If 6 rows fit, the sixth DOWN selects entry 6, topIndex becomes 1 and visibleEnd becomes 7.
    for (int i = 0; i < rows; i++) { ui(() -> menu.keyPressed(down)); paint(menu); }
    // moving past the last row on screen scrolls it into view
    assertEquals(rows, menu.selected);
    assertEquals(1, menu.topIndex);
    assertEquals(rows + 1, menu.visibleEnd);
  }

  @Test public void fireAndTapSelectTheRow() throws Exception {
    // FIRE on entry 0 opens the reading page in navigation mode.
    ui(() -> menu.keyPressed(menu.getKeyCode(Canvas.FIRE)));
    assertSame(controller.pageScreen, current());
    assertEquals(PageCanvas.NAVIGATIONPAGE, controller.pageScreen.mode);
    // The @Before step runs once per test, so it is called again here to get back to an unscrolled
    // menu.
    toMainMenu();
    ui(() -> menu.keyPressed(menu.getKeyCode(Canvas.UP))); // scrolled to the end
    paint(menu);
    // The title height plus 6 is the top of the first row. Adding that row's label height plus 5
    // reaches the second row, and 2 more lands inside it.
    int top = menu.topIndex, secondRow = menu.titleImage.getHeight() + 6 + menu.pageImages[top].getHeight() + 5 + 2;
    ui(() -> menu.pointerPressed(50, secondRow));
    assertEquals(top + 1, menu.selected);
    // Scrolled to the end, the second row on screen is entry 4, so topIndex was 3.
    assertEquals(4, menu.selected); // an info page
    assertEquals(PageCanvas.MESSAGEPAGE, controller.pageScreen.mode);
  }

  @Test public void pageCountShowsRoundedUpNumberOfPages() throws Exception {
    // digit glyphs get a colour each, so the digits drawn can be read off the page
    for (int digit = 0; digit < 10; digit++) {
      // Each digit glyph is a 5 by 20 block in colour 0x100 + digit, so a pixel's colour minus
      // 0x100 gives the digit back. Digits sit at glyph indices 9 to 18.
      Image glyph = Image.createImage(5, 20);
      Graphics g = glyph.getGraphics();
      g.setColor(0x100 + digit);
      g.fillRect(0, 0, 5, 20);
      controller.renderer.glyphs[digit + 9] = Image.createImage(glyph);
    }
    choose(3);
    assertEquals(MainController.PAGECOUNTPAGE, controller.state);
    assertEquals(PageCanvas.MESSAGEPAGE, controller.pageScreen.mode);
    Image page = controller.pageScreen.pageImage;
    int[] pixels = new int[page.getWidth()];
    StringBuilder shown = new StringBuilder();
    // Rows are scanned from the top, stopping at the first row that holds any digit colour.
    for (int y = 0; y < page.getHeight() && shown.length() == 0; y++) {
      page.getRGB(pixels, 0, page.getWidth(), 0, y, page.getWidth(), 1);
      for (int x = 0; x < pixels.length; x++) {
        // The mask drops the alpha byte before the colour is compared.
        int digit = (pixels[x] & 0xFFFFFF) - 0x100;
        if (digit >= 0 && digit < 10) { shown.append(digit); x += 4; } // a glyph is 5 pixels wide
      }
    }
    int total = controller.store.loader.totalLength, size = controller.store.pageSize;
    // The count is rounded up: a total of 1001 bytes with a page size of 100 gives 11.
    assertEquals(String.valueOf((total + size - 1) / size), shown.toString());
    command(controller.pageScreen.okCommand);
    assertSame(menu, current());
  }

  @Test public void infoEntriesShowTheirPagesAndOkReturns() throws Exception {
    // Entries 4 to 7 are the info pages. Entry 5 shows a cover page and the others show message
    // pages.
    for (int entry = 4; entry <= 7; entry++) {
      choose(entry);
      assertSame(controller.pageScreen, current());
      assertEquals(entry == 5 ? PageCanvas.COVERPAGE : PageCanvas.MESSAGEPAGE, controller.pageScreen.mode);
      // A page taller than two text rows shows that content was drawn.
      assertTrue(controller.pageScreen.pageImage.getHeight() > 2 * controller.renderer.rowHeight);
      command(controller.pageScreen.okCommand);
      assertSame(menu, current());
      assertEquals(MainController.MENU, controller.state);
    }
  }
}
