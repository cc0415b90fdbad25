/*
 * Keeps an ordered list of channel entries whose list index serves as the global application
 * channel, and each entry ties a virtual SWR channel number and a local sensor channel to one
 * sensor adapter. Entries are created only in addVirtualChannel, which places them by the sensor's
 * rearranged virtual-channel order. The two remove methods delete entries. The numeric one leaves
 * a placeholder (virtual -1, local -2) through safeAbstractAdapterData when an adapter would
 * otherwise lose its last entry. Every lookup scans the list or builds a fresh map on each call,
 * so a result reflects the list at that moment and later matches overwrite earlier ones.
 */
package com.aldelix.measure;

import android.util.Log;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.measure.area.measure.StatusUpdate;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ApplVirtChannelWrapper {
    /**
     * The index in this list is the global application channel, and entries shift when
     * addVirtualChannel inserts at a position or when entries are removed.
     */
    private ArrayList<ApplVirtChannel> applVirtChannels = new ArrayList<>();


    //creates a map of sensor adapters (keyed by device MAC) from the applVirtChannels Objects
    protected HashMap<String, AbstractSensorAdapter> getSensorAdapterArrayList() {
        HashMap<String, AbstractSensorAdapter> adapters = new HashMap<>();
        for (ApplVirtChannel ApplVirtchannel : applVirtChannels) {
            adapters.put(ApplVirtchannel.getAdapter().getDeviceMAC().toLowerCase().replaceAll(":", "") , ApplVirtchannel.getAdapter());
        }
        return adapters;
    }

    /**
     * The map keys are normalized, so deviceMAC must already be lowercase without colons or the
     * result is null.
     */
    protected AbstractSensorAdapter getSensorAdapter(String deviceMAC){
        return getSensorAdapterArrayList().get(deviceMAC);
    }

    //if not already in here safe the AbstractSensorAdapter with (too)global channel infos to the global values
    protected void safeAbstractAdapterData(AbstractSensorAdapter adapter, boolean forced) {
        // A placeholder goes through addVirtualChannel with virtual -1 and global -1, which gives
        // local channel -2; forced adds one even when the device already has entries.
        if (forced || !getSensorAdapterArrayList().keySet().contains(adapter.getDeviceMAC().toLowerCase().replaceAll(":", ""))) {
            addVirtualChannel(-1, adapter, -1);
        }
    }

    protected void addVirtualChannel(int virtualChannel, AbstractSensorAdapter adapter, int globalchannel) {
        // A global channel of 0 only logs a stack trace from a thrown-and-caught exception; the
        // entry is still added afterwards.
        if(globalchannel==0) {
            try {
                throw new Exception();
            }catch (Exception e) {
                e.printStackTrace();
                Log.e("addApplVirtChannel", e.toString());
            }
        }
        // Drops any earlier placeholder (local -2, virtual -1) of the same device, comparing
        // lowercase MACs without stripping colons, so each device holds at most one placeholder.
        ArrayList<ApplVirtChannel> toRemove = new ArrayList<>();
        for (ApplVirtChannel channel : applVirtChannels) {
            if(channel.getLocalSensorChannel() == -2 && channel.getVirtualSWRChannel() == -1 && channel.getAdapter().getDeviceMAC().toLowerCase().equals(adapter.getDeviceMAC().toLowerCase())) {
                toRemove.add(channel);
            }
        }
        for(ApplVirtChannel at : toRemove) {
            applVirtChannels.remove(at);
        }
        ArrayList<Integer> sensorvirtualchannels = null;
        Sensor sensor = adapter.getSensor();
        if(sensor != null) {
            sensorvirtualchannels = sensor.rearrangeVirtualChannels();
        }
        // Without a sensor channel list the local channel is global minus one, e.g. global 1 gives
        // 0 and the placeholder call with -1 gives -2.
        int sensorchannel = globalchannel - 1;
        // With a list, the local channel is the position of virtualChannel in it, e.g. list [5, 7]
        // and virtual 7 give 1; a virtual channel missing from the list gives -1; placeholders
        // skip this and keep -2.
        if(sensorvirtualchannels != null && (virtualChannel != -1 || globalchannel != -1)) {
            //get sensorchannel according to the position in the channels array
            sensorchannel = sensorvirtualchannels.indexOf(virtualChannel);
        }

        //add the line if it wasn't in applVirtChannels already
        boolean alreadyInChannels = true;
        // A true flag means the entry is still to be added. It turns false only when the same
        // adapter instance already has an entry with equal virtual and local channel, and this
        // check runs only when both virtual and global channel differ from -1.
        if (virtualChannel != -1 && globalchannel != -1) {
            for (ApplVirtChannel channel : applVirtChannels) {
                if (alreadyInChannels && channel.getAdapter() == adapter && channel.getVirtualSWRChannel() == virtualChannel && channel.getLocalSensorChannel() == sensorchannel) {
                    alreadyInChannels = false;
                }
            }
        }
        if (alreadyInChannels) {
            // The target index is the end of the list, or the position of virtualChannel in the
            // sensor's list when it is present there.
            int pos = applVirtChannels.size();
            if(sensorvirtualchannels != null) {
                int ny = sensorvirtualchannels.indexOf(virtualChannel);
                if(ny != -1) {
                    pos = ny;
                }
            }
            //append if the arraylist size is smaller than the position
            while(applVirtChannels.size() < pos) {
                // Null padding lets add(pos, ...) accept a position beyond the current size; the
                // nulls are dropped below, so e.g. size 1 and pos 3 pads two nulls, inserts at 3,
                // and the entry ends at index 1.
                applVirtChannels.add(null);
            }
            //add or modify line
            applVirtChannels.add(pos, new ApplVirtChannel(pos, virtualChannel, sensorchannel, adapter));
            for(int i = applVirtChannels.size() - 1; i >= 0; i--) {
                if(applVirtChannels.get(i) == null) {
                    applVirtChannels.remove(i);
                }
            }
        }
    }

    /**
     * Keyed by virtual channel; placeholders all share key -1, and a later entry with an equal
     * virtual channel replaces an earlier one.
     */
    protected HashMap<Integer, AbstractSensorAdapter> getVirtSWRChannels2SensorAdapter() {
        HashMap<Integer, AbstractSensorAdapter> channels2adapters = new HashMap<>();
        for (ApplVirtChannel applVirtChannel : applVirtChannels) {
            channels2adapters.put(applVirtChannel.getVirtualSWRChannel(), applVirtChannel.getAdapter());
        }
        return channels2adapters;
    }


    /**
     * Keys are the list indices 0 to size-1, so a lookup here matches reading the list at that
     * index.
     */
    protected HashMap<Integer, AbstractSensorAdapter> getGlobalChannels2SensorAdapter() {
        HashMap<Integer, AbstractSensorAdapter> channels2adapters = new HashMap<>();
        for (int i = 0; i < applVirtChannels.size(); i++) {
            channels2adapters.put(i, applVirtChannels.get(i).getAdapter());
        }
        return channels2adapters;
    }

    //removes all channels of the device and notifies their interfaces that the connection closed
    protected void remFromapplVirtChannels(String deviceMac){
        // The MAC here comes from the adapter's device, and both sides are lowercased and stripped
        // of colons, so AA:BB and aabb match.
        ArrayList<ApplVirtChannel> toRemove = new ArrayList<>();
        // A set, so each StatusUpdate is notified once even when it serves several removed
        // channels; notification runs after the removals.
        HashSet<StatusUpdate> uiToUpdate = new HashSet<>();
        for(ApplVirtChannel channel : applVirtChannels) {
            if(channel.getAdapter().getDevice().getDeviceMAC().toLowerCase().replaceAll(":", "").equals(deviceMac.replaceAll(":", "").toLowerCase())) {
                toRemove.add(channel);
                uiToUpdate.add(channel.getAdapter().getInterfaceupdate());
            }
        }
        for(ApplVirtChannel channel : toRemove) {
            applVirtChannels.remove(channel);
        }
        for(StatusUpdate update : uiToUpdate) {
            update.onSensorConnectionClosed();
        }
    }

    //keep one channel per bluetooth device, in case another channel is lost it can be rearranged
    protected void remFromapplVirtChannels(int virtualSWRChannel){
        ArrayList<ApplVirtChannel> toRemove = new ArrayList<>();
        HashSet<StatusUpdate> uiToUpdate = new HashSet<>();
        for(ApplVirtChannel channel : applVirtChannels) {
            if(channel.getVirtualSWRChannel() == virtualSWRChannel) {
                toRemove.add(channel);
            }
        }
        //keep the adapter if its last channel gets removed
        HashSet<AbstractSensorAdapter> kept = new HashSet<>();
        // An adapter loses its last entry when no entry outside toRemove uses the same instance.
        // For example, with virtual channels 4 and 5 on one adapter, removing 4 leaves 5, and
        // removing 5 later adds a placeholder.
        for(ApplVirtChannel removed : toRemove) {
            boolean last = true;
            for(ApplVirtChannel channel : applVirtChannels) {
                if(!toRemove.contains(channel) && channel.getAdapter() == removed.getAdapter()) {
                    last = false;
                }
            }
            // kept stops a second placeholder when several removed entries share one adapter; the
            // placeholder is a new object, so the identity-based removals below leave it in place.
            if(last && kept.add(removed.getAdapter())) {
                safeAbstractAdapterData(removed.getAdapter(), true);
            }
        }
        for(ApplVirtChannel channel : toRemove) {
            applVirtChannels.remove(channel);
        }
    }

    protected int getLocalSensorChannelFromGlobalApplChannel(int globalApplChannel) {
        // Returns -1 for an empty list or an index past the end; a negative index is not checked
        // and must not be passed.
        if(applVirtChannels.size() == 0 || globalApplChannel >= applVirtChannels.size()) {
            return -1;
        }
        return applVirtChannels.get(globalApplChannel).getLocalSensorChannel();
    }

    protected int getGlobalAppChannelFromLocalSensorChannel(Sensor sensor, int localSensorChannel) {
        int returner = -1;

        for(int i = 0; i < applVirtChannels.size(); i++) {
            ApplVirtChannel channel = applVirtChannels.get(i);
            // The sensor is compared by identity; the last matching index wins, and the result is
            // -1 if nothing matches.
            if(channel.getAdapter().getSensor() == sensor && channel.getLocalSensorChannel() == localSensorChannel) {
                returner = i;
            }
        }
        return returner;
    }

    protected int getVirtualSWRSensorChannelFromGlobalApplChannel(int globalApplChannel) {
        // There is no bounds check here, so the index must lie in 0 to size-1.
        return applVirtChannels.get(globalApplChannel).getVirtualSWRChannel();
    }

    protected AbstractSensorAdapter getLocalSensorAdapterFromGlobalApplChannel(int globalApplChannel) {
        // Returns null for an index past the end; negative indices must not be passed.
        if(globalApplChannel < applVirtChannels.size()) {
            return applVirtChannels.get(globalApplChannel).getAdapter();
        }
        return null;
    }

    protected int getLocalSensorChannelFromvirtualSWRChannel(int virtualSWRChannelt) {
        int returner = -1;
        // The last match wins; the result is -1 when no entry carries that virtual channel.
        for(ApplVirtChannel channel : applVirtChannels) {
            if(channel.getVirtualSWRChannel() == virtualSWRChannelt) {
                returner = channel.getLocalSensorChannel();
            }
        }
        return returner;
    }

    private int getvirtualSWRChannelFromLocalSensorChannel(int localSensorChannel) {
        // Returns 0, not -1, when nothing matches; the match ignores which adapter owns the local
        // channel, and the last one wins.
        int returner = 0;

        for(ApplVirtChannel channel : applVirtChannels) {
            if(channel.getLocalSensorChannel() == localSensorChannel) {
                returner = channel.getVirtualSWRChannel();
            }
        }
        return returner;
    }

    protected int getGlobalAppChannelFromVirtualChannel(int virtualChannel) {
        int returner = -1;
        // The last matching index wins, and the result is -1 when no entry has that virtual
        // channel.
        for(int i = 0; i < applVirtChannels.size(); i++) {
            ApplVirtChannel channel = applVirtChannels.get(i);
            if(channel.getVirtualSWRChannel() == virtualChannel) {
                returner = i;
            }
        }
        return returner;
    }

    private Sensor getSensorFromVirtChannelArray(int SWRChannelID) {
        // The virtual channel must exist, otherwise the map yields null and getSensor throws
        // NullPointerException.
        return getVirtSWRChannels2SensorAdapter().get(SWRChannelID).getSensor();
    }


    //returns the size of the channel wrapper
    protected int size() {
        return applVirtChannels.size();
    }

    protected void clear() {
        applVirtChannels.clear();
    }

    protected AbstractSensorAdapter getAdapter4VirtualChannel(int virtualChannel) {
        // Returns null when no entry has that virtual channel.
        return getVirtSWRChannels2SensorAdapter().get(virtualChannel);
    }

    protected AbstractSensorAdapter getAdapter4GlobalChannel(int globalChannel) {
        return getGlobalChannels2SensorAdapter().get(globalChannel);
    }

    // all application virtual channels
    protected ArrayList<ApplVirtChannel> getApplVirtChannels() {
        // The live list is returned, so changes made by callers alter this wrapper directly.
        return applVirtChannels;
    }

    //maps a global application channel to a channel of a sensor adapter
    private class ApplVirtChannel {
        /**
         * Set to the insertion position in addVirtualChannel, which can differ from the entry's
         * current list index after nulls are dropped or other entries are inserted or removed.
         */
        private int applicationGlobalChannel; // 0 ...  up to number of sensor (bluetooth) devices
        private int virtualSWRChannel; // send trough the protocol to switch different software reader channels (bluetooth devices)
        private int localSensorChannel; // is the channel of an underlying Sensor (if it only has 1 channel it is 0)
        private AbstractSensorAdapter adapter;

        private ApplVirtChannel() {

        }

        private ApplVirtChannel(int applicationGlobalChannel, int virtualSWRChannel, int localSensorChannel, AbstractSensorAdapter adapter) {
            this();
            this.applicationGlobalChannel = applicationGlobalChannel;
            this.virtualSWRChannel = virtualSWRChannel;
            this.localSensorChannel = localSensorChannel;
            this.adapter = adapter;
        }

        private int getVirtualSWRChannel() {
            return virtualSWRChannel;
        }

        private int getLocalSensorChannel() {
            return localSensorChannel;
        }

        private AbstractSensorAdapter getAdapter() {
            return adapter;
        }

        public int getApplicationGlobalChannel() {
            return applicationGlobalChannel;
        }

    }
}
