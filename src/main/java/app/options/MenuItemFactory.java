/*
 * Builds the row data for the editor's option lists: border choice, border speed and effect, clock
 * display options, time zones, weekday schedule, transition effects and font sizes. It also builds
 * plain icon maps for grid pickers. Each public static method creates a fresh list and fills it
 * from enum values, BorderLoader or FcOptionLists. Where a model (BorderNode, Clock, Program) is
 * passed, each row's selected flag is set by comparing against it. Each row carries an ItemType
 * that decides how it is shown. No state is kept between calls, and selection is computed once at
 * build time, so a list must be rebuilt after its model changes.
 */
package app.options;

import android.content.Context;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.FontAutoModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.ProgramSwitchModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;

import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Program;

import app.animtext.BorderLoader;
import app.border.BackgroundEffect;
import app.border.BorderEffect;
import app.border.ColorScheme;
import app.border.ContinuousScrollEffect;
import app.border.ExtendedTransitionEffect;
import app.border.TransitionEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单列表项数据构建.
 */
public class MenuItemFactory {
  /**
   * Builds one grid cell map with two keys. "tag" holds the selection value and "res" holds the
   * drawable id to display.
   */
  private static Map<String, Object> createTagResMap(int tag, int resId) {
    Map<String, Object> map = new HashMap<>(2);
    map.put("tag", tag);
    map.put("res", resId);
    return map;
  }

  /**
   * Same shape as createTagResMap, but the effect itself is also stored under "neon". A null
   * effect marks the "none" cell and gets tag -1; otherwise the tag is effect.getValue().
   */
  private static Map<String, Object> createNeonMap(BackgroundEffect effect, int resId) {
    Map<String, Object> map = new HashMap<>(4);
    map.put("neon", effect);
    map.put("tag", effect == null ? -1 : effect.getValue());
    map.put("res", resId);
    return map;
  }

