package taxi.city.citytaxiclient.utils;

public class Constants {


    public static final double fixedPrice = 70.0;
    //Минимальное значение точности координат с GPS
    public static final int GPS_MAX_ACCURACY = 50;
    //Произодетель SenderId GCM
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    //Код ошибки GCM
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    //Тариф по умолчанию
    public static final int DEFAULT_ORDER_TARIFF = 1;

    /**
     * International dialing codes, each written with a leading plus sign and no separators.
     */
    public static final String[] PHONE_PREFIXES = {
            "+996", "+7", "+998"
    };
}
