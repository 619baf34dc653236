package com.healthcare.octahealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** The tests' shared steps: run what the main thread has queued, write and read the database, touch. */
final class TestData {
    private TestData() {
    }

    static void idle() {
        // Every database write and read here is followed by this, so its callbacks have run before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger on the activity's window across view at half its height: down at from, moved in ten
     * steps to to (fractions of its width), then up; a tap where from equals to.
     */
    static void drag(Activity activity, View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Step 0 presses, steps 1 to 10 move, and step 11 releases at to. For example, from 0.2 to
        // 0.8 puts step 5 at half the width.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + view.getWidth() * (from + (to - from) * Math.min(step, 10) / 10f);
            // A tap sends only the press and release, both at the same point.
            if (from == to && action == MotionEvent.ACTION_MOVE) continue;
            // Events are spaced 10 ms apart on the clock started at the press.
            MotionEvent event = MotionEvent.obtain(down, down + step * 10L, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** Lists uid under key in the signed-in u1's family members, verified or not. */
    static void familyMember(String key, String name, String uid, String verified) {
        put("Profiles/u1/Family Members/" + key + "/name", name);
        put("Profiles/u1/Family Members/" + key + "/uid", uid);
        put("Profiles/u1/Family Members/" + key + "/verified", verified);
    }

    static Object read(String path) {
        // A one-slot array lets the listener hand back the value. It stays null when nothing is
        // stored at path.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }
}
