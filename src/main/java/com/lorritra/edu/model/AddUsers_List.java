/*
 * Holds six text values describing one package (type, name, description, currency, price and id)
 * as a plain mutable record with a getter and setter for each; nothing here reads or validates
 * them.
 */
package com.lorritra.edu.model;

public class AddUsers_List {

    /**
     * Every field, price included, is a String, so any numeric handling of the price happens
     * outside this class and nothing checks its format.
     */
    private String pakcage_type;
    private String pakcage_name;
    private String pakcage_description;
    private String pakcage_currency;
    private String pakcage_price;
    private String pakcage_id;

    /**
     * Leaves all six fields null until the setters run; the getters return null for anything never
     * set.
     */
    public AddUsers_List() {

    }

    /**
     * Arguments are stored in declaration order with no copying or checks, so null or empty values
     * pass straight through.
     */
    public AddUsers_List(String pakcage_type, String pakcage_name, String pakcage_description, String pakcage_currency, String pakcage_price, String pakcage_id) {


        this.pakcage_type = pakcage_type;
        this.pakcage_name = pakcage_name;
        this.pakcage_description = pakcage_description;
        this.pakcage_currency = pakcage_currency;
        this.pakcage_price = pakcage_price;
        this.pakcage_id = pakcage_id;

    }

    public String getPakcage_type() {
        return pakcage_type;
    }

    public void setPakcage_type(String pakcage_type) {
        this.pakcage_type = pakcage_type;
    }

    public String getPakcage_name() {
        return pakcage_name;
    }

    public void setPakcage_name(String pakcage_name) {
        this.pakcage_name = pakcage_name;
    }

    public String getPakcage_description() {
        return pakcage_description;
    }

    public void setPakcage_description(String pakcage_description) {
        this.pakcage_description = pakcage_description;
    }

    public String getPakcage_currency() {
        return pakcage_currency;
    }

    public void setPakcage_currency(String pakcage_currency) {
        this.pakcage_currency = pakcage_currency;
    }

    public String getPakcage_price() {
        return pakcage_price;
    }

    public void setPakcage_price(String pakcage_price) {
        this.pakcage_price = pakcage_price;
    }

    public String getPakcage_id() {
        return pakcage_id;
    }

    public void setPakcage_id(String pakcage_id) {
        this.pakcage_id = pakcage_id;
    }


}
