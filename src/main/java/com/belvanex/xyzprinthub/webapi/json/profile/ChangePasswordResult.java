/*
 * Adds nothing to BaseJsonResponse and only gives the change-password reply its own type for
 * deserialization.
 */
package com.belvanex.xyzprinthub.webapi.json.profile;

import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;

public class ChangePasswordResult extends BaseJsonResponse {
}
