/*
 * Builds a list of TimeZoneModel from two parallel string-array resources. Each global_timezones
 * entry is split on ';' into a zone and a region, then paired by index with the English region
 * name. Any exception stops the loop and returns the entries added so far.
 */
package app.options;

import android.content.res.Resources;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.TimeZoneModel;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneLoader {

    public static List<TimeZoneModel> getTimeZoneList(Resources resources) {
        List<TimeZoneModel> list = new ArrayList<>();
        try {
            String[] regionEns = resources.getStringArray(R.array.timezones_region_english);
            String[] timeZones = resources.getStringArray(R.array.global_timezones);

            // 从第1项开始，跳过第0项
            for (int count = 1; count < timeZones.length; count++) {
                TimeZoneModel model = new TimeZoneModel();
                // Each entry must have the form "zone;region". An entry without ';', or a
                // regionEns array shorter than timeZones, throws inside the try and ends loading
                // with a partial list.
                String[] timeZoneRegions = timeZones[count].split(";");
                String timeZone = timeZoneRegions[0];
                String region = timeZoneRegions[1];
                model.setTimeZone(timeZone);
                model.setRegion(region);
                model.setRegionEn(regionEns[count]);
                // The stored index is the array position, so the first model gets 1.
                model.setIndex(count);
                list.add(model);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }

}
