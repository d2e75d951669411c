/*
 * Highlights a URI found in the terminal text under the mouse pointer and reports it to a
 * URIHandler. Mouse movement stores the pointer position and restarts a subclass-supplied timer,
 * and checkForUri reads the character buffer around that cell. A valid URI has its cells marked in
 * the attribute buffer, with the original attributes kept in lastBuf so clearUri can restore them.
 * Entering or leaving the component and any buffer change clear the highlight.
 */
package com.sshtools.terminal.vt;

import com.sshtools.terminal.emulation.TerminalBufferListener;
import com.sshtools.terminal.emulation.VDUBuffer;
import com.sshtools.terminal.emulation.VDUDisplay;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractURIFinder implements TerminalBufferListener {
	protected VDUDisplay display;

	protected int delay = 300;
	private int x;
	private int y;
	private URI uri;
	private int scolLast;
	private int srowLast;
	private int ecolLast;
	private int erowLast;
	/**
	 * Holds one pair per highlighted cell in row-major order: the row's attribute array, then that
	 * cell's original attribute; clearUri reads the pairs back in the same order.
	 */
	private List lastBuf = new ArrayList();
	private URIHandler uriHandler;

	public AbstractURIFinder(final VDUDisplay display, final URIHandler uriHandler) {
		this.display = display;
		this.uriHandler = uriHandler;
		display.getVDUBuffer().addTerminalBufferListener(this);
	}

	public void dispose() {
		display.getVDUBuffer().removeTerminalBufferListener(this);
		stopTimer();
	}

	protected void mouseMovedOverComponent(int x, int y) {

		this.x = x;
		this.y = y;
		restartTimer();
	}

	protected void checkForUri() {

		// See if the mouse is hovering over something that looks like a URI
		if (x >= 0 && y >= 0) {

			int row = display.getRowForY(y);
			int col = display.getColumnForX(x);
			VDUBuffer buf = display.getVDUBuffer();
			char[][] chars = buf.getCharacterBuffer();
			int srow, scol, erow, ecol;
			char b;
			if (row >= 0 && row < buf.getBufferSize() && col >= 0 && col < buf.getWidth()) {
				StringBuilder sb = new StringBuilder();
				b = chars[srow = row][scol = col];
				char[] l = chars[srow];
				// Walks backward while cells hold URI characters, wrapping to the last column of
				// the previous row; it stops after row 0 is passed.
				while (isUriChar(b) && srow >= 0) {
					sb.insert(0, b);
					scol -= display.getCharacterColumns(b);
					if (scol < 0) {
						srow--;
						if (srow >= 0)
							l = chars[srow];
						scol = buf.getWidth() - 1;
					}
					b = l[scol];
				}
				String st = sb.toString();
				if (st.indexOf("://") != -1) {
					erow = row;
					ecol = col;
					l = chars[erow];
					// The pointer cell is already in the string, so the forward scan starts one
					// cell to its right and may continue onto later rows.
					ecol++;
					while (true) {
						if (ecol >= l.length) {
							ecol = 0;
							erow++;
							if (erow < buf.getBufferSize())
								l = chars[erow];
							else
								break;
						}
						b = l[ecol];
						if (isUriChar(b)) {
							sb.append(b);
							ecol += display.getCharacterColumns(b);
						} else
							break;
					}
					try {
						// The backward loop leaves scol on the first non-URI cell, hence the +1;
						// ecol is an exclusive end.
						foundUri(srow, scol + 1, erow, ecol, new URI(sb.toString()));
						return;
					} catch (URISyntaxException e) {
						// Not a valid URI, fall through and clear any previous one
					}
				}
			}
			clearUri();
		}
	}

	private void clearUri() {
		// All four bounds at zero mean no link is currently highlighted.
		if (srowLast != 0 || scolLast != 0 || ecolLast != 0 || erowLast != 0) {

			Iterator it = lastBuf.iterator();

			VDUBuffer buf = display.getVDUBuffer();
			for (int row = srowLast; row <= erowLast; row++) {
				for (int col = (row == srowLast ? scolLast : 0); col < (row == erowLast ? ecolLast
						: buf.getWidth()); col++) {
					// Reads each cell's row, then its saved attribute, in the order foundUri stored them.
					((int[]) it.next())[col] = (Integer) it.next();
				}
			}

			// markLine takes rows relative to the window base, not absolute buffer rows.
			buf.markLine(srowLast - buf.getWindowBase(), erowLast - buf.getWindowBase());
			display.redraw();
			srowLast = scolLast = ecolLast = erowLast = 0;
			returnToNormalCursor();

			uriHandler.exited(uri);
			lastBuf.clear();
			uri = null;
		}
	}

	protected abstract void returnToNormalCursor();
	
	protected abstract void showLinkCursor();
	
	protected abstract void restartTimer();
	
	protected abstract void stopTimer();

	private boolean isUriChar(char c) {
		return Character.isDigit(c) || Character.isLetter(c) || "<>#%\";/?:~@&=+$,.-".indexOf(c) != -1;
	}

	private void foundUri(int srow, int scol, int erow, int ecol, URI uri) {
		if (uri != null) {
			// Restores any earlier highlight before its bounds and saved attributes are
			// overwritten.
			clearUri();
		}
		this.uri = uri;
		srowLast = srow;
		scolLast = scol;
		erowLast = erow;
		ecolLast = ecol;
		lastBuf.clear();

		showLinkCursor();

		VDUBuffer buf = display.getVDUBuffer();
		for (int row = srow; row <= erow; row++) {
			for (int col = (row == srow ? scol : 0); col < (row == erow ? ecol : buf.getWidth()); col++) {
				// Remember the row, which a scroll may move, and the original attributes, then flag
				// the cell as part of the link
				lastBuf.add(buf.charAttributes[row]);
				lastBuf.add(buf.charAttributes[row][col]);
				// Saves the original value first so clearUri can undo this OR exactly.
				buf.charAttributes[row][col] |= 2;
			}
		}

		buf.markLine(srow - buf.getWindowBase(), erow - buf.getWindowBase());
		display.redraw();
		uriHandler.entered(uri);
	}

	protected void linkClicked(final int button) {
		if (uri != null)
			uriHandler.clicked(uri, button);
	}

	protected void linkPressed(final int button) {
		if (uri != null)
			uriHandler.pressed(uri, button);
	}

	protected void linkReleased(final int button) {
		if (uri != null)
			uriHandler.released(uri, button);
	}

	protected void mouseEnteredComponent(int x, int y) {

		this.x = x;
		this.y = y;
		clearUri();
		restartTimer();
		
	}

	public void mouseLeftComponent() {

		// With negative coordinates checkForUri skips its scan entirely.
		x = -1;
		y = -1;
		clearUri();
		restartTimer();

	}

	public void characterBufferChanged() {
		// Buffer changes can move or replace the highlighted text, so the highlight is dropped and
		// a fresh check is scheduled.
		clearUri();
		restartTimer();
	}
}
