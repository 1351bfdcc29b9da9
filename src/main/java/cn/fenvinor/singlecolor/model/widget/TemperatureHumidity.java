package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.fenvinor.singlecolor.model.Widget;

/**
 * Temperature and humidity reading of a sensor area. Type 0 shows both, 1 the temperature, 2 the
 * humidity; the defaults stand in for the reading in the preview.
 */
public class TemperatureHumidity extends Widget {
    public int hardwareType;
    public int type;
    public int temperatureUnit;
    public int temperatureCorrection;
    public String temperatureTitle;
    public int temperatureTitleColor = Color.RED;
    public int temperatureValueColor = Color.RED;
    public int humidityCorrection;
    public String humidityTitle;
    public int humidityTitleColor = Color.RED;
    public int humidityValueColor = Color.RED;
    public int fontSize = 12;
    public int alignType;
    public int lineCount = 2;
    public boolean changePosition;
    public int tempPositionX;
    public int tempPositionY;
    public int humiPositionX;
    public int humiPositionY;
    public int defaultTemperature = 25;
    public int defaultHumidity = 50;
    public transient Typeface typeface;

    public TemperatureHumidity() {
    }
}
