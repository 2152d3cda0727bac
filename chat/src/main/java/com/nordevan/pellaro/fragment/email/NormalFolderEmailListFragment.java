/*
 * Lists a folder named by folderInfo's path, with no server fetch. initData skips all setup when
 * folderInfo is null, and the adapter is built for that path.
 */
package com.nordevan.pellaro.fragment.email;

import com.nordevan.pellaro.fragment.adapter.email.BaseEmailListAdapter;
import com.nordevan.pellaro.fragment.adapter.email.EmailListAdapter;

/**
 * 邮箱普通文件夹邮件列表.
 */
public class NormalFolderEmailListFragment extends BaseEmailListFragment {
    @Override
    protected void initData() {
        if (folderInfo == null) {
            //加载的文件夹信息不能为空
            return;
        }
        shouldFetch = false;    //normal文件夹不拉取
        mailBoxType = folderInfo.getFolderPath();
        super.initData();
    }

    @Override
    protected BaseEmailListAdapter createEmailAdapter() {
        return new EmailListAdapter(getActivity(), mailBoxType);
    }
}
