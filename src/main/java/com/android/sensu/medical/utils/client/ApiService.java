/*
 * Declares the app's HTTP endpoints as a Retrofit service interface: each method binds one verb
 * and relative path to an RxJava 1 Observable of a response class. Nothing here runs on its own. A
 * Retrofit instance with an RxJava 1 call adapter builds the implementation, and a request is sent
 * only when a caller subscribes, once per subscription. Authenticated calls take the Authorization
 * header value as a plain String argument, so every caller must pass the current token itself.
 * GETs carry data in query strings, login sends a raw body, postFile sends multipart parts, and
 * all other POSTs send form-encoded fields.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.AddressRep;
import com.android.sensu.medical.response.AlipayRep;
import com.android.sensu.medical.response.AppointTimeRep;
import com.android.sensu.medical.response.ArticleDetailRep;
import com.android.sensu.medical.response.ArticleRep;
import com.android.sensu.medical.response.ArticleReviewRep;
import com.android.sensu.medical.response.AskDoctorRep;
import com.android.sensu.medical.response.BannerRep;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.BaseResp;
import com.android.sensu.medical.response.BoardRoomRep;
import com.android.sensu.medical.response.CheckCodeListRep;
import com.android.sensu.medical.response.CouponProductRep;
import com.android.sensu.medical.response.CouponRep;
import com.android.sensu.medical.response.CouponServiceRep;
import com.android.sensu.medical.response.CreateInsuranceOrderRep;
import com.android.sensu.medical.response.CreateOrderRep;
import com.android.sensu.medical.response.CreateReservationOrderRep;
import com.android.sensu.medical.response.DepartmentListRep;
import com.android.sensu.medical.response.DepartmentRep;
import com.android.sensu.medical.response.DnaDetailRep;
import com.android.sensu.medical.response.DnaOrderDetailRep;
import com.android.sensu.medical.response.DnaRep;
import com.android.sensu.medical.response.DoctorDetailRep;
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.response.EvaluationNewRep;
import com.android.sensu.medical.response.EvaluationRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.response.GoodsIndexRep;
import com.android.sensu.medical.response.HomeDepartmentRep;
import com.android.sensu.medical.response.HospitalDetailRep;
import com.android.sensu.medical.response.HospitalRep;
import com.android.sensu.medical.response.HospitalSearchRep;
import com.android.sensu.medical.response.HotHospitalRep;
import com.android.sensu.medical.response.HotKeywordRep;
import com.android.sensu.medical.response.HotRecommendRep;
import com.android.sensu.medical.response.ImageCodeRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.InquiryEvaluateRep;
import com.android.sensu.medical.response.InquiryOrderDetailRep;
import com.android.sensu.medical.response.InquiryRep;
import com.android.sensu.medical.response.InsuranceDetailRep;
import com.android.sensu.medical.response.InsuranceOrderDetailRep;
import com.android.sensu.medical.response.InsuranceOrderRep;
import com.android.sensu.medical.response.InsuranceRep;
import com.android.sensu.medical.response.InterrogationRep;
import com.android.sensu.medical.response.KeywordRep;
import com.android.sensu.medical.response.MsgTipsRep;
import com.android.sensu.medical.response.MsgTipsStatusRep;
import com.android.sensu.medical.response.MyPlanRep;
import com.android.sensu.medical.response.OrderBillRep;
import com.android.sensu.medical.response.OrderCaseRep;
import com.android.sensu.medical.response.OrderCreateRep;
import com.android.sensu.medical.response.OrderDetailRep;
import com.android.sensu.medical.response.OrderDnaListRep;
import com.android.sensu.medical.response.OrderJourneyRep;
import com.android.sensu.medical.response.OrderRep;
import com.android.sensu.medical.response.OrderReportRep;
import com.android.sensu.medical.response.PassportRep;
import com.android.sensu.medical.response.PayNumRep;
import com.android.sensu.medical.response.PolicyRep;
import com.android.sensu.medical.response.ProductCateRep;
import com.android.sensu.medical.response.ProductCollectRep;
import com.android.sensu.medical.response.ProductDetailRep;
import com.android.sensu.medical.response.ProductRep;
import com.android.sensu.medical.response.ProductReviewRep;
import com.android.sensu.medical.response.RegionRep;
import com.android.sensu.medical.response.ReportRep;
import com.android.sensu.medical.response.ReservationOrderRep;
import com.android.sensu.medical.response.ReservationRecordRep;
import com.android.sensu.medical.response.ReservationVideoRep;
import com.android.sensu.medical.response.SearchRep;
import com.android.sensu.medical.response.ServiceRep;
import com.android.sensu.medical.response.SuggestRep;
import com.android.sensu.medical.response.SymptomHistoryRep;
import com.android.sensu.medical.response.TranslateRep;
import com.android.sensu.medical.response.UserRep;
import com.android.sensu.medical.response.VersionRep;
import com.android.sensu.medical.response.VipCardOrderRep;
import com.android.sensu.medical.response.VipFeeRep;
import com.android.sensu.medical.response.VipInfoRep;
import com.android.sensu.medical.response.VipOpenRep;
import com.android.sensu.medical.response.VipProductsRep;
import com.android.sensu.medical.response.VipServiceRep;
import com.android.sensu.medical.response.VipUseRecordRep;
import com.android.sensu.medical.response.WechatPayRep;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * All paths but one are relative to the Retrofit base URL and start with a version segment, mostly
 * v2. Several paths appear twice, once as a GET that reads and once as a POST that writes, so
 * check the verb annotation as well as the path when matching a call to the server.
 */
