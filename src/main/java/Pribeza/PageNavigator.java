/*
 * Keeps a 1-based page position over a book that BookReader reads in chunks of pageSize bytes,
 * copies each loaded page into buffer, and keeps a RecordStorage of named entries alongside it.
 * open() builds both lazily, and the entry and paging methods call it when their reference is
 * null. Each operation leaves its outcome in status, where 0 is treated as no error.
 */
package Pribeza;

public final class PageNavigator {
  short currentPage = 0;

  short pageLength = 0;

  RecordStorage store;

  BookReader loader;

  byte[] titleBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  byte[] buffer;

  short pageSize = 100;

  byte status = 0;

  Entry pageData;

  public final void open() {
    if (loader == null) {
      loader = new BookReader();
      // The loader's buffer holds two pages, e.g. 200 bytes for the default pageSize of 100.
      loader.bufferSize = (short) (pageSize * 2);
      loader.allocBuffer();
      loader.open();
    }
    else {
      loader.state = 0;
    }
    if (store == null) {
      store = new RecordStorage();
      store.storeName = "Mafatih_haj";
      if (! store.openStore()) { //no caching info? populate
        store.saveEntries(loader.readIndex());
      }
    }
    else {
      loader.state = 0;
    }
    if (buffer == null) {
      buffer = new byte[pageSize * 2];
    }
    pageLength = 0;
    currentPage = 0;
    if (pageData == null) {
      pageData = new Entry();
    }
    // A loader error takes precedence; the store's status is used only when the loader reports 0.
    if ( (status = loader.state) == 0) {
      status = store.status;
    }
  }

  public final void close() {
    releaseCaches();
    loader = null;
    store = null;
    buffer = null;
    pageData = null;
  }

  public final Entry[] getEntries() {
    status = 0;
    if (store == null) {
      open();
    }
    store.loadEntries();
    status = store.status;
    return store.entries;
  }

  public final void removeEntry(byte index) {
    status = 0;
    if (store == null) {
      open();
    }
    store.removeEntry(index);
    status = store.status;
  }

  public final void addEntry(String name) {
    status = 0;
    if (store == null) {
      open();
      if (status != 0) {
        return;
      }
    }
    // The entry records the byte offset where the current page starts, e.g. page 3 gives (3 - 1) *
    // 100 = 200.
    store.addEntry(name.getBytes(), (currentPage - 1) * pageSize);
    status = store.status;
  }

  public final void reloadPage() {
    if (store == null) {
      open();
    }
    // goToPage stores each page it shows in store.count, so this redisplays the last page.
    goToPage(store.count);
  }

  public final void goToPage(short page) {
    // open() resets currentPage and, after close(), brings back the store, so it comes first.
    if (loader == null) {
      open();
    }
    store.count = page;
    currentPage = page;
    // Pages are 1-based, so page 1 starts at offset 0.
    loader.position = (page - 1) * pageSize;
    loader.readChunk();
    if (loader.state != 0) {
      status = loader.state;
      // On a failed read the page number rolls back one step, so a nextPage past the end leaves
      // the previous page current; page 1 is never decremented.
      if (currentPage != 1) {
        --currentPage;
        --store.count;
      }
      return;
    }
    pageLength = loader.chunkLength;
    System.arraycopy(loader.buffer, 0, buffer, 0, pageLength);
    status = loader.state;
  }

  public final void nextPage() {
    goToPage( (short) (currentPage + 1));
  }

  public final void previousPage() {
    if (currentPage == 1) {
      status = 10;
      return;
    }
    goToPage( (short) (currentPage - 1));
  }

  public final void releaseCaches() {
    if (loader != null) {
      loader.close();
    }
    if (store != null) {
      store.closeStore();
    }
  }
}
