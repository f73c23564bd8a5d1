/*
 * Single-method callback receiving a DCCommand; it can be written as a lambda.
 */
package com.cynovia.domyos;

interface DCCommandCompletionBlock {
    void completed(DCCommand command);
}
