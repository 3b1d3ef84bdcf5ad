package Pribeza;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the splash screen - one of two images
final class SplashCanvas extends Canvas
{
  Image image = null; // current image
  byte imageType; // which image to show

  // Loads image based on imageType
  private void loadImage()
  {
    InputStream splashImage = imageType == 1 ?
        getClass().getResourceAsStream("a.png") : getClass().getResourceAsStream("d.png");
    if(splashImage == null) return;
    // Sizes are fixed per image; a.png's first 1436 bytes are decoded as its image.
    byte[] buffer = new byte[imageType == 1 ? 1436 : 2684];
    try {
      BookReader.readFully(splashImage, buffer, 0, buffer.length);
      splashImage.close();
      image = Image.createImage(buffer, 0, imageType == 1 ? 1436 : 2684);
    } catch (Exception exception_) {}
  }

  protected final void paint(Graphics graphics_)
  {
    // The image is reloaded on every paint, so changing imageType and repainting switches images.
    loadImage();
    if(image == null) return;
    // white background, image centered
    graphics_.setColor(0xFFFFFF);
    graphics_.fillRect(0, 0, getWidth(), getHeight());
    graphics_.drawImage(image, getWidth() / 2, (getHeight() / 2) - (image.getHeight() / 2),
        Graphics.TOP|Graphics.HCENTER);
  }
}
