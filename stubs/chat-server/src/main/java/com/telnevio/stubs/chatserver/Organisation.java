// Stands in for the chat backend's organisation service: teams (root departments) and their department trees, each
// department's members with role (10 owner, 7 team admin, 5 department admin, 0 member) and activation, department
// group chats, visibility of departments per member, join requests and invitations. In memory, computed from the
// requests; a team is also kept as a ChatStore.Team (all its members) for the other team calls.
package com.telnevio.stubs.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.telnevio.stubs.chatserver.ChatServer.codes;
import static com.telnevio.stubs.chatserver.ChatServer.error;
import static com.telnevio.stubs.chatserver.ChatServer.intField;
import static com.telnevio.stubs.chatserver.ChatServer.map;
import static com.telnevio.stubs.chatserver.ChatServer.ok;

final class Organisation {

    static final class Dept {
        String id;
        String name;
        String parentId = "0";
        String companyId;
        String description = "";
        String avatar;
        int priority;
        int subGroup;
        String groupId = "";
        int showSubDept = 1;
        final Map<String, int[]> members = new LinkedHashMap<>(); // code -> {role, activated}
    }

    private final ChatStore store;
    private final ChatServer server;
    final Map<String, Dept> depts = new LinkedHashMap<>();
    private final Map<String, Set<String>> hidden = new HashMap<>(); // company + "#" + user -> dept ids the user may not see

    Organisation(ChatStore store, ChatServer server) {
        this.store = store;
        this.server = server;
    }

    void register(Map<String, ChatServer.Api> apis) {
        apis.put("/api/dept/team/create", this::createTeam);
        apis.put("/api/dept/create", this::createDept);
        apis.put("/api/dept/apply_join", this::applyJoin);
        apis.put("/api/dept/info", this::info);
        apis.put("/api/dept/update", this::update);
        apis.put("/api/dept/members", this::members);
        apis.put("/api/dept/admin/set", this::setDeptAdmin);
        apis.put("/api/dept/team_admin/list", this::teamAdmins);
        apis.put("/api/dept/team_admin/set", this::setTeamAdmin);
        apis.put("/api/dept/sub_group", this::subGroup);
        apis.put("/api/dept/show_sub_dept", this::showSubDept);
        apis.put("/api/dept/disband", this::disband);
        apis.put("/api/dept/member/move", this::move);
        apis.put("/api/dept/invite_user", this::inviteUser);
        apis.put("/api/dept/manageable", this::manageable);
        apis.put("/api/dept/create_auth", (c, me) -> ok(createAuth()));
        apis.put("/api/dept/viewable/list", this::viewableList);
        apis.put("/api/dept/viewable/set", this::viewableSet);
        apis.put("/api/company/list", this::companyList);
        apis.put("/api/company/members", this::companyMembers);
        apis.put("/api/dept/member/add", this::addDeptMember);
    }

    private static JsonObject createAuth() {
        JsonObject auth = new JsonObject();
        auth.addProperty("auth", 1);
        auth.addProperty("type", 0);
        auth.addProperty("href", "");
        return auth;
    }

    // ---- tree helpers

    Dept root(Dept d) {
        Dept r = d;
        while (r != null && !"0".equals(r.parentId) && depts.containsKey(r.parentId)) {
            r = depts.get(r.parentId);
        }
        return r;
    }

    private List<Dept> ancestors(Dept d) {
        List<Dept> list = new ArrayList<>();
        for (Dept p = depts.get(d.parentId); p != null; p = depts.get(p.parentId)) {
            list.add(0, p);
        }
        return list;
    }

