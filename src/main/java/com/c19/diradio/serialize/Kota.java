package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * A city. The list of cities is saved to RMS.
 */
public class Kota implements Serializable {
    private static final long serialVersionUID = 4484215734296127740L;
    private int id;
    private String name;

    public Kota(int id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