public interface ApiService {

    /**
     * The body goes out exactly as the caller built it, so the caller picks its media type and
     * encoding. No form encoding and no converter touch it, unlike the form-encoded POSTs below.
     */
    @POST("v2/user/login")
    Observable<UserRep> login(@Body RequestBody obj);

    /**
     * Takes no arguments and sends no Authorization header, so the request is the same for every
     * caller.
     */
    @GET("v2/verification/image-code")
    Observable<ImageCodeRep> getBitmapCode();

    @FormUrlEncoded
    @POST("v2/sms/phone-code")
    Observable<BaseRep> getPhoneCode(@FieldMap Map<String, Object> map);

    /**
     * Same form-map contract as getPhoneCode: no header, and null entries in the map fail the call
     * before it is sent.
     */
    @FormUrlEncoded
    @POST("v2/sms/verify")
    Observable<BaseRep> smsVerify(@FieldMap Map<String, Object> map);

    /**
     * Sends no Authorization header, so anything that identifies the account must travel inside
     * the map fields.
     */
    @FormUrlEncoded
    @POST("v2/user/retrieve-password")
    Observable<BaseRep> resetPwd(@FieldMap Map<String, Object> map);

    @GET("v2/version/index")
    Observable<VersionRep> version(@Header("Authorization") String authorization,
                                   @Query("devicetype") String devicetype,
                                   @Query("version") String version);

