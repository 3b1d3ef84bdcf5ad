package Pribeza;

// Background thread that periodically requests GC
final class GcThread extends Thread {
  public final void run() {
    try {
      while(true) {
        // collect when free memory is below 4/5 of total memory
        if(Runtime.getRuntime().freeMemory() < (Runtime.getRuntime().totalMemory() / 5) * 4) {
          Runtime.getRuntime().gc();
        }

        sleep(2000);
      }
    } catch (InterruptedException error) { return; }
  }
}
