/*
 * Builds Retrofit adapters lazily and caches them: one for the main API and one for the geocoder,
 * each with its base URL from a string resource read through App's context. Every service getter
 * creates a new proxy over the shared adapter on each call. Both kinds of Gson handle only fields
 * marked Expose and apply SerializationExclusionStrategy when writing. Tests clear restAdapter and
 * geoCodingAdapter by reflection, so those two field names must stay as they are.
 */
package taxi.city.citytaxiclient.networking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import taxi.city.citytaxiclient.App;
import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.networking.api.AccountRestoreApi;
import taxi.city.citytaxiclient.networking.api.CityApi;
import taxi.city.citytaxiclient.networking.api.GeoCodingApi;
import taxi.city.citytaxiclient.networking.api.OrderApi;
import taxi.city.citytaxiclient.networking.api.SessionApi;
import taxi.city.citytaxiclient.networking.api.UserApi;
import taxi.city.citytaxiclient.networking.serializers.SerializationExclusionStrategy;
import taxi.city.citytaxiclient.networking.serializers.TariffDeserializer;

/**
 * Hands out the server's services. Responses are read with a Gson that turns a tariff given as a
 * bare id into null; getGson() is the plain one, which TariffDeserializer itself uses.
 */
public class RestClient {

    private static Gson gson;
    private static RestAdapter restAdapter;
    private static RestAdapter geoCodingAdapter;

    private static GsonBuilder gsonBuilder() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .addSerializationExclusionStrategy(new SerializationExclusionStrategy());
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls return the
     * cached one.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = gsonBuilder().create();
        }
        return gson;
    }

    private static RestAdapter buildAdapter(int endpointRes) {
        // TariffDeserializer is registered only on this converter's own Gson. Leaving it off
        // getGson() lets the deserializer parse through that Gson without reaching itself again.
        Gson converterGson = gsonBuilder().registerTypeAdapter(Tariff.class, new TariffDeserializer()).create();
        return new RestAdapter.Builder()
                .setEndpoint(App.getContext().getString(endpointRes))
                .setRequestInterceptor(new SessionRequestInterceptor())
                .setConverter(new GsonConverter(converterGson))
                .build();
    }

    /**
     * The first call fixes the endpoint; a different resource value is not seen until restAdapter
     * is set back to null.
     */
    private static synchronized RestAdapter getAdapter() {
        if (restAdapter == null) {
            restAdapter = buildAdapter(R.string.api_url_path);
        }
        return restAdapter;
    }

    public static SessionApi getSessionService() {
        return getAdapter().create(SessionApi.class);
    }

    public static AccountRestoreApi getAccountRestoreService() {
        return getAdapter().create(AccountRestoreApi.class);
    }

    public static CityApi getCityService() {
        return getAdapter().create(CityApi.class);
    }

    public static OrderApi getOrderService() {
        return getAdapter().create(OrderApi.class);
    }

    public static UserApi getUserService() {
        return getAdapter().create(UserApi.class);
    }

    /**
     * Kept apart from getAdapter so geocoding calls go to their own base URL while sharing the
     * same interceptor and converter setup.
     */
    public static synchronized GeoCodingApi getGeoCodingService() {
        if (geoCodingAdapter == null) {
            geoCodingAdapter = buildAdapter(R.string.geocoder_url_path);
        }
        return geoCodingAdapter.create(GeoCodingApi.class);
    }
}
