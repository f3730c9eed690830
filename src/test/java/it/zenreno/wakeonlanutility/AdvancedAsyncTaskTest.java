/*
 * Runs a task whose doInBackground sleeps 20 seconds, waits until the worker is inside it, then
 * calls cancel(true). The interrupt cuts the sleep short, the worker posts its end to the main
 * looper, and the posted code sees the cancelled flag, so onCancelled runs in place of
 * onPostExecute. The test pumps the main looper until a callback arrives and expects exactly one
 * entry, recorded on the main looper.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rule the send-all and LAN-scan Cancel buttons rely on: cancel(true) interrupts the worker,
 * and the task ends in onCancelled, on the main thread, instead of onPostExecute.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedAsyncTaskTest {
    @Test
    public void cancelledTaskEndsInOnCancelledNotOnPostExecute() throws Exception {
        // The latch makes the cancel land while doInBackground is running, the case the Cancel
        // buttons meet.
        final CountDownLatch started = new CountDownLatch(1);
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        AdvancedAsyncTask<String, Integer, String> task = new AdvancedAsyncTask<String, Integer, String>() {
            @Override
            public String doInBackground(String... args) {
                started.countDown();
                try {
                    Thread.sleep(20000);
                    return "slept";
                } catch (InterruptedException e) {
                    return "interrupted";
                }
            }

            @Override
            public void onPostExecute(String result) {
                calls.add("onPostExecute " + result);
            }

            @Override
            public void onCancelled() {
                calls.add("onCancelled on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        task.execute("127.0.0");
        assertTrue(started.await(5, TimeUnit.SECONDS));
        task.cancel(true);
        assertTrue(task.isCancelled());

        // The interrupted worker posts its end to the main looper, which the test drains.
        long deadline = System.currentTimeMillis() + 5000;
        // Robolectric's paused main looper runs posted code only when idled, so the loop sleeps to
        // give the worker time to post and then idles; the 5-second deadline keeps a missing
        // callback from hanging the test.
        while (calls.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An "onPostExecute interrupted" entry here would mean the interrupted result was
        // delivered despite the cancel.
        assertEquals(Collections.singletonList("onCancelled on main true"), calls);
    }
}
