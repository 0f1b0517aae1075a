/*
 * Base for validators: each subclass implements doValidate and inherits ValidationUtil's helpers.
 */
package android.fly.com.flyoa.validations.utils;

import android.content.Context;

public abstract class ValidationExecutor extends ValidationUtil {

    public abstract boolean doValidate(Context context, String value, String errorMessage);
}
