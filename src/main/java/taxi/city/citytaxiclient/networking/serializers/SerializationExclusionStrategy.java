/*
 * Gson exclusion rule that skips exactly one field, tariff as declared on Order, and never skips a
 * whole class.
 */
package taxi.city.citytaxiclient.networking.serializers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import taxi.city.citytaxiclient.models.Order;

public class SerializationExclusionStrategy implements ExclusionStrategy
{
    @Override
    public boolean shouldSkipField(FieldAttributes f) {

        // Because the check is on the declaring class, a field named tariff on any other class is
        // still handled normally.
        return f.getDeclaringClass() == Order.class && f.getName().equals("tariff");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
