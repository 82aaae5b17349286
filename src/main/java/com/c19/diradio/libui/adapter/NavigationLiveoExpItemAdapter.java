/*
 * Holds the data for one expandable navigation entry: title, icon, counter, header and visibility
 * flags, selection settings and a list of child items. All fields are public, so drawing code can
 * read and change state such as checked directly.
 */
package com.c19.diradio.libui.adapter;

import java.util.List;

public class NavigationLiveoExpItemAdapter {

    public int icon;
    public int counter;
    public String title;
    public boolean isHeader;
    public boolean isVisible = true;

    public int colorSelected = 0;
    public boolean checked = false;
    public boolean removeSelector = false;

    public List<NavigationLiveoItemAdapter> mChildren;

    /**
     * The short form is always visible and leaves colorSelected at 0 and removeSelector at false
     * from the field defaults.
     */
    public NavigationLiveoExpItemAdapter (String title, int icon, boolean isHeader, int counter, List<NavigationLiveoItemAdapter> mChildren) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.counter = counter;
        this.isVisible = true;
        // The child list is kept by reference, so later edits by the caller show up here, and it
        // stays null if null is passed.
        this.mChildren = mChildren;
    }

    public NavigationLiveoExpItemAdapter (String title, int icon, boolean isHeader, int counter, int colorSelected, boolean removeSelector, boolean isVisible, List<NavigationLiveoItemAdapter> mChildren) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.counter = counter;
        this.isVisible = isVisible;
        this.mChildren = mChildren;
        this.colorSelected = colorSelected;
        this.removeSelector = removeSelector;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<NavigationLiveoItemAdapter> getChildren() {
        return mChildren;
    }

    public String getTitle() {
        return title;
    }
}
