/*
 * Runs the editing panel for an image widget. The panel has a horizontal, drag-sortable strip of
 * the images in an ImageArea. Its first page holds per-image animation settings, and its second
 * page shows one list that switches between image effects, border types, border settings,
 * background effects and background settings. Each edit writes straight into the shared ImageArea,
 * its current Image, its Border or its Background, and then hands the changed node to
 * mHomeDelegate.updateNode. setImageArea must run before the view is created, because the load
 * methods and nearly every handler return early while checkVarIllegal finds the delegate, the
 * area, its border or its background null. New pictures come from launching
 * PictureSelectionActivity and then receiving a PictureSelectionEvent on EventBus whose tag equals
 * this fragment's hash code.
 */
package cn.fenvinor.hdscapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.PictureSelectionActivity;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.adapter.BackgroundSettingAdapter;
import cn.fenvinor.hdscapp.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.adapter.ImageEffectAdapter;
import cn.fenvinor.hdscapp.adapter.ImageListAdapter;
import cn.fenvinor.hdscapp.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.HDNumberPickerModel;
import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.listener.DragSortingItemTouchHelperCallback;
import cn.fenvinor.hdscapp.listener.IDragSortingContextMenuListener;
import cn.fenvinor.hdscapp.util.RecyclerViewDatasProvider;
import cn.fenvinor.hdscapp.util.ResourceProvider;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.widget.Image;

import com.fenvinor.applibs.common.SizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adapter callbacks are routed here through the implemented listener interfaces. The three
 * onEffectItemClick overloads are told apart only by their argument type: EffectModel for image
 * effects, BorderEffectModel for border effects, BackgroundModel for background effects.
 */
