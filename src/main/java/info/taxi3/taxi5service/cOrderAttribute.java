/*
 * A mutable holder for one order attribute, filled through setters. Until they are set, id,
 * need_comment, name and comment are null and checked is false.
 */
package info.taxi3.taxi5service;

/**
 * One extra order attribute; needComment 1 means the driver needs a comment when it is checked.
 */
public class cOrderAttribute {
    Integer id, need_comment;
    String name, comment;
    boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Integer getID() {
        return id;
    }

    public void setID(Integer value) {
        this.id = value;
    }

    /**
     * Returns an Integer that is null until set, so a comparison such as == 1 then throws
     * NullPointerException.
     */
    public Integer getNeedComment() {
        return need_comment;
    }

    public void setNeedComment(Integer value) {
        this.need_comment = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }
}
