/*
 * Maps one row of the tb_archive table of archived chat messages, with each field bound to its
 * column by an annotation. Column names differ from field names: msg_id is stored as id, send_code
 * as scode, file_name as fname and the sender nickname as sname.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

@Table(name = "tb_archive")
public class ArchiveChatMsg {
    @Column(columnName = "type")
    private String type; //消息类型
    @Column(columnName = "subtype")
    private String subtype; //消息子类型
    @Column(columnName = "time")
    private int time;//消息发送时间
    /**
     * The message id is the primary key, so each message id names one row.
     */
    @PrimaryKey(columnName = "id")
    private String msg_id;//消息id
    @Column(columnName = "scode")
    private String send_code;//发送者账户
    /**
     * Stored as the raw JSON array text, so callers parse it into category ids themselves.
     */
    @Column(columnName = "cate")
    private String cate; //分类消息，传输格式为json数组 ["123","456"]
    @Column(columnName = "content")
    private String content;//消息内容, 根据不同type、subtype获得消息内容。
    @Column(columnName = "fname")
    private String file_name;
    @Column(columnName = "gcode")
    private String gcode; //收消息的群id（type:群聊消息，如type=111，具体请参考消息子类型），仅转发在线消息时返回
    @Column(columnName = "gname")
    private String gname; //收消息的群名称（type:群聊消息，如type=111，具体请参考消息子类型），仅转发在线消息时有值
    @Column(columnName = "json_content")
    private String json_content;//消息内容，格式为json
    @Column(columnName = "sname")
    private String sname;//发送者昵称
}
