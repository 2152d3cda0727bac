/*
 * Renders a chat from a list of ChatMsg with one code-built RowHolder per row and sends taps to
 * listeners the screen sets. getView shows tip-like messages as centered text only. Every other
 * message gets a letter avatar, a sender name in group chats, a bubble that bindContent fills by
 * subtype, and a send mark on the user's own messages. State shared across rows includes select
 * mode with its selected ids, one MediaPlayer for voice, and a scroll-busy flag that holds back
 * image loads. Missing files are downloaded and decrypted into the cache by DownloadManager before
 * the waiting action runs again, and release stops audio and drops the ListView.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.GalleryUrlActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.chat.BurnDetailActivity;
import com.nordevan.pellaro.activity.chat.BurnReadListActivity;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.filedownloader.DownLoadStatus;
import com.nordevan.pellaro.filedownloader.DownloadManager;
import com.nordevan.pellaro.filedownloader.ProgressData;
import com.nordevan.pellaro.filedownloader.ProgressListener;
import com.nordevan.pellaro.font.size.FontSizeUtil;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.utils.FileOpenUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * 聊天页面的消息列表：文字（链接可点）、图片、语音（点击播放）、小视频、文件和提示消息；
 * 自己发送的消息显示发送状态（失败可重发，发送中可取消）；支持多选模式.
 */
public class MessageListAdapter extends BaseAdapter {

    private static final String TAG = "MessageListAdapter";
    /**
     * 多选模式最多选择的消息数.
     */
    private static final int MAX_SELECT_COUNT = 100;
    /**
     * A time header is shown when two messages are this far apart.
     */
    private static final long TIME_HEADER_GAP = 5 * 60 * 1000L;

    private Context context;
    private final boolean isGroup;
    /**
     * Used by notifyItem to redraw a single visible row; release sets it to null, after which
     * notifyItem falls back to a full refresh.
     */
    private ListView listView;
    /**
     * The caller's list is used directly, so the caller edits it and then refreshes. A null list
     * is replaced by a new empty one, so getCount never fails.
     */
    private final List<ChatMsg> msgList;
    private boolean selectMode = false;
    private boolean userDeleted = false;
    private boolean canSendMsg = true;
    /**
     * While true, image rows skip loading and downloading; onScrollIdle clears the flag and
     * refreshes so the skipped images load.
     */
    private boolean scrollBusy = false;
    /**
     * Holds message ids rather than positions, so a selection survives insertions above it.
     * getSelectedMsgs returns the messages in list order, not in the order they were picked.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();
    /**
     * One player serves the whole adapter, so starting any voice message stops the current one;
     * playingMsg is the message it is playing.
     */
    private MediaPlayer mediaPlayer;
    private ChatMsg playingMsg;

    private OnMsgItemClickListener onMsgItemClickListener;
    private OnMsgItemLongClickListener onMsgItemLongClickListener;
    private OnMsgResendListener onMsgResendListener;
    private OnMsgUrlClickListener onMsgUrlClickListener;
    private OnMsgDoubleClickListener onMsgDoubleClickListener;
    private OnMsgSelectListener onMsgSelectListener;
    private OnMsgAvatarClickListener onMsgAvatarClickListener;
    private OnMsgMenuListener onMsgMenuListener;

    /**
     * 点击列表空白处.
     */
    public interface OnMsgItemClickListener {
        void onItemClick();
    }

    /**
     * 点击（长按）消息内容，弹出操作菜单.
     */
    public interface OnMsgItemLongClickListener {
        void onMsgClick(View view, ChatMsg chatMsg);
    }

    public interface OnMsgResendListener {
        void onMsgResend(ChatMsg chatMsg);
    }

    public interface OnMsgUrlClickListener {
        void onUrlClick(String subType, String url);
    }

    public interface OnMsgDoubleClickListener {
        void onMsgDoubleClick(View view, ChatMsg chatMsg, float transXRate);
    }

    public interface OnMsgSelectListener {
        /**
         * 选择超过上限.
         */
        void onSelectItemError();
    }

    public interface OnMsgAvatarClickListener {
        default void onAvatarClick(View view, int position) {
        }

        default void onAvatarLongClick(View view, int position) {
        }
    }

    public interface OnMsgMenuListener {
        /**
         * 取消正在发送的消息.
         */
        void onMsgCancel(ChatMsg chatMsg);
    }

