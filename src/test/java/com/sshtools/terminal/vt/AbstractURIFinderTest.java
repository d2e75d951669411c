/*
 * Drives the finder with this class as both display and handler. One pixel is one cell, over a 10
 * by 3 window on 5 buffer rows. restartTimer calls checkForUri at once, so every check runs inside
 * the call that caused it. Each callback appends to log, and the tests compare the order of
 * cursor, redraw and handler events. lit collects the characters whose attribute has bit 2 set,
 * which is the highlight the finder adds.
 */
package com.sshtools.terminal.vt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sshtools.terminal.emulation.VDUBuffer;
import com.sshtools.terminal.emulation.VDUDisplay;

import java.net.URI;
import org.junit.Test;

/**
 * Runs the finder over a real buffer, one pixel a cell, its timer firing at once.
 */
public class AbstractURIFinderTest implements VDUDisplay, URIHandler {
	private VDUBuffer buf = new VDUBuffer(10, 3, 5);
	private String log = "";
	/**
	 * JUnit creates a new instance for each test, so buf, log and finder start empty every time.
	 */
	private AbstractURIFinder finder = new AbstractURIFinder(this, this) {
		protected void returnToNormalCursor() {
			log += "normal;";
		}

		protected void showLinkCursor() {
			log += "link;";
		}

		protected void restartTimer() {
			checkForUri();
		}

		protected void stopTimer() {
			log += "stop;";
		}
	};

	public VDUBuffer getVDUBuffer() {
		return buf;
	}

	public int getRowForY(int y) {
		return buf.getWindowBase() + y;
	}

	public int getColumnForX(int x) {
		return x;
	}

	public int getCharacterColumns(char c) {
		return 1;
	}

	public void redraw() {
		log += "redraw;";
	}

	public void entered(URI uri) {
		log += "entered " + uri + ";";
	}

	public void exited(URI uri) {
		log += "exited " + uri + ";";
	}

	public void clicked(URI uri, int button) {
		log += "clicked " + uri + " " + button + ";";
	}

	public void pressed(URI uri, int button) {
		log += "pressed " + uri + " " + button + ";";
	}

	public void released(URI uri, int button) {
		log += "released " + uri + " " + button + ";";
	}

	private String lit() {
		String s = "";
		// Scans all 5 buffer rows, history included, not only the window.
		for (int r = 0; r < 5; r++)
			for (int c = 0; c < 10; c++)
				if ((buf.charAttributes[r][c] & 2) != 0)
					s += buf.getCharacterBuffer()[r][c];
		return s;
	}

	@Test
	public void hoverHighlightsWrappedUriAtTopLeft() {
		buf.putString("http://ab.cd/xyz ok");
		finder.mouseMovedOverComponent(2, 1);
		assertEquals("http://ab.cd/xyz", lit());
		assertEquals("link;redraw;entered http://ab.cd/xyz;", log);
		assertTrue(buf.update[0] && buf.update[1] && !buf.update[2]);
	}

	@Test
	public void movingOffRestoresAttributes() {
		buf.putString("http://ab.cd/xyz ok\nftp://e.f");
		// The attributes are set beforehand to show that a highlight puts back the earlier values
		// rather than clearing them.
		buf.charAttributes[0][3] = 4;
		buf.charAttributes[1][2] = 7;
		int[][] before = new int[5][];
		for (int r = 0; r < 5; r++)
			before[r] = buf.charAttributes[r].clone();
		finder.mouseMovedOverComponent(9, 0);
		finder.mouseMovedOverComponent(8, 2);
		assertArrayEquals(before[0], buf.charAttributes[0]);
		finder.mouseLeftComponent();
		finder.mouseMovedOverComponent(9, 0);
		// Entering the component is handled like a move, so it checks the cell under the pointer.
		finder.mouseEnteredComponent(8, 1);
		assertArrayEquals(before, buf.charAttributes);
		assertEquals(("link;redraw;entered U;redraw;normal;exited U;link;redraw;entered F;redraw;normal;"
				+ "exited F;link;redraw;entered U;redraw;normal;exited U;").replace("U", "http://ab.cd/xyz")
				.replace("F", "ftp://e.f"), log);
	}

	@Test
	public void buttonsReachHandlerOnlyOverLink() {
		buf.putString("see http://a.b");
		// This press comes before any hover, and the log shows it is dropped.
		finder.linkPressed(1);
		// "see http:/" fills row 0, so (2, 1) is the '.' in "/a.b" on row 1.
		finder.mouseMovedOverComponent(2, 1);
		finder.linkPressed(1);
		finder.linkReleased(1);
		finder.linkClicked(3);
		finder.mouseMovedOverComponent(1, 0);
		// The pointer is now over "see", so the URI is no longer lit and this click and release
		// reach no handler.
		finder.linkClicked(1);
		finder.linkReleased(1);
		assertEquals("link;redraw;entered http://a.b;pressed http://a.b 1;released http://a.b 1;"
				+ "clicked http://a.b 3;redraw;normal;exited http://a.b;", log);
	}

	@Test
	public void writeChecksAgainUntilDisposed() {
		buf.putString("http://a.b");
		// The text fills row 0 exactly, so "/c" wraps to row 1, where the buffer's listener call
		// makes the finder check again.
		finder.mouseMovedOverComponent(8, 0);
		log = "";
		buf.putString("/c");
		assertEquals("redraw;normal;exited http://a.b;link;redraw;entered http://a.b/c;", log);
		log = "";
		finder.dispose();
		// After dispose, writes no longer cause a check: the old highlight stays and only
		// dispose's stopTimer call is logged.
		buf.putString("/d");
		assertEquals("http://a.b/c", lit());
		assertEquals("stop;", log);
	}

	@Test
	public void scrolledWindowDropsOldestRows() {
		buf.putString("r0\nr1\nr2\nr3\nr4");
		buf.charAttributes[1][0] = 9;
		// Six rows in a buffer of 5 drop "r0". The attribute 9 moves with "r1" to row 0, and the
		// base becomes 5 - 3 = 2.
		buf.putString("\nhttp://x.y");
		assertEquals("r1", new String(buf.getCharacterBuffer()[0], 0, 2));
		assertEquals(9, buf.charAttributes[0][0]);
		assertEquals(2, buf.getWindowBase());
		// Window row 2 plus base 2 is buffer row 4, which holds the URI.
		finder.mouseMovedOverComponent(9, 2);
		assertEquals("http://x.y", lit());
		assertTrue(buf.charAttributes[4][0] == 2 && buf.update[2]);
		// The URI scrolls up to row 3 while the pointer now covers the new empty row 4. lit shows
		// the moved highlight was cleared.
		buf.putString("\n");
		assertEquals("", lit());
	}

	@Test
	public void invalidOrUnfinishedUriFindsNothing() {
		buf.putString("http://a<b>\nhttp://c.d");
		finder.mouseMovedOverComponent(9, 0);
		finder.mouseMovedOverComponent(3, 2);
		assertEquals("", lit() + log);
	}
}
