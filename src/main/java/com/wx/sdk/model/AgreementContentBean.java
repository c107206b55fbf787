/*
 * Plain holder for three text values with a getter and setter apiece; setters store their argument
 * unchanged and nothing is validated.
 */
package com.wx.sdk.model;

public class AgreementContentBean {

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

    public String getSecondaryContent() {
        return secondaryContent;
    }

    public void setSecondaryContent(String secondaryContent) {
        this.secondaryContent = secondaryContent;
    }

    public String getInfantContent() {
        return infantContent;
    }

    public void setInfantContent(String infantContent) {
        this.infantContent = infantContent;
    }

    /**
     * Declared after the accessors; each stays null until its setter is called.
     */
    private String firstContent;
    private String secondaryContent;
    private String infantContent;
}
