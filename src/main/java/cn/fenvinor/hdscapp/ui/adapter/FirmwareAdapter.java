/*
 * Lists firmware entries followed by one footer row whose message depends on status. Each entry's
 * progress decides what its row shows: 100 means downloaded, and the row shows a selectable check
 * icon when selectable is true; 0 shows a download icon, and a tap asks the listener to start a
 * download; any other value shows a progress bar. setFirmwares copies the caller's list and
 * preselects the first downloaded entry, and getSelectedFirmware returns the entry at the selected
 * index or null. setFirmwares, setStatus and setSelectable do not notify the adapter, so the
 * caller refreshes afterwards.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.FirmwareModel;

import java.util.ArrayList;
import java.util.List;

public class FirmwareAdapter extends RecyclerView.Adapter {
    private List<FirmwareModel> firmwares = new ArrayList<>();
    /**
     * Index into firmwares; it starts at 0 and changes only in setFirmwares or on a tap on a
     * downloaded row.
     */
    private int selectedPosition;
    /**
     * When false, downloaded rows show no check icon and ignore taps.
     */
    private boolean selectable = true;
    private OnFirmwareClickListener listener;
    /**
     * Footer code: below 0 means failed, 1 loading, 100 latest version, 200 no internet; any other
     * value also shows the latest-version text.
     */
    private int status;

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still shows one row.
        return firmwares.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 firmwares, positions 0 to 2 are type 0 (entries) and position 3 is
        // type 1 (footer).
        if (position < firmwares.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FirmwareViewHolder) {
            FirmwareModel model = firmwares.get(position);
            ((FirmwareViewHolder) viewHolder).bindFirmware(model);
        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).bindStatus();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_footer_setup_wizard_firmware_list, parent, false);
            return new FooterViewHolder(itemView);
        }

        View itemView = inflater.inflate(R.layout.item_setup_wizard_firmware_list, parent, false);
        return new FirmwareViewHolder(itemView);
    }

    public List<FirmwareModel> getFirmwares() {
        return firmwares;
    }

    public FirmwareModel getSelectedFirmware() {
        // Covers an empty list and an index left over from a longer, earlier list.
        if (selectedPosition < 0 || selectedPosition >= firmwares.size()) {
            return null;
        }
        return firmwares.get(selectedPosition);
    }

    public void setFirmwares(List<FirmwareModel> firmwares) {
        this.firmwares.clear();
        if (firmwares != null) {
            this.firmwares.addAll(firmwares);
        }

        // Takes the first entry at 100 and stops; if no entry is at 100, selectedPosition keeps
        // its previous value.
        for (int i = 0; i < this.firmwares.size(); i++) {
            FirmwareModel firmwareModel = this.firmwares.get(i);
            if (firmwareModel.progress == 100) {
                selectedPosition = i;
                break;
            }
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOnFirmwareClickListener(OnFirmwareClickListener listener) {
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    class FirmwareViewHolder extends RecyclerView.ViewHolder {
        private TextView versionText;
        private TextView labelText;
        private TextView logText;
        private ImageView checkIcon;
        private ImageView downloadIcon;
        private ProgressBar progressBar;

        FirmwareViewHolder(View itemView) {
            super(itemView);
            versionText = itemView.findViewById(R.id.txt_version);
            labelText = itemView.findViewById(R.id.txt_version_desc);
            logText = itemView.findViewById(R.id.txt_desc);
            progressBar = itemView.findViewById(R.id.pb_progress);
            downloadIcon = itemView.findViewById(R.id.img_download);
            checkIcon = itemView.findViewById(R.id.img_check);

            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            int pos = getAdapterPosition();
            // getAdapterPosition is -1 while the holder has no position, e.g. during removal.
            if (pos < 0) {
                return;
            }

            FirmwareModel model = firmwares.get(pos);
            int progress = model.progress;
            if (progress == 100) {
                if (selectable) {
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            } else if (progress == 0) {
                if (listener != null) {
                    listener.onDownloadRequested(model, pos);
                }
            }
        }

        void bindFirmware(FirmwareModel model) {
            Context appContext = HDApplication.getAppContext();
            // Turns "HDV2.1" into "V2.1"; a null version shows as empty text.
            String version = model.version != null ? model.version.replace("HDV", "V") : "";
            versionText.setText(version);
            labelText.setText(appContext.getString(model.common ? R.string.common_version : R.string.individual_version));
            logText.setText(model.updateLog);

            // All three indicators are hidden first because holders are reused; the branches below
            // then show at most one of them.
            checkIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);

            int progress = model.progress;
            if (progress == 100) {
                if (selectable) {
                    checkIcon.setVisibility(View.VISIBLE);
                    // The icon is chosen by comparing the stored index with the position this
                    // holder is bound to.
                    if (selectedPosition == getAdapterPosition()) {
                        checkIcon.setImageResource(R.mipmap.icon_selected_big);
                    } else {
                        checkIcon.setImageResource(R.mipmap.icon_unselect_big);
                    }
                }
            } else if (progress == 0) {
                downloadIcon.setVisibility(View.VISIBLE);
            }  else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView statusText;

        FooterViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.txt_status);
            // Setting a listener makes the footer clickable, but the handler does nothing.
            itemView.setOnClickListener(FooterViewHolder::onFooterClicked);
        }

        private static void onFooterClicked(View view) {
            // do nothing
        }

        void bindStatus() {
            Context appContext = HDApplication.getAppContext();
            String statusStr;
            // Negative codes are tested first, so every value below 0 shows the failure text
            // before the exact codes are checked.
            if (status < 0) {
                statusStr = appContext.getString(R.string.failed_to_get_data);
            } else if (status == 1) {
                statusStr = appContext.getString(R.string.loading);
            } else if (status == 100) {
                statusStr = appContext.getString(R.string.latest_version);
            } else if (status == 200) {
                statusStr = appContext.getString(R.string.no_connecting_with_internet);
            } else {
                statusStr =  appContext.getString(R.string.latest_version);
            }
            statusText.setText(statusStr);
        }
    }

    public interface OnFirmwareClickListener {
        void onDownloadRequested(FirmwareModel model, int position);
    }
}
