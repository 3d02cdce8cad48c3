/*
 * Builds the configuration part of the elevator QR payload as one string in content. The string is
 * a leading flag character packed from three codes, then the last 12 serial-number characters,
 * then validity, count and flag fields formatted by QrNumberFormat, then the current QrContext
 * time, then the fixed end marker FFFF. The second constructor maps a DeviceInfo onto the first.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.DeviceInfo;
import com.ralrelia.qr.util.QrContext;
import com.ralrelia.qr.util.QrNumberFormat;

/**
 * class ConfigSection
 *
 */
public class ConfigSection extends Section {

    private int version = 1;
    private int typeCode;
    private int permission;
    private int pathCode;
    private String deviceSn;
    private String validity;
    private String usageCount;

    private String accessLevel;
    private int unusedFlag = 0;

    private String flagA;
    private String foregroundColor ="FFFFFF";

    private String flagB;
    private String serverTime;
    private String endMarker = "FFFF";

    public ConfigSection(int typeCode ,int permission , int pathCode,String deviceSn,
                         long validity, int usageCount, int accessLevel,
                         int flagA, int flagB) {
        this.typeCode     = typeCode;
        this.permission   = permission;
        this.pathCode     = pathCode;
        this.deviceSn     = deviceSn;
        // Validity arrives in milliseconds and is divided by 60000 before formatting with the
        // width argument 7; for example, 120000 becomes 2.
        this.validity     = QrNumberFormat.format(validity /(60*1000), 7);// 分钟
        this.usageCount   = QrNumberFormat.format(usageCount, 3);
        this.accessLevel  = QrNumberFormat.format(accessLevel, 2);
        this.serverTime   = QrNumberFormat.format(QrContext.getInstance().getCurrentTime(), 11);
        this.flagA        = QrNumberFormat.format(flagA, 1);
        this.flagB        = QrNumberFormat.format(flagB, 1);

        // The three codes are joined as digits and parsed as binary, so each must be 0 or 1;
        // typeCode 1, permission 0 and pathCode 0 give 0100, which is 4. Any other digit makes
        // valueOf throw NumberFormatException.
        int byte1 = Integer.valueOf("0" + this.typeCode + this.permission + this.pathCode,2);
        this.content = QrNumberFormat.format(byte1, 1);
        // Needs a serial number of at least 12 characters; a shorter one makes substring throw.
        this.content += this.deviceSn.substring( this.deviceSn.length() -12 );
        this.content += this.validity;
        this.content += this.usageCount;
        this.content += this.accessLevel;
        this.content += this.flagA;
        this.content += this.flagB;
        this.content += this.serverTime;
        this.content += this.endMarker;

        Logger.debug("ConfigSection.content="+this.content);
        Logger.debug("ConfigSection.len="+this.length);
        // The stored length is the character count of the assembled content.
        this.length = this.content.length();
    }

    public ConfigSection(DeviceInfo params, String deviceSN) {
        // Arguments map by position, not by name: the valid date becomes validity, validHours
        // becomes usageCount, validCount becomes accessLevel, flagA is fixed at 0 and authGroupNo
        // becomes flagB.
        this(params.getTypeCode(),
                params.getPermission(),
                params.getPathCode(),
                deviceSN,
                params.getValidDate(),
                params.getValidHours(),
                params.getValidCount(),
                0,
                params.getAuthGroupNo());
    }
}
