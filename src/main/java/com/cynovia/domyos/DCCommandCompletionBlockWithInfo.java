/*
 * Single-method callback receiving a DCCommand and a String-keyed info map; it can be written as a
 * lambda.
 */
package com.cynovia.domyos;

import java.util.HashMap;

interface DCCommandCompletionBlockWithInfo {
    void completed(DCCommand command, HashMap<String, Object> info);
}
