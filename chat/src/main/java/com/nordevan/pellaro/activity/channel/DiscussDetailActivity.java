/*
 * Shows one discussion as the header row of a RecyclerView with its comments listed below, a
 * pull-to-refresh frame for reloading and paging, and a bottom input bar for posting comments,
 * replies and anonymous comments. The activity implements four presenter view interfaces: user
 * actions are passed to the presenters, and their callbacks write results back into
 * currentDiscuss, commentList, the two adapters and the header view holder. The isRequesting and
 * isLastPage flags gate paging, and the reply box's tag holds the comment being answered. Each
 * operation opens loadingDialog before its request, and ChannelDialogUtils.showResult is handed
 * that dialog when the callback arrives. onCreate must run in order: read extras, build views,
 * then create presenters and start loading.
 */
package com.nordevan.pellaro.activity.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.channel.adapter.CommentListAdapter;
import com.nordevan.pellaro.activity.channel.adapter.holder.DiscussViewHolder;
import com.nordevan.pellaro.adapter.HeaderFooterAdapter;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.channel.ChannelInputChecker;
import com.nordevan.pellaro.channel.entity.Comment;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.channel.MomentCreatedEvent;
import com.nordevan.pellaro.event.channel.RefreshDiscussDetailEvent;
import com.nordevan.pellaro.helper.AvatarHelper;
import com.nordevan.pellaro.presenter.channel.CommentListPresenter;
import com.nordevan.pellaro.presenter.channel.CommentPresenter;
import com.nordevan.pellaro.presenter.channel.DiscussCreatePresenter;
import com.nordevan.pellaro.presenter.channel.DiscussLikePresenter;
import com.nordevan.pellaro.presenter.channel.DiscussPresenter;
import com.nordevan.pellaro.presenter.chat.ChatBizPresenter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ClipboardUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.utils.scroll.RecyclerViewScrollListener;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.EmptyRecyclerView;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.nordevan.pellaro.view.channel.CopyDialog;
import com.nordevan.pellaro.view.inputlimit.DealPasteListener;
import com.nordevan.pellaro.view.inputlimit.InputOverLimitEmojiEditText;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscussDetailActivity extends ChannelBaseActivity
		implements CommentListPresenter.CommentListView, CommentPresenter.CommentView, DiscussPresenter.DiscussView, DiscussLikePresenter.DiscussOperateView {


	/**
	 * Pull-to-refresh frame; its handler turns a pull down into refreshAll(false) and a pull up
	 * into loadMoreComments(null).
	 */
	private PtrClassicFrameLayout refreshLayout;
	private EmptyRecyclerView recyclerView;
	private RecyclerViewNoBugLinearLayoutManager layoutManager;
	/**
	 * Outer adapter that wraps commentListAdapter with the discussion header and the two footers;
	 * it is created once by setAdapter and stays null until then.
	 */
	private HeaderFooterAdapter commentAdapter;
	/**
	 * Inner adapter holding only the comment rows; positions reported by its listeners are passed
	 * to the presenters and later resolved through findPosition.
	 */
	private CommentListAdapter commentListAdapter;

	/**
	 * Footer shown when there are no comments; inflated lazily by addEndViewOrEmptyView.
	 */
	private View emptyView;
	/**
	 * Footer shown under the last page of comments.
	 */
	private View endLineFooter;
	/**
	 * Wraps the discussion content; it stays GONE until a Discuss is available, either from the
	 * extras or from onDiscussLoaded.
	 */
	private RelativeLayout discussContentLayout;

	private View headView;
	/**
	 * Part of headView that the DiscussViewHolder binds into.
	 */
	private View headContainer;


	private String teamId;
	//记录获取数据的topicId
	private String topicId;
	//记录获取数据的channelId
	private String channelId;
	/**
	 * Discussion currently shown in the header; it is filled from the "discuss" extra and then
	 * replaced by each non-null result of onDiscussLoaded.
	 */
	private Discuss currentDiscuss;

	private DiscussPresenter discussPresenter;

	/***-------head view---***/
	private TextView commentCountText;

	private LinearLayout bottomContainer;
	private AvatarImageView headAvatar;
	private InputOverLimitEmojiEditText replyEdit;
	/**
	 * Send button; setSendButtonState enables it and tints it only while the trimmed input is
	 * non-empty.
	 */
	private ImageView sendImage;

	/**
	 * Shared by comment deletion and discussion deletion; each use clears the old items first, so
	 * only the current target's listener stays attached.
	 */
	private ActionSheetDialog deleteDialog;
	private CopyDialog copyDialog;

	//是否以匿名的方式发送评论(默认不匿名)
	private boolean isAnonymous = false;

	/**
	 * Built once on first use by showNumberOverLimitDialog and reused afterwards.
	 */
	CommonDialog alertDialog;
	/**
	 * Current user's identity used to draw the avatar when anonymous mode is off; filled by
	 * loadUserInfo.
	 */
	private String encodedUserId, userId, userNickname;

	/**
	 * Binds the discussion into the header; its getDiscuss() is the object whose like status and
	 * count are patched after a like result.
	 */
	private DiscussViewHolder discussViewHolder;

	/**
	 * Return values of commentAdapter.addFooter for the two footers; they are only stored.
	 */
	private int footerIndex = 1;
	private int emptyIndex = 2;
	//是否正在请求
	private boolean isRequesting = true;
	/**
	 * Starts true so canLoadMore refuses pull-up paging until onCommentListLoaded reports that
	 * more pages exist.
	 */
	private boolean isLastPage = true;
	/**
	 * Accumulated comments across pages; cleared when a page with offset 0 arrives and appended to
	 * otherwise.
	 */
	private List<Comment> commentList = new ArrayList<>();

	//点赞、置顶、删除的Presenter
	private DiscussLikePresenter discussLikePresenterRef;
	//评论列表的presenter
	private CommentListPresenter commentListPresenter;
	//评论发表、点赞、删除的presenter
	private CommentPresenter commentPresenter;

	private ActionSheetDialog operatingDialog;
	private ActionSheetDialog cancelTopDialog;
	private DiscussCreatePresenter discussCreatePresenter;
	/**
	 * Created lazily by initForwardPresenter and used only to share text from comments or from the
	 * header.
	 */
	private ChatBizPresenter forwardPresenter;

	/**
	 * The extras are stored under "did", "tid", "cid" and "discuss", which are the keys
	 * readIntentExtras reads; passing a Discuss lets the header show at once, before the server
	 * copy arrives.
	 */
	public static void start(Context context, String teamId, String topicId, String channelId, Discuss discuss) {
		Bundle bundle = new Bundle();
		bundle.putString("did", teamId);
		bundle.putString("tid", topicId);
		bundle.putString("cid", channelId);
		bundle.putSerializable("discuss", discuss);
		ActivityUtils.start(context, DiscussDetailActivity.class, bundle);
	}

	/**
	 * 跳转到话题评论详情页
	 *
	 * @param context
	 * @param params cid、tid、did
	 */
	public static void gotoThisPage(Context context, Map<String, String> params) {
		// Falls back step by step: no team id opens nothing, a missing topic id opens the topic
		// list, and a missing "cid" opens the discussion list. Only a fully populated map opens
		// this page.
		if(params == null || params.size() == 0){
			LogUtils.warn("DiscussDetailActivity", "gotoThisPage:param is null>error!");
			return;
		}
		String teamId = params.get("did");
		String topicId = params.get("tid");
		String commentId = params.get("cid");
		if(TextUtils.isEmpty(teamId)) {
			LogUtils.warn("DiscussDetailActivity", "gotoThisPage:teamId is null>error!");
			return;
		}
		if(TextUtils.isEmpty(topicId)) {
			TopicListActivity.start(context, teamId);
			return;
		}
		if(TextUtils.isEmpty(commentId)) {
			// The empty third argument is passed as given to the discussion list.
			DiscussListActivity.start(context, teamId, topicId, "");
			return;
		}
		Bundle bundle = new Bundle();
		// Each map entry is copied under its own key, so readIntentExtras finds did, tid and cid
		// just as it does for bundles built by start; no Discuss is passed, so the header waits
		// for the server.
		for (String o : params.keySet()) {
			bundle.putString(o, params.get(o));
		}
		ActivityUtils.start(context, DiscussDetailActivity.class, bundle);
	}

	/**
	 * 请求评论列表数据
	 * @param bundle
	 */
	private void requestComments(Bundle bundle) {
		// The flag is set before the call so scroll-to-end paging stays blocked until
		// finishLoading clears it in a result callback.
		isRequesting = true;
		commentListPresenter.getCommentList(topicId, channelId, bundle);
	}

	/**
	 * Reads the "need_scroll_top" flag that buildScrollBundle stored and the presenter returns in
	 * the result bundle; a null bundle gives false.
	 */
	private boolean needScrollTop(Bundle data) {
		boolean needScrollTop = false;
		if (data != null) {
			needScrollTop = data.getBoolean("need_scroll_top");
		}
		return needScrollTop;
	}

	/**
	 * Opens the comment author's profile; a null comment or an empty creator code leaves the user
	 * on this page.
	 */
	private void gotoCommentPersonage(Comment comment) {
		LogUtils.info(TAG, "gotoPersonagePage");
		if (comment == null) {
			LogUtils.info(TAG, "gotoPersonagePage comment is null>error!");
			return;
		}
		String creatorCode = comment.getCreatorCode();
		if (TextUtils.isEmpty(creatorCode)) {
			LogUtils.info(TAG, "gotoPersonagePage creatorCode is null>error!");
			return;
		}
		PersonageInfoActi.start(this, creatorCode, comment.getCreatorName(), null, true);
	}
	//删除评论
	private void showCommentDeleteDialog(final Comment comment, final int position) {
		if (comment == null) {
			LogUtils.info(TAG, "deleteConfirmDialog comment is null>error!");
			return;
		}
		if (deleteDialog == null) {
			deleteDialog = new ActionSheetDialog(this)
					.build().setCancelable(true).setCanceledOnTouchOutside(true);
		}
		deleteDialog.clearItems();
		deleteDialog.addItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
			@Override
			public void onClick(int which) {
				dealClickCommentDeleteBtn(comment, position);
			}
		});
		deleteDialog.show();
	}
	//点赞评论
	private void dealCommentClickLike(Comment comment, int position, boolean isLike) {
		LogUtils.info(TAG, "dealCommentClickLike position=" + position + ",isLiked=" + isLike);
		if (comment == null) {
			LogUtils.info(TAG, "dealCommentClickLike comment is null>error!");
			return;
		}
		commentPresenter.likeComment(comment.getTopicId(),comment.getDiscussId(),comment.getId(), isLike ? 1 : 0, position);
	}

	/**
	 * Operation flags arrive as ints where 1 means yes. If the user can neither pin nor delete, no
	 * dialog is shown, so the menu never opens empty.
	 */
	private void dealClickItemOperating(Discuss discuss, int position) {
		LogUtils.info(TAG, "dealClickItemOperating");
		if (discuss == null) {
			LogUtils.info(TAG, "dealClickItemOperating discuss is null>error!");
			return;
		}
		boolean canSetTop = discuss.getCanSetTop() == 1;
		boolean canDelete = discuss.getCanDelete() == 1;
		boolean isSetTop = discuss.getIsSetTop() == 1;
		if (!canSetTop && !canDelete) {
			LogUtils.info(TAG, "dealClickItemOperating no auth to Operate>warn!");
			return;
		}
		showOperatingDialog(discuss, position, canSetTop, canDelete, isSetTop);
	}
	//点赞话题正文
	private void dealDiscussClickLike(Discuss discuss, int position, boolean isLike) {
		LogUtils.info(TAG, "dealDiscussClickLike position=" + position + ",isLiked=" + isLike);
		if (discuss == null) {
			LogUtils.info(TAG, "dealDiscussClickLike discuss is null>error!");
			return;
		}
		// Likes the header discussion; the result comes back through onDiscussLikeSuccess or
		// onDiscussLikeFailed and is applied by dealDiscussLikeResult.
		discussLikePresenterRef.likeDiscuss(discuss, discuss.getTopicId(), discuss.getId(), isLike ? 1 : 0, position);
	}

	/**
	 * Rebuilds the reused sheet on every call. Example: canSetTop, isSetTop and canDelete all true
	 * give three items: pin, unpin (after a second confirmation) and delete (after its own
	 * confirmation).
	 */
	private void showOperatingDialog(final Discuss discuss, final int position, boolean canSetTop, boolean canDelete, boolean isSetTop) {
		LogUtils.info(TAG, "showOperatingDialog position=" + position + "canSetTop=" + canSetTop + ",canDelete="
				+ canDelete + ",isSetTop=" + isSetTop);
		if (operatingDialog == null) {
			operatingDialog = new ActionSheetDialog(this)
					.build().setCancelable(true).setCanceledOnTouchOutside(true);
		}
		operatingDialog.clearItems();
		if (canSetTop) {
			operatingDialog.addItem(getString(R.string.stick_on_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
				@Override
				public void onClick(int which) {
					// Pinning needs no confirmation; the loading dialog opened here is closed by
					// onSetTopSuccess or onSetTopFailed through showResult.
					loadingDialog = ChannelDialogUtils.showLoading(DiscussDetailActivity.this, null, null);
					discussLikePresenterRef.setTop(discuss.getTopicId(), discuss.getId(), 1, position);
				}
			});
			if (isSetTop) {
				operatingDialog.addItem(getString(R.string.remove_from_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
					@Override
					public void onClick(int which) {
						showCancelTopDialog(discuss, position);
					}
				});
			}
		}
		if (canDelete) {
			operatingDialog.addItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
				@Override
				public void onClick(int which) {
					showDeleteDiscussDialog(discuss, position);
				}
			});
		}
		operatingDialog.show();
	}

	/**
	 * 复制
	 */
	private void showCopyDialog(final String content, int position) {
		LogUtils.info(TAG, "discussLongClick");
		if (copyDialog == null) {
			copyDialog = new CopyDialog(this).build();
		}
		copyDialog.setOnCopyClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardUtils.copy(DiscussDetailActivity.this, content);
				ToastUtils.show(R.string.copy_already);
				copyDialog.dismiss();
			}
		});
		copyDialog.show();
	}

	/**
	 * The adapter chain is built only on the first call; later calls only refresh the data and the
	 * footers. The method can be reached from refreshDiscussHeader with an empty list before any
	 * comments have loaded.
	 */
	private synchronized void setAdapter(List<Comment> commentList, boolean needScrollTop) {
		LogUtils.info(TAG, "setAdapter commentList size=" + ListUtils.size(commentList) + ",isNeedScrollTop=" + needScrollTop);
		if (commentAdapter == null) {
			if (commentListAdapter == null) {
				commentListAdapter = new CommentListAdapter(this);
				commentListAdapter.setCommentActionListener(new CommentListAdapter.CommentActionListener() {
					@Override
					public void onReply(Comment comment, int position) {
						// Reply and reply-click both only point the input box at this comment;
						// nothing is sent until the send button is pressed.
						replyDiscuss(comment);
					}

					@Override
					public void onLike(Comment comment, int position, boolean isLike) {
						dealCommentClickLike(comment, position, isLike);
					}

					@Override
					public void onDelete(Comment comment, int position) {
						showCommentDeleteDialog(comment, position);
					}

					@Override
					public void onTextLongClick(Comment comment, int position) {
						if (comment == null) {
							LogUtils.info(TAG, "onTextLongClick comment is null>error!");
							return;
						}
						showCopyDialog(comment.getContent(), position);
					}

					@Override
					public void onReplyClick(Comment comment, int position) {
						replyDiscuss(comment);
					}

					@Override
					public void onHeadClick(Comment comment, int position) {
						gotoCommentPersonage(comment);
					}

					@Override
					public void onNameClick(Comment comment, int position) {
						gotoCommentPersonage(comment);
					}
				});
				commentListAdapter.setTextSendListener(new CommentListAdapter.TextSendListener() {
					@Override
					public void onForward(String path) {
						// Fast-click guard so a double tap does not start two shares; the forward
						// presenter is created on first use.
						if (!ClickUtils.isFastClick()) {
							DiscussDetailActivity.this.initForwardPresenter();
							forwardPresenter.shareText((Context) DiscussDetailActivity.this, path);
						}
					}
				});
			}
			// The header is added before the footers, which addEndViewOrEmptyView adds below, so
			// the discussion stays at the top of the list.
			commentAdapter = new HeaderFooterAdapter<>(commentListAdapter);
			commentAdapter.addHeader(headView);
			recyclerView.setAdapter(commentAdapter);
		}
		// Footers are updated before the data is set, and one notifyDataSetChanged on the outer
		// adapter then redraws header, rows and footers together.
		addEndViewOrEmptyView(isLastPage, ListUtils.isNotEmpty(commentList));
		commentListAdapter.setData(commentList);
		commentAdapter.notifyDataSetChanged();
		if (needScrollTop) {
			try {
				// Puts adapter position 1, the row after the one header, at the top edge with zero
				// offset; any exception from the layout manager is printed and the scroll is
				// skipped.
				layoutManager.scrollToPositionWithOffset(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Disabling the view matters as well as tinting it, since a disabled send button ignores taps.
	 */
	private void setSendButtonState(boolean isEnabled) {
		if (isEnabled) {
			sendImage.setEnabled(true);
			sendImage.setColorFilter(getResources().getColor(R.color.calendar_selected_theme_color));
		} else {
			sendImage.setEnabled(false);
			sendImage.setColorFilter(getResources().getColor(R.color.white_half_transparent));
		}
	}

	/**
	 * Only the header's own Discuss is patched; position and discussId are used for logging only.
	 * On failure the status is set to the opposite of the request and the count moves against it:
	 * a failed like (isLike 1) from count 5 leaves status 0 and count 4.
	 */
	private void dealDiscussLikeResult(boolean isSuccess, int position, String discussId, int isLike, String resultMsg) {
		LogUtils.info(TAG, "dealDiscussLikeResult index=" + position + ",discussId=" + discussId + ",isLike=" + isLike + ",msg=" + resultMsg);
		if (discussViewHolder == null) {
			LogUtils.info(TAG, "dealDiscussLikeResult mDiscussViewHolder is null>error!");
			return;
		}
		Discuss discuss = discussViewHolder.getDiscuss();
		if (discuss == null) {
			LogUtils.info(TAG, "dealDiscussLikeResult discuss is null>error!");
			return;
		}
		//处理点赞
		if (isSuccess) {
			discuss.setLikeStatus(isLike);
		} else {
			discuss.setLikeStatus(isLike == 1 ? 0 : 1);
		}
		//处理点赞数
		if (!isSuccess) {
			int likeCount = discuss.getLikeCount();
			if (isLike == 1) {
				likeCount--;
			} else {
				likeCount++;
			}
			discuss.setLikeCount(likeCount);
		}
		// Rebinding with a null second argument and position 0 redraws the header from the patched
		// object.
		discussViewHolder.bind(discuss, null, 0);
	}

	/**
	 * Requires commentAdapter to exist, so this may only run after setAdapter has built it. Both
	 * footers are inflated and added once, with the empty view first. The footer state changes
	 * only when the list is empty (empty view shown) or the last page is loaded (end line shown).
	 * Otherwise both are hidden.
	 */
	private synchronized void addEndViewOrEmptyView(boolean _isLastPage, boolean isHasItemInListView) {
		LogUtils.info(TAG, "addEndViewOrEmptyView isLastPage=" + _isLastPage + ",isHasItemInListView=" + isHasItemInListView);
		if (emptyView == null) {
			emptyView = LayoutInflater.from(this).inflate(R.layout.view_comment_empty, recyclerView, false);
			TextView textView = (TextView) emptyView.findViewById(R.id.tv_tip);
			ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_empty);
			textView.setText(R.string.no_comment);
			imageView.setBackgroundResource(R.drawable.ic_no_review);
			emptyIndex = commentAdapter.addFooter(emptyView);
		}
		if (endLineFooter == null ) {
			endLineFooter = LayoutInflater.from(this).inflate(R.layout.view_end_line_footer, recyclerView, false);
			footerIndex = commentAdapter.addFooter(endLineFooter);
		}
		if (!isHasItemInListView) {
			setFooterVisible(emptyView, true);
			setFooterVisible(endLineFooter, false);
		} else if (_isLastPage)  {
			setFooterVisible(emptyView, false);
			setFooterVisible(endLineFooter, true);
		} else {
			setFooterVisible(emptyView, false);
			setFooterVisible(endLineFooter, false);
		}
	}

	// 删除评论成功回调
	private void dealDeleteSuccess(int index, String commentId, String resultMsg) {
		LogUtils.info(TAG, "dealDeleteSuccess index=" + index + ",commentId=" + commentId + ",msg=" + resultMsg);
		if (commentListAdapter == null) {
			LogUtils.info(TAG, "dealDeleteSuccess mCommentListAdapter is null>error!");
			return;
		}
		int realIndex = commentListAdapter.findPosition(index, commentId);
		if (realIndex == -1) {
			LogUtils.info(TAG, "dealDeleteSuccess realIndex is -1>error!");
			return;
		}
		commentListAdapter.removeItem(realIndex);
		loadDiscussDetail();
		// Footers are recomputed from the remaining rows, so deleting the last comment switches to
		// the empty view.
		boolean isHasItemInListView = commentListAdapter.getCount() > 0;
		addEndViewOrEmptyView(isLastPage, isHasItemInListView);
		commentAdapter.notifyDataSetChanged();
		ChannelDialogUtils.showResult(this, loadingDialog, resultMsg, R.drawable.ic_channel_operate_success);
	}

	/**
	 * A null bundle means the result carries no scroll flag, so needScrollTop reads false and the
	 * position is kept.
	 */
	private void loadMoreComments(Bundle bundle) {
		isRequesting = true;
		commentListPresenter.getMoreCommentList(topicId, channelId, bundle);
	}

	/**
	 * Sets the reply target before opening the keyboard; passing null makes the next send a
	 * top-level comment.
	 */
	private void replyDiscuss(Comment comment) {
		LogUtils.info(TAG, "replyDiscuss");
		setEditTextHint(comment);
		showSoftKeyBoard(replyEdit);
	}

	/**
	 * Called from the confirm item of showCommentDeleteDialog; the loading dialog opened here is
	 * closed by onCommentDeleteSuccess or onCommentDeleteFailed.
	 */
	private void dealClickCommentDeleteBtn(final Comment comment, final int index) {
		LogUtils.info(TAG, "dealClickCommentDeleteBtn position=" + index);
		if (comment == null) {
			LogUtils.info(TAG, "dealClickCommentDeleteBtn comment is null>error!");
			return;
		}
		loadingDialog = ChannelDialogUtils.showLoading(this, null, null);
		commentPresenter.deleteComment(comment.getTopicId(),comment.getDiscussId(), comment.getId(), index);
	}

	private void gotoDiscussPersonage(Discuss discuss){
		LogUtils.info(TAG, "gotoPersonagePage");
		if(discuss == null) {
			LogUtils.info(TAG, "gotoPersonagePage discuss is null>error!");
			return;
		}
		String creatorCode = discuss.getCreatorCode();
		if(TextUtils.isEmpty(creatorCode)) {
			LogUtils.info(TAG, "gotoPersonagePage creatorCode is null>error!");
			return;
		}
		PersonageInfoActi.start(this,creatorCode,discuss.getCreatorName(),null,true);
	}

	/**
	 * Second confirmation before unpinning; the confirm item sends top status 0 through the same
	 * setTop call used for pinning with 1.
	 */
	private void showCancelTopDialog(final Discuss discuss, final int position) {
		LogUtils.info(TAG, "cancelSetTopConfirmDialog");
		if (discuss == null) {
			LogUtils.info(TAG, "cancelSetTopConfirmDialog discuss is null>error!");
			return;
		}
		if (cancelTopDialog == null) {
			cancelTopDialog = new ActionSheetDialog(this)
					.build().setCancelable(true).setCanceledOnTouchOutside(true);
		}
		cancelTopDialog.clearItems();
		cancelTopDialog.addItem(getString(R.string.confirm_to_remove_from_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
			@Override
			public void onClick(int which) {
				loadingDialog = ChannelDialogUtils.showLoading(DiscussDetailActivity.this, null, null);
				discussLikePresenterRef.setTop(discuss.getTopicId(), discuss.getId(), 0, position);
			}
		});
		cancelTopDialog.show();
	}

	/**
	 * isAnonymous must already hold the new mode. The toast is shown only when isNeedNotice is
	 * true, so the silent call in initAll sets the avatar without a message.
	 */
	private void switchAnonymousMode(boolean isNeedNotice) {
		if (isAnonymous) {
			if (isNeedNotice) {
				ToastUtils.show(R.string.enable_anonymous_mode);
			}
			AvatarLoader.load(this, headAvatar, null, R.drawable.ic_anonymous);
		} else {
			if (isNeedNotice) {
				ToastUtils.show(R.string.closed_anonymous_mode);
			}
			AvatarHelper.showAvatar(this, userId, headAvatar, encodedUserId, userNickname);
		}
	}

	/**
	 * Same reconciliation as the header like, applied to a comment row found through findPosition.
	 * Example: a failed unlike (isLike 0) at count 2 restores status 1 and count 3, and only that
	 * row is refreshed.
	 */
	private void dealCommentLikeResult(boolean isSuccess, int position, String discussId, int isLike, String resultMsg) {
		LogUtils.info(TAG, "dealCommentLikeResult index=" + position + ",discussId=" + discussId + ",isLike=" + isLike + ",msg=" + resultMsg);
		if (commentListAdapter == null) {
			LogUtils.info(TAG, "dealCommentLikeResult mCommentListAdapter is null>error!");
			return;
		}
		int realIndex = commentListAdapter.findPosition(position, discussId);
		if (realIndex == -1) {
			LogUtils.info(TAG, "dealCommentLikeResult realIndex is -1>error!");
			return;
		}
		Comment comment = commentListAdapter.getItem(realIndex);
		if (comment == null) {
			LogUtils.info(TAG, "dealCommentLikeResult discuss is null>error!");
			return;
		}
		//处理点赞
		if (isSuccess) {
			comment.setLikeStatus(isLike);
		} else {
			comment.setLikeStatus(isLike == 1 ? 0 : 1);
		}
		//处理点赞数
		if (!isSuccess) {
			int likeCount = comment.getLikeCount();
			comment.setLikeCount(isLike == 1 ? likeCount - 1 : likeCount + 1);
		}
		commentListAdapter.refreshItem(realIndex);
	}

	private void readIntentExtras() {
		// Without extras, teamId, topicId and channelId stay null and are passed to the presenters
		// as they are.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			teamId = bundle.getString("did");
			topicId = bundle.getString("tid");
			channelId = bundle.getString("cid");
			Serializable serializable = bundle.getSerializable("discuss");
			// The header is pre-filled only when the extra really is a Discuss. Otherwise currentDiscuss
			// stays null and the header waits for the server copy.
			if ( serializable != null  && serializable instanceof Discuss) {
				currentDiscuss = (Discuss) serializable;
			}
		}
	}

	/**
	 * The comment id is stored as the input box's tag, and the send handler reads that tag back as
	 * the parent id. An anonymous comment or an empty creator name is addressed with the
	 * anonymous-user label so the real name is not shown.
	 */
	private void setEditTextHint(Comment comment) {
		LogUtils.info(TAG, "setEditTextHint");
		if (comment == null || TextUtils.isEmpty(comment.getId())) {
			clearEditTextToCommentState();
		} else {
			String commentId = comment.getId();
			String replyToStr = getString(R.string.reply_to);
			String who = comment.getCreatorName();
			if (TextUtils.isEmpty(who) || comment.getIsAnonymous() == 1) {
				who = getString(R.string.anonymous_user);
			}
			String hint = String.format(replyToStr, who);
			replyEdit.setHint(hint);
			replyEdit.setTag(commentId);
		}
	}

	/**
	 * Rebinds the header and refreshes the comment count text from currentDiscuss.
	 */
	private void refreshDiscussView(Discuss discuss) {
		discussViewHolder.bind(discuss, null, 0);
		refreshCommentCount();
	}

	/**
	 * Shares deleteDialog with comment deletion; on success onDiscussDeleteSuccess closes the
	 * page.
	 */
	private void showDeleteDiscussDialog(final Discuss discuss, final int position) {
		LogUtils.info(TAG, "deleteConfirmDialog");
		if (discuss == null) {
			LogUtils.info(TAG, "deleteConfirmDialog discuss is null>error!");
			return;
		}
		if (deleteDialog == null) {
			deleteDialog = new ActionSheetDialog(DiscussDetailActivity.this)
					.build().setCancelable(true).setCanceledOnTouchOutside(true);
		}
		deleteDialog.clearItems();
		deleteDialog.addItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
			@Override
			public void onClick(int which) {
				loadingDialog = ChannelDialogUtils.showLoading(DiscussDetailActivity.this, null, null);
				discussLikePresenterRef.deleteDiscuss(discuss.getTopicId(), discuss.getId(), position);
			}
		});
		deleteDialog.show();
	}

	/**
	 * Reloads the first comment page and the discussion together; the flag is stored as
	 * "need_scroll_top" and comes back in onCommentListLoaded.
	 */
	private void refreshAll(boolean needScrollToBottom) {
		requestComments(buildScrollBundle(needScrollToBottom));
		loadDiscussDetail();
	}

	private Bundle buildScrollBundle(boolean isNeedScrollTop) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("need_scroll_top", isNeedScrollTop);
		return bundle;
	}

	/**
	 * Order matters: the layout must be set before any findViewById, and the RecyclerView must
	 * exist before initHeadView and setAdapter use it.
	 */
	private void initContentView() {
		setMidText(R.string.details);
		setContentView(R.layout.page_discuss_detail);
		initRefreshLayout();
		initRecyclerView();
		initHeadView();
		initBottomView();
		discussContentLayout = (RelativeLayout) findViewById(R.id.id_rl_discuss_content);
	}

	/**
	 * The presenter is created on first use and reused; its loading callback drives the base class
	 * progress dialog while forwarding runs.
	 */
	private void showReplyToDiscuss(Discuss discuss) {
		if (discussCreatePresenter == null) {
			discussCreatePresenter = new DiscussCreatePresenter(teamId, new DiscussCreatePresenter.DiscussShareView() {
				@Override
				public void onError(String msg) {
					toast(msg);
				}

				@Override
				public void onLoading(boolean isLoading) {
					if (isLoading) {
						showProgressDialog("");
					} else {
						dismissProgressDialog();
					}
				}
			});
		}
		discussCreatePresenter.forward(this, discuss.getTopicId(), discuss.getId(), discuss.getDiscussContent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
		initContentView();
		// initAll runs after the views exist because it binds the header, sets the avatar and
		// starts the first refresh.
		initAll();
	}

	private void initAll() {
		// User info is loaded first because switchAnonymousMode(false) below draws the avatar from
		// it, and all presenters are created before autoRefresh so the refresh handler finds them.
		loadUserInfo();
		initDiscussLikePresenter();
		initDiscussPresenter();
		initCommentListPresenter();
		initCommentLikePresenter();
		refreshDiscussHeader();
		switchAnonymousMode(false);
		// Starts the pull-to-refresh, whose handler runs refreshAll; the send button starts
		// disabled because the box is empty.
		refreshLayout.autoRefresh();
		loadDiscussDetail();
		setSendButtonState(false);
		initScrollListener();
	}

	/**刷新相关*/
	private void initRefreshLayout(){
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				boolean canLoadMore = canLoadMore();
				if(canLoadMore){
					return PtrDefaultHandler.checkContentCanBePulledUp(frame, recyclerView, footer);
				}else {
					return false;
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull-down refresh starts only when the RecyclerView is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				LogUtils.info(TAG, "onLoadMoreBegin");
				refreshAll(false);
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				LogUtils.info(TAG, "onLoadMoreBegin");
				loadMoreComments(null);
			}
		});
	}
	private void initRecyclerView(){
		recyclerView = (EmptyRecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// With no item animator, notifyDataSetChanged and single-row refreshes redraw without
		// change animations.
		recyclerView.setItemAnimator(null);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1, R.drawable.divider_recycler);
		// The divider is not drawn after the last item.
		dividerItemDecoration.setDrawLastDivider(false);
		recyclerView.addItemDecoration(dividerItemDecoration);
	}

	private void initHeadView() {
		// Inflated without a parent; the view is added to the list as the adapter header by
		// setAdapter.
		headView = LayoutInflater.from(this).inflate(R.layout.view_discuss_detail_head, null);
		headContainer = headView.findViewById(R.id.layout_container);
		commentCountText = (TextView) headView.findViewById(R.id.tv_comment_count);
		
		discussViewHolder = new DiscussViewHolder(this, headContainer);
		discussViewHolder.setBackgroundColor(getResources().getColor(R.color.white));
		discussViewHolder.setDividerVisible(false);
		discussViewHolder.setDisplayMode(1);
		// Integer.MAX_VALUE is passed as the max count for the full-page view; operate is disabled
		// on the holder as well.
		discussViewHolder.setMaxCount(Integer.MAX_VALUE);
		discussViewHolder.setOperateEnabled(false);
		discussViewHolder.setClickListener(new DiscussViewHolder.ClickListener() {
			@Override
			public void onOperate(Discuss discuss, int position) {
				dealClickItemOperating(discuss, position);
			}

			@Override
			public void onLike(Discuss discuss, int position, boolean isLike) {
				dealDiscussClickLike(discuss, position, isLike);
			}

			@Override
			public void onReply(Discuss discuss, int position) {
				// Replying from the header passes null, which clears any comment target so the
				// text is posted as a top-level comment.
				replyDiscuss(null);
			}

			@Override
			public void onShare(Discuss discuss, int position) {
				if (discuss == null) {
					return;
				}
				showReplyToDiscuss(discuss);
			}

			@Override
			public void onDelete(Discuss discuss, int position) {
				
			}

			@Override
			public void onHeadClick(Discuss discuss, int position) {
				gotoDiscussPersonage(discuss);
			}

			@Override
			public void onNameClick(Discuss discuss, int position) {
				gotoDiscussPersonage(discuss);
			}
		});
		discussViewHolder.setGalleryListener(new DiscussViewHolder.ChannelGalleryListener() {
			@Override
			public void onMediaClick(int position, Discuss discuss) {
				// Nothing to do
			}

			@Override
			public void onMediaClickWithView(int position, Discuss discuss, View view) {
				// Opens the gallery at the tapped media index, passing the tapped view;
				// onMediaOpen passes null instead.
				ChannelGalleryActivity.start(DiscussDetailActivity.this, position, discuss, view);
			}

			@Override
			public void onMediaOpen(int position, Discuss discuss) {
				ChannelGalleryActivity.start(DiscussDetailActivity.this, position, discuss, null);
			}
		});
		discussViewHolder.setLongClickListener(new DiscussViewHolder.LongClickListener() {
			@Override
			public void onClick(Discuss discuss, int position) {

			}

			@Override
			public void onLongClick(Discuss discuss, int position) {
				if (discuss == null) {
					LogUtils.info(TAG, "longClickItem discuss is null>error!");
					return;
				}
				// A long press on the discussion text offers copying its content through the
				// shared copy dialog.
				showCopyDialog(discuss.getDiscussContent(), position);
			}
		});
		discussViewHolder.setCopyListener(new DiscussViewHolder.CopyListener() {
			@Override
			public void onCopy(String content) {
				if (!ClickUtils.isFastClick()) {
					DiscussDetailActivity.this.initForwardPresenter();
					forwardPresenter.shareText((Context) DiscussDetailActivity.this, content);
				}
			}
		});
	}

	private void initForwardPresenter() {
		if (forwardPresenter == null) {
			// Created with a null argument and reused for every share from this page.
			forwardPresenter = new ChatBizPresenter(null);
		}
	}

	private void initBottomView() {
		bottomContainer = (LinearLayout) findViewById(R.id.layout_bottom_container);
		headAvatar = (AvatarImageView) findViewById(R.id.iv_head);
		replyEdit = (InputOverLimitEmojiEditText) findViewById(R.id.emoji_et_reply);
		// Typed input is cut at 200 characters, while pastes are checked separately by
		// ChannelInputChecker against the same limit.
		replyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		replyEdit.setDealPasteListener(new DealPasteListener() {
			@Override
			public boolean dealPaste() {
				boolean isPasteContentLengthOverLimit = ChannelInputChecker.isOverLimit(DiscussDetailActivity.this,
						replyEdit, 200);
				LogUtils.info(TAG, "dealPaste isPasteContentLengthOverLimit=" + isPasteContentLengthOverLimit);
				if (isPasteContentLengthOverLimit) {
					showNumberOverLimitDialog();
				}
				// Returns true whether or not the paste was over the limit; only the over-limit
				// case shows the warning dialog.
				return true;
			}
		});
		replyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				//输入框为空时,评论按钮置灰
				boolean isComment = !TextUtils.isEmpty(replyEdit.getText().toString().trim());
				setSendButtonState(isComment);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		sendImage = (ImageView) findViewById(R.id.iv_send_comment);
		headAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap on the avatar toggles anonymous mode and shows a toast naming the new
				// mode.
				isAnonymous = !isAnonymous;
				switchAnonymousMode(true);
			}
		});
		sendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps closer together than the 1000 window passed to ClickUtils are dropped, so
				// one message is not sent twice.
				if (ClickUtils.isFastClick(1000)) {
					LogUtils.info(TAG, "mSendCommentImageView isFastClick>warn!");
					return;
				}
				String comment = replyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					LogUtils.info(TAG, "mSendCommentImageView comment is null>error!");
					return;
				}
				hideSoftKeyBoard();
				String parentId = null;
				Object tag = replyEdit.getTag();
				// A string tag is a comment id set by setEditTextHint; with it the hint text plus
				// a space is prepended to the trimmed input, and the id is sent as the parent id.
				if (tag != null && tag instanceof String) {
					parentId = (String) tag;
				}
				if (!TextUtils.isEmpty(parentId)) {
					comment = replyEdit.getHint().toString() + " " + comment;
				}
				loadingDialog = ChannelDialogUtils.showLoading(DiscussDetailActivity.this, null, null);
				// The anonymous flag is sent as 1 or 0; the loading dialog is closed by
				// onCommentCreateSuccess or onCommentCreateFailed.
				commentPresenter.createComment(topicId, channelId, parentId, comment, isAnonymous ? 1 : 0);
			}
		});
	}

	/**
	 * Drops the reply target and restores the plain hint; the typed text is kept.
	 */
	private void clearEditTextToCommentState() {
		LogUtils.info(TAG, "clearEditTextToCommentState");
		replyEdit.setTag(null);
		replyEdit.setHint(R.string.reply);
	}

	//显示评论字数超限提示
	private void showNumberOverLimitDialog() {
		if (alertDialog == null) {
			// The limit 200 is passed as the format argument, matching the LengthFilter and the
			// paste check.
			String hint = String.format(getString(R.string.numbers_must_be_shorter_than_characters_please_check_the_comment), "200");
			alertDialog = new CommonDialog(this).build()
					.setMessage(hint)
					.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
		}
		alertDialog.show();
	}

	/**
	 * The encoded id is computed only while it is empty; if encoding throws, the exception is
	 * printed and the field stays as it was.
	 */
	private void loadUserInfo() {
		userId = SessionConfig.getUserId(this);
		userNickname = SessionConfig.getNickname(this);
		if (TextUtils.isEmpty(encodedUserId)) {
			try {
				encodedUserId = AvatarCache.encode(SessionConfig.getUserId(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With a discussion from the extras, the header is shown at once and setAdapter is called with
	 * the still-empty list, so the adapter and the empty-view footer exist before comments arrive.
	 * Without one, the layout stays hidden until onDiscussLoaded.
	 */
	private void refreshDiscussHeader() {
		if (currentDiscuss == null) {
			discussContentLayout.setVisibility(View.GONE);
		} else {
			discussContentLayout.setVisibility(View.VISIBLE);
			refreshDiscussView(currentDiscuss);
			setAdapter(commentList, false);
		}
	}

	private void refreshCommentCount() {
		int commentCount = 0;
		if (currentDiscuss != null) {
			commentCount = currentDiscuss.getCommentCount();
		}
		// Shown in parentheses, for example "(3)". The count comes from currentDiscuss and falls back to
		// 0 when there is no discussion yet.
		String countStr = "(" + commentCount + ")";
		commentCountText.setText(countStr);
		if (discussViewHolder != null) {
			// Passes the same count to the header holder so its own comment counter matches the
			// text above the list.
			discussViewHolder.updateCommentCount(discussViewHolder.getDiscuss(), commentCount);
		}
	}

	private void initScrollListener() {
		// The 5 and 5 are passed to the listener as they are; its scroll-to-end callback is the
		// second path into paging besides pull-up.
		RecyclerViewScrollListener viewScrollListener = new RecyclerViewScrollListener(recyclerView, 5, 5);
		viewScrollListener.setScrollToEndListener(new RecyclerViewScrollListener.ScrollToEndListener() {
			@Override
			public void onScrollToEnd(int itemCount, int totalCount) {
				LogUtils.info(TAG, "onScrollerToEnd:itemCount=" + itemCount + " totalCount=" + totalCount);
				super.onScrollToEnd(itemCount, totalCount);
				// Paging is skipped on the last page or while a request is in flight; both flags
				// are cleared or set by the list callbacks.
				if (isLastPage) {
					LogUtils.info(TAG, "onScrollerToEnd:now in last page!");
					return;
				}
				if (isRequesting) {
					LogUtils.info(TAG, "onScrollerToEnd:now in request!");
					return;
				}
				loadMoreComments(null);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LogUtils.info(TAG, "onScrolled dx=" + dx + ",dy=" + dy);
				// Only a vertical scroll larger than the system touch slop hides the keyboard and
				// resets the reply target, so small jitters while typing do not.
				if (Math.abs(dy) > ViewConfiguration.get(DiscussDetailActivity.this).getScaledTouchSlop()) {
					DiscussDetailActivity.this.hideSoftKeyBoard();
					DiscussDetailActivity.this.clearEditTextToCommentState();
				}
			}
		});
	}
	
	private void initCommentListPresenter() {
		commentListPresenter = new CommentListPresenter(teamId, this);
	}

	private void initCommentLikePresenter() {
		commentPresenter = new CommentPresenter(teamId, this);
	}

	private void initDiscussLikePresenter() {
		discussLikePresenterRef = new DiscussLikePresenter(teamId, this);
	}

	private void initDiscussPresenter() {
		// Created at most once; later calls keep the existing presenter.
		if(discussPresenter != null) {
			return;
		}
		discussPresenter = new DiscussPresenter(teamId, this);
	}

	/**
	 * 初始化错误页面并显示
	 */
	private void showContentNotExist() {
		// The final false is passed to the base class error page as it is.
		showErrorPage(
				getResources().getString(R.string.content_not_exist_title),
				getResources().getString(R.string.content_not_exist_content),
				R.drawable.disappear, false);
	}

	/**
	 * 加载帖子详情
	 */
	private void loadDiscussDetail() {
		discussPresenter.getDiscussDetail(topicId, channelId);
	}

	@Override
	protected void reload() {
		refreshAll(false);
	}

	/**刷新结束*/
	private void finishLoading(){
		isRequesting = false;
		if(refreshLayout != null){
			refreshLayout.refreshComplete();
		}
	}
	/**是否需要加载更多*/
	private boolean canLoadMore(){
		// Used by the pull-up handler; isLastPage is true until a list result reports more pages.
		return !isLastPage;
	}

	@Override
	public void onDiscussLoaded(Discuss discuss) {
		// A null result is ignored, so the previous header content stays visible.
		if (discuss != null) {
			currentDiscuss = discuss;
			discussContentLayout.setVisibility(View.VISIBLE);
			refreshDiscussView(currentDiscuss);
		}
	}

	@Override
	public void onLoadFinished(String code, Bundle data) {
		finishLoading();
	}

	@Override
	public void onDiscussDeleteSuccess(int positionIndex, String msg) {
		LogUtils.info(TAG, "deleteSuccess");
		ChannelDialogUtils.showResult(DiscussDetailActivity.this, loadingDialog,
				msg, R.drawable.ic_channel_operate_success);
		EventBus.getDefault().post(new MomentCreatedEvent(2));
		finish();
	}

	@Override
	public void onDiscussDeleteFailed(int positionIndex, String msg) {
		LogUtils.info(TAG, "deleteFailed");
		ChannelDialogUtils.showResult(DiscussDetailActivity.this, loadingDialog,
				msg, R.drawable.ic_channel_operate_failed);
	}

	@Override
	public void onDiscussLikeSuccess(int positionIndex, String discussId, int isLike, String msg) {
		dealDiscussLikeResult(true, positionIndex, discussId, isLike, msg);
		// The analytics event records 1 for success and 0 for failure, the same pattern the
		// comment-create callbacks use.
		AnalyticsUtils.onEvent("aCnlLike", EventParams.build(1));
	}

	@Override
	public void onDiscussLikeFailed(int positionIndex, String discussId, int isLike, String msg) {
		dealDiscussLikeResult(false, positionIndex, discussId, isLike, msg);
		AnalyticsUtils.onEvent("aCnlLike", EventParams.build(0));
	}

	@Override
	public void onCommentListLoaded(long offset, List<Comment> commentList, int isLastPage, Bundle data) {
		LogUtils.info(TAG, "initCommentListPresenter getCommentListSuccess");
		finishLoading();
		// Paging state is taken from each result, where 1 means the last page.
		DiscussDetailActivity.this.isLastPage = isLastPage == 1;

		// Offset 0 means a fresh first page and replaces the list; any other offset appends.
		// Example: a 20-item first page followed by a 20-item second page leaves 40 comments.
		if (offset == 0) {
			this.commentList.clear();
		}
		if (ListUtils.isNotEmpty(commentList)) {
			this.commentList.addAll(commentList);
		}
		boolean needScrollTop = needScrollTop(data);
		setAdapter(this.commentList, needScrollTop);
	}

	/**
	 * Zeroing the size as well as setting GONE makes the footer row take no space in the
	 * RecyclerView. The cast relies on the footers having been inflated with recyclerView as
	 * parent, which gives them RecyclerView layout params.
	 */
	public void setFooterVisible(View view, boolean isShow) {
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
		if (isShow) {
			layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
			layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			layoutParams.height = 0;
			layoutParams.width = 0;
		}
		view.setLayoutParams(layoutParams);
	}

	@Override
	public void onCommentCreateSuccess(String topicId, String msg) {
		LogUtils.info(TAG, "initCommentOperatePresenter createSuccess topicId=" + topicId);
		AnalyticsUtils.onEvent("CnlAddComment", EventParams.build(1));
		// The reply target and text are cleared before refreshAll(true) reloads the list from its
		// first page.
		clearEditTextToCommentState();
		replyEdit.setText("");
		ChannelDialogUtils.showResult(DiscussDetailActivity.this, loadingDialog, msg, R.drawable.ic_channel_operate_success);
		// true is stored as "need_scroll_top", so after reloading the list scrolls to the first
		// comment row below the header.
		refreshAll(true);
	}

	@Override
	public void onCommentCreateFailed(String msg) {
		LogUtils.info(TAG, "initCommentOperatePresenter createFailed");
		AnalyticsUtils.onEvent("CnlAddComment", EventParams.build(0));
		ChannelDialogUtils.showResult(DiscussDetailActivity.this, loadingDialog, msg, R.drawable.ic_channel_operate_failed);
	}

	@Override
	public void onCommentLikeSuccess(int positionIndex, String discussId, int isLike, String msg) {
		dealCommentLikeResult(true, positionIndex, discussId, isLike, msg);
	}

	@Override
	public void onCommentLikeFailed(int positionIndex, String discussId, int isLike, String msg) {
		dealCommentLikeResult(false, positionIndex, discussId, isLike, msg);
	}

	@Override
	public void onCommentDeleteSuccess(int positionIndex, String commentId, String msg) {
		LogUtils.info(TAG, "initCommentOperatePresenter deleteSuccess");
		dealDeleteSuccess(positionIndex, commentId, msg);
	}

	@Override
	public void onCommentDeleteFailed(String commentId, String msg) {
		LogUtils.info(TAG, "initCommentOperatePresenter deleteFailed");
		ChannelDialogUtils.showResult(DiscussDetailActivity.this, loadingDialog, msg, R.drawable.ic_channel_operate_failed);
	}

	@Override
	public void onSetTopSuccess(int topStatus, String msg) {
		LogUtils.info(TAG, "setTopSuccess");
		ChannelDialogUtils.showResult(DiscussDetailActivity.this, loadingDialog, msg, R.drawable.ic_channel_operate_success);
		// The discussion is reloaded so the header shows the new pin state; the event type posted
		// depends on whether the discussion was unpinned (0) or pinned.
		loadDiscussDetail();
		if (topStatus == 0) {
			EventBus.getDefault().post(new MomentCreatedEvent(1));
		} else {
			EventBus.getDefault().post(new MomentCreatedEvent(2));
		}
	}

	@Override
	public void onSetTopFailed(String msg) {
		LogUtils.info(TAG, "setTopFailed");
		ChannelDialogUtils.showResult(DiscussDetailActivity.this, loadingDialog, msg, R.drawable.ic_channel_operate_failed);
	}

	@Override
	public void onShowMessage(String msg) {
		toast(msg);
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit posts an event carrying the channel id, including the exit after a successful
		// delete.
		EventBus.getDefault().post(new MomentCreatedEvent(3, channelId));
	}

	@Override
	protected void onNoPermissionBack() {
		super.onNoPermissionBack();
		EventBus.getDefault().post(new MomentCreatedEvent(1));
	}

	@Override
	public void onContentNotExist(String msg) {
		showContentNotExist();
	}

	@Override
	protected View notHideSoftKeyboardWhenClick() {
		return bottomContainer;
	}

	/**
	 * Called by EventBus on the main thread for each posted RefreshDiscussDetailEvent; only type 1
	 * triggers a full refresh, and other types are ignored.
	 */
	public void onEventMainThread(RefreshDiscussDetailEvent event) {
		LogUtils.info(TAG, "onEventMainThread EBRefreshDiscussDetail");
		if (event.getType() == 1) {
			refreshAll(false);
		}
	}
	
}
