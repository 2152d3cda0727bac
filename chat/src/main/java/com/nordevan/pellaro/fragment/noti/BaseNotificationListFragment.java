/*
 * Shared base for notification list screens. Once the view is ready, it registers the fragment
 * with EventBus, builds the title bar and a RecyclerView with a subclass-supplied empty view, and
 * then calls loadData. A long press on an item opens a popup menu. Its copy, edit and delete
 * entries are shown only when the subclass's canCopy, canEdit and canDelete allow them, and each
 * chosen entry is routed to the matching abstract copyMessage, editMessage or deleteMessage.
 * Subclasses fill the list through showMessages.
 */
package com.nordevan.pellaro.fragment.noti;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PopupMenuDialog;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.EmptyRecyclerView;
import com.ypy.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 消息通知列表基类.
 */
public abstract class BaseNotificationListFragment extends BaseFragment {

    /**
     * Holds the placeholder view: the view from createEmptyView is added here and also registered
     * with recyclerView as its empty view.
     */
    protected FrameLayout emptyViewContainer;
    /**
     * Not read in this class; GroupBulletinListFragment sets it from arguments and from
     * admin-level events, and it gates that screen's create, edit and delete actions.
     */
    protected boolean canCreate;
    protected EmptyRecyclerView recyclerView;

    /**
     * Order matters: emptyViewContainer must be found before initRecyclerView, because
     * initRecyclerView adds the empty view into it.
     */
    protected void initViews() {
        setupTitleBar();
        addContentView(R.layout.fragment_notification__list);
        emptyViewContainer = findView(R.id.layout_empty_view);
        // 初始化recyclerView.
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addDividerDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.divider_recycler));

        // The subclass supplies a fresh empty view each time the views are built.
        View emptyView = createEmptyView();
        emptyViewContainer.addView(emptyView);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Guards against registering the same instance twice; subclasses receive events through
        // their onEventMainThread methods.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views must exist before loadData, because subclasses attach their adapters to
        // recyclerView when data arrives.
        initViews();
        loadData();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // The back button closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * 显示更多操作菜单,复制,编辑,删除等.
     */
    protected void showItemMenu(View view, float rawX, float rawY, final ChatMsg chatMsg) {
        // LinkedHashMap keeps insertion order, so entries appear as copy, edit, delete. Each key
        // is the tag handed back to onItemClick, and each value is the visible label. If all three
        // checks return false, the map is empty.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (canCopy()) {
            map.put("copy", getString(R.string.bulletin_copy));
        }

        if (canEdit()) {
            map.put("edit", getString(R.string.bulletin_edit));
        }

        if (canDelete()) {
            map.put("delete", getString(R.string.bulletin_delete));
        }

        PopupMenuDialog popupMenuDialog = new PopupMenuDialog(view.getContext());
        popupMenuDialog.show(view, 0, rawX, rawY, map, new PopupMenuDialog.ItemClickListener() {
            @Override
            public boolean onItemLongClick(View rootView, View itemView, int position) {
                // Long presses on the popup's own items are reported as handled and otherwise
                // ignored.
                return true;
            }

            @Override
            public void onItemClick(View rootView, int position, String tag) {
                LogUtils.log(BaseNotificationListFragment.this.tag, "onItemClick key=" + tag);
                // Dispatch goes by the map key, not by position; any unknown tag is only logged.
                if ("copy".equals(tag)) {
                    copyMessage(chatMsg);
                } else if ("delete".equals(tag)) {
                    deleteMessage(chatMsg);
                } else if ("edit".equals(tag)) {
                    editMessage(chatMsg);
                } else {
                    LogUtils.log(BaseNotificationListFragment.this.tag, "onItemClick position=" + tag + " not support>error!");
                }
            }
        });
    }

    /**
     * 复制内容到粘贴板.
     */
    protected abstract void copyMessage(ChatMsg msg);

    /**
     * 加载一组消息列表数据.
     */
    protected abstract void showMessages(List<ChatMsg> messages);

    /**
     * 加载数据.
     */
    protected void loadData() {
    }

    /**
     * 删除一条消息.
     */
    protected abstract void deleteMessage(ChatMsg msg);

    /**
     * 设置标题栏.
     */
    protected abstract void setupTitleBar();

    /**
     * 编辑一条消息.
     */
    protected abstract void editMessage(ChatMsg chatMsg);

    /**
     * 长按后是否可以拷贝.
     */
    protected abstract boolean canCopy();

    /**
     * 长按后是否可以编辑.
     */
    protected abstract boolean canEdit();

    /**
     * 长按后是否可以删除.
     */
    protected abstract boolean canDelete();

    /**
     * 创建空占位图.
     */
    protected abstract View createEmptyView();
}