  /**
   * 获得边框特效列表.
   *
   * @param borderNode 边框模型
   * @return 特效列表
   */
  public static List<RecyclerViewDataModel> getBorderTypeItems(BorderNode borderNode,
                                                               Context activityContext) {
    // Row order is: the cancel row, then three sections, each a header followed by its borders.
    // The sections are tricolor (groupId 0), motley (1) and single colour (2). At most one row
    // ends up selected.
    List<RecyclerViewDataModel> borderTypeItems = new ArrayList<>();
    //取消边框
    CancelBorderTypeModel cancelBorderItem = new CancelBorderTypeModel();
    cancelBorderItem.setItemType(ItemType.CANCEL_BORDER);
    cancelBorderItem.setCancelBorderImg(R.drawable.border_arrow_no);
    cancelBorderItem.setCancelBorderTxt(R.string.bd_no);
    // The cancel row is selected exactly when the border is disabled. Border rows all require
    // isBorderEnable(), so the cancel row and border rows can never be selected together.
    cancelBorderItem.setSelectedState(!borderNode.isBorderEnable());
    borderTypeItems.add(cancelBorderItem);
    int selectBorderId;
    // The stored border value is read as the row index within the active group. If it cannot be
    // parsed (non-numeric text, or null, which parseInt rejects), it falls back to 0, and the
    // first row of the active group shows as selected.
    try {
      selectBorderId = Integer.parseInt(borderNode.getBorderValue());
    } catch (Exception e) {
      selectBorderId = 0;
      e.printStackTrace();
    }
    // The three border lists come from the shared BorderLoader instance. Each map is attached
    // unchanged as a row's border info.
    BorderLoader borderLoader = BorderLoader.getInstance(activityContext);
    //三色边框左条目
    List<Map<String, Object>> tBorders = borderLoader.tBorders;
    int tBorderLength = tBorders.size();
    String tSectionName = activityContext.getString(R.string.prog_bd_three);
    SectionModel sectionModl_1 = new SectionModel();
    sectionModl_1.setItemType(ItemType.SECTION);
    sectionModl_1.setSectionName(tSectionName);
    borderTypeItems.add(sectionModl_1);
    for (int i = 0; i < tBorderLength; i++) {
      BorderTypeModel item = new BorderTypeModel();
      Map<String, Object> map = tBorders.get(i);
      item.setItemType(ItemType.THIRD_BORDER);
      item.setGroupId(0);
      item.setGroupSize(tBorderLength);
      item.setGroupName(tSectionName);
      item.setIndexOfGroup(i);
      item.setBorderInfo(map);

      // A row is selected only if the border is on, its index matches and the node's colour scheme
      // matches this section. Example: enabled, value "3", type TRICOLOR selects tricolor row 3
      // only, not motley or single-colour row 3.
      item.setSelectedState(borderNode.isBorderEnable() && selectBorderId == i
          && borderNode.getBorderType() == ColorScheme.TRICOLOR);
      borderTypeItems.add(item);
    }
    //五彩边框
    List<Map<String, Object>> mBorders = borderLoader.mBorders;
    int mBorderCount = mBorders.size();
    String mSectionName = activityContext.getString(R.string.prog_bd_five);
    SectionModel sectionModl_2 = new SectionModel();
    sectionModl_2.setItemType(ItemType.SECTION);
    sectionModl_2.setSectionName(mSectionName);
    borderTypeItems.add(sectionModl_2);
    for (int i = 0; i < mBorderCount; i++) {
      BorderTypeModel item = new BorderTypeModel();
      Map<String, Object> map = mBorders.get(i);
      item.setItemType(ItemType.DOUBLE_BORDER);
      item.setGroupId(1);
      item.setGroupSize(mBorderCount);
      item.setGroupName(mSectionName);
      item.setIndexOfGroup(i);
      item.setBorderInfo(map);
      item.setSelectedState(borderNode.isBorderEnable() && selectBorderId == i
          && borderNode.getBorderType() == ColorScheme.MOTLEY);
      borderTypeItems.add(item);
    }
    //单色边框
    List<Map<String, Object>> pBorders = borderLoader.pBorders;
    int pBorderCount = pBorders.size();
    String pSectionName = activityContext.getString(R.string.dark_single);
    SectionModel sectionModl_3 = new SectionModel();
    sectionModl_3.setItemType(ItemType.SECTION);
    sectionModl_3.setSectionName(pSectionName);
    borderTypeItems.add(sectionModl_3);
    for (int i = 0; i < pBorderCount; i++) {
      BorderTypeModel item = new BorderTypeModel();
      Map<String, Object> map = pBorders.get(i);
      item.setItemType(ItemType.SINGLE_BORDER);
      item.setGroupId(2);
      item.setGroupSize(pBorderCount);
      item.setGroupName(pSectionName);
      item.setIndexOfGroup(i);
      item.setBorderInfo(map);
      item.setSelectedState(borderNode.isBorderEnable() && selectBorderId == i
          && borderNode.getBorderType() == ColorScheme.PURITY);
      borderTypeItems.add(item);
    }
    return borderTypeItems;
  }

