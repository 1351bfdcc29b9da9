/*
 * Shows the current screen's programs as a selectable, drag-sortable list and keeps the screen
 * owned by IHomeDelegate in step with it. getDatas builds one ProgramListModel per program, marks
 * the delegate's current program as selected and labels each row with its first text area's
 * content. Adapter callbacks then drive selection, reordering and deletion, each updating mDatas
 * and its rows before calling the matching delegate method. Deletion goes through a confirmation
 * dialog and is refused when only one program is left. Selecting, reordering, adding and loading
 * bail out when checkVarIllegal finds the delegate, its screen or its current program missing.
 */
package cn.fenvinor.hdscapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.fenvinor.hdscapp.IHomeDelegate;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.adapter.ProgramListAdapter;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.dialog.DeleteProgramDialog;
import cn.fenvinor.hdscapp.entity.model.ProgramListModel;
import cn.fenvinor.hdscapp.listener.DragSortingItemTouchHelperCallback;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.TextArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 程序列表fragment
 */
public class ProgramListFragment extends BaseFragment
        implements ProgramListAdapter.OnProgramListItemClickListener,
        ProgramListAdapter.OnProgramListDragListener,
        DeleteProgramDialog.OnDeleteAreaDialogClickListener
{

    /** 数据源 */
    private List<ProgramListModel> mDatas;
    /** 首页委托对象 */
    private IHomeDelegate mIHomeDelegate;
    /** 适配器 */
    private ProgramListAdapter mProgramListAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement IHomeDelegate throws here, so handlers can rely on the
        // delegate being set once the fragment is attached.
        if (context instanceof IHomeDelegate) {
            mIHomeDelegate = (IHomeDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mHomeDelegate");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds an empty list until onViewCreated replaces it with the screen's programs; handlers
        // reached earlier see size 0.
        mDatas = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_program_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_program_list);

        // The screen is read each time the view is created, so the list reflects the delegate's
        // current state.
        mDatas = getDatas();

        mProgramListAdapter = new ProgramListAdapter(mDatas);
        mProgramListAdapter.setListener(this);
        mProgramListAdapter.setDragListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mProgramListAdapter);
        // 拖动功能
        ItemTouchHelper.Callback callback = new DragSortingItemTouchHelperCallback(mProgramListAdapter);
        // Drag gestures go through DragSortingItemTouchHelperCallback, which is built on the
        // adapter; this fragment is registered above as the adapter's drag listener.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.tv_add_program).setOnClickListener(v -> addProgramClick());
        view.findViewById(R.id.tv_delete_program).setOnClickListener(v -> deleteProgramClick());
    }

    /**
     * 拖动交换，和软件区方案同步
     * @param oldPosition oldposition
     * @param newPosition newposition
     */
    @Override
    public void onProgramMove(int oldPosition, int newPosition) {
        if (checkVarIllegal()) {
            return;
        }

        // The swap happens only when both indexes are within mDatas.
        if (oldPosition < mDatas.size() && newPosition < mDatas.size()) {
            Collections.swap(mDatas, oldPosition, newPosition);
            mProgramListAdapter.notifyItemMoved(oldPosition, newPosition);
        }

        // Read after the swap, so oldProgram is the one now at oldPosition. Example: list A,B,C
        // and a move from 0 to 1 gives B,A,C, so oldProgram is B and newProgram is A. On a screen
        // ordered A,B,C they are found at 1 and 0, and swapping those makes the screen B,A,C too.
        Program oldProgram = mDatas.get(oldPosition).getProgram();
        Program newProgram = mDatas.get(newPosition).getProgram();
        Screen currentScreen = mIHomeDelegate.getCurrentScreen();

        int tempOldPosition = -1, tempNewPosition = -1;
        for (int i = 0; i < currentScreen.childCount(); i++) {
            Program program = (Program) currentScreen.getChild(i);
            if (program != null) {
                // When oldPosition equals newPosition, both variables refer to the same program.
                // The else-if then never matches, tempNewPosition stays -1 and no screen swap
                // happens.
                if (program.uuid.equals(oldProgram.uuid)) {
                    tempOldPosition = i;
                } else if (program.uuid.equals(newProgram.uuid)) {
                    tempNewPosition = i;
                }
            }
        }

        // The swap is skipped unless both programs exist on the current screen.
        // The swap itself is passed the screen indexes.
        if (tempOldPosition == -1 || tempNewPosition == -1) {
            return;
        }

        // 交换
        mIHomeDelegate.swapProgram(tempOldPosition, tempNewPosition);
    }

    /**
     * 已选中的方案，点击事件
     * @param program 程序
     */
    @Override
    public void onItemClick(Program program) {
        if (checkVarIllegal()) {
            return;
        }

        if (program == null) {
            return;
        }

        // Each row's state is read before it changes, so oldPosition ends at the row that was
        // selected before this click.
        int oldPosition = -1, newPosition = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            ProgramListModel tempModel = mDatas.get(i);
            if (tempModel.getProgram() != null) {
                if (tempModel.isSelectedState()) {
                    oldPosition = i;
                }

                if (tempModel.getProgram().uuid.equals(program.uuid)) {
                    // Clicking the row that is already selected stops here, without notifying any
                    // rows or the delegate.
                    if (tempModel.isSelectedState()) {
                        return;
                    }
                    tempModel.setSelectedState(true);
                    newPosition = i;
                } else {
                    tempModel.setSelectedState(false);
                }
            }
        }

        if (oldPosition != -1) {
            mProgramListAdapter.notifyItemChanged(oldPosition);
        }

        if (newPosition != -1) {
            mProgramListAdapter.notifyItemChanged(newPosition);
        }

        // Passes true here, while the delete path below passes false; the meaning of that flag
        // lies with the delegate.
        mIHomeDelegate.setCurrentProgram(program, true);
    }

    /**
     * 删除方案
     * @param program 程序
     */
    @Override
    public void onDeleteItemClick(Program program) {
        // The same one-program limit is checked again in deleteProgramClick. The dialog gets this
        // fragment as its listener, and onDeleteProgramClick does the actual removal.
        if (mDatas.size() == 1) {
            ToastUtils.show(getString(R.string.at_least_has_a_program), Toast.LENGTH_SHORT);
            return;
        }

        DeleteProgramDialog deleteAreaDialog = new DeleteProgramDialog();
        deleteAreaDialog.setProgram(program);
        deleteAreaDialog.setListener(this);
        deleteAreaDialog.show(getChildFragmentManager(), "DeleteProgramDialog");
    }

    /**
     * 程序删除dialog确定按钮点击事件
     * @param program 程序
     */
    @Override
    public void onDeleteProgramClick(Program program) {
        if (program == null) {
            return;
        }

        int position = -1;
        Program tempProgram = null;
        boolean isFind = false;
        boolean fromSelectedState = false;

        for (int i = 0; i < mDatas.size(); i++) {
            ProgramListModel tempModel = mDatas.get(i);
            // tempProgram ends as the selected row's program, which is what the delegate receives
            // when an unselected row is deleted. It stays null if no row is selected.
            if (tempModel.isSelectedState()) {
                tempProgram = tempModel.getProgram();
            } else {
                tempModel.setSelectedState(false);
            }

            // A matching row records its index, and fromSelectedState marks that the current
            // program itself is being deleted.
            if (tempModel.getProgram().uuid.equals(program.uuid)) {
                if (tempModel.isSelectedState()) {
                    // fromSelectedState此处fromSelectedState删除的是当前程序，选中程序要修改
                    position = i;
                    isFind = true;
                    fromSelectedState = true;
                } else {
                    position = i;
                    isFind = true;
                }
            }
        }

        if (isFind) {
            // After removal, deleteProgram is called whether or not the selection moved. It
            // receives the program to treat as current (possibly null) and the removed one.
            mDatas.remove(position);
            mProgramListAdapter.notifyItemRemoved(position);

            // 删除后选中最后一个程序
            int selectedIndex = mDatas.size();
            // Selects the last remaining row. Example: rows A, B (selected), C and deleting B
            // leaves A, C; selectedIndex is 2, so row 1 (C) is selected and becomes the current
            // program.
            if (fromSelectedState && selectedIndex > 0) {
                // 选中态
                ProgramListModel tempModel = mDatas.get(selectedIndex - 1);
                tempModel.setSelectedState(true);
                mProgramListAdapter.notifyItemChanged(selectedIndex - 1);

                tempProgram = tempModel.getProgram();
                mIHomeDelegate.setCurrentProgram(tempProgram, false);
            }
            // 从软件区删除
            mIHomeDelegate.deleteProgram(tempProgram, program);
        }
    }

    /**
     * 增加方案点击事件
     */
    private void addProgramClick() {
        if (checkVarIllegal()) {
            return;
        }
        mIHomeDelegate.addNewProgram();
    }

    /**
     * 删除方案点击事件
     */
    private void deleteProgramClick() {
        // With no rows there is nothing to delete; with one row the user is told that a program
        // must remain.
        if (mDatas.size() == 0) {
            return;
        }

        if (mDatas.size() == 1) {
            ToastUtils.show(getString(R.string.at_least_has_a_program), Toast.LENGTH_SHORT);
            return;
        }

        // Puts every row into delete state and redraws the whole list. The deletion itself starts
        // per row in onDeleteItemClick.
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).setDeleteState(true);
        }
        mProgramListAdapter.notifyDataSetChanged();
    }

    /**
     * 功能描述 : 从软件区获取所有program
     * @return 程序列表数据
     */
    private List<ProgramListModel> getDatas() {
        List<ProgramListModel> tempList = new ArrayList<>();

        if (checkVarIllegal()) {
            return tempList;
        }

        Screen screen = mIHomeDelegate.getCurrentScreen();
        Program currentProgram = mIHomeDelegate.getCurrentProgram();

        // Null children are skipped, so list indexes can differ from screen indexes. This is why
        // onProgramMove matches programs by uuid rather than by position.
        for (int i = 0; i < screen.childCount(); i++) {
            Program program = (Program) screen.getChild(i);
            if (program != null) {
                String txtContent = getTxtContent(program);

                boolean isSelected = false;
                // Selection is matched by uuid, not by object identity.
                if (currentProgram.uuid.equals(program.uuid)) {
                    isSelected = true;
                }
                tempList.add(new ProgramListModel(program, txtContent, isSelected));
            }
        }

        return tempList;
    }

    /**
     * 获取当前程序文本控件内容
     *
     * @param program 程序对象
     * @return 当前程序文本控件内容
     */
    private String getTxtContent(Program program) {
        String content = "";
        if (program == null) {
            return content;
        }

        // Stops at the first TextArea that has a text object. Programs without one are labelled
        // with the empty string.
        for (int i = 0; i < program.childCount(); i++) {
            Area area = (Area) program.getChild(i);
            if (area != null) {
                if (area instanceof TextArea) {
                    if (((TextArea) area).getText() != null) {
                        content = ((TextArea) area).getText().content;
                        break;
                    }

                }
            }
        }
        return content;
    }

    /**
     * Returns true when the delegate, its current screen or its current program is missing;
     * callers then return without acting.
     */
    private boolean checkVarIllegal() {
        return mIHomeDelegate == null || mIHomeDelegate.getCurrentScreen() == null
                || mIHomeDelegate.getCurrentProgram() == null;
    }
}
