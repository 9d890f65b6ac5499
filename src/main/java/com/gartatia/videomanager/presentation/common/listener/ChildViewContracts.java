/*
 * Pairs a paging host view with a listener that receives its numbered events, some with a message.
 */
package com.gartatia.videomanager.presentation.common.listener;

public class ChildViewContracts {

    public interface ChildViewListener {

        void onEvent(int event);

        void onEvent(int event, String message);
    }

    public interface ChildViewHost {

        void setOnChildViewListener(ChildViewListener listener);

        void onPageChanged(int index);
    }
}
