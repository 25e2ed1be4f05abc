// Stand-in for MaterialShowcaseView's sequence (uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence):
// shows its items one after another, once per sequence id (the position reached is kept in shared preferences;
// skip ends the sequence for good).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final int FINISHED = -1;

    private final Activity activity;
    private final String id;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private OnSequenceItemShownListener onItemShownListener;

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        this.activity = activity;
        this.id = sequenceID;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.onItemShownListener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        items.add(view);
        return this;
    }

    public void start() {
        showItem(prefs().getInt(id, 0));
    }

    private void showItem(int position) {
        if (position == FINISHED || activity.isFinishing()) return;
        if (position >= items.size()) {
            prefs().edit().putInt(id, FINISHED).apply();
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing()) return;
            MaterialShowcaseView item = items.get(position);
            item.show(() -> {
                prefs().edit().putInt(id, position + 1).apply();
                showItem(position + 1);
            }, () -> prefs().edit().putInt(id, FINISHED).apply());
            if (onItemShownListener != null) onItemShownListener.onShow(item, position);
        }, config.delay);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("material_showcaseview_prefs", Activity.MODE_PRIVATE);
    }
}
