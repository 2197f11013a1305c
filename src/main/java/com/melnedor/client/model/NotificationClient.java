/*
 * Declares, as a Retrofit 1 interface, the REST calls for notifications, ratings, QR validation,
 * stats, plans and company selection; Retrofit builds the implementation. Each method returns its
 * ServerResponse directly, so a call blocks the calling thread until the reply is parsed. Path
 * placeholders are filled from the @Path arguments. @Body objects are serialized as the request
 * body.
 */
package com.melnedor.client.model;

import com.melnedor.client.server.PaginatorServerResponse;
import com.melnedor.liblib.server.ServerResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface NotificationClient {

    @GET("/notifications/client/{page}")
    ServerResponse<PaginatorServerResponse<List<NotificationResult>>> getNotificationClient(@Path("page") int nextPage);

    @GET("/notifications/whatsred/client/{nextPage}")
    ServerResponse<PaginatorServerResponse<List<NotificationWhatsRed>>>  getNotificationWhatsRedClient(@Path("nextPage") int nextPage);

    @GET("/ratings/place/{placeId}")
    ServerResponse<List<Assessment>> getAllRatings(@Path("placeId") String placeId);

    @POST("/qr/validate")
    ServerResponse<Plan> validateQR(@Body ValidateQrRequest request);

    @GET("/stats/place/{placeId}")
    ServerResponse<StatsData> getMyStats(@Path("placeId") String placeId);

    @GET("/plans/client")
    ServerResponse<List<Plan>> getMyPlansClient();

    @GET("/companies/selected")
    ServerResponse<CokeUserBusiness> getSelectedCompanyInfo();

    @PUT("/companies/{companyId}/select")
    ServerResponse<CokeUserBusiness> selectCompany(@Path("companyId") String companyId);

    @POST("/companies")
    ServerResponse<Company> createCompany(@Body Company company);

    @PUT("/companies")
    ServerResponse<Company> updateCompany(@Body Company company);

    @GET("/template-plans/list")
    ServerResponse<List<Plan>> getPreloadedPlans();


}
