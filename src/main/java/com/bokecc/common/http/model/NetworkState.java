/*
 * Carries whether the network is connected; it starts as connected, so an instance never set
 * otherwise reports connected.
 */
package com.bokecc.common.http.model;

public class NetworkState {

    private boolean connected = true;

	public void setMobile(boolean mobile) {
		
	}

	public void setNetworkName(String networkName) {
		
	}

	public void setConnected(boolean connected) {
        this.connected = connected;
	}
	
	public boolean isConnected(){
        return this.connected;
    }

}
