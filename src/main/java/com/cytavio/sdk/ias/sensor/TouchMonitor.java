/*
 * Records touch input from activities by replacing each activity window's Window.Callback with a
 * wrapper that passes every call on to the callback it replaced. While capture is on, the
 * wrapper's dispatchTouchEvent first hands the MotionEvent to onTouch and then always forwards it,
 * so the app still receives every touch. onTouch turns the event's batched historical samples, and
 * then its current sample, into Touch objects and sends each one to the dispatcher. On each
 * ACTION_DOWN a time offset is refreshed, and that offset is added to every timestamp in the
 * gesture.
 */
package com.cytavio.sdk.ias.sensor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.Touch;
import com.cytavio.sdk.ias.utils.FieldShortenUtil;
import com.cytavio.sdk.ias.utils.FindTouchedViewUtil;
import com.cytavio.sdk.ias.utils.TimeUtil;

public class TouchMonitor extends AbstractSensor<Touch> {
    /**
     * Offset added to every Touch timestamp. It is read from TimeUtil only on ACTION_DOWN, so all
     * samples of one gesture share the same offset. It stays 0 until the first down.
     */
    private long cpuSleepTime = 0;
    /**
     * Set by startListener and cleared by stopListener. It only controls recording: window
     * wrappers are installed either way and keep forwarding every call.
     */
    private boolean captureOn = false;

    /**
     * Static and never assigned in the code here. While it is false, only pointer index 0 is
     * reported for each sample. When it is true, one Touch is built per pointer per sample.
     */
    private static boolean isMultiTouchDataNeeded = false;

