/*
 * A saved order template. The three-argument constructor sets only id, title and description. The
 * route and order fields are filled later through setters, and they stay null until then.
 */
package info.taxi3.taxi5service;

import java.util.ArrayList;

/**
 * A saved order template: the list entry (id, title, description) from GetOrderTemplates, or the
 * full route and order parameters from GetOrderTemplate.
 */
public class cOrderTemplate {
    Integer id, plus;
    String title, description;
    /**
     * Unlike cRoutePoints, whose strings start empty, these start null, so check them before
     * calling length().
     */
    String address, addressdest, stop1, stop2, stop3, order_params, comment;
    /**
     * Starts as an empty list, so getRoutePoints never returns null unless setRoutePoints stores
     * null.
     */
    ArrayList<cRoutePoints> routePoints = new ArrayList<>();

    public cOrderTemplate() {
    }

    public cOrderTemplate(Integer id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public String getAddressdest() {
        return addressdest;
    }

    public void setAddressdest(String value) {
        this.addressdest = value;
    }

    public String getStop1() {
        return stop1;
    }

    public void setStop1(String value) {
        this.stop1 = value;
    }

    public String getStop2() {
        return stop2;
    }

    public void setStop2(String value) {
        this.stop2 = value;
    }

    public String getStop3() {
        return stop3;
    }

    public void setStop3(String value) {
        this.stop3 = value;
    }

    public String getOrderParams() {
        return order_params;
    }

    public void setOrderParams(String value) {
        this.order_params = value;
    }

    /**
     * plus can be set here, but this class has no getter for it.
     */
    public void setPlus(Integer value) {
        this.plus = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    /**
     * Returns the list object itself, so callers that add to it change the template.
     */
    public ArrayList<cRoutePoints> getRoutePoints() {
        return routePoints;
    }

    /**
     * Stores the given list itself, so later changes to that list also show here.
     */
    public void setRoutePoints(ArrayList<cRoutePoints> value) {
        this.routePoints = value;
    }
}
