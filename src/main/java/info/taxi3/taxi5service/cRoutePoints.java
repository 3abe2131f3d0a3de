package info.taxi3.taxi5service;

/**
 * One point of the route (FROM, STOP1..STOP3, TO); strings start empty, coordinates at 0.
 */
public class cRoutePoints {
    String name = "", street = "", house = "", porch = "", comment = "", type = "", direction = "";
    double lat, lon;
    boolean showDel, showAdd;

    public String getName() { return name; }

    public void setName(String value) { this.name = value; }

    public String getStreet() { return street; }

    public void setStreet(String value) { this.street = value; }

    public String getHouse() { return house; }

    public void setHouse(String value) { this.house = value; }

    public String getPorch() { return porch; }

    public void setPorch(String value) { this.porch = value; }

    public String getComment() { return comment; }

    public void setComment(String value) { this.comment = value; }

    public String getType() { return type; }

    public void setType(String value) { this.type = value; }

    public String getDirection() { return direction; }

    public void setDirection(String value) { this.direction = value; }

    public double getLat() { return lat; }

    public void setLat(double value) { this.lat = value; }

    public double getLon() { return lon; }

    public void setLon(double value) { this.lon = value; }

    public boolean getShowDel() { return showDel; }

    public void setShowDel(boolean value) { this.showDel = value; }

    public boolean getShowAdd() { return showAdd; }

    public void setShowAdd(boolean value) { this.showAdd = value; }

    /**
     * Street, then ", house", then "*porch"; empty without a street (same rule as
     * aMainNavActivity's getFullAddress). Street "Main", house "12", porch "3" give "Main, 12*3".
     */
    public String getFullAddress() {
        String r = "";
        if (street.length() > 0) {
            r = street;
            if (house.length() > 0) {
                r = r + ", " + house;
            }
            if (porch.length() > 0) {
                r = r + "*" + porch;
            }
        }
        return r;
    }

    /**
     * The point's name when it has one, else its address.
     */
    public String getFullName() {
        if (name.length() > 0) return name;
        return getFullAddress();
    }
}
