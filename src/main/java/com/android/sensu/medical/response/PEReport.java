package com.android.sensu.medical.response;

/**
 * A health-check report from v3/report/list. state, percent and filePath are local download
 * state: state 0 or 3 not downloaded (or deleted), 1 downloading, 2 downloaded.
 */
public class PEReport {

    private String title;
    private String cover;
    /**
     * URL of the report PDF.
     */
    private String src;
    /**
     * Unix seconds.
     */
    private String upload_at;

    private int state;
    private int percent;
    private String filePath;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getSrc() {
        return src;
    }

    public String getUpload_at() {
        return upload_at;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