  /**
   * 获得边框速度滚动条和特效列表.
   *
   * @param borderNode 边框模型
   * @return 速度和特效列表
   */
  public static List<RecyclerViewDataModel> getBorderSpeedItems(BorderNode borderNode,
                                                                Context activityContext) {
    List<RecyclerViewDataModel> borderSpeedItems = new ArrayList<>();
    //速度标题
    SectionModel speedSectionModl = new SectionModel();
    speedSectionModl.setItemType(ItemType.SECTION);
    speedSectionModl.setSectionName(activityContext.getString(R.string.prog_speed));
    borderSpeedItems.add(speedSectionModl);
    //速度滚动条
    NumberChooseModel speedNumberChooseModel = new NumberChooseModel();
    speedNumberChooseModel.setItemType(ItemType.NUMBER_CHOOSE);
    speedNumberChooseModel.setType(NumberChooseModel.Type.BORDER_SPEED);
    List<String> borderDatas = new ArrayList<>();
    // The speed choices are the strings "1" to "10", in that order.
    for (int i = 1; i <= 10; i++) {
      borderDatas.add(String.valueOf(i));
    }
    speedNumberChooseModel.setNumberChooseData(borderDatas);
    // The middle index is the zero-based position of the current speed. Speed 1 gives index 0 and
    // speed 10 gives index 9, so the node's speed is expected to lie in 1–10.
    speedNumberChooseModel.setMiddleIndex(borderNode.getBorderSpeed() - 1);
    borderSpeedItems.add(speedNumberChooseModel);
    //特效标题
    SectionModel effectSectionModl = new SectionModel();
    effectSectionModl.setItemType(ItemType.SECTION);
    effectSectionModl.setSectionName(activityContext.getString(R.string.prog_effect));
    borderSpeedItems.add(effectSectionModl);
    //特效列表
    BorderEffect[] effects = BorderEffect.values();
    int effectLen = effects.length;
    BorderEffect eff = borderNode.getBorderEffect();
    for (int i = 0; i < effectLen; i++) {
      BorderEffect node = effects[i];
      BorderEffectModel item = new BorderEffectModel();
      item.setItemType(ItemType.BORDER_EFFECT);
      item.setGroupId(0);
      item.setGroupSize(effectLen);
      item.setIndexOfGroup(i);
      item.setEffectName(activityContext.getString(node.getResId()));
      item.setValue(i);
      item.setSelectedState(eff == node);
      borderSpeedItems.add(item);
    }
    return borderSpeedItems;
  }

  /**
   * 上午下午列表.
   *
   * @param clockNode 模型
   * @return RecyclerViewDataModel
   */
  public static List<RecyclerViewDataModel> getAmPmItems(Clock clockNode,
                                                         Context activityContext) {
    // Row 0 stands for the AM/PM marker being hidden and row 1 for it being shown. Any further
    // rows in the display-mode list are never selected.
    List<String> displayModes = FcOptionLists.getDisplayModes(activityContext);
    List<RecyclerViewDataModel> amPmItems = new ArrayList<>();
    int groupSize = displayModes.size();
    for (int i = 0; i < groupSize; i++) {
      ClockChooseModel amPmItem = new ClockChooseModel();
      amPmItem.setItemType(ItemType.CLOCK_CHOOSE);
      amPmItem.setType(ClockChooseModel.Type.AM_PM);
      amPmItem.setIndexOfGroup(i);
      amPmItem.setGroupSize(groupSize);
      amPmItem.setName(displayModes.get(i));
      boolean ampmVisible = clockNode.isAmpmVisible();
      if (ampmVisible) {
        amPmItem.setSelectedState(i == 1);
      } else {
        amPmItem.setSelectedState(i == 0);
      }
      amPmItems.add(amPmItem);
    }
    return amPmItems;
  }

  /**
   * 日期列表.
   *
   * @param clockNode 模型
   * @return RecyclerViewDataModel
   */
  public static List<RecyclerViewDataModel> getDateItems(Clock clockNode,
                                                         Context activityContext) {
    List<String> displayModes = FcOptionLists.getDateFormatOptions(activityContext);
    List<RecyclerViewDataModel> dateItems = new ArrayList<>();
    int groupSize = displayModes.size();
    for (int i = 0; i < groupSize; i++) {
      ClockChooseModel dateItem = new ClockChooseModel();
      dateItem.setItemType(ItemType.CLOCK_CHOOSE);
      dateItem.setType(ClockChooseModel.Type.DATE);
      dateItem.setIndexOfGroup(i);
      dateItem.setGroupSize(groupSize);
      dateItem.setName(displayModes.get(i));
      boolean dateVisible = clockNode.isDateVisible();
      if (dateVisible) {
        // Row 0 is the "off" row, so date format n is shown at row n + 1. For example, dateFormat
        // 2 selects row 3. When the date is hidden, only row 0 is selected.
        dateItem.setSelectedState(clockNode.getDateFormat() == (i - 1));
      } else {
        dateItem.setSelectedState(i == 0);
      }
      dateItems.add(dateItem);
    }
    return dateItems;
  }

