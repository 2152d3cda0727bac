/*
 * Runs local searches over stored friends, groups and the full-text message index on a background
 * thread, then hands the results to a SearchResultListener on the UI thread. Each public search
 * method takes a new number from one shared generation counter and delivers only if that number is
 * still current. So any newer search, of any kind, or a release silences all earlier ones still
 * running. The static search methods build SearchGroup results through group(), and toMsgEntity
 * turns the index hits for one chat room into a single entry.
 */
package com.nordevan.pellaro.manager;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityGroupName;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityMsg;
import com.nordevan.pellaro.database.biz.pojo.search.SearchGroup;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.impl.GroupDao;
import com.nordevan.pellaro.database.fts.index.FtsIndexManager;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.manager.listener.SearchResultListener;
import com.nordevan.pellaro.presenter.UserListPresenter;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import bolts.Continuation;
import bolts.Task;

/**
 * Local search over the contacts (stored friends: name, memo name, pinyin), the groups (tb_group) and the chat
 * history (the full-text index). Each search runs in the background; only the latest one is delivered, on the main
 * thread.
 */
public class SearchManager {

    private static final String TAG = "SearchManager";

    /** SearchGroup types. */
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_MSG = 2;

    private static SearchManager sInstance;

    /**
     * Shared by all three search kinds, so starting searchAllChatHistory also drops the result of
     * a search still running.
     */
    private final AtomicInteger generation = new AtomicInteger();

    protected SearchManager() {
    }

