package config;

/**
 * A mutable static; MainActivity reads it on each launch as its fallback address.
 */
public class ServerConfig {
    // placeholder for the site's address
    public static String baseUrl = "http://127.0.0.1:8080";
}
