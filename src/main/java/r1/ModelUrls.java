package r1;

/**
 * Where the server keeps the current card model lists, the same JSON arrays as the bundled
 * simple_color_models.json and full_color_models.json.
 */
public class ModelUrls {

    public static String getSimpleColorModelsUrl() {
        return "https://update-server.example/CardModels/simple_color_models.json";
    }

    public static String getFullColorModelsUrl() {
        return "https://update-server.example/CardModels/full_color_models.json";
    }
}
