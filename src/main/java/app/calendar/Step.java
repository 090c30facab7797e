/*
 * Immutable record of one step (emoji, title, description and time text), compared field by field.
 */
package app.calendar;

import app.common.KotlinHelpers;

import java.util.Objects;

public final class Step {

    public final String emoji;
    public final String title;
    public final String description;
    public final String time;

    public Step(String emoji, String title, String description, String time) {
        this.emoji = emoji;
        this.title = title;
        this.description = description;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Step)) return false;
        Step s = (Step) o;
        // Objects.equals lets any of these fields be null.
        return Objects.equals(emoji, s.emoji) && Objects.equals(title, s.title) && Objects.equals(description, s.description) && Objects.equals(time, s.time);
    }

    @Override
    public int hashCode() {
        // Combines the fields with a factor of 31
        int result = KotlinHelpers.appendHash(title, emoji.hashCode() * 31, 31);
        result = KotlinHelpers.appendHash(description, result, 31);
        // hashCode is called directly on emoji and time, so hashing needs both to be non-null even
        // though equals accepts nulls; time is added without a further factor of 31.
        return time.hashCode() + result;
    }

    @Override
    public String toString() {
        return "Step(" + "emoji=" + emoji + ", " + "title=" + title + ", " + "desc=" + description + ", " + "time=" + time + ")";
    }
}
