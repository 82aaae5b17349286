/*
 * Immutable holder for one country: the id, name and station count are set once in the constructor
 * and only read back through getters.
 */
package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * A country. jumlah is the number of stations in it.
 */
public class Country implements Serializable {
    /**
     * Keep this value fixed; changing it makes Country objects serialized earlier fail to load.
     */
    private static final long serialVersionUID = 7052516096226263615L;
    private int id_countries;
    private String name;
    private int jumlah;

    public Country(int id_countries, String name, int jumlah) {
        super();
        this.id_countries = id_countries;
        this.name = name;
        this.jumlah = jumlah;
    }

    public int getId_countries() {
        return id_countries;
    }

    public String getName() {
        return name;
    }

    public int getJumlah() {
        return jumlah;
    }
}
