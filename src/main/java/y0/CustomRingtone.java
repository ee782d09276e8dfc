package y0;

import java.util.Objects;

/** A ringtone the user added, kept as JSON in the ringtone cache preferences; equal by name. */
public class CustomRingtone {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomRingtone && Objects.equals(name, ((CustomRingtone) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
