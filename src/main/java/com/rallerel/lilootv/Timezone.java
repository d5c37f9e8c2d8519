/*
 * Holds only a listener interface: one callback before, one after with a string.
 */
package com.rallerel.lilootv;

public class Timezone {

    public interface TimezoneListener {
        void onBeforeConcluded();

        void onAfterConcluded(String s);
    }
}
