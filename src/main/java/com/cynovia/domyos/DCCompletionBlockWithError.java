/*
 * Public single-method callback receiving a DCEquipment and a DCError; it can be written as a
 * lambda.
 */
package com.cynovia.domyos;

public interface DCCompletionBlockWithError {
    void completedWithError(DCEquipment equipment, DCError error);
}
