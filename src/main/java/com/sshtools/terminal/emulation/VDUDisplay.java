/*
 * Lets code that holds only a display reach its buffer, map a pointer's pixel position to a buffer
 * cell and have marked rows drawn again.
 */
package com.sshtools.terminal.emulation;

/**
 * The component that shows a {@link VDUBuffer}.
 */
public interface VDUDisplay {

	public VDUBuffer getVDUBuffer();

	/**
	 * Returns the buffer row at a pixel position, window base included.
	 */
	public int getRowForY(int y);

	public int getColumnForX(int x);

	/**
	 * Returns how many columns a character takes.
	 */
	public int getCharacterColumns(char c);

	/**
	 * Draws again the window rows that {@link VDUBuffer#markLine(int, int)} marked.
	 */
	public void redraw();
}
