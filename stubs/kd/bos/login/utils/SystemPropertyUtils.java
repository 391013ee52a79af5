// Stand-in for the platform's tenant properties: read from the JVM system properties.
package kd.bos.login.utils;

public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenantId) {
        return System.getProperty(key);
    }
}
