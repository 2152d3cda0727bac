/*
 * Runs the screen for one group category: it shows the category's contents through a stack of
 * fragments in fragmentNavigator and offers a bottom menu plus a popup menu for acting on the
 * category. The current category is kept in the inherited groupCategoryPojo, groupCategoryName and
 * groupCategoryId, which entering, going back, renaming and update callbacks all rewrite. Category
 * create, rename, delete and list requests go through one lazily built GroupCategoryPresenter, and
 * adding or removing groups goes through a lazily built CategoryRemovePresenter. Their callbacks
 * close dialogs and progress indicators, update the title and post EventBus events.
 */
package com.nordevan.pellaro.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.SelectGroupListActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.event.category.CategoryChangeEvent;
import com.nordevan.pellaro.event.category.GroupRefreshEvent;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.fragment.group.BaseGroupCategoryFragment;
import com.nordevan.pellaro.fragment.group.GroupCategoryListFragment;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.GroupCategoryPresenter;
import com.nordevan.pellaro.presenter.category.CategoryRemovePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.FragmentNavigator;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionPopWindow;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.dialog.InputDialog;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 群组分组管理界面
 *
 */
public class GroupCategoryActivity extends BaseGroupCategoryActivity implements ActionPopWindow.PopWinItemClickListener {


    /**
     * 分组操作菜单
     */
    private LinearLayout operationMenu;
    /**
     * 新建群组
     */
    private TextView newGroupText;
    /**
     * 添加群组
     */
    private TextView addGroupText;
    /**
     * 新建子分组
     */
    private TextView newSubCategoryText;
    private InputDialog renameDialog;
    /**
     * 新建分组的对话框
     */
    private InputDialog newCategoryDialog;
    /**
     * 更多菜单弹框
     */
    private ActionPopWindow popWindow;
    /**
     * 删除分组的Sheet对话框
     */
    private ActionSheetDialog removeCategoryDialog;
    /**
     * 用于新建群组的参数
     */
    private Bundle createGroupBundle;
    /**
     * 用于移除群组的参数
     */
    private Bundle removeGroupBundle;
    /**
     * 用于添加群组的参数
     */
    private Bundle addGroupBundle;


    /**
     * 该Activity的启动方式
     *
     * @param mContext 上下文
     * @param bundle   群组分组对象
     */
    public static void start(Context mContext, GroupCategoryCommonPojo bundle) {
        // The category travels as a Serializable extra under "group_category_common_pojo", the
        // same key the add and remove bundle helpers below use, together with a from-type int of
        // 1.
        Bundle bun = new Bundle();
        bun.putSerializable("group_category_common_pojo", bundle);
        bun.putInt("group_category_from_type", 1);
        ActivityUtils.startActivity(mContext, GroupCategoryActivity.class, bun);
    }


    /**
     * 重命名分组
     *
     * @param name 分组名称
     */
    private void renameCategory(String name, GroupCategoryCommonPojo categoryPojo) {
        // A null category or an invalid name returns before any loading is shown, so the rename
        // dialog stays open and idle and no request is sent.
        if (categoryPojo == null) {
            LogUtils.error(TAG, "renameGroupCategory");
            return;
        }
        if (!GroupCategoryPresenter.isCategoryNameValid(name)) {
            LogUtils.debug(TAG, "createGroupCategory");
            return;
        }
        // Loading is switched on before the request; onRenameCategorySuccess and
        // onRenameCategoryFail are what switch it off again.
        showRenameLoading(true);
        initNavigator().renameCategory(name, categoryPojo);
    }

    /**
     * 重命名界面的加载动画
     *
     * @param isShow 是否展示
     */
    private void showRenameLoading(boolean isShow) {
        // The dialogs are only built the first time they are shown, so callbacks that arrive
        // earlier must tolerate a null field.
        if (renameDialog != null) {
            renameDialog.showLoading(isShow);
        }
    }

    /**
     * 在新建分组对话框显示等待效果
     *
     * @param isShow 是否显示
     */
    private void showCreateLoading(boolean isShow) {
        if (newCategoryDialog != null) {
            newCategoryDialog.showLoading(isShow);
        }
    }

    /**
     * The new category is created with the current groupCategoryId, so it becomes a child of the
     * category now on screen; an invalid name returns silently and leaves the dialog open.
     */
    private void createCategory(String groupName) {
        if (!GroupCategoryPresenter.isCategoryNameValid(groupName)) {
            LogUtils.debug(TAG, "createGroupCategory");
            return;
        }
        showCreateLoading(true);
        initNavigator().createCategory(groupName, groupCategoryId);
    }

