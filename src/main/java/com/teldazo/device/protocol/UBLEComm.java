/*
 * Translates between app-level requests and a BLE device's byte protocol. getCmdPacketStr turns a
 * numeric command type into a hex string, filling in fields from commandInfo or the calibration
 * info where needed. parserDataPacket takes reply bytes, optionally reassembles fragments through
 * commandStitching, then dispatches on the first two bytes and offers the decoded objects to
 * dataPool. Sample frames go through processB2Data, which splits them into CBData values with
 * running sample indices. commandMap, checkIndexMap and offlineDataNumMap are all keyed by BLE
 * address and carry state from one call to the next.
 */
package com.teldazo.device.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UBLEComm extends UDISComm{

	/**
	 * Per-address reassembly state used by commandStitching: the pending byte buffer and the last
	 * accepted frame.
	 */
	private HashMap<String, CommandStitchingInfo> commandMap = null;
	/**
	 * Per-address samples-per-packet for offline (0xD3) frames. An A0 "finished" reply stores -1,
	 * and the first D3 frame then replaces it with its own sample count.
	 */
	private HashMap<String, Integer> offlineDataNumMap = null;
	
	/**
	 * commandList and lengthList are parallel arrays. Stitching accepts a frame start where byte i
	 * equals commandList[j] and byte i+1 equals lengthList[j], with 0xFF in lengthList meaning any
	 * length. 0xDA appears twice, once with length 0x03 and once with 0x02.
	 */
	private int[] commandList = {0xBD,0xB2,0xB3,0xB5,0xDA,0xD2,0xD3,0xA0,0xD4,0xD5,0xDE,0xDF,0xF8,0xD6,0xDA,0xDB,0xF0,0xFC,0xFD,0xD1,0xD9};
	private int[] lengthList = {0xFF,0xFF,0xFF,0xFF,0x03,0x0D,0xFF,0xFF,0x0C,0x06,0x02,0x02,0x07,0xFF,0x02,0x04,0x09,0x1E,0x03,0x0C,0x08};
	
	/**
	 * Read and updated only by commandStitching. A missing entry counts as 0, and command type 3
	 * clears the whole map.
	 */
	private HashMap<String, Integer> checkIndexMap = null;// the last packet number of each device
	public UBLEComm(Context context, int connectType) {
		super(context, connectType);
		commandMap = new HashMap<String, CommandStitchingInfo>();
		checkIndexMap = new HashMap<String, Integer>();
		offlineDataNumMap = new HashMap<String, Integer>();
	}

	/**
	 * Each returned string is an opcode byte, then a length byte counting the whole packet
	 * including both header bytes. For example, "A803"+"07" is three bytes, and "E807" is followed
	 * by five more bytes. Types with no case return the empty string.
	 */
	@Override
	protected String getCmdPacketStr(int cmdType) {
		String res="";
		String sTime="";
		int calType;
		switch (cmdType) {
		case 1:
			res = "A502";
			return res;
		// Clearing the map makes commandStitching treat the next sample frame from every device as
		// the first one in a sequence.
		case 3:// 重置数据包序号校验
			checkIndexMap.clear();
			return "A20901020304050607";
		case 4:// 获取校准信息
			return "A402";
		case 5:
			return "A30901020304050607";
		case 2:
			sTime = getIntervalCMD();
			// The interval byte falls back to "07" when getIntervalCMD gives null or an empty
			// string.
			res = "A803"+(sTime!=null&&sTime.length()>0?sTime:"07");
			return res;
		case 10:
			return "AD02";
		case 14:// 获取离线实验状态
			return "C202";
		case 15:// 设置离线实验的起始时间
			res = "C303" + conventHex( commandInfo.getOfflineExpIndex(), 2);
			return res;
		case 23: // 删除指定序号的离线定时实验设置
			res = "CE03" + conventHex(commandInfo.getDeleteOfflineExpIndex(), 2);
			return res;
		case 12://打开或关闭离线实验控制开关
			res = "CA0C" + commandInfo.getDefaultOfflineCmdSuffix();
			return res;
		case 13:
			res = "CA0C" + commandInfo.getTimingCmdSuffix();
			return res;
		
		case 16://获取离线实验的当前时间
			return "A102";
		case 11:
			sTime = commandInfo.getWriteTime();
			res = "AE08" +sTime;
			return res;
		case 17: //发送指定的蓝牙标识进行查找操作
			String address  = commandInfo.getSearchBleAddress().replace(":", "");
			sTime = address;
			res = "AA08" +sTime;
			return res;
		case 18: //停止搜索蓝牙通知
			res = "AB02" ;
			return res;
		case 24: //获取离线实验
			return "CF02";
		case 19: //获取默认离线实验信息
			return "AF02";
		case 6:
			// Calibration type 0 and type 2 share the 23-byte layout built by demarcate and differ
			// only in opcode. Type 1 sends just the channel and a 16-bit offset. Any other type
			// returns the empty string.
			calType = getCalibrateInfo().getCalibrateType();
			if(calType==0){
				return demarcate("A617");//8通道
			}else if(calType == 2){
				return demarcate("A917");//pt100
			}if(calType == 1){
				StringBuffer sBuffer = new StringBuffer();
				CBSensorInfo sensorInfo = getCalibrateInfo();
				sBuffer.append("A705");
				sBuffer.append(conventHex(sensorInfo.getChannel(), 2));
				if(sensorInfo.getDefaultOffset()<0){
					// A negative offset is sent as its magnitude with bit 15 set, low byte first.
					// For -5 that gives 5+0x8000=0x8005, sent as "05" then "80". transV_offset
					// decodes this form for every channel except 152.
					int os = (Math.abs(sensorInfo.getDefaultOffset())&0x4FFFF)+0x8000;
					sBuffer.append(conventHex(os&0xff,2));
					sBuffer.append(conventHex(os>>8,2));
				}else{
					sBuffer.append(conventHex((sensorInfo.getDefaultOffset()&0xff),2));
					sBuffer.append(conventHex((sensorInfo.getDefaultOffset()>>8),2));
				}
				
				return sBuffer.toString();
			}
			return res;
		case 20://修改蓝牙节点名称
			// The length byte is the character count plus the two header bytes. Each character
			// code is then appended with conventHex at width 2, so "AB" becomes "C004" + "41" +
			// "42".
			String sName = commandInfo.getBleChangeName();
			char[] sNames =  sName.toCharArray();
			int dLen = sNames.length;
			String hex_str = conventHex((dLen+2),2);
			res = "C0"+hex_str;
			for(int i=0;i<dLen;i++) {
				char c = sName.charAt(i);
				int j = (int)c;
				res += conventHex(j,2);
			}
			return res;
		case 22: // 停止实验
			return "C402";
		case 21:// 停止手动采集数据
			return "C502";
		case 29:
			int timeOut =  commandInfo.getConnectParamInfo().getTimeout();
			// The 16-bit timeout is sent low byte first, between the max interval and the slave
			// latency. This matches how the F8 reply is parsed.
			res = "E807"+conventHex(commandInfo.getConnectParamInfo().getMinInterval(),2)+conventHex(commandInfo.getConnectParamInfo().getMaxInterval(),2)+conventHex(timeOut & 0xFF,2)+conventHex(timeOut>>8,2)+conventHex(commandInfo.getConnectParamInfo().getSlaveLatency(),2);
			return res;
		case 25: // 握手
			res = "0A02";
			return res;
		case 26:
			return "E00300";
		case 27:
			return "E00301";
		case 30: // 调整老化值
			res = "E403" +conventHex(commandInfo.getAgeTestValue(),2);
			return res;
			
		case 31: // switch color lamp
			res = "0A03" +conventHex(commandInfo.getSwitchColorimeterColorID(),2);
			return res;
		case 32: // switch units
			res = "0B03" +conventHex(commandInfo.getColorimeterUnitType(),2);
			return res;
		case 33: // get Offline color_id
			res = "0C03" +conventHex(commandInfo.getColorimeterOfflineExpColorID(),2);
			return res;
		case 34: // get hardware information
			res = "EC02";
			return res;
		case 35: //获取SP500内部参数
			res = "C703" + conventHex(commandInfo.getIonSensorID(),2);
			return res;
		case 36: //设置滴速传感器
			res = "CB04" + conventHex(commandInfo.getDropState(),2) + "01";
			return res;
		case 37: //读取滴速传感键值
			return "C602";
		case 38: //获取默认模式
			res = "CA03" + conventHex(commandInfo.getIonSensorID(),2);
			return res;
		case 39: //设置定频模式
			String setTimingSinglefreqStr = commandInfo.getTimedSinglefreqStr();
			res = "C103" + (setTimingSinglefreqStr!=null && setTimingSinglefreqStr.length()>0?setTimingSinglefreqStr:"07");
			return res;
		case 40: //设置脉冲模式
			String setGMSinglefreqStr = commandInfo.getGMSinglefreqStr();
			res = "C903" + (setGMSinglefreqStr!=null && setGMSinglefreqStr.length()>0?setGMSinglefreqStr:"07");
			return res;
		case 28: //自定义蓝牙指令
			res = commandInfo.getCustomCmdStr();
			return res;
		default:
			return res;
		}
	}
	
	/**
	 * Builds the 23-byte (0x17) calibration packet. The layout is: prefix, then channel, id and
	 * decimal as one byte each, then offset, low AD and high AD as two bytes each (low byte
	 * first), then low, high, min and max values as three bytes each.
	 */
	private String demarcate(String cmd){
	
		CBSensorInfo sensorInfo = getCalibrateInfo();
		int trueValue;
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(cmd);
		sBuffer.append(conventHex(sensorInfo.getChannel(), 2));	
		sBuffer.append(conventHex(sensorInfo.getId(), 2));
		sBuffer.append(conventHex(sensorInfo.getDefaultDecimal(), 2));			
		sBuffer.append(conventHex(sensorInfo.getDefaultOffset(),2));
		sBuffer.append(conventHex((sensorInfo.getDefaultOffset()>>8),2));
		sBuffer.append(conventHex(sensorInfo.getDefaultLowAD(),2));
		sBuffer.append(conventHex((sensorInfo.getDefaultLowAD()>>8),2));
		sBuffer.append(conventHex(sensorInfo.getDefaultHighAD(),2));
		sBuffer.append(conventHex((sensorInfo.getDefaultHighAD()>>8),2));		
		// A non-negative value gets bit 23 set, so 100 becomes 0x800064 and is sent as
		// "64","00","80". transV reads a set bit 23 back as positive.
		trueValue = sensorInfo.getDefaultLowValue();
		if(trueValue<0){
			trueValue = 0x1000000-trueValue;
		}else{
			trueValue = 0x800000+trueValue;
		}	
		sBuffer.append(conventHex(trueValue,2));
		sBuffer.append(conventHex((trueValue>>8),2));
		sBuffer.append(conventHex((trueValue>>16),2));
				
		trueValue = sensorInfo.getDefaultHighValue();
		if(trueValue<0){
			trueValue = 0x1000000-trueValue;
		}else{
			trueValue = 0x800000+trueValue;
		}				
		sBuffer.append(conventHex(trueValue,2));
		sBuffer.append(conventHex((trueValue>>8),2));
		sBuffer.append(conventHex((trueValue>>16),2));
			
		trueValue = sensorInfo.getDefaultMinValue();
		if(trueValue<0){
			trueValue = 0x1000000-trueValue;
		}else{
			trueValue = 0x800000+trueValue;
		}
		sBuffer.append(conventHex(trueValue,2));
		sBuffer.append(conventHex((trueValue>>8),2));
		sBuffer.append(conventHex((trueValue>>16),2));
		
		trueValue = sensorInfo.getDefaultMaxValue();
		if(trueValue<0){
			trueValue = 0x1000000-trueValue;
		}else{
			trueValue = 0x800000+trueValue;
		}
		sBuffer.append(conventHex(trueValue,2));
		sBuffer.append(conventHex((trueValue>>8),2));
		sBuffer.append(conventHex((trueValue>>16),2));
		return sBuffer.toString();
	}
	
	/**
	 * Zero-pads to two decimal digits: 7 becomes "07" and 12 stays "12". Values of 100 or more
	 * keep all three digits.
	 */
	private String conventDecimal(int value){
		String result = String.valueOf(value);
		if(result.length()==1){
			result = "0"+result;
		}
		return result;
	}
	
	
	/**
	 * 解析蓝牙返回的数据
	 */
	@Override
	public void parserDataPacket(byte[] context, String bleAddress,int loop){
		
		// With loop set, the raw chunk is merged with earlier fragments for this address. A null
		// result means no complete frame is ready yet, and the whole method then does nothing.
		if(loop!=0){
			context = commandStitching(bleAddress, context);
		}
		// A frame is dropped if it starts with 0x00 or is shorter than two bytes, since every
		// branch below reads byte 1.
		if(context!=null && context.length>0){
			if((context[0]&0xff)==0)
				return;
			if(context.length<2)
				return;
			// B2 and D1 are decoded with sequence numbering. B3 and D9 are decoded as external
			// frames (no trailing sequence) with CBDataArray mode 2. D3 offline frames further
			// down use mode 9.
			if((context[0]&0xff)==0xB2&&(context[1]&0xff)>=0x0A&&(context[1]&0xff)<=0xFF){
				 
				CBDataArray data = new CBDataArray(processB2Data(context,bleAddress,false));
				dataPool.offer(data);
				
			}else if((context[0]&0xff)==0xD1&&(context[1]&0xff)==0x0C){
				CBDataArray data = new CBDataArray(processB2Data(context,bleAddress,false));
				dataPool.offer(data);
				
			}else if((context[0]&0xff)==0xB3&&(context[1]&0xff)>=0x06&&(context[1]&0xff)<=0x64){
				CBDataArray data = new CBDataArray(processB2Data(context,bleAddress,true),2);
				dataPool.offer(data);
				
			}else if((context[0]&0xff)==0xD9&&(context[1]&0xff)==0x08){
				CBDataArray data = new CBDataArray(processB2Data(context,bleAddress,true),2);
				dataPool.offer(data);
				
			}else if((context[0]&0xff)==0xB5&&(context[1]==0x17||context[1]==0x2B)&&context.length>=4){
				int len = (context[1]&0xff);
				int channel = (context[3]&0xff);
				CBSensorInfo sensorInfo = new CBSensorInfo();
				sensorInfo.setDeviceID(bleAddress);
				sensorInfo.setChannel(context[2]&0xff);
				sensorInfo.setId(channel);
				sensorInfo.setCalLen(2);
				int calTimes = (len-3)/20;
				for(int j=0;j<calTimes;j++){
					int start = j*20;
					if(context.length<start+23){
						break;
					}
					CBSensorParamInfo paramInfo = new CBSensorParamInfo();
					// The second block is used only when its marker byte (index 23) is 0xFF. It is
					// then flagged as the mV parameter set; otherwise parsing stops after the
					// first block.
					if(j==1){
						if((context[start+3]&0xff)!=0xFF){
							break;
						}
                        paramInfo.setIsmVParam(true);
					}
					paramInfo.setDecimal(context[start+4]&0xff);
					// Offset is a 16-bit little-endian field, decoded per channel by
					// transV_offset. The four values are 24-bit little-endian fields decoded by
					// transV, where a set bit 23 means positive.
					paramInfo.setOffset(transV_offset(((context[start+5]&0xff)+((context[start+6]&0xff)<<8)),channel));
					paramInfo.setLowAD((context[start+7]&0xff)+((context[start+8]&0xff)<<8));   
					paramInfo.setHighAD((context[start+9]&0xff)+((context[start+10]&0xff)<<8));  
					paramInfo.setLowValue(transV((context[start+11]&0xff)+((context[start+12]&0xff)<<8)+((context[start+13]&0xff)<<16)));  
					paramInfo.setHighValue(transV((context[start+14]&0xff)+((context[start+15]&0xff)<<8)+((context[start+16]&0xff)<<16)));
                    paramInfo.setMinValue(transV((context[start+17]&0xff)+((context[start+18]&0xff)<<8)+((context[start+19]&0xff)<<16)));
                    paramInfo.setMaxValue(transV((context[start+20]&0xff)+((context[start+21]&0xff)<<8)+((context[start+22]&0xff)<<16)));
					sensorInfo.addParamInfo(paramInfo);
				}
				dataPool.offer(sensorInfo);		
			}else if((context[0]&0xff)==0xBD&&(context[1]&0xff)>0x14&&(context[1]&0xff)<=0x34&&context.length>=Math.max(22,(context[1]&0xff))){
			  
				int len =  (context[1]&0xff);
				//要从index=2的位置开始
				String nodeNumber =byteToHexString(context[2])+byteToHexString(context[3])+byteToHexString(context[4])+byteToHexString(context[5])+byteToHexString(context[6])+byteToHexString(context[7]);
				
				String version =byteToHexString(context[8])+byteToHexString(context[9])+byteToHexString(context[10])+byteToHexString(context[11])+byteToHexString(context[12])+
						byteToHexString(context[13])+byteToHexString(context[14])+byteToHexString(context[15]);
				String hardware = byteToHexString(context[16])+byteToHexString(context[17])+byteToHexString(context[18])+byteToHexString(context[19]);
				int updateFlag = (context[20]&0xff);
				int lineUp = (context[21]&0xff);
				ArrayList<String> ids = new ArrayList<String>();
				for(int i=22;i<len;i++){
	               ids.add(byteToHexString(context[i]));
				}
  			     
				BLEDeviceInfo info = new BLEDeviceInfo();
				info.setInfo(bleAddress,nodeNumber, version, hardware, updateFlag, lineUp, ids);
				dataPool.offer(info);
			}
			else if((context[0]&0xff)==0xDA&&context[1]==0x03&&context.length>=3){
				/*离线实验 开关指令*/
				boolean isStart =((context[2]&0xff)==1?true:false);
				// Byte 2 equal to 1 means the offline switch is on; any other value means off.
				OfflineCreateState flag = new OfflineCreateState(isStart);
				dataPool.offer(flag); 
				
			}else if((context[0]&0xff)==0xD4&&(context[1]&0xff)==0x0C&&context.length>=0x0C){
				
				// If every byte from index 2 to the end is 0xFF, no timed experiment is set and
				// nothing is offered. Otherwise the start time is six two-digit decimal fields,
				// and the interval is hours*3600 + minutes*60 + seconds, so 01,02,03 gives 3723.
				int total = 0;
				for(int i=2;i<context.length;i++){
					if((context[i]&0xff)!=0xFF){
						total = 1;
						break;
					}
				}
				if(total==1){
					
					OfflineExpInfo expInfo = new OfflineExpInfo();
					expInfo.setTimingExpInfo(bleAddress,conventDecimal((context[2]&0xff))+conventDecimal((context[3]&0xff))+conventDecimal((context[4]&0xff))+conventDecimal((context[5]&0xff))
							+conventDecimal((context[6]&0xff))+conventDecimal((context[7]&0xff)),((context[8]&0xff)*3600+(context[9]&0xff)*60+(context[10]&0xff)),(context[11]&0xff));
					dataPool.offer(expInfo);
				}
			
			}else if((context[0]&0xff)==0xD5&&(context[1]&0xff)==0x06&&context.length>=0x06){
				
				OfflineExpInfo expInfo = new OfflineExpInfo();
				// Same interval arithmetic as the D4 reply: bytes 2-4 as hours, minutes and
				// seconds, and byte 5 as the count.
				expInfo.setDefaultOfflineExpInfo(bleAddress,((context[2]&0xff)*3600+(context[3]&0xff)*60+(context[4]&0xff)),(context[5]&0xff));
				dataPool.offer(expInfo);
			}else if((context[0]&0xff)==0xDE&&(context[1]&0xff)==0x02){
				
				OfflineDeleteState state = new OfflineDeleteState(false);
				dataPool.offer(state);
				
			}else if((context[0]&0xff)==0xDF&&(context[1]&0xff)==0x02){
				
				OfflineDeleteState state = new OfflineDeleteState(true);
				dataPool.offer(state);
			}else if((context[0]&0xff)==0xA0&&((context[1]&0xff)==0x08||(context[1]&0xff)==0x04)&&context.length>=(context[1]&0xff)){//离线实验是否结束
				OfflineExpDataState state = null;
				// Byte 3 holds the state. Length 4 with state 0 means still running, and the
				// stored per-packet count is dropped. Length 8 with state 1 means finished. The
				// record count is then read little-endian from bytes 4-7, and -1 is stored so the
				// next D3 frame records its own sample count.
				int len = (context[1]&0xff);
				int state_cmd = (context[3]&0xff);
				if(len==0x04&&state_cmd==0x00){//实验正在进行
					state = new OfflineExpDataState(false,bleAddress);
					if(offlineDataNumMap.containsKey(bleAddress))
						offlineDataNumMap.remove(bleAddress);
				}else if(len==0x08&&state_cmd==0x01){//实验已经结束，有离线数据
					int offlineDataNum = ((context[len-1]&0xff)<<24)+((context[len-2]&0xff)<<16)+((context[len-3]&0xff)<<8)+((context[len-4]&0xff));
                    state = new OfflineExpDataState(true,bleAddress,offlineDataNum);
                    offlineDataNumMap.put(bleAddress, -1);
				}
				dataPool.offer(state);
			}else if((context[0]&0xff)==0xD2&&(context[1]&0xff)==0x0D&&context.length>=0x0D){ 
				// Byte 2 is the channel. When bytes 3-8 are all 0xFF, the time stays as the
				// literal "ffffffffffff"; otherwise it is six two-digit fields. The interval comes
				// from bytes 9-11 in seconds, and byte 12 is the total count.
				int channel = (context[2]&0xff);
				int total = 0;
				for(int i=3;i<=8;i++){
					if((context[i]&0xff)!=0xFF){
						total = 1;
						break;
					}
				}
				String strTime = "ffffffffffff";
				if(total==1){
					strTime = conventDecimal((context[3]&0xff))+conventDecimal((context[4]&0xff))
					         +conventDecimal((context[5]&0xff))+conventDecimal((context[6]&0xff))+
					         conventDecimal((context[7]&0xff))+conventDecimal((context[8]&0xff));
				}
				OfflineExpInfo expInfo = new OfflineExpInfo();
				int interval1 = (context[9]&0xff)*3600+(context[10]&0xff)*60;
				int interval = interval1+(context[11]&0xff);
				int totalTimes = (context[12]&0xff);
				
				expInfo.setCompletedOfflineExp(bleAddress,channel,strTime, interval, totalTimes);
				dataPool.offer(expInfo);
				
			}else if((context[0]&0xff)==0xD3&&(context[1]&0xff)>=0x0A&&(context[1]&0xff)<=0xFF){//离线数据采集指令

				// Offline sample frames carry a trailing sequence number. Their indices are spaced
				// using offlineDataNumMap, not each frame's own sample count.
				CBDataArray data = new CBDataArray(processB2Data(context,bleAddress, false),9);
				dataPool.offer(data);
			}else if((context[0]&0xff)==0xF0&&(context[1]&0xff)==0x09){
				//不做处理
			}else if((context[0]&0xff)==0xF8&&(context[1]&0xff)==0x07&&context.length>=0x07){
				int minInterval= (context[2]&0xff);
				int maxInterval = (context[3]&0xff);
				int timeout = (context[4]&0xff)+((context[5]&0xff)<<8);
				int slaveLatency = (context[6]&0xff);
				BLEConnectParamInfo info = new BLEConnectParamInfo(minInterval, maxInterval, timeout, slaveLatency);
				dataPool.offer(info);
			}else if((context[0]&0xff)==0xFC&&(context[1]&0xff)==0x1E&&context.length>=0x1E){
				
				// 0x1E/4 gives 7 records of 4 bytes each, starting at index 2: two single-byte
				// fields and a 16-bit little-endian value. The last record ends at index 29, which
				// is inside the required 30 bytes.
				int total = (context[1]&0xff)/4;
				ColorimeterHardwareInfo colorimeterHardware = new ColorimeterHardwareInfo();
				for(int i=0;i<total;i++){
					int start = i*4;
					colorimeterHardware.addItemInfo((context[start+2]&0xff),(context[start+3]&0xff),(context[start+4]&0xff)+((context[start+5]&0xff)<<8));
				}
				dataPool.offer(colorimeterHardware);
			}else if((context[0]&0xff)==0xD6&&(context[1]&0xff)<=0x14&&(context[1]&0xff)>=0x02&&context.length>=(context[1]&0xff)){
				int len =  (context[1]&0xff);
				if(len>2)
				{
					ArrayList<Integer> codeList = new ArrayList<Integer>();
					for(int i=2;i<len;i++){
						codeList.add((context[i]&0xff));
					}
					IonDropSensorInfo dropInfo = new IonDropSensorInfo(16,bleAddress,codeList);
	               
					dataPool.offer(dropInfo);
				}
			} else if((context[0]&0xff)==0xDB&&(context[1]&0xff)==0x04&&context.length>=4) {
                // Only a status byte of 1 at index 3 produces a result, carrying the sensor value
                // from byte 2.
                if((context[3]&0xff) == 1){
                    IonDropSensorInfo dropInfo = new IonDropSensorInfo(15,bleAddress,(context[2]&0xff));
                    dataPool.offer(dropInfo);
                }
            }else if((context[0]&0xff)==0xDA&&(context[1]&0xff)==0x02) {
                // Distinct from the three-byte DA reply above, which is handled as the offline
                // switch.
                IonDropSensorInfo dropInfo = new IonDropSensorInfo(14,bleAddress);
                dataPool.offer(dropInfo);
            }
		}
	}
	
	/**
	 * Used for B2 frames whose first variable id is 0x96. Byte 2 is the channel count n, byte n+3
	 * is a shared id, and byte n+4 is a byte count split into 5-byte records. Each record holds a
	 * variable id followed by a 32-bit little-endian value.
	 */
	private CBData[] processGDM150B2Data(byte[] context,String deviceAddress){
		
		ArrayList<CBData> cbList = new ArrayList<CBData>();
		int channel = -1;
        // If the header stops at or before the block-length byte, an empty array is returned.
        int len = (context[2]&0xff);
        if(context.length<=len+4){
        	return arrayToList(cbList);
        }
		int id = (context[len+3]&0xff);
		// A record is read only while start+5 < context.length, so a record whose last byte is the
		// final byte of the array is skipped.
		int varLen = (context[len+4]&0xff)/5;
		int start = len+4;

		for(int i=0;i<varLen;i++){

			if(start+5>=context.length){
				break;
			}
			int var_id = (context[start+1]&0xff);
			switch (var_id) {
			case 0x11:
				channel = 1;
				break;
			case 0x10:
				channel = 1;
				break;
			case 0x21:
				channel = 2;
				break;
			case 0x20:
				channel = 2;
				break;		
			case 0x31:
				channel = 3;
				break;
			case 0x30:
				channel = 3;
				break;
			case 0x41:
				channel = 4;
				break;
			case 0x40:
				channel = 4;
				break;
			case 0x51:
				channel = 5;
				break;
			case 0x50:
				channel = 5;
				break;						
			case 0x61:
				channel = 6;
				break;
			case 0x60:
				channel = 6;
				break;
			default:
				channel = 0;
				break;
			}
			boolean bUp = false;
			// The id's high nibble 1-6 selects the channel, and a low nibble of 1 marks the upper
			// side. For example, 0x31 maps to channel 3 with bUp true, and 0x30 to channel 3 with
			// bUp false. Ids outside these pairs map to channel 0.
			if((var_id&0xff)==0x11||(var_id&0xff)==0x21||(var_id&0xff)==0x31||(var_id&0xff)==0x41||(var_id&0xff)==0x51||(var_id&0xff)==0x61){
				bUp = true;
			}
			CBData data = new CBData();
			data.setDeviceID(deviceAddress);
			data.setId(id);
			data.setChannel(channel);
			data.setbUpSide(bUp);
			// The first record starts at len+5 because start points at the block-length byte. Each
			// loop step then advances start by 5.
			int adVlaue = (((context[start+5]&0xff)<<24)+((context[start+4]&0xff)<<16)+((context[start+3]&0xff)<<8)+(context[start+2]&0xff));
			data.addAdValue(adVlaue);
			cbList.add(data);
			start = start+5;
		}
		int len1 = cbList.size();
		CBData[] cbDatas = new CBData[len1];
		for (int k = 0; k < len1; k++) {
			cbDatas[k] = cbList.get(k);
		}
		return  cbDatas;
	}
	/**
	 * Frame layout: byte 1 is the total length, byte 2 the channel count n, and bytes 3..n+2 the
	 * channel numbers. Then comes one block per channel: variable id, byte count, then data.
	 * Unless bExternal is set, the last four bytes of the length field hold a little-endian packet
	 * sequence number used to number the samples.
	 */
	private CBData[] processB2Data(byte[] context,String deviceAddress,boolean bExternal){
		ArrayList<CBData> cbList = new ArrayList<CBData>();
		int channel = -1;
		int len = (context[1]&0xff);
		int cmdSort = 0;
		// For non-external frames the array must cover the length byte, because the sequence
		// number is read from the end of that span.
		if(context.length<3||(!bExternal&&context.length<len)){
			return arrayToList(cbList);
		}
		if(!bExternal){
			//数据包序号
			cmdSort = ((context[len-1]&0xff)<<24)+((context[len-2]&0xff)<<16)+((context[len-3]&0xff)<<8)+((context[len-4]&0xff));
		}
		int channelNum = (context[2]&0xff);
		
        // offset points at the first variable block, just past the channel list.
        int offset = 3+channelNum;
        if(offset>=context.length){
        	return arrayToList(cbList);
        }
        int var_id = (context[offset]&0x0FF);
        // A B2 frame whose first variable id is 0x96 uses the GDM150 record layout instead.
        if(((context[0]&0xff)==0xB2&&var_id==0x96)){
        	return processGDM150B2Data(context, deviceAddress);
        }
		for(int i=0;i<channelNum;i++){
			if(offset+1>=context.length){
				break;
			}
			// The channel for the i-th block is taken from the channel list in the header, in the
			// same order as the blocks.
			channel = (context[3+i]&0xff);
			var_id = (context[offset]&0xff);
			int var_len = (context[offset+1]&0xff);
			int index = offset+2;
			
			// Samples here are 32-bit little-endian. The sample index is (sequence-1) * per-packet
			// count + j + 1. For sequence 3 with 4 samples, that gives 9 to 12.
			if(var_id==0x68){
				if(index+(var_len/4)*4>context.length){
					break;
				}
				for(int j=0;j<var_len/4;j++){
					CBData data = new CBData();
					data.setDeviceID(deviceAddress);
					data.setId(var_id);
					data.setChannel(channel);
					data.setbUpSide(false);
					int value = (((context[index+j*4+3]&0xff))<<24)+(((context[index+j*4+2]&0xff))<<16)+(((context[index+j*4+1]&0xff))<<8)+((context[index+j*4]&0xff));
					data.addAdValue(value);
					if(!bExternal){
						int currIndex = 0;
						if(((context[0]&0xff)==0xD3)){
							// For D3 frames with no map entry, the index stays 0. When the entry
							// is -1, this frame's count is stored and reused for later frames, so
							// a short final packet keeps the spacing of the full ones.
							if(!offlineDataNumMap.containsKey(deviceAddress)){
								currIndex = 0;
							}else{
								int dataNum = offlineDataNumMap.get(deviceAddress);
								if(dataNum==-1){
									dataNum=var_len/4;
									offlineDataNumMap.put(deviceAddress, dataNum);
								}
								currIndex = (cmdSort-1)*dataNum+j;
								currIndex++;
							}
						}else{
							currIndex =(cmdSort-1)*(var_len/4)+j;
							currIndex++;
						}
						data.setCurrentIndex(currIndex);
					}
					cbList.add(data);
				}
			}else if(var_id==0x1C||var_id==0x6B||var_id==0x5F||var_id==0x95){ 
				if(index+(var_len/4)*4>context.length){
					break;
				}
				// Each 4-byte sample yields two 16-bit little-endian values on one CBData.
				// Indexing follows the same rules as the 0x68 branch.
				for(int j=0;j<var_len/4;j++){
					CBData data = new CBData();
					data.setDeviceID(deviceAddress);
					data.setId(var_id);
					data.setChannel(channel);
					data.setbUpSide(false);
					int value1 = (((context[index+j*4+1]&0xff)<<8)+(context[index+j*4]&0xff));
					
					int value2 = (((context[index+j*4+3]&0xff)<<8)+(context[index+j*4+2]&0xff));
					
					data.addAdValue(value1);
					data.addAdValue(value2);
					if(!bExternal){
						int currIndex = 0;
						if((context[0]&0xff)==0xD3){
							if(offlineDataNumMap.containsKey(deviceAddress)){
								int dataNum = offlineDataNumMap.get(deviceAddress);
								if(dataNum==-1){
									dataNum=var_len/4;
									offlineDataNumMap.put(deviceAddress, dataNum);
								}
								currIndex =(cmdSort-1)*dataNum+j+1;
							}
						}else{
							currIndex = (cmdSort-1)*(var_len/4)+j+1;
						}
						data.setCurrentIndex(currIndex);
						
					}
					cbList.add(data);
				}
			}
			else if(var_id==0x61||var_id==0x60){//GM值校正
				// These ids read the value from fixed positions 6-9 (little-endian) rather than
				// from the block offset. For non-external frames, byte 10 gives the upper-side
				// flag.
				if(context.length<=(bExternal?9:10)){
					break;
				}
				CBData data = new CBData();
				data.setDeviceID(deviceAddress);
				data.setId(var_id);
				data.setChannel(channel);
			
				if(!bExternal)
					data.setbUpSide((context[10 ]&0xff)==1);
				
				int trueValue = (((context[9]&0xff)<<24)+((context[8]&0xff)<<16)+((context[7]&0xff)<<8)+(context[6]&0xff));
				
				data.addAdValue(trueValue);
				cbList.add(data);
			}else if(var_id==0x71){
				if(var_len>=4&&index+3*(var_len/4)>=context.length){
					break;
				}
				// Bit 7 of the second byte is the sign. The magnitude is
				// ((b1&0x7F)<<16)+(b0<<8)+b3, then times 100 plus b2. For example, b0=0x01,
				// b1=0x00, b2=0x05, b3=0x02 gives 258*100+5 = 25805, or -25805 if b1 is 0x80.
				for(int j=0;j<var_len/4;j++){
					CBData data = new CBData();
					data.setDeviceID(deviceAddress);
					data.setId(var_id);
					data.setChannel(channel);
					data.setbUpSide(false);
					int value= 0;
					if((context[index+3*j+1]&0xff)>=128){
						value = ((((context[index+j*3+1]&0xff)-128)<<16)+((context[index+j*3]&0xff)<<8)+((context[index+j*3+3]&0xff)));
						value = value*100;
						value+=(context[index+j*3+2]&0xff);
						value = value*-1;
					}else{
						value = (((context[index+j*3+1]&0xff)<<16)+((context[index+j*3]&0xff)<<8)+((context[index+j*3+3]&0xff)));
						value = value*100;
						value+=(context[index+j*3+2]&0xff);
					}
					data.addAdValue(value);
					if(!bExternal)
						data.setCurrentIndex((cmdSort-1)*(var_len/3)+j+1);
					cbList.add(data);
				}
			}else if(var_id!=0){
				// Any other nonzero id carries 16-bit little-endian samples. An id of 0 yields no
				// data but still advances past its block.
				if(index+(var_len/2)*2>context.length){
					break;
				}
				for(int j=0;j<var_len/2;j++){
					CBData data = new CBData();
					data.setDeviceID(deviceAddress);
					data.setId(var_id);
					data.setChannel(channel);
					data.setbUpSide(false);
					int value1 = (((context[index+j*2+1]&0xff)<<8)+(context[index+j*2]&0xff));
					data.addAdValue(value1);
					if(!bExternal){
						int currIndex = 0;
						if((context[0]&0xff)==0xD3){
							if(!offlineDataNumMap.containsKey(deviceAddress)){
								currIndex = 0;
							}else{
								int dataNum = offlineDataNumMap.get(deviceAddress);
								if(dataNum==-1){
									dataNum=var_len/2;
									offlineDataNumMap.put(deviceAddress, dataNum);
								}
							
								currIndex =(cmdSort-1)*dataNum+j;
								currIndex++;
							}
						}else{
							currIndex =(cmdSort-1)*(var_len/2)+j;
							currIndex++;
						}
						data.setCurrentIndex(currIndex);
					}
					cbList.add(data);
				}
			}
			// The next block starts right after this block's declared byte count, whichever branch
			// ran.
			offset = index+var_len;
		}
	
		return arrayToList(cbList);
	}
	
	/**
	 * Copies the list into an array of the same size. An empty list gives a zero-length array.
	 */
	private CBData[] arrayToList(ArrayList<CBData> arrays){
		int len = arrays.size();
		CBData[] cbDatas = new CBData[len];
		for (int i = 0; i < len; i++) {
			cbDatas[i] = arrays.get(i);
		}
		return  cbDatas;
	}

	/**
	 * Keeps a per-address byte buffer across calls, appends the new chunk, and scans for an
	 * opcode/length pair from commandList and lengthList. When the whole frame is buffered, it
	 * returns that frame and removes the consumed bytes. Otherwise it stores the buffer and
	 * returns null so the caller waits for more bytes.
	 */
	private byte[] commandStitching(String bleAddress,byte[] datas){
		// The last accepted sequence number for this address, defaulting to 0 until a B2 frame is
		// accepted.
		int checkIndex = checkIndexMap.containsKey(bleAddress) ? checkIndexMap.get(bleAddress) : 0;
		for(int k=0;k<2;k++){
			List<Byte> cacheCache = null;
			// The first chunk from an address only creates its stitching entry, so its bytes start
			// a fresh local buffer.
			if(commandMap.containsKey(bleAddress)){
				if(checkIndex==0){
					commandMap.get(bleAddress).resetCurrentBytes();
				}
				cacheCache = commandMap.get(bleAddress).getDataList();
			}else{
				commandMap.put(bleAddress, new CommandStitchingInfo(bleAddress));
			}
			
			if(cacheCache==null)
				cacheCache = new LinkedList<Byte>();
		
			for (int i = 0; i < datas.length; i++) {
				cacheCache.add(datas[i]);
			}

			for(int i=0;i<cacheCache.size();i++){
				for(int j=0;j<commandList.length;j++){
					if(i+1>=cacheCache.size()){
						break;
					}
					// A match needs byte i+1 as well, which is why the scan stops one short of the
					// end.
					if((cacheCache.get(i)&0xff)==commandList[j]&&((cacheCache.get(i+1)&0xff)==lengthList[j]||lengthList[j]==0xFF)){
						// A length below 2 cannot cover its own header, so these bytes are removed
						// and the scan continues.
						if((cacheCache.get(i+1)&0xff)<2){
							cacheCache.remove(i);
							if(i+1<cacheCache.size()){
				                cacheCache.remove(i+1);
							}
						
			                continue;
						}
						int len = (cacheCache.get(i+1)&0xff);
						int size = cacheCache.size();
						int index = 0 ;
						byte[] res = null;
						// size >= len+i means the buffer holds every byte of the frame starting at
						// i. The frame is copied out as res.
						if(size>=len+i){
							
							res = new byte[len];
							int t = 0;
							for(int m=i;m<i+len;m++){
								res[t] = cacheCache.get(m);
								t++;
							}
							
							if((res[0]&0xff)==0xB2){
								if((res[1]&0xff)==len&&(res[1]&0xff)>10&&(res[2]&0xff)+3<len){
									//做验证机是否为8通道或GM测试
									
									System.out.println("channel:"+(res[(res[2]&0xff)+3]&0xff));
									// When the first variable id after the channel list is 0x96,
									// the frame is passed on without any sequence check.
									if((res[(res[2]&0xff)+3]&0xff)==0x96)
									{//96为GM测试
										
										index = 0;
										for(int x=0;x<len+i;x++){
                                            cacheCache.remove(index);
                                        }
										commandMap.get(bleAddress).setData(len, cacheCache);
										return res;
									}
									// The sequence number is the last four bytes of the frame,
									// little-endian.
									int new_checkIndex = ((res[(res[1]&0xff)-1]&0xff)<<(8*3))+((res[(res[1]&0xff)-2]&0xff)<<(8*2))+((res[(res[1]&0xff)-3]&0xff)<<(8*1))+((res[(res[1]&0xff)-4]&0xff));
									// A jump of more than 80 from the stored number is not
									// accepted. The stored number instead advances by one, and the
									// previous frame is returned with its sequence number
									// incremented by one. For example, stored 5 and received 200
									// gives stored 6, and the previous frame is re-sent as packet
									// 6.
									if(new_checkIndex-checkIndex>80){
										checkIndexMap.put(bleAddress, ++checkIndex);
										
										if(commandMap.get(bleAddress).getCurrentBytes()!=null){	
											res = commandMap.get(bleAddress).getCurrentBytes();
											int old_checkIndex = ((res[(res[1]&0xff)-1]&0xff)<<(8*3))+((res[(res[1]&0xff)-2]&0xff)<<(8*2))+((res[(res[1]&0xff)-3]&0xff)<<(8*1))+((res[(res[1]&0xff)-4]&0xff));
						                    old_checkIndex+=1;
						                    res[(res[1]&0xff)-1] = (byte)((old_checkIndex>>(8*3))&0xff);
						                    res[(res[1]&0xff)-2] = (byte)((old_checkIndex>>(8*2))&0xff);
						                    res[(res[1]&0xff)-3] = (byte)((old_checkIndex>>(8*1))&0xff);
						                    res[(res[1]&0xff)-4] = (byte)((old_checkIndex)&0xff);
										}								
										
										for(int x=0;x<i+2;x++){
                                            cacheCache.remove(index);
                                        }
										commandMap.get(bleAddress).setData(len, cacheCache);
									}else{//按照前一个较大的包已经发送。

										// A step of 80 or less is accepted: stored 5 and received
										// 6 leaves 6 stored, and the new frame is consumed from
										// the buffer.
										checkIndexMap.put(bleAddress, checkIndex = new_checkIndex);
										index = 0;
										for(int x=0;x<len+i;x++){
                                            cacheCache.remove(index);
                                        }
										commandMap.get(bleAddress).setData(len, cacheCache);
									}
									// The returned frame is remembered, so the next out-of-range
									// jump can reuse it.
									commandMap.get(bleAddress).setData(len, cacheCache);
									commandMap.get(bleAddress).setCurrentBytes(res);
								}else{
									return null;
								}
							}else{
								boolean bLegal = true;
								
								if((res[0]&0xff)==0xB5&&(res[1]&0xff)==0x17&&(res[3]&0xff)==0&&(res[4]&0xff)==0&&(res[5]&0xff)==0&&(res[6]&0xff)==0&&(res[7]&0xff)==0){
									
									// A B5 reply of length 0x17 with bytes 3-7 all zero and
									// channel 1-6 has bytes 20-22 cleared before it is returned.
									if((res[2]&0xff)==1||(res[2]&0xff)==2||(res[2]&0xff)==3||(res[2]&0xff)==4||(res[2]&0xff)==5||(res[2]&0xff)==6){
	
										res[20] = 0;
										res[21] = 0;
										res[22] = 0;
	
										index = 0;
										for(int x=0;x<len+i-3;x++){
                                            cacheCache.remove(index);
                                        }
										commandMap.get(bleAddress).setData(len, cacheCache);
										return res;
									}

									bLegal = false;
								}
								if(bLegal){
		                            index = 0;
									for(int x=0;x<len+i;x++){
	                                    cacheCache.remove(index);
	                                }
									commandMap.get(bleAddress).setData(len, cacheCache);
									return res;
								}
							}
							
						}else{
							// The frame is incomplete, so the buffer is kept and null is returned
							// until more fragments arrive.
							commandMap.get(bleAddress).setData(len, cacheCache);
							res = null;
						}
						
						return res;
					}
					
				}
			}
		}
		// Reached when no opcode/length pair is found in the buffer.
		return null;
	}
	
	/**
	 * Moves the first two byte pairs of a hex string behind everything after them. "AABBCC"
	 * becomes "CCBBAA", and for longer strings everything after the fourth character stays
	 * together at the front.
	 */
	public String exchangeOrder(String originalCMD ){
		
        String addr_l1= originalCMD.substring(4);
		String addr_l2= originalCMD.substring(2,4);
		String addr_l3= originalCMD.substring(0,2);
		
		return addr_l1+addr_l2+addr_l3;
	}
		
	/**
	 * Negative values become 16-bit or 24-bit two's complement before hex conversion, so -1 with 2
	 * bytes gives "ffff". For any other length, Integer.toHexString prints the 32-bit form.
	 */
	private String trueFormToComplement(int value,int len_byte){
		if(value <0){
			if(len_byte==2){
				
					value = 0x10000+value;
			
			}else if(len_byte==3){
				
					value = 0x1000000+value;
				
			}
		}
		return Integer.toHexString(value);
	}
	
	/**
	 * Turns the bytes from start to end (both inclusive) into characters, skipping 0xFF padding
	 * bytes.
	 */
	private String hexasciiToStr(byte[] context,int start,int end){
		StringBuffer sBuffer = new StringBuffer();
		for(int i=start;i<=end;i++){
			if((context[i]&0xff)!=0xFF){
				char ch =(char) (context[i]&0xff);
	            sBuffer.append(ch);
			}
		}
		return sBuffer.toString();
	}

	/**
	 * The inverse of trueFormToComplement. With 2 bytes, 0xFFFF gives -1 and 0x7FFF stays 32767;
	 * with 3 bytes the cut-off is 0x800000.
	 */
	private int complementToTrueform(int value,int len_byte){
	
		if(len_byte==2){
			if(value<0x8000){
				
			}else{
				value = value-0x10000;
			}
		}else if(len_byte==3){
			if(value<0x800000){
				
			}else{
				value = value-0x1000000;
			}
		}
		
		return value;
	}

	/**
	 * 将一个负数转换为二进制并重新赋予其原负数的符号
	 */
	public int transV(int v_x){
       // Sign-magnitude with an inverted flag: a set bit 23 means positive. 0x800064 gives 100 and
       // 0x000064 gives -100, matching the encoding in demarcate.
       if ((0x800000&v_x)>0){
           return 8388607&v_x;
       }else{
           return (8388607&v_x)*-1;
       }
	}

	/**
	 * 获取偏移量的特殊算法
	 * 将一个负数转换为二进制并重新赋予其原负数的符号
	 */
	public int transV_offset(int v_x,int channel){
        // Channel 152 offsets are 16-bit two's complement, so 0xFFFF gives -1. Other channels use
        // bit 15 as a negative flag, so 0x8005 gives -5, matching the type-1 calibration command.
        if(channel == 152){
            if ((0x8000&v_x) == 0x8000){
                return v_x - 0x10000;
            }else{
                return (32767&v_x);
            }
        }else{
            if ((0x8000&v_x)== 0x8000){
                return (32767&v_x)*-1;
            }else{
                return (32767&v_x);
            }
        }
    }
}
