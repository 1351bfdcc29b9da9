/*
 * Lets the user pick pictures from on-device sources and hands the picks back through an event
 * bus. onCreate reads the launch extras (request tag, already-chosen count, limit, GIF filter) and
 * builds a one-page pager holding a four-column grid. It then starts LoadPicturesTask, which
 * matches each local-file source record to a file in the picture directory by hash on a background
 * thread and delivers the list to updateDownloadPictures. Adapter callbacks count current
 * selections against imageLimit. Confirm gathers the selected models, posts a
 * PictureSelectionEvent carrying the tag and finishes; an OK return from the download screen
 * triggers a reload.
 */
package cn.fenvinor.hdscapp.ui.common;

import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.DownloadSourceModel;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.ui.adapter.DownloadPictureListAdapter;
import cn.fenvinor.hdscapp.ui.adapter.LocalPictureListAdapter;
import cn.fenvinor.hdscapp.ui.setting.DownloadSourceFileActivity;
import cn.fenvinor.hdscapp.view.CustomViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.options.NetworkUtils;
import app.options.RateLimiter;
import app.options.SourceRepository;
import app.options.ToastUtils;

import app.util.EmptyUtils;
import app.util.FileHasher;
import app.util.FileUtils;
import app.util.StatusBarHelper;

import event.EventBusManager;

/**
 * Both callback interfaces are answered by the same limit check, checkSelectionLimit.
 */
