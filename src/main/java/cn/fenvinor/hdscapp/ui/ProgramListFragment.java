/*
 * Shows the programs of the controller's current screen as a drag-sortable list and turns list
 * actions into ProgramController calls. buildProgramModels turns the screen's children into list
 * models, and whenever the models change, the matching adapter notify call follows. A click
 * selects a program, and a second click on the selected one renames it. Deletes go through a
 * confirmation dialog into removeProgram, and drags swap both list rows and screen children. A
 * screen read back from a device is saved and then rebuilds the list; setController has to run
 * before the view is created or the list starts empty.
 */
package cn.fenvinor.hdscapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.entity.model.ProgramListModel;
import cn.fenvinor.hdscapp.ui.adapter.ProgramListAdapter;
import cn.fenvinor.hdscapp.ui.dialog.CommonEditTextDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeleteProgramDialog;
import cn.fenvinor.hdscapp.ui.dialog.ReadBackProgramDialog;
import cn.fenvinor.hdscapp.view.GuideMaskView;
import cn.fenvinor.hdscapp.listener.DragSortingItemTouchHelperCallback;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.TextArea;

import home.HomeDelegate;
import home.ProgramController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.options.ScreenStorage;
import app.options.ToastUtils;

public class ProgramListFragment extends BaseFragment implements ProgramListAdapter.OnProgramActionListener,
    ProgramListAdapter.OnItemMoveListener {

    /**
     * Fed from programModels through setPrograms; after any model change the fragment calls a
     * notify method on it so the rows redraw.
     */
    private ProgramListAdapter programAdapter;
    /**
     * Models in screen child order; replaced as a whole by buildProgramModels when the view is
     * created and after a successful read-back.
     */
    private List<ProgramListModel> programModels;
    /**
     * Opens the read-back dialog and is also the view the guide mask points at.
     */
    private TextView readBackButton;
    /**
     * Source of the current screen and program; stays null until setController is called.
     */
    private ProgramController controller;
    /**
     * Host activity, cast in onAttach; switchPage(1) is how every action returns to the home page.
     */
    private HomeDelegate homeDelegate;
    /**
     * Only non-null after showGuideMask has run, which finishGuide and skipGuide rely on.
     */
    private GuideMaskView guideMask;


    /**
     * The list is built from the controller only in onViewCreated and after a read-back, so
     * calling this later does not refresh the rows by itself.
     */
    public void setController(ProgramController programManager) {
        this.controller = programManager;
    }

    private void onReadBackClick(View view) {
        showReadBackDialog();
    }

    private void showReadBackDialog() {
        // Without a fragment manager the dialog cannot be shown, so the click does nothing.
        if (getFragmentManager() == null) {
            return;
        }

        ReadBackProgramDialog dialog = ReadBackProgramDialog.newInstance(new ReadBackProgramDialog.ScreenReadListener() {
            @Override
            public void onScreenRead(Screen screen) {
                // A screen with no children is treated as a failed read: a toast is shown and
                // nothing is saved or loaded.
                if (screen.childCount() == 0) {
                    ToastUtils.showText(getString(R.string.screen_read_failed_tips), Toast.LENGTH_SHORT);
                    return;
                }

                // Gives the read screen the current screen's uuid, so it is saved under the same
                // identity as the screen being edited.
                if (!isControllerMissing()) {
                    screen.uuid = controller.getScreen().uuid;
                }

                // The controller and the list are updated only when saving succeeds; the rebuild
                // reads from the controller, so it runs after onScreenLoaded.
                if (ScreenStorage.saveScreen(getContext(), screen)) {
                    if (controller != null) {
                        controller.onScreenLoaded(screen);
                    }
                    programModels = buildProgramModels();
                    programAdapter.setPrograms(programModels);
                    programAdapter.notifyDataSetChanged();
                }
                else {
                    ToastUtils.showText(getString(R.string.save_failed), Toast.LENGTH_SHORT);
                }
            }
        });
        dialog.showFragment(getFragmentManager(), "readBackProgramDialog");
    }

    private void onPublishClick(View view) {
        publishProgram();
    }

    /**
     * Asks the controller for a new program and switches to the home page; nothing happens while
     * the controller, screen or program is missing.
     */
    private void publishProgram() {
        if (isControllerMissing()) {
            return;
        }
        controller.createNewProgram();
        homeDelegate.switchPage(1);
    }

    private void onDeleteModeClick(View view) {
        enterDeleteMode();
    }

    /**
     * Puts every row into delete state; an empty list is a no-op, and a single program is refused
     * with a toast, since the last program may not be deleted.
     */
    private void enterDeleteMode() {
        if (programModels.size() == 0) {
            return;
        }

        if (programModels.size() == 1) {
            ToastUtils.showText(getString(R.string.program_delete_last_tips), Toast.LENGTH_SHORT);
            return;
        }

        for (int index = 0; index < programModels.size(); index++) {
            ProgramListModel model = programModels.get(index);
            model.setDeleteState(true);
        }
        programAdapter.notifyDataSetChanged();
    }

    /**
     * True when the controller, its screen or its program is null; most controller calls in this
     * class are guarded by it.
     */
    private boolean isControllerMissing() {
        return controller == null || controller.getScreen() == null || controller.getProgram() == null;
    }

    private void onHomeClick(View view) {
        goHome();
    }

    private void goHome() {
        if (homeDelegate != null) {
            homeDelegate.switchPage(1);
        }
    }

    /**
     * Opens a text dialog prefilled with the current name; confirming passes the entered text to
     * renameProgram.
     */
    private void showRenameDialog(Program program) {
        CommonEditTextDialog editDialog = CommonEditTextDialog.newInstance(getString(R.string.program_tab),
            getString(R.string.program_name), program.name, 16);
        editDialog.setConfirmListener(text -> renameProgram(program, text));
        editDialog.show(getChildFragmentManager(), "CommonEditTextDialog");
    }

    /**
     * Builds one model per non-null screen child, in child order, and selects the one whose uuid
     * matches the controller's program; for children A, B, C with B current this gives A
     * unselected, B selected, C unselected. Each child is cast to Program.
     */
    private List<ProgramListModel> buildProgramModels() {
        List<ProgramListModel> models = new ArrayList<>();
        if (isControllerMissing()) {
            return models;
        }

        Node screen = controller.getScreen();
        Program selectedProgram = controller.getProgram();
        for (int index = 0; index < screen.childCount(); index++) {
            Program program = (Program) screen.getChild(index);
            if (program == null) {
                continue;
            }

            String text = getProgramText(program);
            boolean selected = selectedProgram.uuid.equals(program.uuid);
            models.add(new ProgramListModel(program, text, selected));
        }
        return models;
    }

    /**
     * Preview text is the content of the first TextArea whose text is non-null; a null program, or
     * one with no such area, gives an empty string.
     */
    private String getProgramText(Program program) {
        if (program == null) {
            return "";
        }

        for (int index = 0; index < program.childCount(); index++) {
            Area area = program.getChild(index);
            if (area == null) {
                continue;
            }

            if (area instanceof TextArea) {
                TextArea textArea = (TextArea) area;
                if (textArea.getText() != null) {
                    return textArea.getText().content;
                }
            }
        }
        return "";
    }

    /**
     * Anchors a rectangular guide below the read-back button; dismissing the mask goes to
     * finishGuide, which chains to the widget guide, while the known button's handler only hides
     * the mask.
     */
    private void showGuideMask() {
        View guideView = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_guide, null);
        TextView know = guideView.findViewById(R.id.iv_known);

        guideMask = GuideMaskView.GuideBuilder.newInstance(getContext())
            .setTargetView(readBackButton)
            .setCustomGuideView(guideView)
            .setDirection(GuideMaskView.GuidePosition.BOTTOM)
            .setShape(GuideMaskView.GuideShape.RECTANGULAR)
            .setBgColor(getResources().getColor(R.color.colorShadow))
            .setOnDismissListener(() -> finishGuide())
            .build();

        guideMask.show();

        know.setOnClickListener(v -> skipGuide(v));
    }

    /**
     * Changes the name on the Program the model holds, so the rows are redrawn before the
     * controller is told of the rename.
     */
    private void renameProgram(Program program, String name) {
        program.name = name;
        programAdapter.notifyDataSetChanged();
        controller.onProgramRenamed(program);
    }

    private void finishGuide() {
        guideMask.hide();
        controller.showWidgetGuide();
    }

    private void skipGuide(View v) {
        guideMask.hide();
    }

    /**
     * Receives adapter positions during a drag and mirrors the move on the screen's children by
     * matching uuids.
     */
    @Override
    public void onItemMoved(int oldPosition, int newPosition) {
        if (isControllerMissing()) {
            return;
        }

        // After the swap the two positions hold exchanged programs; moving 0 to 1 in A, B, C gives
        // B, A, C, so oldProgram is B at screen index 1, newProgram is A at index 0, and
        // onChildSwapped(1, 0) swaps the same pair.
        if (oldPosition < programModels.size() && newPosition < programModels.size()) {
            Collections.swap(programModels, oldPosition, newPosition);
            programAdapter.notifyItemMoved(oldPosition, newPosition);
        }

        Program oldProgram = programModels.get(oldPosition).getProgram();
        Program newProgram = programModels.get(newPosition).getProgram();
        Node screen = controller.getScreen();
        int oldIndex = -1;
        int newIndex = -1;
        // The move is skipped unless both programs are still children of the screen, and is
        // passed their screen indices.
        for (int i = 0; i < screen.childCount(); i++) {
            Program program = (Program) screen.getChild(i);
            if (program == null) {
                continue;
            }

            if (program.uuid.equals(oldProgram.uuid)) {
                oldIndex = i;
            }
            else if (program.uuid.equals(newProgram.uuid)) {
                newIndex = i;
            }
        }

        if (oldIndex != -1 && newIndex != -1) {
            controller.onChildSwapped(oldIndex, newIndex);
        }
    }

    @Override
    public void onProgramClick(@Nullable Program program) {
        if (isControllerMissing()) {
            return;
        }

        if (program == null) {
            return;
        }

        int oldSelectIndex = -1;
        int newSelectIndex = -1;
        // One pass records the previously selected row and moves the selected flag onto the
        // clicked program, clearing it on every other row visited.
        for (int i = 0; i < programModels.size(); i++) {
            ProgramListModel model = programModels.get(i);
            Program phr = model.getProgram();
            if (phr == null) {
                continue;
            }

            if (model.isSelectedState()) {
                oldSelectIndex = i;
            }

            if (model.getProgram().uuid.equals(program.uuid)) {
                if (model.isSelectedState()) {
                    // 如果已选中,点击则是进入program编辑状态
                    showRenameDialog(program);
                    return;
                }
                else {
                    model.setSelectedState(true);
                    newSelectIndex = i;
                }
            }
            else {
                model.setSelectedState(false);
            }
        }

        // 取消原来选中的状态
        if (oldSelectIndex != -1) {
            programAdapter.notifyItemChanged(oldSelectIndex);
        }
        // 选中新选择的program
        if (newSelectIndex != -1) {
            programAdapter.notifyItemChanged(newSelectIndex);
        }

        // 返回首页
        controller.onProgramLoaded(program);
        homeDelegate.switchPage(1);
    }

    @Override
    public void onProgramLongClick(@Nullable Program program) {

    }

    /**
     * Removes the program's row by uuid; if no row matches, nothing changes. The previously
     * selected program is kept as the next program, but when the deleted row was the selected one,
     * the last remaining row becomes selected and loaded. For A selected, B, C, deleting A leaves
     * B, C with C selected and calls onProgramReplaced(C, A); deleting B instead calls
     * onProgramReplaced(A, B).
     */
    public void removeProgram(@Nullable Program program) {
        if (program == null) {
            return;
        }

        boolean exist = false;
        boolean selected = false;
        int deleteIndex = -1;
        Program nextProgram = null;
        for (int i = 0; i < programModels.size(); i++) {
            ProgramListModel model = programModels.get(i);
            if (model.isSelectedState()) {
                nextProgram = model.getProgram();
            }

            // If several rows share the uuid, the last match is the one removed.
            if (model.getProgram().uuid.equals(program.uuid)) {
                exist = true;
                // 如果不是选中,直接删除即可
                if (model.isSelectedState()) {
                    deleteIndex = i;
                    selected = true;
                }
                else {
                    deleteIndex = i;
                }
            }
        }

        if (exist) {
            programModels.remove(deleteIndex);
            programAdapter.notifyItemRemoved(deleteIndex);

            int count = programModels.size();
            if (selected && count > 0) {
                ProgramListModel model = programModels.get(count - 1);
                model.setSelectedState(true);
                programAdapter.notifyItemChanged(count - 1);
                nextProgram = model.getProgram();
                controller.onProgramLoaded(nextProgram);
            }
            controller.onProgramReplaced(nextProgram, program);
        }
    }

    @Override
    public void onProgramDelete(@Nullable Program program) {
        if (programModels.size() == 1) {
            ToastUtils.showText(getString(R.string.program_delete_last_tips), Toast.LENGTH_SHORT);
            return;
        }

        DeleteProgramDialog deleteDialog = new DeleteProgramDialog();
        deleteDialog.setMessage(program.name);
        deleteDialog.setListener(() -> deleteProgram(program));
        deleteDialog.showFragment(getChildFragmentManager(), "DeleteProgramDialog");
    }

    private void deleteProgram(Program program) {
        removeProgram(program);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof HomeDelegate)) {
            throw new RuntimeException(context.toString() + " must implement mHomeDelegate");
        }
        this.homeDelegate = (HomeDelegate) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with an empty list so list checks made before the view exists do not hit null.
        programModels = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView programList = view.findViewById(R.id.list_program);
        readBackButton = view.findViewById(R.id.tv_read_back);
        readBackButton.setOnClickListener(v -> onReadBackClick(v));
        programModels = buildProgramModels();

        programAdapter = new ProgramListAdapter();
        programAdapter.setPrograms(programModels);
        programAdapter.setOnProgramActionListener(this);
        programAdapter.setOnItemMoveListener(this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mLinearLayoutManager.setAutoMeasureEnabled(true);
        programList.setLayoutManager(mLinearLayoutManager);
        programList.setHasFixedSize(true);
        programList.setNestedScrollingEnabled(false);
        programList.setAdapter(programAdapter);

        // Drag gestures go through this callback to the adapter, which was given this fragment as
        // its OnItemMoveListener above.
        ItemTouchHelper.Callback callback = new DragSortingItemTouchHelperCallback(programAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(programList);

        View publishBtn = view.findViewById(R.id.bottom_program_publish);
        publishBtn.setOnClickListener(this::onPublishClick);

        View deleteBtn = view.findViewById(R.id.bottom_program_delete);
        deleteBtn.setOnClickListener(this::onDeleteModeClick);

        View homeBtn = view.findViewById(R.id.btn_home);
        homeBtn.setOnClickListener(this::onHomeClick);

        if (getArguments() != null && getArguments().getBoolean("mGuideStatus")) {
            showGuideMask();
        }
    }
}
