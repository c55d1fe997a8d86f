/*
 * Holds one subcategory entry: its numeric id, its name, its slug and the number in catt_id. The
 * constructor sets all four, and plain getters and setters read and change them, with no checks
 * and no null fallbacks.
 */
package com.lorritra.edu.model;

public class subcatlist {

    int sub_cat_id;
    String subcat_name;
    String subcat_slug;
    int catt_id;

    /**
     * Stores the four values as given without checking them, so a null name or slug comes back as
     * null from its getter.
     */
    public subcatlist(int sub_cat_id, String subcat_name, String subcat_slug, int catt_id) {
        this.sub_cat_id = sub_cat_id;
        this.subcat_name = subcat_name;
        this.subcat_slug = subcat_slug;
        this.catt_id = catt_id;
    }

    public int getSub_cat_id() {
        return sub_cat_id;
    }

    public void setSub_cat_id(int sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getSubcat_name() {
        return subcat_name;
    }

    public void setSubcat_name(String subcat_name) {
        this.subcat_name = subcat_name;
    }

    public String getSubcat_slug() {
        return subcat_slug;
    }

    public void setSubcat_slug(String subcat_slug) {
        this.subcat_slug = subcat_slug;
    }

    public int getCatt_id() {
        return catt_id;
    }

    public void setCatt_id(int catt_id) {
        this.catt_id = catt_id;
    }
}
