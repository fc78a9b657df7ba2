/*
 * Privacy choice for one category, made of four independent flags whose setters only assign and
 * enforce no relation among them.
 */
package com.lantatix.login.hadia.model;

public class Privacy {
    /**
     * Boxed, so it can be null, whereas categoryId is a plain int that defaults to 0.
     */
    public Integer id;
    public int categoryId;
    /**
     * All four flags default to false, and setting all to true does not change batch, chapter or
     * myNetwork.
     */
    public boolean all;
    public boolean batch;
    public boolean chapter;
    public boolean myNetwork;

    public Integer getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean isAll() {
        return all;
    }

    public boolean isBatch() {
        return batch;
    }

    public boolean isChapter() {
        return chapter;
    }

    public boolean isMyNetwork() {
        return myNetwork;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public void setChapter(boolean chapter) {
        this.chapter = chapter;
    }

    public void setMyNetwork(boolean myNetwork) {
        this.myNetwork = myNetwork;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
