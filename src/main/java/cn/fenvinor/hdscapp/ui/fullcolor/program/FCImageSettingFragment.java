/*
 * Backs the detail-settings panel for a full-colour program area. It mirrors the area's Image
 * children into a horizontal, drag-sortable widget list and tracks one selected image. For that
 * image it edits the in and out transitions, speed, hold time and aspect flag, and for the area it
 * edits border style, border effect and border speed. An AreaView and its Area model must be bound
 * through setAreaView or setAreaViewAndImage before the view is created, because isNotReady turns
 * most handlers into no-ops without them. New pictures come from a separate picker activity and
 * return through an EventBus event matched by this fragment's hash code. Effect and border menus
 * share one second-level RecyclerView whose adapter is swapped per menu, and edits call
 * refreshNode so the AreaView previews the selected image.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ImageEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.common.PictureSourceSelectionActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.adapter.FCImageWidgetsAdapter;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.recycleview.DragSortingItemTouchHelper;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.view.widget.AreaView;

import app.border.BorderEffect;
import app.border.ColorScheme;
import app.border.ExtendedTransitionEffect;
import app.border.PlaySpeed;
import app.border.TransitionEffect;

import popup.ItemPopupMenu;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import entity.ImageWidgetItem;

import app.options.EventBusHelper;
import app.options.MenuItemFactory;
import app.options.FcOptionLists;
import app.options.ToastUtils;

import app.options.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 细节设置：全彩图片
 */

public class FCImageSettingFragment extends FCBaseSettingFragment implements FCImageWidgetsAdapter.ImageWidgetListener, BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener {
    /**
     * Preview view of the bound area; it supplies the Area model and receives border changes and
     * node refreshes.
     */
    private AreaView placementView;
    /**
     * Model of the bound area; its children are the images listed in mData, and its child count
     * enforces the limit of 10 in onAddClicked.
     */
    private Area placement;
    /**
     * Image whose properties the effect rows show and edit; null when nothing is selected, for
     * example after the last image is deleted.
     */
    private Image imageProgram;
    /**
     * Index of the selected entry in mData, or -1 when none; initImageWidgets sets it to 0 and
     * handleSelectedPictures sets it to the last item.
     */
    private int selectIndex = -1;

    //挂件设置
    private View widgetsLayout;

    /**
     * Dimming view that slideViews moves in and out together with secondLevelMenuLayout.
     */
    private View grayMask;

    //效果设置
    private View sameEffect, beginEffect, endEffect, playSpeed, keepPlay, keepAspect;
    private TextView beginEffectValue, endEffectValue, speedValue, keepPlayValue;
    private CustomSwitch tvOptionSwitch;
    private CustomSwitch imageKeepAspect;

    //边框
    private ImageView borderWidgetImageView;
    private TextView tvBorderDescription;

    //排列组件
    private RecyclerView mRecyclerView;
    private RecyclerView.SmoothScroller mSmoothScroller;
    private FCImageWidgetsAdapter mAdapter;
    /**
     * Display list for the widget strip; handlers treat each item's position as a child index in
     * placement, so removeWidget renumbers positions after a deletion.
     */
    private List<ImageWidgetItem> mData;

    //动画效果
    private ImageEffectAdapter effectInAdapter;
    private List<RecyclerViewDataModel> effectInItems;
    private ImageEffectAdapter effectOutAdapter;
    private List<RecyclerViewDataModel> effectOutItems;

    //边框样式
    private BorderTypeAdapter borderTypeAdapter;
    /**
     * Built lazily the first time the border menu opens; onBorderTypeSelected casts entry 0 to
     * CancelBorderTypeModel, and the other entries may be BorderTypeModel styles.
     */
    private List<RecyclerViewDataModel> borderTypes;

    //边框效果
    private BorderEffectAdapter borderEffectAdapter;
    /**
     * Built lazily; onNumberChosen reads entry 1 as the NumberChooseModel for border speed, and
     * the BorderEffectModel entries are the effect options.
     */
    private List<RecyclerViewDataModel> borderEffects;

    //整合二级菜单
    private ImageView firstLevelMenuLeftIconImageView, firstLevelMenuRightIconImageView;
    private View secondLevelMenuLayout;
    private View borderMenuTabs;
    private View effectLeftMenuTagView, borderLeftMenuTagView;
    private RecyclerView effectRecyclerView;
    /**
     * One vertical layout manager shared by the effect and border menus; each show method sets it
     * again before swapping in its adapter.
     */
    private LinearLayoutManager effectLinearLayoutManager;

