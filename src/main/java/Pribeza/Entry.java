package Pribeza;

// Index or bookmark entry - text, its length and a book position
public final class Entry {
	/**
	 * Fixed 30 bytes, matching one bookmark slot's text part.
	 */
	public byte[] text = new byte[30]; // 30 bytes
	public byte textLength;
	public int pos; // position in the book
}
