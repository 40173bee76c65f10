/*
 * Declares the v3 REST endpoints as Retrofit methods that return RxJava Observables. The endpoints
 * cover districts, check categories, goods search and detail, booking dates, orders, notices,
 * saved persons and reports. Calls that need a login take the token as an explicit Authorization
 * header argument. POST endpoints are form-url-encoded and send either a single @Field or a
 * @FieldMap body. The constants hold a buy type string and the order status codes.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.BuyNoticeResultRep;
import com.android.sensu.medical.response.ContractResultRep;
import com.android.sensu.medical.response.MainAndSubRep;
import com.android.sensu.medical.response.OrderCreateRep;
import com.android.sensu.medical.response.PEBookDateRep;
import com.android.sensu.medical.response.PEDetailRep;
import com.android.sensu.medical.response.PERep;
import com.android.sensu.medical.response.PeOrderDetailRep;
import com.android.sensu.medical.response.PeOrderRep;
import com.android.sensu.medical.response.ReportResultRep;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ApiServiceV3 {

    String BUY_TYPE = "check-体检";
    /**
     * These match the status query of getPeOrderList: 1 is unpaid, 2 is unused and 3 is used up,
     * as that method's doc states.
     */
    int OrderStatusUNPay=1;
    int OrderStatusUnUsed=2;
    int OrderStatusDONE=3;


    /**
     * Sent without an Authorization header, and parsed into the same MainAndSubRep type as
     * getPEType.
     */
    @GET("v3/district/index")
    Observable<MainAndSubRep> getCountyAndCity();

    /**
     * Get mainAndSub category from service
     *
     * @return MainAndSubRep
     */
    @GET("v3/check-category/list")
    Observable<MainAndSubRep> getPEType();

    /**
     * The goods id is sent as the goods_id query parameter, alongside the header token.
     */
    @GET("v3/check-date/list")
    Observable<PEBookDateRep> getPEDate(@Query("goods_id") int goodsId, @Header("Authorization") String access_token);


    /**
     * Each map entry becomes a query parameter, and Retrofit rejects null keys or values with an
     * IllegalArgumentException.
     */
    @GET("v3/check-goods/search")
    Observable<PERep> getPE(@QueryMap Map<String, Object> params);
    /**
     * Get PEDetail
     * @return PEDetailRep
     */
    @GET("v3/check-goods/detail")
    Observable<PEDetailRep> getPEDetail(@Query("id") int id,
                                        @Header("Authorization") String access_token);

    @FormUrlEncoded
    @POST("v3/order/create")
    Observable<OrderCreateRep> createPEOrder(@Header("Authorization") String access_token,
                                             @FieldMap Map<String, Object> params);

    /**
     *
     * @param access_token Borrow Header role
     * @param status 1.未支付 2.未使用 3.使用完毕  Borrow parameters transmit
     */
    @GET("v3/order/list")
    Observable<PeOrderRep> getPeOrderList(@Header("Authorization") String access_token,
                                          @Query("status") int status,
                                          @Query("page") int page,
                                          @Query("page_size") int pageSize);

    /**
     * The order id is sent as the order_id query parameter.
     */
    @GET("v3/order/detail")
    Observable<PeOrderDetailRep> getPeOrderDetail(@Header("Authorization") String access_token,
                                                  @Query("order_id") int order_id);


    /**
     * No token is sent, only the type query.
     */
    @GET("v3/info/confirm")
    Observable<BuyNoticeResultRep> getBuyNotice(@Query("type") String type);

    /**
     * The order id goes out under the query name "id", not "order_id".
     */
    @GET("v3/info/tips")
    Observable<BuyNoticeResultRep> getNotice(@Header("Authorization") String access_token,
                                                   @Query("type") String type,
                                                   @Query("id") int order_id);

    /**
     * The result is parsed as ContractResultRep.
     */
    @FormUrlEncoded
    @POST("v3/order/complete-info")
    Observable<ContractResultRep> savePatientInfo(@Header("Authorization") String access_token,
                                                  @FieldMap Map<String, Object> params);

    /**
     * This posts to the same v3/order/create path as createPEOrder, but it parses the reply into
     * the BaseRep from the resp package rather than the imported response.BaseRep.
     */
    @FormUrlEncoded
    @POST("v3/order/create")
    Observable<com.android.sensu.medical.resp.BaseRep> verifyCardPass(@Header("Authorization") String access_token,
                                                @FieldMap Map<String, Object> params);


    /**
     * Only the page is sent, with no page size.
     */
    @GET("v3/person/list")
    Observable<ContractResultRep> getContractList(@Header("Authorization") String access_token,
                                                  @Query("page") int page);

    @FormUrlEncoded
    @POST("v3/person/save")
    Observable<ContractResultRep> saveContract(@Header("Authorization") String access_token,
                                                  @FieldMap Map<String, Object> params);
    /**
     * The id is sent as a single form field.
     */
    @FormUrlEncoded
    @POST("v3/person/delete")
    Observable<ContractResultRep> getContractDelete(@Header("Authorization") String access_token,
                                                    @Field("id") int id);


    /**
     * The id is sent as the order_id form field.
     */
    @FormUrlEncoded
    @POST("v3/order/cancel")
    Observable<BaseRep> orderCancel(@Header("Authorization") String access_token,
                                               @Field("order_id") int id);

    /**
     * The three getReportList overloads share one path. Each one sends only the query parameters
     * it declares.
     */
    @GET("v3/report/list")
    Observable<ReportResultRep> getReportList(@Header("Authorization") String access_token);

    @GET("v3/report/list")
    Observable<ReportResultRep> getReportList(@Header("Authorization") String access_token,
                                       @Query("order_id") int order_id);
    @GET("v3/report/list")
    Observable<ReportResultRep> getReportList(@Header("Authorization") String access_token,
                                       @Query("order_id") int order_id, @Query("page") int page, @Query("page_size") int pageSize);
}
