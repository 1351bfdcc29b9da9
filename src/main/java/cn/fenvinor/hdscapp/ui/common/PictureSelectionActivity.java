/*
 * Shows the device's images in a four-column grid for multiple selection and reports the choice
 * through a PictureSelectionEvent. onCreate reads the tag, the already-selected count and the
 * limit, sizes the cells from the screen width, and builds the grid. LoadPicturesTask then queries
 * MediaStore in the background and hands the list to onPicturesLoaded. Tapping a cell flips its
 * selected flag in the shared pictures list, and selecting is refused once this screen's picks
 * plus the earlier count reach the limit. Done collects the flagged items, posts them with the tag
 * and finishes.
 */
package cn.fenvinor.hdscapp.ui.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;

import com.bumptech.glide.Glide;

import event.EventBusManager;

import com.bumptech.glide.request.RequestOptions;

import app.options.RateLimiter;
import app.options.ToastUtils;

import app.util.EmptyUtils;
import app.util.StatusBarHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PictureSelectionActivity extends BaseActivity {

    private int selectionTag;
    private List<PictureSelectionModel> pictures;
    /**
     * Set from the intent on each creation; 0 or less means no limit.
     */
    public static int maxImageCount = 10;
    /**
     * The number of pictures already chosen before this screen opened. It counts toward the limit
     * but none of them are shown here.
     */
    private int alreadySelectedCount;
    private float density;
    private PictureAdapter pictureAdapter;
    private int spacing;
    private float itemSize;
    /**
     * Makes onDoneClick ignore a tap that comes within 500 ms of the previous one, so a double tap
     * posts only one event.
     */
    private RateLimiter clickThrottle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickThrottle = new RateLimiter();
        readIntentParams();
        initViews();
        new LoadPicturesTask(this).execute();
    }

    /**
     * Scans the whole list on every tap that tries to select a picture.
     */
    private int countSelected() {
        int items = 0;
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).selected) {
                items++;
            }
        }
        return items;
    }

    private void onDoneClick(View v) {
        if (this.clickThrottle.isRapidRepeat(500)) {
            return;
        }
        List<PictureSelectionModel> selectionList = new ArrayList<>();
        for (int i = 0; i < this.pictures.size(); i++) {
            PictureSelectionModel model = pictures.get(i);
            if (model.selected) {
                selectionList.add(model);
            }
        }
        // The event carries the same model objects held in pictures, in grid order.
        EventBusManager.getDefault().post(new PictureSelectionEvent(selectionTag, selectionList));
        finish();
    }

    private void readIntentParams() {
        selectionTag = getIntent().getIntExtra("tag", 0);
        pictures = new ArrayList<>();
        alreadySelectedCount = getIntent().getIntExtra("SelectedPictureCount", 0);
        maxImageCount = getIntent().getIntExtra("imageLimitCounts", 10);

        density = getResources().getDisplayMetrics().density;
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Converts 4 dp to pixels with rounding; for example, density 3 gives (int) 12.5, which is
        // 12.
        spacing = (int) (4 * density + 0.5f);
        // The screen width minus two outer and three inner gaps, split over four columns. For
        // example, 1080 px with spacing 12 gives (1080 - 24 - 36) / 4 = 255.
        itemSize = (screenWidth - spacing * 2 - spacing * 3) / 4.0f;
    }

    private void initViews() {
        setContentView(R.layout.activity_picture_selection);
        StatusBarHelper.setup(this);
        findViewById(R.id.btn_close).setOnClickListener(v -> this.onCloseClick(v));
        findViewById(R.id.view_done).setOnClickListener(v -> this.onDoneClick(v));
        RecyclerView recyclerView = findViewById(R.id.rv_pictures);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(pictureAdapter = new PictureAdapter(this));
    }

    /**
     * A null list is treated as empty and gives false. Paths are compared as exact strings.
     */
    private boolean containsPath(List<PictureSelectionModel> list, String str) {
        if (list == null) {
            list = new ArrayList<>();
        }
        Iterator<PictureSelectionModel> it = list.iterator();
        while (it.hasNext()) {
            if (str.equals(it.next().picturePath)) {
                return true;
            }
        }
        return false;
    }


    private void onCloseClick(View v) {
        finish();
    }

    private void onPicturesLoaded(List<PictureSelectionModel> list) {
        // A null or empty result leaves the list and grid unchanged, so a failed or empty query
        // shows an empty grid.
        if (EmptyUtils.isEmpty(list)) {
            return;
        }
        pictures.clear();
        pictures.addAll(list);
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.page_none, R.anim.page_out_to_bottom);
    }

    private static class LoadPicturesTask extends AsyncTask<Void, String, List<PictureSelectionModel>> {
        private WeakReference<PictureSelectionActivity> activityRef;

        public LoadPicturesTask(PictureSelectionActivity obj) {
            activityRef = new WeakReference<>(obj);
        }

        @Override
        protected List<PictureSelectionModel> doInBackground(Void... voidArr) {
            try {
                PictureSelectionActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                List<PictureSelectionModel> result = new ArrayList<>();
                ContentResolver resolver = activity.getContentResolver();
                // Orders rows by descending _ID, so the highest IDs come first.
                Cursor mCursor = resolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        android.provider.MediaStore.Images.Media._ID,
                        android.provider.MediaStore.Images.Media.DATA,
                        android.provider.MediaStore.Images.Media.MIME_TYPE
                }, null, null, android.provider.MediaStore.Images.Media._ID + " DESC");

                if ((mCursor != null) && (mCursor.getCount() > 0) && mCursor.moveToFirst()) {
                    int dataIndex = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int mimeIndex = mCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

                    do {
                        try {
                            String path = mCursor.getString(dataIndex);
                            String mimeType = mCursor.getString(mimeIndex);

                            // Skips rows whose file no longer exists. A null path makes new File
                            // throw, and the per-row catch skips that row too.
                            if (new File(path).exists() && !TextUtils.isEmpty(path)) {
                                // Drops repeated paths so each file shows up once.
                                if (!activity.containsPath(result, path)) {
                                    PictureSelectionModel model = new PictureSelectionModel();
                                    model.picturePath = path;
                                    // The GIF flag comes from the MIME type column, not from the
                                    // path.
                                    model.isGif = "image/gif".equals(mimeType);
                                    result.add(model);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (mCursor.moveToNext());
                }
                // The cursor is closed here on the normal path.
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                return result;
            } catch (Exception e) {
                // Any failure outside a single row returns null, which onPicturesLoaded ignores.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PictureSelectionModel> rst) {
            // Runs on the main thread; if the activity has been collected, the update is skipped.
            PictureSelectionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onPicturesLoaded(rst);
        }
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private ImageView thumbnailView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_picture);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }

        /**
         * Deselecting always works, but selecting is refused once count plus the earlier count
         * reaches the limit. For example, with a limit of 10, 3 chosen earlier and 7 picked here,
         * 10 >= 10 holds, so a toast appears and nothing changes.
         */
        private void toggleSelection(PictureSelectionModel model, int position, View view) {
            if (model.selected) {
                model.selected = false;
            } else {
                int count = countSelected();
                int preselectedCount = alreadySelectedCount;
                if (maxImageCount > 0 && count + preselectedCount >= maxImageCount) {
                    ToastUtils.showText(getString(R.string.toast_image_selection_limit).replace("#count#", String.valueOf(maxImageCount)), 0);
                    return;
                } else {
                    model.selected = true;
                }
            }
            // Redraws only this cell so its check icon follows the flag.
            pictureAdapter.notifyItemChanged(position);
        }

        public void bind(final int position) {
            final PictureSelectionModel model = pictures.get(position);
            checkIcon.setVisibility(model.selected ? View.VISIBLE : View.GONE);
            // Loads the thumbnail by a file URI built from the absolute path, center-cropped, with
            // an error image if loading fails.
            String url = "file://" + model.picturePath;
            Glide.with(PictureSelectionActivity.this)
                    .applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false)
                            .error(R.drawable.image_loading_error))
                    .load(url)
                    .apply(RequestOptions.centerCropTransform()).into(thumbnailView);

            // The listener captures this bind's model and position, and each rebind replaces it.
            itemView.setOnClickListener(v -> {
                this.toggleSelection(model, position, v);
            });
        }
    }

    private class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {

        private LayoutInflater inflater;

        public PictureAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.adapter_picture_selection, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Every cell is forced to the square size from readIntentParams, truncated to an int.
            layoutParams.width = (int) itemSize;
            layoutParams.height = (int) itemSize;
            view.setLayoutParams(layoutParams);
            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureViewHolder pictureView, int position) {
            pictureView.bind(position);
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports zero items.
            return EmptyUtils.isEmpty(pictures) ? 0 : pictures.size();
        }
    }
}
