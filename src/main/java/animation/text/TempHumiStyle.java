package animation.text;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the glyphs of a temperature and humidity reading for the card: each title as one bitmap,
 * and for each value the characters it is written with ("0" to "9", "-", then the unit: °C and °F
 * for the temperature, % for the humidity), each one cell wide. Every glyph is fontHeight tall and
 * drawn with the base class's system font.
 */
public class TempHumiStyle extends PackedTextBitmapRenderer {
    private static final String[] TEMPERATURE_CHARS =
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "-", "°C", "°F"};
    private static final String[] HUMIDITY_CHARS =
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "-", "%"};

    public int fontHeight;
    public int temperatureTitleWidth;
    public int temperatureValueWidth;
    public int humidityTitleWidth;
    public int humidityValueWidth;
    public List<Byte> temperatureTitleData = new ArrayList<>();
    public List<Byte> temperatureValueData = new ArrayList<>();
    public List<Byte> humidityTitleData = new ArrayList<>();
    public List<Byte> humidityValueData = new ArrayList<>();

    public TempHumiStyle(Context context) {
        super(context);
    }

    public void build(int fontSize, String temperatureTitle, String humidityTitle) {
        spacing = fontSize;
        fontHeight = measureHeight(fontSize);

        temperatureTitleWidth = TextUtils.isEmpty(temperatureTitle) ? 0 : measureWidth(temperatureTitle, fontSize);
        temperatureTitleData = render(new String[]{temperatureTitle}, temperatureTitleWidth, fontSize);
        humidityTitleWidth = TextUtils.isEmpty(humidityTitle) ? 0 : measureWidth(humidityTitle, fontSize);
        humidityTitleData = render(new String[]{humidityTitle}, humidityTitleWidth, fontSize);

        temperatureValueWidth = cellWidth(TEMPERATURE_CHARS, fontSize);
        temperatureValueData = render(TEMPERATURE_CHARS, temperatureValueWidth, fontSize);
        humidityValueWidth = cellWidth(HUMIDITY_CHARS, fontSize);
        humidityValueData = render(HUMIDITY_CHARS, humidityValueWidth, fontSize);
    }

    private int cellWidth(String[] texts, int fontSize) {
        int width = 0;
        for (String text : texts) {
            width = Math.max(width, measureWidth(text, fontSize));
        }
        return width;
    }

    private List<Byte> render(String[] texts, int width, int fontSize) {
        List<Byte> list = new ArrayList<>();
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            for (byte b : renderText(text, fontSize, width, fontHeight)) {
                list.add(b);
            }
        }
        return list;
    }
}
