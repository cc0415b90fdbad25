/*
 * Pairs an int event code with an untyped payload so both can be handed to a listener as one
 * value. A receiver must know from the event code which type to cast getObj to.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;

/**
 * 事件监听参数
 */

public class ObserverParam implements Serializable {
    private static final long serialVersionUID = 1889276588299741949L;
    private int observerEvent = 0;
    private Object obj = null;

    public ObserverParam(int observerEvent, Object obj) {
        this.observerEvent = observerEvent;
        this.obj = obj;
    }

    public int getObserverEvent() {
        return observerEvent;
    }

    public Object getObj() {
        return obj;
    }

}
