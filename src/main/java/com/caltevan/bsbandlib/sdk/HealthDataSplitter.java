/*
 * Sorts a list of decoded HealthRecords by type into three typed lists (heart rate, blood oxygen
 * and blood pressure) once, at construction. Records of any other type, and null entries, are
 * dropped. When the input list itself is null, all three getters return null instead of empty
 * lists. toString prints each list, or "null"/"empty".
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.List;

public class HealthDataSplitter {
    private List<HealthRecord> healthRecords = null;
    private List<HeartRateData> heartRateDatas = null;
    private List<BloodOxygenRecord> bloodOxygenDatas = null;
    private List<BloodPressureRecord> bloodPressureDatas = null;

    HealthDataSplitter(List<HealthRecord> records) {
        healthRecords = records;
        // The lists are built eagerly here, so later changes to the input list are not reflected.
        classify();
    }

    private void classify() {
        if (healthRecords != null) {
            heartRateDatas = new ArrayList<>();
            bloodOxygenDatas = new ArrayList<>();
            bloodPressureDatas = new ArrayList<>();

            for (HealthRecord record : healthRecords) {
                if (record == null) {
                    continue;
                }

                // Switching on a null type throws NullPointerException. HealthPacketParser always
                // sets a type, but a hand-built HealthRecord might not.
                switch (record.getType()) {
                    case HEALTH_TYPE_HEART_RATE:
                        // Quantity bytes are signed, so the cast plus the 0xFF mask restores the
                        // unsigned value 0..255. For example, byte 0xB4 (-76) becomes 180.
                        heartRateDatas.add(new HeartRateData()
                                .setTime(record.getTime())
                                .setHeartRate(((int) record.getQuantity1()) & 0xFF));
                        break;
                    case HEALTH_TYPE_BLOOD_OXYGEN:
                        bloodOxygenDatas.add(new BloodOxygenRecord()
                                .setTimestamp(record.getTime())
                                .setBloodOxygen(((int) record.getQuantity1()) & 0xFF));
                        break;
                    case HEALTH_TYPE_BLOOD_PRESSURE:
                        // Systolic comes from quantity1 and diastolic from quantity3. quantity2 is
                        // not used by any branch.
                        bloodPressureDatas.add(new BloodPressureRecord()
                                .setTimestamp(record.getTime())
                                .setSystolicPressure(((int) record.getQuantity1()) & 0xFF)
                                .setDiastolicPressure(((int) record.getQuantity3()) & 0xFF));
                        break;
                    // HEALTH_TYPE_OTHER records fall through here and are discarded.
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Returns the internal list itself, or null when the splitter was built from a null list.
     */
    public List<HeartRateData> getHeartRateDatas() {
        return heartRateDatas;
    }

    public List<BloodOxygenRecord> getBloodOxygenDatas() {
        return bloodOxygenDatas;
    }

    public List<BloodPressureRecord> getBloodPressureDatas() {
        return bloodPressureDatas;
    }

    @Override
    public String toString() {
        StringBuffer sbResult = new StringBuffer("[" + this.getClass().getSimpleName() + "]:");

        sbResult.append("[heartRateDatas]:");
        if (heartRateDatas == null) {
            sbResult.append("null\r\n");
        } else if (heartRateDatas.isEmpty()) {
            sbResult.append("empty\r\n");
        } else {
            for (HeartRateData heartRateData : heartRateDatas) {
                sbResult.append(heartRateData.toString() + "\r\n");
            }
        }

        sbResult.append("[bloodOxygenDatas]:");
        if (bloodOxygenDatas == null) {
            sbResult.append("null\r\n");
        } else if (bloodOxygenDatas.isEmpty()) {
            sbResult.append("empty\r\n");
        } else {
            for (BloodOxygenRecord bloodOxygenData : bloodOxygenDatas) {
                sbResult.append(bloodOxygenData.toString() + "\r\n");
            }
        }

        sbResult.append("[bloodPressureDatas]:");
        if (bloodPressureDatas == null) {
            sbResult.append("null\r\n");
        } else if (bloodPressureDatas.isEmpty()) {
            sbResult.append("empty\r\n");
        } else {
            for (BloodPressureRecord bloodPressureData : bloodPressureDatas) {
                sbResult.append(bloodPressureData.toString() + "\r\n");
            }
        }

        return sbResult.toString();
    }

}
