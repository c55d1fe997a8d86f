/*
 * Pairs a category's name and id with a slug and a selected flag. The constructor sets all four
 * once, and of these only the name and the id can be read back.
 */
package com.lorritra.edu.model;

public class Category_item {

    private String category_name;
    private String category_id;
    private String slug;
    private boolean selected;

    public Category_item(String category_name, String category_id, String slug, boolean selected) {
        this.category_name = category_name;
        this.category_id = category_id;
        this.slug = slug;
        this.selected = selected;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_id() {
        return category_id;
    }
}
