// Stand-in for Android's network service discovery daemon (the system service behind
// NsdManager), which does not run under Robolectric: a service the app registers is announced by
// JmDNS on 127.0.0.1 under its name, type, port and attributes, as the daemon announces it on the
// Wi-Fi network, so DataSharingServer finds it the way it finds another device. Unregistering the
// service withdraws the announcement. Used through @Config(shadows = ShadowNsdJmDNS.class).
package com.aldelix.datasharing.Network;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

@Implements(NsdManager.class)
public class ShadowNsdJmDNS extends ShadowNsdManager {
    private static final Map<NsdManager.RegistrationListener, JmDNS> announced = new ConcurrentHashMap<>();

    @Implementation
    protected void registerService(NsdServiceInfo serviceInfo, int protocolType, NsdManager.RegistrationListener listener) {
        super.registerService(serviceInfo, protocolType, listener);
        // Attribute values become UTF-8 strings for JmDNS, so bytes that are not valid UTF-8 are
        // altered, while NsdManager announces the raw bytes.
        Map<String, String> properties = new HashMap<>();
        for (Map.Entry<String, byte[]> attribute : serviceInfo.getAttributes().entrySet())
            properties.put(attribute.getKey(), new String(attribute.getValue(), StandardCharsets.UTF_8));
        try {
            JmDNS jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), serviceInfo.getServiceName());
            jmdns.registerService(ServiceInfo.create(serviceInfo.getServiceType() + "local.",
                    serviceInfo.getServiceName(), serviceInfo.getPort(), 0, 0, properties));
            announced.put(listener, jmdns);
        } catch (IOException e) {
            // A failure here throws, while NsdManager reports a failed registration through the
            // listener's onRegistrationFailed.
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        super.unregisterService(listener);
        JmDNS jmdns = announced.remove(listener);
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
