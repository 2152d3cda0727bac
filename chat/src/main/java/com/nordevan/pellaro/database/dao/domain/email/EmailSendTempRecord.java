package com.nordevan.pellaro.database.dao.domain.email;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

@Table(name = "table_email_temp_send")
public class EmailSendTempRecord {

    /**
     * 发件中间信令
     */
    @PrimaryKey(columnName = "mail_id")
    private String mail_id;
    /**
     * 本地生成的公共秘钥
     */
    @Column(columnName = "gcode")
    private String gcode;
    /**
     * 本地生成的对称秘钥
     */
    @Column(columnName = "scode")
    private String scode;
    /**
     * 本地生成的收件人 + CC + 发件人的私有秘钥
     */
    @Column(columnName = "rcode")
    private String rcode;
    /**
     * 替换后的subject
     */
    @Column(columnName = "subject")
    private String subject;
    /**
     * 替换后的abs_content
     */
    @Column(columnName = "abs_content")
    private String abs_content;
    /**
     * 收件人 + CC + BCC +发件人 所有的邮箱地址的集合
     */
    @Column(columnName = "mail_addr")
    private String mail_addr;

    public String getAbs_content() {
        return abs_content;
    }

    public String getGcode() {
        return gcode;
    }

    public String getMail_addr() {
        return mail_addr;
    }

    public String getMail_id() {
        return mail_id;
    }

    public String getRcode() {
        return rcode;
    }

    public String getScode() {
        return scode;
    }

    public String getSubject() {
        return subject;
    }

    public void setAbs_content(String abs_content) {
        this.abs_content = abs_content;
    }

    public void setGcode(String gcode) {
        this.gcode = gcode;
    }

    /**
     * Per the field comments, this covers recipients, CC, BCC and the sender, whereas rcode is
     * described as covering only recipients, CC and the sender.
     */
    public void setMail_addr(String mail_addr) {
        this.mail_addr = mail_addr;
    }

    /**
     * Must be set before the record is saved, because the key has no generated fallback.
     */
    public void setMail_id(String mail_id) {
        this.mail_id = mail_id;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
