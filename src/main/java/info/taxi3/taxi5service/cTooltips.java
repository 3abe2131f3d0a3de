package info.taxi3.taxi5service;

/**
 * One tooltip: type names its anchor ("type_pay", "type_delivery"), show 1 shows it at once,
 * next_show names the tooltip shown after this one is dismissed.
 */
public class cTooltips {
    String title, type, next_show;
    Integer show;

    public cTooltips(String title, String type, Integer show, String nextShow) {
        this.title = title;
        this.type = type;
        this.show = show;
        this.next_show = nextShow;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Integer getShow() {
        return show;
    }

    public String getNextShow() {
        return next_show;
    }
}
