package com.nordevan.pellaro.activity.channel.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.view.channel.MultiImageView;
import com.nordevan.pellaro.view.channel.MultiImageViewInDiscussList;

import java.util.ArrayList;
import java.util.List;

/**
 * One discussion: the author (avatar, name, time), the text, its pictures and videos, and the
 * like, comment, share and "more" buttons. Used for the rows of the discussion list and, in a
 * container of its own, for the head of the discussion page.
 */
public class DiscussViewHolder extends RecyclerView.ViewHolder {

    /** The discussion page's buttons. */
    public interface ClickListener {
        default void onOperate(Discuss discuss, int position) {
        }

        default void onLike(Discuss discuss, int position, boolean isLike) {
        }

        default void onReply(Discuss discuss, int position) {
        }

        default void onShare(Discuss discuss, int position) {
        }

        default void onDelete(Discuss discuss, int position) {
        }

        default void onHeadClick(Discuss discuss, int position) {
        }

        default void onNameClick(Discuss discuss, int position) {
        }
    }

    /** A row of the list tapped or held. */
    public interface OnDiscussClickListener {
        void onItemClick(Discuss discuss, int position);

        void onItemLongClick(Discuss discuss, int position);
    }

    /** The list rows' buttons. */
    public interface OnDiscussOperateListener {
        default void onOperateClick(Discuss discuss, int position) {
        }

        default void onLikeClick(Discuss discuss, int position, boolean isLiked) {
        }

        default void onCommentClick(Discuss discuss, int position) {
        }

        default void onShareClick(Discuss discuss, int position) {
        }

        default void onContentClick(Discuss discuss, int position) {
        }

        default void onAvatarClick(Discuss discuss, int position) {
        }

        default void onNameClick(Discuss discuss, int position) {
        }
    }

    /** A picture or video tapped (position = its place among the discussion's media). */
    public interface ChannelGalleryListener {
        default void onImageShown(int firstItem, Discuss discuss) {
        }

        default void onImageClick(int position, Discuss discuss, View imgView) {
        }

        default void onImageOpen(int position, Discuss discuss) {
        }

        default void onMediaClick(int position, Discuss discuss) {
        }

        default void onMediaClickWithView(int position, Discuss discuss, View view) {
        }

        default void onMediaOpen(int position, Discuss discuss) {
        }
    }

    public interface LongClickListener {
        default void onClick(Discuss discuss, int position) {
        }

        default void onLongClick(Discuss discuss, int position) {
        }
    }

    public interface CopyListener {
        void onCopy(String content);
    }

    private final Context context;
    private final LinearLayout root;
    private final ImageView avatar;
    private final TextView name;
    private final TextView time;
    private final TextView content;
    private final MultiImageViewInDiscussList media;
    private final TextView like;
    private final TextView comment;
    private final TextView share;
    private final TextView more;
    private final View divider;

    private Discuss discuss;
    private int position;
    private int displayMode;
    private boolean operateEnabled = true;
    private ClickListener clickListener;
    private OnDiscussClickListener discussClickListener;
    private OnDiscussOperateListener operateListener;
    private ChannelGalleryListener galleryListener;
    private LongClickListener longClickListener;
    private CopyListener copyListener;

    /** Builds the views; a container that is not a list gets them added at once. */
    public DiscussViewHolder(Context context, View container) {
        this(context, container, buildRoot(context));
    }

