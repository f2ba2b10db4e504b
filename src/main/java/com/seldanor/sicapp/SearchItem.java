/*
 * Holds one list entry: a title and subtitle that AttrezzaturaFilter searches, a code, a location,
 * a selection flag and a stored range for each of title and subtitle. AttrezzaturaFilter resets
 * both ranges to (0, 0) on every query and sets them to a match start and the query length. The
 * range getters return new arrays each call, so callers can't alter the stored ranges through
 * them.
 */
package com.seldanor.sicapp;

public class SearchItem {

    private String title = "";
    private String subtitle = "";
    private String code = "";
    private String location = "";
    private boolean selected = false;
    private int titleStart = 0;
    private int titleEnd = 0;
    private int subtitleStart = 0;
    private int subtitleEnd = 0;

    public String getTitle() {
        return title;
    }
    public void setTitleRange(int start, int end) {
        this.titleStart = start;
        this.titleEnd = end;
    }
    public void setTitle(final String title) {
        this.title = title;
    }
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
    public String getSubtitle() {
        return this.subtitle;
    }
    public void setSubtitleRange(int start, int end) {
        this.subtitleStart = start;
        this.subtitleEnd = end;
    }
    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }
    public String getCode() {
        return this.code;
    }
    public void setCode(final String code) {
        this.code = code;
    }
    public String getLocation() {
        return this.location;
    }
    public void setLocation(final String location) {
        this.location = location;
    }

    /**
     * After filtering "pom" on title "Pompa", this returns {0, 3}.
     */
    public int[] getTitleRange() {
        return new int[]{this.titleStart, this.titleEnd};
    }
    public int[] getSubtitleRange() {
        return new int[]{this.subtitleStart, this.subtitleEnd};
    }
    public boolean isSelected() {
        return this.selected;
    }
}
