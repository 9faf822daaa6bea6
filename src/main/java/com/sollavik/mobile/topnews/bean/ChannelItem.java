/*
 * A plain holder with getters and setters. The four-argument constructor fills every field, while
 * the empty one leaves selected null until setSelected is called.
 */
package com.sollavik.mobile.topnews.bean;

import java.io.Serializable;

/**
 * One channel as stored in the channel tables: its server id, name, position and whether the user
 * has it in the tab strip (selected 1) or in the other grid (selected 0).
 */
public class ChannelItem implements Serializable {

    private static final long serialVersionUID = -6465237897027410019L;

    private int id;
    private String name;
    /**
     * The position within its group. ChannelManage numbers it from 1 when saving.
     */
    private int orderId;
    /**
     * Boxed, so it can be null on an item built with the empty constructor. The int constructor
     * boxes 1 or 0.
     */
    private Integer selected;

    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int orderId, int selected) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
}
