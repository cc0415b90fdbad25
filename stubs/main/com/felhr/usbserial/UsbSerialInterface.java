// Stand-in for the USB-serial library com.felhr.usbserial (not served by the registries): the
// port interface, with only the members SerialPortCommunicate uses.
package com.felhr.usbserial;

public interface UsbSerialInterface {
	int DATA_BITS_8 = 8;
	int STOP_BITS_1 = 1;
	int PARITY_NONE = 0;
	int FLOW_CONTROL_OFF = 0;

	boolean open();

	void write(byte[] buffer);

	int read(UsbReadCallback mCallback);

	void close();

	void setBaudRate(int baudRate);

	void setDataBits(int dataBits);

	void setStopBits(int stopBits);

	void setParity(int parity);

	void setFlowControl(int flowControl);

	interface UsbReadCallback {
		void onReceivedData(byte[] data);
	}
}
