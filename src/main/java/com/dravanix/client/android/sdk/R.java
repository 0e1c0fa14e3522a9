package com.dravanix.client.android.sdk;

public final class R {
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int default_dravanix_server = 2131099715;
        public static final int date_format_date = 2131099713;
        public static final int date_format_time = 2131099714;
        public static final int yes = 2131099883;
        public static final int no = 2131099743;
        public static final int view_message_attachment_not_application_found = 2131099864;
        public static final int view_message_attachment_not_application_found_title = 2131099865;
        public static final int download_notification_complete = 2131099886;
        public static final int download_notification_in_progress = 2131099887;
        public static final int download_notification_cancel = 2131099885;
    }
    
    public static final class drawable {
        public static final int ic_download_white = 2130837542;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }
}
