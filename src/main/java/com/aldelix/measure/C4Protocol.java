/*
 * Builds and parses byte frames for a device protocol. Every frame starts with '}' and ends with
 * '~', the second byte is the payload length, and the payload begins with a message ID, a channel
 * ID and a byte set to 0. Pair constants carry a parameter ID with its value width in bytes, and
 * parseMessageGetSensorUnitParamsSetF uses that width to decode 4-byte floats. Builders either
 * return a new array or fill a caller-supplied buffer and return the bytes written; multi-byte
 * values go out little endian.
 */
package com.aldelix.measure;

import android.util.Pair;

import java.util.ArrayList;

public class C4Protocol {
	public static final int READ_CURRENT_MEASURED_VALUES  = 1;
	public static final int READ_PACKAGE_TYPE_A           = 9;
	public static final int READ_PACKAGE_TYPE_B           = 8;
	
	public static final int WRITE_PARAMETER = 17;
	public static final int READ_PARAMETER  = 18;	

	// sensorunit commands
	public static final int READ_PARAMETER_SENSOR_UNIT = 0x42;
	public static final int WRITE_PARAMETER_SENSOR_UNIT = 0x41;
	public static final int WRITE_PARAMETER_SENSOR_RANGE = 0x4C;
	public static final int WRITE_PARAMETER_SENSOR_COMMAND = 0x63;
	
	public static final int GOTOUSB = 0x50;
	public static final int START_MEASUREMENT = 0x31;
	public static final int STOP_MEASUREMENT  = 0x32;
	public static final int WRITE_PARAMETER_ANSWER_OK    = 0x18;
	public static final int WRITE_PARAMETER_ANSWER_ERROR = 0x19;
	public static final int READ_PARAMETER_ANSWER        = 0x1A;
	public static final int READ_PARAMETER_SENSOR_UNIT_ANSWER = 0x4A;
	public static final int WRITE_PARAMETER_SENSOR_UNIT_ANSWER = 0x48;
	
	public static final int START_PACKAGE = '}';
	public static final int STOP_PACKAGE  = '~';
	public static final int CHANNEL_INDEPENDENT = 0xFF;
	
	public static final int IDENTIFY  = 0x52;      // 'R'
	public static final int START_STOP_ACKNOWLEDGE = 0x38;
	
	public static final int BACKTOWILI = 0x51;
	public static final int STARTIDLE = 0x53;	
	public static final int STOPIDLE = 0x54;

	// unitparamid -> Pair(parameterMsgValue, BytesPerValue)
	public final static Pair<Integer, Integer> SU_ID = new Pair<Integer, Integer>(1, 1);
	public final static int[] PACKAGE_SIZE = {26, 1};
	public final static int[] SAMPLE_RATE_MEASURE = {9, 4};
	public final static int[] SAMPLE_RATE_TIME_BASE = {20, 1};
	public final static int[] CHANNELMASK = {28, 1};

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// calibration parameters / channel
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public final static Pair<Integer, Integer> SU_CAL_A_CHANNEL1 = new Pair<Integer, Integer>(18, 4);
	public final static Pair<Integer, Integer> SU_CAL_B_CHANNEL1 = new Pair<Integer, Integer>(19, 4);
	public final static Pair<Integer, Integer> SU_CAL_C_CHANNEL1 = new Pair<Integer, Integer>(20, 4);

	public final static Pair<Integer, Integer> SU_CAL_A_CHANNEL2 = new Pair<Integer, Integer>(21, 4);
	public final static Pair<Integer, Integer> SU_CAL_B_CHANNEL2 = new Pair<Integer, Integer>(22, 4);
	public final static Pair<Integer, Integer> SU_CAL_C_CHANNEL2 = new Pair<Integer, Integer>(23, 4);

	public final static Pair<Integer, Integer> SU_CAL_A_CHANNEL3 = new Pair<Integer, Integer>(24, 4);
	public final static Pair<Integer, Integer> SU_CAL_B_CHANNEL3 = new Pair<Integer, Integer>(25, 4);
	public final static Pair<Integer, Integer> SU_CAL_C_CHANNEL3 = new Pair<Integer, Integer>(26, 4);

