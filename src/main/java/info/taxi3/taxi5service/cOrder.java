/*
 * Plain holder for one order's data: ID, cost, pickup and destination addresses, up to three
 * stops, state ID, state name and kind, and the order date. Each field has a getter and a setter
 * that store or return the value as is. Nothing is validated or defaulted, so every field is null
 * until it is set.
 */
package info.taxi3.taxi5service;

public class cOrder {
	/**
	 * The fields are package-private, so classes in this package can read or write them without
	 * the accessors. cOrderAdapter calls methods on the cost and the state kind, so both must be
	 * set before an order is shown there.
	 */
	Integer id, cost_order, id_state;
	String address, addressdest, stop1, stop2, stop3, name_state, order_state_kind, date_order;

	public Integer getID() {
		return id;
	}

	public void setID(Integer value) {
        this.id = value;
    }

	public Integer getCostOrder() {
		return cost_order;
	}

	public void setCostOrder(Integer value) {
        this.cost_order = value;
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

    public Integer getIDState() { return id_state; }

    public void setIDState(Integer value) { this.id_state = value; }

    public String getNameState() { return name_state; }

    public void setNameState(String value) { this.name_state = value; }

	public String getStateKind() {
        return order_state_kind;
    }

	public void setStateKind(String value) {
        this.order_state_kind = value;
    }

	public String getOrderDate(){return date_order; }

	public void setOrderDate(String value) {
        this.date_order = value;
    }

}
