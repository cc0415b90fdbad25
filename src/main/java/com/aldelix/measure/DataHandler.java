/*
 * Single-method callback handed received data as a double array.
 */
package com.aldelix.measure;

public interface DataHandler {
	void dataReceived(double[] data);
}
