package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.utils.AttrUtil;

import java.util.ArrayList;

/**
 * 手环返回数据的本地存储
 */
public class BSBandInfo {

	// 久坐提醒开始时间
	private int sportStart;
	// 久坐提醒结束时间
	private int sportEnd;
	// 久坐提醒间隔(分钟)
	private int sportInterval;
	// 久坐提醒重复(周)
	private boolean[] sportRepeat;
	// 久坐提醒是否开启
	private boolean sportOpen;
	// 睡眠提醒时间-小时
	private int sleepHour;
	// 睡眠提醒时间-分钟
	private int sleepMinute;
	// 睡眠提醒是否开启
	private boolean sleepOpen;
	// 睡眠提醒重复(周)
	private boolean[] sleepRepeat;
	// 报文中的报警类型解析
	private byte repeatByte;
	// 手环中的剩余电量
	private int battery;
	// 解析之后的报文数据
	private ArrayList<Byte> packet;
	// 手环支持的报警间隔
	private int[] intervals = new int[]{30, 60, 90, 120};
	// 类型一
	static final int ALARM_TYPE_ONE = 1;
	// 类型二
	static final int ALARM_TYPE_TWO = 2;
	// 类型三
	static final int ALARM_TYPE_THREE = 3;
		
	/**
	 * Repeat arrays start with 7 entries, all false.
	 */
	BSBandInfo() {
		packet = new ArrayList<Byte>();
		sportRepeat = new boolean[7];
		sleepRepeat = new boolean[7];
	}
	
	/**
	 * 手环提醒信息对象
	 * @param sportStart 常坐提醒开始时间
	 * @param sportEnd 常坐提提醒结束时间
	 * @param sportInterval 常坐提醒时间间隔
	 * @param sportRepeat 常坐提醒重复周期
	 * @param sportOpen 常坐提醒是否开启
	 * @param sleepHour 睡眠提醒小时
	 * @param sleepMinute 睡眠提醒分钟
	 * @param sleepRepeat 睡眠提醒重复周期
	 * @param sleepOpen 睡眠提醒是否开启
	 */
	BSBandInfo(int sportStart, int sportEnd, int sportInterval, boolean[] sportRepeat, boolean sportOpen, int sleepHour, int sleepMinute, boolean[] sleepRepeat, boolean sleepOpen) {
		this.sportStart = sportStart;
		this.sportEnd = sportEnd;
		// Arrays are stored by reference, so copy() shares the repeat arrays with its source.
		this.sportRepeat = sportRepeat;
		this.sportOpen = sportOpen;
		this.sleepHour = sleepHour;
		this.sleepMinute = sleepMinute;
		this.sleepRepeat = sleepRepeat;
		this.sleepOpen = sleepOpen;
		// Snaps the interval to the nearest entry in intervals. An exact match is kept. Because of
		// >=, a later value wins a tie: 45 becomes 60, 100 becomes 90, 200 becomes 120.
		int minNum = 99999;
		for(int inter:intervals) {
			int dif = Math.abs(sportInterval - inter);
			if(dif == 0) {
				this.sportInterval = sportInterval;
				break;
			}else if(minNum >= dif) {
				this.sportInterval = inter;
				minNum = dif;
			}
		}
		
		// repeatByte and battery stay 0 until fromBytes.
		packet = new ArrayList<Byte>();
	}
	