    /**
     * 关闭新建分组对话框
     */
    private void dismissCreateDialog() {
        // Both onCreateCategorySuccess and onCreateCategoryFail call this, so the new-category
        // dialog closes whatever the outcome.
        if (newCategoryDialog == null) {
            return;
        }
        newCategoryDialog.dismiss();
    }

    /**
     * 创建群组
     */
    private void createGroup() {
        LogUtils.debug(TAG, "createGroup");
        // The bundle carries the current category id, so the user picker knows which category the
        // new group is being created from.
        SelectUserActivity.launch(this, getCreateGroupBundle(), CommitPresenter.FROM_NEW_GROUP);
    }

    /**
     * 跳转到添加群组页面
     */
    private void gotoAddGroup() {
        LogUtils.debug(TAG, "gotoAddGroup");
        // Groups already selected in the top fragment are passed along; the list is null when the
        // fragment stack is empty or the top fragment is missing.
        SelectGroupListActivity.launchWithSelection(this, getAddGroupBundle(),
                16, getNoCancleGroupCodeList());
    }


    /**
     * 移除群组
     */
    private void gotoRemoveGroup() {
        LogUtils.debug(TAG, "gotoRemoveGroup");
        // Unlike the add path, no ids are passed as fixed selections here.
        SelectGroupListActivity.launchWithSelection(this, getRemoveGroupBundle(),
                17, null);
    }


    /**
     * 返回上一页后更新页面数据
     */
    private void updateBackPageData() {
        // Called only after fragmentNavigator.goBack() has popped a fragment, so the last index is
        // the page now visible. For example, going back from three fragments to two reads index 1
        // and copies that fragment's category into the shared fields. onRefresh then reloads the
        // list for the new groupCategoryId.
        LogUtils.debug(TAG, "updateClcikBackPageData");
        BaseGroupCategoryFragment baseFragment =
                (BaseGroupCategoryFragment) fragmentNavigator.getFragment(
                        fragmentNavigator.getCount() - 1);
        if (baseFragment != null) {
            groupCategoryPojo = baseFragment.getCategoryPojo();
            groupCategoryName = groupCategoryPojo.getName();
            groupCategoryId = groupCategoryPojo.getId();
            onRefresh();
        } else {
            LogUtils.error(TAG, "updateClcikBackPageData fragment->error");
        }
    }

    /**
     * 获取移除群组的参数
     *
     * @return 移除群组的参数
     */
    private Bundle getRemoveGroupBundle() {
        // Each call builds a fresh Bundle and overwrites the field, so a launch never carries
        // extras left over from an earlier one; the same holds for the add and create helpers.
        removeGroupBundle = new Bundle();
        removeGroupBundle.putSerializable("group_category_common_pojo", groupCategoryPojo);
        return removeGroupBundle;
    }


    /**
     * 获取添加群组的参数
     *
     * @return 添加群组的参数
     */
    private Bundle getAddGroupBundle() {
        addGroupBundle = new Bundle();
        addGroupBundle.putSerializable("group_category_common_pojo", groupCategoryPojo);
        return addGroupBundle;
    }

    /**
     * 获取新建群组的参数
     *
     * @return 新建群组的参数
     */
    private Bundle getCreateGroupBundle() {
        // The current category id and the int extras travel together, so the receiving screen gets
        // both the target category and how the creation was started.
        createGroupBundle = new Bundle();
        createGroupBundle.putString("group_cate_id", groupCategoryId);
        createGroupBundle.putInt("group_type", 1);
        //从当前分组建群
        createGroupBundle.putSerializable("create_group_from", 1);
        return createGroupBundle;
    }

    /**
     * 该分组下不能取消选择的群组列表
     *
     * @return 不能取消选择的群组列表
     */
    private List<String> getNoCancleGroupCodeList() {
        // The top fragment is cast straight to GroupCategoryListFragment, so this assumes the
        // visible page is always of that type; any other type would throw ClassCastException.
        List<String> noCancleGroupCodeList = null;
        int index = fragmentNavigator.getCount();
        if (index > 0) {
            GroupCategoryListFragment groupListFragment = (GroupCategoryListFragment)
                    fragmentNavigator.getFragment(index - 1);
            if (groupListFragment == null) {
                LogUtils.error(TAG, "getNoCancleGroupCodeList fragment->error");
            } else {
                noCancleGroupCodeList = groupListFragment.getSelectedGroupIds();
            }
        }
        return noCancleGroupCodeList;
    }


