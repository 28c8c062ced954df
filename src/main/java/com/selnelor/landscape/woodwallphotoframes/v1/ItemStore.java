/*
 * Holds one process-wide list of item strings; setItems swaps the reference without copying.
 */
package com.selnelor.landscape.woodwallphotoframes.v1;

import java.util.ArrayList;

class ItemStore {
    private static ArrayList<String> items = new ArrayList<>();

    static ArrayList<String> getItems() {
        return items;
    }

    static void setItems(ArrayList<String> items) {
        ItemStore.items = items;
    }
}
