/*
 * Row model that Gson fills by field name inside AllNotification's data list; the getters only
 * hand back the stored strings.
 */
package in.fentazo.QuickConnect.POJO;

/**
 * One notification (offer) row: its id, text, price, up to four image names and its date.
 */
public class Notification {
    /**
     * Each value is kept as the text the reply sent, including price1 and pdate; nothing here
     * parses or checks them.
     */
    private String notification_id;
    private String title1;
    private String desc1;
    private String price1;
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String pdate;

    public String getNotification_id() {
        return notification_id;
    }

    public String getTitle1() {
        return title1;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getPrice1() {
        return price1;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }

    public String getPdate() {
        return pdate;
    }
}