  /**
   * 农历列表.
   *
   * @return RecyclerViewDataModel
   */
  public static List<RecyclerViewDataModel> getLunarItems(Clock clockNode,
                                                          Context activityContext) {
    // The labels come from getPlayModes and use the same two-state scheme as AM/PM: row 0 when the
    // lunar date is hidden, row 1 when shown.
    List<String> displayModes = FcOptionLists.getPlayModes(activityContext);
    List<RecyclerViewDataModel> lunarItems = new ArrayList<>();
    int groupSize = displayModes.size();
    for (int i = 0; i < groupSize; i++) {
      ClockChooseModel lunarItem = new ClockChooseModel();
      lunarItem.setItemType(ItemType.CLOCK_CHOOSE);
      lunarItem.setType(ClockChooseModel.Type.LUNAR);
      lunarItem.setIndexOfGroup(i);
      lunarItem.setGroupSize(groupSize);
      lunarItem.setName(displayModes.get(i));
      boolean lunarVisible = clockNode.isLunarVisible();
      if (lunarVisible) {
        lunarItem.setSelectedState(i == 1);
      } else {
        lunarItem.setSelectedState(i == 0);
      }
      lunarItems.add(lunarItem);
    }
    return lunarItems;
  }

  /**
   * 时间列表.
   *
   * @return RecyclerViewDataModel
   */
  public static List<RecyclerViewDataModel> getTimeItems(Clock clockNode,
                                                         Context activityContext) {
    List<String> displayModes = FcOptionLists.getTimeFormatOptions(activityContext);
    List<RecyclerViewDataModel> timeItems = new ArrayList<>();
    int groupSize = displayModes.size();
    for (int i = 0; i < groupSize; i++) {
      ClockChooseModel timeItem = new ClockChooseModel();
      timeItem.setItemType(ItemType.CLOCK_CHOOSE);
      timeItem.setType(ClockChooseModel.Type.TIME);
      timeItem.setIndexOfGroup(i);
      timeItem.setGroupSize(groupSize);
      timeItem.setName(displayModes.get(i));
      boolean timeVisible = clockNode.isTimeVisible();
      if (timeVisible) {
        // This uses the same one-row offset as the date list. Row 0 means hidden and time format n
        // selects row n + 1, so format 0 selects row 1.
        timeItem.setSelectedState(clockNode.getTimeFormat() == (i - 1));
      } else {
        timeItem.setSelectedState(i == 0);
      }
      timeItems.add(timeItem);
    }
    return timeItems;
  }

  /**
   * 时区选择列表.
   *
   * @param clockNode 时钟配置列表
   * @param context   context
   * @return model
   */
  public static List<RecyclerViewDataModel> getTimeZoneItems(Clock clockNode,
                                                             Context context) {
    List<RecyclerViewDataModel> itemDataArray = new ArrayList<>();
    // Each time zone map must contain both "subName" and "name". Their toString() results are
    // joined with no separator to form the label.
    List<Map<String, Object>> timeZoneList = FcOptionLists.getTimeZoneList(context);

    int size = timeZoneList.size();
    for (int i = 0; i < size; i++) {
      ClockChooseModel item = new ClockChooseModel();
      item.setType(ClockChooseModel.Type.TIMEZONE);
      item.setItemType(ItemType.CLOCK_CHOOSE);
      item.setIndexOfGroup(i);
      item.setGroupSize(size);

      Map<String, Object> itemData = timeZoneList.get(i);
      item.setName(itemData.get("subName").toString() + itemData.get("name").toString());
      // Selection compares the stored time zone id with the list position. The order of
      // getTimeZoneList therefore has to match the id numbering.
      item.setSelectedState(clockNode.getTimeZoneId() == i);

      itemDataArray.add(item);
    }

    return itemDataArray;
  }

