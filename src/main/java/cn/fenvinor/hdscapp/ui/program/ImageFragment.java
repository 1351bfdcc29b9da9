/*
 * Drives the editing screen for one image area. A horizontal, drag-sortable list shows the area's
 * images, and one selected image's effect settings appear in rows below it. A bottom panel reuses
 * one option list and swaps its adapter and layout manager for image effects, border types and
 * settings, or background effects and settings. dragModels is kept in step with the order of
 * imageArea's children, and selectedImage and selectedIndex track the chosen entry. Each edit
 * writes into the shared image, border or background object and then passes it to
 * callback.refreshView. setImageArea has to run before the view is created, because every loader
 * returns early while isNotReady holds.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;
import app.options.DisplayUtils;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundSettingAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ImageEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ImageListAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.common.PictureLocalSelectionActivity;
import cn.fenvinor.hdscapp.ui.common.PictureSelectionActivity;
import cn.fenvinor.hdscapp.ui.common.PictureSourceSelectionActivity;
import cn.fenvinor.hdscapp.ui.dialog.SelectImageTypeDialog;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.listener.DragSortingItemTouchHelperCallback;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.widget.Image;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import event.EventBusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.ImageItemListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter and list listener interfaces itself, so each adapter built here calls
 * straight back into this fragment when the user taps, drags, deletes or copies an entry.
 */
