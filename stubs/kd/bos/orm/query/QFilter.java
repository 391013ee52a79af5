// Stand-in for the platform's query filter: "=" or "in" on a property path, values compared as strings.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row;
        for (String step : property.split("\\.")) {
            actual = actual == null ? null : ((DynamicObject) actual).get(step);
        }
        // Any cp but "in" is tested as equality here; the platform's filter has more comparisons.
        Collection<?> wanted = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        for (Object one : wanted) {
            if (actual != null && String.valueOf(one).equals(actual.toString())) {
                return true;
            }
        }
        return false;
    }
}
