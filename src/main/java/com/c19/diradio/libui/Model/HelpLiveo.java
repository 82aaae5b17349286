package com.c19.diradio.libui.Model;

// Entry of the navigation menu. Parent extends it to group child entries.

public class HelpLiveo {
}
