/*
 * Holds fixed strings for the toy screens: server endpoint URLs, key names and category ids. Every
 * URL in ApiUrls is the shared base URL plus a path under "/twj", "/integration" or the upload
 * route. ToyCommentListActivity reads the four list URLs.
 */
package com.syretec.huadou.activity.toy;

public class ToyConstants {
    public static class ApiUrls{
        /**
         * Each URL below is concatenated from baseUrl once, at class initialisation. Because these
         * fields are not final, assigning a new baseUrl later leaves the other URLs unchanged.
         */
        public static String baseUrl="https://server.example/smallApp";
        public static String validCodeUrl=baseUrl+"/twj/user/getValidCode";

        public static String loginUrl=baseUrl+"/twj/user/login";

        public static String productListUrl=baseUrl+"/twj/getProductList";

        public static String productInfoUrl=baseUrl+"/twj/getProductInfo";

        public static String publishUrl=baseUrl+"/twj/publishTwjInfo";

        /**
         * This URL and the next three are chosen by ToyCommentListActivity.loadData, each sent
         * with its own controlType.
         */
        public static String callListUrl=baseUrl+"/twj/myCallList";

        public static String collectListUrl=baseUrl+"/twj/twjCollectList";

        public static String noSaleListUrl=baseUrl+"/twj/myNoSaleList";

        public static String publishListUrl=baseUrl+"/twj/myPublishList";

        public static String customerHandleUrl=baseUrl+"/twj/customerHandle";

        public static String cancelCollectUrl=baseUrl+"/twj/cancelCollect";

        public static String userHandleUrl=baseUrl+"/twj/twjUserHandle";

        public static String updateTwjUrl=baseUrl+"/twj/updateTwjInfo";

        public static String uploadUrl=baseUrl+"/2/smallAppUpload/i";

        /**
         * The integration endpoints share a separate "/integration" path under the same base URL.
         */
        public static String integrationTotalUrl=baseUrl+"/integration/getUserIntegrationTotal";

        public static String integrationListUrl=baseUrl+"/integration/getIntegrationList";

        public static String exchangeRecordUrl=baseUrl+"/integration/getExchangeRecord";

        public static String gainIntegrationRecordUrl=baseUrl+"/integration/getGainIntegrationRecord";

        public static String doTaskUrl=baseUrl+"/integration/doTask";

        public static String gainIntegrationUrl=baseUrl+"/integration/gainIntegration";

        public static String oneTaskStatusUrl=baseUrl+"/integration/getOneTaskStatus";
    }

    /**
     * Key name strings, all final and all starting with "Toy", unlike the reassignable URL fields
     * above.
     */
    public static class ToyPrefKeys{

        public static final String isLoginKey="ToyIsLogin";
        public static final String userIdKey="ToyUserId";
        public static final String tokenKey="ToyToken";
        public static final String lngKey="ToyLng";
        public static final String latKey="ToyLat";
        public static final String locationTitleKey="ToyLocationTitle";
        public static final String mePhotoKey="ToyMePhoto";
        public static final String meNameKey="ToyMeName";
    }


    /**
     * Holds "twj" and six fixed id strings as compile-time constants.
     */
    public static class ToyCategoryIds{
        public static final String categoryTwj="twj";

        public static final String categoryIdOne="59706b0ccfb5dc0a08ddf369";
        public static final String categoryIdTwo="59706b47cfb5dc0a08ddf36a";
        public static final String categoryIdThree="59706b55cfb5dc0a08ddf36b";
        public static final String categoryIdFour="59706b64cfb5dc0a08ddf36c";
        public static final String categoryIdFive="59706b91cfb5dc0a08ddf36d";
        public static final String categoryIdSix="59706b9dcfb5dc0a08ddf36e";

    }
}
