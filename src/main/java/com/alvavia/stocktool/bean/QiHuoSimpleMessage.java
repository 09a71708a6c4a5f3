/*
 * Serializable holder for a quote line with four text fields, each set and read through plain
 * accessors with no parsing or checks.
 */
package com.alvavia.stocktool.bean;

import java.io.Serializable;

/**
 * Fields start null and accept any string, so price and volume reach callers exactly as stored.
 */
public class QiHuoSimpleMessage implements Serializable {

    private String symbol;
    private String code;
    private String price;
    private String volume;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
