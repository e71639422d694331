/*
 * Derives an integer from the given value and keeps both the input and the result in fields.
 */
package com.branovex.client.util;

public class notification_generator {
    int rnd;
    int data;
    public int notification (int rnd){
        this.rnd=rnd;
        // For example, rnd 3 gives sqrt(36)*4 = 24; the cast truncates, and rnd below -3 yields
        // NaN, which casts to 0.
        data =(int)(Math.sqrt((rnd+3)*6)*4.0);

        return data;
    }
}
