package info.taxi3.taxi5service;

/**
 * One surcharge: title is the list and info text, name the short caption of the surcharge button.
 */
public class cUpCostItem {
    Integer id, main;
    String name, title, type;

    public cUpCostItem(Integer id, String name, String title, String type, Integer main) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.type = type;
        this.main = main;
    }

    public Integer getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleBtn() {
        return name;
    }

    public Integer getMain() {
        return main;
    }
}