    /**
     * Returns the same UserRep type as login and register, so callers can handle this result the
     * same way as a login result.
     */
    @FormUrlEncoded
    @POST("v2/user/wx")
    Observable<UserRep> bindWx(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v2/user/signup")
    Observable<UserRep> register(@FieldMap Map<String, Object> map);

    /**
     * Declares no Authorization header, so whatever the server needs to issue a new token must be
     * passed as map fields.
     */
    @FormUrlEncoded
    @POST("v2/user/fresh-token")
    Observable<UserRep> freshToken(@FieldMap Map<String, Object> map);

    /**
     * An empty map sends the bare path with no query string. Map values are turned into text by
     * the converter's string conversion, which is toString unless a converter overrides it.
     */
    @GET("v2/hospital/index")
    Observable<HospitalRep> hospital(@QueryMap Map<String, Object> map);

    /**
     * Both the header and the id are single values. A null id is dropped from the query, which
     * leaves the request with only the header.
     */
    @GET("v2/hospital/detail")
    Observable<HospitalDetailRep> hospitalDetail(@Header("Authorization") String authorization,
                                                 @Query("id") String id);

    /**
     * Takes no arguments and no header, like the other plain GETs further down.
     */
    @GET("v2/hospital/search")
    Observable<HospitalSearchRep> hospitalSearch();

    @GET("v2/hospital/hot")
    Observable<HotHospitalRep> hotHospital();

    @GET("v2/region")
    Observable<RegionRep> region();

    @GET("v2/good/index")
    Observable<GoodsIndexRep> goodsIndex();

    /**
     * Product filters such as the id go in the map, while the token travels separately in the
     * header.
     */
    @GET("v2/good/detail")
    Observable<ProductDetailRep> productDetail(@Header("Authorization") String authorization,
                                               @QueryMap Map<String, Object> map);

    /**
     * Review paging and filters come only from the map; no header is sent, so the request is the
     * same signed in or not.
     */
    @GET("v2/good/evaluation")
    Observable<ProductReviewRep> productReview(@QueryMap Map<String, Object> map);

    @GET("v2/good/search")
    Observable<ProductRep> product(@QueryMap Map<String, Object> map);

    @GET("v2/good/catetree")
    Observable<ProductCateRep> productCate();

    /**
     * Lists liked articles using the same ArticleRep type as the article index. One adapter can
     * therefore render both, with the map supplying paging.
     */
    @GET("v2/users-like/article")
    Observable<ArticleRep> collectArticle(@Header("Authorization") String authorization,
                                          @QueryMap Map<String, Object> map);

    @GET("v2/users-like/goods")
    Observable<ProductCollectRep> collectProduct(@Header("Authorization") String authorization,
                                                 @QueryMap Map<String, Object> map);

    /**
     * Form POST carrying the token and the map fields. Whether it adds or removes a favourite is
     * decided by the server from the fields.
     */
    @FormUrlEncoded
    @POST("v2/good/collection")
    Observable<BaseRep> productCollect(@Header("Authorization") String authorization,
                                       @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v2/card/fee")
    Observable<VipFeeRep> vipFee(@Header("Authorization") String authorization,
                                 @Field("patient_symptoms_id") String symptomsId);

    @GET("v2/card/products")
    Observable<VipProductsRep> vipProduct();

    /**
     * The return type is the parameterized BaseResp<VipCardOrderRep>. Retrofit hands that full
     * generic type to the converter, which has to build the wrapper and its payload together.
     */
    @FormUrlEncoded
    @POST("v2/card/new-orders")
    Observable<BaseResp<VipCardOrderRep>> vipOrder(@Header("Authorization") String authorization,
                                             @FieldMap Map<String, Object> map);

    /**
     * Reads with GET on card/orders, while vipOrder writes with POST on card/new-orders.
     */
    @GET("v2/card/orders")
    Observable<VipOpenRep> vipOpen(@Header("Authorization") String authorization,
                                   @QueryMap Map<String, Object> map);

    @GET("v2/user/card-info")
    Observable<VipInfoRep> vipInfo(@Header("Authorization") String authorization);

    @GET("v2/card/service")
    Observable<VipServiceRep> vipService(@Header("Authorization") String authorization);

    /**
     * Paging for the usage records goes in the map; the header identifies whose card is read.
     */
    @GET("v2/card/expense")
    Observable<VipUseRecordRep> vipUseRecord(@Header("Authorization") String authorization,
                                             @QueryMap Map<String, Object> map);

    /**
     * Posts a cdkey field to card/exchange. couponCdk posts the same field name to coupon/cdkey,
     * so pick the method by path, not by field.
     */
    @FormUrlEncoded
    @POST("v2/card/exchange")
    Observable<BaseRep> exchange(@Header("Authorization") String authorization,
                                 @Field("cdkey") String cdkey);

    /**
     * A null type is omitted from the query, which leaves the bare banner path.
     */
    @GET("v2/banner")
    Observable<BannerRep> banner(@Query("type") String type);

    /**
     * Because of the leading slash, Retrofit resolves this path from the host root instead of
     * appending it to the base URL's path. It only reaches the same prefix as its neighbours when
     * the base URL has no path segment.
     */
    @GET("/v2/doctor/index")
    Observable<DoctorRep> v2_doctor(@QueryMap Map<String, Object> map);

    @GET("v2/doctor/detail")
    Observable<DoctorDetailRep> v2_doctorDetail(@Header("Authorization") String authorization,
                                                @Query("id") String id);

    /**
     * Looks up one order by order_id with a GET. delInquiry and addInquiry below change the same
     * order data.
     */
    @GET("v2/order/inquiry")
    Observable<InquiryRep> inquiry(@Header("Authorization") String authorization,
                                   @Query("order_id") String orderId);

    /**
     * The group id is sent as the only form field, next to the header.
     */
    @FormUrlEncoded
    @POST("v2/card/finish-chat")
    Observable<BaseRep> finishChat(@Header("Authorization") String authorization,
                                   @Field("group_id") String groupId);

    /**
     * Each map key becomes a part name, and its RequestBody becomes the part content. The caller
     * sets each part's media type when creating the bodies, and this declaration sets no filename.
     */
    @Multipart
    @POST("v2/upload/image")
    Observable<FileUploadRep> postFile(@Header("Authorization") String authorization,
                                       @PartMap Map<String, RequestBody> map);

    /**
     * Product filters come only from the map and no header is sent.
     */
    @GET("v2/gene/products")
    Observable<DnaRep> v2_getDna(@QueryMap Map<String, Object> map);

    @GET("v2/gene/detail")
    Observable<DnaDetailRep> v2_DnaDetail(@Query("id") String id);

    @GET("v2/address/index")
    Observable<AddressRep> v2_address(@Header("Authorization") String authorization);

    /**
     * Form POST of address fields. The map contents determine which address is changed.
     */
    @FormUrlEncoded
    @POST("v2/address/update")
    Observable<BaseRep> v2_submitAddress(@Header("Authorization") String authorization,
                                             @FieldMap Map<String, Object> map);

    /**
     * Deletes and sets-default on the next method both take just the address id as a form field.
     */
    @FormUrlEncoded
    @POST("v2/address/delete")
    Observable<BaseRep> v2_delAddress(@Header("Authorization") String authorization,
                                             @Field("id") String id);

    @FormUrlEncoded
    @POST("v2/address/set-default")
    Observable<BaseRep> v2_defaultAddress(@Header("Authorization") String authorization,
                                             @Field("id") String id);

    /**
     * Creates the order and returns CreateOrderRep. Paying is a separate call, v2_dnaPay, which
     * needs an order id.
     */
    @FormUrlEncoded
    @POST("v2/gene-order/create")
    Observable<CreateOrderRep> v2_createDnaOrder(@Header("Authorization") String authorization,
                                                 @FieldMap Map<String, Object> map);

    /**
     * The response body is returned as a raw String and is not mapped to a response class. This
     * needs a converter on the Retrofit instance that can produce String, such as the scalars
     * converter. v2_reservationPay and v2_insurancePay below follow the same pattern.
     */
    @FormUrlEncoded
    @POST("v2/gene-order/pay")
    Observable<String> v2_dnaPay(@Header("Authorization") String authorization,
                                 @Field("order_id") String orderId);

    @GET("v2/gene-order/list")
    Observable<OrderDnaListRep> v2_dnaOrderList(@Header("Authorization") String authorization,
                                                @QueryMap Map<String, Object> map);

    /**
     * Takes only order_id. A null id is left out of the query, so the request carries only the
     * header.
     */
    @GET("v2/gene-order/detail")
    Observable<DnaOrderDetailRep> v2_dnaOrderDetail(@Header("Authorization") String authorization,
                                                    @Query("order_id") String orderId);

    /**
     * Cancels by order_id using the same single-field form as the pay call above.
     */
    @FormUrlEncoded
    @POST("v2/gene-order/cancle")
    Observable<BaseRep> v2_dnaOrderCancel(@Header("Authorization") String authorization,
                                 @Field("order_id") String orderId);

    /**
     * Both ids are separate form fields. A null one is skipped, so the server receives only the
     * other.
     */
    @FormUrlEncoded
    @POST("v2/order/del-inquiry")
    Observable<BaseRep> delInquiry(@Header("Authorization") String authorization,
                                   @Field("order_id") String orderId,
                                   @Field("inquiry_id") String inquiryId);

    /**
     * Filters and paging for the journey list come from the map.
     */
    @GET("v2/order/journey")
    Observable<OrderJourneyRep> orderJourney(@Header("Authorization") String authorization,
                                             @QueryMap Map<String, Object> map);

    /**
     * POST on coupon/receive sends one coupon id. getCouponService on the next method uses a GET
     * on the same path to read, with no id.
     */
    @FormUrlEncoded
    @POST("v2/coupon/receive")
    Observable<BaseRep> couponService(@Header("Authorization") String authorization,
                                      @Field("id") String couponId);


    @GET("v2/coupon/receive")
    Observable<CouponServiceRep> getCouponService(@Header("Authorization") String authorization);

    /**
     * Overloaded with the next method. Java picks between them by the second argument: a String
     * order_id targets order/evaluation, and a Map targets evaluation/unification. A literal null
     * there is ambiguous and will not compile without a cast.
     */
    @GET("v2/order/evaluation")
    Observable<EvaluationRep> getEvaluation(@Header("Authorization") String authorization,
                                            @Query("order_id") String orderId);

    @GET("v2/evaluation/unification")
    Observable<EvaluationNewRep> getEvaluation(@Header("Authorization") String authorization,
                                               @QueryMap Map<String, Object>map);

    /**
     * Form-POST counterpart of the order/evaluation GET. It writes the evaluation that the GET
     * reads.
     */
    @FormUrlEncoded
    @POST("v2/order/evaluation")
    Observable<BaseRep> orderEvaluation(@Header("Authorization") String authorization,
                                        @FieldMap Map<String, Object>map);

    /**
     * Form-POST counterpart of the evaluation/unification GET, on the same path and with the same
     * map style.
     */
    @FormUrlEncoded
    @POST("v2/evaluation/unification")
    Observable<BaseRep> evaluation(@Header("Authorization") String authorization,
                                        @FieldMap Map<String, Object>map);

    /**
     * The GET reads the patient chart and postOrderCase below POSTs to the same path. Only the
     * verb separates them.
     */
    @GET("v2/order/patient-chart")
    Observable<OrderCaseRep> orderCase(@Header("Authorization") String authorization,
                                       @QueryMap Map<String, Object>map);

    @FormUrlEncoded
    @POST("v2/order/patient-chart")
    Observable<BaseRep> postOrderCase(@Header("Authorization") String authorization,
                                      @FieldMap Map<String, Object>map);

    @GET("v2/order/on-journey")
    Observable<MyPlanRep> getMyPlan(@Header("Authorization") String authorization,
                                    @QueryMap Map<String, Object> map);

    /**
     * Cancellation details come entirely from the map fields, next to the header.
     */
    @FormUrlEncoded
    @POST("v2/order/cancel")
    Observable<BaseRep> orderCancel(@Header("Authorization") String authorization,
                                    @FieldMap Map<String, Object> map);

    @GET("v2/order/detail")
    Observable<OrderDetailRep> orderDetail(@Header("Authorization") String authorization,
                                           @QueryMap Map<String, Object> map);

    /**
     * Returns OrderCreateRep. The payment calls alipay, wechatPay and payInfo each take their own
     * map.
     */
    @FormUrlEncoded
    @POST("v2/order/create")
    Observable<OrderCreateRep> orderCreate(@Header("Authorization") String authorization,
                                           @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v2/order/aplipay")
    Observable<AlipayRep> alipay(@Header("Authorization") String authorization,
                                 @FieldMap Map<String, Object> map);

    /**
     * The payload is a String inside the generic BaseResp wrapper, so the converter has to handle
     * BaseResp<String>.
     */
    @GET("v2/order/payment-info")
    Observable<BaseResp<String>> payInfo(@Header("Authorization") String authorization,
                              @QueryMap Map<String, Object> map);

    /**
     * A plain GET with no arguments and no header.
     */
    @GET("v2/search-stats/keyword")
    Observable<KeywordRep> keyword();

    /**
     * Sends only the header, with no query at all.
     */
    @GET("v2/order/have-report")
    Observable<ReportRep> report(@Header("Authorization") String authorization);

    @GET("v2/order/interrogation")
    Observable<InterrogationRep> orderInterrogation(@Header("Authorization") String authorization,
                                                    @QueryMap Map<String, Object>map);

    @GET("v2/order/diagnostic-report")
    Observable<OrderReportRep> orderReport(@Header("Authorization") String authorization,
                                           @QueryMap Map<String, Object>map);

    /**
     * Form POST that sends a paper-report request built from the map fields.
     */
    @FormUrlEncoded
    @POST("v2/order/paper-report")
    Observable<BaseRep> paperReport(@Header("Authorization") String authorization,
                                    @FieldMap Map<String, Object>map);

    /**
     * The POST applies for an invoice and getBill below uses a GET on the same order/invoice path.
     */
    @FormUrlEncoded
    @POST("v2/order/invoice")
    Observable<BaseRep> applyBill(@Header("Authorization") String authorization,
                                  @FieldMap Map<String, Object>map);

    @GET("v2/order/invoice")
    Observable<OrderBillRep> getBill(@Header("Authorization") String authorization,
                                     @QueryMap Map<String, Object>map);

    /**
     * GET by order_id. orderPassport and delPassport below post to order/passport and
     * order/passport-del.
     */
    @GET("v2/order/passport")
    Observable<PassportRep> getOrderPassport(@Header("Authorization") String authorization,
                                             @Query("order_id") String orderId);

    @FormUrlEncoded
    @POST("v2/order/passport")
    Observable<BaseRep> orderPassport(@Header("Authorization") String authorization,
                                    @FieldMap Map<String, Object>map);

    @FormUrlEncoded
    @POST("v2/order/passport-del")
    Observable<BaseRep> delPassport(@Header("Authorization") String authorization,
                                    @FieldMap Map<String, Object>map);

    /**
     * A single cdkey field posted to coupon/cdkey. The card exchange sends a field with the same
     * name to a different path.
     */
    @FormUrlEncoded
    @POST("v2/coupon/cdkey")
    Observable<BaseRep> couponCdk(@Header("Authorization") String authorization,
                                  @Field("cdkey") String cdkey);

    /**
     * Coupon list filters and paging go in the map.
     */
    @GET("v2/coupon/index")
    Observable<CouponRep> coupon(@Header("Authorization") String authorization,
                                 @QueryMap Map<String, Object> map);

    /**
     * Goods for a coupon are selected by the map entries.
     */
    @GET("v2/coupon/goods")
    Observable<CouponProductRep> couponProduct(@Header("Authorization") String authorization,
                                               @QueryMap Map<String, Object> map);

    @GET("v2/user/order-pay-number")
    Observable<PayNumRep> payNum(@Header("Authorization") String authorization);

    /**
     * Order list filters come from the map, while the header picks the account.
     */
    @GET("v2/order/list")
    Observable<OrderRep> orderList(@Header("Authorization") String authorization, @QueryMap Map<String, Object> map);

    /**
     * Refund details go in the map as form fields.
     */
    @FormUrlEncoded
    @POST("v2/order/refund")
    Observable<BaseRep> orderRefund(@Header("Authorization") String authorization,@FieldMap Map<String, Object> map);

    /**
     * A GET on patient/symptoms reads the history. v2_askDoctor POSTs to the same path and returns
     * a different type.
     */
    @GET("v2/patient/symptoms")
    Observable<SymptomHistoryRep> symptomsHistory(@Header("Authorization") String authorization);

    /**
     * Sends no Authorization header; the phone and code travel as map fields.
     */
    @FormUrlEncoded
    @POST("v2/user/phone-check")
    Observable<BaseRep> checkCode(@FieldMap Map<String, Object> map);

    /**
     * Combines the header and a map so the server can answer for the signed-in user.
     */
    @GET("v2/article/index")
    Observable<ArticleRep> article(@Header("Authorization") String authorization,
                                   @QueryMap Map<String, Object> map);

    @GET("v2/article/detail")
    Observable<ArticleDetailRep> articleDetail(@Header("Authorization") String authorization,
                                               @QueryMap Map<String, Object> map);

    /**
     * Reads comments without a header. Posting a comment, on the next method, needs one.
     */
    @GET("v2/article/comment-list")
    Observable<ArticleReviewRep> articleReview(@QueryMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v2/article/comment")
    Observable<BaseRep> articleComment(@Header("Authorization") String authorization,
                                      @FieldMap Map<String, Object> map);

    /**
     * Form POST for liking an article, with the same shape as comment and collection: header plus
     * map.
     */
    @FormUrlEncoded
    @POST("v2/article/like")
    Observable<BaseRep> articlePrise(@Header("Authorization") String authorization,
                                       @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v2/article/collection")
    Observable<BaseRep> articleCollect(@Header("Authorization") String authorization,
                                     @FieldMap Map<String, Object> map);

    /**
     * The only v3 path in this interface. The tips list on the next method is still v2.
     */
    @GET("v3/message/state")
    Observable<MsgTipsStatusRep> v3_msgTipsStatus(@Header("Authorization") String authorization);

    /**
     * Reads the tips. v2_readTips at the end of the interface marks one as read by id.
     */
    @GET("v2/home/tips")
    Observable<MsgTipsRep> v2_msgTips(@Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("v2/udesk/init")
    Observable<InitUdeskRep> initUdesk(@Header("Authorization") String authorization,
                                       @FieldMap Map<String, Object> map);

    /**
     * Form POST that updates the user profile from the map fields.
     */
    @FormUrlEncoded
    @POST("v2/user/center")
    Observable<BaseRep> updateUser(@Header("Authorization") String authorization,
                                    @FieldMap Map<String, Object> map);

    /**
     * Sends three named fields and no Authorization header. A null argument leaves its field out
     * of the form.
     */
    @FormUrlEncoded
    @POST("v2/user/authclient")
    Observable<UserRep> authClient(@Field("openid") String openid,
                                      @Field("unionid") String unionid,
                                      @Field("client_id") String clientId);

    /**
     * The same openid and unionid fields as authClient, but sent with the header of an account
     * that is already signed in.
     */
    @FormUrlEncoded
    @POST("v2/user/wxbind")
    Observable<BaseRep> wxBind(@Header("Authorization") String authorization,
                                      @Field("openid") String openid,
                                      @Field("unionid") String unionid);

    /**
     * The payload is typed WechatPayRep inside BaseResp, unlike alipay, which returns AlipayRep
     * without a wrapper.
     */
    @FormUrlEncoded
    @POST("v2/order/wechatpay")
    Observable<BaseResp<WechatPayRep>> wechatPay(@Header("Authorization") String authorization,
                                           @FieldMap Map<String, Object> map);

    /**
     * Returns UserRep like login, but takes form fields instead of a raw body.
     */
    @FormUrlEncoded
    @POST("v2/user/login-code")
    Observable<UserRep> fastLogin(@FieldMap Map<String, Object> map);

    /**
     * Form POST that adds an inquiry, with the header plus map fields.
     */
    @FormUrlEncoded
    @POST("v2/order/create-inquiry")
    Observable<BaseRep> addInquiry(@Header("Authorization") String authorization,
                                         @FieldMap Map<String, Object> map);

    /**
     * Reuses the DoctorRep type of the doctor index, so the same list handling applies to
     * favourites.
     */
    @GET("v2/doctor/collection-list")
    Observable<DoctorRep> v2_doctorCollectionList(@Header("Authorization") String authorization,
                                                  @QueryMap Map<String, Object> map);

    /**
     * One doctor_id field. The next pair of methods uses the same pattern for hospitals.
     */
    @FormUrlEncoded
    @POST("v2/doctor/collection")
    Observable<BaseRep> v2_doctorCollection(@Header("Authorization") String authorization,
                                       @Field("doctor_id") String doctorId);

    /**
     * Reuses HospitalRep from the hospital index for the favourites list.
     */
    @GET("v2/hospital/collection-list")
    Observable<HospitalRep> v2_hospitalCollectionList(@Header("Authorization") String authorization,
                                                      @QueryMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v2/hospital/collection")
    Observable<BaseRep> v2_hospitalCollection(@Header("Authorization") String authorization,
                                            @Field("hospital_id") String id);

    /**
     * The next four methods are plain GETs with no arguments and no header.
     */
    @GET("v2/home/hot-products")
    Observable<HotRecommendRep> v2_hotRecommend();

    @GET("v2/doctor-department/index")
    Observable<DepartmentRep> v2_hotDepartment();

    @GET("v2/doctor-department/hot")
    Observable<HomeDepartmentRep> v2_homeDepartment();

    @GET("v2/doctor-department/list")
    Observable<DepartmentListRep> department();

    /**
     * A null type is dropped from the query.
     */
    @GET("v2/search/hot-keyword")
    Observable<HotKeywordRep> getHotKeyword(@Query("type") String type);

    /**
     * Sends only the header.
     */
    @GET("v2/boardroom")
    Observable<BoardRoomRep> boardRoom(@Header("Authorization") String authorization);

    /**
     * Both this method and v2_service take a single doctor_id query next to the header.
     */
    @GET("v2/doctor/guide-time")
    Observable<AppointTimeRep> v2_appointTime(@Header("Authorization") String authorization,
                                           @Query("doctor_id") String doctorId);

    @GET("v2/doctor/service-products")
    Observable<ServiceRep> v2_service(@Header("Authorization") String authorization,
                                          @Query("doctor_id") String doctorId);

    /**
     * The list and record reads both take paging and filters from a map.
     */
    @GET("v2/doctor-reservation/list")
    Observable<ReservationOrderRep> v2_reservationOrderList(@Header("Authorization") String authorization,
                                                            @QueryMap Map<String, Object> map);

    @GET("v2/doctor-reservation/record")
    Observable<ReservationRecordRep> v2_reservationRecord(@Header("Authorization") String authorization,
                                                          @QueryMap Map<String, Object> map);

    /**
     * Creates the order. v2_reservationPay then pays it by order_id and returns the raw body as a
     * String.
     */
    @FormUrlEncoded
    @POST("v2/doctor-reservation/create")
    Observable<CreateReservationOrderRep> v2_createReservationOrder(@Header("Authorization") String authorization,
                                                                    @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("v2/doctor-reservation/pay")
    Observable<String> v2_reservationPay(@Header("Authorization") String authorization,
                                         @Field("order_id") String orderId);

    @FormUrlEncoded
    @POST("v2/doctor-reservation/cancle")
    Observable<BaseRep> v2_reservationOrderCancel(@Header("Authorization") String authorization,
                                          @Field("order_id") String orderId);

    /**
     * Looks up a reservation order by id. Note that the response type is the inquiry order detail
     * class.
     */
    @GET("v2/doctor-reservation/detail")
    Observable<InquiryOrderDetailRep> v2_reservationOrderDetail(@Header("Authorization") String authorization,
                                                                @Query("order_id") String orderId);

    /**
     * Overloaded with the next method on the same path. A String order_id chooses this GET, and a
     * Map chooses the POST. A bare null does not compile.
     */
    @GET("v2/doctor-reservation/evaluation")
    Observable<InquiryEvaluateRep> v2_reservationEvaluate(@Header("Authorization") String authorization,
                                                          @Query("order_id") String orderId);

    @FormUrlEncoded
    @POST("v2/doctor-reservation/evaluation")
    Observable<BaseRep> v2_reservationEvaluate(@Header("Authorization") String authorization,
                                               @FieldMap Map<String, Object> map);

    /**
     * Advice, video and the detail above are each read by order_id with the header.
     */
    @GET("v2/doctor-reservation/advice")
    Observable<SuggestRep> v2_reservationAdvice(@Header("Authorization") String authorization,
                                                @Query("order_id") String orderId);

    @GET("v2/doctor-reservation/video")
    Observable<ReservationVideoRep> reservationVideo(@Header("Authorization") String authorization,
                                                     @Query("order_id") String orderId);

    /**
     * Form POST that adds a record to a reservation from the map fields.
     */
    @FormUrlEncoded
    @POST("v2/doctor-reservation/add-record")
    Observable<BaseRep> v2_reservationAddRecord(@Header("Authorization") String authorization,
                                               @FieldMap Map<String, Object> map);

    /**
     * Read without a header, unlike the insurance order calls that follow.
     */
    @GET("v2/insurance/detail")
    Observable<InsuranceDetailRep> v2_InsuranceDetail(@Query("id") String id);

    @GET("v2/insurance-order/list")
    Observable<InsuranceOrderRep> v2_insuranceOrderList(@Header("Authorization") String authorization,
                                                        @QueryMap Map<String, Object> map);

    @GET("v2/insurance-order/detail")
    Observable<InsuranceOrderDetailRep> v2_insuranceOrderDetail(@Header("Authorization") String authorization,
                                                                @Query("order_id") String orderId);

    /**
     * Cancel and pay both send one order_id field. Pay returns the raw body as a String.
     */
    @FormUrlEncoded
    @POST("v2/insurance-order/cancle")
    Observable<BaseRep> v2_insuranceOrderCancel(@Header("Authorization") String authorization,
                                                   @Field("order_id") String orderId);

    @FormUrlEncoded
    @POST("v2/insurance-order/pay")
    Observable<String> v2_insurancePay(@Header("Authorization") String authorization,
                                         @Field("order_id") String orderId);

    /**
     * Reads the policy of an order by order_id.
     */
    @GET("v2/insurance-order/policy")
    Observable<PolicyRep> v2_insurancePolicy(@Header("Authorization") String authorization,
                                                @Query("order_id") String orderId);

    /**
     * Creates an insurance order from the map and returns CreateInsuranceOrderRep.
     */
    @FormUrlEncoded
    @POST("v2/insurance-order/create")
    Observable<CreateInsuranceOrderRep> v2_createInsuranceOrder(@Header("Authorization") String authorization,
                                                                @FieldMap Map<String, Object> map);

    @GET("v2/insurance/products")
    Observable<InsuranceRep> v2_getInsurance(@QueryMap Map<String, Object> map);

    /**
     * Form POST that enters a barcode; v2_checkCodeList below reads the list back by order_id.
     */
    @FormUrlEncoded
    @POST("v2/gene-order/enter-barcode")
    Observable<BaseRep> v2_checkCode(@Header("Authorization") String authorization,
                                                             @FieldMap Map<String, Object> map);

    @GET("v2/gene-order/list-barcode")
    Observable<CheckCodeListRep> v2_checkCodeList(@Header("Authorization") String authorization,
                                                  @Query("order_id") String orderId);

    /**
     * Parameters for the translation request come from the map.
     */
    @GET("v2/doctor/translate")
    Observable<TranslateRep> v2_translate(@Header("Authorization") String authorization,
                                              @QueryMap Map<String, Object> map);

    @GET("v2/district/index")
    Observable<DoctorNationalRep> v2_doctorNational();

    /**
     * A POST to patient/symptoms. Its GET twin on the same path is symptomsHistory.
     */
    @FormUrlEncoded
    @POST("v2/patient/symptoms")
    Observable<AskDoctorRep> v2_askDoctor(@Header("Authorization") String authorization,
                                          @FieldMap Map<String, Object> map);

    /**
     * Search terms come only from the map and no header is sent.
     */
    @GET("v2/search/index")
    Observable<SearchRep> v2_search(@QueryMap Map<String, Object> map);

    /**
     * A GET with a state-changing role, marking the tip with this id as read. A null id drops the
     * query.
     */
    @GET("v2/home/tips-read")
    Observable<BaseRep> v2_readTips(@Header("Authorization") String authorization,
                                          @Query("id") String id);
}
