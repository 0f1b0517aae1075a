/*
 * Fails when ValidationUtil.isNumeric rejects the value and then shows the error message as a
 * short toast, so what counts as a number is decided entirely by that helper.
 */
package android.fly.com.flyoa.validations;

import android.content.Context;
import android.fly.com.flyoa.validations.utils.ValidationExecutor;
import android.fly.com.flyoa.validations.utils.ValidationUtil;
import android.widget.Toast;

public class NumberValidation extends ValidationExecutor {

    @Override
    public boolean doValidate(Context context, String value, String errorMessage) {

        boolean validationSuccess = true;
        boolean success = ValidationUtil.isNumeric(value);
        if (!success){
            validationSuccess = false;
            Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
        }
        return validationSuccess;
    }
}