public class PictureSourceSelectionActivity extends BaseActivity implements LocalPictureListAdapter.SelectionChecker,
        DownloadPictureListAdapter.SelectionValidator {

    /**
     * Static, so the value is shared by every instance of this screen. initData overwrites it from
     * the imageLimitCounts extra, defaulting to 10. Zero or a negative value turns the limit check
     * off.
     */
    public static int imageLimit = 10; // 0代表不限数量
    private TextView confirmButton;
    private CustomViewPager viewPager;
    private RecyclerView downloadList;
    private View emptyView;
    private List<View> pageViews;
    /**
     * Copied from the tag extra and returned unchanged in the PictureSelectionEvent, letting the
     * receiver match the result to its request.
     */
    private int tag = 0;
    /**
     * Pictures the caller already holds. checkSelectionLimit adds them to the current count, so
     * the combined total respects imageLimit.
     */
    private int initialSelectedCount = 0;
    private DownloadPictureListAdapter downloadAdapter;
    private List<PictureSelectionModel> downloadPictures;
    /**
     * Grid cell width in pixels. It is computed once in initData, before the adapter is created
     * with it.
     */
    private float itemWidth;
    private List<PictureSelectionModel> localPictures;
    private RateLimiter clickGuard; //防止快速点击
    /**
     * True when the IsFilterGifBackground extra is 1. It makes the loader skip the local source
     * list and is forwarded to the download screen as pictureType 1.
     */
    private boolean filterGifBackground = false;//背景是否过滤gif

    public PictureSourceSelectionActivity() {
    }

    private void confirmSelection() {
        // A repeat tap caught by clickGuard (interval 500) returns before anything is built, so a
        // double tap does not post the selection twice.
        if (clickGuard.isRapidRepeat(500)) {
            return;
        }
        // Selected local models come first, then selected downloaded models. The list may be
        // empty, and an empty list is still posted.
        List<PictureSelectionModel> selected = new ArrayList<>();
        for(int i = 0; i< localPictures.size(); ++i){
            PictureSelectionModel localPicture = localPictures.get(i);
            if(localPicture.selected){
                selected.add(localPicture);
                Log.d("PictureSourceSelection","confirm: +++imgPath+++"+localPicture.picturePath);
            }
        }
        for(PictureSelectionModel picture : downloadPictures){
            if(picture.selected){
                selected.add(picture);
                Log.d("PictureSourceSelection","confirm: +++imgPath+++"+picture.picturePath);
            }
        }
        // finish follows the post, so the result goes out before the screen closes with its back
        // animation.
        EventBusManager.getDefault().post(new PictureSelectionEvent(tag, selected));
        finish();
    }

    private void showSecondPage() {
        viewPager.setCurrentItem(1);
    }

    private void initData() {
        clickGuard = new RateLimiter();
        pageViews = new ArrayList<>();
        localPictures = new ArrayList<>();
        downloadPictures = new ArrayList<>();
        tag = getIntent().getIntExtra("tag", 0);
        initialSelectedCount = getIntent().getIntExtra("SelectedPictureCount", 0);
        filterGifBackground = getIntent().getIntExtra("IsFilterGifBackground", 0)==1;
        imageLimit = getIntent().getIntExtra("imageLimitCounts", 10);
        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Example with density 3 and a 1080 px screen: spacing = (int)(12 + 0.5) = 12, so
        // itemWidth = (1080 - 24 - 36) / 4 = 255 px. The two outer margins and three inner gaps of
        // a four-column row are taken off before dividing.
        int spacing = (int) (density * 4f + 0.5f);
        itemWidth = (screenWidth - spacing * 2 - spacing * 3) / 4f;
    }

    private void initViews() {
        setContentView(R.layout.activity_picture_selection);
        StatusBarHelper.setup(this);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClick);
        confirmButton = findViewById(R.id.tv_download);
        confirmButton.setOnClickListener(this::onTabClick);
        viewPager = findViewById(R.id.view_pager);
        // Inflated without a parent and kept in pageViews. The pager adapter attaches and detaches
        // this same view instance.
        View downloadPage = getLayoutInflater().inflate(R.layout.view_download_source, null);
        downloadList = downloadPage.findViewById(R.id.rv_download);
        // Four columns, orientation 1 (vertical), not reversed.
        downloadList.setLayoutManager(new GridLayoutManager(this, 4, 1, false));
        downloadAdapter = new DownloadPictureListAdapter(this, itemWidth);
        // The adapter gets the activity's own downloadPictures list. updateDownloadPictures
        // therefore changes its data in place and only needs notifyDataSetChanged.
        downloadAdapter.setPictures(downloadPictures);
        downloadAdapter.setSelectionValidator(this);
        downloadList.setAdapter(downloadAdapter);
        emptyView = downloadPage.findViewById(R.id.ll_no_content);
        // Tapping the empty placeholder opens the download screen.
        emptyView.setOnClickListener(this::onDownloadClick);
        pageViews.add(downloadPage);
        PicturePagerAdapter adapter = new PicturePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        updateTitleStyle();
    }

    // 检查选中数量是否已达上限
    private boolean checkSelectionLimit() {
        // Counts selections as they stand, not including the one being attempted, so true means
        // room for one more. With imageLimit 10 and 3 already held: 6 selected gives 9 < 10 and
        // returns true. 7 selected gives 10 >= 10, shows the limit toast with #count# replaced by
        // 10, and returns false.
        int selectedCount = 0;
        
        // 统计本地图片选中数量
        for (int i = 0; i < localPictures.size(); i++) {
            if (localPictures.get(i).selected) {
                selectedCount++;
            }
        }
        
        // 统计下载图片选中数量
        for (PictureSelectionModel picture : downloadPictures) {
            if (picture.selected) {
                selectedCount++;
            }
        }
        
        // 检查是否超过限制
        if (imageLimit > 0 && (selectedCount + initialSelectedCount) >= imageLimit) {
            String text = getString(R.string.text_replace_personalize_screen_config_picture).replace("#count#", String.valueOf(imageLimit));
            ToastUtils.showText(text, Toast.LENGTH_SHORT);
            return false;
        }
        
        return true;
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onConfirmClick(View v) {
        confirmSelection();
    }

    private void onTabClick(View v) {
        showSecondPage();
    }

    private void onDownloadClick(View v) {
        openDownloadSource();
    }

    private void openDownloadSource() {
        // Proceeds only on a mobile or Wi-Fi connection; otherwise it shows a toast and stays on
        // this screen.
        NetworkInfo networkInfo = NetworkUtils.getActiveNetwork(this);
        if (!NetworkUtils.isMobileNetwork(networkInfo) && !NetworkUtils.isWifiNetwork(networkInfo)) {
            ToastUtils.showText(getString(R.string.text_no_network_connection), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent().setClass(this, DownloadSourceFileActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("pictureType", filterGifBackground ? 1 : 0);
        // Request code 1 is the value onActivityResult checks before reloading the pictures.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.model_picture_activity_in_anim, R.anim.model_picture_activity_out_anim);
    }

    private void updateDownloadPictures(List<PictureSelectionModel> models) {
        // A null or empty result shows the placeholder and empties the previous list.
        if (EmptyUtils.isEmpty(models)) {
            downloadPictures.clear();
            downloadAdapter.notifyDataSetChanged();
            setEmptyState(true);
            return;
        }
        // The placeholder is hidden first, then the list contents are replaced wholesale, so
        // models from an earlier load do not pile up.
        setEmptyState(false);
        downloadPictures.clear();
        downloadPictures.addAll(models);
        downloadAdapter.notifyDataSetChanged();
    }

    private void setEmptyState(boolean isEmpty) {
        downloadList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void updateTitleStyle() {
        // Sets the tab label white and fake-bold. PageChangeListener reapplies this on every page
        // change.
        confirmButton.setTextColor(Color.parseColor("#ffffff"));
        confirmButton.getPaint().setFakeBoldText(true);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish() so the back animations replace the
        // default exit animation.
        overridePendingTransition(R.anim.model_picture_activity_back_in_anim, R.anim.model_picture_activity_back_out_anim);
    }

    @Override
    public boolean canSelectMore() {
        // Both callbacks share checkSelectionLimit, which also shows the limit toast when it
        // refuses.
        return checkSelectionLimit();
    }

    @Override
    public boolean canSelect() {
        return checkSelectionLimit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the request started in openDownloadSource reloads. A cancelled
        // return leaves the grid as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            LoadPicturesTask task = new LoadPicturesTask(this);
            // Uses the same skip rule as onCreate, so a reload covers the same sources.
            task.setSkipLocal(filterGifBackground);
            task.execute();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because initViews reads itemWidth and the lists it creates. The
        // task starts last because its result needs the adapter and empty view that initViews sets
        // up.
        initData();
        initViews();
        LoadPicturesTask task = new LoadPicturesTask(this);
        task.setSkipLocal(filterGifBackground);
        task.execute();
    }

    /**
     * Serves the prebuilt views in pageViews. Each view is its own page key, and isViewFromObject
     * checks that key by identity.
     */
    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(PictureSourceSelectionActivity.this.pageViews.get(position));
        }

        @Override
        public int getCount() {
            return PictureSourceSelectionActivity.this.pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default keeps page positions unchanged, so notifyDataSetChanged on this adapter
            // does not rebuild pages.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(PictureSourceSelectionActivity.this.pageViews.get(position));
            return PictureSourceSelectionActivity.this.pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            PictureSourceSelectionActivity.this.updateTitleStyle();
        }
    }

    /**
     * Loads picture models off the main thread and holds the activity only weakly, so a closed
     * screen can be collected while the task runs. Results for a collected activity are dropped.
     */
    private static class LoadPicturesTask extends AsyncTask<Void, String, List<PictureSelectionModel>> {

        private WeakReference<PictureSourceSelectionActivity> activityRef;
        /**
         * When true, only the download source list is loaded.
         */
        private boolean skipLocal = false;

        public LoadPicturesTask(PictureSourceSelectionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns the first file whose computed hash equals the given one, or null. Each call may
         * hash every file in the directory, so one load performs up to sources × files hash
         * computations.
         */
        private File findFileByMd5(String md5, File[] files) {
            for (File file : files) {
                if (md5.equals(FileHasher.computeHash(file))) {
                    return file;
                }
            }
            return null;
        }

        /**
         * type 0 reads the local source records and the local picture directory; any other value
         * reads the download ones. A blank path, or a path that is not a directory, gives an empty
         * list. Source order is kept, and records not marked as local files or with no matching
         * file are skipped.
         */
        private List<PictureSelectionModel> loadPictureModels(int type, PictureSourceSelectionActivity activity) {
            List<PictureSelectionModel> pictureModels = new ArrayList<>();
            List<DownloadSourceModel> sources;
            String pictureDirPath;
            if (type == 0) {
                SourceRepository.initLocalSource(activity);
                sources = SourceRepository.getInstance().getLocalSources();
                pictureDirPath = FileUtils.getLocalPicturePath(activity);
            } else {
                SourceRepository.initDownloadSource(activity);
                sources = SourceRepository.getInstance().getDownloadSources();
                pictureDirPath = FileUtils.getDownloadPicturePath(activity);
            }
            if (TextUtils.isEmpty(pictureDirPath)) return pictureModels;
            File rootDir = new File(pictureDirPath);
            if (!rootDir.isDirectory()) return pictureModels;
            File[] filesInDir = rootDir.listFiles();
            // An empty directory yields an empty list.
            if (filesInDir.length == 0) return pictureModels;

            for (DownloadSourceModel source : sources) {
                if (!source.isLocalFile()) continue;
                File matchedFile = findFileByMd5(source.getMd5(), filesInDir);
                if (matchedFile == null) continue;
                PictureSelectionModel item = new PictureSelectionModel();
                item.picturePath = matchedFile.getAbsolutePath();
                // A model is flagged as GIF only when the source type is exactly the lowercase
                // string gif.
                item.isGif = "gif".equals(source.getType());
                item.selected = false;
                pictureModels.add(item);
            }
            return pictureModels;
        }

        private void setSkipLocal(boolean skip) {
            skipLocal = skip;
        }

        @Override
        protected List<PictureSelectionModel> doInBackground(Void... params) {
            try {
                // The activity is needed here only as a context. If it has been collected, null is
                // returned and nothing is delivered.
                PictureSourceSelectionActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                List<PictureSelectionModel> localList = new ArrayList<>();
                if (!skipLocal) {
                    // Local matches are placed ahead of download matches.
                    localList.addAll(loadPictureModels(0, activity));
                }
                localList.addAll(loadPictureModels(1, activity));
                return localList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<PictureSelectionModel> models) {
            PictureSourceSelectionActivity activity = activityRef.get();
            if (activity != null && models != null) {
                activity.updateDownloadPictures(models);
            }
        }
    }
}
