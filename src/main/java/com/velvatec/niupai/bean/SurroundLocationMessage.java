/*
 * Holds one location node as an int id and five String fields, with a getter and setter pair for
 * each String field. No constructor is declared, so the String fields start as null and id starts
 * as 0.
 */
package com.velvatec.niupai.bean;

public class SurroundLocationMessage {
    private int id ;
    private String parentId ;
    private String xh ;
    /**
     * Kept as a String rather than a boolean, so its value is stored exactly as supplied.
     */
    private String haschildren ;
    private String name ;
    private String areaid ;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getHaschildren() {
        return haschildren;
    }

    public void setHaschildren(String haschildren) {
        this.haschildren = haschildren;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

}