    //当前二级菜单状态
    private SettingSection currentSecondLevelMenuState;
    private SettingSection currentBorderSettingsState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, across view recreation, so handleMessage
        // can receive picker results for the whole fragment lifetime.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mData must exist before initView wraps it in the adapter, so the list is created here,
        // ahead of inflation.
        initDatas();
        return inflater.inflate(2131492978, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: initData fills mData, which the adapter built in initView
        // displays, and it writes into the views that initView looked up.
        initView(view);
        initData();
    }

    /**
     * 初始化布局
     */
    private void initView(View view) {

        // Every settings row and value label is looked up here; the border row's click target is
        // looked up further down and not kept in a field.
        grayMask = view.findViewById(2131296984);
        secondLevelMenuLayout = view.findViewById(2131296551);
        widgetsLayout = view.findViewById(2131296784);
        mRecyclerView = view.findViewById(2131296931);
        sameEffect = view.findViewById(2131296954);
        beginEffect = view.findViewById(2131296759);
        endEffect = view.findViewById(2131296760);
        playSpeed = view.findViewById(2131296728);
        keepPlay = view.findViewById(2131296781);
        keepAspect = view.findViewById(2131296951);
        beginEffectValue = view.findViewById(2131297178);
        endEffectValue = view.findViewById(2131297179);
        speedValue = view.findViewById(2131297241);
        keepPlayValue = view.findViewById(2131297202);
        tvBorderDescription = view.findViewById(2131297153);
        borderWidgetImageView = view.findViewById(2131296622);
        tvOptionSwitch = view.findViewById(2131297076);
        imageKeepAspect = view.findViewById(2131297062);

        //初始化RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FCImageWidgetsAdapter(mData);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        DragSortingItemTouchHelper itemTouchHelper = new DragSortingItemTouchHelper(mAdapter);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        //滚动时对齐到起始位置
        mSmoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        beginEffect.setOnClickListener(v -> {
            showBeginEffectMenu();
        });
        endEffect.setOnClickListener(v -> {
            showEndEffectMenu();
        });
        playSpeed.setOnClickListener(v -> {
            showSpeedMenu();
        });
        keepPlay.setOnClickListener(v -> {
            showKeepPlayMenu();
        });
        view.findViewById(2131296945).setOnClickListener(v -> {
            showBorderMenu();
        });
        // Switch changes go straight to the model through useSameEffect and keepImageAspect.
        tvOptionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            useSameEffect(isChecked);
        });
        imageKeepAspect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            keepImageAspect(isChecked);
        });

        // The tabs and the shared effect list live inside the second-level menu layout, not in the
        // fragment root.
        borderMenuTabs = secondLevelMenuLayout.findViewById(2131296999);
        effectLeftMenuTagView = secondLevelMenuLayout.findViewById(2131296543);
        borderLeftMenuTagView = secondLevelMenuLayout.findViewById(2131296544);
        firstLevelMenuLeftIconImageView = secondLevelMenuLayout.findViewById(2131296634);
        firstLevelMenuRightIconImageView = secondLevelMenuLayout.findViewById(2131296635);
        effectRecyclerView = secondLevelMenuLayout.findViewById(2131296929);

        //二级菜单onclick监听
        effectLeftMenuTagView.setOnClickListener(v -> {
            showBorderTypeMenu();
        });
        borderLeftMenuTagView.setOnClickListener(v -> {
            showBorderSettingsMenu();
        });

        //二级菜单
        effectLinearLayoutManager = new LinearLayoutManager(getActivity());
    }

    /**
     * 获取数据
     */
    private void initData() {
        // The widget strip is filled only for image areas; in other areas mData stays empty and
        // imageProgram keeps whatever setAreaViewAndImage supplied.
        if (placement != null && placement.getAreaType() == Area.IMAGE_AREA) {
            initImageWidgets();
            widgetsLayout.setVisibility(View.VISIBLE);
        } else {
            //不属于图片区域
            widgetsLayout.setVisibility(View.GONE);
        }
        updateProperties();
        initBorderWidget();
    }

    //初始化挂件列表
    private void initImageWidgets() {
        // Rebuilds mData from the area's children and selects the first one; when child 0 is an
        // Image it replaces imageProgram, overriding any image passed to setAreaViewAndImage.
        if (isNotReady()) {
            return;
        }
        //更新列表数据
        mData.clear();
        selectIndex = 0;
        // Non-Image children are skipped, but each item still records the real child index i as
        // its position, and selection is compared against i.
        for (int i = 0; i < placement.getChildCount(); i++) {
            Node node = placement.getChildAt(i);
            if (node instanceof Image) {
                Image image = (Image) node;
                if (i == selectIndex) {
                    imageProgram = image;
                }
                ImageWidgetItem item = new ImageWidgetItem();
                item.setDeletable(true);
                item.setDraggable(true);
                // This is the same type value that handleSelectedPictures passes to the
                // four-argument constructor.
                item.setType(1);
                item.setFilePath(image.getFilePath());
                item.setPosition(i);
                item.setSelected(i == selectIndex);
                mData.add(item);
            }
        }
        //数据更新
        mAdapter.notifyDataSetChanged();
    }

    //初始化边框设置
    private void initBorderWidget() {
        if (isNotReady()) {
            return;
        }
        if (placement.isBorderEnable()) {
            tvBorderDescription.setVisibility(View.GONE);
            borderWidgetImageView.setVisibility(View.VISIBLE);
            Bitmap bitmap = placementView.getBorderImage();
            if (bitmap != null) {
                borderWidgetImageView.setImageBitmap(bitmap);
            }
        } else {
            tvBorderDescription.setVisibility(View.VISIBLE);
            borderWidgetImageView.setVisibility(View.GONE);
            tvBorderDescription.setText(getString(2131690062));
        }
    }

    private void initDatas() {
        mData = new ArrayList<>();
    }

    /**
     * 切换焦点
     */
    @Override
    public void onItemSelected(ImageWidgetItem item) {
        // Finds the tapped item by matching its stored position against list indexes, then loads
        // the child at that index as imageProgram, reloads the property rows and previews it.
        if (isNotReady()) {
            return;
        }
        //更新列表状态
        for (int i = 0; i < mData.size(); i++) {
            ImageWidgetItem currentItem = mData.get(i);
            if (item.getPosition() == i) {
                currentItem.setSelected(true);
                selectIndex = i;
                imageProgram = (Image) placement.getChildAt(selectIndex);
            } else {
                currentItem.setSelected(false);
            }
        }
        //数据更新
        mAdapter.notifyDataSetChanged();
        updateProperties();
        refreshNode();
    }

    /**
     * 弹出删除菜单
     */
    @Override
    public void onItemLongPressed(ImageWidgetItem item, View view) {
        if (isNotReady()) {
            return;
        }
        // Scrolls the pressed item to the leading edge first, then shows a one-entry popup;
        // clicking the entry deletes the item through removeWidget.
        smoothScroll(item.getPosition());

        ItemPopupMenu menu = new ItemPopupMenu(getSafeContext());
        menu.setItemText(getString(2131689674));
        menu.setOnItemClickListener(index -> {
            removeWidget(item);
        });
        menu.show(view);
    }

    /**
     * 当前滚动条滚动到指定位置
     */
    public void smoothScroll(int currentPosition) {
        // The target must be set on the reused scroller before each start; SNAP_TO_START lines the
        // target item up with the strip's leading edge.
        mSmoothScroller.setTargetPosition(currentPosition);
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.startSmoothScroll(mSmoothScroller);
        }
    }

    /**
     * 添加图片
     */
    @Override
    public void onAddClicked() {
        if (isNotReady()) {
            return;
        }
        // The limit of 10 is checked against the area's child count, and the picker is then
        // launched with that count and the limit as extras; tag carries this fragment's hashCode
        // so the result can be routed back.
        int size = placement.getChildCount();
        //判断是否超过10张图片
        if (size >= 10) {
            // The message template has its #count# placeholder replaced with 10.
            ToastUtils.showTextShort(getString(2131690085).replace("#count#", String.valueOf(10)));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), PictureSourceSelectionActivity.class);
        intent.putExtra("tag", hashCode());
        intent.putExtra("SelectedPictureCount", size);
        intent.putExtra("IsFilterGifBackground", 0);
        intent.putExtra("imageLimitCounts", 10);
        startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 2130772000);
    }

    /**
     * 接收图片选择结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionEvent event) {
        // Only events whose tag equals this fragment's hashCode, as sent by onAddClicked, are
        // handled; the subscription runs on the main thread, so views can be touched directly.
        if (hashCode() == event.tag) {
            handleSelectedPictures(event.selectedModels);
        }
    }

    private void handleSelectedPictures(List<PictureSelectionModel> models) {
        if (isNotReady()) {
            return;
        }
        // A null or empty selection changes nothing.
        if (models == null || models.size() == 0) {
            return;
        }
        int currentCount = mData.size();
        int canSelectCount = models.size();
        //最多10张图片
        if (currentCount + canSelectCount >= 10) {
            canSelectCount = 10 - currentCount;
        }
        for (int i = 0; i < canSelectCount; i++) {
            PictureSelectionModel model = models.get(i);
            // Each pick becomes a new Image child appended to the area, with a matching list item
            // whose position is its index in mData.
            Image child = new Image();
            child.setFilePath(model.picturePath);
            child.setGif(model.isGif);
            placement.addChild(child);

            //创建显示的列表项
            ImageWidgetItem currentItem = new ImageWidgetItem(1, false, true, true, child.getFilePath());
            currentItem.setPosition(mData.size());
            mData.add(currentItem);
        }
        // The newest item becomes selected: with 3 images and 2 added, selectIndex is 4 and
        // imageProgram is child 4.
        selectIndex = mData.size() - 1;
        //默认选中新增的挂件
        imageProgram = (Image) placement.getChildAt(selectIndex);

        //更新数据
        for (int i = 0; i < mData.size(); i++) {
            ImageWidgetItem item = mData.get(i);
            item.setSelected(i == selectIndex);
        }
        mAdapter.notifyDataSetChanged();
        updateProperties();
        // The scroll target is one position past the new selection.
        smoothScroll(selectIndex + 1);
        refreshNode();
    }

    /**
     * 删除图片
     */
    public void removeWidget(ImageWidgetItem deleteProgram) {
        if (isNotReady()) {
            return;
        }
        //当前要删掉的图片
        Image currentProgram = (Image) placement.getChildAt(deleteProgram.getPosition());
        int count = placement.getChildCount();
        if (count != 1) {
            for (int i = 0; i < count; i++) {
                Image next = (Image) placement.getChildAt(i);
                if (next.equals(currentProgram)) {
                    for (ImageWidgetItem data : mData) {
                        data.setSelected(false);
                    }
                    // Selection goes to the next image, or to the previous one when the last image
                    // is deleted. With 3 images, deleting index 2 gives nextIndex 3 == count, so
                    // index 1 is selected. Deleting index 0 selects index 1, which becomes index 0
                    // once mData drops the deleted entry.
                    int nextIndex = i + 1;
                    if (nextIndex == count) {
                        mData.get(nextIndex - 2).setSelected(true);
                        imageProgram = (Image) placement.getChildAt(nextIndex - 2);
                    } else {
                        mData.get(nextIndex).setSelected(true);
                        imageProgram = (Image) placement.getChildAt(nextIndex);
                    }
                    placement.removeNode(next);
                    break;
                }
            }
            refreshNode();
            //删掉第几张图片
            if (deleteProgram.getPosition() < mData.size()) {
                mData.remove(deleteProgram.getPosition());
            }
            updateProperties();
        } else {
            placement.removeNode(currentProgram);
            mData.remove(0);
            imageProgram = null;
            selectIndex = -1;
            refreshNode();
            updateProperties();
        }
        //更新数据
        mAdapter.notifyDataSetChanged();
        // Positions are renumbered to match the shortened child list, and selectIndex and the
        // scroll follow wherever imageProgram now sits; when no image remains, the loop does not
        // run.
        for (int i = 0; i < mData.size(); i++) {
            ImageWidgetItem item = mData.get(i);
            item.setPosition(i);
            if (i == placement.indexOfChild(imageProgram)) {
                smoothScroll(i);
                selectIndex = i;
            }
        }
    }

    /**
     * 排序挂件
     */
    @Override
    public void onItemMoved(ImageWidgetItem item, int fromPosition, int toPosition) {
        // Mirrors a drag reorder into the area's child order; only placement is checked here, not
        // the full isNotReady test.
        if (placement != null) {
            placement.moveChild(fromPosition, toPosition);
        }
    }

    /**
     * 调整边框速度
     */
    @Override
    public void onNumberChosen(NumberChooseModel item, int index) {
        if (isNotReady()) {
            return;
        }
        // Entry 1 of borderEffects holds the speed picker; the view receives 10 minus the chosen
        // index, so index 3 sets border speed 7 and index 0 sets 10.
        NumberChooseModel borderSpeed = (NumberChooseModel) borderEffects.get(1);
        borderSpeed.setMiddleIndex(index);
        //更新边框速度
        placementView.setBorderSpeed(10 - index);
    }

    /**
     * 取消边框设置
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel item) {
        if (isNotReady()) {
            return;
        }
        // The cancel entry and the style entries exclude each other: choosing cancel clears every
        // BorderTypeModel, disables the border and switches the widget back to its text
        // description.
        item.setSelectedState(true);
        for (int i = 0; i < borderTypes.size(); i++) {
            if (borderTypes.get(i) instanceof BorderTypeModel) {
                BorderTypeModel currentItem = (BorderTypeModel) borderTypes.get(i);
                currentItem.setSelectedState(false);
            }
        }
        //更新数据源
        borderTypeAdapter.notifyDataSetChanged();
        placementView.setBorderEnable(false);
        initBorderWidget();
    }

    /**
     * 调整边框样式
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel item) {
        if (isNotReady()) {
            return;
        }
        // Border thickness comes from the item's info map under the key height, and it is
        // subtracted from both sides of each dimension.
        int height = (Integer) item.getBorderInfo().get("height");
        //两侧边框
        int value = 2;
        int nodeWidth = placement.getWidth() - height * value;
        int nodeHeight = placement.getHeight() - height * value;

        //对边框的大小做一个验证，保证最小的情况下还是可见的
        if (nodeWidth >= 8 && nodeHeight >= 8) {
            CancelBorderTypeModel cancelItem = (CancelBorderTypeModel) borderTypes.get(0);
            cancelItem.setSelectedState(false);
            for (int i = 0; i < borderTypes.size(); i++) {
                if (borderTypes.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel currentItem = (BorderTypeModel) borderTypes.get(i);
                    // The chosen style is identified by group id plus its index in the group; all
                    // other styles are cleared, along with the cancel entry.
                    currentItem.setSelectedState(currentItem.getGroupId() == item.getGroupId() && currentItem.getIndexOfGroup() == item.getIndexOfGroup());
                }
            }
            //更新数据源
            borderTypeAdapter.notifyDataSetChanged();
            //更新边框属性
            placementView.setBorderEnable(true);
            placementView.setBorderType(toBorderStyle(item.getItemType()));
            // The scheme comes from the item type through toBorderStyle, while the border value is
            // the index within the group, as a string.
            placementView.setBorderValue(String.valueOf(item.getIndexOfGroup()));
            initBorderWidget();
        } else {
            ToastUtils.showText(getString(2131689647), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 调整边框效果
     */
    @Override
    public void onEffectSelected(BorderEffectModel item) {
        if (isNotReady()) {
            return;
        }
        // Selection is matched by effect value, and the same value goes to BorderEffect.fromIndex
        // for the view.
        for (int i = 0; i < borderEffects.size(); i++) {
            RecyclerViewDataModel currentItem = borderEffects.get(i);
            if (currentItem instanceof BorderEffectModel) {
                BorderEffectModel effect = (BorderEffectModel) currentItem;
                effect.setSelectedState(effect.getValue() == item.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        placementView.setBorderEffect(BorderEffect.fromIndex(item.getValue()));
    }


    //按当前二级菜单更新标签背景和图标
    private void showFirstLevelMenu(SettingSection section) {
        // Both tabs are reset to the unselected background first, so only the section's own tab
        // ends up highlighted. The effect section hides the tabs, and each border section also
        // swaps both tab icons.
        borderMenuTabs.setVisibility(View.VISIBLE);
        effectLeftMenuTagView.setBackgroundResource(2131230855);
        borderLeftMenuTagView.setBackgroundResource(2131230855);
        switch (section) {
            case EFFECT_EFFECT:
                borderMenuTabs.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                effectLeftMenuTagView.setBackgroundResource(2131230851);
                firstLevelMenuLeftIconImageView.setImageResource(2131231061);
                firstLevelMenuRightIconImageView.setImageResource(2131231068);
                break;
            case BORDER_SETTINGS:
                borderLeftMenuTagView.setBackgroundResource(2131230851);
                firstLevelMenuLeftIconImageView.setImageResource(2131231062);
                firstLevelMenuRightIconImageView.setImageResource(2131231067);
                break;
            default:
                break;
        }
    }

    /**
     * 进入效果数据
     */
    private void initEffectData() {
        // The list and adapter are built once and reused, while the click listener is attached
        // again on every call; in-effects come from getImageEffectItemsFrom1.
        if (effectInItems == null) {
            //动画进入创建
            effectInItems = MenuItemFactory.getImageEffectItemsFrom1(getSafeContext());
        }
        if (effectInAdapter == null) {
            effectInAdapter = new ImageEffectAdapter(getActivity(), effectInItems);
        }
        effectInAdapter.setOnEffectClickListener(effectModel -> {
            onEffectInItemClicked(effectModel);
        });
    }

    /**
     * 进入效果菜单
     */
    private void showBeginEffectMenu() {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        initEffectData();
        ExtendedTransitionEffect effect = imageProgram.getInEffectType();
        // Marks the item whose value equals the image's current in-effect and scrolls to it; if
        // nothing matches, the list opens at position 0 with no item selected.
        int currentIndex = 0;
        for (int i = 0; i < effectInItems.size(); i++) {
            EffectModel item = (EffectModel) effectInItems.get(i);
            if (effect != null && effect.getValue() == item.getValue()) {
                item.setSelectedState(true);
                currentIndex = i;
            } else {
                item.setSelectedState(false);
            }
        }
        // The shared list is pointed back at the in-effect adapter, because the out-effect and
        // border menus reuse the same RecyclerView.
        effectRecyclerView.setLayoutManager(effectLinearLayoutManager);
        effectRecyclerView.setAdapter(effectInAdapter);
        effectInAdapter.notifyDataSetChanged();
        effectRecyclerView.scrollToPosition(currentIndex);

        showFirstLevelMenu(SettingSection.EFFECT_EFFECT);
        // Slides the mask and the second-level menu in, then asks the delegate to show the
        // secondary menu with its title.
        slideViews(1, grayMask, secondLevelMenuLayout);
        delegate.setSecondMenuVisible(true, false, getString(2131690272), "");
    }

    /**
     * 进入动画效果设置
     */
    private void onEffectInItemClicked(EffectModel item) {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        // Converts the chosen value to an in-effect and stores it on the image; with shared
        // effects on, the image is also passed to syncAllImageEffect before the preview refreshes.
        ExtendedTransitionEffect effect = ExtendedTransitionEffect.fromValue(item.getValue());
        //修改属性
        imageProgram.setInEffectType(effect);
        //同步效果
        if (placement.isUseSameEffect()) {
            placement.syncAllImageEffect(imageProgram);
        }
        beginEffectValue.setText(effect.getResId());

        //更新数据源
        for (int i = 0; i < effectInItems.size(); i++) {
            EffectModel currentItem = (EffectModel) effectInItems.get(i);
            currentItem.setSelectedState(currentItem.getValue() == item.getValue());
        }
        effectInAdapter.notifyDataSetChanged();
        //实时刷新
        refreshNode();
    }


    //退出效果数据
    private void initEffectOutData() {
        // Out-effects come from a different factory list than in-effects, and each has its own
        // list and adapter.
        if (effectOutItems == null) {
            //动画退出创建
            effectOutItems = MenuItemFactory.getImageEffectItems(getSafeContext());
        }
        if (effectOutAdapter == null) {
            effectOutAdapter = new ImageEffectAdapter(getActivity(), effectOutItems);
        }
        effectOutAdapter.setOnEffectClickListener(effectModel -> {
            onEffectOutItemClicked(effectModel);
        });
    }

    /**
     * 退出效果菜单
     */
    private void showEndEffectMenu() {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        initEffectOutData();
        //更新数据
        TransitionEffect outEffect = imageProgram.getOutEffectType();
        // Uses the same matching as the in-effect menu, against the image's out-effect; with no
        // match, position 0 is shown and nothing is selected.
        int currentIndex = 0;
        for (int i = 0; i < effectOutItems.size(); i++) {
            EffectModel item = (EffectModel) effectOutItems.get(i);
            if (outEffect != null && outEffect.getValue() == item.getValue()) {
                item.setSelectedState(true);
                currentIndex = i;
            } else {
                item.setSelectedState(false);
            }
        }
        effectRecyclerView.setLayoutManager(effectLinearLayoutManager);
        effectRecyclerView.setAdapter(effectOutAdapter);
        effectOutAdapter.notifyDataSetChanged();
        effectRecyclerView.scrollToPosition(currentIndex);

        showFirstLevelMenu(SettingSection.EFFECT_EFFECT);
        slideViews(1, grayMask, secondLevelMenuLayout);
        delegate.setSecondMenuVisible(true, false, getString(2131689598), "");
    }


    /**
     * 退出动画效果设置
     */
    private void onEffectOutItemClicked(EffectModel item) {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        // Mirrors onEffectInItemClicked for the out-effect, including the shared-effect sync and
        // the live preview.
        TransitionEffect effect = TransitionEffect.fromValue(item.getValue());
        //更新属性
        imageProgram.setOutEffectType(effect);
        //同步效果
        if (placement.isUseSameEffect()) {
            placement.syncAllImageEffect(imageProgram);
        }
        //更新显示值
        endEffectValue.setText(effect.getResId());

        //更新数据源
        for (int i = 0; i < effectOutItems.size(); i++) {
            EffectModel currentItem = (EffectModel) effectOutItems.get(i);
            currentItem.setSelectedState(currentItem.getValue() == item.getValue());
        }
        effectOutAdapter.notifyDataSetChanged();
        //实时刷新
        refreshNode();
    }

    /**
     * 播放速度
     */
    private void showSpeedMenu() {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        List<String> items = FcOptionLists.getDigitsOneToNine();
        // The menu shows the digits one to nine while the model stores a zero-based PlaySpeed, so
        // ordinal 4 is shown and matched as "5"; with no match, the first entry is focused.
        int focus = imageProgram.getEffectSpeed().ordinal() + 1;
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            String duration = String.valueOf(focus);
            String item = items.get(i);
            if (duration.equals(item)) {
                selectIndex = i;
                break;
            }
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154.0F));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162.0F));
        menu.setItems(items, selectIndex, index -> {
            onSpeedSelected(items, index);
        }, ItemSelectMenuAdapter.MenuType.SPEED);
        menu.scrollToPosition(selectIndex);
        menu.show(speedValue);
    }

    private void onSpeedSelected(List<String> items, int index) {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        int speed = Integer.parseInt(items.get(index));
        // Reverses the display offset: choosing "5" stores PlaySpeed.fromIndex(4), and with shared
        // effects on, the image is then synced to the others.
        imageProgram.setEffectSpeed(PlaySpeed.fromIndex(speed - 1));
        if (placement.isUseSameEffect()) {
            placement.syncAllImageEffect(imageProgram);
        }
        //更新效果
        refreshNode();
        speedValue.setText(items.get(index));
    }

    /**
     * 保持宽高比 switch
     */
    private void keepImageAspect(boolean show) {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        // Only the selected image's flag changes; unlike the effect settings, it is not passed to
        // syncAllImageEffect.
        imageProgram.setKeepAspectRadio(show);
        refreshNode();
    }

    /**
     * 同步效果 switch
     */
    private void useSameEffect(boolean show) {
        if (isNotReady()) {
            return;
        }
        // Turning the switch on immediately passes the selected image to syncAllImageEffect;
        // turning it off only clears the area flag.
        placement.setUseSameEffect(show);
        if (show) {
            placement.syncAllImageEffect(imageProgram);
        }
    }

    /**
     * 播放停留时间
     */
    @SuppressLint("SetTextI18n")
    private void showKeepPlayMenu() {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        List<String> items = FcOptionLists.getPercentages();
        int focus = imageProgram.getHoldTime();
        // The hold time is matched as text against the option list; a value not in the list leaves
        // the first entry focused.
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            String duration = String.valueOf(focus);
            String item = items.get(i);
            if (duration.equals(item)) {
                selectIndex = i;
                break;
            }
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154.0F));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162.0F));
        menu.setItems(items, selectIndex, index -> {
            onKeepPlaySelected(items, index);
        }, ItemSelectMenuAdapter.MenuType.HOLD_TIME);
        menu.scrollToPosition(selectIndex);
        menu.show(keepPlayValue);
    }

    private void onKeepPlaySelected(List<String> items, int index) {
        if (isNotReady() || imageProgram == null) {
            return;
        }
        // The stored hold time is the parsed option number, and the label appends a unit string to
        // it.
        int duration = Integer.parseInt(items.get(index));
        imageProgram.setHoldTime(duration);
        if (placement.isUseSameEffect()) {
            placement.syncAllImageEffect(imageProgram);
        }
        //更新效果
        refreshNode();
        keepPlayValue.setText(items.get(index) + getString(2131690255));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When the fragment is hidden, the mask and the second-level menu slide out.
        if (!visible) {
            slideViews(0, grayMask, secondLevelMenuLayout);
        }
    }

    /**
     * 绑定区域
     */
    public void setAreaView(AreaView placementProgram) {
        // Must be called before the view is created, because initData and every guarded handler
        // need placementView and placement.
        this.placementView = placementProgram;
        this.placement = placementProgram.getModel();
    }

    /**
     * 绑定区域和图片
     */
    public void setAreaViewAndImage(AreaView placementProgram, Image imageProgram) {
        this.placementView = placementProgram;
        this.placement = placementProgram.getModel();
        // The passed image is kept only for non-image areas; for image areas, initImageWidgets
        // replaces it with the first child when that child is an Image.
        this.imageProgram = imageProgram;
    }

    /**
     * 初始化状态
     */
    @SuppressLint("SetTextI18n")
    private void updateProperties() {
        //gif不显示效果属性
        if (imageProgram == null || !imageProgram.isGif()) {
            sameEffect.setVisibility(View.VISIBLE);
            beginEffect.setVisibility(View.VISIBLE);
            endEffect.setVisibility(View.VISIBLE);
            playSpeed.setVisibility(View.VISIBLE);
            keepPlay.setVisibility(View.VISIBLE);
            keepAspect.setVisibility(View.VISIBLE);
        } else {
            sameEffect.setVisibility(View.GONE);
            beginEffect.setVisibility(View.GONE);
            endEffect.setVisibility(View.GONE);
            playSpeed.setVisibility(View.GONE);
            keepPlay.setVisibility(View.VISIBLE);
            keepAspect.setVisibility(View.GONE);
        }
        //同步效果开关
        tvOptionSwitch.setChecked(placement != null && placement.isUseSameEffect());
        if (imageProgram == null) {
            beginEffectValue.setText("");
            endEffectValue.setText("");
            speedValue.setText("");
            keepPlayValue.setText("");
            imageKeepAspect.setChecked(false);
        } else {
            ExtendedTransitionEffect beginEffect = imageProgram.getInEffectType();
            beginEffectValue.setText(getString(beginEffect.getResId()));
            TransitionEffect endEffect = imageProgram.getOutEffectType();
            endEffectValue.setText(getString(endEffect.getResId()));
            // Speed is shown one-based, matching showSpeedMenu.
            speedValue.setText(String.valueOf(imageProgram.getEffectSpeed().ordinal() + 1));
            keepPlayValue.setText(imageProgram.getHoldTime() + getString(2131690255));
            imageKeepAspect.setChecked(imageProgram.isKeepAspectRadio());
        }
    }

    //刷新区域预览
    private void refreshNode() {
        // Shows imageProgram in the area preview; after the last image is removed, this passes
        // null.
        placementView.showNode(imageProgram);
    }

    private boolean isNotReady() {
        // delegate comes from the base fragment, while placementView and placement come from
        // setAreaView or setAreaViewAndImage.
        return delegate == null || placementView == null || placement == null;
    }

    //边框样式
    private ColorScheme toBorderStyle(ItemType type) {
        // A single border maps to PURITY and a double border to MOTLEY; any other item type,
        // including null, maps to TRICOLOR.
        if (type == ItemType.SINGLE_BORDER) {
            return ColorScheme.PURITY;
        } else if (type == ItemType.DOUBLE_BORDER) {
            return ColorScheme.MOTLEY;
        } else {
            return ColorScheme.TRICOLOR;
        }
    }

    /**
     * Marks which second-level view is active; EFFECT_EFFECT hides the border tabs, and the two
     * border values select a tab and act as gates.
     */
    private enum SettingSection {
        EFFECT_EFFECT,

        BORDER_TYPE,

        BORDER_SETTINGS
    }

    //边框样式
    private void loadBorderSettingsData() {
        // Builds the border type list and adapter once from the area and rebinds this fragment as
        // their listener on each call.
        if (isNotReady()) {
            return;
        }
        if (borderTypes == null) {
            borderTypes = MenuItemFactory.getBorderTypeItems(placement, getSafeContext());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypes);
        }
        borderTypeAdapter.setListener(this);
    }

    //边框效果
    private void loadBorderTypeData() {
        // Builds the border effect and speed list and its adapter once from the area, rebinding
        // the listener on each call.
        if (isNotReady()) {
            return;
        }
        if (borderEffects == null) {
            borderEffects = MenuItemFactory.getBorderSpeedItems(placement, getSafeContext());
        }
        if (borderEffectAdapter == null) {
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffects);
        }
        borderEffectAdapter.setListener(this);
    }

    private void showBorderSettingsMenu() {
        // Shows the border effect list in the shared RecyclerView only after showBorderMenu has
        // set the gate.
        if (currentBorderSettingsState == SettingSection.BORDER_SETTINGS) {
            loadBorderTypeData();
            effectRecyclerView.setLayoutManager(effectLinearLayoutManager);
            effectRecyclerView.setAdapter(borderEffectAdapter);
            showFirstLevelMenu(SettingSection.BORDER_SETTINGS);
        }
    }

    private void showBorderTypeMenu() {
        // Shows the border type list in the shared RecyclerView only after showBorderMenu has set
        // the gate.
        if (currentSecondLevelMenuState == SettingSection.BORDER_TYPE) {
            loadBorderSettingsData();
            effectRecyclerView.setLayoutManager(effectLinearLayoutManager);
            effectRecyclerView.setAdapter(borderTypeAdapter);
            showFirstLevelMenu(SettingSection.BORDER_TYPE);
        }
    }

    /**
     * 边框设置
     */
    private void showBorderMenu() {
        if (isNotReady()) {
            return;
        }
        // Sets both gates so that the two tabs respond, opens on the border type list, then slides
        // the menu in with its title.
        currentSecondLevelMenuState = SettingSection.BORDER_TYPE;
        currentBorderSettingsState = SettingSection.BORDER_SETTINGS;
        showBorderTypeMenu();
        slideViews(1, grayMask, secondLevelMenuLayout);
        delegate.setSecondMenuVisible(true, false, getString(2131689562), "");
    }
}
