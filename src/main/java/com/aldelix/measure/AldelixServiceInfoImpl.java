/*
 * Wraps a jmDNS ServiceInfo and passes every accessor straight to it, except getPropertyString.
 * That method reads the raw TXT record bytes itself and uses the wrapped instance's lookup only
 * when its own parse yields no value. Each parsed value is remembered by name in props. When a
 * later parse no longer finds the name, the remembered value beats the library's answer, and any
 * disagreement between the two is logged as an error.
 */
package com.aldelix.measure;

import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceInfo;

public class AldelixServiceInfoImpl extends ServiceInfo {
    /**
     * Holds the last value parsed from the TXT bytes for each property name. Entries are only
     * added or overwritten, never removed, and a stored null counts the same as a missing name.
     */
    HashMap<String,String>props = new HashMap<>();
    ServiceInfo mysii;

    public AldelixServiceInfoImpl(ServiceInfo sii){
        mysii = sii;
    }

    //Workarround!!!
    @Override
    public String getPropertyString(String name) {
        // TXT data is a run of entries, each a length byte followed by that many bytes of key or
        // key=value text. An empty array skips the loop and goes straight to the cached-value
        // branch.
        byte[] text = mysii.getTextBytes();

        // Walks the TXT entries by their length bytes and takes the first entry whose key is name.
        int start = -1;
        String entry = null;
        // Length bytes are masked with 0xFF so that 128 to 255 stay positive. The step skips the
        // length byte and its entry. The loop stops as soon as start is set, so entry still holds
        // the matching text afterwards.
        for (int i = 0; i < text.length && start == -1; i += (text[i] & 0xFF) + 1) {
            // Clamping keeps a truncated last entry from reading past the array. For example, a
            // length byte of 10 with only 4 bytes left gives a 4-byte entry.
            int end = Math.min(i + 1 + (text[i] & 0xFF), text.length);
            entry = new String(text, i + 1, end - i - 1);
            // Matching on name plus "=" rather than a bare prefix keeps name "a" from hitting an
            // entry "ab=1".
            if (entry.equals(name) || entry.startsWith(name + "=")) {
                start = i + 1;
            }
        }
        String returnvalue = null;

        if (start != -1) {
            // For name "id" and entry "id=7", 4 > 2, so the value is substring(3), which is "7".
            // For a bare entry "id" the lengths are equal.
            if (entry.length() > name.length()) {
                // the value runs from after "name=" to the end of the entry
                returnvalue = entry.substring(name.length() + 1);
            } else {
                // an entry without '=' carries no value of its own
                returnvalue = mysii.getPropertyString(name);
            }
            props.put(name, returnvalue);
        } else {
            // The name is absent from the current bytes, so a value cached by an earlier parse is
            // returned as it is, even if the library now reports something else or null.
            returnvalue = props.get(name);
            String workarroundvalue = mysii.getPropertyString(name);
            if (returnvalue != null){
                if (!returnvalue.equals(workarroundvalue)) {
                    Log.e("AldelixServiceInfoImpl", "Get property \""+name+"\". Returnvalue: "+returnvalue+" or "+workarroundvalue+"?");
                }
            }else {
                //make the workarround
                returnvalue=mysii.getPropertyString(name);
            }
        }

        return returnvalue;
    }

    @Override
    public InetAddress getAddress() {
        return mysii.getAddress();
    }

    @Override
    public String getApplication() {
        return mysii.getApplication();
    }

    @Override
    public String getDomain() {
        return mysii.getDomain();

    }

    @Override
    public String getHostAddress() {
        return mysii.getHostAddress();
    }

    @Override
    public String[] getHostAddresses() {
        return mysii.getHostAddresses();
    }

    @Override
    public Inet4Address getInet4Address() {
        return mysii.getInet4Address();
    }

    @Override
    public Inet4Address[] getInet4Addresses() {
        return mysii.getInet4Addresses();
    }

    @Override
    public Inet6Address getInet6Address() {
        return mysii.getInet6Address();
    }

    @Override
    public Inet6Address[] getInet6Addresses() {
        return mysii.getInet6Addresses();
    }

    @Override
    public InetAddress getInetAddress() {
        return mysii.getInetAddress();
    }

    @Override
    public InetAddress[] getInetAddresses() {
        return mysii.getInetAddresses();
    }

    @Override
    public String getKey() {
        return mysii.getKey();
    }

    @Override
    public String getName() {
        return mysii.getName();
    }

    @Override
    public String getNiceTextString() {
        return mysii.getNiceTextString();
    }

    @Override
    public int getPort() {
        return mysii.getPort();
    }

    @Override
    public int getPriority() {
        return mysii.getPriority();
    }

    @Override
    public byte[] getPropertyBytes(String name) {
        return mysii.getPropertyBytes(name);
    }

    @Override
    public Enumeration<String> getPropertyNames() {
        return mysii.getPropertyNames();
    }

    @Override
    public String getProtocol() {
        return mysii.getProtocol();
    }

    @Override
    public String getQualifiedName() {
        return mysii.getQualifiedName();
    }

    @Override
    public Map<Fields, String> getQualifiedNameMap() {
        return mysii.getQualifiedNameMap();
    }

    @Override
    public String getServer() {
        return mysii.getServer();
    }

    @Override
    public String getSubtype() {
        return mysii.getSubtype();
    }

    @Override
    public byte[] getTextBytes() {
        return mysii.getTextBytes();
    }

    @Override
    public String getTextString() {
        return mysii.getTextString();
    }

    @Override
    public String getType() {
        return mysii.getType();
    }

    @Override
    public String getTypeWithSubtype() {
        return mysii.getTypeWithSubtype();
    }

    @Override
    public String getURL() {
        return mysii.getURL();
    }

    @Override
    public String getURL(String protocol) {
        return mysii.getURL(protocol);
    }

    @Override
    public String[] getURLs() {
        return mysii.getURLs();
    }

    @Override
    public String[] getURLs(String protocol) {
        return mysii.getURLs(protocol);
    }

    @Override
    public int getWeight() {
        return mysii.getWeight();
    }

    @Override
    public boolean hasData() {
        return mysii.hasData();
    }

    @Override
    public boolean isPersistent() {
        return mysii.isPersistent();
    }

    /**
     * Neither setText clears props, so a name parsed earlier keeps returning its cached value from
     * getPropertyString whenever the current bytes lack it.
     */
    @Override
    public void setText(byte[] text) throws IllegalStateException {
        mysii.setText(text);
    }

    @Override
    public void setText(Map<String, ?> props) throws IllegalStateException {
        mysii.setText(props);
    }
}
