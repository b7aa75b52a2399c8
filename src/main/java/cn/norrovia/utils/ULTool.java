/*
 * Loads the bundled ul_config.json from the classpath once and offers getters that fall back to a
 * default when the object or the key is missing.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Json取值与配置读取工具
 */
public class ULTool {
    private static final String CONFIG_FILE = "/ul_config.json";
    /**
     * Parsed config cache. Every caller gets this same object, so changing it with set, as the
     * tests do, changes the config for the whole process.
     */
    private static JsonObject configJson;

    /**
     * 配置文件ul_config.json,只读取一次
     */
    public static synchronized JsonObject getConfigJson() {
        // synchronized makes the file load only once even when several threads ask for it at the
        // same time.
        if (configJson == null) {
            // A parse error is a runtime exception and passes through uncaught; only an
            // IOException is wrapped in IllegalStateException.
            try (Reader reader = new InputStreamReader(ULTool.class.getResourceAsStream(CONFIG_FILE), "UTF-8")) {
                configJson = JsonObject.readFrom(reader);
            } catch (IOException e) {
                throw new IllegalStateException("配置文件读取失败", e);
            }
        }
        return configJson;
    }

    private static JsonValue get(JsonObject json, String key) {
        // A null json is treated like a missing key, so callers can pass the result of an earlier
        // lookup without checking it.
        return json == null ? null : json.get(key);
    }

    /**
     * 字符串值,数字等其他值取其文本
     */
    public static String getString(JsonObject json, String key, String defaultValue) {
        JsonValue value = get(json, key);
        if (value == null) {
            return defaultValue;
        }
        // A value that is not a string gives its JSON text: the number 31 becomes "31" and true
        // becomes "true". A JSON null gives "null", not the default.
        return value.isString() ? value.asString() : value.toString();
    }

    public static boolean getBoolean(JsonObject json, String key, boolean defaultValue) {
        JsonValue value = get(json, key);
        // Only a missing key gives the default; a value that is present but not a boolean makes
        // asBoolean throw.
        return value == null ? defaultValue : value.asBoolean();
    }

    public static JsonObject getJsonObject(JsonObject json, String key, JsonObject defaultValue) {
        JsonValue value = get(json, key);
        return value == null ? defaultValue : value.asObject();
    }

    /**
     * 账务任务事件的数据
     */
    public static JsonObject buildAccountTaskData(String taskType, String sdkName, String userId, String price,
                                                  String state, String payId, String orderId, String cpOrderId) {
        // Each field is added without a duplicate check, and a null argument becomes a JSON null.
        return new JsonObject()
                .add("taskType", taskType)
                .add("sdkName", sdkName)
                .add("userId", userId)
                .add("price", price)
                .add("state", state)
                .add("payId", payId)
                .add("orderId", orderId)
                .add("cpOrderId", cpOrderId);
    }
}
