/*
 * Reply that lists products: the status envelope plus a list of Product in result, which stays
 * null until a setter fills it.
 */
package com.valbevo.lemon.android.webservices;

import com.valbevo.lemon.android.mode.Product;

import java.util.List;

/**
 * 产品列表
 */
public class ProductsResponse extends ApiResponse {

    private static final long serialVersionUID = 1L;

    private List<Product> result;

    public List<Product> getResult() {
        return result;
    }

    public void setResult(List<Product> result) {
        this.result = result;
    }

}
