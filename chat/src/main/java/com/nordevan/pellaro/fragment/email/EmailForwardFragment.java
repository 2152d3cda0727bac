/*
 * Prefills the shared email write screen to forward a received email. updateTouchArea sets the
 * title, initPresenters fills the subject, body and attachments, and initEvents copies the
 * encryption flag. Both data hooks read emailContent and do nothing when it is null.
 */
package com.nordevan.pellaro.fragment.email;

import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.fragment.adapter.email.AttachmentAdapter;
import com.nordevan.pellaro.utils.EmailHtmlUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * @Description: 转发邮件
 */
public class EmailForwardFragment extends BaseEmailWriteFragment {

    @Override
    protected void updateTouchArea() {
        setMidTextRes(R.string.email_forward);
    }

    /**
     * Builds the forward draft. The subject gets the forward prefix, and the body is the original
     * marker plus the old content. Attachments either go to the attachment list or are written
     * into the body as names only, depending on includeAttachment. Without emailContent,
     * nothing is filled.
     */
    @Override
    protected void initPresenters() {
        LogUtils.log(tag, "initForwardMailContent");
        if (emailContent == null) {
            LogUtils.log(tag, "initForwardMailContent mEmailContent is null>!");
            return;
        }
        String subject = emailContent.getSubject();
        String content = emailContent.getContent();
        Map<String, EmailContent.Attachment> inlineAttachmentsMap = emailContent.getInlineAttachmentsMap();
        List<EmailContent.Attachment> attachmentList = emailContent.getAttachments();

        String forwardString = getString(R.string.email_forward_short);
        subjectEditText.setText(forwardString + subject);

        // The signature is converted to HTML line breaks and passed to buildHtml separately from
        // the quoted body.
        String signatureStr = toHtmlBreaks(getSignatureText());

        String originalToForward = getString(R.string.email_original);
        // The original-message marker and the old content are joined with an HTML break to form
        // the quoted body.
        String htmlContentToForward = originalToForward + "</br>" + content;

        if (attachmentList != null && attachmentList.size() > 0) {
            if (includeAttachment) {
                initAddressFilterPopWin(attachmentList);
            } else {
                StringBuffer buff = new StringBuffer();
                String name;
                for (EmailContent.Attachment attach : attachmentList) {
                    name = attach.getFileName();
                    // File names are HTML-encoded and wrapped in escaped angle brackets. For
                    // example, a file a<b.pdf shows as the text <a<b.pdf> in blue, not as markup.
                    buff.append("<font color=\"#62ADFF\">" + "&lt;" + htmlEncodeName(name) + "&gt;" + "</font>");
                    buff.append("</br>");
                }
                htmlContentToForward = htmlContentToForward + buff.toString();
            }
        }

        // The inline attachment map is handed on so buildHtml can use the embedded parts of the
        // original message.
        String htmlContent = EmailHtmlUtils.buildHtml(signatureStr,
                htmlContentToForward, inlineAttachmentsMap);
        webView.loadDataWithBaseURL(null, htmlContent, "text/html",
                "utf-8", null);

    }

    @Override
    protected void initEvents() {
        if (emailContent == null) {
            LogUtils.log(tag, "initEncrypt mEmailContent is null>!");
            return;
        }
        // Only encrypt type 1 turns encryption on; any other value turns it off.
        setEncryptState(emailContent.getEncryptType() == 1);
    }

    /**
     * Encodes HTML special characters; a null name is returned as null.
     */
    private static String htmlEncodeName(String name) {
        return name == null ? null : TextUtils.htmlEncode(name);
    }

    /**
     * Creates the adapter and its click forwarding only on the first call and reuses them
     * afterwards. An empty or null list leaves the adapter without data; otherwise the list
     * replaces its data and the view is refreshed.
     */
    private void initAddressFilterPopWin(List<EmailContent.Attachment> attachmentList) {
        if(attachmentAdapter == null){
            attachmentAdapter = new AttachmentAdapter(getContext());
            forwardAttachmentsRecyclerView.setAdapter(attachmentAdapter);
            attachmentAdapter.setOnItemClickListener(new AttachmentAdapter.AttachmentClickListener() {
                @Override
                public void onItemClick(View v, EmailContent.Attachment itemBean, int position) {
                    onAttachmentItemClick(position, v, itemBean);
                }
            });
        }
        if (attachmentList == null || attachmentList.size() == 0) {
            LogUtils.log(tag, "setForwardAdapter attachmentList is empty>!");
            return;
        }
        //设置附件列表
        attachmentAdapter.setData(attachmentList);
        attachmentAdapter.notifyDataSetChanged();
    }
}
