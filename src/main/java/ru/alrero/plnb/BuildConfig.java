package ru.alrero.plnb;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.alrero.plnb.debug";
    public static final String API_BASE_URL = "https://api.backend-service.example/";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 388;
    public static final String VERSION_NAME = "4.53.3-debug";
}
