package in.fentazo.QuickConnect.POJO;

/**
 * One row of a user reply: a shop (shop_id), a customer (customer_*) or a group (group_*).
 * cg_status is not sent by the backend; it holds the row's tick in the customer lists.
 */
public class User {
    /**
     * Names must match the JSON keys. A row fills only the fields of its kind, and the rest stay
     * null.
     */
    private String shop_id;
    private String customer_id;
    private String customer_name;
    private String customer_mobile;
    private String group_id;
    private String group_name;
    /**
     * Starts false on every new row, so a reload clears all ticks.
     */
    private boolean cg_status;

    public String getShop_id() {
        return shop_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public boolean isCg_status() {
        return cg_status;
    }

    public void setCg_status(boolean cg_status) {
        this.cg_status = cg_status;
    }
}