    @Override
    public void initView() {
        // The base setup runs first, then the layout is set, because findViewById only finds these
        // views once the content view is in place.
        super.initView();
        setContentView(R.layout.page_group_category);
        setRightTvBackground(R.drawable.icon_more); //右侧的背景

        operationMenu = findViewById(R.id.id_ll_group_category_operation_menu);
        newGroupText = findViewById(R.id.id_tv_new_group);
        addGroupText = findViewById(R.id.id_tv_add_group);
        newSubCategoryText = findViewById(R.id.id_tv_new_sub_group_category);
        // The operation menu is forced visible, and its three entries route clicks through this
        // activity's onClick.
        operationMenu.setVisibility(View.VISIBLE);
        //页面监听
        newGroupText.setOnClickListener(this);
        addGroupText.setOnClickListener(this);
        newSubCategoryText.setOnClickListener(this);
    }


    /**
     * 显示popwindow,用于显示右侧的menu
     */
    private void showPopWindow() {
        // The popup is built once and reused; making it focusable lets it take focus, so the focus
        // listener can close it once focus is lost.
        if (popWindow == null) {
            popWindow = new ActionPopWindow(this, this, -1, -1);
            // 失去焦点时关闭popWindow
            popWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        popWindow.dismiss();
                    }
                }
            });
            popWindow.setFocusable(true);
        }
        // The anchor's screen position plus its height gives a y just under the title's right
        // button. For example, an anchor at y=100 with height 48 places the popup at y=148.
        View parentMenuView = findViewById(R.id.rightLayout);
        int[] location = new int[2];
        parentMenuView.getLocationOnScreen(location); // 获取控件在屏幕中的坐标
        int popViewWidth = 0;
        int popViewHeight = 0;
        // The measured size is used only in the debug log below; placement depends on the anchor
        // alone.
        View contentView = popWindow.getPopView();
        if (contentView != null) {
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popViewWidth = contentView.getMeasuredWidth();
            popViewHeight = contentView.getMeasuredHeight();
        }
        LogUtils.debug(TAG, "popViewWidth=" + popViewWidth + ", " + "popViewHeight=" + popViewHeight);
        //在右侧菜单的下方显示popWindow
        popWindow.showAtLocation(parentMenuView, Gravity.NO_GRAVITY,
                location[0], location[1] + parentMenuView.getHeight());
        popWindow.showAsDropDown(parentMenuView);
        popWindow.update();
    }


    /**
     * 显示重命名的Dialog
     */
    private void showRenameDialog() {
        // The dialog is rebuilt on every open, prefilled with the current name with the cursor at
        // its end, and limited to 30 characters. Because it is not cancelable, only its buttons
        // close it.
        renameDialog = new InputDialog(this).builder().setText(groupCategoryName).setSelection(groupCategoryName.length()).setTitle(getString(R.string.rename_category))
                .setMaxLength(30, false)
                .setCancelable(false);

        renameDialog.setConfirmListener(new InputDialog.ConfirmListener() {   //确认按钮监听
            @Override
            public void onConfirm() {
                // Input focus is cleared and the keyboard hidden before the text is read, so the
                // keyboard does not stay up over the loading state.
                renameDialog.clearInputFocus();
                hideSoftInputFromWindow(renameDialog.getEditText());  //隐藏键盘
                String groupName = renameDialog.getInputText();
                //名称未改变时直接关闭，否则设置新的名称
                if (groupCategoryName.equals(groupName)) {
                    renameDialog.dismiss();
                } else {
                    renameCategory(groupName, groupCategoryPojo);
                }
            }
        });

        renameDialog.setOnShowListener(new InputDialog.OnShowListener() {  //显示时弹出键盘
            @Override
            public void onShow(DialogInterface dialog, EditText editText) {
                showSoftKeyBoard(editText, 20);//展示键盘
            }
        });

        renameDialog.setDismissListener(new InputDialog.DismissListener() {  //消失时隐藏键盘
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftInputFromWindow();//隐藏键盘
            }
        });

        renameDialog.setCancelListener(new InputDialog.CancelListener() { //取消按钮监听
            @Override
            public void onCancel() {
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }


    /**
     * 显示新建分组的对话框
     */
    private void showNewCategoryDialog() {
        // Starts empty with a hint, with the same 30-character limit and non-cancelable setup as
        // the rename dialog.
        newCategoryDialog = new InputDialog(this).builder()
                .setText("").setTitle(getString(R.string.new_group_category))
                .setMaxLength(30, false)
                .setCancelable(false).setHint(getString(R.string.please_enter_category_name));

        newCategoryDialog.setConfirmListener(new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                newCategoryDialog.clearInputFocus();
                hideSoftInputFromWindow(newCategoryDialog.getEditText());
                // This local shadows the field of the same name, so typing a new category name
                // does not change the title of the current category.
                String groupCategoryName = newCategoryDialog.getInputText();
                createCategory(groupCategoryName);
            }
        });

        newCategoryDialog.setDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftInputFromWindow();
            }
        });

        newCategoryDialog.setOnShowListener(new InputDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog, EditText editText) {
                showSoftKeyBoard(editText, 20);
            }
        });

        newCategoryDialog.setCancelListener(new InputDialog.CancelListener() {
            @Override
            public void onCancel() {
                newCategoryDialog.dismiss();
            }
        });
        newCategoryDialog.show();
    }


    /**
     * 显示删除当前分组的对话框
     */
    private void showRemoveDialog() {
        // Tapping outside or pressing back cancels the sheet; only the red remove item triggers a
        // deletion.
        removeCategoryDialog = new ActionSheetDialog(this).builder()
                .setTitle(getString(R.string.after_category_delete_tip)).setCancelable(true).setCanceledOnTouchOutside(true);
        removeCategoryDialog.addSheetItem(getString(R.string.remove),
                ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (groupCategoryPojo == null) {
                            LogUtils.error(TAG, "showGroupCategoryRemoveDialog mGroupCategoryCommonPojo->error");
                            return;
                        }
                        // The progress dialog stays up until onRemoveCategorySuccess or
                        // onRemoveCategoryFail dismisses it.
                        showProgressDialog("");
                        initNavigator().removeCategory(groupCategoryPojo.getId(),
                                groupCategoryPojo.getParentId());
                    }
                });
        removeCategoryDialog.show();
    }


    @Override
    public void onCategoryItemClick(GroupCategoryCommonPojo pojo) {
        // A group opens its chat screen, while a category is entered via enterCategory, which goes
        // one level deeper in the same activity.
        super.onCategoryItemClick(pojo);
        if (pojo.isGroup()) {
            GroupChatActivity.start(this, pojo.getGroupType(), pojo.getId(),
                    pojo.getName(), pojo.getConference());
        } else {
            enterCategory(pojo);
        }
    }

    public GroupCategoryPresenter initNavigator() {
        // The presenter is built once and cached in the inherited groupCategoryPresenter, so every
        // request reports to this single callback.
        if (groupCategoryPresenter == null) {
            groupCategoryPresenter = new GroupCategoryPresenter(new
                    GroupCategoryPresenter.GroupCategoryCallback() {
                        @Override
                        public void onRemoveCategorySuccess() {
                            dismissProgressDialog();
                            // After a delete, other screens are told to refresh and clickBack
                            // leaves the deleted category, either by popping one fragment or by
                            // falling through to the base back handling.
                            EventBus.getDefault().post(new GroupRefreshEvent(1));
                            clickBack();
                        }

                        @Override
                        public void onCreateCategorySuccess(GroupCategoryCommonPojo pojo) {
                            dismissCreateDialog();
                            //创建成功
                            EventBus.getDefault().post(new CategoryChangeEvent(4, pojo.getParentId()));
                        }

                        @Override
                        public void onCreateCategoryFail(String error) {
                            // A failed create only closes the dialog; no message is shown from
                            // here.
                            dismissCreateDialog();
                        }

                        @Override
                        public void onGetCategoryListSuccess(List<GroupCategoryCommonPojo> list) {
                            LogUtils.debug(TAG, "getGroupCategoryListSuccess");
                            // The returned list is not used here; this callback only ends the
                            // progress indicator.
                            dismissProgressDialog();
                        }

                        @Override
                        public void onRemoveCategoryFail() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onRenameCategorySuccess(GroupCategoryCommonPojo pojo) {
                            // Loading and the dialog are cleared before the null check, so a null
                            // result still closes the dialog but leaves the title unchanged.
                            showRenameLoading(false);
                            dismissRenameDialog();
                            if (pojo == null) {
                                LogUtils.debug(TAG, "renameGroupCategorySuccess mGroupCategoryCommonPojo ->error");
                                return;
                            }
                            groupCategoryName = pojo.getName();
                            // Only the name is set here, while onCategoryUpdated and initTitle
                            // also pass the contained group count.
                            setMidText(groupCategoryName);
                            EventBus.getDefault().post(new CategoryChangeEvent(5, pojo));
                            EventBus.getDefault().post(new GroupRefreshEvent(1));
                        }

                        /**
                         * 重命名服务器返回失败之后，取消对话框状态
                         */
                        @Override
                        public void onRenameCategoryFail() {
                            showRenameLoading(false);
                        }

                        @Override
                        public void onCategoryUpdated(GroupCategoryCommonPojo pojo) {
                            // Updates for other categories are ignored; only a matching id
                            // replaces the shared pojo, name, id and the title with its group
                            // count.
                            if (pojo == null) {
                                return;
                            }
                            /**
                             * 只有返回的分组id与当前分组一致时才更新当前页面的分组信息
                             */
                            if (pojo.getId().equals(groupCategoryPojo.getId())) {
                                groupCategoryPojo = pojo;
                                groupCategoryName = pojo.getName();
                                groupCategoryId = pojo.getId();
                                setMidText(groupCategoryName, pojo.getContainsGroupNumber());
                            }
                        }
                    });
        }
        return groupCategoryPresenter;
    }

    @Override
    public void initTitle() {
        super.initTitle();
        // This reads groupCategoryPojo directly, so the current category must already be set when
        // the title is built.
        setMidText(groupCategoryName, groupCategoryPojo.getContainsGroupNumber());

    }

    @Override
    public void removeFromCategory(GroupCategoryCommonPojo pojo) {
        super.removeFromCategory(pojo);
        // Removal uses both the group id and its parent category id, and the outcome is reported
        // to the callbacks in isFirstPage.
        isFirstPage().removeGroup(pojo.getId(), pojo.getParentId());
    }


    /**
     * 重命名Dialog消失
     */
    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // After the base refresh, the list for the current category is requested;
        // onGetCategoryListSuccess then dismisses the progress indicator.
        initNavigator().getCategoryList(groupCategoryId);
    }


    @Override
    protected void clickBack() {
        // goBack returns false when there is no fragment left to pop. In that case the stack is
        // cleared and the base back handling runs; otherwise the shared state is resynced from the
        // newly visible fragment.
        if (!fragmentNavigator.goBack()) {
            fragmentNavigator.clear();
            super.clickBack();
        } else {
            updateBackPageData();
        }

    }

    public CategoryRemovePresenter isFirstPage() {
        // The presenter is created once and cached in the inherited editPresenter. Every outcome
        // dismisses the progress dialog, and only the failures also show a toast.
        if (editPresenter == null) {
            editPresenter = new CategoryRemovePresenter(new
                    CategoryRemovePresenter.RemoveCallback() {
                @Override
                public void onAddGroupFail() {
                    dismissProgressDialog();
                    ToastUtils.show(getString(R.string.add_fail));
                }

                @Override
                public void onAddGroupSuccess(String record, List<String> groupId) {
                    dismissProgressDialog();

                }

                @Override
                public void onRemoveGroupSuccess(List<String> noCancelIdList) {
                    dismissProgressDialog();
                }

                @Override
                public void onRemoveGroupFail() {
                    dismissProgressDialog();
                    ToastUtils.show(getString(R.string.remove_fail));
                }
            });
        }
        return editPresenter;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then this activity handles only its own view ids; any other
        // id falls through unhandled.
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.rightLayout) {
            showPopWindow();//右侧的更多
        } else if (id == R.id.id_tv_new_group) {
            createGroup();
        } else if (id == R.id.id_tv_add_group) {
            gotoAddGroup();
        } else if (id == R.id.id_tv_new_sub_group_category) {
            showNewCategoryDialog();
        }
    }


    @Override
    public void onPopWinItemClick(View v) {
        LogUtils.debug(TAG, "onPopWinItemClick");
        final int id = v.getId();
        // The popup is closed before acting, so it does not stay on top of the dialog or screen
        // that the chosen item opens.
        popWindow.dismiss();//点击之后隐藏
        if (id == R.id.move_out) {
            gotoRemoveGroup();

        } else if (id == R.id.rename_category) {
            showRenameDialog();

        } else if (id == R.id.remove_category) {
            showRemoveDialog();
        }
    }

}
