/*
 * Renders a row of numbered cells, each styled as selected, highlighted or normal according to its
 * NumberModel. The adapter keeps the caller's list, plus a single line index that is supplied
 * together with the listener. Every cell click reports its model along with that one stored index.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.NumberModel;

import java.util.List;

import app.util.EmptyUtils;

public class HardwareSmartBrightLinesAdapter extends RecyclerView.Adapter<HardwareSmartBrightLinesAdapter.BrightLineViewHolder> {
    private final LayoutInflater inflater;
    private List<NumberModel> numbers;
    private BrightLineClickListener listener;
    /**
     * Reported with every click; it stays 0 until setOnLineClickListener supplies a value.
     */
    private int lineIndex;

    public HardwareSmartBrightLinesAdapter(Context context, List<NumberModel> numbers) {
        this.numbers = numbers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (EmptyUtils.isEmpty(numbers)) {
            return 0;
        }
        return numbers.size();
    }

    @Override
    public void onBindViewHolder(BrightLineViewHolder holder, int position) {
        holder.bind(numbers.get(position));
    }

    @Override
    public BrightLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bright_line, parent, false);
        return new BrightLineViewHolder(view);
    }

    /**
     * The listener and line index are set together, and both are read at click time, so changing
     * them also affects cells that are already bound.
     */
    public void setOnLineClickListener(BrightLineClickListener listener, int lineIndex) {
        this.listener = listener;
        this.lineIndex = lineIndex;
    }

    public interface BrightLineClickListener {
        void onLineClick(NumberModel model, int lineIndex);
    }

    class BrightLineViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;

        public BrightLineViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_number);
        }

        private void onItemClick(final NumberModel model, View view) {
            if (listener != null) {
                listener.onLineClick(model, lineIndex);
            }
        }

        public void bind(final NumberModel model) {
            //设置数值
            numberView.setText(String.valueOf(model.getNum()));
            // Selection wins over highlight: a cell that is both selected and highlighted gets the
            // selected style. Each branch sets both the text color and the background, so recycled
            // cells lose their old style.
            if (model.isSelectState()) {
                numberView.setTextColor(Color.parseColor("#ffffff"));
                numberView.setBackgroundResource(R.drawable.bright_line_selected_bg);
            } else {
                if (model.isHighlight()) {
                    numberView.setTextColor(Color.parseColor("#3366ff"));
                    numberView.setBackgroundResource(R.drawable.bright_line_highlight_bg);
                } else {
                    numberView.setTextColor(Color.parseColor("#666666"));
                    numberView.setBackgroundResource(R.drawable.bright_line_normal_bg);
                }
            }
            // The handler goes on the number view rather than the whole item view, and the
            // listener null check waits until the click.
            numberView.setOnClickListener(view -> onItemClick(model, view));
        }
    }
}
