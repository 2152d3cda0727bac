/*
 * Models the server address configuration parsed from JSON, where the outer object wraps a Servers
 * instance under the key servers. Servers holds a list of regional addresses plus several named
 * hosts and a port, all as strings. Each getter returns the stored value when it is set, and
 * otherwise a default from ServerAddresses. A partly filled or freshly constructed Servers
 * therefore still yields a full address set. Both classes are Serializable so a Servers can be put
 * in the disk cache.
 */
package com.telnevio.weldefen.main.data.serverinfo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.telnevio.weldefen.main.net.address.ServerAddresses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServersConfig implements Serializable {

    private static final long serialVersionUID = 4932642020059021167L;

    @SerializedName("servers")
    private Servers servers;

    public Servers getServers() {
        return servers;
    }

    public void setServers(Servers servers) {
        this.servers = servers;
    }

    /**
     * 服务器地址
     */
    public static class Servers implements Serializable {

        /**
         * A fixed serialVersionUID lets copies serialized earlier still be read back after
         * compatible edits to the class; changing it makes those copies unreadable.
         */
        private static final long serialVersionUID = -3799441807281249637L;

        /**
         * 多区域服务地址列表
         */
        List<String> available_ip_list;

        String sdk_file_server;

        /**
         * sdk 主服务器地址
         */
        String sdk_main_server;

        /**
         * sdk 连接端口
         */
        String sdk_main_server_port;

        String sdk_media_server;

        String sdk_media_service;

        String sdk_web_server;

        /**
         * 文件传输服务器
         */
        String web_file_server;

        /**
         * 云平台主服务器地址
         */
        String web_server;

        /**
         * Mutates the field: a null list is replaced by a new one, and an empty list gets the
         * default API host added, so the result always has at least one entry. For example, after
         * setAvailable_ip_list(new ArrayList<>()) this returns a one-element list holding
         * ServerAddresses.getApiHost(). That element then stays in the stored list for later
         * calls.
         */
        public List<String> getAvailable_ip_list() {
            if (available_ip_list == null) {
                available_ip_list = new ArrayList<>();
            }
            if (available_ip_list.size() == 0) {
                available_ip_list.add(ServerAddresses.getApiHost());
            }
            return available_ip_list;
        }

        public String getSdk_file_server() {
            // TextUtils.isEmpty counts both null and a zero-length string as unset, so either one
            // falls back to the default.
            return !TextUtils.isEmpty(sdk_file_server) ? sdk_file_server : ServerAddresses.getImsHost();
        }

        public String getSdk_main_server() {
            return !TextUtils.isEmpty(sdk_main_server) ? sdk_main_server : ServerAddresses.getImsHostSecondary();
        }

        public String getSdk_main_server_port() {
            // The port is kept and returned as a string, both the configured value and the
            // default.
            return !TextUtils.isEmpty(sdk_main_server_port) ? sdk_main_server_port : ServerAddresses.getPort();
        }

        public String getSdk_media_server() {
            return !TextUtils.isEmpty(sdk_media_server) ? sdk_media_server : ServerAddresses.getMediaRoomUrl();
        }

        public String getSdk_media_service() {
            return !TextUtils.isEmpty(sdk_media_service) ? sdk_media_service : ServerAddresses.getMediaServerUrl();
        }

        public String getSdk_web_server() {
            return !TextUtils.isEmpty(sdk_web_server) ? sdk_web_server : ServerAddresses.getImsHostTertiary();
        }

        public String getWeb_file_server() {
            return !TextUtils.isEmpty(web_file_server) ? web_file_server : ServerAddresses.getDiskHost();
        }

        public String getWeb_server() {
            return !TextUtils.isEmpty(web_server) ? web_server : ServerAddresses.getMeetingHost();
        }

        public void setAvailable_ip_list(List<String> available_ip_list) {
            // Stores the caller's list itself, so the default host added by the getter lands in
            // that same list.
            this.available_ip_list = available_ip_list;
        }

        public void setSdk_file_server(String sdk_file_server) {
            this.sdk_file_server = sdk_file_server;
        }

        public void setSdk_main_server(String sdk_main_server) {
            this.sdk_main_server = sdk_main_server;
        }

        public void setSdk_main_server_port(String sdk_main_server_port) {
            this.sdk_main_server_port = sdk_main_server_port;
        }

        public void setSdk_media_server(String sdk_media_server) {
            this.sdk_media_server = sdk_media_server;
        }

        public void setSdk_media_service(String sdk_media_service) {
            this.sdk_media_service = sdk_media_service;
        }

        public void setSdk_web_server(String sdk_web_server) {
            this.sdk_web_server = sdk_web_server;
        }

        public void setWeb_file_server(String web_file_server) {
            this.web_file_server = web_file_server;
        }

        public void setWeb_server(String web_server) {
            this.web_server = web_server;
        }
    }

}
