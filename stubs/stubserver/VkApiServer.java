/*
 * Stand-in for VK: the API (POST method/<name> with form fields, answering {"response": ...} or
 * {"error": {"error_code", "error_msg"}}), the OAuth authorize page (signs in the seed's user, no
 * password, no consent), the wall photo upload server and the video player pages. Fed from the
 * "vk" part of seed.json; keeps likes, uploads, saved photos and wall posts in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkApiServer {

    /** VK's error of a call without a valid token. */
    static final int ERROR_AUTH_FAILED = 5;
    private static final int WALL_ALBUM_ID = -14;

    static class VkError extends Exception {
        final int code;

        VkError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final HttpServer server;
    final String base;
    private final Path imageDir;

    private long signInUserId;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> groups = new LinkedHashMap<>();
    /** Posts by owner id (a group's is negative), newest first. */
    private final Map<Long, List<JSONObject>> walls = new HashMap<>();
    /** Who liked a post, by "ownerId_postId". */
    private final Map<String, Set<Long>> likes = new HashMap<>();
    /** Photos and videos by "ownerId_id". */
    private final Map<String, JSONObject> photos = new HashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    /** Access tokens given out by the authorize page. */
    private final Map<String, Long> tokens = new HashMap<>();
    /** Upload URLs handed out (key -> user) and finished uploads waiting for saveWallPhoto (hash -> photo). */
    private final Map<String, Long> uploadKeys = new HashMap<>();
    private final Map<String, String[]> pendingUploads = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextPhotoId = 900001;

    VkApiServer(Path imageDir) throws IOException {
        this.server = Http.create();
        this.base = Http.baseUrl(server);
        this.imageDir = imageDir;
    }

    /**
     * Loads the "vk" part of the seed and starts serving. Sets "vk.api.url" (base + "/method/") and
     * "vk.oauth.url" (base, whose /authorize page stands in for VK's), and returns the base URL.
     */
    public String start(JSONObject seed) throws JSONException {
        signInUserId = seed.getLong("signInUserId");
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) users.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        list = seed.getJSONArray("groups");
        for (int i = 0; i < list.length(); i++) groups.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        list = seed.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) videos.put(key(list.getJSONObject(i)), list.getJSONObject(i));

        JSONObject seedWalls = seed.getJSONObject("walls");
        for (Iterator<String> it = seedWalls.keys(); it.hasNext(); ) {
            String owner = it.next();
            long ownerId = Long.parseLong(owner);
            List<JSONObject> wall = wall(ownerId);
            JSONArray posts = seedWalls.getJSONArray(owner);
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                post.put("owner_id", ownerId);
                if (!post.has("from_id")) post.put("from_id", ownerId);
                post.put("to_id", ownerId);
                if (!post.has("post_type")) post.put("post_type", "post");
                if (!post.has("likes")) post.put("likes", new JSONObject().put("count", 0));
                if (!post.has("comments")) post.put("comments", new JSONObject().put("count", 0));
                if (!post.has("reposts")) post.put("reposts", new JSONObject().put("count", 0));
                JSONArray attachments = post.optJSONArray("attachments");
                for (int a = 0; attachments != null && a < attachments.length(); a++) {
                    JSONObject attachment = attachments.getJSONObject(a);
                    if (attachment.getString("type").equals("photo")) {
                        photos.put(key(attachment.getJSONObject("photo")), attachment.getJSONObject("photo"));
                    } else if (attachment.getString("type").equals("video")) {
                        // The seed names the video ("ownerId_id"); the wall shows it without its player.
                        attachment.put("video", videoInfo(videos.get(attachment.getString("video"))));
                    }
                }
                wall.add(post);
            }
            wall.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        }

        Http.route(server, "/method/", this::method);
        Http.route(server, "/authorize", this::authorize);
        Http.route(server, "/upload/", this::upload);
        Http.route(server, "/video_ext.php", this::player);
        Http.route(server, "/images/", request -> Http.file(request, imageDir, uploads));
        Http.route(server, "/uploads/", request -> Http.file(request, imageDir, uploads));
        server.start();

        System.setProperty("vk.api.url", base + "/method/");
        System.setProperty("vk.oauth.url", base);
        return base;
    }

    /** The user's first and last name and 100px photo, for the content server's account_info. */
    JSONObject user(long id) {
        return users.get(id);
    }

    private static String key(JSONObject item) throws JSONException {
        return item.getLong("owner_id") + "_" + item.getLong("id");
    }

    private List<JSONObject> wall(long ownerId) {
        return walls.computeIfAbsent(ownerId, k -> new ArrayList<>());
    }

    // ---- OAuth ----

    /**
     * GET /authorize?client_id&scope&redirect_uri&response_type=token: signs in the seed's user and
     * redirects to redirect_uri#access_token=...&expires_in=0&user_id=... (0: the token does not
     * expire, as VK gives for the "offline" scope).
     */
    private void authorize(Http.Request request) throws IOException {
        String redirect = request.get("redirect_uri");
        if (redirect.isEmpty()) redirect = com.sytatro.vkapi.Constants.DEFAULT_REDIRECT_URL;
        // client_id and scope are never read, so any app and any scope get a token for the seed's
        // user, where VK checks the app id before it signs anyone in.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, signInUserId);
        // expires_in is 0 whatever scope was asked, while VK gives 0 only when offline is among
        // the requested scopes.
        Http.redirect(request, redirect + "#access_token=" + token + "&expires_in=0&user_id=" + signInUserId);
    }

    // ---- API methods ----

    private void method(Http.Request request) throws IOException, JSONException {
        String name = request.path().substring("/method/".length());
        JSONObject answer;
        try {
            Long user = null;
            String token = request.get("access_token");
            if (!token.isEmpty()) {
                user = tokens.get(token);
                if (user == null) throw new VkError(ERROR_AUTH_FAILED, "User authorization failed: invalid access_token.");
            }
            Object response;
            switch (name) {
                case "groups.getById": response = groupsGetById(request); break;
                case "wall.get": response = wallGet(request, user); break;
                case "users.get": response = usersGet(request, user); break;
                case "likes.add": response = like(request, signedIn(user), true); break;
                case "likes.delete": response = like(request, signedIn(user), false); break;
                case "video.get": signedIn(user); response = videoGet(request); break;
                case "photos.getWallUploadServer": response = getWallUploadServer(signedIn(user)); break;
                case "photos.saveWallPhoto": response = saveWallPhoto(request, signedIn(user)); break;
                case "wall.post": response = wallPost(request, signedIn(user)); break;
                default: throw new VkError(3, "Unknown method passed");
            }
            answer = new JSONObject().put("response", response);
        } catch (NumberFormatException e) {
            answer = error(100, "One of the parameters specified was missing or invalid: " + e.getMessage());
        } catch (VkError e) {
            answer = error(e.code, e.getMessage());
        }
        Http.json(request, answer);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static long signedIn(Long user) throws VkError {
        if (user == null) throw new VkError(ERROR_AUTH_FAILED, "User authorization failed: no access_token passed.");
        return user;
    }

    private static String[] list(String value) {
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    /** group_ids (or group_id): ids or screen names, comma separated. */
    private JSONArray groupsGetById(Http.Request request) throws VkError {
        String ids = request.get("group_ids").isEmpty() ? request.get("group_id") : request.get("group_ids");
        JSONArray result = new JSONArray();
        for (String id : list(ids)) {
            JSONObject found = null;
            for (JSONObject group : groups.values()) {
                if (String.valueOf(group.optLong("id")).equals(id.trim()) || group.optString("screen_name").equals(id.trim())) found = group;
            }
            if (found == null) throw new VkError(100, "One of the parameters specified was missing or invalid: group_ids is undefined");
            result.put(found);
        }
        if (result.length() == 0) throw new VkError(100, "One of the parameters specified was missing or invalid: group_ids is undefined");
        return result;
    }

    /** owner_id (the signed-in user when absent), offset, count (20 by default, at most 100); newest first. */
    private JSONObject wallGet(Http.Request request, Long user) throws VkError, JSONException {
        long owner = request.number("owner_id", 0);
        if (owner == 0) owner = signedIn(user);
        if (!(owner < 0 ? groups.containsKey(-owner) : users.containsKey(owner))) {
            throw new VkError(100, "One of the parameters specified was missing or invalid: owner_id is incorrect");
        }
        List<JSONObject> wall = wall(owner);
        int offset = (int) Math.max(0, request.number("offset", 0));
        int count = (int) Math.min(100, Math.max(0, request.number("count", 20)));
        JSONArray items = new JSONArray();
        for (int i = offset; i < wall.size() && i < offset + count; i++) {
            JSONObject post = new JSONObject(wall.get(i).toString());
            JSONObject postLikes = post.getJSONObject("likes");
            postLikes.put("user_likes", user != null && likers(wall.get(i)).contains(user) ? 1 : 0);
            postLikes.put("can_like", 1);
            postLikes.put("can_publish", 1);
            post.getJSONObject("comments").put("can_post", 1);
            post.getJSONObject("reposts").put("user_reposted", 0);
            items.put(post);
        }
        return new JSONObject().put("count", wall.size()).put("items", items);
    }

    private Set<Long> likers(JSONObject post) {
        return likes.computeIfAbsent(post.optLong("owner_id") + "_" + post.optLong("id"), k -> new HashSet<>());
    }

    /** user_ids (the signed-in user when absent) and fields (photo_50, photo_100, ... that the user has). */
    private JSONArray usersGet(Http.Request request, Long user) throws VkError, JSONException {
        String[] ids = list(request.get("user_ids"));
        if (ids.length == 0) ids = new String[] {String.valueOf(signedIn(user))};
        JSONArray result = new JSONArray();
        for (String id : ids) {
            JSONObject found = users.get(Long.parseLong(id.trim()));
            if (found == null) throw new VkError(113, "Invalid user id");
            JSONObject item = new JSONObject().put("id", found.getLong("id"))
                    .put("first_name", found.getString("first_name")).put("last_name", found.getString("last_name"));
            // Only photo_ fields that the seed user has come back; any other field that VK's
            // users.get offers, such as domain or online, is dropped without an error.
            for (String field : list(request.get("fields"))) {
                if (field.startsWith("photo_") && found.has(field)) item.put(field, found.get(field));
            }
            result.put(item);
        }
        return result;
    }

    /** type=post, owner_id (the signed-in user when absent), item_id: marks or unmarks the post. */
    private JSONObject like(Http.Request request, long user, boolean add) throws VkError, JSONException {
        // Only type=post is accepted here; VK's likes.add and likes.delete also take photos,
        // videos, comments and other item types.
        if (!request.get("type").equals("post")) throw new VkError(100, "One of the parameters specified was missing or invalid: type is undefined");
        long owner = request.number("owner_id", user);
        long item = request.number("item_id", 0);
        JSONObject post = null;
        for (JSONObject candidate : walls.getOrDefault(owner, new ArrayList<>())) {
            if (candidate.getLong("id") == item) post = candidate;
        }
        if (post == null) throw new VkError(100, "One of the parameters specified was missing or invalid: object not found");
        JSONObject postLikes = post.getJSONObject("likes");
        boolean changed = add ? likers(post).add(user) : likers(post).remove(user);
        if (changed) postLikes.put("count", postLikes.getInt("count") + (add ? 1 : -1));
        return new JSONObject().put("likes", postLikes.getInt("count"));
    }

    /** videos: "ownerId_id" or "ownerId_id_accessKey", comma separated; owner_id: all of that owner's. */
    private JSONObject videoGet(Http.Request request) throws JSONException {
        JSONArray items = new JSONArray();
        String[] wanted = list(request.get("videos"));
        long owner = request.number("owner_id", 0);
        // offset and count are never read, so every matching video comes back in one answer,
        // unlike VK's video.get, which pages its results.
        for (JSONObject video : videos.values()) {
            boolean match = wanted.length == 0 && owner != 0 && video.getLong("owner_id") == owner;
            for (String id : wanted) {
                String[] parts = id.trim().split("_");
                boolean keyOk = !video.has("access_key") || (parts.length > 2 && parts[2].equals(video.getString("access_key")));
                if (parts.length >= 2 && (parts[0] + "_" + parts[1]).equals(key(video)) && keyOk) match = true;
            }
            if (match) items.put(videoInfo(video).put("player", base + "/video_ext.php?oid=" + video.getLong("owner_id") + "&id=" + video.getLong("id")));
        }
        return new JSONObject().put("count", items.length()).put("items", items);
    }

    /** The video as VK shows it, without the player settings that the seed keeps for the player page. */
    private static JSONObject videoInfo(JSONObject video) throws JSONException {
        JSONObject info = new JSONObject(video.toString());
        info.remove("max_hd");
        info.remove("youtube");
        return info;
    }

    /**
     * GET /video_ext.php?oid&id: the player page that VideoItemView reads: a YouTube watch link, or
     * VK's player variables (url240.., video_host, video_uid, video_vtag, video_no_flv, video_max_hd, vkid);
     * a video without max_hd in the seed gets an older page: the template variables alone.
     */
    private void player(Http.Request request) throws IOException, JSONException {
        JSONObject video = videos.get(request.get("oid") + "_" + request.get("id"));
        if (video == null) {
            Http.notFound(request);
            return;
        }
        String youtube = video.optString("youtube");
        if (!youtube.isEmpty()) {
            Http.html(request, "<html><body><iframe src=\"https://www.youtube.com/embed/" + youtube + "\"></iframe>"
                    + "<a href=\"https://www.youtube.com/watch?v=" + youtube + "\">YouTube</a></body></html>");
            return;
        }
        int maxHd = video.optInt("max_hd");
        String uid = String.valueOf(Math.abs(video.getLong("owner_id")));
        // The vtag and the video URLs are made up from the ids and point back at this server, not
        // at VK's video hosts, so nothing is served at them.
        String vtag = Long.toHexString(video.getLong("id") * 7919 + Math.abs(video.getLong("owner_id")));
        String host = base + "/";
        int[] qualities = {240, 360, 480, 720};
        StringBuilder vars = new StringBuilder();
        for (int i = 0; video.has("max_hd") && i <= maxHd && i < qualities.length; i++) {
            if (i > 0) vars.append(",");
            String url = host + "u" + uid + "/videos/" + vtag + "." + qualities[i] + ".mp4";
            vars.append("\"url").append(qualities[i]).append("\":\"").append(url.replace("/", "\\/")).append("\"");
        }
        Http.html(request, "<html><head><title>" + video.optString("title") + "</title></head><body><script>\n"
                + "var playerVars = {" + vars + "};\n"
                + "var video_host = '" + host + "';\n"
                + "var video_uid = '" + uid + "';\n"
                + "var video_vtag = '" + vtag + "';\n"
                + "var video_no_flv = 1;\n"
                + (video.has("max_hd") ? "var video_max_hd = '" + maxHd + "';\n" : "")
                + "var flashvars = 'vkid=" + uid + "&oid=" + video.getLong("owner_id") + "&vid=" + video.getLong("id") + "';\n"
                + "</script></body></html>");
    }

    // ---- wall photo upload and posting ----

    private JSONObject getWallUploadServer(long user) throws JSONException {
        String key = UUID.randomUUID().toString().replace("-", "");
        uploadKeys.put(key, user);
        return new JSONObject().put("upload_url", base + "/upload/wall?key=" + key)
                .put("album_id", WALL_ALBUM_ID).put("user_id", user);
    }

    /**
     * POST /upload/wall?key (multipart, file parts of any name): keeps the files and answers
     * {server, photo, hash} for photos.saveWallPhoto.
     */
    private void upload(Http.Request request) throws IOException, JSONException {
        Long user = uploadKeys.get(request.get("key"));
        if (user == null) {
            Http.json(request, new JSONObject().put("error", "invalid upload key"));
            return;
        }
        JSONArray names = new JSONArray();
        for (byte[] data : request.files.values()) {
            if (data.length == 0) continue;
            String name = "w" + (uploads.size() + 1) + "." + Http.imageType(data).replace("jpeg", "jpg");
            uploads.put(name, data);
            names.put(name);
        }
        String hash = UUID.randomUUID().toString().replace("-", "");
        pendingUploads.put(hash, new String[] {String.valueOf(user), names.toString()});
        Http.json(request, new JSONObject().put("server", server.getAddress().getPort()).put("photo", names.toString()).put("hash", hash));
    }

    /** user_id, server, photo, hash (as the upload answered): saves the photos to the user's wall album. */
    private JSONArray saveWallPhoto(Http.Request request, long user) throws VkError, JSONException {
        String[] pending = pendingUploads.get(request.get("hash"));
        if (pending == null || !pending[0].equals(String.valueOf(user)) || !pending[1].equals(request.get("photo"))) {
            throw new VkError(121, "Invalid hash");
        }
        pendingUploads.remove(request.get("hash"));
        JSONArray names = new JSONArray(pending[1]);
        JSONArray result = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String url = base + "/uploads/" + names.getString(i);
            int[] size = Http.imageSize(uploads.get(names.getString(i)));
            long now = System.currentTimeMillis() / 1000;
            JSONObject photo = new JSONObject().put("id", nextPhotoId++).put("album_id", WALL_ALBUM_ID).put("owner_id", user)
                    .put("date", now).put("width", size[0]).put("height", size[1]).put("text", "")
                    .put("photo_130", url).put("photo_604", url);
            photos.put(key(photo), photo);
            result.put(new JSONObject().put("id", photo.getLong("id")).put("pid", photo.getLong("id")).put("aid", WALL_ALBUM_ID)
                    .put("owner_id", user).put("src", url).put("src_small", url).put("src_big", url).put("created", now));
        }
        return result;
    }

    private static final Pattern MEDIA = Pattern.compile("(photo|video)(-?\\d+_\\d+)");

    /**
     * owner_id (the signed-in user's own wall when absent), message, attachments ("photoO_I",
     * "videoO_I" or a link), friends_only: the post goes on top of the user's wall.
     */
    private JSONObject wallPost(Http.Request request, long user) throws VkError, JSONException {
        long owner = request.number("owner_id", user);
        // Any owner_id other than the caller's gives error 214 here, where VK also lets a user
        // post on a community's or another user's wall when that wall allows it.
        if (owner != user) throw new VkError(214, "Access to adding post denied");
        JSONArray attachments = new JSONArray();
        for (String item : list(request.get("attachments"))) {
            item = item.trim();
            Matcher m = MEDIA.matcher(item);
            if (m.matches()) {
                JSONObject media = m.group(1).equals("photo") ? photos.get(m.group(2)) : videos.get(m.group(2));
                if (media == null) throw new VkError(100, "One of the parameters specified was missing or invalid: attachments is invalid");
                attachments.put(new JSONObject().put("type", m.group(1)).put(m.group(1), m.group(1).equals("photo") ? media : videoInfo(media)));
            } else {
                attachments.put(new JSONObject().put("type", "link").put("link", new JSONObject().put("url", item).put("title", "")));
            }
        }
        String message = request.get("message");
        if (message.isEmpty() && attachments.length() == 0) {
            throw new VkError(100, "One of the parameters specified was missing or invalid: message is empty or invalid");
        }
        List<JSONObject> wall = wall(owner);
        long id = 1;
        for (JSONObject post : wall) id = Math.max(id, post.getLong("id") + 1);
        JSONObject post = new JSONObject().put("id", id).put("owner_id", owner).put("from_id", user).put("to_id", owner)
                .put("date", System.currentTimeMillis() / 1000).put("post_type", "post").put("text", message)
                .put("friends_only", request.number("friends_only", 0))
                .put("likes", new JSONObject().put("count", 0)).put("comments", new JSONObject().put("count", 0))
                .put("reposts", new JSONObject().put("count", 0));
        if (attachments.length() > 0) post.put("attachments", attachments);
        wall.add(0, post);
        return new JSONObject().put("post_id", id);
    }
}
