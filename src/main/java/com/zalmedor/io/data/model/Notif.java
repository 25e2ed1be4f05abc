package com.zalmedor.io.data.model;

/**
 * One item of the local notification list (NotifFragment), made by Constant.getNotifData.
 */
public class Notif {
    private String title;
    private String content;
    private String date;
    private boolean read;

    public Notif(String title, String content, String date, boolean read) {
        this.title = title;
        this.content = content;
        this.date = date;
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }
}
