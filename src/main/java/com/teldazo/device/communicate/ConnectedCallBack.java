/*
 * Receives link-up and link-down notices from the Bluetooth transports, keyed by device address.
 */
package com.teldazo.device.communicate;

public interface ConnectedCallBack {
	void sendConnectedMessage(String macAddress, DeviceCommunicate deviceCommunicate);

	void sendDisconnectedMessage(String macAddress);
}
