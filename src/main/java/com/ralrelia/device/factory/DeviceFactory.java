/*
 * Turns an encoded key string into a Device. createDevice asks BleCrypto whether the key is the
 * newer format, and one of two private builders then decodes it, checks its format with KeyHelper,
 * reads fields such as the SN and validity time, and looks the SN up in DeviceRepository. The
 * shared singleton holds the KeyHelper used to read fields. Checked parse errors from either path
 * become LLingException.
 */
package com.ralrelia.device.factory;

import android.text.TextUtils;

import com.talvelio.api.lling.exception.LLingException;
import com.talvelio.api.lling.util.BleCrypto;
import com.talvelio.api.lling.util.KeyHelper;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.codec.DecodeException;
import com.ralrelia.codec.DeviceKeyDecoder;
import com.ralrelia.device.model.Device;
import com.ralrelia.device.model.DeviceRecord;
import com.ralrelia.device.model.V1Device;
import com.ralrelia.device.model.V2Device;
import com.smart.ssm.util.KeyCodec;

import org.json.JSONException;

public class DeviceFactory{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static DeviceFactory instance = new DeviceFactory();
    private  KeyHelper keyHelper = null;

    private DeviceFactory(){
        keyHelper = KeyHelper.getInstance();
    }

    public static DeviceFactory getInstance(){
        return instance;
    }


    /**
     * description 新版本key
     **/
    private Device createV3Device(String key) throws KeyParseException, JSONException {
        String decodeStr = KeyCodec.decode(key);
        if(decodeStr.lastIndexOf(",") < 0){
            throw new LLingException("密钥解析错误!");
        }
        // Everything from the last comma on is dropped before the format check; a decoded string
        // with no comma is rejected above.
        decodeStr = decodeStr.substring(0,decodeStr.lastIndexOf(","));

        if(!KeyHelper.isValidFormat(decodeStr)){
            throw new LLingException("密钥格式错误!");
        }

        String sn = keyHelper.getString(decodeStr,"SN");
        // MD is scaled by 1000, so a value of 100 becomes 100000; Device compares it with
        // System.currentTimeMillis, so it is held in milliseconds.
        long effecDate = (long)keyHelper.getLong(decodeStr,"MD") * 1000;
        int type = keyHelper.getInt(decodeStr,"ED");

        DeviceRecord deviceInfo = DeviceRepository.getInstance().findBySn(sn);
        // An SN with no stored record gives null rather than an error.
        if(null == deviceInfo) {
            return null;
        }
        return new V1Device(key,deviceInfo,effecDate,type);
    }


    /**
     * description 老版本key
     **/
    private Device createV2Device(String key) throws DecodeException, KeyParseException, JSONException {
        //创建V2.0版本key对象
        String decodeStr = DeviceKeyDecoder.decode(key);
        if(!KeyHelper.isValidFormat(decodeStr)){
            throw new LLingException("密钥格式错误!");
        }

        String sn = keyHelper.getString(decodeStr,"SN");
        Logger.debug("createV2Device:SN="+sn);
        String pass = keyHelper.getString(decodeStr,"wifiPassword");
        // effecDate is parsed as a plain long; a non-numeric value throws NumberFormatException,
        // which the catch blocks in createDevice do not convert.
        long effecDate = Long.parseLong(keyHelper.getString(decodeStr,"effecDate"));
        String regCode = keyHelper.getString(decodeStr,"regcode");

        // Unlike the newer-key path, the record is handed to V2Device without a null check.
        DeviceRecord deviceInfo = DeviceRepository.getInstance().findBySn(sn);
        return new V2Device(deviceInfo,key,pass,effecDate,regCode);
    }


    public Device createDevice(String key){
        //逆向解析key
        Device device = null;

        // A null or empty key skips decoding, and the method returns null.
        if(!TextUtils.isEmpty(key)) {
            try {
                //判断是否是新版本key
                boolean isVersion3 = BleCrypto.isV3Key(key);
                Logger.info("createLLingDevice.isV3Key:"+isVersion3);

                if(isVersion3){
                    device = createV3Device(key);
                }else {
                    device = createV2Device(key);
                }
            } catch (KeyParseException e) {
                e.printStackTrace();
                throw new LLingException("密钥解析错误!");
            } catch (JSONException e) {
                e.printStackTrace();
                throw new LLingException("密钥解析错误!");
            } catch (DecodeException e) {
                e.printStackTrace();
                throw new LLingException("密钥解析错误!");
            }
        }
        return device;
    }

}
