package Pribeza;

import java.io.IOException;
import java.io.InputStream;

// Reads the book text from the JAR resource book.chs
public final class BookReader {
  public byte[] buffer = null; // decoded part of the book
  byte state = 0; // 0=ok, 1=open error, 2=close fail, 3=read fail, 4=past end
  short bufferSize = 0;
  short chunkLength = 0; // number of valid bytes in buffer
  short bufferOffset; // where the next read goes in buffer
  int totalLength = 0; // book length, read from a.png
  /**
   * Before a forward read this is the target position; readChunk turns it into the skip count
   * passed to stream.skip.
   */
  int position; // requested book position, then number of bytes to skip
  int lastPosition = 0; // book position of the buffer start
  int readLength; // number of bytes to request
  InputStream stream;

  // allocates book buffer
  public final void allocBuffer() {
    if(buffer == null) buffer = new byte[bufferSize];
    state = 0;
  }

  // Opens stream (JAR file) and reads the book length
  public final void open()
  {
    stream = null;
    // The stream is kept open between chunks so forward reads can skip from where the last read
    // stopped.
    stream = getClass().getResourceAsStream("book.chs"); // stream now opened
    state = 0;
    if(stream == null) {
      state = 1; // error happened trying to open stream
      return;
    }
    try {
      InputStream aStream = getClass().getResourceAsStream("a.png");
      skipFully(aStream, 2874); // skip the image data

      // The byte after the image data holds the offset, biased by 128, to the length field;
      // readIndex reads the same byte but subtracts 125, skipping 3 bytes further past the length.
      skipFully(aStream, aStream.read() - 128);
      byte[] aBuffer = new byte[3];
      readFully(aStream, aBuffer, 0, aBuffer.length); // reads 3 bytes for total length
      // Three big-endian bytes, each stored with a 128 bias, e.g. bytes -127, -128, -126 give
      // 1*65536 + 0*256 + 2 = 65538.
      totalLength = (aBuffer[0]+128) * 65536;
      totalLength += (aBuffer[1]+128) * 256;
      totalLength += aBuffer[2]+128;

      aStream.close();
    } catch (IOException error) {
      state = 1; // error happened
    }
  }

  public final void close()
  {
    if(stream != null) {
      try { stream.close(); state = 0; } // close stream
      catch (IOException error) { state = 2; } // error happened trying to close
    }
  }
  
  // Read range of text into buffer, keeping what can be reused
  public final void readChunk()
  {
    if(buffer == null) buffer = new byte[bufferSize];
    if(stream == null) { open(); if(state != 0) return; }
    // A position equal to totalLength still passes and reads from the end.
    if(totalLength < position) { state = 4; return; } // past end of book
    try {
      // Was a chunk loaded before?
      if(chunkLength != 0) {
        // going back: reopen the stream and read from the start
        if(position <= lastPosition) {
          lastPosition = position;
          readLength = bufferSize; bufferOffset = 0;
          stream.close();
          stream = null;
          // A fresh stream starts at offset 0, so skipping position bytes lands exactly on the
          // target.
          stream = getClass().getResourceAsStream("book.chs"); // stream open
          // keep the part of the buffer from the target on, read the rest
        } else if(lastPosition + bufferSize > position) {
          // Only reached when the target lies within the buffer; the bytes from the target on move
          // down and as many new bytes as the target moved are read after them.
          readLength = position - lastPosition;
          bufferOffset = (short)(bufferSize - readLength);
          System.arraycopy(buffer, readLength, buffer, 0, bufferOffset);

          // position becomes 0 so no skip happens: the stream is already at the end of the
          // previous chunk.
          lastPosition = position; position = 0;
          // nothing reusable - skip forward from the current stream position
        } else {
          readLength = position;
          // The stream sits at lastPosition + bufferSize, so the gap to the target is what must be
          // skipped.
          position -= lastPosition + bufferSize; // amount to skip
          lastPosition = readLength;
          readLength = bufferSize; bufferOffset = 0;
        }
      } else { lastPosition = position; readLength = bufferSize; bufferOffset = 0; }
      skipFully(stream, position);
      chunkLength = (short)readFully(stream, buffer, bufferOffset, readLength);
      // count the kept part as well
      chunkLength += bufferOffset != 0 && chunkLength != -1 ? bufferOffset : 0;
      for(int k = bufferOffset; k < chunkLength; k++) {
        // decode text bytes
        buffer[k] -= 49;
      }
      // Nothing read but book not finished: the kept part holds the rest of the book
      if(chunkLength == -1 && bufferOffset != 0 && totalLength > lastPosition)
      {
        // lastPosition holds the real book position in every case.
        chunkLength = (short)Math.min(totalLength - lastPosition, bufferOffset);
      }
      if(chunkLength == -1) state = 4;
      else state = 0;
    } catch (IOException error) { state = 3; }
  }
  
  // Parses index from a.png - section titles and positions
  public final Entry[] readIndex()
  {
    InputStream aStream = getClass().getResourceAsStream("a.png");
    try {
      skipFully(aStream, 2874); // skip the image data
      skipFully(aStream, aStream.read()-125);
      // The count is a signed byte, so at most 127 entries can be represented.
      byte count = (byte)(aStream.read()-128);
      // local buffer for each entry's position
      byte[] aBuffer = new byte[3];
      Entry[] entries = new Entry[count];
      for(byte i=0; i<count; i++) {
        entries[i] = new Entry();
        entries[i].textLength = (byte)(aStream.read()-128);
        // Text longer than 30 bytes would overrun the fixed Entry.text array.
        readFully(aStream, entries[i].text, 0, entries[i].textLength);
        readFully(aStream, aBuffer, 0, aBuffer.length); // 3 bytes for position
        entries[i].pos = (aBuffer[0]+128)*65536;
        entries[i].pos += (aBuffer[1]+128)*256;
        entries[i].pos += aBuffer[2]+128;
      }
      aStream.close();
      state = 0;
      return entries;
    } catch (Exception error) { state = 1; }

    return null;
  }

  // A single skip may stop short of n, so it is repeated until n bytes are skipped or none are.
  static void skipFully(InputStream in, long n) throws IOException
  {
    for(long skipped; n > 0 && (skipped = in.skip(n)) > 0; n -= skipped);
  }

  // A single read may stop short of len, so it is repeated until len bytes are read or the stream
  // ends. Returns the count read, or -1 when the stream ended before the first byte.
  static int readFully(InputStream in, byte[] b, int off, int len) throws IOException
  {
    int n = 0;
    for(int got; n < len && (got = in.read(b, off + n, len - n)) > 0; n += got);
    return n == 0 && len > 0 ? -1 : n;
  }
}
