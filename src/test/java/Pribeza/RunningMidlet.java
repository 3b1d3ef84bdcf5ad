package Pribeza;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator's headless host and runs test steps on its event thread.
final class RunningMidlet {
  static Pribeza_2 midlet;
  static MainController controller;
  static Display display;

  // startApp returns after both splash screens; the main menu is then current.
  static void start() throws Exception {
    // The system class loader lets the test cast the MIDlet and its controller to the classes it
    // was compiled against.
    Headless.main(new String[] {"--usesystemclassloader", "Pribeza.Pribeza_2"});
    midlet = (Pribeza_2) MIDletBridge.getCurrentMIDlet();
    controller = midlet.controller;
    display = Display.getDisplay(midlet);
    // An empty step returns once the events queued during startup have run.
    ui(() -> { });
  }

  interface Step { void run() throws Exception; }

  // Runs the step where the host runs key and command events, then lets the screen changes it
  // queued take effect.
  static void ui(Step step) throws Exception {
    // The array carries the step's error out of the lambda to the test thread.
    Throwable[] error = {null};
    CountDownLatch done = new CountDownLatch(1);
    display.callSerially(() -> {
      try { step.run(); } catch (Throwable t) { error[0] = t; }
      done.countDown();
    });
    // The step runs on the event thread, so its error is rethrown here for JUnit to see.
    if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("event thread did not run the step");
    if (error[0] instanceof Exception) throw (Exception) error[0];
    // Throwables that are not exceptions are wrapped so they still fail the test.
    if (error[0] != null) throw new AssertionError(error[0]);
    if (MIDletBridge.getCurrentMIDlet() == midlet) {
      // A call queued behind the step runs after anything the step queued, so screen changes are
      // in place on return.
      CountDownLatch flushed = new CountDownLatch(1);
      display.callSerially(flushed::countDown);
      // The wait result is not checked, so after 20 seconds the test simply goes on.
      flushed.await(20, TimeUnit.SECONDS);
    }
  }

  static Displayable current() { return display.getCurrent(); }

  // Goes to the main menu and selects an entry as FIRE does on its row.
  static void choose(int entry) throws Exception {
    MenuCanvas menu = controller.listScreen;
    ui(() -> {
      controller.state = MainController.MENU;
      controller.showScreen(null);
      // selected is a byte, hence the cast.
      menu.selected = (byte) entry;
      menu.commandAction(menu.selectCommand, menu);
    });
  }

  static void command(Command command) throws Exception {
    ui(() -> controller.pageScreen.commandAction(command, controller.pageScreen));
  }

  // Paints the canvas as the host does and returns what it drew.
  static Image paint(Canvas canvas) throws Exception {
    // Painting goes onto an off-screen image so the test can read its pixels back with getRGB.
    Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
    ui(() -> {
      if (canvas instanceof MenuCanvas) ((MenuCanvas) canvas).paint(shot.getGraphics());
      else ((PageCanvas) canvas).paint(shot.getGraphics());
    });
    return shot;
  }

  // The book as the reader sees it: each stored byte less 49.
  static byte[] book() throws Exception {
    InputStream in = RunningMidlet.class.getResourceAsStream("book.chs");
    byte[] all = new byte[controller.store.loader.totalLength];
    // read may return fewer bytes than asked for, so it repeats until the book's length is filled.
    for (int n = 0; n < all.length; ) n += in.read(all, n, all.length - n);
    // The subtraction wraps within a byte: a stored -100 becomes 107.
    for (int i = 0; i < all.length; i++) all[i] -= 49;
    return all;
  }

  // The bytes of the page now held by the navigator start where the book's page starts.
  static boolean showsPageOfBook(int page) throws Exception {
    byte[] book = book();
    int from = (page - 1) * controller.store.pageSize;
    // Only pageLength bytes are compared, so the page must also be the current one and not empty.
    for (int i = 0; i < controller.store.pageLength; i++) if (controller.store.buffer[i] != book[from + i]) return false;
    return controller.store.currentPage == page && controller.store.pageLength > 0;
  }
}