  /**
   * 星期列表.
   *
   * @return RecyclerViewDataModel
   */
  public static List<RecyclerViewDataModel> getWeekItems(Clock clockNode,
                                                         Context activityContext) {
    List<String> displayModes = FcOptionLists.getWeekFormatOptions(activityContext);
    List<RecyclerViewDataModel> weekItems = new ArrayList<>();
    int groupSize = displayModes.size();
    for (int i = 0; i < groupSize; i++) {
      ClockChooseModel weekItem = new ClockChooseModel();
      weekItem.setItemType(ItemType.CLOCK_CHOOSE);
      weekItem.setType(ClockChooseModel.Type.WEEK);
      weekItem.setIndexOfGroup(i);
      weekItem.setGroupSize(groupSize);
      weekItem.setName(displayModes.get(i));
      boolean weekVisible = clockNode.isWeekVisible();
      if (weekVisible) {
        // Week rows follow the same offset as date and time: row 0 is hidden and week format n
        // selects row n + 1.
        weekItem.setSelectedState(clockNode.getWeekFormat() == (i - 1));
      } else {
        weekItem.setSelectedState(i == 0);
      }
      weekItems.add(weekItem);
    }
    return weekItems;
  }

  /**
   * 获取九宫格的边框.
   *
   * @return List
   */
  public static List<Map<String, Object>> getBorderIconList() {
    List<Map<String, Object>> bdIconList = new ArrayList<>();
    // The first cell has tag -1 and stands for no border, using a raw drawable id. Tags 0–7 pair
    // with bd_1 to bd_8 in order.
    bdIconList.add(createTagResMap(-1, 2131230815));
    bdIconList.add(createTagResMap(0, R.drawable.bd_1));
    bdIconList.add(createTagResMap(1, R.drawable.bd_2));
    bdIconList.add(createTagResMap(2, R.drawable.bd_3));
    bdIconList.add(createTagResMap(3, R.drawable.bd_4));
    bdIconList.add(createTagResMap(4, R.drawable.bd_5));
    bdIconList.add(createTagResMap(5, R.drawable.bd_6));
    bdIconList.add(createTagResMap(6, R.drawable.bd_7));
    bdIconList.add(createTagResMap(7, R.drawable.bd_8));
    return bdIconList;
  }

  /**
   * 获取杯节目画面切换特效配置.
   *
   * @param context 上下文
   * @return List
   */
  public static List<RecyclerViewDataModel> getImageEffectItems(Context context) {
    List<RecyclerViewDataModel> dataList = new ArrayList<>();
    TransitionEffect[] effects = TransitionEffect.values();
    int effectLen = effects.length;
    // The loop runs over every TransitionEffect constant in declaration order.
    for (int i = 0; i < effects.length; i++) {
      TransitionEffect effect = effects[i];
      // FADE_IN_OUT is left out of this list. The group size stays the full constant count and
      // indexOfGroup keeps each constant's enum position rather than a packed row number.
      if (effect == TransitionEffect.FADE_IN_OUT) {
        continue;
      }
      EffectModel item = new EffectModel();
      item.setItemType(ItemType.IMAGE_EFFECT);
      item.setType(EffectModel.Type.IMAGE_SINGLE_EFFECT);
      item.setGroupId(0);
      item.setGroupSize(effectLen);
      item.setIndexOfGroup(i);
      item.setEffectName(context.getString(effect.getResId()));
      // The row value is the effect's own getValue(), not its position in the list.
      item.setValue(effect.getValue());
      // Every row starts unselected; marking the current effect is left to whoever uses the list.
      item.setSelectedState(false);
      dataList.add(item);
    }
    return dataList;
  }