    public static synchronized SearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new SearchManager();
        }
        return sInstance;
    }

    /** Drops the results of searches still running. */
    public void release() {
        // Raising the counter makes every pending continuation's saved number stale, so none of
        // them calls its listener.
        generation.incrementAndGet();
    }

    /** Contacts, groups and chat rooms with matching messages. */
    public void search(final String key, final SearchResultListener listener) {
        // The number is read again on the UI thread; if another search or release ran in between,
        // this result is thrown away.
        final int gen = generation.incrementAndGet();
        Task.call(new Callable<Object[]>() {
            @Override
            public Object[] call() {
                // The three searches run one after another on one background thread, and their
                // results are passed on in this array order: contacts, groups, chat rooms.
                return new Object[]{searchContacts(key), searchGroups(key), searchChatrooms(key)};
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object[], Void>() {
            @Override
            @SuppressWarnings("unchecked")
            public Void then(Task<Object[]> task) {
                // A failed search is only logged and the listener hears nothing; the stale and
                // null-listener checks come after it.
                if (task.isFaulted()) {
                    LogUtils.e(TAG, "search: " + task.getError());
                    return null;
                }
                if (gen != generation.get() || listener == null) {
                    return null;
                }
                Object[] r = task.getResult();
                // The contact group r[0] goes to the listener twice, first alone and then together
                // with the groups and chat rooms.
                listener.onSearchContactResult(key, (SearchGroup<SearchEntityContact>) r[0]);
                listener.onSearchAllResult(key, (SearchGroup<SearchEntityContact>) r[0],
                        (SearchGroup<SearchEntityGroupName>) r[1], (SearchGroup<SearchEntityMsg>) r[2]);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** The chat rooms with messages matching the key. */
    public void searchAllChatHistory(final String key, final SearchResultListener listener) {
        final int gen = generation.incrementAndGet();
        Task.call(new Callable<SearchGroup<SearchEntityMsg>>() {
            @Override
            public SearchGroup<SearchEntityMsg> call() {
                return searchChatrooms(key);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<SearchGroup<SearchEntityMsg>, Void>() {
            @Override
            public Void then(Task<SearchGroup<SearchEntityMsg>> task) {
                // A failure, a stale number or a missing listener all end silently.
                if (!task.isFaulted() && gen == generation.get() && listener != null) {
                    listener.onSearchMatchedChatroomList(key, task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** The messages of one chat room matching the key. */
    public void searchSingleChatHistory(final int isGroup, final String remoteCode, final String key,
                                        final SearchResultListener listener) {
        final int gen = generation.incrementAndGet();
        Task.call(new Callable<SearchGroup<SearchEntityMsg>>() {
            @Override
            public SearchGroup<SearchEntityMsg> call() {
                // isGroup is an int here and only the value 1 counts as a group room.
                List<TfsMsg> msgs = FtsIndexManager.getInstance().searchRoom(isGroup == 1, remoteCode, key);
                List<SearchEntityMsg> list = new ArrayList<SearchEntityMsg>();
                if (msgs != null && !msgs.isEmpty()) {
                    // toMsgEntity needs a non-empty list, which the check above ensures, so this
                    // list holds either no entry or exactly one.
                    list.add(toMsgEntity(remoteCode, isGroup, msgs));
                }
                // The group is named after the room's entry title, or null when nothing matched.
                return group(TYPE_MSG, list.isEmpty() ? null : list.get(0).getTitle(), list);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<SearchGroup<SearchEntityMsg>, Void>() {
            @Override
            public Void then(Task<SearchGroup<SearchEntityMsg>> task) {
                if (!task.isFaulted() && gen == generation.get() && listener != null) {
                    listener.onSearchMatchedMsgInSingleChatroomResult(key, task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    // ------------------------------------------------------------------ the searches (background)

    static <T extends com.nordevan.pellaro.database.biz.pojo.search.BaseSearchEntity> SearchGroup<T> group(int type, String name, List<T> list) {
        SearchGroup<T> group = new SearchGroup<T>();
        group.setType(type);
        group.setSearchGroupName(name);
        group.setBaseSearchEntityList(list);
        return group;
    }

    private static boolean matches(String text, String key) {
        // Matching is a case-insensitive substring test with Locale.ROOT; a null text or key never
        // matches. For example, "Anna" matches the key "NN".
        return text != null && key != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    public static SearchGroup<SearchEntityContact> searchContacts(String key) {
        List<SearchEntityContact> list = new ArrayList<SearchEntityContact>();
        // An empty or null key gives an empty contact group without reading any friends.
        if (!TextUtils.isEmpty(key)) {
            for (User user : UserListPresenter.queryFriends()) {
                boolean byName = matches(user.getUsername(), key);
                boolean byMemo = matches(user.getMemoName(), key);
                boolean byPinyin = matches(user.getPinyin(), key);
                if (!byName && !byMemo && !byPinyin) {
                    continue;
                }
                SearchEntityContact entity = new SearchEntityContact();
                entity.setCode(user.getCode());
                entity.setTitle(user.getShowName());
                entity.setUsername(user.getUsername());
                entity.setMemoname(user.getMemoName());
                entity.setEmail(user.getEmail());
                entity.setFriendship(user.getFriendship());
                entity.setIs_robot(user.getIs_robot());
                entity.setAbility(user.getAbility());
                // The content shows the key when the name or memo name matched, and the pinyin
                // when only the pinyin matched.
                entity.setContent(byMemo || byName ? key : user.getPinyin());
                list.add(entity);
            }
        }
        return group(TYPE_CONTACT, null, list);
    }

    public static SearchGroup<SearchEntityGroupName> searchGroups(String key) {
        List<SearchEntityGroupName> list = new ArrayList<SearchEntityGroupName>();
        if (!TextUtils.isEmpty(key)) {
            // A null result from the DAO is treated as no groups.
            List<Group> groups = DatabaseManager.getDao(GroupDao.class).queryAll();
            if (groups != null) {
                for (Group group : groups) {
                    if (!matches(group.getGroupName(), key)) {
                        continue;
                    }
                    SearchEntityGroupName entity = new SearchEntityGroupName();
                    entity.setCode(group.getGroupId());
                    entity.setTitle(group.getGroupName());
                    entity.setGroupName(group.getGroupName());
                    entity.setGroupType(group.getGroupType());
                    entity.setGroupGenre(group.getGroupGenre());
                    entity.setContent(key);
                    list.add(entity);
                }
            }
        }
        return group(TYPE_GROUP, null, list);
    }

    public static SearchGroup<SearchEntityMsg> searchChatrooms(String key) {
        List<SearchEntityMsg> list = new ArrayList<SearchEntityMsg>();
        if (!TextUtils.isEmpty(key)) {
            List<TfsMsg> msgs = FtsIndexManager.getInstance().search(key);
            // LinkedHashMap keeps rooms in the order the index first returned them, until the sort
            // below.
            Map<String, List<TfsMsg>> rooms = new LinkedHashMap<String, List<TfsMsg>>();
            if (msgs != null) {
                for (TfsMsg msg : msgs) {
                    // Rooms are keyed by type and code together, so a group and a single chat with
                    // the same remote code stay apart.
                    String room = msg.getIsGroup() + ":" + msg.getRemoteCode();
                    List<TfsMsg> roomMsgs = rooms.get(room);
                    if (roomMsgs == null) {
                        roomMsgs = new ArrayList<TfsMsg>();
                        rooms.put(room, roomMsgs);
                    }
                    roomMsgs.add(msg);
                }
            }
            for (List<TfsMsg> roomMsgs : rooms.values()) {
                // Each list in the map received at least one message when it was created, so
                // get(0) is always present.
                TfsMsg first = roomMsgs.get(0);
                list.add(toMsgEntity(first.getRemoteCode(), first.getIsGroup(), roomMsgs));
            }
            // Rooms are ordered newest first by their newest matching message. Long.compare with b
            // before a gives the descending order.
            Collections.sort(list, new Comparator<SearchEntityMsg>() {
                @Override
                public int compare(SearchEntityMsg a, SearchEntityMsg b) {
                    return Long.compare(b.getNewestTfsMsgTime(), a.getNewestTfsMsgTime());
                }
            });
        }
        return group(TYPE_MSG, null, list);
    }

    private static SearchEntityMsg toMsgEntity(String remoteCode, int isGroup, List<TfsMsg> msgs) {
        // Sorts the caller's list in place, newest first, so the same list set on the entity
        // starts with the latest message. The list must not be empty.
        Collections.sort(msgs, new Comparator<TfsMsg>() {
            @Override
            public int compare(TfsMsg a, TfsMsg b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        SearchEntityMsg entity = new SearchEntityMsg(remoteCode);
        entity.setTfsMsgList(msgs);
        entity.setChatroomType(isGroup);
        entity.setNewestTfsMsgTime(msgs.get(0).getTime());
        entity.setTitle(msgs.get(0).getShowName());
        // One hit shows the message text; several show their count, so three hits give the content
        // "3". subType also holds the count.
        entity.setContent(msgs.size() == 1 ? msgs.get(0).getContent() : String.valueOf(msgs.size()));
        entity.setSubType(msgs.size());
        return entity;
    }
}