    private DiscussViewHolder(Context context, View container, LinearLayout root) {
        super(root);
        this.context = context;
        this.root = root;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        avatar = new ImageView(context);
        int size = (int) (40 * density);
        head.addView(avatar, new LinearLayout.LayoutParams(size, size));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(pad, 0, 0, 0);
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setTextColor(Color.BLACK);
        names.addView(name);
        time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        time.setTextColor(Color.GRAY);
        names.addView(time);
        head.addView(names, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        more = new TextView(context);
        more.setText("\u22EF");
        more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        more.setPadding(pad, 0, 0, 0);
        head.addView(more);
        root.addView(head);

        content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);

        media = new MultiImageViewInDiscussList(context);
        root.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setPadding(0, pad / 2, 0, 0);
        like = actionText(context);
        comment = actionText(context);
        share = actionText(context);
        share.setText(R.string.share);
        actions.addView(like, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actions.addView(comment, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actions.addView(share, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(actions);

        divider = new View(context);
        divider.setBackgroundColor(Color.rgb(0xE5, 0xE5, 0xE5));
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        bindListeners();
        if (container instanceof ViewGroup && !(container instanceof RecyclerView)) {
            ((ViewGroup) container).addView(root);
        }
    }

    private static LinearLayout buildRoot(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, 0);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private static TextView actionText(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    private void bindListeners() {
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discuss == null) {
                    return;
                }
                // Shown at once; the page turns it back when the server refuses.
                boolean isLike = discuss.getLikeStatus() != 1;
                discuss.setLikeStatus(isLike ? 1 : 0);
                discuss.setLikeCount(Math.max(0, discuss.getLikeCount() + (isLike ? 1 : -1)));
                updateLike();
                if (clickListener != null) {
                    clickListener.onLike(discuss, position, isLike);
                }
                if (operateListener != null) {
                    operateListener.onLikeClick(discuss, position, isLike);
                }
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onReply(discuss, position);
                }
                if (operateListener != null) {
                    operateListener.onCommentClick(discuss, position);
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onShare(discuss, position);
                }
                if (operateListener != null) {
                    operateListener.onShareClick(discuss, position);
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOperate(discuss, position);
                }
                if (operateListener != null) {
                    operateListener.onOperateClick(discuss, position);
                }
            }
        });
        View.OnClickListener head = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discuss == null || discuss.getIsAnonymous() == 1) {
                    return;
                }
                if (v == avatar) {
                    if (clickListener != null) {
                        clickListener.onHeadClick(discuss, position);
                    }
                    if (operateListener != null) {
                        operateListener.onAvatarClick(discuss, position);
                    }
                } else {
                    if (clickListener != null) {
                        clickListener.onNameClick(discuss, position);
                    }
                    if (operateListener != null) {
                        operateListener.onNameClick(discuss, position);
                    }
                }
            }
        };
        avatar.setOnClickListener(head);
        name.setOnClickListener(head);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    operateListener.onContentClick(discuss, position);
                }
                if (longClickListener != null) {
                    longClickListener.onClick(discuss, position);
                }
            }
        });
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (discuss == null) {
                    return false;
                }
                if (longClickListener != null) {
                    longClickListener.onLongClick(discuss, position);
                }
                if (discussClickListener != null) {
                    discussClickListener.onItemLongClick(discuss, position);
                }
                if (copyListener != null && longClickListener == null) {
                    copyListener.onCopy(discuss.getDiscussContent());
                }
                return true;
            }
        };
        content.setOnLongClickListener(longClick);
        root.setOnLongClickListener(longClick);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discussClickListener != null) {
                    discussClickListener.onItemClick(discuss, position);
                }
            }
        });
        media.setOnImgTypeViewClickListener(new MultiImageView.OnImgClickListener() {
            @Override
            public void onImgClick(Discuss.Img img, int index, View v) {
                mediaClicked(index, v);
            }

            @Override
            public void onImgDelete(Discuss.Img img, int index) {
            }
        });
        media.setOnMovTypeViewClickListener(new MultiImageView.OnMovClickListener() {
            @Override
            public void onMovClick(Discuss.Mov mov, int index, View v) {
                mediaClicked(index, v);
            }

            @Override
            public void onMovDelete(Discuss.Mov mov, int index) {
            }

            @Override
            public void onMovPlay(Discuss.Mov mov, int index) {
                if (galleryListener != null) {
                    galleryListener.onImageOpen(index, discuss);
                    galleryListener.onMediaOpen(index, discuss);
                }
            }
        });
    }

    private void mediaClicked(int index, View view) {
        if (galleryListener == null || discuss == null) {
            return;
        }
        galleryListener.onImageClick(index, discuss, view);
        galleryListener.onMediaClick(index, discuss);
        galleryListener.onMediaClickWithView(index, discuss, view);
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDiscussClickListener(OnDiscussClickListener listener) {
        this.discussClickListener = listener;
    }

    public void setOnDiscussOperateListener(OnDiscussOperateListener listener) {
        this.operateListener = listener;
    }

    public void setGalleryListener(ChannelGalleryListener listener) {
        this.galleryListener = listener;
    }

    public void setLongClickListener(LongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setCopyListener(CopyListener listener) {
        this.copyListener = listener;
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 0 = a list row (text cut to the max lines), 1 = the discussion page's head. */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setMaxCount(int maxLines) {
        content.setMaxLines(maxLines);
        content.setEllipsize(maxLines == Integer.MAX_VALUE ? null : TextUtils.TruncateAt.END);
    }

    /** Whether the "more" button shows (for users who may pin or delete). */
    public void setOperateEnabled(boolean enabled) {
        this.operateEnabled = enabled;
        updateMore();
    }

    public Discuss getDiscuss() {
        return discuss;
    }

    public void bind(Discuss discuss, Object payload, int position) {
        this.discuss = discuss;
        this.position = position;
        if (discuss == null) {
            return;
        }
        boolean anonymous = discuss.getIsAnonymous() == 1;
        if (anonymous) {
            AvatarLoader.loadAvatar(avatar, null, R.drawable.ic_anonymous);
        } else {
            AvatarLoader.loadUserAvatar(context, avatar, discuss.getAvatar(), discuss.getCreatorName(), 0);
        }
        name.setText(discuss.getCreatorName());
        time.setText(DateUtils.formatShowTime(discuss.getCreateTime()));
        content.setText(discuss.getDiscussContent());
        content.setVisibility(TextUtils.isEmpty(discuss.getDiscussContent()) ? View.GONE : View.VISIBLE);
        List<Discuss.Media> mediaList = typedMedia(discuss);
        media.setVisibility(mediaList.isEmpty() ? View.GONE : View.VISIBLE);
        media.setList(mediaList);
        if (!mediaList.isEmpty() && galleryListener != null) {
            galleryListener.onImageShown(0, discuss);
        }
        updateLike();
        updateCommentCount(discuss, discuss.getCommentCount());
        updateMore();
    }

    /** The media as pictures and videos (the server's list arrives as plain media). */
    private static List<Discuss.Media> typedMedia(Discuss discuss) {
        List<Discuss.Media> typed = new ArrayList<>();
        if (discuss.getMediaList() == null) {
            return typed;
        }
        for (Discuss.Media m : discuss.getMediaList()) {
            if (m == null) {
                continue;
            }
            if (m instanceof Discuss.Img || m instanceof Discuss.Mov) {
                typed.add(m);
            } else {
                String json = GsonHelper.getInstance().toJson(m);
                typed.add(m.getType() == 2
                        ? GsonHelper.getInstance().fromJson(json, Discuss.Mov.class)
                        : GsonHelper.getInstance().fromJson(json, Discuss.Img.class));
            }
        }
        discuss.setMediaList(typed);
        return typed;
    }

    private void updateLike() {
        if (discuss == null) {
            return;
        }
        like.setText((discuss.getLikeStatus() == 1 ? "\u2665 " : "\u2661 ") + discuss.getLikeCount());
        like.setTextColor(discuss.getLikeStatus() == 1 ? Color.rgb(0xE5, 0x39, 0x35) : Color.GRAY);
    }

    private void updateMore() {
        boolean canOperate = discuss != null
                && (discuss.getCanDelete() == 1 || discuss.getCanSetTop() == 1 || discuss.isShowOperationBtn());
        more.setVisibility(operateEnabled && canOperate ? View.VISIBLE : View.GONE);
    }

    public void updateCommentCount(Discuss discuss, int commentCount) {
        comment.setText("\uD83D\uDCAC " + commentCount);
    }
}
