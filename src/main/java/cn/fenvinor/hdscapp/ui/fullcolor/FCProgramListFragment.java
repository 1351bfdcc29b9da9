/*
 * Shows the programs of the controller's current screen as a reorderable list and keeps that list
 * and the screen's child order in step. It also lets the user add, select, rename and delete
 * programs. onViewCreated builds the rows from the screen through loadPrograms and wires the
 * adapter, whose callbacks come back here as clicks, deletes and moves. Each change is applied
 * both to the row list and to the Screen node tree, then reported to the adapter, and a new
 * selection is pushed to the controller before the home delegate switches to page 1. setController
 * must be called before the view is created, or the list stays empty and the add, click and move
 * handlers return early.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.ui.dialog.CommonEditTextDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeleteProgramDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.adapter.FCProgramListAdapter;
import cn.fenvinor.hdscapp.listener.DragSortingItemTouchHelperCallback;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Text;

import home.HomeDelegate;

import delegate.FCSettingDelegate;

import entity.ProgramListItem;

import app.options.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the adapter's action and move listener; the hosting context must implement
 * HomeDelegate, which onAttach enforces, and the controller is injected through setController.
 */
public class FCProgramListFragment extends BaseFragment implements FCProgramListAdapter.OnProgramActionListener, FCProgramListAdapter.OnItemMoveListener {
    private HomeDelegate homeDelegate;
    private FCSettingDelegate controller;
    private FCProgramListAdapter adapter;
    /**
     * One row per non-null Program child of the screen, in child order; when loaded, the row whose
     * program id matches controller.getProgram() is the selected one.
     */
    private List<ProgramListItem> programs;

    private boolean hasNoController() {
        return controller == null;
    }

    /**
     * Appends a default program to the screen and makes it the controller's current program before
     * switching pages; without a controller or a screen it does nothing.
     */
    private void addProgram() {
        if (hasNoController()) {
            return;
        }
        Screen screen = controller.getScreen();
        if (screen == null) {
            return;
        }
        Program program = screen.createDefaultProgram(requireContext());
        screen.addChild(program);
        controller.onProgramSelected(program);
        homeDelegate.switchPage(1);
    }

