// Stands in for the chat backend's workbench services: the app groups of the workbench (system and team apps, the
// user's order and hidden apps), the teams' channels (topics, discussions with media, comments, likes) and the
// users' calendar events. In memory, computed from the requests.
package com.telnevio.stubs.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.telnevio.stubs.chatserver.ChatServer.codes;
import static com.telnevio.stubs.chatserver.ChatServer.envelope;
import static com.telnevio.stubs.chatserver.ChatServer.error;
import static com.telnevio.stubs.chatserver.ChatServer.intField;
import static com.telnevio.stubs.chatserver.ChatServer.map;
import static com.telnevio.stubs.chatserver.ChatServer.ok;

final class Workbench {

    private static final int PAGE = 20;
    static final int NO_VIEW = 403;
    static final int NO_OPERATE = 4031;
    static final int TOPIC_GONE = 4041;
    static final int DISCUSS_GONE = 4042;
    static final int COMMENT_GONE = 4043;

    private static final class Topic {
        String id;
        String title;
        String code;
        long createdAt;
        int setTop;
        final Map<String, Discuss> discussions = new LinkedHashMap<>();
    }

    private static final class Discuss {
        String id;
        String content;
        String code;
        long createdAt;
        int anonymous;
        int setTop;
        JsonArray media = new JsonArray();
        final Set<String> likes = new LinkedHashSet<>();
        final Map<String, Comment> comments = new LinkedHashMap<>();
    }

    private static final class Comment {
        String id;
        String content;
        String code;
        long createdAt;
        int anonymous;
        String toCommentId = "";
        final Set<String> likes = new LinkedHashSet<>();
    }

    private final ChatStore store;
    private final ChatServer server;
    private final Map<String, Map<String, Topic>> channels = new HashMap<>();          // team id -> topics
    private final Map<String, Map<String, String[]>> appPrefs = new HashMap<>();       // user -> team -> {sort, delete}
    private final Map<String, Map<Long, JsonObject>> events = new HashMap<>();         // user -> event id -> event
    private long nextEventId = 1;
    private long appsChanged = System.currentTimeMillis();

    Workbench(ChatStore store, ChatServer server) {
        this.store = store;
        this.server = server;
    }

    void register(Map<String, ChatServer.Api> apis) {
        apis.put("/api/app/webapp/list", this::webApps);
        apis.put("/api/app/webapp/save", this::saveWebApps);
        apis.put("/api/app/adv/list", this::advList);
        apis.put("/api/channel/topic/list", this::topicList);
        apis.put("/api/channel/topic/create", this::createTopic);
        apis.put("/api/channel/topic/detail", this::topicDetail);
        apis.put("/api/channel/topic/set_top", this::setTopTopic);
        apis.put("/api/channel/topic/delete", this::deleteTopic);
        apis.put("/api/channel/discuss/list", this::discussList);
        apis.put("/api/channel/discuss/detail", this::discussDetail);
        apis.put("/api/channel/discuss/create", this::createDiscuss);
        apis.put("/api/channel/discuss/like", this::likeDiscuss);
        apis.put("/api/channel/discuss/set_top", this::setTopDiscuss);
        apis.put("/api/channel/discuss/delete", this::deleteDiscuss);
        apis.put("/api/channel/comment/list", this::commentList);
        apis.put("/api/channel/comment/create", this::createComment);
        apis.put("/api/channel/comment/delete", this::deleteComment);
        apis.put("/api/channel/comment/like", this::likeComment);
        apis.put("/api/calendar/event/save", this::saveEvent);
        apis.put("/api/calendar/event/delete", this::deleteEvent);
        apis.put("/api/calendar/event/list", this::eventList);
    }

    // ---- web apps ----

    private static JsonObject app(String id, String name, String link, int appType) {
        JsonObject app = new JsonObject();
        app.addProperty("id", id);
        app.addProperty("name", name);
        app.addProperty("link", link);
        app.addProperty("icon", "");
        app.addProperty("app_type", appType);
        return app;
    }

