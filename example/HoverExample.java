/*
 * Runs a URI finder from the command line. main writes args[0] into the host's buffer, turns the
 * cell at column args[1] and row args[2] into pixels (8 wide, 16 tall) and reports a hover there.
 * It then sleeps so the finder's timer task can run checkForUri before the button events are sent
 * and the pointer leaves. Host is both the display and the URI handler. It prints each notice, and
 * it prints each marked row with '^' under the cells whose attribute has bit 2 set.
 */
import com.sshtools.terminal.emulation.VDUBuffer;
import com.sshtools.terminal.emulation.VDUDisplay;
import com.sshtools.terminal.vt.AbstractURIFinder;
import com.sshtools.terminal.vt.URIHandler;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the host component: writes TEXT into a 40 x 4 window of 8 x 16 pixel cells, hovers over
 * COLUMN, ROW, presses, releases and clicks button 1, then leaves.
 */
public class HoverExample extends AbstractURIFinder {
	/**
	 * A daemon timer, so a task still pending cannot keep the JVM alive once main returns.
	 */
	private Timer timer = new Timer(true);
	private TimerTask task;

	HoverExample(Host host) {
		super(host, host);
	}

	protected void returnToNormalCursor() {
		System.out.println("cursor: normal");
	}

	protected void showLinkCursor() {
		System.out.println("cursor: link");
	}

	/**
	 * Cancelling the earlier task first means only the check from the latest call runs, delay
	 * milliseconds after it.
	 */
	protected void restartTimer() {
		stopTimer();
		task = new TimerTask() {
			public void run() {
				checkForUri();
			}
		};
		timer.schedule(task, delay);
	}

	protected void stopTimer() {
		if (task != null)
			task.cancel();
	}

	static class Host implements VDUDisplay, URIHandler {
		VDUBuffer buf = new VDUBuffer(40, 4, 10);

		public VDUBuffer getVDUBuffer() {
			return buf;
		}

		public int getRowForY(int y) {
			// update and the window rows start at the window base, so it is added to reach a
			// buffer row; y = 40 gives 40 / 16 = 2 rows below the base.
			return buf.getWindowBase() + y / 16;
		}

		public int getColumnForX(int x) {
			return x / 8;
		}

		public int getCharacterColumns(char c) {
			return 1;
		}

		public void redraw() {
			// Each flag is cleared as its row is printed, so a row prints once for each time it is
			// marked.
			for (int row = 0; row < buf.update.length; row++) {
				if (buf.update[row]) {
					buf.update[row] = false;
					int r = buf.getWindowBase() + row;
					String marks = "";
					for (int attr : buf.charAttributes[r])
						marks += (attr & 2) != 0 ? '^' : ' ';
					// Cells never written hold '\0' and are printed as spaces to keep the columns
					// lined up.
					System.out.println("row " + row + ": " + new String(buf.getCharacterBuffer()[r]).replace('\0', ' ')
							+ "\n       " + marks);
				}
			}
		}

		public void entered(URI uri) {
			System.out.println("entered " + uri);
		}

		public void exited(URI uri) {
			System.out.println("exited " + uri);
		}

		public void clicked(URI uri, int button) {
			System.out.println("clicked " + uri + " button " + button);
		}

		public void pressed(URI uri, int button) {
			System.out.println("pressed " + uri + " button " + button);
		}

		public void released(URI uri, int button) {
			System.out.println("released " + uri + " button " + button);
		}
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host();
		HoverExample finder = new HoverExample(host);
		host.buf.putString(args[0]);
		// Column 3 and row 1 become pixels 24 and 16, the top-left corner of that cell.
		finder.mouseMovedOverComponent(Integer.parseInt(args[1]) * 8, Integer.parseInt(args[2]) * 16);
		// The timer thread is a daemon, so main must wait for the check to run.
		Thread.sleep(finder.delay * 2);
		finder.linkPressed(1);
		finder.linkReleased(1);
		finder.linkClicked(1);
		finder.mouseLeftComponent();
		finder.dispose();
	}
}