public class ImageFragment extends PlugFragment implements ImageListAdapter.ImageListListener, ImageEffectAdapter.EffectClickListener,
        ImageItemListener, BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener, BackgroundEffectAdapter.BackgroundEffectListener {

    /**
     * Picks which set of detail rows refreshSelectedImageUi shows: GIF when the selected image has
     * isGif set, COMMON otherwise or when nothing is selected.
     */
    private enum MediaKind {
        COMMON,
        GIF
    }
    private RecyclerView imageListView;
    private ImageListAdapter imageListAdapter;
    /**
     * The same list instance is handed to ImageListAdapter in onViewCreated, so changes made here
     * become visible after notifyDataSetChanged. Entry i is meant to match imageArea child i, and
     * onItemDelete renumbers positions after a removal.
     */
    private List<ImageDragSortingModel> dragModels;
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * -1 means nothing is selected. loadImageList sets it to 0, appendPictures and onItemCopy
     * point it at the newest entry, and deleting the last image resets it to -1.
     */
    private int selectedIndex = -1;

    /**
     * Set together with border and background by setImageArea. Those two fields are the area's own
     * objects, so writing to them edits the area directly.
     */
    private ImageArea imageArea;
    private Border border;
    private MediaKind mediaKind;

    /**
     * The four common rows are shown for still images and hidden for GIFs. commonRowIcon also
     * swaps its background drawable by media kind.
     */
    private View commonRowOne;
    private View commonRowTwo;
    private View commonRowIcon;
    private View commonRowThree;
    private View commonRowFour;
    private View gifRowOne;
    private View gifRowTwo;

    private TextView effectNameText;
    private TextView speedText;
    private TextView holdTimeText;
    private TextView borderNameText;
    private ImageView borderPreviewImage;
    private TextView backgroundEffectText;
    private TextView playCountText;
    private CustomSwitch unifiedEffectSwitch;
    private CustomSwitch clearImmediatelySwitch;
    private CustomSwitch headtailSwitch;

    private RecyclerView optionListView;
    private View panelTabBar;
    private View leftTab;
    private View rightTab;
    private ImageView leftTabIcon;
    private ImageView rightTabIcon;

    /**
     * Both managers are created once in onViewCreated and swapped onto optionListView. The grid,
     * three columns wide, is used only for background effects, and the linear one for every other
     * panel.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /**
     * Adapters in this block are built lazily on first use and then kept, so selection marks set
     * on their models survive switching between panels.
     */
    private ImageEffectAdapter imageEffectAdapter;
    private List<RecyclerViewDataModel> imageEffectModels;

    /**
     * Each map holds a "value" effect code and a "name" label. refreshSelectedImageUi scans it to
     * turn the selected image's effect code into text.
     */
    private List<Map<String, Object>> imageEffectOptions;

    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeModels;

    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> borderEffectModels;

    private BackgroundEffectAdapter backgroundEffectAdapter;
    private List<RecyclerViewDataModel> backgroundEffectModels;

    private BackgroundSettingAdapter backgroundSettingAdapter;

    /**
     * Full-size bitmap shown in the border preview. null means no border, and the preview then
     * shows the name text instead.
     */
    private Bitmap borderBitmap;

    /**
     * Which list the left and right tabs of the panel show. showBorderPanel and
     * showBackgroundPanel set them as a pair; they stay null until one of those runs.
     */
    private EditPanel leftPanel;
    private EditPanel rightPanel;

    /**
     * Effect code of the selected image, used to mark the matching entry when the effect list is
     * shown.
     */
    private int selectedEffect = 0;

    private Image selectedImage;

    private View toolbarView;
    private View panelView;

    /**
     * Indexed by background.effects to label the current background effect.
     */
    private List<String> backgroundEffectNames;

    /**
     * The area's background object, aliased by setImageArea; listeners below change its fields in
     * place before pushing it to callback.refreshView.
     */
    private Background background;

    // Set when the fragment became visible before its controller was available
    private boolean pendingPlugSelection;

    /**
     * The switch handlers in this file ignore the switch argument and forward only the new checked
     * state.
     */
    private void onClearImmediatelySwitched(CustomSwitch swi, boolean checked) {
        setClearImmediately(checked);
    }

    private void onHeadtailSwitched(CustomSwitch swi, boolean checked) {
        setHeadtail(checked);
    }

    /**
     * Despite its name, reloads whatever leftPanel currently holds, which may be the border type
     * list or the background effect list.
     */
    private void onBorderTypeTabClick(View v) {
        refreshLeftPanelList();
    }

    /**
     * Models are built from the background's state only when the adapter is first created. Later
     * selections are tracked by onItemClick(BackgroundModel) on those same models.
     */
    private void loadBackgroundEffects() {
        if (isNotReady()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectModels = SettingItemFactory.backgroundItems(background, getSafeContext());
            backgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), backgroundEffectModels);
            backgroundEffectAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Unlike the other loaders, the adapter and its listener are made once, but the rows are
     * rebuilt on every call. That way they reflect the current background and the callback's color
     * and gray levels each time the right tab is opened.
     */
    private void loadBackgroundSettings() {
        if (isNotReady()) {
            return;
        }

        if (backgroundSettingAdapter == null) {
            backgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            backgroundSettingAdapter.setListener(new BackgroundSettingAdapter.BackgroundSettingListener() {
                // Each listener writes one background field and pushes the background. They
                // re-check readiness because they fire later, when the area may have been
                // replaced.
                @Override
                public void onImageSelected(int image) {
                    if (isNotReady()) {
                        return;
                    }

                    background.image = image;
                    callback.refreshView(background);
                }

                @Override
                public void onSpeedSelected(int speed) {
                    if (isNotReady()) {
                        return;
                    }

                    background.speed = speed;
                    callback.refreshView(background);
                }

                @Override
                public void onColorSelected(int imageColor) {
                    if (isNotReady()) {
                        return;
                    }

                    background.imageColor = imageColor;
                    callback.refreshView(background);
                }
            });
        }

        // Rebuilt here rather than cached so a changed color or gray level from the callback is
        // picked up.
        List<RecyclerViewDataModel> models = SettingItemFactory.backgroundDetailItems(background, callback.getColorLevel(), callback.getGrayLevel(), getSafeContext());
        backgroundSettingAdapter.setItems(models);
        backgroundSettingAdapter.notifyDataSetChanged();
    }

    private void loadBorderEffects() {
        if (isNotReady()) {
            return;
        }

        if (borderEffectAdapter == null) {
            borderEffectModels = SettingItemFactory.borderSettingItems(border, getSafeContext());
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectModels);
            borderEffectAdapter.setListener(this);
        }
    }

    /**
     * The models may already exist from loadBorder, which rebuilds them when a border is enabled.
     * In that case they are reused, and only the adapter is created on top of them.
     */
    private void loadBorderTypes() {
        if (isNotReady()) {
            return;
        }

        if (borderTypeModels == null) {
            borderTypeModels = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
        }

        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeModels);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * The initial mark comes from selectedEffect at build time. showEffectPanel re-marks the
     * models on each opening, because the selected image may have changed since.
     */
    private void loadImageEffects() {
        if (isNotReady()) {
            return;
        }

        if (imageEffectAdapter == null) {
            imageEffectModels = SettingItemFactory.imageEffectItems(selectedEffect, getSafeContext());
            imageEffectAdapter = new ImageEffectAdapter(getActivity(), imageEffectModels);
            imageEffectAdapter.setOnEffectClickListener(this);
        }
    }

    /**
     * Builds one drag model per child that has a non-empty path, using the child index as the
     * model's position and marking index 0 as selected. It then redraws the list and detail rows
     * and pushes the selected image to the view.
     */
    private void loadImageList() {
        if (isNotReady()) {
            return;
        }

        // Reset to the first entry so the list opens with the first image chosen.
        selectedIndex = 0;
        int count = imageArea.childCount();
        for (int i = 0; i < count; i++) {
            Image image = imageArea.getChild(i);
            if (image == null || TextUtils.isEmpty(image.path)) {
                continue;
            }
            ImageDragSortingModel model = new ImageDragSortingModel(i, i == selectedIndex, true, true, image, null, image.isGif);
            model.setType(ImageDragSortingModel.Type.COMMON);
            dragModels.add(model);
            selectedImage = imageArea.getChild(selectedIndex);
        }
        imageListAdapter.notifyDataSetChanged();
        refreshSelectedImageUi();
        callback.refreshView(selectedImage);
    }

    /**
     * With no border enabled the preview is cleared. Otherwise the type models are rebuilt, passed
     * to an existing adapter, and searched for the entry whose "fullPath" equals border.path so
     * its "value" bitmap becomes the preview. If nothing matches, borderBitmap keeps its earlier
     * value.
     */
    private void loadBorder() {
        if (isNotReady()) {
            return;
        }

        if (!border.enable) {
            borderBitmap = null;
        } else {
            borderTypeModels = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
            if (borderTypeAdapter != null) {
                borderTypeAdapter.updateModels(borderTypeModels);
            }

            // Cancel entries are not BorderTypeModel instances and are skipped by the instanceof
            // check.
            int size = borderTypeModels.size();
            for (int i = 0; i < size; i++) {
                if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) borderTypeModels.get(i);
                    if (model.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                        borderBitmap = (Bitmap) model.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }

        refreshBorderPreview();
    }

    /**
     * Appends picked pictures as new children, clamping so the total does not exceed
     * PictureSelectionActivity.maxImageCount. For example, with 7 images, 5 picks and a limit of
     * 10, selections becomes 3, and selectedIndex becomes 7 + 3 - 1 = 9, the last added image.
     */
    private void appendPictures(List<PictureSelectionModel> models) {
        if (isNotReady()) {
            return;
        }

        if (models == null || models.size() == 0)
            return;

        int selectedCount = dragModels.size();
        int selections = models.size();
        int limitCounts = PictureSelectionActivity.maxImageCount;
        // When the sum equals the limit exactly, the recomputed value is the same count, so the
        // clamp only changes anything when the sum is over the limit.
        if (selectedCount + selections >= limitCounts) {
            selections = limitCounts - selectedCount;
        }
        selectedIndex = selectedCount + selections - 1;
        // Existing entries are deselected first because the last new entry takes the selection.
        for (int i = 0; i < selectedCount; i++) {
            ImageDragSortingModel dsm = dragModels.get(i);
            dsm.setSelectState(false);
        }

        ImageDragSortingModel model;
        for (int i = 0; i < selections; ++i) {
            PictureSelectionModel psm = models.get(i);

            Image im = new Image();
            im.effects = new Effects();
            im.path = psm.picturePath;
            im.isGif = psm.isGif;
            // With unified effects on, a new image copies only the effect code of the current
            // selection. The other effect fields keep the defaults from new Effects().
            if (imageArea.isUnifiedAnimEffect && selectedImage != null) {
                im.effects.effect = selectedImage.effects.effect;
            }
            imageArea.addChild(im);

            model = new ImageDragSortingModel(selectedCount + i, i == selections - 1, true, true,
                    im, null, im.isGif);
            dragModels.add(model);
        }
        selectedImage = imageArea.getChild(selectedIndex);

        imageListAdapter.notifyDataSetChanged();
        refreshSelectedImageUi();

        // Targets one past the selected entry so the list scrolls fully to the end of the new
        // items.
        scrollImageListTo(selectedIndex + 1);
        callback.refreshView(selectedImage);
    }

    /**
     * Starts unchecked, then mirrors the area's flag only if there are children. An empty area has
     * its flag cleared, so the unified option cannot stay on with nothing to apply it to.
     */
    private void refreshUnifiedSwitch() {
        unifiedEffectSwitch.setChecked(false);
        if (imageArea != null) {
            if (imageArea.childCount() > 0) {
                unifiedEffectSwitch.setChecked(imageArea.isUnifiedAnimEffect);
            } else {
                imageArea.isUnifiedAnimEffect = false;
            }
        }
    }

    /**
     * Opens a drop-down anchored on the hold-time text. The entry to highlight is found by
     * comparing the image's holdTime, as a string, with each option string; if none matches, index
     * 0 is used.
     */
    @SuppressLint("SetTextI18n")
    private void showHoldTimeMenu() {
        if (isNotReady()) {
            return;
        }

        if (selectedImage == null)
            return;

        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(getActivity(), 154));
        menu.setHeight(DisplayUtils.dipToPx(getActivity(), 162));
        final List<String> models = OptionLists.getLineWidthOptions();

        int index = 0;
        for (int i = 0; i < models.size(); i++) {
            String val = String.valueOf(selectedImage.effects.holdTime);
            if (val.equals(models.get(i))) {
                index = i;
                break;
            }
        }
        // The chosen index is resolved against the same option list inside applyHoldTime.
        menu.setItems(models, index, ind -> applyHoldTime(models, ind), ItemSelectMenuAdapter.MenuType.HOLD_TIME);
        menu.scrollToPosition(index);
        menu.show(holdTimeText);
    }

    private void onEffectTabClick(View v) {
        showEffectPanel();
    }

    private void onSpeedClick(View v) {
        showSpeedMenu();
    }

    private void onBorderSettingsTabClick(View v) {
        refreshRightPanelList();
    }

    private void onHoldTimeClick(View v) {
        showHoldTimeMenu();
    }

    private void onPlayCountClick(View v) {
        showPlayCountMenu();
    }

    /**
     * Slides the panel in, builds the effect adapter if needed, and re-marks the entry equal to
     * selectedEffect. Passing EFFECT_EFFECT to updatePanelTabs hides the tab bar, since this panel
     * has no second tab.
     */
    private void showEffectPanel() {
        if (isNotReady()) {
            return;
        }

        animateSlide(1, toolbarView, panelView);
        loadImageEffects();
        optionListView.setLayoutManager(linearLayoutManager);
        optionListView.setAdapter(imageEffectAdapter);
        // Every model in this list is cast to EffectModel, so the factory is expected to return
        // only that type here.
        for (int i = 0; i < imageEffectModels.size(); i++) {
            EffectModel em = (EffectModel) imageEffectModels.get(i);
            em.setSelectedState(em.getValue() == selectedEffect);
        }
        imageEffectAdapter.notifyDataSetChanged();
        updatePanelTabs(EditPanel.EFFECT_EFFECT);
        callback.onWidgetMenuToggle(true, false, getString(2131689727), "");
    }

    /**
     * Same pattern as the hold-time menu, matching the image's speed against
     * OptionLists.getFontSizeValues and applying the choice through applySpeed.
     */
    private void showSpeedMenu() {
        if (isNotReady()) {
            return;
        }

        if (selectedImage == null)
            return;

        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(getActivity(), 154));
        menu.setHeight(DisplayUtils.dipToPx(getActivity(), 162));
        final List<String> models = OptionLists.getFontSizeValues();

        int index = 0;
        for (int i = 0; i < models.size(); i++) {
            String val = String.valueOf(selectedImage.effects.speed);
            if (val.equals(models.get(i))) {
                index = i;
                break;
            }
        }
        menu.setItems(models, index, ind -> applySpeed(models, ind), ItemSelectMenuAdapter.MenuType.SPEED);
        menu.scrollToPosition(index);
        menu.show(speedText);
    }

    /**
     * Used only for GIFs: matches playCount against OptionLists.getNumbers1To10 and applies the
     * choice through applyPlayCount.
     */
    private void showPlayCountMenu() {
        if (isNotReady()) {
            return;
        }

        if (selectedImage == null)
            return;

        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(getActivity(), 154));
        menu.setHeight(DisplayUtils.dipToPx(getActivity(), 162));
        final List<String> models = OptionLists.getNumbers1To10();

        int index = 0;
        for (int i = 0; i < models.size(); i++) {
            String val = String.valueOf(selectedImage.effects.playCount);
            if (val.equals(models.get(i))) {
                index = i;
                break;
            }
        }
        menu.setItems(models, index, ind -> applyPlayCount(models, ind), ItemSelectMenuAdapter.MenuType.GIF_PLAY_COUNT);
        menu.scrollToPosition(index);
        menu.show(playCountText);
    }

    private void onUnifiedEffectSwitched(CustomSwitch swi, boolean checked) {
        onUnifiedEffectChanged(checked);
    }

    private void onBorderTabClick(View v) {
        showBorderPanel();
    }

    private void onBackgroundTabClick(View v) {
        showBackgroundPanel();
    }

    /**
     * Sets the tab pair before loading, because refreshLeftPanelList chooses its list from
     * leftPanel.
     */
    private void showBackgroundPanel() {
        if (isNotReady()) {
            return;
        }

        leftPanel = EditPanel.BACKGROUND_EFFECT;
        rightPanel = EditPanel.BACKGROUND_SETTINGS;

        refreshLeftPanelList();
        animateSlide(1, toolbarView, panelView);

        callback.onWidgetMenuToggle(true, false, getString(2131689553), "");
    }

    /**
     * Mirror of showBackgroundPanel for borders: the left tab lists border types and the right tab
     * lists border settings.
     */
    private void showBorderPanel() {
        if (isNotReady()) {
            return;
        }

        leftPanel = EditPanel.BORDER_TYPE;
        rightPanel = EditPanel.BORDER_SETTINGS;

        refreshLeftPanelList();
        animateSlide(1, toolbarView, panelView);

        callback.onWidgetMenuToggle(true, false, getString(2131689562), "");
    }

    /**
     * Writes only to the selected image, even when unified effects are on, since applyEffectsToAll
     * copies other fields.
     */
    private void setHeadtail(boolean headtail) {
        if (isNotReady()) {
            return;
        }

        if (selectedImage == null)
            return;

        selectedImage.effects.headtail = headtail;
        callback.refreshView(selectedImage);
    }

    private void setClearImmediately(boolean clear) {
        if (isNotReady()) {
            return;
        }

        if (selectedImage == null)
            return;

        selectedImage.effects.clearImmediately = clear;
        callback.refreshView(selectedImage);
    }

    /**
     * Called at the start of refreshSelectedImageUi, so the row layout always follows the current
     * selection.
     */
    private void refreshMediaKind() {
        if (selectedImage == null) {
            mediaKind = MediaKind.COMMON;
            return;
        }

        mediaKind = selectedImage.isGif ? MediaKind.GIF : MediaKind.COMMON;
    }

    /**
     * Does nothing when leftPanel is null or holds a value other than the two checked here.
     */
    private void refreshLeftPanelList() {
        if (leftPanel == EditPanel.BORDER_TYPE) {
            loadBorderTypes();
            optionListView.setLayoutManager(linearLayoutManager);
            optionListView.setAdapter(borderTypeAdapter);
            updatePanelTabs(leftPanel);
        } else if (leftPanel == EditPanel.BACKGROUND_EFFECT) {
            loadBackgroundEffects();
            optionListView.setLayoutManager(gridLayoutManager);
            optionListView.setAdapter(backgroundEffectAdapter);
            updatePanelTabs(leftPanel);
        }
    }

    /**
     * Right-tab counterpart of refreshLeftPanelList. Background settings are rebuilt on every call
     * inside loadBackgroundSettings.
     */
    private void refreshRightPanelList() {
        if (rightPanel == EditPanel.BORDER_SETTINGS) {
            loadBorderEffects();
            optionListView.setLayoutManager(linearLayoutManager);
            optionListView.setAdapter(borderEffectAdapter);
            updatePanelTabs(rightPanel);
        } else if (rightPanel == EditPanel.BACKGROUND_SETTINGS) {
            loadBackgroundSettings();
            optionListView.setLayoutManager(linearLayoutManager);
            optionListView.setAdapter(backgroundSettingAdapter);
            updatePanelTabs(rightPanel);
        }
    }

    /**
     * Copies type, effect, random and displayStatic from the source to every non-GIF child and
     * pushes each one. Speed, hold time and the other fields stay per image. A null source shows a
     * toast and turns the switch back off.
     */
    private void applyEffectsToAll(Effects sse) {
        if (sse != null) {
            if (imageArea != null) {
                for (int i = 0; i < imageArea.childCount(); i++) {
                    Image image = imageArea.getChild(i);
                    if (!image.isGif) {
                        image.effects.type = sse.type;
                        image.effects.effect = sse.effect;
                        image.effects.random = sse.random;
                        image.effects.displayStatic = sse.displayStatic;
                        callback.refreshView(image);
                    }
                }
            }
        } else {
            Toast.makeText(getContext(), 2131690059, Toast.LENGTH_SHORT).show();
            unifiedEffectSwitch.setChecked(false);
        }
    }

    /**
     * Turning the switch on with a still image selected spreads that image's effects. With a GIF
     * selected the flag is set but nothing is copied, and with no selection the switch is reverted
     * and the flag cleared. Turning it off only clears the flag, so images keep whatever effects
     * they already have.
     */
    private void onUnifiedEffectChanged(boolean isChecked) {
        if (isChecked) {
            if (selectedImage != null) {
                if (!selectedImage.isGif) {
                    applyEffectsToAll(selectedImage.effects);
                }
            } else {
                Toast.makeText(getContext(), 2131690059, Toast.LENGTH_SHORT).show();
                unifiedEffectSwitch.setChecked(false);
                imageArea.isUnifiedAnimEffect = false;
                return;
            }
        }

        imageArea.isUnifiedAnimEffect = isChecked;
    }

    /**
     * Guard used by nearly every handler: true while there is no callback or no area, or while the
     * area lacks a border or background.
     */
    private boolean isNotReady() {
        return callback == null || imageArea == null || imageArea.border == null || imageArea.background == null;
    }

    /**
     * Uses background.effects as an index into backgroundEffectNames when enabled, otherwise a
     * fixed string resource. The text is dark when enabled and grey when disabled.
     */
    private void refreshBackgroundSummary() {
        if (isNotReady()) {
            return;
        }

        String backgroundEffectName = background.enable ? backgroundEffectNames.get(background.effects) : getString(2131690061);
        if (background.enable) {
            backgroundEffectText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundEffectText.setTextColor(Color.parseColor("#999999"));
        }
        backgroundEffectText.setText(backgroundEffectName);
    }

    /**
     * Shows either the fixed name text or the bitmap, never both, based only on whether
     * borderBitmap is null.
     */
    private void refreshBorderPreview() {
        if (null == borderBitmap) {
            borderNameText.setVisibility(View.VISIBLE);
            borderPreviewImage.setVisibility(View.GONE);
            borderNameText.setText(getString(2131690062));
        } else {
            borderNameText.setVisibility(View.GONE);
            borderPreviewImage.setVisibility(View.VISIBLE);
            borderPreviewImage.setImageBitmap(borderBitmap);
        }
    }

    /**
     * Rebuilds the detail rows for the current selection. In COMMON mode it clears the texts when
     * nothing is selected, otherwise it fills effect name, speed, hold time and both switches. GIF
     * mode shows only the speed and play-count values.
     */
    @SuppressLint("SetTextI18n")
    private void refreshSelectedImageUi() {
        refreshMediaKind();

        if (mediaKind == MediaKind.COMMON) {
            commonRowOne.setVisibility(View.VISIBLE);
            commonRowTwo.setVisibility(View.VISIBLE);
            commonRowIcon.setBackgroundResource(2131230851);
            commonRowThree.setVisibility(View.VISIBLE);
            commonRowFour.setVisibility(View.VISIBLE);
            gifRowOne.setVisibility(View.GONE);
            gifRowTwo.setVisibility(View.GONE);

            if (selectedImage == null && selectedImage == null) {
                effectNameText.setText("");
                speedText.setText("");
                holdTimeText.setText("");
                return;
            }

            selectedEffect = selectedImage.effects.effect;
            String effect = "";
            // The map's "value" is unboxed to int for the comparison. If no option matches, the
            // effect name shows empty.
            for (int j = 0; j < imageEffectOptions.size(); j++) {
                Map<String, Object> map = imageEffectOptions.get(j);
                if (selectedEffect == (int) map.get("value")) {
                    effect = map.get("name").toString();
                    break;
                }
            }
            effectNameText.setText(effect);
            String speed = selectedImage.effects.speed + "";
            speedText.setText(speed);
            // The hold time is shown with a suffix from a string resource, the same suffix
            // applyHoldTime uses.
            String holdTime = selectedImage.effects.holdTime + getString(2131690255);
            holdTimeText.setText(holdTime);

            // Setting these switches can fire their change listeners, which write the same values
            // back to the selected image.
            clearImmediatelySwitch.setChecked(selectedImage.effects.clearImmediately);
            headtailSwitch.setChecked(selectedImage.effects.headtail);
        } else if (mediaKind == MediaKind.GIF) {
            commonRowOne.setVisibility(View.GONE);
            commonRowTwo.setVisibility(View.GONE);
            commonRowIcon.setBackgroundResource(2131230861);
            commonRowThree.setVisibility(View.GONE);
            commonRowFour.setVisibility(View.GONE);
            gifRowOne.setVisibility(View.GONE);
            gifRowTwo.setVisibility(View.VISIBLE);

            if (selectedImage == null) {
                return;
            }

            String speed = selectedImage.effects.speed + "";
            speedText.setText(speed);

            String count = selectedImage.effects.playCount + "";
            playCountText.setText(count);
        }
    }

    /**
     * Resets both tabs to the unselected background first, so only the case below ends up
     * highlighted. The icon pair changes so each tab's icon reflects which side is active.
     */
    private void updatePanelTabs(EditPanel which) {
        panelTabBar.setVisibility(View.VISIBLE);
        leftTab.setBackgroundResource(2131230855);
        rightTab.setBackgroundResource(2131230855);

        switch (which) {
            case EFFECT_EFFECT:
                panelTabBar.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                leftTab.setBackgroundResource(2131230851);
                leftTabIcon.setImageResource(2131231061);
                rightTabIcon.setImageResource(2131231068);
                break;
            case BORDER_SETTINGS:
                rightTab.setBackgroundResource(2131230851);
                leftTabIcon.setImageResource(2131231062);
                rightTabIcon.setImageResource(2131231067);
                break;
            case BACKGROUND_EFFECT:
                leftTab.setBackgroundResource(2131230851);
                leftTabIcon.setImageResource(2131231059);
                rightTabIcon.setImageResource(2131231068);
                break;
            case BACKGROUND_SETTINGS:
                rightTab.setBackgroundResource(2131230851);
                leftTabIcon.setImageResource(2131231060);
                rightTabIcon.setImageResource(2131231067);
                break;
        }
    }

    /**
     * Falls back to the application context when the fragment is detached, so the option factories
     * still get a context from late callbacks.
     */
    private Context getSafeContext() {
        Context context = getContext();
        if (context == null) {
            context = HDApplication.getAppContext();
        }
        return context;
    }

    /**
     * Registration is guarded because the view can be created again after onDestroyView has
     * unregistered. dragModels is replaced on every view creation, so the new adapter starts from
     * an empty list.
     */
    private void initData() {
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }

        dragModels = new ArrayList<>();
        imageEffectOptions = OptionLists.loadSingleEffects(getSafeContext());
        backgroundEffectNames = OptionLists.getBackgroundEffectNames(getSafeContext());
    }

    /**
     * Completes a setSortingController call that setUserVisibleHint had to defer because no
     * callback was available then.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (pendingPlugSelection) {
            pendingPlugSelection = false;
            callback.setSortingController(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs before inflation so that dragModels exists when onViewCreated passes it to
        // the list adapter.
        initData();
        return inflater.inflate(2131492987, container, false);
    }

    /**
     * Pairs with the registration in initData, so events stop arriving once the views these
     * handlers touch are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    /**
     * Handles picture picker results on the main thread. Only events with tag 23333 are used, the
     * same value onAddClick puts into the picker intents as "tag".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionEvent event) {
        if (event == null) {
            return;
        }

        if (23333 == event.tag) {
            // 添加图片
            appendPictures(event.selectedModels);
        }
    }

    /**
     * Finds every view and sets up both lists and all click handlers before the loaders at the end
     * run, because the loaders write into these views and the list adapter.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarView = view.findViewById(R.id.toolbarScrollerLayout);
        panelView = view.findViewById(R.id.bottomSheetLayout);

        imageListView = view.findViewById(R.id.imageListView);
        commonRowOne = view.findViewById(R.id.commonRowOne);
        commonRowTwo = view.findViewById(R.id.commonRowTwo);
        commonRowIcon = view.findViewById(R.id.commonRowIcon);
        commonRowThree = view.findViewById(R.id.commonRowThree);
        commonRowFour = view.findViewById(R.id.commonRowFour);
        gifRowOne = view.findViewById(R.id.gifRowOne);
        gifRowTwo = view.findViewById(R.id.gifRowTwo);

        effectNameText = view.findViewById(R.id.animationNameTextView);
        speedText = view.findViewById(R.id.rollingSpeedTextView);
        holdTimeText = view.findViewById(R.id.playTimeTextView);
        playCountText = view.findViewById(R.id.playCountTextView);
        borderNameText = view.findViewById(R.id.borderNameView);
        borderPreviewImage = view.findViewById(R.id.imagePreview);
        backgroundEffectText = view.findViewById(R.id.backgroundEffectView);

        unifiedEffectSwitch = view.findViewById(R.id.unifiedAnimationSwitcher);
        headtailSwitch = view.findViewById(R.id.headtailSwitched);
        clearImmediatelySwitch = view.findViewById(R.id.clearImmediatelySwitched);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        imageListView.setLayoutManager(layoutManager);
        imageListAdapter = new ImageListAdapter(getActivity(), this, dragModels);
        imageListAdapter.setImageListListener(this);
        imageListView.setAdapter(imageListAdapter);

        // 处理拖拽排序
        DragSortingItemTouchHelperCallback callback = new DragSortingItemTouchHelperCallback(imageListAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(imageListView);

        // Snapping to the start makes the target item line up with the leading edge of the
        // horizontal list. The one scroller is reused, with a new target position for each scroll.
        smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        commonRowTwo.setOnClickListener(this::onEffectTabClick);
        commonRowIcon.setOnClickListener(this::onSpeedClick);
        commonRowThree.setOnClickListener(this::onHoldTimeClick);
        gifRowTwo.setOnClickListener(this::onPlayCountClick);

        // 边框
        View whiteBox = view.findViewById(R.id.whiteBox);
        whiteBox.setOnClickListener(this::onBorderTabClick);

        // 背景
        View backgroundBox = view.findViewById(R.id.backgroundBox);
        backgroundBox.setOnClickListener(this::onBackgroundTabClick);

        // 同动画效果
        unifiedEffectSwitch.setOnCheckedChangeListener(this::onUnifiedEffectSwitched);

        // 清空画面
        clearImmediatelySwitch.setOnCheckedChangeListener(this::onClearImmediatelySwitched);
        headtailSwitch.setOnCheckedChangeListener(this::onHeadtailSwitched);

        panelTabBar = panelView.findViewById(R.id.cardTitleContainer);
        leftTab = panelView.findViewById(R.id.borderTypeCard);
        rightTab = panelView.findViewById(R.id.borderSettingsCard);
        leftTabIcon = panelView.findViewById(R.id.borderTypeIcon);
        rightTabIcon = panelView.findViewById(R.id.borderSettingsIcon);
        optionListView = panelView.findViewById(R.id.optionListView);

        leftTab.setOnClickListener(this::onBorderTypeTabClick);
        rightTab.setOnClickListener(this::onBorderSettingsTabClick);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // Initial fill order: image list and selection first, then border preview, background
        // label and unified switch.
        loadImageList();
        loadBorder();
        refreshBackgroundSummary();
        refreshUnifiedSwitch();
    }

    /**
     * Swaps the two children in the area so their order follows the list. The model now at toPos
     * in dragModels then becomes the selection, with selectedIndex taken from that model's stored
     * position.
     */
    @Override
    public void onItemMoved(ImageDragSortingModel from, int toPos, int fromPos) {
        Log.d("ImageFragment", "onDragSortingItemMoved: " + from.getPosition());
        if (isNotReady()) {
            return;
        }

        imageArea.swapChild(fromPos, toPos);
        ImageDragSortingModel cuSm = dragModels.get(toPos);
        selectedImage = cuSm.getImage();
        selectedIndex = cuSm.getPosition();
    }

    /**
     * Registers this fragment as the sorting controller when it becomes visible. If the callback
     * is not available yet, the request is remembered and finished in onAttach.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (callback != null) {
                callback.setSortingController(this);
            } else {
                pendingPlugSelection = true;
            }
        }
    }

    /**
     * The border thickness is taken as one sixth of the bitmap height, and the choice is rejected
     * if fewer than 8 pixels would remain inside on either axis. For example, a height of 60 gives
     * 10, so an area 25 wide leaves 25 - 20 = 5 and is refused with a toast.
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel model) {
        if (isNotReady()) {
            return;
        }

        Bitmap originBitmap = (Bitmap) model.getBorderInfo().get("value");
        int borderSize = originBitmap.getHeight() / 6;
        if (imageArea.width - borderSize * 2 < 8 || imageArea.height - borderSize * 2 < 8) {
            ToastUtils.showText(getString(2131689647), 0);
            return;
        }

        // Entry 0 of the type list is cast as the cancel entry and is deselected whenever a real
        // type is picked.
        CancelBorderTypeModel cancelModel = (CancelBorderTypeModel) borderTypeModels.get(0);
        cancelModel.setSelectedState(false);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                BorderTypeModel btm = (BorderTypeModel) borderTypeModels.get(i);
                // Entries are matched by group id and index in group, not by object identity, so
                // only the equal entry is marked selected.
                if (btm.getGroupId() == model.getGroupId() && btm.getIndexOfGroup() == model.getIndexOfGroup()) {
                    btm.setSelectedState(true);
                    border.enable = true;
                    border.path = btm.getBorderInfo().get("fullPath").toString();
                    // The border stores a copy scaled to one sixth on both axes. For example, a
                    // 600x60 bitmap becomes 100x10, giving length 100 and size 10. The preview
                    // below keeps the full-size original.
                    Bitmap dstBitmap = Bitmap.createScaledBitmap(originBitmap, originBitmap.getWidth() / 6, originBitmap.getHeight() / 6, true);
                    border.image = dstBitmap;
                    border.length = dstBitmap.getWidth();
                    border.size = dstBitmap.getHeight();
                } else {
                    btm.setSelectedState(false);
                }
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = originBitmap;
        refreshBorderPreview();

        // 最新的边框数据
        callback.refreshView(border);
    }

    /**
     * Marks the cancel entry, clears every real type, removes the preview and disables the border
     * before pushing it. border.path and border.image are left as they were.
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel cancelModel) {
        if (isNotReady()) {
            return;
        }

        cancelModel.setSelectedState(true);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                BorderTypeModel bdm = (BorderTypeModel) borderTypeModels.get(i);
                bdm.setSelectedState(false);
            }
        }

        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        refreshBorderPreview();
        border.enable = false;
        callback.refreshView(border);
    }

    /**
     * With one child, that child and the first model are removed and the selection is cleared.
     * Otherwise the deleted image is found by identity, and the next image is selected, or the
     * previous one when the last was deleted; with 3 images, deleting index 2 selects index 1. The
     * model is then removed by its stored position.
     */
    @Override
    public void onItemDelete(ImageDragSortingModel model) {
        if (isNotReady()) {
            return;
        }

        Image image = model.getImage();
        int childCount = imageArea.childCount();
        if (childCount == 1) {
            Image im = imageArea.getChild(0);
            imageArea.removeChild(im);
            callback.refreshView(imageArea);
            selectedImage = null;

            dragModels.remove(0);
            selectedIndex = -1;
        } else {
            for (int i = 0; i < childCount; i++) {
                Image im = imageArea.getChild(i);
                if (im == image) {
                    if (i + 1 >= childCount) {
                        dragModels.get(i - 1).setSelectState(true);
                        selectedImage = imageArea.getChild(i - 1);
                    } else {
                        dragModels.get(i + 1).setSelectState(true);
                        selectedImage = imageArea.getChild(i + 1);
                    }

                    imageArea.removeChild(im);
                    break;
                }
            }
            callback.refreshView(selectedImage);

            // The bounds check skips the removal when the stored position is past the end of the
            // list.
            if (model.getPosition() < dragModels.size()) {
                dragModels.remove(model.getPosition());
            }
        }
        imageListAdapter.notifyDataSetChanged();

        // Renumbers positions from 0 so they match the area's child order again, and marks the
        // entry holding selectedImage as selected, updating selectedIndex to match.
        for (int i = 0; i < dragModels.size(); i++) {
            ImageDragSortingModel dsm = dragModels.get(i);
            dsm.setPosition(i);
            dsm.setSelectState(dsm.getImage() == selectedImage);
            if (dsm.getImage() == selectedImage) {
                scrollImageListTo(model.getPosition());
                selectedIndex = i;
            }
        }

        refreshSelectedImageUi();
    }

    /**
     * Marks the list entry whose position matches and finds the image by identity among the
     * children. If no child matches, selectedImage keeps its previous value.
     */
    @Override
    public void onItemClick(ImageDragSortingModel model) {
        if (isNotReady()) {
            return;
        }

        for (int i = 0; i < dragModels.size(); i++) {
            dragModels.get(i).setSelectState(i == model.getPosition());
        }
        imageListAdapter.notifyDataSetChanged();

        Image image = model.getImage();
        int count = imageArea.childCount();

        for (int i = 0; i < count; i++) {
            Image im = imageArea.getChild(i);
            if (im == image) {
                selectedImage = im;
                selectedIndex = i;
            }
        }

        if (selectedImage == null) {
            return;
        }

        callback.refreshView(selectedImage);

        refreshSelectedImageUi();
    }

    /**
     * Entry 1 of the border settings list is cast as the number chooser. The chosen index picks
     * the matching value from OptionLists.getNumbers1To9 as the border speed.
     */
    @Override
    public void onNumberChosen(NumberChooseModel itemMode, int index) {
        if (isNotReady()) {
            return;
        }

        ((NumberChooseModel) borderEffectModels.get(1)).setMiddleIndex(index);
        border.speed = (int) OptionLists.getNumbers1To9().get(index);
        callback.refreshView(border);
    }

    /**
     * Single choice: only the entry with the same value stays selected, and that value becomes
     * border.effects.
     */
    @Override
    public void onEffectSelected(BorderEffectModel model) {
        if (isNotReady()) {
            return;
        }

        for (int i = 0; i < borderEffectModels.size(); i++) {
            RecyclerViewDataModel dataModel = borderEffectModels.get(i);
            if (dataModel instanceof BorderEffectModel) {
                BorderEffectModel effectModel = (BorderEffectModel) dataModel;
                effectModel.setSelectedState(effectModel.getValue() == model.getValue());
            }
        }

        borderEffectAdapter.notifyDataSetChanged();
        border.effects = model.getValue();
        callback.refreshView(border);
    }

    /**
     * Must be called before the view is created. border and background are taken from the area
     * here, so a later change to the area's own fields is not seen until this is called again.
     */
    public void setImageArea(ImageArea area) {
        imageArea = area;
        border = area.border;
        background = area.background;
    }

    /**
     * Starts a smooth scroll only when the list uses a LinearLayoutManager, which is what
     * onViewCreated installs.
     */
    public void scrollImageListTo(int i) {
        smoothScroller.setTargetPosition(i);
        RecyclerView.LayoutManager layoutManager = imageListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Blocks adding once the area has 10 children and shows a message with its "#count#"
     * placeholder replaced by 10. Otherwise a dialog offers two picker activities. Both receive
     * tag 23333 and a limit of 10, and their results come back through
     * handleMessage(PictureSelectionEvent).
     */
    @Override
    public void onAddClick() {
        if (isNotReady()) {
            return;
        }

        int count = imageArea.childCount();
        if (count >= 10) {
            ToastUtils.showText(getString(2131690085).replace("#count#", "10"), 0);
            return;
        }

        SelectImageTypeDialog dialog = new SelectImageTypeDialog();
        dialog.setListener(new SelectImageTypeDialog.ImageTypeListener() {
            @Override
            public void onFirstChoice() {
                Intent i = new Intent();
                i.setClass(getActivity(), PictureSourceSelectionActivity.class);
                i.putExtra("tag", 23333);
                // Only the first picker is told how many images are already present and given the
                // gif filter flag; the second gets just the tag and the limit.
                i.putExtra("SelectedPictureCount", count);
                i.putExtra("IsFilterGifBackground", 0);
                i.putExtra("imageLimitCounts", 10);
                startActivity(i);
                getActivity().overridePendingTransition(2130771999, 2130772000);
            }

            @Override
            public void onSecondChoice() {
                Intent i = new Intent();
                i.setClass(getActivity(), PictureLocalSelectionActivity.class);
                i.putExtra("tag", 23333);
                i.putExtra("imageLimitCounts", 10);
                startActivity(i);
                getActivity().overridePendingTransition(2130771999, 2130772000);
            }
        });
        dialog.show(getFragmentManager(), "SelectImageTypeDialog");
    }

    /**
     * Marks the tapped effect and applies it to the selected image. type is 0 when
     * OptionLists.isSpecialCode accepts the value, else 1. random is set only for value 200,
     * displayStatic only for value 0, and clearImmediately for every value except 0. With unified
     * effects on, the new settings are also spread to the other still images.
     */
    @Override
    public void onEffectClick(EffectModel model) {
        if (isNotReady()) {
            return;
        }

        selectedEffect = model.getValue();
        for (int i = 0; i < imageEffectModels.size(); i++) {
            EffectModel em = (EffectModel) imageEffectModels.get(i);
            em.setSelectedState(em.getValue() == model.getValue());

            if (em.getValue() == model.getValue()) {
                boolean isBasicEffect = OptionLists.isSpecialCode(model.getValue());
                if (selectedImage != null) {
                    selectedImage.effects.type = isBasicEffect ? 0 : 1;
                    selectedImage.effects.effect = model.getValue();
                    selectedImage.effects.random = model.getValue() == 200;
                    selectedImage.effects.displayStatic = model.getValue() == 0;
                    selectedImage.effects.clearImmediately = model.getValue() != 0;
                    refreshSelectedImageUi();
                    callback.refreshView(selectedImage);
                    if (imageArea.isUnifiedAnimEffect) {
                        applyEffectsToAll(selectedImage.effects);
                    }
                }
            }
        }
        imageEffectAdapter.notifyDataSetChanged();
    }

    /**
     * Parses the chosen option string and stores it as the hold time, then shows the same string
     * with the suffix that refreshSelectedImageUi uses.
     */
    @SuppressLint("SetTextI18n")
    private void applyHoldTime(List<String> models, int which) {
        if (isNotReady()) {
            return;
        }

        int holdTime = Integer.parseInt(models.get(which));
        selectedImage.effects.holdTime = holdTime;
        callback.refreshView(selectedImage);
        holdTimeText.setText(models.get(which) + getString(2131690255));
    }

    /**
     * Same flow for speed. The label shows the option string as it is, without a suffix.
     */
    private void applySpeed(List<String> models, int which) {
        if (isNotReady()) {
            return;
        }

        int speed = Integer.parseInt(models.get(which));
        selectedImage.effects.speed = speed;
        callback.refreshView(selectedImage);
        speedText.setText(models.get(which));
    }

    /**
     * Same flow for the GIF play count.
     */
    private void applyPlayCount(List<String> models, int which) {
        if (isNotReady()) {
            return;
        }

        int playCount = Integer.parseInt(models.get(which));
        selectedImage.effects.playCount = playCount;
        callback.refreshView(selectedImage);
        playCountText.setText(models.get(which));
    }

    /**
     * Appends a deep copy of the entry's image at the end under the same limit of 10 used by
     * onAddClick. The new model reuses the source bitmap, takes position equal to the old list
     * size, and becomes the only selected entry.
     */
    @Override
    public void onItemCopy(ImageDragSortingModel model) {
        if (isNotReady()) {
            return;
        }

        int count = imageArea.childCount();
        if (count >= 10) {
            ToastUtils.showText(getString(2131690085).replace("#count#", String.valueOf(10)), 0);
            return;
        }

        Image image = (Image) model.getImage().deepCopy();
        imageArea.addChild(image);
        selectedImage = image;

        int size = dragModels.size();
        for (int i = 0; i < dragModels.size(); ++i) {
            ImageDragSortingModel dsm = dragModels.get(i);
            dsm.setSelectState(false);
        }

        ImageDragSortingModel modelItem = new ImageDragSortingModel(size, true, true, true,
                image, model.getBitmap(), model.isGif());
        modelItem.setType(ImageDragSortingModel.Type.COMMON);
        dragModels.add(modelItem);

        selectedIndex = modelItem.getPosition();
        imageListAdapter.notifyDataSetChanged();
        scrollImageListTo(selectedIndex);
        refreshSelectedImageUi();
        callback.refreshView(selectedImage);
    }

    /**
     * Hands the entry and its on-screen rectangle, as given in ltwh, to the callback's sort menu,
     * then scrolls that entry into view.
     */
    @Override
    public void onShowContextMenu(ImageDragSortingModel model, int[] ltwh) {
        if (isNotReady()) {
            return;
        }

        callback.showImageSortMenu(model, ltwh);
        scrollImageListTo(model.getPosition());
    }

    /**
     * Pushes the selected image again once a drag ends; nothing happens when there is no
     * selection.
     */
    @Override
    public void onDragFinished(ImageDragSortingModel model) {
        if (null == selectedImage) {
            return;
        }

        callback.refreshView(selectedImage);
    }

    /**
     * Group index 0 turns the background off. Any other index n enables it with effect n - 1, so
     * index 3 selects effect 2, which refreshBackgroundSummary labels with
     * backgroundEffectNames.get(2).
     */
    @Override
    public void onItemClick(BackgroundModel model) {
        if (isNotReady()) {
            return;
        }

        for (int i = 0; i < backgroundEffectModels.size(); i++) {
            RecyclerViewDataModel dm = backgroundEffectModels.get(i);
            if (dm instanceof BackgroundModel) {
                BackgroundModel modelItem = (BackgroundModel) dm;
                modelItem.setSelectedState(modelItem.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();

        if (model.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = model.getIndexOfGroup() - 1;

            Log.d("ImageFragment", "onEffectItemClick: " + background.effects);
        }

        callback.refreshView(background);
        refreshBackgroundSummary();
    }

    /**
     * Slides the bottom panel in when the event asks for the menu to show, and back out otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        if (event.isWidgetMenuShowFlag()) {
            animateSlide(1, toolbarView, panelView);
        } else {
            animateSlide(0, toolbarView, panelView);
        }
    }

    /**
     * Tab states for updatePanelTabs. Only EFFECT_EFFECT hides the tab bar; the other four pair up
     * as the left and right tabs of the border and background panels.
     */
    private enum EditPanel {
        EFFECT_EFFECT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }
}