    /** The group's apps in the user's saved order, hidden ones left out. */
    private JsonArray arranged(ChatStore.Account me, String teamId, List<JsonObject> apps) {
        String[] pref = appPrefs.getOrDefault(me.code, new HashMap<>()).get(teamId);
        List<JsonObject> ordered = new ArrayList<>(apps);
        if (pref != null) {
            List<String> sort = codes(pref[0]);
            List<String> hidden = codes(pref[1]);
            ordered.removeIf(a -> hidden.contains(a.get("id").getAsString()));
            ordered.sort((a, b) -> {
                int ia = sort.indexOf(a.get("id").getAsString());
                int ib = sort.indexOf(b.get("id").getAsString());
                return Integer.compare(ia < 0 ? Integer.MAX_VALUE : ia, ib < 0 ? Integer.MAX_VALUE : ib);
            });
        }
        JsonArray list = new JsonArray();
        ordered.forEach(list::add);
        return list;
    }

    private JsonObject block(String teamId, String name, int current, JsonArray apps) {
        JsonObject block = new JsonObject();
        block.addProperty("team_id", teamId);
        block.addProperty("team_name", name);
        block.addProperty("is_current_team", current);
        block.add("data", apps);
        return block;
    }

    private JsonObject webApps(HttpCall call, ChatStore.Account me) {
        String base = server.baseUrl(call);
        JsonArray blocks = new JsonArray();
        // the system group goes with both lists: the hub's team-only list shows and opens it too
        List<JsonObject> system = new ArrayList<>();
        system.add(app("1093", "Calendar", "", 1));
        system.add(app("1118", "Channel", "", 1));
        system.add(app("1092", "Cloud drive", "", 1));
        system.add(app("1050", "E-mail", "", 1));
        system.add(app("1200", "Scanner", "", 1));
        system.add(app("2001", "Help", base + "help", 2));
        system.add(app("2002", "Web app", base + "webapp/demo", 2));
        blocks.add(block("0", "System", 0, arranged(me, "0", system)));
        boolean first = true;
        for (ChatStore.Team team : store.teams.values()) {
            if (!team.members.contains(me.code)) {
                continue;
            }
            List<JsonObject> apps = new ArrayList<>();
            apps.add(app("1118", "Channel", "", 1));
            apps.add(app("1092", "Cloud drive", "", 1));
            blocks.add(block(team.id, team.name == null ? team.id : team.name, first ? 1 : 0, arranged(me, team.id, apps)));
            first = false;
        }
        JsonObject payload = new JsonObject();
        payload.add("mAppList", blocks);
        payload.addProperty("timestamp", appsChanged);
        return ok(payload);
    }

    private JsonObject saveWebApps(HttpCall call, ChatStore.Account me) {
        JsonArray data;
        try {
            data = JsonParser.parseString(call.field("data")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            return error("Unreadable app list");
        }
        Map<String, String[]> prefs = appPrefs.computeIfAbsent(me.code, k -> new HashMap<>());
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            String team = o.has("team_id") ? o.get("team_id").getAsString() : "0";
            prefs.put(team, new String[]{str(o, "app_id_sort"), str(o, "app_id_delete")});
        }
        appsChanged = System.currentTimeMillis();
        return ok("Saved", null);
    }

