package com.dalmeza.repository;

import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;

/**
 * Base of the repositories that store what the server returns. Subclasses say how a list is
 * saved; a single item is saved the same way.
 */
public abstract class ModelRespository<T> {

    public ModelRespository() {

    }

    protected abstract Function<List<T>, List<T>> provideSaveManyFunction();

    /**
     * Saves one item through provideSaveManyFunction and returns what it returns for it.
     */
    protected Function<T, T> getSaveFunction() {
        return item -> provideSaveManyFunction().apply(Collections.singletonList(item)).get(0);
    }
}
