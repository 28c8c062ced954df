/*
 * Callback that hands a title and a text string to its receiver.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

public interface PairCallback
{
    void onResult(String title, String text);
}
