/*
 * Mutable value object with public fields and chainable setters; each field starts at Java's
 * default (null strings, replyTo 0, sage false), so a field never set keeps that default. Direct
 * field writes and setter calls change the same state, so either style may be used.
 */
package jp.obtarel.sakasho.api;

/**
 * Settings for one bulletin board comment. Fields are public and each setter writes the same
 * field and returns this for chaining.
 */
public class SakashoBbsCommentInfo {
    public String content;
    public String nickname;
    public String extra;
    /**
     * 0 means the comment is not a reply.
     */
    public int replyTo;
    public boolean sage;

    public String getContent() {
        return content;
    }

    /**
     * Returns this so calls chain, e.g. new SakashoBbsCommentInfo().setContent(text).setReplyTo(5)
     * sets both fields on one object.
     */
    public SakashoBbsCommentInfo setContent(String content) {
        this.content = content;

        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public SakashoBbsCommentInfo setNickname(String nickname) {
        this.nickname = nickname;

        return this;
    }

    public String getExtra() {
        return extra;
    }

    public SakashoBbsCommentInfo setExtra(String extra) {
        this.extra = extra;

        return this;
    }

    public int getReplyTo() {
        return replyTo;
    }

    public SakashoBbsCommentInfo setReplyTo(int replyTo) {
        this.replyTo = replyTo;

        return this;
    }

    public boolean getSage() {
        return sage;
    }

    public SakashoBbsCommentInfo setSage(boolean sage) {
        this.sage = sage;

        return this;
    }

}
