/*
 * Keeps the registry of engine instances. Each Item ties the long key given to callers to the int
 * handle the native engine uses. It also holds that instance's suspended flag, its viewer listener
 * and a Handler that drives its timer. Items are created first, then looked up either by key (with
 * validation) or by native handle, and finally deleted, which stops the timer and drops the
 * listener.
 */
package com.ixvato.soffice.sjinterface;

import android.os.Handler;
import android.os.Message;

import com.ixvato.soffice.utils.SOLog;

import java.util.HashMap;
import java.util.Set;

public class SOBundle {
    /**
     * createItem inserts first and validates afterwards, so the put that raises the size to 101
     * fails and is undone; at most 100 items are kept.
     */
    static private int  MAX_ITEM  = 100;
    private HashMap<Long, Item> mItems = new HashMap<Long, Item>();

    class Item {
        /**
         * Set by suspendOrResume; while it is true, the timer handler neither ticks nor
         * reschedules.
         */
        boolean mIsSuspended = false;
        long    mSOHandleKey;
        int     mSOHandle;
        /**
         * Built with the no-argument Handler constructor, so its messages run on the looper of the
         * thread that creates the item.
         */
        HandlerTask mHandler = new HandlerTask();
        SOListener.ViewerListener   mListener;

        Item(long SOHandleKey, int SOHandle) {
            mSOHandleKey = SOHandleKey;
            mSOHandle    = SOHandle;
        }

        void destroy() {
            mHandler.clearTimer();
            mListener  = null;
        }


        class HandlerTask extends Handler {
            final private static int RUNTIMER = 0;
            private boolean mbAlive = false;

            void clearTimer() {
                 removeMessages(RUNTIMER);
            }

            void setOperationTimer(boolean bStart) {
                mbAlive = bStart;

                if (mbAlive)
                    sendEmptyMessage(RUNTIMER);
                else{
                    SOLog.d("SOInterface","remove timer1");
                    removeMessages(RUNTIMER);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                // Removing any other queued tick keeps at most one tick pending per item. Once
                // mbAlive or mIsSuspended ends the chain, it stays stopped until
                // setOperationTimer(true) posts again.
                removeMessages(RUNTIMER);
                switch (msg.what) {
                case RUNTIMER:
                    if ( mbAlive && !mIsSuspended )
                        SOInterface.getInstance().sendTimerTick(mSOHandleKey);

                     // keep ticking while the timer is on and the engine is not suspended
                     if ( mbAlive && !mIsSuspended )
                         sendEmptyMessage(RUNTIMER);
                    break;
                }
            }
        };
    };

    /**
     * Throws IllegalStateException for an unknown key or an oversized bundle; getItem and
     * deleteItem rely on it before touching the map.
     */
    void validate(long SOHandleKey) {
        SOLog.d(getClass().getSimpleName(), "In SOBundle validate SOHandle=[" + SOHandleKey + "]");

        if (mItems.size() > MAX_ITEM) {
            throw new IllegalStateException(this.getClass().getSimpleName() + "instance must less than " + MAX_ITEM + ".");
        }
        if (mItems.get(SOHandleKey) == null) {
            throw new IllegalStateException(this.getClass().getSimpleName() + "invaid SOHandle " + SOHandleKey + ".");
        }
    }

    void createItem(long SOHandleKey, int SOHandle) {
        mItems.put(SOHandleKey, new Item(SOHandleKey, SOHandle));
        try {
            validate(SOHandleKey);
        } catch (IllegalStateException e) {
            // one too many: the bundle stays as it was
            mItems.remove(SOHandleKey);
            throw e;
        }
    }

    Item getItem(long SOHandleKey) {
        validate(SOHandleKey);
        return mItems.get(SOHandleKey);
    }

    /**
     * Linear scan that returns the first item whose native handle matches, or null when none does.
     */
    Item getItemWithSOHandle(int SOHandle) {
        for (Long key : mItems.keySet()) {
            Item item = mItems.get(key);
            if (item.mSOHandle == SOHandle)
                return item;
        }

        return null;
    }

    void deleteItem(long SOHandleKey) {
        validate(SOHandleKey);

        Item item = mItems.get(SOHandleKey);
        item.destroy();

        mItems.remove(SOHandleKey);
    }

    Item[] toItemArray() {
        Item[] items = new Item[mItems.size()];
        int index = 0;
        for (Long key : mItems.keySet()) {
            items[index++] = mItems.get(key);
        }

        return items;
    }

    /**
     * Returns the map's live key view, so callers that delete items while iterating must copy it
     * first, as clearAllEngine does.
     */
    Set<Long> getKeySet() {
        return mItems.keySet();
    }
};
