package info.taxi3.taxi5service;

/**
 * One row of a cBasicMenuAdapter menu; type is one of cBasicMenuAdapter's TYPE_* codes.
 */
public class cBasicMenu {
    String title;
    Integer type;

    public cBasicMenu() {
    }

    public cBasicMenu(String title, Integer type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }
}
