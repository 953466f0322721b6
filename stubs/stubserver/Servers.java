/*
 * Starts the stand-ins for the outside servers that the app talks to (VkApiServer for VK,
 * ContentServer for the app's content server) on free loopback ports, fed from seed.json, and
 * points the app's settings at them.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;

public class Servers {

    /**
     * Starts both servers once per JVM (later calls only re-point the settings) and sets
     * "vk.api.url", "vk.oauth.url", "content.server.url" and com.sytatro.vkapi.Constants.URL_AUTH.
     * Call it before the app first touches VKApi or Constants, which read the settings when they
     * load. The seed and images are read from "stubserver.dir" (default stubs/stubserver).
     */
    public static synchronized void startAll() throws Exception {
        if (System.getProperty("vk.oauth.url") == null) {
            Path dir = Paths.get(System.getProperty("stubserver.dir", "stubs/stubserver"));
            VkApiServer vk = new VkApiServer(dir.resolve("images"));
            ContentServer content = new ContentServer(dir.resolve("images"), vk);
            String seed = new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8)
                    .replace("{vk}", vk.base).replace("{content}", content.base);
            JSONObject data = new JSONObject(seed);
            vk.start(data.getJSONObject("vk"));
            content.start(data.getJSONObject("content"));
        }
        com.sytatro.vkapi.Constants.URL_AUTH = System.getProperty("vk.oauth.url")
                + "/authorize?client_id=%s&display=touch&scope=%d&redirect_uri=%s&response_type=token";
    }

    /** The start command: starts the servers, prints their settings and keeps serving. */
    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("-Dvk.api.url=" + System.getProperty("vk.api.url"));
        System.out.println("-Dcontent.server.url=" + System.getProperty("content.server.url"));
        System.out.println("VK authorize: " + com.sytatro.vkapi.Constants.URL_AUTH);
    }
}
