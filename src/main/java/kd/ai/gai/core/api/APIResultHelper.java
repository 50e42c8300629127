/*
 * Makes ids from random UUIDs with the four dashes removed, leaving 32 hex characters.
 */
package kd.ai.gai.core.api;

import java.util.UUID;

public class APIResultHelper {
    public static String buildRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
