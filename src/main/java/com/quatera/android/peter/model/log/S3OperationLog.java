/*
 * Builds a one-line purchase log record and sends it as an HTTP GET to a fixed log URL, unless the
 * user data is in debug mode. sendLog gathers user, device and locale details from the RootObject
 * and Platform, then maps the master id to an item name and picks a currency type and value from
 * the amounts passed in. The request is fire-and-forget: the callbacks only write debug lines, and
 * nothing is returned to the caller.
 */
package com.quatera.android.peter.model.log;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.http.HttpGetBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class S3OperationLog {
    /**
     * Everything happens inside one try block, so any Exception thrown while building the record
     * or starting the request is logged through debugLog and not rethrown to the caller.
     */
    public static void sendLog(RootObject rootObject, int master_id, int coin , int jewel , double cash , float tier) {
        // In debug mode no request is built at all, so debug sessions leave no purchase records.
        if(rootObject.userData.isDebugMode() ){
            Platform.debugLog("cancel send s3log");
        } else {
            try {
                // The anonymous callbacks capture master_id so that each success or failure line
                // can be matched to the item that was logged.
                HttpGetBase h = new HttpGetBase() {
                    @Override
                    public void onSuccess(String data) {
                        Platform.debugLog("S3LOG send success:" + master_id);
                    }

                    @Override
                    public void onFailure(int status) {
                        Platform.debugLog("S3LOG send failure:" + master_id + "/status="+status);
                    }
                };
                String isu = rootObject.userData.uuid;
                // createDate is read as epoch milliseconds and formatted as a UTC calendar date,
                // so the record does not depend on the device time zone; for example, 0 becomes
                // "1970-01-01".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String startTime = sdf.format(new Date(rootObject.userData.createDate));
                String lv = Integer.toString(rootObject.userData.lv);
                String ver = Platform.getManifestAppVersion(rootObject.contextHolder);
                // Only the model name is URL-encoded here; the "android_" prefix is added in front
                // of the encoded value.
                String model = "android_";
                try {
                    model += URLEncoder.encode(Platform.getModel(), "UTF-8");
                }catch (UnsupportedEncodingException ignored){}
                String osVer = Platform.getOsVersion();
                String country = Locale.getDefault().getCountry();
                String purchaseString = rootObject.userData.getVipText();
                String masterId = Integer.toString(master_id);

                String itemName = "";
                // Known ids and ranges map to fixed labels: 805 gives "GrowthBoost" and 812 gives
                // "Book". Ids that match none of them, such as 804, 808 or 1000, fall through to
                // the market table lookup below.
                if(master_id == 800 || master_id == 805
                        || master_id == 806
                        || master_id == 807){
                    itemName = "GrowthBoost";
                } else if(master_id == 801){
                    itemName = "ComeBack";
                } else if(master_id == 802){
                    itemName = "IconGacha";
                } else if(master_id == 803){
                    itemName = "DecoGacha";
                } else if(master_id >= 810 && master_id < 850){
                    itemName = "Book";
                } else if(master_id >= 850 && master_id < 900){
                    itemName = "BasketUpgrade";
                } else if(master_id >= 900 && master_id < 950){
                    itemName = "Charactor";
                } else if(master_id >= 950 && master_id < 1000){
                    itemName = "InAppPurchase";
                } else {
                    // The fallback takes the English name of the market entry with this id and
                    // URL-encodes it, because the name goes straight into the query string.
                    try {
                        itemName = URLEncoder.encode(rootObject.dataHolders.marketSdHolder.findById(master_id).name_en, "UTF-8");
                    }catch (UnsupportedEncodingException ignored){}
                }

                String currencyType;
                String value;
                // Order sets priority: a positive tier always reports cash, even when coin or
                // jewel is also positive. With tier 0, coin 0 and jewel 5, the record carries
                // "Jewel" and "5". When all amounts are zero or less, it carries "FreeCoin" and
                // "0".
                if(tier > 0){
                    currencyType = "Cash";
                    value = Double.toString(cash);
                } else if(coin > 0){
                    currencyType = "Coin";
                    value = Integer.toString(coin);
                } else if(jewel > 0) {
                    currencyType = "Jewel";
                    value = Integer.toString(jewel);
                } else {
                    currencyType = "FreeCoin";
                    value = "0";
                }

                // The sixteen fields are joined by "!" after a leading "!" in the single query
                // parameter i. The purchase string fills both slot 8 and slot 13, and the last
                // three slots are always empty, so a record always has the same number of
                // separators.
                String url = "https://s3.amazonaws.com/applog.example/peter/purchase" + String.format("?i=!%1$s!%2$s!%3$s!%4$s!%5$s!%6$s!%7$s!%8$s!%9$s!%10$s!%11$s!%12$s!%13$s!%14$s!%15$s!%16$s",
                        isu, startTime, lv, ver, model, osVer, country, purchaseString, masterId, currencyType, value, itemName,
                        purchaseString, "", "", ""
                );
                h.connect(rootObject.contextHolder, url, false);
            } catch (Exception ex){
                Platform.debugLog(ex.getMessage());
            }
        }
    }
}
