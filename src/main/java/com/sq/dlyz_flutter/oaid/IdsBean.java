/*
 * Immutable holder for three identifier strings set once in the constructor.
 */
package com.sq.dlyz_flutter.oaid;

/**
 * OAID、AAID、VAID信息
 */
public class IdsBean {
    private final String aaid;
    private final String oaid;
    private final String vaid;

    public IdsBean(String aaid, String oaid, String vaid) {
        this.aaid = aaid;
        this.oaid = oaid;
        this.vaid = vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, for example oaid='null'.
        return "IdsBean{aaid='" + aaid + "', oaid='" + oaid + "', vaid='" + vaid + "'}";
    }
}