	/**
	 * 手环提醒信息对象
	 * @param sleepMs 睡眠提醒信息对象
	 * @param sitMs 久坐提醒信息对象
	 */
	BSBandInfo(BSSleepAlarm sleepMs, BSSitAlarm sitMs) {
		this.sportStart = sitMs.getmStartTimeOfSportAlarm_24H();
		this.sportEnd = sitMs.getmEndTimeOfSportAlarm_24H();
		this.sportRepeat = sitMs.getmSportAlarmRepeat_week();
		this.sportOpen = sitMs.isSportAlarmOpen();
		this.sleepHour = sleepMs.getmSleepAlarmHour();
		this.sleepMinute = sleepMs.getmSleepAlarmMinute();
		this.sleepRepeat = sleepMs.getmSleepAlarmRepeat_week();
		this.sleepOpen = sleepMs.isSleepAlarmOpen();
		// Same snapping as the other constructor.
		int minNum = 99999;
		for(int inter:intervals) {
			int dif = Math.abs(sitMs.getmSportInterval() - inter);
			if(dif == 0) {
				this.sportInterval = sitMs.getmSportInterval();
				break;
			}else if(minNum >= dif) {
				this.sportInterval = inter;
				minNum = dif;
			}
		}
		
		packet = new ArrayList<Byte>();
	}
	
	/**
	 * 布尔数组转换成字节
	 * @param weekRepeat 布尔数组
	 * @return 转换后的字节
	 */
	static byte encodeRepeat(boolean[] weekRepeat) {
		// Each true entry adds its weight, e.g. {true,false,true} gives 0x01+0x04 = 0x05. weeks
		// has 3 entries, so a true past index 2 throws ArrayIndexOutOfBoundsException.
		byte value = 0;
		byte[] weeks = new byte[] { 0x01, 0x02, 0x04 };
		int index = 0;
		for(boolean isRepeat : weekRepeat) {
			if(isRepeat) {
				value = (byte) (value + weeks[index]);
				value = (byte) (value&0xFF);
			}
			index ++;
		}
		return value;
	}
	
	/**
	 * 字节低三位转换成布尔数组
	 * @param bits 字节对象
	 * @return 每个bit对应一项, 1-true, 0-false
	 */
	static boolean[] decodeRepeat(byte bits) {
		// Only the low three bits are read, e.g. 0x05 gives {true,false,true}. Higher bits are
		// ignored.
		boolean[] reps = new boolean[3];
		reps[0] = ((bits & 0x01) == 0x01);
		reps[1] = (((bits >> 1) & 0x01) == 0x01);
		reps[2] = (((bits >> 2) & 0x01) == 0x01);
		return reps;
	}
	
	/**
	 * 字节转换成字符串
	 * @param bits 字节
	 * @return 字符串
	 */
	static String repeatToString(byte bits) {
		boolean[] repeats = AttrUtil.getRepeatByte2Bool(bits);
		return AttrUtil.formatRepeatWeek(repeats);
	}
	
	public static BSBandInfo copy(BSBandInfo sm) {
		BSBandInfo copy = new BSBandInfo(sm.getSportStart(), sm.getSportEnd(), sm.getSportInterval(), sm.getSportRepeat(), sm.isSportOpen(), sm.getSleepHour(), sm.getSleepMinute(), sm.getSleepRepeat(), sm.isSleepOpen());
		return copy;
	}
	
	/**
	 * 生成报文
	 * @return 生成的报文
	 */
	ArrayList<Byte> toBytes() {
		// The same list is cleared and returned on every call, so a list handed out earlier
		// changes with the next call.
		if(packet == null) {
			packet = new ArrayList<Byte>();
		}else {
			packet.clear();
		}
		
		// Builds 16 bytes: three fixed header bytes, sport fields at 3-7, sleep fields at 8-13,
		// then two zero bytes.
		packet.add((byte) 0xAA);
		packet.add((byte) 0x06);
		packet.add((byte) 0x0D);
		packet.add(AttrUtil.Int2BCD(sportStart));
		packet.add(AttrUtil.Int2BCD(sportEnd));
		// setSportInterval skips the snapping, so any int can reach here. Only its low 8 bits are
		// sent.
		packet.add((byte) (sportInterval & 0xFF));
		packet.add(AttrUtil.getRepeatBool2Byte(sportRepeat));
		// Open is sent as 0x7F, closed as 0x00.
		packet.add((byte) (sportOpen ? 0x7F : 0x00));
		
		packet.add(AttrUtil.Int2BCD(sleepHour));
		packet.add(AttrUtil.Int2BCD(sleepMinute));
		packet.add((byte) 0x00);
		packet.add(AttrUtil.getRepeatBool2Byte(sleepRepeat));
		packet.add((byte) 0x00);
		packet.add((byte) (sleepOpen ? 0x7F : 0x00));
		
		packet.add((byte)0x00);
		packet.add((byte)0x00);
		
		return packet;
	}
	
