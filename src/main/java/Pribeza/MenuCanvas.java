package Pribeza;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Renders menus (main menu and bookmark list) and handles user selection
final class MenuCanvas extends Canvas implements CommandListener
{
  MainController controller = null;
  Command selectCommand, exitCommand, backCommand, deleteCommand;
  Image[] pageImages = null;
  Image titleImage = null;
  int width, height, cursorY; // cursorY: running Y position while drawing list items
  short[][] rowOffsets = new short[2][]; // row start/end pixel offsets - used for pointer hit detection [0]=main, [1]=list
  byte menuMode; // 0=main menu, 1=bookmark menu
  byte selected = 0; // menu selection
  byte topIndex = 0, visibleEnd = 0; // top and bottom menu entry
  byte savedSelected = 0, savedTopIndex = 0; // main menu entry to resume at
  byte[][] labels = null; // menu labels

  // Constructor - initialize commands, load title bar image if available
  public MenuCanvas(MainController mainController) {
    controller = mainController;
    // commands available on some keys/screen
    selectCommand = new Command("Select",Command.ITEM, 1);
    exitCommand = new Command("Exit", Command.EXIT, 1);
    backCommand = new Command("Back", Command.BACK, 1);
    deleteCommand = new Command("Delete", Command.CANCEL, 1);

    InputStream aStream = getClass().getResourceAsStream("a.png");

    addCommand(selectCommand); // always available
    setCommandListener(this);

    width = controller.screenWidth;
    height = controller.screenHeight;
    // set up a right-to-left renderer for the top header

    try {
      BookReader.skipFully(aStream, 2874); // skip the image data
      // The title text sits right after the image data, its length stored with a 128 bias.
      byte[] aBuffer = new byte[aStream.read()-128];
      BookReader.readFully(aStream, aBuffer, 0, aBuffer.length);
      aStream.close();
      controller.renderer.height = (short)controller.renderer.rowHeight;
      controller.renderer.width = (short)(width - 10);
      controller.renderer.rightToLeft = true;
      controller.renderer.background = controller.pc[3];
      controller.renderer.drawTextRange(aBuffer, (short)0, (short)aBuffer.length);
      // The title image is the renderer's current buffer; later renderer calls must not reuse it
      // if it is shared.
      titleImage = controller.renderer.buffer;
    } catch (Exception error) {
    }
  }

  // Switches to main menu or bookmark menu
  final void showMenu(byte mode) {
    menuMode = mode;
    removeMenuCommands();
    // set up the renderer for the list itself
    controller.renderer.width = (short)(width - 38 + 1);
    controller.renderer.rightToLeft = true;
    controller.renderer.background = controller.pc[2];
    controller.renderer.marginX = 0;

    if(mode == 0) {
      byte[] continueLabel = new byte[] { 14, 69, 90, 81, 105, (byte)224, 72, 119, 113, 33, (byte)224, 79, 105 };
      byte[] bookmarksLabel = new byte[] { 72, 119, 113, 83, 41, (byte)224, 79, 26, 104 };
      byte[] goToPageLabel = new byte[] { 62, 90, 61, (byte)224, 62, 33, (byte)224, (byte)210, (byte)210, (byte)210 };
      byte[] pageCountLabel = new byte[] { 38, 52, 123, 83, 35, 83, 41, (byte)224, 76, 109, 126, 107, 33 };
      byte[] info1Label = new byte[] { 64, 106, 38, 74, 120, 125, 83, 79, 33 };
      byte[] coverLabel = new byte[] { 45, 38, 37, 125, 124, 83 };
      byte[] info2Label = new byte[] { 63, 83, 45, 48, 14, 70, 83, 60, 38, 74, 91, 38, 45 };
      byte[] info3Label = new byte[] { (byte)191, (byte)183, (byte)189, (byte)172, (byte)189 };
      byte[] exitLabel = new byte[] { 69, 90, 61, 16 };
    
      labels = new byte[][] { continueLabel, bookmarksLabel, goToPageLabel, pageCountLabel, info1Label, coverLabel, info2Label, info3Label, exitLabel };
      // The main menu always has 9 labels, so its offset array is allocated once; index length
      // holds the last row's end.
      if(rowOffsets[0] == null) rowOffsets[0] = new short[labels.length+1];
      addCommand(exitCommand);
      topIndex = savedTopIndex; // resume last position
      selected = savedSelected; // when returning to main menu
    } else {
      // The bookmark list length varies, so its offset array is rebuilt whenever the label count
      // changes.
      if(rowOffsets[1] == null || rowOffsets[1].length != labels.length+1) rowOffsets[1] = new short[labels.length+1];
      addCommand(backCommand);
      addCommand(deleteCommand);
      topIndex = 0; selected = 0;
    }

    // One image per label is rendered up front so paint only has to compose rows.
    pageImages = new Image[labels.length];
    for(int i=0; i<pageImages.length; i++) {
      // draw labels
      controller.renderer.height = (short)controller.renderer.rowHeight;
      controller.renderer.drawTextRange(labels[i], (short)0, (short)labels[i].length);
      pageImages[i] = controller.renderer.buffer;
    }

    repaint();
  }

