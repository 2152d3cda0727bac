package com.nordevan.pellaro.model;

/**
 * One repeat choice of a calendar event: its code (the repeat type), its text and whether it is
 * the chosen one.
 */
public class Repeat {
    private String code;
    private String content;
    private boolean selected;

    public Repeat(String code, String content) {
        this.code = code;
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
