/*
 * Holds the backend addresses that APICall uses, each one a fixed script name appended to
 * BASE_URL.
 */
package in.fentazo.QuickConnect.API;

public class APIResources {

    /**
     * The trailing slash lets each constant below append a bare script name, so POST_LOGIN_URL
     * becomes BASE_URL followed by Login.php. All these fields are compile-time constants, and
     * Java copies their values into the classes that use them, so after changing this value
     * APICall must be recompiled.
     */
    public static final String BASE_URL = "https://www.qc-backend.example/QBQC/";

    public static final String POST_GROUP_MEMBERS_URL = BASE_URL + "Add_Group_Member.php";

    public static final String POST_INQUIRY_RESPONSE_URL = BASE_URL + "Add_Inquiry_Response.php";

    public static final String POST_CUSTOMER_NOTIFICATION_URL = BASE_URL + "Add_Customer_Notification.php";

    public static final String POST_DELETE_NOTIFICATION_URL = BASE_URL + "Delete_Notification.php";

    public static final String POST_NOTIFICATION_URL = BASE_URL + "Add_Notification.php";

    public static final String POST_NOTIFICATION_IMAGE_URL = BASE_URL + "Add_Notification_Image.php";

    public static final String POST_NOTIFICATION1_URL = BASE_URL + "Add_Notification1.php";

    public static final String POST_FIREBASE_NOTIFICATION_URL = BASE_URL + "Add_Firebase_Notification.php";

    public static final String POST_RESEND_NOTIFICATION_URL = BASE_URL + "Add_Resend_Notification.php";

    public static final String POST_LOGIN_URL = BASE_URL + "Login.php";

    public static final String POST_USER_CPASSWORD_URL = BASE_URL + "Update_Password.php";

    public static final String POST_GROUP_UPDATE_URL = BASE_URL + "Update_Group_Customer.php";

    public static final String POST_DELETE_GROUP_CUSTOMER_URL = BASE_URL + "Delete_Group_Customer.php";

    public static final String POST_DELETE_PROMOCODE_URL = BASE_URL + "Delete_User_Promocode.php";

    public static final String POST_DELETE_GROUP_URL = BASE_URL + "Delete_Group.php";

    /**
     * Despite its DELETE name, this constant points at the Update_shop_Inquiry script, which
     * DeleteShopInquiry posts to.
     */
    public static final String POST_DELETE_SHOP_INQUIRY_URL = BASE_URL + "Update_shop_Inquiry.php";

    /**
     * Called by SearchUser with an email query, even though the script name says shop details.
     */
    public static final String GET_USER_DETAILS_URL = BASE_URL + "GetShopDetails.php";

    public static final String GET_USER_INQUIRY_URL = BASE_URL + "Get_Shop_Inquiry.php";

    public static final String GET_NOTIFICATIONS_URL = BASE_URL + "Get_Notifications.php";

    public static final String GET_NOTIFICATION_DETAIL_URL = BASE_URL + "Get_Notification_Detail.php";

    public static final String GET_CUSTOMERS_URL = BASE_URL + "Get_Shop_Customer.php";

    public static final String GET_GROUPS_URL = BASE_URL + "Get_Shop_Groups.php";

    public static final String GET_GROUP_MEMBERS_URL = BASE_URL + "Get_Group_Customer.php";

}
