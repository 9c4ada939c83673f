package in.fentazo.QuickConnect.POJO;

import java.util.ArrayList;

/**
 * Gson model of a {"data":[...]} reply whose rows are notifications.
 */
public class AllNotification {
    /**
     * Starts empty, so a reply without "data" still gives an empty list.
     */
    private ArrayList<Notification> data = new ArrayList<Notification>();

    public ArrayList<Notification> getData() {
        return data;
    }
}