  // Remove all menu-specific commands
  private void removeMenuCommands() {
    removeCommand(exitCommand);
    removeCommand(backCommand);
    removeCommand(deleteCommand);
  }

  /*
   * Paint: draw the title bar and as many rows as fit, storing row offsets
   */
  protected final void paint(Graphics graphics_) {
    // paint recomputes visibleEnd, which the DOWN key and pointer hit test then rely on.
    visibleEnd = topIndex;
    cursorY = titleImage.getHeight()+6;
    // Offsets are indexed from topIndex's row: slot 0 is the first visible row's top, slot k+1 the
    // end of visible row k.
    rowOffsets[menuMode][0] = (short)cursorY; // row_start to show on screen

    graphics_.setColor(controller.pc[1]); // fill background
    graphics_.fillRect(0, 0, width, height);
    graphics_.setColor(controller.pc[3]); // draw title bar
    graphics_.fillRect(0, 0, width, titleImage.getHeight() + 2);
    graphics_.setColor(controller.pc[0]); // line under title bar
    graphics_.fillRect(0, titleImage.getHeight() + 2, width, 2);
    graphics_.setColor(controller.pc[1]);
    graphics_.drawImage(titleImage, width/2, 0, Graphics.TOP|Graphics.HCENTER);

    // rows have left/right margins of 2 px each
    // fit as many as possible to the screen
    while(visibleEnd < labels.length && cursorY + pageImages[visibleEnd].getHeight() + 4 <= height) {
      // set next row's end offset and draw the row
      Image row = Image.createImage(width - 4, pageImages[visibleEnd].getHeight() + 4);
      // Each row is its image height plus 4 plus a 1 px gap, e.g. a 20 px label ends 25 px below
      // its start.
      rowOffsets[menuMode][visibleEnd-topIndex+1] = (short)(rowOffsets[menuMode][visibleEnd-topIndex] + row.getHeight() + 1);
      Graphics rowGraphics = row.getGraphics();
      rowGraphics.setColor(controller.pc[16]); // left edge shadow for this row
      rowGraphics.fillRect(1, 1, 12, row.getHeight() - 2);
      rowGraphics.fillRect(row.getWidth() - 12, 1, 12, row.getHeight()-2); // right edge shadow for this row
      rowGraphics.setColor((visibleEnd == selected) ? controller.pc[4] : controller.pc[3]); // actual row color
      rowGraphics.fillRect(0, 0, 12, row.getHeight() - 2);
      rowGraphics.fillRect(row.getWidth()-13, 0, 12, row.getHeight()-2); // right row edge
      rowGraphics.setColor(controller.pc[16]);
      rowGraphics.fillRect(16, 1, row.getWidth()-31, row.getHeight() - 2); // shadow along length
      rowGraphics.setColor(controller.pc[2]);
      rowGraphics.fillRect(15, 0, row.getWidth()-31, row.getHeight()-2); // actual line color along length
      // draw the image
      rowGraphics.drawImage(pageImages[visibleEnd], 16, 1, Graphics.TOP|Graphics.LEFT);
      graphics_.drawImage(row, 2, cursorY, Graphics.TOP|Graphics.LEFT); // draw row image
      cursorY+=row.getHeight()+1; // next row's y position
      visibleEnd++;
    }
  }

