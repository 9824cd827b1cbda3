/*
 * Retrofit interceptor that adds an "Authorization: Token <token>" header to each request, reading
 * the token from GlobalSingleton. When no token is stored, the header is omitted.
 */
package taxi.city.citytaxiclient.networking;

import android.content.Context;

import retrofit.RequestInterceptor;

import taxi.city.citytaxiclient.App;
import taxi.city.citytaxiclient.models.GlobalSingleton;

public class SessionRequestInterceptor implements RequestInterceptor {

    Context context;

    /**
     * Uses the application context from App.
     */
    public SessionRequestInterceptor() {
        this.context = App.getContext();
    }

    public SessionRequestInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public void intercept(RequestFacade request) {
        String token = GlobalSingleton.getInstance(context).getToken();
        if (token != null && !token.isEmpty()) {
            request.addHeader("Authorization", "Token " + token);
        }
    }
}