  /**
   * 获取杯节目画面切换特效配置.
   *
   * @param context 上下文
   * @return List
   */
  public static List<RecyclerViewDataModel> getImageEffectItemsFrom1(Context context) {
    List<RecyclerViewDataModel> dataList = new ArrayList<>();
    ExtendedTransitionEffect[] effects = ExtendedTransitionEffect.values();
    // Starting at 1 means the constant at position 0 is never listed. The group size is one less
    // than the constant count, and indexOfGroup starts at 1.
    int effectLen = effects.length - 1;
    for (int i = 1; i < effects.length; i++) {
      ExtendedTransitionEffect effect = effects[i];
      // FADE_IN_OUT is skipped here as well, on top of the constant at position 0. As in
      // getImageEffectItems, rows are built unselected with their getValue() as value.
      if (effect == ExtendedTransitionEffect.FADE_IN_OUT) {
        continue;
      }
      EffectModel item = new EffectModel();
      item.setItemType(ItemType.IMAGE_EFFECT);
      item.setType(EffectModel.Type.IMAGE_SINGLE_EFFECT);
      item.setGroupId(0);
      item.setGroupSize(effectLen);
      item.setIndexOfGroup(i);
      item.setEffectName(context.getString(effect.getResId()));
      item.setValue(effect.getValue());
      item.setSelectedState(false);
      dataList.add(item);
    }
    return dataList;
  }

  /**
   * 获取节目背景特效列表.
   *
   * @return List
   */
  public static List<Map<String, Object>> getNeonEffectMaps() {
    List<Map<String, Object>> neonMapList = new ArrayList<>();
    // The first cell is "none", with tag -1 and a raw drawable id. Each following cell is tagged
    // with its BackgroundEffect value, paired in order with bg_1 to bg_15.
    neonMapList.add(createNeonMap(null, 2131230815));

    neonMapList.add(createNeonMap(BackgroundEffect.COLOR_OPEN_CLOSE, R.drawable.bg_1));
    neonMapList.add(createNeonMap(BackgroundEffect.CIRCLE_ZOOM, R.drawable.bg_2));
    neonMapList.add(createNeonMap(BackgroundEffect.FIRE_WORKS, R.drawable.bg_3));
    neonMapList.add(createNeonMap(BackgroundEffect.RHOMBUS_ZOOM, R.drawable.bg_4));
    neonMapList.add(createNeonMap(BackgroundEffect.CIRCLE_OPEN, R.drawable.bg_5));
    neonMapList.add(createNeonMap(BackgroundEffect.RHOMBUS_OPEN, R.drawable.bg_6));

    neonMapList.add(createNeonMap(BackgroundEffect.RANDOM_CIRCLE, R.drawable.bg_7));
    neonMapList.add(createNeonMap(BackgroundEffect.BOTTOM_HALF_FIREWORK, R.drawable.bg_8));
    neonMapList.add(createNeonMap(BackgroundEffect.SNOW, R.drawable.bg_9));
    neonMapList.add(createNeonMap(BackgroundEffect.COPPER_0COINS_FALL, R.drawable.bg_10));
    neonMapList.add(createNeonMap(BackgroundEffect.RECT_BLOW_UP, R.drawable.bg_11));

    neonMapList.add(createNeonMap(BackgroundEffect.RHOMBUS_BLOW_UP, R.drawable.bg_12));
    neonMapList.add(createNeonMap(BackgroundEffect.CIRCLE_BLOW_UP, R.drawable.bg_13));
    neonMapList.add(createNeonMap(BackgroundEffect.WAVE_LINE, R.drawable.bg_14));
    neonMapList.add(createNeonMap(BackgroundEffect.EQUALIZER, R.drawable.bg_15));
    return neonMapList;
  }

