package Pribeza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// MIDlet entry point - shows splash screen, creates the controller, handles lifecycle
public class Pribeza_2 extends MIDlet {
  public MainController controller; // reference to main logic controller
  GcThread collector; // interrupted when the app is destroyed
  
  // Called by MIDP to start the app
  protected void startApp() throws MIDletStateChangeException
  {
    // A resume after pauseApp keeps the controller, its screen and the collector thread.
    if(controller != null) return;
    // The collector thread runs for the whole app life; it loops until interrupted.
    (collector = new GcThread()).start();
    SplashCanvas splashCanvas = new SplashCanvas();
    splashCanvas.imageType = 1; // first splash image
    Display.getDisplay(this).setCurrent(splashCanvas); // show splash immediately
    
    // The timer starts after the splash is set, so controller construction counts toward the 500
    // ms minimum.
    long startTime = System.currentTimeMillis();
    // Create main controller
    controller = new MainController(this, splashCanvas.getWidth(), splashCanvas.getHeight());
    
    // Enforce minimum 500ms splash display
    int elapsed = (int)(System.currentTimeMillis() - startTime);
    if(elapsed < 500) {
      try { Thread.sleep(500 - elapsed); } catch (Exception e) {}
    }
    
    // Show second splash image
    splashCanvas.imageType = 2;
    // repaint only queues a paint; paint reloads the image from imageType, and serviceRepaints
    // paints it now, before the wait.
    splashCanvas.repaint();
    splashCanvas.serviceRepaints();
    try { Thread.sleep(2000); } catch (Exception e) {} // show splash for 2 sec

    // Transition to main menu
    controller.state = MainController.MENU;
    controller.showScreen(null);
    splashCanvas.image = null; // free splash image memory
  }

  // Not used - MIDP pause/resume hooks
  protected void pauseApp()
  {
      // nothing to pause
  }

  // Cleanup: shut down controller and notify platform
  protected void destroyApp(boolean unconditional) {
    // The controller is only assigned in startApp, so destroying before start would hit null.
    controller.destroy();
    collector.interrupt();
    notifyDestroyed(); // tell the platform we are done
  }
  
}
