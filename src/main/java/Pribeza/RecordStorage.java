package Pribeza;

import javax.microedition.rms.RecordStore;

// Stores bookmark entries in a record store
public final class RecordStorage {
  RecordStore store = null;
  public byte status = 0; // 0=ok, 5=open exception, 6=close exception, 7=no free slot
  public short count;
  public String storeName; // record store name
  int index;
  /**
   * Each slot is 34 bytes; a zero length byte marks the end of the used slots.
   */
  public byte[] data = null; // 100 slots of 34 bytes: length, 3 position bytes, 30 text bytes
  Entry[] entries;

  // Opens the record store, creating its records if missing
  public final boolean openStore()
  {
    try {
      store = RecordStore.openRecordStore(storeName, true); // open store
      byte[] lenBuffer = new byte[2]; // bytes to store count
      data = new byte[3400]; // local table of 100 entries

      // Record IDs start at 1, so a next ID below 3 means the count and table records are not both
      // present.
      if( store.getNextRecordID() < 3 ) { // records not created yet
        // Count 1, stored as two 128-biased bytes.
        lenBuffer[0] = (byte)128; lenBuffer[1] = (byte)129;
        store.addRecord(lenBuffer, 0, 2);
        store.addRecord(data, 0, 3400); // bookmark table
        count = 1;
        status = 0;
        return false;
      }
      store.getRecord(1, lenBuffer, 0);
      store.getRecord(2, data, 0);
      // Count is a 16 bit value stored as two 128-biased bytes, e.g. -127, -126 give 1*256 + 2 =
      // 258.
      count = (short)((lenBuffer[0]+128) * 256); count += lenBuffer[1]+128;
      status = 0;
      return true;
    } catch(Exception error) { // open record fail or add buffers fail
      status = 5; return false; }
  }

  // Writes entries into the data table
  public final void saveEntries(Entry[] entry)
  {
    if(entry == null) return;
    // reopen store if closed
    if(store == null) { openStore(); if(status != 0) return; }
    if(data == null) data = new byte[3400];

    // The length is cast to a byte; beyond 100 entries the slot writes would run past the
    // 3400-byte table.
    byte length = (byte)entry.length;
    int position;
    for(index = 0; index < length; index++) {
      data[index*34] = entry[index].textLength;
      // position stored as 3 bytes, each offset by 128
      position = entry[index].pos;
      data[index*34+1] = (byte)((position/65536)+128);
      position %= 65536;
      data[index*34+2] = (byte)((position/256)+128);
      data[index*34+3] = (byte)(position%256+128);
      // All 30 text bytes are copied whatever textLength says.
      System.arraycopy(entry[index].text, 0, data, index*34+4, 30); // text saved
    }
    // Clearing the length byte is enough to mark a slot free; its old bytes stay.
    for(int i = length; i < 100; i++) data[i*34] = 0; // unused entries
    status = 0;
  }

  // Builds entries from the data table
  public final void loadEntries() {
    // find the first empty slot
    for(index = 0; index < 3400; index += 34)
      if(data[index] == 0) break;
    index /= 34; // number of saved entries
    entries = null;
    entries = new Entry[index];
    for(index = 0; index < entries.length; index++) {
      entries[index] = new Entry();
      entries[index].textLength = data[index*34];
      entries[index].pos = (data[index*34+1]+128) * 65536;
      entries[index].pos += (data[index*34+2]+128) * 256;
      entries[index].pos += data[index*34+3]+128;
      System.arraycopy(data, index*34+4, entries[index].text, 0, 30);
    }
    status = 0;
  }

  // Adds an entry with the given text and position in the first free slot
  public final void addEntry(byte[] bs, int position) {
    index = 0;
    byte[] bookmarkEntry = new byte[34];
    // Text is cut to 30 bytes to fit the slot, and a zero length would read as an empty slot.
    bookmarkEntry[0] = (byte)(bs.length > 30 ? 30 : bs.length);
    bookmarkEntry[1] = (byte)((position/65536)+128);
    int positionPart2 = position%65536;
    bookmarkEntry[2] = (byte)((positionPart2/256)+128);
    positionPart2%=256;
    bookmarkEntry[3] = (byte)(positionPart2+128);
    for(index = 0; index < bs.length; index++) {
      // This negates the caller's array in place, so the caller sees the changed bytes.
      bs[index] *= -1; // text is stored negated
    }
    System.arraycopy(bs, 0, bookmarkEntry, 4, bookmarkEntry[0]); // add text
    for(index = 0; index < 3400; index += 34)
      if(data[index] == 0) break; // search for empty slot
    if(index == 3400) { status = 7; return; }
    System.arraycopy(bookmarkEntry, 0, data, index, 34);
    status = 0;
  }

  // Remove entry from data array
  public final void removeEntry(byte position) {
    // Later slots move up by one slot; the last slot is then zeroed so it reads as free.
    for(index = position*34; index < 3366; index++)
      data[index] = data[index+34];
    for(index = 3366; index < 3400; index++)
      data[index] = 0;
  }

  // Writes count and table back, then closes the record store
  public final void closeStore() {
    if(store == null) return;
    try {
      byte[] buffer2 = new byte[2];
      // Same two-byte biased format that openStore reads back.
      buffer2[0] = (byte)(count / 256 + 128);
      buffer2[1] = (byte)(count % 256 + 128);
      store.setRecord(1, buffer2, 0, 2);
      store.setRecord(2, data, 0, 3400);
      store.closeRecordStore(); status = 0; store = null;
    } catch (Exception error) {
      status = 6;
      // a failed write still closes the store
      try { store.closeRecordStore(); } catch (Exception closeError) {}
      store = null;
    }
  }
}