    /** The ad service's banner ads, listed under their show area "1". */
    private JsonObject advList(HttpCall call, ChatStore.Account me) {
        JsonArray ads = new JsonArray();
        store.advertisements.forEach(ads::add);
        JsonObject payload = new JsonObject();
        payload.addProperty("ad_tag", call.field("ad_tag"));
        payload.add("1", ads);
        return ok(payload);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- channels ----

    private static boolean ownSpace(String teamId) {
        return teamId == null || teamId.isEmpty() || "0".equals(teamId);
    }

    private boolean canView(String teamId, ChatStore.Account me) {
        return ownSpace(teamId) || (store.teams.containsKey(teamId) && store.teams.get(teamId).members.contains(me.code));
    }

    private boolean isAdmin(String teamId, ChatStore.Account me) {
        if (ownSpace(teamId)) {
            return false;
        }
        ChatStore.Team team = store.teams.get(teamId);
        if (team == null || !team.members.contains(me.code)) {
            return false;
        }
        Integer role = team.roles.get(me.code);
        return role != null ? role >= 7 : team.members.iterator().next().equals(me.code);
    }

    private Map<String, Topic> channel(String teamId) {
        return channels.computeIfAbsent(ownSpace(teamId) ? "0" : teamId, k -> new LinkedHashMap<>());
    }

    private static JsonObject fail(int statusCode, String msg) {
        return envelope(ChatServer.STATUS_ERROR, msg, null, statusCode);
    }

    private String name(String code) {
        ChatStore.Account a = store.byCode(code);
        return a == null || a.username == null ? code : a.username;
    }

    private String avatar(String code) {
        ChatStore.Account a = store.byCode(code);
        return a == null ? null : a.avatar;
    }

    private JsonObject topicJson(String teamId, Topic t, ChatStore.Account me) {
        boolean admin = isAdmin(teamId, me);
        boolean mine = me.code.equals(t.code);
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("code", t.code);
        o.addProperty("username", name(t.code));
        o.addProperty("created_at", t.createdAt);
        o.addProperty("is_set_top", t.setTop);
        o.addProperty("hot_count", String.valueOf(t.discussions.size()));
        o.addProperty("canDelete", mine || admin ? 1 : 0);
        o.addProperty("canSetTop", mine || admin ? 1 : 0);
        o.addProperty("isAdmin", mine || admin ? 1 : 0);
        return o;
    }

    private JsonObject discussJson(String teamId, Topic t, Discuss d, ChatStore.Account me) {
        boolean power = me.code.equals(t.code) || isAdmin(teamId, me);
        boolean mine = me.code.equals(d.code);
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("topic_id", t.id);
        o.addProperty("content", d.content);
        o.addProperty("code", d.anonymous == 1 ? "" : d.code);
        o.addProperty("username", d.anonymous == 1 ? "Anonymous" : name(d.code));
        o.addProperty("avatar", d.anonymous == 1 ? null : avatar(d.code));
        o.addProperty("created_at", d.createdAt);
        o.addProperty("comment_count", d.comments.size());
        o.addProperty("like_count", d.likes.size());
        o.addProperty("like_status", d.likes.contains(me.code) ? 1 : 0);
        o.addProperty("is_anonymous", d.anonymous);
        o.addProperty("is_set_top", d.setTop);
        o.addProperty("canDelete", mine || power ? 1 : 0);
        o.addProperty("canSetTop", power ? 1 : 0);
        o.addProperty("isAdmin", power ? 1 : 0);
        o.addProperty("auth", mine ? 1 : 0);
        o.add("media_list", d.media);
        return o;
    }

    private JsonObject commentJson(Topic t, Discuss d, Comment c, ChatStore.Account me, String teamId) {
        boolean power = me.code.equals(t.code) || isAdmin(teamId, me) || me.code.equals(c.code);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("topic_id", t.id);
        o.addProperty("discuss_id", d.id);
        o.addProperty("content", c.content);
        o.addProperty("code", c.anonymous == 1 ? "" : c.code);
        o.addProperty("username", c.anonymous == 1 ? "Anonymous" : name(c.code));
        o.addProperty("avatar", c.anonymous == 1 ? null : avatar(c.code));
        o.addProperty("created_at", c.createdAt);
        o.addProperty("like_count", c.likes.size());
        o.addProperty("like_status", c.likes.contains(me.code) ? 1 : 0);
        o.addProperty("is_anonymous", c.anonymous);
        o.addProperty("canDelete", power ? 1 : 0);
        o.addProperty("auth", me.code.equals(c.code) ? 1 : 0);
        Comment to = d.comments.get(c.toCommentId);
        o.addProperty("to_comment_id", c.toCommentId);
        o.addProperty("to_comment_code", to == null || to.anonymous == 1 ? "" : to.code);
        o.addProperty("to_comment_username", to == null ? "" : to.anonymous == 1 ? "Anonymous" : name(to.code));
        return o;
    }

    /** One page of the items from offset "sort": {list, sort (next offset), last_page, is_admin, cache_time}. */
    private static JsonObject page(List<JsonObject> items, HttpCall call, boolean admin) {
        long from;
        try {
            from = call.field("sort").isEmpty() ? 0 : Long.parseLong(call.field("sort"));
        } catch (NumberFormatException e) {
            from = 0;
        }
        JsonArray list = new JsonArray();
        int i = (int) Math.max(0, from);
        for (; i < items.size() && list.size() < PAGE; i++) {
            list.add(items.get(i));
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        payload.addProperty("sort", i);
        payload.addProperty("last_page", i >= items.size() ? 1 : 0);
        payload.addProperty("is_admin", admin ? 1 : 0);
        payload.addProperty("cache_time", System.currentTimeMillis());
        return payload;
    }

    private JsonObject topicList(HttpCall call, ChatStore.Account me) {
        String teamId = call.field("team_id");
        if (!canView(teamId, me)) {
            return fail(NO_VIEW, "You are not a member of this team");
        }
        String key = call.field("keyword").toLowerCase(Locale.ROOT);
        List<Topic> topics = new ArrayList<>(channel(teamId).values());
        topics.removeIf(t -> !key.isEmpty() && !t.title.toLowerCase(Locale.ROOT).contains(key));
        topics.sort((a, b) -> a.setTop != b.setTop ? Integer.compare(b.setTop, a.setTop) : Long.compare(b.createdAt, a.createdAt));
        List<JsonObject> items = new ArrayList<>();
        for (Topic t : topics) {
            items.add(topicJson(teamId, t, me));
        }
        return ok(page(items, call, isAdmin(teamId, me)));
    }

    private JsonObject createTopic(HttpCall call, ChatStore.Account me) {
        String teamId = call.field("team_id");
        String title = call.field("title").trim();
        if (!canView(teamId, me)) {
            return fail(NO_VIEW, "You are not a member of this team");
        }
        if (title.isEmpty()) {
            return error("Please enter a title");
        }
        for (Topic t : channel(teamId).values()) {
            if (t.title.equalsIgnoreCase(title)) {
                return error("This topic already exists");
            }
        }
        Topic t = new Topic();
        t.id = store.newId("tp");
        t.title = title;
        t.code = me.code;
        t.createdAt = System.currentTimeMillis();
        channel(teamId).put(t.id, t);
        JsonObject payload = new JsonObject();
        payload.add("data", topicJson(teamId, t, me));
        return ok(payload);
    }

    /** The topic of the call, or null (then *answer holds the error). */
    private Topic topic(HttpCall call, ChatStore.Account me, JsonObject[] answer) {
        String teamId = call.field("team_id");
        if (!canView(teamId, me)) {
            answer[0] = fail(NO_VIEW, "You are not a member of this team");
            return null;
        }
        Topic t = channel(teamId).get(call.field("topic_id"));
        if (t == null) {
            answer[0] = fail(TOPIC_GONE, "This topic has been deleted");
        }
        return t;
    }

    private Discuss discuss(HttpCall call, ChatStore.Account me, JsonObject[] answer, Topic[] topicOut) {
        Topic t = topic(call, me, answer);
        if (t == null) {
            return null;
        }
        topicOut[0] = t;
        Discuss d = t.discussions.get(call.field("discuss_id"));
        if (d == null) {
            answer[0] = fail(DISCUSS_GONE, "This discussion has been deleted");
        }
        return d;
    }

    private JsonObject topicDetail(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic t = topic(call, me, answer);
        if (t == null) {
            return answer[0];
        }
        JsonObject payload = new JsonObject();
        payload.add("data", topicJson(call.field("team_id"), t, me));
        return ok(payload);
    }

    private JsonObject setTopTopic(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic t = topic(call, me, answer);
        if (t == null) {
            return answer[0];
        }
        if (!me.code.equals(t.code) && !isAdmin(call.field("team_id"), me)) {
            return fail(NO_OPERATE, "You may not do this");
        }
        t.setTop = intField(call, "is_set_top") == 1 ? 1 : 0;
        return ok(null);
    }

    private JsonObject deleteTopic(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic t = topic(call, me, answer);
        if (t == null) {
            return answer[0];
        }
        if (!me.code.equals(t.code) && !isAdmin(call.field("team_id"), me)) {
            return fail(NO_OPERATE, "You may not do this");
        }
        channel(call.field("team_id")).remove(t.id);
        return ok("Deleted", null);
    }

    private JsonObject discussList(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic t = topic(call, me, answer);
        if (t == null) {
            return answer[0];
        }
        List<Discuss> list = new ArrayList<>(t.discussions.values());
        list.sort((a, b) -> a.setTop != b.setTop ? Integer.compare(b.setTop, a.setTop) : Long.compare(b.createdAt, a.createdAt));
        List<JsonObject> items = new ArrayList<>();
        for (Discuss d : list) {
            items.add(discussJson(call.field("team_id"), t, d, me));
        }
        JsonObject payload = page(items, call, isAdmin(call.field("team_id"), me) || me.code.equals(t.code));
        payload.addProperty("forward_url", server.baseUrl(call) + "channel/topic?id=" + t.id);
        return ok(payload);
    }

    private JsonObject discussDetail(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        JsonObject payload = new JsonObject();
        payload.add("data", discussJson(call.field("team_id"), t[0], d, me));
        return ok(payload);
    }

    private JsonObject createDiscuss(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic t = topic(call, me, answer);
        if (t == null) {
            return answer[0];
        }
        JsonArray info;
        try {
            info = call.field("media_info").isEmpty() ? new JsonArray() : JsonParser.parseString(call.field("media_info")).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            info = new JsonArray();
        }
        List<HttpCall.Part> files = call.filesNamed("file");
        if (call.field("content").trim().isEmpty() && files.isEmpty()) {
            return error("Please enter something");
        }
        Discuss d = new Discuss();
        d.id = store.newId("ds");
        d.content = call.field("content");
        d.code = me.code;
        d.createdAt = System.currentTimeMillis();
        d.anonymous = intField(call, "is_anonymous") == 1 ? 1 : 0;
        for (int i = 0; i < files.size(); i++) {
            HttpCall.Part part = files.get(i);
            JsonObject meta = i < info.size() && info.get(i).isJsonObject() ? info.get(i).getAsJsonObject() : new JsonObject();
            String url = server.storeFile(call, part.data, part.fileName);
            String ext = part.fileName.lastIndexOf('.') < 0 ? "" : part.fileName.substring(part.fileName.lastIndexOf('.') + 1);
            JsonObject m = new JsonObject();
            // uploaded media_info says video = 3, the media_list the app reads says video = 2 (image 1 in both)
            int uploadedType = meta.has("type") ? meta.get("type").getAsInt() : 1;
            m.addProperty("type", uploadedType == 3 || uploadedType == 2 ? 2 : 1);
            m.addProperty("fileType", ext);
            m.addProperty("fileUrl", url);
            m.addProperty("preUrl", url);
            m.addProperty("preWidth", meta.has("width") ? meta.get("width").getAsInt() : 0);
            m.addProperty("preHeight", meta.has("height") ? meta.get("height").getAsInt() : 0);
            m.addProperty("duration", meta.has("duration") ? meta.get("duration").getAsLong() : 0);
            m.addProperty("origin", meta.has("origin") ? meta.get("origin").getAsInt() : 0);
            m.addProperty("fileSize", part.data.length);
            d.media.add(m);
        }
        t.discussions.put(d.id, d);
        return ok(map("discuss_id", d.id));
    }

    private JsonObject likeDiscuss(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        if (intField(call, "operate") == 1) {
            d.likes.add(me.code);
        } else {
            d.likes.remove(me.code);
        }
        return ok(map("like_count", String.valueOf(d.likes.size())));
    }

    private JsonObject setTopDiscuss(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        if (!me.code.equals(t[0].code) && !isAdmin(call.field("team_id"), me)) {
            return fail(NO_OPERATE, "You may not do this");
        }
        d.setTop = intField(call, "is_set_top") == 1 ? 1 : 0;
        return ok(null);
    }

    private JsonObject deleteDiscuss(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        if (!me.code.equals(d.code) && !me.code.equals(t[0].code) && !isAdmin(call.field("team_id"), me)) {
            return fail(NO_OPERATE, "You may not do this");
        }
        t[0].discussions.remove(d.id);
        return ok("Deleted", null);
    }

    private JsonObject commentList(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        List<JsonObject> items = new ArrayList<>();
        for (Comment c : d.comments.values()) {
            items.add(commentJson(t[0], d, c, me, call.field("team_id")));
        }
        return ok(page(items, call, isAdmin(call.field("team_id"), me) || me.code.equals(t[0].code)));
    }

    private JsonObject createComment(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        if (call.field("content").trim().isEmpty()) {
            return error("Please enter a comment");
        }
        String to = call.field("to_comment_id");
        if (!to.isEmpty() && !d.comments.containsKey(to)) {
            return fail(COMMENT_GONE, "This comment has been deleted");
        }
        Comment c = new Comment();
        c.id = store.newId("cm");
        c.content = call.field("content");
        c.code = me.code;
        c.createdAt = System.currentTimeMillis();
        c.anonymous = intField(call, "is_anonymous") == 1 ? 1 : 0;
        c.toCommentId = to;
        d.comments.put(c.id, c);
        return ok(commentJson(t[0], d, c, me, call.field("team_id")));
    }

    private JsonObject deleteComment(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        Comment c = d.comments.get(call.field("comment_id"));
        if (c == null) {
            return fail(COMMENT_GONE, "This comment has been deleted");
        }
        if (!me.code.equals(c.code) && !me.code.equals(t[0].code) && !isAdmin(call.field("team_id"), me)) {
            return fail(NO_OPERATE, "You may not do this");
        }
        d.comments.remove(c.id);
        return ok("Deleted", null);
    }

    private JsonObject likeComment(HttpCall call, ChatStore.Account me) {
        JsonObject[] answer = new JsonObject[1];
        Topic[] t = new Topic[1];
        Discuss d = discuss(call, me, answer, t);
        if (d == null) {
            return answer[0];
        }
        Comment c = d.comments.get(call.field("comment_id"));
        if (c == null) {
            return fail(COMMENT_GONE, "This comment has been deleted");
        }
        if (intField(call, "operate") == 1) {
            c.likes.add(me.code);
        } else {
            c.likes.remove(me.code);
        }
        return ok(map("like_count", String.valueOf(c.likes.size())));
    }

    // ---- calendar ----

    private static long longField(HttpCall call, String name) {
        try {
            return Long.parseLong(call.field(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject saveEvent(HttpCall call, ChatStore.Account me) {
        String title = call.field("title").trim();
        long start = longField(call, "start_time");
        long end = longField(call, "end_time");
        if (title.isEmpty() || end != 0 && end < start) { // 0: an event with no end
            return error(title.isEmpty() ? "Please enter a title" : "The end is before the start");
        }
        Map<Long, JsonObject> mine = events.computeIfAbsent(me.code, k -> new LinkedHashMap<>());
        long id = longField(call, "event_id");
        if (id <= 0 || !mine.containsKey(id)) {
            id = id > 0 ? id : nextEventId++;
        }
        JsonObject e = new JsonObject();
        e.addProperty("event_identifier", id);
        e.addProperty("eventId", id);
        e.addProperty("title", title);
        e.addProperty("location", call.field("location"));
        e.addProperty("start_time", start);
        e.addProperty("startTimeSecond", start);
        e.addProperty("end_time", end);
        e.addProperty("endTimeSecond", end);
        e.addProperty("all_day", intField(call, "all_day"));
        e.addProperty("allDay", intField(call, "all_day"));
        e.addProperty("repeats", intField(call, "repeats"));
        e.addProperty("notes", call.field("notes"));
        e.addProperty("alarm_str", call.field("alarm"));
        e.addProperty("alarmStr", call.field("alarm"));
        e.addProperty("invalid_days", call.field("invalid_days"));
        e.addProperty("invalidDays", call.field("invalid_days"));
        e.addProperty("deadline", longField(call, "deadline"));
        e.addProperty("syncService", 1);
        mine.put(id, e);
        nextEventId = Math.max(nextEventId, id + 1);
        return ok(map("event_id", String.valueOf(id)));
    }

    private JsonObject deleteEvent(HttpCall call, ChatStore.Account me) {
        events.computeIfAbsent(me.code, k -> new LinkedHashMap<>()).remove(longField(call, "event_id"));
        return ok(null);
    }

    private JsonObject eventList(HttpCall call, ChatStore.Account me) {
        JsonArray list = new JsonArray();
        events.getOrDefault(me.code, new LinkedHashMap<>()).values().forEach(list::add);
        return ok(list);
    }
}
