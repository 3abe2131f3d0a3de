package info.taxi3.taxi5service;

/**
 * One name/value parameter from the server's settings (captions such as name_type_pay).
 */
public class cSettings {
    String name, value;

    public cSettings(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getNameParam() {
        return name;
    }

    public String getValueParam() {
        return value;
    }
}
