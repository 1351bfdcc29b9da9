/*
 * Holds the simple-color and full-color card model lists that callers search by model id. init
 * resolves the local cache file paths and, when asked, overwrites them with the bundled asset
 * copies. It then loads each list that is still empty from its cache file, falling back to the
 * bundled asset when that file is missing, empty or unparsable. Last, it starts a background
 * refresh from the server, which replaces a list and rewrites its cache file only when the server
 * returns a non-empty JSON array. Rebuilding and reading the lists synchronize on the manager, so
 * a reader waits for a rebuild in progress.
 */
package app.card;


import android.content.Context;
import android.util.Log;

import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.FileUtils;

import http.HttpClient;
import http.HttpRequest;

import r1.ModelUrls;

public class CardModelListManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static CardModelListManager instance;

    static {
        instance = new CardModelListManager();
    }

    private final List<SimpleColorCardModel> simpleColorModels = new ArrayList<>();
    private final List<FullColorCardModel> fullColorModels = new ArrayList<>();
    private String simpleColorModelsPath;
    private String fullColorModelsPath;

    private CardModelListManager() { }

    public static CardModelListManager getInstance() {
        return instance;
    }

    /**
     * When isAssets is true, the cached file is tried first. Otherwise only the bundled asset is
     * read. Both calls from init pass true.
     */
    private void loadModels(Context context, CardType type, boolean isAssets) {
        JSONArray jsonArray = null;
        if (isAssets) {
            String filePath = type == CardType.FULL_COLOR ? fullColorModelsPath : simpleColorModelsPath;
            jsonArray = readJsonFile(filePath);
        }
        // 本地文件读取失败，从asset中读取
        if (jsonArray == null || jsonArray.length() == 0) {
            jsonArray = readAssetJson(context, type);
        }
        // If the asset read also fails, jsonArray is null. The parse method then clears the list
        // and throws on length(), which it catches, so the list ends up empty.
        if (type == CardType.FULL_COLOR) {
            parseFullColorModels(jsonArray);
        } else {
            parseSimpleColorModels(jsonArray);
        }
    }

    /**
     * Clears first and then adds in array order. If an entry fails to build, the loop stops, the
     * exception is printed, and the entries parsed before it remain.
     */
    private synchronized void parseFullColorModels(JSONArray jsonArray) {
        try {
            fullColorModels.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FullColorCardModel modelInfo = new FullColorCardModel(jsonObject);
                fullColorModels.add(modelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild as the full-color list, for simple-color models.
     */
    private synchronized void parseSimpleColorModels(JSONArray jsonArray) {
        try {
            simpleColorModels.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SimpleColorCardModel modelInfo = new SimpleColorCardModel(jsonObject);
                simpleColorModels.add(modelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, zero length, unreadable or not a JSON array. Lines
     * are joined without their breaks, which JSON tolerates because raw newlines can only appear
     * as whitespace between tokens.
     */
    private static JSONArray readJsonFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            Log.d("CardModelListManager", "parseJsonArray:: file is empty!");
            return null;
        }
        BufferedReader bufferedReader = null;
        JSONArray jsonArray = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
            jsonArray = new JSONArray(content.toString());
            return jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Each call starts a new thread with a 15 s connect timeout and 10 s read and write timeouts.
     * The two lists are fetched one after the other, each in its own try block, so a network, body
     * or JSON failure on one is swallowed and does not stop the other.
     */
    private void refreshModelsFromServer() {
        // fetch the latest model lists from the server and cache them locally
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).build();
                // full color models
                try {
                    HttpRequest request = new HttpRequest.HttpRequestBuilder()
                            .url(ModelUrls.getFullColorModelsUrl())
                            .build();
                    String body = httpClient.newCall(request).execute().body().string();
                    JSONArray jsonArray = new JSONArray(body);
                    // An empty array leaves the current list and cache file untouched, so a blank
                    // server reply cannot wipe the models. The list is rebuilt before the cache is
                    // written.
                    if (jsonArray.length() > 0) {
                        parseFullColorModels(jsonArray);
                        FileUtils.writeFile(body, fullColorModelsPath);
                    }

                } catch (Exception e) {
                }

                // simple color models
                try {
                    HttpRequest request = new HttpRequest.HttpRequestBuilder()
                            .url(ModelUrls.getSimpleColorModelsUrl())
                            .build();
                    String body = httpClient.newCall(request).execute().body().string();
                    JSONArray jsonArray = new JSONArray(body);
                    if (jsonArray.length() > 0) {
                        parseSimpleColorModels(jsonArray);
                        FileUtils.writeFile(body, simpleColorModelsPath);
                    }

                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * SIMPLE_COLOR reads the simple-color asset, and any other type reads the full-color asset.
     * Returns null when the asset cannot be opened or parsed.
     */
    private static JSONArray readAssetJson(Context context, CardType type) {
        BufferedReader bufferedReader = null;
        JSONArray jsonArray = null;
        String fileName = type == CardType.SIMPLE_COLOR ? "simple_color_models.json" : "full_color_models.json";

        try {
            InputStream inputStream = context.getAssets().open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
            jsonArray = new JSONArray(content.toString());
            return jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    /**
     * Linear search under the manager lock. Returns null for an unknown id, or for a type other
     * than the two model types.
     */
    public synchronized CardModel findModel(CardType type, int modelId) {
        if (type == CardType.SIMPLE_COLOR) {
            for (CardModel model : simpleColorModels) {
                if (model.getId() == modelId) {
                    return model;
                }
            }
        } else if (type == CardType.FULL_COLOR) {
            for (CardModel model : fullColorModels) {
                if (model.getId() == modelId) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * A null context does nothing. Paths are resolved once and kept across calls. A list that is
     * already filled is not reloaded, so repeated calls keep models fetched from the server, but
     * every call starts another server refresh. saveToTemp replaces both cache files with the
     * bundled assets before loading.
     */
    public void init(Context context, boolean saveToTemp) {
        if (context == null) {
            return;
        }
        if (simpleColorModelsPath == null) {
            simpleColorModelsPath = FileUtils.getModelFilePath(context, CardType.SIMPLE_COLOR);
        }
        if (fullColorModelsPath == null) {
            fullColorModelsPath = FileUtils.getModelFilePath(context, CardType.FULL_COLOR);
        }
        if (saveToTemp) {
            Log.d("CardModelListManager", "init: upgrade card model json.");
            FileUtils.copyAsset(context, "simple_color_models.json", simpleColorModelsPath);
            FileUtils.copyAsset(context, "full_color_models.json", fullColorModelsPath);
        }
        if (simpleColorModels.isEmpty()) {
            loadModels(context, CardType.SIMPLE_COLOR, true);
        }
        if (fullColorModels.isEmpty()) {
            loadModels(context, CardType.FULL_COLOR, true);
        }

        Log.d("CardModelListManager", "init:: card model list is loaded.");

        refreshModelsFromServer();
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock while a refresh rebuilds the
     * list.
     */
    public synchronized List<FullColorCardModel> getFullColorModels() {
        return new ArrayList<>(fullColorModels);
    }
}
