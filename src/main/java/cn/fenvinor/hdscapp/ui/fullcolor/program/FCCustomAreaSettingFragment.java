/*
 * Edits the widgets of one display area: it mirrors the area's child nodes as a horizontal,
 * drag-sortable row list, keeps one row selected, shows that node in the AreaView and hosts a
 * type-specific setting fragment in the child container. setAreaView has to be called before the
 * view is created, otherwise loadItems finds the fragment invalid and the list stays empty. New
 * text and clock widgets are added at once after the widget-type picker returns. Images come back
 * later as a PictureSelectionEvent, matched on this fragment's hash code. Additions, removals and
 * drag moves are applied to both the area model and the row list.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.ui.common.PictureSourceSelectionActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.adapter.FCWidgetListAdapter;
import cn.fenvinor.hdscapp.view.recycleview.DragSortingItemTouchHelper;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.view.widget.AreaView;

import entry.AreaItem;

import app.options.EventBusHelper;

import home.HomeDelegate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import popup.ItemPopupMenu;

public class FCCustomAreaSettingFragment extends FCBaseSettingFragment implements FCWidgetListAdapter.OnItemActionListener {

    /**
     * Shown when the fragment reports itself invisible and hidden when visible (see
     * onVisibilityChanged).
     */
    private View placeholderView;

    private AreaView areaView;
    private Area area;
    /**
     * Node whose row is highlighted and whose setting fragment is shown; set to null when the last
     * node is removed.
     */
    private Node selectedNode;

    private RecyclerView recyclerView;
    private FCWidgetListAdapter adapter;
    /**
     * One AreaItem per area child, in the same order as the area's children; created in
     * onCreateView and handed to the adapter.
     */
    private List<AreaItem> items;

    /**
     * Reused for every programmatic scroll; both snap preferences put the target row at the start
     * of the list.
     */
    private RecyclerView.SmoothScroller smoothScroller;

    /**
     * Setting fragment currently in the container, which is removed before the next one is added.
     */
    private FCBaseSettingFragment currentSettingFragment;

    /**
     * The hash code sent as "tag" is what handleMessage compares against, so only this instance
     * consumes the picker's result event; 999 lets the picker return many images.
     */
    private void launchPictureSource() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PictureSourceSelectionActivity.class);
        intent.putExtra("tag", this.hashCode());
        intent.putExtra("SelectedPictureCount", 0);
        intent.putExtra("IsFilterGifBackground", 0);
        intent.putExtra("imageLimitCounts", 999);
        startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 2130772000);
    }

    /**
     * Each picked picture becomes an Image node appended to the area plus a row. Only the last
     * picture is selected and gets a setting fragment: picking three pictures appends three rows
     * with the third highlighted. An empty or null list changes nothing.
     */
    private void addPictures(List<PictureSelectionModel> list) {
        if (null == list || 0 == list.size()) {
            return;
        }

        int count = list.size();
        for (int i = 0; i < count; ++i) {
            PictureSelectionModel item = list.get(i);
            Image node = new Image();
            node.setFilePath(item.picturePath);
            node.setGif(item.isGif);
            area.addChild(node);

            AreaItem ui = new AreaItem(node);
            if (i == (count - 1)) {
                // Old selections are cleared before the new row is appended, so the loop never
                // touches the row being selected.
                for (AreaItem other : items) {
                    other.setSelected(false);
                }
                ui.setSelected(true);
                selectedNode = ui.getNode();
                selectNodeInView(selectedNode);
                showSettingFragment(createSettingFragment(selectedNode));
            }

            items.add(ui);
        }

        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the node to the area, makes it the sole selected row and opens its setting fragment;
     * used for widgets that need no extra input.
     */
    private void addNode(Node node) {
        selectedNode = node;
        area.addChild(selectedNode);

        selectNodeInView(selectedNode);

        for (AreaItem item : items) {
            item.setSelected(false);
        }

        AreaItem item = new AreaItem(selectedNode);
        item.setSelected(true);

        items.add(item);

        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();

        showSettingFragment(createSettingFragment(selectedNode));
    }

    /**
     * Swaps the child setting fragment in one transaction; passing null just empties the
     * container. commitAllowingStateLoss avoids the exception a plain commit throws after the
     * state has been saved.
     */
    private void showSettingFragment(FCBaseSettingFragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (null != currentSettingFragment && currentSettingFragment.isAdded()) {
            transaction.remove(currentSettingFragment);
        }

        if (null != fragment) {
            fragment.setDelegate(delegate);
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.fl_container, fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        currentSettingFragment = fragment;
    }


    private boolean isInvalid() {
        // The inherited delegate, the area view and its model must all be set before list or
        // selection work runs.
        return delegate == null || areaView == null || area == null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than the view's, so the picture event
        // can still be received while the picker activity is in front.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list must exist before initViews hands it to the adapter.
        initItems();
        return inflater.inflate(2131492977, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first because loadItems uses the adapter it creates.
        loadItems();
    }

    /**
     * Builds rows from the area's current children and selects the first. An empty area shows no
     * setting fragment.
     */
    private void loadItems() {
        if (isInvalid()) {
            return;
        }

        for (int i = 0; i < area.getChildCount(); ++i) {
            Node node = area.getChildAt(i);
            AreaItem item = new AreaItem(node);
            if (0 == i) {
                selectedNode = node;
                item.setSelected(true);
                showSettingFragment(createSettingFragment(node));
            }

            items.add(item);
        }

        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
    }

    private void initItems() {
        items = new ArrayList<>();
    }

    private void initViews(View view) {
        placeholderView = view.findViewById(R.id.fl_placeholder);
        recyclerView = view.findViewById(R.id.rv_widget_list);

        LinearLayoutManager lm = new LinearLayoutManager(getSafeContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);

        adapter = new FCWidgetListAdapter();
        adapter.setListener(this);
        adapter.replaceItems(items);
        recyclerView.setAdapter(adapter);

        // Drag results are reported back through onItemMoved.
        new DragSortingItemTouchHelper(adapter).attachToRecyclerView(recyclerView);

        smoothScroller = new LinearSmoothScroller(this.getSafeContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    /**
     * Returns null for any node type other than text, image or clock, and showSettingFragment then
     * simply clears the container.
     */
    private FCBaseSettingFragment createSettingFragment(Node node) {
        FCBaseSettingFragment fragment = null;
        if (node instanceof Text) {
            fragment = new FCTextSettingFragment();
            ((FCTextSettingFragment) fragment).bindAreaAndText(areaView, (Text) node);
        } else if (node instanceof Image) {
            fragment = new FCImageSettingFragment();
            ((FCImageSettingFragment) fragment).setAreaViewAndImage(areaView, (Image) node);
        } else if (node instanceof Clock) {
            fragment = new FCClockSettingFragment();
            ((FCClockSettingFragment) fragment).bindAreaAndClock(areaView, (Clock) node);
        }

        return fragment;
    }

    private void onWidgetTypeChosen(HomeDelegate delegate, String widgetType) {
        // The picker is popped before the widget is added, so the new setting fragment appears on
        // this screen.
        delegate.popFragment();
        addWidgetOfType(widgetType);
    }


    private void onDeleteConfirmed(AreaItem model, int longPressedPosition) {
        removeItem(model);
    }

    private void addWidgetOfType(String widgetType) {
        // "Image" goes through the picture picker and completes asynchronously; unrecognised types
        // are ignored.
        if (widgetType == null) return;

        if (widgetType.equals("Image")) {
            launchPictureSource();
        } else if (widgetType.equals("Text")) {
            addNode(new Text());
        } else if (widgetType.equals("Clock")) {
            addNode(new Clock());
        }
    }

    private void selectNodeInView(Node node) {
        areaView.showNode(node);
    }

    @Override
    public void onItemMoved(AreaItem item, int from, int to) {
        if (null != area) {
            area.moveChild(from, to);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        placeholderView.setVisibility(visible ? View.GONE : View.VISIBLE);

        if (null != currentSettingFragment) {
            currentSettingFragment.onVisibilityChanged(visible);
        }
    }

    @Override
    public void onItemSelected(AreaItem model) {
        if (isInvalid()) {
            return;
        }

        int position = 0;
        for (int i = 0; i < items.size(); ++i) {
            AreaItem current = items.get(i);
            if (current.equals(model)) {
                selectedNode = current.getNode();
                position = i;
                break;
            }
        }

        smoothScrollTo(position);

        selectNodeInView(selectedNode);

        showSettingFragment(createSettingFragment(selectedNode));
    }

    @Override
    public void onAddClicked() {
        if (isInvalid()) {
            return;
        }

        HomeDelegate homeDelegate = delegate.getHomeDelegate();
        if (null == homeDelegate) {
            return;
        }

        // The screen capture is passed to the picker page.
        FCCreateWidgetFragment fragment = FCCreateWidgetFragment.newInstance(homeDelegate.captureScreen());
        fragment.setCallback(type -> onWidgetTypeChosen(homeDelegate, type));
        homeDelegate.pushFragment(fragment);
    }

    /**
     * Removes a node and its row, then selects a neighbour. The next node is chosen, or the
     * previous one when the removed node was last: with 3 nodes, removing index 2 gives 3 ==
     * count, so index 1 is selected. Removing the only node clears the selection and the setting
     * container.
     */
    public void removeItem(AreaItem target) {
        if (isInvalid()) {
            return;
        }

        Node node = target.getNode();

        int count = area.getChildCount();
        if (1 == count) {
            area.removeNode(node);
            selectedNode = null;
            selectNodeInView(selectedNode);
            items.remove(0);

            showSettingFragment(null);
        } else {
            for (int i = 0; i < count; ++i) {
                Node current = area.getChildAt(i);
                if (current.equals(node)) {
                    int selectedIndex = i + 1;
                    if (selectedIndex == count) {
                        selectedIndex = i - 1;
                    }

                    // select
                    items.get(selectedIndex).setSelected(true);

                    selectedNode = area.getChildAt(selectedIndex);

                    area.removeNode(current);

                    break;
                }
            }

            // The row is matched by node identity, not by position.
            for (int i = 0; i < items.size(); ++i) {
                AreaItem current = items.get(i);
                if (current.getNode() == node) {
                    items.remove(current);
                    break;
                }
            }

            selectNodeInView(selectedNode);

            showSettingFragment(createSettingFragment(selectedNode));
        }

        // Selection flags are recomputed from selectedNode so that exactly the row holding that
        // node is highlighted, or none after the last removal.
        for (int i = 0; i < items.size(); ++i) {
            AreaItem current = items.get(i);
            current.setSelected(current.getNode() == selectedNode);
        }

        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongPressed(AreaItem item, View view) {
        if (isInvalid()) {
            return;
        }

        // The menu has a single item, so any click on it means delete.
        ItemPopupMenu menu = new ItemPopupMenu(getSafeContext());
        menu.setItemText(getString(2131689674));
        menu.setOnItemClickListener(position -> {
            onDeleteConfirmed(item, position);
        });
        menu.show(view);
    }

    /**
     * Must run before onViewCreated; the area model is taken from the view.
     */
    public void setAreaView(AreaView areaView) {
        this.areaView = areaView;
        area = areaView.getModel();
    }

    /**
     * Positions are row indexes in the adapter; scrolling only happens with a LinearLayoutManager.
     */
    public void smoothScrollTo(int position) {
        smoothScroller.setTargetPosition(position);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Delivered on the main thread; events tagged for another fragment instance are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionEvent event) {
        if (this.hashCode() == event.tag) {
            addPictures(event.selectedModels);
        }
    }
}
