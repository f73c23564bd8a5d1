/*
 * Response model whose "data" array is parsed into SportDataCount items, with the shared response
 * fields inherited from ResponseEntity.
 */
package com.evrera.e_health.entity.net;

import com.google.gson.annotations.SerializedName;
import com.evrera.e_health.entity.SportDataCount;

import java.util.List;

public class ResponseSportDataCount extends ResponseEntity{

    @SerializedName("data")
    private List<SportDataCount> data;

    public void setData(List<SportDataCount> data) {
        this.data = data;
    }

    public List<SportDataCount> getData() {
        return data;
    }
}
