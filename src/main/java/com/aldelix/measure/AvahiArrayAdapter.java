/*
 * Holds discovered jmDNS services as a list in which add and update keep one entry per qualified
 * name: add ignores a name already present, and update replaces the entry with that name or
 * appends it. getItem wraps the stored ServiceInfo in a new AldelixServiceInfoImpl on each call,
 * and the Context argument is not kept.
 */
package com.aldelix.measure;

import android.content.Context;

import java.util.ArrayList;

import javax.jmdns.ServiceInfo;

public class AvahiArrayAdapter extends ArrayList<ServiceInfo> {

    private void print(ServiceInfo s) {
        System.out.println(s.getQualifiedName() + " at position: " + this.getPosition(s) + " with sensor: " +  s.getPropertyString("sensor") + " locked: " + s.getPropertyString("locked"));
    }

    public AvahiArrayAdapter(Context context) {
        super();
    }

    @Override
    public boolean add(ServiceInfo s) {
        if (getPosition(s) == -1) {
            return super.add(s);
        }
        return false;
    }

    public void update(ServiceInfo s) {
        int pos = getPosition(s);
        if (pos != -1) {
            this.set(pos, s);
        } else {
            this.add(s);
        }
    }

    public int getCount() {
        return super.size();
    }

    public AldelixServiceInfoImpl getItem(int pos) {
        return new AldelixServiceInfoImpl(super.get(pos));
    }

    /**
     * Linear search by qualified name, returning the first match or -1.
     */
    public int getPosition(ServiceInfo s) {
        for (int i = 0; i < super.size(); i++) {
            if (s.getQualifiedName().equals(super.get(i).getQualifiedName())) {
                return i;
            }
        }
        return -1;
    }
}
