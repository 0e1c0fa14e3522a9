// Stand-in of the product's REST server for local runs and tests: one message the real server would
// have e-mailed or texted (verification link, invite, phone code, new-mail link), kept in the outbox.
package com.dravanix.stub.server;

public class OutboxMessage {

    public static final String EMAIL_VERIFICATION = "EMAIL_VERIFICATION";
    public static final String INVITE = "INVITE";
    public static final String PHONE_CODE = "PHONE_CODE";
    public static final String NEW_MAIL = "NEW_MAIL";

    private final long time;
    private final String type;
    private final String to;
    private final String userUuid;
    private final String mailUuid;
    private final String token;
    private final String link;

    public OutboxMessage(String type, String to, String userUuid, String mailUuid, String token, String link) {
        this.time = System.currentTimeMillis();
        this.type = type;
        this.to = to;
        this.userUuid = userUuid;
        this.mailUuid = mailUuid;
        this.token = token;
        this.link = link;
    }

    public long getTime() {
        return time;
    }

    /** One of EMAIL_VERIFICATION, INVITE, PHONE_CODE, NEW_MAIL. */
    public String getType() {
        return type;
    }

    /** The e-mail address, or the phone number for PHONE_CODE. */
    public String getTo() {
        return to;
    }

    /** The addressed user, or null for a NEW_MAIL to an address that has no account. */
    public String getUserUuid() {
        return userUuid;
    }

    /** Only for NEW_MAIL. */
    public String getMailUuid() {
        return mailUuid;
    }

    /** The e-mail verification token, or the 6-digit phone code. */
    public String getToken() {
        return token;
    }

    /** The deep link, or null for PHONE_CODE. */
    public String getLink() {
        return link;
    }
}
