/*
 * Immutable value for one mini-game option: a title, an image URL, a mini-program id and a tgid,
 * all strings fixed at construction.
 */
package com.sq.dlyz_flutter.ui;

/**
 * 微信小游戏选项
 */
public class MiniGameOption {
    private final String title;
    private final String imageUrl;
    private final String miniProgramId;
    private final String tgid;

    /**
     * No argument is checked, so a null passed in comes back unchanged from its getter.
     */
    public MiniGameOption(String title, String imageUrl, String miniProgramId, String tgid) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.miniProgramId = miniProgramId;
        this.tgid = tgid;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public String getTgid() {
        return tgid;
    }
}
