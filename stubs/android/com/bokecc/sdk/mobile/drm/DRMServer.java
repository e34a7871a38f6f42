// Stand-in for the CC SDK's local DRM decryption server (a vendor service, not to be had): it
// listens on a free loopback port so that the app's start-up can run; it decrypts nothing.
package com.bokecc.sdk.mobile.drm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class DRMServer {
    private ServerSocket socket;
    private int retryCount;

    public void setRequestRetryCount(int count) { retryCount = count; }

    public void start() throws IOException {
        if (socket == null || socket.isClosed()) socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    public int getPort() { return socket == null ? 0 : socket.getLocalPort(); }

    public void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
