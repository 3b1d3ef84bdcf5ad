/*
 * Lays out byte-encoded text into an off-screen Image (buffer) of width by height pixels, growing
 * it downward one line or one inline image at a time. The constructor picks the font and row
 * metrics, and loadGlyphs must then fill the glyph images and width tables that drawTextRange
 * indexes. drawText trims a byte range to separator boundaries and hands it to drawTextRange.
 * Bytes of -10 and above pick glyph images; lower bytes are ASCII stored negated or control codes.
 * Anchor 20 throughout is Graphics.TOP | Graphics.LEFT.
 */
package Pribeza;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PageRenderer {
  Image[] glyphs;
  Image buffer;
  Font font;
  StringBuffer textBuffer;

  Graphics graphics;

  int background;

  short width;

  short height;

  short lineWidth;

  short cursorY;

  short maxInput;

  byte lineHeight;

  byte marginX;

  byte marginY;

  byte spaceWidth = 3;

  byte rowHeight;

  byte baseline;

  byte baselineOffset;

  boolean rightToLeft = true;

  byte[] glyphWidths;

  byte[] charWidths;

  byte glyphOffset;

  final int loadGlyphs() {
    glyphs = new Image[94];
    glyphWidths = new byte[94];
    InputStream glyphStream, widthStream;
    byte charCode, glyphIndex;
    byte[] pngHeader = { -119, 80, 78, 71, 13, 10, 26, 10, 0,
                        0, 0, 13, 73, 72, 68, 82, 0, 0, 0};
    byte[] pngTrailer = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    byte[] imageData;
    int totalWidth = 0;
    try {
      glyphStream = getClass().getResourceAsStream("e.chs");
      widthStream = getClass().getResourceAsStream("b.png");
      BookReader.skipFully(widthStream, 147);
      BookReader.readFully(widthStream, glyphWidths, 0, glyphWidths.length);
      widthStream.close();
      imageData = new byte[147];
      for (glyphIndex = 0; glyphIndex < 94; ++glyphIndex) {
        // Each glyph's image bytes land at offset 19, between the 19-byte header and the 12-byte
        // trailer, so image i spans glyphWidths[i] + 31 bytes; at this point the table holds those
        // byte counts from the width resource.
        BookReader.readFully(glyphStream, imageData, 19, glyphWidths[glyphIndex]);
        System.arraycopy(pngHeader, 0, imageData, 0, 19);
        System.arraycopy(pngTrailer, 0, imageData, glyphWidths[glyphIndex] + 19,
                         12);
        glyphs[glyphIndex] = Image.createImage(imageData, 0,
            glyphWidths[glyphIndex] + 31);
        // The byte count is replaced by the decoded image's pixel width, which is what
        // drawTextRange uses.
        glyphWidths[glyphIndex] = (byte) glyphs[glyphIndex].getWidth();
        totalWidth += glyphWidths[glyphIndex];
      }
      glyphStream.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // On any failure this returns 10, and charWidths is left unset.
      return 10;
    }

    //Load character widths
    charWidths = new byte[95];
    for (charCode = 32; charCode < 127; ++charCode) {
      charWidths[charCode - 32] = (byte) font.charWidth( (char) charCode);
      totalWidth += charWidths[charCode - 32];
    }
    // Averages over the 94 glyph widths and the 95 character widths (94 + 95 = 189).
    return totalWidth / 189;
  }

  public PageRenderer() {
    background = 0xffffff;
    maxInput = 200;
    marginY = marginX = 0;
    byte[] fontSizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    // candidateHeight starts at 127, so the first size always becomes the initial best; the strict
    // comparison keeps the earlier size on a tie.
    byte bestSizeIndex = 0, fontHeight, index, candidateHeight = 127;
    rowHeight = 20;
    for (index = 0; index < 3; ++index) {
      fontHeight = (byte) Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_PLAIN,
                                       fontSizes[index]).getHeight();
      // Picks the size whose height is closest to the 20-pixel row, e.g. heights 12, 16 and 22
      // give gaps 8, 4 and 2, so the large font wins.
      if (candidateHeight > Math.abs(fontHeight - rowHeight)) {
        candidateHeight = (byte) Math.abs(fontHeight - rowHeight);
        bestSizeIndex = index;
      }
    }
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[
                        bestSizeIndex]);

    textBuffer = new StringBuffer(20);

    lineHeight = rowHeight = (byte) Math.max(font.getHeight(), rowHeight);
    baseline = (byte) font.getHeight();
    // Both branches center the text and a 20-pixel glyph band within rowHeight: a 24-pixel font
    // gives rowHeight 24, text offset 0 and glyph offset 2; a 16-pixel font gives rowHeight 20,
    // text offset 2 and glyph offset 0.
    if (baseline > 20) {
      baselineOffset = (byte) ( (baseline - 20) / 2);
      baseline = (byte) ( (rowHeight - baseline) / 2);
      baselineOffset += baseline;
      return;
    }
    baseline = (byte) ( (20 - baseline) / 2);
    baselineOffset = (byte) ( (rowHeight - 20) / 2);
    baseline += baselineOffset;
  }

  final void drawText(byte[] text, short start) {
    short limit = start > maxInput ? maxInput : start;
    short textStart = 0, textEnd = limit;
    for (; (textStart < limit && ! (text[textStart] == -32 || text[textStart] == -31 ||
                                text[textStart] == -13)); textStart++) {
      ;
    }
    // Drawing begins one byte past the first space (-32), separator (-31) or new line (-13) within
    // limit; with none in that range it begins at limit + 1.
    textStart++;
    // The end runs from limit to the next such byte, e.g. start 300 with maxInput 200 ends at the
    // first one at or after 200, or at 300.
    for (; (textEnd < start && ! (text[textEnd] == -32 || text[textEnd] == -31 ||
                                  text[textEnd] == -13)); textEnd++) {
      ;
    }
    drawTextRange(text, textStart, (short) (textEnd - textStart));
  }

  final void drawTextRange(byte[] text, short pos, short charCount) {
    cursorY = marginY;
    // Each call starts a fresh image and resets cursorY, so earlier output is discarded.
    buffer = null;
    buffer = Image.createImage(width, height);
    graphics = buffer.getGraphics();
    if (text == null) return;
    graphics.setFont(font);
    graphics.setColor(background);
    graphics.fillRect(0, 0, width, height);
    graphics.translate(marginX, marginY);
    // width and height are one less while drawing and are restored at the end; newLine and
    // drawInlineImage allocate width + 1 by height + 1 to keep the full size.
    --width;
    --height;
    lineWidth = (short) (width - 2 * marginX);
    graphics.setColor(0);
    textBuffer.delete(0, textBuffer.length());
    short end = (short) (charCount + pos);
    // xPos is the room left on the line, counting down from lineWidth; bottomLeftX is the width of
    // glyph 93, so that glyph ends at the current xPos.
    for (short xPos = lineWidth, bottomLeftX = (byte) glyphs[93].getWidth(),
         charIndex, lineGlyphWidth, wordRunLength, isDiacritic,
         nonSpaceChar,
         breakLength, breakWidth;
         pos < end; pos++) {
      // Glyph images are indexed by code + 10 for codes up to 82 and by code - 35 above, e.g. -10
      // gives 0, 82 gives 92 and 83 gives 48.
      if ( (charIndex = (short) text[pos]) >= -10) {
        isDiacritic = (short) ((charIndex > 82) ? 1 : 0);
        lineGlyphWidth = (short) glyphWidths[isDiacritic != 0 ? charIndex - 35 :
          charIndex + 10];
        // Only codes above -2 take horizontal space and may wrap; codes -10 to -2 are drawn at the
        // current position without advancing.
        if (xPos - lineGlyphWidth < 0 && charIndex > -2) {
          //line full
          xPos = lineWidth;
          newLine();
        }
        // The vertical offset in the row is 4 for spacing glyphs, and 2 for codes -7 to -2 unless
        // this is the first byte or the byte before is -9; otherwise it is 0.
        glyphOffset = (byte) (charIndex > -2 ? 4 :
                              charIndex > -8 && pos != 0 && text[
                              pos - 1] != -9 ? 2 : 0);
        if (isDiacritic != 0) {
          //glyph codes above 82 get glyph 93 drawn beneath them
          graphics.drawImage(glyphs[93],
                             xPos - bottomLeftX,
                             cursorY + baselineOffset + 4, 20);
        }
        if (rightToLeft && charIndex > -2)
        {
          xPos -= lineGlyphWidth;
        }
        // When rightToLeft is false the same countdown is mirrored to lineWidth - xPos, so the
        // line fills from the left.
        graphics.drawImage(glyphs[isDiacritic != 0 ? charIndex - 35 : charIndex + 10],
                           rightToLeft ? xPos : lineWidth - xPos,
                           cursorY + baselineOffset + glyphOffset, 20);
        if (! rightToLeft)
        {
          xPos -= lineGlyphWidth;
        }
        continue;
      }
      switch (charIndex) {
        case -31:
          // A separator takes no width; it only checks whether the next word fits.
          if ( (nonSpaceChar = (short) (pos + 1)) >= end) {
            continue;
          }
          if (text[nonSpaceChar] >= -10) {
            // Sums the widths of the spacing glyphs in the next word, which ends at the first byte
            // below -10; codes -10 to -2 add nothing.
            for (wordRunLength = 0; (nonSpaceChar < end && text[nonSpaceChar] >= -10); nonSpaceChar++) {
              if (text[nonSpaceChar] >= -1) {
                wordRunLength += glyphWidths[text[nonSpaceChar] < 83 ? text[nonSpaceChar] + 10 :
                                             text[nonSpaceChar] - 35];
              }
            }
            // Wraps before a word that does not fit, e.g. xPos 10 and a word of 6 + 7 = 13 pixels;
            // a word at least lineWidth wide stays and breaks glyph by glyph.
            if (xPos - wordRunLength < 0 && wordRunLength < lineWidth)
            {
              //next sentence
              xPos = lineWidth;
              newLine();
            }
          }
          continue;

        case -32:
          // A space advances spaceWidth pixels, wrapping if that passes the line start, then runs
          // the same word check as -31.
          if ( (xPos -= spaceWidth) < 0) {
            xPos = lineWidth;
            newLine();
          }
          if ( (nonSpaceChar = (short) (pos + 1)) >= end) {
            continue;
          }
          if (text[nonSpaceChar] >= -10) {
            for (wordRunLength = 0; (nonSpaceChar < end && text[nonSpaceChar] >= -10); nonSpaceChar++) {
              if (text[nonSpaceChar] >= -1) {
                wordRunLength += glyphWidths[text[nonSpaceChar] < 83 ? (int) text[
                                             nonSpaceChar] + 10 : (int) text[
                    nonSpaceChar] - 35];
              }
            }
            if (xPos - wordRunLength < 0 && wordRunLength < lineWidth)
            {
              //next sentence
              xPos = lineWidth;
              newLine();
            }
          }
          continue;

        //deal image
        case -15:
          // The byte after -15 is the image id and is consumed here.
          drawInlineImage(text[++pos]);
          continue;

        case -13:
          newLine();
          xPos = lineWidth;
          continue;

      }
      //deal 1byte extended character
      textBuffer.append( (char) (text[pos] * -1));
      // Rebinds lineGlyphWidth, breakLength and breakWidth for this run: the run width so
      // far, the buffer length after the last space in the run, and the width up to that space.
      breakWidth = lineGlyphWidth = (short) charWidths[text[pos] *
          -1 - 32];
      breakLength = 0;
      // The run stops at glyph codes (-10 and above), an inline image, a new line or a separator.
      for (; ( (pos + 1) < end && text[pos + 1] < -10) &&
           (text[pos + 1] != -15) && (text[pos + 1] != -13) &&
           (text[pos + 1] != -31); pos++) {
        lineGlyphWidth += charWidths[text[pos + 1] * -1 - 32];
        textBuffer.append( (char) (text[pos + 1] * -1));
        // While the run still fits, each space records a break point: the buffer length including
        // that space and the width so far.
        if (xPos - lineGlyphWidth > 0) {
          if (text[pos + 1] == -32) {
            breakLength = (short) textBuffer.length();
            breakWidth = lineGlyphWidth;
          }
          continue;
        }
        // On overflow, the text up to the last break is drawn on the current line and dropped from
        // the buffer, and its width is taken off the run.
        if (breakLength != 0) {
          String substring = textBuffer.toString();
          if (rightToLeft)
          {
            xPos -= breakWidth;
          }
          graphics.drawSubstring(substring, 0, breakLength,
                                 rightToLeft ? (int) xPos :
                                 lineWidth - xPos, cursorY + baseline, 20);
          textBuffer.delete(0, breakLength);
          breakLength = 0;
          lineGlyphWidth -= breakWidth;
          breakWidth = 0;
        }
        else if (xPos >= lineWidth) {
          String substring = textBuffer.toString();
          graphics.drawSubstring(substring, 0, substring.length() - 1, 0, cursorY +
                                 baseline, 20);
          textBuffer.delete(0, substring.length() - 1);
          breakLength = 0;
          breakWidth = 0;
          lineGlyphWidth = charWidths[text[pos + 1] * -1 - 32];
        }
        // Every overflow ends with a wrap; when neither branch ran, the whole pending run moves to
        // the next line.
        xPos = lineWidth;
        newLine();
      }
      String segmentString = textBuffer.toString();
      textBuffer.delete(0, textBuffer.length());
      // The remainder is measured with stringWidth rather than the summed table widths, and wraps
      // once if it does not fit.
      short segmentWidth = (short) font.stringWidth(segmentString);
      if (xPos - segmentWidth < 0) {
        xPos = lineWidth;
        newLine();
      }
      if (rightToLeft)
      {
        xPos -= segmentWidth;
      }
      graphics.drawString(segmentString, rightToLeft ? (int) xPos :
                          lineWidth - xPos, cursorY + baseline, 20);
      if (! rightToLeft)
      {
        xPos -= segmentWidth;
      }
    }

    graphics = null;
    width++;
    height++;
  }

  private void drawInlineImage(byte imageId) {
    byte[] data;
    Image image;
    // A missing resource, or data that yields no Image, leaves the layout unchanged.
    if ( (data = loadImageBytes(imageId)) == null) {
      return;
    }
    if ( (image = Image.createImage(data, 0, data.length)) == null) {
      return;
    }
    // The buffer grows by the image height with the old content copied to the top, and the image
    // is centered at cursorY, e.g. width 239 and a 100-pixel image give x 69.
    height += image.getHeight();
    Image newBuffer = Image.createImage(width + 1, height + 1);
    graphics = newBuffer.getGraphics();
    graphics.setColor(background);
    graphics.fillRect(0, 0, width + 1, height + 1);
    graphics.drawImage(buffer, 0, 0, 20);
    int xPos = (width - image.getWidth()) / 2;
    graphics.drawImage(image, xPos, cursorY, 20);
    buffer = newBuffer;
    graphics.translate(marginX, marginY);
    graphics.setColor(0);
    graphics.setFont(font);
    cursorY += image.getHeight();
  }

  private byte[] loadImageBytes(byte id) {
    InputStream stream;
    // Resources are named by the signed id, e.g. 5 loads 5.png and -3 loads -3.png.
    if ( (stream = getClass().getResourceAsStream(id + ".png")) == null) {
      return null;
    }
    try {
      // available() may report less than the whole resource, so it is read to its end.
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] chunk = new byte[256];
      // Reads 256 bytes at a time and stops once read returns no bytes.
      for (int got; (got = stream.read(chunk)) > 0; data.write(chunk, 0, got));
      stream.close();
      return data.toByteArray();
    }
    catch (IOException ex) {
      return null;
    }
  }

  private void newLine() {
    cursorY += lineHeight;
    // If another full line still fits below cursorY the image is kept; otherwise it grows by one
    // lineHeight.
    if (cursorY + lineHeight < height) {
      return;
    }
    height += lineHeight;
    // The old image is copied into a larger one cleared to background, and translate, color and
    // font are set again because the new Graphics starts in its default state.
    Image image = Image.createImage(width + 1, height + 1);
    graphics = image.getGraphics();
    graphics.setColor(background);
    graphics.fillRect(0, 0, width + 1, height + 1);
    graphics.drawImage(buffer, 0, 0, 20);
    buffer = image;
    graphics.translate(marginX, marginY);
    graphics.setColor(0);
    graphics.setFont(font);
  }
}
