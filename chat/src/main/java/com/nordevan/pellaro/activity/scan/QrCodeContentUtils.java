package com.nordevan.pellaro.activity.scan;

/**
 * The texts the app's QR codes carry, read back by its scanner: a user card is "user://&lt;user code&gt;" (EditionConfig),
 * a team card "team://&lt;team id&gt;".
 */
public class QrCodeContentUtils {

    public static final String TEAM_PREFIX = "team://";

    private QrCodeContentUtils() {
    }

    /** The content of a team's QR card. */
    public static String getTeamQrContent(String teamId) {
        return TEAM_PREFIX + (teamId == null ? "" : teamId);
    }
}