    public MessageListAdapter(Context context, boolean isGroup, ListView listView, List<ChatMsg> msgList) {
        this.context = context;
        this.isGroup = isGroup;
        this.listView = listView;
        this.msgList = msgList == null ? new ArrayList<ChatMsg>() : msgList;
    }

    public void setOnMsgItemClickListener(OnMsgItemClickListener listener) {
        this.onMsgItemClickListener = listener;
    }

    public void setOnMsgItemLongClickListener(OnMsgItemLongClickListener listener) {
        this.onMsgItemLongClickListener = listener;
    }

    public void setOnMsgResendListener(OnMsgResendListener listener) {
        this.onMsgResendListener = listener;
    }

    public void setOnMsgUrlClickListener(OnMsgUrlClickListener listener) {
        this.onMsgUrlClickListener = listener;
    }

    public void setOnMsgDoubleClickListener(OnMsgDoubleClickListener listener) {
        this.onMsgDoubleClickListener = listener;
    }

    public void setOnMsgSelectListener(OnMsgSelectListener listener) {
        this.onMsgSelectListener = listener;
    }

    public void setOnMsgAvatarClickListener(OnMsgAvatarClickListener listener) {
        this.onMsgAvatarClickListener = listener;
    }

    public void setOnMsgMenuListener(OnMsgMenuListener listener) {
        this.onMsgMenuListener = listener;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public ChatMsg getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isMyMsg(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return false;
        }
        // A message is the user's own when its sender code equals the logged-in user's code. With
        // no logged-in code, every message counts as someone else's.
        String self = UserManager.getInstance().getUserCode();
        return !TextUtils.isEmpty(self) && self.equals(chatMsg.getScode());
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode clears the selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedIds.clear();
        }
    }

    /**
     * Toggles the id: a selected id is removed, and a new one is added only while fewer than
     * MAX_SELECT_COUNT are selected; otherwise the listener is told and nothing changes. With 100
     * selected, the 101st tap is refused, but unselecting one first frees a slot. No refresh
     * happens here; the tap handlers in this adapter refresh afterward.
     */
    public void selectMsg(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        if (selectedIds.contains(msgId)) {
            selectedIds.remove(msgId);
        } else if (selectedIds.size() >= MAX_SELECT_COUNT) {
            if (onMsgSelectListener != null) {
                onMsgSelectListener.onSelectItemError();
            }
        } else {
            selectedIds.add(msgId);
        }
    }

    /**
     * 选中的消息，按列表顺序.
     */
    public List<ChatMsg> getSelectedMsgs() {
        // Walks msgList rather than selectedIds, so the order follows the chat and ids whose
        // messages have left the list are dropped.
        List<ChatMsg> list = new ArrayList<>();
        for (ChatMsg msg : msgList) {
            if (msg != null && selectedIds.contains(msg.getId())) {
                list.add(msg);
            }
        }
        return list;
    }

    /**
     * 是否可以发送（不能发送时不弹出消息菜单）.
     */
    public void setCanSendMsg(boolean canSendMsg) {
        this.canSendMsg = canSendMsg;
    }

    public void setUserDeleted(boolean userDeleted) {
        this.userDeleted = userDeleted;
        // A full refresh is needed because the long-click menu checks this flag.
        notifyDataSetChanged();
    }

    /**
     * 只刷新一行（可见时）.
     */
    public void notifyItem(int index) {
        // Without a ListView, the whole list is refreshed instead.
        if (listView == null) {
            notifyDataSetChanged();
            return;
        }
        // Converts the adapter position into a child index. With first visible position 10, one
        // header view and index 12, first is 9 and the child is at 3. Rows off screen or past the
        // end are skipped, since they are bound when they scroll into view.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int childIndex = index - first;
        if (childIndex < 0 || childIndex >= listView.getChildCount() || index >= msgList.size()) {
            return;
        }
        View child = listView.getChildAt(childIndex);
        // getView binds the existing child in place, because that child is tagged with a RowHolder
        // and is reused rather than replaced.
        getView(index, child, listView);
    }

    public void onScrollBusy() {
        scrollBusy = true;
    }

    public void onScrollIdle() {
        // Refreshes only after a busy phase, so repeated idle calls cost nothing.
        if (scrollBusy) {
            scrollBusy = false;
            notifyDataSetChanged();
        }
    }

    /**
     * 某个小视频开始播放时，刷新它所在的行.
     */
    public void updateVideoPlay(ChatMsg playInfo) {
        if (playInfo == null || TextUtils.isEmpty(playInfo.getId())) {
            return;
        }
        // Searches from the end and redraws only the last row with that id, and only if it is
        // visible.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (playInfo.getId().equals(msgList.get(i).getId())) {
                notifyItem(i);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- audio

    public ChatMsg getPlayingMsg() {
        return playingMsg;
    }

    public boolean isAudioPlaying(ChatMsg chatMsg) {
        // Compares ids, so a different ChatMsg object for the same message still counts as
        // playing; a released player makes this false.
        return chatMsg != null && playingMsg != null && mediaPlayer != null
                && TextUtils.equals(chatMsg.getId(), playingMsg.getId());
    }

    public void pausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * @param playNext 是否接着播放下一条未播放的语音（这里不自动播放）
     */
    public void stopPlaying(boolean playNext) {
        // stop throws IllegalStateException when the player is in a state that cannot be stopped.
        // The exception is logged, and the player is still released and cleared.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtils.error(TAG, "stopPlaying:" + e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingMsg = null;
        // A full refresh makes the row that was playing show its play label again.
        notifyDataSetChanged();
    }

    private void playAudio(final ChatMsg chatMsg) {
        // A tap on the playing message stops it; a tap on another message stops the current one
        // first, so only one plays at a time.
        if (isAudioPlaying(chatMsg)) {
            stopPlaying(false);
            return;
        }
        stopPlaying(false);
        // When the file is absent, a download starts, null comes back, and this method runs again
        // once decryption succeeds; by then nothing is playing, so that call plays the message.
        File here = fileOrFetch(chatMsg, new Runnable() {
            @Override
            public void run() {
                playAudio(chatMsg);
            }
        });
        if (here == null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(here.getAbsolutePath());
            // On completion the player is stopped, released and cleared, and the list refreshes.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying(false);
                }
            });
            // prepare runs synchronously on a local file. Any failure from creating the player
            // through start is logged, and the player is released.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Set only after start succeeds, so a failed start never marks a message as playing.
            playingMsg = chatMsg;
        } catch (Exception e) {
            LogUtils.error(TAG, "playAudio failed:" + e);
            stopPlaying(false);
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Stops audio, clears the selection and drops the ListView, so later notifyItem calls fall
     * back to full refreshes.
     */
    public void release() {
        stopPlaying(false);
        selectedIds.clear();
        listView = null;
    }

    // ---------------------------------------------------------------- views

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Only views tagged with a RowHolder are reused; any other view is replaced by a new
        // holder.
        if (convertView == null || !(convertView.getTag() instanceof RowHolder)) {
            holder = new RowHolder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final ChatMsg chatMsg = msgList.get(position);
        bindTime(holder, position, chatMsg);
        ChatMsg.Body body = chatMsg.getBody();
        // The subtype chooses the layout and falls back to the body type when empty. A null body
        // is treated as a tip with empty text.
        String subtype = body == null ? null : (TextUtils.isEmpty(body.getSubtype()) ? body.getType() : body.getSubtype());
        boolean isTip = body == null || isTipType(subtype);
        // Set before the tip check, so tapping a tip row in select mode also toggles its id, even
        // though its checkbox is hidden.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    selectMsg(chatMsg.getId());
                    notifyDataSetChanged();
                } else if (onMsgItemClickListener != null) {
                    onMsgItemClickListener.onItemClick();
                }
            }
        });
        if (isTip) {
            holder.msgRow.setVisibility(View.GONE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(body == null ? "" : nonNull(body.getContent()));
            holder.checkBox.setVisibility(View.GONE);
            return convertView;
        }
        holder.tipView.setVisibility(View.GONE);
        holder.msgRow.setVisibility(View.VISIBLE);
        final boolean mine = isMyMsg(chatMsg);
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedIds.contains(chatMsg.getId()));
        holder.msgRow.setGravity(mine ? Gravity.END : Gravity.START);
        // arrange re-adds the row's children on every bind, because a recycled row may have shown
        // a message from the other side.
        holder.arrange(mine);
        // Avatar: the first letter of the sender name.
        String senderName = nonNull(chatMsg.getSname());
        // Shows the first character of the sender name, upper-cased in the device locale, or "?"
        // when the name is empty.
        holder.avatarView.setText(senderName.length() > 0 ? senderName.substring(0, 1).toUpperCase(Locale.getDefault()) : "?");
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgAvatarClickListener != null) {
                    onMsgAvatarClickListener.onAvatarClick(v, position);
                }
            }
        });
        holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMsgAvatarClickListener != null) {
                    onMsgAvatarClickListener.onAvatarLongClick(v, position);
                }
                // Returning true keeps the long press from also firing the row's click.
                return true;
            }
        });
        // Names show only on other people's messages in group chats.
        holder.nameView.setVisibility(isGroup && !mine ? View.VISIBLE : View.GONE);
        holder.nameView.setText(senderName);
        bindContent(holder, chatMsg, subtype);
        bindSendState(holder, chatMsg, mine);
        return convertView;
    }

    private void bindTime(RowHolder holder, int position, ChatMsg chatMsg) {
        long time = chatMsg.getTime();
        long prev = position > 0 ? msgList.get(position - 1).getTime() : 0L;
        // A header shows on the first row and whenever the gap to the previous message exceeds
        // TIME_HEADER_GAP: messages at 10:00 and 10:06 get one, while 10:00 and 10:04 do not. A
        // time of 0 or less never shows a header.
        if (time > 0 && (position == 0 || time - prev > TIME_HEADER_GAP)) {
            holder.timeView.setVisibility(View.VISIBLE);
            // Formatted in the device's default locale and time zone.
            holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }

    private static boolean isTipType(String subtype) {
        // Recall, burnt, enterprise-tip and decrypt-failure messages all render as centered tip
        // text, like plain tips.
        return ChatMsg.TYPE_TIP.equals(subtype) || ChatMsg.TYPE_WITHDRAW.equals(subtype) || ChatMsg.TYPE_BURNT.equals(subtype)
                || ChatMsg.SUBTYPE_ENT_TIP.equals(subtype) || ChatMsg.TYPE_DECRYPT_FAIL.equals(subtype);
    }

    private void bindContent(final RowHolder holder, final ChatMsg chatMsg, String subtype) {
        final ChatMsg.Body body = chatMsg.getBody();
        // Every view and listener the branches below may change is reset first, because a recycled
        // row still carries whatever the previous message set.
        holder.imageView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.contentView.setMovementMethod(null);
        holder.contentView.setOnTouchListener(null);
        holder.bubble.setOnClickListener(null);
        final String localPath = body.getReplacedFilePath();
        // The burn check comes before the subtype checks, so a burn message of any subtype shows
        // only a placeholder label, and the receiver's label carries an extra mark.
        if (ChatMsg.isBurnMessage(chatMsg)) {
            // Burn-after-reading content is only shown on its detail page. The sender sees who
            // has read it.
            final boolean mine = isMyMsg(chatMsg);
            holder.contentView.setText("\uD83D\uDD25 " + (mine ? "" : "\u25B6 ") + nonNull(subtype));
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        selectMsg(chatMsg.getId());
                        notifyDataSetChanged();
                    } else if (mine) {
                        // The sender opens the read list only in group chats and only when one
                        // exists; otherwise the tap does nothing.
                        if (isGroup && body.getBurnReadList() != null) {
                            BurnReadListActivity.start(context, body.getBurnReadList());
                        }
                    } else {
                        BurnDetailActivity.start(context, chatMsg);
                    }
                }
            });
        } else if (ChatMsg.TYPE_IMG.equals(subtype) || ChatMsg.TYPE_MOV.equals(subtype)) {
            holder.imageView.setVisibility(View.VISIBLE);
            // Videos keep the text line for their duration label; pictures hide it.
            holder.contentView.setVisibility(ChatMsg.TYPE_MOV.equals(subtype) ? View.VISIBLE : View.GONE);
            holder.contentView.setText(ChatMsg.TYPE_MOV.equals(subtype) ? "\u25B6 " + body.getDuration() + "\"" : "");
            // The source is, in order of preference, an existing local file, the local preview,
            // then the remote preview URL. For pictures only, the cached download is used when all
            // of those are empty.
            String source = !TextUtils.isEmpty(localPath) && new File(localPath).exists() ? localPath
                    : (!TextUtils.isEmpty(body.getLocalPreviewImageUrl()) ? body.getLocalPreviewImageUrl() : body.getPreviewimageurl());
            final File fetched = fetchedFile(chatMsg);
            if (TextUtils.isEmpty(source) && ChatMsg.TYPE_IMG.equals(subtype) && fetched.exists()) {
                source = fetched.getAbsolutePath();
            }
            // Loading waits while scrolling is busy. A source starting with "http" is loaded as a
            // URL, anything else as a file.
            if (!scrollBusy && !TextUtils.isEmpty(source)) {
                Glide.with(context).load(source.startsWith("http") ? source : new File(source)).into(holder.imageView);
            } else {
                // clear cancels any load still pending on this recycled ImageView, so an earlier
                // picture cannot arrive late.
                Glide.with(context).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
                // Downloads start only for pictures with no source while scrolling is idle; a
                // video with no source just shows an empty image.
                if (TextUtils.isEmpty(source) && !scrollBusy && ChatMsg.TYPE_IMG.equals(subtype)) {
                    // a received picture: fetched and decrypted into the cache, then its row (if still shown) drawn again
                    DownloadManager.getInstance().download(body.getContent(), chatMsg.getKey(), fetched.getAbsolutePath(),
                            ChatMsg.getKType(chatMsg, "content"), new ProgressListener() {
                                @Override
                                public void onProgress(ProgressData progressData, DownLoadStatus status) {
                                    // The row is redrawn only if the message is still in the list,
                                    // and notifyItem skips it when it is off screen.
                                    if (status == DownLoadStatus.DECRYPT_SUCCESS && msgList.indexOf(chatMsg) >= 0) {
                                        notifyItem(msgList.indexOf(chatMsg));
                                    }
                                }
                            });
                }
            }
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        selectMsg(chatMsg.getId());
                        notifyDataSetChanged();
                        return;
                    }
                    GalleryUrlActivity.start(context, chatMsg.getId(), 0);
                }
            });
        } else if (ChatMsg.TYPE_AUDIO.equals(subtype)) {
            boolean playing = isAudioPlaying(chatMsg);
            // The label's mark depends on whether this message is playing, which is why
            // stopPlaying's full refresh switches it back.
            holder.contentView.setText((playing ? "\u25A0 " : "\u25B6 ") + body.getDuration() + "\"");
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        selectMsg(chatMsg.getId());
                        notifyDataSetChanged();
                    } else {
                        playAudio(chatMsg);
                    }
                }
            });
        } else if (ChatMsg.TYPE_FILE.equals(subtype)) {
            // The size suffix comes from formatSize and is empty when the size is unknown.
            holder.contentView.setText("\uD83D\uDCC4 " + nonNull(body.getFname()) + formatSize(body.getOriginfilesize()));
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        selectMsg(chatMsg.getId());
                        notifyDataSetChanged();
                    } else {
                        openFile(chatMsg);
                    }
                }
            });
        } else if (ChatMsg.TYPE_CONTACT.equals(subtype) && body.getAppData() != null) {
            // a contact card: its person's name; a tap opens their card
            final String code = (String) body.getAppData().get("code");
            final String name = (String) body.getAppData().get("user_name");
            // Uses the recent_contact string with the name, or an empty name; the tap passes both
            // code and name on to PersonageInfoActi.
            holder.contentView.setText(context.getString(R.string.recent_contact, nonNull(name)));
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        selectMsg(chatMsg.getId());
                        notifyDataSetChanged();
                    } else {
                        PersonageInfoActi.start(context, code, name);
                    }
                }
            });
        } else {
            String content = nonNull(body.getContent());
            // A translation that is shown is appended after a blank line and gets its links made
            // tappable along with the message.
            if (body.isShowTrans() && !TextUtils.isEmpty(body.getTransResult())) {
                content = content + "\n\n" + body.getTransResult();
            }
            holder.contentView.setText(linkify(content));
            // LinkMovementMethod is what lets the ClickableSpans added by linkify react to taps.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!selectMode && onMsgDoubleClickListener != null) {
                        onMsgDoubleClickListener.onMsgDoubleClick(holder.bubble, chatMsg, 0f);
                    }
                    return true;
                }
            });
            // Feeds every touch to the double-tap detector but returns false, so the TextView
            // still handles link taps and long presses.
            holder.contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    return false;
                }
            });
        }
        // Always consumes the long press, but opens the menu only outside select mode, while the
        // user is not deleted and sending is allowed.
        holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectMode || userDeleted || !canSendMsg) {
                    return true;
                }
                if (onMsgItemLongClickListener != null) {
                    onMsgItemLongClickListener.onMsgClick(v, chatMsg);
                }
                return true;
            }
        });
        // Long presses on the text are forwarded to the bubble, so both places open the same menu.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return holder.bubble.performLongClick();
            }
        });
    }

    private void bindSendState(RowHolder holder, final ChatMsg chatMsg, boolean mine) {
        int state = chatMsg.getSendState();
        // Nothing shows on other people's messages or on own messages that were sent or are in the
        // initial state.
        if (!mine || state == ChatMsg.SEND_STATE_SUCC || state == ChatMsg.SEND_STATE_INIT) {
            holder.stateView.setVisibility(View.GONE);
            return;
        }
        holder.stateView.setVisibility(View.VISIBLE);
        // A failed send shows a red mark that asks for a resend; any other state shows a gray mark
        // that asks to cancel the send.
        if (state == ChatMsg.SEND_STATE_FAIL) {
            holder.stateView.setText("!");
            holder.stateView.setTextColor(Color.RED);
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMsgResendListener != null) {
                        onMsgResendListener.onMsgResend(chatMsg);
                    }
                }
            });
        } else {
            holder.stateView.setText("\u2026");
            holder.stateView.setTextColor(Color.GRAY);
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMsgMenuListener != null) {
                        onMsgMenuListener.onMsgCancel(chatMsg);
                    }
                }
            });
        }
    }

    private CharSequence linkify(String content) {
        SpannableString span = new SpannableString(content);
        // Web URLs are marked first, then email addresses. addLink skips any range that already
        // holds a link, so text already caught as part of a URL is not linked twice.
        Matcher web = Patterns.WEB_URL.matcher(content);
        while (web.find()) {
            addLink(span, web.start(), web.end(), "url", web.group());
        }
        Matcher mail = Patterns.EMAIL_ADDRESS.matcher(content);
        while (mail.find()) {
            addLink(span, mail.start(), mail.end(), "email", mail.group());
        }
        return span;
    }

    private void addLink(SpannableString span, int start, int end, final String subType, final String url) {
        // Any existing ClickableSpan in the range blocks the new one.
        if (span.getSpans(start, end, ClickableSpan.class).length > 0) {
            return;
        }
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Link taps are ignored in select mode.
                if (!selectMode && onMsgUrlClickListener != null) {
                    onMsgUrlClickListener.onUrlClick(subType, url);
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static String formatSize(long size) {
        // Uses base 1024 with one decimal and the US locale, so the separator is always a dot.
        // Examples: 0 gives "", 512 gives " (512 B)", 1536 gives " (1.5 KB)" and 3145728 gives "
        // (3.0 MB)".
        if (size <= 0) {
            return "";
        }
        if (size < 1024) {
            return " (" + size + " B)";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, " (%.1f KB)", size / 1024f);
        }
        return String.format(Locale.US, " (%.1f MB)", size / 1024f / 1024f);
    }

    /** Opens the file with an app for its type; one not here yet is fetched and decrypted into the cache first. */
    private void openFile(final ChatMsg chatMsg) {
        // Like playAudio, this runs itself again after a missing file has been downloaded and
        // decrypted.
        File here = fileOrFetch(chatMsg, new Runnable() {
            @Override
            public void run() {
                openFile(chatMsg);
            }
        });
        if (here != null) {
            FileOpenUtils.openFile(context, here, chatMsg.getBody().getFname());
        }
    }

    /**
     * The message's file if here (its own, or its copy in the cache); else null, and it is fetched and decrypted into
     * the cache, then {@code then} runs.
     */
    private File fileOrFetch(ChatMsg chatMsg, final Runnable then) {
        String localPath = chatMsg.getBody().getReplacedFilePath();
        File fetched = fetchedFile(chatMsg);
        // The message's own file wins when it exists; otherwise the cache copy is checked.
        File here = !TextUtils.isEmpty(localPath) && new File(localPath).exists() ? new File(localPath) : fetched;
        if (here.exists()) {
            return here;
        }
        // The callback runs only on DECRYPT_SUCCESS, so any other status, a failure included,
        // leaves the caller's action unperformed.
        DownloadManager.getInstance().download(chatMsg.getBody().getContent(), chatMsg.getKey(), fetched.getAbsolutePath(),
                ChatMsg.getKType(chatMsg, "content"), new ProgressListener() {
                    @Override
                    public void onProgress(ProgressData progressData, DownLoadStatus status) {
                        if (status == DownLoadStatus.DECRYPT_SUCCESS) {
                            then.run();
                        }
                    }
                });
        return null;
    }

    /** Where a received file, picture or voice is fetched and decrypted to. */
    private static File fetchedFile(ChatMsg chatMsg) {
        // The cache name is the message id, an underscore, then the last path part of the file
        // name, so messages sharing a file name get separate copies.
        return new File(FileUtils.getCacheDir(null), chatMsg.getId() + "_" + new File(String.valueOf(chatMsg.getBody().getFname())).getName());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * 一行消息的视图：时间、提示或（选择框、头像、名称+气泡、发送状态）.
     */
    static class RowHolder {
        final LinearLayout root;
        final TextView timeView;
        final TextView tipView;
        final LinearLayout msgRow;
        final CheckBox checkBox;
        final TextView avatarView;
        final LinearLayout column;
        final TextView nameView;
        final LinearLayout bubble;
        final TextView contentView;
        final ImageView imageView;
        final TextView stateView;
        private final int pad;

        RowHolder(Context context) {
            // pad is 8 dp in pixels and sizes the rest: half of it is the row's vertical padding,
            // 20 times it caps images and 5 times it is the avatar side.
            pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad / 2, pad, pad / 2);
            timeView = smallText(context);
            timeView.setGravity(Gravity.CENTER);
            root.addView(timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tipView = smallText(context);
            tipView.setGravity(Gravity.CENTER);
            root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            msgRow = new LinearLayout(context);
            msgRow.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(msgRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox = new CheckBox(context);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            avatarView = new TextView(context);
            avatarView.setGravity(Gravity.CENTER);
            avatarView.setTextColor(Color.WHITE);
            avatarView.setBackgroundColor(Color.rgb(0x5b, 0x8d, 0xef));
            column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            nameView = smallText(context);
            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, pad, pad, pad);
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            // Images are capped at 160 dp on each side, and setAdjustViewBounds keeps their aspect
            // ratio.
            int maxImage = pad * 20;
            imageView.setMaxWidth(maxImage);
            imageView.setMaxHeight(maxImage);
            contentView = new TextView(context);
            FontSizeUtil.applySavedTextSize(contentView, R.dimen.font_medium);
            contentView.setTextColor(Color.BLACK);
            bubble.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bubble.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(nameView);
            stateView = new TextView(context);
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            stateView.setPadding(pad, 0, pad, 0);
            stateView.setGravity(Gravity.CENTER_VERTICAL);
            // the send state stands beside its bubble
            LinearLayout line = new LinearLayout(context);
            // The state mark is added before the bubble, so it sits on the bubble's left and
            // matches the row height.
            line.addView(stateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            line.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static TextView smallText(Context context) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            view.setTextColor(Color.GRAY);
            return view;
        }

        /**
         * Incoming: checkbox, avatar, column. Outgoing: checkbox, column, avatar.
         */
        void arrange(boolean mine) {
            // Children are removed and added again on every bind because their order depends on
            // the side; the checkbox always comes first.
            msgRow.removeAllViews();
            // The avatar is a 40 dp square, five times pad.
            int avatarSize = pad * 5;
            msgRow.addView(checkBox);
            LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            columnLp.leftMargin = pad;
            columnLp.rightMargin = pad;
            // an own column takes only the width the avatar leaves, its name and bubble kept to the right
            columnLp.weight = mine ? 1 : 0;
            column.setGravity(mine ? Gravity.END : Gravity.START);
            // The bubble's background color also depends on the side and is set again on each
            // bind, because recycled rows may switch sides.
            bubble.setBackgroundColor(mine ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.WHITE);
            if (mine) {
                msgRow.addView(column, columnLp);
                msgRow.addView(avatarView, avatarLp);
            } else {
                msgRow.addView(avatarView, avatarLp);
                msgRow.addView(column, columnLp);
            }
        }
    }
}