	/**
	 * 解析报文
	 * @param response 需要解析的报文
	 * @return true-解析成功, false-报文为空或长度不为17
	 */
	boolean fromBytes(ArrayList<Byte> response) {
		if(response!= null) {
			// Accepts exactly 17 bytes. For null or any other length it returns false and leaves
			// all fields unchanged. Bytes 0-2, 10, 12 and 16 are not read.
			if(response.size() != 17) {
				return false;
			}
			// The caller's list is kept as packet. The next toBytes clears it in place.
			packet = response;
			sportStart = AttrUtil.BCD2Int(response.get(3));
			sportEnd = AttrUtil.BCD2Int(response.get(4));
			sportInterval = response.get(5)&0xFF;
			sportRepeat = AttrUtil.getRepeatByte2Bool((byte) (response.get(6) & 0xFF));
			// Open only when the byte is exactly 0x7F. Any other value reads as closed.
			sportOpen = (response.get(7)&0xFF) == 0x7F;
			
			sleepHour = AttrUtil.BCD2Int(response.get(8));
			sleepMinute = AttrUtil.BCD2Int(response.get(9));
			sleepRepeat = AttrUtil.getRepeatByte2Bool((byte) (response.get(11) & 0xFF));
			sleepOpen = (response.get(13)&0xFF) == 0x7F;
			
			repeatByte = (byte)(response.get(14)&0xFF);
			
			// Read unsigned, so battery is 0-255.
			battery = (int)(response.get(15)&0xFF);
			return true;
		}
		return false;
	}

	/**
	 * 久坐提醒开始时间-小时时间
	 * @param sitStart 久坐提醒开始时间
	 */
	void setSportStart(int sitStart) {
		this.sportStart = sitStart;
	}
	
	/**
	 * 久坐提醒开关设置
	 * @param sitOpen boolean类型
	 * 0x7F = 打开,0x00 = 关闭
	 */
	void setSportOpen(boolean sitOpen) {
		this.sportOpen = sitOpen;
	}
	
	/**
	 * 久坐提醒开始时间-小时时间
	 * @return Int类型
	 */
	int getSportStart() {
		return sportStart;
	}

	/**
	 * 久坐提醒结束时间-小时时间
	 * @param sitEnd 久坐提醒结束时间
	 */
	void setSportEnd(int sitEnd) {
		this.sportEnd = sitEnd;
	}
	
	/**
	 * 睡眠提醒开关设置
	 * @param alarmOpen boolean类型
	 * 0x7F = 打开,0x00 = 关闭
	 */
	void setSleepOpen(boolean alarmOpen) {
		this.sleepOpen = alarmOpen;
	}
	
	/**
	 * 设置久坐提醒重复周期
	 * @param sitRepeat 重复周期
	 */
	void setSportRepeat(boolean[] sitRepeat) {
		this.sportRepeat = sitRepeat;
	}
	
	/**
	 * 久坐提醒结束时间-小时时间
	 * @return Int类型
	 */
	int getSportEnd() {
		return this.sportEnd;
	}
	
	/**
	 * 设置睡眠提醒重复周期
	 * @param alarmRepeat 睡眠提醒重复时间
	 */
	void setSleepRepeat(boolean[] alarmRepeat) {
		this.sleepRepeat = alarmRepeat;
	}

	/**
	 * 设置久坐提醒间隔-分钟
	 * @param sitInterval 久坐提醒间隔-分钟
	 */
	void setSportInterval(int sitInterval) {
		this.sportInterval = sitInterval;
	}
	
	/**
	 * 获取久坐提醒间隔-分钟
	 * @return int类型
	 */
	int getSportInterval() {
		return this.sportInterval;
	}
	
