/*
 * States whose toString is the lowercase constant name, e.g. OPEN gives "open".
 */
package com.bokecc.common.socket.state;

public enum ReadyState {

	OPENING, OPEN , CLOSED , PAUSED;
	
	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}
	
}
