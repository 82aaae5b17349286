/*
 * A helper item that also holds an ordered list of child HelpLiveo entries. AddChild appends to
 * the current list. setArrayChildren replaces it by reference, so later AddChild calls change the
 * caller's list.
 */
package com.c19.diradio;

import com.c19.diradio.libui.Model.HelpLiveo;

import java.util.ArrayList;

public class Parent extends HelpLiveo{
    private ArrayList<HelpLiveo> mArrayChildren = new ArrayList<HelpLiveo>();

    public ArrayList<HelpLiveo> getArrayChildren() {
        return mArrayChildren;
    }

    public void AddChild(HelpLiveo helpLiveo) {
        mArrayChildren.add(helpLiveo);
    }

    public void setArrayChildren(ArrayList<HelpLiveo> arrayChildren) {
        mArrayChildren = arrayChildren;
    }
}
