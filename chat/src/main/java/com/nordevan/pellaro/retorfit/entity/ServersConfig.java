/*
 * Wraps the "servers" JSON object, which carries addresses for the file, transfer, SIP, web,
 * stats, main and cloud servers, along with a route, a domain, a CDN domain and a list of IP
 * strings. Both classes only hold data: nothing is validated or defaulted, so any missing key
 * leaves its field null. Only the nested Servers class implements Serializable, so a Servers value
 * can be Java-serialized on its own while the wrapper cannot.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 服务器相关
 */

public class ServersConfig {
    /**
     * Null if the response has no "servers" key; callers must check before reading addresses.
     */
    @SerializedName("servers")
    private Servers servers;

    public Servers getServers() {
        return servers;
    }

    public void setServers(Servers servers) {
        this.servers = servers;
    }

    public static class Servers implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized Servers objects compatible as long as the
         * fields stay the same.
         */
        private static final long serialVersionUID = -3799441807281249637L;
        /**
         * The fields are package-private, so classes in this package can read or write them
         * directly without going through the accessors.
         */
        @SerializedName("file_server")
        String fileServer;
        @SerializedName("trans_server")
        String trans_server;
        @SerializedName("sip_server")
        String sip_server;
        @SerializedName("web_server")
        String webServer;
        @SerializedName("route")
        String route;
        @SerializedName("stat_server")
        String stat_server;
        @SerializedName("domain")
        String domain;
        @SerializedName("main_server")
        String mainServer;
        @SerializedName("cloud_server")
        String cloudServer;
        @SerializedName("cdn_domain")
        String cdn_domain;
        /**
         * The only list field; each entry is a plain string, and nothing here parses or checks it.
         */
        @SerializedName("available_ip_list")
        List<String> availableIpList;

        public String getFileServer() {
            return fileServer;
        }

        public void setFileServer(String fileServer) {
            this.fileServer = fileServer;
        }

        public String getTrans_server() {
            return trans_server;
        }

        public void setTrans_server(String trans_server) {
            this.trans_server = trans_server;
        }

        public String getSip_server() {
            return sip_server;
        }

        public void setSip_server(String sip_server) {
            this.sip_server = sip_server;
        }

        public String getWebServer() {
            return webServer;
        }

        public void setWebServer(String webServer) {
            this.webServer = webServer;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public String getStat_server() {
            return stat_server;
        }

        public void setStat_server(String stat_server) {
            this.stat_server = stat_server;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getMainServer() {
            return mainServer;
        }

        public void setMainServer(String mainServer) {
            this.mainServer = mainServer;
        }

        public String getCloudServer() {
            return cloudServer;
        }

        public void setCloudServer(String cloudServer) {
            this.cloudServer = cloudServer;
        }

        public String getCdn_domain() {
            return cdn_domain;
        }

        public void setCdn_domain(String cdn_domain) {
            this.cdn_domain = cdn_domain;
        }

        /**
         * Returns the stored list itself, or null when the key was absent.
         */
        public List<String> getAvailableIpList() {
            return availableIpList;
        }

        /**
         * Stores the caller's list reference as it is, so later changes the caller makes to that
         * list also show up here.
         */
        public void setAvailableIpList(List<String> availableIpList) {
            this.availableIpList = availableIpList;
        }
    }

}
