/*
 * Stores one membership option (type, id, name, description, sub id, price and status) as Strings
 * set together by the only constructor and changeable later through setters.
 */
package com.lorritra.edu.model;

public class Membership_Arraylist {

    /**
     * These fields are package-private, so classes in this package can read or change them without
     * the accessors.
     */
    String membership_type, membership_id, membership_name, membership_description, membership_sub_id, membership_price, membership_status;

    /**
     * No no-argument constructor exists, so every instance receives all seven values up front;
     * nulls are stored as given.
     */
    public Membership_Arraylist(String membership_type, String membership_id, String membership_name, String membership_description, String membership_sub_id, String membership_price, String membership_status) {

        this.membership_type = membership_type;
        this.membership_id = membership_id;
        this.membership_name = membership_name;
        this.membership_description = membership_description;
        this.membership_sub_id = membership_sub_id;
        this.membership_price = membership_price;
        this.membership_status = membership_status;

    }

    public String getMembership_type() {
        return membership_type;
    }

    public void setMembership_type(String membership_type) {
        this.membership_type = membership_type;
    }

    public String getMembership_id() {
        return membership_id;
    }

    public void setMembership_id(String membership_id) {
        this.membership_id = membership_id;
    }

    public String getMembership_name() {
        return membership_name;
    }

    public void setMembership_name(String membership_name) {
        this.membership_name = membership_name;
    }

    public String getMembership_description() {
        return membership_description;
    }

    public void setMembership_description(String membership_description) {
        this.membership_description = membership_description;
    }

    /**
     * membership_sub_id is a separate value from membership_id; each has its own accessor, and
     * neither is derived from the other.
     */
    public String getMembership_sub_id() {
        return membership_sub_id;
    }

    public void setMembership_sub_id(String membership_sub_id) {
        this.membership_sub_id = membership_sub_id;
    }

    /**
     * Price comes back as stored text; parsing it as a number is up to the caller.
     */
    public String getMembership_price() {
        return membership_price;
    }

    public void setMembership_price(String membership_price) {
        this.membership_price = membership_price;
    }

    /**
     * Status is free text, and nothing here limits it to a fixed set of values.
     */
    public String getMembership_status() {
        return membership_status;
    }

    public void setMembership_status(String membership_status) {
        this.membership_status = membership_status;
    }



}
