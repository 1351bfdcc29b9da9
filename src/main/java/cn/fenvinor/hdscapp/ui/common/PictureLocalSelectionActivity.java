/*
 * Opens the system document picker for one or more images and passes the choice on without a
 * layout of its own. onCreate reads the tag and the limit and launches the picker only on first
 * creation. onActivityResult turns each returned URI into a file path with a GIF flag, then posts
 * the list as a PictureSelectionEvent carrying the tag, unless the limit is exceeded. The activity
 * finishes in every outcome and slides out to the bottom.
 */
package cn.fenvinor.hdscapp.ui.common;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;

import event.EventBusManager;

import animation.text.BitmapUtils;

import app.options.ToastUtils;
import app.options.UriPathUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureLocalSelectionActivity extends BaseActivity {

    private int selectionTag;
    /**
     * Static, so it is shared with other instances, and readIntentParams overwrites it on each
     * creation. A value of 0 or less turns the limit check off.
     */
    public static int maxImageCount = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentParams();
        // Skipping the launch on recreation keeps a second picker from opening over the first.
        if (savedInstanceState == null) {
            openDocumentPicker();
        }
    }


    private void openDocumentPicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            // If no picker is available, the exception is logged and the activity finishes
            // without posting, as on cancel.
            startActivityForResult(intent, 200);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    private void readIntentParams() {
        selectionTag = getIntent().getIntExtra("tag", 0);
        maxImageCount = getIntent().getIntExtra("imageLimitCounts", 10);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.page_none, R.anim.page_out_to_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns null data, so nothing is posted and the activity just
        // finishes. resultCode is not checked.
        if (requestCode == 200 && data != null) {
            List<PictureSelectionModel> selectionList = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // A single pick comes back through getData with no ClipData, and a multiple pick comes
            // back as ClipData items; both paths build the same model.
            if (clipData == null) {
                Uri uri = data.getData();
                String path = UriPathUtils.getPath(this, uri);
                PictureSelectionModel model = new PictureSelectionModel();
                model.picturePath = path;
                model.isGif = BitmapUtils.isGifFile(path);
                selectionList.add(model);
            } else {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    String path = UriPathUtils.getPath(this, uri);
                    PictureSelectionModel model = new PictureSelectionModel();
                    model.picturePath = path;
                    model.isGif = BitmapUtils.isGifFile(path);
                    selectionList.add(model);
                }
            }
            // For example, with a limit of 10, picking 11 images shows the toast with 10 filled in
            // and finishes without posting. Exactly 10 passes.
            if (maxImageCount > 0 && selectionList.size() > maxImageCount) {
                ToastUtils.showText(getString(R.string.toast_image_selection_limit).replace("#count#", String.valueOf(maxImageCount)), 0);
                finish();
                return;
            }
            EventBusManager.getDefault().post(new PictureSelectionEvent(selectionTag, selectionList));
        }
        finish();
    }
}
