// Stand-in for the platform's metadata service.
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MetadataServiceHelper {

    public static DynamicObjectType getDataEntityType(String entityName) {
        // Each call builds a new type from the name alone, unlike the platform, which returns the
        // entity's stored metadata.
        return new DynamicObjectType(entityName);
    }
}
