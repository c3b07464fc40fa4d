/*
 * Single-field chainable criteria; label is a boxed Integer so null can mean no label filter,
 * distinct from 0.
 */
package jp.obtarel.sakasho.api;

/**
 * Filter for message queues. label stays null unless set, and a null label is not sent.
 */
public class SakashoMessageCriteria {

    public Integer label;

    public Integer getLabel() {
        return label;
    }

    public SakashoMessageCriteria setLabel(Integer label) {
        this.label = label;
        return this;
    }

}
