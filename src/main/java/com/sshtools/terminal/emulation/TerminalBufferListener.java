package com.sshtools.terminal.emulation;

/**
 * Receives notice of character buffer changes.
 */
public interface TerminalBufferListener {

	/**
	 * Called when the underlying character buffer contents change, in any way.
	 */
	public void characterBufferChanged();
}
