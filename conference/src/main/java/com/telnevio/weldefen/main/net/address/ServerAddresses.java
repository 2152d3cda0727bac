package com.telnevio.weldefen.main.net.address;

import com.telnevio.core.debug.DebugConfig;

public class ServerAddresses {

    //主服务器地址
    public static String getApiHost() {
        String apiHost = null;
        // Env 0 has its own API host, while envs 1 and 2 return the same hosts that getMeetingHost
        // returns for those envs.
        switch (DebugConfig.getEnv()) {
            case 0:
                apiHost = "im.meeting-service.example";
                break;
            case 1:
                apiHost = "scanner-pre.meeting-service.example";
                break;
            case 2:
                apiHost = "meeting-test.meeting-testing.example";
                break;
                default:
                    break;
        }

        return apiHost;
    }

    //im服务器地址
    public static String getImsHost() {
        String imsHost = null;
        // All three environments return the same IM host, so the switch only changes the result
        // when the env value is unknown, which gives null.
        switch (DebugConfig.getEnv()) {
            case 0:
                imsHost = "ims3.ims-provider.example";
                break;
            case 1:
                imsHost = "ims3.ims-provider.example";
                break;
            case 2:
                imsHost = "ims3.ims-provider.example";
                break;
            default:
                break;
        }

        return imsHost;
    }

    //im备用服务器地址
    public static String getImsHostSecondary() {
        String imsHostSecondary = null;
        // Same host in every environment and identical to getImsHost; only an unrecognised env
        // value changes the result, to null.
        switch (DebugConfig.getEnv()) {
            case 0:
                imsHostSecondary = "ims3.ims-provider.example";
                break;
            case 1:
                imsHostSecondary = "ims3.ims-provider.example";
                break;
            case 2:
                imsHostSecondary = "ims3.ims-provider.example";
                break;
            default:
                break;
        }

        return imsHostSecondary;
    }

    public static String getImsHostTertiary() {
        String hostThree = null;
        // Mirrors getImsHost and getImsHostSecondary exactly, including the null result for env
        // values outside 0 to 2.
        switch (DebugConfig.getEnv()) {
            case 0:
                hostThree = "ims3.ims-provider.example";
                break;
            case 1:
                hostThree = "ims3.ims-provider.example";
                break;
            case 2:
                hostThree = "ims3.ims-provider.example";
                break;
            default:
                break;
        }

        return hostThree;
    }

    public static String getDiskHost() {
        String diskHost = null;
        // Env 0 shares its host with the env 0 entry of getMeetingHost, while envs 1 and 2 point
        // at hosts that no other getter here uses.
        switch (DebugConfig.getEnv()) {
            case 0:
                diskHost = "meeting.meeting-service.example";
                break;
            case 1:
                diskHost = "im-disk.meeting-service.example";
                break;
            case 2:
                diskHost = "vanish-testenv.meeting-testing.example";
                break;
            default:
                break;
        }

        return diskHost;
    }

    public static String getMeetingHost() {
        String meetingHost = null;
        switch (DebugConfig.getEnv()) {
            case 0:
                meetingHost = "meeting.meeting-service.example";
                break;
            case 1:
                meetingHost = "scanner-pre.meeting-service.example";
                break;
            case 2:
                meetingHost = "meeting-test.meeting-testing.example";
                break;
            default:
                break;
        }

        return meetingHost;
    }

    //media端口
    public static String getPort() {
        String env = null;
        // The port is returned as a String, not an int, and is the same in all three environments;
        // an unknown env gives null rather than a default port.
        switch (DebugConfig.getEnv()) {
            case 0:
                env = "8080";
                break;
            case 1:
                env = "8080";
                break;
            case 2:
                env = "8080";
                break;
            default:
                break;
        }

        return env;
    }

    //media地址
    public static String getMediaRoomUrl() {
        String mediaRoomUrl = null;
        // Env 0 returns a host followed by a path, while envs 1 and 2 share one value that embeds
        // its own port before the /room path, so the port from getPort is not the one used there.
        switch (DebugConfig.getEnv()) {
            case 0:
                mediaRoomUrl = "media.meeting-service.example/room";
                break;
            case 1:
                mediaRoomUrl = "203.0.113.10:8443/room";
                break;
            case 2:
                mediaRoomUrl = "203.0.113.10:8443/room";
                break;
            default:
                break;
        }

        return mediaRoomUrl;
    }

    public static String getMediaServerUrl() {
        String mediaServerUrl = null;
        // Envs 1 and 2 share the host that env 1 also uses for its API host, with the same path
        // suffix as the env 0 value.
        switch (DebugConfig.getEnv()) {
            case 0:
                mediaServerUrl = "media.meeting-service.example/server-zendanex";
                break;
            case 1:
                mediaServerUrl = "scanner-pre.meeting-service.example/server-zendanex";
                break;
            case 2:
                mediaServerUrl = "scanner-pre.meeting-service.example/server-zendanex";
                break;
            default:
                break;
        }

        return mediaServerUrl;
    }
}
