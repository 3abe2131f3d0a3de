package info.taxi3.taxi5service;

/**
 * One payment kind: a saved card (ID above 0), "add card" (0), cash (-1) or kaspi (-2).
 */
public class cCreditCard {
    Integer id, is_main;
    String card_number, card_type, token;

    public cCreditCard() {
    }

    public cCreditCard(Integer id, String cardNumber, String cardType, String token, Integer isMain) {
        this.id = id;
        this.card_number = cardNumber;
        this.card_type = cardType;
        this.token = token;
        this.is_main = isMain;
    }

    public Integer getID() {
        return id;
    }

    /**
     * The text shown for this payment kind: the server's card_number ("Наличные", "**** 1234").
     */
    public String getTitle() {
        return card_number;
    }

    public Integer getIsMain() {
        return is_main;
    }
}
