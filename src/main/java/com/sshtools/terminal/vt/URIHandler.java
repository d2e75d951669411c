/*
 * Told when the pointer enters, leaves, presses, releases or clicks a URI the finder has
 * highlighted.
 */
package com.sshtools.terminal.vt;

import java.net.URI;

/**
 * Receives notice of what the mouse does to a highlighted URI.
 */
public interface URIHandler {

	/**
	 * Called when a URI is highlighted.
	 */
	public void entered(URI uri);

	/**
	 * Called when a highlighted URI is no longer highlighted.
	 */
	public void exited(URI uri);

	public void clicked(URI uri, int button);

	public void pressed(URI uri, int button);

	public void released(URI uri, int button);
}
