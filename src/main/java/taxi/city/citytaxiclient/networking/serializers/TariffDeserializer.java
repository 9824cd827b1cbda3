/*
 * Converts a tariff JSON value into a Tariff. For example, "tariff": 3 is a primitive and yields
 * null, while "tariff": {...} is parsed field by field by RestClient's Gson. Callers therefore get
 * either a full object or null, never an id.
 */
package taxi.city.citytaxiclient.networking.serializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.networking.RestClient;

public class TariffDeserializer implements JsonDeserializer<Tariff> {
    @Override
    public Tariff deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Tariff tariff;

        if (json.isJsonPrimitive()){
            tariff = null;
        } else {
            Gson gson = RestClient.getGson();
            tariff = gson.fromJson(json, Tariff.class);
        }

        return tariff;
    }
}
