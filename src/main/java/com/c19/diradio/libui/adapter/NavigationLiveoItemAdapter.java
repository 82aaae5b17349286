/*
 * Holds the data for one navigation entry without children: title, icon, counter, header and
 * visibility flags, a color and selection settings, all as public mutable fields.
 */
package com.c19.diradio.libui.adapter;

public class NavigationLiveoItemAdapter {

    public int icon;
    public int counter;
    public int color;
    public String title;
    public boolean isHeader;
    public boolean isVisible = true;

    public int colorSelected = 0;
    public boolean checked = false;
    public boolean removeSelector = false;

    /**
     * The short form is always visible and leaves color and colorSelected at 0 and removeSelector
     * at false.
     */
    public NavigationLiveoItemAdapter (String title, int icon, boolean isHeader, int counter) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.counter = counter;
        this.isVisible = true;
    }

    /**
     * The full form sets every field except checked, which starts false.
     */
    public NavigationLiveoItemAdapter (String title, int icon, boolean isHeader, int counter, int colorSelected, boolean removeSelector, boolean isVisible, int color) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.counter = counter;
        this.isVisible = isVisible;
        this.colorSelected = colorSelected;
        this.removeSelector = removeSelector;
        this.color = color;
    }
}
