/*
 * Single-method callback receiving a DCCommand and a DCError; it can be written as a lambda.
 */
package com.cynovia.domyos;

interface DCCommandCompletionBlockWithError {
    void completed(DCCommand command, DCError error);
}