    /**
     * The context must be the Application itself, or the cast throws ClassCastException. Wrapping
     * happens in onActivityCreated, so only activities created after this constructor runs are
     * hooked.
     */
    public TouchMonitor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher);
        ((Application) context).registerActivityLifecycleCallbacks(new TouchEventCallback());
    }

    @Override
    public void startListener() {
        captureOn = true;
    }

    @Override
    public void stopListener() {
        captureOn = false;
    }

    @Override
    public int getReportMode() {
        // Touch samples arrive only when the user touches the screen, so there is no fixed rate
        // and the sensor reports as on-change.
        return Sensor.REPORTING_MODE_ON_CHANGE;
    }

    @Override
    public boolean isAvailable() {
        // No hardware lookup is needed, so touch capture is reported as available on every device.
        return true;
    }

    private void distinguishTouchedView(MotionEvent event, Window window) {
        int eventAction = event.getActionMasked();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            eventDispatcher.dispatchEvent(FindTouchedViewUtil.getTouchedViewInfo(window, event));
        }
    }

    /**
     * Builds one Touch from a batched sample: pointer pointIndex at history slot historyIndex,
     * where slot 0 is the oldest. The action is the whole event's, so every historical sample of
     * an ACTION_MOVE is also tagged as a move. x and y go through floatShorten2, size through
     * floatShorten4, and pressure is kept as read. The event time belongs to the slot, is shared
     * by all pointers in it, and gets cpuSleepTime added.
     */
    private Touch getHistoricalMultiPointers(MotionEvent event, int pointIndex, int historyIndex) {
        final int action = event.getActionMasked();

        float x = FieldShortenUtil.floatShorten2(event.getHistoricalX(pointIndex, historyIndex));
        float y = FieldShortenUtil.floatShorten2(event.getHistoricalY(pointIndex, historyIndex));
        float pressure = event.getHistoricalPressure(pointIndex, historyIndex);

        float size = FieldShortenUtil.floatShorten4(event.getHistoricalSize(pointIndex, historyIndex));
        long timestamp = event.getHistoricalEventTime(historyIndex) + cpuSleepTime;
        return new Touch(action, x, y, pressure, size, timestamp);
    }
    private Touch getHistoricalPoint(MotionEvent event, int historyIndex) {
        return getHistoricalMultiPointers(event, 0, historyIndex);
    }

    /**
     * Builds one Touch from the event's current sample, with the same rounding and offset as the
     * historical form. x, y, pressure and size come from MotionEvent's no-argument getters, which
     * read pointer index 0.
     */
    private Touch getOriginMultiPoints(MotionEvent event, int pointIndex) {
        final int action = event.getActionMasked();

        float x = FieldShortenUtil.floatShorten2(event.getX());
        float y = FieldShortenUtil.floatShorten2(event.getY());
        float pressure = event.getPressure();

        float size = FieldShortenUtil.floatShorten4(event.getSize());
        long eventTime = event.getEventTime();
        // Event time is on the uptime clock. For example, an eventTime of 10000 ms with an offset
        // of 2000 ms gives a timestamp of 12000.
        long timestamp = eventTime + cpuSleepTime;
        return new Touch(action, x, y, pressure, size, timestamp);
    }
    private Touch getOriginPoint(MotionEvent event) {
        return getOriginMultiPoints(event, 0);
    }

    /**
     * Sends Touch objects in time order: every historical sample oldest first, then the current
     * sample. For example, an ACTION_MOVE with three history slots yields 3 + 1 = 4 Touches in
     * single-pointer mode. With multi-touch on and two pointers, the same event yields 3 × 2 + 2 =
     * 8. An event with no history yields only the current sample or samples.
     */
    private void onTouch(MotionEvent event) {

        int eventAction = event.getActionMasked();
        // The offset is refreshed before any sample is built, so the down itself already uses the
        // new value.
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // if down, update sleep time
            refreshCpuSleepTime();
        }

        {
            // Historical samples are older than the current one, so they go out first to keep
            // timestamps ascending.
            for (int i = 0; i < event.getHistorySize(); i++) {
                if (isMultiTouchDataNeeded) {
                    for (int p = 0; p < event.getPointerCount(); p++) {
                        Touch touch = getHistoricalMultiPointers(event, p, i);
                        eventDispatcher.dispatchEvent(touch);
                    }
                } else {
                    Touch touch = getHistoricalPoint(event, i);
                    eventDispatcher.dispatchEvent(touch);
                }
            }
        }

        {
            if (isMultiTouchDataNeeded) {
                for (int p = 0; p < event.getPointerCount(); p++) {
                    Touch touch = getOriginMultiPoints(event, p);
                    eventDispatcher.dispatchEvent(touch);
                }
            } else {
                Touch touch = getOriginPoint(event);
                eventDispatcher.dispatchEvent(touch);
            }
        }
    }
    /**
     * Stores the value TimeUtil returns. That value is added to every uptime-based event time
     * until the next ACTION_DOWN.
     */
    private void refreshCpuSleepTime() {
        this.cpuSleepTime = TimeUtil.getCurrentSystemDeepSleepTime();
    }

    /**
     * Installs the window wrapper when each activity is created. The other lifecycle callbacks do
     * nothing, so a wrapper is never removed and stays for the activity's life.
     */
    public class TouchEventCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setTouchListener(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * The wrapper reads the window's current callback in its constructor. It must therefore be
     * built before setCallback replaces that callback, which is what keeps the original callback
     * reachable.
     */
    private void setTouchListener(Activity activity) {
        final Window window = activity.getWindow();
        window.setCallback(new CustomCallback(window));
    }

    /**
     * 实现WindowCallback接口，实现一些方法，如检测Touch事件
     */
    public class CustomCallback implements Window.Callback {
        /**当前 window 对应的 Callback*/
        private Window.Callback oldCallback;
        /**
         * Used only in the constructor, to read the callback that this wrapper replaces.
         */
        private Window mWindow;

        public CustomCallback(Window window) {
            this.mWindow = window;
            oldCallback = mWindow.getCallback();
        }
        /**
         * Each override forwards to the replaced callback and returns its result. When there was
         * no callback, a fixed value is used instead: false for dispatch and item-selection calls,
         * true for panel-menu, prepare, menu-opened and search calls, null for panel views and
         * action modes, and nothing for void notifications.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (oldCallback == null)
                return false;
            return oldCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            if (oldCallback == null)
                return false;
            return oldCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // With no previous callback, the touch is neither recorded nor handled, and false is
            // returned.
            if (oldCallback == null)
                return false;
            // Recording happens before forwarding, so the Touch is emitted even if the app's
            // handlers later consume the event. Forwarding still happens when capture is off.
            if (captureOn) {
                onTouch(event);
            }

            return oldCallback.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            if (oldCallback == null)
                return false;
            return oldCallback.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            if (oldCallback == null)
                return false;
            return oldCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            if (oldCallback == null)
                return false;
            return oldCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            if (oldCallback == null)
                return null;
            return oldCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            if (oldCallback == null)
                return true;
            return oldCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            if (oldCallback == null)
                return true;
            return oldCallback.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            if (oldCallback == null)
                return true;
            return oldCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            if (oldCallback == null)
                return false;
            return oldCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            if (oldCallback == null)
                return;
            oldCallback.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            if (oldCallback == null)
                return;
            oldCallback.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (oldCallback == null)
                return;
            oldCallback.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            if (oldCallback == null)
                return;
            oldCallback.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            if (oldCallback == null)
                return;
            oldCallback.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if (oldCallback == null)
                return;
            oldCallback.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            if (oldCallback == null)
                return true;
            return oldCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            if (oldCallback == null)
                return true;
            return oldCallback.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            if (oldCallback == null)
                return null;
            return oldCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            if (oldCallback == null)
                return null;
            return oldCallback.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            if (oldCallback == null)
                return;
            oldCallback.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            if (oldCallback == null)
                return;
            oldCallback.onActionModeFinished(mode);
        }
    }
}
