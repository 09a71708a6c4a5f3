/*
 * Serializable holder for one name, which can be set but not read back.
 */
package com.alvavia.stocktool.bean;

import java.io.Serializable;

public class Consumer implements Serializable {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
