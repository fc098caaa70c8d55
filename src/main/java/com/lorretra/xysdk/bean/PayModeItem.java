/*
 * One selectable row in a payment mode list: modeId, iconId and text are fixed at construction,
 * and selected is the only mutable state, starting false.
 */
package com.lorretra.xysdk.bean;

/**
 * 支付方式列表的一项
 */
public class PayModeItem {

    private int modeId;
    private int iconId;
    private String text;
    private boolean selected;

    public PayModeItem(int modeId, int iconId, String text) {
        this.modeId = modeId;
        this.iconId = iconId;
        this.text = text;
    }

    public int getModeId() {
        return modeId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selecting one item does not clear the others, so the caller must deselect the rest to keep a
     * single choice.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
