/*
 * Shows firmware versions as a radio list, followed by a footer row that reports the state of the
 * firmware list download and restarts a check when tapped. setData copies the given models into
 * the adapter's own list and selects the last entry. The footer is always present, so the row
 * count is the data size plus one. The selection and the download progress are fields shared by
 * both holder types and read at bind time. Since neither setData nor setDownloadProgress redraws
 * anything, the caller must call a notify method afterwards. getSelectedFirmware returns the model
 * at the selected index, or null when the index is out of range.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.FirmwareModel;
import cn.fenvinor.hdscapp.util.FirmwareDownloader;

import java.util.ArrayList;
import java.util.List;

public class FirmwareAdapter extends RecyclerView.Adapter {

    private List<FirmwareModel> mData;
    /**
     * Index into mData of the checked row. It is -1 when the list is empty, because setData sets
     * it to the size minus one.
     */
    private int mSelectedIndex;
    /**
     * Status code for the footer. onBindData maps it to a title, and the footer's click handler
     * acts only when the code is 1000.
     */
    private int mDownloadProgress;

    public FirmwareAdapter() {
        mData = new ArrayList<>();
    }

    public void setData(List<FirmwareModel> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Selects the last entry by default, so three entries select index 2. An empty or null
        // input gives -1, and getSelectedFirmware then returns null.
        mSelectedIndex = mData.size() - 1;
    }

    public void setDownloadProgress(int progress) {
        mDownloadProgress = progress;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType 1 is the footer, as decided by getItemViewType.
        if (viewType == 1) {
            View footView = inflater.inflate(R.layout.list_item_firmware_update, parent, false);
            return new FootItemHolder(footView);
        }

        View itemView = inflater.inflate(R.layout.list_item_firmware, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            FirmwareModel firmware = mData.get(position);
            ItemViewHolder itemView = (ItemViewHolder) holder;
            itemView.bindData(firmware);
        } else if (holder instanceof FootItemHolder) {
            FootItemHolder footView = (FootItemHolder) holder;
            footView.onBindData();
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so one row is shown even when there is no firmware data.
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size - 1 are firmware rows of type 0, and the position equal to size is
        // the footer, of type 1.
        return position < mData.size() ? 0 : 1;
    }

    public FirmwareModel getSelectedFirmware() {
        // The bounds check covers -1, which an empty list leaves, and also
        // RecyclerView.NO_POSITION, which a row clicked without an adapter position stores.
        if (mSelectedIndex >= 0 && mSelectedIndex < mData.size()) {
            return mData.get(mSelectedIndex);
        }
        return null;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtVersionName;
        private TextView mTxtVersionType;
        private TextView mTxtUpdateLog;
        private ImageView mImgCheckState;

        ItemViewHolder(View itemView) {
            super(itemView);
            mTxtVersionName = itemView.findViewById(R.id.txt_version_name);
            mTxtVersionType = itemView.findViewById(R.id.txt_version_type);
            mTxtUpdateLog = itemView.findViewById(R.id.txt_update_log);
            mImgCheckState = itemView.findViewById(R.id.img_check_state);
            // A click stores the row's current adapter position as the selection and redraws every
            // row, so the old radio mark clears and the new one fills.
            itemView.setOnClickListener(v -> {
                mSelectedIndex = getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        void bindData(FirmwareModel model) {
            Context context = HDApplication.getApp();
            // Every "HDV" in the version is replaced with "V", so "HDV1.2" shows "V1.2". A null
            // version shows an empty label.
            String version = model.version != null ? model.version.replace("HDV", "V") : "";
            mTxtVersionName.setText(version);
            int typeName = model.common ? R.string.common_version : R.string.special_version;
            mTxtVersionType.setText(context.getString(typeName));
            mTxtUpdateLog.setText(model.updateLog);

            // A row is checked when its adapter position equals the stored index, so only the row
            // at that index shows a filled mark.
            boolean isChecked = mSelectedIndex == getAdapterPosition();
            if (isChecked) {
                mImgCheckState.setImageResource(R.drawable.circle_radio_checked);
            } else {
                mImgCheckState.setImageResource(R.drawable.circle_radio_unchecked);
            }
        }
    }

    class FootItemHolder extends RecyclerView.ViewHolder {
        private TextView mTxtTitle;

        FootItemHolder(View itemView) {
            super(itemView);
            mTxtTitle = itemView.findViewById(R.id.txt_title);
            // The footer acts only in state 1000. It resets the progress to 0, redraws the rows,
            // and then asks FirmwareDownloader to check for updates. In any other state a tap is
            // ignored.
            itemView.setOnClickListener(v -> {
                if (mDownloadProgress == 1000) {
                    mDownloadProgress = 0;
                    notifyDataSetChanged();
                    FirmwareDownloader.getInstance().checkUpdates();
                }
            });
        }

        void onBindData() {
            Context context = HDApplication.getApp();
            String title;
            // The order of these checks matters. A negative value means failure, exactly 1 means
            // checking, and 0 or 2 to 99 shows the downloading text plus a percent, so 45 shows
            // the downloading string followed by "45%". 100 means success, 200 means the list is
            // up to date, and anything else, including 1000 and 101 to 199, shows the prompt to
            // update the list.
            if (mDownloadProgress < 0) {
                title = context.getString(R.string.firmware_list_update_failed);
            } else if (mDownloadProgress == 1) {
                title = context.getString(R.string.check_updates);
            } else if (mDownloadProgress < 100) {
                title = context.getString(R.string.downloading) + mDownloadProgress + "%";
            } else if (mDownloadProgress == 100) {
                title = context.getString(R.string.firmware_list_update_success);
            } else if (mDownloadProgress == 200) {
                title = context.getString(R.string.firmware_list_is_up_to_data);
            } else {
                title = context.getString(R.string.update_firmware_list);
            }

            mTxtTitle.setText(title);
        }
    }
}
