/*
 * Validator with no config that always reports invalid and does nothing on apply.
 */
package com.quatadex.android.config.key;

public class NullKeyValidator extends KeyValidator {

    NullKeyValidator() {
        super(null);
    }

    @Override
    public void apply() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

}
