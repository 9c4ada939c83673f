package in.fentazo.QuickConnect.POJO;

import java.util.ArrayList;

/**
 * Gson model of a {"data":[...]} reply whose rows are shops, customers or groups.
 */
public class AllUser {
    /**
     * Starts empty, so a reply without "data" still gives an empty list.
     */
    private ArrayList<User> data = new ArrayList<User>();

    public ArrayList<User> getData() {
        return data;
    }
}
