/*
 * Public single-method callback receiving a DCEquipment; it can be written as a lambda.
 */
package com.cynovia.domyos;

public interface DCCompletionBlock {
    void completed(DCEquipment equipment);
}
