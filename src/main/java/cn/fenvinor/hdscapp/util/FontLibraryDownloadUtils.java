/*
 * Queues downloads from a fixed font server into the app's font library folder through the shared
 * okhttpserver DownloadManager. Two methods fetch FontsSetting.json: one builds the
 * TypefaceManager when the file finishes, and the other hands every callback to the caller's
 * listener. A third fetches the font file named by a FontTypefaceModel, posts progress and errors
 * as FontDownloadEvents and loads the typeface on completion. Each call first sets the shared
 * manager's target folder and removes any task under the same key.
 */
package cn.fenvinor.hdscapp.util;

import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.hdscapp.HDApplication;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态配置字体文件下载工类
 */

public class FontLibraryDownloadUtils {
    /**
     * Tag set on every request built here, for both settings and font downloads.
     */
    private final String DOWNLOAD_TAG = "FontDown";
    private static final String TAG = "FontLibraryDownload";

    private static volatile FontLibraryDownloadUtils _instance;
    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the lock lets only one thread create it.
     */
    public static  FontLibraryDownloadUtils getInstance(){
        if (_instance == null){
            synchronized (FontLibraryDownloadUtils.class){
                if (_instance == null){
                    _instance = new FontLibraryDownloadUtils();
                }
            }
        }

        return _instance;
    }





    /**
     * 下载 FontsSetting.json
     */
    public  void downloadFontSetting(){
        String mFontLibraryFilePath = FileHelper.getFontLibraryFilePath(HDApplication.getApp());

        // With no library path nothing is queued and no listener callback ever runs.
        if(TextUtils.isEmpty(mFontLibraryFilePath)){
            return;
        }

        //加入下载队列
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.setTargetFolder(mFontLibraryFilePath);

        //获取指定下载的url地址
        String downurl = "https://service2.fonts.example/font/" + "FontsSetting.json";
        BaseRequest request = OkHttpUtils.get(downurl)
                .tag(DOWNLOAD_TAG);
        String fileName = "FontsSetting.json";
        // The file name is also the task key, so removing it first replaces any earlier
        // FontsSetting.json task instead of clashing with it.
        downloadManager.removeTask(fileName, true);

        downloadManager.addTask(fileName, //唯一的tag
                fileName,//文件名字
                request,//请求
                new DownloadListener() {//下载监听
                    @Override
                    public void onProgress(DownloadInfo downloadInfo) {
                    }

                    @Override
                    public void onFinish(DownloadInfo downloadInfo) {

                        // TypefaceManager.getInstance runs on a separate thread, not on the
                        // callback's thread; its return value is unused, so only the work done
                        // while obtaining the instance matters.
                        new Thread(){
                            public void run() {
                                super.run();

                                TypefaceManager.getInstance(HDApplication.getApp());
                            }
                        }.start();
                    }

                    @Override
                    public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                    }
                });
    }

    /**
     * 下载 FontsSetting.json
     */
    public  void downloadFontSetting(final DownloadListener mDownloadListener){
        // Queues the same way as the no-argument overload, but every callback goes to the caller's
        // listener, which is never invoked when the library path is empty.
        String mFontLibraryFilePath = FileHelper.getFontLibraryFilePath(HDApplication.getApp());

        if(TextUtils.isEmpty(mFontLibraryFilePath)){
            return;
        }

        //加入下载队列
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.setTargetFolder(mFontLibraryFilePath);

        //获取指定下载的url地址
        String downurl = "https://service2.fonts.example/font/" + "FontsSetting.json";
        BaseRequest request = OkHttpUtils.get(downurl)
                .tag(DOWNLOAD_TAG);
        String fileName = "FontsSetting.json";
        downloadManager.removeTask(fileName, true);

        downloadManager.addTask(fileName, //唯一的tag
                fileName,//文件名字
                request,//请求
                mDownloadListener);//下载监听

    }


    /**
     * 配置字体下载队列
     * @param fontTypefaceModel 字体属性对象
     */
    public void configDownloadTask(final FontTypefaceModel fontTypefaceModel) {

        // A null model, an empty font path or an empty library path each return before anything is
        // queued, so no FontDownloadEvent is posted for them.
        if (fontTypefaceModel == null ){
            return;
        }

        String urlFileName = fontTypefaceModel.getFontPath();
        if (TextUtils.isEmpty(urlFileName)){
            return;
        }

        String mFontLibraryFilePath = FileHelper.getFontLibraryFilePath(HDApplication.getApp());
        if(TextUtils.isEmpty(mFontLibraryFilePath)){
            return;
        }

        //加入下载队列
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.setTargetFolder(mFontLibraryFilePath);

        //获取指定下载的url地址
        String downurl = "https://service2.fonts.example/font/" + urlFileName;
        // The model's font path is appended unchanged to the server base and also serves as task
        // key and saved file name; for example, abc.ttf is fetched from .../font/abc.ttf and
        // stored as abc.ttf.
        BaseRequest request = OkHttpUtils.get(downurl)
                .tag(DOWNLOAD_TAG);

        //先删除历史队列
        downloadManager.removeTask(urlFileName, true);

        //清除之前出错的任务
        for(int i = downloadManager.getAllTask().size() - 1; i >= 0; --i){
            // The task list is fetched again on each pass and walked from the end, so removing an
            // errored task does not shift indexes still to be visited.
            DownloadInfo downloadInfo = (DownloadInfo) downloadManager.getAllTask().get(i);
            if (downloadInfo.getState() == 5){// ERROR 5
                downloadManager.removeTask(downloadInfo.getTaskKey(), true);
            }
        }

        //重新下载
        downloadManager.addTask(urlFileName, //唯一的tag
                urlFileName,//文件名字
                request,//请求
                new DownloadListener() {//下载监听
                    @Override
                    public void onProgress(DownloadInfo downloadInfo) {
                        // A new event is posted on every progress tick with both flags false.
                        FontDownloadEvent mFontDownloadEvent = new FontDownloadEvent();
                        mFontDownloadEvent.progress = downloadInfo.getProgress();
                        mFontDownloadEvent.success = false;
                        mFontDownloadEvent.error = false;
                        mFontDownloadEvent.model = fontTypefaceModel;

                        EventBus.getDefault().post(mFontDownloadEvent);
                    }

                    @Override
                    public void onFinish(DownloadInfo downloadInfo) {
                        // Completion posts no FontDownloadEvent; it loads the typeface named by
                        // the model.
                        TypefaceManager typefaceManager = TypefaceManager.getInstance(HDApplication.getApp());
                        typefaceManager.loadTypeface(HDApplication.getApp(), fontTypefaceModel.getFontName());
                    }

                    @Override
                    public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                        Log.d(TAG, "onError: " + errorMsg);

                        // Failed tasks stay queued until the next configDownloadTask call removes
                        // them.
                        FontDownloadEvent mFontDownloadEvent = new FontDownloadEvent();
                        mFontDownloadEvent.model = fontTypefaceModel;
                        mFontDownloadEvent.error = true;
                        mFontDownloadEvent.success = false;
                        mFontDownloadEvent.errMsg = errorMsg;

                        EventBus.getDefault().post(mFontDownloadEvent);
                    }
                });
    }

}
