/*
 * Runs an action once when n is above zero. Returns true if the action finished without an
 * exception, and false if it threw or if n is 0 or less.
 */
package com.dalmeza.repository;

import io.reactivex.functions.Action;

public class Retry {
    public static boolean Retry(int n, Action method){
        if (n > 0) {
            try {
                method.run();
                return true;
            }
            catch(Exception e) {
                return false;
            }
        }
        return false;
    }

    private static void method() {

    }
}
