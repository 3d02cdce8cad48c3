/*
 * Builds encrypted elevator-access QR strings from a list of device keys. Both public builders
 * check their arguments first, logging and returning null on the first bad one. They then load the
 * devices for the given keys and pass them, with the settings, to buildQrString, which packs
 * everything into a DeviceInfo for QrDataBuilder to encrypt. The static qrContext is shared by all
 * calls and must be set up through init before createFloorControlQr, which reads the current time
 * from it.
 */
package com.ralrelia.qr.handler;

import android.content.Context;
import android.util.Log;

import com.talvelio.api.lling.util.DeviceLoader;
import com.ralrelia.device.model.Device;
import com.ralrelia.device.model.DeviceInfo;
import com.ralrelia.qr.util.QrContext;
import com.ralrelia.qr.section.QrDataBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ElevatorControlQr {

    /**
     * Stays null until init runs; createFloorControlQr dereferences it without a check.
     */
    private static QrContext qrContext     = null;

    public ElevatorControlQr() {
    }

    public static String createTimedControlQr(Context context, String macAddress, List<String> keyCodeList,
    		int validHours, int validCount, int authGroupNo, String encryptKey) {
    	String qrString = null;
    	if(!isValidLlingId(macAddress)) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:llingId格式错误!!!");
            return null;
    	}
        // Hours must lie in 1 to 4095 inclusive, so 0 or 4096 is rejected.
        if(validHours < 1 || validHours > 4095) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:有效时长错误1~255!!!");
            return null;    		
    	}
    	if(validCount < 0 || validCount > 255) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:有效次数参数错误!!!");
            return null;    		
    	}
    	if(authGroupNo < 0 || authGroupNo > 15) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:权限级别错误,0~15!!!");
            return null;    		
    	}
	    if(!isValidEncryptKey(encryptKey)) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:密钥格式错误,8位0~F!!!");
            return null;    		
	    }
	
	    // The keys are copied into an array for DeviceLoader; a null list is not checked here and
	    // fails at size().
	    String[] keyCodes = new String[keyCodeList.size()];
	    keyCodeList.toArray(keyCodes);
	    DeviceLoader deviceLoader = new DeviceLoader(context);
	    List<Device> deviceList = deviceLoader.loadDevices(keyCodes);
	    // If none of the keys yields a device, no QR string is produced.
	    if(deviceList.size() == 0) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:无有效可用的key!!!");
            return null;   
	    }
	    // The timed code uses type code 1, permission 0 and path code 0, and it starts at the
	    // current time. It sends no floors and no automatic floor range, with both bounds set to
	    // 0.
	    qrString = buildQrString(deviceList, macAddress, 1, 0, 0, 
	    		System.currentTimeMillis(), validHours, validCount, 0, 
	    		authGroupNo, new ArrayList<Integer>(), encryptKey, 0);
    	return qrString;
    }	

    public static String createFloorControlQr(Context context, String macAddress, List<String> keyCodeList,
    		List<Integer> floorList, int validHours, int validCount, int maxAutoFloor, 
    		int authGroupNo, String encryptKey, int minAutoFloor) {
    	String qrString = null;
    	if(!isValidLlingId(macAddress)) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:llingId格式错误!!!");
            return null;
    	}
    	if(null == floorList) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:楼层参数错误，不可为null!!!");
            return null;
    	}
        if(validHours < 1 || validHours > 4095) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:有效时长错误1~4095!!!");
            return null;    		
    	}
    	if(validCount < 0 || validCount > 255) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:有效次数参数错误!!!");
            return null;    		
    	}
	    // Only the span of the automatic floor range is bounded: min -2 and max 254 give 256 and
	    // fail, while a max below the min gives a negative span and passes.
	    if((maxAutoFloor-minAutoFloor) > 255) {
	        Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:自动授权层错误!!!");
	        return null;   
	    }
    	if(authGroupNo < 0 || authGroupNo > 15) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:权限级别错误,0~15!!!");
            return null;    		
    	}
	    if(!isValidEncryptKey(encryptKey)) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:密钥格式错误,8位0~F!!!");
            return null;    		
	    }
	    DeviceLoader dl = new DeviceLoader(context);
	    List<Device> deviceList = dl.loadDevices(keyCodeList.toArray(new String[keyCodeList.size()]));
	    if(deviceList.size() == 0) {
            Log.e("Ralrelia", "[com.ralrelia.qr.handler createElevatorControlQR]:无有效可用的key!!!");
            return null;   
	    }
	    // Unlike the timed builder, this one takes its start time from qrContext, so init must
	    // have been called first.
	    qrString = buildQrString(deviceList, macAddress, 1, 0, 0, 
	    		qrContext.getCurrentTime(), validHours, validCount, maxAutoFloor,
	    		authGroupNo, floorList, encryptKey, minAutoFloor);
    	return qrString;
    }	
    

    /**
     * Fills one DeviceInfo with the settings and hands it, with the devices, to QrDataBuilder,
     * whose getEncryptedData gives the returned string.
     */
    private static String buildQrString(List<Device> deviceList, String macAddress, int typeCode, int permission, int pathCode, 
    		long validDate, int validHours, int validCount, int maxAutoFloor,
    		int authGroupNo, List<Integer> floorList, String encryptKey, int minAutoFloor) {
    	DeviceInfo deviceInfo = new DeviceInfo();
    	deviceInfo.setLlingId(macAddress);
    	deviceInfo.setTypeCode(typeCode);
    	deviceInfo.setPermission(permission);
    	deviceInfo.setPathCode(pathCode);
    	deviceInfo.setValidDate(validDate);
    	deviceInfo.setValidHours(validHours);
    	deviceInfo.setValidCount(validCount);
    	deviceInfo.setMaxAutoFloor(maxAutoFloor);
    	deviceInfo.setAuthGroupNo(authGroupNo);
    	deviceInfo.setEncryptKey(encryptKey);
    	deviceInfo.setFloorList(floorList);
    	deviceInfo.setMinAutoFloor(minAutoFloor);
    	
    	QrDataBuilder builder = new QrDataBuilder(deviceInfo, deviceList);
    	return builder.getEncryptedData();
    }
    
    /**
     * The context is fetched only once, but initialize runs on every call to init.
     */
    public static void init(Context context) {
        if (qrContext == null) {
        	qrContext = QrContext.getInstance();
        }
        qrContext.initialize();
    }

    public static void demo(String[] args) {
        System.out.println(System.getProperty("java.library.path"));

        List<String> keyCodeList = new ArrayList<String>();
        keyCodeList.add("5C0360F3C1DF5F33E4B8D0E8149536E191E3F9534BA77285A1E98FE5E14D04B0AD4639FB66387C2CFF32D42988ED5B9A8315");
        keyCodeList.add("0225178697E5A1B727FE1C3B97AD652C5DE2E3C68011959F9DE4CFB71BD546901B009659DFA63058C369809AE0EE56A09939");
        keyCodeList.add("7DBB65B7CFD3661869C20FE62C80BC7A37C6F8F33C8ED7C4E793525D87A807C582DD045663661EB41C4F4777CB4498188212");

        List<Integer> floorList = new ArrayList<Integer>();
        floorList.add(-1);
        floorList.add(2);
        floorList.add(3);
    }

    private static boolean isValidLlingId(String llingId) {
    	// The id must be exactly ten hex digits of either case, for example 0A1b2C3d4E; null fails
    	// here too.
    	if(null != llingId && llingId.length() == 10 && Pattern.matches("[0-9a-fA-F]{10}", llingId)) {
    		return true;
    	}
		return false;
    }

    private static boolean isValidEncryptKey(String encryptKey) {
    	// The key must be exactly eight hex digits of either case; null or any other length
    	// returns false.
    	if(null != encryptKey && encryptKey.length() == 8 && Pattern.matches("[0-9a-fA-F]{8}", encryptKey)) {
    		return true;
    	}
		return false;
    }    
}
