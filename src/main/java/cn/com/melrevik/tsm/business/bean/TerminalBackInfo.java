package cn.com.melrevik.tsm.business.bean;

/** Feedback a terminal sends to the TSM. */
public class TerminalBackInfo {
    private final String content;

    public TerminalBackInfo(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