  /**
   * 获取节目播放设定.
   *
   * @param programNode 节目
   * @param context     activity context
   * @return array
   */
  public static List<RecyclerViewDataModel> getProgramSwitchItems(Program programNode,
                                                                  Context context) {
    List<RecyclerViewDataModel> resultArr = new ArrayList<>();
    // There are seven rows, Monday at index 0 through Sunday at index 6. The last constructor
    // argument is i + 1, giving 1 for Monday through 7 for Sunday.
    for (int i = 0; i < 7; i++) {
      ProgramSwitchModel item = new ProgramSwitchModel(2, 8, i + 1);
      item.setItemType(ItemType.PROGRAM_SWITCH);
      item.setShow(true);
      switch (i) {
        case 0:
          item.setName(context.getString(R.string.diymon));
          item.setType(ProgramSwitchModel.Type.MON);
          // Each day's selected flag is copied from the program's own playOn flag for that day.
          // Unlike the single-choice lists, any number of days can be selected at once.
          item.setSelectedState(programNode.playOnMonday);
          break;
        case 1:
          item.setName(context.getString(R.string.diytue));
          item.setType(ProgramSwitchModel.Type.TUE);
          item.setSelectedState(programNode.playOnTuesday);
          break;
        case 2:
          item.setName(context.getString(R.string.diywed));
          item.setType(ProgramSwitchModel.Type.WED);
          item.setSelectedState(programNode.playOnWednesday);
          break;
        case 3:
          item.setName(context.getString(R.string.diythur));
          item.setType(ProgramSwitchModel.Type.THUR);
          item.setSelectedState(programNode.playOnThursday);
          break;
        case 4:
          item.setName(context.getString(R.string.diyfri));
          item.setType(ProgramSwitchModel.Type.FRI);
          item.setSelectedState(programNode.playOnFriday);
          break;
        case 5:
          item.setName(context.getString(R.string.diysat));
          item.setType(ProgramSwitchModel.Type.SAT);
          item.setSelectedState(programNode.playOnSaturday);
          break;
        case 6:
          item.setName(context.getString(R.string.diysun));
          item.setType(ProgramSwitchModel.Type.SUN);
          item.setSelectedState(programNode.playOnSunday);
          break;
        // This branch is never taken, because the loop keeps i within 0–6.
        default:
          break;
      }
      resultArr.add(item);
    }
    return resultArr;
  }

  /**
   * 获取杯连续滚动播放变更特效配置.
   *
   * @param context 上下文
   * @return List
   */
  public static List<RecyclerViewDataModel> getTextEffectItems(Context context) {
    List<RecyclerViewDataModel> dataList = new ArrayList<>();
    // Every ContinuousScrollEffect constant is listed, with none skipped. The row value is
    // getValue() and all rows start unselected.
    ContinuousScrollEffect[] effects = ContinuousScrollEffect.values();
    int effectLen = effects.length;
    for (int i = 0; i < effects.length; i++) {
      ContinuousScrollEffect effect = effects[i];
      EffectModel item = new EffectModel();
      item.setItemType(ItemType.TEXT_EFFECT);
      item.setType(EffectModel.Type.TEXT_CONTINUE_EFFECT);
      item.setGroupId(0);
      item.setGroupSize(effectLen);
      item.setIndexOfGroup(i);
      item.setEffectName(context.getString(effect.getResId()));
      item.setValue(effect.getValue());
      item.setSelectedState(false);
      dataList.add(item);
    }
    return dataList;
  }

  /**
   * 获取字体字号选择列表.
   */
  public static List<RecyclerViewDataModel> getFontItems() {
    List<RecyclerViewDataModel> dataList = new ArrayList<>();

    // The automatic-size row always comes first and starts unselected. No row in this list is
    // preselected.
    FontAutoModel autoModel = new FontAutoModel();
    autoModel.setSelectState(false);
    autoModel.setItemType(ItemType.FONT_AUTO);
    dataList.add(autoModel);

    // One FontSizeModel row is added for each value from getSizeValues, in the order that list
    // gives.
    List<Integer> sizes = FcOptionLists.getSizeValues();
    for (int i = 0; i < sizes.size(); i++) {
      FontSizeModel item = new FontSizeModel();
      item.setItemType(ItemType.FONT_SIZE);
      item.setSelectState(false);
      item.setSize(sizes.get(i));
      dataList.add(item);
    }

    return dataList;
  }
}
