/*
 * Replacement for kr.co.namee.permissiongen.PermissionSuccess, a library not served by any
 * registry: marks the method PermissionGen calls when every permission of requestCode is granted.
 */
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionSuccess {
    int requestCode();
}