	/**
	 * 设置睡眠提醒时间-小时
	 * @param alarmHour 睡眠提醒时间-小时
	 */
	void setSleepHour(int alarmHour) {
		this.sleepHour = alarmHour;
	}
	
	/**
	 * 久坐提醒开关获取
	 * @return boolean类型
	 * 0x7F = 打开,0x00 = 关闭
	 */
	boolean isSportOpen() {
		return sportOpen;
	}
	
	/**
	 * 设置睡眠提醒时间-分钟
	 * @param alarmMinute 睡眠提醒时间-分钟
	 */
	void setSleepMinute(int alarmMinute) {
		this.sleepMinute = alarmMinute;
	}
	
	/**
	 * 获取睡眠提醒时间-小时
	 * @return int类型
	 */
	int getSleepHour() {
		return this.sleepHour;
	}

	/**
	 * 设置剩余电量
	 * @param battery 剩余电量
	 */
	void setBattery(int battery) {
		this.battery = battery;
	}
	
	/**
	 * 获取睡眠提醒时间-分钟
	 * @return int类型 
	 */
	int getSleepMinute() {
		return this.sleepMinute;
	}
	
	/**
	 * 睡眠提醒开关获取
	 * @return boolean类型
	 * 0x7F = 打开,0x00 = 关闭
	 */
	boolean isSleepOpen() {
		return sleepOpen;
	}
	
	/**
	 * 获取报文中开启的报警类型
	 * @return int[] 开启的类型(1-3), 无开启类型时返回null
	 */
	int[] getEnabledAlarmTypes() {
		// Uses bits 0-2 of byte 14, e.g. 0x05 gives {1,3}. Returns null, not an empty array, when
		// no bit is set or before fromBytes.
		boolean[] repeats = decodeRepeat(repeatByte);
		ArrayList<Integer> rlt = new ArrayList<Integer>();
		if(repeats.length == 3) {
			boolean t1 = repeats[0],
					t2 = repeats[1],
					t3 = repeats[2];
			
			if(t1) {
				rlt.add(ALARM_TYPE_ONE);
			}
			if(t2) {
				rlt.add(ALARM_TYPE_TWO);
			}
			if(t3) {
				rlt.add(ALARM_TYPE_THREE);
			}
			
			if(rlt.size() > 0) {
				int[] ret = new int[rlt.size()];
				for(int index=0; index<rlt.size(); index++) {
					ret[index] = rlt.get(index);
				}
				return ret;
			}
		}
		return null;
	}
	
	/**
	 * 获取剩余电量
	 * @return int型
	 */
	int getBattery() {
		return battery;
	}
	
	/**
	 * 获取久坐提醒重复周期
	 * @return boolean[]
	 */
	boolean[] getSportRepeat() {
		return sportRepeat;
	}
	
	/**
	 * 获取睡眠提醒重复周期
	 * @return boolean[]
	 */
	boolean[] getSleepRepeat() {
		return sleepRepeat;
	}

	/**
	 * 信息打印拼接
	 * @return String类型
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[SitStart_24H]:" + sportStart);
		sb.append("\n[SitEnd_24H]:" + sportEnd);
		sb.append("\n[SitInterval]:" + sportInterval);
		// A null repeat array prints as "null" instead of being formatted.
		sb.append("\n[SitRepeat]:" + (sportRepeat == null ? "null" : AttrUtil.formatRepeatWeek(sportRepeat)));
		sb.append("\n[SitOpen]:" + sportOpen);
		
		sb.append("\n[AlarmHour]:" + sleepHour);
		sb.append("\n[AlarmMinute]:" + sleepMinute);
		sb.append("\n[AlarmRepeat]:" + (sleepRepeat == null ? "null" : AttrUtil.formatRepeatWeek(sleepRepeat)));
		sb.append("\n[AlarmOpen]:" + sleepOpen);
		sb.append("\n[Battery]:" + battery);
		
		return sb.toString();
	}
	
}
