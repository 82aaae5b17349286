package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * One row of the location list. It is built from a Propinsi or from a Country, so id is a province
 * id or a country id.
 */
public class Location implements Serializable {
    private static final long serialVersionUID = -8318470153442519326L;
    private int id;
    private String name;
    private int jumlah;

    public Location(int id, String name, int jumlah) {
        super();
        this.id = id;
        this.name = name;
        this.jumlah = jumlah;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getJumlah() {
        return jumlah;
    }
}
