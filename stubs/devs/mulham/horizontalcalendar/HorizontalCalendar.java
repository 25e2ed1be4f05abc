// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar.HorizontalCalendar): fills the activity's
// HorizontalCalendarView with one cell per day of the range (top, middle and bottom text in the configured
// formats, a dot per event), a given number of cells on screen; a tap selects a date and tells the listener.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.CalendarEventsPredicate;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public class HorizontalCalendar {

    private final Builder builder;
    private final HorizontalCalendarView calendarView;
    private final List<Calendar> dates = new ArrayList<>();
    private int selected;
    private HorizontalCalendarListener listener;

    private HorizontalCalendar(Builder builder) {
        this.builder = builder;
        calendarView = builder.activity.findViewById(builder.viewId);
        Calendar day = dayOf(builder.startDate);
        Calendar end = dayOf(builder.endDate);
        Calendar wanted = dayOf(builder.defaultSelectedDate != null ? builder.defaultSelectedDate : Calendar.getInstance());
        while (!day.after(end)) {
            if (day.equals(wanted)) selected = dates.size();
            dates.add((Calendar) day.clone());
            day.add(Calendar.DATE, 1);
        }
        calendarView.setAdapter(new DateAdapter());
        calendarView.scrollToPosition(selected);
        calendarView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (listener != null) listener.onCalendarScroll(calendarView, dx, dy);
            }
        });
    }

    private static Calendar dayOf(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    private class DateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            for (int i = 0; i < 3; i++) cell.addView(new TextView(parent.getContext()));
            ((TextView) cell.getChildAt(1)).setTextSize(20);
            LinearLayout dots = new LinearLayout(parent.getContext());
            dots.setGravity(Gravity.CENTER);
            cell.addView(dots);
            int width = parent.getWidth() > 0 ? parent.getWidth() / builder.datesOnScreen : ViewGroup.LayoutParams.WRAP_CONTENT;
            cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Calendar date = dates.get(position);
            LinearLayout cell = (LinearLayout) holder.itemView;
            boolean isSelected = position == selected;
            String[] formats = {builder.formatTop, builder.formatMiddle, builder.formatBottom};
            boolean[] shown = {builder.showTop, true, builder.showBottom};
            for (int i = 0; i < 3; i++) {
                TextView text = (TextView) cell.getChildAt(i);
                text.setText(DateFormat.format(formats[i], date));
                text.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
                text.setTextColor(i == 1 ? (isSelected ? builder.middleSelectedColor : builder.middleColor)
                        : (isSelected ? builder.selectedTextColor : builder.textColor));
            }
            cell.setAlpha(isSelected ? 1f : 0.6f);
            LinearLayout dots = (LinearLayout) cell.getChildAt(3);
            dots.removeAllViews();
            if (builder.eventsPredicate != null) {
                List<CalendarEvent> events = builder.eventsPredicate.events(date);
                for (CalendarEvent event : events == null ? new ArrayList<CalendarEvent>() : events) {
                    View dot = new View(cell.getContext());
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.OVAL);
                    shape.setColor(event.getColor());
                    dot.setBackground(shape);
                    dots.addView(dot, new LinearLayout.LayoutParams(12, 12));
                }
            }
            cell.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                int old = selected;
                selected = at;
                notifyItemChanged(old);
                notifyItemChanged(at);
                if (listener != null) listener.onDateSelected((Calendar) dates.get(at).clone(), at);
            });
            cell.setOnLongClickListener(v -> listener != null
                    && listener.onDateLongClicked((Calendar) dates.get(holder.getAdapterPosition()).clone(),
                    holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final int viewId;
        private Calendar startDate;
        private Calendar endDate;
        private int datesOnScreen = 5;
        private Calendar defaultSelectedDate;
        private CalendarEventsPredicate eventsPredicate;
        private String formatTop = "MMM";
        private String formatMiddle = "dd";
        private String formatBottom = "EEE";
        private boolean showTop = true;
        private boolean showBottom = true;
        private int textColor = Color.LTGRAY;
        private int selectedTextColor = Color.BLACK;
        private int middleColor = Color.LTGRAY;
        private int middleSelectedColor = Color.BLACK;

        public Builder(Activity activity, int rootViewId) {
            this.activity = activity;
            this.viewId = rootViewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int numberOfDates) {
            this.datesOnScreen = numberOfDates;
            return this;
        }

        public ConfigBuilder configure() {
            return new ConfigBuilder(this);
        }

        public Builder defaultSelectedDate(Calendar date) {
            this.defaultSelectedDate = date;
            return this;
        }

        public Builder addEvents(CalendarEventsPredicate predicate) {
            this.eventsPredicate = predicate;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }

    /** The text settings the app chains between configure() and end(). */
    public static class ConfigBuilder {
        private final Builder builder;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder formatTopText(String format) {
            builder.formatTop = format;
            return this;
        }

        public ConfigBuilder formatMiddleText(String format) {
            builder.formatMiddle = format;
            return this;
        }

        public ConfigBuilder formatBottomText(String format) {
            builder.formatBottom = format;
            return this;
        }

        public ConfigBuilder showTopText(boolean show) {
            builder.showTop = show;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            builder.showBottom = show;
            return this;
        }

        public ConfigBuilder textColor(int textColor, int selectedTextColor) {
            builder.textColor = textColor;
            builder.selectedTextColor = selectedTextColor;
            return this;
        }

        public ConfigBuilder colorTextMiddle(int textColor, int selectedTextColor) {
            builder.middleColor = textColor;
            builder.middleSelectedColor = selectedTextColor;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
