/*
 * Builds place and company requests on AsyncRequestHttpManagerLibrary and parses their responses.
 * It lists the client's places, place types and service categories, creates a company, and creates
 * or edits a place. Create and edit send the same body from getParamsEditPlace, which flattens a
 * Place into name/value pairs with its location, optional id lists and Base64-encoded logo and
 * images. getPlaces is a separate helper that turns a paginated response already in hand into a
 * Paginator.
 */
package com.melnedor.client.managers;

import android.content.Context;
import android.util.Pair;

import com.melnedor.client.managers.asyncrequest.AsyncHandlerCheckErrorsLibrary;
import com.melnedor.client.managers.asyncrequest.AsyncRequestHttpManagerLibrary;
import com.melnedor.client.model.ApiResponse;
import com.melnedor.client.model.Company;
import com.melnedor.client.model.HeadquarterServices;
import com.melnedor.client.model.Paginator;
import com.melnedor.client.model.Place;
import com.melnedor.client.model.Places;
import com.melnedor.client.model.Service;
import com.melnedor.client.model.TypeHeadquarter;
import com.melnedor.client.model.TypeHeadquarterList;
import com.melnedor.client.parsers.PlacesParser;
import com.melnedor.client.parsers.ServicesPlaceParser;
import com.melnedor.client.parsers.TypeHeadquarterParser;
import com.melnedor.client.utils.ImageUtils;
import com.melnedor.liblib.utils.LogD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceManager {

    private static final String TAG = PlansManager.class.getSimpleName();

    public static void getAllPlacesInfoById(Context context, AsyncHandlerCheckErrorsLibrary handler) {
        new AsyncRequestHttpManagerLibrary(context, "places/client", handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                Object o;
                try {
                    LogD.i(TAG, response.getData().toString());
                    // The cast only checks that the data is a JSONArray, since parsing works on
                    // its string form. Any other shape throws ClassCastException and yields an
                    // empty Place instead of a Places, so the handler can receive either type.
                    JSONArray jsonArray = (JSONArray) response.getData();

                    LogD.i("jdoe","Listado de Places: "+jsonArray.toString());
                    o = PlacesParser.parsePlaces(response.getData().toString());
                } catch (ClassCastException e) {
                    o = new Place();
                }
                return o;
            }
        }.executeGetJsonRequest();
    }

    public static void getListTypePlaces(Context context, AsyncHandlerCheckErrorsLibrary handler) {
        new AsyncRequestHttpManagerLibrary(context, "places/type/list", handler) {
            public Object doWork(ApiResponse response) throws JSONException {

                TypeHeadquarterList typeHeadquarterList = new TypeHeadquarterList();
                // The data must be a JSON array of objects, and each element becomes one
                // TypeHeadquarter in response order.
                JSONArray respuesta = (JSONArray) response.getData();
                for(int i=0;i<respuesta.length();i++){
                    JSONObject subObject = respuesta.getJSONObject(i);
                    TypeHeadquarter typeHeadquarter = TypeHeadquarterParser.parseTypeHeadquarter(subObject);
                    typeHeadquarterList.add(typeHeadquarter);
                }
                return typeHeadquarterList;
            }
        }.executeGetJsonRequest();
    }

    public static void getListServicesPlaces(Context context, AsyncHandlerCheckErrorsLibrary handler) {
        new AsyncRequestHttpManagerLibrary(context, "places/service/type/list", handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                HeadquarterServices headquarterServices = new HeadquarterServices();

                JSONObject respuesta = (JSONObject) response.getData();
                List<Service> services = new ArrayList<>();
                List<Service> languages = new ArrayList<>();
                List<Service> payments = new ArrayList<>();

                // Only fixed positions are read. The first servicios entry's child array gives
                // services. In others, the first entry gives languages and the second gives
                // payments. A missing or null key leaves that list empty, but others must hold at
                // least two entries or get(1) throws JSONException.
                if (!respuesta.isNull("servicios")) {
                    JSONArray respuestaServices = respuesta.getJSONArray("servicios");
                    JSONObject servicesFirstChild = (JSONObject) respuestaServices.get(0);
                    if (!servicesFirstChild.isNull("child")) {
                        JSONArray arrayServicesChild = servicesFirstChild.getJSONArray("child");
                        services = ServicesPlaceParser.parseServicesPlace(arrayServicesChild);
                    }
                }
                if (!respuesta.isNull("others")) {
                    JSONArray respuestaOthers = respuesta.getJSONArray("others");
                    JSONObject othersFirstChild = (JSONObject) respuestaOthers.get(0);
                    if (!othersFirstChild.isNull("child")) {
                        JSONArray arrayLanguagesChild = othersFirstChild.getJSONArray("child");
                        languages = ServicesPlaceParser.parseServicesPlace(arrayLanguagesChild);
                    }
                    JSONObject othersSecondChild = (JSONObject) respuestaOthers.get(1);
                    if (!othersSecondChild.isNull("child")) {
                        JSONArray arrayMediosPagoChild = othersSecondChild.getJSONArray("child");
                        payments = ServicesPlaceParser.parseServicesPlace(arrayMediosPagoChild);
                    }
                }
                headquarterServices.setServices(services);
                headquarterServices.setLanguages(languages);
                headquarterServices.setPayments(payments);

                return headquarterServices;
            }
        }.executeGetJsonRequest();
    }

    public static void createCompany(Context context, Company company, AsyncHandlerCheckErrorsLibrary handler) {
        List<Pair<String, Object>> params = new ArrayList<>();
        // All four fields are sent as they are, with no null or empty check here.
        params.add(new Pair<String, Object>("name", company.getName() ) );
        params.add(new Pair<String, Object>("identifier", company.getIdentifier() ) );
        params.add(new Pair<String, Object>("type", company.getType() ) );
        params.add(new Pair<String, Object>("phone", company.getPhone() ) );

        new AsyncRequestHttpManagerLibrary(context, "companies", params, handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getStatus().equals("OK");
            }

        }.executePostJsonRequest();
    }


    public static void editPlaceData(Context context, Place place, String newLogoPath, List<String> newImagesPath, AsyncHandlerCheckErrorsLibrary handler) {
        // Edit addresses the place by id with PUT. createPlaceData POSTs the same body to
        // places/client, the path getAllPlacesInfoById reads from.
        String url = "places/"+place.getId();

        List<Pair<String, Object>> params = getParamsEditPlace(place, newLogoPath, newImagesPath);
        new AsyncRequestHttpManagerLibrary(context, url, params, handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getStatus().equals("OK");
            }

        }.executePutJsonRequest();
    }

    public static void createPlaceData(Context context, Place place, String newLogoPath, List<String> newImagesPath, AsyncHandlerCheckErrorsLibrary handler) {
        List<Pair<String, Object>> params= getParamsEditPlace(place,newLogoPath,newImagesPath);

        new AsyncRequestHttpManagerLibrary(context, "places/client", params, handler) {
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getStatus().equals("OK");
            }

        }.executePostJsonRequest();
    }


    public static Paginator getPlaces(ApiResponse response) {
        // The data must be an object with totalItems, nextPage and list. A JSONException stops
        // filling at the failing field and is only printed, so a partly filled paginator comes
        // back. With no nextPage key, for example, totalItems is set and the items stay unset.
        JSONObject serverPaginator = (JSONObject) response.getData();
        Paginator paginator = new Paginator();
        try {
            paginator.setTotalItems(serverPaginator.getInt("totalItems"));
            paginator.setNextPage(serverPaginator.getString("nextPage"));
            Places places = PlacesParser.parsePlaces(serverPaginator.get("list").toString());
            paginator.setItem(places.getPlaces());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paginator;
    }

    /**
     * Scalar fields are always added, even when null. getSchedule and getLoc must not be null, and
     * loc needs at least two entries.
     */
    private static List<Pair<String, Object>> getParamsEditPlace(Place place, String newLogoPath, List<String> newImagesPath) {
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("name", place.getName() ) );
        params.add(new Pair<String, Object>("phone", place.getPhone() ) );
        params.add(new Pair<String, Object>("street", place.getStreet() ) );
        params.add(new Pair<String, Object>("streetNumber", place.getStreetNumber() ) );
        params.add(new Pair<String, Object>("floor", place.getFloor() ) );
        params.add(new Pair<String, Object>("city", place.getCity() ) );
        params.add(new Pair<String, Object>("province", place.getProvince() ) );
        params.add(new Pair<String, Object>("zip", place.getZip() ) );
        params.add(new Pair<String, Object>("days", place.getSchedule().getStringDays() ) );
        params.add(new Pair<String, Object>("startHour", place.getSchedule().getStartHour() ) );
        params.add(new Pair<String, Object>("endHour", place.getSchedule().getEndHour() ) );
        params.add(new Pair<String, Object>("typeid", place.getTypeid() ) );
        params.add(new Pair<String, Object>("webPage", place.getWebPage() ) );
        params.add(new Pair<String, Object>("whyCome", place.getWhyGo() ) );

        JSONArray arrayLocation = new JSONArray();
        // Each coordinate stays the literal x when it equals "x" and is otherwise sent as its
        // string form, so a loc of 40.4 and -3.7 becomes ["40.4","-3.7"].
        arrayLocation.put(place.getLoc().get(0).equals("x")?"x":String.valueOf(place.getLoc().get(0)));
        arrayLocation.put(place.getLoc().get(1).equals("x") ? "x" :String.valueOf(place.getLoc().get(1)));
        params.add(new Pair<String, Object>("loc", arrayLocation));

        // Each of the three id lists is sent only when it is present and non-empty, so an empty
        // list leaves its key out instead of sending [].
        if(place.getServicesid()!=null && place.getServicesid().size()>0) {
            JSONArray arrayServicesId = new JSONArray();
            for (int i = 0; i < place.getServicesid().size(); i++) {
                arrayServicesId.put(place.getServicesid().get(i));
            }
            params.add(new Pair<String, Object>("servicesid", arrayServicesId));
        }
        if(place.getLanguages()!=null && place.getLanguages().size()>0) {
            JSONArray arrayLanguagesId = new JSONArray();
            for (int i = 0; i < place.getLanguages().size(); i++) {
                arrayLanguagesId.put(place.getLanguages().get(i));
            }
            params.add(new Pair<String, Object>("languages", arrayLanguagesId));
        }
        if(place.getPayForms()!=null && place.getPayForms().size()>0) {
            JSONArray arrayPaymentsId = new JSONArray();
            for (int i = 0; i < place.getPayForms().size(); i++) {
                arrayPaymentsId.put(place.getPayForms().get(i));
            }
            params.add(new Pair<String, Object>("payForms", arrayPaymentsId));
        }
        try {
            // The avatar key is added only when a logo path is given and encoding yields non-empty
            // text.
            if (newLogoPath != null) {
                File logo = new File(newLogoPath);
                String base64Image = ImageUtils.encodeImageBase64(logo);
                if (base64Image != null && !base64Image.isEmpty())
                    params.add(new Pair<String, Object>("avatar", base64Image));
            }
            // newImagesPath must not be null. Files that fail to encode are skipped.
            if (newImagesPath.size() > 0) {
                JSONArray newImages = new JSONArray();
                JSONArray imagesToDelete = new JSONArray();

                for (int i = 0; i < newImagesPath.size(); i++) {
                    File image = new File(newImagesPath.get(i));
                    String base64Image = ImageUtils.encodeImageBase64(image);
                    if (base64Image != null && !base64Image.isEmpty()) {
                        newImages.put(base64Image);
                        // Each encoded image queues the place's first existing image for removal.
                        // With two new images and existing media, remove therefore lists that same
                        // first image twice.
                        if(place.getMedia()!=null && place.getMedia().getImages().size()>0) {
                            imagesToDelete.put(place.getMedia().getImages().get(0));
                        }
                    }
                }
                // Sent as one object: add holds the new Base64 images and remove holds the images
                // to drop. It is built even when every file failed to encode, in which case both
                // arrays are empty.
                JSONObject images = new JSONObject();
                images.put("add", newImages);
                images.put("remove", imagesToDelete);

                params.add(new Pair<String, Object>("images", images));
            }
        } catch (JSONException e) {
            LogD.e(TAG,"Error: "+e.getMessage());
        }

        return params;
    }
}
