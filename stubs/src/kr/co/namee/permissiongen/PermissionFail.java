/*
 * Replacement for kr.co.namee.permissiongen.PermissionFail, a library not served by any registry:
 * marks the method PermissionGen calls when a permission of requestCode is refused.
 */
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionFail {
    int requestCode();
}
