/*
 * Stand-in for the app's own content server: the initial info, the posts of a category and the
 * signed-in user's own posts, votes, comments, new content (text, category, photos) and the
 * sign-in confirm page, which gives an app_access_token to whoever VK signed in. Answers
 * {"error": null, "data": ...} or {"error": {"code", "message", "field_name", "field_value"}}.
 * Fed from the "content" part of seed.json; keeps votes, comments, posts and photos in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sytatro.VKGroupContent.Constants;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

    static final int ERROR_NOT_SIGNED_IN = 1;
    static final int ERROR_FIELD = 2;
    static final int ERROR_NOT_FOUND = 3;
    static final int ERROR_ALREADY_VOTED = 4;

    static class ApiError extends Exception {
        final int code;
        final String fieldName;
        final String fieldValue;

        ApiError(int code, String message, String fieldName, String fieldValue) {
            super(message);
            this.code = code;
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }
    }

    final HttpServer server;
    final String base;
    private final Path imageDir;
    private final VkApiServer vk;

    private JSONObject initialInfo;
    private final Set<Long> categoryIds = new HashSet<>();
    /** Posts, newest first. */
    private final List<JSONObject> posts = new ArrayList<>();
    /** Who voted for a post, by post id. */
    private final Map<String, Set<Long>> votes = new HashMap<>();
    /** Comments of every content, newest first. */
    private final List<JSONObject> comments = new ArrayList<>();
    /** App access tokens given out by the confirm page. */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextPostId = 1;
    private long nextCommentId = 1;

    ContentServer(Path imageDir, VkApiServer vk) throws IOException {
        this.server = Http.create();
        this.base = Http.baseUrl(server);
        this.imageDir = imageDir;
        this.vk = vk;
    }

    /** Loads the "content" part of the seed, starts serving, sets "content.server.url" and returns the base URL. */
    public String start(JSONObject seed) throws JSONException {
        initialInfo = seed.getJSONObject("initialInfo");
        JSONArray list = initialInfo.getJSONObject(seed.getString("contentId")).getJSONObject("categories").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) categoryIds.add(list.getJSONObject(i).getLong("id"));
        list = seed.getJSONArray("posts");
        for (int i = 0; i < list.length(); i++) {
            posts.add(list.getJSONObject(i));
            nextPostId = Math.max(nextPostId, Long.parseLong(list.getJSONObject(i).getString("id")) + 1);
        }
        posts.sort((a, b) -> Long.compare(b.optLong("created"), a.optLong("created")));
        list = seed.getJSONArray("comments");
        for (int i = 0; i < list.length(); i++) {
            list.getJSONObject(i).put("id", String.valueOf(nextCommentId++));
            comments.add(list.getJSONObject(i));
        }
        comments.sort((a, b) -> Long.compare(b.optLong("created"), a.optLong("created")));

        Http.route(server, "/initialinfo", request -> Http.json(request, answer(initialInfo)));
        Http.route(server, "/content/list", request -> api(request, () -> postList(request, false)));
        Http.route(server, "/content/my", request -> api(request, () -> postList(request, true)));
        Http.route(server, "/content/vote", request -> api(request, () -> vote(request)));
        Http.route(server, "/content/add", request -> api(request, () -> addContent(request)));
        Http.route(server, "/comments/list", request -> api(request, () -> commentList(request)));
        Http.route(server, "/comments/add", request -> api(request, () -> addComment(request)));
        Http.route(server, "/auth/confirm", this::confirm);
        Http.route(server, "/images/", request -> Http.file(request, imageDir, uploads));
        Http.route(server, "/uploads/", request -> Http.file(request, imageDir, uploads));
        server.start();

        System.setProperty("content.server.url", base);
        return base;
    }

    private interface Call {
        Object run() throws Exception;
    }

    private static JSONObject answer(Object data) throws JSONException {
        return new JSONObject().put("error", JSONObject.NULL).put("data", data);
    }

    private static void api(Http.Request request, Call call) throws Exception {
        JSONObject answer;
        try {
            answer = answer(call.run());
        } catch (ApiError e) {
            JSONObject error = new JSONObject().put("code", e.code).put("message", e.getMessage());
            if (e.fieldName != null) error.put("field_name", e.fieldName).put("field_value", e.fieldValue);
            answer = new JSONObject().put("error", error);
        }
        Http.json(request, answer);
    }

    private long signedIn(Http.Request request) throws ApiError {
        Long user = tokens.get(request.get("access_token"));
        if (user == null) throw new ApiError(ERROR_NOT_SIGNED_IN, "Sign in required", null, null);
        return user;
    }

    private static long number(Http.Request request, String name) throws ApiError {
        try {
            return request.number(name, 0);
        } catch (NumberFormatException e) {
            throw new ApiError(ERROR_FIELD, "Wrong value", name, request.get(name));
        }
    }

    /** firstname, lastname, nickname, avatar_url of a VK user. */
    private JSONObject accountInfo(long userId) throws JSONException {
        JSONObject user = vk.user(userId);
        if (user == null) return new JSONObject().put("firstname", "").put("lastname", "").put("nickname", "id" + userId).put("avatar_url", "");
        return new JSONObject().put("firstname", user.optString("first_name")).put("lastname", user.optString("last_name"))
                .put("nickname", user.optString("screen_name", "id" + userId)).put("avatar_url", user.optString("photo_100"));
    }

    private int commentCount(String contentId) {
        int count = 0;
        for (JSONObject comment : comments) {
            if (comment.optString("content_id").equals(contentId)) count++;
        }
        return count;
    }

    private JSONObject post(String id) {
        for (JSONObject post : posts) {
            if (post.optString("id").equals(id)) return post;
        }
        return null;
    }

    /**
     * category_id (0: all), offset; a page of Constants.DEFAULT_PAGE_LIMIT posts, newest first:
     * the published ones, or (mine) all of the signed-in user's own whatever their status.
     */
    private JSONArray postList(Http.Request request, boolean mine) throws ApiError, JSONException {
        long user = mine ? signedIn(request) : 0;
        long category = number(request, "category_id");
        long offset = Math.max(0, number(request, "offset"));
        JSONArray page = new JSONArray();
        int index = 0;
        for (JSONObject post : posts) {
            if (category != 0 && post.getLong("category_id") != category) continue;
            if (mine ? post.getLong("account_id") != user : !post.getString("status").equals("published")) continue;
            if (index++ < offset) continue;
            if (page.length() == Constants.DEFAULT_PAGE_LIMIT) break;
            JSONObject item = new JSONObject(post.toString());
            item.put("comments_count", commentCount(post.getString("id")));
            item.put("account_info", accountInfo(post.getLong("account_id")));
            page.put(item);
        }
        return page;
    }

    /** content_id: one vote of the signed-in user for a published post; answers {content_id, votes_count, new_rating}. */
    private JSONObject vote(Http.Request request) throws ApiError, JSONException {
        long user = signedIn(request);
        JSONObject post = post(request.get("content_id"));
        if (post == null || !post.getString("status").equals("published")) {
            throw new ApiError(ERROR_NOT_FOUND, "No such content", "content_id", request.get("content_id"));
        }
        if (!votes.computeIfAbsent(post.getString("id"), k -> new HashSet<>()).add(user)) {
            throw new ApiError(ERROR_ALREADY_VOTED, "Already voted", null, null);
        }
        post.put("votes_count", post.getInt("votes_count") + 1);
        return new JSONObject().put("content_id", post.getString("id")).put("votes_count", post.getInt("votes_count"))
                .put("new_rating", (double) post.getInt("votes_count"));
    }

    /**
     * POST category_id, text and file parts (photos): the new post waits for moderation among the
     * user's own posts; answers {post_id}.
     */
    private JSONObject addContent(Http.Request request) throws ApiError, JSONException {
        long user = signedIn(request);
        long category = number(request, "category_id");
        if (!categoryIds.contains(category)) throw new ApiError(ERROR_FIELD, "Choose a category", "category_id", request.get("category_id"));
        JSONArray attachments = new JSONArray();
        for (byte[] data : request.files.values()) {
            if (data.length == 0) continue;
            String name = "c" + (uploads.size() + 1) + "." + Http.imageType(data).replace("jpeg", "jpg");
            uploads.put(name, data);
            int[] size = Http.imageSize(data);
            String url = base + "/uploads/" + name;
            attachments.put(new JSONObject().put("type", "photo").put("photo", new JSONObject().put("id", uploads.size())
                    .put("width", size[0]).put("height", size[1]).put("photo_130", url).put("photo_604", url)));
        }
        String text = request.get("text");
        if (text.isEmpty() && attachments.length() == 0) throw new ApiError(ERROR_FIELD, "Add a text or a photo", "text", "");
        long now = System.currentTimeMillis() / 1000;
        String id = String.valueOf(nextPostId++);
        posts.add(0, new JSONObject().put("id", id).put("category_id", category).put("account_id", String.valueOf(user))
                .put("text", text).put("created", now).put("modified", now).put("status", "waiting")
                .put("votes_count", 0).put("attachments", attachments));
        return new JSONObject().put("post_id", id);
    }

    /** content_id, content_type, offset, limit: comments newest first, each {id, account_id, full_name, avatar_url, comment, created}. */
    private JSONArray commentList(Http.Request request) throws ApiError, JSONException {
        String contentId = request.get("content_id");
        if (contentId.isEmpty()) throw new ApiError(ERROR_FIELD, "No content", "content_id", "");
        long offset = Math.max(0, number(request, "offset"));
        long limit = number(request, "limit");
        if (limit <= 0) limit = Constants.DEFAULT_PAGE_LIMIT;
        JSONArray page = new JSONArray();
        int index = 0;
        for (JSONObject comment : comments) {
            if (!comment.optString("content_id").equals(contentId) || index++ < offset) continue;
            if (page.length() == limit) break;
            JSONObject author = accountInfo(comment.getLong("account_id"));
            String fullName = author.getString("firstname").isEmpty() ? author.getString("nickname")
                    : author.getString("firstname") + " " + author.getString("lastname");
            page.put(new JSONObject().put("id", comment.getString("id")).put("account_id", comment.getString("account_id"))
                    .put("full_name", fullName).put("avatar_url", author.getString("avatar_url"))
                    .put("comment", comment.getString("comment")).put("created", comment.getLong("created")));
        }
        return page;
    }

    /** content_id, content_type, lang, comment: adds the signed-in user's comment; answers {comment_id}. */
    private JSONObject addComment(Http.Request request) throws ApiError, JSONException {
        long user = signedIn(request);
        if (request.get("content_id").isEmpty()) throw new ApiError(ERROR_FIELD, "No content", "content_id", "");
        if (request.get("comment").isEmpty()) throw new ApiError(ERROR_FIELD, "Write a comment", "comment", "");
        String id = String.valueOf(nextCommentId++);
        comments.add(0, new JSONObject().put("id", id).put("content_id", request.get("content_id"))
                .put("content_type", request.get("content_type")).put("lang", request.get("lang"))
                .put("account_id", String.valueOf(user)).put("comment", request.get("comment"))
                .put("created", System.currentTimeMillis() / 1000));
        return new JSONObject().put("comment_id", id);
    }

    /**
     * GET /auth/confirm?multi_id&access_token&user_id&expires_in&redirect_uri: redirects to
     * redirect_uri#access_token=...&user_id=...&expires_in=...&app_access_token=... (or #error=...
     * when the VK token or user id is missing).
     */
    private void confirm(Http.Request request) throws IOException {
        String redirect = request.get("redirect_uri");
        String userId = request.get("user_id");
        if (request.get("access_token").isEmpty() || !userId.matches("\\d+")) {
            Http.redirect(request, redirect + "#error=invalid_request");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, Long.parseLong(userId));
        Http.redirect(request, redirect + "#access_token=" + request.get("access_token") + "&user_id=" + userId
                + "&expires_in=" + request.get("expires_in") + "&app_access_token=" + token);
    }
}