public class ImageFragment extends PlugFragment implements ImageListAdapter.ImageDragSortingListener,
        ImageEffectAdapter.OnEffectClickListener, IDragSortingContextMenuListener,
        BorderTypeAdapter.OnBorderTypeItemClickListener, BorderEffectAdapter.OnBorderEffectItemClickListener, BackgroundEffectAdapter.OnBackgroundEffectClickListener {
    private static final String TAG = "ImageFragment";

    /**
     * 标识当前显示的图片类型，通过关联的Image的isGif来判断
     */
    private enum ImageType {
        COMMON,
        GIF
    }

    /**
     * Identifies which list the second page shows. EFFECT_EFFECT hides the two-tab row. The border
     * pair and the background pair each fill the first and second tab.
     */
    private enum SecondViewMenu {
        EFFECT_EFFECT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }

    /**
     * The two pages switched by pageSwitchingByPageIndex. Index 0 shows mFirstView and index 1
     * shows mSecondView.
     */
    private View mFirstView, mSecondView;
    private RecyclerView mImgRecyclerView;
    private View mVAnimEffect, mVSpeed, mVHoldTime, mVImmediatelyClear, mVHeadTail, mVPlayCount;
    private TextView mTvAnimEffect, mTvAnimSpeed, mTvAnimHoldTime, mTvGifPlayCount, mTvBorder, mTvBackground;
    private ImageView mImgBorder;
    private CustomSwitch mImmediatelyClearSwitch, mHeadTailSwitch;
    /**
     * getHorizontalSnapPreference() 返回 -1 的 android.support.v7.widget.LinearSmoothScroller
     */
    private RecyclerView.SmoothScroller mSoothScroller;
    private ImageListAdapter mImgListAdapter;
    private ImageArea mImageArea;
    private Image mCurrentImage;
    /**
     * Stays -1 until an image is loaded and returns to -1 when the last image is deleted.
     * loadAlreadyImage sets it to 0.
     */
    private int mCurrentImageIndex = -1;
    /**
     * Created in initVariables and handed to ImageListAdapter in onViewCreated, so every change
     * here followed by notifyDataSetChanged is what the strip draws. onDeleteNodeClick renumbers
     * the models so each one's position matches its list index again.
     */
    private List<ImageDragSortingModel> mImgDatas;
    /**
     * Set when the fragment becomes visible before mHomeDelegate exists. onAttach then registers
     * the context menu listener and clears the flag.
     */
    private boolean mNeedSetContextMenuListener;

    /**
     * Each map is read with the key "value" (an int effect code) and the key "name" (the label
     * shown on the first page).
     */
    private List<Map<String, Object>> mImgEffectList;
    private List<RecyclerViewDataModel> mImgEffectDatas;
    private ImageEffectAdapter mImgEffectAdapter;
    private ImageType mImageType;
    /**
     * The effect code of the selected image. controlFirstMenuShowState and onEffectItemClick keep
     * it in step with mCurrentImage.effects.effect, and onAnimEffectItemClick uses it to decide
     * which row is marked selected.
     */
    private int mCurrentEffectValue = 0;

    private View mSecondLeftMenuContainer;
    private View mSecondFirstView, mSecondSecondView;
    /**
     * Decides what the first and second tab buttons open. onBorderItemClick and
     * onBackgroundItemClick always set both values together, so the two tabs belong to the same
     * group.
     */
    private SecondViewMenu mSecondFirstType, mSecondSecondType;
    private ImageView mSecondFirstImg, mSecondSecondImg;
    private RecyclerView mSecondRecyclerView;
    private LinearLayoutManager mSecondLayoutManager;
    /**
     * Three columns, used only for the background effect list. Every other second-page list uses
     * mSecondLayoutManager.
     */
    private GridLayoutManager mSecondGridLayoutManager;

    /**
     * 边框设置
     */
    private Border mBorder;
    /**
     * mBorderTypeDatas is expected to hold a CancelBorderTypeModel at index 0, which
     * onChooseBorderItemCLick casts. mBorderSettingsDatas is expected to hold an
     * HDNumberPickerModel at index 1, which onNumberChooseItemPosition casts.
     */
    private List<RecyclerViewDataModel> mBorderTypeDatas, mBorderSettingsDatas;
    private BorderTypeAdapter mBorderTypeAdapter;
    private BorderEffectAdapter mBorderSettingsAdapter;
    /**
     * The full-size bitmap of the chosen border, shown on the first page. A null value makes the
     * page show the "no border" text instead.
     */
    private Bitmap mCurrentBorderBitmap;

    /**
     * 背景设置
     */
    private List<String> mBgEffectList;
    /**
     * mBackgroundSettingDatas index 1 is cast to HDNumberPickerModel by
     * onBackgroundNumberChooseItemPosition.
     */
    private List<RecyclerViewDataModel> mBackgroundEffectDatas, mBackgroundSettingDatas;
    private BackgroundEffectAdapter mBackgroundEffectAdapter;
    private BackgroundSettingAdapter mBackgroundSettingAdapter;

    /**
     * The same object as mImageArea.background, assigned in setImageArea, so changes made here
     * change the area itself.
     */
    private Background mBackground;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so that mImgDatas exists before onViewCreated passes it to the
        // adapter.
        initVariables();
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    private void initVariables() {
        // onDestroyView unregisters, so a recreated view registers again. The guard avoids the
        // exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A fresh list every time the view is created, so loadAlreadyImage refills it from the
        // area without leaving duplicates from an earlier view.
        mImgDatas = new ArrayList<>();

        mImgEffectList = ResourceProvider.getSingleEffects();
        mBgEffectList = ResourceProvider.getBackgroundEffectList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFirstView = view.findViewById(R.id.scroll_view_first);
        mSecondView = view.findViewById(R.id.fl_second);

        mImgRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_img);
        mVAnimEffect = view.findViewById(R.id.ll_anim_effect);
        mVSpeed = view.findViewById(R.id.ll_anim_effect_speed);
        mVHoldTime = view.findViewById(R.id.ll_hold_time);
        mVImmediatelyClear = view.findViewById(R.id.rl_immediately_clear);
        mVHeadTail = view.findViewById(R.id.rl_head_tail);
        mVPlayCount = view.findViewById(R.id.ll_gif_play_count);
        mTvAnimEffect = (TextView) view.findViewById(R.id.tv_anim_info_right);
        mTvAnimSpeed = (TextView) view.findViewById(R.id.tv_speed_info_right);
        mTvAnimHoldTime = (TextView) view.findViewById(R.id.tv_hold_time_info_right);
        mTvGifPlayCount = (TextView) view.findViewById(R.id.tv_gif_info_right);
        mTvBorder = (TextView) view.findViewById(R.id.tv_border_info_right);
        mImgBorder = (ImageView) view.findViewById(R.id.img_border_info_right);
        mTvBackground = (TextView) view.findViewById(R.id.tv_background_info_right);
        mHeadTailSwitch = (CustomSwitch) view.findViewById(R.id.switch_head_tail);
        mImmediatelyClearSwitch = (CustomSwitch) view.findViewById(R.id.switch_immediately_clear);


        // The image strip scrolls sideways, which is why smoothMoveToPosition aligns items
        // horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mImgRecyclerView.setLayoutManager(layoutManager);
        mImgListAdapter = new ImageListAdapter(getActivity(), this, mImgDatas);
        mImgListAdapter.setDragSortingListener(this);
        mImgRecyclerView.setAdapter(mImgListAdapter);
        // The touch helper callback works on the adapter. Drags and moves come back through the
        // ImageDragSortingListener methods below.
        DragSortingItemTouchHelperCallback callback= new DragSortingItemTouchHelperCallback(mImgListAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mImgRecyclerView);
        // One scroller is reused for every scroll. smoothMoveToPosition sets a new target position
        // before each start.
        mSoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // Each first-page row opens its own chooser. Speed, hold time and play count use popup
        // menus, while effect, border and background open the second page.
        mVAnimEffect.setOnClickListener(view12 -> onAnimEffectItemClick());
        mVSpeed.setOnClickListener(view1 -> onAnimEffectSpeedItemClick());
        mVHoldTime.setOnClickListener(view13 -> onAnimEffectHoldTimeItemClick());
        mVPlayCount.setOnClickListener(view14 -> onAnimGifPlayCountItemClick());
        view.findViewById(R.id.rl_border).setOnClickListener(view15 -> onBorderItemClick());

        view.findViewById(R.id.rl_background).setOnClickListener(v -> onBackgroundItemClick());


        // Both switches write their state into mCurrentImage.effects and push the image through
        // updateNode. They do nothing when no image is selected.
        mImmediatelyClearSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onImmediatelyClearSwitch(checked));

        mHeadTailSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onHeadTailSwitch(checked));


        // These views sit inside the second page. The two tab buttons and the shared RecyclerView
        // are reused by all five second-page lists.
        mSecondLeftMenuContainer = mSecondView.findViewById(R.id.second_left_menu);
        mSecondFirstView = mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = (ImageView) mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = (ImageView) mSecondView.findViewById(R.id.img_menu_1);
        mSecondRecyclerView = (RecyclerView) mSecondView.findViewById(R.id.recycler_view);


        mSecondFirstView.setOnClickListener(view16 -> secondFirstViewClick());


        mSecondSecondView.setOnClickListener(view17 -> secondSecondViewClick());



        // Both layout managers are created once and swapped onto mSecondRecyclerView as the list
        // changes.
        mSecondLayoutManager = new LinearLayoutManager(getActivity());
        mSecondGridLayoutManager = new GridLayoutManager(getActivity(), 3);





        // These three steps fill the strip and first page, then the border preview, then the
        // background label. Each step returns early if setImageArea has not supplied a complete
        // area.
        loadAlreadyImage();
        loadCurrentBorderBitmap();

        controlBackgroundInfoShowState();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The visibility hint can arrive before the delegate is available. In that case the
        // listener registration waits for this point.
        if (mNeedSetContextMenuListener) {
            mNeedSetContextMenuListener = false;
            mHomeDelegate.setContextMenuListener(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible matters. Losing visibility does not unregister this fragment from
        // the delegate.
        if (isVisibleToUser) {
            if (mHomeDelegate != null) {
                mHomeDelegate.setContextMenuListener(this);
            } else {
                mNeedSetContextMenuListener = true;
            }
        }
    }

    /**
     * The list is built once from the effect value current at that moment. Later visits only
     * refresh the selection marks in onAnimEffectItemClick.
     */
    private void lazyInitImgEffectAdapter() {
        if (checkVarIllegal()){
            return;
        }
        if (mImgEffectAdapter == null) {
            mImgEffectDatas = RecyclerViewDatasProvider.getImageEffectModels(mCurrentEffectValue);
            mImgEffectAdapter = new ImageEffectAdapter(getActivity(), mImgEffectDatas);
            mImgEffectAdapter.setListener(this);
        }
    }

    private void lazyInitBorderTypeAdapter() {
        if (checkVarIllegal()){
            return;
        }
        // The data and the adapter are checked separately because loadCurrentBorderBitmap can
        // rebuild mBorderTypeDatas and null out the adapter, so the next open builds a new adapter
        // over the new list.
        if (mBorderTypeDatas == null) {

            // The border models offered depend on the delegate's color level as well as on the
            // current Border.
            mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mBorder, mHomeDelegate.getColorLevel());
        }
        if (mBorderTypeAdapter == null) {
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(this);
        }
    }

    private void lazyInitBorderEffectAdapter() {
        if (checkVarIllegal()){
            return;
        }
        // Built once from mBorder. Later choices are written into mBorder by the handlers and kept
        // in the same model list.
        if (mBorderSettingsAdapter == null) {
            mBorderSettingsDatas = RecyclerViewDatasProvider.getBorderSettingModels(mBorder);
            mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(), mBorderSettingsDatas);
            mBorderSettingsAdapter.setListener(this);

        }
    }


    private void lazyInitBackgroundEffectAdapter() {
        if (checkVarIllegal()){
            return;
        }
        if (mBackgroundEffectAdapter == null) {
            // Built from mBackground on first open. onEffectItemClick(BackgroundModel) keeps its
            // selection marks up to date afterwards.
            mBackgroundEffectDatas = RecyclerViewDatasProvider.getBackgroundEffectModels(mBackground);
            mBackgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), mBackgroundEffectDatas);
            mBackgroundEffectAdapter.setListener(this);
        }
    }

    private void lazyInitBackgroundSettingAdapter() {
        if (checkVarIllegal()){
            return;
        }
        if (mBackgroundSettingAdapter == null) {
            mBackgroundSettingDatas = RecyclerViewDatasProvider.getBackgroundSettingModels(mBackground);
            mBackgroundSettingAdapter = new BackgroundSettingAdapter(getActivity(), mBackgroundSettingDatas);
            // This list's picker callback is a method reference to
            // onBackgroundNumberChooseItemPosition, which keeps it apart from
            // onNumberChooseItemPosition, the handler for the border settings picker.
            mBackgroundSettingAdapter.setListener(this::onBackgroundNumberChooseItemPosition);

        }
    }

    /**
     * Finds the preview bitmap for the border already stored in the area, so the first page can
     * show it when the view opens.
     */
    private void loadCurrentBorderBitmap() {
        if (checkVarIllegal()){
            return;
        }
        if (!mBorder.enable) {
            mCurrentBorderBitmap = null;
        } else {
            // Rebuilds the border models and drops the adapter, so the border-type list opened
            // later reflects the current color level and border.
            mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mBorder, mHomeDelegate.getColorLevel());
            mBorderTypeAdapter = null;

            int length = mBorderTypeDatas.size();

            for (int i = 0; i < length; i++) {
                if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel borderTypeModel = (BorderTypeModel) mBorderTypeDatas.get(i);
                    // A model matches when its "fullPath" entry equals mBorder.path. If none
                    // matches, mCurrentBorderBitmap keeps its previous value, which is null on a
                    // first load.
                    if (borderTypeModel.getBorderInfo().get("fullPath").toString().equals(mBorder.path)) {
                        mCurrentBorderBitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }

        // Runs for both the enabled and disabled case, so the first page always shows either the
        // text or the image, never both.
        controlBorderInfoShowState();
    }

    private void controlBorderInfoShowState() {
        // The text and the image view take turns in the same slot. Exactly one of them is VISIBLE.
        if (mCurrentBorderBitmap == null) {
            mTvBorder.setVisibility(View.VISIBLE);
            mImgBorder.setVisibility(View.GONE);
            mTvBorder.setText(getString(R.string.no_border));
        } else {
            mTvBorder.setVisibility(View.GONE);
            mImgBorder.setVisibility(View.VISIBLE);
            mImgBorder.setImageBitmap(mCurrentBorderBitmap);
        }
    }

    private void controlBackgroundInfoShowState() {
        if (checkVarIllegal()){
            return;
        }
        // Background.effects indexes the label list directly. For example, effects 2 shows
        // mBgEffectList.get(2). A disabled background shows the no_background string with the
        // lighter text color.
        String effectInfo = mBackground.enable ? mBgEffectList.get(mBackground.effects) : getString(R.string.no_background);
        if (mBackground.enable)
            mTvBackground.setTextColor(Color.parseColor("#333333"));
        else
            mTvBackground.setTextColor(Color.parseColor("#999999"));
        mTvBackground.setText(effectInfo);
    }

    private void onAnimEffectItemClick() {
        if (checkVarIllegal()){
            return;
        }
        // The page is switched before the list is attached, and the tab row is hidden further down
        // because image effects have only one list.
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        lazyInitImgEffectAdapter();
        mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
        mSecondRecyclerView.setAdapter(mImgEffectAdapter);
        // The selected image may have changed since the adapter was built, so every row is
        // re-marked against mCurrentEffectValue on each open.
        for (int i = 0; i < mImgEffectDatas.size(); i++) {
            EffectModel effectModel = (EffectModel) mImgEffectDatas.get(i);
            effectModel.setSelectedState(effectModel.getValue() == mCurrentEffectValue);
        }
        mImgEffectAdapter.notifyDataSetChanged();
        controlSecondMenuShowState(SecondViewMenu.EFFECT_EFFECT);
        // The delegate is given the effects title to show for the second-level menu.
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.effects_title), "");
    }

    private void onAnimEffectSpeedItemClick() {
        if (checkVarIllegal()){
            return;
        }
        // Speed belongs to one image, so the menu is not shown when no image is selected.
        if (mCurrentImage == null) {
            return;
        }

        ItemSelectMenu speedMenu = new ItemSelectMenu(getActivity());
        speedMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        speedMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        // Falls back to the first entry when the current speed is not one of the listed values.
        int selectPosition = 0;
        List<String> speedList = ResourceProvider.getEffectSpeedValueLists();
        for (int i = 0; i < speedList.size(); i++) {
            // The comparison is between text forms. For example, a speed of 5 matches the list
            // entry "5".
            if (String.valueOf(mCurrentImage.effects.speed).equals(speedList.get(i))) {
                selectPosition = i;
                break;
            }
        }
        // This callback runs later, when the user picks an item, so it checks the fragment state
        // again before writing.
        speedMenu.setDefaultAdapter(speedList, selectPosition, position -> {
            if (checkVarIllegal()){
                return;
            }
            // The chosen text is parsed back to an int. The list entries must therefore be plain
            // integers.
            int newSpeed = Integer.parseInt(speedList.get(position));
            mCurrentImage.effects.speed = newSpeed;
            mHomeDelegate.updateNode(mCurrentImage);
            mTvAnimSpeed.setText(speedList.get(position));
        }, ItemSelectMenuAdapter.Type.SPEED);
        speedMenu.setSelectPosition(selectPosition);
        // The menu is anchored to the value text it edits, with its arrow on the right.
        speedMenu.showAboveViewArrowRight(mTvAnimSpeed);
    }

    @SuppressLint("SetTextI18n")
    private void onAnimEffectHoldTimeItemClick() {
        if (checkVarIllegal()){
            return;
        }
        if (mCurrentImage == null) {
            return;
        }
        ItemSelectMenu stopMenu = new ItemSelectMenu(getActivity());
        stopMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        stopMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        int selectPosition = 0;
        // Same pattern as the speed menu, applied to effects.holdTime.
        List<String> stopList = ResourceProvider.getEffectStopTimeValueLists();
        for (int i = 0; i < stopList.size(); i++) {
            if (String.valueOf(mCurrentImage.effects.holdTime).equals(stopList.get(i))) {
                selectPosition = i;
                break;
            }
        }
        stopMenu.setDefaultAdapter(stopList, selectPosition, position -> {
            if (checkVarIllegal()){
                return;
            }
            int newHoldTime = Integer.parseInt(stopList.get(position));
            mCurrentImage.effects.holdTime = newHoldTime;

            mHomeDelegate.updateNode(mCurrentImage);
            // The label shows the number followed by the localized seconds suffix, in the same
            // form controlFirstMenuShowState uses.
            mTvAnimHoldTime.setText(stopList.get(position) + getString(R.string.second));
        }, ItemSelectMenuAdapter.Type.HOLD_TIME);
        stopMenu.setSelectPosition(selectPosition);
        stopMenu.showAboveViewArrowRight(mTvAnimHoldTime);
    }

    private void onAnimGifPlayCountItemClick() {
        if (checkVarIllegal()){
            return;
        }
        if (mCurrentImage == null) {
            return;
        }
        ItemSelectMenu playCountMenu = new ItemSelectMenu(getActivity());
        playCountMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        playCountMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        int selectPosition = 0;
        // Same pattern as the speed menu, applied to effects.playCount. The row is only visible
        // for GIF images.
        List<String> perPlayList = ResourceProvider.getGifPlayCountValueLists();
        for (int i = 0; i < perPlayList.size(); i++) {
            if (String.valueOf(mCurrentImage.effects.playCount).equals(perPlayList.get(i))) {
                selectPosition = i;
                break;
            }
        }
        playCountMenu.setDefaultAdapter(perPlayList, selectPosition, position -> {
            if (checkVarIllegal()){
                return;
            }
            int newPlayCount = Integer.parseInt(perPlayList.get(position));
            mCurrentImage.effects.playCount = newPlayCount;

            mHomeDelegate.updateNode(mCurrentImage);
            mTvGifPlayCount.setText(perPlayList.get(position));
        }, ItemSelectMenuAdapter.Type.GIF_PLAY_COUNT);
        playCountMenu.setSelectPosition(selectPosition);
        playCountMenu.showAboveViewArrowRight(mTvGifPlayCount);
    }

    private void onHeadTailSwitch(boolean checked) {
        if (checkVarIllegal()){
            return;
        }
        if (mCurrentImage == null) {
            return;
        }
        // Writes the switch state straight into the image's effects and then pushes the changed
        // image.
        mCurrentImage.effects.headtail = checked;
        mHomeDelegate.updateNode(mCurrentImage);
    }

    private void onImmediatelyClearSwitch(boolean checked) {
        if (checkVarIllegal()){
            return;
        }
        if (mCurrentImage == null) {
            return;
        }
        // Writes the switch state straight into the image's effects and then pushes the changed
        // image.
        mCurrentImage.effects.clearImmediately = checked;
        mHomeDelegate.updateNode(mCurrentImage);
    }

    private void onBorderItemClick() {
        if (checkVarIllegal()){
            return;
        }
        // Border type and border settings fill the two tabs. secondFirstViewClick opens the border
        // type list first.
        mSecondFirstType = SecondViewMenu.BORDER_TYPE;
        mSecondSecondType = SecondViewMenu.BORDER_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.border_setting_title), "");
    }

    private void onBackgroundItemClick() {
        if (checkVarIllegal()){
            return;
        }
        // Background effect and background settings fill the two tabs. secondFirstViewClick opens
        // the effect grid first.
        mSecondFirstType = SecondViewMenu.BACKGROUND_EFFECT;
        mSecondSecondType = SecondViewMenu.BACKGROUND_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.background_setting_title), "");
    }

    /**
     * 第二个页面的菜单中的第一个按钮的点击事件
     */
    private void secondFirstViewClick() {
        // Neither branch handles EFFECT_EFFECT, and nothing happens while mSecondFirstType is
        // still null, as it is before a border or background row has been clicked.
        if (mSecondFirstType == SecondViewMenu.BORDER_TYPE) {
            lazyInitBorderTypeAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
            controlSecondMenuShowState(SecondViewMenu.BORDER_TYPE);
        } else if (mSecondFirstType == SecondViewMenu.BACKGROUND_EFFECT) {
            lazyInitBackgroundEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundEffectAdapter);
            controlSecondMenuShowState(SecondViewMenu.BACKGROUND_EFFECT);
        }
    }

    /**
     * 第二个页面的菜单中的第二个按钮的点击事件
     */
    private void secondSecondViewClick() {
        // Mirrors secondFirstViewClick for the second tab. Both settings lists use the vertical
        // layout manager.
        if (mSecondSecondType == SecondViewMenu.BORDER_SETTINGS) {
            lazyInitBorderEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
            controlSecondMenuShowState(SecondViewMenu.BORDER_SETTINGS);
        } else if (mSecondSecondType == SecondViewMenu.BACKGROUND_SETTINGS) {
            lazyInitBackgroundSettingAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundSettingAdapter);
            controlSecondMenuShowState(SecondViewMenu.BACKGROUND_SETTINGS);
        }
    }





    /**
     * 改变第二个页面中的左上角的菜单的显示状态
     * @param secondViewMenu menu
     */
    private void controlSecondMenuShowState(SecondViewMenu secondViewMenu) {
        // Both tabs are first reset to the unselected background, and then the case below marks
        // one of them selected and sets both icons.
        mSecondLeftMenuContainer.setVisibility(View.VISIBLE);
        mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (secondViewMenu) {
            case EFFECT_EFFECT:
                // Image effects use no tabs, so the whole tab row is hidden.
                mSecondLeftMenuContainer.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
        }
    }

    /**
     * With no selected image the type falls back to COMMON, so the common layout is shown.
     */
    private void resetImageType() {
        if (mCurrentImage == null) {
            mImageType = ImageType.COMMON;
        } else {
            mImageType = mCurrentImage.isGif ? ImageType.GIF : ImageType.COMMON;
        }
    }

    /**
     * 根据不同类型的图片来显示不同的菜单动画等效果
     */
    @SuppressLint("SetTextI18n")
    private void controlFirstMenuShowState() {
        // Refreshes the type first, so the layout matches the image selected now.
        resetImageType();
        if (mImageType == ImageType.COMMON) {
            mVAnimEffect.setVisibility(View.VISIBLE);
            mVSpeed.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            mVHoldTime.setVisibility(View.VISIBLE);
            mVImmediatelyClear.setVisibility(View.VISIBLE);
            mVHeadTail.setVisibility(View.GONE);
            mVPlayCount.setVisibility(View.GONE);
            // With no image, the rows are laid out but the labels and switches keep their old
            // values.
            if (mCurrentImage == null) {
                return;
            }
            mCurrentEffectValue = mCurrentImage.effects.effect;
            String effectName = "";
            // Linear search of the effect list. If no entry has this code, the label is left
            // empty.
            for (int i = 0; i < mImgEffectList.size(); i++) {
                Map<String, Object> info = mImgEffectList.get(i);
                if (mCurrentEffectValue == (int) info.get("value")) {
                    effectName = info.get("name").toString();
                    break;
                }
            }
            mTvAnimEffect.setText(effectName);
            // Concatenating with an empty string turns the int speed into text for the label.
            mTvAnimSpeed.setText("" + mCurrentImage.effects.speed);
            mTvAnimHoldTime.setText(mCurrentImage.effects.holdTime + getString(R.string.second));
            mImmediatelyClearSwitch.setChecked(mCurrentImage.effects.clearImmediately);
            mHeadTailSwitch.setChecked(mCurrentImage.effects.headtail);
        } else if (mImageType == ImageType.GIF) {
            mVAnimEffect.setVisibility(View.GONE);
            // In GIF mode the speed row becomes the first visible row, so it gets a background
            // with both top and bottom edges.
            mVSpeed.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
            mVHoldTime.setVisibility(View.GONE);
            mVImmediatelyClear.setVisibility(View.GONE);
            mVHeadTail.setVisibility(View.GONE);
            mVPlayCount.setVisibility(View.VISIBLE);

            if (mCurrentImage == null) {
                return;
            }

            mTvAnimSpeed.setText("" + mCurrentImage.effects.speed);
            mTvGifPlayCount.setText("" + mCurrentImage.effects.playCount);
        }
    }

    @Override
    public void onDragSortingItemMoved(ImageDragSortingModel model, int fromPosition, int toPosition) {
        Log.d(TAG, "onDragSortingItemMoved: " + model.getPosition());
        if (checkVarIllegal()){
            return;
        }
        // Keeps the order of the area's children the same as the order of the strip.
        mImageArea.swapChild(fromPosition, toPosition);
        //将交换后的新列表重新赋值给当前图片，不然在修改属性的时候会使用旧图片列表的数据
        ImageDragSortingModel movedModel = mImgDatas.get(toPosition);
        // Selection follows the model now at toPosition in the shared list, so the current image
        // and index point at the entry in its new place.
        mCurrentImage = movedModel.getImage();
        mCurrentImageIndex = movedModel.getPosition();
    }

    /**
     * 节点移动后进行的操作
     *
     * @param model 被移动的节点
     */
    @Override
    public void onDragSortingItemMovedEnd(ImageDragSortingModel model) {
        if (mCurrentImage == null) {
            return;
        }
        // The reordered image is pushed only once, when the drag ends, not on every step of the
        // move.
        mHomeDelegate.updateNode(mCurrentImage);
    }

    @Override
    public void onDragSortingItemClick(ImageDragSortingModel model) {
        if (checkVarIllegal()){
            return;
        }
        // This relies on each model's position being equal to its list index, so exactly the
        // clicked item ends up selected.
        for (int i = 0; i < mImgDatas.size(); i++) {
            mImgDatas.get(i).setSelectState(i == model.getPosition());
        }

        mImgListAdapter.notifyDataSetChanged();

        Image image = model.getImage();

        // The image is found by reference in the area. If it is not found, mCurrentImage and the
        // index keep their previous values.
        int size = mImageArea.childCount();

        for (int i = 0; i < size; i++) {
            Image oldImage = mImageArea.getChild(i);
            if (oldImage == image) {
                mCurrentImage = oldImage;
                mCurrentImageIndex = i;
            }
        }

        if (mCurrentImage == null) {
            return;
        }
        mHomeDelegate.updateNode(mCurrentImage);
        // Rebuilds the first page for the newly selected image, for example switching to GIF rows.
        controlFirstMenuShowState();
    }

    @Override
    public void onAddDragSortingItem() {
        if (checkVarIllegal()){
            return;
        }
        int pictureCount = mImageArea.childCount();
        // The area is capped at 99 images. The picker is not opened once that count is reached.
        if (pictureCount >= 99) {
            ToastUtils.show(getString(R.string.only_add_up_to_99_images), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), PictureSelectionActivity.class);
        // The fragment's hash code acts as a tag. handleMessage(PictureSelectionEvent) only
        // accepts events that carry the same value back.
        intent.putExtra("tag", hashCode());
        // The picker is told how many images already exist, which lets it stay within the 99-image
        // limit.
        intent.putExtra("SelectedPictureCount", pictureCount);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void onShowDragSortingItemContextMenu(ImageDragSortingModel model, int[] location) {
        if (checkVarIllegal()){
            return;
        }
        // The delegate shows the menu, then the strip scrolls so the pressed item lines up with
        // the start edge.
        mHomeDelegate.onShowDragSortingItemContextMenu(model, location);
        smoothMoveToPosition(model.getPosition());
    }

    public void smoothMoveToPosition(int position) {
        mSoothScroller.setTargetPosition(position);
        // A scroll starts only under a LinearLayoutManager, which is what onViewCreated installs.
        if (mImgRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) mImgRecyclerView.getLayoutManager();
            manager.startSmoothScroll(mSoothScroller);
        }
    }

    @Override
    public void onCopyNodeClick(ImageDragSortingModel model) {
        if (checkVarIllegal()){
            return;
        }
        // The copy is added to the area as a new child, and selection moves to it.
        Image newImage = model.getImage().copy();
        mImageArea.addChild(newImage);
        mCurrentImage = newImage;

        for (int i = 0; i < mImgDatas.size(); i++) {
            mImgDatas.get(i).setSelectState(false);
        }

        // The new model's position is mImgDatas.size() before the add, which is the index it
        // occupies once appended. It reuses the source model's bitmap and GIF flag.
        ImageDragSortingModel newModel = new ImageDragSortingModel(mImgDatas.size(), true, true, true, newImage, model.getBitmap(), model.isGif());
        newModel.setType(ImageDragSortingModel.Type.COMMON);

        mImgDatas.add(newModel);
        // The index comes from the new model's position, which was set from the list size just
        // before the add.
        mCurrentImageIndex = newModel.getPosition();
        mImgListAdapter.notifyDataSetChanged();
        smoothMoveToPosition(mCurrentImageIndex);
        controlFirstMenuShowState();
        // The copy is pushed last, after the strip and the first page have been refreshed.
        mHomeDelegate.updateNode(mCurrentImage);

    }

    @Override
    public void onDeleteNodeClick(ImageDragSortingModel model) {
        if (checkVarIllegal()){
            return;
        }
        Image toDeleteImage = model.getImage();
        int imageCount = mImageArea.childCount();
        // With one image left, the whole area is pushed because no image remains to select. The
        // index returns to -1.
        if (imageCount == 1) {
            Image oldImage = mImageArea.getChild(0);
            mImageArea.removeChild(oldImage);
            mHomeDelegate.updateNode(mImageArea);
            mCurrentImage = null;
            mImgDatas.remove(0);
            mCurrentImageIndex = -1;
        } else {
            // Finds the image to delete by reference and selects a neighbour before removing it,
            // so the getChild indices are still valid when the neighbour is read.
            for (int i = 0; i < imageCount; i++) {
                Image oldImage = mImageArea.getChild(i);
                if (oldImage == toDeleteImage) {
                    for (int j = 0; j < mImgDatas.size(); j++) {
                        mImgDatas.get(j).setSelectState(false);
                    }
                    // For example, with 3 images, deleting index 2 selects index 1, and deleting
                    // index 0 selects index 1, which becomes index 0 after removal.
                    if (i + 1 >= imageCount) {
                        mImgDatas.get(i - 1).setSelectState(true);
                        mCurrentImage = mImageArea.getChild(i - 1);
                    } else {
                        mImgDatas.get(i + 1).setSelectState(true);
                        mCurrentImage = mImageArea.getChild(i + 1);
                    }
                    // The child is removed only after the neighbour has been chosen, so i - 1 and
                    // i + 1 still refer to the old indices.
                    mImageArea.removeChild(oldImage);
                    break;
                }
            }
            mHomeDelegate.updateNode(mCurrentImage);
            // The guard keeps a position that is no longer a valid list index from throwing.
            if (model.getPosition() < mImgDatas.size()) {
                mImgDatas.remove(model.getPosition());
            }
        }

        mImgListAdapter.notifyDataSetChanged();
        //刷新了适配器，Index并没有跟着刷新，需要人手动刷新，
        //应该等适配器刷新完成后调用以下方法，避免mDatas数据越界问题
        for (int i = 0; i < mImgDatas.size(); i++) {
            // Positions are renumbered in list order. When the loop reaches the newly selected
            // image, it updates mCurrentImageIndex and scrolls toward the slot the deleted model
            // used to occupy.
            ImageDragSortingModel modelLoop = mImgDatas.get(i);
            modelLoop.setPosition(i);
            if (modelLoop.getImage() == mCurrentImage) {
                smoothMoveToPosition(model.getPosition());
                mCurrentImageIndex = i;
            }
        }

        // Refreshes the first page for the new selection, or leaves it as is when no image
        // remains.
        controlFirstMenuShowState();
    }

    @Override
    public void onEffectItemClick(EffectModel effectModel) {
        if (checkVarIllegal()){
            return;
        }
        // The new code is stored even without a selected image, so reopening the list still marks
        // it.
        mCurrentEffectValue = effectModel.getValue();

        for (int i = 0; i < mImgEffectDatas.size(); i++) {
            EffectModel model = (EffectModel) mImgEffectDatas.get(i);
            // Exactly the rows whose value equals the clicked value are marked selected. The image
            // is updated inside the matching row's branch.
            model.setSelectedState(model.getValue() == effectModel.getValue());
            if (model.getValue() == effectModel.getValue()) {
                /**
                 * 连续特效或者离散特效
                 * 0:连续 1:离散
                 */
                boolean isContinueEffect = ResourceProvider.checkInstanceOfContinueEffect(effectModel.getValue());
                // Effect data is written only when an image is selected. The selection marks are
                // updated either way.
                if (mCurrentImage != null) {
                    mCurrentImage.effects.type = isContinueEffect ? 0 : 1;

                    mCurrentImage.effects.effect = effectModel.getValue();
                    // For example, value 200 sets random on, displayStatic off and
                    // clearImmediately on. Value 0 sets random off, displayStatic on and
                    // clearImmediately off. Any other value turns both random and displayStatic
                    // off and clearImmediately on.
                    mCurrentImage.effects.random = effectModel.getValue() == 200;
                    mCurrentImage.effects.displayStatic = effectModel.getValue() == 0;
                    mCurrentImage.effects.clearImmediately = effectModel.getValue() != 0;
                    // The first page is refreshed before the push, so its labels and the clear
                    // switch match the values just written.
                    controlFirstMenuShowState();

                    mHomeDelegate.updateNode(mCurrentImage);
                }
            }
        }
        // The adapter is notified once, after every row's mark has been updated.
        mImgEffectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel model) {
        if (checkVarIllegal()){
            return;
        }
        // The cancel entry becomes the only selected item in the border type list.
        model.setSelectedState(true);
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) mBorderTypeDatas.get(i)).setSelectedState(false);
            }
        }

        mBorderTypeAdapter.notifyDataSetChanged();
        // Clears the preview and disables the border. The Border's path, image and size fields
        // keep their last values.
        mCurrentBorderBitmap = null;

        controlBorderInfoShowState();
        mBorder.enable = false;
        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onChooseBorderItemCLick(BorderTypeModel model) {
        if (checkVarIllegal()){
            return;
        }
        // The "value" entry holds the full-size border bitmap, while "fullPath" identifies it in
        // mBorder.path.
        Bitmap bitmap = (Bitmap) model.getBorderInfo().get("value");
        // 判断当前区域和该边框大小，如果有重叠，撤销边框操作并提示
        int horizontalSize = bitmap.getHeight() / 6;

        // The border is one sixth of the bitmap height on each side. For example, a bitmap 48
        // pixels high gives 8, so an area 20 wide leaves 20 - 16 = 4, below 8, and the choice is
        // refused with no state changed.
        if (mImageArea.width - horizontalSize * 2 < 8 || mImageArea.height - horizontalSize * 2 < 8) {
            ToastUtils.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
            return;
        }

        ((CancelBorderTypeModel) mBorderTypeDatas.get(0)).setSelectedState(false);
        // Only the model with the same group id and index within its group is selected. Every
        // other border model is cleared.
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                BorderTypeModel borderTypeModel = (BorderTypeModel) mBorderTypeDatas.get(i);

                if (borderTypeModel.getGroupId() == model.getGroupId() && borderTypeModel.getIndexOfGroup() == model.getIndexOfGroup()) {
                    borderTypeModel.setSelectedState(true);
                    mBorder.enable = true;
                    mBorder.path = borderTypeModel.getBorderInfo().get("fullPath").toString();

                    //将图片缩小为原来的1/6
                    Bitmap base1_6 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                    // The Border takes the bitmap scaled to one sixth in each dimension. For
                    // example, 120 by 48 becomes 20 by 8, giving length 20 and size 8.
                    mBorder.image = base1_6;
                    mBorder.length = base1_6.getWidth();
                    mBorder.size = base1_6.getHeight();
                } else {
                    ((BorderTypeModel) mBorderTypeDatas.get(i)).setSelectedState(false);
                }
            }
        }
        mBorderTypeAdapter.notifyDataSetChanged();
        // The first-page preview keeps the full-size bitmap, not the scaled copy stored in the
        // Border.
        mCurrentBorderBitmap = bitmap;

        controlBorderInfoShowState();
        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onEffectItemClick(BorderEffectModel model) {
        if (checkVarIllegal()){
            return;
        }
        for (int i = 0; i < mBorderSettingsDatas.size(); i++) {
            RecyclerViewDataModel recyclerViewDataModel = mBorderSettingsDatas.get(i);
            if (recyclerViewDataModel instanceof BorderEffectModel) {
                BorderEffectModel effectModel = (BorderEffectModel) recyclerViewDataModel;
                // Only rows with the clicked value stay marked. Non-effect rows in the list are
                // skipped.
                effectModel.setSelectedState(effectModel.getValue() == model.getValue());
            }
        }
        mBorderSettingsAdapter.notifyDataSetChanged();
        // The border effect is stored as the chosen model's value, then the Border is pushed.
        mBorder.effects = model.getValue();

        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onNumberChooseItemPosition(HDNumberPickerModel model, int position) {
        if (checkVarIllegal()){
            return;
        }
        ((HDNumberPickerModel) mBorderSettingsDatas.get(1)).setMiddleIndex(position);

        // The picker position indexes the border speed list. For example, position 2 stores the
        // third listed speed.
        mBorder.speed = (int) ResourceProvider.getBorderEffectSpeedValueList().get(position);
        mHomeDelegate.updateNode(mBorder);

    }

    @Override
    public void onEffectItemClick(BackgroundModel model) {
        if (checkVarIllegal()){
            return;
        }
        for (int i = 0; i < mBackgroundEffectDatas.size(); i++) {
            RecyclerViewDataModel recyclerViewDataModel = mBackgroundEffectDatas.get(i);
            if (recyclerViewDataModel instanceof BackgroundModel) {
                BackgroundModel effectModel = (BackgroundModel) recyclerViewDataModel;
                effectModel.setSelectedState(effectModel.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        mBackgroundEffectAdapter.notifyDataSetChanged();

        // Group index 0 is the "none" entry. Any other index n stores background effect n - 1. For
        // example, index 3 stores effects 2, which controlBackgroundInfoShowState then labels with
        // mBgEffectList.get(2).
        if (model.getIndexOfGroup() == 0) {
            mBackground.enable = false;
        } else {
            mBackground.enable = true;
            mBackground.effects = model.getIndexOfGroup() - 1;
            Log.d(TAG, "onEffectItemClick: " + mBackground.effects);
        }
        mHomeDelegate.updateNode(mBackground);
        // Refreshes the first-page label after the push, so it shows the new effect name or the
        // "no background" text.
        controlBackgroundInfoShowState();
    }

    /**
     * Public because it is passed as a method reference to BackgroundSettingAdapter. It mirrors
     * onNumberChooseItemPosition but uses the background speed list.
     */
    public void onBackgroundNumberChooseItemPosition(HDNumberPickerModel model, int position) {
        if (checkVarIllegal()){
            return;
        }
        ((HDNumberPickerModel) mBackgroundSettingDatas.get(1)).setMiddleIndex(position);
        // The picker position indexes the background speed list, and the value is cast to int
        // before it is stored.
        mBackground.speed = (int) ResourceProvider.getBackgroundEffectSpeedValueList().get(position);
        mHomeDelegate.updateNode(mBackground);

        Log.d(TAG, "onNumberChooseItemPosition: " + mBackground.speed);
    }

    /**
     * 加载已经存在的图片
     */
    private void loadAlreadyImage() {
        if (checkVarIllegal()){
            return;
        }
        // The first image in the area starts out selected.
        mCurrentImageIndex = 0;

        int imageCount = mImageArea.childCount();
        for (int i = 0; i < imageCount; i++) {
            Image oldImage = mImageArea.getChild(i);
            // Null children and images with an empty path get no model. The models that are
            // created still use the area index i as their position.
            if (oldImage != null) {
                if (!TextUtils.isEmpty(oldImage.path)) {
                    // Only the model at index 0 starts selected. No thumbnail bitmap is passed,
                    // and the image and its GIF flag are handed over.
                    ImageDragSortingModel model = new ImageDragSortingModel(i, i == mCurrentImageIndex, true, true, oldImage, null, oldImage.isGif);
                    model.setType(ImageDragSortingModel.Type.COMMON);
                    mImgDatas.add(model);
                    // Assigned again on every loop pass, but it always takes child 0, which stays
                    // the selected image.
                    mCurrentImage = mImageArea.getChild(mCurrentImageIndex);
                }
            }
        }

        mImgListAdapter.notifyDataSetChanged();
        controlFirstMenuShowState();
        // The selected image is pushed once, after the strip and first page are filled.
        mHomeDelegate.updateNode(mCurrentImage);

    }


    private void loadNewImage(List<PictureSelectionModel> models) {
        if (checkVarIllegal()){
            return;
        }
        // Returns early when the picker sent nothing.
        if (models == null || models.size() == 0) {
            return;
        }
        int originSize = mImgDatas.size();
        int newInsertSize = models.size();
        // Caps the total at 99. For example, 97 existing plus 5 selected inserts only 2 and
        // selects index 98, while 90 plus 5 inserts all 5.
        if (originSize + newInsertSize >= 99) {
            newInsertSize = 99 - originSize;
        }
        // The last image inserted becomes the current one.
        mCurrentImageIndex = originSize + newInsertSize - 1;


        for (int i = 0; i < originSize; i++) {
            mImgDatas.get(i).setSelectState(false);
        }


        // Each picked picture becomes a new Image with default Effects and is appended to both the
        // area and the strip.
        for (int i = 0; i < newInsertSize; i++) {
            PictureSelectionModel selectionModel = models.get(i);
            Image image = new Image();
            image.effects = new Effects();
            image.path = selectionModel.picturePath;
            image.isGif = selectionModel.isGif;
            mImageArea.addChild(image);
            ImageDragSortingModel model;
            // Only the last inserted model starts selected. Its position continues from
            // originSize.
            model = new ImageDragSortingModel(originSize + i, i == newInsertSize - 1, true, true, image, null, image.isGif);
            mImgDatas.add(model);
        }
        // Looked up by index in the area, so this assumes the area's child count matches
        // mImgDatas.
        mCurrentImage = mImageArea.getChild(mCurrentImageIndex);

        mImgListAdapter.notifyDataSetChanged();
        controlFirstMenuShowState();
        // Scrolls one slot past the last new image.
        smoothMoveToPosition(mCurrentImageIndex + 1);
        mHomeDelegate.updateNode(mCurrentImage);
    }

    private boolean checkVarIllegal(){
        // True means the fragment cannot work yet, and callers return without changing anything.
        return mHomeDelegate == null || mImageArea == null || mImageArea.border == null || mImageArea.background == null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        // The flag selects the second page (index 1) when set and the first page (index 0)
        // otherwise.
        if (event.isWidgetMenuShowFlag()) {
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        } else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionEvent event) {
        if (event == null) {
            return;
        }
        // Events created for another fragment instance carry a different tag and are ignored.
        if (hashCode() != event.tag) {
            return;
        }
        loadNewImage(event.selectedModels);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initVariables, so a destroyed view receives no more
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setImageArea(ImageArea imageArea) {
        // Must be called before onViewCreated. The border and background are cached as the area's
        // own objects, so every later write through them changes the area.
        mImageArea = imageArea;
        mBorder = mImageArea.border;
        mBackground = mImageArea.background;
    }
}
