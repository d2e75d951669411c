/*
 * Holds bufferSize rows of width characters, with an attribute array of the same shape and a
 * cursor. putString writes at the cursor. When the cursor passes the last row, it scrolls every
 * row up by one and drops the oldest. After each new row it moves the window base so the cursor
 * row stays inside the height-row window. Listeners are told once the whole string is written.
 * update has one flag for each window row, not each buffer row, so markLine and display code index
 * it from the window base.
 */
package com.sshtools.terminal.emulation;

import java.util.ArrayList;
import java.util.List;

/**
 * A character buffer of rows with one attribute per cell, and a window over its newest rows.
 */
public class VDUBuffer {
	/**
	 * One attribute per cell, in the shape of the character buffer.
	 */
	public int[][] charAttributes;

	/**
	 * Window rows marked by {@link #markLine(int, int)}, for the display to draw and unmark.
	 */
	public boolean[] update;

	private char[][] charArray;
	private int windowBase;
	private int cursorX;
	private int cursorY;
	private List<TerminalBufferListener> listeners = new ArrayList<>();

	public VDUBuffer(int width, int height, int bufferSize) {
		// getWidth reads row 0, so bufferSize must be at least 1.
		charArray = new char[bufferSize][width];
		charAttributes = new int[bufferSize][width];
		update = new boolean[height];
	}

	/**
	 * Writes text at the cursor, wrapping at the width; a newline starts a new row.
	 */
	public void putString(String s) {
		for (char c : s.toCharArray()) {
			// Wrapping waits for the next character: a row filled to its last column leaves
			// cursorX at the width until more text arrives.
			if (c == '\n' || cursorX == getWidth()) {
				cursorX = 0;
				// With bufferSize 5 and the cursor on row 4, the new row 5 falls back to 4. Rows 1
				// to 4 move up to 0 to 3, and row 4 is replaced by an empty one.
				if (++cursorY == charArray.length) {
					// Every row is used: drop the oldest.
					cursorY--;
					System.arraycopy(charArray, 1, charArray, 0, cursorY);
					// Attribute rows are shifted the same way, so each attribute stays with its
					// characters.
					System.arraycopy(charAttributes, 1, charAttributes, 0, cursorY);
					charArray[cursorY] = new char[getWidth()];
					charAttributes[cursorY] = new int[getWidth()];
				}
				// With height 3 and the cursor on row 4, the base becomes 2. The max keeps the
				// base from ever moving back up.
				windowBase = Math.max(windowBase, cursorY - update.length + 1);
			}
			if (c != '\n')
				charArray[cursorY][cursorX++] = c;
		}
		// Listeners hear once per call, after every character, not once per character.
		for (TerminalBufferListener l : listeners)
			l.characterBufferChanged();
	}

	/**
	 * Marks the window rows from first to last, both inclusive; rows outside the window are
	 * left out.
	 */
	public void markLine(int first, int last) {
		for (int row = Math.max(first, 0); row <= last && row < update.length; row++)
			update[row] = true;
	}

	public void addTerminalBufferListener(TerminalBufferListener listener) {
		listeners.add(listener);
	}

	public void removeTerminalBufferListener(TerminalBufferListener listener) {
		listeners.remove(listener);
	}

	public char[][] getCharacterBuffer() {
		return charArray;
	}

	/**
	 * Returns the rows held, history included.
	 */
	public int getBufferSize() {
		return charArray.length;
	}

	public int getWidth() {
		return charArray[0].length;
	}

	/**
	 * Returns the buffer row shown at the top of the window.
	 */
	public int getWindowBase() {
		return windowBase;
	}
}
