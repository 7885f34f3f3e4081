/*
 * Contract for deriving one int value from a string-keyed parameter map.
 */
package app.util2;

import java.util.Map;

public interface ValueExtractor {

    int extract(Map<String, String> params);

}
