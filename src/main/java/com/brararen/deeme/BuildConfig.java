package com.brararen.deeme;

public final class BuildConfig {
  /**
   * Whether this is a debug build or not. Can be {@code true} or {@code false}.
   */
  public static final boolean DEBUG = false;

  /**
   * The application ID as defined in the Gradle build script.
   */
  public static final String APPLICATION_ID = "com.brararen.deeme";

  /**
   * The build type name as defined in the Gradle build script.
   */
  public static final String BUILD_TYPE = "release";

  /**
   * The product flavor as defined in the Gradle build script. Defaults to the empty string, unless
   * set in Gradle.
   */
  public static final String FLAVOR = "";

  /**
   * The version code as defined in the Gradle build script.
   */
  public static final int VERSION_CODE = 51;

  /**
   * The version name as defined in the Gradle build script.
   */
  public static final String VERSION_NAME = "2.0.17";

  /** Custom string field: endpoint. */
  public static final String ENDPOINT = "https://api.service.example/";

  /** Custom string field: gcm_sender_id. */
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

  /** Custom string field: broker. */
  public static final String BROKER = "ssl://chat.service.example:443";

  /** Custom string field: revision_name. */
  public static final String REVISION_NAME = "46d90cfe525c1aa9e57b10115675b4014faf5096";
}