    private List<Dept> children(Dept d) {
        List<Dept> list = new ArrayList<>();
        for (Dept c : depts.values()) {
            if (d.id.equals(c.parentId)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return list;
    }

    private List<Dept> subtree(Dept d) {
        List<Dept> list = new ArrayList<>();
        list.add(d);
        for (int i = 0; i < list.size(); i++) {
            list.addAll(children(list.get(i)));
        }
        return list;
    }

    private List<Dept> company(String companyId) {
        List<Dept> list = new ArrayList<>();
        Dept r = depts.get(companyId);
        if (r != null) {
            list.addAll(subtree(r));
        }
        return list;
    }

    private String parentIdList(Dept d) {
        List<String> ids = new ArrayList<>();
        for (Dept a : ancestors(d)) {
            ids.add(a.id);
        }
        return String.join(",", ids);
    }

    /** The member's role in the team (10 owner, 7 admin, else 0), -1 when not in it. */
    int teamRole(Dept anyDept, String code) {
        Dept r = root(anyDept);
        ChatStore.Team team = r == null ? null : store.teams.get(r.id);
        if (team == null || !team.members.contains(code)) {
            return -1;
        }
        Integer role = team.roles.get(code);
        return role == null ? 0 : role;
    }

    /** Admin of the department: role 5+ in it or an ancestor, or team owner / admin. */
    boolean isAdmin(Dept d, String code) {
        if (teamRole(d, code) >= 7) {
            return true;
        }
        for (Dept x = d; x != null; x = depts.get(x.parentId)) {
            int[] m = x.members.get(code);
            if (m != null && m[0] >= 5) {
                return true;
            }
            if ("0".equals(x.parentId)) {
                break;
            }
        }
        return false;
    }

    /** What the department's QR card carries in place of its id. */
    static String hash(Dept d) {
        return Integer.toHexString((d.id + d.name).hashCode());
    }

    /** The department whose QR card carries this hash, or null. */
    Dept byHash(String hash) {
        for (Dept d : depts.values()) {
            if (hash(d).equals(hash)) {
                return d;
            }
        }
        return null;
    }

    /** Adds a member to a department (and its team). */
    void addMember(Dept d, String code, int role, int activated) {
        d.members.put(code, new int[]{role, activated});
        Dept r = root(d);
        ChatStore.Team team = store.team(r.id);
        team.name = r.name;
        team.members.add(code);
        if (role >= 7) {
            team.roles.put(code, role);
        }
        if (!d.groupId.isEmpty() && store.groups.containsKey(d.groupId)) {
            store.groups.get(d.groupId).members.putIfAbsent(code, 0);
        }
    }

    /** Accepting a team invitation / join request: the member joins the department (the team's root when unknown). */
    void join(String deptOrCompanyId, String code) {
        Dept d = depts.get(deptOrCompanyId);
        if (d == null) {
            store.team(deptOrCompanyId).members.add(code);
            return;
        }
        int[] m = d.members.get(code);
        if (m != null) {
            m[1] = 1;
        } else {
            addMember(d, code, 0, 1);
        }
    }

    // ---- JSON

    private JsonObject user(Dept d, String code, int[] m) {
        ChatStore.Account a = store.byCode(code);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("username", a == null ? "" : a.username);
        o.addProperty("email", a == null ? null : a.email);
        o.addProperty("phone", a == null ? null : a.phone);
        o.addProperty("avatar", a == null ? null : a.avatar);
        o.addProperty("dept_id", d.id);
        o.addProperty("dept_name", d.name);
        o.addProperty("role", Math.max(m[0], teamRole(d, code)));
        o.addProperty("status", m[1]);
        o.addProperty("activated", m[1]);
        o.addProperty("isInDept", 1);
        o.addProperty("is_in_dept", 1);
        o.addProperty("depth", ancestors(d).size() + 1);
        return o;
    }

    private JsonObject deptJson(Dept d, ChatStore.Account viewer) {
        Dept r = root(d);
        int[] mine = d.members.get(viewer.code);
        int teamRole = teamRole(d, viewer.code);
        JsonObject o = new JsonObject();
        o.addProperty("dept_id", d.id);
        o.addProperty("dept_name", d.name);
        o.addProperty("parent_id", d.parentId);
        o.addProperty("parent_id_list", parentIdList(d));
        o.addProperty("depth", ancestors(d).size() + 1);
        o.addProperty("role_depth", 0);
        o.addProperty("priority", d.priority);
        int count = 0;
        for (Dept x : subtree(d)) {
            count += x.members.size();
        }
        o.addProperty("count", count);
        o.addProperty("role", Math.max(mine == null ? 0 : mine[0], Math.max(teamRole, isAdmin(d, viewer.code) ? 5 : 0)));
        o.addProperty("company_auth", teamRole >= 7 ? 1 : 0);
        o.addProperty("company_id", r.id);
        o.addProperty("company_name", r.name);
        o.addProperty("viewable", d.showSubDept);
        o.addProperty("sub_group", d.subGroup);
        o.addProperty("group_id", d.groupId);
        o.addProperty("dept_avatar", d.avatar);
        o.addProperty("description", d.description);
        o.addProperty("dept_hash", hash(d));
        o.addProperty("is_exist", mine != null ? 1 : 0);
        o.addProperty("is_belong", teamRole >= 0 ? 1 : 0);
        o.addProperty("code", viewer.code);
        o.addProperty("username", viewer.username);
        o.addProperty("activated", mine == null ? 1 : mine[1]);
        JsonArray admins = new JsonArray();
        Map<String, int[]> seats = new LinkedHashMap<>(d.members);
        if (d == r) {
            // the top department's admins are the team's, also those who sit in a sub-department
            for (Dept x : subtree(d)) {
                for (Map.Entry<String, int[]> m : x.members.entrySet()) {
                    if (teamRole(d, m.getKey()) >= 7) {
                        seats.putIfAbsent(m.getKey(), m.getValue());
                    }
                }
            }
        }
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, int[]> m : seats.entrySet()) {
            if (Math.max(m.getValue()[0], teamRole(d, m.getKey())) >= 5) {
                order.add(m.getKey());
            }
        }
        order.sort((a, b) -> Integer.compare(Math.max(seats.get(b)[0], teamRole(d, b)),
                Math.max(seats.get(a)[0], teamRole(d, a))));
        for (String code : order) {
            admins.add(user(d, code, seats.get(code)));
        }
        o.add("admin", admins);
        return o;
    }

    private Dept dept(HttpCall call, String field) {
        return depts.get(call.field(field));
    }

    // ---- handlers

    private Dept newDept(String name, String parentId, int subGroup, HttpCall call) {
        Dept d = new Dept();
        d.id = store.newId("d");
        d.name = name;
        d.parentId = parentId;
        d.subGroup = subGroup;
        for (HttpCall.Part part : call.parts.values()) {
            if (part.fileName != null) {
                d.avatar = server.storeFile(call, part.data, part.fileName);
            }
        }
        depts.put(d.id, d);
        return d;
    }

    private void openGroup(Dept d, ChatStore.Account owner) {
        ChatStore.Group g = store.newGroup();
        g.name = d.name;
        g.ownerCode = owner.code;
        g.conference = "conf-" + g.id;
        for (String code : d.members.keySet()) {
            g.members.put(code, 0);
        }
        g.members.put(owner.code, 10);
        d.groupId = g.id;
        d.subGroup = 1;
        store.enqueue(store.notice("gadd", null, g, owner.username), g.members.keySet());
    }

    private JsonObject createTeam(HttpCall call, ChatStore.Account me) {
        String name = call.field("name").trim();
        if (name.isEmpty()) {
            return error("Please enter a team name");
        }
        Dept d = newDept(name, "0", 0, call);
        d.companyId = d.id;
        d.description = call.field("description");
        ChatStore.Team team = store.team(d.id);
        team.name = name;
        team.logo = d.avatar;
        addMember(d, me.code, 10, 1);
        team.roles.put(me.code, 10);
        if (intField(call, "sub_group") == 1) {
            openGroup(d, me);
        }
        return ok("Created", deptJson(d, me));
    }

    private JsonObject createDept(HttpCall call, ChatStore.Account me) {
        Dept parent = dept(call, "parent_id");
        String name = call.field("name").trim();
        if (parent == null || !isAdmin(parent, me.code)) {
            return error(parent == null ? "Unknown department" : "Only admins can do this");
        }
        if (name.isEmpty()) {
            return error("Please enter a department name");
        }
        Dept d = newDept(name, parent.id, 0, call);
        d.companyId = root(parent).id;
        if (intField(call, "sub_group") == 1) {
            openGroup(d, me);
        }
        return ok("Created", deptJson(d, me));
    }

    private JsonObject applyJoin(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        if (d == null) {
            return error("This team does not exist");
        }
        Dept r = root(d);
        if (teamRole(r, me.code) >= 0) {
            return error("You are already in this team");
        }
        Set<String> admins = new LinkedHashSet<>();
        ChatStore.Team team = store.team(r.id);
        for (Map.Entry<String, Integer> role : team.roles.entrySet()) {
            if (role.getValue() >= 7) {
                admins.add(role.getKey());
            }
        }
        String adminCode = call.field("admin_code");
        if (!adminCode.isEmpty() && team.members.contains(adminCode)) {
            admins.add(adminCode);
        }
        for (String admin : admins) {
            ChatStore.Invite invite = new ChatStore.Invite(store.newId("r"), "join", me.code, admin);
            invite.deptId = d.id;
            invite.companyId = r.id;
            store.invites.put(invite.requestId, invite);
            JsonObject notice = store.notice("dapply", admin, null, me.username);
            notice.getAsJsonObject("body").addProperty("requestid", invite.requestId);
            store.enqueue(notice, List.of(admin));
        }
        return ok("Your request waits for the team's admins", null);
    }

    private JsonObject info(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        return d == null ? error("This department does not exist") : ok(deptJson(d, me));
    }

    private JsonObject update(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        if (d == null || !isAdmin(d, me.code)) {
            return error(d == null ? "This department does not exist" : "Only admins can do this");
        }
        if (!call.field("name").trim().isEmpty()) {
            d.name = call.field("name").trim();
            if ("0".equals(d.parentId)) {
                store.team(d.id).name = d.name;
            }
        }
        if (!call.field("description").isEmpty()) {
            d.description = call.field("description");
        }
        return ok(null);
    }

    private JsonObject members(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        if (d == null || teamRole(d, me.code) < 0) {
            return error(d == null ? "This department does not exist" : "You are not in this team");
        }
        JsonArray subs = new JsonArray();
        if (d.showSubDept == 1 || isAdmin(d, me.code)) {
            Set<String> hiddenForMe = hidden.getOrDefault(root(d).id + "#" + me.code, new LinkedHashSet<>());
            for (Dept c : children(d)) {
                if (!hiddenForMe.contains(c.id)) {
                    subs.add(deptJson(c, me));
                }
            }
        }
        JsonArray users = new JsonArray();
        for (Map.Entry<String, int[]> m : d.members.entrySet()) {
            users.add(user(d, m.getKey(), m.getValue()));
        }
        JsonObject payload = new JsonObject();
        payload.add("dept_result", subs);
        payload.add("user_result", users);
        return ok(payload);
    }

    private JsonObject setDeptAdmin(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        String code = call.field("user_code");
        if (d == null || !isAdmin(d, me.code) || !d.members.containsKey(code)) {
            return error("Only admins can do this, for a member of the department");
        }
        int[] m = d.members.get(code);
        if (m[0] < 7) {
            m[0] = intField(call, "is_admin") == 1 ? 5 : 0;
        }
        return ok(null);
    }

    private JsonObject teamAdmins(HttpCall call, ChatStore.Account me) {
        ChatStore.Team team = store.teams.get(call.field("team_id"));
        if (team == null || !team.members.contains(me.code)) {
            return error("You are not in this team");
        }
        List<String> admins = new ArrayList<>();
        for (String code : team.members) {
            Integer role = team.roles.get(code);
            if (role != null && role == 10) {
                admins.add(0, code);
            } else if (role != null && role >= 7) {
                admins.add(code);
            }
        }
        JsonArray list = new JsonArray();
        admins.forEach(list::add);
        return ok(list);
    }

    private JsonObject setTeamAdmin(HttpCall call, ChatStore.Account me) {
        ChatStore.Team team = store.teams.get(call.field("team_id"));
        String code = call.field("user_code");
        if (team == null || !Integer.valueOf(10).equals(team.roles.get(me.code)) || !team.members.contains(code)
                || code.equals(me.code)) {
            return error("Only the team's owner can do this");
        }
        if (intField(call, "is_admin") == 1) {
            team.roles.put(code, 7);
        } else {
            team.roles.remove(code);
        }
        return ok(null);
    }

    private JsonObject subGroup(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        if (d == null || !isAdmin(d, me.code)) {
            return error("Only admins can do this");
        }
        if (intField(call, "open") == 1) {
            if (d.groupId.isEmpty() || !store.groups.containsKey(d.groupId)) {
                openGroup(d, me);
            }
        } else {
            if (!d.groupId.isEmpty()) {
                ChatStore.Group g = store.groups.remove(d.groupId);
                if (g != null) {
                    store.enqueue(store.notice("grm", null, g, me.username), g.members.keySet());
                }
            }
            d.groupId = "";
            d.subGroup = 0;
        }
        return ok(map("group_id", d.groupId));
    }

    private JsonObject showSubDept(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        if (d == null || !isAdmin(d, me.code)) {
            return error("Only admins can do this");
        }
        d.showSubDept = intField(call, "show") == 1 ? 1 : 0;
        return ok(null);
    }

    private JsonObject disband(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        if (d == null) {
            return error("This department does not exist");
        }
        boolean isRoot = "0".equals(d.parentId);
        if (isRoot ? teamRole(d, me.code) != 10 : !isAdmin(d, me.code)) {
            return error(isRoot ? "Only the team's owner can disband it" : "Only admins can do this");
        }
        for (Dept x : subtree(d)) {
            depts.remove(x.id);
            if (!x.groupId.isEmpty()) {
                store.groups.remove(x.groupId);
            }
        }
        if (isRoot) {
            store.teams.remove(d.id);
        }
        return ok("Disbanded", null);
    }

    private JsonObject move(HttpCall call, ChatStore.Account me) {
        Dept from = dept(call, "from_dept_id");
        Dept to = dept(call, "to_dept_id");
        if (from == null || to == null || root(from) != root(to)) {
            return error("Unknown department");
        }
        if (!isAdmin(from, me.code) || !isAdmin(to, me.code)) {
            return error("Only admins can do this");
        }
        for (String code : codes(call.field("user_codes"))) {
            int[] m = from.members.remove(code);
            if (m != null) {
                to.members.put(code, new int[]{m[0] >= 7 ? m[0] : 0, m[1]});
            }
        }
        return ok(null);
    }

    private JsonObject inviteUser(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        if (d == null || !isAdmin(d, me.code)) {
            return error(d == null ? "This department does not exist" : "Only admins can do this");
        }
        String email = call.field("email").trim().toLowerCase(Locale.ROOT);
        String phone = call.field("phone").trim();
        ChatStore.Account a = email.isEmpty() ? null : store.byEmail(email);
        if (a == null && !phone.isEmpty()) {
            a = store.byPhone(phone);
        }
        if (a == null) {
            if (email.isEmpty() && phone.isEmpty()) {
                return error("Please enter an e-mail address or a phone number");
            }
            a = store.newAccount();
            a.email = email.isEmpty() ? null : email;
            a.phone = phone.isEmpty() ? null : phone;
            a.username = call.field("name");
        }
        if (teamRole(d, a.code) >= 0) {
            return error("Already in this team");
        }
        addMember(d, a.code, 0, 0);
        ChatStore.Invite invite = new ChatStore.Invite(store.newId("r"), "company", me.code, a.code);
        invite.deptId = d.id;
        invite.companyId = root(d).id;
        store.invites.put(invite.requestId, invite);
        JsonObject notice = store.notice("dinv", a.code, null, me.username);
        notice.getAsJsonObject("body").addProperty("requestid", invite.requestId);
        store.enqueue(notice, List.of(a.code));
        if (a.email != null) {
            store.mails.put(a.email, me.username + " invites you to the team " + root(d).name);
        }
        JsonObject user = a.user();
        user.addProperty("telephone", a.phone);
        return ok("Invited", user);
    }

    private JsonObject manageable(HttpCall call, ChatStore.Account me) {
        JsonArray list = new JsonArray();
        for (Dept d : depts.values()) {
            if (!"0".equals(d.parentId) || teamRole(d, me.code) < 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("company_id", d.id);
            o.addProperty("company_name", d.name);
            o.addProperty("dept_avatar", d.avatar);
            o.addProperty("dept_hash", hash(d));
            o.addProperty("dept_id", d.id);
            o.addProperty("dept_name", d.name);
            o.addProperty("manageable", teamRole(d, me.code) >= 7 ? 1 : 0);
            o.addProperty("parent_id", d.parentId);
            list.add(o);
        }
        return ok(list);
    }

    private JsonObject viewableList(HttpCall call, ChatStore.Account me) {
        String companyId = call.field("company_id");
        Dept r = depts.get(companyId);
        if (r == null || teamRole(r, me.code) < 0) {
            return error("You are not in this team");
        }
        Set<String> hiddenForUser = hidden.getOrDefault(companyId + "#" + call.field("user_code"), new LinkedHashSet<>());
        JsonArray list = new JsonArray();
        for (Dept d : company(companyId)) {
            JsonObject o = deptJson(d, me);
            o.addProperty("viewable", hiddenForUser.contains(d.id) ? 0 : 1);
            list.add(o);
        }
        return ok(list);
    }

    private JsonObject viewableSet(HttpCall call, ChatStore.Account me) {
        String companyId = call.field("company_id");
        Dept r = depts.get(companyId);
        if (r == null || !isAdmin(r, me.code)) {
            return error("Only admins can do this");
        }
        List<String> visible = codes(call.field("dept_ids"));
        Set<String> hide = new LinkedHashSet<>();
        for (Dept d : company(companyId)) {
            if (!visible.contains(d.id)) {
                hide.add(d.id);
            }
        }
        hidden.put(companyId + "#" + call.field("user_code"), hide);
        return ok(null);
    }

    // ---- companies (top-level teams) for the older directory screens

    private JsonObject companyJson(Dept r) {
        JsonObject c = new JsonObject();
        c.addProperty("company_id", r.id);
        c.addProperty("company_name", r.name);
        JsonArray branches = new JsonArray();
        for (Dept d : subtree(r)) {
            if (d != r) {
                branches.add(branch(d));
            }
        }
        c.add("branch_list", branches);
        return c;
    }

    private static JsonObject branch(Dept d) {
        JsonObject b = new JsonObject();
        b.addProperty("branch_id", d.id);
        b.addProperty("branch_name", d.name);
        return b;
    }

    private JsonObject companyList(HttpCall call, ChatStore.Account me) {
        JsonArray mine = new JsonArray();
        for (Dept d : depts.values()) {
            if ("0".equals(d.parentId) && teamRole(d, me.code) >= 0) {
                mine.add(companyJson(d));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("visible_branch_list", mine.deepCopy());
        payload.add("self_branch_list", mine);
        return ok(payload);
    }

    private JsonObject companyMembers(HttpCall call, ChatStore.Account me) {
        Dept r = depts.get(call.field("company_id"));
        if (r == null || teamRole(r, me.code) < 0) {
            return error("You are not a member of this company");
        }
        JsonArray branches = new JsonArray();
        JsonArray members = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (Dept d : subtree(r)) {
            if (d != r) {
                branches.add(branch(d));
            }
            for (String code : d.members.keySet()) {
                ChatStore.Account a = store.byCode(code);
                if (a == null || !seen.add(code)) {
                    continue;
                }
                JsonObject m = store.userFor(me, a);
                m.addProperty("name", a.username);
                m.addProperty("branch", d == r ? "" : d.id);
                members.add(m);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("visible_branch_list", branches);
        payload.add("member_list", members);
        return ok(payload);
    }

    private JsonObject addDeptMember(HttpCall call, ChatStore.Account me) {
        Dept d = dept(call, "dept_id");
        ChatStore.Account a = store.byCode(call.field("code"));
        if (d == null || a == null) {
            return error(d == null ? "This department does not exist" : "This user does not exist");
        }
        if (!isAdmin(d, me.code)) {
            return error("Only admins can do this");
        }
        if (!d.members.containsKey(a.code)) {
            addMember(d, a.code, 0, 1);
        }
        return ok("Added", null);
    }
}
