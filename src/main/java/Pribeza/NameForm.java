/*
 * Collects a bookmark name with a form holding a text field and a rendered prompt image. OK hands
 * the typed name to the controller's addBookmark, and Back sets the controller to the menu state
 * and shows that screen. The prompt is drawn with the controller's shared renderer, so building it
 * overwrites the renderer's height, width, margin, direction and background.
 */
package Pribeza;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

// Form with a name field and a prompt image
public final class NameForm extends Form implements CommandListener
{
  MainController controller;
  Command okCommand, backCommand;
  TextField nameField; // name input field
  Image hintImage;

  public NameForm(MainController mainController) {
    super(null); controller = mainController;
    okCommand = new Command("OK", Command.OK, 0);
    backCommand = new Command("Back", Command.EXIT, 1);
    // Labelled text field, empty at first, limited to 10 characters of any kind.
    nameField = new TextField("Name:", null, 10, TextField.ANY);
    setCommandListener(this);
    addCommand(okCommand); addCommand(backCommand);
    // buildPrompt has to run before append(hintImage), because it is what assigns hintImage.
    append(nameField); buildPrompt(true); append(hintImage);
  }

  /*
   * Build prompt image for the form
   */
  private void buildPrompt(boolean beforeCode_)
  {
    byte[][] texts = new byte[][] {
      new byte[] {78, 97, 119, 83, (byte)224, 80, 83, 59, (byte)224, 72,
      119, 113, 33, (byte)224, 79, 106, 45, 43, (byte)224, 80, 98, 90, (byte)224,
      69, 106, 43, (byte)224, 45, 38, (byte)224, 61, 38, 45, 43, (byte)224,
      80, 124, 83, 81, 126, 88, (byte)210 }};
    // The prompt takes two renderer rows of height, the full screen width and a 10 px side margin.
    controller.renderer.height = (short)(controller.renderer.rowHeight * 2);
    controller.renderer.width = (short)controller.screenWidth;
    controller.renderer.marginX = 10;
    controller.renderer.rightToLeft = true;
    if(beforeCode_) {
      controller.renderer.background = controller.pc[1];
      controller.renderer.drawTextRange(texts[0], (short)0, (short)texts[0].length);
    } else {
      controller.renderer.background = controller.pc[10];
      controller.renderer.drawTextRange(texts[1], (short)0, (short)texts[1].length);
    }
    hintImage = controller.renderer.buffer;
    // Leaves the shared renderer with no side margin for its next caller.
    controller.renderer.marginX = 0; // keep an immutable copy of the image
    // Image.createImage(Image) returns an immutable copy, so the form keeps its own image rather
    // than the renderer's buffer.
    hintImage = Image.createImage(hintImage);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if(command.equals(okCommand)) {
      // The typed text is passed as it stands, so it may be empty.
      controller.addBookmark(nameField.getString());
    } else if(command.equals(backCommand)) {
      controller.state = MainController.MENU;
      controller.showScreen(null);
    }
  }
}
