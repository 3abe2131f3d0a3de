/*
 * Holds one delivery option as fields that the seven-argument constructor sets once and getters
 * read. There are no setters, and the empty constructor leaves every field null.
 */
package info.taxi3.taxi5service;

/**
 * One delivery kind; type ("man", "curier", "busket", "box") picks its icon.
 */
public class cDeliveryItem {
    Integer id, main;
    /**
     * costdescr takes the constructor's costDescr; descr and costdescr are separate texts.
     */
    String title, name, descr, costdescr, type;

    public cDeliveryItem() {
    }

    public cDeliveryItem(Integer id, String title, String name, String descr, String costDescr, String type, Integer main) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.descr = descr;
        this.costdescr = costDescr;
        this.type = type;
        this.main = main;
    }

    public Integer getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public String getCostDescr() {
        return costdescr;
    }

    public String getType() {
        return type;
    }

    /**
     * An Integer, so it is null after the empty constructor; comparing it with an int then throws
     * NullPointerException.
     */
    public Integer getMain() {
        return main;
    }
}
