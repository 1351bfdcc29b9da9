/*
 * Shows saved Wi-Fi passwords, with each row displaying the password text and its date from a
 * WifiPwdModel.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.WifiPwdModel;

import java.util.List;

public class WifiPasswordManagementAdapter extends RecyclerView.Adapter<WifiPasswordManagementAdapter.ViewHolder> {

    /**
     * The caller's list is held directly, and a null list gives zero rows.
     */
    private List<WifiPwdModel> pwdList;

    public WifiPasswordManagementAdapter(Context ctx, List<WifiPwdModel> list) {
        pwdList = list;
    }

    @Override
    public int getItemCount() {
        return pwdList == null ? 0 : pwdList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both fields are shown exactly as getPwd and getDate return them.
        WifiPwdModel data = pwdList.get(position);
        holder.pwdText.setText(data.getPwd());
        holder.dateText.setText(data.getDate());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_wifi_pw_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView pwdText;
        private TextView dateText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pwdText = itemView.findViewById(R.id.tv_pwd);
            dateText = itemView.findViewById(R.id.tv_date);
        }
    }
}
