/*
 * Wraps an array of CBData so a batch of readings can be passed as one AbstractSensor payload. It
 * overrides getDatas to return that array.
 */
package com.teldazo.device.protocol;

public class CBDataArray extends AbstractSensor {
    private static final long serialVersionUID = 7906074294814448603L;
    private CBData[] datas = null;

    public CBDataArray(CBData[] _datas) {
        super(DATA_TYPE_CBDATA);
        datas = _datas;
    }

    /**
     * This constructor lets the same wrapper carry a tag other than DATA_TYPE_CBDATA.
     */
    public CBDataArray(CBData[] _datas, int dataType) {
        super(dataType);
        datas = _datas;
    }

    public CBData[] getDatas() {
        return datas;
    }

    public void setDatas(CBData[] _datas) {
        datas = _datas;
    }

}
