/*
 * Shows partition area types as a list of images and reports the tapped type's model to an
 * OnTypeClickListener. The list starts empty and is replaced through setTypes, and each row's
 * image comes from its model's resource id.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.PartitionAreaTypeModel;

import java.util.ArrayList;
import java.util.List;

public class PartitionAreaTypeAdapter extends RecyclerView.Adapter<PartitionAreaTypeAdapter.TypeViewHolder> {

    private Context context;
    private List<PartitionAreaTypeModel> types;
    private OnTypeClickListener listener;

    public PartitionAreaTypeAdapter(Context context) {
        this.context = context;
        this.types = new ArrayList<>();
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_partition_area_type, parent, false);
        return new TypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        holder.bindType(types.get(position));
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public void setTypes(List<PartitionAreaTypeModel> types) {
        // An empty list is ignored and the previous types stay. A non-empty list is kept by
        // reference, not copied.
        if (types.isEmpty()) {
            return;
        }
        this.types = types;
    }

    public void setOnTypeClickListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    public interface OnTypeClickListener {
        void onTypeClick(PartitionAreaTypeModel type);
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {

        /**
         * The model this row last displayed. The click handler hands it to the listener.
         */
        private PartitionAreaTypeModel model;
        private ImageView imageView;

        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);

            // The listener field is read at click time, so a listener set after rows were created
            // still receives their clicks.
            itemView.setOnClickListener(this::onItemClick);
            imageView = itemView.findViewById(R.id.iv_type);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                listener.onTypeClick(model);
            }
        }

        private void bindType(PartitionAreaTypeModel type) {
            model = type;
            // The model supplies a drawable resource id, which is set directly on the image.
            imageView.setImageResource(type.getResourceId());
        }

    }

}
