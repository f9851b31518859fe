package com.ralverex.helpers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use a @CalledFromNative annotation in order to explicitly document a method is called from native
 * code.
 * <p/>
 * Note that this annotation is only for informing about the method; it has no effect on the
 * compiled code.
 */
@Retention(RetentionPolicy.SOURCE)  // meaning that the compiler will discard this annotation completely
@Target({ElementType.METHOD})   // meaning only methods can be annotated with the CalledFromNative annotation
public @interface CalledFromNative {

}
