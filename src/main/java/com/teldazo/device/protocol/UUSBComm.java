/*
 * Builds hex command strings for a device and parses its 64-byte frames into CBData, CBDataArray
 * and CBSensorInfo objects offered to the inherited dataPool. getCmdPacketStr maps a request
 * number to a packet whose last byte is the getCRC byte sum; case 6 writes the sensor info from
 * getCalibrateInfo in one of three layouts chosen by calibrate type and sensor id, using
 * nameToStr, trueFormToComplement and exchangeOrder. parserDataPacket picks a decoder by the first
 * frame byte and, once checkCRC passes, reads mostly little-endian fields through
 * complementToTrueform, transV, transV_offset and hexasciiToStr, which read back the forms the
 * sending side writes.
 */
package com.teldazo.device.protocol;

import android.content.Context;

import com.teldazo.entity.UConst;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Everything called here but not declared, such as conventHex, bytesToHexString, isValid,
 * checkCRC, getIntervalCMD, getCalibrateInfo and dataPool, comes from UDISComm or above it.
 */
public class UUSBComm extends UDISComm{

    private ArrayList<Integer> soundDataList = new ArrayList<>();

    public UUSBComm(Context context, int deviceType) {
        super(context, deviceType);
    }

    @Override
    protected String getCmdPacketStr(int what) {
        // Stays empty for any what outside 0 to 6, and in case 6 when getCalibrateInfo gives null
        // or a calibrate type other than 0 or 1, so callers then receive "".
        String ret = "";
        switch (what) {
            // The fixed packets end with the getCRC sum of their first two bytes, for example A5 +
            // 02 = A7 in "A502A7".
            case 0:
                ret = "A002A2";
                break;
            case 1:
                ret = "A502A7";
                break;
            case 2:
                String intervalStr = getIntervalCMD();
                // When no interval is set, the default interval code "07" is sent.
                if (intervalStr == null || intervalStr.length() < 1) {
                    intervalStr = "07";
                }
                // The code string is inserted as given, so the default gives "A80307AB".
                ret = "A803" + intervalStr + "AB";
                break;
            case 3:
                ret = "A202A4";
                break;
            case 4:
                ret = "A402A6";
                break;
            case 5:
                ret = "A302A5";
                break;
            case 6:
                // Read once, so every field of the packet comes from the same sensor info.
                CBSensorInfo si = getCalibrateInfo();
                if (si != null && si.getCalibrateType() == 0) {
                    // Sensor id 125 uses the C8 frame, where each value is a 3-byte two's
                    // complement sent low byte first. Other ids use the A6 frame with the
                    // sign-magnitude encoding below.
                    if (si.getId() == 125) {
                        // Layout: one byte each for channel, id and decimal, then offset, low AD,
                        // high AD, low, high, min and max value as three bytes each, the unit as
                        // 20 hex digits (10 bytes), and the checksum. For example an offset of -2
                        // becomes "fffffe" and is sent as "feffff".
                        StringBuffer sb = new StringBuffer("C824");
                        sb.append(conventHex(si.getChannel(), 2));
                        sb.append(conventHex(si.getId(), 2));
                        sb.append(conventHex(si.getDefaultDecimal(), 2));
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultOffset(), 3)));
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultLowAD(), 3)));
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultHighAD(), 3)));
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultLowValue(), 3)));
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultHighValue() , 3)));
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultMinValue() , 3)));
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultMaxValue(), 3)));
                        sb.append(nameToStr(si.getUnit(), 20));
                        // The checksum covers the whole frame built so far, header included.
                        sb.append(getCRC(sb.toString()));
                        ret = sb.toString();
                    }else{
                        // Offset, low AD and high AD are written as two bytes each, the value and
                        // the value shifted right by 8, low byte first; the four values after them
                        // use the three-byte flagged form.
                        StringBuffer sb = new StringBuffer("A63F");
                        sb.append(conventHex(si.getChannel(), 2));
                        sb.append(conventHex(si.getId(), 2));
                        sb.append(conventHex(si.getDefaultDecimal(), 2));
                        sb.append(conventHex(si.getDefaultOffset(), 2));
                        sb.append(conventHex(si.getDefaultOffset() >> 8, 2));
                        sb.append(conventHex(si.getDefaultLowAD(), 2));
                        sb.append(conventHex(si.getDefaultLowAD() >> 8, 2));
                        sb.append(conventHex(si.getDefaultHighAD(), 2));
                        sb.append(conventHex(si.getDefaultHighAD() >> 8, 2));
                        // 最高位为符号位：置1为正数，负数只发送绝对值
                        int value = si.getDefaultLowValue();
                        int valueT;
                        if (value < 0) {
                            // For -5 this gives 0x1000005, whose bit 23 is clear, the form transV
                            // reads back as -5.
                            value = 0x1000000 - value;
                        }else{
                            // Positive values carry bit 23 as the "positive" flag. For example,
                            // 100 becomes 0x800064 and is sent low byte first as 64 00 80.
                            value += 0x800000;
                        }
                        valueT = value;
                        sb.append(conventHex(valueT, 2));
                        sb.append(conventHex(valueT >> 8, 2));
                        sb.append(conventHex(valueT >> 16, 2));

                        valueT = value = si.getDefaultHighValue();
                        if (valueT < 0) {
                            valueT = 0x1000000 - valueT;
                        }else{
                            valueT += 0x800000;
                        }
                        sb.append(conventHex(valueT, 2));
                        sb.append(conventHex(valueT >> 8, 2));
                        sb.append(conventHex(valueT >> 16, 2));

                        value = si.getDefaultMinValue();
                        if (value < 0) {
                            valueT = 0x1000000 - value;
                        }else{
                            valueT = value + 0x800000;
                        }
                        sb.append(conventHex(valueT, 2));
                        sb.append(conventHex(valueT >> 8, 2));
                        sb.append(conventHex(valueT >> 16, 2));

                        value = si.getDefaultMaxValue();
                        if (value < 0) {
                            valueT = 0x1000000 - value;
                        }else{
                            valueT = value + 0x800000;
                        }
                        sb.append(conventHex(valueT, 2));
                        sb.append(conventHex(valueT >> 8, 2));
                        sb.append(conventHex(valueT >> 16, 2));

                        // mvStr replaces the name only for ids that UConst.isShowmVSensor accepts
                        // and when it is not empty; either text is padded to 60 hex digits, 30
                        // bytes.
                        final String mvStr = si.getmVStr();
                        if (UConst.isShowmVSensor(si.getId()) && !mvStr.equals("")) {
                            sb.append(nameToStr(si.getmVStr(), 60));
                        } else {
                            sb.append(nameToStr(si.getName(), 60));
                        }
                        // 20 hex digits leave room for a 10-byte unit.
                        sb.append(nameToStr(si.getUnit(), 20));
                        sb.append(getCRC(sb.toString()));
                        ret = sb.toString();
                    }

                }else if (si != null && si.getCalibrateType() == 1) {
                    // Carries only channel and offset. For id 125 the offset is a 3-byte two's
                    // complement, low byte first; for other ids it is two bytes with bit 15 as the
                    // negative flag, the form transV_offset reads back.
                    StringBuffer sb = new StringBuffer("A705");
                    sb.append(conventHex(si.getChannel(), 2));
                    if (si.getId() == 125) {
                        sb.append(exchangeOrder(trueFormToComplement(si.getDefaultOffset(), 3)));
                        sb.append(getCRC(sb.toString()));
                    }else{
                        if (si.getDefaultOffset() < 0) {
                            int value = si.getDefaultOffset();
                            value = Math.abs(value);
                            // For -3 the magnitude 3 plus 0x8000 gives 0x8003, sent as 03 then 80.
                            value = (value & 0x4FFFF) + 0x8000;
                            sb.append(conventHex(value & 0xFF, 2));
                            sb.append(conventHex(value >> 8, 2));
                        }else{
                            // Positive offsets go out unflagged, low byte then high byte.
                            sb.append(conventHex(si.getDefaultOffset() & 0xFF, 2));
                            sb.append(conventHex(si.getDefaultOffset() >> 8, 2));
                        }
                        sb.append(getCRC(sb.toString()));
                    }

                    ret = sb.toString();
                }
                break;
        }

        return ret;
    }

    private String getCRC(String hexStr) {
        int sum = 0;
        int hexLen = hexStr.length();
        // The checksum is the plain sum of all hex byte pairs, and an odd trailing digit is
        // ignored. For example, "A002" sums to 0xA0 + 0x02 = 0xA2, giving the fixed packet
        // "A002A2".
        for (int i = 0; i < hexLen / 2; i++) {
            String tmp = hexStr.substring(i * 2, i * 2 + 2);
            sum = sum + Integer.parseInt(tmp,16);
        }
        return conventHex(sum, 2);
    }

    /**
     * The name is encoded as GBK, hex encoded, then right-padded with 'F' to dataBit hex digits,
     * so 60 means 30 bytes. A longer name is returned at full length. If isValid rejects the name,
     * only an empty string is padded and anything else is returned unchanged.
     */
    private String nameToStr(String name, int dataBit) {
        if (isValid(name)) {
            byte[] vbytes = null;
            try {
                // If GBK is not supported the stack trace is printed and name keeps its original
                // text, which is then padded as if it were hex.
                vbytes = name.getBytes("GBK");
                name = bytesToHexString(vbytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // For example "AB" becomes "4142" in GBK hex and, with dataBit 20, is padded to
            // "4142FFFFFFFFFFFFFFFF".
            if (name.length() < dataBit) {
                for (int i = name.length(); i < dataBit; i++) {
                    name = name + "F";
                }
            }
        }else{
            if (name.equals("")) {
                for (int i = 0; i < dataBit; i++) {
                    name = name + "F";
                }
            }
        }

        return name;
    }

    /**
     * Fewer than four characters throws StringIndexOutOfBoundsException, and digits beyond six
     * stay in the first group, so "1234567" gives "5673412".
     */
    public String exchangeOrder(String str) {
        // This expects a six-digit hex string and swaps it to least significant byte first. For
        // example, "123456" becomes "563412".
        return str.substring(4) + str.substring(2, 4) + str.substring(0, 2);
    }



    /**
     * String.format gives lowercase digits, so 100 with len 3 gives "000064" and -2 gives
     * "fffffe". For a len other than 2 or 3 negatives are not wrapped and print as eight digits.
     */
    private String trueFormToComplement(int val, int len) {
        // Negative values are wrapped into len bytes, so -1 with len 3 becomes "ffffff".
        // The result is zero-padded to len * 2 hex digits.
        if (val < 0) {
            if (len == 2) {
                val = val + 0x10000;
            }else if (len == 3) {
                val = val + 0x1000000;
            }
        }
        return String.format("%0" + (len * 2) + "x", val);
    }

    @Override
    public void parserDataPacket(byte[] bytes, String deviceID, int cacheCount) {
        // Only 64-byte frames are parsed. A frame whose first byte is 0 carries nothing and is
        // dropped.
        if (bytes == null || bytes.length != 64) {
            return;
        }

        if ((bytes[0] & 0xFF) == 0) return;


        // A B2 frame becomes one CBDataArray of eight CBData, one per channel; frames failing
        // checkCRC or with an unknown first byte are dropped without notice.
        if ((bytes[0] & 0xFF) == 0xB2 && (checkCRC(bytes, false))) {

            // Frame bytes 58 to 61 hold the sample index, least significant byte first, shared by
            // all eight channels of this frame.
            int dataIndex = ((bytes[61] & 0xFF) << 24) + ((bytes[60] & 0xFF) << 16) + ((bytes[59] & 0xFF) << 8) + (bytes[58] & 0xFF);
            CBData[] data = new CBData[8];

            for (int i = 1; i <= 8; i++) {
                // Eight channels of 7 bytes each start at byte 2. Channel 8 ends at byte 57, just
                // before the index bytes.
                int indexOfPacket = (i - 1) * 7 + 2;
                // Byte +0 of each 7-byte block is the id that decides how the remaining six bytes
                // are read.
                int id = bytes[indexOfPacket] & 0xFF;

                CBData mData = new CBData();
                mData.setDeviceID(deviceID);
                mData.setCurrentIndex(dataIndex);

                // A channel with id 0 is still stored, but with only device ID and index set.
                if (id == 0) {
                } else {
                    if (id == 0x61 || id == 0x60) {
                        // Byte +1 equal to 1 sets bUpSide; any other value clears it.
                        mData.setbUpSide(((bytes[indexOfPacket + 1] & 0xFF) == 1) ? true : false);
                        mData.setId(id);
                        mData.setChannel(i);
                        // Ids 0x61 and 0x60 carry a direction flag in byte +1, then a 32-bit
                        // value, low byte first, in bytes +2 to +5.
                        mData.addAdValue(((bytes[indexOfPacket + 5] & 0xFF) << 24) + ((bytes[indexOfPacket + 4] & 0xFF) << 16) + ((bytes[indexOfPacket + 3] & 0xFF) << 8) + (bytes[indexOfPacket + 2] & 0xFF));
                    }else if (id == 0x72) {
                        // Id 0x72 has no flag byte, so its 32-bit value sits one byte earlier, in
                        // bytes +1 to +4, low byte first.
                        mData.setId(id);
                        mData.setChannel(i);
                        mData.setbUpSide(false);
                        mData.addAdValue(((bytes[indexOfPacket + 4] & 0xFF) << 24) + ((bytes[indexOfPacket + 3] & 0xFF) << 16) + ((bytes[indexOfPacket + 2] & 0xFF) << 8) + (bytes[indexOfPacket + 1] & 0xFF));
                    } else if (id == 0x71) {
                        mData.setId(id);
                        mData.setChannel(i);
                        mData.setbUpSide(false);
                        /** 负数 **/
                        if ((bytes[indexOfPacket + 2] & 0xFF) >= 128) {
                            // For id 0x71, bit 7 of byte +2 is the sign. The 15-bit integer part
                            // is scaled by 100 and byte +3 is added as the fraction. For example,
                            // bytes 10 81 05 give ((1 << 8) + 16) * 100 + 5 = 27205, negated.
                            int value = ((((bytes[indexOfPacket + 2] & 0xFF) - 128) << 8) + (bytes[indexOfPacket + 1] & 0xFF)) * 100;
                            value = (value + (bytes[indexOfPacket + 3] & 0xFF)) * (-1);
                            mData.addAdValue(value);
                        } else {
                            // For example bytes 10 01 05 give ((1 << 8) + 16) * 100 + 5 = 27205.
                            int ret = ((((bytes[indexOfPacket + 2] & 0xFF)) << 8) + (bytes[indexOfPacket + 1] & 0xFF)) * 100;
                            ret = ret + (bytes[indexOfPacket + 3] & 0xFF);
                            mData.addAdValue(ret);
                        }
                    } else {
                        mData.setId(id);
                        mData.setChannel(i);
                        //  id 0x7D 为3字节补码值
                        if (id == 0x7D) {
                            // This is a 3-byte little-endian two's complement value in bytes +1 to
                            // +3.
                            int value = (((bytes[indexOfPacket + 3] & 0xFF) << 16) + ((bytes[indexOfPacket + 2] & 0xFF) << 8) + (bytes[indexOfPacket + 1] & 0xFF));
                            value = complementToTrueform(value,  3);
                            mData.addAdValue(value);
                        } else { // 读取其它信息
                            // Other ids carry three 16-bit unsigned values, low byte first, in
                            // bytes +1 to +6.
                            for (int j = 0; j <= 2; j++) {
                                // For example bytes 34 12 at +1 and +2 give 0x1234 as the first
                                // value.
                                mData.addAdValue((((bytes[indexOfPacket + j * 2 + 2] & 0xFF) << 8) + (bytes[indexOfPacket + j * 2 + 1] & 0xFF)));
                            }
                        }
                        mData.setbUpSide(false);
                    }

                }
                // Every slot is filled, including id-0 channels, so the array always holds eight
                // entries.
                data[i - 1] = mData;
            }


            final CBDataArray dataArray = new CBDataArray(data);
            dataPool.offer(dataArray);
        } else if ((bytes[0] & 0xFF) == 0xDC) {
            if (checkCRC(bytes, false)) {
                // versionCode is used as the sample count, versionType as the channel and idxIndex
                // as the id of every sample.
                int versionCode = bytes[2] & 0xFF;
                int versionType = bytes[3] & 0xFF;
                int idxIndex = bytes[4] & 0xFF;

                // The frame index is read low byte first from bytes 45 to 48.
                int dataIndex = ((bytes[48] & 0xFF) << 24) + ((bytes[47] & 0xFF) << 16) + ((bytes[46] & 0xFF) << 8) + (bytes[45] & 0xFF);
                // A count of 0 still offers an empty CBDataArray, and a count of 15 or more
                // reaches byte 64 and throws ArrayIndexOutOfBoundsException.
                CBData[] datas = new CBData[versionCode];
                // Byte 2 gives the sample count, each sample being 4 bytes from byte 5. A count of
                // 10 or less keeps samples clear of the index bytes 45 to 48.
                for (int i = 0; i < versionCode; i++) {
                    CBData data = new CBData();
                    data.setDeviceID(deviceID);
                    data.setId(idxIndex);
                    data.setChannel(versionType);
                    data.setbUpSide(false);
                    // The sample number is count * frame index + i, so consecutive frames yield
                    // consecutive sample numbers.
                    data.setCurrentIndex(versionCode * dataIndex + i);

                    // Unlike the other fields, each sample is read most significant byte first,
                    // bytes 5 to 8 for the first one.
                    data.addAdValue((((bytes[5 + i * 4] & 0xFF) << 24) + ((bytes[6 + i * 4] & 0xFF) << 16) + ((bytes[7 + i * 4] & 0xFF) << 8) + (bytes[8 + i * 4] & 0xFF)));
                    datas[i] = data;
                }

                final CBDataArray dataArray = new CBDataArray(datas);
                dataPool.offer(dataArray);
            }

        } else if ((bytes[0] & 0xFF) == 0xB5) {   //  查询通道校准信息
            if (checkCRC(bytes, false)) {
                // An id of 0 still produces a CBSensorInfo, only without name, unit or parameters.
                int id = bytes[3] & 0xFF;
                CBSensorInfo sensorInfo = new CBSensorInfo();
                sensorInfo.setDeviceID(deviceID);
                sensorInfo.setChannel(bytes[2] & 0xFF);
                sensorInfo.setId(id);
                sensorInfo.setCalLen(2);
                if (id != 0) {
                    // Name is taken from bytes 23 to 52 and unit from bytes 53 to 62, inclusive.
                    // Each byte becomes one char and 0xFF padding is dropped.
                    sensorInfo.setName(hexasciiToStr(bytes, 23, 52));
                    sensorInfo.setUnit(hexasciiToStr(bytes, 53, 62));
                    CBSensorParamInfo paramInfo = new CBSensorParamInfo();
                    paramInfo.setDecimal(bytes[4] & 0xFF);
                    // The offset is 16 bits, low byte first, with bit 15 as the negative flag.
                    paramInfo.setOffset(transV_offset(((bytes[6] & 0xFF) << 8) + (bytes[5] & 0xFF)));
                    // Low and high AD are plain unsigned 16-bit values, low byte first.
                    paramInfo.setLowAD(((bytes[8] & 0xFF) << 8) + (bytes[7] & 0xFF));
                    paramInfo.setHighAD(((bytes[10] & 0xFF) << 8) + (bytes[9] & 0xFF));
                    //  数值转换
                    paramInfo.setLowValue(transV(((bytes[13] & 0xFF) << 16) + ((bytes[12] & 0xFF) << 8) + (bytes[11] & 0xFF)));
                    paramInfo.setHighValue(transV(((bytes[16] & 0xFF) << 16) + ((bytes[15] & 0xFF) << 8) + (bytes[14] & 0xFF)));
                    paramInfo.setMinValue(transV(((bytes[19] & 0xFF) << 16) + ((bytes[18] & 0xFF) << 8) + (bytes[17] & 0xFF)));
                    paramInfo.setMaxValue(transV(((bytes[22] & 0xFF) << 16) + ((bytes[21] & 0xFF) << 8) + (bytes[20] & 0xFF)));
                    sensorInfo.addParamInfo(paramInfo);
                }

                dataPool.offer(sensorInfo);
            }
        }else if ((bytes[0] & 0xFF) == 0xD6) {
            if (checkCRC(bytes, false)) {
                // Unlike B5 and D9, an id of 0 offers nothing at all.
                int id = bytes[3] & 0xFF;
                if (id > 0) {
                    int channel = bytes[2] & 0xFF;
                    // The top bit of byte 4 picks 3 or 4 calibration points. The loop reads calLen
                    // - 1 blocks of 14 bytes from byte 5, so at most bytes 5 to 46 are read.
                    int calLen = (((bytes[4] & 0xFF) & 0x80) >> 7) + 3;
                    CBSensorInfo sensorInfo = new CBSensorInfo();
                    sensorInfo.setId(id);
                    sensorInfo.setDeviceID(deviceID);
                    sensorInfo.setChannel(channel);
                    sensorInfo.setCalLen(calLen);
                    // For example byte 4 = 0x85 gives calLen 4 and three blocks, i = 0 to 2.
                    for (int i = 0; i <= calLen - 2; i++) {
                        //  偏移和参考点
                        CBSensorParamInfo paramInfo = new CBSensorParamInfo();
                        // Here offset is read as plain unsigned 16 bits and the four values as
                        // 2-byte two's complement, unlike the 24-bit forms of B5 and D9.
                        paramInfo.setOffset(((bytes[6 + i * 14] & 0xFF) << 8) + (bytes[5 + i * 14] & 0xFF));
                        paramInfo.setLowAD(((bytes[8 + i * 14] & 0xFF) << 8) + (bytes[7 + i * 14] & 0xFF));
                        paramInfo.setHighAD(((bytes[10 + i * 14] & 0xFF) << 8) + (bytes[9 + i * 14] & 0xFF));
                        //  数值转换
                        paramInfo.setLowValue(complementToTrueform(((bytes[12 + i * 14] & 0xFF) << 8) + (bytes[11 + i * 14] & 0xFF), 2));
                        paramInfo.setHighValue(complementToTrueform(((bytes[14 + i * 14] & 0xFF) << 8) + (bytes[13 + i * 14] & 0xFF), 2));
                        paramInfo.setMinValue(complementToTrueform(((bytes[16 + i * 14] & 0xFF) << 8) + (bytes[15 + i * 14] & 0xFF), 2));
                        paramInfo.setMaxValue(complementToTrueform(((bytes[18 + i * 14] & 0xFF) << 8) + (bytes[17 + i * 14] & 0xFF), 2));
                        sensorInfo.addParamInfo(paramInfo);
                    }

                    // Only the low seven bits hold decimals, since bit 7 already chose calLen
                    // above.
                    final int decimal = bytes[4] & 0xFF & 0x7F;
                    // The low seven bits of byte 4 pack two decimal settings in base 5. For
                    // example, 37 gives 37 - 25 = 12, then 12 / 5 = 2 for index 1 and 12 - 10 = 2
                    // for index 0.
                    int decimalIndex0 = decimal - decimal / 25 * 25;
                    int decimalIndex1 = decimalIndex0 / 5;
                    int decimalIndex2 = (decimalIndex0 - decimalIndex1 * 5) % 5;

                    sensorInfo.setDecimalByIndex(0, decimalIndex2);
                    sensorInfo.setDecimalByIndex(1, decimalIndex1);

                    dataPool.offer(sensorInfo);
                }
            }

        }else if ((bytes[0] & 0xFF) == 0xD9) {
            if (checkCRC(bytes, false)) {
                // Like B5 but with seven 3-byte fields and no name or unit; an id of 0 still
                // offers an empty CBSensorInfo.
                int id = bytes[3] & 0xFF;
                CBSensorInfo sensorInfo = new CBSensorInfo();
                sensorInfo.setDeviceID(deviceID);
                sensorInfo.setChannel(bytes[2] & 0xFF);
                sensorInfo.setId(id);
                sensorInfo.setCalLen(2);
                if (sensorInfo.getId() != 0) {
                    CBSensorParamInfo paramInfo = new CBSensorParamInfo();
                    paramInfo.setDecimal(bytes[4] & 0xFF);
                    // The last field, max value, ends at byte 25.
                    for (int i = 0; i <= 6; i++) {
                        // Seven 3-byte two's complement fields start at byte 5, in the order
                        // offset, lowAD, highAD, lowValue, highValue, min, max.
                        int value = complementToTrueform(((bytes[7 + i * 3] & 0xFF) << 16) + ((bytes[6 + i * 3] & 0xFF) << 8) + (bytes[5 + i * 3] & 0xFF), 3);
                        switch (i) {
                        case 0:
                            paramInfo.setOffset(value);
                            break;
                        case 1:
                            paramInfo.setLowAD(value);
                            break;
                        case 2:
                            paramInfo.setHighAD(value);
                            break;
                        case 3:
                            paramInfo.setLowValue(value);
                            break;
                        case 4:
                            paramInfo.setHighValue(value);
                            break;
                        case 5:
                            paramInfo.setMinValue(value);
                            break;
                        case 6:
                            paramInfo.setMaxValue(value);
                            break;
                        }
                    }

                    sensorInfo.addParamInfo(paramInfo);
                }
                dataPool.offer(sensorInfo);

            }
        }else if ((bytes[0] & 0xFF) == 0xB3) {
            if (checkCRC(bytes, false)) {
                CBData[] datas = new CBData[8];
                // Byte 1 equal to 0x20 means eight 3-byte signed values, bytes 2 to 25. Otherwise
                // there are eight 16-bit unsigned values, bytes 2 to 17.
                if((bytes[1] & 0xFF) == 0x20){
                    for (int i = 1; i <= 8; i++) {
                        CBData mData = new CBData();
                        mData.setDeviceID(deviceID);
                        mData.setChannel(i);
                        int pos = (i - 1) * 3 + 2;
                        // For example bytes FE FF FF give 0xFFFFFE, which is -2.
                        int wetvalue = ((bytes[pos + 2] & 0xFF) << 16) + ((bytes[pos + 1] & 0xFF) << 8) + (bytes[pos ] & 0xFF);
                        wetvalue = complementToTrueform(wetvalue, 3);
                        mData.addAdValue(wetvalue);
                        datas[i - 1] = mData;
                    }
                }
                else{
                    for (int i = 1; i <= 8; i++) {
                        CBData mData = new CBData();
                        mData.setDeviceID(deviceID);
                        mData.setChannel(i);
                        int pos = (i - 1) * 2 + 2;
                        // For example bytes 10 27 give 0x2710, which is 10000.
                        mData.addAdValue(((bytes[pos + 1] & 0xFF) << 8) + (bytes[pos] & 0xFF));
                        datas[i - 1] = mData;
                    }
                }
                // B3 and F6 frames pass 2 as the second CBDataArray argument and set no index, id
                // or bUpSide.
                final CBDataArray dataArray = new CBDataArray(datas, 2);
                dataPool.offer(dataArray);
            }
        }else if ((bytes[0] & 0xFF) == 0xF6) {
            if (checkCRC(bytes, false)) {
                CBData[] datas = new CBData[8];
                // The eight channels take bytes 2 to 49.
                for (int i = 1; i <= datas.length; i++) {
                    CBData mData = new CBData();
                    mData.setDeviceID(deviceID);
                    mData.setChannel(i);

                    for (int j = 0; j < 3; j++) {
                        // Eight channels of three 16-bit little-endian values each, so each
                        // channel takes 6 bytes from byte 2.
                        int pos = (i - 1) * 6 + 2 + j * 2;
                        mData.addAdValue(((bytes[pos + 1] & 0xFF) << 8) + (bytes[pos] & 0xFF));
                    }

                    datas[i - 1] = mData;
                }
                final CBDataArray dataArray = new CBDataArray(datas, 2);
                dataPool.offer(dataArray);
            }
        }
    }

    /**
     * Each byte is taken as one char by its value, not decoded as GBK like the outgoing names, and
     * end is inclusive, so 23 to 52 covers 30 bytes.
     */
    private String hexasciiToStr(byte[] bytes, int start, int end) {
        StringBuffer sb = new StringBuffer();
        for (int i = start; i <= end; i++) {
            // 0xFF bytes are padding and are skipped.
            if ((bytes[i] & 0xFF) != 0xFF) {
                sb.append((char) (bytes[i] & 0xFF));
            }
        }

        return sb.toString();
    }

    /**
     * Reverses trueFormToComplement for len 2 and 3.
     */
    private int complementToTrueform(int value, int len) {

        if (len == 2) {
            // Two's complement sign extension for 2- or 3-byte fields. For example, 0xFFFF with
            // len 2 gives -1 and 0xFFFFFE with len 3 gives -2. Any other len returns the value
            // unchanged.
            if (value < 0x8000) {
                return value;
            }else{
                value = value - 0x10000;
                return value;
            }
        }else if (len == 3){
            if (value < 0x800000) {
                return value;
            }else{
                value = value - 0x1000000;
                return value;
            }
        }

        return value;
    }



    /**
     * 24位符号值转换，最高位为1时为正数
     */
    public int transV(int value) {
        // This is sign-magnitude with an inverted sign bit: a set bit 23 means positive. For
        // example, 0x800005 gives 5 and 0x000005 gives -5. It is the inverse of the encoding in
        // getCmdPacketStr case 6.
        if ((0x800000 & value) > 0) {
            // The mask drops the flag bit and keeps the 23-bit magnitude.
            return value & 0x7FFFFF;
        }else{
            return (value & 0x7FFFFF) * -1;
        }
    }


    /**
     * Reverses the two-byte offset form of the A705 packet for ids other than 125.
     */
    public int transV_offset(int paramID) {
        // Bit 15 set means negative here, the opposite of transV. For example, 0x8003 gives -3 and
        // 0x0003 gives 3.
        if ((paramID & 0x8000) == 0x8000) {
            return (paramID & 0x7FFF) * -1;
        }else{
            return (paramID & 0x7FFF);
        }
    }

}