	public final static Pair<Integer, Integer> SU_CAL_A_CHANNEL4 = new Pair<Integer, Integer>(27, 4);
	public final static Pair<Integer, Integer> SU_CAL_B_CHANNEL4 = new Pair<Integer, Integer>(28, 4);
	public final static Pair<Integer, Integer> SU_CAL_C_CHANNEL4 = new Pair<Integer, Integer>(29, 4);

	public final static Pair<Integer, Integer> SU_CAL_A_CHANNEL5 = new Pair<Integer, Integer>(30, 4);
	public final static Pair<Integer, Integer> SU_CAL_B_CHANNEL5= new Pair<Integer, Integer>(31, 4);
	public final static Pair<Integer, Integer> SU_CAL_C_CHANNEL5 = new Pair<Integer, Integer>(32, 4);

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// trimm variables (measured value trimming)
	/////////////////////////////////////////////////////////////////////////////////////////////////////

	public final static Pair<Integer, Integer> SU_TRIM_B_CHANNEL1 = new Pair<Integer, Integer>(33, 4);
	public final static Pair<Integer, Integer> SU_TRIM_MX_CHANNEL1 = new Pair<Integer, Integer>(34, 4);

	public final static Pair<Integer, Integer> SU_TRIM_B_CHANNEL2 = new Pair<Integer, Integer>(35, 4);
	public final static Pair<Integer, Integer> SU_TRIM_MX_CHANNEL2 = new Pair<Integer, Integer>(36, 4);

	public final static Pair<Integer, Integer> SU_TRIM_B_CHANNEL3 = new Pair<Integer, Integer>(37, 4);
	public final static Pair<Integer, Integer> SU_TRIM_MX_CHANNEL3 = new Pair<Integer, Integer>(38, 4);

	public final static Pair<Integer, Integer> SU_TRIM_B_CHANNEL4 = new Pair<Integer, Integer>(39, 4);
	public final static Pair<Integer, Integer> SU_TRIM_MX_CHANNEL4 = new Pair<Integer, Integer>(40, 4);

	public final static Pair<Integer, Integer> SU_TRIM_B_CHANNEL5 = new Pair<Integer, Integer>(41, 4);
	public final static Pair<Integer, Integer> SU_TRIM_MX_CHANNEL5 = new Pair<Integer, Integer>(42, 4);

	public static byte[] createMessageSetDeviceParam(int parameterMsgValue, int value, int lengthOfValue) {
		// A 4-byte value gives payload length 8 and an 11-byte frame: start, length, message ID,
		// channel, 0, parameter, four value bytes, stop.
		int payloadLength = lengthOfValue + 4; // messageID + channelID + UnkownID + ParameterID + Payload
		byte[] msg = new byte[payloadLength + 1 + 2]; // + 1 byte for payload length, + 2 byte for start and stop message field

		msg[0] = START_PACKAGE; //'}'
		msg[1] = (byte)payloadLength;
		msg[2] = WRITE_PARAMETER;
		msg[3] = 1; // channelID
		msg[4] = 0x00; // unknown, use 0x00
		msg[5] = (byte)parameterMsgValue; // parameterMsgValue

		// write get value, little endian byteorder
		for (int i=0; i<lengthOfValue; i++) {
			// Byte i is bits 8i to 8i+7 of value, e.g. value 0x0102 with length 2 writes 0x02 then
			// 0x01; Java takes shift distances modulo 32, so a length above 4 repeats the low
			// bytes.
			msg[i+6] = (byte)((value & (0xff << (i*8))) >> (i*8));
		}

		msg[lengthOfValue + 6] = STOP_PACKAGE;
		return msg;
	}
	