    private void selectAll() {
        // Empty list: nothing to mark. One program: only a toast, so a lone program never enters
        // edit mode. Two or more: every row is put in edit mode and the whole list is redrawn.
        if (this.programs.size() == 0) {
            return;
        }
        if (this.programs.size() == 1) {
            ToastUtils.showText(getString(2131689543), Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < this.programs.size(); i++) {
            this.programs.get(i).setEditMode(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgramLongClick(Program program) {
    }

    @Override
    public void onProgramClick(Program program) {
        if (hasNoController()) {
            return;
        }
        if (program == null) {
            return;
        }

        // Both start at -1 so that no row is redrawn when none was selected or none matched;
        // selectedIndex ends as the last row that carried the selection before this click.
        int selectedIndex = -1;
        int clickedIndex = -1;
        for (int i = 0; i < programs.size(); i++) {
            ProgramListItem item = programs.get(i);
            // Rows without a program are skipped, so their selection flag is left as it was.
            if (item.getProgram() == null) {
                continue;
            }
            if (item.isSelected()) {
                selectedIndex = i;
            }
            if (item.getProgram().getId().equals(program.getId())) {
                // clicking the already selected program opens the rename dialog
                if (item.isSelected()) {
                    showRenameDialog(program);
                    return;
                }
                // The clicked row is marked and every other row with a program is cleared, which
                // keeps the selection single.
                item.setSelected(true);
                clickedIndex = i;
            } else {
                item.setSelected(false);
            }
        }
        // Only the old and the new selected rows are redrawn; for example, with row 0 selected and
        // row 2 clicked, rows 0 and 2 are notified and nothing else.
        if (selectedIndex != -1) {
            adapter.notifyItemChanged(selectedIndex);
        }
        if (clickedIndex != -1) {
            adapter.notifyItemChanged(clickedIndex);
        }

        controller.onProgramSelected(program);
        homeDelegate.switchPage(1);
    }

    private void showRenameDialog(Program program) {
        CommonEditTextDialog dialog = CommonEditTextDialog.newInstance(
                getString(2131690268),
                getString(2131690118),
                program.getName(),
                16
        );
        // The confirmed text goes to renameProgram as entered.
        dialog.setConfirmListener(name -> renameProgram(program, name));
        dialog.show(getChildFragmentManager(), "CommonEditTextDialog");
    }

    /**
     * Renames the Program model itself, redraws every row, and then passes the new name to the
     * controller as the program title.
     */
    private void renameProgram(Program program, String name) {
        program.setName(name);
        adapter.notifyDataSetChanged();
        controller.setProgramTitle(program.getName());
    }

    @Override
    public void onProgramDelete(Program program) {
        // Deleting the only program is refused with a toast, so this path always leaves the screen
        // at least one program; otherwise removal waits for the dialog's confirmation.
        if (this.programs.size() == 1) {
            ToastUtils.showText(getString(2131689543), Toast.LENGTH_SHORT);
            return;
        }
        DeleteProgramDialog dialog = new DeleteProgramDialog();
        dialog.setMessage(program.getName());
        dialog.setListener(() -> confirmDelete(program));
        dialog.showFragment(getChildFragmentManager(), "DeleteProgramDialog");
    }

    private void confirmDelete(Program program) {
        removeProgram(program);
    }

    /**
     * Removes both the row and the screen child for the given program, then moves the selection if
     * needed; a null program does nothing.
     */
    public void removeProgram(Program program) {
        if (program == null) {
            return;
        }
        int index = -1;
        boolean found = false;
        boolean isSelected = false;
        // Rows are matched by program id, not by reference; if several rows share the id, the last
        // match is the one removed.
        for (int i = 0; i < this.programs.size(); i++) {
            ProgramListItem item = this.programs.get(i);
            if (item.getProgram().getId().equals(program.getId())) {
                index = i;
                found = true;
                if (item.isSelected()) {
                    isSelected = true;
                }
            }
        }
        // When no row matches, neither the list nor the screen tree is touched.
        if (found) {
            this.programs.remove(index);
            Node root = controller.getScreen();
            if (root != null) {
                root.removeNode(program);
            }
            int size = this.programs.size();
            // the removed program was the current one: select the last remaining program
            if (isSelected) {
                // With nothing left the controller receives null as its current program. Example:
                // rows [A, B*, C] with B selected, delete B: the list becomes [A, C], C is marked
                // selected and passed to the controller.
                if (size <= 0) {
                    controller.onProgramSelected(null);
                } else {
                    ProgramListItem item = this.programs.get(size - 1);
                    item.setSelected(true);
                    controller.onProgramSelected(item.getProgram());
                }
            }
            // A full redraw is used because both a removal and possibly a selection change
            // happened.
            adapter.notifyDataSetChanged();
        }
    }

    private void onAddClick(View view) {
        addProgram();
    }

    private void onSelectAllClick(View view) {
        selectAll();
    }

    public void setController(FCSettingDelegate controller) {
        this.controller = controller;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (hasNoController()) {
            return;
        }
        // Positions past the end of the list leave the row list and adapter unchanged.
        if (fromPosition < programs.size() && toPosition < programs.size()) {
            Collections.swap(programs, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        // Both programs are looked up among the screen's children by id. The screen's children are
        // swapped only when both are found, and at the child indices where they were found, so list
        // order and screen order move together.
        Node node1 = programs.get(fromPosition).getProgram();
        Node node2 = programs.get(toPosition).getProgram();
        Node root = controller.getScreen();
        int index1 = -1;
        int index2 = -1;
        for (int i = 0; i < root.getChildCount(); i++) {
            // Each child is cast to Program, so the screen's children must all be Program nodes
            // here.
            Node child = (Program) root.getChildAt(i);
            if (child == null) {
                continue;
            }
            // Because of the else-if, a child that matches node1 is never tested against node2;
            // when from and to are the same position, index2 stays -1 and the screen is not
            // swapped.
            if (child.getId().equals(node1.getId())) {
                index1 = i;
            } else if (child.getId().equals(node2.getId())) {
                index2 = i;
            }
        }
        if (index1 != -1 && index2 != -1) {
            root.swapChild(index1, index2);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement HomeDelegate, otherwise attaching fails with a RuntimeException.
        if (context instanceof HomeDelegate) {
            homeDelegate = (HomeDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mHomeDelegate");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Starts empty so that anything running before onViewCreated sees no programs;
        // onViewCreated replaces it with the loaded rows.
        programs = new ArrayList<>();
        return inflater.inflate(2131492980, container, false);
    }

    /**
     * Builds the rows from the screen's children, returning an empty list without a controller;
     * the screen and the current program are dereferenced unchecked, so the controller must supply
     * both.
     */
    private List<ProgramListItem> loadPrograms() {
        List<ProgramListItem> state = new ArrayList<>();
        if (hasNoController()) {
            return state;
        }
        Node root = controller.getScreen();
        Node selected = controller.getProgram();
        for (int i = 0; i < root.getChildCount(); i++) {
            Program child = (Program) root.getChildAt(i);
            if (child == null) {
                continue;
            }
            String text = getProgramText(child);
            // A row starts selected when its program id equals the current program's id.
            boolean isSelected = selected.getId().equals(child.getId());
            state.add(new ProgramListItem(child, text, isSelected));
        }
        return state;
    }

    /**
     * Scans the program's areas in order and returns the content of the first area whose first
     * child is a Text; an empty string for a null program or when no area starts with a Text.
     * Example: areas [area starting with an image, area starting with Text "Sale"] gives "Sale".
     */
    private String getProgramText(Program program) {
        if (program == null) {
            return "";
        }
        for (int i = 0; i < program.getChildCount(); i++) {
            // Children are cast to Area, and only each area's child at index 0 is checked, so a
            // Text placed later in an area is not picked up.
            Node child = (Area) program.getChildAt(i);
            if (child == null) {
                continue;
            }
            Node o = child.getChildAt(0);
            if (o instanceof Text) {
                return ((Text) o).getContent();
            }
        }
        return "";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // The rows are loaded before the adapter is created, so the adapter gets them from its
        // first bind.
        programs = loadPrograms();
        adapter = new FCProgramListAdapter();
        adapter.setPrograms(programs);
        adapter.setActionListener(this);
        adapter.setMoveListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);

        // Drag gestures on the list are handled by a callback built on the adapter; this fragment
        // was registered above as the adapter's move listener.
        ItemTouchHelper.Callback callback = new DragSortingItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(list);

        view.findViewById(R.id.add_program_layout).setOnClickListener(this::onAddClick);
        view.findViewById(R.id.select_all).setOnClickListener(this::onSelectAllClick);
        view.findViewById(R.id.tab_home).setOnClickListener(this::onHomeClick);
    }

    private void onHomeClick(View view) {
        notifyHome();
    }

    /**
     * Uses the same page index 1 as after a selection; before onAttach there is no delegate and
     * the tap is ignored.
     */
    private void notifyHome() {
        if (homeDelegate != null) {
            homeDelegate.switchPage(1);
        }
    }
}
