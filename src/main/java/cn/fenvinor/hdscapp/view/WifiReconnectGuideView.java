/*
 * Shows a Wi-Fi reconnection guide whose layout is picked by a numeric type, then fills the
 * network name into its texts. setGuideType has to be called before setSsid, because it inflates
 * the layout and looks up the text and image views that setSsid writes to. setSsid replaces the
 * "##SSID" placeholder in the headline and subtitle and fills the type 0 note from a string
 * resource. Outside a Chinese-language locale it also swaps in a type-specific image.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;

/**
 * Wi-Fi重连引导页
 */
public class WifiReconnectGuideView extends FrameLayout {
    private TextView headlineText, subtitleText, noteText;
    private ImageView guideImage;
    private int guideType;

    public WifiReconnectGuideView(Context context) {
        super(context);
    }

    /**
     * A second call finds no placeholder left in the headline or subtitle, so those keep the first
     * SSID. The type 0 note is rebuilt from its resource each time, so it does change. Types
     * outside 1 to 5 keep the layout's own image.
     */
    public void setSsid(String ssid) {
        headlineText.setText(headlineText.getText().toString().replace("##SSID", ssid));
        subtitleText.setText(subtitleText.getText().toString().replace("##SSID", ssid));
        if (guideType == 0) {
            String note = getResources().getString(2131690163);
            noteText.setText(note.replace("##SSID", ssid));
        }
        if (!"zh".equals(getResources().getConfiguration().locale.getLanguage())) {
            if (guideType == 1) {
                guideImage.setImageResource(2131231031);
            } else if (guideType == 5) {
                guideImage.setImageResource(2131231137);
            } else if (guideType == 3) {
                guideImage.setImageResource(2131231116);
            } else if (guideType == 4) {
                guideImage.setImageResource(2131231210);
            } else if (guideType == 2) {
                guideImage.setImageResource(2131231224);
            }
        }
    }

    public void setGuideType(int type) {
        this.guideType = type;
        switch (type) {
            case 1:
                inflate(getContext(), 2131493134, this);
                break;
            case 2:
                inflate(getContext(), 2131493138, this);
                break;
            case 3:
                inflate(getContext(), 2131493135, this);
                break;
            case 4:
                inflate(getContext(), 2131493137, this);
                break;
            case 5:
                inflate(getContext(), 2131493136, this);
                break;
            case 0:
            default:
                inflate(getContext(), 2131493133, this);
                break;
        }
        // guideType keeps the raw value even when the default layout is used, so a type such as 7
        // gets the default layout but no note text from setSsid.
        headlineText = findViewById(R.id.headline_text);
        subtitleText = findViewById(R.id.subtitle_text);
        noteText = findViewById(R.id.note_text);
        guideImage = findViewById(R.id.guide_img);
    }
}
