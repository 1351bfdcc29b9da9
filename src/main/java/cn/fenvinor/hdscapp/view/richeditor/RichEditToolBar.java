/*
 * Builds a horizontally scrolling row of text buttons in its constructor; each click forwards to
 * the listener if one is set. List buttons open a drop menu built at that moment from the current
 * list, and the chosen index is turned into a listener call. The lists start empty and only the
 * setters fill them, so their menus show nothing until then. Colour entries are parsed only when
 * picked.
 */
package cn.fenvinor.hdscapp.view.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.fenvinor.hdscapp.R;

/**
 * The rich text editor's tool bar: bold, italic, underline, size, colour, font, horizontal and
 * vertical alignment and the area background. Lists open as drop menus under their button; each
 * choice goes to the listener, normally the RichEditText it is attached to.
 */
public class RichEditToolBar extends HorizontalScrollView {

    /**
     * Calls arrive from button or menu clicks, one per choice.
     */
    public interface OnToolListener {
        void onBold();

        void onItalic();

        void onUnderline();

        /** size is "Auto"/"自动" (the first entry) or a number of dp. */
        void onFontSize(String size, boolean auto);

        void onFontColor(int color);

        void onFontName(String fontName);

        void onAlignment(Layout.Alignment alignment);

        /** "top", "middle" or "bottom". */
        void onVerticalAlign(String align);

        void onBackgroundColor(int color);
    }

    /**
     * Fixed values sent as-is to onVerticalAlign.
     */
    private static final List<String> V_ALIGNS = Arrays.asList("top", "middle", "bottom");

    private final LinearLayout bar;
    /**
     * The setters replace these lists by reference; an empty list makes showMenu return without a
     * menu.
     */
    private List<String> fontSizeList = new ArrayList<>();
    private List<String> fontColorList = new ArrayList<>();
    private List<String> fontNameList = new ArrayList<>();
    private boolean dropMenuFocusable = true;
    /**
     * Null until setOnToolListener; every button checks it and does nothing while it is unset.
     */
    private OnToolListener listener;

    public RichEditToolBar(Context context) {
        this(context, null);
    }

    public RichEditToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view holds one child, so all buttons go into this row.
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addTool(R.id.rich_tool_bold, "B", v -> {
            if (listener != null) listener.onBold();
        });
        addTool(R.id.rich_tool_italic, "I", v -> {
            if (listener != null) listener.onItalic();
        });
        addTool(R.id.rich_tool_underline, "U", v -> {
            if (listener != null) listener.onUnderline();
        });
        addTool(R.id.rich_tool_size, "Aa", v -> showMenu(v, fontSizeList, i -> {
            // Index 0 is reported as auto, so the size list must begin with its auto entry and
            // hold numbers after it.
            if (listener != null) listener.onFontSize(fontSizeList.get(i), i == 0);
        }));
        addTool(R.id.rich_tool_color, "A", v -> showMenu(v, fontColorList, i -> {
            // Entries must be in a form Color.parseColor accepts, or the pick throws
            // IllegalArgumentException.
            if (listener != null) listener.onFontColor(Color.parseColor(fontColorList.get(i)));
        }));
        addTool(R.id.rich_tool_font, "F", v -> showMenu(v, fontNameList, i -> {
            if (listener != null) listener.onFontName(fontNameList.get(i));
        }));
        addTool(R.id.rich_tool_align_left, "|≡", v -> {
            if (listener != null) listener.onAlignment(Layout.Alignment.ALIGN_NORMAL);
        });
        addTool(R.id.rich_tool_align_center, "≡", v -> {
            if (listener != null) listener.onAlignment(Layout.Alignment.ALIGN_CENTER);
        });
        addTool(R.id.rich_tool_align_right, "≡|", v -> {
            if (listener != null) listener.onAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        });
        addTool(R.id.rich_tool_valign, "↕", v -> showMenu(v, V_ALIGNS, i -> {
            if (listener != null) listener.onVerticalAlign(V_ALIGNS.get(i));
        }));
        // The background menu reuses the font colour list.
        addTool(R.id.rich_tool_background, "BG", v -> showMenu(v, fontColorList, i -> {
            if (listener != null) listener.onBackgroundColor(Color.parseColor(fontColorList.get(i)));
        }));
    }

    /**
     * Receives the position of the picked menu item.
     */
    private interface Choice {
        void onChosen(int index);
    }

    private void addTool(int id, String label, OnClickListener click) {
        TextView tool = new TextView(getContext());
        tool.setId(id);
        tool.setText(label);
        tool.setGravity(Gravity.CENTER);
        tool.setTextColor(Color.parseColor("#333333"));
        tool.setTextSize(16);
        // 12 dp turned into pixels; at density 2.0 this is 24 px on each side.
        int pad = (int) (getResources().getDisplayMetrics().density * 12);
        tool.setPadding(pad, 0, pad, 0);
        tool.setOnClickListener(click);
        bar.addView(tool, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A new popup is made each time and closed after one pick.
     */
    private void showMenu(View anchor, List<String> items, Choice choice) {
        if (items.isEmpty()) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setAnchorView(anchor);
        // A modal popup takes the focus.
        popup.setModal(dropMenuFocusable);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            choice.onChosen(position);
            popup.dismiss();
        });
        popup.show();
    }

    public void setOnToolListener(OnToolListener listener) {
        this.listener = listener;
    }

    public void setFontSizeList(ArrayList<String> list) {
        fontSizeList = list;
    }

    public void setFontColorList(ArrayList<String> list) {
        fontColorList = list;
    }

    public void setFontNameList(ArrayList<String> list) {
        fontNameList = list;
    }

    /** Whether a drop menu takes the focus (and so hides the soft keyboard) while it is open. */
    public void setDropMenuFocusable(boolean focusable) {
        dropMenuFocusable = focusable;
    }
}
