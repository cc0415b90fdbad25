package com.aldelix.measure;

import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * Wraps a jmDNS ServiceInfo and delegates everything except getPropertyString, which reads values
 * straight from the raw TXT record bytes.
 */
public class AldelixServiceInfoImpl extends ServiceInfo {
    /**
     * Caches values found by the raw scan so later lookups can compare them with the wrapped
     * result.
     */
    HashMap<String,String>props = new HashMap<>();
    ServiceInfo mysii;

    public AldelixServiceInfoImpl(ServiceInfo sii){
        mysii = sii;
    }

    //Workarround!!!
    @Override
    public String getPropertyString(String name) {
        byte[] text = mysii.getTextBytes();
        // Decoded with the platform default charset; offsets into the string are also used to
        // index the byte array, so they only line up for single-byte text.
        String textstring = new String(text);

        // Matches the name anywhere in the record, including inside another key or value, and
        // takes the first occurrence.
        int start = textstring.indexOf(name);
        String returnvalue = null;

        if (start != -1) {
            // the value runs from after "name=" up to the next control byte
            int end = start + name.length();
            end++;
            // The length bytes between TXT entries are usually small, so they stop the scan; a
            // negative byte, such as a multi-byte UTF-8 character, stops it as well.
            while (end < text.length && (int) text[end] > 12) {
                end++;
            }
            // Skips one character after the name, assumed to be '='.
            returnvalue = textstring.substring(start + name.length() + 1, end);
            props.put(name, returnvalue);
        } else {
            // The name is not in the current bytes, so the cached earlier value is preferred and
            // any mismatch with the library value is only logged.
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

    @Override
    public void setText(byte[] text) throws IllegalStateException {
        mysii.setText(text);
    }

    @Override
    public void setText(Map<String, ?> props) throws IllegalStateException {
        mysii.setText(props);
    }
}
