/*
 * Calls APICall against the backend that StandIn.start() returns, and checks each change either
 * through a later API read or directly in the backend's tables. It covers listing a shop's
 * inquiries, answering one, deleting it, and deleting a promo code.
 */
package in.fentazo.QuickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.fentazo.QuickConnect.API.APICall;
import in.fentazo.QuickConnect.POJO.AllNotification;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class APICallTest {

    @Test
    public void inquiriesAreAnsweredAndClosedAndPromoCodesDeleted() throws Exception {
        Backend backend = StandIn.start();
        APICall api = new APICall();
        AllNotification inquiries = api.GetUserInquiry(StandIn.SHOP_ID, "All");
        // Inquiries come back as AllNotification rows, so the first row's id is read through
        // getNotification_id.
        assertEquals("31", inquiries.getData().get(0).getNotification_id());

        api.SendInquiryResponse("41", "Yes, ten boxes left");
        // The answer must be stored in the "response" column of the inquiries row whose cnid is
        // "41".
        assertEquals("Yes, ten boxes left", backend.where("inquiries", "cnid", "41").get(0).get("response"));

        api.DeleteShopInquiry("41");
        // After "41" is deleted, the "All" listing is expected to be empty, so the backend's data
        // holds no other inquiry for this shop.
        assertTrue(api.GetUserInquiry(StandIn.SHOP_ID, "All").getData().isEmpty());

        api.SendDeletePromocode("13", StandIn.SHOP_ID);
        assertTrue(backend.where("promocodes", "customer_id", "13").isEmpty());
    }
}
