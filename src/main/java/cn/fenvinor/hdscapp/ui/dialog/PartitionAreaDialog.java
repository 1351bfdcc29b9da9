/*
 * Picker dialog that lists partition area types in a two-column grid and reports the one chosen.
 * newInstance stores the listener and the list on the instance, and onViewCreated builds the grid
 * from that list. A tap passes the type's split mode and partition area type to the listener, then
 * closes. The window wraps its content, has a transparent background and closes on an outside
 * touch.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.entity.model.PartitionAreaTypeModel;
import cn.fenvinor.hdscapp.ui.adapter.PartitionAreaTypeAdapter;

import java.util.List;

public class PartitionAreaDialog extends BaseDialog {

    private List<PartitionAreaTypeModel> types;
    private SplitListener listener;

    private void initGrid(View view) {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        RecyclerView gridView = view.findViewById(R.id.grid_view);
        gridView.setLayoutManager(manager);
        // Nested scrolling is off, so the grid does not dispatch its scroll gestures to a
        // nested-scrolling parent.
        gridView.setNestedScrollingEnabled(false);

        PartitionAreaTypeAdapter adapter = new PartitionAreaTypeAdapter(getContext());
        adapter.setTypes(types);
        adapter.setOnTypeClickListener(this::onTypeSelected);

        gridView.setAdapter(adapter);
    }

    private void onTypeSelected(PartitionAreaTypeModel half) {
        // With no listener, a tap does nothing and the dialog stays open.
        if (null != listener) {
            listener.onSplitSelected(half.getSplitMode(), half.getPartitionAreaType());
            dismissAllowingStateLoss();
        }
    }

    public static PartitionAreaDialog newInstance(SplitListener listener, List<PartitionAreaTypeModel> types) {
        PartitionAreaDialog dialog = new PartitionAreaDialog();
        // Kept in fields rather than in the argument bundle; both are read when the grid is built
        // in onViewCreated.
        dialog.listener = listener;
        dialog.types = types;
        return dialog;
    }

    public interface SplitListener {
        void onSplitSelected( int splitMode, int partitionAreaType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (null != window) {
            // Resize mode lets the window shrink when the soft keyboard shows.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return inflater.inflate(R.layout.dialog_partition_area, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGrid(view);
    }
}
