package com.davemorrissey.labs.subscaleview.a;

import android.support.annotation.z;

public class a<T> implements b<T> {
    private Class<? extends T> a;

    public a(@z Class<? extends T> clazz) {
        this.a = clazz;
    }

    /**
     * Each call builds a new instance through the no-argument constructor; newInstance's checked
     * exceptions propagate to the caller.
     */
    @Override
    public T a() throws IllegalAccessException, InstantiationException {
        return this.a.newInstance();
    }
}
