/*
 * Builds the row models that the options screens display: each public static method reads the
 * current settings from a model object such as AnimationWord, Background, Border, Clock, Program,
 * TextArea, Text or Time, and reads option tables from OptionLists. It returns a new list of rows,
 * each with its item type set and the current setting marked as selected. Rows are matched either
 * by their position in an option table or by an entry's "value" or "fullPath" field. The class
 * keeps no state, so its methods can be called in any order. resetImageColorIfMissing is the only
 * method that writes to the object it is given.
 */
package app.options;

import android.content.Context;
import android.graphics.Color;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.entity.model.ColorChooseModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.FontAutoModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.ProgramSwitchModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.model.widget.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static builders only; every call allocates fresh model objects and a fresh list, so no row is
 * shared between two calls.
 */
public class SettingItemFactory {

    /**
     * Lists the animated-word effects as TEXT_EFFECT rows, all in group 0 with the table length as
     * group size. The selected row is the one whose "value" equals animationWord.effectType, not
     * the one at that position.
     */
    public static List<RecyclerViewDataModel> textEffectItems(AnimationWord animationWord, Context context){

        // Read once before the loop; every row is compared against this stored effect type.
        int effect = animationWord.effectType;
        List<RecyclerViewDataModel> data = new ArrayList<>();
        List<Map<String, Object>> listEffect = OptionLists.loadAnimatedWordEffects(context);
        for (int index = 0,fxLen=listEffect.size();index<fxLen;index++){
            Map item = listEffect.get(index);
            // The "value" entry is unboxed with an int cast, so a table entry without "value", or
            // with a non-Integer value, fails here. For example, with effectType 5 only the entry
            // whose value is 5 is selected, and if no entry has that value then no row is
            // selected.
            EffectModel dataItem = new EffectModel(0, listEffect.size(), index, item.get("name").toString(), (int) item.get("value"), effect == (int) item.get("value")? true: false);
            dataItem.setItemType(ItemType.TEXT_EFFECT);
            data.add(dataItem);
        }
        return data;
    }
    /**
     * The argument is a position in the size table, not a font size. With sizes [a, b, c] and
     * index 1, only the row for b is selected, and an index outside the table leaves every row
     * unselected.
     */
    public static List<RecyclerViewDataModel> fontSizeItems(int index){
        List<RecyclerViewDataModel> data = new ArrayList<>();
        List<Integer> sizes = OptionLists.getSizeSteps();
        for (int i =0; i< sizes.size(); i++){
            FontSizeModel model = new FontSizeModel();
            model.setItemType(ItemType.FONT_SIZE);
            model.setSelectState(index == i?true:false);
            model.setSize(sizes.get(i));
            data.add(model);
        }
        return data;
    }
    /**
     * Builds 23 BACKGROUND rows: one "no background" row at position 0, followed by 22 named
     * effect rows at positions 1 to 22. All of them report a group size of 23.
     */
    public static List<RecyclerViewDataModel> backgroundItems(Background background, Context context){
        List<RecyclerViewDataModel> data = new ArrayList<>();
        BackgroundModel modelDefault = new BackgroundModel();
        modelDefault.setGroupSize(23);
        modelDefault.setImgRedId(R.mipmap.onoff_off);
        modelDefault.setIndexOfGroup(0);
        modelDefault.setName(context.getString(R.string.no_background));
        modelDefault.setItemType(ItemType.BACKGROUND);
        // The off row is selected exactly when the background is disabled, so it can never be
        // selected together with an effect row.
        modelDefault.setSelectedState(!background.enable);
        data.add(modelDefault);

        // There are 22 names here, one per effect row. The loop below reads name index-1 for
        // positions 1 to 22, so adding or removing a name means changing both the loop bound and
        // the group size of 23 as well.
        List<String>bgNamesList = new ArrayList<>();
        bgNamesList.add(context.getString(R.string.random));
        bgNamesList.add(context.getString(R.string.program_list_delete));
        bgNamesList.add(context.getString(R.string.move_to_left));
        bgNamesList.add(context.getString(R.string.move_to_top));
        bgNamesList.add(context.getString(R.string.move_to_right));
        bgNamesList.add(context.getString(R.string.move_to_bottom));
        bgNamesList.add(context.getString(R.string.program_list_copy));
        bgNamesList.add(context.getString(R.string.move_appear));
        bgNamesList.add(context.getString(R.string.move_left_right));
        bgNamesList.add(context.getString(R.string.move_text));
        bgNamesList.add(context.getString(R.string.move_static_text));
        bgNamesList.add(context.getString(R.string.move_speci_symbo));
        bgNamesList.add(context.getString(R.string.move_barrage));
        bgNamesList.add(context.getString(R.string.move_garth));
        bgNamesList.add(context.getString(R.string.move_rotate));
        bgNamesList.add(context.getString(R.string.move_ring));
        bgNamesList.add(context.getString(R.string.single_border));
        bgNamesList.add(context.getString(R.string.move_static));
        bgNamesList.add(context.getString(R.string.move_print));
        bgNamesList.add(context.getString(R.string.edit_img));
        bgNamesList.add(context.getString(R.string.select_img));
        bgNamesList.add(context.getString(R.string.select_size));

        // The row position is offset by one from background.effects because position 0 is taken by
        // the off row. For example, effects 0 marks position 1, which carries the first name in
        // the list, and effects 21 marks position 22.
        for (int index = 1;index<23;index++){
            BackgroundModel model = new BackgroundModel();
            model.setGroupSize(23);
            model.setName(bgNamesList.get(index-1));
            model.setIndexOfGroup(index);
            model.setItemType(ItemType.BACKGROUND);
            // A row is selected only when the background is enabled. A stored effects value
            // outside 0 to 21 leaves every row unselected, even though the background is on.
            model.setSelectedState(background.enable == true && background.effects == index-1);
            data.add(model);
        }
        return data;
    }
    /**
     * Returns seven rows in a fixed order: a speed section and speed chooser, an image section and
     * image chooser, then a colour section and colour picker. The caller supplies colorLevel and
     * grayLevel to choose the palette.
     */
    public static List<RecyclerViewDataModel> backgroundDetailItems(Background background,int colorLevel,int grayLevel,Context context){
        List<RecyclerViewDataModel> data = new ArrayList<>();
        SectionModel speed = new SectionModel();
        speed.setSectionName(context.getString(R.string.move_speed));
        speed.setItemType(ItemType.SECTION);
        data.add(speed);
        // The speed values are turned into strings because the chooser takes its entries as text.
        List<Integer> numberIntegers = OptionLists.getNumbers1To20();
        NumberChooseModel numb = new NumberChooseModel();
        List<String> speedList = new ArrayList<>();
        for (int num = 0;num<numberIntegers.size();num++){
            speedList.add(String.valueOf(numberIntegers.get(num)));
        }
        numb.setNumberChooseData(speedList);
        // The middle index is the speed minus one, so a speed of 1 centres the first entry and a
        // speed of 4 centres the fourth. No clamping is done here.
        numb.setMiddleIndex(background.speed-1);
        numb.setType(NumberChooseModel.Type.BACKGROUND_SPEED);
        numb.setItemType(ItemType.NUMBER_CHOOSE);
        data.add(numb);

        SectionModel image = new SectionModel();
        image.setSectionName(context.getString(R.string.select_background));
        image.setItemType(ItemType.SECTION);
        data.add(image);
        // The image list depends on the current effect, so changing background.effects changes
        // which drawables are offered.
        List<Integer> list = OptionLists.getBorderDrawableIds(background.effects);
        NumberChooseModel imageChooser = new NumberChooseModel();
        imageChooser.setImageChooseData(list);
        // The stored background.image is mapped to a drawable id, and that id is then looked up in
        // the offered list to find the row to centre.
        int bgDrawable = OptionLists.getDrawableForIndex(background.image);
        int resIndex = 0;
        // This is a linear search that stops at the first match. If the drawable is not in the
        // list for this effect, resIndex stays 0 and the first image is centred.
        for (int resourceIndex = 0; resourceIndex<list.size(); resourceIndex++){
            if (list.get(resourceIndex) == bgDrawable){
                resIndex = resourceIndex;
                break;
            }
        }
        imageChooser.setMiddleIndex(resIndex);
        imageChooser.setType(NumberChooseModel.Type.BACKGROUND_IMAGE);
        imageChooser.setItemType(ItemType.NUMBER_CHOOSE);
        data.add(imageChooser);

        SectionModel color = new SectionModel();
        color.setSectionName(context.getString(R.string.single_border_color));
        color.setItemType(ItemType.SECTION);
        data.add(color);
        // Palette entries are colour strings that Color.parseColor must accept; a string it cannot
        // parse throws IllegalArgumentException.
        List<ColorModel> listColor = OptionLists.getColorModels(colorLevel, grayLevel);
        List<String> colorList = new ArrayList<>();
        // The leading "0" entry occupies index 0, so palette entry i appears at index i+1. Index 0
        // therefore stands for "no matching colour", which is the same value
        // resetImageColorIfMissing writes when the colour is missing.
        colorList.add("0");
        int colorIndex = 0;
        // There is no break here, so when two palette strings parse to the same int, the later one
        // sets colorIndex. If nothing matches, index 0 is selected.
        for (int i= 0; i< listColor.size(); i++){
            ColorModel colorModel = listColor.get(i);
            colorList.add(colorModel.getColor());
            // The comparison is on parsed ARGB ints, so strings such as "#FF0000" and "#ffff0000"
            // match the same stored colour.
            if (Color.parseColor(colorModel.getColor()) == background.imageColor){
                colorIndex = i+1;
            }
        }
        ColorChooseModel colorChooseModel = new ColorChooseModel();
        colorChooseModel.setColorList(colorList);
        colorChooseModel.setSelectedIndex(colorIndex);
        colorChooseModel.setItemType(ItemType.COLOR_PICKER);
        data.add(colorChooseModel);

        return data;
    }
    /**
     * Starts with a CANCEL_BORDER row, then adds one section row followed by that group's border
     * rows for each border group allowed by colorLevel.
     */
    public static List<RecyclerViewDataModel> borderTypeItems(Border border, int colorLevel, Context context){
        List<RecyclerViewDataModel> data = new ArrayList<>();

        CancelBorderTypeModel bbt = new CancelBorderTypeModel();
        bbt.setItemType(ItemType.CANCEL_BORDER);
        bbt.setCancelBorderImg(R.mipmap.onoff_off);
        bbt.setCancelBorderTxt(R.string.no_border);
        // The cancel row is selected exactly when the border is disabled.
        bbt.setSelectedState(!border.enable);
        data.add(bbt);
        // The colour level decides which border groups appear. 2 or more adds the third-border group,
        // 1 or more adds the double-border group, and the single-border group is always present.
        // Groups are emitted in that order with group ids 0, 1 and 2.
        if (colorLevel >=2){
            // Each border entry is a map that must hold a "fullPath" value; the whole map is also
            // passed to the row as its border info.
            List<Map<String, Object>> borderData = OptionLists.getThemeBorders();
            int count = borderData.size();
            String third_border = context.getString(R.string.third_border);

            SectionModel thirdSection = new SectionModel();
            thirdSection.setSectionName(third_border);
            thirdSection.setItemType(ItemType.SECTION);
            data.add(thirdSection);

            for (int index = 0; index < count; index ++) {
                BorderTypeModel bbType = new BorderTypeModel();
                Map<String, Object> object = borderData.get(index);
                bbType.setGroupId(0);
                bbType.setGroupSize(count);
                bbType.setGroupName(third_border);
                bbType.setIndexOfGroup(index);
                bbType.setBorderInfo(object);
                // The enable check comes first, so border.path is only read when the border is on.
                // Selection compares the stored path with the entry's full path, so the same path
                // appearing in two groups would mark a row in each.
                if (border.enable && border.path.equals(object.get("fullPath").toString())){
                    bbType.setSelectedState(true);
                }else {
                    bbType.setSelectedState(false);
                }
                bbType.setItemType(ItemType.THIRD_BORDER);
                data.add(bbType);
            }
        }
        // This block also runs when colorLevel is 2 or more, so those levels list both the third
        // and the double groups.
        if (colorLevel >= 1){
            List<Map<String, Object>> borderData = OptionLists.getMainBorders();
            int count = borderData.size();
            String double_border = context.getString(R.string.double_border);
            SectionModel doubleSection = new SectionModel();
            doubleSection.setSectionName(double_border);
            doubleSection.setItemType(ItemType.SECTION);
            data.add(doubleSection);

            for (int index = 0; index < count; index ++) {
                BorderTypeModel bbType = new BorderTypeModel();
                Map<String, Object> object =borderData.get(index);
                bbType.setGroupId(1);
                bbType.setGroupSize(count);
                bbType.setGroupName(double_border);
                bbType.setIndexOfGroup(index);
                bbType.setBorderInfo(object);
                if (border.enable && border.path.equals(object.get("fullPath").toString())){
                    bbType.setSelectedState(true);
                }else {
                    bbType.setSelectedState(false);
                }
                bbType.setItemType(ItemType.DOUBLE_BORDER);
                data.add(bbType);
            }
        }
        // The single group has no colour-level condition and is always built; with colorLevel 0
        // the result is the cancel row, one section and the single borders.
        List<Map<String, Object>> borderData = OptionLists.getPlainBorders();
        int count = borderData.size();
        String single_border = context.getString(R.string.single_border);
        SectionModel single = new SectionModel();
        single.setSectionName(single_border);
        single.setItemType(ItemType.SECTION);
        data.add(single);
        for (int index = 0; index < count; index ++) {
            BorderTypeModel bbType = new BorderTypeModel();
            Map<String, Object> object = borderData.get(index);
            // Group ids 0, 1 and 2 are fixed per group, whichever groups are present, so a row's
            // group id does not equal its group's position in the list when earlier groups are
            // skipped.
            bbType.setGroupId(2);
            bbType.setGroupSize(count);
            bbType.setGroupName(single_border);
            bbType.setIndexOfGroup(index);
            bbType.setBorderInfo(object);
            if (border.enable && border.path.equals(object.get("fullPath").toString())){
                bbType.setSelectedState(true);
            }else {
                bbType.setSelectedState(false);
            }
            bbType.setItemType(ItemType.SINGLE_BORDER);
            data.add(bbType);
        }
        return data;
    }
    /**
     * Returns a speed section and chooser, then an animation section followed by one BORDER_EFFECT
     * row per entry from loadBorderEffects.
     */
    public static List<RecyclerViewDataModel> borderSettingItems(Border border, Context context){
        List<RecyclerViewDataModel> data = new ArrayList<>();
        SectionModel speedSection = new SectionModel();
        speedSection.setSectionName(context.getString(R.string.move_speed));
        speedSection.setItemType(ItemType.SECTION);
        data.add(speedSection);
        List<Integer> numberIntegers = OptionLists.getNumbers1To9();
        NumberChooseModel speedChooser = new NumberChooseModel();
        List<String> speedList = new ArrayList<>();
        for (int index=0; index< numberIntegers.size(); index++){
            speedList.add(String.valueOf(numberIntegers.get(index)));
        }
        speedChooser.setNumberChooseData(speedList);
        // As with the background speed, a border speed of 1 centres the first entry; the value is
        // used without a range check.
        speedChooser.setMiddleIndex( border.speed -1);
        speedChooser.setItemType(ItemType.NUMBER_CHOOSE);
        speedChooser.setType(NumberChooseModel.Type.BORDER_SPEED);
        data.add(speedChooser);

        SectionModel animationSection = new SectionModel();
        animationSection.setSectionName(context.getString(R.string.border_animation));
        animationSection.setItemType(ItemType.SECTION);
        data.add(animationSection);

        List<Map<String, Object>> effect = OptionLists.loadBorderEffects(context);
        int size = effect.size();
        for (int index = 0; index< size; index++){
            Map item = effect.get(index);
            BorderEffectModel model = new BorderEffectModel();
            // The effect rows form group 0, with a size equal to the effect count and each row's
            // position as its index in the group.
            model.setGroupId(0);
            model.setGroupSize(size);
            model.setIndexOfGroup(index);
            model.setItemType(ItemType.BORDER_EFFECT);
            model.setEffectName(item.get("name").toString());
            model.setValue((int)item.get("value"));
            // Selection matches border.effects against each entry's "value", so the selected row
            // need not be at position border.effects.
            model.setSelectedState(border.effects ==(int)item.get("value") ? true:false);
            data.add(model);
        }
        return data;
    }
    /**
     * Builds one CLOCK_STYLE row per dial-style entry, using the entry's "name" field as the
     * label.
     */
    public static List<RecyclerViewDataModel> clockStyleItems(Clock clock, Context context){
        List<Map<String,Object>> style = OptionLists.loadDialClockStyles(context);
        List<RecyclerViewDataModel> all = new ArrayList<>();
        int styleLen = style.size();
        for (int index = 0; index< styleLen; index++){
            Map map =  style.get(index);
            String name = map.get("name").toString();
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(index);
            model.setGroupSize(styleLen);
            model.setName(name);
            // Here the selection is by position: a clockStyle of 2 selects the third style entry,
            // and a value past the end selects nothing.
            model.setSelectedState(clock.clockStyle == index ? true:false);
            model.setType(ClockChooseModel.Type.CLOCK_STYLE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            all.add(model);
        }
        return all;
    }

    /**
     * Builds DATE rows from the date-format strings, selecting the row whose position equals
     * clock.dateStyle.
     */
    public static List<RecyclerViewDataModel> clockDateItems(Clock clock, Context context){
        List<String> date = OptionLists.getDateFormats(context);
        List<RecyclerViewDataModel> all = new ArrayList<>();
        int dateLen = date.size();
        for (int index = 0; index< dateLen; index++){
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(index);
            model.setGroupSize(dateLen);
            model.setName(date.get(index));
            model.setSelectedState(clock.dateStyle == index ? true:false);
            model.setType(ClockChooseModel.Type.DATE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            all.add(model);
        }
        return all;
    }
    /**
     * Builds SINGLE_LINE rows from the text labels, selecting by position against clock.lineCount.
     * A lineCount of 0 therefore selects the first label, not a "zero lines" option.
     */
    public static List<RecyclerViewDataModel> clockLineItems(Clock clock, Context context){
        List<String> line = OptionLists.getTextLabels(context);
        List<RecyclerViewDataModel> all = new ArrayList<>();
        int lineLen = line.size();
        for (int index = 0; index< lineLen; index++){
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(index);
            model.setGroupSize(lineLen);
            model.setName(line.get(index));
            model.setSelectedState(clock.lineCount == index ? true:false);
            model.setType(ClockChooseModel.Type.SINGLE_LINE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            all.add(model);
        }
        return all;
    }

    /**
     * Builds TIME rows from the time-format strings, selecting the row whose position equals
     * clock.timeStyle.
     */
    public static List<RecyclerViewDataModel> clockTimeItems(Clock clock, Context context){
        List<String> time = OptionLists.getTimeFormats(context);

        List<RecyclerViewDataModel> all = new ArrayList<>();
        int timeLen = time.size();
        for (int index = 0; index< timeLen; index++){
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(index);
            model.setGroupSize(timeLen);
            model.setName(time.get(index));
            model.setSelectedState(clock.timeStyle == index ? true:false);
            model.setType(ClockChooseModel.Type.TIME);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            all.add(model);
        }
        return all;
    }
    /**
     * Builds TIMEZONE rows, one for each timezone option map.
     */
    public static List<RecyclerViewDataModel> clockTimeZoneItems(Clock clock, Context context){
        List<RecyclerViewDataModel> all = new ArrayList<>();
        List<Map<String,Object>> timezone = OptionLists.getTimezoneOptions(context);
        int timezoneLen = timezone.size();
        for (int index = 0; index< timezoneLen; index++){
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(index);
            model.setGroupSize(timezoneLen);
            Map map = timezone.get(index);
            // The label is "subName" followed directly by "name", with no separator, so any
            // spacing has to be part of the stored strings.
            model.setName(map.get("subName").toString()+map.get("name").toString());
            // clock.timeZoneId is treated as a position in this option list, so reordering the
            // list changes which zone is shown as selected.
            model.setSelectedState(clock.timeZoneId == index ? true:false);
            model.setType(ClockChooseModel.Type.TIMEZONE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            all.add(model);
        }
        return all;
    }
    /**
     * Builds WEEK rows from the weekday-name strings, selecting by position against
     * clock.weekStyle.
     */
    public static List<RecyclerViewDataModel> clockWeekItems(Clock clock, Context context){
        List<String> weeks = OptionLists.getWeekdayNames(context);
        List<RecyclerViewDataModel> all = new ArrayList<>();
        int weeksLen = weeks.size();
        for (int index = 0; index< weeksLen; index++){
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(index);
            model.setGroupSize(weeksLen);
            model.setName(weeks.get(index));
            model.setSelectedState(clock.weekStyle == index ? true:false);
            model.setType(ClockChooseModel.Type.WEEK);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            all.add(model);
        }
        return all;
    }
    /**
     * Same shape as the text-effect list, but reads the single-effect table and tags each row as
     * IMAGE_SINGLE_EFFECT with the IMAGE_EFFECT item type.
     */
    public static List<RecyclerViewDataModel> imageEffectItems(int confEffects, Context context){
        List<RecyclerViewDataModel> data = new ArrayList<>();
        List<Map<String, Object>> listEffect = OptionLists.loadSingleEffects(context);
        int effectLen = listEffect.size();
        for (int index = 0; index < effectLen; index++){
            Map item = listEffect.get(index);
            // Selection is by effect value against confEffects, not by row position.
            EffectModel dataItem = new EffectModel(0, listEffect.size(), index, item.get("name").toString(), (int) item.get("value"), confEffects == (int) item.get("value")? true: false);
            dataItem.setType(EffectModel.Type.IMAGE_SINGLE_EFFECT);
            dataItem.setItemType(ItemType.IMAGE_EFFECT);
            data.add(dataItem);
        }
        return data;
    }

    /**
     * Always returns seven PROGRAM_SWITCH rows, Monday first, each shown and switched on or off
     * from the program's matching playOn flag.
     */
    public static List<RecyclerViewDataModel> programWeekItems(Program program, Context context){
        List<RecyclerViewDataModel> data = new ArrayList<>();
        int weekLen = 7;
        for (int index = 0; index < weekLen; index++){
            ProgramSwitchModel dataItem = new ProgramSwitchModel(2, 8, index+1);
            String weekName = "week"+ (index+1);
            // The label resources are looked up by name, from week1 to week7. If a name has no
            // string resource, getIdentifier returns 0 and the getString call on the next line
            // throws Resources.NotFoundException.
            int strID = (context.getResources().getIdentifier(weekName, "string",context.getPackageName()));
            dataItem.setName(context.getString(strID));
            dataItem.setShow(true);
            // The loop position fixes the day: 0 is Monday and 6 is Sunday. The type and the flag
            // must stay paired with the same case.
            switch (index){
                case 0:
                    dataItem.setType(ProgramSwitchModel.Type.MON);
                    dataItem.setSelectedState(program.playOnMonday);
                    break;
                case 1:
                    dataItem.setType(ProgramSwitchModel.Type.TUE);
                    dataItem.setSelectedState(program.playOnTuesday);
                    break;
                case 2:
                    dataItem.setType(ProgramSwitchModel.Type.WED);
                    dataItem.setSelectedState(program.playOnWednesday);
                    break;
                case 3:
                    dataItem.setType(ProgramSwitchModel.Type.THUR);
                    dataItem.setSelectedState(program.playOnThursday);
                    break;
                case 4:
                    dataItem.setType(ProgramSwitchModel.Type.FRI);
                    dataItem.setSelectedState(program.playOnFriday);
                    break;
                case 5:
                    dataItem.setType(ProgramSwitchModel.Type.SAT);
                    dataItem.setSelectedState(program.playOnSaturday);
                    break;
                case 6:
                    dataItem.setType(ProgramSwitchModel.Type.SUN);
                    dataItem.setSelectedState(program.playOnSunday);
                    break;
            }
            dataItem.setItemType(ItemType.PROGRAM_SWITCH);
            data.add(dataItem);
        }
        return data;
    }
    /**
     * Returns a single BORDER_SPEED chooser instead of a list, filled from a different number
     * table than the one borderSettingItems uses.
     */
    public static NumberChooseModel borderSpeedChooser(int spIndex){
        List<Integer> dataIntegers= OptionLists.getIntegers1To10();
        NumberChooseModel model = new NumberChooseModel();
        List<String> data = new ArrayList<>();
        for (int index = 0; index< dataIntegers.size(); index++){
            data.add(String.valueOf(dataIntegers.get(index)));
        }
        model.setNumberChooseData(data);
        // An spIndex of 1 centres the first entry; 0 would give a middle index of -1, which is
        // passed on unchecked.
        model.setMiddleIndex(spIndex-1);
        model.setItemType(ItemType.NUMBER_CHOOSE);
        model.setType(NumberChooseModel.Type.BORDER_SPEED);
        return model;
    }
    /**
     * Type 0 gives three sections (day mode, preview, night mode), type 1 gives only the day-mode
     * section, and any other type gives an empty list. No item type is set on these section
     * models.
     */
    public static List<SectionModel> sectionItems(int type,Context context){
        List<SectionModel> list =new ArrayList<>();
        switch (type){
            case 0:
                for (int index = 0; index < 3; index++){
                    SectionModel model = new SectionModel();
                    switch (index){
                        case 0:
                            model.setSectionName(context.getString(R.string.day_mode));
                            break;
                        case 1:
                            model.setSectionName(context.getString(R.string.preview));
                            break;
                        case 2:
                            model.setSectionName(context.getString(R.string.night_mode));
                            break;
                    }
                    list.add(model);
                }
                break;
            case 1:
                SectionModel model = new SectionModel();
                model.setSectionName(context.getString(R.string.day_mode));
                list.add(model);
                break;
        }
        return list;
    }
    /**
     * Merges the continuous and single effect tables into one group of TEXT_EFFECT rows, with the
     * continuous rows first, and selects rows by the text's current effect value.
     */
    public static List<RecyclerViewDataModel> textAreaEffectItems(TextArea ta, Context context){
        // This dereferences the area's text and its effects object, so both must be present before
        // this method is called.
        int confEffect = ta.getText().effects.effect;

        List<RecyclerViewDataModel> data = new ArrayList<>();
        List<Map<String, Object>> continuousEffect = OptionLists.loadContinuousEffects(context);
        List<Map<String, Object>> listEffect = OptionLists.loadSingleEffects(context);
        // Both loops use the combined length as the group size, so the two tables read as one
        // group in the list.
        int len = continuousEffect.size() + listEffect.size();
        for (int index = 0; index < continuousEffect.size(); index++){
            Map item = continuousEffect.get(index);
            EffectModel dataItem = new EffectModel(0, len, index, item.get("name").toString(), (int) item.get("value"), confEffect == (int) item.get("value")? true: false);
            dataItem.setType(EffectModel.Type.TEXT_CONTINUE_EFFECT);
            dataItem.setItemType(ItemType.TEXT_EFFECT);
            data.add(dataItem);
        }
        for (int index = 0; index < listEffect.size(); index++){
            Map item = listEffect.get(index);
            // Single-effect positions continue after the continuous ones. For example, with 4
            // continuous and 6 single effects, the first single row gets index 4 in a group of 10.
            // If the same value appears in both tables, both rows are selected.
            EffectModel dataItem = new EffectModel(0, len, continuousEffect.size() + index, item.get("name").toString(), (int) item.get("value"), confEffect == (int) item.get("value")? true: false);
            dataItem.setType(EffectModel.Type.TEXT_SINGLE_EFFECT);
            dataItem.setItemType(ItemType.TEXT_EFFECT);
            data.add(dataItem);
        }
        return data;
    }
    /**
     * Returns the automatic-size row first, followed by one FONT_SIZE row per size step.
     */
    public static List<RecyclerViewDataModel> fontItems(Text text){
        List<RecyclerViewDataModel> all =new ArrayList<>();
        FontAutoModel fontAutoModel = new FontAutoModel();
        // A lineCount of 1 marks automatic sizing, and the size rows below are then left
        // unselected.
        fontAutoModel.setSelectState(text.lineCount == 1 ? true:false);
        fontAutoModel.setItemType(ItemType.FONT_AUTO);
        all.add(fontAutoModel);

        List<Integer> sizes = OptionLists.getSizeSteps();
        for(int index = 0;index < sizes.size();index ++){
            FontSizeModel model = new FontSizeModel();
            model.setItemType(ItemType.FONT_SIZE);
            // A size row is selected only when lineCount is 0 and text.fontSize equals the row's
            // position, so fontSize is stored as an index into the size steps. A lineCount other
            // than 0 or 1 selects no row at all.
            model.setSelectState(text.lineCount == 0 && text.fontSize == index ?true:false);
            model.setSize(sizes.get(index));
            all.add(model);
        }
        return all;
    }
    /**
     * Always returns five switch rows, in the order day, hour, minute, second and milliseconds,
     * each switched on or off from the matching show flag of the time widget.
     */
    public static List<RecyclerViewDataModel> timeUnitItems(Time timeWid,Context context){
        List<RecyclerViewDataModel> all = new ArrayList<>();
        for (int dataIndex = 0; dataIndex < 5; dataIndex++){
            ProgramSwitchModel timeModel = new ProgramSwitchModel(2, 6, dataIndex+1);
            timeModel.setShow(true);
            switch (dataIndex){
                case 0:{
                    timeModel.setName(context.getString(R.string.day_unit));
                    timeModel.setType(ProgramSwitchModel.Type.DAY_UNIT);
                    timeModel.setSelectedState(timeWid.showDay);
                }
                break;
                case 1:
                    timeModel.setName(context.getString(R.string.hour_unit));
                    timeModel.setType(ProgramSwitchModel.Type.HOUR_UNIT);
                    timeModel.setSelectedState(timeWid.showHour);
                    break;
                case 2:{
                    timeModel.setName(context.getString(R.string.minute_unit));
                    timeModel.setType(ProgramSwitchModel.Type.MINUTE_UNIT);
                    timeModel.setSelectedState(timeWid.showMinute);
                }
                break;
                case 3:{
                    timeModel.setName(context.getString(R.string.second_unit));
                    timeModel.setType(ProgramSwitchModel.Type.SECOND_UNIT);
                    timeModel.setSelectedState(timeWid.showSecond);
                }
                break;
                case 4:{
                    // Unlike the other four labels, this one is a literal string, not a localized
                    // resource.
                    timeModel.setName("ms");
                    timeModel.setType(ProgramSwitchModel.Type.MS_UNIT);
                    timeModel.setSelectedState(timeWid.showMs);
                }
                break;
            }
            timeModel.setItemType(ItemType.PROGRAM_SWITCH);
            all.add(timeModel);
        }
        return all;
    }
    /**
     * Checks whether background.imageColor is still one of the palette colours for this colour
     * and grey level. On a match it returns false and leaves the background untouched.
     */
    public static boolean resetImageColorIfMissing(Background background, int colorLevel, int grayLevel){
        // Returns true only when the colour was not found and had to be reset.
        boolean needsUpdate = false;
        List<ColorModel> list = OptionLists.getColorModels(colorLevel, grayLevel);
        int colorIndex = 0;
        for (int index = 0; index< list.size(); index++){
            ColorModel model = list.get(index);
            // Stops at the first palette entry whose parsed value equals the stored colour;
            // index+1 keeps 0 free to mean "not found", matching the offset used in
            // backgroundDetailItems.
            if (Color.parseColor(model.getColor()) == background.imageColor){
                colorIndex = index+1;
                break;
            }
        }
        // With no match, the colour is set to 0, which backgroundDetailItems then shows as the
        // leading "0" entry at index 0. The true result tells the caller that the background was
        // changed.
        if (colorIndex == 0){
            background.imageColor = 0;
            needsUpdate = true;
        }
        return needsUpdate;
    }
}
