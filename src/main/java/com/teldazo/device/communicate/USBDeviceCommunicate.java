/*
 * Talks to one USB device over bulk transfers. The constructor picks the bulk endpoints of the
 * first interface, opens the device, claims that interface and starts a background thread that
 * calls readData in a loop. Each readData queues one 64-byte request on the in endpoint, waits for
 * a completion and hands the buffer to the protocol callback with the device name. writeData sends
 * on the out endpoint from any thread under a lock on the connection. destroy clears the loop
 * flag, then releases the interface and closes the connection.
 */
package com.teldazo.device.communicate;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.teldazo.device.protocol.IProtocolCallBack;

import java.nio.ByteBuffer;

public class USBDeviceCommunicate extends DeviceCommunicate {

    /**
     * Size of the single request buffer queued per readData call, so it also caps one received
     * packet.
     */
    private final int READ_BYTE_SIZE = 64;

    private UsbEndpoint outEndpoint = null;
    private UsbEndpoint inEndpoint = null;
    private UsbDeviceConnection connection = null;
    private UsbDeviceDataProcessThread dataProcessThread = null;
    private UsbDevice device = null;
    private UsbInterface intf = null;


    /**
     * Leaves the object with no device, connection or thread when the device or manager is null or
     * the device has no interfaces; writeData then sends nothing, and readData returns at once.
     */
    public USBDeviceCommunicate(Context context, UsbManager usbManager, UsbDevice device, IProtocolCallBack deviceCallBack) {
        this.context = context;
        if (device == null || usbManager == null) {
            return;
        }
        if (device.getInterfaceCount() < 1) {
            return;
        }



        this.device = device;
        this.deviceCallBack = deviceCallBack;
        intf = device.getInterface(0);

        // Only bulk endpoints are kept: OUT at address 2 and IN at address 130; if none matches,
        // the corresponding field stays null.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint endp = intf.getEndpoint(i);
            if (endp.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endp.getDirection() == UsbConstants.USB_DIR_OUT && endp.getAddress() == 2) {
                    outEndpoint = endp;
                } else if (endp.getDirection() == UsbConstants.USB_DIR_IN && endp.getAddress() == 130) {
                    inEndpoint = endp;
                }
            }
        }
        // A failure while opening or claiming is printed and swallowed; the read thread is then
        // not started, though device is already set.
        try {
            connection = usbManager.openDevice(device);
            // The true flag asks Android to detach any kernel driver bound to the interface before
            // claiming it.
            connection.claimInterface(intf, true);
            dataProcessThread = new UsbDeviceDataProcessThread();
            dataProcessThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destroy() {

        // The flag is cleared first so the read loop ends once its current readData returns; the
        // connection is closed right after, without waiting for the thread.
        if (dataProcessThread != null) {
            dataProcessThread.stopProcess();
            dataProcessThread = null;
        }
        if (connection != null) {
            connection.releaseInterface(intf);
            intf = null;

            connection.close();
            connection = null;
        }

        if (device != null) {
            device = null;
        }
    }

    @Override
    public void writeData(byte[] data) {
        // Locks on the connection so writes are serialized; nothing is sent when there is no
        // connection.
        UsbDeviceConnection conn = connection;
        if (conn == null) {
            return;
        }
        synchronized (conn) {
            // destroy clears device, so once teardown has happened a write here sends nothing.
            if(device == null){
                return;
            }
            // The whole array goes out as one bulk transfer, waiting at most 100 ms.
            conn.bulkTransfer(outEndpoint, data, data.length, 100);
        }
    }

    @Override
    public void readData() {
        if(device == null){
            return;
        }
        UsbRequest request;
        //buffer for one data package
        ByteBuffer byteBuffer = ByteBuffer.allocate(READ_BYTE_SIZE);
        //initialize usb request
        request = new UsbRequest();
        // A fresh request is bound to the connection and in endpoint on every call.
        request.initialize(connection, inEndpoint);
        //request data package
        if (request.queue(byteBuffer, READ_BYTE_SIZE)) {
            // requestWait blocks until some queued request on this connection completes, so the
            // reader thread waits here while the device is idle.
            UsbRequest usbRequest = connection.requestWait();
            if(usbRequest == null){
                return;
            }
            // Only a completion from the in endpoint is forwarded; the callback gets the full
            // 64-byte backing array, not just the bytes received, with 0 as the last argument.
            if (usbRequest.getEndpoint() == inEndpoint) {
                if(deviceCallBack != null){
                    byte[] data = byteBuffer.array();
                    if (device != null) {
                        deviceCallBack.onSendData(data, device.getDeviceName(),0);
                    }
                }
            }
            usbRequest.close();
        }
        byteBuffer.clear();
    }

    @Override
    public boolean isConnected() {
        // Reports connected whenever the object exists; the USB manager drops unplugged devices by
        // checking the system device list instead.
        return true;
    }

    private class UsbDeviceDataProcessThread extends Thread {

        private boolean running = true;

        @Override
        public void run() {
            while (running) {
                readData();
            }
        }

        public void stopProcess() {
            running = false;
        }
    }

}
