// Stand-in for HorizontalCalendar's event marker (devs.mulham.horizontalcalendar.model.CalendarEvent): a coloured dot under a date.
package devs.mulham.horizontalcalendar.model;

public class CalendarEvent {

    private final int color;
    private final String description;

    public CalendarEvent(int color, String description) {
        this.color = color;
        this.description = description;
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }
}
