/*
 * Kinds of sensor reading, keyed by string and resolved through fromKey with Temperature as the
 * fallback.
 */
package app.border;

public enum SensorType {

    Temperature("temperature"),//温度
    Humidity("humidity"),//湿度
    PM2_5("pm2.5"),
    PM10("pm10"),
    WindSpeed("windSpeed"),//风速
    WindDirection("windDirection"),//风向
    Noise("noise"),//噪音
    Pressure("pressure"); //大气压

    String key;

    SensorType(String key) {
        this.key = key;
    }

    public static SensorType fromKey(String key) {
        for (SensorType sensorType : values()) {
            // The match is case-sensitive, and a null argument simply fails equals, so
            // fromKey(null) or fromKey("PM2.5") returns Temperature.
            if (sensorType.key.equals(key)) {
                return sensorType;
            }
        }
        return Temperature;
    }

    public String getKey() {
        return key;
    }
}