  /*
   * Calculate top_index for a given bottom_index. Start from bottom_index
   * counting upwards, then return top + 1
   */
  private byte findTopIndex(byte bottom_index)
  {
    byte topIndex = bottom_index; // start from the given row
    // 6 matches the gap paint leaves below the title bar; each row counts 5 px (4 padding plus 1
    // gap), as in paint.
    int screenHeight = height - titleImage.getHeight() - 6; // space below the title bar
    int totalScreenHeight = 0;
    // count rows that fit the screen
    for(; topIndex > -1; topIndex--) {
      if(totalScreenHeight + pageImages[topIndex].getHeight()+5 <= screenHeight)
        totalScreenHeight+= (pageImages[topIndex].getHeight() + 5);
      else break;
    }
    // The loop stops one row past the last that fits, or at -1, so adding 1 gives the first
    // fitting row.
    return (byte)(topIndex+1);
  }

  protected final void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);
    switch(action) {
      case Canvas.UP:
        // Moving up inside the visible window only changes the selection; at the top it scrolls by
        // one row.
        if(selected > topIndex) { selected--; }
        else if(topIndex > 0) { topIndex--; selected = topIndex; }
        // wrap to bottom
        else { selected = (byte)(labels.length-1); topIndex = findTopIndex(selected); }
        repaint();
        break;
      case Canvas.DOWN:
        if(selected < labels.length-1) {
          selected++;
          // Scroll only when the new selection falls past the last row drawn by the previous
          // paint.
          if(selected > visibleEnd - 1) {
            topIndex = findTopIndex(selected);
          }
        } // wrap to top
        else { topIndex = 0; selected = 0; }
        repaint();
        break;
      case Canvas.FIRE: commandAction(selectCommand, this); // OK key/enter
    }
  }

  /*
   * Handle select, back, exit, and delete commands
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if(command.equals(selectCommand)) {
      if(menuMode == 0) {
        // Images are dropped before leaving the menu to free memory; showMenu rebuilds them.
        pageImages = null;
        savedSelected = selected;
        savedTopIndex = topIndex;
        switch(selected) {
          case 0:
            controller.state = MainController.MENU;
            controller.advance(); break;
          case 1:
            controller.showList(); break;
          case 2:
            controller.state = 7; controller.showScreen(null); break;
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            controller.state = 1;
            // Main menu entries 3 to 7 pass their own index as the resource number.
            controller.showTextBlock(selected); break;
          case 8:
            controller.quit(); return;
        }
      } else { // bookmark list
        // An empty bookmark list has no images, so selecting does nothing.
        if(pageImages.length == 0) return; // list empty
        pageImages = null;
        controller.openItem(selected);
      }
    } else if(command.equals(backCommand)) {
      pageImages = null;
      controller.state = MainController.MENU;
      controller.showScreen(null);
    } else if(command.equals(exitCommand)) {
      controller.quit();
    } else if(command.equals(deleteCommand)) {
      pageImages = null;
      controller.deleteEntry(selected);
    }
    repaint();
  }

  // Handle touchscreen taps - activate menu item
  protected final void pointerPressed(int x_, int y_) {
    // check each visible row's start and end
    for(byte rowIndex = 0, total = (byte)(visibleEnd - topIndex); rowIndex < total; rowIndex++) {
      // Hits on the boundary pixels between rows are ignored; both comparisons are strict.
      if(y_ > rowOffsets[menuMode][rowIndex] && y_ < rowOffsets[menuMode][rowIndex + 1]) {
        selected = (byte)(rowIndex + topIndex); // set top index as base for rows
        commandAction(selectCommand, this); return;
      }
    }
  }
}
