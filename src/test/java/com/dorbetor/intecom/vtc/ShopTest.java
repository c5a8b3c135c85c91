/*
 * Exercises the shop flow. openShop signs a fresh account in, sets its balance on the server,
 * opens Payment from the game, and waits until the package list and account name are filled. From
 * there, the tests check the rows, tabs and help page. They follow a package into WebviewPayment,
 * whose page titles, reported through its WebViewClient by pageLoaded, decide the result handed
 * back to Payment. They also run store purchases through onProductPurchased, where a receipt the
 * server refuses is kept in preferences under objIap and sent again the next time the shop opens.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.payment.Payment;
import com.dorbetor.intecom.vtc.payment.WebviewPayment;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends SdkTestBase {
    private String name;
    /**
     * Counts calls of the success callback set in openShop; tests expect 1 only when a purchase
     * ended well.
     */
    private int purchases;

    private Payment openShop() {
        name = newAccount("shop1", "", "");
        // 1234567 is large enough that the dot grouping, 1.234.567, shows in the balance text.
        api.accounts.get(name.toLowerCase()).vcoin = 1234567;
        signInWith(openLogin(), name, "shop1");
        SDKManager.setDidPurchaseSuccessfully(() -> purchases++);
        SDKManager.openShop(game, 200);
        Payment payment = next(game, Payment.class);
        // Both the adapter and the account name fill in from server answers, so the wait covers
        // both.
        waitUntil(() -> ((ListView) payment.findViewById(R.id.lst_service)).getAdapter() != null
                && ((TextView) payment.findViewById(R.id.tv_Content_Account)).getText().length() > 0);
        return payment;
    }

    private static View row(Payment payment, int position) {
        ListView list = payment.findViewById(R.id.lst_service);
        // Builds a fresh row view from the adapter without a recycled view, so it reflects the
        // current tab.
        return list.getAdapter().getView(position, null, list);
    }

    /** What the WebView reports when a page of that title has loaded. */
    private static void pageLoaded(WebviewPayment screen, String url, final String title) {
        WebView webView = screen.findViewById(R.id.webView_Payment);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Subclassed so getTitle() returns the given title, which is what the client reads to
        // decide the result.
        WebView titled = new WebView(screen) {
            @Override
            public String getTitle() {
                return title;
            }
        };
        // The resource load is reported before the finish, as a real page would report them.
        client.onLoadResource(titled, url);
        client.onPageFinished(titled, url);
    }

    @Test
    public void shopShowsAccountVcoinTabsPackagesAndHelp() {
        Payment payment = openShop();
        assertEquals(name, ((TextView) payment.findViewById(R.id.tv_Content_Account)).getText().toString());
        assertEquals("1.234.567 Vcoin", ((TextView) payment.findViewById(R.id.tv_Content_Vcoin)).getText().toString());
        assertEquals("Thẻ thường", ((TextView) payment.findViewById(R.id.btn_KNB)).getText().toString());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btn_IAP).getVisibility());
        // Two packages come back for the default tab.
        assertEquals(2, ((ListView) payment.findViewById(R.id.lst_service)).getAdapter().getCount());
        ImageView image = row(payment, 0).findViewById(R.id.img_Combo);
        // The combo image loads asynchronously, hence the wait.
        waitUntil(() -> image.getDrawable() != null);

        click(payment, R.id.btn_Help);
        WebView extend = payment.findViewById(R.id.webView_Extend);
        assertEquals(View.VISIBLE, extend.getVisibility());
        assertEquals(api.baseUrl() + "/wap/term", shadowOf(extend).getLastLoadedUrl());
        // onPageFinished is called by hand because nothing really loads; Back then hides the help
        // view and leaves the shop open.
        shadowOf(extend).getWebViewClient().onPageFinished(extend, api.baseUrl() + "/wap/term");
        click(payment, R.id.btn_Back);
        assertEquals(View.GONE, extend.getVisibility());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void rowsShowPriceByPackageTypeAndPromotionWhenThereIsOne() {
        Payment payment = openShop();
        View plain = row(payment, 0);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.tv_Price).getVisibility());
        assertEquals("Giá: 10.000 VND", ((TextView) plain.findViewById(R.id.tv_Price)).getText().toString());
        // Row 0 has no promotion, so its label is gone, while row 1 shows its 10% bonus.
        assertEquals(View.GONE, plain.findViewById(R.id.tv_Promotion).getVisibility());
        View promoted = row(payment, 1);
        assertEquals(View.VISIBLE, promoted.findViewById(R.id.tv_Promotion).getVisibility());
        assertEquals("Tặng thêm 10%", ((TextView) promoted.findViewById(R.id.tv_Promotion)).getText().toString());

        click(payment, R.id.btn_MonthCard);
        // On the month-card tab, the price label is hidden.
        assertEquals(View.GONE, row(payment, 0).findViewById(R.id.tv_Price).getVisibility());
    }

    @Test
    public void onlyTheChosenTabIsBlue() {
        Payment payment = openShop();
        click(payment, R.id.btn_IAP);
        // Moving to IAP and back to KNB checks that the earlier tab's blue background is reset,
        // leaving only KNB blue.
        click(payment, R.id.btn_KNB);
        int[] expected = {R.drawable.sdk_btn_card_blue, R.drawable.sdk_btn_card_white, R.drawable.sdk_btn_card_white};
        int[] tabs = {R.id.btn_KNB, R.id.btn_MonthCard, R.id.btn_IAP};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(expected[i], shadowOf(payment.findViewById(tabs[i]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void paymentPageIsSignedAndItsSuccessTitleEndsThePurchase() {
        Payment payment = openShop();
        row(payment, 0).findViewById(R.id.lout_Row_Content).performClick();
        WebviewPayment page = next(payment, WebviewPayment.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webView_Payment)).getLastLoadedUrl();
        assertTrue(url.startsWith(api.baseUrl() + "/wap/payment?"));
        String token = Common.getPreferenceUtil(app).getValueString(VTCString.ACCESS_TOKEN);
        // sign is the MD5 of account name, token, client id client-1, package key P1 and 0, joined
        // with "|".
        assertEquals(HashUtil.md5(name + "|" + token + "|client-1|P1|0"), Uri.parse(url).getQueryParameter("sign"));

        // The title is a prefix followed by fields split by "_"; this one makes the page return 9,
        // and its third field appears in the success popup.
        pageLoaded(page, url, "vcoin_result:1000_1_Nạp thành công_20000");
        assertEquals(9, shadowOf(page).getResultCode());
        returnResult(page);
        // Only once the result reaches Payment does the success callback fire and the shop close.
        assertEquals(1, purchases);
        assertTrue(payment.isFinishing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals("Nạp thành công", ((TextView) popup.getContentView().findViewById(R.id.tv_Vang)).getText().toString());
    }

    private WebviewPayment page() {
        Intent intent = new Intent(app, WebviewPayment.class)
                .putExtra("data", "{\"wapUrl\":\"" + api.baseUrl() + "/wap/payment\",\"accountName\":\"a\"}")
                .putExtra("packageKey", "P1");
        return Robolectric.buildActivity(WebviewPayment.class, intent).setup().get();
    }

    @Test
    public void pageTitlesDecideTheResult() {
        // The url lies under the payment address; the same title on another host is ignored, as
        // the elsewhere case below shows.
        String url = api.baseUrl() + "/wap/payment?x=1";
        // Each title paired with the result code it must produce.
        String[][] cases = {
                {"telco_result:0_1_Nạp thẻ thành công_50000", "10"},
                {"closeview", "1"},
                {"forcelogin", "1"},
                {"backview", "0"},
                {"in-app-purchase:P1", "2"},
        };
        for (String[] c : cases) {
            WebviewPayment page = page();
            pageLoaded(page, url, c[0]);
            assertTrue(c[0], page.isFinishing());
            assertEquals(c[0], Integer.parseInt(c[1]), shadowOf(page).getResultCode());
        }
        WebviewPayment telco = page();
        pageLoaded(telco, url, "telco_result:0_1_Nạp thẻ thành công_50000");
        // The last field of a telco title becomes the amount extra, 50000.
        assertEquals(50000, shadowOf(telco).getResultIntent().getIntExtra("amount", 0));
        WebviewPayment close = page();
        pageLoaded(close, url, "forcelogin");
        // The raw title comes back under the extra titileReturn.
        assertEquals("forcelogin", shadowOf(close).getResultIntent().getStringExtra("titileReturn"));

        WebviewPayment failed = page();
        // A vcoin title whose second field is 0 leaves the page open.
        pageLoaded(failed, url, "vcoin_result:1000_0_Thất bại");
        assertFalse(failed.isFinishing());
        WebviewPayment elsewhere = page();
        pageLoaded(elsewhere, "http://other.example/x", "closeview");
        assertFalse(elsewhere.isFinishing());
        // A page can finish before any resource load was reported.
        WebView early = page().findViewById(R.id.webView_Payment);
        // Must not throw when no resource load was reported before the finish.
        shadowOf(early).getWebViewClient().onPageFinished(early, url);
    }

    @Test
    public void forceLoginFromThePageClosesTheShopWithResultOne() {
        Payment payment = openShop();
        row(payment, 0).findViewById(R.id.lout_Row_Content).performClick();
        WebviewPayment page = next(payment, WebviewPayment.class);
        pageLoaded(page, shadowOf((WebView) page.findViewById(R.id.webView_Payment)).getLastLoadedUrl(), "forcelogin");
        returnResult(page);
        assertTrue(payment.isFinishing());
        // forcelogin from the page makes Payment finish with result 1 for the game.
        assertEquals(1, shadowOf(payment).getResultCode());
    }

    private static TransactionDetails storePurchase(String receipt) {
        // Builds store transaction details for product game.pack.knb80 whose purchaseToken is the
        // given receipt; that receipt is what reaches gamepaymentiap as receiptData.
        return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"GPA.1\",\"packageName\":\"com.dorbetor.intecom.vtc.vtclogin\","
                + "\"productId\":\"game.pack.knb80\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"" + receipt + "\"}", "signature"));
    }

    private Payment buyInApp() {
        Payment payment = openShop();
        click(payment, R.id.btn_IAP);
        int orders = api.received("/sdk/transaction/createorderpayment").size();
        row(payment, 0).findViewById(R.id.lout_Row_Content).performClick();
        waitUntil(() -> api.received("/sdk/transaction/createorderpayment").size() > orders);
        settleRequests();
        // Choosing a row on the IAP tab first creates an order, and packageId I1 shows the IAP
        // list was used.
        assertEquals("I1", last("/sdk/transaction/createorderpayment").get("packageId"));
        return payment;
    }

    @Test
    public void unpaidReceiptFailsIsKeptAndIsSentAgainWhenTheShopOpens() {
        Payment payment = buyInApp();
        int confirms = api.received("/sdk/transaction/gamepaymentiap").size();
        // Called directly, as the billing library would call it after a store purchase.
        payment.onProductPurchased("game.pack.knb80", storePurchase("receipt-unpaid"));
        waitUntil(() -> "Thanh toán thất bại".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("receipt-unpaid", last("/sdk/transaction/gamepaymentiap").get("receiptData"));
        // The refused receipt is saved under objIap for a later retry.
        assertFalse(Common.getPreferenceUtil(app).getValueString("objIap").isEmpty());
        assertEquals(0, purchases);

        payment.finish();
        SDKManager.openShop(game, 200);
        next(game, Payment.class);
        // Reopening the shop resends the saved receipt; confirms + 1 accounts for the first
        // attempt, and the entry is cleared afterwards.
        waitUntil(() -> api.received("/sdk/transaction/gamepaymentiap").size() > confirms + 1);
        assertEquals("receipt-unpaid", last("/sdk/transaction/gamepaymentiap").get("receiptData"));
        waitUntil(() -> Common.getPreferenceUtil(app).getValueString("objIap").isEmpty());
    }

    @Test
    public void paidReceiptIsConfirmedAndEndsThePurchase() {
        Payment payment = buyInApp();
        // Listing the receipt as paid makes the server accept it.
        api.paidReceipts.add("receipt-paid");
        payment.onProductPurchased("game.pack.knb80", storePurchase("receipt-paid"));
        waitUntil(payment::isFinishing);
        assertEquals(1, purchases);
        assertEquals("", Common.getPreferenceUtil(app).getValueString("objIap"));
    }

    @Test
    public void closeShopClosesTheShopOrThePageOverIt() {
        Payment payment = openShop();
        row(payment, 0).findViewById(R.id.lout_Row_Content).performClick();
        WebviewPayment page = next(payment, WebviewPayment.class);
        // closeShop finishes the topmost screen, the page, and the shop follows once the page's
        // result is returned.
        SDKManager.closeShop();
        assertTrue(page.isFinishing());
        returnResult(page);
        assertTrue(payment.isFinishing());

        SDKManager.openShop(game, 200);
        Payment again = next(game, Payment.class);
        // With no page open, closeShop finishes the shop itself.
        SDKManager.closeShop();
        assertTrue(again.isFinishing());
    }

    @Test
    public void successPopupShowsTheRewardAndCloses() {
        startSdk();
        // The popup shows the given reward text, and OK dismisses it.
        SDKManager.showPopupSuccess("100 KNB");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("100 KNB", ((TextView) popup.getContentView().findViewById(R.id.tv_Vang)).getText().toString());
        popup.getContentView().findViewById(R.id.btnOK).performClick();
        assertFalse(popup.isShowing());
    }
}
