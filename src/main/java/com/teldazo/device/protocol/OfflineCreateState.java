/*
 * Carries a single boolean create result under the DATA_TYPE_CREATE_OFFLINE_STATE tag. The public
 * clone returns a full copy, because every field is primitive.
 */
package com.teldazo.device.protocol;

public class OfflineCreateState extends AbstractSensor implements Cloneable {
    private boolean createState = false;

    public OfflineCreateState(boolean createState){
        super(DATA_TYPE_CREATE_OFFLINE_STATE);
        this.createState = createState;
    }

    public boolean getCreateState(){
        return createState;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
