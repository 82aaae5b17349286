/*
 * Immutable holder for one province: the id, name and station count are set once in the
 * constructor and only read back through getters.
 */
package com.c19.diradio.serialize;

import java.io.Serializable;

/**
 * A province. jumlah is the number of stations in it.
 */
public class Propinsi implements Serializable {
    /**
     * Keep this value fixed; changing it makes Propinsi objects serialized earlier fail to load.
     */
    private static final long serialVersionUID = -1857424166950393532L;
    private int id_propinsi;
    private String name;
    private int jumlah;

    public Propinsi(int id_propinsi, String name, int jumlah) {
        super();
        this.id_propinsi = id_propinsi;
        this.name = name;
        this.jumlah = jumlah;
    }

    public int getId_propinsi() {
        return id_propinsi;
    }

    public String getName() {
        return name;
    }

    public int getJumlah() {
        return jumlah;
    }
}
