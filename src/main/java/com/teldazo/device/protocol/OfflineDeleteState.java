/*
 * Carries one flag, read through isAllExp, under the DATA_TYPE_DELETE_OFFLINE_STATE tag. The
 * public clone returns a full copy, because every field is primitive.
 */
package com.teldazo.device.protocol;

/**
 * 收到删除离线实验状态
 */

public class OfflineDeleteState extends AbstractSensor implements Cloneable {
    private boolean isAllExp = false;

    public OfflineDeleteState(boolean isAllExp){
        super(DATA_TYPE_DELETE_OFFLINE_STATE);
        this.isAllExp = isAllExp;
    }

    public boolean isAllExp() {
        return isAllExp;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
