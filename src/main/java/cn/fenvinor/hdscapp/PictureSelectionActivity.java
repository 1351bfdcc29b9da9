/*
 * Lets the user pick device photos from a four-column grid and hands the picks back through
 * EventBus. onCreate reads the caller's tag and the already-selected count from the intent, sizes
 * the cells from the screen width and attaches the adapter. It then starts LoadImageTask, which
 * queries MediaStore off the main thread and passes the list to setPictureSelectionModels.
 * mAllPictureSelectionModels is the one list shared by the adapter, the view holders, the
 * selection counter and confirm, and selection state lives in each model's selected flag. Confirm
 * posts a PictureSelectionEvent carrying the tag and the selected models, then finishes.
 */
package cn.fenvinor.hdscapp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.util.ClickRecorder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureSelectionActivity extends BaseActivity {

    private static final String TAG = "PictureSelection";
    /**
     * Cap on pictures ticked here plus those passed in as SelectedPictureCount; with 97 passed in,
     * at most 2 more can be ticked.
     */
    public final static int sIMAGE_LIMIT_COUNTS = 99;

    private ClickRecorder mRecorder;
    private float mScreenScale;
    private int mItemGap;
    private float mItemWidth;
    /**
     * Pictures already chosen elsewhere, read from the intent; counted against sIMAGE_LIMIT_COUNTS
     * but never changed here.
     */
    private int mSelectedPictureCount;
    private PictureAdapter mPictureAdapter;
    private List<PictureSelectionModel> mAllPictureSelectionModels;
    private final int mColumnCount = 4;
    /**
     * Caller-supplied tag (default 0), copied unchanged into the posted PictureSelectionEvent.
     */
    private int mFromTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecorder = new ClickRecorder();
        // initVariables must run first because it creates the list the adapter reads. The task is
        // started last because its result is delivered to mPictureAdapter.
        initVariables();
        initViews();
        new LoadImageTask(this).execute();
    }

    private void initVariables(){
        mFromTag = getIntent().getIntExtra("tag", 0);
        mAllPictureSelectionModels = new ArrayList<>();
        mSelectedPictureCount = getIntent().getIntExtra("SelectedPictureCount", 0);

        mScreenScale = this.getResources().getDisplayMetrics().density;
        int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Converts 4dp to pixels with rounding; at density 2.0 this is (int) 8.5 = 8.
        mItemGap = (int) (4 * mScreenScale + 0.5f);
        // Width per cell after two outer gaps and three inner gaps; a 1080px screen with 8px gaps
        // gives (1080 - 16 - 24) / 4 = 260.
        mItemWidth = (screenWidth - mItemGap * 2 - (mColumnCount - 1) * mItemGap) / (float) mColumnCount;
    }

    private void initViews() {
        setContentView(R.layout.activity_picture_selection);

        SystemBarHelper.integrationStatusBar(this);
        findViewById(R.id.img_close_page).setOnClickListener((v) -> finish());
        findViewById(R.id.tv_confirm).setOnClickListener(this::confirm);

        RecyclerView rvImages = findViewById(R.id.rv_images);
        rvImages.setLayoutManager(new GridLayoutManager(this, mColumnCount, RecyclerView.VERTICAL, false));

        mPictureAdapter = new PictureAdapter(this);
        rvImages.setAdapter(mPictureAdapter);
    }

    private static class LoadImageTask extends AsyncTask<Void, String, List<PictureSelectionModel>> {

        /**
         * Held weakly so a slow query does not keep a finished activity in memory; both phases
         * return early once the reference is cleared.
         */
        private WeakReference<PictureSelectionActivity> mWeakReference;

        public LoadImageTask(PictureSelectionActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected List<PictureSelectionModel> doInBackground(Void... params) {
            try {
                PictureSelectionActivity activity = mWeakReference.get();
                if (activity == null) {
                    return null;
                }
                List<PictureSelectionModel> pictureSelectionModels = new ArrayList<>();
                Cursor cursor = null;

                ContentResolver mContentResolver = activity.getContentResolver();
                String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
                        , MediaStore.Images.Media.MIME_TYPE};

                // Sorting by _ID descending puts the most recently added images first; no
                // selection argument filters the rows.
                cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " DESC");
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int typeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    // Each row is handled in its own try, so one bad row is dropped without ending
                    // the scan. continue in a do-while jumps to moveToNext, so skipped rows still
                    // advance the cursor.
                    do {
                        try {
                            String picturePath = cursor.getString(pathIndex);
                            String mime = cursor.getString(typeIndex);
                            // Rows whose file no longer exists on disk or whose path is empty are
                            // skipped.
                            if (!new File(picturePath).exists() || TextUtils.isEmpty(picturePath)) {
                                continue;
                            }
                            // Several MediaStore rows can share one path; only the first, newest
                            // one is kept, and each check scans the whole list built so far.
                            if (activity.isPathExist(pictureSelectionModels, picturePath)) {
                                continue;
                            }

                            PictureSelectionModel pictureSelectionModel = new PictureSelectionModel();
                            pictureSelectionModel.picturePath = picturePath;
                            // Only the MIME type decides isGif; every other type, including null,
                            // counts as a still image.
                            pictureSelectionModel.isGif = "image/gif".equals(mime);
                            pictureSelectionModels.add(pictureSelectionModel);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return pictureSelectionModels;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<PictureSelectionModel> result) {
            PictureSelectionActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.setPictureSelectionModels(result);
        }
    }

    private boolean isPathExist(List<PictureSelectionModel> pictureSelectionModels, String picturePath) {
        // When EmptyUtils reports the list empty it is replaced by a fresh list, so the loop runs
        // over nothing and the method returns false.
        pictureSelectionModels = EmptyUtils.isEmpty(pictureSelectionModels) ? new ArrayList<>() : pictureSelectionModels;
        for (PictureSelectionModel pictureSelectionModel : pictureSelectionModels) {
            if (picturePath.equals(pictureSelectionModel.picturePath)) {
                return true;
            }
        }
        return false;
    }

    private void setPictureSelectionModels(List<PictureSelectionModel> pictureSelectionModels) {

        // Results that EmptyUtils reports as empty leave the current list and grid untouched.
        if (EmptyUtils.isEmpty(pictureSelectionModels)) {
            return;
        }
        // Refilled in place, then the whole grid is redrawn because every position may have
        // changed.
        mAllPictureSelectionModels.clear();
        mAllPictureSelectionModels.addAll(pictureSelectionModels);
        mPictureAdapter.notifyDataSetChanged();
    }

    private class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {

        private LayoutInflater mLayoutInflater;

        public PictureAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_picture_selection, parent, false);

            // Forces every cell to a square of the computed width, truncated to whole pixels;
            // 260.0 stays 260, while 259.75 becomes 259.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) mItemWidth;
            layoutParams.height = (int) mItemWidth;
            view.setLayoutParams(layoutParams);

            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {
            holder.refreshData(position);
        }

        @Override
        public int getItemCount() {
            return EmptyUtils.isEmpty(mAllPictureSelectionModels) ? 0 : mAllPictureSelectionModels.size();
        }
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView mPictureView;
        private ImageView mPictureViewState;

        public PictureViewHolder(View itemView) {
            super(itemView);
            mPictureView = itemView.findViewById(R.id.iv_picture);
            mPictureViewState = itemView.findViewById(R.id.img_select_state);
        }

        public void refreshData(int position) {

            PictureSelectionModel pictureSelectionModel = mAllPictureSelectionModels.get(position);
            // The tick overlay mirrors the model's selected flag, so a recycled holder shows the
            // right state on rebind.
            mPictureViewState.setVisibility(pictureSelectionModel.selected ? View.VISIBLE : View.GONE);

            String imagePath = "file://" + pictureSelectionModel.picturePath;
            // Glide keeps memory caching on, shows empty_photo until the file loads, and is told
            // to apply no transformation of its own.
            Glide.with(PictureSelectionActivity.this)
                    .setDefaultRequestOptions(RequestOptions
                            .skipMemoryCacheOf(false)
                            .placeholder(R.drawable.empty_photo))
                    .load(imagePath)
                    .apply(RequestOptions.noTransformation())
                    .into(mPictureView);

            // The listener is reset on every bind and captures this bind's model and position.
            itemView.setOnClickListener((v) -> {
                // Only a new selection is checked against the cap; deselecting always goes
                // through. checkSelectedPictureCounts rescans the whole list on each tap.
                if (!pictureSelectionModel.selected
                        && checkSelectedPictureCounts() + mSelectedPictureCount >= sIMAGE_LIMIT_COUNTS) {
                    return;
                }
                pictureSelectionModel.selected = !pictureSelectionModel.selected;
                // Only this cell is rebound, which refreshes its overlay and reinstalls the
                // listener.
                mPictureAdapter.notifyItemChanged(position);
            });

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Slide-out animation applied on every finish, whether from the close button or after
        // confirm.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private int checkSelectedPictureCounts() {
        int pictureCounts = 0;
        for (int i = 0; i < mAllPictureSelectionModels.size(); i++) {
            if (mAllPictureSelectionModels.get(i).selected) {
                pictureCounts ++;
            }
        }
        return pictureCounts;
    }

    private void confirm(View view) { //确定

        // Taps that ClickRecorder reports as too fast are ignored, so the event is not posted
        // twice.
        if (mRecorder.isTooFast(500)) {
            return;
        }

        // Selected models keep the list's newest-first order; an empty selection still posts an
        // event with an empty list.
        List<PictureSelectionModel> pictureSelectionModels = new ArrayList<>();
        for (int i = 0; i < mAllPictureSelectionModels.size(); i++) {
            PictureSelectionModel pictureSelectionModel = mAllPictureSelectionModels.get(i);
            if (pictureSelectionModel.selected) {
                pictureSelectionModels.add(pictureSelectionModel);
            }
        }

        EventBus.getDefault().post(new PictureSelectionEvent(mFromTag, pictureSelectionModels));
        finish();
    }
}