	public static boolean parseReturnMessageSetDeviceParam(byte[] msg) {
		if(msg != null) {
			// Accepts only a reply of six or more bytes with '}' first, the OK answer ID at index
			// 2 and '~' at index 5, i.e. a three-byte payload; null, an error answer or any other
			// layout gives false.
			if(msg.length > 5) {
				if (msg[2] == WRITE_PARAMETER_ANSWER_OK) {
					if(msg[0] == START_PACKAGE) {
						if(msg[5] == STOP_PACKAGE) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * msg needs room for ids.size() + 6 bytes, and the returned count is the frame length, e.g.
	 * two IDs give 8 bytes with payload length 5.
	 */
	public static int createMessageGetSensorUnitParamsSet(byte[] msg , ArrayList<Pair<Integer, Integer>> ids) {

		int pos = 0;
		msg[pos] = START_PACKAGE;            // messageID
		pos++;

		msg[pos] = 0x00;                 // payload length; -> filled in later

		pos++;

		msg[pos] = READ_PARAMETER_SENSOR_UNIT;            // messageID
		pos++;
		msg[pos] = 1;                 // channelID
		pos++;
		msg[pos] = (byte) 0;       // Unknown
		pos++;

		for (Pair<Integer, Integer> id : ids) {
			// Only the parameter ID (first) is sent; widths are not part of the request, and
			// byteValue keeps the low eight bits.
			msg[pos] = id.first.byteValue();
			pos++;
		}

		msg[pos] = STOP_PACKAGE;            // stop package
		pos++;

		msg[1] = (byte) (ids.size() + 3); // payload length (messageID, channelID, unkown, parameterID's)
		return pos;
	}

	/**
	 * Single-parameter form of the request above; it always writes 7 bytes, returns 7 and ignores
	 * the width in second.
	 */
	public static int createMessageGetSensorUnitParam(byte[] msg , Pair<Integer, Integer> idsLengthBytes ) {

		int pos = 0;
		msg[pos] = START_PACKAGE;            // messageID
		pos++;

		msg[pos] = 0x04;                 // payload length; -> fixed within message
		pos++;

		msg[pos] = READ_PARAMETER_SENSOR_UNIT;            // messageID
		pos++;
		msg[pos] = 1;                 // channelID
		pos++;
		msg[pos] = (byte) 0;       // Unknown
		pos++;

			msg[pos] = idsLengthBytes.first.byteValue();
			pos++;


		msg[pos] = STOP_PACKAGE;            // stop package
		pos++;

		return pos;
	}

	/**
	 * Only the low byte of low and high is sent, e.g. 300 becomes 44.
	 */
	public static byte[] createMessageSetSensorRange(int low, int high) {
		byte[] msgS = new byte[]{
				(byte) START_PACKAGE,
				(byte) 5, // payloadlength
				(byte) WRITE_PARAMETER_SENSOR_RANGE,
				(byte) 1, // channelID
				(byte) 0,
				(byte) (low & 0xff),(byte) (high & 0xff),
				(byte) STOP_PACKAGE
		};
		return msgS;
	}

	/**
	 * range must hold at least two bytes; the first two follow the fixed 0xff byte, and this frame
	 * uses the same message ID as createMessageSetSensorCommand.
	 */
	public static byte[] createMessageSetSensorEnergyRange(byte[] range) {
		byte[] msgS = new byte[]{
				(byte) START_PACKAGE,
				(byte) 6, // payloadlength
				(byte) WRITE_PARAMETER_SENSOR_COMMAND,
				(byte) 1, // channelID
				(byte) 0, // unknown
				(byte) 0xff, // magical value
				(range[0]),
				(range[1]),
				(byte) STOP_PACKAGE
		};
		return msgS;
	}

	/**
	 * The frame channel ID stays 1, channelID goes into the payload, and command follows as two
	 * little-endian bytes, e.g. 0x1234 sends 0x34 then 0x12.
	 */
	public static byte[] createMessageSetSensorCommand(int channelID, int command) {
		byte[] msgS = new byte[]{
				(byte) START_PACKAGE,
				(byte) 6, // payloadlength
				(byte) WRITE_PARAMETER_SENSOR_COMMAND,
				(byte) 1,
				(byte) 0, // unknown
				(byte) channelID,
				(byte) (command & 0xff),(byte) ((command >> 8) & 0xff),
				(byte) STOP_PACKAGE
		};
		return msgS;
	}

	/**
	 * A command without arguments (START_MEASUREMENT, STOP_MEASUREMENT, IDENTIFY, STARTIDLE,
	 * STOPIDLE), addressed to no particular channel.
	 */
	public static byte[] createCommandMessage(int command) {
		// Payload length 3 covers the command, the 0xFF channel and the zero byte.
		byte[] msgS = new byte[]{
				(byte) START_PACKAGE,
				(byte) 3, // payloadlength
				(byte) command,
				(byte) CHANNEL_INDEPENDENT,
				(byte) 0, // unknown
				(byte) STOP_PACKAGE
		};
		return msgS;
	}

	/**
	 * Checks run in order and stop at the first mismatch, which returns null: answer ID at index
	 * 2, payload length (read unsigned) equal to 3 + ids.size() + paramID, '}' at index 0, and '~'
	 * at index 5 + ids.size() + paramID. With values packed from index 5, paramID must equal the
	 * total value bytes, e.g. two 4-byte IDs need paramID 8, length 13 and '~' at 15.
	 */
	public static ArrayList<Pair<Integer, Float>> parseMessageGetSensorUnitParamsSetF(byte[] msg, ArrayList<Pair<Integer, Integer>> ids, int paramID) {
		// startpackage, packagelength, messageID, unkown, 1 byte unit float, x*(1 byte idparameter x*valuefloat) stoppackage
		if (!(msg[2] == READ_PARAMETER_SENSOR_UNIT_ANSWER &&
				(msg[1] & 0xff) == 3+ids.size()+paramID && msg[0] == START_PACKAGE &&
				msg[5+ids.size()+paramID] == STOP_PACKAGE)) {
			return null;
		}

		ArrayList<Pair<Integer, Float>> ret = new ArrayList<Pair<Integer, Float>>();

		int byteStoreInFile = 4;
		int pos = 5;
		float f = 0f;
		for (Pair<Integer, Integer> id : ids) {
			// IDs are read in list order; an ID that does not equal the byte at pos is skipped
			// without advancing pos, so the next ID is compared against the same byte.
			if (id.first == msg[pos]) {
				// Only 4-byte widths are decoded and advance pos; a matching ID with another width
				// is added with the previous float, which is 0 at first.
				if (id.second == byteStoreInFile) {
					// Four bytes in little-endian order are reinterpreted as an IEEE 754 float,
					// e.g. 00 00 80 3F gives 1.0.
					f = Float.intBitsToFloat((msg[pos+1] & 0xff)
							| (msg[pos+2] & 0xff) << 8
							| (msg[pos+3] & 0xff) << 16
							| (msg[pos+4] & 0xff) << 24);
					pos += 5;
				}

				ret.add(new Pair<Integer, Float>(id.first, f));
			}
		}
		return ret;
	}
	
	/**
	 * calPoint is narrowed to float before encoding, channel goes into the payload, and the frame
	 * channel ID stays 1.
	 */
	public static byte[] createCalibrationMessage(int channel, double calPoint) {
		byte[] msgS = new byte[]{
				(byte) START_PACKAGE,
				(byte) 8, // payloadlength
				(byte) WRITE_PARAMETER_SENSOR_UNIT,
				(byte) 1, // channelID
				(byte) 0, // unknown
				(byte) channel,
				0, 0, 0, 0, // float as 32bit little endian
				(byte) STOP_PACKAGE
		};
		
		for(int i=0; i<4; i++) {
			// little endian
			int f = Float.floatToIntBits((float) calPoint);
			// Same little-endian split as createMessageSetDeviceParam, e.g. 1.0 (bits 0x3F800000)
			// writes 00 00 80 3F.
			msgS[i+6] = (byte)((f & (0xff << (i*8))) >> (i*8));
		}
		return msgS;
	}
	
}
