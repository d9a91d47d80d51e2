package com.quarira.transkey;

/**
 * The host's input listener: 0 a character was added, 1 one was deleted, 2 all were cleared.
 */
public interface ITransKeyActionListenerEx {
	void input(int type);
}
