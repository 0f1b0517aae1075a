package android.fly.com.flyoa.validations.utils;

/**
 * The validator a request form may hold for its fields.
 */
public class EditTextValidator {
}
